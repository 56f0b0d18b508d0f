/*
 * Describes a tournament's setup: player limits, round and group counts, capacity, court and table
 * counts, a title and location, whether it has started, a handicap, and parallel lists of player
 * ids and names. The full constructor fills the registration-time values. The round, group, court
 * and table counts, together with rank and score, stay zero until their setters or public fields
 * are written. The no-argument constructor leaves everything at Java defaults, so null lists must
 * be expected there.
 */
package de.jaltavik.mobile.android.base.canasta.data;

import java.util.Vector;

public final class Tournament {

  public int                 maxRounds;
  public int                 minPlayers;
  public int                 roundCount;
  public int                 groupCount;
  public int                 capacity;
  public int                 courtCount;
  public int                 tableCount;
  private int                seed;
  public String              title;
  private String             location;
  private boolean            publicEvent;
  public boolean             started;
  public float               handicap;
  public int                 rank, score;
  public Vector<Integer>     playerIds;
  public Vector<String>      playerNames;

  public Tournament() {
  }

  /**
   * The name and id vectors are stored by reference rather than copied, so index i in one is
   * expected to line up with index i in the other.
   */
  public Tournament(
    int        minPlayers,
    int        maxRounds,
    int        seed, 
    Vector<String>  playerNames, 
    Vector<Integer> playerIds,
    int        capacity, 
    String     title,
    String     location,
    boolean    publicEvent,
    boolean    started,
    float      handicap
  ) {
    this.minPlayers = minPlayers;
    this.maxRounds = maxRounds;
    this.seed = seed;
    this.playerNames = playerNames;
    this.playerIds = playerIds;
    this.capacity = capacity;
    this.title = title;
    this.location = location;
    this.publicEvent = publicEvent;
    this.started = started;
    this.handicap = handicap;
  }

  public final void setCapacity(int capacity) {
    this.capacity = capacity;
  }

  public final void setHandicap(float handicap) {
    this.handicap = handicap;
  }

  public final int getRoundCount() {
    return roundCount;
  }

  public final void setRoundCount(int roundCount) {
    this.roundCount = roundCount;
  }

  public final void setGroupCount(int groupCount) {
    this.groupCount = groupCount;
  }

  public final void setCourtCount(int courtCount) {
    this.courtCount = courtCount;
  }

  public final void setTableCount(int tableCount) {
    this.tableCount = tableCount;
  }
}
