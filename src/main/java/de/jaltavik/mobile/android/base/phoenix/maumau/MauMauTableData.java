/*
 * Plain holder of one table's data with public mutable fields and no behavior; the two vectors are
 * final references, but their contents can still change.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import java.util.Vector;

import de.jaltavik.mobile.android.base.phoenix.Table;

public final class MauMauTableData {
	public final Vector<String> playerNames = new Vector<String>();

	public final Vector<Integer> playerIds = new Vector<Integer>();

	public Table state;

	public int kind;

	public int amount;

	public int turn;

	public int maxBet;

	public int round;

	public int status;

	public boolean finished;
	
	public float rate;

	public int minBet;

	public String name;
	
	public String title;
	
	public String subtitle;

	public int id;

	public int rank;

	public int level;
}
