/*
 * Decodes a failed message reply made of a request id, an error code, an error text and a
 * recipient name, and forwards all four to onMessageSendFailed.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestWriteMessageFailed extends Request   {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestWriteMessageFailed.class.getName ();
	
	private int messageId;  // id of request
	private int errorCode;  // id of error
	private String errorText;
	private String recipientName;

	public RequestWriteMessageFailed(final DataInputStream dis) throws Exception {
		
		// The two ints come first, then the two UTF strings; readUTF throws EOFException if either
		// string is cut short.
		this.messageId = dis.readInt();
		this.errorCode = dis.readInt();
		this.errorText = dis.readUTF();
		this.recipientName = dis.readUTF();
    
		new StringBuilder("received write message failed to user(").append(this.recipientName).append("): ")
				.append(this.errorText);
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestWriteMessageFailed" + nextId();
		beginRequest (operationName);
		
		// The argument order matches the wire order: id, code, text, recipient.
		listener.onMessageSendFailed (this.messageId, this.errorCode, this.errorText, recipientName);

		endRequest (operationName);
		beginRequest ("");
	}

}
