/*
 * Parses a payment url string and, on handling, passes it to listener.onFriendStatusChanged inside
 * the request bracket.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class GetPaymentUrlSuccess extends Request {
    private static final String className = GetPaymentUrlSuccess.class.getName();

    private String url;

    public GetPaymentUrlSuccess(DataInputStream in) throws Exception {
        super();
        // readUTF expects a two-byte length followed by modified UTF-8 bytes, and the resulting
        // string is passed on unchanged.
        url = in.readUTF();

        // debug text, not written anywhere
        new StringBuilder("received payment url(").append(url).append(")");

    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestGetPaymentURLSuccess" + nextId();
        beginRequest(r);

        listener.onFriendStatusChanged(url);

        endRequest(r);
        beginRequest("");
    }
}
