/*
 * Shows the active backgammon tournament, with its title, jackpot, player count and up to ten
 * place prizes, and lets the user register. onResume redraws only when the connection is up and no
 * invites are open. join checks credit the same way as the table screen, but against table.rate.
 * It then needs a current user with an id of at least 0 before it shows a dialog, registers as a
 * status listener and sends the get-games request. onStatusChanged ignores status 6; any other
 * status dismisses the dialog and unregisters, and then status 11 closes the screen while all
 * others redraw.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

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
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;

/**
 * Zeigt die Details des aktiven Backgammon-Turniers und erlaubt die Anmeldung.
 */

public class BackgammonDetailTournamentActivity extends Activity implements GameServiceClient.StatusListener {
	private static final String className = BackgammonDetailTournamentActivity.class.getName();

	// das aktive Turnier
	private Table table;

	// Fortschrittsdialog waehrend der Anmeldung
	private ProgressDialog progressDialog;

	// Referenz auf das Tisch-Verzeichnis
	private GameServiceClient tableManager;

	private TextView headerView;
	private TextView jackpotView;
	private TextView playerNumberView;

	/**
	 * Ten rows filled from table.scores in place order.
	 */
	private TextView player1View;
	private TextView player2View;
	private TextView player3View;
	private TextView player4View;
	private TextView player5View;
	private TextView player6View;
	private TextView player7View;
	private TextView player8View;
	private TextView player9View;
	private TextView player10View;

