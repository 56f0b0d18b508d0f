/*
 * Lets the player pick a stake and a player count from two rows of three buttons, then open a
 * table or ask for an automatic one. Each button's tag gives an index from 0 to 2, which
 * highlightAmount or highlightPlayerNumber stores and marks as pressed. open turns both indices
 * into one table code for client.openTable, or sends the player to payment or to the advantages
 * screen. The busy flag blocks a second request once one is sent. onTableOpened arrives while the
 * activity is registered as a TableOpenListener, between onResume and onStop, and closes both the
 * dialog and the screen.
 */
package de.jaltavik.mobile.android.base.canasta;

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

public class CanastaOpenTableActivity extends Activity implements CanastaClient.TableOpenListener{
	@SuppressWarnings("unused")
	private static final String TAG = CanastaOpenTableActivity.class.getName();
	//***************************************************************************
	// Data
	//***************************************************************************
	private CanastaClient client;
	/**
	 * Index 0–2 of the pressed amount button: in open, 0 needs no credits, 1 needs 250 and 2 needs
	 * 500.
	 */
	private int selectedAmount;
	/**
	 * Index 0–2 of the pressed player-number button, offset in open to build the table code.
	 */
	private int selectedPlayerNumber;	
	private ProgressDialog progressDialog;
	/**
	 * Set once a request is sent and cleared only in onCreate, so each instance sends at most one
	 * open or automatic request.
	 */
	private boolean busy;
	private final Button amountButtons[] = new Button[3];
	private final Button playerNumberButtons[] = new Button[3];

	//***************************************************************************
	// Activity Methods
	//***************************************************************************
	
	@Override
	public void onCreate( final Bundle savedInstanceState ){
		
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.canasta_open_table );
		
		client = DataManager.getInstance().canastaGame;
		
		amountButtons[0] = (Button)findViewById( R.id.canasta_open_table_select_amount0 );
		amountButtons[1] = (Button)findViewById( R.id.canasta_open_table_select_amount1 );
		amountButtons[2] = (Button)findViewById( R.id.canasta_open_table_select_amount2 );
		
		playerNumberButtons[0] = (Button)findViewById( R.id.canasta_open_table_select_playerNumber0 );
		playerNumberButtons[1] = (Button)findViewById( R.id.canasta_open_table_select_playerNumber1 );
		playerNumberButtons[2] = (Button)findViewById( R.id.canasta_open_table_select_playerNumber2 );
		
		// Starts with the first button of each row selected, matching the zero defaults of the two
		// fields.
		highlightAmount(0);
		highlightPlayerNumber(0);

