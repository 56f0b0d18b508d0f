/*
 * Reads the server's version string and, when handled, calls tryAutoLogon on the listener. The
 * version itself stays in the field and is not passed on.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class ServerVersionRequest extends Request {
    private static final String TAG = ServerVersionRequest.class.getName();

    private String m_version;

    public ServerVersionRequest(final DataInputStream in) throws Exception {
        // A readUTF string: a 2-byte length followed by that many modified UTF-8 bytes.
        m_version = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("received server version(").append(m_version).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestServerVersion" +  nextId();
        beginRequest(reqId);

        listener.tryAutoLogon();

        endRequest(reqId);
        beginRequest("");
    }
}
