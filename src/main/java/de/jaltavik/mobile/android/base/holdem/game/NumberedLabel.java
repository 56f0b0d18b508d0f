/*
 * Mutable holder pairing an integer with a text label, both public and set by the constructor.
 */
package de.jaltavik.mobile.android.base.holdem.game;

public final class NumberedLabel {
    public int number;
    public String label;

    public NumberedLabel(int number, String label) {
        this.number = number;
        this.label = label;
    }
}
