/*
 * Has no payload: the constructor reads nothing, and handle calls onVideoDatingLeft inside the
 * begin/end bracket.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class RequestVideoDatingLeft extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoDatingLeft.class.getName ();
	
	/**
	 * The constructor takes no stream, and its body does nothing despite the throws clause.
	 */
	public RequestVideoDatingLeft() throws Exception {
		
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoDatingLeft" + nextId();
		beginRequest (operationName);
		
		listener.onVideoDatingLeft ();
    
		endRequest (operationName);
		beginRequest ("");
	}

}
