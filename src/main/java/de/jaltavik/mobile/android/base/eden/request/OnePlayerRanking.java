/*
 * Parses a single player's ranking record and passes the name, value and comment to the listener
 * when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class OnePlayerRanking extends Request {
    private static final String className = OnePlayerRanking.class.getName();

    private String playerName;
    private String comment;
    private int value;

    public OnePlayerRanking(DataInputStream in) throws Exception {
        super();

        // Of the nine reads, only playerName, comment and value are kept; the others are consumed
        // in place so that comment and value come from the right offsets.
        playerName = in.readUTF();
        in.readUTF();
        in.readInt();

        in.readUTF();
        comment = in.readUTF();
        value = in.readInt();
        // The trailing short and two bytes are consumed so that nothing of this record is left in
        // the stream.
        in.readShort();
        in.read();
        in.read();

        // debug text, not written anywhere
        new StringBuilder("received old ranking data for ").append(playerName).append(" value( ").append(value)
                .append("), comment: ").append(comment);
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverOnePlayerRanking" + nextId();
        beginRequest(r);

        listener.receiveOnePlayerRanking(playerName, value, comment);

        endRequest(r);
        beginRequest("");
    }
}
