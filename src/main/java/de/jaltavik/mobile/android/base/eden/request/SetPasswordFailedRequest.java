/*
 * Reads an error code, a sub-code and a message, and passes only the message to
 * onSetPasswordFailed when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SetPasswordFailedRequest extends Request {
    private static final String TAG = SetPasswordFailedRequest.class.getName();

    private String errorMessage;
    private int errorCode;
    private int errorSubCode;

    public SetPasswordFailedRequest(final DataInputStream in) throws Exception {
        // The two ints come before the string on the wire, so they must be read first even though
        // only errorMessage is forwarded.
        errorCode = in.readInt();
        errorSubCode = in.readInt();
        errorMessage = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("received set password failed: ").append(errorMessage);
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetPasswordFailed" +  nextId();
        beginRequest(reqId);

        listener.onSetPasswordFailed(errorMessage);

        endRequest(reqId);
        beginRequest("");
    }
}
