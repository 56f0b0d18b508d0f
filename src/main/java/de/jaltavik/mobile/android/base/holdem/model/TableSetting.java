/*
 * Named bet range; the constructor takes minBet before maxBet.
 */
package de.jaltavik.mobile.android.base.holdem.model;

public final class TableSetting {
	public String name;
	public int maxBet;
	public int minBet;

	public TableSetting(String name, int minBet, int maxBet) {
		this.name = name;
		this.maxBet = maxBet;
		this.minBet = minBet;
	}
}
