/*
 * Holds one round's bids and a set of public counters, and splits its start time into date parts
 * that buildLabel passes to DataManager's formatDateDotted. setTimestamp must be called before
 * buildLabel; otherwise all five parts are still 0.
 */
package de.jaltavik.mobile.android.base.skat.data;

import de.jaltavik.mobile.android.base.application.DataManager;

import java.util.Calendar;
import java.util.Vector;

public final class Round
{
    /**
     * The reference is final but the contents are mutable; getBids returns this same vector, so
     * callers add and remove bids on it directly.
     */
    public final Vector<Bid> bids = new Vector<Bid>();
    
    public int id;
    public int kind;
    public long timestamp;
    public int handCode, modifierO, modifierM,  modifierL, modifierN, trumpCode, gameType;
    public int points, bidCount, setPoints, bidLevel, seat;
    public boolean isDone;
    public String label = "";
    public int level, count, maxPlayers, minRank, maxRank, games, rounds, timeLimit, startsIn;
    
    /**
     * Arguments go in the order minute, hour, day of month, month, year, as filled by
     * setTimestamp; the result is not stored in label.
     */
    public final String buildLabel()
    {
        return DataManager.getInstance().formatDateDotted(this.trumpCode, this.gameType, this.handCode, this.modifierL, this.modifierM);
    }
    
    /**
     * Stores the start time and the date codes that buildLabel reads.
     */
    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
        // Calendar.getInstance uses the device's default time zone, so the same timestamp can give
        // different parts in another zone.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(timestamp);
        trumpCode = start.get(Calendar.MINUTE);
        gameType = start.get(Calendar.HOUR_OF_DAY);
        handCode = start.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added; January becomes 1.
        modifierL = start.get(Calendar.MONTH) + 1;
        modifierM = start.get(Calendar.YEAR);
    }

    public final int getId()
    {
        return id;
    }

    public final void setDone(boolean done)
    {
        this.isDone = done;
    }

    public final void setSeat(int seat)
    {
        this.seat = seat;
    }

    public final int getSeat()
    {
        return seat;
    }

    public final void setSetPoints(int setPoints)
    {
        this.setPoints = setPoints;
    }

    public final String getLabel()
    {
        return label;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final int getBidLevel()
    {
        return bidLevel;
    }

    public final void setBidLevel(int bidLevel)
    {
        this.bidLevel = bidLevel;
    }

    public final boolean isDone()
    {
        return isDone;
    }

    public final int getPoints()
    {
        return points;
    }

    public final Vector<Bid> getBids()
    {
        return bids;
    }
}
