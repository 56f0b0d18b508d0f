/*
 * Client-side state of one game table: identity and size limits, the players at it, seat order,
 * and a set of lifecycle flags. The full constructor builds a table that is already registered,
 * ready and joined, with a status text formatted by the DataManager singleton. The no-argument
 * constructor leaves those flags false and every field at its default. Other code mutates fields
 * directly or through setters and then calls fireListener to notify the single registered
 * TableListener. Player lookups rely on the place numbers held by each TablePlayer.
 */
package de.jaltavik.mobile.android.base.canasta.data;

import de.jaltavik.mobile.android.base.application.DataManager;
import java.util.Vector;

public class Table {
  private static final String TAG = Table.class.getName();

  private long               startTime;
  private int                roundNumber;
  private int                turnNumber;
  public int                 tableId;
  public int                 maxPlayers;
  public int                 minPlayers;
  public int                 seatCount;
  public String              name;
  public String              statusText;
  /**
   * Starts as an empty list, but setPlayers can replace it with any vector, including null, which
   * getPlayerAtPlace would then fail on.
   */
  public Vector<TablePlayer> players = new Vector<>();
  public Vector<Integer>     seatOrder = new Vector<>();
  public int                 seats;
  public boolean             locked;
  public boolean             joined;
  public boolean             registered;
  private boolean            ranked;
  public boolean             started;
  public boolean             paused;
  public boolean             suspended;
  public boolean             timed;
  public boolean             ready;
  public boolean             autoPlay;
  public TableListener       listener;
  public int                 disconnectTimeout;

  /**
   * Single callback hook with no arguments; the listener has to re-read the table itself to see
   * what changed.
   */
  public interface TableListener {
    public void onChanged();
  }

  public Table() {
  }

  /**
   * The time parts are passed only to formatTime and are not kept; only startTime is stored.
   * seatOrder replaces the default empty vector with the caller's reference, which may be null.
   */
  public Table(
    int           tableId, 
    int           maxPlayers, 
    String        name,
    Vector<Integer> seatOrder,
    int           minPlayers, 
    int           timeZone,
    int           hours,
    int           minutes,
    int           seconds,
    int           millis,
    long          startTime,
    boolean       ranked 
  ) {
    this.tableId = tableId;
    this.maxPlayers = maxPlayers;
    this.name = name;
    this.seatOrder = seatOrder;
    this.minPlayers = minPlayers;

    this.statusText = DataManager.getInstance().formatTime(
        timeZone, hours, minutes, seconds, millis);
    this.startTime = startTime;
    this.ranked = ranked;

    this.registered = true;
    this.ready = true;
    this.joined = true;
  }

  /**
   * Calls the listener on the caller's thread, and does nothing when none is set.
   */
  public final void fireListener() {
    if (listener != null) {
      listener.onChanged();
    }
  }

  /**
   * Suspended takes precedence over timed: suspended gives 250 whatever timed is, timed alone
   * gives 500, and neither gives 0.
   */
  public final int getTimeoutMillis() {
    return suspended ? 250 : (timed ? 500 : 0);
  }

  /**
   * Returns the first player whose place equals the argument, or null when none does.
   */
  public final TablePlayer getPlayerAtPlace(int place) {
    TablePlayer match = null;
    for (TablePlayer player : players) {
      if (player.place == place) {
        match = player;
        break;
      }
    }
    if (match == null && place == 0) {
      new StringBuilder("playerAtPlace(").append(place).append("): user.size is ")
          .append(players.size()).append(", auto: ").append(autoPlay);
      for (TablePlayer player : players) {
        new StringBuilder("playerAtPlace: user(").append(player.name)
            .append(") with place ").append(player.place);
      }
    }
    return match;
  }

  public final int getTableId() {
    return tableId;
  }

  public final void setTableId(int tableId) {
    this.tableId = tableId;
  }

  public final void setLocked(boolean locked) {
    this.locked = locked;
  }

  public final void markStarted() {
    started = true;
  }

  public final void resume() {
    paused = false;
  }

  public final boolean isRegistered() {
    return registered;
  }

  public final void markRegistered() {
    registered = true;
  }

  public final boolean isReady() {
    return ready;
  }

  public final void markReady() {
    ready = true;
  }

  public final boolean isJoined() {
    return joined;
  }

  public final int getSeats() {
    return seats;
  }

  public final String getName() {
    return name;
  }

  public final Vector<TablePlayer> getPlayers() {
    return players;
  }

  public final void setPlayers(Vector<TablePlayer> players) {
    this.players = players;
  }

  public final int getMaxPlayers() {
    return maxPlayers;
  }

  public final void setMaxPlayers(int maxPlayers) {
    this.maxPlayers = maxPlayers;
  }

  public final void setSeatOrder(Vector<Integer> seatOrder) {
    this.seatOrder = seatOrder;
  }

  public final void setMinPlayers(int minPlayers) {
    this.minPlayers = minPlayers;
  }

  public final void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public final void setRanked(boolean ranked) {
    this.ranked = ranked;
  }

  public final void setTurnNumber(int turnNumber) {
    this.turnNumber = turnNumber;
  }

  public final void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }

  public final void setTimed(boolean timed) {
    this.timed = timed;
  }

  public final void setRoundNumber(int roundNumber) {
    this.roundNumber = roundNumber;
  }

  public final void setSeats(int seats) {
    this.seats = seats;
  }
}
