/*
 * Reads a list of interstitial ad names from the stream and hands it to the listener when handled.
 * The constructor fills both a Vector and a comma-joined string, and handle passes the Vector to
 * onAdvertizingConfigurationInterstitial.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.Vector;

public class AdvertizingConfigurationInterstitialRequest extends Request {
    private static final String TAG = AdvertizingConfigurationInterstitialRequest.class.getName();

    private final Vector<String> adNamesList = new Vector<String>();
    private String adNames = "";

    public AdvertizingConfigurationInterstitialRequest(final DataInputStream in) throws Exception {
        // The count is a signed 16-bit value, so a zero or negative count leaves both the Vector
        // and the joined string empty.
        int size = in.readShort();

        for (int counter = 0; counter < size; counter++) {
            String adName = in.readUTF();
            adNamesList.add(adName);

            // Joins names with ", " and no leading separator: reading "a" and then "b" gives "a,
            // b".
            if (adNames.length() == 0) adNames = adName;
            else adNames += ", " + adName;
        }
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestAdvertizingConfigurationInterstitial" +  nextId();
        beginRequest(reqId);

        StringBuilder sb = new StringBuilder();
        sb.append("RequestAdvertizingConfigurationInterstitial: adNames(").append(adNames).append(")");

        listener.onAdvertizingConfigurationInterstitial(adNamesList);

        endRequest(reqId);
        beginRequest("");
    }

}
