/*
 * Lets the user pick a player count, a stake level and, for stakes above zero, a kind, then asks
 * the shared game client to join a table whose code is built from these choices, or to enter
 * random assignment. The highlight methods restyle each button group and also record the chosen
 * index that open() later reads. While a request is pending, the opening flag blocks repeat taps.
 * The activity registers itself as status listener and, on the first status callback, closes the
 * progress dialog, unregisters and finishes.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;

public class MauMauOpenTableActivity extends Activity implements GameServiceClient.StatusListener {
	private static final String className = MauMauOpenTableActivity.class.getName();
	/**
	 * Indexes 0 to 2 match the numeric tags parsed in the select handlers and the switch cases in
	 * the highlight methods.
	 */
	private final Button[] amountButtons = new Button[3];
	private final Button[] playerNumberButtons = new Button[3];
	
	private Button kindLeftButton;
	private Button kindRightButton;
	
	private LinearLayout kindLayout;
	
	/**
	 * Set once a join or random-list request is sent and not reset here, since the status callback
	 * finishes the activity.
	 */
	private boolean opening;
	private ProgressDialog progressDialog;

	private int selectedPlayerNumber, selectedAmount, selectedKind;

	private GameServiceClient tableData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maumau_open_table);
		
		// The same shared client instance receives the listener registration and every join
		// request from this screen.
		tableData = DataManager.getInstance().phoenixGameC;
		
		this.amountButtons[0] = (Button) this.findViewById(R.id.maumau_open_table_select_amount0);
		this.amountButtons[1] = (Button) this.findViewById(R.id.maumau_open_table_select_amount1);
		this.amountButtons[2] = (Button) this.findViewById(R.id.maumau_open_table_select_amount2);

		this.playerNumberButtons[0] = (Button) this.findViewById(R.id.maumau_open_table_select_playerNumber0);
		this.playerNumberButtons[1] = (Button) this.findViewById(R.id.maumau_open_table_select_playerNumber1);
		this.playerNumberButtons[2] = (Button) this.findViewById(R.id.maumau_open_table_select_playerNumber2);

		this.kindLayout = (LinearLayout) this.findViewById(R.id.maumau_open_table_select_kind_layout);
		this.kindLayout.setVisibility(View.GONE);

		this.kindLeftButton = (Button) this.findViewById(R.id.maumau_open_table_select_kind0);
		this.kindLeftButton.setText(getString(R.string.maumau_game_points, 10));
		
		this.kindRightButton = (Button) this.findViewById(R.id.maumau_open_table_select_kind1);

		// Defaults are the first stake, the first player count and the left kind; the left kind
		// label was already set to 10 points, which matches player index 0.
		this.highlightAmount(0);
		this.highlightPlayerNumber(0);
		this.highlightKind(0);
		
		this.opening = false;
	}

	@Override
	protected void onResume() {
		// set activity
		DataManager.getInstance().setCurrentActivity(this);
		
		// A lost connection takes precedence: it logs out and skips the open-invites check.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) this);
		}

		super.onResume();
	}

	public void selectPlayerNumber(View v) {
		// The tag is a numeric string index; a non-numeric tag throws NumberFormatException.
		int playerNumber = Integer.parseInt((String) v.getTag());
		this.highlightPlayerNumber(playerNumber);

		// Index 0 gives 10 points, 1 gives 17 and any other index 25; the figure only changes the
		// left kind label text.
		int points = 0;
		switch (playerNumber) {
			case 0 :
				points = 10;
				break;
			case 1 :
				points = 17;
				break;
			default :
				points = 25;
				break;
		}

		this.kindLeftButton.setText(getString(R.string.maumau_game_points, points));
	}

	public void selectAmount(View v) {
		int amount = Integer.parseInt((String) v.getTag());
		this.highlightAmount(amount);
		// Kind is offered only for stakes above index 0. Hiding it does not reset selectedKind,
		// but the zero-stake path of open() never reads it.
		this.kindLayout.setVisibility( (amount == 0) ? View.GONE : View.VISIBLE);
	}

	public void selectKind(View v) {
		int type = Integer.parseInt((String) v.getTag());
		this.highlightKind(type);
	}

	private void highlightKind(int type) {
		// Every button is reset to its normal background first, so only the chosen one shows
		// pressed; an index outside the cases leaves none pressed but is still stored.
		this.kindLeftButton.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
		this.kindRightButton.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);

		switch (type) {
			case 0 : {
				this.kindLeftButton.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
				break;
			}
			case 1 : {
				this.kindRightButton.setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
				break;
			}
		}
		selectedKind = type;
	}

	private void highlightAmount(int amount) {
		this.amountButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
		this.amountButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter);
		this.amountButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);

		switch (amount) {
			case 0 : {
				this.amountButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
				break;
			}
			case 1 : {
				this.amountButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter_pressed);
				break;
			}
			case 2 : {
				this.amountButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
				break;
			}
		}
		selectedAmount = amount;
	}

	private void highlightPlayerNumber(int playerNumber) {
		this.playerNumberButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft);
		this.playerNumberButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter);
		this.playerNumberButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright);

		switch (playerNumber) {
			case 0 : {
				this.playerNumberButtons[0].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonleft_pressed);
				break;
			}
			case 1 : {
				this.playerNumberButtons[1].setBackgroundResource(R.drawable.maumau_app_table_row05_buttoncenter_pressed);
				break;
			}
			case 2 : {
				this.playerNumberButtons[2].setBackgroundResource(R.drawable.maumau_app_table_row05_buttonright_pressed);
				break;
			}
		}
		selectedPlayerNumber = playerNumber;
	}
	
	@SuppressWarnings("deprecation")
	public void open(View v) {
		
		if(!opening) {
			//wenn unsichtbar oder noch wenig geld bei selber kosten
			if (DataManager.getInstance().isInvisible() || (DataManager.getInstance().isRegularUser() && selectedAmount == 0)) {
				if (selectedAmount == 0) {
					opening = true;
					try {
						// A failing dialog is swallowed, so the request is still sent.
						progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
					} catch (Exception e) {
				}	
					tableData.addStatusListener(this);
					// On stake 0 the table code is 1 plus the player index, giving 1 to 3.
					tableData.sendJoinTable(1 + (selectedPlayerNumber));
				} else {
					// Stake 1 needs 250 and stake 2 needs 500, compared with getTotalUnread. If
					// the value falls short, the payment provider screen opens with the shortfall,
					// e.g. 500 - 320 = 180, and no request is sent.
					int t2 = (selectedAmount == 1) ? 250 : 500;
					int difference = t2 - DataManager.getInstance().getTotalUnread();
					if (difference > 0) {
						Intent i = new Intent(this, SelectPaymentProviderActivity.class);
						
						i.putExtra("needed", DataManager.formatCreditsCr(difference));
						i.putExtra("value", String.valueOf(difference));
						
						startActivity(i);
						
						} else {
							opening = true;
							try {
								progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
							} catch (Exception e) {
						}
							tableData.addStatusListener(this);
							// The table code starts at 4 plus the player index. Stake 2 adds 9 for
							// kind 1 or 3 otherwise, and stake 1 adds 6 for kind 1 or 0 otherwise.
							// Example: player index 1, stake 2, kind 1 gives 4 + 1 + 9 = 14.
							int tt =4 + (selectedPlayerNumber);
							if (selectedAmount == 2)
								tt += (selectedKind == 1) ? 9 : 3;
							else {
								tt += (selectedKind == 1) ? 6 : 0;
							}
							tableData.sendJoinTable(tt);
						}
					}
			}else {
				DataManager.getInstance().openAdvantages(R.string.Advantage_LiveMauMau, this);
			}
		}
	}
	
	public void automatic(View v) {
		if(!opening) {
			opening = true;
			// Dialog, listener registration and request share one try block, so an exception
			// silently skips the remaining steps.
			try {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
				tableData.addStatusListener(this);
				tableData.sendEnterRandomList();
			} catch (Exception e) {
				// ignore exception
			}
		}
	}
	
	public void back(View v) {
		finish();
	}
	
	@Override
	public final void onStatusChanged(int status) {
		// The status value is not inspected: any callback dismisses the dialog if present, removes
		// the listener and finishes the activity.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// ignore
	}
		tableData.removeStatusListener(this);
		finish();
	}

	/**
	 * Tracks the simple class name after the last dot, e.g. MauMauOpenTableActivity, as the screen
	 * name.
	 */
	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen(className.substring(className.lastIndexOf(".") + 1));
		
		super.onStart();
	}

}
