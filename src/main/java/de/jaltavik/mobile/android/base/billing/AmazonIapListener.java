/*
 * Receives the asynchronous results of Amazon in-app purchasing requests and turns them into calls
 * on the AmazonIapManager it was built with. Product data results set or clear the manager's map
 * of enabled SKUs, and a failed purchase-updates request clears it too. Successful purchases, and
 * each receipt from purchase updates, go to onReceiptReceived, flagged true for a direct purchase
 * and false for an update. An INVALID_SKU result removes that SKU from the manager's map directly,
 * so both classes write the same mutable map.
 */
package de.jaltavik.mobile.android.base.billing;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 *  This listener will respond to callbacks from the AmazonInAppPurchaseService.
 */

public final class AmazonIapListener implements PurchasingListener {
    /**
     * Set once in the constructor; every callback except onUserDataResponse reports to it.
     */
    private AmazonIapManager manager;

    public AmazonIapListener(AmazonIapManager amazonIAPManager) {
        this.manager = amazonIAPManager;
    }

    /**
     * Only logs the user ID and marketplace; nothing is stored, and a status not listed in the
     * switch takes no branch.
     */
    @Override
    public final void onUserDataResponse(UserDataResponse response) {
        Log.d("AmazonIAPListener", "onUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                Log.d("AmazonIAPListener", "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d("AmazonIAPListener", "onUserDataResponse failed, status code is " + status);
                break;
        }
    }

    /**
     * On success the manager receives the whole product map keyed by SKU, replacing any earlier
     * one; unavailable SKUs are only logged and are absent from that map. On FAILED or
     * NOT_SUPPORTED the map becomes null, which disables all SKUs in the manager.
     */
    @Override
    public final void onProductDataResponse(final ProductDataResponse response) {

        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d("AmazonIAPListener", "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                final Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d("AmazonIAPListener", "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

                final Map<String, Product> productData = response.getProductData();
                Log.d("AmazonIAPListener", "onProductDataResponse: " + productData.size() + " available skus");

                for (final String sku : unavailableSkus)
                    Log.d("AmazonIAPListener", "onProductDataResponse: unavailable sku(" + sku + ")");

                manager.setEnabledSkus(productData);
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d("AmazonIAPListener", "onProductDataResponse: failed, should retry request");
                manager.setEnabledSkus(null);
                break;
        }
    }

    /**
     * A SUCCESSFUL purchase forwards its receipt with isPurchase true; ALREADY_PURCHASED, FAILED
     * and NOT_SUPPORTED only log and change no state.
     */
    @Override
    public final void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("AmazonIAPListener", "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                Log.d("AmazonIAPListener", "onPurchaseResponse: receipt json:" + receipt.toJSON());
                manager.onReceiptReceived(receipt, response.getUserData(), true);
                break;

            case ALREADY_PURCHASED:
                Log.d("AmazonIAPListener", "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;

            case INVALID_SKU:
                Log.d("AmazonIAPListener", "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                // Removing the SKU from the manager's map means later onReceiptReceived checks no
                // longer count it as enabled; a null map is left null rather than rebuilt.
                final String invalidSku = response.getReceipt().getSku();
                // drop the invalid sku from the manager's enabled skus
                if (manager.enabledSkus == null)
                    Log.d("AmazonIAPManager", "removeSku: enabledSkus = null");
                else if (manager.enabledSkus.remove(invalidSku) != null)
                    Log.d("AmazonIAPManager", "removeSku: removed sku(" + invalidSku + ") from enabled skus");
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d("AmazonIAPListener", "onPurchaseResponse: failed so remove purchase request from local storage");
                break;
        }
    }

    /**
     * Each receipt in the page is passed on with isPurchase false, in list order, before the next
     * page is requested.
     */
    @Override
    public final void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.d("AmazonIAPListener", "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + response.getRequestStatus() + ") userId (" + response.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                final List<Receipt> receipts = response.getReceipts();
                Log.d("AmazonIAPListener", "onPurchaseUpdatesResponse: got " + receipts.size() + " receipts.");

                for (final Receipt receipt : receipts)
                    manager.onReceiptReceived(receipt, response.getUserData(), false);

                if (response.hasMore()) {
                    Log.d("AmazonIAPListener", "onPurchaseUpdatesResponse: requesting more receipts...");
                    // Passing false asks only for updates since the last call, not the full
                    // history, so each further page arrives back in this same method until hasMore
                    // is false.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.e("AmazonIAPListener", "onPurchaseUpdatesResponse: failed, should retry request");
                // A failed update fetch disables all SKUs, the same as a failed product data
                // request.
                manager.setEnabledSkus(null);
                break;
        }
    }
}
