/*
 * Decodes a viewer leaving a stream, sent as a UTF stream name, an int stream id and a UTF user.
 * handle reports the name and the user to onVideoViewerRemoved.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamViewerRemove extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamViewerRemove.class.getName ();
	
	private String streamName;
	private int streamId;
	private String user;

	public RequestVideoStreamViewerRemove(final DataInputStream dis) throws Exception {
		
		this.streamName = dis.readUTF();
		// The id sits between the two strings and must be read so that the user string decodes
		// from the right position.
		this.streamId = dis.readInt();
		this.user = dis.readUTF();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamViewerRemove" + nextId();
		beginRequest (operationName);
		
		// The listener call sits between beginRequest and endRequest, as in the other handlers.
		listener.onVideoViewerRemoved (this.streamName, this.user);

		endRequest (operationName);
		beginRequest ("");
	}

}
