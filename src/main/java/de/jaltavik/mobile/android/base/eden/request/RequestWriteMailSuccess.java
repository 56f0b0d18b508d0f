/*
 * Decodes a mail-sent confirmation of an int, two UTF strings and two ints, and forwards all five
 * to onMailSent in wire order.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestWriteMailSuccess extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestWriteMailSuccess.class.getName ();
	
	private int tournamentId;
	private String playerName;
	private String message;
	private int timezoneOffset;
	private int matchDay;

	public RequestWriteMailSuccess(final DataInputStream dis) throws Exception {
		
		// The layout is int, UTF, UTF, int, int; each read consumes the next bytes, so reordering
		// these lines would misread every field after the change.
		this.tournamentId = dis.readInt();
		this.playerName = dis.readUTF();
		this.message = dis.readUTF();
		this.timezoneOffset = dis.readInt();
		this.matchDay = dis.readInt();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestWriteMailSuccess" + nextId();
		beginRequest (operationName);
		
		// The arguments follow the wire order exactly.
		listener.onMailSent (this.tournamentId, this.playerName, this.message, this.timezoneOffset, this.matchDay);

		endRequest (operationName);
		beginRequest ("");
	}

}
