/*
 * Reads an event index, a server time split into seconds and a second counter, and an attachment,
 * then derives how far the local clock is ahead of the server's seconds. handle passes the receive
 * time, the index, both time values and the difference to onLastEvent.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class RequestLastEvent extends Request {


    // -- variables --
    private static final String TAG = RequestLastEvent.class.getName();
    private String attachment;
    private int secondsSince1970;
    private int indexNumber;
    private int microSecondsSince1970;
    private int differenceInSeconds;
    private final long timestamp;
    // -/-
    // -> <int> -> eventIndex
    // -> <int> -> secondsSince1970
    // -> <int> -> microSecondsSince1970
    // -> <String> -> attachement
    // </IN>


    public RequestLastEvent(DataInputStream inputStream) throws Exception {
        super();
        // The local time is captured before any read, so it marks when decoding began, not when
        // handle later runs.
        this.timestamp = System.currentTimeMillis();
        this.indexNumber = inputStream.readInt();
        this.secondsSince1970 = inputStream.readInt();
        this.microSecondsSince1970 = inputStream.readInt();
        this.attachment = inputStream.readUTF();
        // Local seconds minus server seconds: a local clock at 1000 s and a server value of 990 s
        // give 10, while a server ahead of the local clock gives a negative result.
        this.differenceInSeconds = (int) (System.currentTimeMillis() / 1_000) - this.secondsSince1970;
        StringBuilder sb = new StringBuilder();
        sb.append("received last-event with indexNumber: ");
        sb.append(this.indexNumber);
        sb.append(", attachement: ");
        sb.append(this.attachment);
        sb.append(", secondsSince1970: ");
        sb.append(this.secondsSince1970);
        sb.append(", microSecondsSince1970: ");
        sb.append(this.microSecondsSince1970);
        sb.append(", differenceInSeconds: ");
        sb.append(this.differenceInSeconds);
    }

    @Override
    public final void handle(ConnectionListener connectionListener) {
        String sectionName = "RequestLastEvent" + this.nextId();
        this.beginRequest(sectionName);

        // <OUT>
        connectionListener.onLastEvent(this.timestamp, this.indexNumber, this.secondsSince1970, this.microSecondsSince1970, this.differenceInSeconds);
        // </OUT>
        this.endRequest(sectionName);
        this.beginRequest("");
    }
}
