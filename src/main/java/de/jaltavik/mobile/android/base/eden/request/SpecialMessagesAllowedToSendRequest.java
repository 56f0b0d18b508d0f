/*
 * Reads one int count of allowed messages and forwards it to onCaValueReceived when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SpecialMessagesAllowedToSendRequest extends Request {
    private static final String TAG = SpecialMessagesAllowedToSendRequest.class.getName();

    private int messagesAllowed;

    public SpecialMessagesAllowedToSendRequest(final DataInputStream in) throws Exception { // 4 byte
        // Read as a signed big-endian int and passed on without a range check, so zero or negative
        // counts reach the listener unchanged.
        messagesAllowed = in.readInt();
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSpecialMessagesAllowedToSend" +  nextId();
        beginRequest(reqId);

        StringBuilder sb = new StringBuilder();
        sb.append("allowed(").append(messagesAllowed).append(") messages");

        listener.onCaValueReceived(messagesAllowed);

        endRequest(reqId);
        beginRequest("");
    }
}
