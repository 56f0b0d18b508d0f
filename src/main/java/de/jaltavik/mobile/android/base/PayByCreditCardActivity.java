/*
 * Collects card holder name, card number, expiry month and year, and CVC for a credit amount
 * passed in the launching intent, then sends them through the connection's heartbeat. onCreate
 * makes this screen the chat state manager's user listener and requests session status; onDestroy
 * removes the registration. send picks charging or registering the card by DataManager.isInvisible
 * and shows a loading dialog. onPaymentResult closes that dialog, or a local exception in send
 * closes it.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * Card payment screen. Once it is set as the room listener, it gets form prefill through
 * onCreditCardData and the payment outcome through onPaymentResult.
 */
public class PayByCreditCardActivity extends Activity implements EventDispatcher.RoomListener {

	private static final String TAG = PayByCreditCardActivity.class.getName();

	private TextView nameView;
	private TextView firstNameView;
	private TextView cardNumberView;
	private TextView monthView;
	private TextView yearView;
	private TextView cvcView;
	private ProgressDialog progressDialog;

	/**
	 * Credits to pay, parsed from the "amount" intent extra; shown formatted in the description
	 * and sent narrowed to short.
	 */
	private int amount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_creditcard);

		// The amount arrives as a string extra, e.g. "500" parses to 500; a missing or non-numeric
		// extra leads to finish().
		String amountString = getIntent().getStringExtra("amount");
		if (amountString == null)
			finish();
		try {
			amount = Integer.parseInt(amountString);
		} catch (Exception e) {
			finish();
		}

		nameView = (TextView) findViewById(R.id.pay_by_creditcard_name);
		firstNameView = (TextView) findViewById(R.id.pay_by_creditcard_firstname);
		cardNumberView = (TextView) findViewById(R.id.pay_by_creditcard_cardnumber);
		monthView = (TextView) findViewById(R.id.pay_by_creditcard_month);
		yearView = (TextView) findViewById(R.id.pay_by_creditcard_year);
		cvcView = (TextView) findViewById(R.id.pay_by_creditcard_cvc2);
		TextView descriptionView = (TextView) findViewById(R.id.pay_by_creditcard_description);
		descriptionView.setText(getString(R.string.pay_amount_by_creditcard, DataManager.getInstance().formatCredits(amount)));

		// Set before the status request so that any listener callback arriving afterwards is
		// delivered to this screen.
		DataManager.getInstance().chatStateManager.userListener = this;
		ConnectionService.getConnection().heartbeat.sendGetSessionStatus();
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().showPaymentActivity(this);

		if (ConnectionService.getConnection().isDisconnected())
			DataManager.getInstance().logout();

		((LinearLayout) findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		super.onResume();
	}

	@Override
	public final void onCreditCardData() {
		// Copies name, first name, card number, month and year from the shared messageDraft; the
		// CVC field is left as typed.
		nameView.setText(DataManager.getInstance().messageDraft.name);
		firstNameView.setText(DataManager.getInstance().messageDraft.firstName);
		cardNumberView.setText(DataManager.getInstance().messageDraft.cardNumber);
		monthView.setText(DataManager.getInstance().messageDraft.month);
		yearView.setText(DataManager.getInstance().messageDraft.year);
	}

	@Override
	public final void onPaymentResult(boolean success, String errorMessage) {
		// Closes the loading dialog opened by send; a failed dismiss still clears the field so the
		// next send starts without one.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception ex) {
				progressDialog = null;
			}
		}
		// On failure the screen stays open with its input so the user can correct it and send
		// again; on success it closes.
		if (!success)
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		else
			finish();
	}

	@Override
	public final void onRedirect(String url) {
		// Opens the given URL with whatever app handles ACTION_VIEW, leaving this screen on the
		// back stack.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	public void send(View view) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through the CVC field's window token before the loading dialog
		// appears.
		mgr.hideSoftInputFromWindow(cvcView.getWindowToken(), 0);

		// Both branches read and encode the same fields; isInvisible only decides whether
		// chargeCreditCard or registerCreditCard receives them.
		if (DataManager.getInstance().isInvisible()) {
			try {
				// Any dialog left from an earlier send is closed first so only one loading dialog
				// is shown.
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
						progressDialog = null;
					} catch (Exception ex) {
						progressDialog = null;
					}
				}
				progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

				String name = nameView.getText().toString().trim();
				String firstName = firstNameView.getText().toString().trim();
				// Month and year must be integers. Non-numeric input throws, and the catch below
				// closes the loading dialog and shows the error.
				short month = (short) Integer.parseInt(monthView.getText().toString().trim());
				short year = (short) Integer.parseInt(yearView.getText().toString().trim());
				// Card number and CVC are joined by a tab, e.g. "1234" and "567" become
				// "1234\t567", and passed through encryptUsername as one string.
				String data = DataManager.getInstance().encryptUsername(this.cardNumberView.getText().toString().trim() + "\t" + cvcView.getText().toString().trim());
				ConnectionService.getConnection().heartbeat.chargeCreditCard(name, firstName, month, year, data, (short) amount);
			} catch (Exception ex) {
				Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
						progressDialog = null;
					} catch (Exception e) {
						progressDialog = null;
					}
				}
			}
		} else {
			try {
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
						progressDialog = null;
					} catch (Exception ex) {
						progressDialog = null;
					}
				}
				progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

				String name = nameView.getText().toString().trim();
				String firstName = firstNameView.getText().toString().trim();
				short month = (short) Integer.parseInt(monthView.getText().toString().trim());
				short year = (short) Integer.parseInt(yearView.getText().toString().trim());
				String data = DataManager.getInstance().encryptUsername(this.cardNumberView.getText().toString().trim() + "\t" + cvcView.getText().toString().trim());
				// Same field handling as the branch above, but the result goes to
				// registerCreditCard.
				ConnectionService.getConnection().heartbeat.registerCreditCard(name, firstName, month, year, data, (short) amount);
			} catch (Exception ex) {
				Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
						progressDialog = null;
					} catch (Exception e) {
						progressDialog = null;
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		((MainApplication) getApplication()).trackScreen("PayByCreditCardActivity");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
			progressDialog = null;
		}
		// Clears the listener only if it still points here, so a screen that registered later
		// keeps its registration.
		if (DataManager.getInstance().chatStateManager.userListener == this)
			DataManager.getInstance().chatStateManager.userListener = null;
		super.onDestroy();
	}

}
