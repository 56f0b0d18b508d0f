/*
 * Plain holder for an announcement's text, priority and duration; each value is set independently
 * and otherwise keeps Java's default of null or zero.
 */
package de.jaltavik.mobile.android.base.canasta.data;

public final class Announcement {

  private String text;
  private int priority;
  private int duration;

  public final void setText(String text) {
    this.text = text;
  }

  public final void setPriority(int priority) {
    this.priority = priority;
  }

  public final void setDuration(int duration) {
    this.duration = duration;
  }
}
