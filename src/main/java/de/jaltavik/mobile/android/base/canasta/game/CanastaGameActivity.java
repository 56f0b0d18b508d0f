/*
 * Runs the Android screen for one Canasta table. onCreate binds the layout's views to the shared
 * game object held by DataManager and registers this activity as game.activity. update() then
 * redraws the whole table from that game state; it runs on resume, is called back by the game, and
 * runs again at each animation landing. The animate methods fly temporary image copies of cards
 * across mainLayout between seats, hand, talon, stack and sets views, and keep the real card
 * hidden until it lands; several landing handlers also change game state or send to the server.
 * The remaining public void name(View) methods handle chat, rating, new game and leaving the
 * table.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.data.TablePlayer;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Vector;

public class CanastaGameActivity extends Activity {

	static final String TAG = CanastaGameActivity.class.getName();

	/**
	 * Shared with the game model: onCreate stores this activity in game.activity, and landing
	 * handlers call update() back through g.activity. It stays null only when onCreate found no
	 * game, and then the activity finishes before any view is bound.
	 */
	CanastaGame game;

	RelativeLayout mainLayout;

	LinearLayout partnerLayout;

	/**
	 * The hand is laid out inside ownCardsScrollView, so frames read from it are in scrolled
	 * content coordinates; handFrame converts them into mainLayout coordinates.
	 */
	CanastaOwnCardsView ownCardsView;
	HorizontalScrollView ownCardsScrollView;

	LinearLayout centerLayout;
	private ImageView leftPlayerImage, topPlayerImage, rightPlayerImage;
	CanastaPlayerView leftPlayerView, topPlayerView, rightPlayerView;
	CanastaSetsView ownSetsView, topSetsView;
	private CanastaSetsView leftPlayerSets, rightPlayerSets;
	CanastaTalonView talonView;

	private TextView statusText;
	TextView countdownText;
	/**
	 * One chat bubble per seat; update() fills each from that player's avatarUrl field and hides
	 * it with INVISIBLE when that field is null.
	 */
	LinearLayout leftChatLayout, topChatLayout, rightChatLayout, ownChatLayout;
	TextView leftChatText, topChatText, rightChatText, ownChatText;
	private EditText messageEdit;
	LinearLayout messageLayout;

	private ImageView fieldlineTop, fieldlineBottom, fieldlineLeft, fieldlineRight;
	private ImageView fieldlinePriceTop, fieldlinePriceBottom, fieldlinePriceLeft, fieldlinePriceRight;
	private ImageView fieldlineLeftTop, fieldlineTopRight;

	private LinearLayout rankingLayout;
	private ImageButton edenMessageButton;
	private TextView endText;
	private Button rateButton0;
	private ImageView ratePositive0;
	private LinearLayout rateNegative0;
	private Button rateButton1;
	private ImageView ratePositive1;
	private LinearLayout rateNegative1;
	private Button rateButton2;
	private ImageView ratePositive2;
	private LinearLayout rateNegative2;

	private LinearLayout newGameLayout;

	private LinearLayout endOfGameLayout;
	private TextView endOfGameText;

	private LinearLayout exitGameLayout;

	/**
	 * Length in milliseconds of every card flight; animateStackCardsToOpponent also derives its
	 * per-card stagger from it (300 - 100 = 200 ms).
	 */
	private final int animationDuration = 300;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// HIDE STATUSBAR
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android requires the title feature to be requested before setContentView, so this order
		// must stay; the fullscreen flag hides the status bar so the table gets the whole screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.canasta_game);

		// The game is owned by the client object in DataManager. Pointing game.activity here lets
		// the game and the landing handlers reach update() on this screen.
		CanastaClient canastaGame = DataManager.getInstance().canastaGame;
		if (canastaGame != null) {
			game = canastaGame.game;
			if (game != null)
				game.activity = this;
		}

		// Without a game no view is bound. Calling finish() inside onCreate sends the activity
		// straight to onDestroy, so onResume and update() never run against a null game.
		if (game == null) {
			finish();
		} else {
			mainLayout = (RelativeLayout) findViewById(R.id.canastagame_main_layout);
			exitGameLayout = (LinearLayout) findViewById(R.id.canasta_game_exitgame_layout);
			// The exit overlay stays hidden until closeActivity refuses to close and brings it to
			// the front.
			exitGameLayout.setVisibility(View.INVISIBLE);

			partnerLayout = (LinearLayout) findViewById(R.id.canasta_game_partner_layout);
			centerLayout = (LinearLayout) findViewById(R.id.canasta_game_center_layout);
			ownCardsView = (CanastaOwnCardsView) findViewById(R.id.canasta_game_own_cards);
			ownCardsView.setGame(game);
			ownCardsScrollView = (HorizontalScrollView) findViewById(R.id.canasta_game_own_cards_scroll_view);
			// The scroll view passes its touches to the hand view's own listener, and the hand
			// keeps a reference to the scroll view, so dragging cards and scrolling the hand use
			// one path.
			ownCardsScrollView.setOnTouchListener(ownCardsView.getTouchListener());
			ownCardsView.setScrollView(ownCardsScrollView);

			leftPlayerImage = (ImageView) findViewById(R.id.left_player_image);
			topPlayerImage = (ImageView) findViewById(R.id.top_player_image);
			rightPlayerImage = (ImageView) findViewById(R.id.right_player_image);

			leftPlayerView = (CanastaPlayerView) findViewById(R.id.left_player);
			leftPlayerView.setGame(game);
			topPlayerView = (CanastaPlayerView) findViewById(R.id.top_player);
			topPlayerView.setGame(game);
			rightPlayerView = (CanastaPlayerView) findViewById(R.id.right_player);
			rightPlayerView.setGame(game);

			ownSetsView = (CanastaSetsView) findViewById(R.id.canasta_own_sets);
			ownSetsView.setGame(game);

			leftPlayerSets = (CanastaSetsView) findViewById(R.id.canasta_left_Player_sets);
			leftPlayerSets.setGame(game);
			topSetsView = (CanastaSetsView) findViewById(R.id.canasta_top_Player_sets);
			topSetsView.setGame(game);
			rightPlayerSets = (CanastaSetsView) findViewById(R.id.canasta_right_Player_sets);
			rightPlayerSets.setGame(game);
			talonView = (CanastaTalonView) findViewById(R.id.canasta_game_talon);
			talonView.setGame(game);

			statusText = (TextView) findViewById(R.id.canasta_game_status);
			countdownText = (TextView) findViewById(R.id.canasta_game_countdown);

			leftChatLayout = (LinearLayout) findViewById(R.id.canasta_game_leftplayer_chatlayout);
			leftChatText = (TextView) findViewById(R.id.canasta_game_leftplayer_chattext);
			topChatLayout = (LinearLayout) findViewById(R.id.canasta_game_topplayer_chatlayout);
			topChatText = (TextView) findViewById(R.id.canasta_game_topplayer_chattext);
			rightChatLayout = (LinearLayout) findViewById(R.id.canasta_game_rightplayer_chatlayout);
			rightChatText = (TextView) findViewById(R.id.canasta_game_rightplayer_chattext);
			ownChatLayout = (LinearLayout) findViewById(R.id.canasta_game_ownplayer_chatlayout);
			ownChatText = (TextView) findViewById(R.id.canasta_game_ownplayer_chattext);

			messageEdit = (EditText) findViewById(R.id.canasta_game_message_edit);
			// This flag stops the soft keyboard from opening its full-screen extract editor in
			// landscape, so the table stays visible while a chat line is typed.
			messageEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			messageLayout = (LinearLayout) findViewById(R.id.canasta_game_message_edit_layout);

			fieldlineTop = (ImageView) findViewById(R.id.canasta_fieldline_top);
			fieldlineBottom = (ImageView) findViewById(R.id.canasta_fieldline_bottom);
			fieldlineLeft = (ImageView) findViewById(R.id.canasta_fieldline_left);
			fieldlineRight = (ImageView) findViewById(R.id.canasta_fieldline_right);

			fieldlinePriceTop = (ImageView) findViewById(R.id.canasta_fieldline_price_top);
			fieldlinePriceBottom = (ImageView) findViewById(R.id.canasta_fieldline_price_bottom);
			fieldlinePriceLeft = (ImageView) findViewById(R.id.canasta_fieldline_price_left);
			fieldlinePriceRight = (ImageView) findViewById(R.id.canasta_fieldline_price_right);
			fieldlineLeftTop = (ImageView) findViewById(R.id.canasta_fieldline_left_top);
			fieldlineTopRight = (ImageView) findViewById(R.id.canasta_fieldline_top_right);

			rankingLayout = (LinearLayout) findViewById(R.id.canasta_game_ranking_layout);
			endText = (TextView) findViewById(R.id.canasta_game_end_text);
			rateButton0 = (Button) findViewById(R.id.canasta_game_rateplayer0);
			ratePositive0 = (ImageView) findViewById(R.id.canasta_game_ratePlayer0_positiv);
			rateNegative0 = (LinearLayout) findViewById(R.id.canasta_game_ratePlayer0_negativ);
			rateButton1 = (Button) findViewById(R.id.canasta_game_rateplayer1);
			ratePositive1 = (ImageView) findViewById(R.id.canasta_game_ratePlayer1_positiv);
			rateNegative1 = (LinearLayout) findViewById(R.id.canasta_game_ratePlayer1_negativ);
			rateButton2 = (Button) findViewById(R.id.canasta_game_rateplayer2);
			ratePositive2 = (ImageView) findViewById(R.id.canasta_game_ratePlayer2_positiv);
			rateNegative2 = (LinearLayout) findViewById(R.id.canasta_game_ratePlayer2_negativ);

			newGameLayout = (LinearLayout) findViewById(R.id.canasta_game_newgame_layout);

			endOfGameLayout = (LinearLayout) findViewById(R.id.canasta_game_end_of_game_layout);
			endOfGameText = (TextView) findViewById(R.id.canasta_game_end_of_game_text);

			edenMessageButton = (ImageButton) findViewById(R.id.canasta_game_eden_message_button);
			// Starts hidden; updateEdenMessageButton runs at the end of every update() and shows
			// the button only while game.edenMessage is set.
			edenMessageButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// The payment check runs before the connection check. A dropped connection logs out
		// instead of redrawing, so update() is only reached here while connected. super.onResume()
		// is called last, after the redraw.
		DataManager.getInstance().showPaymentActivity(this);

		if (ConnectionService.getConnection().isDisconnected())
			DataManager.getInstance().logout();
		else
			update();

		super.onResume();
	}

	/**
	 * For each present opponent with disconnected set, shows how much of game.table.disconnectTimeout is
	 * left, counting from player.score as a timestamp in seconds. An opponent without disconnected gets
	 * null, which clears the countdown. Empty seats are not touched.
	 */
	final void updateDisconnectCountdowns() {
		TablePlayer player;
		String countdown;
		int totalTime, h, m;

		player = game.leftPlayer;
		if (player != null) {
			if (player.disconnected) {
				// Seconds left = disconnectTimeout minus the seconds elapsed since player.score,
				// clamped at 0. Example: timeout 300, now 1075, score 1000 gives 300 - 75 = 225; h
				// = 225 / 60 = 3, m = 225 % 60 = 45. A player past the timeout gets 0.
				totalTime = Math.max(game.table.disconnectTimeout - ((int) (System.currentTimeMillis() / 1000) - player.score), 0);
				h = totalTime / 60;
				m = totalTime % 60;
				// h gets a leading zero below 10 and m a ":0" separator below 10. So 225 becomes
				// "03:45", 0 becomes "00:00" and 700 becomes "11:40".
				countdown = (h < 10) ? "0" : "";
				countdown += h + ((m < 10) ? ":0" : ":") + m;
				leftPlayerView.setDisconectCountdown(countdown);
			} else {
				leftPlayerView.setDisconectCountdown(null);
			}
		}

		player = game.topPlayer;
		if (player != null) {
			if (player.disconnected) {
				new StringBuilder("updateDisconnectedUser: ").append((int) (System.currentTimeMillis() / 1000)).append(", ").append(player.score).append(", ").append((int) (System.currentTimeMillis() / 1000) - player.score);
				totalTime = Math.max(game.table.disconnectTimeout - ((int) (System.currentTimeMillis() / 1000) - player.score), 0);
				h = totalTime / 60;
				m = totalTime % 60;
				countdown = (h < 10) ? "0" : "";
				countdown += h + ((m < 10) ? ":0" : ":") + m;
				topPlayerView.setDisconectCountdown(countdown);
			} else {
				topPlayerView.setDisconectCountdown(null);
			}
		}

		player = game.rightPlayer;
		if (player != null) {
			if (player.disconnected) {
				totalTime = Math.max(game.table.disconnectTimeout - ((int) (System.currentTimeMillis() / 1000) - player.score), 0);
				h = totalTime / 60;
				m = totalTime % 60;
				countdown = (h < 10) ? "0" : "";
				countdown += h + ((m < 10) ? ":0" : ":") + m;
				rightPlayerView.setDisconectCountdown(countdown);
			} else {
				rightPlayerView.setDisconectCountdown(null);
			}
		}
	}

	/**
	 * Redraws in a fixed order: ranking overlay, hand and status, talon and stack, needed points,
	 * own sets, the three seats, disconnect countdowns, table lines, new-game and end-of-game
	 * overlays, then the eden button. It writes only to views, never to game fields directly, so
	 * it can be repeated freely; each animation calls it once before reading frames, so the views
	 * hold the new layout, and again on landing.
	 */
	public final void update() {
		new StringBuilder("update game.statusIsStartTurn(): ").append(game.statusIsStartTurn()).append(", game.getTalonSize(): ").append(game.talonSize);

		TablePlayer player;

		// The buttons are filled only on the pass where the overlay turns visible, so names and
		// badges are set once per showing. An offered new game keeps the overlay hidden even while
		// showRanking is true.
		if (game.showRanking && rankingLayout.getVisibility() != View.VISIBLE && !game.newGameOffered) {
			// SHOW RANKING
			rankingLayout.setVisibility(View.VISIBLE);
			player = game.leftPlayer;
			if (player != null) {
				new StringBuilder("showRankingButtons leftPlayer: ").append(player.name).append(", ranking: ").append(player.getBadgeResource());
				rateButton0.setText(player.name);
				rateButton0.setVisibility(View.VISIBLE);
				// A badge above 0 shows the positive mark, one below 0 shows the negative mark,
				// and 0 shows neither. For an empty seat the button is INVISIBLE, not GONE, so it
				// keeps its space and the other buttons stay in place.
				ratePositive0.setVisibility(player.getBadgeResource() > 0 ? View.VISIBLE : View.GONE);
				rateNegative0.setVisibility(player.getBadgeResource() < 0 ? View.VISIBLE : View.GONE);
			} else {
				rateButton0.setVisibility(View.INVISIBLE);
				ratePositive0.setVisibility(View.GONE);
				rateNegative0.setVisibility(View.GONE);
			}
			player = game.topPlayer;
			if (player != null) {
				new StringBuilder("showRankingButtons topPlayer: ").append(player.name).append(", ranking: ").append(player.getBadgeResource());
				rateButton1.setText(player.name);
				rateButton1.setVisibility(View.VISIBLE);
				ratePositive1.setVisibility(player.getBadgeResource() > 0 ? View.VISIBLE : View.GONE);
				rateNegative1.setVisibility(player.getBadgeResource() < 0 ? View.VISIBLE : View.GONE);
			} else {
				rateButton1.setVisibility(View.INVISIBLE);
				ratePositive1.setVisibility(View.GONE);
				rateNegative1.setVisibility(View.GONE);
			}
			player = game.rightPlayer;
			if (player != null) {
				new StringBuilder("showRankingButtons rightPlayer: ").append(player.name).append(", ranking: ").append(player.getBadgeResource());
				rateButton2.setText(player.name);
				rateButton2.setVisibility(View.VISIBLE);
				ratePositive2.setVisibility(player.getBadgeResource() > 0 ? View.VISIBLE : View.GONE);
				rateNegative2.setVisibility(player.getBadgeResource() < 0 ? View.VISIBLE : View.GONE);
			} else {
				rateButton2.setVisibility(View.INVISIBLE);
				ratePositive2.setVisibility(View.GONE);
				rateNegative2.setVisibility(View.GONE);
			}
		} else if ((!game.showRanking || game.newGameOffered) && rankingLayout.getVisibility() != View.GONE) {
			// HIDE RANKING
			rankingLayout.setVisibility(View.GONE);
		}

		// OWN CARDS
		ownCardsView.setCards(game.ownCards);
		statusText.setText(game.getStatusText());

		// TALON
		talonView.setTalonSize(game.talonSize);
		talonView.setStackSize(game.stackSize);
		talonView.setStackCards(game.stackCards);
		// The talon is enabled only at the start of a turn with cards left; with talonSize 0 it
		// stays disabled even then.
		talonView.setTalonEnable(game.statusIsStartTurn() ? game.talonSize > 0 : false);
		talonView.setThrowCardEnabled(game.throwCardEnabled);
		talonView.setStackEnable(game.stackEnabled);
		talonView.invalidate();

		int currentPoints = game.getPoints();
		int requiredPoints = game.getNeededPoints();
		// The "current / required" hint shows only before the first meld, during the turn states
		// or state 2, and while points fall short. With 30 of 50 points it shows "30 / 50"; at 50
		// or more it is cleared with null.
		if (!game.hasOpened && (game.statusIsStartTurn() || game.statusIsOwnTurn() || game.state == 2) && currentPoints < requiredPoints) {
			ownSetsView.setNeededPoints(currentPoints + " / " + requiredPoints);
		} else {
			ownSetsView.setNeededPoints(null);
		}

		// OWN SETS
		ownSetsView.settings.selectable = game.ownSetsEnabled;
		Vector<CardSet> mowSets = game.getOwnSets(true);
		new StringBuilder("update: setOwnSets: ").append(mowSets.size());
		ownSetsView.setSets(mowSets);
		ownSetsView.setMarkedCards(game.markedCards, game.getMarkedSet());
		boolean penalty = game.hasPenalty();
		// The view is invalidated only when the penalty flag actually changes, which avoids a
		// redraw on every update.
		if (ownSetsView.showPenalty != penalty) {
			ownSetsView.showPenalty = penalty;
			ownSetsView.invalidate();
		}
		// The same penalty sets are also given to the top sets view further down when tableType is
		// 4.
		Vector<CardSet> penaltyCardsSet = game.getPenaltySets();
		ownSetsView.setPenaltySets(penaltyCardsSet);

		// OPPONENTS
		player = game.leftPlayer;
		if (player != null) {
			leftPlayerView.setPlayerName(player.name);
			leftPlayerView.setCardNumber(player.penalty);
			leftPlayerView.setVisibility(View.VISIBLE);

			Vector<CardSet> emptyVector = new Vector<CardSet>();
			// Opponent sets are looked up by the seat's teamId. When there is no entry an empty
			// vector is passed, so the view is cleared instead of keeping sets from an earlier
			// state.
			leftPlayerSets.setSets(game.leftPlayer != null && game.opponentSets.get(game.leftPlayer.teamId) != null ? game.opponentSets.get(game.leftPlayer.teamId) : emptyVector);
			leftPlayerSets.setVisibility(View.VISIBLE);

			if (player.avatarUrl != null) {
				leftChatText.setText(player.avatarUrl);
				leftChatLayout.setVisibility(View.VISIBLE);
			} else {
				leftChatLayout.setVisibility(View.INVISIBLE);
			}

			// The photo is shown only when the profile exists and isAdult() returns true;
			// otherwise the image slot is INVISIBLE.
			if (player.profile != null && player.profile.isAdult()) {
				leftPlayerImage.setVisibility(View.VISIBLE);
				// The placeholder is set first, so the image view shows something until setFirstImageInView
				// replaces it.
				leftPlayerImage.setImageResource(R.drawable.app_icon_fotodummy);
				player.profile.setFirstImageInView(leftPlayerImage, null);
			} else {
				leftPlayerImage.setVisibility(View.INVISIBLE);
			}

		} else {
			leftPlayerImage.setVisibility(View.INVISIBLE);
			leftPlayerView.setVisibility(View.INVISIBLE);
			leftPlayerSets.setVisibility(View.GONE);
			leftChatLayout.setVisibility(View.INVISIBLE);
		}
		player = game.topPlayer;
		if (player != null) {
			topPlayerView.setPlayerName(player.name);
			topPlayerView.setCardNumber(player.penalty);
			topPlayerView.setVisibility(View.VISIBLE);
			topSetsView.setSets(game.getPartnerSets());
			topSetsView.setVisibility(View.VISIBLE);

			if (player.avatarUrl != null) {
				topChatText.setText(player.avatarUrl);
				topChatLayout.setVisibility(View.VISIBLE);
			} else {
				topChatLayout.setVisibility(View.INVISIBLE);
			}

			// Only when tableType is 4 does the top sets view also get the marked cards and the
			// penalty sets shared with the own sets view.
			if (game.tableType == 4) {
				topSetsView.setMarkedCards(game.markedCards, game.getMarkedSet());
				topSetsView.setPenaltySets(penaltyCardsSet);
			}

			if (player.profile != null && player.profile.isAdult()) {
				topPlayerImage.setVisibility(View.VISIBLE);
				topPlayerImage.setImageResource(R.drawable.app_icon_fotodummy);
				player.profile.setFirstImageInView(topPlayerImage, null);
			} else {
				topPlayerImage.setVisibility(View.INVISIBLE);
			}
		} else {
			// An empty top seat hides its views with GONE so they free their space, while empty
			// side seats use INVISIBLE and keep it.
			topPlayerImage.setVisibility(View.INVISIBLE);
			topPlayerView.setVisibility(View.GONE);
			topSetsView.setVisibility(View.GONE);
			topChatLayout.setVisibility(View.GONE);
		}
		player = game.rightPlayer;
		if (player != null) {
			rightPlayerView.setPlayerName(player.name);
			rightPlayerView.setCardNumber(player.penalty);
			rightPlayerView.setVisibility(View.VISIBLE);

			Vector<CardSet> emptyVector = new Vector<CardSet>();
			rightPlayerSets.setSets(game.rightPlayer != null && game.opponentSets.get(game.rightPlayer.teamId) != null ? game.opponentSets.get(game.rightPlayer.teamId) : emptyVector);
			rightPlayerSets.setVisibility(View.VISIBLE);

			if (player.avatarUrl != null) {
				rightChatText.setText(player.avatarUrl);
				rightChatLayout.setVisibility(View.VISIBLE);
			} else {
				rightChatLayout.setVisibility(View.INVISIBLE);
			}

			if (player.profile != null && player.profile.isAdult()) {
				rightPlayerImage.setVisibility(View.VISIBLE);
				rightPlayerImage.setImageResource(R.drawable.app_icon_fotodummy);
				player.profile.setFirstImageInView(rightPlayerImage, null);
			} else {
				rightPlayerImage.setVisibility(View.INVISIBLE);
			}
		} else {
			rightPlayerImage.setVisibility(View.INVISIBLE);
			rightPlayerView.setVisibility(View.INVISIBLE);
			rightPlayerSets.setVisibility(View.GONE);
			rightChatLayout.setVisibility(View.INVISIBLE);
		}

		// Runs after the seats are filled. Empty seats are skipped there, so an empty seat's view
		// keeps whatever countdown it last had.
		updateDisconnectCountdowns();

		// FIELDLINES
		if (game.priceTable && fieldlinePriceTop.getVisibility() != View.VISIBLE) {
			fieldlineTop.setVisibility(View.GONE);
			fieldlineBottom.setVisibility(View.GONE);
			fieldlineLeft.setVisibility(View.GONE);
			fieldlineRight.setVisibility(View.GONE);

			fieldlinePriceTop.setVisibility(View.VISIBLE);
			fieldlinePriceBottom.setVisibility(View.VISIBLE);
			fieldlinePriceLeft.setVisibility(View.VISIBLE);
			fieldlinePriceRight.setVisibility(View.VISIBLE);
		} else if (!game.priceTable && fieldlineTop.getVisibility() != View.VISIBLE) {
			fieldlineTop.setVisibility(View.VISIBLE);
			fieldlineBottom.setVisibility(View.VISIBLE);
			fieldlineLeft.setVisibility(View.VISIBLE);
			fieldlineRight.setVisibility(View.VISIBLE);

			fieldlinePriceTop.setVisibility(View.GONE);
			fieldlinePriceBottom.setVisibility(View.GONE);
			fieldlinePriceLeft.setVisibility(View.GONE);
			fieldlinePriceRight.setVisibility(View.GONE);
		}

		// An offered new game shows its overlay and hides the end-of-game overlay; withdrawing the
		// offer hides it again.
		if (game.newGameOffered && newGameLayout.getVisibility() == View.GONE) {
			newGameLayout.setVisibility(View.VISIBLE);
			endOfGameLayout.setVisibility(View.GONE);
		} else if (!game.newGameOffered && newGameLayout.getVisibility() != View.GONE) {
			newGameLayout.setVisibility(View.GONE);
		}

		// The end-of-game text is copied from the status text only when the overlay is first
		// shown, and only if no new game is offered; while the overlay stays visible the text is
		// not refreshed.
		if (game.gameEnded && endOfGameLayout.getVisibility() == View.GONE) {
			if (!game.newGameOffered) {
				endOfGameText.setText(game.getStatusText());
				endOfGameLayout.setVisibility(View.VISIBLE);
			} else if (endOfGameLayout.getVisibility() != View.GONE) {
				endOfGameLayout.setVisibility(View.GONE);
			}
		} else if (!game.gameEnded && endOfGameLayout.getVisibility() != View.GONE) {
			endOfGameLayout.setVisibility(View.GONE);
		}

		// The left-top line is hidden only for tableType 2, and the top-right line is shown only
		// for tableType 4.
		fieldlineLeftTop.setVisibility(game.tableType == 2 ? View.GONE : View.VISIBLE);
		fieldlineTopRight.setVisibility(game.tableType == 4 ? View.VISIBLE : View.GONE);

		updateEdenMessageButton();
	}

	// // // // // ANIMATIONS // // // // //

	public final void animateNewOpponentSet(int id, CardSet bonusSet) {
		// Matches id against each seat's teamId to choose the sets view and the start frame. Only
		// the frame's left and right are shifted by the seat view's left into mainLayout
		// coordinates. If no seat matches, or the set is empty, nothing is animated and no update
		// runs.
		Card card;
		CanastaSetsView setsView;

		Rect start;
		Rect end;

		TablePlayer leftPlayer = game.leftPlayer;
		TablePlayer topPlayer = game.topPlayer;
		TablePlayer rightPlayer = game.rightPlayer;

		start = null;
		end = null;
		setsView = null;
		if (leftPlayer != null && leftPlayer.teamId == id) {
			setsView = leftPlayerSets;
			start = leftPlayerView.getCardFrame();
			start.left += leftPlayerView.getLeft();
			start.right += leftPlayerView.getLeft();
		} else if (topPlayer != null && topPlayer.teamId == id) {
			setsView = topSetsView;
			start = topPlayerView.getCardFrame();
			start.left += topPlayerView.getLeft();
			start.right += topPlayerView.getLeft();
		} else if (rightPlayer != null && rightPlayer.teamId == id) {
			setsView = rightPlayerSets;
			start = rightPlayerView.getCardFrame();
			start.left += rightPlayerView.getLeft();
			start.right += rightPlayerView.getLeft();
		}

		// update() runs first so the sets view already lays out the new set and getCardFrame can
		// return each card's landing place.
		if (bonusSet.cards.size() > 0 && start != null) {

			update();

			Rect seatStart = start;
			for (int i = 0; i < bonusSet.cards.size(); i++) {
				card = bonusSet.cards.get(i);
				// start is reset for every card because the stack branch below replaces it;
				// without this, every card after the taken stack card would also fly from the
				// stack.
				start = seatStart;
				card.hidden = true;
				new StringBuilder("animateNewOpponentSet card.hidden: ").append(card.toString());

				if (game.getTakenStackCard() == card) {
					start = talonView.getStackFrame();
					start.top += centerLayout.getTop();
					start.bottom += centerLayout.getTop();
				}
				// The landing frame is made relative to mainLayout by adding the sets view's and
				// the partner layout's positions on both axes.
				end = setsView.getCardFrame(card);
				end.left += setsView.getLeft() + partnerLayout.getLeft();
				end.top += setsView.getTop() + partnerLayout.getTop();
				end.right += setsView.getLeft() + partnerLayout.getLeft();
				end.bottom += setsView.getTop() + partnerLayout.getTop();

				final CanastaCardImageView cardView = new CanastaCardImageView(this);
				cardView.setCard(card);
				cardView.setBackgroundResource(card.getResource());
				// The copy is sized to the start frame; the scale animation then resizes it to the
				// end frame during the flight.
				cardView.setLayoutParams(new LayoutParams(start.right - start.left, start.bottom - start.top));
				mainLayout.addView(cardView, mainLayout.indexOfChild(messageLayout)); // insert below the message layout

				AnimationSet set = new AnimationSet(false);
				set.setDuration(animationDuration);
				set.setStartOffset(0);
				// Scale factors are end size over start size: a start of 80x120 and an end of
				// 40x60 give 0.5 on both axes. With the default pivot at 0,0 the copy shrinks
				// toward its top-left corner, which the translation moves from start to end.
				ScaleAnimation scale = new ScaleAnimation(1.0f, (float) (end.right - end.left) / (start.right - start.left), 1.0f, (float) (end.bottom - end.top) / (start.bottom - start.top));
				set.addAnimation(scale);

				final Card c = card;
				TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
						TranslateAnimation.ABSOLUTE, end.top);
				move.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public final void onAnimationStart(Animation a) {
						String s = TAG;
					}

					@Override
					public final void onAnimationRepeat(Animation a) {
					}

					@Override
					public final void onAnimationEnd(Animation a) {
						// On landing the real card is made visible again and update() redraws the
						// set with it.
						c.hidden = false;
						String s = TAG;
						new StringBuilder("animateNewOpponentSet onAnimationEnd card.visible: ").append(c.toString());
						update();
						// Removal is posted to run after this animation callback returns, instead
						// of removing the view while it is still being animated and drawn.
						mainLayout.post(new Runnable() {
							@Override
							public final void run() {
								mainLayout.removeView(cardView);
							}
						});
					}
				});
				set.addAnimation(move);
				cardView.startAnimation(set);
			}
		}
	}

	// NEW CARD TO OPPONENT SET
	public final void animateOpponentCard(int playerNumber, Card card) {
		// Same seat lookup as animateNewOpponentSet, but for a single card; when no seat has
		// playerNumber as teamId, nothing happens.
		Rect start = null, end;
		ImageView view;
		CanastaSetsView setsView = null;

		// SET DESTINATION VALUES
		TablePlayer leftPlayer = game.leftPlayer;
		TablePlayer topPlayer = game.topPlayer;
		TablePlayer rightPlayer = game.rightPlayer;
		if (leftPlayer != null && leftPlayer.teamId == playerNumber) {
			setsView = leftPlayerSets;
			start = leftPlayerView.getCardFrame();
			start.left += leftPlayerView.getLeft();
			start.right += leftPlayerView.getLeft();
		} else if (topPlayer != null && topPlayer.teamId == playerNumber) {
			setsView = topSetsView;
			start = topPlayerView.getCardFrame();
			start.left += topPlayerView.getLeft();
			start.right += topPlayerView.getLeft();
		} else if (rightPlayer != null && rightPlayer.teamId == playerNumber) {
			setsView = rightPlayerSets;
			start = rightPlayerView.getCardFrame();
			start.left += rightPlayerView.getLeft();
			start.right += rightPlayerView.getLeft();
		}

		// ANIMATE
		if (start != null) {
			update();

			card.hidden = true;
			if (game.getTakenStackCard() == card) {
				start = talonView.getStackFrame();
				start.top += centerLayout.getTop();
				start.bottom += centerLayout.getTop();
			}
			// If the seat's sets view has no frame for the card, the own sets view's frame is used
			// instead, shifted only vertically by that view's top.
			end = setsView.getCardFrame(card);
			if (end != null) {
				end.left += setsView.getLeft() + partnerLayout.getLeft();
				end.top += setsView.getTop() + partnerLayout.getTop();
				end.right += setsView.getLeft() + partnerLayout.getLeft();
				end.bottom += setsView.getTop() + partnerLayout.getTop();
			} else {
				end = ownSetsView.getCardFrame(card);
				end.top += ownSetsView.getTop();
				end.bottom += ownSetsView.getTop();
			}

			view = new ImageView(this);
			view.setBackgroundResource(card.getResource());
			view.setLayoutParams(new LayoutParams(start.right - start.left, start.bottom - start.top));
			mainLayout.addView(view, mainLayout.indexOfChild(messageLayout)); // insert below the message layout

			AnimationSet set = new AnimationSet(false);
			set.setDuration(animationDuration);
			set.setStartOffset(0);
			ScaleAnimation scale = new ScaleAnimation(1.0f, (float) (end.right - end.left) / (start.right - start.left), 1.0f, (float) (end.bottom - end.top) / (start.bottom - start.top));
			set.addAnimation(scale);

			final ImageView v = view;
			final Card c = card;
			TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
					TranslateAnimation.ABSOLUTE, end.top);
			move.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public final void onAnimationStart(Animation animation) {
					String s = TAG;
					// animating is true only for the flight itself and is cleared before the card
					// is shown again on landing.
					c.animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					String s = TAG;
					new StringBuilder("animateOpponentCard onAnimationEnd: ").append(c.toString()).append(" is now visible");
					c.animating = false;
					c.hidden = false;
					update();
					mainLayout.post(new Runnable() {
						@Override
						public final void run() {
							mainLayout.removeView(v);
						}
					});
				}
			});
			set.addAnimation(move);
			view.startAnimation(set);
		}
	}

	// OWN CARDS TO SET
	public final void animateCardsToSet(final Vector<Card> cards, final CardSet cardSet, final CanastaSetsView setsView, final int value) {
		// update() first, so the target sets view already has frames for the cards. Each card
		// flies from its place in the hand, or from the stack if it is the card taken from there.
		update();

		for (int i = 0; i < cards.size(); i++) {
			final Card card = cards.get(i);
			card.hidden = true;
			Rect start = ownCardsView.getCardFrame(card);
			if (game.getTakenStackCard() == card) {
				start = talonView.getStackFrame();
				start.top += centerLayout.getTop();
				start.bottom += centerLayout.getTop();
			} else {
				start.top += ownCardsScrollView.getTop();
				start.bottom += ownCardsScrollView.getTop();
			}
			Rect end = setsView.getCardFrame(card);
			// The partner layout's top is added only when the target is not the own sets view,
			// because the own sets view's position is taken directly against mainLayout.
			end.top += setsView.getTop() + (setsView == ownSetsView ? 0 : partnerLayout.getTop());
			end.bottom += setsView.getTop() + (setsView == ownSetsView ? 0 : partnerLayout.getTop());
			end.left += setsView.getLeft();
			end.right += setsView.getLeft();
			new StringBuilder("animateCardsToSet MODIFIED start: ").append(start).append(",    end: ").append(end);

			final ImageView view = new ImageView(this);
			view.setBackgroundResource(card.getResource());
			view.setLayoutParams(new LayoutParams(start.right - start.left, start.bottom - start.top));
			mainLayout.addView(view, mainLayout.indexOfChild(messageLayout)); // insert below the message layout

			AnimationSet set = new AnimationSet(false);
			set.setDuration(animationDuration);
			set.setStartOffset(0);
			ScaleAnimation scale = new ScaleAnimation(1.0f, (float) (end.right - end.left) / (start.right - start.left), 1.0f, (float) (end.bottom - end.top) / (start.bottom - start.top));
			set.addAnimation(scale);

			TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
					TranslateAnimation.ABSOLUTE, end.top);
			// Only the last card's landing passes the whole vector on to game.addCardsToSet, so
			// the set change is made once, not once per card.
			final boolean isLast = (i == cards.size() - 1);
			move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					CanastaGame g = game;
					Card c = card;
					// Each landed card leaves the hand. If it was not in the hand, it is removed
					// from the stack, but only when it is the stack's last element; otherwise
					// nothing is removed.
					if (!g.ownCards.remove(c)) {
						if (c == g.stackCards.lastElement()) {
							g.stackCards.remove(c);
						} else {
							new StringBuilder("addCardAnimationFinished: found no card: ").append(c.toString());
						}
					}
					card.hidden = false;
					update();
					mainLayout.post(new Runnable() {
						@Override
						public final void run() {
							mainLayout.removeView(view);
						}
					});
					if (isLast) {
						game.addCardsToSet(cards, cardSet, value);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});

			set.addAnimation(move);

			view.startAnimation(set);
		}
	}

	// NEW CARDS FROM MOVABLE DECK TO OWN HAND CARDS
	public final void animateStackCardsToHand(final Vector<Card> cards) {
		// Cards taken from the stack fly into the hand. Every flight starts from the same stack
		// frame, converted once into mainLayout coordinates.
		update();

		Rect start = talonView.getStackFrame();
		start.top += centerLayout.getTop();
		start.bottom += centerLayout.getTop();

		for (int i = 0; i < cards.size(); i++) {
			final Card card = cards.get(i);
			Rect end = ownCardsView.getCardFrame(card);
			end.top += ownCardsScrollView.getTop();
			end.bottom += ownCardsScrollView.getTop();

			final ImageView view = new ImageView(this);
			view.setBackgroundResource(card.getResource());

			// The margins place the copy over the stack while its start offset runs.
			// onAnimationStart swaps them for margin-free params, so the absolute translation from
			// start is not added on top of the margins.
			LayoutParams params = new LayoutParams(start.right - start.left, start.bottom - start.top);
			params.leftMargin = start.left;
			params.topMargin = start.top;
			view.setLayoutParams(params);
			mainLayout.addView(view, mainLayout.indexOfChild(messageLayout)); // insert below the message layout

			AnimationSet set = new AnimationSet(false);
			set.setDuration(animationDuration);
			// The offset counts down along the vector: with three cards, i = 0, 1, 2 start after
			// 300, 150 and 0 ms, so the vector's last card moves first.
			set.setStartOffset((cards.size() - 1 - i) * 150);
			ScaleAnimation scale = new ScaleAnimation(1.0f, (float) (end.right - end.left) / (start.right - start.left), 1.0f, (float) (end.bottom - end.top) / (start.bottom - start.top));
			set.addAnimation(scale);

			final boolean isLast = (i == cards.size() - 1);
			TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
					TranslateAnimation.ABSOLUTE, end.top);
			move.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public final void onAnimationStart(Animation animation) {
					RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
					view.setLayoutParams(lParams);
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					card.hidden = false;
					ownCardsView.invalidate();
					mainLayout.post(new Runnable() {
						@Override
						public final void run() {
							mainLayout.removeView(view);
						}
					});
					// After the last card lands, the turn flags and the selection are reset. If
					// start cards are pending, the stack is emptied and finishStartCards(false)
					// runs; otherwise, in state 3, the stack is emptied and the state becomes 4.
					if (isLast) {
						CanastaGame g = game;
						g.ownSetsEnabled = false;
						g.stackEnabled = false;
						g.throwCardEnabled = false;
						g.cardsToTake = 0;
						g.selection = null;
						if (g.getStartCards() != null) {
							g.stackCards.clear();
							g.previousStackCard = null;
							g.topStackCard = null;
							g.freezingCard = null;
							g.takenStackCard = null;
							g.finishStartCards(false);
						} else if (g.state == 3) {
							g.stackCards.clear();
							g.previousStackCard = null;
							g.topStackCard = null;
							g.freezingCard = null;
							g.takenStackCard = null;
							g.state = 4;
						}
						if (g.activity != null) {
							g.activity.update();
						}
					}
				}

			});
			set.addAnimation(move);

			view.startAnimation(set);
		}
	}

	// TALON CARD TO ...
	public final void animateTalonCard(int type) {
		// A face-down copy flies from the talon to the seat whose teamId equals type. No game
		// state changes, and no seat match means no animation.
		Rect start = talonView.getTalonFrame();
		start.top += centerLayout.getTop();
		start.bottom += centerLayout.getTop();
		Rect end = null;

		TablePlayer leftPlayer = game.leftPlayer;
		TablePlayer topPlayer = game.topPlayer;
		TablePlayer rightPlayer = game.rightPlayer;
		if (leftPlayer != null && leftPlayer.teamId == type) {
			end = leftPlayerView.getCardFrame();
			end.left += leftPlayerView.getLeft();
			end.right += leftPlayerView.getLeft();
		} else if (topPlayer != null && topPlayer.teamId == type) {
			end = topPlayerView.getCardFrame();
			end.left += topPlayerView.getLeft();
			end.right += topPlayerView.getLeft();
		} else if (rightPlayer != null && rightPlayer.teamId == type) {
			end = rightPlayerView.getCardFrame();
			end.left += rightPlayerView.getLeft();
			end.right += rightPlayerView.getLeft();
		}
		if (end != null) {
			final ImageView card = new ImageView(this);
			card.setBackgroundResource(Card.getBackResource());
			card.setLayoutParams(new LayoutParams(start.right - start.left, start.bottom - start.top));
			mainLayout.addView(card, mainLayout.indexOfChild(messageLayout)); // insert below the message layout

			AnimationSet set = new AnimationSet(false);
			set.setDuration(animationDuration);
			set.setStartOffset(0);
			ScaleAnimation scale = new ScaleAnimation(1.0f, (float) (end.right - end.left) / (start.right - start.left), 1.0f, (float) (end.bottom - end.top) / (start.bottom - start.top));
			set.addAnimation(scale);
			TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
					TranslateAnimation.ABSOLUTE, end.top);
			move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation a) {
					mainLayout.post(new Runnable() {
						@Override
						public final void run() {
							mainLayout.removeView(card);
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationStart(Animation a) {
				}
			});
			set.addAnimation(move);

			card.startAnimation(set);
		}
	}

	// NEW CARD TO STACK
	public final void animateCardToStack(final Card card) {
		// The discarded card is hidden before its hand frame is read, then flies to the stack. On
		// landing the hand and stack are updated and the discard is sent.
		update();
		card.hidden = true;

		final ImageView view;

		// Frames are read after update(); the hand frame is shifted down by the scroll view's top
		// and the stack frame by the center layout's top.
		Rect start = ownCardsView.getCardFrame(card);
		Rect end = talonView.getStackFrame();

		new StringBuilder("start: ").append(start).append(",    end: ").append(end);

		end.top += centerLayout.getTop();
		end.bottom += centerLayout.getTop();
		start.top += ownCardsScrollView.getTop();
		start.bottom += ownCardsScrollView.getTop();
		new StringBuilder("MODIFIED start: ").append(start).append(",    end: ").append(end).append(", ownCardsScrollView.top: ").append(ownCardsScrollView.getTop());

		view = new ImageView(this);
		view.setBackgroundResource(card.getResource());
		view.setLayoutParams(new LayoutParams(start.right - start.left, start.bottom - start.top));
		mainLayout.addView(view, mainLayout.indexOfChild(messageLayout)); // insert below the message layout

		AnimationSet set = new AnimationSet(false);
		set.setDuration(animationDuration);
		set.setStartOffset(0);
		ScaleAnimation scale = new ScaleAnimation(1.0f, (float) (end.right - end.left) / (start.right - start.left), 1.0f, (float) (end.bottom - end.top) / (start.bottom - start.top));
		set.addAnimation(scale);
		TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
				TranslateAnimation.ABSOLUTE, end.top);
		move.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation a) {
				card.hidden = false;
				mainLayout.post(new Runnable() {
					@Override
					public final void run() {
						mainLayout.removeView(view);
					}
				});
				CanastaGame g = game;
				Card c = card;
				// On landing the card moves from the hand onto the stack, stackSize grows by one
				// and the old top becomes previousStackCard.
				g.state = 1;
				g.ownCards.remove(c);
				g.stackCards.add(c);
				g.sortOwnCards(true);
				g.updateOwnCards();
				g.stackSize++;
				g.previousStackCard = g.topStackCard;
				g.topStackCard = c;
				// A wild card becomes freezingCard, with its freezing flag set, only if no card is
				// frozen yet.
				if (c.isWild() && g.freezingCard == null) {
					g.freezingCard = c;
					g.freezingCard.freezing = true;
				} else {
					g.topStackCard = c;
				}
				g.throwCardEnabled = false;
				g.updateStatus();

				g.lastActionTime = 0;
				g.statusMessage = "";
				// The message is tableId, 120, the own user id, the card id and the counter,
				// written into the reused byteStream after reset(). Any exception while writing or
				// sending is caught, and the local clean-up below still runs.
				try {
					g.byteStream.reset();
					g.out.writeInt(g.tableId);
					g.out.writeInt(120);
					g.out.writeInt(DataManager.getInstance().ownUserId);
					g.out.writeInt(c.id);
					// Unless keepCounter is set, the counter is decremented before it is written:
					// counter 5 sends 4 and stays 4. With keepCounter set, 5 is sent and the
					// counter is unchanged. keepCounter is cleared afterward either way.
					g.out.writeInt(g.keepCounter ? g.counter : --g.counter);
					CanastaClient.send(g.byteStream);
				} catch (Exception e) {
				}
				g.keepCounter = false;

				// Cards held back in removedCards return to the hand. A card taken from the stack
				// goes back on top of the stack and leaves the hand, and the pending new sets are
				// dropped.
				g.ownCards.addAll(g.removedCards);
				if (g.takenStackCard != null) {
					g.topStackCard = g.takenStackCard;
					g.ownCards.remove(g.takenStackCard);
					g.takenStackCard = null;
				}
				g.sortOwnCards(true);
				g.updateOwnCards();
				g.removedCards.clear();
				g.newSets.clear();

				if (g.activity != null) {
					g.activity.update();
				}
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationStart(Animation a) {
			}
		});
		set.addAnimation(move);

		view.startAnimation(set);
	}

	/**
	 * Flies a copy of a card from start to end (mainLayout coordinates). Without both frames the
	 * landing runs at once.
	 */
	private void fly(ImageView view, Rect start, Rect end, long offset, Animation.AnimationListener listener) {
		if (start == null || end == null) {
			listener.onAnimationEnd(null);
			return;
		}
		// Sizes are at least 1 pixel, so a zero-width start frame cannot divide by zero: width 0
		// becomes 1 and the x scale becomes end width / 1, for example 60.
		view.setLayoutParams(new LayoutParams(Math.max(1, start.right - start.left), Math.max(1, start.bottom - start.top)));
		mainLayout.addView(view, mainLayout.indexOfChild(messageLayout)); // insert below the message layout
		AnimationSet set = new AnimationSet(false);
		set.setDuration(animationDuration);
		set.setStartOffset(offset);
		set.addAnimation(new ScaleAnimation(1.0f, (float) (end.right - end.left) / Math.max(1, start.right - start.left), 1.0f,
				(float) (end.bottom - end.top) / Math.max(1, start.bottom - start.top)));
		TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
				TranslateAnimation.ABSOLUTE, end.top);
		move.setAnimationListener(listener);
		set.addAnimation(move);
		view.startAnimation(set);
	}

	/**
	 * The copy only shows the card's face image as background; it is not tied to the card
	 * afterward.
	 */
	private ImageView cardCopy(Card card) {
		ImageView view = new ImageView(this);
		view.setBackgroundResource(card.getResource());
		return view;
	}

	/**
	 * Returns null when the hand has no frame for the card. Example: left 400, top 10 in the hand,
	 * scrollX 250 and scroll view top 600 give (150, 610) in mainLayout.
	 */
	private Rect handFrame(Card card) {
		Rect frame = ownCardsView.getCardFrame(card);
		if (frame != null) {
			frame.offset(-ownCardsScrollView.getScrollX(), ownCardsScrollView.getTop());
		}
		return frame;
	}

	/**
	 * Shifts by the own sets view's left and top; null passes through, which makes fly land at
	 * once.
	 */
	private Rect ownSetFrame(Card card) {
		Rect frame = ownSetsView.getCardFrame(card);
		if (frame != null) {
			frame.offset(ownSetsView.getLeft(), ownSetsView.getTop());
		}
		return frame;
	}

	/**
	 * Shifts the given rect itself and returns it; the caller's rect is changed, not copied.
	 */
	private Rect centerFrame(Rect frame) {
		frame.offset(0, centerLayout.getTop());
		return frame;
	}

	// OPPONENT DISCARD TO STACK
	public final void animateCardToTalon(TablePlayer player, Card card) {
		// Chosen by identity: left, then top, and any other player gets the right seat's view.
		CanastaPlayerView playerView = player == game.leftPlayer ? leftPlayerView : (player == game.topPlayer ? topPlayerView : rightPlayerView);
		Rect start = playerView.getCardFrame();
		start.offset(playerView.getLeft(), 0);
		card.hidden = true;
		update();
		ImageView view = cardCopy(card);
		// The card stays hidden through update() and the flight; the landing listener gets both
		// the copy and the card.
		fly(view, start, centerFrame(talonView.getStackFrame()), 0, new TalonLandingListener(this, view, card));
	}

	// TALON CARD TO OWN HAND
	public final void animateTalonCardToHand(Card card) {
		// If the hand has no frame for the card, fly runs the landing listener at once without any
		// flight.
		update();
		ImageView view = cardCopy(card);
		fly(view, centerFrame(talonView.getTalonFrame()), handFrame(card), 0, new DrawLandingListener(this, card, view));
	}

	// MARKED OWN CARDS TO A NEW SET
	public final void animateNewSet(Vector<Card> cards) {
		// Every card flies from hand to own sets, and all of them start together; only the last
		// listener is flagged and gets the whole vector.
		update();
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			Rect start = handFrame(card);
			card.hidden = true;
			ImageView view = cardCopy(card);
			fly(view, start, ownSetFrame(card), 0, new NewSetLandingListener(this, card, view, i == cards.size() - 1, cards));
		}
	}

	// NEW SET WITH THE CARD TAKEN FROM THE STACK
	public final void animateNewSetWithStackCard(CardSet cardSet, Card movedCard) {
		// Like animateNewSet, but the cards come from cardSet, and every listener also gets the
		// set and movedCard.
		update();
		for (int i = 0; i < cardSet.cards.size(); i++) {
			Card card = cardSet.cards.get(i);
			Rect start = handFrame(card);
			card.hidden = true;
			ImageView view = cardCopy(card);
			fly(view, start, ownSetFrame(card), 0, new StackSetLandingListener(this, card, view, i == cardSet.cards.size() - 1, cardSet, movedCard));
		}
	}

	// OWN RED THREE TO THE BONUS SET
	public final void animateBonusCard(Card card, boolean isLast) {
		// The start frame is read before putIntoBonusSet and update(), while the card still has
		// its place in the hand.
		Rect start = handFrame(card);
		game.putIntoBonusSet(card);
		card.hidden = true;
		update();
		ImageView view = cardCopy(card);
		fly(view, start, ownSetFrame(card), 0, new BonusCardLandingListener(this, card, ownSetsView, view, isLast));
	}

	// RED THREES OF THE DEAL TO THE BONUS SET
	public final void animateStartCards(Vector<Card> cards) {
		// All hand frames are collected before the single update(). The landing frames are read
		// afterward, when the own sets view already holds the bonus set.
		Vector<Rect> starts = new Vector<Rect>();
		for (Card card : cards) {
			starts.add(handFrame(card));
			game.putIntoBonusSet(card);
			card.hidden = true;
		}
		update();
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			CanastaCardImageView view = new CanastaCardImageView(this);
			view.setCard(card);
			view.setBackgroundResource(card.getResource());
			fly(view, starts.get(i), ownSetFrame(card), 0, new BonusSetLandingListener(this, card, ownSetsView, view, i == cards.size() - 1));
		}
	}

	/**
	 * Melds not sent yet go back to the hand (the card taken from the stack back onto the stack).
	 * kind 6 then sets the state to value, 7 draws a card, 16 discards movedCard.
	 */
	private void returnCards(Vector<Card> cards, int kind, int value, Card movedCard) {
		// Works on a copy, so the caller's vector is not changed.
		Vector<Card> back = new Vector<Card>(cards);
		// The card taken from the stack does not fly back to the hand; it is taken out of both the
		// list and the hand.
		if (game.takenStackCard != null) {
			back.remove(game.takenStackCard);
			game.ownCards.remove(game.takenStackCard);
		}
		Vector<Rect> starts = new Vector<Rect>();
		for (Card card : back) {
			starts.add(ownSetFrame(card));
			card.hidden = true;
			// Start frames are read from the own sets before update() moves the cards. contains()
			// keeps a card from being added to the hand twice.
			if (!game.ownCards.contains(card)) {
				game.ownCards.add(card);
			}
		}
		// With nothing to return, one placeholder is queued with a null start, so fly calls its
		// listener at once and the follow-up step still happens.
		if (back.isEmpty()) {
			back.add(movedCard != null ? movedCard : new Card(-1));
			starts.add(null);
		}
		update();
		for (int i = 0; i < back.size(); i++) {
			Card card = back.get(i);
			ImageView view = starts.get(i) != null ? cardCopy(card) : new ImageView(this);
			boolean isLast = i == back.size() - 1;
			// A kind other than 6 or 7 gets the throw listener, so 16 is not itself compared.
			Animation.AnimationListener listener = kind == 6 ? new ReturnLandingListener(this, card, view, isLast, value)
					: (kind == 7 ? new ReturnAndDrawLandingListener(this, card, view, isLast) : new ReturnAndThrowLandingListener(this, card, view, isLast, movedCard));
			fly(view, starts.get(i), handFrame(card), 0, listener);
		}
	}

	/**
	 * The three entry points differ only in the kind passed and in what returnCards' listeners do
	 * once the cards are back.
	 */
	public final void animateCardsBackToHand(Vector<Card> cards, int value) {
		returnCards(cards, 6, value, null);
	}

	public final void animateCardsBackAndDraw(Vector<Card> cards) {
		returnCards(cards, 7, 0, null);
	}

	public final void animateCardsBackAndThrow(Vector<Card> cards, Card movedCard) {
		returnCards(cards, 16, 0, movedCard);
	}

	/**
	 * Hiding the ranking overlay only needs showRanking cleared; update() then sets the layout to
	 * GONE.
	 */
	public void closeRankingDialog(View view) {
		game.showRanking = false;
		update();
	}

	/**
	 * Shows the input row, focuses the field and opens the soft keyboard on it.
	 */
	public void chatPressed(View view) {
		messageLayout.setVisibility(View.VISIBLE);

		messageEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(messageEdit, 0);
	}

	public void statsPressed(View view) {
		Intent intent = new Intent(this, CanastaGameStatisticActivity.class);
		startActivity(intent);
	}

	/**
	 * Text is trimmed, and an empty or blank line is not sent; the field is cleared and the row
	 * hidden either way.
	 */
	public void sendMessage(View view) {
		String msg = messageEdit.getText().toString().trim();
		if (msg.length() > 0) {
			game.sendMessage(msg);
		}

		messageEdit.setText("");

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

		messageLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Closes the keyboard and the input row but keeps the typed text for the next chatPressed.
	 */
	public void cancelMessage(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

		messageLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The button tag must be a numeric string; parseInt throws otherwise. Tag 1 is the top seat, 2
	 * the right seat and any other number the left seat. An empty seat opens nothing.
	 */
	public void rateButtonPressed(View view) {
		int tag = Integer.parseInt((String) view.getTag());

		TablePlayer tablePlayer = game.leftPlayer;
		if (tag == 1) {
			tablePlayer = game.topPlayer;
		} else if (tag == 2) {
			tablePlayer = game.rightPlayer;
		}

		if (tablePlayer != null) {
			new StringBuilder("rating player ").append(tablePlayer.name);
			Intent intent = new Intent(this, CanastaRatePlayerActivity.class);
			intent.putExtra("username", tablePlayer.name);
			startActivity(intent);

			// Once the rating screen has been started, the ranking overlay is hidden directly
			// without changing showRanking.
			rankingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * newGame and endGame both call game.newGame and differ only in the flag: true or false.
	 */
	public void newGame(View view) {
		game.newGame(true);
	}

	public void endGame(View view) {
		game.newGame(false);
	}

	/**
	 * Stack cards fly to the seat whose teamId equals playerNumber; with no match nothing happens.
	 * The game state is not changed here.
	 */
	public final void animateStackCardsToOpponent(int playerNumber, final Vector<Card> cards) {
		Rect start, end;

		start = talonView.getStackFrame();
		start.top += centerLayout.getTop();
		start.bottom += centerLayout.getTop();
		end = null;

		// SET DESTINATION VALUES
		TablePlayer leftPlayer = game.leftPlayer;
		TablePlayer topPlayer = game.topPlayer;
		TablePlayer rightPlayer = game.rightPlayer;
		if (leftPlayer != null && leftPlayer.teamId == playerNumber) {
			end = leftPlayerView.getCardFrame();
			end.left += leftPlayerView.getLeft();
			end.right += leftPlayerView.getLeft();
		} else if (topPlayer != null && topPlayer.teamId == playerNumber) {
			end = topPlayerView.getCardFrame();
			end.left += topPlayerView.getLeft();
			end.right += topPlayerView.getLeft();
		} else if (rightPlayer != null && rightPlayer.teamId == playerNumber) {
			end = rightPlayerView.getCardFrame();
			end.left += rightPlayerView.getLeft();
			end.right += rightPlayerView.getLeft();
		}

		if (end != null) {
			for (int i = 0; i < cards.size(); i++) {
				LayoutParams params;
				Card card;

				card = cards.get(i);
				final ImageView view = new ImageView(this);
				view.setBackgroundResource(card.getResource());
				params = new LayoutParams(start.right - start.left, start.bottom - start.top);
				params.leftMargin = start.left;
				params.topMargin = start.top;
				view.setLayoutParams(params);
				mainLayout.addView(view, mainLayout.indexOfChild(messageLayout)); // insert below the message layout

				AnimationSet set = new AnimationSet(false);
				set.setDuration(animationDuration);
				// Delay = 1000 + (count - 1 - i) * 200. With three cards, i = 0, 1, 2 start at
				// 1400, 1200 and 1000 ms, so the vector's last card moves first.
				set.setStartOffset(1000 + (cards.size() - 1 - i) * (animationDuration - 100));
				ScaleAnimation scale = new ScaleAnimation(1.0f, (float) (end.right - end.left) / (start.right - start.left), 1.0f, (float) (end.bottom - end.top) / (start.bottom - start.top));
				set.addAnimation(scale);
				TranslateAnimation move = new TranslateAnimation(TranslateAnimation.ABSOLUTE, start.left, TranslateAnimation.ABSOLUTE, end.left, TranslateAnimation.ABSOLUTE, start.top,
						TranslateAnimation.ABSOLUTE, end.top);
				move.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public final void onAnimationStart(Animation a) {
						// Same margin swap as in animateStackCardsToHand, so the absolute
						// translation is not added to the start margins.
						LayoutParams params = new RelativeLayout.LayoutParams(start.right - start.left, start.bottom - start.top);
						view.setLayoutParams(params);
					}

					@Override
					public final void onAnimationEnd(Animation a) {
						mainLayout.post(new Runnable() {
							@Override
							public final void run() {
								mainLayout.removeView(view);
							}
						});
					}

					@Override
					public final void onAnimationRepeat(Animation a) {
					}
				});
				set.addAnimation(move);

				view.startAnimation(set);
			}
		}
	}

	/**
	 * Closes only when closeActivity allows it. The game is left only when the user is neither
	 * invisible nor a regular user and the game is not running.
	 */
	public void hidePressed(View view) {
		if (closeActivity()) {
			CanastaGame g = game;
			if (!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && !g.isGameRunning()) {
				g.leaveGame();
			}
			finish();
		}
	}

	/**
	 * Back navigation is blocked whenever closeActivity shows the exit overlay instead.
	 */
	@Override
	public void onBackPressed() {
		if (closeActivity()) {
			super.onBackPressed();
		}
	}

	/**
	 * Each flag is true for an empty seat or for one with disconnected set. Closing is refused only
	 * while the game is running and all three flags are true. In that case the exit overlay is
	 * shown and false is returned.
	 */
	private boolean closeActivity() {
		// Example: in a running game with the left player disconnected, the top seat empty and the
		// right player connected, closing is allowed and hide(false) is called. With all three
		// disconnected or empty, the overlay appears instead.
		boolean result = false;

		boolean leftPlayerDisconnected = (game.leftPlayer == null || game.leftPlayer.disconnected);
		boolean topPlayerDisconnected = (game.topPlayer == null || game.topPlayer.disconnected);
		boolean rightPlayerDisconnected = (game.rightPlayer == null || game.rightPlayer.disconnected);
		boolean allPlayerDisconnected = leftPlayerDisconnected && topPlayerDisconnected && rightPlayerDisconnected;

		new StringBuilder("closeActivity ").append(game.isGameRunning()).append(", allPlayerDisconnected: ").append(allPlayerDisconnected);

		if (!game.isGameRunning() || !allPlayerDisconnected) {
			result = true;
			game.hide(false);
		} else {
			// bringChildToFront puts the overlay above the table and above any card copies in
			// flight.
			mainLayout.bringChildToFront(exitGameLayout);
			exitGameLayout.setVisibility(View.VISIBLE);
		}

		return result;
	}

	/**
	 * Confirms leaving from the overlay: hide(true) is used instead of hide(false), then the same
	 * leave conditions as hidePressed apply.
	 */
	public void exitGame(View view) {
		CanastaGame g = game;
		exitGameLayout.setVisibility(View.INVISIBLE);
		g.hide(true);

		if (!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && !g.isGameRunning()) {
			g.leaveGame();
		}

		finish();
	}

	/**
	 * Also finishes the activity, but calls neither hide nor leaveGame.
	 */
	public void cancelExitGame(View view) {
		exitGameLayout.setVisibility(View.INVISIBLE);
		finish();
	}

	/**
	 * The seat is chosen by the pressed button's id; other ids do nothing.
	 */
	public void ignorePlayer(View view) {
		if (view.getId() == R.id.canasta_game_leftplayer_ignore_button) {
			game.ignorePlayer(game.leftPlayer);
		} else if (view.getId() == R.id.canasta_game_topplayer_ignore_button) {
			game.ignorePlayer(game.topPlayer);
		} else if (view.getId() == R.id.canasta_game_rightplayer_ignore_button) {
			game.ignorePlayer(game.rightPlayer);
		}
	}

	public final void updateEdenMessageButton() {
		if (game.edenMessage != null) {
			edenMessageButton.setVisibility(View.VISIBLE);
		} else {
			edenMessageButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing while no eden message is set; otherwise DataManager opens its dialog activity
	 * with that message.
	 */
	public void showEdenMessage(View v) {
		CanastaGame g = game;
		if (g.edenMessage != null) {
			DataManager dataManager = DataManager.getInstance();
			dataManager.startDialogActivity(g.edenMessage);
		}
	}
}
