/*
 * Parses a counted list of buddy entries. On handling it reports each entry to the listener in
 * wire order, with one receiveBuddy call per entry.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.ArrayList;

public class GetBuddiesNew extends Request {
    private static final String className = GetBuddiesNew.class.getName();

    private ArrayList<BuddyEntry> buddies;

    public GetBuddiesNew(DataInputStream in) throws Exception {
        super();

        // A count of zero or below leaves the list empty, since num-- > 0 fails at once.
        int num = in.readInt();

        // debug text, not written anywhere
        new StringBuilder("received buddies(").append(num).append(")");

        buddies = new ArrayList<>();

        while (num-- > 0) {
            final BuddyEntry buddy = new BuddyEntry();

            buddy.name = in.readUTF();
            buddy.status = in.readInt();
            buddy.statusText = in.readUTF();
            buddy.rank = in.readShort();
            // The low nibble of this byte is the color index and bits 4-5 are the protect type;
            // 0x2C gives color 12 and protect 2, and bits 6-7 are dropped.
            final int i = in.read();
            buddy.colorIndex = i & 0x0F;
            buddy.protectType = (i >> 4) & 0x03;

            buddies.add(buddy);

            // debug text, not written anywhere
            new StringBuilder("received buddy(").append(buddy.name).append(") with status(").append(buddy.status)
                    .append("), protectType(").append(buddy.protectType).append(")");
        }
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestGetBuddiesNew" + nextId();
        beginRequest(r);

        // statusText is parsed, but receiveBuddy gets only the name, status, rank, color index and
        // protect type.
        for (BuddyEntry buddy : buddies) {
            listener.receiveBuddy(buddy.name, buddy.status, buddy.rank, buddy.colorIndex, buddy.protectType);
        }

        endRequest(r);
        beginRequest("");
    }

    /**
     * Holds one parsed entry between the constructor and handle.
     */
    private final class BuddyEntry {
        String name;
        int status;
        String statusText;
        int rank;
        int colorIndex;
        int protectType;
    }
}
