/*
 * Decodes a failure notice that carries a room id, a user id and an error message. handle wraps
 * its work in a named request and makes no listener call, so the decoded values stay in the
 * fields.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class AcceptDatingFailedRequest extends Request {
    private static final String TAG = AcceptDatingFailedRequest.class.getName();

    private int roomId;
    private int userId;
    private String errorMessage;

    /**
     * Reads two big-endian 4-byte ints and then a length-prefixed modified UTF-8 string; the read
     * order must match the sender's layout.
     */
    public AcceptDatingFailedRequest(final DataInputStream in) throws Exception {
        roomId = in.readInt();
        userId = in.readInt();
        errorMessage = in.readUTF();
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestAcceptDatingFailed" +  nextId();
        beginRequest(reqId);

        StringBuilder sb = new StringBuilder();
        sb.append("received accept dating failed(").append(errorMessage).append(")");

        endRequest(reqId);
        beginRequest("");
    }
}
