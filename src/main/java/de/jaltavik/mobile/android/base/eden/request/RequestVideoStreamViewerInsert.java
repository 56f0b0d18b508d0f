/*
 * Decodes a viewer joining a stream, sent as a UTF stream name, an int stream id and a UTF user.
 * handle reports the name and the user to onVideoViewerInserted.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamViewerInsert extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamViewerInsert.class.getName ();

	private String streamName;
	private int streamId;
	private String user;

	public RequestVideoStreamViewerInsert(final DataInputStream dis) throws Exception {

		this.streamName = dis.readUTF();
		// The id must be read between the two strings, so that decoding the user starts at its own
		// length prefix.
		this.streamId = dis.readInt();
		this.user = dis.readUTF();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamViewerInsert" + nextId();
		beginRequest (operationName);
	
		// The listener call sits between beginRequest and endRequest, as in the other handlers.
		listener.onVideoViewerInserted (this.streamName, this.user);

		endRequest (operationName);
		beginRequest ("");
	}

}
