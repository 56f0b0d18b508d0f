/*
 * Draws three checkbox rows on a transparent view, each showing a boolean flag of the shared
 * HoldemGameState, and toggles those flags on touch. onSizeChanged records the view's longer and
 * shorter sides and calls computeLayout, which caches the rectangles and text points that onDraw
 * and onTouchEvent use. gameOptions must be assigned before the first draw or touch, because both
 * dereference it without a check.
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
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;

public class HoldemCheckboxControlView extends View
{
	private static final String className = HoldemCheckboxControlView.class.getName();
	/**
	 * Its waitingForDealer, autoCheck and autoFold flags back rows 0, 1 and 2.
	 */
	public HoldemGameState gameOptions;
	public boolean enabled;

	private int maxSize;
	private int minSize;
	/**
	 * Index 0 is the unchecked image and index 1 the checked one, so a false flag selects 0 and a
	 * true flag selects 1.
	 */
	private Bitmap[] checkboxBitmaps = new Bitmap[2];
	private Rect[] rowRects = new Rect[3];
	private Rect[] checkboxRects = new Rect[3];
	private Point[] textPositions = new Point[3];
	private int fontSize;
	private Paint textPaint;

	public HoldemCheckboxControlView(Context context, AttributeSet attribs)
	{
		super(context, attribs);

		setBackgroundColor(Color.TRANSPARENT);

		checkboxBitmaps[0] = BitmapFactory.decodeResource(getResources(),R.drawable.holdem_checkbox); // off
		checkboxBitmaps[1] = BitmapFactory.decodeResource(getResources(),R.drawable.holdem_checkbox_selected); // on
		this.fontSize = (int)getResources().getDimension(R.dimen.holdem_game_checkbox_control_fontsize);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(fontSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Rows span the longer side and stack along the shorter one, in either orientation.
		this.maxSize = Math.max(w, h);
		this.minSize = Math.min(w, h);
		new StringBuilder("HoldemCheckboxControlView onSizeChanged: width:").append(this.maxSize).append(", height:").append(this.minSize);
		computeLayout();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Example with w=600, h=90 and a 20px checkbox: rowHeight is 30, row 1 spans y 30..60, its
	 * checkbox top is 30+(30-20)/2=35, and its text starts at x 5+20+5=30.
	 */
	public final void computeLayout()
	{
		int margin = 5;

		// three rows stacked over the shorter side
		int rowHeight = minSize / 3;
		int rowWidth = maxSize;

		int checkboxSize = checkboxBitmaps[0].getHeight();
		for(int i=0; i<rowRects.length; i++)
		{
			rowRects[i] = createRect(0, rowHeight*i, rowWidth, rowHeight);
			checkboxRects[i] = createRect(margin, rowRects[i].top+(rowRects[i].height()-checkboxSize)/2, checkboxSize, checkboxSize);
			// ascent is negative, so subtracting half of it moves the baseline below the checkbox
			// centre and roughly centres the glyphs.
			textPositions[i] = new Point(checkboxRects[i].right+margin, checkboxRects[i].centerY()-(int)textPaint.ascent()/2);
		}
	}

	private static Rect createRect(int x, int y, int w, int h)
	{
		Rect rect = new Rect(x, y, x + w, y + h);
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int index;

		index = (this.gameOptions.waitingForDealer) ? 1 : 0;
		canvas.drawBitmap(checkboxBitmaps[index],null,checkboxRects[0],null);
		canvas.drawText(getContext().getString(R.string.holdem_Fold_on_any_bet), this.textPositions[0].x,this.textPositions[0].y,this.textPaint);

		index = (this.gameOptions.autoCheck) ? 1 : 0;
		canvas.drawBitmap(checkboxBitmaps[index],null,checkboxRects[1],null);
		canvas.drawText(getContext().getString(R.string.holdem_Show_hand_value), this.textPositions[1].x,this.textPositions[1].y,this.textPaint);

		index = (this.gameOptions.autoFold) ? 1 : 0;
		canvas.drawBitmap(checkboxBitmaps[index],null,checkboxRects[2],null);
		canvas.drawText(getContext().getString(R.string.holdem_Muck_always), this.textPositions[2].x,this.textPositions[2].y,this.textPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int eventX=(int)event.getX();
		int eventY=(int)event.getY();
		// Only ACTION_DOWN acts, and hit testing uses whole rows, so touching a label also toggles
		// its flag.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if(rowRects[0].contains(eventX,eventY))
				{
					this.gameOptions.waitingForDealer = (this.gameOptions.waitingForDealer) ? false : true;
					this.gameOptions.sendForceShowdown();
				}
				else if(rowRects[1].contains(eventX,eventY))
				{
					this.gameOptions.autoCheck = (this.gameOptions.autoCheck) ? false : true;
				}
				else if(rowRects[2].contains(eventX,eventY))
				{
					this.gameOptions.autoFold = (this.gameOptions.autoFold) ? false : true;
					// The sit-out request carries the new autoFold value.
					this.gameOptions.sendSitOut((this.gameOptions.autoFold) ? true : false);
					this.gameOptions.sendForceShowdown();
				}
				// Runs on every press, even one outside all rows.
				this.gameOptions.refreshView();

				break;
		}
		// Returning true claims the gesture, so later events keep arriving here.
		return true;
	}

}
