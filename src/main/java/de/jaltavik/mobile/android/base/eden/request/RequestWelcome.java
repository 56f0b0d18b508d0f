/*
 * Decodes a greeting of two ints, a cookie and then a version, and passes the cookie to
 * onConnectionEstablished inside the begin/end bracket.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestWelcome  extends Request   {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestWelcome.class.getName ();
	
	private int cookie;
	private int version;

	public RequestWelcome(final DataInputStream dis) throws Exception {

		// The cookie comes before the version on the wire, and each readInt takes four big-endian
		// bytes.
		this.cookie = dis.readInt();
		this.version = dis.readInt();

		new StringBuilder("received myTcpId(").append(this.cookie).append(") and serverVersion(").append(this.version)
				.append(")");
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestWelcome" + nextId();
		beginRequest (operationName);
		
		// Only the cookie is passed to the listener.
		listener.onConnectionEstablished (this.cookie);

		endRequest (operationName);
		beginRequest ("");
	}
}
