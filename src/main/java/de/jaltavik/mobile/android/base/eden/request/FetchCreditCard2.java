/*
 * Parses a card record made of an id, eight strings and two short amounts. On handling it passes
 * the holder, number, label, fee and discount to the listener.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;

public class FetchCreditCard2 extends Request {
    private static final String className = FetchCreditCard2.class.getName();

    private int cardId;
    private String cardNumber;
    private String holderName;
    private String expiryDate;
    private String cvcHint;
    private String bankCode;
    private String bankName;
    private String cardBrand;
    private String cardLabel;
    private short fee;
    private short discount;

    public FetchCreditCard2(DataInputStream in) throws Exception {
        super();

        // Each field is read even when handle does not forward it, because skipping a read would
        // misplace all later fields, including fee and discount.
        cardId = in.readInt();
        cardNumber = in.readUTF();
        holderName = in.readUTF();
        expiryDate = in.readUTF();
        cvcHint = in.readUTF();
        bankCode = in.readUTF();
        bankName = in.readUTF();
        cardBrand = in.readUTF();
        cardLabel = in.readUTF();
        fee = in.readShort();
        discount = in.readShort();

        // debug text, not written anywhere
        new StringBuilder("received credit card data(").append(cardLabel).append(")");
    }

    @Override
    public final void handle(ConnectionListener listener) {
        final String r = "RequestFetchCreditCard2" + nextId();
        beginRequest(r);

        // Fee and discount go out as decimal text only when positive: fee 15 gives "15", while 0
        // or a negative value gives an empty string.
        listener.onCreditCardReceived(holderName, cardNumber, cardLabel,
                fee > 0 ? "" + fee : "",
                discount > 0 ? "" + discount : "");

        endRequest(r);
        beginRequest("");
    }
}
