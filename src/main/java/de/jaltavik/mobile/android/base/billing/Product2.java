package de.jaltavik.mobile.android.base.billing;

/**
 * A product the server offers for Google Play (RequestGooglePayDescriptors), with the store's price once the
 * inventory is loaded.
 */
public final class Product2 {

    public String sku;
    public String readPrice;
    /** The credits the product buys. */
    public String edenPrice;
    /** The store's price; "" while the store has given none. */
    public String price = "";
    public boolean isAbo;

    public int getAmount() {
        return Integer.parseInt(edenPrice.trim());
    }
}
