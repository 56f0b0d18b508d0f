/*
 * Tests which card of the own hand MauMauOwnCardsView picks when it is touched, for a given mode,
 * played card, wished suit and penalty. Each case puts a single card into the shared MauMauGame
 * singleton, draws the view, touches the card and draws again. The cases show that mode 3 takes a
 * card of the same suit, the same value or a jack. A wish allows only the wished suit or a jack, a
 * penalty in mode 4 allows only a seven, and mode 0 picks nothing.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import de.jaltavik.mobile.android.base.phoenix.Table;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.GameStatus;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cards the own hand lets a player pick (suits 0, 100, 1000, 10000; values 0 seven .. 4 jack .. 7 ace). */
@RunWith(RobolectricTestRunner.class)
public class MauMauOwnCardsViewTest {

	/** Touches the one card in hand on top of the played card: is it picked? */
	static boolean playable(int mode, int played, int wished, int penalty, int card) {
		// MauMauGame is a singleton, so each call overwrites partner, mode, playedCard,
		// currentIndex and penaltyCount that earlier calls left behind.
		MauMauGame game = MauMauGame.getInstance();
		MauMauOwnCardsView view = new MauMauOwnCardsView(RuntimeEnvironment.getApplication(), null);
		view.layout(0, 0, 400, 110);
		game.partner = new GameStatus(new Table());
		game.partner.cards.add(Card.find(card));
		game.mode = mode;
		game.playedCard = Card.find(played);
		game.currentIndex = wished;
		game.penaltyCount = penalty;
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 110, Bitmap.Config.ARGB_8888));
		// The card's bounds are read only after this first draw, which lays out the hand inside
		// the 400 x 110 view.
		view.draw(canvas);
		view.touchPoint = new Point(Card.find(card).bounds.centerX(), Card.find(card).bounds.centerY());
		// The second draw runs with the touch point at the card's centre and decides whether
		// selectedCard is set.
		view.draw(canvas);
		return view.selectedCard != null;
	}

	@Test
	public void sameSuitSameValueOrAJackMayBePlayed() {
		// On 102 (suit 100, value 2): 107 shares the suit, 1002 the value, and 10004 is a jack,
		// but 1007 shares neither.
		assertEquals(true, playable(3, 102, -1, 0, 107));
		assertEquals(true, playable(3, 102, -1, 0, 1002));
		assertEquals(true, playable(3, 102, -1, 0, 10004));
		assertEquals(false, playable(3, 102, -1, 0, 1007));
	}

	@Test
	public void aWishedSuitOnlyTakesThatSuitOrAJack() {
		// Wish 2 makes suit 1000 the one to follow. On the played 4, the 7 of suit 0 is refused
		// although it has the played card's suit.
		assertEquals(true, playable(3, 4, 2, 0, 1007));
		assertEquals(false, playable(3, 4, 2, 0, 7));
		assertEquals(true, playable(3, 4, 2, 0, 104));
	}

	@Test
	public void underAPenaltyOnlyASevenMayBePlayed() {
		// With a penalty of 2 on the seven 100, only the seven 1000 is taken. Once the penalty is
		// 0, 105 follows by suit.
		assertEquals(true, playable(4, 100, -1, 2, 1000));
		assertEquals(false, playable(4, 100, -1, 2, 105));
		assertEquals(true, playable(4, 100, -1, 0, 105));
	}

	@Test
	public void outsideThePlayModesNothingIsPicked() {
		assertEquals(false, playable(0, 102, -1, 0, 107));
	}
}
