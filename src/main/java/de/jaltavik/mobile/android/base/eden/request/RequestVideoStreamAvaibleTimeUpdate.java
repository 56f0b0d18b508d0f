/*
 * Reads a stream identifier and a time value and forwards both to onVideoAvailableTimeUpdated.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamAvaibleTimeUpdate extends Request {

	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamAvaibleTimeUpdate.class.getName ();
	
	private String streamId;
	private int avaibleTime;
	
	public RequestVideoStreamAvaibleTimeUpdate(final DataInputStream dis) throws Exception {
		
		// Here the stream identifier is a UTF string, not an int as in the room and creation
		// messages. It is followed by a signed 32-bit value that is passed on without a range
		// check.
		this.streamId = dis.readUTF();
		this.avaibleTime = dis.readInt();

	}

	@Override
	public final void handle(final ConnectionListener listener) {
		
		final String operationName = "RequestVideoStreamAvaibleTimeUpdate" + nextId();
		beginRequest (operationName);
		
		listener.onVideoAvailableTimeUpdated(this.streamId, this.avaibleTime);

		endRequest (operationName);
		beginRequest ("");
	}

}
