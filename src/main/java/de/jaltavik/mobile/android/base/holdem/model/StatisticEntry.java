package de.jaltavik.mobile.android.base.holdem.model;

/**
 * One played tournament in a player's statistic.
 */
public final class StatisticEntry {
	public int id;
	public int stake;
	public int users;
	public int games;
	public int level;
	public int place;
	public int points;
	public String name;
	public String startTime;
	public String endTime;
}
