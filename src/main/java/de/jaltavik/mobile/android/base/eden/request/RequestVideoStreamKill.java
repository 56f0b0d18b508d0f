/*
 * Decodes a kill notice for a stream and forwards only the stream name to
 * onVideoStreamKillReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamKill extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamKill.class.getName ();
	
	private String streamName;

	public RequestVideoStreamKill(final DataInputStream dis) throws Exception {

		// The name comes first; the int and UTF after it are read and dropped, so the stream
		// advances past them.
		this.streamName = dis.readUTF();
		dis.readInt();  // participants count, ignored
		dis.readUTF();  // user, ignored
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamKill" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamKillReceived (this.streamName);

		endRequest (operationName);
		beginRequest ("");
	}

}
