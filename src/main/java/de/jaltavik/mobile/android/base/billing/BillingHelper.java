package de.jaltavik.mobile.android.base.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Vector;

/**
 * Google Play in-app billing for one screen. The Play store's billing service is not on this device, so setup reports
 * billing unavailable and every later request fails with the same answer: nothing is paid through it.
 */
public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** True while a purchase flow waits for the store's answer. */
    public boolean asyncInProgress;

    private boolean debugLog;
    private String debugTag = "BillingHelper";

    public BillingHelper(Context context) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(unavailable("startSetup"));
    }

    public void queryInventory(Vector<String> skus, InventoryListener listener) {
        listener.onInventoryLoaded(unavailable("queryInventory"), null);
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseFinishedListener listener, String payload) {
        listener.onPurchaseFinished(unavailable("launchPurchaseFlow " + sku), null);
    }

    public void consume(Purchase purchase, ConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, unavailable("consume " + purchase.sku));
    }

    /** No store purchase screen is ever started, so no result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** There is no service connection to release. */
    public void dispose() {
    }

    private BillingResult unavailable(String operation) {
        if (debugLog) {
            Log.d(debugTag, operation + ": billing service unavailable on device");
        }
        return new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }
}
