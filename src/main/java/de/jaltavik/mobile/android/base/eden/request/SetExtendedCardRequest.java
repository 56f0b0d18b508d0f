/*
 * Carries no data: the no-argument constructor reads nothing, and handle only opens and closes a
 * named request without calling the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class SetExtendedCardRequest extends Request {
    private static final String TAG = SetExtendedCardRequest.class.getName();

    public SetExtendedCardRequest() {
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetExtendedCard" +  nextId();
        beginRequest(reqId);

        endRequest(reqId);
        beginRequest("");
    }

}
