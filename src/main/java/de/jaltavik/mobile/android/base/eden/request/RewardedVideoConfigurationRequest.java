/*
 * Decodes a count-prefixed list of rewarded video names and passes the whole list to
 * onRewardedVideoConfiguration when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.Vector;

public class RewardedVideoConfigurationRequest extends Request {
    private static final String TAG = RewardedVideoConfigurationRequest.class.getName();

    private final Vector<String> rewardedVideoNames = new Vector<String>();

    public RewardedVideoConfigurationRequest(final DataInputStream in) throws Exception {
        // The count is a signed 16-bit value, so wire values of 0x8000 and above read as negative
        // and the loop adds nothing; each name is a readUTF string.
        int size = in.readShort();

        for (int counter = 0; counter < size; counter++) {
            String rewardedVideoName = in.readUTF();
            rewardedVideoNames.add(rewardedVideoName);
        }
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestRewardedVideoConfiguration" +  nextId();
        beginRequest(reqId);

        listener.onRewardedVideoConfiguration(rewardedVideoNames);

        endRequest(reqId);
        beginRequest("");
    }

}
