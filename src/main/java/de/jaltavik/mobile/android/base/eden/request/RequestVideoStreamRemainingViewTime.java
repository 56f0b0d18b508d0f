/*
 * Reads one int and forwards it to onVideoStreamRemainingViewTime.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamRemainingViewTime extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamRemainingViewTime.class.getName ();
	
	private int msLef;

	public RequestVideoStreamRemainingViewTime(final DataInputStream dis) throws Exception {
				
		// It is read as a signed 32-bit value with no range check, so zero or negative values
		// reach the listener as sent.
		this.msLef = dis.readInt();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		// The name carries a fresh nextId suffix and is used for both the begin and the end call.
		final String operationName = "RequestVideoStreamRemainingViewTime" + nextId();
		beginRequest (operationName);
	
		listener.onVideoStreamRemainingViewTime (this.msLef);

		endRequest (operationName);
		beginRequest ("");
	}

}
