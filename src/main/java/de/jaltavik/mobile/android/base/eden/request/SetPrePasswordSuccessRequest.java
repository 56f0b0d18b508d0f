/*
 * Empty message: nothing is read, and handle calls onSetPrePasswordSuccess between the start and
 * end of a request named from nextId().
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class SetPrePasswordSuccessRequest extends Request {
    private static final String TAG = SetPrePasswordSuccessRequest.class.getName();

    public SetPrePasswordSuccessRequest() {
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetPrePasswordSuccess" +  nextId();
        beginRequest(reqId);

        listener.onSetPrePasswordSuccess();

        endRequest(reqId);
        beginRequest("");
    }
}
