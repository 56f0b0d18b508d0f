/*
 * Reads a code, a skipped int and a reason string, and reports the reason and the code to
 * onSetPostPasswordFailed when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SetPostPasswordFailedRequest extends Request {
    private static final String TAG = SetPostPasswordFailedRequest.class.getName();

    private String reason;
    private int code;

    public SetPostPasswordFailedRequest(final DataInputStream in) throws Exception {
        code = in.readInt();
        // The second int's value is discarded; reading it moves past its four bytes so that
        // readUTF starts at the reason.
        in.readInt();
        reason = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("reason(").append(reason).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetPostPasswordFailed" +  nextId();
        beginRequest(reqId);

        listener.onSetPostPasswordFailed(reason, code);

        endRequest(reqId);
        beginRequest("");
    }
}
