/*
 * Decodes one chat or dialog message and forwards it in a single onTypedMessageReceived call. The
 * constructor reads a common header, the message text, a time and dialog data, then a tail whose
 * layout depends on messageType. handle adds fixed literal arguments around the parsed fields. The
 * tail branches must match the stream exactly, since a wrong branch misplaces the next record.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.Date;

public class TypedMessage extends Request {
    private static final String className = TypedMessage.class.getName();

    private int fromUserId;
    private int toUserId;
    private int messageType;
    private int flags;
    private int extra1;
    private int extra2;
    private String senderName;
    private String text;
    private Date received;
    private String dialogId;
    private int dialogType;
    private int dialogSortValue;
    private int senderIdentification;
    private int amount;
    private int scoreA;
    private int scoreB;
    /**
     * Initialised to empty strings so that message types without these fields pass "" rather than
     * null.
     */
    private String secondaryText = "";
    private String gameText = "";
    private double latitude;
    private double longitude;
    private int playerOneId;
    private int playerTwoId;
    private String playerName;
    private String roomName;

    public TypedMessage(DataInputStream in) throws Exception {
        super();

        int length;

        fromUserId = in.readInt();
        toUserId = in.readInt();
        messageType = in.readInt();
        flags = in.readInt();
        extra1 = in.readInt();
        extra2 = in.readInt();
        senderName = in.readUTF();

        // The text uses an unsigned two-byte length from 0 to 65535, followed by that many bytes
        // decoded as standard UTF-8 rather than readUTF's modified form; readFully throws
        // EOFException if the stream ends early.
        length = in.readUnsignedShort();

        byte[] bytes = new byte[length];

        in.readFully(bytes, 0, length);
        text = new String(bytes, 0, length, "UTF-8");

        // The int is in seconds and is widened to long before multiplying, so 1,000,000,000
        // becomes 1,000,000,000,000 ms in the Date.
        long timet = (long) in.readInt();
        received = new Date(1000 * timet);

        dialogId = in.readUTF();
        dialogType = in.readInt();
        dialogSortValue = in.readInt();
        senderIdentification = in.readInt();

        // debug text, not written anywhere
        new StringBuilder("dialogId(").append(dialogId).append("): received(").append(timet)
                .append("), dialogSortValue(").append(dialogSortValue).append("), diff: ")
                .append(timet - dialogSortValue);

        // Types 26, 31 and 36, and types 8 and 9, only consume their extra fields. Type 27 and 45
        // keep one string, 5 keeps two scores, 17, 21 and 23 keep an amount, 41 a game text, 44 a
        // position, and 47 two ids and two names. Any other type reads no tail.
        if (26 == messageType) {
            in.readUTF();
        } else if (36 == messageType) {
            in.readUTF();
            in.readInt();
            in.readInt();
            in.readInt();
            in.readUTF();
            in.readUTF();
            in.readUTF();
            in.readInt();
            in.readInt();
            in.readUTF();
            in.readInt();
        } else if (27 == messageType) {
            secondaryText = in.readUTF();
        } else if (45 == messageType) {
            secondaryText = in.readUTF();
        } else if (31 == messageType) {
            in.readUTF();
        } else if (5 == messageType) {
            scoreA = in.readInt();
            scoreB = in.readInt();
        } else if (8 == messageType || 9 == messageType) {
            in.readInt();
        } else if (messageType == 17 || messageType == 23 || messageType == 21) {
            amount = in.readInt();
        } else if (messageType == 41) {
            gameText = in.readUTF();
        } else if (messageType == 44) {
            // Coordinates arrive as ints in thousandths, so 52520 becomes 52.52.
            latitude = (in.readInt() / 1000.0);
            longitude = (in.readInt() / 1000.0);
        } else if (messageType == 47) {
            playerOneId = in.readInt();
            playerTwoId = in.readInt();
            playerName = in.readUTF();
            roomName = in.readUTF();
        }

    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverTypedMessage" + nextId();
        beginRequest(r);

        // debug text, not written anywhere
        new StringBuilder("received message with type(").append(messageType).append(") from user(")
                .append(senderName).append(") with text(").append(text).append("), senderIdentification(")
                .append(senderIdentification).append("), twilioRoomName(").append(roomName).append(")");

        // The literals 7, 0, 1, true and false and the second senderName are the same for every
        // message handled here; only the parsed fields vary.
        listener.onTypedMessageReceived(dialogId, dialogType, dialogSortValue, fromUserId, toUserId, 7, 0, messageType, flags, extra1, extra2, senderName, text, amount, scoreA, scoreB, gameText,
                received, secondaryText, latitude, longitude,
                1, true, senderIdentification,
                senderName,
                playerOneId, playerTwoId, playerName, roomName, false);

        endRequest(r);
        beginRequest("");
    }
}
