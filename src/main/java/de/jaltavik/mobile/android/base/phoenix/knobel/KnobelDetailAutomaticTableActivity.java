/*
 * Shows the seats of the user's own table entry from a game client: up to four players, each with
 * name, colour, prize badge and picture. It also lets the user ask to be seated at a table
 * automatically, or to leave. onCreate binds the views and reads the entry once, onStart registers
 * the activity with the client and the table and draws the seats, and onStop removes both
 * registrations. Table changes arrive in onChanged and client status changes in onStatusChanged;
 * both redraw through updateSeats and close the activity once the table has no players. The
 * leaving flag and the progress dialog tie a join or leave request to the status that ends its
 * wait.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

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
import de.jaltavik.mobile.android.base.eden.EdenConnectionThread;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.Table;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.ImageLoader;

/**
 * Receives status callbacks from the GameServiceClient and change callbacks from its Table;
 * gameClient() decides which client both of them come from.
 */
public class KnobelDetailAutomaticTableActivity extends Activity implements GameServiceClient.StatusListener, Table.Listener
{

	@SuppressWarnings("unused")
	private static final String TAG = KnobelDetailAutomaticTableActivity.class.getName();
	
	/**
	 * Wait dialog opened by join or leave. onChanged and onStatusChanged set it back to null
	 * whenever they dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The client's own entry, read only in onCreate. It may be null, which onStart and onStop
	 * check before registering or unregistering.
	 */
	private Table table;
	private GameServiceClient tableController;
	
	//
	// Views
	//
	private TextView playerCountView;
	/**
	 * Seat widget n, for n from 1 to 4, shows players.elementAt(n - 1). updateSeats stores the
	 * seated User as each widget's tag, so showVK can read that User from whichever of them it is
	 * given.
	 */
	private Button player1Button;
	private Button player2Button;
	private Button player3Button;
	private Button player4Button;
	private Button ranking1Button;
	private Button ranking2Button;
	private Button ranking3Button;
	private Button ranking4Button;
	private Button joinButton;
	private Button leaveButton;
	private ImageButton player1Image;
	private ImageButton player2Image;
	private ImageButton player3Image;
	private ImageButton player4Image;
	private RelativeLayout player1ImageBorder;
	private RelativeLayout player2ImageBorder;
	private RelativeLayout player3ImageBorder;
	private RelativeLayout player4ImageBorder;
	
