/*
 * Decodes a message-sent confirmation of an int id, an int status, a UTF message and two ints.
 * handle passes the message text and the last two ints to onWriteMessageSuccess.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestWriteMessageSuccess extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestWriteMessageSuccess.class.getName ();
	
	private int messageId;  // id of request
	private int status;
	private String message;
	private int timezoneOffset;
	private int matchDay;

	public RequestWriteMessageSuccess(final DataInputStream dis) throws Exception {
		
		// All five fields are read in order, including id and status, so that the trailing ints
		// are taken from the right position.
		this.messageId = dis.readInt();
		this.status = dis.readInt();
		this.message = dis.readUTF();
		this.timezoneOffset = dis.readInt();
		this.matchDay = dis.readInt();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestWriteMessageSuccess" + nextId();
		beginRequest (operationName);
		
		// Called inside the usual begin/end bracket, with beginRequest("") after the end.
		listener.onWriteMessageSuccess (this.message, this.timezoneOffset, this.matchDay);

		endRequest (operationName);
		beginRequest ("");
	}

}
