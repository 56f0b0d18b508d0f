/*
 * Parses a player's extended ranking as a counted list of entries and passes the player name
 * together with the list to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.Option;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.Vector;

public class PlayerRankingExt extends Request {
    private static final String className = PlayerRankingExt.class.getName();

    private String playerName;
    private final Vector<Option> entries;

    public PlayerRankingExt(DataInputStream in) throws Exception {
        super();

        entries = new Vector<>();

        playerName = in.readUTF();

        // A second string after the player name is consumed and dropped.
        in.readUTF();

        final short size = in.readShort();
        Option entry;

        // Each entry takes the player name as its label, reads value, type, hint and width, skips
        // a short and two bytes, and then reads height; a zero or negative size leaves the list
        // empty.
        for (int i = 0; i < size; i++) {
            entry = new Option();
            entry.label = playerName;
            entry.value = in.readUTF();
            entry.type = in.readInt();
            entry.hint = in.readUTF();
            entry.width = in.readInt();
            in.readShort();
            in.read();
            in.read();
            entry.height = in.readInt();

            entries.add(entry);
        }
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverPlayerRankingExt" + nextId();
        beginRequest(r);

        listener.receivePlayerRankingExt(playerName, entries);

        endRequest(r);
        beginRequest("");
    }
}