	private Button joinButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgammon_detail_tournament);

		this.tableManager = DataManager.getInstance().phoenixGameB;
		this.table = this.tableManager.findActiveTurnier();
		// Without an active tournament the screen closes before any view is looked up.
		if (this.table == null) {
			this.finish();
			return;
		}

		headerView = (TextView) findViewById(R.id.backgammon_detail_tournament_header);
		jackpotView = (TextView) findViewById(R.id.backgammon_detail_tournament_jackpot);
		playerNumberView = (TextView) findViewById(R.id.backgammon_detail_tournament_playernumber);

		player1View = (TextView) findViewById(R.id.backgammon_detail_tournament_player1);
		player2View = (TextView) findViewById(R.id.backgammon_detail_tournament_player2);
		player3View = (TextView) findViewById(R.id.backgammon_detail_tournament_player3);
		player4View = (TextView) findViewById(R.id.backgammon_detail_tournament_player4);
		player5View = (TextView) findViewById(R.id.backgammon_detail_tournament_player5);
		player6View = (TextView) findViewById(R.id.backgammon_detail_tournament_player6);
		player7View = (TextView) findViewById(R.id.backgammon_detail_tournament_player7);
		player8View = (TextView) findViewById(R.id.backgammon_detail_tournament_player8);
		player9View = (TextView) findViewById(R.id.backgammon_detail_tournament_player9);
		player10View = (TextView) findViewById(R.id.backgammon_detail_tournament_player10);

		joinButton = (Button) findViewById(R.id.backgammon_detail_tournament_button_join);
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) this);
		} else {
			this.updateViews();
		}

		super.onResume();
	}

	/**
	 * Zum Turnier anmelden
	 *
	 * @param v
	 */
	public void join(View v) {
		boolean hasCredits = false;
		// Invisible users with too little credit for a non-zero rate go to payment for the
		// shortfall. Other users may only register for free tournaments and otherwise see the
		// advantages screen.
		if (DataManager.getInstance().isInvisible()) {
			if (table.rate != 0
					&& table.rate > DataManager.getInstance().getTotalUnread()) {
				Intent intent = new Intent(BackgammonDetailTournamentActivity.this, SelectPaymentProviderActivity.class);

				// Shortfall, e.g. rate 500 with 200 available gives 300.
				String creditsNeeded = DataManager.formatCreditsCr(table.rate - DataManager.getInstance().getTotalUnread());
				intent.putExtra("needed", creditsNeeded);

				String psCredits = "" + (table.rate - DataManager.getInstance().getTotalUnread());
				intent.putExtra("value", psCredits);

				startActivity(intent);
			} else {
				hasCredits = true;
			}
		} else if (table.rate == 0) {
			hasCredits = true;
		} else {
			DataManager.getInstance().openAdvantages(R.string.Advantage_LiveBackgammon, this);
		}

		if (hasCredits) {
			User currentUser = DataManager.getInstance()
					.getCurrentUser();

			// Without a current user, or with a negative id, nothing happens and no dialog is
			// opened.
			if (currentUser != null && currentUser.id >= 0) {
				// joining
				try {
					progressDialog = ProgressDialog.show(
							BackgammonDetailTournamentActivity.this, "", getString(R.string.status_registering), true);
					tableManager.addStatusListener(this);
					// Registration is done by this get-games request; its outcome arrives through
					// onStatusChanged.
					tableManager.sendGetGames();
				} catch (Exception e) {
					// If opening the dialog or sending fails, the dialog and listener are rolled
					// back so no later status is handled.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					tableManager.removeStatusListener(this);
				}
			}
		}
	}

	/**
	 * Back button.
	 *
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	@Override
	public final void onStatusChanged(int clientStatus) {
		if (clientStatus != 6) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			tableManager.removeStatusListener(this);
			// Status 11 closes this screen; any other final status redraws it, so the join button
			// follows the new status.
			if (clientStatus == 11) {
				this.finish();
			} else {
				this.updateViews();
			}
		}
	}

	private void updateViews() {
		// INVISIBLE rather than GONE keeps the layout fixed; registering is offered only in client
		// status 5.
		this.joinButton.setVisibility(tableManager.clientStatus == 5 ? View.VISIBLE : View.INVISIBLE);
		String place = this.getString(R.string.place);
		this.headerView.setText(table.title);
		// The jackpot is always read from the first knobelJackpots entry.
		this.jackpotView.setText(getString(R.string.tournament_jackpot, DataManager.formatCreditsCr(tableManager.knobelJackpots[0])));
		this.playerNumberView.setText(table.number + " " + getString(R.string.player));

		// Each row shows its place's prize only if scores has that many entries. For example, 3
		// scores fill rows 1 to 3 and blank rows 4 to 10; more than 10 entries are not shown.
		this.player1View.setText(table.scores.length > 0 ? (" 1. " + place + "       " + DataManager.formatCreditsCr(table.scores[0])) : "");
		this.player2View.setText(table.scores.length > 1 ? (" 2. " + place + "       " + DataManager.formatCreditsCr(table.scores[1])) : "");
		this.player3View.setText(table.scores.length > 2 ? (" 3. " + place + "       " + DataManager.formatCreditsCr(table.scores[2])) : "");
		this.player4View.setText(table.scores.length > 3 ? (" 4. " + place + "       " + DataManager.formatCreditsCr(table.scores[3])) : "");
		this.player5View.setText(table.scores.length > 4 ? (" 5. " + place + "       " + DataManager.formatCreditsCr(table.scores[4])) : "");
		this.player6View.setText(table.scores.length > 5 ? (" 6. " + place + "       " + DataManager.formatCreditsCr(table.scores[5])) : "");
		this.player7View.setText(table.scores.length > 6 ? (" 7. " + place + "       " + DataManager.formatCreditsCr(table.scores[6])) : "");
		this.player8View.setText(table.scores.length > 7 ? (" 8. " + place + "       " + DataManager.formatCreditsCr(table.scores[7])) : "");
		this.player9View.setText(table.scores.length > 8 ? (" 9. " + place + "       " + DataManager.formatCreditsCr(table.scores[8])) : "");
		// No leading space here, so the two-digit place lines up with the " 1." to " 9." rows.
		this.player10View.setText(table.scores.length > 9 ? ("10. " + place + "       " + DataManager.formatCreditsCr(table.scores[9])) : "");
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen("BackgammonDetailTournamentActivity");
		super.onStart();
	}
}
