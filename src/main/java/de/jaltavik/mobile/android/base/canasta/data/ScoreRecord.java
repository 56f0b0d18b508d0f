/*
 * Immutable-by-convention record of one score entry, holding its identifying numbers, a label and
 * a value cut to two decimals when constructed.
 */
package de.jaltavik.mobile.android.base.canasta.data;

public final class ScoreRecord {

  public int    recordId;
  private int   roundNumber;
  public String label;
  private int   tableNumber;
  private int   matchNumber;
  public float  value;
  private int   sequence;

  public ScoreRecord(
    int    recordId,
    int    roundNumber,
    String label,
    int    tableNumber,
    int    matchNumber,
    float  value,
    int    sequence
  ) {
    this.recordId = recordId;
    this.roundNumber = roundNumber;
    this.label = label;
    this.tableNumber = tableNumber;
    this.matchNumber = matchNumber;
    // Truncate to two decimal places.
    this.value = ((int)(value * 100)) / 100f;
    this.sequence = sequence;
  }
}
