/*
 * Reads a 4-byte session id and passes it to onSessionId when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SessionIdRequest extends Request {
    private static final String TAG = SessionIdRequest.class.getName();

    private int sessionId;

    public SessionIdRequest(final DataInputStream in) throws Exception {
        // The id is a big-endian signed int with no range check, so any value, including zero or a
        // negative, reaches the listener as read.
        sessionId = in.readInt();

        StringBuilder sb = new StringBuilder();
        sb.append("received sessionId(").append(sessionId).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSessionId" +  nextId();
        beginRequest(reqId);

        listener.onSessionId(sessionId);

        endRequest(reqId);
        beginRequest("");
    }
}
