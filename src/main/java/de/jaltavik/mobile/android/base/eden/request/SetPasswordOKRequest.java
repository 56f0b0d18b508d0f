/*
 * Carries no body: construction reads nothing and takes no stream, and handle signals
 * onSetPasswordOk inside a named request.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class SetPasswordOKRequest extends Request {
    private static final String TAG = SetPasswordOKRequest.class.getName();

    public SetPasswordOKRequest() {
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetPasswordOK" +  nextId();
        beginRequest(reqId);

        listener.onSetPasswordOk();

        endRequest(reqId);
        beginRequest("");
    }
}
