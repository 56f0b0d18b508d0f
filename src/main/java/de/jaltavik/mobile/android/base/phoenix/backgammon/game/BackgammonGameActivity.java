/*
 * Shows the backgammon board and the server's status text. It attaches itself to the
 * BackgammonGame singleton in onResume and detaches in onPause, so game updates from the
 * connection thread reach only a resumed screen. refresh copies the game's fields into the board
 * view, and showQuestion opens a yes/no dialog; both post their work to the UI thread. A dialog
 * answer goes back to BackgammonGame.answerQuestion.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * Backgammon table: the board view, the status text of the server and a button to leave the
 * table. The game itself is BackgammonGame.
 */
public class BackgammonGameActivity extends Activity {

	private BackgammonBoardView boardView;
	private TextView statusView;
	private AlertDialog questionDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgammon_game);
		boardView = (BackgammonBoardView) findViewById(R.id.backgammon_game_board);
		statusView = (TextView) findViewById(R.id.backgammon_game_status);
		((Button) findViewById(R.id.backgammon_game_exit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackgammonGame.getInstance().leaveTable();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataManager.getInstance().setCurrentActivity(this);
		// A dropped connection logs the user out; with the connection up, pending invites open the
		// payment screen. The game is attached afterwards in either case.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) this);
		}
		// setActivity also calls updateView, so the board is redrawn from the current game state
		// each time the screen returns.
		BackgammonGame.getInstance().setActivity(this);
	}

	@Override
	protected void onPause() {
		// Leaves the game alone if it already points to another activity, so only this screen's
		// own registration is cleared.
		if (BackgammonGame.getInstance().activity == this) {
			BackgammonGame.getInstance().setActivity(null);
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen("BackgammonGameActivity");
		super.onStart();
	}

	/**
	 * Copies the game's dice, cube and side into the board view; callable from any thread.
	 */
	final void refresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BackgammonGame game = BackgammonGame.getInstance();
				boardView.setWhite(game.ownPlayer == 0);
				// The cube holders appear when doubling is allowed or the cube has already been
				// turned, i.e. its face is above 1.
				boardView.setShowDoubleHolders(game.doublingAllowed || game.cubeFace > 1);
				boardView.topDieValue = game.dice[0];
				boardView.bottomDieValue = game.dice[1];
				// Both dice are clickable only in state 5, the own turn before throwing.
				boardView.topDiceActive = boardView.bottomDiceActive = game.state == 5;
				boardView.doubleCubeValue = game.cubeFace;
				boardView.doubleCubeFlipped = game.ownCube;
				statusView.setText(game.message);
				boardView.invalidate();
			}
		});
	}

	final void showQuestion(final String question) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes the previous dialog first, so only the latest question stays open for an
				// answer.
				if (questionDialog != null) {
					questionDialog.dismiss();
				}
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackgammonGame.getInstance().answerQuestion(which == DialogInterface.BUTTON_POSITIVE);
					}
				};
				// Not cancelable, so the dialog closes only through yes or no, and answerQuestion
				// is always reached.
				questionDialog = new AlertDialog.Builder(BackgammonGameActivity.this).setMessage(question)
						.setPositiveButton(android.R.string.yes, answer).setNegativeButton(android.R.string.no, answer)
						.setCancelable(false).show();
			}
		});
	}
}
