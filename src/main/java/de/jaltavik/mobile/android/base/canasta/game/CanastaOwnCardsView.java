/*
 * Draws the own hand as overlapping cards and turns touches on them into game moves. setCards
 * replaces the hand and requests a new layout, so the measured width grows by half a card per card
 * and the surrounding scroll view can scroll. getCardFrame places every card, for drawing and for
 * hit tests alike. The listener from getTouchListener keeps the card and position of the down
 * event in shared fields and acts on the matching up event, then calls the activity's update.
 * Touches do nothing until setGame has given a game whose activity is set.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;

import java.util.Vector;

/**
 * The own hand, overlapping from left to right inside a HorizontalScrollView; marked cards stand
 * higher. The scroll view passes its touches to getTouchListener: a tap marks a card, a card
 * pulled upwards is discarded when let go over the stack and laid out with the marked cards
 * anywhere else.
 */
public class CanastaOwnCardsView extends View {

	private CanastaGame game;
	private Vector<Card> cards = new Vector<Card>();
	private HorizontalScrollView scrollView;
	private Card touchedCard;
	private float downX, downY;

	public CanastaOwnCardsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setGame(CanastaGame game) {
		this.game = game;
	}

	public final void setCards(Vector<Card> cards) {
		this.cards = cards;
		requestLayout();
		invalidate();
	}

	public final void setScrollView(HorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	/**
	 * Cards take four fifths of the height, leaving the top fifth for marked cards to rise into;
	 * the minimum of 1 keeps frames non-empty in a view of zero height.
	 */
	private int cardHeight() {
		return Math.max(1, getHeight() * 4 / 5);
	}

	private int cardWidth() {
		return Math.max(1, cardHeight() * 2 / 3);
	}

	/** The card's frame in this view, or null when it is not in the hand. */
	public final Rect getCardFrame(Card card) {
		int index = cards.indexOf(card);
		if (index < 0) {
			return null;
		}
		// Each card starts half a card width after the previous one: with a card width of 40 the
		// card at index 2 starts at 40.
		int left = index * cardWidth() / 2;
		// Marked cards sit at the top edge and the others at the bottom; a view 100 high gives
		// cards 80 high, so unmarked cards start at 20.
		int top = game != null && game.markedCards.contains(card) ? 0 : getHeight() - cardHeight();
		return new Rect(left, top, left + cardWidth(), top + cardHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The same size rule as cardHeight and cardWidth, but taken from the spec, because
		// getHeight is not known yet while measuring.
		int cardWidth = Math.max(1, height * 4 / 5 * 2 / 3);
		// Half a card per card plus one more half shows the last card in full: 10 cards 40 wide
		// need 11 * 20 = 220 pixels, and a narrower spec is widened to that.
		int width = Math.max(MeasureSpec.getSize(widthMeasureSpec), (cards.size() + 1) * cardWidth / 2);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Card card : cards) {
			if (!card.hidden) {
				Drawable face = getResources().getDrawable(card.getResource());
				face.setBounds(getCardFrame(card));
				face.draw(canvas);
			}
		}
	}

	private Card cardAt(float x, float y) {
		// Searches from the last card down because later cards are drawn over earlier ones, so the
		// visible card wins where they overlap.
		for (int i = cards.size() - 1; i >= 0; i--) {
			Rect frame = getCardFrame(cards.get(i));
			if (frame.contains((int) x, (int) y)) {
				return cards.get(i);
			}
		}
		return null;
	}

	private boolean overStack(float rawX, float rawY) {
		CanastaTalonView talon = game.activity.talonView;
		int[] location = new int[2];
		talon.getLocationOnScreen(location);
		Rect stack = talon.getStackFrame();
		// The stack frame is in the talon view's own coordinates; shifting it by that view's
		// screen position makes it comparable with the raw screen coordinates of the touch.
		stack.offset(location[0], location[1]);
		return stack.contains((int) rawX, (int) rawY);
	}

	public final View.OnTouchListener getTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (game == null || game.activity == null) {
					return false;
				}
				// Touch coordinates arrive in the scroll view's space; adding its scroll offset
				// and subtracting this view's position gives the view coordinates that cardAt
				// expects.
				float x = event.getX() + (scrollView != null ? scrollView.getScrollX() : 0) - getLeft();
				float y = event.getY() - getTop();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = x;
					downY = y;
					touchedCard = cardAt(x, y);
				} else if (event.getAction() == MotionEvent.ACTION_UP && touchedCard != null) {
					Card card = touchedCard;
					touchedCard = null;
					// A release within a quarter card width of the down point, horizontally and
					// vertically, counts as a tap.
					float slop = cardWidth() / 4;
					// A card pulled up by more than half a card height is discarded when let go
					// over the stack; anywhere else it is marked if it is not yet and melded with
					// the other marked cards.
					if (downY - y > cardHeight() / 2) {
						if (overStack(event.getRawX(), event.getRawY())) {
							game.throwCard(card);
						} else {
							if (!game.markedCards.contains(card)) {
								game.toggleMark(card);
							}
							game.meldMarkedCards();
						}
					} else if (Math.abs(x - downX) < slop && Math.abs(y - downY) < slop) {
						game.toggleMark(card);
					}
					game.activity.update();
					invalidate();
				}
				// Returning false leaves every event to the scroll view, so the hand still
				// scrolls.
				return false;
			}
		};
	}
}
