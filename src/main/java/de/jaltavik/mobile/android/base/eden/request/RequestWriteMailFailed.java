/*
 * Reads a failure reply made of a mail id, an error id and an error text. handle only runs the
 * begin and end calls with a fresh operation name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestWriteMailFailed extends Request  {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestWriteMailFailed.class.getName ();
	
	private int mailId;
	private int errorId;  // id of request
	private String errorText;

	public RequestWriteMailFailed(final DataInputStream dis) throws Exception {
		
		// The fields arrive as int, int, then UTF, and readUTF throws EOFException if the text is
		// cut short.
		this.mailId = dis.readInt();
		this.errorId = dis.readInt();
		this.errorText = dis.readUTF();
    
		new StringBuilder("received write mail failed(").append(this.errorText).append(")");
	}
  
	@Override
	public final void handle(final ConnectionListener listener) {


		// The same name string goes to beginRequest and endRequest, then beginRequest("") follows.
		final String operationName = "RequestWriteMailFailed" + nextId();
		beginRequest (operationName);

		endRequest (operationName);
		beginRequest ("");
	}

}
