/*
 * Decodes a refusal to enter a stream and reports only the stream name to
 * onVideoStreamEnterFailed.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamCanEnterFailed  extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamCanEnterFailed.class.getName ();
	
	private String streamName;

	public RequestVideoStreamCanEnterFailed(final DataInputStream dis) throws Exception {
		
		// The two ints come before the name and must still be consumed, so that readUTF starts at
		// the name's length prefix.
		dis.readInt();  // room id, ignored
		dis.readInt();  // error id, ignored
		this.streamName = dis.readUTF();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamCanEnterFailed" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamEnterFailed (streamName);

		endRequest (operationName);
		beginRequest ("");
	}

}
