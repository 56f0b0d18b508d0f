/*
 * Holds one pairing inside a bracket: two seats, their scores, a completion flag, scheduling
 * numbers and minutes, and a round label. Every value is written through setters or public fields
 * after the no-argument constructor. Bracket.findMatch locates instances by matchNumber, which is
 * package-private so only this package reads it directly.
 */
package de.jaltavik.mobile.android.base.canasta.data;

import de.jaltavik.mobile.android.base.application.DataManager;

public final class Match {

  public Seat   seatA;
  public int    scoreA;
  public Seat   seatB;
  public int    scoreB;
  public boolean completed;
  int           matchNumber;
  private int   sequence;
  private int   roundIndex;
  private int   tableNumber;
  public int    startMinute;
  public int    endMinute;
  public String roundName;

  /**
   * Creates an empty match with default fields.
   */
  public Match() {
  }

  public final void setMatchNumber(int matchNumber) {
    this.matchNumber = matchNumber;
  }

  public final void setTableNumber(int tableNumber) {
    this.tableNumber = tableNumber;
  }

  public final void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public final void setSeatA(Seat seatA) {
    this.seatA = seatA;
  }

  public final void setScoreA(int scoreA) {
    this.scoreA = scoreA;
  }

  public final void setSeatB(Seat seatB) {
    this.seatB = seatB;
  }

  public final void setScoreB(int scoreB) {
    this.scoreB = scoreB;
  }

  public final void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public final void setStartMinute(int startMinute) {
    this.startMinute = startMinute;
  }

  public final void setEndMinute(int endMinute) {
    this.endMinute = endMinute;
  }

  /**
   * Under a German locale the label is stored unchanged. Otherwise the chained replacements run
   * left to right, each on the result of the one before, so their order matters when one search
   * text contains another. A null label throws NullPointerException only in the non-German branch.
   */
  public final void setRoundName(String roundName) {
    this.roundName = (DataManager.getInstance().isGermanLocale()) ? roundName :
          roundName
          .replace("Finale", "Final")
          .replace("Halbfinale", "Semifinal")
          .replace("Viertelfinale", "Quarterfinals")
          .replace("Achtelfinale", "Last 16")
          .replace("Letzte 32", "Last 32")
          .replace("Letzte 64", "Last 64");
  }

  public final int getRoundIndex() {
    return roundIndex;
  }

  public final void setRoundIndex(int roundIndex) {
    this.roundIndex = roundIndex;
  }
}
