package de.jaltavik.mobile.android.base.skat.data;

import java.util.Vector;

/**
 * One game of a score sheet (SKAT 135 for the running game, 137 for another game's rounds).
 * type: 0 passed, 1 diamonds, 2 hearts, 3 spades, 4 clubs, 5 grand, 6 null, 7 ramsch,
 * 8 durchmarsch. The player lists hold the running totals of all three players after this game.
 */
public final class GameScore
{
    private static final int[] baseValues = {0, 9, 10, 11, 12, 24};

    public int number, gameValue, points, type, bidValue, declarer, multiplier, mit, ohne;
    public boolean hand, schneider, schwarz, ouvert, schneiderAngesagt, schwarzAngesagt, won, contra, re, bock, ramsch;
    public final Vector<String> playerNames = new Vector<String>();
    public final Vector<Integer> playerPoints = new Vector<Integer>();
    public final Vector<Integer> wonGames = new Vector<Integer>();
    public final Vector<Integer> lostGames = new Vector<Integer>();

    public final void setType(int type)
    {
        this.type = type;
        ramsch = type == 7 || type == 8;
    }

    /** Positive: played "mit" that many matadors, negative: "ohne". */
    public final void setMultiplier(int multiplier)
    {
        this.multiplier = multiplier;
        mit = Math.max(0, multiplier);
        ohne = Math.max(0, -multiplier);
    }

    /** 0 for a passed game and for ramsch. */
    public final int getBaseValue()
    {
        if (type == 6)
        {
            return hand ? (ouvert ? 59 : 35) : (ouvert ? 46 : 23);
        }
        return type >= 0 && type < baseValues.length ? baseValues[type] : 0;
    }

    public final boolean isDurchmarsch()
    {
        return type == 8;
    }
}
