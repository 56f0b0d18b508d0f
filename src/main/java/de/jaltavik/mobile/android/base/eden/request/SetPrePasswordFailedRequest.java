/*
 * Reads an error code, a sub-code and a message, and forwards only the message to
 * onSetPrePasswordFailed when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SetPrePasswordFailedRequest extends Request {
    private static final String TAG = SetPrePasswordFailedRequest.class.getName();

    private String errorMessage;
    private int errorCode;
    private int errorSubCode;

    public SetPrePasswordFailedRequest(final DataInputStream in) throws Exception {
        // The layout is two 4-byte ints followed by a readUTF string. The ints are kept in fields
        // but are not forwarded to the listener.
        errorCode = in.readInt();
        errorSubCode = in.readInt();
        errorMessage = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("received set password failed: ").append(errorMessage);
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetPrePasswordFailed" +  nextId();
        beginRequest(reqId);

        listener.onSetPrePasswordFailed(errorMessage);

        endRequest(reqId);
        beginRequest("");
    }
}
