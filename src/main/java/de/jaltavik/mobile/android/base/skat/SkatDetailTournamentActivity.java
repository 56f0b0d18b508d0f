/*
 * Shows one tournament round with its header data and up to ten entry rows, and lets the user
 * register for it. onCreate finds the Round whose id matches the "tournamentid" extra among the
 * manager's tournaments and finishes when none matches. onResume subscribes to the manager and
 * redraws, and onStop unsubscribes. join sends request 140, and onRequestDone redraws on 140 or
 * 130 but closes the registration spinner only on 140.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.skat.data.Round;

public class SkatDetailTournamentActivity extends Activity implements SkatManager.RequestObserver
{
	@SuppressWarnings("hiding")
	private final static String TAG = SkatDetailTournamentActivity.class.getName();
	
	private SkatManager controller;
	private ProgressDialog progressDialog;
	private Round tournament;
	private TextView headerText;
	private TextView player1Text;
	private TextView player2Text;
	private TextView player3Text;
	private TextView player4Text;
	private TextView player5Text;
	private TextView player6Text;
	private TextView player7Text;
	private TextView player8Text;
	private TextView player9Text;
	private TextView player10Text;
	private Button joinButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skat_detail_tournament);
		int tournamentid = getIntent().getIntExtra("tournamentid", -1);
		controller = DataManager.getInstance().skatGame;
		tournament = null;
		// Linear search in which the first round with a matching id wins; a missing extra searches
		// for -1.
		for (int i = 0; i < controller.tournaments.size(); i++)
		{
			if ((controller.tournaments.get(i)).id == tournamentid)
			{
				tournament = controller.tournaments.get(i);
				break;
			}
		}
		if (tournament == null)
		{
			finish();
		}
		else
		{
			// Views are looked up only when a round was found.
			headerText = (TextView) findViewById(R.id.skat_detail_tournament_header);
			player1Text = (TextView) findViewById(R.id.skat_detail_tournament_player1);
			player2Text = (TextView) findViewById(R.id.skat_detail_tournament_player2);
			player3Text = (TextView) findViewById(R.id.skat_detail_tournament_player3);
			player4Text = (TextView) findViewById(R.id.skat_detail_tournament_player4);
			player5Text = (TextView) findViewById(R.id.skat_detail_tournament_player5);
			player6Text = (TextView) findViewById(R.id.skat_detail_tournament_player6);
			player7Text = (TextView) findViewById(R.id.skat_detail_tournament_player7);
			player8Text = (TextView) findViewById(R.id.skat_detail_tournament_player8);
			player9Text = (TextView) findViewById(R.id.skat_detail_tournament_player9);
			player10Text = (TextView) findViewById(R.id.skat_detail_tournament_player10);
			joinButton = (Button) findViewById(R.id.skat_detail_tournament_button_join);
		}
	}
	
	@Override
	protected void onStart()
	{
		((MainApplication) getApplication()).trackScreen("SkatDetailTournamentActivity");
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		controller.removeObserver(this);
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		// this screen is the current one
		DataManager.getInstance().setCurrentActivity(this);
		if (ConnectionService.getConnection().isDisconnected())
		{
			DataManager.getInstance().logout();
		}
		else if (DataManager.getInstance().hasOpenInvites() == true)
		{
			DataManager.getInstance().showPaymentActivity((Context) this);
		}
		else
		{
			controller.addObserver(this);
			updateViews();
		}
		super.onResume();
	}
	
	/**
	 * When isInvisible is true, registration needs bidCount 0 or at least bidCount unread.
	 * Otherwise the payment screen gets the shortfall, e.g. bidCount 300 with 120 unread gives
	 * 180. When it is false, only rounds with bidCount 0 may be joined, and any other opens the
	 * advantages screen.
	 */
	public void join(View v)
	{
		boolean check = false;
		if (DataManager.getInstance().isInvisible() == true)
		{
			if (tournament.bidCount == 0
				|| tournament.bidCount <= DataManager.getInstance().getTotalUnread())
			{
				check = true;
			}
			else
			{
				Intent a = new Intent(this, SelectPaymentProviderActivity.class);
				a.putExtra("needed", DataManager.formatCreditsCr(tournament.bidCount
					- DataManager.getInstance().getTotalUnread()));
				a.putExtra("value", Integer.toString(tournament.bidCount
					- DataManager.getInstance().getTotalUnread()));
				startActivity(a);
			}
		}
		else if (tournament.bidCount == 0)
		{
			check = true;
		}
		else
		{
			DataManager.getInstance().openAdvantages(R.string.Advantage_LiveSkat, this);
		}
		if (check == true)
		{
			User user = DataManager.getInstance().getCurrentUser();
			// With no current user or a negative level, join does nothing further and shows no
			// message.
			if (user != null && user.level >= 0)
			{
				try
				{
					progressDialog = ProgressDialog.show(this, "", getString(R.string.status_registering), true);
					SkatManager manager = controller;
					Round registerTournament = tournament;
					// The shared buffer is reset first so the request carries only the round id
					// written by writeInt.
					manager.outBuffer.reset();
					manager.outStream.writeInt(registerTournament.id);
					SkatManager.sendTurnierRequest(140, manager.outBuffer);
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	public void back(View v)
	{
		finish();
	}
	
	private void updateViews()
	{
		// Join shows only while the round is not done and seat is at most 2. INVISIBLE keeps the
		// button's space in the layout, unlike GONE.
		joinButton.setVisibility((tournament.isDone == false && tournament.seat <= 2) ? View.VISIBLE : View.INVISIBLE);
		String PLACE = getString(R.string.place);
		// The header has four lines: label, start text, jackpot from tournamentPlaces[0], and
		// bidLevel followed by the player word.
		headerText
			.setText(tournament.label + "\n" + getString(R.string.tournament_start, tournament.buildLabel()) + "\n"
				+ getString(R.string.twothousend_jackpot, DataManager.formatCreditsCr(controller.tournamentPlaces[0]))
				+ "\n" + tournament.bidLevel + " " + getString(R.string.player));
		// Row i shows entry i when bids holds more than i entries and is blank otherwise; entries
		// past the tenth are never shown.
		player1Text.setText(tournament.bids.size() > 0 ? " 1. " + PLACE + "       " + tournament.bids.get(0).getText() : "");
		player2Text.setText(tournament.bids.size() > 1 ? " 2. " + PLACE + "       " + tournament.bids.get(1).getText() : "");
		player3Text.setText(tournament.bids.size() > 2 ? " 3. " + PLACE + "       " + tournament.bids.get(2).getText() : "");
		player4Text.setText(tournament.bids.size() > 3 ? " 4. " + PLACE + "       " + tournament.bids.get(3).getText() : "");
		player5Text.setText(tournament.bids.size() > 4 ? " 5. " + PLACE + "       " + tournament.bids.get(4).getText() : "");
		player6Text.setText(tournament.bids.size() > 5 ? " 6. " + PLACE + "       " + tournament.bids.get(5).getText() : "");
		player7Text.setText(tournament.bids.size() > 6 ? " 7. " + PLACE + "       " + tournament.bids.get(6).getText() : "");
		player8Text.setText(tournament.bids.size() > 7 ? " 8. " + PLACE + "       " + tournament.bids.get(7).getText() : "");
		player9Text.setText(tournament.bids.size() > 8 ? " 9. " + PLACE + "       " + tournament.bids.get(8).getText() : "");
		// No leading space here, so "10." lines up with the three-character " 1." to " 9."
		// prefixes.
		player10Text.setText(tournament.bids.size() > 9 ? "10. " + PLACE + "       " + tournament.bids.get(9).getText() : "");
	}
	
	/**
	 * Request codes other than 140 and 130 are ignored.
	 */
	@Override
	public void onRequestDone(int req)
	{
		if (req == 140)
		{
			// The catch also covers a null field when no registration dialog was shown.
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
			}
			updateViews();
		}
		else if (req == 130)
		{
			updateViews();
		}
	}
}
