/*
 * Describes one bracket entrant by name, seed and qualified flag; Bracket.findParticipant looks
 * entrants up by name, ignoring case.
 */
package de.jaltavik.mobile.android.base.canasta.data;

public final class Participant2 {

  public String   name;
  public int      seed;
  public boolean  qualified;

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final void setQualified(boolean qualified) {
    this.qualified = qualified;
  }

  public final void setSeed(int seed) {
    this.seed = seed;
  }
}
