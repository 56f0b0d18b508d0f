/*
 * Reads one flags int and copies four of its bits into DataManager's shared settings inside the
 * constructor, before handle runs. handle then only signals onServerReady. Code that reads those
 * settings sees the new values as soon as the message is parsed.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class ServerPaymodeFlagsRequest extends Request {
    private static final String TAG = ServerPaymodeFlagsRequest.class.getName();

    private int serverFlags;

    public ServerPaymodeFlagsRequest(final DataInputStream in) throws Exception {
        serverFlags = in.readInt();
        // Each bit sets its setting to true when present and false when absent, so each parsed
        // message overwrites all four settings. For 0x2024, videoMuted, autoReconnect and
        // autoLogin become true and hideDialogs becomes false.
        if ((serverFlags & 0x04) > 0) {
            DataManager.getInstance().videoMuted = true;
        }
        else {
            DataManager.getInstance().videoMuted = false;
        }

        if ((serverFlags & 0x20) > 0) {
            DataManager.getInstance().autoReconnect = true;
        }
        else {
            DataManager.getInstance().autoReconnect = false;
        }

        if ((serverFlags & 0x2000) > 0) {
            DataManager.getInstance().autoLogin = true;
        }
        else {
            DataManager.getInstance().autoLogin = false;
        }

        if ((serverFlags & 0x8000) > 0) {
            DataManager.getInstance().hideDialogs = true;
        }
        else {
            DataManager.getInstance().hideDialogs = false;
        }
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestServerPaymodeFlags" +  nextId();
        beginRequest(reqId);

        listener.onServerReady();

        endRequest(reqId);
        beginRequest("");
    }
}
