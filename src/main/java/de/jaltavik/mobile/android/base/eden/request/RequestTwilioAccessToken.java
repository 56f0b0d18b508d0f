/*
 * Reads one UTF string token from the stream and forwards it unchanged to the listener's token
 * callback when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestTwilioAccessToken extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestTwilioAccessToken.class.getName ();
	
	private String token;

	public RequestTwilioAccessToken(final DataInputStream dis) throws Exception {
		
		// readUTF reads a two-byte length and then that many bytes of modified UTF-8, and throws
		// EOFException if the stream ends first.
		this.token = dis.readUTF();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestTwilioAccessToken" + nextId();
		beginRequest (operationName);
		
		// The listener is called between beginRequest and endRequest, and beginRequest("") follows
		// the end, as in every handler here.
		listener.onTwilioTokenReceived (this.token);

		endRequest (operationName);
		beginRequest ("");
	}

}
