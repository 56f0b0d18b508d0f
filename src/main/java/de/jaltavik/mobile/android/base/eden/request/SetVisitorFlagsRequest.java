/*
 * Reads an int and reduces it to a boolean, which is passed to onNotificationsEnabled when
 * handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SetVisitorFlagsRequest extends Request {
    private static final String TAG = SetVisitorFlagsRequest.class.getName();

    private boolean showAsVisitor;

    public SetVisitorFlagsRequest(final DataInputStream in) throws Exception {
        // Only positive values give true: 1 gives true, while 0 and any negative value give false.
        showAsVisitor = in.readInt() > 0;

        StringBuilder sb = new StringBuilder();
        sb.append("received showAsVisitor(").append(showAsVisitor).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetVisitorFlags" +  nextId();
        beginRequest(reqId);

        listener.onNotificationsEnabled(showAsVisitor);

        endRequest(reqId);
        beginRequest("");
    }
}
