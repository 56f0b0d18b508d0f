/*
 * Carries no payload: there is no stream constructor, and handle only opens and closes a section
 * named after the class and nextId() without notifying the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

public class RequestMobileFirstMonth extends Request {


    // -- variables --
    private static final String TAG = RequestMobileFirstMonth.class.getName();

    @Override
    public final void handle(ConnectionListener connectionListener) {
        String sectionName = "RequestMobileFirstMonth" + this.nextId();
        this.beginRequest(sectionName);

        this.endRequest(sectionName);
        this.beginRequest("");
    }
}
