package de.jaltavik.mobile.android.base.skat.data;

/**
 * One row of a ranking list (SKAT 601). won holds the points gathered in games.
 */
public final class RankingEntry
{
    public final String name;
    public final int won, games, rank;
    public final int averagePoints;

    public RankingEntry(String name, int won, int games, int rank)
    {
        this.name = name;
        this.won = won;
        this.games = games;
        this.rank = rank;
        this.averagePoints = games > 0 ? won / games : 0;
    }
}
