/*
 * Decodes a counted list of streams and forwards the whole list to onVideoStreamListReceived. The
 * constructor reads an int count, then, for each entry, the five stream fields in the same order
 * as the insert and update messages. Entries are added in wire order.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.Vector;

public class RequestVideoStreamList extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoStreamList.class.getName ();
	
	private Vector<Stream> videoStreams = new Vector<Stream>();

	public RequestVideoStreamList(final DataInputStream dis) throws Exception {

		// A count of zero or less leaves the list empty. A count larger than the data makes a read
		// throw EOFException partway through, so the constructor fails.
		final int streamCount = dis.readInt();
		for (int i = 0; i < streamCount; ++i) {
			// Each entry gets its own Stream, so list elements do not share state.
			Stream videoStream = new Stream();
			videoStream.roomName = dis.readUTF();
			videoStream.owner = dis.readUTF();
			videoStream.setParticipantsCount(dis.readInt());
			videoStream.maxParticipants = dis.readInt();
			videoStream.setOwnerRanking(dis.readInt());
			new StringBuilder("ConnectionHander: received user(").append(videoStream.owner).append(")'s video stream with ")
					.append(videoStream.participantsCount).append(" participants, flags(0x")
					.append(Integer.toHexString(videoStream.maxParticipants)).append(")");
			this.videoStreams.add(videoStream);
		}
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoStreamList" + nextId();
		beginRequest (operationName);
		
		listener.onVideoStreamListReceived (this.videoStreams);

		endRequest (operationName);
		beginRequest ("");
	}

}
