package de.jaltavik.mobile.android.base.eden;

/**
 * Writes packet 10087 under the same stream monitor as PacketSender's tasks. A null output throws
 * inside the try and is swallowed.
 */
final class FlushPacketTask implements Runnable {
	/**
	 * Referenz auf den PacketSender
	 */
	final PacketSender packetSender;
	/**
	 * Konstruktor
	 * 
	 * @param packetSender
	 */
	FlushPacketTask(PacketSender packetSender) {
		this.packetSender = packetSender;
	}
	
	/**
	 * Sendet das Paket 10087 und leert den Ausgangs-Stream
	 */
	@Override
	public final void run() {
		try {
			synchronized (this.packetSender.output) {
				this.packetSender.output.writeShort(16713);
				this.packetSender.output.writeShort(10087);
				this.packetSender.output.flush();
			}
		} catch (Exception err) {
			// TODO: log error
		}
	}
}
