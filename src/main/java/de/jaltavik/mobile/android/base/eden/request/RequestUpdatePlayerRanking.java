/*
 * Reads three ints from the stream, labelled player id, rank and score. handle runs the begin/end
 * sequence with a fresh operation name.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class RequestUpdatePlayerRanking extends Request {
	
	@SuppressWarnings("unused")
	private static final String TAG = RequestUpdatePlayerRanking.class.getName ();
	
	private int id;
	private int ranking;
	private int points;

	/**
	 * Each readInt takes four bytes, big-endian, so the body is twelve bytes in the order shown.
	 */
	public RequestUpdatePlayerRanking(final DataInputStream dis) throws Exception {

		this.id = dis.readInt(); // player-id
		this.ranking = dis.readInt();  // rank
		this.points = dis.readInt();  // score
	}

	@Override
	public final void handle(final ConnectionListener listener) {

		// The operation name carries a fresh nextId suffix and is passed to both beginRequest and
		// endRequest.
		final String operationName = "RequestUpdatePlayerRanking" + nextId();
		beginRequest (operationName);

		endRequest (operationName);
		beginRequest ("");
	}

}
