/*
 * Reads the announced user count and packet count and reports them to onUserListStarted. On the
 * wire the users come first, then the packets, and the listener receives them in that same order.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestUserlistHeader extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestUserlistHeader.class.getName ();
	
	private int packets;
	private int users;
	

	public RequestUserlistHeader(final DataInputStream dis) throws Exception {

		// Both are signed 32-bit reads with no range check, so zero or negative values pass
		// straight to the listener.
		this.users = dis.readInt();
		this.packets = dis.readInt();
		
		new StringBuilder("reiceived header with ").append(this.users).append(" user-list entries in ").append(this.packets)
				.append(" packets");
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		// The name gets a fresh nextId suffix and is reused for both beginRequest and endRequest.
		final String operationName = "RequestUserlistHeader" + nextId();
		beginRequest (operationName);
		
		listener.onUserListStarted (this.users, this.packets);

		endRequest (operationName);
		beginRequest ("");
	}

}
