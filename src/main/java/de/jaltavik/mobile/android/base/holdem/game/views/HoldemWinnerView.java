/*
 * Shows the end-of-tournament placing image stretched over the whole view, with the prize text
 * centred horizontally. The first-place image is always drawn, and for second or third place the
 * matching overlay is drawn on top. The constructor picks German or English images once based on
 * locale, and setTable must be called before the first draw.
 */
package de.jaltavik.mobile.android.base.holdem.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;

public class HoldemWinnerView extends View {
	private static final String TAG = HoldemWinnerView.class.getName();

	private HoldemGameState table;

	/**
	 * These are the artwork's reference height and text baseline. The baseline is scaled by the
	 * real height so the text lands at the same spot; for example, a view 834 high gives scale 2
	 * and a baseline of 690.
	 */
	private int designHeight = 417;
	private int designTextY = 345;

	private int fontSize;

	private int viewWidth;
	private int viewHeight;

	private Paint textPaint;
	private Rect bounds;
	private Point textPos;

	private Bitmap firstPlaceBitmap; 
	/**
	 * These are the overlays for second place (index 0) and third place (index 1).
	 */
	private Bitmap[] placeBitmaps = new Bitmap[2];



	public HoldemWinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.TRANSPARENT);	// no background

		// Determine locale and set specific images accordingly
		if (DataManager.getInstance().isGermanLocale()) {
			firstPlaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_winner_place1);
			placeBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_winner_place2);
			placeBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_winner_place3);
		} else {
			firstPlaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_winner_place1_en);
			placeBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_winner_place2_en);
			placeBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.holdem_winner_place3_en);
		}

		fontSize = (int)getResources().getDimension(R.dimen.holdem_game_winner_view_fontsize);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(fontSize);
	}



	public void setTable(HoldemGameState theTable) {
		this.table = theTable;
	}



	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The longer side is used as width and the shorter as height, so the image is always laid
		// out landscape.
		viewWidth = Math.max(w, h);
		viewHeight = Math.min(w, h);

		new StringBuilder("HoldemWinnerView onSizeChanged: width:").append(viewWidth).append(", height:").append(viewHeight);

		bounds = new Rect(0, 0, 0+viewWidth, 0+viewHeight);

		float scale = (float)viewHeight/(float)designHeight;

		textPos = new Point(viewWidth/2, (int)(scale*designTextY));

		super.onSizeChanged(w, h, oldw, oldh);
	}



	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(firstPlaceBitmap, null, bounds, null);
		// Any other place value, including 1 or 0, shows only the first-place image.
		if (table.myPlace == 2 || table.myPlace == 3) {
			canvas.drawBitmap(placeBitmaps[table.myPlace==2?0:1], null, bounds, null);
		}

		canvas.drawText(table.tournamentPrize, textPos.x, textPos.y, textPaint);
	}
}
