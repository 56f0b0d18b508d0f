/*
 * Reads an amount int and a text string and passes both to onSuperSonicCreditStatus when handled.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;

import java.io.DataInputStream;

public class SuperSonicStatusRequest extends Request {
    private static final String TAG = SuperSonicStatusRequest.class.getName();

    private int amount;
    private String text;

    public SuperSonicStatusRequest(final DataInputStream in) throws Exception {
        // The int comes before the string on the wire, and the amount is passed on as read with no
        // range check.
        amount = in.readInt();
        text = in.readUTF();

        StringBuilder sb = new StringBuilder();
        sb.append("received superSonicCreditStatus with amount(").append(amount).append("), text(").append(text).append(")");
    }

    @Override
    public final void handle(final ConnectionListener listener) {
        String reqId = "RequestSuperSonicStatus" +  nextId();
        beginRequest(reqId);

        listener.onSuperSonicCreditStatus(amount, text);

        endRequest(reqId);
        beginRequest("");
    }
}
