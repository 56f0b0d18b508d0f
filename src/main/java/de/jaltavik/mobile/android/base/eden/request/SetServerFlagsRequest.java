/*
 * Reads a flags int and passes it unchanged to onUserFlagsReceived when handled, leaving the
 * listener to interpret the bits.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SetServerFlagsRequest extends Request {
    private static final String TAG = SetServerFlagsRequest.class.getName();

    private int serverFlags;

    public SetServerFlagsRequest(final DataInputStream in) throws Exception {
        // A 4-byte big-endian int; the hex text shows it as an unsigned bit pattern.
        serverFlags = in.readInt();

        StringBuilder sb = new StringBuilder();
        sb.append("received server flags(0x").append(Integer.toHexString(serverFlags)).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetServerFlags" +  nextId();
        beginRequest(reqId);

        listener.onUserFlagsReceived(serverFlags);

        endRequest(reqId);
        beginRequest("");
    }
}
