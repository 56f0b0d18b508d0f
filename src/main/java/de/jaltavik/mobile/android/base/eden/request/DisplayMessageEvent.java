/*
 * Parses a short event type and a message string, then on handling shows the message in a dialog
 * through the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class DisplayMessageEvent extends Request {
    private static final String className = DisplayMessageEvent.class.getName();

    private int eventType;
    private String message;

    public DisplayMessageEvent(DataInputStream in) throws Exception {
        super();
        // readShort sign-extends into the int, so a wire value of 0xFFFF becomes -1; the type is
        // kept only for the debug text and is not passed on.
        eventType = in.readShort();
        message = in.readUTF();

        // debug text, not written anywhere
        new StringBuilder("received display message event(").append(message).append("), type(")
                .append(eventType).append(")");
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDisplayMessageEvent" + nextId();
        beginRequest(r);

        listener.showMessageDialog(message);

        endRequest(r);
        beginRequest("");
    }
}
