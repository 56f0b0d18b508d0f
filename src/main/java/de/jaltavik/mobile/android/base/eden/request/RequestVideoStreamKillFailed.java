/*
 * Decodes a failed kill reply and reports the stream name to onVideoStreamKillFailed.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamKillFailed extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamKillFailed.class.getName ();
	
	private String streamName;

	public RequestVideoStreamKillFailed(final DataInputStream dis) throws Exception {
		
		// Two ints come before the name here, the opposite layout of the kill notice, where the
		// name is first.
		dis.readInt(); // stream id, ignored
		dis.readInt();  // error id, ignored
		this.streamName = dis.readUTF();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamKillFailed" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamKillFailed (this.streamName);

		endRequest (operationName);
		beginRequest ("");
	}

}
