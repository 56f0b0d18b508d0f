/*
 * Parses an identity string and a room name and passes both unchanged to the listener's identity
 * callback when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class TwilioIdentity extends Request {
    private static final String className = TwilioIdentity.class.getName();

    private String identity;
    private String roomName;

    public TwilioIdentity(DataInputStream in) throws Exception {
        super();

        // Both are readUTF strings, identity first and room name second; swapping the reads would
        // swap the values passed on.
        identity = in.readUTF();
        roomName = in.readUTF();
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverTwilioIdentity" + nextId();
        beginRequest(r);

        listener.onTwilioIdentityReceived(identity, roomName);

        endRequest(r);
        beginRequest("");
    }
}
