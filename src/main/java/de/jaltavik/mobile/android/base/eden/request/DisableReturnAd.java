/*
 * Carries no payload, so it has no stream constructor; handling only tells the listener to disable
 * the return ad, inside a begin/end request bracket.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class DisableReturnAd extends Request {
    private static final String className = DisableReturnAd.class.getName();

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDisableReturnAd" + nextId();
        beginRequest(r);

        listener.disableReturnAd();

        endRequest(r);
        beginRequest("");
    }
}
