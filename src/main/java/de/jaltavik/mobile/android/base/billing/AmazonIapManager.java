package de.jaltavik.mobile.android.base.billing;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Map;
import java.util.Set;

/**
 * Registers with the purchasing service and also listens for payment messages through the chat
 * state manager.
 */
public final class AmazonIapManager implements EventDispatcher.TripleStringListener {

    // this is the map of sku to Product objects that we received from the Amazon IAP API
    // NOTE: this is set in setEnabledSkus().
    // if the product data request fails, enabledSkus will be set to null
    Map<String, Product> enabledSkus;

    private boolean contextAvailable = false;

    public AmazonIapManager() {
        Log.d("AmazonIAPManager", "init: IS_SANDBOX_MODE: " + PurchasingService.IS_SANDBOX_MODE);

        // Create the listener and register it for purchasing callbacks.
        AmazonIapListener observer = new AmazonIapListener(this);
        // Without an application context nothing is registered or requested. Purchases would then
        // get no callbacks.
        Context context = MainApplication.getAppContext();
        if (context != null) {
            contextAvailable = true;
            // The listener must be registered before the requests below, because their responses
            // are only delivered to it.
            PurchasingService.registerListener(context, observer);
            PurchasingService.getUserData();
            if (enabledSkus == null) {
                final Set<String> productsSkus = SkuCatalog.getAllSkus();
                Log.d("AmazonIAPManager", "checkForValidSkus: checking " + productsSkus.size() + " sku's.");
                // The answer comes later through setEnabledSkus. Until then enabledSkus stays
                // null.
                PurchasingService.getProductData(productsSkus);
            } else {
                Log.d("AmazonIAPManager", "checkForValidSkus: having already " + enabledSkus.size() + " skus, skipped request.");
            }
        } else {
            Log.e("AmazonIAPManager", "init: context(" + context + ")");
        }

        // start listening for Amazon Zahlungseinang messages
        EventDispatcher mgr = DataManager.getInstance().chatStateManager;
        // The check stops a second manager instance from adding this listener twice.
        if (!mgr.pollingListeners.contains(this)) {
            mgr.pollingListeners.add(this);
        }
    }

    /*
     * Store the Amazon IAP API's response to the getProductData() call, locally in this observer.
     */
    public final void setEnabledSkus(final Map<String, Product> validSKUs) {
        // Null means the product data is unknown or the request failed. It does not mean an empty
        // catalog.
        this.enabledSkus = validSKUs;
        if (this.enabledSkus == null) {
            Log.d("AmazonIAPManager", "setEnabledSkus: disabled all skus.");
        } else
            Log.d("AmazonIAPManager", "setEnabledSkus: got " + validSKUs.size() + " avaible skus.");
    }

    /*
     * Hand a received receipt for the given user to the connection service
     */
    public final void onReceiptReceived(final Receipt receipt, final UserData userData, final boolean isPurchase) {
        Log.d("AmazonIAPManager", "receivedReceipt: receipt(" + receipt.toString() + ") with userData(" + userData.toString() + ")");

        // The SKU check only logs. The receipt is forwarded to the server in every case.
        if (enabledSkus == null || !enabledSkus.containsKey(receipt.getSku())) {
            Log.d("AmazonIAPManager", "receivedReceipt: enabledSkus " + (enabledSkus == null ? "is null" : "doesn't contain sku(" + receipt.getSku() + ")"));
        }

        ConnectionService.getConnection().heartbeat.sendAmazonPurchaseReceipt(userData.getUserId(), receipt, isPurchase);
    }

    /*
     * Initiate a purchase request from Amazon
     */
    public static void buy(final int sku) {
        final RequestId requestId = PurchasingService.purchase(SkuCatalog.getSku(sku));
        Log.d("AmazonIAPManager", "buy: requestId (" + requestId + ")");
    }

    @Override
    public final void onAmazonPaymentReceived(String userId, String receiptId, String text) {
        Log.d("AmazonIAPManager", "payedByAmazonPay: userId(" + userId + "), receiptId(" + receiptId + "), text(" + text + ")");
        // Tells Amazon the consumable with this receipt id has been delivered. Until this is
        // called, the purchase stays unfulfilled on Amazon's side.
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }
}