		busy = false;
	}
	
	@Override
	protected void onResume(){
		DataManager.getInstance().setCurrentActivity(this);
		if(ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if(DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) this);
		} else {		
			// The listener is registered only when connected and with no open invites; onStop
			// removes it in every case.
			client.addTableOpenListener(this);
		}
		
		super.onResume();	
	}

	public void selectPlayerNumber( final View view ){
		
		// The tag must be a String holding an integer, otherwise the cast or parseInt throws.
		highlightPlayerNumber( Integer.parseInt( (String) view.getTag() ) );
		return;
	}
	
	public void selectAmount( final View view ){
		
		highlightAmount( Integer.parseInt( (String) view.getTag() ) );
		return;
	}	
	
	//***************************************************************************
	// Helper
	//***************************************************************************
	
	private void highlightAmount( final int amount ){
		
		// All three buttons are reset to unpressed first so only the chosen one looks pressed; an
		// index outside 0–2 leaves none pressed but is still stored.
		amountButtons[0].setBackgroundResource( R.drawable.skat_app_table_row05_buttonleft );
		amountButtons[1].setBackgroundResource( R.drawable.skat_app_table_row05_buttoncenter );
		amountButtons[2].setBackgroundResource( R.drawable.skat_app_table_row05_buttonright );
		
		switch( amount ){
		case 0: amountButtons[0].setBackgroundResource( R.drawable.skat_app_table_row05_buttonleft_pressed ); break;
		case 1: amountButtons[1].setBackgroundResource( R.drawable.skat_app_table_row05_buttoncenter_pressed ); break;
		case 2: amountButtons[2].setBackgroundResource( R.drawable.skat_app_table_row05_buttonright_pressed ); break;
		}
		
		selectedAmount = amount;
		return;
	}
	
	
	
	private void highlightPlayerNumber( final int playerNumber ){
		
		// Same pattern as highlightAmount, applied to the player-number row.
		playerNumberButtons[0].setBackgroundResource( R.drawable.skat_app_table_row05_buttonleft );
		playerNumberButtons[1].setBackgroundResource( R.drawable.skat_app_table_row05_buttoncenter );
		playerNumberButtons[2].setBackgroundResource( R.drawable.skat_app_table_row05_buttonright );
		
		switch( playerNumber ){
		case 0: playerNumberButtons[0].setBackgroundResource( R.drawable.knobel_app_table_row05_buttonleft_pressed ); break;
		case 1: playerNumberButtons[1].setBackgroundResource( R.drawable.knobel_app_table_row05_buttoncenter_pressed ); break;
		case 2: playerNumberButtons[2].setBackgroundResource( R.drawable.knobel_app_table_row05_buttonright_pressed ); break;
		}
		
		selectedPlayerNumber = playerNumber;
		return;
	}
	
	public void open(final View view) {
	
		if (!busy) {
			
			boolean open = false;
			// An invisible user may open at any amount, a regular user only at the free amount;
			// everyone else sees the advantages screen.
			if(DataManager.getInstance().isInvisible() || (DataManager.getInstance().isRegularUser() && selectedAmount==0)) {
				open = true;
			} else {
				DataManager.getInstance().openAdvantages(R.string.Advantage_LiveCanasta, this);
			}
			
			if(open) {
				if (selectedAmount == 0) {
					
					busy = true;
					
					try {
						progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
					} catch (final Exception e) { }
					
					// Free tables use codes 1–3 for player-number index 0–2.
					client.openTable(selectedPlayerNumber + 1);

				} else {
					// Paid tables need 250 or 500 credits measured against getTotalUnread; with
					// 500 needed and 120 available, 380 goes to the payment screen as the
					// formatted "needed" and the raw "value".
					int credits = 250;
					if(selectedAmount == 2) credits = 500;
					int needed = credits - DataManager.getInstance().getTotalUnread();
					if(needed<=0) {
						busy=true;
						try {
							progressDialog = ProgressDialog.show(this, "", getString(R.string.status_opening_table), true);
						} catch (final Exception e) { }						
						// Codes 4–6 are used for amount 1 and 7–9 for amount 2; index 2 at amount
						// 2 gives 2 + 4 + 3 = 9.
						client.openTable(selectedPlayerNumber + 4 + (selectedAmount==2 ? 3 : 0));
					} else {
						Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
						intent.putExtra("needed", DataManager.getInstance().formatCreditsCr(needed));
						intent.putExtra("value", ""+needed);
						startActivity(intent);
					}
				}
			}
		}
	
	}

	public void automatic(final View view) {
	
		if (!busy) {
			
			busy = true;
			
			// busy stays set even if showing the dialog or sending the request throws, because the
			// exception is swallowed.
			try {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
				client.requestAutomaticTable();
			} catch (final Exception e) { }
		}
	}

	public void back(final View view) {

		this.finish();
	}

	  //***************************************************************************
	  // Client Events
	  //***************************************************************************

	  // Tisch wurde geoeffnet
	@Override
	public final void onTableOpened() {

		try {
			// progressDialog is null if this instance never sent a request, and the catch covers
			// that case.
			progressDialog.dismiss();
		} catch (final Exception e) { }

		this.finish();
	}
	  
	//***************************************************************************
	// Activity Methods
	//***************************************************************************

	@Override
	public void onStart() {

		((MainApplication) getApplication()).trackScreen("CanastaOpenTableActivity");
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		client.removeTableOpenListener(this);
		super.onStop();
	}
}
