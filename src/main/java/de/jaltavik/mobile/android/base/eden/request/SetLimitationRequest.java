/*
 * Reads seven 16-bit values describing a limitation state and keeps them in fields. handle only
 * opens and closes a named request, so none of these values reaches the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SetLimitationRequest extends Request {
    private static final String TAG = SetLimitationRequest.class.getName();

    private boolean limited;
    private short fourteen;
    private short forty;
    private boolean weblogin;
    private short m_timeToLimit;
    private short m_minutesOfLimitation;
    private short zero;

    public SetLimitationRequest(final DataInputStream in) throws Exception {
        // All seven reads are signed shorts, 14 bytes in total, and they must stay in this order
        // to keep the stream aligned.
        int read0 = in.readShort();
        // Any positive value turns the limitation on, while zero or a negative leaves it off;
        // weblogin follows the same rule.
        limited = read0 > 0 ? true : false;
        fourteen = in.readShort();
        forty = in.readShort();
        weblogin = in.readShort() > 0;
        m_timeToLimit = in.readShort();
        m_minutesOfLimitation = in.readShort();
        zero = in.readShort();

        StringBuilder sb = new StringBuilder();
        sb.append("limitation is ").append(limited ? "on" : "off");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSetLimitation" +  nextId();
        beginRequest(reqId);

        endRequest(reqId);
        beginRequest("");
    }

}
