/*
 * Decodes a created stream's UTF name followed by its int id and forwards both to
 * onVideoStreamCreated.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamCreationSuccess extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamCreationSuccess.class.getName ();
	
	private String streamName;
	private int streamId;

	public RequestVideoStreamCreationSuccess(final DataInputStream dis) throws Exception {
		
		// The name comes before the id here, whereas the failure reply puts its ints before the
		// name.
		this.streamName = dis.readUTF();
		this.streamId = dis.readInt();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamCreationSuccess" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamCreated (this.streamName, this.streamId);

		endRequest (operationName);
		beginRequest ("");
	}

}
