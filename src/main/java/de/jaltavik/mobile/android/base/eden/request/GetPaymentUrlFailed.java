/*
 * Parses a failed payment-url reply with an error code, a sub code and a message. On handling it
 * hands only the message text to listener.onFriendRemoved.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class GetPaymentUrlFailed extends Request {
    private static final String className = GetPaymentUrlFailed.class.getName();

    private int errorCode;
    private int errorSubCode;
    private String message;

    public GetPaymentUrlFailed(DataInputStream in) throws Exception {
        super();
        // The two codes are kept in fields only; they are read so the message that follows lines
        // up with the stream.
        errorCode = in.readInt();
        errorSubCode = in.readInt();
        message = in.readUTF();

        // debug text, not written anywhere
        new StringBuilder("received get payment url failed(").append(message).append(")");

    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestGetPaymentURLFailed" + nextId();
        beginRequest(r);
        listener.onFriendRemoved(message);
        endRequest(r);
        beginRequest("");
    }
}
