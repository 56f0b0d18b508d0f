package de.jaltavik.mobile.android.base.skat.data;

import de.jaltavik.mobile.android.base.application.User;

import java.util.Vector;

/**
 * A player known to the SKAT service. SkatManager fills the account fields (request 96/950), the
 * running SkatGame the fields shown at the game table.
 */
public final class SkatPlayer
{
    public int id;
    public boolean male, german, disconnected;
    public String name;
    public String imageUrl;
    public int ranking;
    public int level;
    public long lastStateChange;
    public long disconnectTimeout;
    public User user;

    // at the game table
    public String status = "";
    public String reizText = "";
    public Vector<SkatCard> cards;
    public boolean rankingFirst;

    public final String getName()
    {
        return name;
    }

    public final int getNameColor()
    {
        return user.getNameColor();
    }

    public final int getTextColor()
    {
        return user.getTextColor();
    }

    /**
     * Seconds left until a disconnected player loses the seat, as "m:ss". Empty while connected.
     */
    public final String getCountdownText()
    {
        if (!disconnected)
        {
            return "";
        }
        long seconds = Math.max(0, (disconnectTimeout - (System.currentTimeMillis() - lastStateChange)) / 1000);
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }
}
