/*
 * Shows one table of a dice game: up to four score sheets of 19 rows, five rolled dice, the kept
 * dice, round markers, the other players with turn and offline countdowns, chat bubbles, and the
 * end, new-game and exit panels. All game state lives in the KnobelGameManager singleton; the
 * activity registers itself with it and refreshBoard redraws every widget from that state, while a
 * Handler task updates countdowns and bubbles once a second. Taps, a touched sheet row and phone
 * shakes read through the accelerometer are passed to the manager or written as ints to its output
 * buffer and sent over its connection. Views are bound in onCreate, and onResume then registers
 * the shake listener, marks the activity active and redraws.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatConstants;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.phoenix.Table;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;

import java.util.Vector;

public class KnobelGameActivity extends Activity {

	/**
	 * Fully qualified class name, read inside the warning sound's completion callback.
	 */
	final static String className = KnobelGameActivity.class.getName();

	/**
	 * Index i shows the manager's dice[i]; a value with no die face hides the button.
	 */
	final ImageButton[] diceButtons = new ImageButton[5];
	/**
	 * Show the manager's selectedDice in list order; slots past the list's size are hidden.
	 */
	private final ImageButton[] selectedDiceButtons = new ImageButton[5];
	ImageButton cup;
	/**
	 * Frame animation taken from the cup's background in onCreate; stopped in onResume and when
	 * the first die of a shake lands.
	 */
	AnimationDrawable cupAnimation;
	Button selectButton;
	TextView selectView;
	LinearLayout tournamentMenuLayout;
	LinearLayout messageEditLayout;
	LinearLayout endLayout;
	LinearLayout newGameLayout;
	ImageView jackpot;

	/**
	 * Indexed [seat][row]. The layout id number is 20 * seat + row, so seat 0 uses note00 to
	 * note18 and seat 3 uses note60 to note78; onTouchEvent builds ids from this pattern.
	 */
	private final TextView[][] noteViews = new TextView[4][19];
	private final RelativeLayout[] playerLayouts = new RelativeLayout[4];
	private final Button[] playerButtons = new Button[4];
	private final ImageView[] playerImages = new ImageView[4];
	private final LinearLayout[] playerBackgrounds = new LinearLayout[4];
	/**
	 * Stays -1 until updatePlayerList finds the own user id among the players; updateCountdowns
	 * compares it with the timer's index.
	 */
	private int ownPlayerIndex = -1;

	/**
	 * Turn countdowns for the other seats; the own turn uses ownCountdown.
	 */
	private final TextView[] playerCountdowns = new TextView[4];
	/**
	 * Countdown and icon shown for a seat whose player has disconnected, filled by
	 * updateOfflinePlayers.
	 */
	private final TextView[] offlineCountdowns = new TextView[4];
	private final ImageView[] offlineImages = new ImageView[4];
	private TextView ownCountdown;

	private KnobelChatAdapter messageAdapter;
	private EditText messageEdit;

	/**
	 * Volatile flag set in onDestroy; refreshTask checks it first and stops rescheduling itself
	 * once it is true.
	 */
	private volatile boolean destroyed = false;
	
	private RelativeLayout mainLayout;
	private ImageView diceRow;
	private LinearLayout exitGameLayout;
	private ImageView noteBackground;
	private ImageView noteBackgroundOverlay;

	private ImageView player2NotPresent;
	private ImageView player3NotPresent;
	private ImageView player4NotPresent;

	private TextView newGameText;

	private ImageView edenMessageButton;

	private Button showStopTournamentButton;
	private ImageButton enterMessageButton;
	private TextView statusView;
	private TextView headerView;

	/**
	 * Spacers shown only when exactly two players are at the table.
	 */
	private final LinearLayout[] playerFillers = new LinearLayout[4];

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knobel_game);

		mainLayout = (RelativeLayout) findViewById(R.id.knobelgame_main_layout);
		diceRow = (ImageView) findViewById(R.id.knobelgame_dicerow);
		exitGameLayout = (LinearLayout) findViewById(R.id.knobelgame_exitgame_layout);
		// The leave confirmation stays hidden until onBackPressed decides it is needed.
		exitGameLayout.setVisibility(View.INVISIBLE);
		

		this.cup = (ImageButton) findViewById(R.id.knobelgame_cup);
		// The animation list becomes the cup's background and is read back as an
		// AnimationDrawable; setCallback lets each frame invalidate the cup view.
		this.cup.setBackgroundResource(R.drawable.cup_animation);
		cupAnimation = (AnimationDrawable) this.cup.getBackground();
		cupAnimation.setCallback(this.cup);

		noteBackground = (ImageView) findViewById(R.id.knobelgame_note_background);
		noteBackgroundOverlay = (ImageView) findViewById(R.id.knobelgame_note_background_overlay);
		
		player2NotPresent = (ImageView) findViewById(R.id.knobelgame_player2_not_present);
		player3NotPresent = (ImageView) findViewById(R.id.knobelgame_player3_not_present);
		player4NotPresent = (ImageView) findViewById(R.id.knobelgame_player4_not_present);
		
		// Seat 0 rows map to ids note00 to note18; this seat's rows also fix the touch positions
		// checked in onTouchEvent.
		this.noteViews[0][0] = (TextView) findViewById(R.id.knobelgame_note00);
		this.noteViews[0][1] = (TextView) findViewById(R.id.knobelgame_note01);
		this.noteViews[0][2] = (TextView) findViewById(R.id.knobelgame_note02);
		this.noteViews[0][3] = (TextView) findViewById(R.id.knobelgame_note03);
		this.noteViews[0][4] = (TextView) findViewById(R.id.knobelgame_note04);
		this.noteViews[0][5] = (TextView) findViewById(R.id.knobelgame_note05);
		this.noteViews[0][6] = (TextView) findViewById(R.id.knobelgame_note06);
		this.noteViews[0][7] = (TextView) findViewById(R.id.knobelgame_note07);
		this.noteViews[0][8] = (TextView) findViewById(R.id.knobelgame_note08);
		this.noteViews[0][9] = (TextView) findViewById(R.id.knobelgame_note09);
		this.noteViews[0][10] = (TextView) findViewById(R.id.knobelgame_note10);
		this.noteViews[0][11] = (TextView) findViewById(R.id.knobelgame_note11);
		this.noteViews[0][12] = (TextView) findViewById(R.id.knobelgame_note12);
		this.noteViews[0][13] = (TextView) findViewById(R.id.knobelgame_note13);
		this.noteViews[0][14] = (TextView) findViewById(R.id.knobelgame_note14);
		this.noteViews[0][15] = (TextView) findViewById(R.id.knobelgame_note15);
		this.noteViews[0][16] = (TextView) findViewById(R.id.knobelgame_note16);
		this.noteViews[0][17] = (TextView) findViewById(R.id.knobelgame_note17);
		this.noteViews[0][18] = (TextView) findViewById(R.id.knobelgame_note18);

		// Seat 1 uses ids note20 to note38, that is 20 more than seat 0 for the same row.
		this.noteViews[1][0] = (TextView) findViewById(R.id.knobelgame_note20);
		this.noteViews[1][1] = (TextView) findViewById(R.id.knobelgame_note21);
		this.noteViews[1][2] = (TextView) findViewById(R.id.knobelgame_note22);
		this.noteViews[1][3] = (TextView) findViewById(R.id.knobelgame_note23);
		this.noteViews[1][4] = (TextView) findViewById(R.id.knobelgame_note24);
		this.noteViews[1][5] = (TextView) findViewById(R.id.knobelgame_note25);
		this.noteViews[1][6] = (TextView) findViewById(R.id.knobelgame_note26);
		this.noteViews[1][7] = (TextView) findViewById(R.id.knobelgame_note27);
		this.noteViews[1][8] = (TextView) findViewById(R.id.knobelgame_note28);
		this.noteViews[1][9] = (TextView) findViewById(R.id.knobelgame_note29);
		this.noteViews[1][10] = (TextView) findViewById(R.id.knobelgame_note30);
		this.noteViews[1][11] = (TextView) findViewById(R.id.knobelgame_note31);
		this.noteViews[1][12] = (TextView) findViewById(R.id.knobelgame_note32);
		this.noteViews[1][13] = (TextView) findViewById(R.id.knobelgame_note33);
		this.noteViews[1][14] = (TextView) findViewById(R.id.knobelgame_note34);
		this.noteViews[1][15] = (TextView) findViewById(R.id.knobelgame_note35);
		this.noteViews[1][16] = (TextView) findViewById(R.id.knobelgame_note36);
		this.noteViews[1][17] = (TextView) findViewById(R.id.knobelgame_note37);
		this.noteViews[1][18] = (TextView) findViewById(R.id.knobelgame_note38);

		this.noteViews[2][0] = (TextView) findViewById(R.id.knobelgame_note40);
		this.noteViews[2][1] = (TextView) findViewById(R.id.knobelgame_note41);
		this.noteViews[2][2] = (TextView) findViewById(R.id.knobelgame_note42);
		this.noteViews[2][3] = (TextView) findViewById(R.id.knobelgame_note43);
		this.noteViews[2][4] = (TextView) findViewById(R.id.knobelgame_note44);
		this.noteViews[2][5] = (TextView) findViewById(R.id.knobelgame_note45);
		this.noteViews[2][6] = (TextView) findViewById(R.id.knobelgame_note46);
		this.noteViews[2][7] = (TextView) findViewById(R.id.knobelgame_note47);
		this.noteViews[2][8] = (TextView) findViewById(R.id.knobelgame_note48);
		this.noteViews[2][9] = (TextView) findViewById(R.id.knobelgame_note49);
		this.noteViews[2][10] = (TextView) findViewById(R.id.knobelgame_note50);
		this.noteViews[2][11] = (TextView) findViewById(R.id.knobelgame_note51);
		this.noteViews[2][12] = (TextView) findViewById(R.id.knobelgame_note52);
		this.noteViews[2][13] = (TextView) findViewById(R.id.knobelgame_note53);
		this.noteViews[2][14] = (TextView) findViewById(R.id.knobelgame_note54);
		this.noteViews[2][15] = (TextView) findViewById(R.id.knobelgame_note55);
		this.noteViews[2][16] = (TextView) findViewById(R.id.knobelgame_note56);
		this.noteViews[2][17] = (TextView) findViewById(R.id.knobelgame_note57);
		this.noteViews[2][18] = (TextView) findViewById(R.id.knobelgame_note58);

		this.noteViews[3][0] = (TextView) findViewById(R.id.knobelgame_note60);
		this.noteViews[3][1] = (TextView) findViewById(R.id.knobelgame_note61);
		this.noteViews[3][2] = (TextView) findViewById(R.id.knobelgame_note62);
		this.noteViews[3][3] = (TextView) findViewById(R.id.knobelgame_note63);
		this.noteViews[3][4] = (TextView) findViewById(R.id.knobelgame_note64);
		this.noteViews[3][5] = (TextView) findViewById(R.id.knobelgame_note65);
		this.noteViews[3][6] = (TextView) findViewById(R.id.knobelgame_note66);
		this.noteViews[3][7] = (TextView) findViewById(R.id.knobelgame_note67);
		this.noteViews[3][8] = (TextView) findViewById(R.id.knobelgame_note68);
		this.noteViews[3][9] = (TextView) findViewById(R.id.knobelgame_note69);
		this.noteViews[3][10] = (TextView) findViewById(R.id.knobelgame_note70);
		this.noteViews[3][11] = (TextView) findViewById(R.id.knobelgame_note71);
		this.noteViews[3][12] = (TextView) findViewById(R.id.knobelgame_note72);
		this.noteViews[3][13] = (TextView) findViewById(R.id.knobelgame_note73);
		this.noteViews[3][14] = (TextView) findViewById(R.id.knobelgame_note74);
		this.noteViews[3][15] = (TextView) findViewById(R.id.knobelgame_note75);
		this.noteViews[3][16] = (TextView) findViewById(R.id.knobelgame_note76);
		this.noteViews[3][17] = (TextView) findViewById(R.id.knobelgame_note77);
		this.noteViews[3][18] = (TextView) findViewById(R.id.knobelgame_note78);

		// The dice layouts must carry String tags holding their index, since selectDice parses
		// them with Integer.parseInt.
		this.diceButtons[0] = (ImageButton) findViewById(R.id.knobelgame_dice0);
		this.diceButtons[1] = (ImageButton) findViewById(R.id.knobelgame_dice1);
		this.diceButtons[2] = (ImageButton) findViewById(R.id.knobelgame_dice2);
		this.diceButtons[3] = (ImageButton) findViewById(R.id.knobelgame_dice3);
		this.diceButtons[4] = (ImageButton) findViewById(R.id.knobelgame_dice4);

		this.selectedDiceButtons[0] = (ImageButton) findViewById(R.id.knobelgame_selectedDice0);
		this.selectedDiceButtons[1] = (ImageButton) findViewById(R.id.knobelgame_selectedDice1);
		this.selectedDiceButtons[2] = (ImageButton) findViewById(R.id.knobelgame_selectedDice2);
		this.selectedDiceButtons[3] = (ImageButton) findViewById(R.id.knobelgame_selectedDice3);
		this.selectedDiceButtons[4] = (ImageButton) findViewById(R.id.knobelgame_selectedDice4);

		this.selectButton = (Button) findViewById(R.id.knobelgame_selectButton);
		// The select button and its row highlight stay hidden until a valid sheet row is touched.
		this.selectButton.setVisibility(View.INVISIBLE);
		this.selectView = (TextView) findViewById(R.id.knobelgame_selectView);
		this.selectView.setBackgroundColor(ChatConstants.colorBlueTint);
		this.selectView.setVisibility(View.INVISIBLE);
		showStopTournamentButton = (Button) findViewById(R.id.knobelgame_show_stop_tournament_button);
		
		tournamentMenuLayout = (LinearLayout) findViewById(R.id.knobelgame_tournament_menu_layout);
		// Opened by showStopTournamentDialog and closed by continueTournament.
		tournamentMenuLayout.setVisibility(View.GONE);

		enterMessageButton = (ImageButton) findViewById(R.id.knobelgame_enter_message_button);
		
		statusView = (TextView) findViewById(R.id.knobelgame_status);
		statusView.setBackgroundColor(ChatConstants.colorDarkGreenTint);
		headerView = (TextView) findViewById(R.id.knobelgame_header);
		headerView.setBackgroundColor(ChatConstants.colorDarkGreenTint);

		// Index order red, green, yellow, blue matches the tints and markers in updatePlayerList,
		// so players.get(i) always gets colour i.
		this.playerLayouts[0] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_redLayout);
		this.playerLayouts[1] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_greenLayout);
		this.playerLayouts[2] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_yellowLayout);
		this.playerLayouts[3] = (RelativeLayout) findViewById(R.id.knobelgame_playerList_blueLayout);

		this.playerButtons[0] = (Button) findViewById(R.id.knobelgame_playerList_redButton);
		this.playerButtons[1] = (Button) findViewById(R.id.knobelgame_playerList_greenButton);
		this.playerButtons[2] = (Button) findViewById(R.id.knobelgame_playerList_yellowButton);
		this.playerButtons[3] = (Button) findViewById(R.id.knobelgame_playerList_blueButton);

		this.playerBackgrounds[0] = (LinearLayout) findViewById(R.id.knobelgame_playerList_red_bgrdLayout);
		this.playerBackgrounds[1] = (LinearLayout) findViewById(R.id.knobelgame_playerList_green_bgrdLayout);
		this.playerBackgrounds[2] = (LinearLayout) findViewById(R.id.knobelgame_playerList_yellow_bgrdLayout);
		this.playerBackgrounds[3] = (LinearLayout) findViewById(R.id.knobelgame_playerList_blue_bgrdLayout);

		this.playerFillers[0] = (LinearLayout) findViewById(R.id.knobelgame_playerList_red_filler);
		this.playerFillers[1] = (LinearLayout) findViewById(R.id.knobelgame_playerList_green_filler);
		this.playerFillers[2] = (LinearLayout) findViewById(R.id.knobelgame_playerList_yellow_filler);
		this.playerFillers[3] = (LinearLayout) findViewById(R.id.knobelgame_playerList_blue_filler);

		this.playerImages[0] = (ImageView) findViewById(R.id.knobelgame_playerList_redImage);
		this.playerImages[1] = (ImageView) findViewById(R.id.knobelgame_playerList_greenImage);
		this.playerImages[2] = (ImageView) findViewById(R.id.knobelgame_playerList_yellowImage);
		this.playerImages[3] = (ImageView) findViewById(R.id.knobelgame_playerList_blueImage);

		this.playerCountdowns[0] = (TextView) findViewById(R.id.knobelgame_playerList_redCountdown);
		this.playerCountdowns[1] = (TextView) findViewById(R.id.knobelgame_playerList_greenCountdown);
		this.playerCountdowns[2] = (TextView) findViewById(R.id.knobelgame_playerList_yellowCountdown);
		this.playerCountdowns[3] = (TextView) findViewById(R.id.knobelgame_playerList_blueCountdown);

		// Offline widgets per seat, switched by updateOfflinePlayers.
		this.offlineCountdowns[0] = (TextView) findViewById(R.id.knobelgame_playerList_red_offline_countdown);
		this.offlineCountdowns[1] = (TextView) findViewById(R.id.knobelgame_playerList_green_offline_countdown);
		this.offlineCountdowns[2] = (TextView) findViewById(R.id.knobelgame_playerList_yellow_offline_countdown);
		this.offlineCountdowns[3] = (TextView) findViewById(R.id.knobelgame_playerList_blue_offline_countdown);

		this.offlineImages[0] = (ImageView) findViewById(R.id.knobelgame_playerList_red_offline_image);
		this.offlineImages[1] = (ImageView) findViewById(R.id.knobelgame_playerList_green_offline_image);
		this.offlineImages[2] = (ImageView) findViewById(R.id.knobelgame_playerList_yellow_offline_image);
		this.offlineImages[3] = (ImageView) findViewById(R.id.knobelgame_playerList_blue_offline_image);

		this.ownCountdown = (TextView) findViewById(R.id.knobelgame_ownCountdown);

		final ListView messageView = (ListView) findViewById(R.id.knobelgame_messageList);
		// The adapter holds the same messages vector that updateMessages clears and refills; that
		// field and roundViews are created by field initialisers, so they already exist here.
		messageAdapter = new KnobelChatAdapter(this, R.layout.knobel_chatmessage_entry, this.messages);
		messageView.setAdapter(messageAdapter);
		// The list only shows the bubbles; it is disabled.
		messageView.setEnabled(false);

		messageEditLayout = (LinearLayout) findViewById(R.id.knobelgame_message_edit_layout);
		messageEditLayout.setVisibility(View.INVISIBLE);

		messageEdit = (EditText) findViewById(R.id.knobelgame_message_edit);

		endLayout = (LinearLayout) findViewById(R.id.knobelgame_end_layout);
		endLayout.setVisibility(View.INVISIBLE);

		newGameLayout = (LinearLayout) findViewById(R.id.knobelgame_newgame_layout);
		newGameText = (TextView) findViewById(R.id.knobelgame_newgame_text);
		newGameLayout.setVisibility(View.INVISIBLE);

		// Three markers for the rounds, lit by updateRounds.
		this.roundViews[0] = (ImageView) findViewById(R.id.knobelgame_round0);
		this.roundViews[1] = (ImageView) findViewById(R.id.knobelgame_round1);
		this.roundViews[2] = (ImageView) findViewById(R.id.knobelgame_round2);

		this.jackpot = (ImageView) findViewById(R.id.knobelgame_jackpot);
		this.jackpot.setVisibility(View.INVISIBLE);

		edenMessageButton = (ImageView) findViewById(R.id.knobelgame_eden_message_button);
		edenMessageButton.setVisibility(View.GONE);

		// Registers this activity as the manager's view; refreshTask first runs one second later
		// and then reschedules itself.
		KnobelGameManager.getInstance().setActivity(this);
		handler.postDelayed(this.refreshTask, 1000);
		// The sensor manager is only fetched here; the shake listener is registered in onResume
		// and removed in onPause.
		this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * On a lost connection the user is logged out; otherwise open invites lead to the payment
	 * screen. Afterwards leftover cup and dice animations are cut short and the board redrawn.
	 */
	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity((Context) this);
		}
		// restrictDuration(0) caps each pending die animation at zero length so it ends at once;
		// any failure in this clean-up is swallowed.
		try {
			if ((this.cupAnimation != null) && this.cupAnimation.isRunning()) {
				this.cupAnimation.stop();
			}
			for (int i = 0; i < this.diceButtons.length; i++) {
				final Animation animation = this.diceButtons[i].getAnimation();
				if (animation != null) {
					animation.restrictDuration(0);
				}
			}
		} catch (final Exception e) {
		}
		// Reattaches the activity, since onPause detaches it in states 10 and 11.
		KnobelGameManager.getInstance().setActivity(this);
		// Shake detection only runs between onResume and onPause.
		this.sensorManager.registerListener(this.shakeListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// Lets refreshTask update countdowns and bubbles again.
		this.active = true;
	    refreshBoard();
	    hideKeyboard();
		super.onResume();
	}

	public final void hideKeyboard(){
		final InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}
	
	@Override
	protected void onPause() {
		// Stops refreshTask's updates while hidden; the task keeps rescheduling itself.
		this.active = false;
		final KnobelGameManager game = KnobelGameManager.getInstance();
		new StringBuilder("hidingActivity with mode: ").append(game.state);
		// Acts only if the manager still points at this activity. In states 10 and 11 the
		// table is left and the activity detached. In state 7 the pending shake is
		// finished.
		if (game.activity == this) {
			if ((game.state == 10) || (game.state == 11)) {
				game.connection.sendLeaveTable();
				game.setActivity(null);
			} else if (game.state == 7) {
				game.finishShake();
			}
		}
		// Pairs with the registration in onResume.
		this.sensorManager.unregisterListener(this.shakeListener);
		super.onPause();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen("KnobelGameActivity");
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Drops the backdrop while the activity is stopped; refreshBoard sets it again from
		// onResume.
		mainLayout.setBackgroundResource(0);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// refreshTask sees this flag and stops its loop.
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Redraws every widget from the manager's current state; called from onResume and when a
	 * shake's dice land.
	 */
	public final void refreshBoard() {
		// The price variants of backdrop, dice row and round markers are used while the manager
		// has remaining dice.
		final int backdrop = (KnobelGameManager.getInstance().hasRemainingDice()) ? R.drawable.knobel_backdrop_price : R.drawable.knobel_backdrop;
		mainLayout.setBackgroundResource(backdrop);

		final int diceRowDrawable = (KnobelGameManager.getInstance().hasRemainingDice()) ? R.drawable.knobel_dicerow_price : R.drawable.knobel_dicerow;
		diceRow.setBackgroundResource(diceRowDrawable);

		// The overlay image is shown for every locale other than German.
		final boolean imgFixNeeded = !DataManager.getInstance().isGermanLocale();
		noteBackgroundOverlay.setVisibility(imgFixNeeded ? View.VISIBLE : View.INVISIBLE);

		// The seats vector can hold fewer than four sheets; a missing sheet counts as all -1 and
		// shows blank rows.
		final Vector<KnobelScoreSheet> seats = KnobelGameManager.getInstance().seats;
		for (int i = 0; i < 4; i++) {
			KnobelScoreSheet scoreSheet = null;
			if (seats.size() > i) {
				scoreSheet = seats.elementAt(i);
			}
			for (int j = 0; j < 19; j++) {
				// Negative scores show an empty cell, so -1 marks an unfilled row; sheets flagged
				// ranked are drawn in gray.
				final int value = scoreSheet != null ? scoreSheet.scores[j] : -1;
				if (value >= 0) {
					this.noteViews[i][j].setText(String.valueOf(value));
				} else {
					this.noteViews[i][j].setText("");
				}
				this.noteViews[i][j].setTextColor((scoreSheet != null) && scoreSheet.ranked ? Color.GRAY : Color.BLACK);
			}

		}
		// Example: with selectedDice [6, 6], slots 0 and 1 show sixes and slots 2 to 4 are hidden.
		final Vector<Integer> selected = KnobelGameManager.getInstance().selectedDice;
		for (int i = 0; i < this.selectedDiceButtons.length; i++) {
			if (i < selected.size()) {
				selectedDiceButtons[i].setBackgroundDrawable(getDiceDrawable(selected.elementAt(i)));
				selectedDiceButtons[i].setVisibility(View.VISIBLE);
			} else {
				selectedDiceButtons[i].setVisibility(View.INVISIBLE);
			}
		}

		// dice must hold at least five entries; a value outside 1 to 6 gives no drawable and hides
		// that button.
		final int[] dice = KnobelGameManager.getInstance().dice;
		for (int i = 0; i < 5; i++) {
			new StringBuilder().append(i).append(" . ").append(dice[i]);
			if (getDiceDrawable(dice[i]) != null) {
				this.diceButtons[i].setBackgroundDrawable(getDiceDrawable(dice[i]));
				this.diceButtons[i].setVisibility(View.VISIBLE);
			} else {
				this.diceButtons[i].setVisibility(View.INVISIBLE);
			}
		}
		setStatus(KnobelGameManager.getInstance().statusText);
		
		// Example: with two players, the not-present marker for player 2 is gone while those for 3
		// and 4 stay visible.
		final int playerCount = updatePlayerList();
		this.player2NotPresent.setVisibility((playerCount < 2) ? View.VISIBLE : View.GONE);
		this.player3NotPresent.setVisibility((playerCount < 3) ? View.VISIBLE : View.GONE);
		this.player4NotPresent.setVisibility((playerCount < 4) ? View.VISIBLE : View.GONE);
		
		updateCountdowns();
		updateMessages();
		updateEndGame();

		// State 8 asks for another game; the text differs when only one player is seated.
		final boolean isFinished = KnobelGameManager.getInstance().state == 8;
		if (isFinished) {
			newGameText.setText((playerCount > 1) ? R.string.ask_new_game : R.string.ask_new_tournament_game);
			this.newGameLayout.setVisibility(View.VISIBLE);
		} else {
			this.newGameLayout.setVisibility(View.INVISIBLE);
		}

		updateRounds();

		headerView.setText(KnobelGameManager.getInstance().message);
		
		updateEdenMessageButton();
	}

	/**
	 * Round r lights the first r markers. Example: round 2 sets markers 0 and 1 and leaves marker
	 * 2 unset; round 3 or more sets all three.
	 */
	public final void updateRounds() {
		final int round = KnobelGameManager.getInstance().round;
		for (int i = 0; i < this.roundViews.length; i++) {
			final boolean set = round >= (i + 1);
			final boolean priceMode = KnobelGameManager.getInstance().hasRemainingDice();
			final int drawable = set ? (priceMode ? R.drawable.knobel_round_price1 : R.drawable.knobel_round1) : (priceMode ? R.drawable.knobel_round_price0 : R.drawable.knobel_round0);
			roundViews[i].setBackgroundResource(drawable);
		}
	}

	/**
	 * Rebuilds the chat bubbles from the connection's watchers list: each entry with a future
	 * deadline becomes a Seat holding "title:\nvenue", of type 0 for the own user or a type
	 * derived from the sender's position among the players.
	 */
	private void updateMessages() {
		messages.removeAllElements();

		final KnobelGameManager game = KnobelGameManager.getInstance();
		final Vector<KnobelGameManager.Seat> seats = new Vector<KnobelGameManager.Seat>();
		// Deadlines are compared in epoch milliseconds; expired entries are skipped.
		final long currentTime = System.currentTimeMillis();
		for (int i = 0; i < game.connection.watchers.size(); i++) {
			final Table message = game.connection.watchers.elementAt(i);
			if ((message.deadline - currentTime) > 0) {
				// Own messages match the username case-insensitively and get type 0 with no player
				// attached.
				if (message.title.equalsIgnoreCase(DataManager.getInstance().ownUsername)) {
					final String pretext = message.title + ":\n" + message.venue;
					seats.add(game.new Seat(0, pretext, null));
				} else {
					// leftRight counts the non-premium players before the sender, not counting the
					// own player: the decrement for the own entry cancels the increment below.
					int leftRight = 0;
					for (int j = 0; j < game.players.size(); j++) {
						final Table player = game.players.elementAt(j);
						// Players whose owner is premium are skipped, so a message from such a
						// player finds no match here and gets no bubble.
						if ((player.owner != null) && player.owner.premium) {
							continue;
						}
						if (message.title.equalsIgnoreCase(player.title)) {
							int type = 0;
							// Example with four players, own at index 0: a sender at index 2 has
							// leftRight 1 and, with four players, type 2; one at index 3 has
							// leftRight 2 and type 3. With two players the first other player gets
							// type 2.
							if (leftRight == 0) {
								if (game.players.size() == 2) {
									type = 2;
								} else {
									type = 1;
								}
							} else if (leftRight == 1) {
								if ((game.players.size() != 2) && (game.players.size() != 4)) {
									type = 3;
								} else {
									type = 2;
								}
							} else {
								type = 3;
							}
							final String pretext = message.title + ":\n" + message.venue;
							seats.add(game.new Seat(type, pretext, player));
							break;
						} 
						if (player.title.equalsIgnoreCase(DataManager.getInstance().ownUsername)) {
							leftRight--;
						}
						leftRight++;
					}
				}
			}
		}
		// Copies into the field in place, since the adapter holds this exact vector.
		for (int i = 0; i < seats.size(); i++) {
			this.messages.add(seats.elementAt(i));
		}

		// Without this call the list would keep showing the old bubbles.
		this.messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides every turn countdown, then shows only the one for the running timer's seat, formatted
	 * m:ss and coloured by the seconds left.
	 */
	private void updateCountdowns() {
		this.ownCountdown.setVisibility(View.INVISIBLE);
		for (int i = 0; i < 4; i++) {
			playerCountdowns[i].setVisibility(View.INVISIBLE);
		}
		final KnobelGameManager.TurnTimer activeTimer = KnobelGameManager.getInstance().timer;
		if (activeTimer != null && activeTimer.running) {
			if (activeTimer.index == ownPlayerIndex) {
				// Seconds are truncated. Example: 75,400 ms left gives 75 s, shown as "   1:15 "
				// on green; 15 s is yellow and 10 s is red, since only values above 10 are yellow.
				final int remainingTime = (int) ((activeTimer.deadline - System.currentTimeMillis()) / 1000);
				if (remainingTime > 0) {
					this.ownCountdown.setVisibility(View.VISIBLE);
					final int min = remainingTime / 60;
					final int sec = remainingTime % 60;
					this.ownCountdown.setText("   " + min + ":" + (sec < 10 ? "0" : "") + sec + " ");
					this.ownCountdown.setBackgroundResource(remainingTime > 20 ? R.drawable.timer_green : remainingTime > 10 ? R.drawable.timer_yellow : R.drawable.timer_red);
					// Both bounds together hold only when exactly 20 seconds remain, so the
					// warning plays only at that second and only on the own turn with game sound
					// on.
					if (((remainingTime - 20) >= 0) && ((remainingTime - 20) <= 0)) {
						if (DataManager.getInstance().soundInGames) {
							final MediaPlayer mMediaPlayer = MediaPlayer.create(KnobelGameActivity.this, R.raw.warning);
							// A new player is created for each warning and released when it
							// completes.
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									final String tag = KnobelGameActivity.className;
								}
							});
							mMediaPlayer.start();
						}
					}
				}
			} else {
				final int remainingTime = (int) ((activeTimer.deadline - System.currentTimeMillis()) / 1000);
				if (remainingTime > 0) {
					// The timer's index is used straight as a seat index here, so it must lie
					// between 0 and 3.
					playerCountdowns[activeTimer.index].setVisibility(View.VISIBLE);
					final int min = remainingTime / 60;
					final int sec = remainingTime % 60;
					playerCountdowns[activeTimer.index].setText("   " + min + ":" + (sec < 10 ? "0" : "") + sec + " ");
					playerCountdowns[activeTimer.index].setBackgroundResource(remainingTime > 20 ? R.drawable.timer_green : remainingTime > 10 ? R.drawable.timer_yellow : R.drawable.timer_red);
				}
			}
		}
		updateOfflinePlayers();
	}

	/**
	 * Players index i maps to the seat widgets of index i; the own entry is skipped and keeps its
	 * widgets.
	 */
	private void updateOfflinePlayers() {
		final Vector<Table> seats = KnobelGameManager.getInstance().players;
		for (int i = 0; i < seats.size(); i++) {
			final Table tableEntry = seats.get(i);
			if (tableEntry.tableId != DataManager.getInstance().ownUserId) {
				if (tableEntry.disconnected) {
					// Elapsed seconds are the current epoch seconds minus the entry's version. The
					// remaining time is maxDisconnectedSeconds minus that, clamped at zero. For example,
					// 125 s shows "02:05", and a negative remainder shows "00:00".
					final int time = (int) (System.currentTimeMillis() / 1000);
					final int diff = time - tableEntry.version;
					final int offlineTime = Math.max(KnobelGameManager.getInstance().connection.maxDisconnectedSeconds - diff, 0);
					final int min = offlineTime / 60;
					final int sec = offlineTime % 60;
					final String timeStr = (min < 10 ? "0" : "") + min + (sec < 10 ? ":0" : ":") + sec;
					offlineCountdowns[i].setText(timeStr);
					offlineCountdowns[i].setVisibility(View.VISIBLE);
					offlineImages[i].setVisibility(View.VISIBLE);
					// While a player is offline their name button is replaced by the countdown and
					// icon, and restored once they reconnect.
					playerButtons[i].setVisibility(View.GONE);
				} else {
					offlineCountdowns[i].setVisibility(View.GONE);
					offlineImages[i].setVisibility(View.GONE);
					playerButtons[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Maps die values 1 to 6 to their faces; any other value returns null, which callers read as
	 * no die to show.
	 */
	final Drawable getDiceDrawable(final int dice) {
		Drawable image = null;
		switch (dice) {
		case 1:
			image = getResources().getDrawable(R.drawable.knobel_dicevalue_f01);
			break;
		case 2:
			image = getResources().getDrawable(R.drawable.knobel_dicevalue_f02);
			break;
		case 3:
			image = getResources().getDrawable(R.drawable.knobel_dicevalue_f03);
			break;
		case 4:
			image = getResources().getDrawable(R.drawable.knobel_dicevalue_f04);
			break;
		case 5:
			image = getResources().getDrawable(R.drawable.knobel_dicevalue_f05);
			break;
		case 6:
			image = getResources().getDrawable(R.drawable.knobel_dicevalue_f06);
			break;
		}
		return image;
	}

	/**
	 * Sends the chosen sheet row: hides the selection, disables cup and dice, sets the manager's
	 * state to 0, then writes the int 190 and the row index into the buffer and sends it.
	 */
	public void assign(final View view) {
		this.selectButton.setVisibility(View.INVISIBLE);
		this.selectView.setVisibility(View.INVISIBLE);
		enableGameActions(false, false);
		final KnobelGameManager game = KnobelGameManager.getInstance();
		// The tag is the Integer row stored on the select button by onTouchEvent.
		final int index = (Integer) view.getTag();
		try {
			game.state = 0;
			// Locking on the stream keeps reset, writes and send in one unit with other users of
			// the same buffer; any exception is dropped and the controls stay disabled.
			synchronized (game.output) {
				game.buffer.reset();
				game.output.writeInt(190);
				game.output.writeInt(index);
				game.connection.sendServiceData(game.buffer);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Rolls only when fewer than five dice are kept and the manager allows a shake.
	 */
	public void shakle(final View view) {
		final Vector<Integer> selected = KnobelGameManager.getInstance().selectedDice;

		new StringBuilder("trying to shakle with ").append(selected.size()).append(" selected dices, turn number is ").append(KnobelGameManager.getInstance().round).append(" can shakle is ").append(KnobelGameManager.getInstance().canShake());
		if ((selected.size() < 5) && KnobelGameManager.getInstance().canShake()) {
			this.selectButton.setVisibility(View.INVISIBLE);
			this.selectView.setVisibility(View.INVISIBLE);
			// Read before the manager's shakle runs. Example: in round 2 the cup stays enabled, in
			// round 3 it is disabled; dice selection is enabled either way.
			final boolean canShakeAgain = KnobelGameManager.getInstance().round < 3;
			enableGameActions(canShakeAgain, true);
			KnobelGameManager.getInstance().shakle();
		}
	}

	public void showStopTournamentDialog(final View view) {
		tournamentMenuLayout.setVisibility(View.VISIBLE);
	}

	public void continueTournament(final View view) {
		tournamentMenuLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Leaves the table through the manager and closes the screen.
	 */
	public void stopTournament(final View view) {
		KnobelGameManager.getInstance().leaveTable();
		finish();
	}

	/**
	 * Asks for a new tournament by sending the single int 250, under the same lock as assign.
	 */
	public void newTournament(final View view) {
		final KnobelGameManager game = KnobelGameManager.getInstance();
		try {
			synchronized (game.output) {
				game.buffer.reset();
				game.output.writeInt(250);
				game.connection.sendServiceData(game.buffer);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * The tag must be a String holding a digit; anything else makes parseInt throw.
	 */
	public void selectDice(final View view) {
		final int index = Integer.parseInt((String) view.getTag());
		KnobelGameManager.getInstance().selectDice(index);
	}

	public void unSelectDice(final View view) {
		final int index = Integer.parseInt((String) view.getTag());
		KnobelGameManager.getInstance().unSelectDice(index);
	}

	/**
	 * The tag is the player's Table, stored by updatePlayerList on the seat button, background and
	 * image.
	 */
	public void showPlayerDetails(final View view) {
		final Table player = (Table) view.getTag();
		final Intent intent = new Intent(this, ReadCardActivity.class);
		intent.putExtra("username", player.title);
		startActivity(intent);
	}

	public void enterMessage(final View view) {
		this.messageEditLayout.setVisibility(View.VISIBLE);
		this.messageEdit.requestFocus();
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this.messageEdit, 0);
	}

	/**
	 * Text is trimmed and blank text is not sent, but the input panel is cleared and closed in
	 * both cases.
	 */
	public void sendMessage(final View view) {
		final String text = messageEdit.getText().toString().trim();
		if (text.length() > 0) {
			KnobelGameManager.getInstance().sendMessage(text);
		}
		this.messageEdit.setText("");
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
		this.messageEditLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the prompt before the manager sends a yes; endGame sends a no the same way.
	 */
	public void newGame(final View view) {
		this.newGameLayout.setVisibility(View.INVISIBLE);
		KnobelGameManager.getInstance().sendChoice(true);
	}

	public void endGame(final View view) {
		this.newGameLayout.setVisibility(View.INVISIBLE);
		KnobelGameManager.getInstance().sendChoice(false);
	}

	public void cancelMessage(final View view) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
		this.messageEditLayout.setVisibility(View.INVISIBLE);
	}

	public void close(final View view) {
		KnobelGameManager.getInstance().leaveTable();
		finish();
	}

	/**
	 * Marks the player as ranked before the rating screen opens; the tag is set in updateEndGame.
	 */
	public void rankPlayer(final View view) {
		final Table player = (Table) view.getTag();
		player.ranked = true;
		final Intent intent = new Intent(this, KnobelRatePlayerActivity.class);
		intent.putExtra("username", player.title);
		startActivity(intent);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Touches not taken by a child view land here; a touch on the sheet area picks a row and
		// places the select button and highlight on it.
		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		final int[] topLeft = new int[] { 0, 0 };
		noteViews[0][0].getLocationInWindow(topLeft);

		final int[] bottomRight = new int[] { 0, 0 };
		noteViews[3][18].getLocationInWindow(bottomRight);

		// The sheet area spans from the top-left of note00 to the bottom-right of note78, in
		// window coordinates.
		final Rect noteRegion = new Rect(topLeft[0], topLeft[1], bottomRight[0] + noteViews[3][18].getWidth(), bottomRight[1] + noteViews[3][18].getHeight());
		new StringBuilder("touch x:").append(x).append(", y:").append(y).append("   note:").append(noteRegion.left).append(",").append(noteRegion.top).append("  ").append(noteRegion.right).append(",").append(noteRegion.bottom);

				switch (action) {
				case MotionEvent.ACTION_MOVE:
					if (noteRegion.contains(x, y)) {
						new StringBuilder("touch move x:").append(x).append(", y:").append(y);
					}
					// falls through to the down handling
				case MotionEvent.ACTION_DOWN:
					if (noteRegion.contains(x, y)) {
						new StringBuilder("touch down x:").append(x).append(", y:").append(y);
						final KnobelScoreSheet ownSeat = KnobelGameManager.getInstance().getSeat(DataManager.getInstance().ownUserId);

						// find the lowest note row above the touch position
						int index = -1;
						// Row positions come from seat 0 only; a touch above every row falls back
						// to row 0.
						for (int i = 18; i >= 0; i--) {
							final int[] location = new int[] { 0, 0 };
							noteViews[0][i].getLocationInWindow(location);
							if (y > location[1]) {
								index = i;
								break;
							}		
						}
						if (index < 0) {
							index = 0;
						}
						// Rows 6 to 8 and 16 to 18 can never be picked; others need the own sheet
						// to exist and the row to be -1. Example: row 7 is refused, row 9 is
						// accepted while still empty. The enabled select button gates it, which
						// enableGameActions controls.
						final boolean isValidSelection = (!((index >= 6) && ((index <= 8) || (index >= 16)))) && (ownSeat != null) && (ownSeat.scores[index] == -1);
						if (isValidSelection && selectButton.isEnabled()) {
							final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// The button sits on the baseline of seat 3's row and right of note78.
							// Example: row 12 aligns to knobelgame_note72.
							params.addRule(RelativeLayout.ALIGN_BASELINE, this.getResources().getIdentifier("knobelgame_note" + (60 + index), "id", this.getPackageName()));
							params.addRule(RelativeLayout.RIGHT_OF, R.id.knobelgame_note78);
							this.selectButton.setLayoutParams(params);
							this.selectButton.setTag(Integer.valueOf(index));
							// The button shows the score the current dice would give in this row.
							this.selectButton.setText("" + KnobelScoreSheet.calculateScore(index, KnobelGameManager.getInstance().dice, KnobelGameManager.getInstance().selectedDice));
							this.selectButton.setVisibility(View.VISIBLE);
							// The highlight is as wide as the sheet background and one row high,
							// aligned to seat 0's row with a two-digit id. Example: row 5 gives
							// note05, row 12 gives note12.
							final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(this.noteBackground.getWidth(), this.noteViews[0][0].getHeight());
							params2.addRule(RelativeLayout.ALIGN_TOP, this.getResources().getIdentifier("knobelgame_note" + (index < 10 ? "0" : "") + index, "id", this.getPackageName()));
							this.selectView.setLayoutParams(params2);
							this.selectView.setVisibility(View.VISIBLE);
						}
					}
					
					break;

				}

		// Every touch is consumed, inside the sheet or not.
		return true;
	}

	/**
	 * Created during construction on the main thread, so refreshTask runs there and may touch
	 * views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Starts true, so refreshTask already updates before the first onResume.
	 */
	private boolean active = true;

	public final void setStatus(final String status) {
		statusView.setText(status);
	}

	/**
	 * called for updating the players ui components 
	 * @return the number of players 
	 */
	private int updatePlayerList() {
		// Shows a name row for each other player and hides all seats first; the own entry only
		// sets the colours of the selection highlight and button. Returns the player count.
		final Vector<Table> players = KnobelGameManager.getInstance().players;
		final int[] tints = new int[] { ChatConstants.colorRedTint, ChatConstants.colorGreenTint, ChatConstants.colorYellowTint, ChatConstants.colorBlueTint };
		final int[] images = new int[] { R.drawable.knobel_listmarker_red, R.drawable.knobel_listmarker, R.drawable.knobel_listmarker_yellow, R.drawable.knobel_listmarker_blue };
		
		for (int i = 0; i < 4; i++) {
			playerLayouts[i].setVisibility(View.GONE);
			offlineCountdowns[i].setVisibility(View.GONE);
			offlineImages[i].setVisibility(View.GONE);
			// Spacers appear only when exactly two players are seated.
			playerFillers[i].setVisibility(players.size() == 2 ? View.VISIBLE : View.GONE);
		}
		for (int i = 0; i < players.size(); i++) {
			final Table player = players.get(i);
			// The own seat's layout stays hidden; its index i also becomes ownPlayerIndex.
			if (player.tableId == DataManager.getInstance().ownUserId) {
				ownPlayerIndex = i;
				this.selectView.setBackgroundColor(tints[i]);
				this.selectButton.setBackgroundResource(images[i]);
			} else {
				// The Table tag is what showPlayerDetails reads back.
				playerButtons[i].setTag(player);
				playerBackgrounds[i].setTag(player);
				playerImages[i].setTag(player);
				playerButtons[i].setText(player.title);
				playerLayouts[i].setVisibility(View.VISIBLE);
				// A photo is shown only when the player has an owner and isAdult is true;
				// otherwise the image slot stays invisible but keeps its space.
				if ((player.owner != null) && player.owner.isAdult()) {
					playerImages[i].setVisibility(View.VISIBLE);
					// The placeholder photo is set first, then setFirstImageInView is asked to fill the
					// view.
					playerImages[i].setImageResource(R.drawable.app_icon_fotodummy);
                    player.owner.setFirstImageInView(playerImages[i], null);
				} else {
					playerImages[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		// With a single player the stop-tournament button replaces the chat button.
		this.showStopTournamentButton.setVisibility((players.size() == 1) ? View.VISIBLE : View.INVISIBLE);
		this.enterMessageButton.setVisibility((players.size() == 1) ? View.INVISIBLE : View.VISIBLE);
		return players.size();
	}

	/**
	 * Shows the end panel when the game is finished or in state 10; only a finished game fills the
	 * three rating buttons.
	 */
	private void updateEndGame() {
		if (KnobelGameManager.getInstance().isFinished() || (KnobelGameManager.getInstance().state == 10)) {
			((TextView) findViewById(R.id.knobelgame_end_text)).setText(KnobelGameManager.getInstance().text);
			// Looked up each call; the local array hides the field of the same name.
			final Button[] playerButtons = new Button[3];
			playerButtons[0] = (Button) findViewById(R.id.knobel_game_end_rank1_button);
			playerButtons[1] = (Button) findViewById(R.id.knobel_game_end_rank2_button);
			playerButtons[2] = (Button) findViewById(R.id.knobel_game_end_rank3_button);
			final ImageView[] buttonImages = new ImageView[3];
			buttonImages[0] = (ImageView) findViewById(R.id.knobel_game_ratePlayer0_positiv);
			buttonImages[1] = (ImageView) findViewById(R.id.knobel_game_ratePlayer1_positiv);
			buttonImages[2] = (ImageView) findViewById(R.id.knobel_game_ratePlayer2_positiv);
			final LinearLayout[] buttonChecks = new LinearLayout[3];
			buttonChecks[0] = (LinearLayout) findViewById(R.id.knobel_game_ratePlayer0_negativ);
			buttonChecks[1] = (LinearLayout) findViewById(R.id.knobel_game_ratePlayer1_negativ);
			buttonChecks[2] = (LinearLayout) findViewById(R.id.knobel_game_ratePlayer2_negativ);
			for (int i = 0; i < 3; i++) {
				playerButtons[i].setVisibility(View.GONE);
				buttonImages[i].setVisibility(View.GONE);
				buttonChecks[i].setVisibility(View.GONE);
			}
			// In state 10 without a finished game, the panel shows the text with all rating
			// buttons hidden.
			if (KnobelGameManager.getInstance().isFinished()) {
				final Vector<Table> players = KnobelGameManager.getInstance().players;
				// offset counts other players only, so they fill the buttons from the first one on
				// without gaps.
				int offset = 0;
				for (int i = 0; i < players.size(); i++) {
					final Table player = players.get(i);
					if (player.tableId != DataManager.getInstance().ownUserId) {
						playerButtons[offset].setText(getString(R.string.rate_player, player.title));
						playerButtons[offset].setTag(player);
						playerButtons[offset].setVisibility(View.VISIBLE);
						if (player.owner != null) {
							new StringBuilder("player(").append(player.title).append(") has old ranking ").append(player.owner.rating);
							// A positive old rating shows the positive image, a negative one the
							// negative layout, and zero shows neither.
							buttonImages[offset].setVisibility((player.owner.rating > 0) ? View.VISIBLE : View.GONE);
							buttonChecks[offset].setVisibility((player.owner.rating < 0) ? View.VISIBLE : View.GONE);
						} else {
							new StringBuilder("player(").append(player.title).append(") has no player !!");
						}
						offset++;
					}
				}
			}
			endLayout.setVisibility(View.VISIBLE);
		} else {
			endLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Three round markers, allocated at construction so onCreate can fill them.
	 */
	private final ImageView[] roundViews = new ImageView[3];

	/**
	 * Runs once a second on the handler; it stops after onDestroy and skips updates while the
	 * activity is paused.
	 */
	final private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (KnobelGameActivity.this.destroyed) {
				return;
			}
			if (KnobelGameActivity.this.active) {
				updateCountdowns();
				updateMessages();
			}
			// Rescheduling comes last, so the loop keeps going as long as the activity is not
			// destroyed.
			handler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * canCup enables the cup, which also gates shake detection in shakeListener; canSelect enables
	 * dice, kept dice and the select button.
	 */
	public final void enableGameActions(final boolean canCup, final boolean canSelect) {
		new StringBuilder("enableGameAction(").append(canCup).append(", ").append(canSelect).append(")");
		cup.setEnabled(canCup);
		for (int i = 0; i < 5; i++) {
			this.diceButtons[i].setEnabled(canSelect);
			this.selectedDiceButtons[i].setEnabled(canSelect);
		}
		this.selectButton.setEnabled(canSelect);
		// Disabling selection also removes any shown row choice, so a row can't be sent
		// afterwards.
		if (!canSelect) {
			this.selectButton.setVisibility(View.INVISIBLE);
			this.selectView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Offers the leave panel only when the game is active, every other player is disconnected and
	 * more than one player is seated; otherwise the default back handling runs. Example: three
	 * players with both others offline shows the panel; a solo table goes back at once.
	 */
	@Override
    public void onBackPressed() {
		final KnobelGameManager game = KnobelGameManager.getInstance();
		final Vector<Table> partners = KnobelGameManager.getInstance().players;
		boolean allDisconnected = true;
		// allDisconnected stays true only if every other player has disconnected set. It turns false
		// at the first other player without it.
		for (int i = 0; i < partners.size(); i++) {
			final Table tableEntry = partners.get(i);
			if ((tableEntry.tableId != DataManager.getInstance().ownUserId) && !tableEntry.disconnected) {
				allDisconnected = false;
				break;
			}
		}
		
		new StringBuilder("onBackPressed: game.isRunning():").append(game.isActive()).append(", allPartnerDisconnected: ").append(allDisconnected).append(", (player.size() > 1): ").append(partners.size() > 1);
		
		if (game.isActive() && allDisconnected && ((partners.size() > 1))) {
			// Brought to the front so the panel draws over the board.
			mainLayout.bringChildToFront(exitGameLayout);
			exitGameLayout.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
    }
	
	
	/**
	 * Leaves through the manager's exitGame, then closes; cancelExitGame closes without calling
	 * the manager.
	 */
	public void exitGame(View view) {
		exitGameLayout.setVisibility(View.INVISIBLE);
		KnobelGameManager.getInstance().exitGame();
		finish();
	}

	public void cancelExitGame(View view) {
		exitGameLayout.setVisibility(View.INVISIBLE);
		finish();
	}
	
	/**
	 * The button shows only while the manager holds a listener, which showEdenMessage passes on.
	 */
	public final void updateEdenMessageButton() {
		final boolean hasConv = (KnobelGameManager.getInstance().listener != null) ? true : false; 
		if (hasConv) {
			edenMessageButton.setVisibility(View.VISIBLE);
		} else {
			edenMessageButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the dialog screen for the manager's listener, if there is one.
	 */
	public void showEdenMessage(View view) {
		final KnobelGameManager game = KnobelGameManager.getInstance();
		if (game.listener != null) {
			DataManager.getInstance().startDialogActivity(game.listener);
		}
	}

	/**
	 * The adapter was given this same instance in onCreate; updateMessages refills it in place, so
	 * assigning a new vector would leave the list showing the old one.
	 */
	private final Vector<KnobelGameManager.Seat> messages = new Vector<KnobelGameManager.Seat>();

	/**
	 * Gives a flying die back the enabled state it had before the shake when it lands.
	 */
	class AnimationListenerImpl2 implements Animation.AnimationListener {
		/**
		 * The die and the enabled state to restore, captured when the animation is set up.
		 */
		private final ImageButton diceBtn;
		private final boolean enabled;

		AnimationListenerImpl2(final ImageButton diceBtn, final boolean enabled) {
			this.diceBtn = diceBtn;
			this.enabled = enabled;
		}

		@Override
		public void onAnimationStart(final Animation animation) {
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			this.diceBtn.setEnabled(this.enabled);
		}
	}

	/**
	 * The first die also ends the shake: the cup stops and the state held back during the
	 * animation is applied.
	 */
	final class AnimationListenerImpl extends AnimationListenerImpl2 {
		AnimationListenerImpl(final ImageButton diceBtn, final boolean enabled) {
			super(diceBtn, enabled);
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			// The die is re-enabled first, then the cup stops, the manager applies the shake
			// result, and refreshBoard draws that result last.
			super.onAnimationEnd(animation);
			cupAnimation.stop();
			KnobelGameManager.getInstance().finishShake();
			refreshBoard();
		}
	}

	/**
	 * Previous accelerometer reading per axis, used for the change between two events.
	 */
	private final float[] lastAcceleration = new float[] { 0.0f, 0.0f, 0.0f };
	private SensorManager sensorManager;

	/**
	 * Counts jolts: the change between two readings must exceed 6 while the cup is enabled. A
	 * counted jolt needs 150 to 500 ms since the last one, or none before; the third triggers
	 * shakle. Example: jolts at 0, 300 and 600 ms give counts 1, 2, 3 and roll the dice.
	 */
	private final SensorEventListener shakeListener = new SensorEventListener() {
		// 0 means no jolt is in progress; any elapsed time then passes the 150 ms check.
		public long lastShakeTime = 0;
		private int shakeCount = 0;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			final float xAcceleration = event.values[0];
			final float yAcceleration = event.values[1];
			final float zAcceleration = event.values[2];
			final long currentTime = System.currentTimeMillis();
			// Jolts only count while the cup button is enabled.
			if (cup.isEnabled()) {
				final float deltaX = xAcceleration - lastAcceleration[0];
				final float deltaY = yAcceleration - lastAcceleration[1];
				final float deltaZ = zAcceleration - lastAcceleration[2];
				// Length of the change vector between the previous and this reading.
				final double acceleration = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
				if (acceleration > 6) {
					if (((currentTime - lastShakeTime) < 500) || (lastShakeTime == 0)) {
						// A jolt under 150 ms after the previous one is not counted, but it keeps
						// the sequence alive.
						if ((currentTime - lastShakeTime) > 150) {
							this.shakeCount++;
							lastShakeTime = currentTime;
							// After a roll the sequence starts over from zero.
							if (this.shakeCount > 2) {
								KnobelGameActivity.this.shakle(null);
								shakeCount = 0;
								lastShakeTime = 0;
							}
						}
						lastAcceleration[0] = xAcceleration;
						lastAcceleration[1] = yAcceleration;
						lastAcceleration[2] = zAcceleration;
						return;
					}
				}
			}
			// More than 600 ms without a counted jolt resets the sequence.
			if ((currentTime - lastShakeTime) > 600) {
				this.shakeCount = 0;
				this.lastShakeTime = 0;
			}
			// Stored for the next event's difference.
			lastAcceleration[0] = xAcceleration;
			lastAcceleration[1] = yAcceleration;
			lastAcceleration[2] = zAcceleration;
		}
	};

}
