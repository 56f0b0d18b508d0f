/*
 * Shows a payment screen where the user picks one payment method and one pass length, then starts
 * the matching purchase flow. Two check-change listeners keep each radio group to a single checked
 * button, and updatePaymentViews shows or hides rows depending on whether billingHelper exists and
 * whether the mps method is picked. pay() reads the visible, checked pair and hands off to Google
 * Play billing, DataManager's billing helper, a credit-card activity, a server-supplied payment
 * URL or a PaymentRequest intent. Server replies come back through the EventDispatcher callbacks,
 * and Google Play purchases are sent to the server and kept in purchases until consumed.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.billing.AmazonIapManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.billing.BillingHelper;
import de.jaltavik.mobile.android.base.billing.BillingResult;
import de.jaltavik.mobile.android.base.billing.Inventory;
import de.jaltavik.mobile.android.base.billing.Product2;
import de.jaltavik.mobile.android.base.billing.Purchase;
import de.jaltavik.mobile.android.base.billing.SkuCatalog;
import de.jaltavik.mobile.android.base.billing.SkuDetails;
import de.jaltavik.mobile.android.base.transactions.BankTransactionsListActivity;

import java.util.Vector;

import mp.PaymentRequest;
import mp.PaymentResponse;

/**
 * Implements several EventDispatcher and BillingHelper listener interfaces so that server events
 * and billing results are delivered straight to this activity.
 */
