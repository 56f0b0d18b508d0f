/*
 * Parses a buddy-list decision message holding a name and an integer status. On handling it only
 * runs the begin/end request bracket and makes no listener call.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class AcceptBuddy extends Request {
    private static final String className = AcceptBuddy.class.getName();

    private String buddyName;
    private int status;

    /**
     * The two reads must stay in this order, a modified-UTF-8 string and then a four-byte int, to
     * match the stream layout.
     */
    public AcceptBuddy(DataInputStream in) throws Exception {
        super();
        buddyName = in.readUTF();
        status = in.readInt();
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestAcceptBuddyNew" + nextId();
        beginRequest(r);

        // debug text, not written anywhere
        new StringBuilder("buddy(").append(buddyName).append(") is ")
                .append(status == 1 ? "accepted in" : "rejected from").append(" buddylist.");

        endRequest(r);
        beginRequest("");
    }
}
