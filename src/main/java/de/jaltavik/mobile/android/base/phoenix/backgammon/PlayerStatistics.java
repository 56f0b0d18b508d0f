package de.jaltavik.mobile.android.base.phoenix.backgammon;

import de.jaltavik.mobile.android.base.R;

/**
 * One backgammon statistic row: a ranking entry (name, elo and counts) or, in a player's
 * statistic, the games against one opponent. names and the count arrays then hold the opponent at
 * index 0 and the player at index 1.
 */
public final class PlayerStatistics
{
    public String name;
    public int elo;
    public int wins;
    public int losses;
    public int draws;
    public int games;
    public int points;

    public String[] names;
    public String lastPlayed;
    public int gameCount;
    public int[] winCounts;
    public int[] lossCounts;
    public int[] drawCounts;

    /**
     * Same bands as Table.getEloBackground: green below 1500, then one colour per 100 up to red
     * from 1800.
     */
    public int getEloImageRes()
    {
        if (elo >= 1800)
            return R.drawable.bg_elo_red;
        if (elo >= 1700)
            return R.drawable.bg_elo_purple;
        if (elo >= 1600)
            return R.drawable.bg_elo_orange;
        if (elo >= 1500)
            return R.drawable.bg_elo_yellow;
        return R.drawable.bg_elo_green;
    }
}