	/**
	 * True after leave and false after join; onStatusChanged uses it to decide which client status
	 * ends the pending wait.
	 */
	private boolean leaving;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knobel_detail_automatic_table);
		
		this.playerCountView = (TextView) this.findViewById(R.id.knobel_detail_automatic_table_playernumber);
		this.player1Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_player1);
		this.player2Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_player2);
		this.player3Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_player3);
		this.player4Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_player4);
		this.ranking1Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_ranking1);
		this.ranking2Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_ranking2);
		this.ranking3Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_ranking3);
		this.ranking4Button = (Button)this.findViewById(R.id.knobel_detail_automatic_table_ranking4);
		this.player1Image = (ImageButton) this.findViewById(R.id.knobel_detail_automatic_table_player1_image);
		this.player2Image = (ImageButton) this.findViewById(R.id.knobel_detail_automatic_table_player2_image);
		this.player3Image = (ImageButton) this.findViewById(R.id.knobel_detail_automatic_table_player3_image);
		this.player4Image = (ImageButton) this.findViewById(R.id.knobel_detail_automatic_table_player4_image);
		this.player1ImageBorder = (RelativeLayout) this.findViewById(R.id.knobel_detail_automatic_table_player1_image_border);
		this.player2ImageBorder = (RelativeLayout) this.findViewById(R.id.knobel_detail_automatic_table_player2_image_border);
		this.player3ImageBorder = (RelativeLayout) this.findViewById(R.id.knobel_detail_automatic_table_player3_image_border);
		this.player4ImageBorder = (RelativeLayout) this.findViewById(R.id.knobel_detail_automatic_table_player4_image_border);
		this.joinButton = (Button) this.findViewById(R.id.knobel_detail_automatic_table_button_join);
		this.leaveButton = (Button) this.findViewById(R.id.knobel_detail_automatic_table_leave);
		
		//
		// Listen
		//
		this.tableController = gameClient();
		// The entry is read once here, and the listener added in onStart is tied to this object.
		this.table = this.tableController.ownEntry;
		if (this.table == null || this.table.finished) {
		} else {
			this.finish();
		}
		
	}

	
	/**
	 * Opens ReadCardActivity for the User stored as the given view's tag. An empty seat has a null
	 * tag, so nothing happens. The user is also put into DataManager.selectedUser, and the extra
	 * that disables writing is added when DataManager is not in invisible mode.
	 */
	public void showVK(View view) {
		
		User user = (User) view.getTag();
		if (user != null) {
			Intent intent = new Intent(this, ReadCardActivity.class);
			intent.putExtra("username", user.name);
			DataManager.getInstance().selectedUser = user;
			if (!DataManager.getInstance().isInvisible()) {
				intent.putExtra("disable_write_button", "disable_write_button");
			}
			this.startActivity(intent);
		}
		
	}
	
	
	/**
	 * Clears leaving before sending the request, so onStatusChanged keeps the dialog open until
	 * the client reports status 12.
	 */
	public void join(View view) {
		
		try {
			this.leaving = false;
			this.progressDialog = ProgressDialog.show(this, "", this.getString(R.string.status_automatic_assign), true);
			this.tableController.sendEnterRandomList();
		} catch (Exception ex) { }
		
	}
	
	
	public void back(View view) {
		
		this.finish();
		
	}
	
	
	/**
	 * Sets leaving before sending the request, so onStatusChanged keeps the dialog open until the
	 * client reports status 5.
	 */
	public void leave(View view) {
		
		try {
			this.leaving = true;
			this.progressDialog = ProgressDialog.show(this, "", this.getString(R.string.status_leaving_table), true);
			this.tableController.sendLeaveRandomList();
		} catch (Exception e) { }
		
	}
	
	
	@Override
	protected void onResume() {
		
		// Registers this screen as the current one with DataManager, then logs out if the
		// connection reports it is disconnected. Open invites are checked only while connected,
		// and finding one opens the payment screen.
		DataManager.getInstance().setCurrentActivity(this);
		
		EdenConnectionThread ds = ConnectionService.getConnection();
		if (ds.isDisconnected()) {
			DataManager.getInstance().logout();
		} else {
			if (DataManager.getInstance().hasOpenInvites()) {
				DataManager.getInstance().showPaymentActivity((Context) this);
			}
		}
		
		super.onResume();
		
	}
	
	
	@Override
	protected void onStart() {
		
		MainApplication app = (MainApplication) this.getApplication();
		app.trackScreen("KnobelDetailAutomaticTableActivity");
		// Listeners are added here and removed in onStop, so callbacks arrive only between start
		// and stop. updateSeats redraws because changes made while the activity was stopped were
		// not delivered to it.
		this.tableController.addStatusListener(this);
		if (this.table != null) {
			this.table.addListener(this);
			this.updateSeats();
		}
		super.onStart();
		
	}
	
	
	@Override
	protected void onStop() {
		
		this.tableController.removeStatusListener(this);
		if (this.table != null) {
			this.table.removeListener(this);
		}
		super.onStop();
		
	}
	
	
	//
	// Private
	//
	/** The game client of the table's service: Knobel here, MauMau in its subclass. */
	protected GameServiceClient gameClient() {
		return DataManager.getInstance().phoenixGameA;
	}

	/**
	 * Redraws all four seats and the join and leave buttons from the table and clientStatus, and
	 * needs a non-null table. With two players at a four-player table, the count line reads 2/4
	 * followed by the R.string.player text.
	 */
	private void updateSeats() {
		
		//
		// Player count
		//
		this.playerCountView.setText(this.table.players.size() + "/" + this.table.getPlayerCount() + " " + this.getString(R.string.player));

		//
		// User 1
		//
		if (this.table.players.size() > 0) {
			this.player1Button.setText(this.table.players.elementAt(0).title);
			this.player1Button.setTextColor(this.table.players.elementAt(0).getBorderColor());
			int prize = this.table.players.elementAt(0).prize;
			if (prize != 0) {
				// Badge by prize: below 0 a red crown and from 1 to 499 a plain crown, both
				// labelled with the number; from 500 to 999 crown500 and from 1000 up crown1000,
				// both without text. For example, 300 shows a crown labelled "300" and 700 shows a
				// bare crown500. A prize of zero shows the play icon instead.
				this.ranking1Button.setBackgroundResource(prize < 0 ? R.drawable.icon_crownred : prize < 500 ? R.drawable.icon_crown : prize < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking1Button.setText((prize < 500) ? prize+"" : "");
				this.ranking1Button.setVisibility(View.VISIBLE);
			} else {
				this.ranking1Button.setBackgroundResource(R.drawable.icon_playknobel);
				this.ranking1Button.setText("");
				this.ranking1Button.setVisibility(View.VISIBLE);
			}
			User user = this.table.players.elementAt(0).owner;
			bindPlayerImage(this.player1Image, user, this.player1ImageBorder);
			this.player1Image.setTag(user);
			this.player1Button.setTag(user);
			this.ranking1Button.setTag(user);
		} else {
			// For an empty seat, the tags are cleared so showVK ignores taps, the border is hidden
			// and the badge is removed from the layout.
			this.player1Image.setTag(null);
			this.player1Button.setTag(null);
			this.ranking1Button.setTag(null);
			this.player1ImageBorder.setVisibility(View.INVISIBLE);
			this.player1Button.setText("");
			this.ranking1Button.setVisibility(View.GONE);
		}
		
		//
		// User 2
		//
		if (this.table.players.size() > 1) {
			this.player2Button.setText(this.table.players.elementAt(1).title);
			this.player2Button.setTextColor(this.table.players.elementAt(1).getBorderColor());
			int prize = this.table.players.elementAt(1).prize;
			if (prize != 0) {
				this.ranking2Button.setBackgroundResource(prize < 0 ? R.drawable.icon_crownred : prize < 500 ? R.drawable.icon_crown : prize < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking2Button.setText((prize < 500) ? prize+"" : "");
				this.ranking2Button.setVisibility(View.VISIBLE);
			} else {
				this.ranking2Button.setBackgroundResource(R.drawable.icon_playknobel);
				this.ranking2Button.setText("");
				this.ranking2Button.setVisibility(View.VISIBLE);
			}
			User user = this.table.players.elementAt(1).owner;
			bindPlayerImage(this.player2Image, user, this.player2ImageBorder);
			this.player2Image.setTag(user);
			this.player2Button.setTag(user);
			this.ranking2Button.setTag(user);
		} else {
			this.player2Image.setTag(null);
			this.player2Button.setTag(null);
			this.ranking2Button.setTag(null);
			this.player2ImageBorder.setVisibility(View.INVISIBLE);
			this.player2Button.setText("");
			this.ranking2Button.setVisibility(View.GONE);
		}
		
		//
		// User 3
		//
		if (this.table.players.size() > 2) {
			this.player3Button.setText(this.table.players.elementAt(2).title);
			this.player3Button.setTextColor(this.table.players.elementAt(2).getBorderColor());
			int prize = this.table.players.elementAt(2).prize;
			if (prize != 0) {
				this.ranking3Button.setBackgroundResource(prize < 0 ? R.drawable.icon_crownred : prize < 500 ? R.drawable.icon_crown : prize < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking3Button.setText((prize < 500) ? prize+"" : "");
				this.ranking3Button.setVisibility(View.VISIBLE);
			} else {
				this.ranking3Button.setBackgroundResource(R.drawable.icon_playknobel);
				this.ranking3Button.setText("");
				this.ranking3Button.setVisibility(View.VISIBLE);
			}
			User user = this.table.players.elementAt(2).owner;
			bindPlayerImage(this.player3Image, user, this.player3ImageBorder);
			this.player3Image.setTag(user);
			this.player3Button.setTag(user);
			this.ranking3Button.setTag(user);
		} else {
			this.player3Image.setTag(null);
			this.player3Button.setTag(null);
			this.ranking3Button.setTag(null);
			this.player3ImageBorder.setVisibility(View.INVISIBLE);
			this.player3Button.setText("");
			this.ranking3Button.setVisibility(View.GONE);
		}

		//
		// User 4
		//
		if (this.table.players.size() > 3) {
			this.player4Button.setText(this.table.players.elementAt(3).title);
			this.player4Button.setTextColor(this.table.players.elementAt(3).getBorderColor());
			int prize = this.table.players.elementAt(3).prize;
			if (prize != 0) {
				this.ranking4Button.setBackgroundResource(prize < 0 ? R.drawable.icon_crownred : prize < 500 ? R.drawable.icon_crown : prize < 1000 ? R.drawable.icon_crown500 : R.drawable.icon_crown1000);
				this.ranking4Button.setText((prize < 500) ? prize+"" : "");
				this.ranking4Button.setVisibility(View.VISIBLE);
			} else {
				this.ranking4Button.setBackgroundResource(R.drawable.icon_playknobel);
				this.ranking4Button.setText("");
				this.ranking4Button.setVisibility(View.VISIBLE);
			}
			User user = this.table.players.elementAt(3).owner;
			bindPlayerImage(this.player4Image, user, this.player4ImageBorder);
			this.player4Image.setTag(user);
			this.player4Button.setTag(user);
			this.ranking4Button.setTag(user);
		} else {
			this.player4Image.setTag(null);
			this.player4Button.setTag(null);
			this.ranking4Button.setTag(null);
			this.player4ImageBorder.setVisibility(View.INVISIBLE);
			this.player4Button.setText("");
			this.ranking4Button.setVisibility(View.GONE);
		}
		
		int status = this.tableController.clientStatus;
		// Join shows only at client status 5. Leave shows only at status 12 while a seat is still
		// free: 3 of 4 seated shows it, 4 of 4 hides it.
		this.joinButton.setVisibility((status == 5) ? View.VISIBLE : View.GONE);
		this.leaveButton.setVisibility((status == 12) && (this.table.players.size() < this.table.getPlayerCount()) ? View.VISIBLE : View.GONE);

	}
	
	
	/**
	 * A null or non-adult owner gets no picture and a hidden border. For an adult owner a cached
	 * firstImage is used directly; otherwise a placeholder is set and an ImageLoader bound to the
	 * button is given a thumbnail URL for that user.
	 */
	private static void bindPlayerImage(ImageButton playerImageButton, User owner, RelativeLayout userBorder) {
		
		if (owner != null) {
			playerImageButton.setTag(owner);
			if (owner.isAdult()) {
				Bitmap bm = owner.firstImage;
				if (bm != null) {
					playerImageButton.setImageBitmap(bm);
				} else {
					playerImageButton.setImageResource(R.drawable.app_imageloader01);
					// The user name is URL-encoded and a random number is appended, so each
					// request URL differs.
					String url = "http://gallery.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="+DataManager.urlEncode(owner.name)+"&g=1&thumb50=true&random="+Math.abs(DataManager.getInstance().random.nextInt());
					ImageLoader imageLoader = new ImageLoader(playerImageButton);
					imageLoader.load(url);
				}
				userBorder.setVisibility(View.VISIBLE);
			} else {
				playerImageButton.setImageBitmap(null);
				userBorder.setVisibility(View.INVISIBLE);
			}
		} else {
			playerImageButton.setImageBitmap(null);
			userBorder.setVisibility(View.INVISIBLE);
		}
		
	}


	/**
	 * Redraws on any table change. When the last player is gone, the dialog is dismissed before
	 * finishing so it does not outlive the activity.
	 */
	@Override
	public final void onChanged() {
		
		this.updateSeats();
		if (this.table.players.size() == 0) {
			try {
				if (this.progressDialog != null) this.progressDialog.dismiss();
				this.progressDialog = null;
			} catch (Exception ex) { }
			this.finish();
		}
		
	}
	

	@Override
	public final void onStatusChanged(int status) {
		
		// Closes the screen when the table is empty or its state is 0, dismissing any dialog
		// first. Otherwise the seats are redrawn after the check below.
		if (this.table.players.size() == 0 || this.table.state == 0) {
			try {
				if (this.progressDialog != null) this.progressDialog.dismiss();
				this.progressDialog = null;
			} catch (Exception ex) { }
			this.finish();
		} else {
			// Ends the wait only when the status matches the pending request: a leave waits for 5
			// and a join for 12. Any other status leaves the dialog open; for example, status 12
			// after a leave does not close it.
			if (((this.tableController.clientStatus == 5) && this.leaving) || ((this.tableController.clientStatus == 12) && !this.leaving)) {
				try {
					if (this.progressDialog != null) this.progressDialog.dismiss();
					this.progressDialog = null;
				} catch (Exception ex) { }
			}
			this.updateSeats();
		}
		
	}


}
