/*
 * Has no body, so the constructor reads nothing and takes no stream. handle only calls
 * onFlagsUpdated inside a request named with nextId().
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class SuperSonicPasswordSuccessAndPayedRequest extends Request {
    private static final String TAG = SuperSonicPasswordSuccessAndPayedRequest.class.getName();

    public SuperSonicPasswordSuccessAndPayedRequest() {
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSuperSonicPasswordSuccessAndPayed" +  nextId();
        beginRequest(reqId);

        listener.onFlagsUpdated();

        endRequest(reqId);
        beginRequest("");
    }
}
