/*
 * Holds one player's entry. The constructor's amount argument is stored as rating, and status
 * starts as an empty string.
 */
package de.jaltavik.mobile.android.base.holdem.model;

import de.jaltavik.mobile.android.base.application.User;

public final class PlayerInfo {
	public int id;
	public String username;
	public int rating;
	public boolean online;
	public User player;
	public String status;

	public PlayerInfo(int id, String username, int amount, boolean online, User player) {
		this.status = "";
		this.id = id;
		this.username = username;
		this.rating = amount;
		this.online = online;
		this.player = player;
	}
}
