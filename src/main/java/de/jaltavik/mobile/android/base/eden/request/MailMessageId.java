/*
 * Decodes a received mail record and forwards its fields in one onMailReceived call. The
 * constructor reads a long fixed layout in which several strings, bytes and a short are read and
 * discarded to keep later fields aligned. handle adds nothing but the request bracket.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.Date;

public class MailMessageId extends Request {
    private static final String className = MailMessageId.class.getName();

    private int userId;
    private String userName;
    private String subject;
    private String text;
    private int mailType;
    private int flagA;
    private int flagB;
    private int flagC;
    private int flagD;
    private int mailId;
    private int readStatus;
    private int reserved;
    private int attachmentCount;
    private int senderColor;
    private int protect;
    private String messageText;
    private int readTime;
    private int timestamp;
    private double latitude;
    private double longitude;

    private Date sentDate;

    public MailMessageId(DataInputStream in) throws Exception {
        super();

        // Each bare read without an assignment consumes a field that is skipped; removing one
        // would shift every later value by that field's width.
        userId = in.readInt();
        userName = in.readUTF();
        in.readUTF();
        subject = in.readUTF();
        text = in.readUTF();
        in.readUTF();
        mailType = in.readShort();
        flagA = in.read();
        flagB = in.read();
        flagC = in.read();
        flagD = in.read();
        in.read();
        mailId = in.readInt();
        readStatus = in.readInt();
        in.readShort();
        in.read();
        in.read();
        in.read();
        in.read();
        in.read();
        reserved = in.readInt();
        attachmentCount = in.readShort();
        senderColor = in.read();
        // protect is derived from the color byte alone: 7 gives 2, and any other value gives 1.
        protect = (senderColor == 7 ? 2 : 1);
        messageText = in.readUTF();

        readTime = in.readInt();
        timestamp = in.readInt();

        // The cast makes the multiplication long, so a timestamp of 2,000,000,000 seconds becomes
        // 2,000,000,000,000 ms instead of overflowing int arithmetic.
        sentDate = new Date(1000 * (long) timestamp);

        // debug text, not written anywhere
        new StringBuilder("received mail from user(").append(userName).append(") with id(").append(mailId)
                .append("), mailReadStatus(").append(readStatus).append("), senderColor(").append(senderColor)
                .append("), protect(").append(protect).append(")");
    }

    @Override
    public final void handle(ConnectionListener listener) {
        String r = "RequestDeliverMailMessageId" + nextId();
        beginRequest(r);
        // latitude and longitude get no value from the stream, so their field default of 0.0 is
        // what gets passed.
        listener.onMailReceived(messageText, readTime, timestamp, userId, userName, subject, text, mailType, flagA,
                flagB, flagC, flagD, mailId, readStatus, reserved, attachmentCount, senderColor, protect, latitude,
            longitude);
        endRequest(r);
        beginRequest("");
    }
}
