package de.jaltavik.mobile.android.base.canasta.game.cards;

import java.util.Vector;

/**
 * A meld on the table. confirmed is set once the cards have landed; id is the server's number of
 * the meld (a meld sent gets the number the server will give it, CanastaGame.nextSetId).
 */
public final class CardSet {

	public final Vector<Card> cards = new Vector<Card>();
	public int id;
	public boolean confirmed;

	/** Rank of the natural cards, 0 while the set holds only wild cards. */
	public final int getRank() {
		for (Card card : cards) {
			if (!card.isWild()) {
				return card.rank;
			}
		}
		return 0;
	}

	public final int getPoints() {
		int points = 0;
		for (Card card : cards) {
			points += card.getPoints();
		}
		return points;
	}

	/** Seven or more cards. */
	public final boolean isCanasta() {
		return cards.size() >= 7;
	}
}
