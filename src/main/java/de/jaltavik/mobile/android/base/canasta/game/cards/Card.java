package de.jaltavik.mobile.android.base.canasta.game.cards;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.holdem.game.CardImages;

/**
 * One card of the two canasta decks as the server numbers it: ids 0..103 are two decks of 52
 * (suit = id % 52 / 13 with 0 diamonds, 1 hearts, 2 spades, 3 clubs; rank = id % 13 + 2, 14 is
 * the ace), 104..107 the jokers.
 */
public final class Card {

	public final int id;
	public final int suit;
	public final int rank;
	public boolean hidden, animating, freezing;

	public Card(int id) {
		this.id = id;
		this.suit = id < 104 ? id % 52 / 13 : -1;
		this.rank = id < 104 ? id % 13 + 2 : 0;
	}

	public final boolean isJoker() {
		return rank == 0;
	}

	/** Jokers and twos. */
	public final boolean isWild() {
		return rank == 0 || rank == 2;
	}

	public final boolean isRedThree() {
		return rank == 3 && (suit == 0 || suit == 1);
	}

	/** Meld value: joker 50, two and ace 20, king to eight 10, seven to three 5. */
	public final int getPoints() {
		return rank == 0 ? 50 : (rank == 2 || rank == 14 ? 20 : (rank >= 8 ? 10 : 5));
	}

	public final int getResource() {
		return isJoker() ? R.drawable.canasta_card_joker : CardImages.cardDrawableAt(rank, suit);
	}

	public static int getBackResource() {
		return R.drawable.holdem_card_backside3;
	}

	@Override
	public String toString() {
		return "Card(" + id + ", rank " + rank + ", suit " + suit + (hidden ? ", hidden" : "") + ")";
	}
}
