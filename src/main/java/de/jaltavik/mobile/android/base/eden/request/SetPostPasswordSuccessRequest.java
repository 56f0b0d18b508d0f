/*
 * Has no body, so the constructor needs no stream. handle calls onSetPostPasswordSuccess inside a
 * request named with nextId().
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class SetPostPasswordSuccessRequest extends Request {
    private static final String TAG = SetPostPasswordSuccessRequest.class.getName();

    public SetPostPasswordSuccessRequest() {
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetPostPasswordSuccess" +  nextId();
        beginRequest(reqId);

        listener.onSetPostPasswordSuccess();

        endRequest(reqId);
        beginRequest("");
    }
}
