/*
 * One numbered, labelled position in a bracket, with rank and column; Bracket.findSeat matches on
 * number and Match links two seats.
 */
package de.jaltavik.mobile.android.base.canasta.data;

public final class Seat {

  private int    rank;
  private int    column;
  public int     number;
  public String  label;

  /**
   * Creates an empty seat with default values.
   */
  public Seat() {
  }

  public final void setNumber(int number) {
    this.number = number;
  }

  public final void setColumn(int column) {
    this.column = column;
  }

  public final int getRank() {
    return rank;
  }

  public final void setRank(int rank) {
    this.rank = rank;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }
}
