package de.jaltavik.mobile.android.base.billing;

/**
 * The store's details of one product.
 */
public final class SkuDetails {

    public static final String ITEM_TYPE_SUBS = "subs";

    public String sku = "";
    public String itemType = "";
    /** The formatted price, as the store shows it. */
    public String price = "";

    public boolean isSubscription() {
        return ITEM_TYPE_SUBS.equals(itemType);
    }
}
