/*
 * Reads a country name and a country code, lower-cases the code, and handle gives both strings to
 * onCountryCodeReceived.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestMyCountry extends Request {

    // -- variables --
    private static final String TAG = RequestMyCountry.class.getName();
    private String countryName;
    private String countryCode;
    // -/-
    // -> <String> -> countryName
    // -> <String> -> countryCode[lower case]
    // </IN>


    public RequestMyCountry(DataInputStream inputStream) throws Exception {
        super();
        this.countryName = inputStream.readUTF();
        // toLowerCase without a locale uses the device's default locale, so "AB" becomes "ab"; the
        // name is kept exactly as received.
        this.countryCode = inputStream.readUTF().toLowerCase();
        StringBuilder sb = new StringBuilder();
        sb.append("received countryCode(");
        sb.append(this.countryCode);
        sb.append("), countryName(");
        sb.append(this.countryName);
        sb.append(")");
    }

    /**
     * The listener gets the name first and the code second, matching the wire order.
     */
    @Override
    public final void handle(ConnectionListener connectionListener) {
        String sectionName = "RequestMyCountry" + this.nextId();
        this.beginRequest(sectionName);

        // <OUT>
        connectionListener.onCountryCodeReceived(this.countryName, this.countryCode);
        // </OUT>

        this.endRequest(sectionName);
        this.beginRequest("");
    }
}
