/*
 * Shows one automatic-seating skat table with up to three seats and lets the user join the table
 * or leave it. onCreate takes the table from the shared SkatManager and closes the screen if the
 * table is not automatic. onStart draws the seats, and onResume registers the screen as request
 * observer and table listener, which onStop undoes. Join and leave show a progress dialog and send
 * a request. onRequestDone uses the leaving flag to decide when to dismiss that dialog, and
 * redraws the seats or closes the screen once the table is empty.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.skat.data.TableInfo;
import de.jaltavik.mobile.android.base.util.ImageLoader;

/**
 * Ein Tisch, an dem die Spielplaetze automatisch vergeben werden.
 */
public class SkatDetailAutomaticTableActivity extends Activity implements SkatManager.TableListener,
		SkatManager.RequestObserver {
	private static final String className = SkatDetailAutomaticTableActivity.class.getName();

	// Views
	private TextView headerView;

	private TextView playerCountView;

	private Button player1Button;
	private Button player2Button;
	private Button player3Button;
	private Button ranking1Button;
	private Button ranking2Button;
	private Button ranking3Button;

	private ImageButton player1Image;
	private ImageButton player2Image;
	private ImageButton player3Image;
	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;
	private RelativeLayout player3ImageBorder;

	private Button joinButton;
	private Button leaveButton;

	/** Hintergrundzustand: Die Spieltische. */
	private SkatManager state;

	/** Der Tisch, den wir anzeigen sollen. */
	private TableInfo table;

	/**
	 * Set by join and leave, and dismissed either when their request fails to send or in
	 * onRequestDone.
	 */
	private ProgressDialog progressDialog;
	/**
	 * True after leave and false after join, so onRequestDone can tell which state change ends the
	 * pending request.
	 */
	private boolean leaving;

	// Lifecycle-Methoden
	// ///////////////////////////////////////////////////////////////////////

	/** Initialisiert den GUI-Baum. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.skat_detail_automatic_table);

		// View-Elemente rausfischen
		headerView = (TextView) findViewById(R.id.skat_detail_automatic_table_header);

		playerCountView = (TextView) findViewById(R.id.skat_detail_automatic_table_playernumber);

		player1Button = (Button) findViewById(R.id.skat_detail_automatic_table_player1);
		player2Button = (Button) findViewById(R.id.skat_detail_automatic_table_player2);
		player3Button = (Button) findViewById(R.id.skat_detail_automatic_table_player3);

		ranking1Button = (Button) findViewById(R.id.skat_detail_automatic_table_ranking1);
		ranking2Button = (Button) findViewById(R.id.skat_detail_automatic_table_ranking2);
		ranking3Button = (Button) findViewById(R.id.skat_detail_automatic_table_ranking3);

		player1Image = (ImageButton) findViewById(R.id.skat_detail_automatic_table_player1_image);
		player2Image = (ImageButton) findViewById(R.id.skat_detail_automatic_table_player2_image);
		player3Image = (ImageButton) findViewById(R.id.skat_detail_automatic_table_player3_image);

		player1ImageBorder = (RelativeLayout) findViewById(R.id.skat_detail_automatic_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) findViewById(R.id.skat_detail_automatic_table_player2_image_border);
		player3ImageBorder = (RelativeLayout) findViewById(R.id.skat_detail_automatic_table_player3_image_border);

		joinButton = (Button) findViewById(R.id.skat_detail_automatic_table_button_join);
		leaveButton = (Button) findViewById(R.id.skat_detail_automatic_table_leave);

		state = DataManager.getInstance().skatGame;
		// Both the SkatManager and the table come from shared DataManager state, not from the
		// intent.
		table = state.placeholderTable;

		// A missing table or one without automatic seating closes the screen here.
		if (table == null || !table.automatic) {
			// Kein Tisch mit automatischer Platzvergabe.
			finish();
		}
	}

	// Button-Handler
	// ////////////////////////////////////////////////////////////////////

	/** Wechselt zur VK-Ansicht des Users, dessen Bild angeklickt wurde. */
	public void showVK(View view) {
		// Den Empfaenger aus dem Tag holen
		User target = (User) view.getTag();
		// Empty seats have a null tag, set in refreshPlayers, so clicks on them do nothing.
		if (target != null) {
			Intent intent = new Intent(this, ReadCardActivity.class);
			intent.putExtra("username", target.name);

			// The chosen user is also stored in DataManager alongside the username extra.
			DataManager.getInstance().selectedUser = target;

			// The disable flag is added whenever the current user is not invisible.
			if (!DataManager.getInstance().isInvisible()) {
				intent.putExtra("disable_write_button", "disable_write_button");
			}

			startActivity(intent);
		}
	}

	public void join(View view) {
		try {
			// Cleared before sending, so onRequestDone waits for the manager to report a seat
			// request.
			leaving = false;
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_automatic_assign), true);
			// If sending throws, the dialog shown just before is dismissed and the exception is
			// swallowed.
			state.sendJoinAutomaticTable(getWindow());
		} catch (Exception ex) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	public void back(View view) {
		finish();
	}

	public void leave(View view) {
		try {
			// Set before sending, so onRequestDone dismisses the dialog once the manager is back
			// in its joining state.
			leaving = true;
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_leaving_table), true);
			state.sendLeaveTable();
		} catch (Exception ex) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	// Verhalten
	// ////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		if (ConnectionService.getConnection().isDisconnected()) {

			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {

			DataManager.getInstance().showPaymentActivity((Context) this);
		} else if (table != null) {
			// Der Tisch wurde gestartet
			if (table.finished) {
				// A table marked finished closes the screen instead of registering for updates.
				finish();
			} else {
				// Als Beobachter anmelden
				state.addObserver(this);
				// The contains check keeps the listener list free of duplicates across repeated
				// resumes.
				if (!state.tableListeners.contains(this)) {
					state.tableListeners.add(this);
				}
			}
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen("SkatDetailAutomaticTableActivity");
		// Daten initialisieren
		refreshPlayers();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Unregistering here stops callbacks from reaching a screen that is no longer visible.
		state.removeObserver(this);
		state.tableListeners.remove(this);
		super.onStop();
	}

	// Hilfsfunktionen
	// /////////////////////////////////////////////////////////////////////

	/** Aktualisiert die Anzeige der Spieler */
	private void refreshPlayers() {
		// Anzahl
		playerCountView.setText(table.countOccupiedSeats() + "/3 " + getString(R.string.player));

		// Seat i is filled only when the occupied count exceeds i, which assumes occupied seats
		// start at index 0. With two occupied seats, seats 0 and 1 are drawn and the third is
		// cleared.
		if (table.countOccupiedSeats() > 0) {
			player1Button.setText(table.seats[0].name);
			player1Button.setTextColor(table.seats[0].getNameColor());

			int ranking = table.seats[0].ranking;
			if (ranking != 0) {
				// A negative ranking gives the red crown, 1 to 499 the plain crown, 500 to 999
				// crown500, and 1000 or more crown1000. The number is printed only below 500, so
				// 750 shows crown500 with no text.
				ranking1Button
						.setBackgroundResource((ranking < 0 ? R.drawable.icon_crownred
								: (ranking < 500 ? R.drawable.icon_crown : (ranking < 1000 ? R.drawable.icon_crown500
										: R.drawable.icon_crown1000))));

				ranking1Button.setText((ranking < 500 ? (ranking + "") : ""));
				ranking1Button.setVisibility(View.VISIBLE);

			} else {
				// A zero ranking shows the skat icon without text, but the button stays visible.
				ranking1Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking1Button.setText("");
				ranking1Button.setVisibility(View.VISIBLE);
			}

			// Das Bild anzeigen...
			User user = table.seats[0].user;
			bindPlayerImage(player1Image, user, player1ImageBorder);
			player1Image.setTag(user);
			// ... und den User selbst speichern, falls wir ein VK brauchen.
			player1Button.setTag(user);
			ranking1Button.setTag(user);

		} else {
			// Clearing all three tags makes showVK ignore clicks on this empty seat.
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1Image.setImageBitmap(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");

			ranking1Button.setVisibility(View.INVISIBLE);
		}

		if (table.countOccupiedSeats() > 1) {
			player2Button.setText(table.seats[1].name);
			player2Button.setTextColor(table.seats[1].getNameColor());

			int ranking = table.seats[1].ranking;
			// Same ranking-to-icon rule as seat 1.
			if (ranking != 0) {
				ranking2Button
						.setBackgroundResource((ranking < 0 ? R.drawable.icon_crownred
								: (ranking < 500 ? R.drawable.icon_crown : (ranking < 1000 ? R.drawable.icon_crown500
										: R.drawable.icon_crown1000))));

				ranking2Button.setText((ranking < 500 ? (ranking + "") : ""));
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
				ranking2Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking2Button.setText("");
				ranking2Button.setVisibility(View.VISIBLE);
			}

			// Das Bild anzeigen...
			User user = table.seats[1].user;
			bindPlayerImage(player2Image, user, player2ImageBorder);
			player2Image.setTag(user);
			// .. und den User selber speichern.
			player2Button.setTag(user);
			ranking2Button.setTag(user);
		} else {
			// Same clearing as for seat 1.
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2Image.setImageBitmap(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");

			ranking2Button.setVisibility(View.INVISIBLE);
		}

		if (table.countOccupiedSeats() > 2) {
			player3Button.setText(table.seats[2].name);
			player3Button.setTextColor(table.seats[2].getNameColor());

			int ranking = table.seats[2].ranking;
			// Same ranking-to-icon rule as seat 1.
			if (ranking != 0) {
				ranking3Button
						.setBackgroundResource((ranking < 0 ? R.drawable.icon_crownred
								: (ranking < 500 ? R.drawable.icon_crown : (ranking < 1000 ? R.drawable.icon_crown500
										: R.drawable.icon_crown1000))));

				ranking3Button.setText((ranking < 500 ? (ranking + "") : ""));
				ranking3Button.setVisibility(View.VISIBLE);
			} else {
				ranking3Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking3Button.setText("");
				ranking3Button.setVisibility(View.VISIBLE);
			}

			// Das Bild anzeigen...
			User user = table.seats[2].user;
			bindPlayerImage(player3Image, user, player3ImageBorder);
			player3Image.setTag(user);
			// .. und jetzt noch den User merken.
			player3Button.setTag(user);
			ranking3Button.setTag(user);
		} else {
			// Same clearing as for seat 1.
			player3Image.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3Image.setImageBitmap(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");

			ranking3Button.setVisibility(View.INVISIBLE);
		}

		// Button je nachdem anzeigen oder nicht.
		joinButton.setVisibility(state.isJoining() ? View.VISIBLE : View.GONE);
		// Leave is offered only while a seat request is pending and the table still has a free
		// seat, so three occupied seats hide it.
		leaveButton.setVisibility(state.isRequestingSeat() && table.countOccupiedSeats() < 3 ? View.VISIBLE
				: View.GONE);

	}

	/** Zeigt ein Spielerbild an. */
	private static void bindPlayerImage(ImageButton image, User user, RelativeLayout border) {
		// A null user or a non-adult user leaves the image empty and hides its border.
		if (user != null) {

			image.setTag(user);

			if (user.isAdult()) {
				// A cached first image is shown directly. Without one, a placeholder is shown and
				// ImageLoader is started with a generated URL.
				Bitmap bitmap = user.firstImage;
				if (bitmap != null) {
					// Das Bild haben wir schon
					image.setImageBitmap(bitmap);
				} else {
					// Wir muessen das Bild laden

					// Als Platzhalter ein statisches Bild holen
					image.setImageResource(R.drawable.app_imageloader01);

					// Das URL zusammenbasteln
					final String url = "http://gallery.cardgames.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="
							+ DataManager.urlEncode(user.name) + "&g=1&thumb50=true&random="
							+ Math.abs(DataManager.getInstance().random.nextInt());
					new ImageLoader(image).load(url);

				}

				// The border is shown for any adult user, whether the bitmap was cached or is
				// still loading.
				border.setVisibility(View.VISIBLE);
			} else {
				image.setImageBitmap(null);
				border.setVisibility(View.INVISIBLE);
			}
		} else {
			image.setImageBitmap(null);
			border.setVisibility(View.INVISIBLE);
		}
	}

	// SkatManager-Observer
	// /////////////////////////////////////////////////////////////

	@Override
	public final void onRequestDone(int requestID) {
		// An empty table closes the screen no matter which request just finished.
		if (table.countOccupiedSeats() == 0) {
			// Alle weg? Tja, dann ist der Tisch weg.
			finish();
		} else {
			// After a leave the dialog closes once the manager is joining again, and after a join
			// once it is requesting a seat. In any other state the dialog stays open.
			if ((state.isJoining() && leaving) || (state.isRequestingSeat() && !leaving)) {
				try {
					// Any exception from dismissing, such as a null dialog, is swallowed so the
					// seats are still redrawn.
					progressDialog.dismiss();
				} catch (Exception ex) {
				}
			}

			refreshPlayers();

		}
	}

	// TableListener
	// ///////////////////////////////////////////////////////////////////

	@Override
	public final void onChanged() {
		// Any table change redraws all three seats and both buttons.
		refreshPlayers();
	}
}
