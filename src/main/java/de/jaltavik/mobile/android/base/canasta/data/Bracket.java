/*
 * Models one tournament bracket: its sizing and limits, a display name adjusted for the current
 * locale, and three lists of participants, seats and matches. The constructor sets the
 * configuration fields, while the lists start empty and are filled afterwards through the getters
 * or the public fields. The find methods scan those lists linearly and give callers by-number or
 * by-name lookups. Locale handling depends on the DataManager singleton being ready before any
 * Bracket is built.
 */
package de.jaltavik.mobile.android.base.canasta.data;

import de.jaltavik.mobile.android.base.application.DataManager;
import java.util.Vector;

public final class Bracket {

  private int              roundCount;
  private int              phase;
  public int               bracketId;
  public int               size;
  public int               teamSize;
  public int               groupCount;
  public int               courtCount;
  public int               tableCount;
  public int               lapCount;
  public int               pointLimit;
  public int               roundLimit;
  public String            name;
  public boolean           active;
  public boolean           finished;
  private boolean          completed;
  public Vector<Integer>   seedOrder;
  /**
   * The three lists start empty but are public, so they can be reassigned, possibly to null; the
   * find methods check for that.
   */
  public Vector<Participant2> participants = new Vector<>();
  public Vector<Seat>         seats        = new Vector<>();
  public Vector<Match>        matches      = new Vector<>();

  /**
   * Stores each argument as given, keeping the seedOrder vector by reference, and rewrites only
   * the name; the phase and finished flags keep their defaults until their setters run.
   */
  public Bracket(
    int          bracketId,
    int          size,
    String       name,
    int          roundCount,
    Vector<Integer> seedOrder,
    boolean      active,
    int          teamSize,
    int          groupCount,
    int          courtCount,
    int          tableCount,
    int          lapCount,
    int          pointLimit,
    int          roundLimit,
    boolean      completed
  ) {
    this.bracketId = bracketId;
    this.size = size;
    // Applies in every locale and replaces each occurrence, so "Sunday Euro" becomes "Sunday Cr";
    // a null name throws NullPointerException here.
    this.name = name.replace("Euro", "Cr");
    // Non-German locales get an English title suffix.
    if (!DataManager.getInstance().isGermanLocale()) {
      // For example "10'er Turnier" becomes "10's Tournament"; a name without that exact text
      // keeps its German form.
      this.name = this.name.replace("'er Turnier", "'s Tournament");
    }
    this.roundCount = roundCount;
    this.seedOrder = seedOrder;
    this.active = active;
    this.teamSize = teamSize;
    this.groupCount = groupCount;
    this.courtCount = courtCount;
    this.tableCount = tableCount;
    this.lapCount = lapCount;
    this.pointLimit = pointLimit;
    this.roundLimit = roundLimit;
    this.completed = completed;
  }

  /**
   * Returns the first seat whose number matches, so with duplicate numbers the earlier entry wins;
   * null when nothing matches or the list is null.
   */
  public final Seat findSeat(int number) {
    if (seats != null) {
      for (Seat seat : seats) {
        if (seat.number == number) {
          return seat;
        }
      }
    }
    return null;
  }

  /**
   * Same first-match scan over matches by matchNumber, returning null when none matches or the
   * list is null.
   */
  public final Match findMatch(int matchNumber) {
    if (matches != null) {
      for (Match match : matches) {
        if (match.matchNumber == matchNumber) {
          return match;
        }
      }
    }
    return null;
  }

  /**
   * Compares ignoring case, so "anna" finds "Anna"; a null argument throws NullPointerException,
   * while a participant with a null name simply never matches.
   */
  public final Participant2 findParticipant(String name) {
    if (participants != null) {
      for (Participant2 participant : participants) {
        if (name.equalsIgnoreCase(participant.name)) {
          return participant;
        }
      }
    }
    return null;
  }

  public final int getBracketId() {
    return bracketId;
  }

  public final void setSize(int size) {
    this.size = size;
  }

  public final void setRoundCount(int roundCount) {
    this.roundCount = roundCount;
  }

  public final void setSeedOrder(Vector<Integer> seedOrder) {
    this.seedOrder = seedOrder;
  }

  public final void setActive(boolean active) {
    this.active = active;
  }

  public final void setFinished(boolean finished) {
    this.finished = finished;
  }

  public final void setPhase(int phase) {
    this.phase = phase;
  }

  public final Vector<Participant2> getParticipants() {
    return participants;
  }
  public final Vector<Seat> getSeats() {
    return seats;
  }
  public final Vector<Match> getMatches() {
    return matches;
  }
}
