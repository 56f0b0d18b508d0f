/*
 * Shows one backgammon table, found by the "tableid" intent extra in the game client's table list,
 * with its two seats, and offers join, leave, close and watch actions depending on the client's
 * status. While the activity is started it listens on the Table, so each onChanged redraws the
 * views and closes the screen once the table's state turns 0. Join, leave and close each open a
 * progress dialog, register this activity as a status listener and send a request. onStatusChanged
 * then ends the wait on any status other than 6 or 9. Join, leave and close are only visible when
 * the table still has free seats and the client status is 5, 8 or 7 respectively; leave and close
 * also require that this is the client's current table.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

/**
 * Aktivitaet die ein Spiele-Tisch zeigt der zu Backgammon gehoert.
 */
public class BackgammonDetailTableActivity extends Activity implements GameServiceClient.StatusListener, Table.Listener {
	private static final String className = BackgammonDetailTableActivity.class.getName();

	/**
	 * Der Tisch fuer dieses sein Detail gezeigt wird
	 */
	private Table table;

	/**
	 * Fortschrittsdialog waehrend des Anklopfens, Verlassens oder Schliessens
	 */
	private ProgressDialog progressDialog;

	/**
	 * Referenz auf das Tisch-Verzeichnis
	 */
	private GameServiceClient tableManager;

	// gui ==========================

	/**
	 * Anzeige der Spielart (Preisspiel oder normales Spiel)
	 */
	private TextView headerView;

	/**
	 * Anzeige der Tisch-Beschreibung
	 */
	private TextView kindView;

	/**
	 * Knopf auf dem der Name des 1. Spielers stehen kann -> Oeffnet dessen Vita
	 */
	private Button player1Button;

	/**
	 * Knopf auf dem der Name des 2. Spielers stehen kann -> Oeffnet dessen Vita
	 */
	private Button player2Button;

	/**
	 * Knopf mit der Anzeige des Level oder der Median (Anzeige in einem)  des 1. Spielers
	 */
	private Button ranking1Button;

	/**
	 * Knopf mit der Anzeige des Level oder der Median (Anzeige in einem)  des 2. Spielers
	 */
	private Button ranking2Button;

	/**
	 * Knopf um dem Tisch beizutreten
	 */
	private Button joinButton;

	/**
	 * Knopf welcher bei weiteren Spieler es einem erleubt ein Spiel an zuschauen
	 */
	private Button showGameButton;

	/**
	 * Knopf um den Tisch wieder zu verlassen
	 */
	private Button leaveButton;

	/**
	 * Knopf um den Tisch zu schliesen
	 */
	private Button closeButton;

	/**
	 * Bild des ersten Spielers, klikable, fuehrt zur Vita
	 */
	private ImageButton player1Image;

	/**
	 * Bild des 2. Spielers, klikable, fuehrt zur Vita
	 */
	private ImageButton player2Image;

	/**
	 * Frames around the two player images, made visible only when bindPlayerImage actually shows a
	 * picture.
	 */
	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;

	// gui ================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgammon_detail_table);

		headerView = (TextView) findViewById(R.id.backgammon_detail_table_header);
		kindView = (TextView) findViewById(R.id.backgammon_detail_table_kind);

		player1Button = (Button) findViewById(R.id.backgammon_detail_table_player1);
		player2Button = (Button) findViewById(R.id.backgammon_detail_table_player2);
		ranking1Button = (Button) findViewById(R.id.backgammon_detail_table_ranking1);
		ranking2Button = (Button) findViewById(R.id.backgammon_detail_table_ranking2);

		player1Image = (ImageButton) findViewById(R.id.backgammon_detail_table_player1_image);
		player2Image = (ImageButton) findViewById(R.id.backgammon_detail_table_player2_image);
		player1ImageBorder = (RelativeLayout) findViewById(R.id.backgammon_detail_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) findViewById(R.id.backgammon_detail_table_player2_image_border);

