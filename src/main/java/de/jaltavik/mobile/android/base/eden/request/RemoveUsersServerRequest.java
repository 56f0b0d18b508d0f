package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

/**
 * Server notice carrying one user id, which is forwarded unchanged to onRemoveUsersFromServer.
 */
public class RemoveUsersServerRequest extends Request {
    private static final String TAG = RemoveUsersServerRequest.class.getName();

    private int userId;

    public RemoveUsersServerRequest(final DataInputStream in) throws Exception {
        // The id is read as a signed 16-bit value, so it ranges from -32768 to 32767.
        userId = in.readShort();

        StringBuilder sb = new StringBuilder();
        sb.append("received remove users from server(").append(userId).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestRemoveUsersServer" +  nextId();
        // Each handler opens a request named with nextId(), calls the listener, ends that
        // request, then begins another with an empty name.
        beginRequest(reqId);

        listener.onServerUsersRemoved(userId);

        endRequest(reqId);
        beginRequest("");
    }
}
