/*
 * Decodes one dialog, made of header fields followed by a count-prefixed list of messages. When
 * handled, it replays each message to the listener through onTypedMessageReceived and then reports
 * the dialog's total message count. While parsing, the constructor derives sender names, a color
 * and attachment text. handle derives each message's delivery state and whether it is the last in
 * the batch. The own username is read from DataManager at parse time.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Vector;

public class SendDialogRequest extends Request {
    private static final String TAG = SendDialogRequest.class.getName();

    private String m_dialogId;
    String partnerName;
    int partnerColor;
    int protectType;
    int dialogType;
    int userId0;
    int m_dialogTotalMessagesCount;
    int dialogFlags;
    int dialogStatus;
    int flagOne;
    int flagTwo;
    int flagThree;
    int flagFour;
    int flagFive;
    int m_messageCount;
    int senderIdentification;
    Vector<DialogMessage> m_messages = new Vector<DialogMessage>();

    /**
     * Holds one parsed message; the constructor loop sets its values and handle reads them.
     */
    private final class DialogMessage {
        public int dialogMsgNumber;
        public boolean isMyMessage;
        public int messageType;
        public long created;
        public String attachment;
        public String text;
        public double latitude;
        public double longitude;
        public int unreadFlag;
        public String senderName;
        public int color;
        public String attachmentText;
        int senderIdentification;
        int messageFlags;

        private DialogMessage() {}
    }

    public SendDialogRequest(final DataInputStream in) throws Exception {
        m_dialogId = in.readUTF();
        partnerName = in.readUTF();
        protectType = in.readInt();
        dialogType = in.readShort();
        userId0 = in.readInt();
        int userId1 = in.readInt();
        // The second header int is stored as the dialog's total message count, which handle later
        // passes to onDialogTotalMessagesChanged.
        m_dialogTotalMessagesCount = userId1;
        dialogFlags = in.readInt();
        dialogStatus = in.readShort();
        // Each of these five reads takes one unsigned byte (0 to 255), or -1 at end of stream.
        flagOne = in.read();
        flagTwo = in.read();
        flagThree = in.read();
        flagFour = in.read();
        flagFive = in.read();

        // partnerColor is 0 only when protectType is 1 and 7 for any other value; every message in
        // the dialog gets this same color.
        partnerColor = protectType == 1 ? 0 : 7;

        // senderIdentification copies the first user id; in handle it decides how many trailing
        // messages are marked as sent.
        senderIdentification = userId0;

        m_messageCount = in.readInt();
        for (int counter = 0; counter < m_messageCount; ++counter) {
            DialogMessage message = new DialogMessage();

            message.dialogMsgNumber = in.readInt();
            message.isMyMessage = in.readInt() == 1;
            message.messageType = in.readInt();
            // The timestamp is a 4-byte int of seconds; handle multiplies it by 1000L, so the
            // product is computed as a long when the Date is built.
            message.created = in.readInt();
            message.senderIdentification = in.readInt();

            String attachment = in.readUTF();
            message.attachment = attachment;
            // Text is not read with readUTF: an unsigned 16-bit length is followed by that many
            // raw bytes, decoded as standard UTF-8 rather than readUTF's modified UTF-8.
            int textLength = in.readUnsignedShort();
            byte[] textBytes = new byte[textLength];
            in.readFully(textBytes, 0, textLength);
            message.text = new String(textBytes, 0, textLength, "UTF-8");
            // Coordinates arrive as ints scaled by 1000: 52123 becomes 52.123 and -1500 becomes
            // -1.5.
            message.latitude = in.readInt() / 1000.0;
            message.longitude = in.readInt() / 1000.0;

            message.unreadFlag = 0;
            // Own messages take the username from DataManager; all others take the partner name
            // from the header.
            message.senderName = message.isMyMessage ? DataManager.getInstance().ownUsername : partnerName;
            message.color = partnerColor;
            // Attachment text is copied from the attachment only for message type 41; every other
            // type gets an empty string.
            message.attachmentText = message.messageType == 41 ? message.attachment : "";
            // The flags int is the last field of each record, after the coordinates, so the read
            // order here must match the wire layout.
            message.messageFlags = in.readInt();

            m_messages.add(message);
        }
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSendDialog" +  nextId();
        beginRequest(reqId);

        StringBuilder sb = new StringBuilder();
        sb.append("SEND_DIALOG: dialogId(").append(m_dialogId).append("), partnerName(").append(partnerName).append("), partnerColor(").append(partnerColor).append("), protectType(").append(protectType).append("), message-count(").append(m_messageCount).append("), dialogTotalMessages(").append(m_dialogTotalMessagesCount).append(")");

        for (int counter = 0; counter < m_messages.size(); ++counter) {
            DialogMessage message = m_messages.get(counter);
            // Bit 0x01 of the message flags sets isMedia, which is passed as the last listener
            // argument.
            boolean isMedia = ((message.messageFlags & 0x01) > 0);
            sb = new StringBuilder();
            sb.append("SEND_DIALOG: message with dialogMsgNumber:").append(message.dialogMsgNumber).append(", isMyMessage:").append(message.isMyMessage).append(", type:").append(message.messageType).append(", attachement(").append(message.attachment).append("), created(").append(message.created).append("), text(").append(message.text).append("), color(").append(message.color).append("), latitude(").append(message.latitude).append("), longitude(").append(message.longitude).append("), senderIdentification(").append(message.senderIdentification).append("), mediaAssumed(").append(isMedia).append(")");

            final int MESSAGE_SENT = 1;
            final int MESSAGE_RECEIVED = 2;
            final int MESSAGE_READ = 3;

            int RESULT;
            // Messages before index m_messageCount - senderIdentification get READ if they are own
            // messages and RECEIVED otherwise; the rest get SENT. With 5 messages and
            // senderIdentification 2, indexes 0 to 2 are READ or RECEIVED, and 3 and 4 are SENT.
            if (counter < m_messageCount - senderIdentification)
                RESULT = message.isMyMessage ? MESSAGE_READ : MESSAGE_RECEIVED;
            else RESULT = MESSAGE_SENT;

            // dialogMsgNumber fills two argument slots. The flag counter + 1 == size is true only
            // for the final message of the batch.
            listener.onTypedMessageReceived(m_dialogId, message.dialogMsgNumber, message.created, message.dialogMsgNumber, message.unreadFlag, partnerColor, protectType,
                    message.messageType,
                    -1,
                    -1,
                    dialogType, message.senderName,
                    message.text, 0, 0, 0, message.attachmentText,
                    new Date(message.created * 1000L), message.attachment, message.latitude, message.longitude,
                    RESULT, (counter + 1 == m_messages.size()), message.senderIdentification, partnerName, 0, 0, "", "",
                    isMedia);
        }

        // Runs after the loop, so the listener receives the total only once every message has been
        // delivered.
        listener.onDialogTotalMessagesChanged(m_dialogId, m_dialogTotalMessagesCount);

        endRequest(reqId);
        beginRequest("");
    }
}
