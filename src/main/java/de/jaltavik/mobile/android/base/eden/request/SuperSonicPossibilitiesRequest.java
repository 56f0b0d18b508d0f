/*
 * Decodes two count-prefixed lists of SuperSonicButtonEntry objects, one for inhabitants and one
 * for guests, and passes both lists to onSuperSonicPossibilities when handled. The inhabitant list
 * is read completely before the guest count, so the two sections must arrive in that order on the
 * wire.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;
import java.util.Vector;

public class SuperSonicPossibilitiesRequest extends Request {
    private static final String TAG = SuperSonicPossibilitiesRequest.class.getName();

    private final Vector<SuperSonicButtonEntry> entriesInhabitants = new Vector<SuperSonicButtonEntry>();
    private final Vector<SuperSonicButtonEntry> entriesGuests = new Vector<SuperSonicButtonEntry>();

    public SuperSonicPossibilitiesRequest(final DataInputStream in) throws Exception {
        // A 4-byte signed count; zero or a negative value yields an empty list, and the loop reads
        // nothing from the stream.
        int inhabitantsCount = in.readInt();

        for (int counter = 0; counter < inhabitantsCount; ++counter) {
            SuperSonicButtonEntry button = new SuperSonicButtonEntry();
            // index is the entry's position within its own list, so numbering restarts at 0 for
            // the guest list.
            button.index = counter;
            button.label = in.readUTF();
            // listId 0 marks inhabitant entries, and listId 1 marks guest entries.
            button.listId = 0;
            entriesInhabitants.add(button);
        }

        int guestsCount = in.readInt();

        for (int counter = 0; counter < guestsCount; ++counter) {
            SuperSonicButtonEntry button = new SuperSonicButtonEntry();
            button.index = counter;
            button.label = in.readUTF();
            button.listId = 1;
            // Guest entries carry two extra ints after the label. Any positive first int sets
            // becomesInhabitant, and the second int is stored as price; inhabitant entries leave
            // both unset.
            button.becomesInhabitant = in.readInt() > 0;
            button.price = in.readInt();
            entriesGuests.add(button);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SUPERSONIC_POSSIBILITIES: got ").append(inhabitantsCount).append(" entries for inhabitants and ").append(guestsCount).append(" entries for guests");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSuperSonicPossibilities" +  nextId();
        beginRequest(reqId);

        listener.onSuperSonicPossibilities(entriesInhabitants, entriesGuests);

        endRequest(reqId);
        beginRequest("");
    }

}
