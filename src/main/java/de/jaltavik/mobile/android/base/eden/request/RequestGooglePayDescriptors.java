/*
 * Builds a list of product descriptions from a counted block of the stream and hands the whole
 * list to the listener in one call from handle. Each product takes three length-prefixed strings,
 * so the constructor reads exactly count times three strings and leaves the stream at the byte
 * after the last one.
 */
package de.jaltavik.mobile.android.base.eden.request;

import de.jaltavik.mobile.android.base.billing.Product2;
import de.jaltavik.mobile.android.base.eden.ConnectionListener;
import de.jaltavik.mobile.android.base.eden.Request;
import java.io.DataInputStream;
import java.util.Vector;

public class RequestGooglePayDescriptors extends Request {


    // -- variables --
    private static final String TAG = RequestGooglePayDescriptors.class.getName();
    private final Vector<Product2> productInfos;
    // -/-
    // -> <int> -> number of products
    // per product: <String> identifier, <String> readPrice, <String> edenPrice
    // </IN>


    public RequestGooglePayDescriptors(DataInputStream inputStream) throws Exception {
        super();
        this.productInfos = new Vector<Product2>();
        // A count of zero or less skips the loop and leaves an empty vector; for a count of 2 the
        // loop reads six strings and assigns them, three each, to two products in order.
        final int amountOfProductInfos = inputStream.readInt();
        for (int i = 0; i < amountOfProductInfos; ++i) {
            Product2 productInfo = new Product2();
            productInfo.sku = inputStream.readUTF();
            productInfo.readPrice = inputStream.readUTF();
            productInfo.edenPrice = inputStream.readUTF();
            this.productInfos.add(productInfo);
        }
    }

    @Override
    public final void handle(ConnectionListener connectionListener) {
        String sectionName = "RequestGooglePayDescriptors" + this.nextId();
        this.beginRequest(sectionName);

        // <OUT>
        connectionListener.onAvailablePartiesReceived(this.productInfos);
        // </OUT>
        this.endRequest(sectionName);
        this.beginRequest("");
    }
}
