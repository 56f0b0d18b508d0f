/*
 * Parses the user's balance record and passes saldo, dispo and total to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class UserSaldo extends Request {
    private static final String className = UserSaldo.class.getName();

    private int saldo;
    private int dispo;
    private boolean hasCredit;
    private int reserved1;
    private int reserved2;
    private int total;

    public UserSaldo(DataInputStream in) throws Exception {
        super();
        saldo = in.readInt();
        dispo = in.readInt();
        // Any positive short sets hasCredit; zero or a negative value, including 0xFFFF read as
        // -1, clears it.
        hasCredit = in.readShort() > 0;
        // The two reserved ints sit between hasCredit and total and must be read so that total
        // comes from the right offset; like hasCredit, they are not forwarded.
        reserved1 = in.readInt();
        reserved2 = in.readInt();
        total = in.readInt();

        // debug text, not written anywhere
        new StringBuilder("received user saldo(").append(saldo).append("), dispo(").append(dispo).append(")");
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestDeliverUserSaldo" + nextId();
        beginRequest(r);

        listener.onMoneyLimitsReceived(saldo, dispo, total);

        endRequest(r);
        beginRequest("");
    }
}
