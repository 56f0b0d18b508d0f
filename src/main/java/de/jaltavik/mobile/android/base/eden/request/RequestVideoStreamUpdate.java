/*
 * Builds one Stream from the input with the same five-field layout as the insert message, and
 * reports it to onVideoStreamUpdated. The fields are room name, owner, participant count, maximum
 * participants and owner ranking.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoStreamUpdate extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamUpdate.class.getName ();
	
	/**
	 * Each message instance gets its own Stream, filled once in the constructor and passed to the
	 * listener as this same object.
	 */
	private Stream videoStream = new Stream();

	public RequestVideoStreamUpdate(final DataInputStream dis) throws Exception {

		this.videoStream.roomName = dis.readUTF();
		this.videoStream.owner = dis.readUTF();
		// The participant count and the ranking go through setters, while the other fields are
		// assigned directly; each call consumes the next bytes, so the order must stay.
		this.videoStream.setParticipantsCount(dis.readInt());
		this.videoStream.maxParticipants = dis.readInt();
		this.videoStream.setOwnerRanking(dis.readInt());
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamUpdate" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamUpdated (videoStream);

		endRequest (operationName);
		beginRequest ("");
	}

}
