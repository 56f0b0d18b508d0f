/*
 * Carries no payload: the constructor reads nothing from any stream, and handle only reports
 * onUserlistLoaded within the usual begin/end bracket, followed by beginRequest("").
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class RequestUserlistLoaded extends Request {

	@SuppressWarnings("unused")
	private static final String TAG = RequestUserlistLoaded.class.getName ();

	public RequestUserlistLoaded() {
		super();
	}
 
	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestUserlistLoaded" + nextId();
		beginRequest (operationName);
		
		listener.onUserlistLoaded ();

		endRequest (operationName);
		beginRequest ("");
	}

}
