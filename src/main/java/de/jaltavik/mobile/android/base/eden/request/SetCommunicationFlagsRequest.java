/*
 * Reads a communication flags int and forwards it unchanged to onCommunicationFlags when handled;
 * no bit is interpreted here.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SetCommunicationFlagsRequest extends Request {
    private static final String TAG = SetCommunicationFlagsRequest.class.getName();

    private int communicationFlags;

    public SetCommunicationFlagsRequest(final DataInputStream in) throws Exception {
        communicationFlags = in.readInt();

        StringBuilder sb = new StringBuilder();
        // Integer.toHexString prints the unsigned bit pattern, so -1 appears as ffffffff.
        sb.append("received communication-flags(0x").append(Integer.toHexString(communicationFlags)).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetCommunicationFlags" +  nextId();
        beginRequest(reqId);

        listener.onCommunicationFlags(communicationFlags);

        endRequest(reqId);
        beginRequest("");
    }
}
