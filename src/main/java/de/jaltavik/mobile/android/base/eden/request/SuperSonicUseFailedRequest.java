/*
 * Reads a failure message that follows two ints and forwards only the message to
 * onSuperSonicUseFailed when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SuperSonicUseFailedRequest extends Request {
    private static final String TAG = SuperSonicUseFailedRequest.class.getName();

    private String message;

    public SuperSonicUseFailedRequest(final DataInputStream in) throws Exception {
        // Both int values are discarded; reading them skips eight bytes so that readUTF starts at
        // the message.
        in.readInt();
        in.readInt();
        message = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("received superSonicUseFailed(").append(message).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSuperSonicUseFailed" +  nextId();
        beginRequest(reqId);

        listener.onSuperSonicUseFailed(message);

        endRequest(reqId);
        beginRequest("");
    }
}
