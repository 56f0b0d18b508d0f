/*
 * Mutable record of one tournament, holding its state, standings, table entries and messages.
 * State 1 counts as active and 2 as finished. An attached detail activity can be told to redraw.
 */
package de.jaltavik.mobile.android.base.holdem.model;

import de.jaltavik.mobile.android.base.holdem.HoldemTournamentDetailActivity;

import java.util.Vector;

public final class TournamentData {
	public int index;
	public boolean loaded = false;
	public int state;
	public int rating;
	public int seats;
	public int chips;
	public String title;
	public int size;
	public boolean finished;
	public int count;
	public int points;
	public int[] ranks;
	public int position;
	public int level;
	public Vector<TableInfo> entries = new Vector<TableInfo>();
	public Vector<String> messages = new Vector<String>();
	public HoldemTournamentDetailActivity detailActivity;
	public String label;
	public int limit;

	public final boolean isActive() {
		return this.state == 1;
	}

	public final boolean isFinished() {
		return this.state == 2;
	}

	/**
	 * Does nothing while no detail activity is attached; otherwise its views are refreshed.
	 */
	public final void refresh() {
		if (this.detailActivity != null) {
			this.detailActivity.refreshViews();
		}
	}
}
