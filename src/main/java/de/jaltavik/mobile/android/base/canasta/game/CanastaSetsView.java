/*
 * Draws one side's melds as columns, each meld's cards overlapping downwards, and while
 * showPenalty is set the penalty melds as further columns in a red frame. A yellow frame marks the
 * meld given with the marked cards while any cards are marked, and an optional points hint sits at
 * the bottom. frameAt is the single layout rule; getCardFrame and onDraw both go through
 * shownSets, so a card's frame matches where it is drawn. Taps do nothing until setGame has given
 * a game whose activity is set.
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
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;

import java.util.Vector;

/**
 * The melds of one side, one column per meld with its cards overlapping downwards; with
 * showPenalty the penalty melds follow in a red frame. On the own side a tap lays the marked
 * cards out, or takes back the melds not sent yet, while settings.selectable is set.
 */
public class CanastaSetsView extends View {

	public static final class Settings {
		/**
		 * Only while this is true does a tap on the own side meld or undo.
		 */
		public boolean selectable;
	}

	public final Settings settings = new Settings();
	public boolean showPenalty;
	private CanastaGame game;
	private Vector<CardSet> sets = new Vector<CardSet>();
	private Vector<CardSet> penaltySets = new Vector<CardSet>();
	private Vector<Card> markedCards = new Vector<Card>();
	private CardSet markedSet;
	private String neededPoints;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markFrame = new Paint();
	private final Paint penaltyFrame = new Paint();

	public CanastaSetsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextSize(getResources().getDimension(R.dimen.font_height));
		markFrame.setColor(Color.YELLOW);
		markFrame.setStyle(Paint.Style.STROKE);
		markFrame.setStrokeWidth(3);
		penaltyFrame.setColor(Color.RED);
		penaltyFrame.setStyle(Paint.Style.STROKE);
		penaltyFrame.setStrokeWidth(3);
	}

	public final void setGame(CanastaGame game) {
		this.game = game;
	}

	public final void setSets(Vector<CardSet> sets) {
		this.sets = sets;
		invalidate();
	}

	public final void setMarkedCards(Vector<Card> cards, CardSet set) {
		markedCards = cards;
		markedSet = set;
		invalidate();
	}

	public final void setPenaltySets(Vector<CardSet> sets) {
		penaltySets = sets;
		invalidate();
	}

	/** null hides the hint. */
	public final void setNeededPoints(String text) {
		neededPoints = text;
		invalidate();
	}

	private Vector<CardSet> shownSets() {
		// Builds a new vector, so adding the penalty melds leaves the one passed to setSets as it
		// was.
		Vector<CardSet> shown = new Vector<CardSet>(sets);
		if (showPenalty) {
			shown.addAll(penaltySets);
		}
		return shown;
	}

	/** The frame of column column, row row, for count columns. */
	private Rect frameAt(int column, int row, int count) {
		// Cards take 11/20 of the height and the rest is split into 7 steps, so rows 0 to 7 fit:
		// height 200 gives cards 110 high, a step of 12, and row 7 ends at 84 + 110 = 194.
		int cardHeight = Math.max(1, getHeight() * 11 / 20);
		int cardWidth = Math.max(1, cardHeight * 2 / 3);
		// A column is a card plus 4 pixels wide, narrowed when count columns would not fit, which
		// makes neighbouring melds overlap; count is raised to at least 1 to keep the division
		// defined.
		int columnWidth = Math.min(cardWidth + 4, getWidth() / Math.max(1, count));
		int step = (getHeight() - cardHeight) / 7;
		int left = column * columnWidth;
		int top = row * step;
		return new Rect(left, top, left + cardWidth, top + cardHeight);
	}

	/** The card's frame in this view, or null when the card is not shown here. */
	public final Rect getCardFrame(Card card) {
		Vector<CardSet> shown = shownSets();
		for (int i = 0; i < shown.size(); i++) {
			int row = shown.get(i).cards.indexOf(card);
			if (row >= 0) {
				// Rows past 7 share the frame of row 7, so long melds stay inside the view and
				// their later cards cover one another.
				return frameAt(i, Math.min(row, 7), shown.size());
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Vector<CardSet> shown = shownSets();
		for (int i = 0; i < shown.size(); i++) {
			CardSet set = shown.get(i);
			for (int row = 0; row < set.cards.size(); row++) {
				Card card = set.cards.get(row);
				if (!card.hidden) {
					Drawable face = getResources().getDrawable(card.getResource());
					face.setBounds(frameAt(i, Math.min(row, 7), shown.size()));
					face.draw(canvas);
				}
			}
			// Columns from sets.size() on are penalty melds and always get the red frame, the
			// marked meld gets the yellow one; empty melds get no frame.
			if (set.cards.size() > 0 && ((set == markedSet && !markedCards.isEmpty()) || i >= sets.size())) {
				Rect first = frameAt(i, 0, shown.size());
				Rect last = frameAt(i, Math.min(set.cards.size() - 1, 7), shown.size());
				canvas.drawRect(first.left, first.top, last.right, last.bottom, i >= sets.size() ? penaltyFrame : markFrame);
			}
		}
		if (neededPoints != null) {
			// Drawn near the bottom-left corner, 4 pixels in from both edges.
			canvas.drawText(neededPoints, 4, getHeight() - 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the view set as the activity's ownSetsView reacts, so other sides' views ignore
		// taps even when selectable.
		if (event.getAction() == MotionEvent.ACTION_UP && settings.selectable && game != null && game.activity != null
				&& this == game.activity.ownSetsView) {
			if (!game.markedCards.isEmpty()) {
				game.meldMarkedCards();
			} else {
				game.undoNewSets();
			}
		}
		// Consuming every event, the down event too, is what makes the later up event reach this
		// view.
		return true;
	}
}