public class InhabitantHasToPayActivity extends Activity implements View.OnClickListener, EventDispatcher.TripleStringListener, EventDispatcher.ChatListener, EventDispatcher.TickListener, EventDispatcher.TypingListener, BillingHelper.ConsumeFinishedListener, BillingHelper.InventoryListener, BillingHelper.PurchaseFinishedListener
{
	private LinearLayout googlePlayLayout;
	private RadioButton googlePlayRadio;
	private LinearLayout amazonLayout;
	private RadioButton amazonRadio;	
	private LinearLayout creditCardLayout;
	private RadioButton creditCardRadio;
	private LinearLayout paysafecardLayout;
	private RadioButton paysafecardRadio;	
	private LinearLayout mpsLayout;
	private RadioButton mpsRadio;
	private LinearLayout sofortLayout;	
	private RadioButton sofortRadio;	
	private LinearLayout dailyLayout;
	private LinearLayout weeklyLayout;
	private LinearLayout weeklyAboLayout;
	private LinearLayout monthlyLayout;	
	private RadioButton dayAccountRadio;
	private RadioButton weekAccountRadio;
	private RadioButton weekAboRadio;
	private RadioButton monthAccountRadio;	
	private static final String logTag = InhabitantHasToPayActivity.class.getName();
    /**
     * Matched in onActivityResult so that results from the billing purchase flow go to
     * billingHelper.
     */
    private final int billingRequestCode = 10001;
    /**
     * Matched in onActivityResult for the PaymentRequest intent that pay() starts for the
     * weekly-abo mps option.
     */
    private final int fortumoRequestCode = 20002;
	/**
	 * Left null when setup or the inventory query fails; updatePaymentViews shows the Google Play
	 * row only while this is non-null.
	 */
	private BillingHelper billingHelper;
	/**
	 * Products offered through billing; onInventoryLoaded fills each one's price and isAbo, and
	 * startGooglePlay searches this list by amount.
	 */
	private Vector<Product2> products;
	/**
	 * Purchases already sent to the server. They stay here until consumed, so onPurchaseError can
	 * find them by sku.
	 */
	private final Vector<Purchase> purchases = new Vector<Purchase>();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives DataManager this activity as its fallback context while the payment screen is
		// being created.
		DataManager.getInstance().fallbackContext = this;
		setContentView(R.layout.inhabitant_has_to_pay);
		// Shared by all six payment radios so that at most one payment method is checked.
		CompoundButton.OnCheckedChangeListener paymentChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Unchecking the other radios calls this listener again with isChecked false, so
				// the guard stops any recursion and runs the view update just once.
				if (isChecked)
				{
					if (amazonRadio != buttonView)
						amazonRadio.setChecked(false);
					if (googlePlayRadio != buttonView)
						googlePlayRadio.setChecked(false);
					if (creditCardRadio != buttonView)
						creditCardRadio.setChecked(false);
					if (paysafecardRadio != buttonView)
						paysafecardRadio.setChecked(false);
					if (mpsRadio != buttonView)
						mpsRadio.setChecked(false);
					if (sofortRadio != buttonView)
						sofortRadio.setChecked(false);
					
					// Runs after the other radios are cleared, so updatePaymentViews sees only the
					// newly checked method.
					updatePaymentViews();
				}
			}
		};
		TextView details = (TextView) findViewById(R.id.payment_subscription_text);
		details.setText(DataManager.getInstance().profileName);
		// Result is not used.
		DataManager.getInstance().isDebugMode();
		amazonLayout = (LinearLayout) findViewById(R.id.payment_amazon_layout);
		amazonLayout.setOnClickListener(this);
		// The Amazon row is hidden here, so pay() takes the Amazon branch only if some other code
		// makes it visible again.
		amazonLayout.setVisibility(View.GONE);
		googlePlayLayout = (LinearLayout) findViewById(R.id.payment_google_play_layout);
		googlePlayLayout.setOnClickListener(this);		
		creditCardLayout = (LinearLayout) findViewById(R.id.payment_creditcard_layout);
		creditCardLayout.setOnClickListener(this);
		// Each optional method row is shown only while its DataManager flag is true; for example,
		// credit card depends on markGuestAsVip and mps on hideDialogs.
		creditCardLayout.setVisibility(DataManager.getInstance().markGuestAsVip ? View.VISIBLE : View.GONE);
		paysafecardLayout = (LinearLayout) findViewById(R.id.payment_paysafecard_layout);
		paysafecardLayout.setOnClickListener(this);
		paysafecardLayout.setVisibility(DataManager.getInstance().autoReconnect ? View.VISIBLE : View.GONE);
		mpsLayout = (LinearLayout) findViewById(R.id.payment_mps_layout);
		mpsLayout.setOnClickListener(this);
		mpsLayout.setVisibility(DataManager.getInstance().hideDialogs ? View.VISIBLE : View.GONE);
		sofortLayout = (LinearLayout) findViewById(R.id.payment_sofort_ueberweisung_layout);
		sofortLayout.setOnClickListener(this);
		sofortLayout.setVisibility(DataManager.getInstance().videoMuted ? View.VISIBLE : View.GONE);
		amazonRadio = (RadioButton) findViewById(R.id.payment_radioButton_amazon);
		amazonRadio.setOnCheckedChangeListener(paymentChangeListener);
		googlePlayRadio = (RadioButton) findViewById(R.id.payment_radioButton_google_play);
		googlePlayRadio.setOnCheckedChangeListener(paymentChangeListener);
		creditCardRadio = (RadioButton) findViewById(R.id.payment_radioButton_creditcard);
		creditCardRadio.setOnCheckedChangeListener(paymentChangeListener);
		paysafecardRadio = (RadioButton) findViewById(R.id.payment_radioButton_paysafecard);
		paysafecardRadio.setOnCheckedChangeListener(paymentChangeListener);
		mpsRadio = (RadioButton) findViewById(R.id.payment_radioButton_mps);
		mpsRadio.setOnCheckedChangeListener(paymentChangeListener);
		sofortRadio = (RadioButton) findViewById(R.id.payment_radioButton_sofort_ueberweisung);
		sofortRadio.setOnCheckedChangeListener(paymentChangeListener);		
		// Keeps the four pass radios exclusive: checking the week radio sets day, abo and month to
		// false and sets week to true again, which is a no-op because setChecked only notifies on
		// a real change.
		CompoundButton.OnCheckedChangeListener accountTypeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					dayAccountRadio.setChecked(dayAccountRadio == buttonView);
					weekAccountRadio.setChecked(weekAccountRadio == buttonView);
					weekAboRadio.setChecked(weekAboRadio == buttonView);
					monthAccountRadio.setChecked(monthAccountRadio == buttonView);
				}
			}
		};
		dailyLayout = (LinearLayout) findViewById(R.id.payment_daily_layout);
		dailyLayout.setOnClickListener(this);
		weeklyLayout = (LinearLayout) findViewById(R.id.payment_weekly_layout);
		weeklyLayout.setOnClickListener(this);
		weeklyAboLayout = (LinearLayout) findViewById(R.id.payment_weekly_abo_layout);
		weeklyAboLayout.setOnClickListener(this);		
		monthlyLayout = (LinearLayout) findViewById(R.id.payment_monthly_layout);
		monthlyLayout.setOnClickListener(this);
		dayAccountRadio = (RadioButton) findViewById(R.id.payment_radioButton_day_account);
		dayAccountRadio.setOnCheckedChangeListener(accountTypeListener);
		weekAccountRadio = (RadioButton) findViewById(R.id.payment_radioButton_weeky_account);
		weekAccountRadio.setOnCheckedChangeListener(accountTypeListener);
		weekAboRadio = (RadioButton) findViewById(R.id.payment_radioButton_weeky_abo);
		weekAboRadio.setOnCheckedChangeListener(accountTypeListener);		
		monthAccountRadio = (RadioButton) findViewById(R.id.payment_radioButton_monthly_account);
		monthAccountRadio.setOnCheckedChangeListener(accountTypeListener);
		((TextView) findViewById(R.id.payment_day_account_description)).setText(getString(R.string.paycontent_day_account, DataManager.getInstance().formatCredits(DataManager.getInstance().distanceCount)));
		((TextView) findViewById(R.id.payment_week_account_description)).setText(getString(R.string.paycontent_week_account, DataManager.getInstance().formatCredits(DataManager.getInstance().newUserCount)));
		((TextView) findViewById(R.id.payment_week_abo_description)).setText(getString(R.string.paycontent_week_abo, DataManager.getInstance().formatCredits(DataManager.getInstance().newUserCount)));
		((TextView) findViewById(R.id.payment_month_account_description)).setText(getString(R.string.paycontent_month_account, DataManager.getInstance().formatCredits(DataManager.getInstance().statusCount)));
		// Registers for chat events, and for message events unless this activity is already in
		// messageListeners; the contains check stops it being added twice.
		DataManager.getInstance().chatStateManager.addChatListener(this);
		EventDispatcher chatStateManager = DataManager.getInstance().chatStateManager;
		if (!chatStateManager.messageListeners.contains(this))
			chatStateManager.messageListeners.add(this);
		products = null;
		if (products != null && products.size() > 0)
		{
			try
			{
				billingHelper = new BillingHelper(this);
				billingHelper.enableDebugLogging(true, "In-app billing");
				billingHelper.startSetup(new BillingHelper.SetupFinishedListener()
				{			
					@Override
					public final void onSetupFinished(final BillingResult billingResult) {
						// When setup fails the helper is disposed and dropped, which keeps the
						// Google Play row hidden.
						if (!billingResult.isSuccess()) {
							if (billingHelper != null)
								billingHelper.dispose();
							billingHelper = null;
						} else {
							// Builds the list of every product sku so that one inventory query
							// returns prices and owned purchases, delivered to onInventoryLoaded.
							Vector<String> skus = new Vector<String>();
							for (int index = 0; index < products.size(); ++index)
								skus.add(products.elementAt(index).sku);
							billingHelper.queryInventory(skus, InhabitantHasToPayActivity.this);
						}
					}
				});
			} catch (Exception e) {
				// Any exception during setup leaves billingHelper null; errors thrown while
				// disposing are swallowed so that the cleanup always finishes.
				try
				{
					if (billingHelper != null)
						billingHelper.dispose();
				}
				catch(Exception disposeException)
				{
					// Ignore errors while disposing.
				}
				billingHelper = null;
			}
		}
		// Picks the default method. Checking it fires paymentChangeListener, which already updates
		// the views once before the explicit call below.
		if (DataManager.getInstance().hideDialogs)
			mpsRadio.setChecked(true);
		else
			creditCardRadio.setChecked(true);
		updatePaymentViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DataManager.getInstance().getInterstitialManager(this);
		// Disposes billing before the reference is dropped, so a later activity result finds
		// billingHelper null and is passed to super.
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
		// Stops chat callbacks from reaching the destroyed activity.
		DataManager.getInstance().chatStateManager.removeChatListener(this);
		EventDispatcher chatStateManager = DataManager.getInstance().chatStateManager;
		if (!chatStateManager.tickListeners.contains(this))
			chatStateManager.tickListeners.add(this);
	}

	@Override
	protected void onResume()
	{
		// DataManager is notified before the connection check, and the connection check comes
		// before the views update.
		DataManager.getInstance().showPaymentActivity(this);
		// A lost connection logs the user out instead of refreshing the payment rows.
		if(ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		} else updatePaymentViews();
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		// The backdrop drawable is fetched and applied again on every resume.
		linearLayout1.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		super.onResume();		
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// A billing result goes to billingHelper first. If the helper does not handle it, or no
		// helper exists, the result falls through to super.
		if (requestCode == billingRequestCode)
		{
			if (billingHelper == null) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}		
			if (billingHelper.handleActivityResult(requestCode, resultCode, data))
				return;
		} else if (requestCode == fortumoRequestCode) {
			// A Fortumo result is read only on RESULT_OK with data. The billing status it returns
			// is discarded, and the request is never passed to super.
			if (Activity.RESULT_OK == resultCode && data != null) {
				new PaymentResponse(data).getBillingStatus();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updatePaymentViews()
	{
		// The Google Play row is visible only while a billing helper exists; onInventoryLoaded
		// clears the helper on failure and calls this to hide the row.
		int googlePlayVisibility = View.GONE;
		if (billingHelper != null)
		{
			// Result is not used.
			DataManager.getInstance().isDebugMode();
			googlePlayVisibility = View.VISIBLE;
		}
		googlePlayLayout.setVisibility(googlePlayVisibility);
		// Choosing mps hides the day and month rows and shows the week-abo row. The weekly row
		// stays visible for every method.
		dailyLayout.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
		weeklyLayout.setVisibility(View.VISIBLE);
		weeklyAboLayout.setVisibility(mpsRadio.isChecked() ? View.VISIBLE : View.GONE);		
		monthlyLayout.setVisibility(mpsRadio.isChecked() ? View.GONE : View.VISIBLE);
		// Checking weekAboRadio goes through accountTypeListener, which unchecks the day, week and
		// month radios.
		if (mpsRadio.isChecked())
			weekAboRadio.setChecked(true);
		
		// Result is not used.
		DataManager.getInstance().isDebugMode();
	}

	/**
	 * Called from the layout with the pay button. Methods are tried in a fixed order (Google Play,
	 * Amazon, credit card, paysafecard, Sofort, mps), and within each method a pass counts only if
	 * its row is visible and its radio is checked.
	 */
	public void pay(View view)
	{
		// Stays true when no method-and-pass pair matches, for example mps with the month pass,
		// whose row mps hides; the toast below then reports the bad selection.
		boolean error = true;
		if (googlePlayLayout.getVisibility() == View.VISIBLE && googlePlayRadio.isChecked())
		{
			if (dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked())
			{
				error = false;
				startGooglePlay(DataManager.getInstance().distanceCount);
			} else if (weeklyLayout.getVisibility() == View.VISIBLE && weekAccountRadio.isChecked())
			{
				error = false;
				startGooglePlay(DataManager.getInstance().newUserCount);
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthAccountRadio.isChecked())
			{
				error = false;
				startGooglePlay(DataManager.getInstance().statusCount);
			}
		} else if (amazonLayout.getVisibility() == View.VISIBLE && amazonRadio.isChecked())
		{
			if (dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked())
			{
				error = false;
				startBankTransfer(SkuCatalog.DAY_TICKET);
			} else if (weeklyLayout.getVisibility() == View.VISIBLE && weekAccountRadio.isChecked())
			{
				error = false;
				startBankTransfer(SkuCatalog.WEEK_TICKET);
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthAccountRadio.isChecked())
			{
				error = false;
				startBankTransfer(SkuCatalog.MONTH_TICKET);
			}			
		} else if (creditCardLayout.getVisibility() == View.VISIBLE && creditCardRadio.isChecked())
		{
			if (dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked())
			{
				error = false;
				startCreditCard(DataManager.getInstance().distanceCount);
			} else if (weeklyLayout.getVisibility() == View.VISIBLE && weekAccountRadio.isChecked())
			{
				error = false;
				startCreditCard(DataManager.getInstance().newUserCount);
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthAccountRadio.isChecked())
			{
				error = false;
				startCreditCard(DataManager.getInstance().statusCount);
			}			
		} else if (paysafecardLayout.getVisibility() == View.VISIBLE && paysafecardRadio.isChecked())
		{
			if (dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked())
			{
				error = false;
				startPaysafecard(DataManager.getInstance().distanceCount);
			} else if (weeklyLayout.getVisibility() == View.VISIBLE && weekAccountRadio.isChecked())
			{
				error = false;
				startPaysafecard(DataManager.getInstance().newUserCount);
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthAccountRadio.isChecked())
			{
				error = false;
				startPaysafecard(DataManager.getInstance().statusCount);
			}			
		} else if (sofortLayout.getVisibility() == View.VISIBLE && sofortRadio.isChecked())
		{
			if (dailyLayout.getVisibility() == View.VISIBLE && dayAccountRadio.isChecked())
			{
				error = false;
				startSofort(DataManager.getInstance().distanceCount);
			} else if (weeklyLayout.getVisibility() == View.VISIBLE && weekAccountRadio.isChecked())
			{
				error = false;
				startSofort(DataManager.getInstance().newUserCount);
			} else if (monthlyLayout.getVisibility() == View.VISIBLE && monthAccountRadio.isChecked())
			{
				error = false;
				startSofort(DataManager.getInstance().statusCount);
			}			
		} else if (mpsLayout.getVisibility() == View.VISIBLE && mpsRadio.isChecked())
		{
			// For mps, the weekly pass asks the server for a payment URL, while the weekly abo
			// opens a PaymentRequest intent.
			if (weeklyLayout.getVisibility() == View.VISIBLE && weekAccountRadio.isChecked())
			{
				error = false;
				// Must be set before the server request so the reply reaches onPaymentUrl or
				// onPaymentError on this activity.
				DataManager.getInstance().chatStateManager.typingListener = this;
				ConnectionService.getConnection().heartbeat.requestHandyPayUrl(499);
			}
			else if (weeklyAboLayout.getVisibility() == View.VISIBLE && weekAboRadio.isChecked())
			{
				error = false;
				// Service id, secret and type for the payment request are read from these
				// DataManager fields. When the service id is empty or null, no intent is started.
				final String serviceId = DataManager.getInstance().lastSearchTerm;
				final String secretKey = DataManager.getInstance().lastPartner;
				final int type = DataManager.getInstance().tableSeats;
				if (serviceId != null && serviceId.length() > 0) {
					MainApplication.requestSkipNextParkConnection();
					PaymentRequest.PaymentRequestBuilder paymentRequestBuilder = new PaymentRequest.PaymentRequestBuilder();
					paymentRequestBuilder.setService(serviceId, secretKey);
					paymentRequestBuilder.setDisplayString(getString(R.string.app_name));
					paymentRequestBuilder.setProductName(DataManager.getInstance().playerStatusText);
					paymentRequestBuilder.setType(type);
					paymentRequestBuilder.setIcon(R.drawable.ic_launcher);
					PaymentRequest paymentRequest = paymentRequestBuilder.build();
					Intent paymentIntent = paymentRequest.toIntent(this);
					// The result returns to onActivityResult under fortumoRequestCode.
					startActivityForResult(paymentIntent, fortumoRequestCode);
				}
			}
		}
		if (error)
			Toast.makeText(this, getString(R.string.payment_selection_error), Toast.LENGTH_LONG).show();
	}

    /**
     * Static because it uses only DataManager's shared billing helper; type is the SkuCatalog
     * ticket constant chosen in pay().
     */
    private static void startBankTransfer(final int type)
    {
    	MainApplication.requestSkipNextParkConnection();
    	DataManager.getInstance().getBillingHelper().buy(type);
    }
	
	/**
	 * Sets this activity as typingListener before the request, so the URL or error reply reaches
	 * onPaymentUrl or onPaymentError.
	 */
	private void startPaysafecard(final int type)
	{
		DataManager.getInstance().chatStateManager.typingListener = this;
		ConnectionService.getConnection().heartbeat.requestPaysafeUrl(type);
	}
	
	private void startSofort(final int type)
	{
		DataManager.getInstance().chatStateManager.typingListener = this;
		// Same listener setup as startPaysafecard, but the request carries a second argument, 2.
		ConnectionService.getConnection().heartbeat.requestSofortUrl(type, 2);
	}
	
	private void startCreditCard(final int type)
	{
        Intent intent = new Intent(this, PayByCreditCardActivity.class);
        // The amount travels as a string extra, so a type of 7 arrives in PayByCreditCardActivity
        // as "7".
        intent.putExtra("amount", String.valueOf(type));
        startActivity(intent);
	}
    
    /**
     * Buys the first product whose amount equals id, whose price is non-empty and which is not a
     * subscription. Products without sku details got an empty price in onInventoryLoaded and are
     * skipped.
     */
    private void startGooglePlay(final int id)
    {
    	for (int index = 0; index < products.size(); ++index)
    	{
    		if (id == products.elementAt(index).getAmount() && products.elementAt(index).price.length() > 0 && !products.elementAt(index).isAbo)
    		{
    			// Without a locale code the matching product is skipped and the search moves on,
    			// so no purchase starts.
    			if (DataManager.getInstance().localeCode == null)
    				continue;
    			final String sku = products.elementAt(index).sku;
    			// While another billing operation is running, nothing is launched, and the break
    			// still ends the search.
    			if (!billingHelper.asyncInProgress)
    			{
    				// The server gets the payload and sku before the purchase flow opens; the
    				// result of the flow arrives in onPurchaseFinished.
    				ConnectionService.getConnection().heartbeat.sendUsedGooglePlayPayload(DataManager.getInstance().localeCode, sku);
    				billingHelper.launchPurchaseFlow(this, sku, this, DataManager.getInstance().localeCode);
    				ConnectionService.getConnection().heartbeat.sendGooglePayCheck();
    			}
				break;
    		}
    	}
    }

	@Override
	public final void onPaymentUrl(final String url)
	{
		// Clearing the listener stops later replies from reaching this activity until the next URL
		// request sets it again.
		DataManager.getInstance().chatStateManager.typingListener = null;
		MainApplication.requestSkipNextParkConnection();
    	// Opens the server-supplied URL with ACTION_VIEW, in whatever app handles that link.
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	startActivity(intent);		
	}

	@Override
	public final void onPaymentError(final String message)
	{
		DataManager.getInstance().chatStateManager.typingListener = null;
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onInventoryLoaded(final BillingResult result, final Inventory inventory)
	{
		// Failure disposes and drops the helper, then updatePaymentViews hides the Google Play
		// row.
		if (result.isFailure()) {
			try
			{
				if (billingHelper != null)
					billingHelper.dispose();
			}
			catch(Exception e)
			{
				// Ignore errors while disposing.
			}
			billingHelper = null;
			updatePaymentViews();
		} else {
			for (int index = 0; index < products.size(); ++index)
			{
				Product2 product = products.elementAt(index);
				SkuDetails details = inventory.getSkuDetails(product.sku);
				// Missing details give an empty price and a non-subscription flag, which excludes
				// that product from startGooglePlay.
				product.price = (details != null ? details.price : "");
				product.isAbo = (details != null ? details.isSubscription() : false);
				// Purchases already owned are sent to the server again and kept, so
				// onPurchaseError can consume them.
				if (inventory.hasPurchase(product.sku))
				{
					Purchase purchase = inventory.getPurchase(product.sku);
					purchases.add(purchase);
					ConnectionService.getConnection().heartbeat.submitGooglePlayPurchase(purchase);
				}
			}		
		}
	}
	
	@Override
	public final void onPurchaseFinished(final BillingResult result, final Purchase info)
	{
		// Only successful purchases are stored and sent to the server; failures are dropped here.
		if (!result.isFailure())
		{
			purchases.add(info);
			ConnectionService.getConnection().heartbeat.submitGooglePlayPurchase(info);
		}
	}

	@Override
	public final void onPurchaseError(final String sku, final String message)
	{
		// Only the first stored purchase with the failing sku is consumed; onConsumeFinished
		// removes it once consumption succeeds.
		for (Purchase purchase : purchases)
		{
			if (purchase.sku.equals(sku))
			{
				billingHelper.consume(purchase, this);
				break;
			}
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onConsumeFinished(final Purchase purchase, final BillingResult result)
	{
		// A failed consume leaves the purchase in the list, so a later onPurchaseError for that
		// sku tries again.
		if (result.isSuccess())
			purchases.remove(purchase);
	}

	@Override
	public void onStart()
	{
    	((MainApplication) getApplication()).trackScreen("InhabitantHasToPayActivity");
		super.onStart();		
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while openInviteCount is above zero.
		if (DataManager.getInstance().openInviteCount <= 0)
			super.onBackPressed();
	}
	
	public void showTransactions(final View view)
	{
	    Intent intent = new Intent(this, BankTransactionsListActivity.class);
	    startActivity(intent);
	}
	
	public void logout(final View view)
	{
		// Passes a null FragmentActivity together with this class's log tag.
		DataManager.getInstance().logoutFromServer((FragmentActivity) null, logTag);
	}
	
	@Override
	public final void refreshSubscription()
	{
		TextView details = (TextView) findViewById(R.id.payment_subscription_text);
		details.setText(DataManager.getInstance().profileName);
		// Refreshes the subscription text, and closes the screen once DataManager reports no open
		// invites.
		if (!DataManager.getInstance().hasOpenInvites())
			finish();
	}

	@Override
	public final void onAmazonPaymentReceived(final String originId, final String receiptId, final String moreInfo)
	{
		// Nothing to do here.
	}
	
	@Override
	public void onClick(final View view)
	{
		// Tapping a row flips its radio. Flipping to checked runs the group listener, which
		// unchecks the others; flipping to unchecked can leave the group with nothing selected.
		if (view == googlePlayLayout)
			googlePlayRadio.setChecked(!googlePlayRadio.isChecked());
		else if (view == creditCardLayout)
			creditCardRadio.setChecked(!creditCardRadio.isChecked());
		else if (view == paysafecardLayout)
			paysafecardRadio.setChecked(!paysafecardRadio.isChecked());
		else if (view == sofortLayout)
			sofortRadio.setChecked(!sofortRadio.isChecked());
		else if (view == mpsLayout)
			mpsRadio.setChecked(!mpsRadio.isChecked());
		else if (view == dailyLayout)
			dayAccountRadio.setChecked(!dayAccountRadio.isChecked());
		else if (view == weeklyLayout)
			weekAccountRadio.setChecked(!weekAccountRadio.isChecked());
		else if (view == weeklyAboLayout)
			weekAboRadio.setChecked(!weekAboRadio.isChecked());
		else if (view == monthlyLayout)
			monthAccountRadio.setChecked(!monthAccountRadio.isChecked());
	}
}
