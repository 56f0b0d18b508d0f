/*
 * Decodes a room assignment made of a UTF stream name, an int stream id and the partner's UTF
 * name. handle forwards all three to onVideoDatingRoom.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestVideoDatingRoom extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestVideoDatingRoom.class.getName ();
	
	private String streamName;
	private int streamId;
	private String partnersName;

	public RequestVideoDatingRoom(final DataInputStream dis) throws Exception {

    // The read order is stream name, id, then partner name, and each read consumes the next bytes,
    // so it must stay this way.
    this.streamName = dis.readUTF();
    this.streamId = dis.readInt();
    this.partnersName = dis.readUTF();
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		final String operationName = "RequestVideoDatingRoom" + nextId();
		beginRequest (operationName);

		new StringBuilder("received room(").append(this.streamName).append(") and partner(").append(this.partnersName)
				.append(") with id(").append(this.streamId).append(")");
		
		// The listener takes the partner name before the id, so the argument order is not the wire
		// order.
		listener.onVideoDatingRoom (this.streamName, this.partnersName, this.streamId);

		endRequest (operationName);
		beginRequest ("");
	}

}
