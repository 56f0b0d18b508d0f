/*
 * Parses a server time made of calendar fields plus an int timestamp and forwards them to the
 * listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class Time extends Request {
    private static final String className = Time.class.getName();

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int timestamp;

    public Time(DataInputStream in) throws Exception {
        super();
        year = in.readShort();
        // Month, day, hour, minute and second are single unsigned bytes from read(), so each
        // ranges from 0 to 255, or is -1 at end of stream.
        month = in.read();
        day = in.read();
        hour = in.read();
        minute = in.read();
        second = in.read();
        timestamp = in.readInt();
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverTime" + nextId();
        beginRequest(r);

        // second is parsed but is not among the values passed.
        listener.onServerTimeReceived(year, month, day, hour, minute, timestamp);

        endRequest(r);
        beginRequest("");
    }
}
