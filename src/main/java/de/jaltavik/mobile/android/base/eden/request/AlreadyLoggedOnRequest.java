/*
 * Handles a server message that has no payload: it opens a request scope with a name built from
 * the class prefix and nextId(), closes it, and then opens one with an empty name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class AlreadyLoggedOnRequest extends Request {
	public AlreadyLoggedOnRequest() throws Exception { }
	
	@Override
	public final void handle(ConnectionListener handle) {
		String name = "RequestAlreadyLoggedOn" + nextId();

		beginRequest(name);

		endRequest(name);
		beginRequest("");

	}

	private static final String TAG = AlreadyLoggedOnRequest.class.getName();
}
