/*
 * Shows one tournament bracket in a one-row list and lets the player join it or knock on a team in
 * it. onCreate looks up the bracket in the shared CanastaClient using the "tournamentid" extra.
 * onResume registers the activity as a client listener unless the connection is down or invites
 * are open, and onStop removes it. join, joinTeam and the knock dialog's cancel button write into
 * client.outputBuffer and client.output and then call sendPacket. onClientEvent and onKnock react
 * to incoming events by dismissing the progress dialog and switching the visibility of the two
 * buttons.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.canasta.data.Bracket;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class CanastaDetailTournamentActivity extends Activity implements CanastaClient.ClientListener, CanastaTournamentAdapter.KnockListener {
	@SuppressWarnings("unused")
	private static final String TAG = CanastaDetailTournamentActivity.class.getName();
	//***************************************************************************
	// Data
	//***************************************************************************
	private Bracket tournament;
	private CanastaClient client;
	private ProgressDialog progressDialog;
	private ListView listView;
	private CanastaTournamentAdapter adapter;
	private Button joinButton;
	private Button joinTeamButton;
	/**
	 * Team owner name from the last onKnock call; joinTeam and its cancel button send it with the
	 * bracket id, and it is null until onKnock has run.
	 */
	private String owner;
	
	//***************************************************************************
	// Activity Methods
	//***************************************************************************
	
	@Override
	public void onCreate( final Bundle savedInstanceState ){
		
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.canasta_detail_tournament );
		// The id defaults to -1 when the extra is absent; whatever the id, a null bracket from
		// getTournament ends the activity below.
		final int tournamentId = getIntent().getIntExtra("tournamentid", -1);
		client = DataManager.getInstance().canastaGame;
		tournament = client.getTournament(tournamentId);
		
		if( tournament == null )
			finish();
		else {
			// The adapter takes a list, so the single bracket is wrapped in a one-element Vector.
			final Vector<Bracket> vec = new Vector<Bracket>();
			vec.add(tournament);

			listView = (ListView) findViewById(R.id.canasta_tournament_listView);

			adapter = new CanastaTournamentAdapter(this,
					R.layout.canasta_tournamentlist_entry, false, vec);

			adapter.listener = this;
			listView.setAdapter(adapter);
			
			joinButton = (Button) findViewById(R.id.canasta_detail_tournament_button_join);
			joinTeamButton = (Button) findViewById(R.id.canasta_detail_tournament_button_join_team);
		}
		
		return;
	}
	
	@Override
	public void onStart() {

		((MainApplication) getApplication()).trackScreen("CanastaDetailTournamentActivity");
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		client.removeClientListener(this);
		super.onStop();
	}
	
	@Override
	protected void onResume(){
		DataManager.getInstance().setCurrentActivity(this);
		if(ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if(DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) this);
		} else {		
			// The listener is added only on this branch, so events reach this screen only while
			// connected and with no open invites; onStop removes it in every case.
			client.addClientListener(this);
			updateButtons();
		}
		
		super.onResume();	
	}
		 	     
	/**
	 * Joining follows three paths. An invisible user goes to payment when teamSize is nonzero and
	 * above getTotalUnread, and joins otherwise. Any other user joins only when teamSize is 0 and
	 * otherwise gets the advantages screen. Example: teamSize 300 with 100 unread gives a
	 * shortfall of 200, passed as the formatted "needed" and the raw "value".
	 */
	public void join(View view) {
		
		boolean join = false;
		
		if(DataManager.getInstance().isInvisible()) {
			if(tournament.teamSize != 0 && tournament.teamSize > DataManager.getInstance().getTotalUnread()) {
				Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
				intent.putExtra("needed", DataManager.getInstance().formatCreditsCr(tournament.teamSize - DataManager.getInstance().getTotalUnread()));
				intent.putExtra("value", tournament.teamSize - DataManager.getInstance().getTotalUnread() + "");
				startActivity(intent);
			} else {
				join = true;
			}
		} else if (tournament.teamSize == 0) {
			join = true;
		} else {
			DataManager.getInstance().openAdvantages(R.string.Advantage_LiveCanasta, this);	
		}		
		
		if(join) {
			final User currentUser = DataManager.getInstance().getCurrentUser();
			// Nothing is sent without a current user whose id is non-negative, and no feedback is
			// shown in that case.
			if (currentUser != null && currentUser.id >= 0) {
				try {
					progressDialog = ProgressDialog.show(this, "", getString(R.string.status_registering), true);
					// Resetting the shared buffer first means packet 660 carries only the bracket
					// id; a failure anywhere here dismisses the dialog just shown.
					client.outputBuffer.reset();
					client.output.writeInt(tournament.bracketId);
					client.sendPacket(660);
					new StringBuilder("CanastaClient: > sendJoinTournament ").append(tournament.name);
				} catch (final Exception e) {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			}
		}
	}

	public void back(View view) {

		this.finish();
	}

	//***************************************************************************
	// Helper
	//***************************************************************************
	
	private void updateButtons() {

		// The join button appears only for a bracket that is not active and whose size is at most
		// 1.
		joinButton.setVisibility(!tournament.active && tournament.size <= 1 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	//***************************************************************************
	// Client Events
	//***************************************************************************

	@Override
	public final void onClientEvent(final int eventId) {
		
		if (eventId == 640) {
			// progressDialog is null until join or joinTeam has run, so the dismiss is guarded;
			// events 640 and 760 end the waiting state, while 620 only refreshes.
			try { progressDialog.dismiss(); } catch( final Exception e ) { }
			updateButtons();
		} else if (eventId == 620) {
			updateButtons();
		} else if (eventId == 760) {
			try { progressDialog.dismiss(); } catch( final Exception e ) { }
			updateButtons();
		}
		
		// Sicherstellen dass bei Turnierende der Anklopfen-Button weg ist
		if (tournament.finished) {
			joinTeamButton.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}		

	// In TeamTurnier anklopfen
	public void joinTeam(View view) {
		// The button stays hidden while knocking and comes back only if sending fails or onKnock
		// shows it again.
		joinTeamButton.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.status_knocking));
		progressDialog.setCancelable(false);
		// Cancel sends packet 780 with the same bracket id and owner as the knock, skips the send
		// once the bracket is finished, and closes the dialog either way.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			// Anklopfen unterbrechen
			@Override
			public final void onClick(final DialogInterface dialog, int which) {
				if (!tournament.finished) {
					try {
						client.outputBuffer.reset();
						client.output.writeInt(tournament.bracketId);
						client.output.writeUTF(owner);
						client.sendPacket(780);
						new StringBuilder("CanastaClient: > sendStopKnockOnTeam ").append(tournament.name).append(", owner: ").append(owner);
					} catch( final Exception e ) { }
				}
				try { dialog.dismiss(); } catch( final Exception e ) { }
			}
		});

		progressDialog.show();
		// The knock itself is packet 770 with bracket id and owner; on failure the dialog closes
		// and the button returns.
		try {
			client.outputBuffer.reset();
			client.output.writeInt(tournament.bracketId);
			client.output.writeUTF(owner);
			client.sendPacket(770);
			new StringBuilder("CanastaClient: > sendKnockOnTeam ").append(tournament.name).append(", owner: ").append(owner);
		} catch( final Exception e ) {
			progressDialog.dismiss();
			joinTeamButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onKnock(String ownerTeam) {
		new StringBuilder("knockOnTeam: ").append(tournament.active).append(", ").append(tournament.roundLimit).append(", ").append(tournament.finished);
		// The knock button is offered only for an active, unfinished bracket whose roundLimit is
		// 2; the text and owner are updated even when the button stays hidden.
		boolean visible = tournament.active && tournament.roundLimit == 2 && !tournament.finished;
		joinTeamButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		joinTeamButton.setText(getString(R.string.participate_team,ownerTeam));
		owner = ownerTeam;
	}
}
