/*
 * Has no payload: the constructor takes no stream, and handle calls onSetPasswordSuccess between
 * beginRequest and endRequest, then begins an empty-named request.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class SetPasswordSuccessRequest extends Request {
    private static final String TAG = SetPasswordSuccessRequest.class.getName();

    public SetPasswordSuccessRequest() {
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetPasswordSuccess" +  nextId();
        beginRequest(reqId);

        listener.onSetPasswordSuccess();

        endRequest(reqId);
        beginRequest("");
    }
}
