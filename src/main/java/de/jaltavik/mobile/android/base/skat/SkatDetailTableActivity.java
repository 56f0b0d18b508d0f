/*
 * Shows one Skat table's three seats with names, ranking badges and avatars, and offers knocking
 * to join, leaving, closing or opening the game screen. onCreate looks the table up by the
 * "tableid" extra in the shared SkatManager held by DataManager. onStart draws it with
 * updateTable, onResume subscribes to the manager as an observer, and onStop unsubscribes. Each
 * server answer comes back through onRequestDone, which may dismiss the current progress dialog
 * and then either redraws the table or closes the screen once the table is locked.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.skat.data.TableInfo;
import de.jaltavik.mobile.android.base.util.ImageLoader;

public class SkatDetailTableActivity extends Activity implements SkatManager.RequestObserver
{
	@SuppressWarnings("hiding")
	private final static String TAG = SkatDetailTableActivity.class.getName();

	private SkatManager controller;
	private TableInfo table;
	/**
	 * Holds the dialog last shown by join, leaveTable or closeTable, which onRequestDone
	 * dismisses; each new request overwrites the reference.
	 */
	private ProgressDialog progressDialog;
	private TextView headerText;
	private TextView stakeText;
	private TextView playerCountText;
	private Button player1Button;
	private Button player2Button;
	private Button player3Button;
	private Button ranking1Button;
	private Button ranking2Button;
	private Button ranking3Button;
	private Button joinButton;
	private Button showGameTableButton;
	private Button leaveButton;
	private Button closeButton;
	private ImageButton player1Image;
	private ImageButton player2Image;
	private ImageButton player3Image;
	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;
	private RelativeLayout player3ImageBorder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skat_detail_table);
		headerText = (TextView) findViewById(R.id.skat_detail_table_header);
		stakeText = (TextView) findViewById(R.id.skat_detail_table_stake);
		playerCountText = (TextView) findViewById(R.id.skat_detail_table_playernumber);
		player1Button = (Button) findViewById(R.id.skat_detail_table_player1);
		player2Button = (Button) findViewById(R.id.skat_detail_table_player2);
		player3Button = (Button) findViewById(R.id.skat_detail_table_player3);
		ranking1Button = (Button) findViewById(R.id.skat_detail_table_ranking1);
		ranking2Button = (Button) findViewById(R.id.skat_detail_table_ranking2);
		ranking3Button = (Button) findViewById(R.id.skat_detail_table_ranking3);
		player1Image = (ImageButton) findViewById(R.id.skat_detail_table_player1_image);
		player2Image = (ImageButton) findViewById(R.id.skat_detail_table_player2_image);
		player3Image = (ImageButton) findViewById(R.id.skat_detail_table_player3_image);
		player1ImageBorder = (RelativeLayout) findViewById(R.id.skat_detail_table_player1_image_border);
		player2ImageBorder = (RelativeLayout) findViewById(R.id.skat_detail_table_player2_image_border);
		player3ImageBorder = (RelativeLayout) findViewById(R.id.skat_detail_table_player3_image_border);
		joinButton = (Button) findViewById(R.id.skat_detail_table_button_join);
		showGameTableButton = (Button) findViewById(R.id.skat_detail_show_game_table);
		leaveButton = (Button) findViewById(R.id.skat_detail_table_leave);
		closeButton = (Button) findViewById(R.id.skat_detail_table_close);
		// Without the extra the key is -1, which is passed to findTable unchanged.
		int tableKey = getIntent().getIntExtra("tableid", -1);
		controller = DataManager.getInstance().skatGame;
		table = controller.findTable(tableKey, false);
		if (table == null)
		{
			finish();
		}
	}

	/**
	 * Opens the card screen for the user in the clicked view's tag. updateTable sets that tag to
	 * the seat's User or to null, so a click on an empty seat does nothing.
	 */
	public void showVK(View v)
	{
		User user = (User) v.getTag();
		if (user != null)
		{
			Intent i = new Intent(this, ReadCardActivity.class);
			i.putExtra("username", user.name);
			DataManager.getInstance().selectedUser = user;
			if (DataManager.getInstance().isInvisible() == false)
			{
				i.putExtra("disable_write_button", "disable_write_button");
			}
			startActivity(i);
		}
	}

	/**
	 * Decides whether the user may knock, then shows a knocking dialog and sends request 701 for
	 * this table. When isInvisible is true, the stake is mapped (5 to 1000, 1 to 2000, 2 to 4000,
	 * other values unchanged) and compared with getTotalUnread. When it is false, only tables with
	 * stake 0 may be joined, and any other stake opens the advantages screen instead.
	 */
	public void join(View v)
	{
		boolean check = false;
		if (DataManager.getInstance().isInvisible() == true)
		{
			int teilnahme = table.stakeCents();
			if (teilnahme == 5)
				teilnahme = 1000;
			else if (teilnahme == 1)
				teilnahme = 2000;
			else if (teilnahme == 2)
				teilnahme = 4000;
			// Example: stake 1 becomes 2000; with 1500 unread the payment screen opens with a
			// shortfall of 500, formatted in "needed" and as "500" in "value". A mapped value of 0
			// never needs payment.
			if (teilnahme != 0 && teilnahme > DataManager.getInstance().getTotalUnread())
			{
				Intent a = new Intent(SkatDetailTableActivity.this, SelectPaymentProviderActivity.class);
				a.putExtra("needed", DataManager.formatCreditsCr(teilnahme
					- DataManager.getInstance().getTotalUnread()));
				a.putExtra("value", Integer.toString(teilnahme - DataManager.getInstance().getTotalUnread()));
				startActivity(a);
			}
			else
			{
				check = true;
			}
		}
		else
		{
			if (table.stakeCents() == 0)
			{
				check = true;
			}
			else
			{
				DataManager.getInstance().openAdvantages(R.string.Advantage_LiveSkat, this);
			}
		}
		if (check == true)
		{
			try
			{
				// Back and outside touches cannot close this dialog; its Cancel button sends a
				// leave request only when the manager already reports a seat.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.status_knocking));
				progressDialog.setCancelable(false);
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int arg1)
						{
							if (controller.isSeated())
							{
								controller.sendLeaveTable();
								try
								{
									dialog.dismiss();
								}
								catch (Exception e)
								{
								}
							}
						}
					});
				// Showing a dialog for an activity that is already finishing can fail with a
				// window error, so the dialog is skipped then while the request is still sent.
				if (isFinishing() == false)
				{
					progressDialog.show();
				}
				SkatManager manager = controller;
				TableInfo knockTable = table;
				Window window = getWindow();
				// knocking is only possible while the manager is ready to join a table
				if (manager.isJoining())
				{
					SkatManager.getConnection();
					new StringBuilder("sending knock on table with key ").append(knockTable.id);
					// currentTable and the status are set before sending, so the later redraw's
					// currentTable == table checks refer to this table.
					manager.currentTable = knockTable;
					manager.setWindow(window);
					manager.setStatus(5);
					// Other requests reuse the shared buffer, so it is reset; nothing is written
					// to it here, so the request carries only the code and the table id.
					manager.outBuffer.reset();
					SkatManager.sendSkatRequest(701, knockTable.id, manager.outBuffer);
				}
				else
				{
					new StringBuilder("Error: sendAccessTable called with status ").append(manager.status);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	public void back(View v)
	{
		finish();
	}

	/**
	 * Shows a non-cancelable spinner and asks the manager to leave; onRequestDone closes the
	 * spinner once no seat is reported.
	 */
	public void leaveTable(View v)
	{
		try
		{
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_leaving_table), true);
			controller.sendLeaveTable();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sends the same leave request as leaveTable and differs only in the dialog text.
	 */
	public void closeTable(View v)
	{
		try
		{
			progressDialog = ProgressDialog.show(this, "", getString(R.string.status_closing_table), true);
			controller.sendLeaveTable();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The checks run in order: a lost connection logs out, and open invites show the payment
	 * screen. Only otherwise does the screen subscribe, or finish when the table is locked.
	 */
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
			if (table != null)
			{
				if (table.locked)
				{
					finish();
				}
				else
				{
					controller.addObserver(this);
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		((MainApplication) getApplication()).trackScreen("SkatDetailTableActivity");
		// Drawing here, before onResume subscribes, shows the current state even if no update
		// arrives.
		updateTable();
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		// Pairs with addObserver in onResume, so a stopped screen gets no request callbacks.
		controller.removeObserver(this);
		super.onStop();
	}

	/**
	 * Redraws everything from the table and manager state. Seat i is drawn when more than i seats
	 * are occupied, so occupied seats are expected at the front of seats.
	 */
	private void updateTable()
	{
		headerText.setText(table.tableTitle());
		stakeText.setText(getString(R.string.stake) + ": " + table.stakeLabel());
		stakeText.setVisibility(table.stakeCents() > 0 ? View.VISIBLE : View.GONE);
		playerCountText.setText(table.countOccupiedSeats() + "/3 " + getString(R.string.player));
		playerCountText.setVisibility(View.GONE);
		if (table.countOccupiedSeats() > 0)
		{
			player1Button.setText(table.seats[0].name);
			player1Button.setTextColor(table.seats[0].getTextColor());
			int points = table.seats[0].ranking;
			if (points != 0)
			{
				// Negative points show the red crown and 1 to 499 the plain crown with the number.
				// 500 to 999 show crown500 and 1000 or more crown1000, both without a number.
				// Example: 750 gives crown500 and an empty label, and -20 gives the red crown
				// labelled "-20".
				ranking1Button.setBackgroundResource(points >= 0 ? (points >= 500 ? (points >= 1000 ? R.drawable.icon_crown1000
					: R.drawable.icon_crown500) : R.drawable.icon_crown) : R.drawable.icon_crownred);
				ranking1Button.setText(points >= 500 ? "" : "" + points);
				ranking1Button.setVisibility(View.VISIBLE);
			}
			else
			{
				// Zero points shows the play icon without a number.
				ranking1Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking1Button.setText("");
				ranking1Button.setVisibility(View.VISIBLE);
			}
			// The same User goes into the image, name and ranking tags, so showVK works from any
			// of the three views.
			User user = table.seats[0].user;
			setPlayerImage(player1Image, user, player1ImageBorder);
			player1Image.setTag(user);
			player1Button.setTag(user);
			ranking1Button.setTag(user);
		}
		else
		{
			player1Image.setTag(null);
			player1Button.setTag(null);
			ranking1Button.setTag(null);
			player1Image.setImageBitmap(null);
			player1ImageBorder.setVisibility(View.INVISIBLE);
			player1Button.setText("");
			ranking1Button.setVisibility(View.INVISIBLE);
		}
		if (table.countOccupiedSeats() > 1)
		{
			player2Button.setText(table.seats[1].name);
			player2Button.setTextColor(table.seats[1].getTextColor());
			int points = table.seats[1].ranking;
			if (points != 0)
			{
				ranking2Button.setBackgroundResource(points >= 0 ? (points >= 500 ? (points >= 1000 ? R.drawable.icon_crown1000
					: R.drawable.icon_crown500) : R.drawable.icon_crown) : R.drawable.icon_crownred);
				ranking2Button.setText(points >= 500 ? "" : "" + points);
				ranking2Button.setVisibility(View.VISIBLE);
			}
			else
			{
				ranking2Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking2Button.setText("");
				ranking2Button.setVisibility(View.VISIBLE);
			}
			User user = table.seats[1].user;
			setPlayerImage(player2Image, user, player2ImageBorder);
			player2Image.setTag(user);
			player2Button.setTag(user);
			ranking2Button.setTag(user);
		}
		else
		{
			player2Image.setTag(null);
			player2Button.setTag(null);
			ranking2Button.setTag(null);
			player2Image.setImageBitmap(null);
			player2ImageBorder.setVisibility(View.INVISIBLE);
			player2Button.setText("");
			ranking2Button.setVisibility(View.INVISIBLE);
		}
		if (table.countOccupiedSeats() > 2)
		{
			player3Button.setText(table.seats[2].name);
			player3Button.setTextColor(table.seats[2].getTextColor());
			int points = table.seats[2].ranking;
			if (points != 0)
			{
				ranking3Button.setBackgroundResource(points >= 0 ? (points >= 500 ? (points >= 1000 ? R.drawable.icon_crown1000
					: R.drawable.icon_crown500) : R.drawable.icon_crown) : R.drawable.icon_crownred);
				ranking3Button.setText(points >= 500 ? "" : "" + points);
				ranking3Button.setVisibility(View.VISIBLE);
			}
			else
			{
				ranking3Button.setBackgroundResource(R.drawable.icon_playskat);
				ranking3Button.setText("");
				ranking3Button.setVisibility(View.VISIBLE);
			}
			User user = table.seats[2].user;
			setPlayerImage(player3Image, user, player3ImageBorder);
			player3Image.setTag(user);
			player3Button.setTag(user);
			ranking3Button.setTag(user);
		}
		else
		{
			player3Image.setTag(null);
			player3Button.setTag(null);
			ranking3Button.setTag(null);
			player3Image.setImageBitmap(null);
			player3ImageBorder.setVisibility(View.INVISIBLE);
			player3Button.setText("");
			ranking3Button.setVisibility(View.INVISIBLE);
		}
		// Join is offered while a seat is free, the manager is in its joining state and the table
		// has not finished.
		joinButton
			.setVisibility((table.countOccupiedSeats() < 3 && controller.isJoining() && table.finished == false) ? View.VISIBLE
				: View.GONE);
		// currentTable == table compares references, so leave and close appear only for the very
		// table object the manager sits at.
		leaveButton
			.setVisibility((table.countOccupiedSeats() < 3 && controller.isClosing() && controller.currentTable == table)
				? View.VISIBLE
				: View.GONE);
		closeButton
			.setVisibility((table.countOccupiedSeats() < 3 && controller.isInGame() && controller.currentTable == table)
				? View.VISIBLE
				: View.GONE);
		// This button ignores the seat count and depends only on the tournament round and the
		// current table.
		showGameTableButton
			.setVisibility((controller.isInTournamentRound() && controller.currentTable == table) ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Adults get their cached first image, or a placeholder while ImageLoader fetches a thumbnail
	 * when none is cached. Non-adults and empty seats get no image and a hidden border.
	 */
	private static void setPlayerImage(ImageButton image, User user, RelativeLayout border)
	{
		if (user != null)
		{
			image.setTag(user);
			if (user.isAdult())
			{
				Bitmap firstImage = user.firstImage;
				if (firstImage != null)
				{
					image.setImageBitmap(firstImage);
				}
				else
				{
					image.setImageResource(R.drawable.app_imageloader01);
					// The appended random number makes each fetch use a different URL.
					String placeholderUrl = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="
						+ DataManager.urlEncode(user.name) + "&g=1&thumb50=true&random="
						+ Math.abs(DataManager.getInstance().random.nextInt());
					ImageLoader placeholderLoader = new ImageLoader(image);
					placeholderLoader.load(placeholderUrl);
				}
				border.setVisibility(View.VISIBLE);
			}
			else
			{
				image.setImageBitmap(null);
				border.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			image.setImageBitmap(null);
			border.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing outside a tournament round. REORDER_TO_FRONT brings an existing game screen in
	 * this task to the front instead of stacking a new one.
	 */
	public void showGameTable(View v)
	{
		if (controller.isInTournamentRound())
		{
			Intent i = new Intent(this, SkatGameActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	}

	/**
	 * Runs for every request code. The dialog is dismissed only while the manager reports no seat;
	 * while seated, it stays up.
	 */
	@Override
	public void onRequestDone(int req)
	{
		if (controller.isSeated() == false)
		{
			// The catch also covers the case where no dialog was shown yet and the field is still
			// null.
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
			}
		}
		if (table.locked)
		{
			finish();
		}
		else
		{
			updateTable();
		}
	}
}
