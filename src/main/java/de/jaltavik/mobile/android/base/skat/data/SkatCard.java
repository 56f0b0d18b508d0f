package de.jaltavik.mobile.android.base.skat.data;

import de.jaltavik.mobile.android.base.R;

/**
 * One skat card as the server numbers it: id = suit * 8 + rank, suits 0 diamonds, 1 hearts,
 * 2 spades, 3 clubs, ranks 0..7 = 7, 8, 9, jack, queen, king, 10, ace. weight = rank * 4 + suit,
 * so the jacks are 12..15 and the aces 28..31, as BidPanel counts them. A negative id is a card
 * shown face down.
 */
public final class SkatCard
{
    private static final int[][] images = {
        {R.drawable.card_07_diamond, R.drawable.card_08_diamond, R.drawable.card_09_diamond, R.drawable.card_jack_diamond,
         R.drawable.card_queen_diamond, R.drawable.card_king_diamond, R.drawable.card_10_diamond, R.drawable.card_ace_diamond},
        {R.drawable.card_07_heart, R.drawable.card_08_heart, R.drawable.card_09_heart, R.drawable.card_jack_heart,
         R.drawable.card_queen_heart, R.drawable.card_king_heart, R.drawable.card_10_heart, R.drawable.card_ace_heart},
        {R.drawable.card_07_spades, R.drawable.card_08_spades, R.drawable.card_09_spades, R.drawable.card_jack_spades,
         R.drawable.card_queen_spades, R.drawable.card_king_spades, R.drawable.card_10_spades, R.drawable.card_ace_spades},
        {R.drawable.card_07_clubs, R.drawable.card_08_clubs, R.drawable.card_09_clubs, R.drawable.card_jack_clubs,
         R.drawable.card_queen_clubs, R.drawable.card_king_clubs, R.drawable.card_10_clubs, R.drawable.card_ace_clubs}};

    public final int id;
    public final int suit;
    public final int rank;
    public final int weight;

    public SkatCard(int id)
    {
        this.id = id;
        this.suit = id < 0 ? -1 : id / 8;
        this.rank = id < 0 ? -1 : id % 8;
        this.weight = id < 0 ? -1 : rank * 4 + suit;
    }

    public final boolean isJack()
    {
        return rank == 3;
    }

    public final int getImageResId()
    {
        return id < 0 ? R.drawable.holdem_card_backside3 : images[suit][rank];
    }
}
