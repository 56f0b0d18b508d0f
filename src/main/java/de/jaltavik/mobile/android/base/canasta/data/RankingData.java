/*
 * Carries one group's ranking snapshot for display: group index and size, the number who qualify,
 * parallel lists of names, seeds and places, two heading strings, and a finished flag. The
 * constructor stores every argument as given, keeping the vectors by reference, so later changes
 * to the caller's lists show through. Only groupIndex has a getter. The names, places, headings
 * and finished flag are read through public fields.
 */
package de.jaltavik.mobile.android.base.canasta.data;

import java.util.Vector;

public final class RankingData {

  private int                groupIndex;
  private int                groupSize;
  private int                qualifierCount;
  public Vector<String>      playerNames;
  private Vector<Integer>    seedList;
  public Vector<Integer>     placeList;
  public String              title;
  public String              subtitle;
  public boolean             finished;

  public RankingData(
    int    groupIndex,
    int    groupSize,
    int    qualifierCount, 
    Vector<String> playerNames, 
    Vector<Integer> seedList, 
    Vector<Integer> placeList, 
    String title, 
    String subtitle,
    boolean finished 
  ) {
    this.groupIndex = groupIndex;
    this.groupSize = groupSize;
    this.qualifierCount = qualifierCount;
    this.playerNames = playerNames;
    this.seedList = seedList;
    this.placeList = placeList;
    this.title = title;
    this.subtitle = subtitle;
    this.finished = finished;
  }

  /** The number of the game this row stands for in a foreign statistic. */
  public final int getGroupIndex() {
    return groupIndex;
  }
}
