/*
 * Draws the talon and the discard stack side by side and turns taps on them into drawing a card or
 * taking the stack. The setters only store values and do not redraw, so the caller has to
 * invalidate the view after changing them. CanastaOwnCardsView uses getStackFrame to tell whether
 * a dragged card was let go over the stack. A yellow frame marks the talon while it is enabled and
 * the stack while taking it or discarding on it is enabled.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

import java.util.Vector;

/**
 * The talon (left, face down) and the discard stack (right, its top card; a freezing wild card lies
 * across below it). A tap on the enabled talon draws, a tap on the enabled stack takes it.
 */
public class CanastaTalonView extends View {

	private CanastaGame game;
	private int talonSize, stackSize;
	private Vector<Card> stackCards = new Vector<Card>();
	private boolean talonEnabled, throwCardEnabled, stackEnabled;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint frame = new Paint();

	public CanastaTalonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDimension(R.dimen.font_height));
		frame.setColor(Color.YELLOW);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(3);
	}

	public final void setGame(CanastaGame game) {
		this.game = game;
	}

	public final void setTalonSize(int size) {
		talonSize = size;
	}

	public final void setStackSize(int size) {
		stackSize = size;
	}

	public final void setStackCards(Vector<Card> cards) {
		stackCards = cards;
	}

	public final void setTalonEnable(boolean enabled) {
		talonEnabled = enabled;
	}

	public final void setThrowCardEnabled(boolean enabled) {
		throwCardEnabled = enabled;
	}

	public final void setStackEnable(boolean enabled) {
		stackEnabled = enabled;
	}

	/**
	 * Slot 0 lies left of the centre line and slot 1 right of it, each 4 pixels away; cards are
	 * 2:3 but at most half the width minus 8. For a view 300 by 124 the cards are 120 by 80, the
	 * talon starts at 66 and the stack at 154.
	 */
	private Rect cardFrame(int slot) {
		int height = Math.max(1, getHeight() - 4);
		int width = Math.max(1, Math.min(height * 2 / 3, getWidth() / 2 - 8));
		int left = getWidth() / 2 + (slot == 0 ? -width - 4 : 4);
		return new Rect(left, 2, left + width, 2 + height);
	}

	public final Rect getTalonFrame() {
		return cardFrame(0);
	}

	public final Rect getStackFrame() {
		return cardFrame(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect talon = getTalonFrame();
		if (talonSize > 0) {
			Drawable back = getResources().getDrawable(Card.getBackResource());
			back.setBounds(talon);
			back.draw(canvas);
			canvas.drawText(String.valueOf(talonSize), talon.centerX(), talon.centerY(), paint);
		}
		if (talonEnabled) {
			canvas.drawRect(talon, frame);
		}
		Rect stack = getStackFrame();
		Card top = null;
		// The last card that is not hidden is shown as the top card; an empty or all-hidden list
		// leaves top null and no face is drawn.
		for (Card card : stackCards) {
			if (!card.hidden) {
				top = card;
			}
		}
		// The freezing card is drawn first, turned a quarter about the stack centre, so the top
		// card covers its middle; it is skipped when it is itself the top card.
		if (game != null && game.freezingCard != null && !game.freezingCard.hidden && game.freezingCard != top) {
			Drawable freezing = getResources().getDrawable(game.freezingCard.getResource());
			// save and restore keep the rotation from affecting everything drawn afterwards.
			canvas.save();
			canvas.rotate(90, stack.centerX(), stack.centerY());
			freezing.setBounds(stack);
			freezing.draw(canvas);
			canvas.restore();
		}
		if (top != null) {
			Drawable face = getResources().getDrawable(top.getResource());
			face.setBounds(stack);
			face.draw(canvas);
		}
		if (stackSize > 0) {
			// The stack size sits inside the stack frame, 4 pixels above its bottom edge.
			canvas.drawText(String.valueOf(stackSize), stack.centerX(), stack.bottom - 4, paint);
		}
		if (stackEnabled || throwCardEnabled) {
			canvas.drawRect(stack, frame);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && game != null) {
			// The talon is tested first; the two frames never overlap, so one tap runs at most one
			// action.
			if (talonEnabled && getTalonFrame().contains((int) event.getX(), (int) event.getY())) {
				game.takeTalonCard();
			} else if (stackEnabled && getStackFrame().contains((int) event.getX(), (int) event.getY())) {
				game.takeStack();
			}
		}
		// Returning true for every event consumes the down event, which is what makes the up event
		// arrive here.
		return true;
	}
}
