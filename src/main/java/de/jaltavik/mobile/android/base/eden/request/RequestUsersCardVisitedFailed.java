/*
 * Reads an error reply made of a start index, an error id and an error text. handle only runs the
 * begin and end calls with a fresh operation name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestUsersCardVisitedFailed extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestUsersCardVisitedFailed.class.getName ();
	
	private int startIndex;
	private int errorId;  // id of request
	private String errorText;

	public RequestUsersCardVisitedFailed(final DataInputStream dis) throws Exception {

		// The fields arrive as int, int, then UTF, and readUTF throws EOFException if the text is
		// cut short.
		this.startIndex = dis.readInt();
		this.errorId = dis.readInt();
		this.errorText = dis.readUTF();
    
		new StringBuilder("received get visitors failed(").append(this.errorText).append(")");
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		// The same name string goes to beginRequest and endRequest, then beginRequest("") follows.
		final String operationName = "RequestUsersCardVisitedFailed" + nextId();
		beginRequest (operationName);

		endRequest (operationName);
		beginRequest ("");
	}

}
