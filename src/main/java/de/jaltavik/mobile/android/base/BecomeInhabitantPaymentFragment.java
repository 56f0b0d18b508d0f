/*
 * Shows a payment screen where the user picks one payment method and one ticket period, then sends
 * the pay button to the matching payment flow. Two groups of radio buttons are each kept exclusive
 * by their own listener. updatePaymentOptions then decides which period rows are visible for the
 * chosen method, and pay() reads both visibility and checked state to pick a branch. Some flows
 * start an activity directly. Others store the fragment in chatStateManager.typingListener, ask
 * the server heartbeat for a URL and wait for onPaymentUrl or onPaymentError. In-app billing
 * results come back through BillingHelper callbacks that record purchases in the purchases vector,
 * and onDestroy disposes the helper.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import java.util.Vector;

import mp.PaymentRequest;
import mp.PaymentResponse;

/**
 * The fragment passes itself as the listener to the drawer, the event dispatcher and the billing
 * helper, so all of their callbacks land in the methods below and share this object's fields.
 */
public class BecomeInhabitantPaymentFragment extends Fragment
        implements View.OnClickListener,
                   MainDrawerActivity.SidebarPage,
                   EventDispatcher.TripleStringListener,
                   EventDispatcher.ChatListener,
                   EventDispatcher.TypingListener,
                   BillingHelper.ConsumeFinishedListener,
                   BillingHelper.PurchaseFinishedListener,
                   BillingHelper.InventoryListener {

    private static final String TAG = BecomeInhabitantPaymentFragment.class.getName();
    private View rootView;
    /**
     * Set only when the host is a MainDrawerActivity, so it stays null when the fragment is hosted
     * by BecomeInhabitantFragmentActivity.
     */
    private MainDrawerActivity drawerActivity;
    private RelativeLayout sideMenuButton;
    private RelativeLayout sideMenuCounter;
    private TextView sideMenuCounterText;
    /**
     * Set only when the host is a BecomeInhabitantFragmentActivity. onResume uses it to hide the
     * app bar and to finish the host instead of reselecting a drawer page.
     */
    private Activity inhabitantActivity;
    private TextView payMethodHeader;
    private LinearLayout amazonLayout;
    private LinearLayout googlePlayLayout;
    private LinearLayout creditCardLayout;
    private LinearLayout paysafecardLayout;
    private LinearLayout mpsLayout;
    private LinearLayout sofortLayout;
    private RadioButton amazonRadio;
    private RadioButton googlePlayRadio;
    private RadioButton creditCardRadio;
    private RadioButton paysafecardRadio;
    private RadioButton mpsRadio;
    private RadioButton sofortRadio;
    private Button supersonicButton;
    private LinearLayout dailyLayout;
    private LinearLayout weeklyLayout;
    private LinearLayout weeklyAboLayout;
    private LinearLayout monthlyLayout;
    private LinearLayout monthlyAboLayout;
    private RadioButton dayAccountRadio;
    private RadioButton weekAccountRadio;
    private RadioButton weekAboRadio;
    private RadioButton monthAccountRadio;
    private RadioButton monthAboRadio;
    private Button payButton;
    /**
     * Null unless billing setup and the inventory query succeeded. updatePaymentOptions shows the
     * googlePlay row only while this is non-null, and every failure path disposes it and sets it
     * back to null.
     */
    private BillingHelper billingHelper;
    /**
     * Products whose sku values are queried in billing setup. onInventoryLoaded fills in each
     * product's price and isAbo, and payWithGooglePlay matches against them.
     */
    private Vector<Product2> products;
    /**
     * Purchases reported by the inventory or by the purchase flow. They are kept so that
     * onPurchaseError can find one by orderId and consume it, and onConsumeFinished removes the
     * purchase again once the consume succeeds.
     */
    private final Vector<Purchase> purchases = new Vector<Purchase>();
    /**
     * The two request codes let onActivityResult tell billing results from results of the mp
     * payment request, so they must differ from each other.
     */
    private final int billingRequestCode = 10001;
    private final int fortumoRequestCode = 20002;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host type decides the mode of the screen: drawer page or standalone activity. A
            // host of any other type leaves both references null.
            if (activity instanceof MainDrawerActivity) {
                drawerActivity = (MainDrawerActivity) activity;
                drawerActivity.closeDrawer();
            } else if (activity instanceof BecomeInhabitantFragmentActivity) {
                inhabitantActivity = activity;
            }
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.become_inhabitant3, container, false);
        // The payment-method radios are not in one RadioGroup, so this listener makes them
        // exclusive by hand. Checking one unchecks the other five, and those unchecks call back
        // here with b false and do nothing, so the calls do not recurse. Example: tapping
        // sofortRadio while creditCardRadio is checked clears creditCardRadio, then
        // updatePaymentOptions shows the daily, weekly and monthly rows.
        final CompoundButton.OnCheckedChangeListener radioButtonsChecked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (BecomeInhabitantPaymentFragment.this.amazonRadio != compoundButton) {
                        BecomeInhabitantPaymentFragment.this.amazonRadio.setChecked(false);
                    }
                    if (BecomeInhabitantPaymentFragment.this.googlePlayRadio != compoundButton) {
                        BecomeInhabitantPaymentFragment.this.googlePlayRadio.setChecked(false);
                    }
                    if (BecomeInhabitantPaymentFragment.this.creditCardRadio != compoundButton) {
                        BecomeInhabitantPaymentFragment.this.creditCardRadio.setChecked(false);
                    }
                    if (BecomeInhabitantPaymentFragment.this.paysafecardRadio != compoundButton) {
                        BecomeInhabitantPaymentFragment.this.paysafecardRadio.setChecked(false);
                    }
                    if (BecomeInhabitantPaymentFragment.this.mpsRadio != compoundButton) {
                        BecomeInhabitantPaymentFragment.this.mpsRadio.setChecked(false);
                    }
                    if (BecomeInhabitantPaymentFragment.this.sofortRadio != compoundButton) {
                        BecomeInhabitantPaymentFragment.this.sofortRadio.setChecked(false);
                    }
                    updatePaymentOptions();
                }
            }
        };
        this.payMethodHeader = (TextView) this.rootView.findViewById(R.id.payment_pay_method_header);
        DataManager.getInstance().isDebugMode();
        this.googlePlayLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_google_play_layout);
        this.googlePlayLayout.setOnClickListener(this);
        this.amazonLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_amazon_layout);
        this.amazonLayout.setOnClickListener(this);
        // 8 is View.GONE. The amazon row starts hidden, and pay() only takes the amazon branch
        // while the row is visible.
        this.amazonLayout.setVisibility(8);
        this.creditCardLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_creditcard_layout);
        this.creditCardLayout.setOnClickListener(this);
        // Each optional method row is shown (0 is View.VISIBLE) only when its DataManager flag is
        // true. These flags are read once, when the view is created.
        this.creditCardLayout.setVisibility(DataManager.getInstance().markGuestAsVip ? 0 : 8);
        this.paysafecardLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_paysafecard_layout);
        this.paysafecardLayout.setOnClickListener(this);
        this.paysafecardLayout.setVisibility(DataManager.getInstance().autoReconnect ? 0 : 8);
        this.mpsLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_mps_layout);
        this.mpsLayout.setOnClickListener(this);
        this.mpsLayout.setVisibility(DataManager.getInstance().hideDialogs ? 0 : 8);
        this.sofortLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_sofort_ueberweisung_layout);
        this.sofortLayout.setOnClickListener(this);
        this.sofortLayout.setVisibility(DataManager.getInstance().videoMuted ? 0 : 8);
        this.amazonRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_amazon);
        this.amazonRadio.setOnCheckedChangeListener(radioButtonsChecked);
        this.googlePlayRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_google_play);
        this.googlePlayRadio.setOnCheckedChangeListener(radioButtonsChecked);
        this.creditCardRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_creditcard);
        this.creditCardRadio.setOnCheckedChangeListener(radioButtonsChecked);
        this.paysafecardRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_paysafecard);
        this.paysafecardRadio.setOnCheckedChangeListener(radioButtonsChecked);
        this.mpsRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_mps);
        this.mpsRadio.setOnCheckedChangeListener(radioButtonsChecked);
        this.sofortRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_sofort_ueberweisung);
        this.sofortRadio.setOnCheckedChangeListener(radioButtonsChecked);
        this.payButton = (Button) this.rootView.findViewById(R.id.payment_pay_button);
        this.payButton.setOnClickListener(this);
        this.supersonicButton = (Button) this.rootView.findViewById(R.id.payment_supersonic_button);
        this.supersonicButton.setOnClickListener(this);
        // INVISIBLE hides the button but keeps its space in the layout.
        this.supersonicButton.setVisibility(View.INVISIBLE);
        this.sideMenuButton = (RelativeLayout) this.rootView.findViewById(R.id.side_menu_button);
        this.sideMenuButton.setOnClickListener(this);
        this.sideMenuCounter = (RelativeLayout) this.rootView.findViewById(R.id.side_menu_counter);
        this.sideMenuCounterText = (TextView) this.rootView.findViewById(R.id.side_menu_counter_text);
        // Makes the five period radios exclusive. The radio that was just checked is set to true,
        // which is a no-op, and every other one is set to false. Those unchecks re-enter with b
        // false and are ignored.
        CompoundButton.OnCheckedChangeListener radioButtonChecked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    BecomeInhabitantPaymentFragment.this.dayAccountRadio.setChecked(BecomeInhabitantPaymentFragment.this.dayAccountRadio == compoundButton);
                    BecomeInhabitantPaymentFragment.this.weekAccountRadio.setChecked(BecomeInhabitantPaymentFragment.this.weekAccountRadio == compoundButton);
                    BecomeInhabitantPaymentFragment.this.weekAboRadio.setChecked(BecomeInhabitantPaymentFragment.this.weekAboRadio == compoundButton);
                    BecomeInhabitantPaymentFragment.this.monthAccountRadio.setChecked(BecomeInhabitantPaymentFragment.this.monthAccountRadio == compoundButton);
                    BecomeInhabitantPaymentFragment.this.monthAboRadio.setChecked(BecomeInhabitantPaymentFragment.this.monthAboRadio == compoundButton);
                }
            }
        };
        this.dailyLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_daily_layout);
        this.dailyLayout.setOnClickListener(this);
        this.weeklyLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_weekly_layout);
        this.weeklyLayout.setOnClickListener(this);
        this.weeklyAboLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_weekly_abo_layout);
        this.weeklyAboLayout.setOnClickListener(this);
        this.monthlyLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_monthly_layout);
        this.monthlyLayout.setOnClickListener(this);
        this.monthlyAboLayout = (LinearLayout) this.rootView.findViewById(R.id.payment_monthly_abo_layout);
        this.monthlyAboLayout.setOnClickListener(this);
        this.dayAccountRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_day_account);
        this.dayAccountRadio.setOnCheckedChangeListener(radioButtonChecked);
        this.weekAccountRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_weeky_account);
        this.weekAccountRadio.setOnCheckedChangeListener(radioButtonChecked);
        this.weekAboRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_weeky_abo);
        this.weekAboRadio.setOnCheckedChangeListener(radioButtonChecked);
        this.monthAccountRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_monthly_account);
        this.monthAccountRadio.setOnCheckedChangeListener(radioButtonChecked);
        this.monthAboRadio = (RadioButton) this.rootView.findViewById(R.id.payment_radioButton_monthly_abo);
        this.monthAboRadio.setOnCheckedChangeListener(radioButtonChecked);
        TextView dayAccountText = (TextView) this.rootView.findViewById(R.id.payment_day_account_description);
        // Each description formats the same DataManager count that pay() later passes as the
        // amount for that period. The text shown and the amount charged therefore come from one
        // value.
        dayAccountText.setText(getString(R.string.paycontent_day_account ,
                                         new Object[]{DataManager.formatCredits(DataManager.getInstance().distanceCount)}));
        TextView weekAccountText = (TextView) this.rootView.findViewById(R.id.payment_week_account_description);
        weekAccountText.setText(getString(R.string.paycontent_week_account ,
                new Object[]{DataManager.formatCredits(DataManager.getInstance().newUserCount)}));
        TextView weekAboText = (TextView) this.rootView.findViewById(R.id.payment_week_abo_description);
        weekAboText.setText(getString(R.string.paycontent_week_abo ,
                new Object[]{DataManager.formatCredits(DataManager.getInstance().newUserCount)}));
        TextView monthAccountText = (TextView) this.rootView.findViewById(R.id.payment_month_account_description);
        monthAccountText.setText(getString(R.string.paycontent_month_account ,
                new Object[]{DataManager.formatCredits(DataManager.getInstance().statusCount)}));
        TextView monthAboText = (TextView) this.rootView.findViewById(R.id.payment_month_abo_description);
        monthAboText.setText(getString(R.string.paycontent_month_abo ,
                new Object[]{DataManager.formatCredits(DataManager.getInstance().spamCount)}));
        // Pairs with removeChatListener in onStop. onResume registers the fragment again on its
        // normal path.
        DataManager.getInstance().chatStateManager.addChatListener(this);
        this.products = null;
        // Billing setup runs only when products holds at least one entry. Otherwise billingHelper
        // stays null, and updatePaymentOptions keeps the googlePlay row hidden.
        if (products == null || products.size() <= 0) {
            String logMsg = "In-app Billing error: " + (products != null ? " no products" : "products is null");
        } else {
            try {
                billingHelper = new BillingHelper(getActivity());
                billingHelper.enableDebugLogging(false, "In-app billing");
                // Setup finishes asynchronously. On failure the helper is disposed and nulled. On
                // success every product sku is gathered and queried, and the answer arrives in
                // onInventoryLoaded.
                billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                    @Override
                    public final void onSetupFinished(BillingResult billingResult) {
                        if (!billingResult.isSuccess()) {
                            String str = TAG;
                            String logmsg = "In-app Billing problem: " + billingResult;
                            if (BecomeInhabitantPaymentFragment.this.billingHelper != null) {
                                BecomeInhabitantPaymentFragment.this.billingHelper.dispose();
                            }
                            BecomeInhabitantPaymentFragment.this.billingHelper = null;
                            return;
                        }
                        Vector<String> skuList = new Vector<String>();
                        for (int i = 0; i < BecomeInhabitantPaymentFragment.this.products.size(); i++) {
                            skuList.add(BecomeInhabitantPaymentFragment.this.products.elementAt(i).sku);
                        }
                        BecomeInhabitantPaymentFragment.this.billingHelper.queryInventory(skuList, BecomeInhabitantPaymentFragment.this);
                    }
                });
            } catch (Exception e2) {
                if (billingHelper != null) {
                    try {
                        billingHelper.dispose();
                    } catch (Exception e3) {
                    }
                }
                billingHelper = null;
            }
        }
        // Chooses the default method: mpsRadio when hideDialogs is set, otherwise creditCardRadio.
        // setChecked fires the method listener only when the state changes, so the explicit call
        // below still refreshes the rows if the radio was already checked.
        if (DataManager.getInstance().hideDialogs) {
            mpsRadio.setChecked(true);
        } else {
            creditCardRadio.setChecked(true);
        }
        updatePaymentOptions();
        return this.rootView;
    }

    /**
     * Releases the billing connection when the fragment is destroyed. Nulling the field keeps
     * later callbacks from using the disposed helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * Runs in this order: record the current activity, then leave the screen if the connection is
     * down or invites are open, otherwise re-register and refresh the options. The backdrop, the
     * invisible check and the drawer updates run on every path, including after logout or after
     * showing the payment activity.
     */
    @Override
    public void onResume() {
        DataManager.getInstance().setCurrentActivity(getActivity(), "BecomeInhabitantAndPayWithoutPasswordFragment");
        if (ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        } else if (DataManager.getInstance().hasOpenInvites()) {
            DataManager.getInstance().showPaymentActivity(getActivity());
        } else {
            DataManager.getInstance().chatStateManager.addChatListener(this);
            updatePaymentOptions();
        }
        ((LinearLayout) rootView.findViewById(R.id.linearLayout1))
                .setBackgroundDrawable(DataManager.getInstance().
                        getBackdropDrawable(getResources(), getActivity()));
        super.onResume();
        // While DataManager reports the user as invisible, this screen is dismissed: the
        // standalone host is finished, or the drawer reselects its current page.
        if (DataManager.getInstance().isInvisible()) {
            if (inhabitantActivity != null) {
                inhabitantActivity.finish();
            } else {
                drawerActivity.reselectCurrent();
            }
        }
        // The standalone host gets no application bar. In the drawer the badge is refreshed only
        // while the fragment is added, because onSidebarSelected updates views through
        // DataManager.
        if (inhabitantActivity != null) {
            rootView.findViewById(R.id.side_menu_application_bar).setVisibility(8);
        } else {
            boolean attached = isAdded();
            if (attached) {
                onSidebarSelected();
            }
        }
        if (drawerActivity != null) {
            drawerActivity.closeDrawer();
            drawerActivity.drawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        // Paired with addChatListener in onResume.
        DataManager.getInstance().chatStateManager.removeChatListener(this);
        super.onStop();
    }

    /**
     * Billing results go to billingHelper first, and fall through to super when the helper is null
     * or does not handle them. Results for fortumoRequestCode are always consumed here. A
     * PaymentResponse is built only for RESULT_OK with non-null data. Any other request code goes
     * straight to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String logmsg = "onActivityResult(" + requestCode + "," + resultCode + "," + data;
        if (requestCode == this.billingRequestCode) {
            if (this.billingHelper == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            } else {
                if (this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        } else if (requestCode == this.fortumoRequestCode) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                PaymentResponse fceItem = new PaymentResponse(data);
                fceItem.getBillingStatus();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Recomputes which rows are visible from billingHelper and mpsRadio. Example with mpsRadio
     * checked: daily GONE, weekly VISIBLE, weekly abo VISIBLE, monthly GONE, and weekAboRadio gets
     * checked. With any other method: daily, weekly and monthly VISIBLE and weekly abo GONE. The
     * monthly abo row is GONE in both cases.
     */
    private void updatePaymentOptions() {
        int i;
        LinearLayout linearLayout = this.googlePlayLayout;
        if (billingHelper != null) {
            DataManager.getInstance().isDebugMode();
            i = 0;
        } else {
            i = 8;
        }
        linearLayout.setVisibility(i);
        this.dailyLayout.setVisibility(this.mpsRadio.isChecked() ? 8 : 0);
        this.weeklyLayout.setVisibility(0);
        this.weeklyAboLayout.setVisibility(this.mpsRadio.isChecked() ? 0 : 8);
        this.monthlyLayout.setVisibility(this.mpsRadio.isChecked() ? 8 : 0);
        this.monthlyAboLayout.setVisibility(8);
        // Checking weekAboRadio goes through the period listener and unchecks the other periods.
        // When the user leaves mps later, weekAboRadio can stay checked in a hidden row, and pay()
        // ignores it because it also checks visibility.
        if (mpsRadio.isChecked()) {
            weekAboRadio.setChecked(true);
        }
        DataManager.getInstance().isDebugMode();
    }

    /**
     * Methods are tried in a fixed order: googlePlay, amazon, creditCard, paysafecard, sofort,
     * mps. A method or period counts only when its row is VISIBLE and its radio is checked.
     * Example: creditCardRadio checked, weekly row visible and weekAccountRadio checked leads to
     * payWithCreditCard(newUserCount). If no combination matches, handled stays false and the
     * selection-error toast is shown.
     */
    private void pay() {
        boolean handled = false;
        if (this.googlePlayLayout.getVisibility() == 0 && this.googlePlayRadio.isChecked()) {
            if (this.dailyLayout.getVisibility() == 0 && this.dayAccountRadio.isChecked()) {
                payWithGooglePlay(DataManager.getInstance().distanceCount, false);
                handled = true;
            } else if (this.weeklyLayout.getVisibility() == 0 && this.weekAccountRadio.isChecked()) {
                payWithGooglePlay(DataManager.getInstance().newUserCount, false);
                handled = true;
            } else if (this.monthlyLayout.getVisibility() == 0 && this.monthAccountRadio.isChecked()) {
                payWithGooglePlay(DataManager.getInstance().statusCount, false);
                handled = true;
            } else if (this.monthlyAboLayout.getVisibility() == 0 && this.monthAboRadio.isChecked()) {
                // This is the only branch that asks for a subscription product (isAbo true).
                // payWithGooglePlay matches it against each product's isAbo flag.
                payWithGooglePlay(DataManager.getInstance().spamCount, true);
                handled = true;
            }
        } else if (this.amazonLayout.getVisibility() == 0 && this.amazonRadio.isChecked()) {
            if (this.dailyLayout.getVisibility() == 0 && this.dayAccountRadio.isChecked()) {
                // The amazon branch passes SkuCatalog constants instead of DataManager counts, and
                // it has no monthly abo option.
                payWithAmazon(SkuCatalog.DAY_TICKET);
                handled = true;
            } else if (this.weeklyLayout.getVisibility() == 0 && this.weekAccountRadio.isChecked()) {
                payWithAmazon(SkuCatalog.WEEK_TICKET);
                handled = true;
            } else if (this.monthlyLayout.getVisibility() == 0 && this.monthAccountRadio.isChecked()) {
                payWithAmazon(SkuCatalog.MONTH_TICKET);
                handled = true;
            }
        } else if (this.creditCardLayout.getVisibility() == 0 && this.creditCardRadio.isChecked()) {
            if (this.dailyLayout.getVisibility() == 0 && this.dayAccountRadio.isChecked()) {
                payWithCreditCard(DataManager.getInstance().distanceCount);
                handled = true;
            } else if (this.weeklyLayout.getVisibility() == 0 && this.weekAccountRadio.isChecked()) {
                payWithCreditCard(DataManager.getInstance().newUserCount);
                handled = true;
            } else if (this.monthlyLayout.getVisibility() == 0 && this.monthAccountRadio.isChecked()) {
                payWithCreditCard(DataManager.getInstance().statusCount);
                handled = true;
            }
        } else if (this.paysafecardLayout.getVisibility() == 0 && this.paysafecardRadio.isChecked()) {
            if (this.dailyLayout.getVisibility() == 0 && this.dayAccountRadio.isChecked()) {
                payWithPaysafecard(DataManager.getInstance().distanceCount);
                handled = true;
            } else if (this.weeklyLayout.getVisibility() == 0 && this.weekAccountRadio.isChecked()) {
                payWithPaysafecard(DataManager.getInstance().newUserCount);
                handled = true;
            } else if (this.monthlyLayout.getVisibility() == 0 && this.monthAccountRadio.isChecked()) {
                payWithPaysafecard(DataManager.getInstance().statusCount);
                handled = true;
            }
        } else if (this.sofortLayout.getVisibility() == 0 && this.sofortRadio.isChecked()) {
            if (this.dailyLayout.getVisibility() == 0 && this.dayAccountRadio.isChecked()) {
                payWithSofort(DataManager.getInstance().distanceCount);
                handled = true;
            } else if (this.weeklyLayout.getVisibility() == 0 && this.weekAccountRadio.isChecked()) {
                payWithSofort(DataManager.getInstance().newUserCount);
                handled = true;
            } else if (this.monthlyLayout.getVisibility() == 0 && this.monthAccountRadio.isChecked()) {
                payWithSofort(DataManager.getInstance().statusCount);
                handled = true;
            }
        } else if (this.mpsLayout.getVisibility() == 0 && this.mpsRadio.isChecked()) {
            // typingListener is set before the request is sent, so the server's URL or error reply
            // reaches this fragment's onPaymentUrl or onPaymentError.
            if (this.weeklyLayout.getVisibility() == 0 && this.weekAccountRadio.isChecked()) {
                DataManager.getInstance().chatStateManager.typingListener = this;
                ConnectionService.getConnection().heartbeat.requestHandyPayUrl(499);
                handled = true;
            } else if (this.weeklyAboLayout.getVisibility() == 0 && this.weekAboRadio.isChecked()) {
                // Service id, partner and type come from DataManager fields. When the service id
                // is null or empty no request is started, but handled is still set, so the error
                // toast is not shown.
                String serviceId = DataManager.getInstance().lastSearchTerm;
                String partner = DataManager.getInstance().lastPartner;
                int type = DataManager.getInstance().tableSeats;
                if (!(serviceId == null || serviceId.length() <= 0)) {
                    // Called before handing control to another activity, as the other external
                    // flows also do.
                    MainApplication.requestSkipNextParkConnection();
                    PaymentRequest.PaymentRequestBuilder paymentRequestBuilder = new PaymentRequest.PaymentRequestBuilder();
                    paymentRequestBuilder.setService(serviceId, partner);
                    paymentRequestBuilder.setDisplayString(getString(R.string.app_name));
                    String logMsg = "payByFortumo: UUI(" + DataManager.getInstance().playerStatusText + "), typ(" + type + ")";
                    paymentRequestBuilder.setProductName(DataManager.getInstance().playerStatusText);
                    paymentRequestBuilder.setType(type);
                    paymentRequestBuilder.setIcon(R.drawable.ic_launcher);
                    PaymentRequest buildPaymentRequest = paymentRequestBuilder.build();
                    // The result returns through onActivityResult under fortumoRequestCode.
                    startActivityForResult(buildPaymentRequest.toIntent(getContext()), this.fortumoRequestCode);
                }
                handled = true;
            }
        }
        // Shown when no visible, checked pair of method and period matched above.
        if (!handled) {
            Toast.makeText(getActivity(), getString(R.string.payment_selection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does not register a payment listener. Results arrive through onAmazonPaymentReceived.
     */
    private static void payWithAmazon(int amount) {
        // The amount argument is a SkuCatalog constant, not a credit count as in the other pay
        // methods. The method is static and uses no fragment state.
        MainApplication.requestSkipNextParkConnection();
        DataManager.getInstance().getBillingHelper();
        AmazonIapManager.buy(amount);
    }

    /**
     * Registers the fragment as typingListener before asking the heartbeat for a URL. onPaymentUrl
     * or onPaymentError clears the registration when the reply arrives.
     */
    private void payWithPaysafecard(int amount) {
        DataManager.getInstance().chatStateManager.typingListener = this;
        ConnectionService.getConnection().heartbeat.requestPaysafeUrl(amount);
    }

    /**
     * Follows the same listener-then-request pattern as payWithPaysafecard, with an extra argument
     * of 1 on the URL request.
     */
    private void payWithSofort(int amount) {
        DataManager.getInstance().chatStateManager.typingListener = this;
        ConnectionService.getConnection().heartbeat.requestSofortUrl(amount, 1);
    }

    /**
     * The amount is passed as a String extra under the key "amount", so the receiving activity has
     * to parse it.
     */
    private void payWithCreditCard(int amount) {
        Intent creditCardIntent = new Intent(getActivity(), PayByCreditCardActivity.class);
        creditCardIntent.putExtra("amount", String.valueOf(amount));
        startActivity(creditCardIntent);
    }

    /**
     * Scans the products in order and takes the first whose amount and isAbo match and whose price
     * is non-empty. A non-empty price means onInventoryLoaded found store details for that
     * product. localeCode must also be non-null, because it is sent as the payload. Example:
     * amount equals newUserCount, isAbo false, and a product with that amount and price "1,99" is
     * launched. If no product matches, nothing happens and no toast is shown.
     */
    private void payWithGooglePlay(int amount, boolean isAbo) {
        for (int i = 0; i < this.products.size(); i++ ) {
            Product2 product = this.products.get(i);
            String logMsg = "amount(" + amount + ") <-> real(" + product.getAmount() + "),  isAbo(" + product.isAbo + ") <-> abo(" + isAbo + ")";
            if (amount == product.getAmount() && product.price.length() > 0 && product.isAbo == isAbo
                    && DataManager.getInstance().localeCode != null) {
                String productId = product.sku;
                // While the helper is busy with another async operation the purchase is skipped
                // silently. The method still returns, so no later product is tried.
                if (!this.billingHelper.asyncInProgress) {
                    // The payload and sku are reported to the server before the purchase flow
                    // starts. The purchase result arrives in onPurchaseFinished.
                    ConnectionService.getConnection().heartbeat.sendUsedGooglePlayPayload(DataManager.getInstance().localeCode, productId);
                    this.billingHelper.launchPurchaseFlow(getActivity(), productId, this, DataManager.getInstance().localeCode);
                    ConnectionService.getConnection().heartbeat.sendGooglePayCheck();
                }
                return;
            }
        }
    }

    /**
     * On failure the helper is dropped and the options are refreshed, which hides the googlePlay
     * row. On success each product gets its store price and subscription flag, and purchases the
     * user already owns are recorded and submitted to the server.
     */
    @Override
    public final void onInventoryLoaded(BillingResult billingResult, Inventory inventory) {
        if (billingResult.isFailure()) {
            if (this.billingHelper != null) {
                try {
                    this.billingHelper.dispose();
                } catch (Exception e) {
                }
            }
            this.billingHelper = null;
            updatePaymentOptions();
            return;
        }
        for (int i = 0; i < this.products.size(); i++) {
            Product2 product = this.products.elementAt(i);
            SkuDetails detail = inventory.getSkuDetails(product.sku);
            // A product with no store details gets an empty price and isAbo false, which makes
            // payWithGooglePlay skip it.
            product.price = detail != null ? detail.price : "";
            product.isAbo = detail != null && detail.isSubscription();
            String str = "In-app billing product: " + product.sku + " got google price " + product.price + ", isAbo: " + product.isAbo;
            if (inventory.hasPurchase(product.sku)) {
                String logMsg = "In-app Billing HAS product: " + product.sku;
                Purchase purchase = inventory.getPurchase(product.sku);
                this.purchases.add(purchase);
                ConnectionService.getConnection().heartbeat.submitGooglePlayPurchase(purchase);
            }
        }
    }

    /**
     * Only successful purchases are recorded and submitted. A failed result changes nothing here.
     */
    @Override
    public final void onPurchaseFinished(BillingResult billingResult, Purchase purchase) {
        if (!billingResult.isFailure()) {
            this.purchases.add(purchase);
            ConnectionService.getConnection().heartbeat.submitGooglePlayPurchase(purchase);
        }
    }

    /**
     * billingInfo is matched against orderId, and only the first matching purchase is consumed.
     * The consume result arrives in onConsumeFinished. The error toast is shown whether or not a
     * match was found.
     */
    @Override
    public final void onPurchaseError(String billingInfo, String error) {
        for (Purchase purchase : this.purchases) {
            if (purchase.orderId.equals(billingInfo)) {
                this.billingHelper.consume(purchase, this);
                break;
            }
        }
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * A purchase leaves the purchases vector only after a successful consume. After a failed
     * consume it stays, so a later onPurchaseError can find it again.
     */
    @Override
    public final void onConsumeFinished(Purchase purchase, BillingResult billingResult) {
        if (billingResult.isSuccess()) {
            this.purchases.remove(purchase);
        }
        DataManager.getInstance().isInvisible();
    }

    /**
     * Reports the screen name to the application's tracking on every start, before the superclass
     * call.
     */
    @Override
    public void onStart() {
        ((MainApplication)getActivity().getApplication()).trackScreen("BecomeInhabitantAndPayWithoutPasswordFragment");
        super.onStart();
    }

    /**
     * A tap on a row toggles that row's radio. Toggling a checked radio off leaves its group with
     * nothing checked, because the group listeners ignore unchecks, and pay() then shows the
     * selection error.
     */
    @Override
    public void onClick(View view) {
        if (view == googlePlayLayout) {
            googlePlayRadio.setChecked(!googlePlayRadio.isChecked());
        } else if (view == creditCardLayout) {
            creditCardRadio.setChecked(!creditCardRadio.isChecked());
        } else if (view == paysafecardLayout) {
            paysafecardRadio.setChecked(!paysafecardRadio.isChecked());
        } else if (view == sofortLayout) {
            sofortRadio.setChecked(!sofortRadio.isChecked());
        } else if (view == mpsLayout) {
            mpsRadio.setChecked(!mpsRadio.isChecked());
        } else if (view == dailyLayout) {
            dayAccountRadio.setChecked(!dayAccountRadio.isChecked());
        } else if (view == weeklyLayout) {
            weekAccountRadio.setChecked(!weekAccountRadio.isChecked());
        } else if (view == weeklyAboLayout) {
            weekAboRadio.setChecked(!weekAboRadio.isChecked());
        } else if (view == monthlyLayout) {
            monthAccountRadio.setChecked(!monthAccountRadio.isChecked());
        } else if (view == monthlyAboLayout) {
            monthAboRadio.setChecked(!monthAboRadio.isChecked());
        } else if (view == sideMenuButton) {
            drawerActivity.openDrawer();
        } else if (view == payButton) {
            pay();
        } else if (view == supersonicButton) {
            startActivity(new Intent(getActivity(), SuperSonicFreeCreditsActivity.class));
        }
    }

    @Override
    public final void onSidebarSelected() {
        DataManager.getInstance().updateBadge(sideMenuCounter, sideMenuCounterText);
    }

    /**
     * Clears typingListener first so later replies are no longer routed to this fragment, then
     * opens the URL with the system VIEW intent.
     */
    @Override
    public final void onPaymentUrl(String url) {
        DataManager.getInstance().chatStateManager.typingListener = null;
        MainApplication.requestSkipNextParkConnection();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Clears the listener registration set by the URL requests, then shows the server's message.
     */
    @Override
    public final void onPaymentError(String message) {
        DataManager.getInstance().chatStateManager.typingListener = null;
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only builds a log string from the receipt data. No purchase state or UI changes here.
     */
    @Override
    public final void onAmazonPaymentReceived(String customerId, String receiptId, String txt) {
        String logmsg = "payedByAmazonPay: receiptId(" + receiptId + "), text(" + txt + ")";
    }
}
