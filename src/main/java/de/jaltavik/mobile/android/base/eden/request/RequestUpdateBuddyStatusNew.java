/*
 * Decodes a status update for one user and forwards every decoded field to onBuddyStatusUpdate.
 * The constructor reads, in this order, a UTF name, an int, a signed short, one packed flag byte,
 * a UTF text and two more ints. handle passes them on within a begin/end bracket.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestUpdateBuddyStatusNew extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestUpdateBuddyStatusNew.class.getName ();
	
	private String own;
	private int info;
	private int blockTime;
	private int status;
	private String text;
	private int extraInfo;
	
	private int onlineStatus;
	private int protectType;

	public RequestUpdateBuddyStatusNew(final DataInputStream dis) throws Exception {

		this.own = dis.readUTF();
		this.info = dis.readInt();
		// blockTime is widened from a signed 16-bit value, so it ranges from -32768 to 32767.
		this.blockTime = dis.readShort();
		
		// read returns the next byte as 0..255. Its low four bits give onlineStatus, bits 4-5 give
		// protectType, and bits 6-7 are dropped; for example, 0x25 gives onlineStatus 5 and
		// protectType 2.
		int flag = dis.read();
		this.onlineStatus = flag & 0x0F;
		this.protectType = ((flag >> 4) & 0x03);

		this.text = dis.readUTF();
		this.status = dis.readInt();
		this.extraInfo = dis.readInt();
		
		new StringBuilder("received update buddy(").append(this.own).append(") with status(").append(this.info)
				.append("), protectType(").append(this.protectType).append(")");
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestUpdateBuddyStatusNew" + nextId();
		beginRequest (operationName);
		
		// The argument order is not the read order: text, status and extraInfo come first here.
		listener.onBuddyStatusUpdate (this.text, this.status, this.extraInfo, this.own, this.info, this.blockTime, this.onlineStatus, this.protectType);

		endRequest (operationName);
		beginRequest ("");
	}

}
