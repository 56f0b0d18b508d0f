/*
 * Shows one game table held by the shared game client: up to four seats, each with a name, a rank
 * badge and a picture, plus the join, leave, close and open-game buttons that match the client's
 * current status. onCreate finds the table from the "tableid" extra, onStart registers as table
 * listener and draws, and onStop unregisters. Join, leave and close each show a progress dialog,
 * register as status listener and send a request; onStatusChanged later dismisses the dialog,
 * redraws and unregisters, while onChanged redraws on any table change. The screen closes itself
 * once the table's state is 0.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.app.Activity;
import android.app.ProgressDialog;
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
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class MauMauDetailTableActivity extends Activity implements GameServiceClient.StatusListener, Table.Listener {
	private static final String className = MauMauDetailTableActivity.class.getName();
	private Table				table;
	/**
	 * Shared client from DataManager; its clientStatus and currentTable decide which action
	 * buttons appear and whether the join cancel does anything.
	 */
	private GameServiceClient	tableManager;
	/**
	 * Replaced by each join, leave or close request and dismissed by onStatusChanged or by that
	 * request's catch block.
	 */
	private ProgressDialog		progressDialog;
	private TextView			headerText, playerCountText;
	private Button				player1Button, player2Button, player3Button, player4Button;
	private Button				ranking1Button, ranking2Button, ranking3Button, ranking4Button;
	private Button				joinButton, showGameTableButton, leaveButton, closeButton;
	private ImageButton			player1Image, player2Image, player3Image, player4Image;
	private RelativeLayout		player1ImageBorder, player2ImageBorder, player3ImageBorder, player4ImageBorder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maumau_detail_table);
		headerText = (TextView)this.findViewById(R.id.maumau_detail_table_header);
		playerCountText = (TextView)this.findViewById(R.id.maumau_detail_table_playernumber);
		player1Button = (Button)this.findViewById(R.id.maumau_detail_table_player1);
		player2Button = (Button)this.findViewById(R.id.maumau_detail_table_player2);
		player3Button = (Button)this.findViewById(R.id.maumau_detail_table_player3);
		player4Button = (Button)this.findViewById(R.id.maumau_detail_table_player4);
		ranking1Button = (Button)this.findViewById(R.id.maumau_detail_table_ranking1);
		ranking2Button = (Button)this.findViewById(R.id.maumau_detail_table_ranking2);
		ranking3Button = (Button)this.findViewById(R.id.maumau_detail_table_ranking3);
		ranking4Button = (Button)this.findViewById(R.id.maumau_detail_table_ranking4);
		player1Image = (ImageButton)this.findViewById(R.id.maumau_detail_table_player1_image);
		player2Image = (ImageButton)this.findViewById(R.id.maumau_detail_table_player2_image);
		player3Image = (ImageButton)this.findViewById(R.id.maumau_detail_table_player3_image);
		player4Image = (ImageButton)this.findViewById(R.id.maumau_detail_table_player4_image);
		player1ImageBorder = (RelativeLayout)this.findViewById(R.id.maumau_detail_table_player1_image_border);
		player2ImageBorder = (RelativeLayout)this.findViewById(R.id.maumau_detail_table_player2_image_border);
		player3ImageBorder = (RelativeLayout)this.findViewById(R.id.maumau_detail_table_player3_image_border);
		player4ImageBorder = (RelativeLayout)this.findViewById(R.id.maumau_detail_table_player4_image_border);
		joinButton = (Button)this.findViewById(R.id.maumau_detail_table_button_join);
		showGameTableButton = (Button)this.findViewById(R.id.maumau_detail_show_game_table);
		leaveButton = (Button)this.findViewById(R.id.maumau_detail_table_leave);
		closeButton = (Button)this.findViewById(R.id.maumau_detail_table_close);
		// Falls back to -1 when the extra is absent; the id is looked up in tableManager.games,
		// and a null result ends the screen at once.
		int tableId = getIntent().getIntExtra("tableid", -1);
		this.tableManager = DataManager.getInstance().phoenixGameC;
		this.table = tableManager.findById(tableId, tableManager.games);
		if (table == null) {
			finish();
		}
	}

	public void join(View view) {
		boolean join = false;
		if (DataManager.getInstance().isInvisible()) {
			// Example: rate 100 with getTotalUnread() 30 opens the payment screen asking for 70
			// (formatted for "needed", plain "70" for "value"); rate 20 with 30 joins directly;
			// rate 0 joins in any case.
			if ((table.rate != 0) && (table.rate > DataManager.getInstance().getTotalUnread())) {
				Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
				intent.putExtra("needed", DataManager.formatCreditsCr(table.rate - DataManager.getInstance().getTotalUnread()));
				intent.putExtra("value", "" + (table.rate - DataManager.getInstance().getTotalUnread()));
				startActivity(intent);
			} else {
				join = true;
			}
		} else {
			// Without the isInvisible state only tables with rate 0 can be joined; any other rate
			// opens the advantages screen instead.
			if (table.rate == 0) join = true;
			else DataManager.getInstance().openAdvantages(R.string.Advantage_LiveMauMau, this);
		}

		if (join) {
			try {
				progressDialog = new ProgressDialog(MauMauDetailTableActivity.this);
				progressDialog.setMessage(MauMauDetailTableActivity.this.getString(R.string.status_knocking));
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Stop knocking is sent only while clientStatus is 9, one of the two
						// statuses for which onStatusChanged keeps the dialog up.
						if (tableManager.clientStatus == 9) {
							tableManager.sendStopKnocking(table);
							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					}
				});
				// The dialog is skipped on a finishing activity, but the listener is still
				// registered and the request still sent.
				if (!this.isFinishing()) progressDialog.show();
				// Registering before sending means any status change the request causes reaches
				// onStatusChanged, which dismisses the dialog and unregisters.
				tableManager.addStatusListener(this);
				tableManager.sendKnockOnTable(table);
			} catch (Exception e) {
				// If building the dialog or sending throws, the non-cancelable dialog is closed
				// here instead of waiting for a status change.
				try {
					progressDialog.dismiss();
				} catch (Exception e2) {
				}
			}
		}
	}

	public void back(View view) {
		finish();
	}

	public void leaveTable(View view) {
		try {
			// Indeterminate dialog with an empty title; it is closed by onStatusChanged or by the
			// catch below.
			progressDialog = ProgressDialog.show(MauMauDetailTableActivity.this, "", MauMauDetailTableActivity.this.getString(R.string.status_leaving_table), true);
			tableManager.addStatusListener(this);
			tableManager.sendLeaveTable();
		} catch (Exception e) {
			try {
				progressDialog.dismiss();
			} catch (Exception e2) {
			}
		}
	}

	public void closeTable(View view) {
		try {
			progressDialog = ProgressDialog.show(MauMauDetailTableActivity.this, "", MauMauDetailTableActivity.this.getString(R.string.status_closing_table), true);
			tableManager.addStatusListener(this);
			// Sends the same leave request as leaveTable; only the dialog message differs.
			tableManager.sendLeaveTable();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);
		// Checks run in order: a lost connection logs out, pending invites open the payment
		// screen, and only otherwise does a table whose state has dropped to 0 close this screen.
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity(this);
		} else {
			if (table != null && table.state == 0) {
				finish();
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		((MainApplication)getApplication()).trackScreen("MauMauDetailTableActivity");

		if (table != null) {
			// Registers for table changes before the first redraw so onChanged keeps the seats
			// current while the screen is started.
			table.addListener(this);
			refreshPlayers();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Pairs with onStart's addListener so the table stops calling back into a stopped screen.
		table.removeListener(this);
		super.onStop();
	}

	/**
	 * Rebuilds the whole screen from table and tableManager on every call, so it can run after any
	 * table or status change.
	 */
	private void refreshPlayers() {
		headerText.setText((table.rate > 0) ? getString(R.string.game_price) : getString(R.string.game_normal));
		playerCountText.setText(table.players.size() + "/" + table.getPlayerCount() + " " + getString(R.string.player));
		// Seat n shows element n-1 of table.players; seats past the list's size are blanked and
		// their tags set to null so showVK ignores clicks on them.
		if (table.players.size() > 0) {
			player1Button.setText(table.players.elementAt(0).title);
			player1Button.setTextColor(table.players.elementAt(0).getTextColor());
			int ranking = table.players.elementAt(0).prize;
			if (ranking != 0) {
				// Badge by prize: below 0 the red crown, 1 to 499 the plain crown with the number
				// as text, 500 to 999 and 1000 and up their own crowns without text. Example:
				// prize 250 gives the plain crown labelled 250, prize 750 the 500 crown with empty
				// text.
				ranking1Button.setBackgroundResource(ranking < 0 ? R.drawable.icon_crownred : (ranking < 500 ? R.drawable.icon_crown : (ranking < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking1Button.setText(ranking < 500 ? "" + ranking : "");
				ranking1Button.setVisibility(View.VISIBLE);
			} else {
				// Prize 0 shows the play icon instead of a crown, still visible.
				ranking1Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking1Button.setText("");
				ranking1Button.setVisibility(View.VISIBLE);
			}
			User user = table.players.elementAt(0).owner;
			bindPlayerImage(player1Image, user, player1ImageBorder);
			// The same User goes into all three views' tags so a click on picture, name or badge
			// opens that player's card through showVK.
			player1Image.setTag(user);
			player1Button.setTag(user);
			ranking1Button.setTag(user);
		} else {
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.INVISIBLE);
		}
		// Seats 2 to 4 repeat seat 1's rules with indices 1 to 3.
		if (table.players.size() > 1) {
			player2Button.setText(table.players.elementAt(1).title);
			player2Button.setTextColor(table.players.elementAt(1).getTextColor());
			int ranking = table.players.elementAt(1).prize;
			if (ranking != 0) {
				ranking2Button.setBackgroundResource(ranking < 0 ? R.drawable.icon_crownred : (ranking < 500 ? R.drawable.icon_crown : (ranking < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking2Button.setText(ranking < 500 ? "" + ranking : "");
				ranking2Button.setVisibility(View.VISIBLE);
			} else {
				ranking2Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking2Button.setText("");
				ranking2Button.setVisibility(View.VISIBLE);
			}
			User user = table.players.elementAt(1).owner;
			bindPlayerImage(player2Image, user, player2ImageBorder);
			player2Image.setTag(user);
			player2Button.setTag(user);
			ranking2Button.setTag(user);
		} else {
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.INVISIBLE);
		}
		if (table.players.size() > 2) {
			player3Button.setText(table.players.elementAt(2).title);
			player3Button.setTextColor(table.players.elementAt(2).getTextColor());
			int ranking = table.players.elementAt(2).prize;
			if (ranking != 0) {
				ranking3Button.setBackgroundResource(ranking < 0 ? R.drawable.icon_crownred : (ranking < 500 ? R.drawable.icon_crown : (ranking < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking3Button.setText(ranking < 500 ? "" + ranking : "");
				ranking3Button.setVisibility(View.VISIBLE);
			} else {
				ranking3Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking3Button.setText("");
				ranking3Button.setVisibility(View.VISIBLE);
			}
			User user = table.players.elementAt(2).owner;
			bindPlayerImage(player3Image, user, player3ImageBorder);
			player3Image.setTag(user);
			player3Button.setTag(user);
			ranking3Button.setTag(user);
		} else {
			player3Image.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.INVISIBLE);
		}
		if (table.players.size() > 3) {
			player4Button.setText(table.players.elementAt(3).title);
			player4Button.setTextColor(table.players.elementAt(3).getTextColor());
			int ranking = table.players.elementAt(3).prize;
			if (ranking != 0) {
				ranking4Button.setBackgroundResource(ranking < 0 ? R.drawable.icon_crownred : (ranking < 500 ? R.drawable.icon_crown : (ranking < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000)));
				ranking4Button.setText(ranking < 500 ? "" + ranking : "");
				ranking4Button.setVisibility(View.VISIBLE);
			} else {
				ranking4Button.setBackgroundResource(R.drawable.maumau_icon_playmaumau);
				ranking4Button.setText("");
				ranking4Button.setVisibility(View.VISIBLE);
			}
			User user = table.players.elementAt(3).owner;
			bindPlayerImage(player4Image, user, player4ImageBorder);
			player4Image.setTag(user);
			player4Button.setTag(user);
			ranking4Button.setTag(user);
		} else {
			player4Image.setTag(null);
			player4Button.setTag(null);
			ranking4Button.setTag(null);
			player4ImageBorder.setVisibility(View.INVISIBLE);
			player4Button.setText("");
			ranking4Button.setVisibility(View.INVISIBLE);
		}
		// Join shows only when a seat is free, clientStatus is 5, the table is marked incomplete
		// and its state is 1.
		joinButton
				.setVisibility(
						(table.players.size() < table.getPlayerCount()) && (tableManager.clientStatus == 5)
								&& (table.isIncomplete) && (table.state == 1) ? View.VISIBLE : View.GONE);
		// Leave and close both need a free seat and this exact table as the client's currentTable,
		// compared by reference; they differ only in clientStatus 8 versus 7.
		leaveButton.setVisibility((table.players.size() < table.getPlayerCount()) && (tableManager.clientStatus == 8) && (tableManager.currentTable == table) ? View.VISIBLE
				: View.GONE);
		closeButton.setVisibility((table.players.size() < table.getPlayerCount()) && (tableManager.clientStatus == 7) && (tableManager.currentTable == table) ? View.VISIBLE
				: View.GONE);
		// Opening the game needs clientStatus 11 and this table as current, whatever the seat
		// count.
		showGameTableButton.setVisibility((tableManager.clientStatus == 11)
				&& (tableManager.currentTable == table) ? View.VISIBLE : View.GONE);
	}

	/**
	 * With no user, or when isAdult() is false, the picture is cleared and its border hidden.
	 * Otherwise a cached firstImage is shown directly, or a placeholder is set while ImageLoader
	 * fetches the picture into the button, and the border is shown in both cases.
	 */
	private static void bindPlayerImage(ImageButton bitmapView, User user, RelativeLayout border) {
		if (user != null) {
			bitmapView.setTag(user);
			if (user.isAdult()) {
				// Der user hat ein Bild
				Bitmap userImage = user.firstImage;
				if (userImage != null) {
					// Wir haben bereits ein Bild fuer den User
					// und zeigen es an
					bitmapView.setImageBitmap(userImage);
				} else {
					// Show a placeholder and load the image
					bitmapView.setImageResource(R.drawable.app_imageloader01);
					String url = "http://gallery.app.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=";
					// The user name is URL-encoded, and a fresh random number is appended on each
					// call so every request uses a different URL.
					url += DataManager.urlEncode(user.name) + "&g=1&thumb50=true&random=" + Math.abs(DataManager.getInstance().random.nextInt());
					new ImageLoader(bitmapView).load(url);
				}
				border.setVisibility(View.VISIBLE);
			} else {
				bitmapView.setImageBitmap(null);
				border.setVisibility(View.INVISIBLE);
			}
		} else {
			bitmapView.setImageBitmap(null);
			border.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onChanged() {
		// Status message, built but not logged
		new StringBuilder("MauMauDetailTableActivity: dataChanged, table status is ").append(table.state);
		// Called by the table on each change while registered in onStart; redraws all seats and
		// buttons.
		refreshPlayers();
	}

	@Override
	public final void onStatusChanged(int status) {
		// Status message, built but not logged
		new StringBuilder("MauMauDetailTableActivity: statusChanged: ").append(status).append(", table status is ").append(table.state);
		// Statuses 6 and 9 leave the dialog up and the listener registered to wait for a later
		// status; any other status closes the dialog, redraws and unregisters.
		if ((status == 6) || (status == 9)) {
			// Keep the status listener registered
		} else {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			refreshPlayers();
			tableManager.removeStatusListener(this);
		}
		// Checked for every status, so a table reaching state 0 closes the screen even while a
		// request is still pending.
		if (table.state == 0) finish();
	}

	public void showGameTable(View view) {
		// The click is ignored unless clientStatus is 11; REORDER_TO_FRONT brings an existing game
		// screen forward instead of stacking a new one.
		if (tableManager.clientStatus == 11) {
			Intent intent = new Intent(MauMauDetailTableActivity.this, MauMauGameActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * Opens the card of the player stored in the view's tag.
	 */
	public void showVK(View view) {
		// Tags come from refreshPlayers and are null for empty seats, so those clicks do nothing.
		User user = (User)view.getTag();
		if (user != null) {
			Intent intent = new Intent(MauMauDetailTableActivity.this, ReadCardActivity.class);
			intent.putExtra("username", user.name);
			// The user is also stored in DataManager.selectedUser beside the username extra.
			DataManager.getInstance().selectedUser = user;
			// The write-button flag is added only when isInvisible() is false.
			if (!(DataManager.getInstance().isInvisible()))
				intent.putExtra("disable_write_button", "disable_write_button");
			startActivity(intent);
		}
	}
}
