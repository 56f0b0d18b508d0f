package de.jaltavik.mobile.android.base.skat.data;

import java.util.Date;

/**
 * One finished list or tournament round of a player's statistic (SKAT 108 and 121).
 */
public final class GameStatEntry
{
    public int id, games, gameType, firstPoints, secondPoints, thirdPoints, wonTotal, lostTotal;
    public Date date;
    public String dateText, firstName, secondName, thirdName;
    public boolean won;
    public float percent;
}
