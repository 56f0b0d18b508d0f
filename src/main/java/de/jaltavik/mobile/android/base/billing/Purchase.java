package de.jaltavik.mobile.android.base.billing;

/**
 * One Google Play purchase. The fields go to the server as they are (PacketSender.submitGooglePlayPurchase), so none
 * is null.
 */
public final class Purchase {

    public String itemType = "";
    public String orderId = "";
    public String packageName = "";
    public String sku = "";
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload = "";
    public String token = "";
    public String originalJson = "";
    public String signature = "";
}
