package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;

/**
 * The table opening activity.
 */
public class KnobelOpenTableActivity extends Activity implements GameServiceClient.StatusListener {
	/**
	 * The name of this class.
	 */
	@SuppressWarnings("unused")
	private static final String	TAG						= KnobelOpenTableActivity.class.getName();

	/**
	 * The game client to send actions to.
	 */
	private GameServiceClient		gameManager;

	/**
	 * A progress dialog shown while the table is opening.
	 */
	private ProgressDialog			progressDialog;
	
	/**
	 * Flag whether a create or join action is currently running to prevent user from clicking twice.
	 */
	private boolean					opening;

	/**
	 * The selected index of the amount selection.
	 */
	private int						amountIndex;
	/**
	 * Selected index 0 to 2 of the player number buttons; open() uses it to build the table kind
	 * it sends.
	 */
	private int						playerNumberIndex;
	/**
	 * Three buttons per row, matching the three tag indices 0 to 2 used by the selection handlers.
	 */
	private final Button[]			amountButtons		= new Button[3];
	private final Button[]			playerNumberButtons	= new Button[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knobel_open_table);

		gameManager = DataManager.getInstance().phoenixGameA;

		amountButtons[0] = (Button) findViewById(R.id.knobel_open_table_select_amount0);
		amountButtons[1] = (Button) findViewById(R.id.knobel_open_table_select_amount1);
		amountButtons[2] = (Button) findViewById(R.id.knobel_open_table_select_amount2);
		playerNumberButtons[0] = (Button) findViewById(R.id.knobel_open_table_select_playerNumber0);
		playerNumberButtons[1] = (Button) findViewById(R.id.knobel_open_table_select_playerNumber1);
		playerNumberButtons[2] = (Button) findViewById(R.id.knobel_open_table_select_playerNumber2);

		// Index 0 is selected in both rows by default, so open() has valid indices before the
		// first tap.
		highlightAmount(0);
		highlightPlayerNumber(0);

		opening = false;
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		// On a lost connection the user is logged out instead of being shown invites.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else {
			// see if any invites have to be displayed
			if (DataManager.getInstance().hasOpenInvites()) {
				DataManager.getInstance().showPaymentActivity((Context) this);
			}
		}

		super.onResume();
	}

	/*
	 * Handlers for the selection between different table values.
	 */

	public void selectPlayerNumber(View v) {
		// The button tag must be a numeric string; anything else, including a null tag, throws
		// NumberFormatException.
		final int index = Integer.parseInt((String) v.getTag());
		highlightPlayerNumber(index);
	}

	/*
	 * Handlers for the selection between different table values.
	 */

	public void selectAmount(View v) {
		final int index = Integer.parseInt((String) v.getTag());
		highlightAmount(index);
	}

	/**
	 * Highlight the amount button pushed by the user.
	 */

	private void highlightAmount(int i) {
		// clear old selection
		amountButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
		amountButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
		amountButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);

		// set pressed as selection
		switch (i) {
		// All three backgrounds are reset first, so exactly one button is pressed for 0 to 2. Any
		// other index leaves none pressed but is still stored.
		case 0:
			amountButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
			break;
		case 1:
			amountButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);
			break;
		case 2:
			amountButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
			break;
		}

		amountIndex = i;
	}

	private void highlightPlayerNumber(int i) {
		playerNumberButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
		playerNumberButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
		playerNumberButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);

		// set pressed as selection
		switch (i) {
		case 0:
			playerNumberButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
			break;
		case 1:
			playerNumberButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);
			break;
		case 2:
			playerNumberButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
			break;
		}

		playerNumberIndex = i;
	}

	/**
	 * Open a new table.
	 */

	public void open(View v) {
		// While a request is pending, further taps are ignored. The flag is not cleared here;
		// onStatusChanged closes the activity instead.
		if (!opening) {
			if (!DataManager.getInstance().isInvisible() && (!DataManager.getInstance().isRegularUser() || amountIndex != 0)) {
				// show alert about the restrictions
				DataManager.getInstance().openAdvantages(R.string.Advantage_LiveKnobel, this);
			} else {
				if (amountIndex == 0) {
					// normal table, open directly
					opening = true;

					// display a progress dialog
					try {
						// A failure to show the dialog is swallowed so that the table request is
						// still sent.
						progressDialog = ProgressDialog.show(KnobelOpenTableActivity.this, "", getString(R.string.status_opening_table), true);
					} catch (Exception e) {
					}

					// start the table creation, add status listener to be
					// notified if action failed
					gameManager.addStatusListener(this);
					// The listener is added before sending so that a quick failure reply is not
					// missed. Free tables use kinds 1 to 3, one per player number.
					gameManager.sendJoinTable(playerNumberIndex + 1);
				} else {
					// pheniga table, check if player has enough credits
					final int missing = (amountIndex == 1 ? 250 : 500) - DataManager.getInstance().getTotalUnread();
					// Required credits are 250 or 500 minus getTotalUnread: for example 500 - 320
					// = 180 missing, which leads to the payment screen with 180.
					if (missing <= 0) {
						opening = true;

						// display a progress dialog
						try {
							progressDialog = ProgressDialog.show(KnobelOpenTableActivity.this, "", getString(R.string.status_opening_table), true);
						} catch (Exception e) {
						}

						// start the table creation, add status listener to be
						// notified if action failed
						gameManager.addStatusListener(this);
						// Paid table kinds are 4 to 6 for amount 1 and 7 to 9 for amount 2; amount
						// 2 with player index 1 gives 1 + 4 + 3 = 8.
						gameManager.sendJoinTable(playerNumberIndex + 4 + (amountIndex == 2 ? 3 : 0));
					} else {
						// insufficient credits in user account, activate
						// credits payment
						final Intent intent = new Intent(KnobelOpenTableActivity.this, SelectPaymentProviderActivity.class);
						// The missing amount is passed both as formatted credits and as a raw
						// number string.
						intent.putExtra("needed", DataManager.getInstance().formatCreditsCr(missing));
						intent.putExtra("value", String.valueOf(missing));
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Enter the random assignment queue to be automatically assigned to a game.
	 */

	public void automatic(View v) {
		if (!opening) {
			opening = true;
			// display a progress dialog
			try {
				progressDialog = ProgressDialog.show(KnobelOpenTableActivity.this, "", getString(R.string.status_automatic_assign), true);

				// start the table creation, add status listener to be notified
				// if action failed
				gameManager.addStatusListener(this);

				gameManager.sendEnterRandomList();
			} catch (Exception e) {
			}
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onStatusChanged(int status) {
		try {
			// progressDialog is null if showing it failed; the catch absorbs that.
			progressDialog.dismiss();
		} catch (Exception e) {
		}

		// Any status, success or failure, removes this listener and closes the screen, so later
		// changes never reach a finished activity.
		gameManager.removeStatusListener(this);
		finish();
	}

	@Override
	protected void onStart() {
		final MainApplication app = (MainApplication) KnobelOpenTableActivity.this.getApplication();
		app.trackScreen("KnobelOpenTableActivity");

		super.onStart();
	}

}
