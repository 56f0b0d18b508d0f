/*
 * Plain mutable holder for a percentage with won, lost, game and point counts.
 */
package de.jaltavik.mobile.android.base.skat.data;

public final class Score
{
    public float percent;
    public int won, lost, games, points;
}
