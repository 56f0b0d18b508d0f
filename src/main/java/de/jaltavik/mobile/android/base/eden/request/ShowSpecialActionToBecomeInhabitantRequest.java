/*
 * Reads two ints, a seconds value and a seconds-until-ad value, and passes both in that order to
 * onSpecialActionOffered when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class ShowSpecialActionToBecomeInhabitantRequest extends Request {
    private static final String TAG = ShowSpecialActionToBecomeInhabitantRequest.class.getName();

    private int seconds;
    private int secondsUntilAd;

    public ShowSpecialActionToBecomeInhabitantRequest(final DataInputStream in) throws Exception {
        // Both fields are plain ints read in wire order, so swapping these two reads would swap
        // the values the listener receives.
        seconds = in.readInt();
        secondsUntilAd = in.readInt();

        StringBuilder sb = new StringBuilder();

        sb.append("received showSpecialActionToBecomeInhabitant: seconds(").append(seconds).append("), secondsUntilAd(").append(secondsUntilAd).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestShowSpecialActionToBecomeInhabitant" +  nextId();
        beginRequest(reqId);

        listener.onSpecialActionOffered(seconds, secondsUntilAd);

        endRequest(reqId);
        beginRequest("");
    }
}