		joinButton = (Button) findViewById(R.id.backgammon_detail_table_button_join);
		showGameButton = (Button) findViewById(R.id.backgammon_detail_show_game_table);
		leaveButton = (Button) findViewById(R.id.backgammon_detail_table_leave);
		closeButton = (Button) findViewById(R.id.backgammon_detail_table_close);

		// Tisch anhand der uebergebenen Id suchen
		Intent intent = getIntent();

		// -1 is the fallback when no extra was passed; the lookup below decides whether any table
		// matches it.
		int tableId = intent.getIntExtra("tableid", -1);
		this.tableManager = DataManager.getInstance().phoenixGameB;
		// Without a game client the screen closes at once; the return skips the lookup that would
		// dereference the client.
		if (tableManager == null) {
			finish();
			return;
		}

		// Searches only the client's games list; if nothing matches, the screen closes instead of
		// showing an empty table.
		this.table = this.tableManager.findById(tableId, tableManager.games);
		if (this.table == null) {
			finish();
			return;
		}
	}

	/**
	 * Der Benutzer moechte diesem Tisch beitreten.
	 *
	 * @param view
	 */
	public void join(View view) {
		boolean hasCredits = false;

		// The entry cost comes from the parent table's amount, not from table.rate, which only
		// picks the header text.
		int costs = table.parentTable.amount;
		// For invisible users, a non-zero cost above getTotalUnread opens the payment screen for
		// the shortfall, and otherwise the join proceeds. Other users may only join free tables; a
		// paid table opens the advantages screen instead. For example, cost 300 with 120 available
		// opens payment with a shortfall of 180.
		if (DataManager.getInstance().isInvisible()) {
			if (costs != 0 && costs > DataManager.getInstance().getTotalUnread()) {
				Intent intent = new Intent(BackgammonDetailTableActivity.this, SelectPaymentProviderActivity.class);

				// Shortfall formatted for display, e.g. 300 - 120 = 180.
				String creditsNeeded = DataManager.formatCreditsCr(costs - DataManager.getInstance().getTotalUnread());
				intent.putExtra("needed", creditsNeeded);

				// The same shortfall as a plain integer string, e.g. "180".
				String psCredits = "" + (costs - DataManager.getInstance().getTotalUnread());
				intent.putExtra("value", psCredits);

				startActivity(intent);
			} else {
				hasCredits = true;
			}
		} else if (costs == 0) {
			hasCredits = true;
		} else {
			DataManager.getInstance().openAdvantages(R.string.Advantage_LiveBackgammon, this);
		}

		if (hasCredits) {
			// user hat genug credits oder spielt ohne einsatz -> versuche
			try {
				// The dialog cannot be dismissed with back, so the cancel button below is the
				// user's only way out of knocking.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.status_knocking));
				progressDialog.setCancelable(false);

				// Buttons
				progressDialog.setButton(
						DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								// Cancelling only acts while the client status is 9: it sends
								// stop-knocking for this table and closes the dialog.
								if (tableManager.clientStatus == 9) {
									tableManager.sendStopKnocking(table);
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							}
						});

				// Showing a dialog on a finishing activity fails, so it is skipped then; the knock
				// request is still sent.
				if (!this.isFinishing()) {
					progressDialog.show();
				}
				// The listener is registered before the request is sent, so a status reply to the
				// knock reaches onStatusChanged.
				tableManager.addStatusListener(this);
				tableManager.sendKnockOnTable(table);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Back button.
	 *
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	public void leaveTable(View view) {
		try {
			progressDialog = ProgressDialog.show(
					BackgammonDetailTableActivity.this, "", getString(R.string.status_leaving_table), true);
			tableManager.addStatusListener(this);
			tableManager.sendLeaveTable();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the same leave request as leaveTable; only the dialog text differs.
	 */
	public void closeTable(View view) {
		try {
			progressDialog = ProgressDialog.show(
					BackgammonDetailTableActivity.this, "", getString(R.string.status_closing_table), true);
			tableManager.addStatusListener(this);
			tableManager.sendLeaveTable();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		// The checks run in order: if disconnected, log out; if invites are open, show payment.
		// Only when neither applies does a table with state 0 close this screen.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) this);
		} else {
			if (this.table != null) {
				if (this.table.state == 0) {
					finish();
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen("BackgammonDetailTableActivity");
		// The listener is added here and removed in onStop, so table changes redraw the screen
		// only while it is started; the direct updateViews call refreshes it on each return.
		if (this.table != null) {
			// am Tisch als Listener anmelden
			this.table.addListener(this);
			updateViews();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Unlike onStart, this dereferences table without a null check.
		this.table.removeListener(this);
		super.onStop();
	}

	private void updateViews() {
		headerView.setText(table.rate > 0 ? getString(R.string.game_price) : getString(R.string.game_normal));

		// A null description hides the view with INVISIBLE, so the layout keeps its space.
		String description = table.getDescription(true);

		if (description != null) {
			kindView.setText(description);
			kindView.setVisibility(View.VISIBLE);
		} else {
			kindView.setVisibility(View.INVISIBLE);
		}

		// spieler 1
		User selectedUser;
		// Seat 1 is filled only when at least one player sits at the table; otherwise the else
		// branch clears it.
		if (table.players.size() > 0) {
			// name
			player1Button.setText(table.players.elementAt(0).title);
			player1Button.setTextColor(table.players.elementAt(0).getTextColor());

			// rating
			int rate = table.players.elementAt(0).prize;
			// A non-zero prize picks a crown: below 0 red, below 500 plain, below 1000 the 500
			// crown, otherwise the 1000 crown. The number is shown only below 500. For example,
			// 250 gives the plain crown with "250", 750 gives the 500 crown with no text, and -20
			// gives the red crown with "-20". A prize of 0 shows the backgammon icon with no text.
			if (rate != 0) {
				ranking1Button.setBackgroundResource(
						rate < 0 ? R.drawable.icon_crownred
								: rate < 500 ? R.drawable.icon_crown
								: rate < 1000 ? R.drawable.icon_crown500
								: R.drawable.icon_crown1000);
				ranking1Button.setText("" + (rate < 500 ? rate : ""));
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
				ranking1Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
				ranking1Button.setText("");
				ranking1Button.setVisibility(View.VISIBLE);
			}

			// bild
			selectedUser = table.players.elementAt(0).owner;
			// bindPlayerImage decides from the owner whether a picture and its frame are shown.
			bindPlayerImage(player1Image, selectedUser, player1ImageBorder);
			// fuer buttons zur vita
			player1Image.setTag(selectedUser);
			// The tags carry the owner to showVK, so name, image and ranking all open the same
			// card.
			player1Button.setTag(selectedUser);
			ranking1Button.setTag(selectedUser);
		} else {
			// Null tags make showVK ignore clicks on an empty seat.
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.GONE);
		}

		// spieler 2
		if (table.players.size() > 1) {
			// name
			player2Button.setText(table.players.elementAt(1).title);
			player2Button.setTextColor(table.players.elementAt(1).getTextColor());

			// rating
			int rating = table.players.elementAt(1).prize;
			// Same prize-to-crown mapping as for seat 1.
			if (rating != 0) {
				ranking2Button.setBackgroundResource(
						rating < 0 ? R.drawable.icon_crownred
								: rating < 500 ? R.drawable.icon_crown
								: rating < 1000 ? R.drawable.icon_crown500
								: R.drawable.icon_crown1000);
				ranking2Button.setText("" + (rating < 500 ? rating : ""));
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
				ranking2Button.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
				ranking2Button.setText("");
				ranking2Button.setVisibility(View.VISIBLE);
			}

			// bild
			selectedUser = table.players.elementAt(1).owner;
			bindPlayerImage(player2Image, selectedUser, player2ImageBorder);
			// fuer buttons zur vita
			player2Image.setTag(selectedUser);
			player2Button.setTag(selectedUser);
			ranking2Button.setTag(selectedUser);
		} else {
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.GONE);
		}

		// join nur dann anzeigen, wenn noch Plaetze frei sind und der Tisch offen ist
		joinButton.setVisibility(table.players.size() < table.getPlayerCount()
				&& this.tableManager.clientStatus == 5
				&& this.table.isIncomplete
				&& this.table.state == 1 ? View.VISIBLE : View.GONE);
		// Verlassen knopf nur fuer den eigenen Tisch anzeigen
		this.leaveButton.setVisibility(table.players.size() < table.getPlayerCount()
				&& this.tableManager.clientStatus == 8
				&& this.tableManager.currentTable == this.table ? View.VISIBLE : View.GONE);

		// schliesen nur fuer den eigenen Tisch anzeigen
		this.closeButton.setVisibility(table.players.size() < table.getPlayerCount()
				&& this.tableManager.clientStatus == 7
				&& this.tableManager.currentTable == this.table ? View.VISIBLE : View.GONE);


		// The watch button is shown only in client status 11 and only for the client's current
		// table, regardless of free seats.
		showGameButton.setVisibility(tableManager.clientStatus == 11
				&& tableManager.currentTable == table
				? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows a picture only for a non-null, adult user: a cached firstImage is used directly, and
	 * otherwise a placeholder is set while ImageLoader fetches the picture. In all other cases the
	 * image is cleared and the frame hidden.
	 */
	private static void bindPlayerImage(ImageButton imageButton, User selectedUser, RelativeLayout relativeLayout) {
		if (selectedUser != null) {
			imageButton.setTag(selectedUser);

			if (selectedUser.isAdult()) {
				// lade es
				Bitmap bitmap = selectedUser.firstImage;
				if (bitmap != null) {
					imageButton.setImageBitmap(bitmap);
				} else {
					imageButton.setImageResource(R.drawable.app_imageloader01);
					// The request carries the URL-encoded user name and a value from DataManager's
					// shared random generator.
					String imgUrl = "http://gallery.community.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="
							+ DataManager.urlEncode(selectedUser.name) + "&g=1&thumb50=true&random="
							+ Math.abs(DataManager.getInstance().random.nextInt());
					new ImageLoader(imageButton).load(imgUrl);
				}
				relativeLayout.setVisibility(View.VISIBLE);
			} else {
				imageButton.setImageBitmap(null);
				relativeLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			imageButton.setImageBitmap(null);
			relativeLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onChanged() {
		// Tischdaten haben sich geaendert
		updateViews();
		// Redraws first, then closes the screen if the table's state has turned 0.
		if (this.table.state == 0) {
			// ich bin nicht mehr aktuell
			finish();
		}
	}

	@Override
	public final void onStatusChanged(int clientStatus) {
		// Statuses 6 and 9 keep the dialog and listener in place; any other status ends the wait,
		// redraws the buttons and unregisters.
		if (clientStatus != 6
				&& clientStatus != 9) {
			try {
				// The catch also covers a dialog field that is still null.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			updateViews();
			tableManager.removeStatusListener(this);
		}
	}

	/**
	 * Board anzeigen
	 *
	 * @param v
	 */
	public void showGameTable(View v) {
		// Re-checks status 11 because the button may be stale; REORDER_TO_FRONT brings an existing
		// game activity forward instead of stacking a new one.
		if (tableManager.clientStatus == 11) {
			Intent intent = new Intent(
					BackgammonDetailTableActivity.this,
					BackgammonGameActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * Klick auf Name, Bild oder Rang eines Spielers: oeffnet dessen Vita.
	 *
	 * @param v
	 */
	public void showVK(View v) {
		// The tag is set by updateViews; a null tag from an empty seat does nothing.
		User user = (User) v.getTag();
		if (user != null) {
			Intent intent = new Intent(BackgammonDetailTableActivity.this, ReadCardActivity.class);
			intent.putExtra("username", user.name);
			DataManager.getInstance().selectedUser = user;
			// Users who are not invisible get an extra that disables the write button on the card.
			if (!DataManager.getInstance().isInvisible()) {
				intent.putExtra("disable_write_button", "disable_write_button");
			}
			startActivity(intent);
		}
	}
}
