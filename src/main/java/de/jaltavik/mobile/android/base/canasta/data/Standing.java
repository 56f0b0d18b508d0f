/*
 * Tracks one entrant's standing: rank, label, seat number, win, loss and draw tallies, points,
 * group, and several status flags. Values are pushed in through setters and are not derived from
 * each other here, so points, wins and rank stay consistent only if callers update them together.
 */
package de.jaltavik.mobile.android.base.canasta.data;

public final class Standing {

  public int              rank;
  public String           label;
  public int              seat;
  private int             wins;
  private int             losses;
  private int             draws;
  private int             points;
  private boolean         bye;
  private boolean         seeded;
  private boolean         finished;
  private boolean         eliminated;
  private int             group;

  public final int getRank() {
    return rank;
  }

  public final void setRank(int rank) {
    this.rank = rank;
  }

  public final boolean isFinished() {
    return finished;
  }

  /**
   * One-way: no method resets finished to false once it is set.
   */
  public final void markFinished() {
    finished = true;
  }

  public final void setPoints(int points) {
    this.points = points;
  }

  public final int getPoints() {
    return points;
  }

  public final int getWins() {
    return wins;
  }

  public final void setWins(int wins) {
    this.wins = wins;
  }

  public final int getSeat() {
    return seat;
  }

  public final void setSeat(int seat) {
    this.seat = seat;
  }

  public final void setLosses(int losses) {
    this.losses = losses;
  }

  public final void setDraws(int draws) {
    this.draws = draws;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final boolean isBye() {
    return bye;
  }

  /**
   * Like markFinished, the bye flag can only be raised, never cleared.
   */
  public final void markBye() {
    bye = true;
  }

  public final boolean isEliminated() {
    return eliminated;
  }

  /**
   * Unlike finished and bye, eliminated and seeded are settable both ways.
   */
  public final void setEliminated(boolean eliminated) {
    this.eliminated = eliminated;
  }

  public final boolean isSeeded() {
    return seeded;
  }

  public final void setSeeded(boolean seeded) {
    this.seeded = seeded;
  }

  public final int getGroup() {
    return group;
  }

  public final void setGroup(int group) {
    this.group = group;
  }
}
