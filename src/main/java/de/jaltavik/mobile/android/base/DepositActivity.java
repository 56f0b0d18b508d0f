/*
 * Lets the user choose one payment method and one coin amount, each from its own group of radio
 * buttons, and starts that payment in pay. Row layouts only toggle their radios, and listeners
 * keep each group to one checked radio. Google Play works through billingHelper and its async
 * callbacks. Paysafecard, Sofort and mps ask the server for a URL, which comes back via
 * onPaymentUrl or onPaymentError. Credit card opens another activity, and Amazon goes through
 * startPurchase. Google purchases wait in purchases until the server reports an error, which
 * triggers a consume; a successful consume removes the purchase and closes the screen.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.billing.AmazonIapManager;
import de.jaltavik.mobile.android.base.billing.SkuCatalog;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.billing.BillingHelper;
import de.jaltavik.mobile.android.base.billing.BillingResult;
import de.jaltavik.mobile.android.base.billing.Inventory;
import de.jaltavik.mobile.android.base.billing.Product2;
import de.jaltavik.mobile.android.base.billing.Purchase;
import de.jaltavik.mobile.android.base.billing.SkuDetails;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnectionThread;

import java.util.Vector;

/**
 * this class is to show the possibilities to deposit money to the user account
 */
public class DepositActivity extends Activity implements View.OnClickListener, EventDispatcher.TripleStringListener, EventDispatcher.ChatListener,
        EventDispatcher.TypingListener, BillingHelper.PurchaseFinishedListener, BillingHelper.InventoryListener, BillingHelper.ConsumeFinishedListener {
    private static final String TAG = DepositActivity.class.getName();


    /**
     * Catalogue entries that pay matches by amount. onInventoryLoaded fills in their price and
     * isAbo, and billing setup in onCreate runs only when this holds at least one entry.
     */
    private Vector<Product2> products;
    /**
     * Rows for the payment methods; clicking a row toggles its radio in onClick. pay ignores a
     * method whose row is not VISIBLE, even if its radio is checked.
     */
    private LinearLayout amazonLayout;
    private LinearLayout googlePlayLayout;
    private LinearLayout creditCardLayout;
    private LinearLayout paysafecardLayout;
    private LinearLayout mpsLayout;
    private LinearLayout sofortLayout;

    /**
     * Payment method radios, kept to one checked radio by paymentTypeListener.
     */
    private RadioButton amazonRadio;
    private RadioButton googlePlayRadio;
    private RadioButton creditCardRadio;
    private RadioButton paysafecardRadio;
    private RadioButton mpsRadio;
    private RadioButton sofortRadio;

    /**
     * Rows for the coin amounts; updatePaymentOptions hides the 150 and 5000 rows while mps is
     * checked.
     */
    private LinearLayout layout150;
    private LinearLayout layout500;
    private LinearLayout layout1000;
    private LinearLayout layout1500;
    private LinearLayout layout2500;
    private LinearLayout layout5000;

    /**
     * Amount radios, kept to one checked radio by itemTypeListener.
     */
    private RadioButton radio150;
    private RadioButton radio500;
    private RadioButton radio1000;
    private RadioButton radio1500;
    private RadioButton radio2500;
    private RadioButton radio5000;


    /**
     * Null whenever Google Play cannot be used: before setup, after setup or inventory failure,
     * and after onDestroy. updatePaymentOptions shows the Google Play row only while this is
     * non-null.
     */
    private BillingHelper billingHelper;

    /**
     * Purchases waiting for consumption.
     */
    private final Vector<Purchase> purchases = new Vector<Purchase>();

    /**
     * sets up the payment method and amount selection and the in-app billing
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_money);

        // When a method radio becomes checked, unchecks the other five. The uncheck events come
        // back here with isChecked false and do nothing, so there is no loop.
        CompoundButton.OnCheckedChangeListener paymentTypeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                if (isChecked)
                {
                    if (amazonRadio != buttonView)
                    {
                        amazonRadio.setChecked(false);
                    }
                    if (googlePlayRadio != buttonView)
                    {
                        googlePlayRadio.setChecked(false);
                    }
                    if (creditCardRadio != buttonView)
                    {
                        creditCardRadio.setChecked(false);
                    }
                    if (paysafecardRadio != buttonView)
                    {
                        paysafecardRadio.setChecked(false);
                    }
                    if (mpsRadio != buttonView)
                    {
                        mpsRadio.setChecked(false);
                    }
                    if (sofortRadio != buttonView)
                    {
                        sofortRadio.setChecked(false);
                    }

                    // Refreshes the visible rows after each new selection; e.g. checking mps hides
                    // the 150 and 5000 amount rows.
                    updatePaymentOptions();
                }
            }
        };


        final DataManager dm = DataManager.getInstance();
        DataManager.getBuildType();

        // Hidden from the start, and nothing in this class shows it again, so pay's Amazon branch
        // needs this row to be VISIBLE.
        amazonLayout = (LinearLayout) findViewById(R.id.payment_amazon_layout);
        amazonLayout.setOnClickListener(this);
        amazonLayout.setVisibility(View.GONE);

        googlePlayLayout = (LinearLayout) findViewById(R.id.payment_google_play_layout);
        googlePlayLayout.setOnClickListener(this);

        creditCardLayout = (LinearLayout) findViewById(R.id.payment_creditcard_layout);
        creditCardLayout.setOnClickListener(this);
        // The credit card, paysafecard, mps and Sofort rows each depend on a DataManager flag that
        // is read only here, once per creation.
        creditCardLayout.setVisibility(DataManager.getInstance().markGuestAsVip ? View.VISIBLE : View.GONE);

        paysafecardLayout = (LinearLayout) findViewById(R.id.payment_paysafecard_layout);
        paysafecardLayout.setOnClickListener(this);
        paysafecardLayout.setVisibility(DataManager.getInstance().autoReconnect ? View.VISIBLE : View.GONE);

        mpsLayout = (LinearLayout) findViewById(R.id.payment_mps_layout);
        mpsLayout.setOnClickListener(this);
        mpsLayout.setVisibility(DataManager.getInstance().autoLogin ? View.VISIBLE : View.GONE);

        sofortLayout = (LinearLayout) findViewById(R.id.payment_sofort_ueberweisung_layout);
        sofortLayout.setOnClickListener(this);
        sofortLayout.setVisibility(dm.videoMuted ? View.VISIBLE : View.GONE);

        amazonRadio = (RadioButton) findViewById(R.id.payment_radioButton_amazon);
        amazonRadio.setOnCheckedChangeListener(paymentTypeListener);

        googlePlayRadio = (RadioButton) findViewById(R.id.payment_radioButton_google_play);
        googlePlayRadio.setOnCheckedChangeListener(paymentTypeListener);

        creditCardRadio = (RadioButton) findViewById(R.id.payment_radioButton_creditcard);
        creditCardRadio.setOnCheckedChangeListener(paymentTypeListener);

        paysafecardRadio = (RadioButton) findViewById(R.id.payment_radioButton_paysafecard);
        paysafecardRadio.setOnCheckedChangeListener(paymentTypeListener);

        mpsRadio = (RadioButton) findViewById(R.id.payment_radioButton_mps);
        mpsRadio.setOnCheckedChangeListener(paymentTypeListener);

        sofortRadio = (RadioButton) findViewById(R.id.payment_radioButton_sofort_ueberweisung);
        sofortRadio.setOnCheckedChangeListener(paymentTypeListener);




        // setChecked(radio == buttonView) checks only the tapped radio and clears the rest.
        // Android fires the listener only on a real state change, so the tapped radio's own call
        // does not run this again.
        CompoundButton.OnCheckedChangeListener itemTypeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                if (isChecked)
                {
                    radio150.setChecked(radio150 == buttonView);
                    radio500.setChecked(radio500 == buttonView);
                    radio1000.setChecked(radio1000 == buttonView);
                    radio1500.setChecked(radio1500 == buttonView);
                    radio2500.setChecked(radio2500 == buttonView);
                    radio5000.setChecked(radio5000 == buttonView);

                }
            }
        };



        // Clicking an amount row toggles its radio in onClick, just like the method rows.
        layout150 = (LinearLayout) findViewById(R.id.payment_150_layout);
        layout150.setOnClickListener(this);
        layout500 = (LinearLayout) findViewById(R.id.payment_500_layout);
        layout500.setOnClickListener(this);
        layout1000 = (LinearLayout) findViewById(R.id.payment_1000_layout);
        layout1000.setOnClickListener(this);
        layout1500 = (LinearLayout) findViewById(R.id.payment_1500_layout);
        layout1500.setOnClickListener(this);
        layout2500 = (LinearLayout) findViewById(R.id.payment_2500_layout);
        layout2500.setOnClickListener(this);
        layout5000 = (LinearLayout) findViewById(R.id.payment_5000_layout);
        layout5000.setOnClickListener(this);


        radio150 = (RadioButton) findViewById(R.id.payment_radioButton_150);
        radio150.setOnCheckedChangeListener(itemTypeListener);
        radio500 = (RadioButton) findViewById(R.id.payment_radioButton_500);
        radio500.setOnCheckedChangeListener(itemTypeListener);
        radio1000 = (RadioButton) findViewById(R.id.payment_radioButton_1000);
        radio1000.setOnCheckedChangeListener(itemTypeListener);
        radio1500 = (RadioButton) findViewById(R.id.payment_radioButton_1500);
        radio1500.setOnCheckedChangeListener(itemTypeListener);
        radio2500 = (RadioButton) findViewById(R.id.payment_radioButton_2500);
        radio2500.setOnCheckedChangeListener(itemTypeListener);
        radio5000 = (RadioButton) findViewById(R.id.payment_radioButton_5000);
        radio5000.setOnCheckedChangeListener(itemTypeListener);


        // Removed again in onDestroy.
        dm.chatStateManager.addChatListener(this);


        products = null;

        // Without products, billingHelper stays null, so updatePaymentOptions keeps the Google
        // Play row hidden.
        if (products != null && products.size() > 0)
        {
            /**
             * in-app billing initialization, only for the products found
             */
            try
            {
                billingHelper = new BillingHelper(this);

                billingHelper.enableDebugLogging(false, "In-app billing");

                // Setup finishes asynchronously. On failure the helper is disposed and set to
                // null; on success the skus of all products are queried, and the answer arrives in
                // onInventoryLoaded.
                billingHelper.startSetup(new BillingHelper.SetupFinishedListener()
                {
                    @Override
                    public final void onSetupFinished(final BillingResult result)
                    {
                        if (!result.isSuccess())
                        {
                            new StringBuilder("In-app billing problem: ").append(result);
                            if (billingHelper != null)
                            {
                                billingHelper.dispose();
                            }
                            billingHelper = null;
                            return;
                        }

                        // Collects the skus in product order for the inventory query.
                        Vector<String> arr = new Vector<String>();
                        for (int i = 0; i < products.size(); i++)
                        {
                            arr.add(products.elementAt(i).sku);
                        }

                        new StringBuilder("In-app requesting inventory for ").append(arr.size()).append(" products ...");
                        billingHelper.queryInventory(arr, DepositActivity.this);
                    }
                });
            }
            catch (final Exception e)
            {
                // If setup throws, the helper is disposed (errors from dispose are ignored) and
                // set to null, which leaves Google Play unavailable.
                if (billingHelper != null)
                {
                    try
                    {
                        billingHelper.dispose();
                    }
                    catch (final Exception ee)
                    {
                    }
                }
                billingHelper = null;
            }
        }
        else
        {
            new StringBuilder("In-app Billing error: ").append(products != null ? " no products" : "products is null");
        }

        // Picks a default method: mps when autoLogin is set (the same flag that shows the mps
        // row), otherwise credit card. The change fires paymentTypeListener, which also runs
        // updatePaymentOptions.
        if (DataManager.getInstance().autoLogin)
        {
            mpsRadio.setChecked(true);
        }
        else
        {
            creditCardRadio.setChecked(true);
        }

    }

    /**
     * starts the payment of the selected amount with the selected payment method:
     *
     * amazon payment or
     * google payment
     * credit card
     * paysafe card
     * sofort
     * mps
     *
     * @param view
     */
    public void pay(final View view)
    {
        // Stays false unless some branch starts a payment; false leads to the error toast at the
        // end.
        boolean worked = false;

        // Takes the first amount, in order 150 to 5000, whose row is visible and radio checked.
        // E.g. with mps chosen and radio150 still checked, the hidden 150 row gives amount 0.
        int amount = 0;
        if (layout150.getVisibility() == View.VISIBLE && radio150.isChecked())
        {
            amount = 150;
        }
        else if (layout500.getVisibility() == View.VISIBLE && radio500.isChecked())
        {
            amount = 500;
        }
        else if (layout1000.getVisibility() == View.VISIBLE && radio1000.isChecked())
        {
            amount = 1000;
        }
        else if (layout1500.getVisibility() == View.VISIBLE && radio1500.isChecked())
        {
            amount = 1500;
        }
        else if (layout2500.getVisibility() == View.VISIBLE && radio2500.isChecked())
        {
            amount = 2500;
        }
        else if (layout5000.getVisibility() == View.VISIBLE && radio5000.isChecked())
        {
            amount = 5000;
        }

        // With amount 0 no method is tried and the error toast is shown.
        if (amount > 0)
        {

            // Buys the first product that has this amount, a non-empty price (inventory found it)
            // and isAbo false, and only if localeCode is set. The server is told the sku before
            // the flow starts and gets a check afterwards; an exception from launchPurchaseFlow is
            // ignored.
            if (googlePlayLayout.getVisibility() == View.VISIBLE && googlePlayRadio.isChecked())
            {
                for (int i = 0; i < products.size(); i++)
                {
                    if (amount == products.elementAt(i).getAmount() && products.elementAt(i).price.length() > 0)
                    {
                        if (!products.elementAt(i).isAbo)
                        {
                            final String locale = DataManager.getInstance().localeCode;

                            if (locale != null)
                            {
                                String sku = products.elementAt(i).sku;
                                worked = true;
                                ConnectionService.getConnection().heartbeat.sendUsedGooglePlayPayload(locale, sku);

                                try
                                {
                                    billingHelper.launchPurchaseFlow(this, sku, this, locale);
                                }
                                catch (final Exception e)
                                {
                                }

                                ConnectionService.getConnection().heartbeat.sendGooglePayCheck();
                                break;
                            }
                        }
                    }

                }
                // Set after the loop, so no toast appears here even when no product matched.
                worked = true;
            }
            else if (creditCardLayout.getVisibility() == View.VISIBLE && creditCardRadio.isChecked())
            {
                // The amount travels as a String extra named "amount", and this screen closes.
                final Intent paymentActivity = new Intent(this, PayByCreditCardActivity.class);
                paymentActivity.putExtra("amount", String.valueOf(amount));
                startActivity(paymentActivity);
                worked = true;

                finish();
            }
            else if (paysafecardLayout.getVisibility() == View.VISIBLE && paysafecardRadio.isChecked())
            {
                // Registers this activity as typingListener so that onPaymentUrl or onPaymentError
                // receives the server reply. Both callbacks clear it again.
                DataManager.getInstance().chatStateManager.typingListener = this;
                ConnectionService.getConnection().heartbeat.requestPaysafeUrl(amount);
                worked = true;
            }

            else if (sofortLayout.getVisibility() == View.VISIBLE && sofortRadio.isChecked())
            {
                // Registers this screen for the reply the same way as paysafecard, then requests
                // the URL with the amount and 2.
                DataManager.getInstance().chatStateManager.typingListener = this;
                ConnectionService.getConnection().heartbeat.requestSofortUrl(amount, 2);
                worked = true;

            }

            else if (mpsLayout.getVisibility() == View.VISIBLE && mpsRadio.isChecked())
            {
                // Only 500, 1000, 1500 and 2500 are accepted here; any other amount leaves worked
                // false and shows the toast.
                if (amount == 500 || amount == 1000 || amount == 1500 || amount == 2500)
                {
                    DataManager.getInstance().chatStateManager.typingListener = this;
                    ConnectionService.getConnection().heartbeat.requestHandyPayUrl(amount);
                    worked = true;
                }
            }
            else if (amazonLayout.getVisibility() == View.VISIBLE && amazonRadio.isChecked())
            {
                // Checks the amount rows again in the same order, so the pack matches the amount
                // chosen above.
                if (layout150.getVisibility() == View.VISIBLE && radio150.isChecked())
                {
                    startPurchase(SkuCatalog.PACK_150);
                    worked = true;
                }
                else if (layout500.getVisibility() == View.VISIBLE && radio500.isChecked())
                {
                    startPurchase(SkuCatalog.PACK_500);
                    worked = true;
                }
                else if (layout1000.getVisibility() == View.VISIBLE && radio1000.isChecked())
                {
                    startPurchase(SkuCatalog.PACK_1000);
                    worked = true;
                }
                else if (layout1500.getVisibility() == View.VISIBLE && radio1500.isChecked())
                {
                    startPurchase(SkuCatalog.PACK_1500);
                    worked = true;
                }
                else if (layout2500.getVisibility() == View.VISIBLE && radio2500.isChecked())
                {
                    startPurchase(SkuCatalog.PACK_2500);
                    worked = true;
                }
                else if (layout5000.getVisibility() == View.VISIBLE && radio5000.isChecked())
                {
                    startPurchase(SkuCatalog.PACK_5000);
                    worked = true;
                }
            }
        }

        if (!worked)
        {
            // 1 is Toast.LENGTH_LONG.
            Toast.makeText(DepositActivity.this, getString(R.string.payment_selection_error), 1).show();
        }
    }

    /**
     * starts the Amazon purchase of the given pack
     * @param sku
     */
    private static void startPurchase(final int sku)
    {
        // Same call that onPaymentUrl makes before it opens the browser. Being static, this method
        // uses no activity state.
        MainApplication.requestSkipNextParkConnection();
        DataManager.getInstance().getBillingHelper();

        AmazonIapManager.buy(sku);
    }

    /**
     * Google Play's row is visible only while billingHelper is non-null. The 150 and 5000 rows are
     * hidden while mps is checked, and the other amount rows are always shown.
     */
    private void updatePaymentOptions()
    {
        int googlePlayVisibility;
        if (billingHelper != null)
        {
            DataManager.getInstance();
            DataManager.getBuildType();
            googlePlayVisibility = View.VISIBLE;
        }
        else
        {
            googlePlayVisibility = View.GONE;
        }
        googlePlayLayout.setVisibility(googlePlayVisibility);

        layout150.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
        layout500.setVisibility(View.VISIBLE);
        layout1000.setVisibility(View.VISIBLE);
        layout1500.setVisibility(View.VISIBLE);
        layout2500.setVisibility(View.VISIBLE);
        layout5000.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);



        DataManager.getInstance();
        DataManager.getBuildType();
    }

    @Override
    protected void onDestroy()
    {
        // Disposes the helper and unregisters the chat listener. chatStateManager.typingListener
        // is not cleared here.
        super.onDestroy();

        if (billingHelper != null)
        {
            billingHelper.dispose();
        }
        billingHelper = null;

        DataManager.getInstance().chatStateManager.removeChatListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);
        // The billing helper gets the result first; super receives it only when there is no helper
        // or the helper does not handle it.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data))
        { // not handled by in-app billing, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume()
    {
        final DataManager dm = DataManager.getInstance();
        // After showPaymentActivity, a lost connection logs out and skips the options refresh. The
        // backdrop is set in either case.
        dm.showPaymentActivity(this);
        final EdenConnectionThread cs = ConnectionService.getConnection();
        if (cs.isDisconnected())
        {
            DataManager.getInstance().logout();
        }
        else
        {
            updatePaymentOptions();
        }

        LinearLayout linear = ((LinearLayout) findViewById(R.id.linearLayout1));
        Drawable drwbl = DataManager.getInstance().getBackdropDrawable(getResources(), this);
        linear.setBackgroundDrawable(drwbl);

        super.onResume();
    }

    /*
     * EVENT DISPATCHER LISTENERS
     */
    @Override
    public final void onPaymentUrl(final String url)
    {
        // Unregisters before leaving, then opens the URL in an external viewer with ACTION_VIEW
        // and closes this screen.
        DataManager.getInstance().chatStateManager.typingListener = null;
        MainApplication.requestSkipNextParkConnection();

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        finish();
    }

    @Override
    public final void onPaymentError(final String text)
    {
        DataManager.getInstance().chatStateManager.typingListener = null;
        // 0 is Toast.LENGTH_SHORT. The screen stays open so the user can try again.
        Toast.makeText(this, text, 0).show();
    }

    /*
     * BILLING LISTENERS
     * called after the asynchronous inventory query has finished
     */
    @Override
    public final void onInventoryLoaded(final BillingResult result, final Inventory inventory)
    {
        new StringBuilder("In-app billing onQueryInventoryFinished with result: ").append(!result.isFailure());

        // On failure, disposes the helper and sets it to null. The refresh then hides the Google
        // Play row, and no product prices are set.
        if (result.isFailure())
        {
            try
            {
                if (billingHelper != null)
                {
                    billingHelper.dispose();
                }
            }
            catch (final Exception e)
            {
            }
            billingHelper = null;
            updatePaymentOptions();
            return;
        }

        Product2 product;
        for (int i = 0; i < products.size(); i++)
        {
            product = products.elementAt(i);
            SkuDetails sd = inventory.getSkuDetails(product.sku);
            // Missing SkuDetails give an empty price, and pay skips products with an empty price.
            product.price = sd != null ? sd.price : "";
            product.isAbo = sd != null ? sd.isSubscription() : false;
            new StringBuilder("In-app billing product: ").append(product.sku).append(" got google price ").append(product.price).append(", isAbo: ").append(product.isAbo);

            // check for purchase not yet consumed
            if (inventory.hasPurchase(product.sku))
            {
                new StringBuilder("In-app billing HAS product: ").append(product.sku);

                // A purchase still held by the store is queued and sent to the server again, the
                // same way a new one is.
                final Purchase account = inventory.getPurchase(product.sku);
                purchases.add(account);
                ConnectionService.getConnection().heartbeat.submitGooglePlayPurchase(account);
            }
        }
    }

    /**
     * callback function after a purchase has finished; successful purchases get confirmed
     */
    @Override
    public final void onPurchaseFinished(final BillingResult result, final Purchase purchase)
    {
        // A failed purchase queues nothing. A successful one stays in purchases until
        // onConsumeFinished reports success.
        if (result.isFailure())
        {
            new StringBuilder("In-app billing: Error purchasing: ").append(result);
            return;
        }
        purchases.add(purchase);
        ConnectionService.getConnection().heartbeat.submitGooglePlayPurchase(purchase);
    }

    @Override
    public final void onPurchaseError(final String sku, final String text)
    {
        // consume payment when error occurs
        for (final Purchase purchase : purchases)
        {
            // Consumes only the first queued purchase with this sku; the outcome arrives in
            // onConsumeFinished.
            if (purchase.sku.equals(sku))
            {
                billingHelper.consume(purchase, this);
                break;
            }
        }

        Toast.makeText(this, text, 1).show();
    }

    /**
     * callback function after consume has finished
     */
    @Override
    public final void onConsumeFinished(final Purchase purchase, final BillingResult result)
    {
        // Only a successful consume dequeues the purchase and closes the screen; on failure it
        // stays queued and the screen stays open.
        if (result.isSuccess())
        {
            purchases.remove(purchase);
            finish();
        }
    }

    @Override
    public void onStart()
    {
        ((MainApplication) getApplication()).trackScreen("DepositActivity");
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        // Toggling a checked radio off leaves its group with nothing checked, so pay shows the
        // toast. The Amazon row is not handled here.
        if (view == googlePlayLayout)
        {
            googlePlayRadio.setChecked(!googlePlayRadio.isChecked());
        }
        else if (view == creditCardLayout)
        {
            creditCardRadio.setChecked(!creditCardRadio.isChecked());
        }
        else if (view == paysafecardLayout)
        {
            paysafecardRadio.setChecked(!paysafecardRadio.isChecked());
        }
        else if (view == sofortLayout)
        {
            sofortRadio.setChecked(!sofortRadio.isChecked());
        }
        else if (view == mpsLayout)
        {
            mpsRadio.setChecked(!mpsRadio.isChecked());
        }


        else if (view == layout150)
        {
            radio150.setChecked(!radio150.isChecked());
        }
        else if (view == layout500)
        {
            radio500.setChecked(!radio500.isChecked());
        }
        else  if (view == layout1000)
        {
            radio1000.setChecked(!radio1000.isChecked());
        }
        else if (view == layout1500)
        {
            radio1500.setChecked(!radio1500.isChecked());
        }
        else  if (view == layout2500)
        {
            radio2500.setChecked(!radio2500.isChecked());
        }
        else if (view == layout5000)
        {
            radio5000.setChecked(!radio5000.isChecked());
        }
    }

    @Override
    public void onAmazonPaymentReceived(String userId, String receiptId, String termsAndConditionsUrl) {
        new StringBuilder("payedByAmazonPay: receiptId(").append(receiptId).append("), text(").append(termsAndConditionsUrl).append(")");
    }
}
