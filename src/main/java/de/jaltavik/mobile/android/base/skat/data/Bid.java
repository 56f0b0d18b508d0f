/*
 * Holds one bid's text, level and owner along with public numeric fields and win, loss and game
 * tallies. Values are set either directly or through plain setters; text starts empty while owner
 * starts null.
 */
package de.jaltavik.mobile.android.base.skat.data;

public final class Bid
{
    private String text = "";
    private int level;
    public String owner;
    public int suit, rank, weight, value;
    public int wins, losses, games;
    
    public final String getText()
    {
        return text;
    }

    public final void setText(String text)
    {
        this.text = text;
    }

    public final void setValue(int value)
    {
        this.value = value;
    }

    public final int getLevel()
    {
        return level;
    }

    public final void setLevel(int level)
    {
        this.level = level;
    }

    public final String getOwner()
    {
        return owner;
    }

    public final void setOwner(String owner)
    {
        this.owner = owner;
    }
}
