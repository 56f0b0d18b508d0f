/*
 * Reads one int count and passes it to onVideoStreamCountChanged.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamCountChanged extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamCountChanged.class.getName ();
	
	public RequestVideoStreamCountChanged(final DataInputStream dis) throws Exception {
		
		// count has no initializer, so the value assigned here stands even though the field is
		// declared below the constructor.
		this.count = dis.readInt();
	}
  
	private int count;

	@Override
	public final void handle(final ConnectionListener listener) {
		
		final String operationName = "RequestVideoStreamCountChanged" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamCountChanged (count);

		endRequest (operationName);
		beginRequest ("");
	}

}
