/*
 * Describes one table by name, buy-in, seat count and players, where the constructor's inGame
 * argument becomes players.
 */
package de.jaltavik.mobile.android.base.holdem.model;

public final class TableInfo {
	public String name;
	public int buyIn;
	public int seats;
	public int players;

	public TableInfo(String name, int buyIn, int seats, int inGame) {
		this.name = name;
		this.buyIn = buyIn;
		this.seats = seats;
		this.players = inGame;
	}
}
