/*
 * Reads one location number from a four-byte int when constructed; handle only opens and closes
 * its named section and passes the number nowhere.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMobileSetLocation extends Request {


    // -- variables --
    private static final String TAG = RequestMobileSetLocation.class.getName();
    private int locationId;
    // -/-
    // -> <int> -> locationId
    // </IN>

    public RequestMobileSetLocation(DataInputStream inputStream) throws Exception {
        super();
        // If fewer than four bytes are left in the stream, readInt throws EOFException and no
        // instance is created.
        this.locationId = inputStream.readInt();
    }

    @Override
    public final void handle(ConnectionListener connectionListener) {
        String sectionName = "RequestMobileSetLocation" + this.nextId();
        this.beginRequest(sectionName);

        this.endRequest(sectionName);
        this.beginRequest("");
    }
}
