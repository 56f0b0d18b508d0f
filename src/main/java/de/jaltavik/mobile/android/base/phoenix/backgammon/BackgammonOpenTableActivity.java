/*
 * Lets the user pick a backgammon table type and ask the shared game service to open or join it.
 * The button handlers parse each button's View tag into one of five int selection fields, and
 * refreshButtonStates() redraws the pressed backgrounds and the visible sub-layouts from those
 * fields. open() either sends a join request coded from the selection, sends it to the
 * payment-provider screen, or shows the advantages screen. open() and automatic() register this
 * activity as a status listener before sending a request. onStatusChanged() then dismisses the
 * progress dialog, unregisters the listener and finishes.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * Activity for opening a new table
 *
 */
public class BackgammonOpenTableActivity extends Activity implements GameServiceClient.StatusListener
{
	private static final String TAG = BackgammonOpenTableActivity.class.getName();

	/**
	 * Selection state. Each field starts at 0, so the first button of every group is highlighted
	 * until the user picks another. kind 0 means the normal (left) option; any other value means
	 * the price option.
	 */
	private int kind;
	private int priceKind;
	private int normalStake;
	private int singlePlayerStake;
	private int singlePlayerLimit;
	
	/**
	 * Set when a request is sent and never cleared, so further taps on open or automatic do
	 * nothing until the activity finishes.
	 */
	private boolean openingInProgress;
	
    private ProgressDialog progressDialog;
	
