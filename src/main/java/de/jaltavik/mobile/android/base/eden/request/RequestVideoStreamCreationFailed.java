/*
 * Decodes a failed stream creation sent as an error int, a skipped int and a UTF stream name, and
 * reports the name and the error to onVideoStreamCreationFailed.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamCreationFailed extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamCreationFailed.class.getName ();
	
	private int errorId;  // error code
	private String streamName;

	public RequestVideoStreamCreationFailed(final DataInputStream dis) throws Exception {
		
		// The error code is read first; the middle int is discarded but still read, so the name
		// lines up.
		this.errorId = dis.readInt();
		dis.readInt();  // id, ignored
		this.streamName = dis.readUTF();
	}
  
	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamCreationFailed" + nextId();
		beginRequest (operationName);
		
		// The listener gets the name before the error code, the reverse of the wire order.
		listener.onVideoStreamCreationFailed (streamName, this.errorId);

		endRequest (operationName);
		beginRequest ("");
	}

}
