/*
 * Builds one Stream from the input and reports it to onVideoStreamInserted. The five fields are
 * room name, owner, participant count, maximum participants and owner ranking, in the same order
 * the list and update messages use.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamInsert extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamInsert.class.getName ();
	
	/**
	 * Each message instance gets its own Stream, filled once in the constructor and handed to the
	 * listener as this same object.
	 */
	private Stream videoStream = new Stream();

	public RequestVideoStreamInsert(final DataInputStream dis) throws Exception {

		this.videoStream.roomName = dis.readUTF();
		this.videoStream.owner = dis.readUTF();
		// The participant count and the ranking go through setters, while the other fields are
		// assigned directly. The read order must stay as is, because each call consumes the next
		// bytes.
		this.videoStream.setParticipantsCount(dis.readInt());
		this.videoStream.maxParticipants = dis.readInt();
		this.videoStream.setOwnerRanking(dis.readInt());
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamInsert" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamInserted (videoStream);

		endRequest (operationName);
		beginRequest ("");
	}

}
