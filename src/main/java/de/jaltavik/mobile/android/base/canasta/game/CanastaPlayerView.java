/*
 * Draws one other player's seat: the name at the top, a face-down card with the hand's size
 * centred on it while that size is above zero, and a countdown text at the bottom while one is
 * set. Each setter stores its value and redraws.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

/**
 * An opponent or the partner: name, the face-down hand with its number of cards and, while the
 * player is disconnected, the time left.
 */
public class CanastaPlayerView extends View {

	private CanastaGame game;
	private String playerName = "";
	private int cardNumber;
	private String countdown;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CanastaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDimension(R.dimen.font_height));
	}

	public final void setGame(CanastaGame game) {
		this.game = game;
	}

	public final void setPlayerName(String name) {
		playerName = name;
		invalidate();
	}

	public final void setCardNumber(int number) {
		cardNumber = number;
		invalidate();
	}

	/** null hides the countdown. */
	public final void setDisconectCountdown(String countdown) {
		this.countdown = countdown;
		invalidate();
	}

	/** Where the face-down hand is drawn, in this view's coordinates. */
	public final Rect getCardFrame() {
		// One text height is kept free above for the name and one below for the countdown; the
		// card fills the rest at a 2:3 ratio, centred horizontally. A view 120 high with text size
		// 20 gives a card 80 high and 53 wide.
		int height = Math.max(1, getHeight() - 2 * (int) paint.getTextSize());
		int width = height * 2 / 3;
		int left = (getWidth() - width) / 2;
		// The name's baseline lies at the text size, so the card starts just below it.
		int top = (int) paint.getTextSize();
		return new Rect(left, top, left + Math.max(1, width), top + height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(playerName, getWidth() / 2, paint.getTextSize(), paint);
		// A count of zero or less draws neither the card back nor a number.
		if (cardNumber > 0) {
			Rect frame = getCardFrame();
			Drawable back = getResources().getDrawable(Card.getBackResource());
			back.setBounds(frame);
			back.draw(canvas);
			canvas.drawText(String.valueOf(cardNumber), frame.centerX(), frame.centerY(), paint);
		}
		if (countdown != null) {
			// The baseline two pixels above the bottom edge keeps the countdown inside the view.
			canvas.drawText(countdown, getWidth() / 2, getHeight() - 2, paint);
		}
	}
}
