/*
 * Reads a single UTF stream name and reports it to onVideoStreamEntered when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamCanEnterSuccess extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamCanEnterSuccess.class.getName ();
	
	private String streamName;
	
	public RequestVideoStreamCanEnterSuccess(final DataInputStream dis) throws Exception {
		
		// The body is only this string: two length bytes, then that many bytes of modified UTF-8.
		this.streamName = dis.readUTF();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamCanEnterSuccess" + nextId();
		beginRequest (operationName);
		
		// Called between beginRequest and endRequest, with beginRequest("") after the end, as in
		// the other handlers.
		listener.onVideoStreamEntered (streamName);

		endRequest (operationName);
		beginRequest ("");
	}

}
