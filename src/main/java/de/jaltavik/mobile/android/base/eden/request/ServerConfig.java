/*
 * Parses one server configuration item chosen by an int selector and applies it through the
 * matching listener setter when handled. The constructor and handle branch on the same selector
 * values, 1, 61, 62 and 71, so a new item needs both a read branch and a matching handle branch.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class ServerConfig extends Request {
    private static final String className = ServerConfig.class.getName();

    private int what;
    private int disconnectAmount;
    private int terminateAmount;
    private int maxVideoBytes;
    private int guestVideoChatMaxDuration;
    private int configA;
    private int configB;
    private int configC;

    public ServerConfig(DataInputStream in) throws Exception {
        super();

        // A leading short is consumed and dropped before the selector.
        in.readShort();

        what = in.readInt();

        // Each selector value fixes the payload: 1 reads two shorts, 61 and 62 read one int each,
        // and 71 reads three ints; for any other value nothing more is read here.
        if (what == 1) {
            disconnectAmount = in.readShort();
            terminateAmount = in.readShort();
        } else if (what == 61) {
            maxVideoBytes = in.readInt();
        } else if (what == 62) {
            guestVideoChatMaxDuration = in.readInt();
        } else if (what == 71) {
            configA = in.readInt();
            configB = in.readInt();
            configC = in.readInt();
        } else {
            // debug text, not written anywhere
            new StringBuilder("received RequestDeliverServerConfig with unknown what: ").append(what);
        }
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverServerConfig" + nextId();
        beginRequest(r);

        // the StringBuilders below are debug texts, not written anywhere
        if (what == 1) {
            new StringBuilder("RequestDeliverServerConfig: received disconnectAmount: ").append(disconnectAmount)
                    .append(" and teminateAmount: ").append(terminateAmount);
            listener.setDisconnectAndTerminateAmount(disconnectAmount, terminateAmount);
        } else if (what == 61) {
            new StringBuilder("RequestDeliverServerConfig: received maxByteSizeOfConveyableVideo: ")
                    .append(maxVideoBytes);

            listener.setMaxVideoBytes(maxVideoBytes);
        } else if (what == 62) {
            new StringBuilder("RequestDeliverServerConfig: received guestVideoChatMaxDuration: ")
                    .append(guestVideoChatMaxDuration);

            // Selector 62 passes the guest video chat duration to onCcCountReceived, and selector
            // 71 passes its three ints to onGameRankingAmountsChanged in read order.
            listener.onCcCountReceived(guestVideoChatMaxDuration);
        } else if (what == 71) {
            listener.onGameRankingAmountsChanged(configA, configB, configC);
        }

        // This pair runs for every selector, including unknown ones where no listener method was
        // called.
        endRequest(r);
        beginRequest("");
    }
}
