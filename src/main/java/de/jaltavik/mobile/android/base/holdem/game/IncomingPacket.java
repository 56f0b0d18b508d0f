/*
 * Pairs a packet type code with the data stream that its body is read from.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import java.io.DataInputStream;

public final class IncomingPacket {
	public int packetType;
	public DataInputStream stream;

	public IncomingPacket(int packetType, DataInputStream stream) {
		this.packetType = packetType;
		this.stream = stream;
	}
}
