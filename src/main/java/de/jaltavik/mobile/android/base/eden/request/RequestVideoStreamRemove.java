/*
 * Reads one UTF room name and reports it to onVideoStreamRemoved when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamRemove extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamRemove.class.getName ();
	
	private String streamName;

	public RequestVideoStreamRemove(final DataInputStream dis) throws Exception {

		// Only the name is read, whereas the kill notice carries an int and a string after it.
		this.streamName = dis.readUTF(); // roomname
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamRemove" + nextId();
		beginRequest (operationName);
		
		// Called inside the begin/end bracket, with beginRequest("") after the end.
		listener.onVideoStreamRemoved (this.streamName);

		endRequest (operationName);
		beginRequest ("");
	}

}