	/**
	 * Comes from the DataManager singleton, so it outlives this activity; that is why
	 * onStatusChanged() must remove the listener.
	 */
	private GameServiceClient tableController;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.backgammon_open_table);
		
		tableController = DataManager.getInstance().phoenixGameB;

		normalSelectButton = (Button) findViewById(R.id.backgammon_open_table_select_normal_button);
		priceSelectButton = (Button) findViewById(R.id.backgammon_open_table_select_price_button);

		priceKindLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_price_kind_layout);
		
		threeGamesButton = (Button) findViewById(R.id.backgammon_open_table_select_price_three_games);
		fivePointsButton = (Button) findViewById(R.id.backgammon_open_table_select_price_five_points);
		singleGameButton = (Button) findViewById(R.id.backgammon_open_table_select_price_single_game);

		normalStakeLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_normal_stake_layout);
		
		normalStake250Button = (Button) findViewById(R.id.backgammon_open_table_select_normal_stake_250_button);
		normalStake500Button = (Button) findViewById(R.id.backgammon_open_table_select_normal_stake_500_button);

		singlePlayerStakeLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_singleplayer_stake_layout);

		singlePlayerOneEuroButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_stake_one_euro_per_point);
		singlePlayerTwoEuroButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_stake_two_euro_per_point);

		singlePlayerLimitLayout = (LinearLayout) findViewById(R.id.backgammon_open_table_select_singleplayer_limit_layout);

		limitTenEuroButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_limit_ten_euro);
		limitTwentyEuroButton = (Button) findViewById(R.id.backgammon_open_table_select_singleplayer_limit_twenty_euro);
		
		// Must run after every findViewById above, because it dereferences all the buttons and
		// layouts.
		refreshButtonStates();
		
		openingInProgress = false;
	}
	
	@Override
	protected void onResume()
	{
		DataManager.getInstance().setCurrentActivity(this);
		
	    // A lost connection logs out first. Open invites redirect to the payment screen only while
	    // still connected.
	    if(ConnectionService.getConnection().isDisconnected())
	        DataManager.getInstance().logout();
	    else if(DataManager.getInstance().hasOpenInvites())
	        DataManager.getInstance().showPaymentActivity(this);
		
		super.onResume();
	}
	
	/**
	 * Layout click handler: the tag must be a String holding an int, or parseInt throws. Only this
	 * field changes; the others keep their last value.
	 */
	public void selectKind(View view)
	{
		kind = Integer.parseInt((String) view.getTag());
		
		refreshButtonStates();
	}

	public void selectPriceKind(View view)
	{
		priceKind = Integer.parseInt((String) view.getTag());
		
		refreshButtonStates();
	}
	
	public void selectNormalStake(View view)
	{
		normalStake = Integer.parseInt((String) view.getTag());

		refreshButtonStates();
	}
	
	public void selectSinglePlayerStake(View view)
	{
		singlePlayerStake = Integer.parseInt((String) view.getTag());

		refreshButtonStates();
	}
	
	public void selectSinglePlayerLimit(View view)
	{
		singlePlayerLimit = Integer.parseInt((String) view.getTag());

		refreshButtonStates();	}
	
	private void refreshButtonStates()
	{
		// Both buttons are first reset to unpressed, because the background set by the previous
		// selection would otherwise stay.
		normalSelectButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
		priceSelectButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
		
		if(kind == 0)
		{
			normalSelectButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);

			// INVISIBLE keeps the hidden rows' space in the layout, so the screen does not shift
			// when switching kinds.
			priceKindLayout.setVisibility(View.INVISIBLE);
			
			normalStakeLayout.setVisibility(View.INVISIBLE);
			singlePlayerStakeLayout.setVisibility(View.INVISIBLE);
			singlePlayerLimitLayout.setVisibility(View.INVISIBLE);
		
		}
		else
		{
			priceSelectButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
			
			priceKindLayout.setVisibility(View.VISIBLE);

			threeGamesButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
			fivePointsButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter);
			singleGameButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
			
			// A priceKind outside 0 to 2 matches no case and leaves the stake layouts as they were
			// last shown.
			switch(priceKind)
			{
			// Cases 0 and 1 differ only in which price button is pressed; both show the shared
			// normal-stake choice, where any nonzero normalStake highlights the 500 button.
			case 0:
				threeGamesButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);

				normalStakeLayout.setVisibility(View.VISIBLE);
				singlePlayerStakeLayout.setVisibility(View.INVISIBLE);
				singlePlayerLimitLayout.setVisibility(View.INVISIBLE);

				normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
				normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
				
				if(normalStake == 0)
					normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
				else
					normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);

				break;
			case 1:
				fivePointsButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttoncenter_pressed);
				
				normalStakeLayout.setVisibility(View.VISIBLE);
				singlePlayerStakeLayout.setVisibility(View.INVISIBLE);
				singlePlayerLimitLayout.setVisibility(View.INVISIBLE);
				
				normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
				normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
				
				if(normalStake == 0)
					normalStake250Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
				else
					normalStake500Button.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
				
				break;
			case 2:
				singleGameButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
				
				// GONE, unlike INVISIBLE above, removes the normal-stake row's space so the two
				// single-player rows take its place.
				normalStakeLayout.setVisibility(View.GONE);
				singlePlayerStakeLayout.setVisibility(View.VISIBLE);
				singlePlayerLimitLayout.setVisibility(View.VISIBLE);
				
				singlePlayerOneEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
				singlePlayerTwoEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
				
				if(singlePlayerStake == 0)
					singlePlayerOneEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
				else
					singlePlayerTwoEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
				
				limitTenEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft);
				limitTwentyEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright);
				
				if(singlePlayerLimit == 0)
					limitTenEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonleft_pressed);
				else
					limitTwentyEuroButton.setBackgroundResource(R.drawable.bg_app_table_row05_buttonright_pressed);
				
				break;
			}
		}
	
	}
	
	public void open(View view)
	{
		if(!openingInProgress)
		{
			// Users with isInvisible() true always get past this check. Everyone else gets past it
			// only as a regular user choosing kind 0; all other cases open the advantages screen
			// instead.
			if(!DataManager.getInstance().isInvisible() && (!DataManager.getInstance().isRegularUser() || kind != 0))
			{
				DataManager.getInstance().openAdvantages(R.string.Advantage_LiveBackgammon, this);
				return;
			}
			
			if(kind == 0)
			{
				openingInProgress = true;
                try
                {
                    // Any exception from showing the dialog is ignored, so the request is still
                    // sent; progressDialog may then stay null.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
                }
                catch(Exception e) {}
                
                tableController.addStatusListener(this);
	            tableController.sendJoinTable(1);
			}
			else
			{
				// Price 0 or 1 needs 250 or 500 by normalStake; price 2 needs 1000 or 2000 by
				// singlePlayerLimit. Example: priceKind 2, limit 1 gives 2000; with
				// getTotalUnread() at 500, value becomes 1500, which is still positive, so the
				// payment screen opens. With 2500 it becomes -500, and the table is joined.
				int value = (priceKind < 2) ? ((normalStake == 0) ? 250 : 500) : ((singlePlayerLimit == 0) ? 1000 : 2000);
	
				value -= DataManager.getInstance().getTotalUnread();
				
				if(value <= 0)
				{
					openingInProgress = true;
                    try
                    {
                        progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
                    }
                    catch(Exception e) {}
					
					tableController.addStatusListener(this);
					
					// Join codes: priceKind 0 gives 2 or 3 and priceKind 1 gives 4 or 5, both by
					// normalStake. Otherwise singlePlayerStake 0 gives 6 or 7 and
					// singlePlayerStake 1 gives 8 or 9, by singlePlayerLimit. The normal kind uses
					// code 1.
					int param = -1;
					
					if(priceKind == 0)
						param = (normalStake == 0) ? 2 : 3;
					else if(priceKind == 1)
						param = (normalStake == 0) ? 4 : 5;
					else if(singlePlayerStake == 0)
						param = (singlePlayerLimit == 0) ? 6 : 7;
					else if(singlePlayerStake == 1)
						param = (singlePlayerLimit == 0) ? 8 : 9;
					
					// param stays -1 only when singlePlayerStake is neither 0 nor 1; then no
					// request is sent.
					if(param > 1)
						tableController.sendJoinTable(param);
				}
				else
				{
					// openingInProgress is not set on this path, so the user can tap open again
					// after returning from the payment screen.
					Intent selectIntent = new Intent(this, SelectPaymentProviderActivity.class);
					
					// Werte an die nächste Activity übergeben
					selectIntent.putExtra("needed", DataManager.formatCreditsCr(value));
					
					selectIntent.putExtra("value", String.valueOf(value));
					
					startActivity(selectIntent);
				}
			}
		}
	}
	
	public void automatic(View view)
	{
		if(!openingInProgress)
		{
			openingInProgress = true;

            try
            {
                // Dialog, listener registration and request share one try block. If showing the
                // dialog throws, nothing is sent, but openingInProgress is already true.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
                tableController.addStatusListener(this);
                tableController.sendEnterRandomList();
            }
            catch(Exception e) {}
		}
	}
	
    public void back(View view)
    {
    	finish();
    }

	@Override
	public final void onStatusChanged(int connected)
	{
        // The connected argument is ignored; every status change ends the screen. The catch covers
        // a null progressDialog when showing it had failed.
        try
        {
            progressDialog.dismiss();
        }
        catch(Exception e) {}
		
		// Unregistered before finish so the long-lived controller keeps no reference to this
		// finished activity.
		tableController.removeStatusListener(this);
		
		finish();
	}
	
	/**
	 * View references, all assigned once in onCreate() and read by refreshButtonStates().
	 */
	private LinearLayout priceKindLayout;
	
	private Button normalSelectButton;
	private Button priceSelectButton;
	
	private Button threeGamesButton;
	private Button fivePointsButton;
	private Button singleGameButton;
	
	private LinearLayout normalStakeLayout;
	
	private Button normalStake250Button;
	private Button normalStake500Button;
	
	private LinearLayout singlePlayerStakeLayout;
	
	private Button singlePlayerOneEuroButton;
	private Button singlePlayerTwoEuroButton;
	
	private LinearLayout singlePlayerLimitLayout;

	private Button limitTenEuroButton;
	private Button limitTwentyEuroButton;
	
	@Override
	protected void onStart()
	{
		((MainApplication)getApplication()).trackScreen("BackgammonOpenTableActivity");
		super.onStart();
	}
}
