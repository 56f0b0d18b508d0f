/*
 * Runs one Skat round on a full-screen layout and turns the player's taps and card drags into
 * calls on the shared SkatGame object. onCreate looks up every widget, takes the game from
 * DataManager and registers itself as game.activity. updateViews copies the game's fields onto the
 * views: players, own hand, bidding panel, request buttons, Stich cards, result, chat, ratings and
 * countdown. It runs again on resume, on regained window focus and after local actions. Bidding
 * input goes through the BidPanel, whose state flags reizButtonClicked toggles and reconciles
 * before writing game.reizValue, while own cards are fanned by layoutOwnCards and dragged by
 * onTouchEvent onto the two skat slots or the Stich placeholder.
 */
package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.skat.data.BidPanel;
import de.jaltavik.mobile.android.base.skat.data.SkatCard;
import de.jaltavik.mobile.android.base.skat.data.SkatPlayer;
import de.jaltavik.mobile.android.base.util.ImageLoader;

import java.util.Vector;

/**
 * Activity, die die eigentliche Skat-Runde darstellt
 */
public class SkatGameActivity extends Activity {
    private static final String TAG = SkatGameActivity.class.getName();

    /**
     * Shared game state: updateViews only reads it, and the button handlers write flags into it
     * and send requests through its manager. onCreate also gives it a back reference to this
     * activity. No method here checks it for null.
     */
    SkatGame game;

    private RelativeLayout mainLayout;
    /**
     * Package-private rather than private, like the other offline views and the game field, so
     * other classes of this package can reach them directly.
     */
    ImageView leftPlayerOfflineImage;
    TextView leftPlayerOfflineCountdown;
    ImageView rightPlayerOfflineImage;
    TextView rightPlayerOfflineCountdown;
    private TextView statusText;
    private ImageButton edenMessageButton;
    private LinearLayout exitGameLayout;
    
    private ImageView leftPlayerImage;
    private TextView leftPlayerCrown;
    private TextView leftPlayerName;
    private ImageView leftPlayerRankingFirstImage;
    private TextView leftPlayerGameStatus;
    private TextView leftPlayerReizText;
    private LinearLayout leftPlayerReizLayout;

    private ImageView rightPlayerImage;
    private TextView rightPlayerCrown;
    private TextView rightPlayerName;
    private ImageView rightPlayerRankingFirstImage;
    private TextView rightPlayerGameStatus;
    private TextView rightPlayerReizText;
    private LinearLayout rightPlayerReizLayout;

    private TextView centerPlayerReizText;
    private LinearLayout centerPlayerReizLayout;
    
    private BidPanel reizDialog;
    private LinearLayout reizLayout;

    /**
     * Twelve slots for the own hand. updateOwnCards fills slot i with card i of game.hand and
     * stores that card's id as the view tag, and onTouchEvent reads the tag back to find the
     * dragged card.
     */
    private final ImageView[] ownCards = new ImageView[12];
    /**
     * Card view lying on one of the two skat slots during skat selection. layoutOwnCards leaves it
     * where it is, and dropping a second card onto the other slot plays both cards through
     * game.playCard.
     */
    private ImageView dropTargetCard;
    /**
     * Card view that follows the finger between ACTION_DOWN and ACTION_UP. It is null whenever no
     * drag is running, and ACTION_MOVE does nothing then.
     */
    private ImageView draggedCard;

    private LinearLayout requestButtonsLayout;
    /**
     * Seven buttons filled from game.requestTexts by updateRequestButtons. Each one's tag is
     * parsed as an integer id and handed to game.requestButtonPressed.
     */
    private final Button[] requestButtons = new Button[7];
    private LinearLayout selectSkatLayout;
    private TextView selectSkatHeader;
    private ImageView selectSkatLeftCard;
    private ImageView selectSkatRightCard;

    private RelativeLayout currentStichLayout;
    /**
     * One view per position of the current Stich, filled from game.currentStichCards. Their
     * drawing order comes from game.currentStichOrder.
     */
    private final ImageView[] currentStichCards = new ImageView[3];
    private ImageView currentStichPlaceholder;

    private final LinearLayout[] lastStichLayouts = new LinearLayout[3];
    /**
     * Three cards per seat in blocks: 0 to 2 for the left player, 3 to 5 for the right and 6 to 8
     * for the center. updateLastStich writes into the block of game.lastStichWinner.
     */
    private final ImageView[] lastStichCards = new ImageView[9];

    private LinearLayout leftPlayerCardsLayout;
    /**
     * Ten face-up slots for the left opponent, used only while that player's cards list is not
     * null.
     */
    private final ImageView[] leftPlayerCards = new ImageView[10];

    private LinearLayout rightPlayerCardsLayout;
    private final ImageView[] rightPlayerCards = new ImageView[10];

    private Button throwCardsButton;
    private Button schenkenButton;
    private Button schenkenConfirmButton;

    private LinearLayout resultLayout;
    private TextView resultHeader;
    /**
     * Index 0 is the left column and index 1 the right column of the result panel. The two card
     * views are shown only when the game reports exactly two result cards.
     */
    private final TextView[] resultRows = new TextView[2];
    private final ImageView[] resultCards = new ImageView[2];

    /**
     * Indices 0 left, 1 right, 2 center and 3 system must match the order of game.chatMessages
     * used by updateChatMessages.
     */
    private final LinearLayout[] chatLayouts = new LinearLayout[4];
    private final TextView[] chatTexts = new TextView[4];
    private LinearLayout systemTextLayout;
    private TextView systemText;
    private LinearLayout messageEditLayout;
    private EditText messageEdit;

    private LinearLayout interactiveLayout;
    private TextView countdownText;
    /**
     * Index 0 belongs to the left player and index 1 to the right player, the same mapping the
     * tags of the rate buttons use.
     */
    private final Button[] ratePlayerButtons = new Button[2];
    private final ImageView[] ratePositiveImages = new ImageView[2];
    private final LinearLayout[] rateNegativeLayouts = new LinearLayout[2];
    private ImageButton changeOrderButton;
    
    /**
     * Set by layoutOwnCards when the computed start offset is not positive, in which case no card
     * was moved. While it is set, updateOwnCards lays the cards out on every call instead of
     * waiting for game.pendingRefresh.
     */
    private boolean ownCardsOverflow;

    /**
     * Multiplier on the own-card dimension resources for card size, fan spacing and drag offsets.
     * It is only ever set to 1.0 in onCreate.
     */
    private float ownCardScale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		 WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.skat_game);

        ownCardScale = 1.0f;

        // Relies on DataManager already holding the running game. Every later method dereferences
        // game without a null check.
        game = DataManager.getInstance().skatGame.skatGame;
        
        mainLayout = (RelativeLayout) findViewById(R.id.skatgame_main_layout);
        statusText = (TextView) findViewById(R.id.skatgame_status);
        exitGameLayout = (LinearLayout) findViewById(R.id.skatgame_exitgame_layout);
        // Hidden until canClose decides that leaving needs a confirmation.
        exitGameLayout.setVisibility(View.INVISIBLE);
 
        leftPlayerImage = (ImageView) findViewById(R.id.skatgame_leftplayer_image);
        leftPlayerCrown = (TextView) findViewById(R.id.skatgame_leftplayer_ranking_image);
        leftPlayerName = (TextView) findViewById(R.id.skatgame_leftplayer_name);
        leftPlayerRankingFirstImage = (ImageView) findViewById(R.id.skatgame_leftplayer_rankingfirst_image);
        leftPlayerOfflineImage = (ImageView) findViewById(R.id.skatgame_leftplayer_offline_image);
        leftPlayerOfflineCountdown = (TextView) findViewById(R.id.skatgame_leftplayer_offline_countdown);
        leftPlayerGameStatus = (TextView) findViewById(R.id.skatgame_leftplayer_gamestatus);
        leftPlayerReizText = (TextView) findViewById(R.id.skatgame_leftplayer_reiztext);
        leftPlayerReizLayout = (LinearLayout) findViewById(R.id.skatgame_leftplayer_reizlayout);
        ratePlayerButtons[0] = (Button) findViewById(R.id.skatgame_rateplayer0);
        ratePositiveImages[0] = (ImageView) findViewById(R.id.skatgame_ratePlayer0_positiv);
        rateNegativeLayouts[0] = (LinearLayout) findViewById(R.id.skatgame_ratePlayer0_negativ);

        rightPlayerImage = (ImageView) findViewById(R.id.skatgame_rightplayer_image);
        rightPlayerCrown = (TextView) findViewById(R.id.skatgame_rightplayer_ranking_image);
        rightPlayerName = (TextView) findViewById(R.id.skatgame_rightplayer_name);
        rightPlayerRankingFirstImage = (ImageView) findViewById(R.id.skatgame_rightplayer_rankingfirst_image);
        rightPlayerOfflineImage = (ImageView) findViewById(R.id.skatgame_rightplayer_offline_image);
        rightPlayerOfflineCountdown = (TextView) findViewById(R.id.skatgame_rightplayer_offline_countdown);
        rightPlayerGameStatus = (TextView) findViewById(R.id.skatgame_rightplayer_gamestatus);
        rightPlayerReizText = (TextView) findViewById(R.id.skatgame_rightplayer_reiztext);
        rightPlayerReizLayout = (LinearLayout) findViewById(R.id.skatgame_rightplayer_reizlayout);
        ratePlayerButtons[1] = (Button) findViewById(R.id.skatgame_rateplayer1);
        ratePositiveImages[1] = (ImageView) findViewById(R.id.skatgame_ratePlayer1_positiv);
        rateNegativeLayouts[1] = (LinearLayout) findViewById(R.id.skatgame_ratePlayer1_negativ);

        centerPlayerReizText = (TextView) findViewById(R.id.skatgame_centerplayer_reiztext);
        centerPlayerReizLayout = (LinearLayout) findViewById(R.id.skatgame_centerplayer_reizlayout);
        
        reizLayout = (LinearLayout) findViewById(R.id.skatgame_reiz_layout);
        
        // The slot order matters: updateOwnCards fills slot i with hand card i, and layoutOwnCards
        // offsets slot i by i half card widths, so the ids must stay in ascending order.
        ownCards[0] = (ImageView) findViewById(R.id.skatgame_owncard0);
        ownCards[1] = (ImageView) findViewById(R.id.skatgame_owncard1);
        ownCards[2] = (ImageView) findViewById(R.id.skatgame_owncard2);
        ownCards[3] = (ImageView) findViewById(R.id.skatgame_owncard3);
        ownCards[4] = (ImageView) findViewById(R.id.skatgame_owncard4);
        ownCards[5] = (ImageView) findViewById(R.id.skatgame_owncard5);
        ownCards[6] = (ImageView) findViewById(R.id.skatgame_owncard6);
        ownCards[7] = (ImageView) findViewById(R.id.skatgame_owncard7);
        ownCards[8] = (ImageView) findViewById(R.id.skatgame_owncard8);
        ownCards[9] = (ImageView) findViewById(R.id.skatgame_owncard9);
        ownCards[10] = (ImageView) findViewById(R.id.skatgame_owncard10);
        ownCards[11] = (ImageView) findViewById(R.id.skatgame_owncard11);

        requestButtonsLayout =
                (LinearLayout) findViewById(R.id.skatgame_requestbuttons_layout);
        requestButtons[0] = (Button) findViewById(R.id.skatgame_requestbutton0);
        requestButtons[1] = (Button) findViewById(R.id.skatgame_requestbutton1);
        requestButtons[2] = (Button) findViewById(R.id.skatgame_requestbutton2);
        requestButtons[3] = (Button) findViewById(R.id.skatgame_requestbutton3);
        requestButtons[4] = (Button) findViewById(R.id.skatgame_requestbutton4);
        requestButtons[5] = (Button) findViewById(R.id.skatgame_requestbutton5);
        requestButtons[6] = (Button) findViewById(R.id.skatgame_requestbutton6);
        selectSkatLayout = (LinearLayout) findViewById(R.id.skatgame_select_skat_layout);
        selectSkatHeader = (TextView) findViewById(R.id.skatgame_select_skat_header);
        selectSkatLeftCard = (ImageView) findViewById(R.id.skatgame_select_skat_leftcard);
        selectSkatRightCard = (ImageView) findViewById(R.id.skatgame_select_skat_rightcard);

        currentStichLayout = (RelativeLayout) findViewById(R.id.skatgame_currentstich_layout);
        currentStichCards[0] = (ImageView) findViewById(R.id.skatgame_currentstich0);
        currentStichCards[1] = (ImageView) findViewById(R.id.skatgame_currentstich1);
        currentStichCards[2] = (ImageView) findViewById(R.id.skatgame_currentstich2);
        currentStichPlaceholder =
                (ImageView) findViewById(R.id.skatgame_currentstich_placeholder);

        lastStichLayouts[0] = (LinearLayout) findViewById(R.id.skatgame_leftplayer_laststichlayout);
        lastStichLayouts[1] = (LinearLayout) findViewById(R.id.skatgame_rightplayer_laststichlayout);
        lastStichLayouts[2] =
                (LinearLayout) findViewById(R.id.skatgame_centerplayer_laststichlayout);
        lastStichCards[0] = (ImageView) findViewById(R.id.skatgame_leftplayer_laststich0);
        lastStichCards[1] = (ImageView) findViewById(R.id.skatgame_leftplayer_laststich1);
        lastStichCards[2] = (ImageView) findViewById(R.id.skatgame_leftplayer_laststich2);
        lastStichCards[3] = (ImageView) findViewById(R.id.skatgame_rightplayer_laststich0);
        lastStichCards[4] = (ImageView) findViewById(R.id.skatgame_rightplayer_laststich1);
        lastStichCards[5] = (ImageView) findViewById(R.id.skatgame_rightplayer_laststich2);
        lastStichCards[6] = (ImageView) findViewById(R.id.skatgame_centerplayer_laststich0);
        lastStichCards[7] = (ImageView) findViewById(R.id.skatgame_centerplayer_laststich1);
        lastStichCards[8] = (ImageView) findViewById(R.id.skatgame_centerplayer_laststich2);

        leftPlayerCardsLayout = (LinearLayout) findViewById(R.id.skatgame_leftplayer_cardslayout);
        leftPlayerCards[0] = (ImageView) findViewById(R.id.skatgame_leftplayer_card0);
        leftPlayerCards[1] = (ImageView) findViewById(R.id.skatgame_leftplayer_card1);
        leftPlayerCards[2] = (ImageView) findViewById(R.id.skatgame_leftplayer_card2);
        leftPlayerCards[3] = (ImageView) findViewById(R.id.skatgame_leftplayer_card3);
        leftPlayerCards[4] = (ImageView) findViewById(R.id.skatgame_leftplayer_card4);
        leftPlayerCards[5] = (ImageView) findViewById(R.id.skatgame_leftplayer_card5);
        leftPlayerCards[6] = (ImageView) findViewById(R.id.skatgame_leftplayer_card6);
        leftPlayerCards[7] = (ImageView) findViewById(R.id.skatgame_leftplayer_card7);
        leftPlayerCards[8] = (ImageView) findViewById(R.id.skatgame_leftplayer_card8);
        leftPlayerCards[9] = (ImageView) findViewById(R.id.skatgame_leftplayer_card9);

        rightPlayerCardsLayout =
                (LinearLayout) findViewById(R.id.skatgame_rightplayer_cardslayout);
        rightPlayerCards[0] = (ImageView) findViewById(R.id.skatgame_rightplayer_card0);
        rightPlayerCards[1] = (ImageView) findViewById(R.id.skatgame_rightplayer_card1);
        rightPlayerCards[2] = (ImageView) findViewById(R.id.skatgame_rightplayer_card2);
        rightPlayerCards[3] = (ImageView) findViewById(R.id.skatgame_rightplayer_card3);
        rightPlayerCards[4] = (ImageView) findViewById(R.id.skatgame_rightplayer_card4);
        rightPlayerCards[5] = (ImageView) findViewById(R.id.skatgame_rightplayer_card5);
        rightPlayerCards[6] = (ImageView) findViewById(R.id.skatgame_rightplayer_card6);
        rightPlayerCards[7] = (ImageView) findViewById(R.id.skatgame_rightplayer_card7);
        rightPlayerCards[8] = (ImageView) findViewById(R.id.skatgame_rightplayer_card8);
        rightPlayerCards[9] = (ImageView) findViewById(R.id.skatgame_rightplayer_card9);

        throwCardsButton = (Button) findViewById(R.id.skatgame_singleplayer_button_throwcards);
        schenkenButton = (Button) findViewById(R.id.skatgame_singleplayer_button_schenken);
        schenkenConfirmButton = (Button) findViewById(R.id.skatgame_button_schenken);

        resultLayout = (LinearLayout) findViewById(R.id.skatgame_result_layout);
        resultHeader = (TextView) findViewById(R.id.skatgame_result_header);
        resultRows[0] = (TextView) findViewById(R.id.skatgame_result_leftrow);
        resultRows[1] = (TextView) findViewById(R.id.skatgame_result_rightrow);
        resultCards[0] = (ImageView) findViewById(R.id.skatgame_result_card0);
        resultCards[1] = (ImageView) findViewById(R.id.skatgame_result_card1);

        chatLayouts[0] = (LinearLayout) findViewById(R.id.skatgame_leftplayer_chatlayout);
        chatLayouts[1] = (LinearLayout) findViewById(R.id.skatgame_rightplayer_chatlayout);
        chatLayouts[2] = (LinearLayout) findViewById(R.id.skatgame_centerplayer_chatlayout);
        chatLayouts[3] = (LinearLayout) findViewById(R.id.skatgame_system_chatlayout);
        chatTexts[0] = (TextView) findViewById(R.id.skatgame_leftplayer_chattext);
        chatTexts[1] = (TextView) findViewById(R.id.skatgame_rightplayer_chattext);
        chatTexts[2] = (TextView) findViewById(R.id.skatgame_centerplayer_chattext);
        chatTexts[3] = (TextView) findViewById(R.id.skatgame_system_chattext);
        
        systemTextLayout = (LinearLayout) findViewById(R.id.skatgame_system_textlayout);
        systemText = (TextView) findViewById(R.id.skatgame_system_text);
        messageEdit = (EditText) findViewById(R.id.skatgame_message_edit);
        // Keeps the soft keyboard from switching to its full-screen extract editor, so the table
        // stays visible while typing.
        messageEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        messageEditLayout = (LinearLayout) findViewById(R.id.skatgame_message_edit_layout);

        interactiveLayout = (LinearLayout) findViewById(R.id.skatgame_interactive_layout);
        interactiveLayout.setVisibility(View.VISIBLE);
        countdownText = (TextView) findViewById(R.id.skatgame_countdown);
        
        changeOrderButton = (ImageButton) findViewById(R.id.skatgame_button_change_order);
        
        edenMessageButton = (ImageButton) findViewById(R.id.skatgame_eden_message_button);
        edenMessageButton.setVisibility(View.GONE);

        // The panel gets this activity as its owner. reizButtonClicked later calls answerReiz and
        // getString through panel.activity.
        reizDialog = new BidPanel(SkatGameActivity.this);

        requestButtonsLayout.setVisibility(View.VISIBLE);
        
        // Passing false counts all twelve slots. Before the first layout pass,
        // mainLayout.getWidth() returns 0, which makes start negative and sets ownCardsOverflow.
        // updateOwnCards then keeps relaying out until a call finds room.
        layoutOwnCards(false);
        
        // The game gets its back reference only after every view is looked up, so it never reaches
        // this activity with unset widget fields.
        game.activity = this;
    }
	
	/**
	 * Called from reizButtonClicked through panel.activity, because the panel holds the activity
	 * and not the game.
	 */
	private void answerReiz(boolean hide) {
		game.answerReiz(hide);
	}
    
    /**
     * Hides all seven request buttons before forwarding the press, so no second choice can be
     * tapped. They come back only when updateViews rebuilds them from game.requestTexts. Every
     * view wired to this handler, like the other tag-based handlers, must carry a numeric string
     * tag, or parseInt throws.
     */
    public void requestButtonPressed(View target) {
        int id = Integer.parseInt((String) target.getTag());
        for (int i = 0; i<requestButtons.length; i++) {
            requestButtons[i].setVisibility(View.GONE);
        }
        game.requestButtonPressed(id);
    }
    
    /**
     * A tag of 0 opens ReadCardActivity for the left player's name, and any other value opens it
     * for the right player.
     */
    public void showVK(View target) {
        int id = Integer.parseInt((String) target.getTag());
        Intent intent = new Intent(this, ReadCardActivity.class);
        intent.putExtra("username", id == 0 ? game.leftPlayer.name : game.rightPlayer.name);
        startActivity(intent);
    }

    /**
     * Same tag mapping as showVK, but opens SkatRatePlayerActivity with the chosen player's name
     * as the "username" extra.
     */
    public void rateButtonPressed(View target) {
    	int i = Integer.parseInt((String) target.getTag());
    	Intent intent = new Intent(this, SkatRatePlayerActivity.class);
    	intent.putExtra("username", i == 0 ? game.leftPlayer.name : game.rightPlayer.name);
    	startActivity(intent);
    }

    /**
     * bringChildToFront makes mainLayout draw the edit layout over the table. Focus is requested
     * before showSoftInput, because the keyboard is shown for the focused view.
     */
    public void chatPressed(View target) {
        messageEditLayout.setVisibility(View.VISIBLE);
        mainLayout.bringChildToFront(messageEditLayout);
        messageEdit.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(messageEdit, 0);
    }
    
    public void statsPressed(View target) { startActivity(new Intent(this,SkatInGameStatisticActivity.class)); }

    /**
     * A message that is empty after trimming is not sent. In either case the field is cleared, the
     * keyboard hidden and the editor closed, and updateViews then shows whatever the game changed.
     */
    public void sendMessage(View target) {
        String message = messageEdit.getText().toString().trim();
        if (message.length() > 0) { game.sendMessage(message); }
        messageEdit.setText("");
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        messageEditLayout.setVisibility(View.INVISIBLE);
        updateViews();
    }

    /**
     * Unlike sendMessage, this leaves the typed text in the field, so the draft reappears on the
     * next chatPressed.
     */
    public void cancelMessage(View target) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        messageEditLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the timer, the throw, schenken and skat-select flags, then sends request code 433
     * through the shared outBuffer, which is reset first. updateViews then hides the matching
     * buttons and the skat layout at once, without waiting for a reply.
     */
    public void forceSchenkenPressed(View target) {
        game.timeLeft = 0;
        game.throwCardsEnabled = false;
        game.schenkenEnabled = false;
        game.skatSelectActive = false;
        game.manager.outBuffer.reset();
        SkatManager.sendSkatRequest(433, 0, game.manager.outBuffer);
        updateViews();
    }

    /**
     * Same sequence as forceSchenkenPressed, but it sends request code 432.
     */
    public void throwCardsPressed(View target) {
        game.timeLeft = 0;
        game.throwCardsEnabled = false;
        game.schenkenEnabled = false;
        game.skatSelectActive = false;
        game.manager.outBuffer.reset();
        SkatManager.sendSkatRequest(432, 0, game.manager.outBuffer);
        updateViews();
    }

    /**
     * Clears only the confirm flag and skat selection, not the throw or schenken flags, before
     * sending request code 427 and refreshing.
     */
    public void schenkenPressed(View target) {
        game.timeLeft = 0;
        game.schenkenConfirmEnabled = false;
        game.skatSelectActive = false;
        game.manager.outBuffer.reset();
        SkatManager.sendSkatRequest(427, 0, game.manager.outBuffer);
        updateViews();
    }

    @Override
    protected void onResume() {
    	// The payment check runs before refreshing, and super.onResume runs last, after the views
    	// already show the current game state.
    	DataManager.getInstance().showPaymentActivity(this);
        updateViews();
        super.onResume();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)  {
    	// Refreshes whenever the window gains focus again, for example when a dialog or a started
    	// child activity closes, since game changes made meanwhile reached no view.
    	if(hasFocus) updateViews();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Pulls the whole screen from game fields in a fixed order: opponents, own hand, bidding,
     * request buttons, skat selection, Stich cards, buttons, result, chat, ratings, countdown,
     * system text and backdrop. It does no network work of its own except starting avatar loads.
     * It assumes non-null reizText on each present player, a non-null hand and the result fields
     * the game supplies.
     */
    public final void updateViews() {
        SkatPlayer p = game.leftPlayer;
        if (p != null) {
            leftPlayerName.setText(p.name);
            leftPlayerName.setTextColor(p.getNameColor());
            // Only adult users get a picture. A cached firstImage is shown directly; otherwise a
            // placeholder is shown and an ImageLoader is started for this view. That load starts
            // again on every updateViews call while firstImage stays null, and the random query
            // value makes each request URL differ.
            if (p.user.isAdult()) {
                leftPlayerImage.setVisibility(View.VISIBLE);
                Bitmap bm = p.user.firstImage;
                if (bm != null) {
                    leftPlayerImage.setImageBitmap(bm);
                } else {
                    leftPlayerImage.setImageResource(R.drawable.app_imageloader01);
                    // The user is stored as the view tag alongside the load request.
                    leftPlayerImage.setTag(p.user);
                    String url = "http://gallery.cardgames.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="+DataManager.urlEncode(p.name)+"&g=1&thumb50=true&random="+Math.abs(DataManager.getInstance().random.nextInt());
                    new ImageLoader(leftPlayerImage).load(url);
                }
            } else {
                leftPlayerImage.setVisibility(View.INVISIBLE);
                leftPlayerImage.setImageBitmap(null);
            }
            // A ranking of 0 hides the crown. Otherwise a negative ranking gets the red crown, 1
            // to 499 the plain crown, 500 to 999 crown500 and 1000 or more crown1000. The number
            // is printed only below 500: 250 shows "250" on the plain crown, and 700 shows
            // crown500 with no text.
            if (p.ranking != 0) {
                leftPlayerCrown.setBackgroundResource(
                	p.ranking < 0    ? R.drawable.icon_crownred 	:
                	(p.ranking < 500 ? R.drawable.icon_crown 		:
                	(p.ranking < 1000? R.drawable.icon_crown500 	: R.drawable.icon_crown1000)));
                leftPlayerCrown.setText(p.ranking < 500 ?  "" + p.ranking : "");
                leftPlayerCrown.setVisibility(View.VISIBLE);
                
            } else {
                leftPlayerCrown.setVisibility(View.INVISIBLE);
            }
            leftPlayerRankingFirstImage.setVisibility(p.rankingFirst ? View.VISIBLE : View.INVISIBLE);
            leftPlayerOfflineImage.setVisibility(p.disconnected ? View.VISIBLE : View.INVISIBLE);
            leftPlayerOfflineCountdown.setVisibility(p.disconnected ? View.VISIBLE : View.INVISIBLE);
            leftPlayerOfflineCountdown.setText(p.getCountdownText());
            leftPlayerGameStatus.setText(p.status);
            leftPlayerReizText.setText(p.reizText);
            // reizText must not be null, since its length decides the visibility. An empty text
            // hides the bid bubble with GONE.
            leftPlayerReizLayout.setVisibility(p.reizText.length() > 0 ? View.VISIBLE : View.GONE);
            // A null cards list hides the whole row. Otherwise the first ten cards are shown in
            // order, and slots past the list size are GONE; with 7 cards, slots 0 to 6 are visible
            // and 7 to 9 are gone. Cards beyond the tenth are never drawn.
            if (p.cards != null) {
                leftPlayerCardsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 10; i++) {
                    if (i >= p.cards.size()) {
                        leftPlayerCards[i].setVisibility(View.GONE);
                    } else {
                        SkatCard scard = p.cards.get(i);
                        leftPlayerCards[i].setVisibility(View.VISIBLE);
                        leftPlayerCards[i].setImageResource(scard.getImageResId());
                    }
                }
            } else {
                leftPlayerCardsLayout.setVisibility(View.GONE);
            }
        }

        // Mirrors the left-player block field for field, so a change to one block has to be made
        // to the other as well.
        p = game.rightPlayer;
        if (p != null) {
            rightPlayerName.setText(p.name);
            rightPlayerName.setTextColor(p.getNameColor());
            if (p.user.isAdult()) {
                rightPlayerImage.setVisibility(View.VISIBLE);
                Bitmap bm = p.user.firstImage;
                if (bm != null) {
                	rightPlayerImage.setImageBitmap(bm);
                } else {
                	rightPlayerImage.setImageResource(R.drawable.app_imageloader01);
                	rightPlayerImage.setTag(p.user);
                    String url = "http://gallery.cardgames.example/upload/skins/get_image.php?gallery=eden&android=1&user_name="+DataManager.urlEncode(p.name)+"&g=1&thumb50=true&random="+Math.abs(DataManager.getInstance().random.nextInt());
                    new ImageLoader(rightPlayerImage).load(url);
                }
            } else {
                rightPlayerImage.setVisibility(View.INVISIBLE);
                rightPlayerImage.setImageBitmap(null);
            }
            if (p.ranking != 0) {
            	rightPlayerCrown.setBackgroundResource(
                        	p.ranking < 0    ? R.drawable.icon_crownred 	:
                        	(p.ranking < 500 ? R.drawable.icon_crown 		:
                        	(p.ranking < 1000? R.drawable.icon_crown500 	: R.drawable.icon_crown1000)));
            	rightPlayerCrown.setText(p.ranking < 500 ?  "" + p.ranking : "");
            	rightPlayerCrown.setVisibility(View.VISIBLE);
                
            } else {
            	rightPlayerCrown.setVisibility(View.INVISIBLE);
            }
            rightPlayerRankingFirstImage.setVisibility(
                    p.rankingFirst ? View.VISIBLE : View.INVISIBLE);
            rightPlayerOfflineImage.setVisibility(p.disconnected ? View.VISIBLE : View.INVISIBLE);
            rightPlayerOfflineCountdown.setVisibility(p.disconnected ? View.VISIBLE : View.INVISIBLE);
            rightPlayerOfflineCountdown.setText(p.getCountdownText());
            rightPlayerGameStatus.setText(p.status);
            rightPlayerReizText.setText(p.reizText);
            rightPlayerReizLayout.setVisibility(p.reizText.length() > 0 ? View.VISIBLE : View.GONE);
            if (p.cards != null) {
                rightPlayerCardsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 10; i++) {
                    if (i >= p.cards.size()) {
                        rightPlayerCards[i].setVisibility(View.GONE);
                    } else {
                        SkatCard scard = p.cards.get(i);
                        rightPlayerCards[i].setVisibility(View.VISIBLE);
                        rightPlayerCards[i].setImageResource(scard.getImageResId());
                    }
                }
            } else {
                rightPlayerCardsLayout.setVisibility(View.GONE);
            }
        }
        
        // For the center seat only the bid bubble is updated; the own cards are handled by
        // updateOwnCards.
        p = game.centerPlayer;
        if (p != null) {
            centerPlayerReizText.setText(p.reizText);
            centerPlayerReizLayout.setVisibility(p.reizText.length() > 0 ? View.VISIBLE : View.GONE);
        }   


        // orderIndex 0, 1 and 2 pick skat_order1 to skat_order3, and any other value falls through
        // to skat_order4.
        int i = game.orderIndex;

        changeOrderButton.setImageResource(i == 0 ? 
        		R.drawable.skat_order1 : (i == 1 ?
        		R.drawable.skat_order2 : (i == 2 ?
        		R.drawable.skat_order3 : R.drawable.skat_order4)));

        updateOwnCards();
        // initReizDialog runs only when the bid layout is not yet visible, so a bid the player is
        // entering is not reset on every refresh. The button texts, direct buttons and selectedBid
        // are still refreshed each time.
        if (game.reizPhase) {
        	if(reizLayout.getVisibility() != View.VISIBLE)
        		initReizDialog(game.hand);
            reizDialog.setButtonTexts(game.reizTexts);
            reizDialog.updateDirectButtons(game.reizDirectValue);
            // reizButtonClicked compares selectedBid with fixedValue and gameValue to answer the
            // current bid automatically.
            reizDialog.selectedBid = game.reizDirectValue;
        } else {
            reizLayout.setVisibility(View.GONE);
        }

        updateRequestButtons();
        selectSkatLayout.setVisibility(game.skatSelectActive ? View.VISIBLE : View.GONE);
        statusText.setText(game.statusMessage);

        updateCurrentStich();

        updateLastStich();

        schenkenConfirmButton.setVisibility(game.schenkenConfirmEnabled ? View.VISIBLE : View.GONE);
        schenkenButton.setVisibility(game.schenkenEnabled ? View.VISIBLE : View.GONE);
        throwCardsButton.setVisibility(game.throwCardsEnabled ? View.VISIBLE : View.GONE);

        if (game.resultVisible) {
            resultLayout.setVisibility(View.VISIBLE);
            resultHeader.setText(game.resultTitle);
            resultRows[0].setText(game.resultLeftText);
            resultRows[1].setText(game.resultRightText);
            // The two result cards are shown only when exactly two are present; any other count
            // hides both views.
            if (game.resultCards.size() == 2) {
                resultCards[0].setImageResource(game.resultCards.get(0).getImageResId());
                resultCards[0].setVisibility(View.VISIBLE);
                resultCards[1].setImageResource(game.resultCards.get(1).getImageResId());
                resultCards[1].setVisibility(View.VISIBLE);
            } else {
                resultCards[0].setVisibility(View.GONE);
                resultCards[1].setVisibility(View.GONE);
            }
        } else {
            resultLayout.setVisibility(View.GONE);
        }

        updateChatMessages();

        // Needs both leftPlayer and rightPlayer to be non-null while rating is enabled, because
        // their names are read without a check. The interactive layout is brought to the front so
        // the rate buttons sit above the table.
        if (game.ratePlayersEnabled) {
            ratePlayerButtons[0].setVisibility(View.VISIBLE);
            ratePlayerButtons[1].setVisibility(View.VISIBLE);
            ratePlayerButtons[0].setText(getString(R.string.rate_player, game.leftPlayer.name));
            ratePlayerButtons[1].setText(getString(R.string.rate_player, game.rightPlayer.name));
            mainLayout.bringChildToFront(interactiveLayout);
            
            // A missing user counts as rating 0. A negative rating shows the negative layout, a
            // positive one the positive image, and 0 shows neither. The right player below follows
            // the same rule.
            int leftRating = game.leftPlayer.user != null ?  game.leftPlayer.user.rating : 0;
            if (leftRating < 0) {
                ratePositiveImages[0].setVisibility(View.GONE);
                rateNegativeLayouts[0].setVisibility(View.VISIBLE);
            } else if (leftRating == 0){
                ratePositiveImages[0].setVisibility(View.GONE);
                rateNegativeLayouts[0].setVisibility(View.GONE);
            }  else {
                ratePositiveImages[0].setVisibility(View.VISIBLE);
                rateNegativeLayouts[0].setVisibility(View.GONE);
            }
            int rightRating = game.rightPlayer.user != null ?  game.rightPlayer.user.rating : 0;
            if (rightRating < 0) {
                ratePositiveImages[1].setVisibility(View.GONE);
                rateNegativeLayouts[1].setVisibility(View.VISIBLE);
            } else if (rightRating == 0){
                ratePositiveImages[1].setVisibility(View.GONE);
                rateNegativeLayouts[1].setVisibility(View.GONE);
            }  else {
                ratePositiveImages[1].setVisibility(View.VISIBLE);
                rateNegativeLayouts[1].setVisibility(View.GONE);
            }
        } else {
            ratePlayerButtons[0].setVisibility(View.GONE);
            ratePlayerButtons[1].setVisibility(View.GONE);
            ratePositiveImages[0].setVisibility(View.GONE);
            ratePositiveImages[1].setVisibility(View.GONE);
            rateNegativeLayouts[0].setVisibility(View.GONE);
            rateNegativeLayouts[1].setVisibility(View.GONE);
        }

        updateCountdown();

        // A null systemMessage is shown as empty text, and every occurrence of "Euro" is displayed
        // as "Cr".
        systemText.setText((game.systemMessage != null ? game.systemMessage : "").replace("Euro", "Cr"));
        // A tournament in prize mode gets the tournament backdrop, any other tournament the price
        // backdrop, and non-tournament games the pub backdrop.
        mainLayout.setBackgroundResource(
        		game.isTournament() ? (game.isPrizeMode() ?
    			R.drawable.skat_backdrop_tournament : R.drawable.skat_backdrop_price) : R.drawable.skat_backdrop_pub_new);
        updateEdenMessageButton();
    }

    /**
     * Formats game.timeLeft as minutes and two-digit seconds with padding spaces: 75 gives "
     * 1:15 " on green, and 9 gives "   0:09 " on red. Above 20 seconds the timer is green, 11 to
     * 20 yellow, 1 to 10 red, and 0 or below hides it.
     */
    public final void updateCountdown() {
        int seconds = game.timeLeft;
        if (seconds > 0) {
            countdownText.setVisibility(View.VISIBLE);
            int minutes = seconds / 60;
            int restSeconds = seconds % 60;
            countdownText.setText("   "+minutes+":" + (restSeconds < 10 ? "0" : "") + restSeconds + " ");
            countdownText.setBackgroundResource(
                    seconds > 20 ? R.drawable.timer_green : (seconds > 10 ? R.drawable.timer_yellow : R.drawable.timer_red));
        } else {
            countdownText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * game.chatMessages must hold at least four entries. A null or empty entry hides its bubble
     * with GONE rather than showing blank text.
     */
    public final void updateChatMessages() {
        String[] messages = game.chatMessages;
        for (int i = 0; i < 4; i++) {
            if ((messages[i] != null) && (messages[i].length() > 0)) {
                chatTexts[i].setText(messages[i]);
                chatLayouts[i].setVisibility(View.VISIBLE);
            } else {
                chatLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the last Stich only when exactly three cards are present. Only the winner's seat
     * layout is made visible, and its three slots are filled in card order; winner 1 fills
     * lastStichCards 3, 4 and 5. lastStichWinner must be 0 to 2 or the index leaves the array.
     */
    private void updateLastStich() {
        Vector<SkatCard> stichCards = game.lastStichCards;
        if (stichCards.size() == 3) {
            for (int i = 0; i < 3; i++) {
                lastStichLayouts[i].setVisibility(i == game.lastStichWinner ? View.VISIBLE : View.INVISIBLE);
                lastStichCards[game.lastStichWinner * 3 + i].setImageResource(
                        stichCards.get(i).getImageResId());
            }
        } else {
            for (int i = 0; i < 3; i++) {
                lastStichLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Empty positions are hidden with INVISIBLE so the other cards keep their places. The cards
     * are brought to the front in currentStichOrder, so the last index in that array is drawn on
     * top; with order {2, 0, 1}, card 1 lies over card 0, which lies over card 2. The placeholder
     * is raised last and stays above all cards.
     */
    private void updateCurrentStich() {
        currentStichPlaceholder.setVisibility(game.stichPlaceholderActive ? View.VISIBLE : View.GONE);
        SkatCard[] stichCards = game.currentStichCards;
        int[] stichOrder = game.currentStichOrder;
        for (int i = 0; i < 3; i++) {
            if (stichCards[i] != null) {
                currentStichCards[i].setImageResource(stichCards[i].getImageResId());
                currentStichCards[i].setVisibility(View.VISIBLE);
            } else {
                currentStichCards[i].setVisibility(View.INVISIBLE);
            }
            currentStichLayout.bringChildToFront(currentStichCards[stichOrder[i]]);
        }
        currentStichLayout.bringChildToFront(currentStichPlaceholder);
    }

    /**
     * Buttons past the number of texts are hidden. Enabled flags pair with texts by index, and a
     * button without a flag is enabled: with three texts and one flag, button 0 follows the flag,
     * buttons 1 and 2 are enabled, and buttons 3 to 6 are gone.
     */
    private void updateRequestButtons() {
        Vector<String> texts = game.requestTexts;
        Vector<Boolean> enabled = game.requestEnabled;
        for (int i = 0; i<requestButtons.length; i++) {
            if (i < texts.size()) {
                requestButtons[i].setText(texts.get(i));
                requestButtons[i].setVisibility(View.VISIBLE);
                mainLayout.bringChildToFront(requestButtons[i]);
                if (i < enabled.size()) {
                    requestButtons[i].setEnabled(enabled.elementAt(i));
                } else {
                    requestButtons[i].setEnabled(true);
                }
            } else {
                requestButtons[i].setVisibility(View.GONE);
            }
        }
        // The interactive layout is raised only while at least one request button is shown.
        if (texts.size() > 0) {
            mainLayout.bringChildToFront(interactiveLayout);
        }
    }

    /**
     * Own cards are shown only while resultTitle is empty, so the hand disappears once a result is
     * present; resultTitle must not be null. Each shown view gets the card image and the card id
     * as its tag for onTouchEvent.
     */
    private void updateOwnCards() {
    	Vector<SkatCard> cards = game.hand;
        for (int i = 0; i < 12; i++) {
            if ((i < cards.size()) && (game.resultTitle.length() <=0)) {
                SkatCard scard = cards.get(i);
                ownCards[i].setVisibility(View.VISIBLE);
                ownCards[i].setImageResource(scard.getImageResId());
                ownCards[i].setTag(scard.id);
            } else {
                // The twelfth slot is made INVISIBLE instead of GONE, so it keeps its place in the
                // layout while the other unused slots take no space.
                ownCards[i].setVisibility(i < 11 ? View.GONE : View.INVISIBLE);
            }
        }
        // Relayout only if the cards did not fit before or the game requested a refresh
        if (!ownCardsOverflow) {
        	// pendingRefresh is consumed here, so one request causes one relayout. It is not
        	// cleared while ownCardsOverflow is set, because that path relays out anyway.
        	boolean refresh = game.pendingRefresh;
        	game.pendingRefresh = false;
        	if (!refresh) {
        		return;
        	}
        }
        // Clearing the drop target first lets layoutOwnCards move every card back into the fan,
        // including one that was lying on a skat slot.
        dropTargetCard = null;
        layoutOwnCards(true);
    }

    /**
     * Erstellt eine Reizvorgang anzeige.
     *
     * @param cards Liste der Karten.
     */
    private void initReizDialog(final Vector<SkatCard> cards) {
        // Resets the panel to its starting state. Game type states are 0; the hand, schneider,
        // schwarz, offen and accept states are 1, the value reizButtonClicked gives to options
        // whose prerequisite is not chosen. A tap toggles a state between 0 and 2. The cards list
        // is kept as given, even when null.
        reizDialog.cards = cards;
        new StringBuilder("initReizDialog: initialized with ").append(cards != null ? cards.size() + " cards" : "NULL !!!!!!!!!");
        reizDialog.fixedValue = 0;
        reizDialog.gameValue = 0;
        reizDialog.acceptButton.setText("");
        reizDialog.clubsState = 0;
        reizDialog.spadesState = 0;
        reizDialog.heartsState = 0;
        reizDialog.diamondsState = 0;
        reizDialog.grandState = 0;
        reizDialog.nullState = 0;
        reizDialog.handState = 1;
        reizDialog.schneiderState = 1;
        reizDialog.schwarzState = 1;
        reizDialog.offenState = 1;
        reizDialog.acceptState = 1;

        // State buttons, header, button texts and direct buttons are refreshed before the layout
        // becomes visible, so no stale state from an earlier bidding is shown.
        reizDialog.refreshStateButtons();
        reizDialog.setHeaderText("");
        String[] emptyReizText = {"", ""};
        reizDialog.setButtonTexts(emptyReizText);
        reizDialog.updateDirectButtons(0);

		reizLayout.setVisibility(View.VISIBLE);		
    }

    /**
     * Handles every panel button by its numeric tag. Tags 0 and 1 answer the pending bid. Tags 2
     * to 7 select one game type exclusively, tags 8 to 11 toggle modifiers and tag 12 toggles
     * acceptance; any other tag is a value button matched against the directButtons tags. The
     * states are then reconciled and the accept text rebuilt, a bid may be answered automatically,
     * and game.reizValue is set last.
     */
    public void reizButtonClicked(View target) {
        int buttonId = Integer.parseInt((String) target.getTag());
        BidPanel panel = reizDialog;

        // Tags 0 and 1 both hide the green and red buttons before answering, so the same bid
        // cannot be answered twice. Tag 0 passes true and tag 1 passes false.
        if (buttonId == 0) {
            panel.greenButton.setVisibility(View.INVISIBLE);
            panel.redButton.setVisibility(View.INVISIBLE);
            panel.activity.answerReiz(true);
        } else if (buttonId == 1) {
            panel.greenButton.setVisibility(View.INVISIBLE);
            panel.redButton.setVisibility(View.INVISIBLE);
            panel.activity.answerReiz(false);
        } else if (buttonId == 2) {
            // Tapping a chosen type deselects it. Choosing it clears the other five types and any
            // fixed value, and withdraws acceptance by setting acceptState to 0. The tags 3 to 7
            // below repeat this pattern for their own type.
            panel.clubsState = panel.clubsState == 0 ? 2 : 0;
            if (panel.clubsState == 2) {
                panel.spadesState = 0;
                panel.heartsState = 0;
                panel.diamondsState = 0;
                panel.grandState = 0;
                panel.nullState = 0;
                if (panel.fixedValue > 0) {
                    panel.fixedValue = 0;
                }
                panel.acceptState = 0;
            }
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 3) {
            panel.spadesState = panel.spadesState == 0 ? 2 : 0;
            if (panel.spadesState == 2) {
                panel.clubsState = 0;
                panel.heartsState = 0;
                panel.diamondsState = 0;
                panel.grandState = 0;
                panel.nullState = 0;
                if (panel.fixedValue > 0) {
                    panel.fixedValue = 0;
                }
                panel.acceptState = 0;
            }
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 4) {
            panel.heartsState = panel.heartsState == 0 ? 2 : 0;
            if (panel.heartsState == 2) {
                panel.clubsState = 0;
                panel.spadesState = 0;
                panel.diamondsState = 0;
                panel.grandState = 0;
                panel.nullState = 0;
                if (panel.fixedValue > 0) {
                    panel.fixedValue = 0;
                }
                panel.acceptState = 0;
            }
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 5) {
            panel.diamondsState = panel.diamondsState == 0 ? 2 : 0;
            if (panel.diamondsState == 2) {
                panel.clubsState = 0;
                panel.spadesState = 0;
                panel.heartsState = 0;
                panel.grandState = 0;
                panel.nullState = 0;
                if (panel.fixedValue > 0) {
                    panel.fixedValue = 0;
                }
                panel.acceptState = 0;
            }
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 6) {
            panel.grandState = panel.grandState == 0 ? 2 : 0;
            if (panel.grandState == 2) {
                panel.clubsState = 0;
                panel.spadesState = 0;
                panel.heartsState = 0;
                panel.diamondsState = 0;
                panel.nullState = 0;
                if (panel.fixedValue > 0) {
                    panel.fixedValue = 0;
                }
                panel.acceptState = 0;
            }
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 7) {
            panel.nullState = panel.nullState == 0 ? 2 : 0;
            if (panel.nullState == 2) {
                panel.clubsState = 0;
                panel.spadesState = 0;
                panel.heartsState = 0;
                panel.diamondsState = 0;
                panel.grandState = 0;
                if (panel.fixedValue > 0) {
                    panel.fixedValue = 0;
                }
                panel.acceptState = 0;
            }
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 8) {
            // Modifier toggles do not touch the game type, but any change withdraws acceptance.
            // The reconciliation after the branches may override the new value, for example
            // forcing schneider back to 1 when hand is not chosen.
            panel.handState = panel.handState == 0 ? 2 : 0;
            panel.acceptState = 0;
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 9) {
            panel.schneiderState = panel.schneiderState == 0 ? 2 : 0;
            panel.acceptState = 0;
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 10) {
            panel.schwarzState = panel.schwarzState == 0 ? 2 : 0;
            panel.acceptState = 0;
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId == 11) {
            panel.offenState = panel.offenState == 0 ? 2 : 0;
            panel.acceptState = 0;
            panel.updateDirectButtons(panel.computeGameValue());
        } else if (buttonId != 12) {
            // A value button: select the value up to which to bid, or deselect it
            for (int i = 0; i < 36; i++) {
                // Every one of the 36 direct buttons must carry a numeric tag, since the loop
                // parses each tag until it finds the tapped value.
                int value = Integer.parseInt((String) panel.directButtons[i].getTag());
                if (buttonId == value) {
                    // Tapping the already fixed value clears it, paints all 36 buttons white,
                    // unpresses them and withdraws acceptance.
                    if (panel.fixedValue == value) {
                        panel.fixedValue = 0;
                        for (int j = 0; j < 36; j++) {
                            panel.directButtons[j].setTextColor(Color.WHITE);
                            panel.directButtons[j].setPressed(false);
                        }
                        panel.acceptState = 0;
                        break;
                    }
                    // Fixing a value presses only that button and colors the buttons up to its
                    // index green and the rest red; the button at index 4 makes buttons 0 to 4
                    // green and 5 to 35 red.
                    panel.fixedValue = value;
                    for (int j = 0; j < 36; j++) {
                        panel.directButtons[j].setPressed(j == i);
                        panel.directButtons[j].setTextColor(j <= i ? Color.GREEN : Color.RED);
                    }
                    // If the bid now asked for is within the fixed limit and still waiting for an
                    // answer, it is accepted at once; selectedBid 18 with fixedValue 23 answers
                    // true here.
                    if (panel.selectedBid <= panel.fixedValue && panel.greenButton.getVisibility() == View.VISIBLE) {
                        panel.greenButton.setVisibility(View.INVISIBLE);
                        panel.redButton.setVisibility(View.INVISIBLE);
                        panel.activity.answerReiz(true);
                    }
                    break;
                }
            }
        } else {
            // Accept toggles between 0 and 2. Turning it off also drops any fixed value and
            // refreshes the direct buttons with the computed game value.
            panel.acceptState = panel.acceptState == 0 ? 2 : 0;
            if (panel.acceptState == 0) {
                panel.fixedValue = 0;
                panel.updateDirectButtons(panel.computeGameValue());
            }
        }

        // A fixed value takes priority over everything else: all game types and modifiers are
        // cleared, modifiers go to 1, and acceptance is forced to 2. The accept text joins
        // skat_bis, the number and skat_reizen.
        if (panel.fixedValue > 0) {
            panel.acceptButton.setText(panel.activity.getString(R.string.skat_bis) + " " + panel.fixedValue + " "
                    + panel.activity.getString(R.string.skat_reizen));
            panel.clubsState = 0;
            panel.spadesState = 0;
            panel.heartsState = 0;
            panel.diamondsState = 0;
            panel.grandState = 0;
            panel.nullState = 0;
            panel.handState = 1;
            panel.schneiderState = 1;
            panel.schwarzState = 1;
            panel.offenState = 1;
            panel.acceptState = 2;
        } else if (panel.nullState == 2) {
            if (panel.handState != 2) {
                panel.handState = 0;
            }
            panel.schneiderState = 1;
            panel.schwarzState = 1;
            if (panel.offenState != 2) {
                panel.offenState = 0;
            }
            String text = panel.activity.getString(R.string.skat_auf) + " " + panel.activity.getString(R.string.skat_null);
            String fullText;
            if (panel.offenState == 2) {
                String offenText = text + " " + panel.activity.getString(R.string.skat_offen);
                fullText = panel.handState == 2
                        ? offenText + " " + panel.activity.getString(R.string.skat_hand) + " "
                                + panel.activity.getString(R.string.skat_reizen)
                        : offenText + " " + panel.activity.getString(R.string.skat_reizen);
            } else {
                fullText = panel.handState == 2
                        ? text + " " + panel.activity.getString(R.string.skat_hand) + " "
                                + panel.activity.getString(R.string.skat_reizen)
                        : text + " " + panel.activity.getString(R.string.skat_reizen);
            }
            panel.acceptButton.setText(fullText + " (" + panel.computeGameValue() + ")");
            if (panel.acceptState != 2) {
                panel.acceptState = 0;
            }
        } else {
            // For a suit or grand game, the modifiers form a chain: schneider is offered only with
            // hand, schwarz only with schneider, and offen only with schwarz. Each unmet step sets
            // the later options to 1, and the text names the game type and every chosen step.
            String text = "";
            if (panel.clubsState == 2) {
                text = panel.activity.getString(R.string.skat_auf) + " " + panel.activity.getString(R.string.skat_kreuz);
            } else if (panel.spadesState == 2) {
                text = panel.activity.getString(R.string.skat_auf) + " " + panel.activity.getString(R.string.skat_pik);
            } else if (panel.heartsState == 2) {
                text = panel.activity.getString(R.string.skat_auf) + " " + panel.activity.getString(R.string.skat_herz);
            } else if (panel.diamondsState == 2) {
                text = panel.activity.getString(R.string.skat_auf) + " " + panel.activity.getString(R.string.skat_karo);
            } else if (panel.grandState == 2) {
                text = panel.activity.getString(R.string.skat_auf) + " " + panel.activity.getString(R.string.skat_grand);
            }
            if (panel.handState != 2) {
                panel.handState = 0;
            }
            if (panel.handState == 2 && text.length() > 0) {
                if (panel.schneiderState != 2) {
                    panel.schneiderState = 0;
                }
                if (panel.schneiderState == 2) {
                    if (panel.schwarzState != 2) {
                        panel.schwarzState = 0;
                    }
                    if (panel.schwarzState == 2) {
                        if (panel.offenState != 2) {
                            panel.offenState = 0;
                        }
                        if (panel.offenState == 2) {
                            text = text + " " + panel.activity.getString(R.string.skat_hand_lowercase) + " "
                                    + panel.activity.getString(R.string.skat_offen_lowercase) + ", "
                                    + panel.activity.getString(R.string.skat_schneider) + ", "
                                    + panel.activity.getString(R.string.skat_schwarz_angesagt) + " "
                                    + panel.activity.getString(R.string.skat_reizen);
                        } else {
                            text = text + " " + panel.activity.getString(R.string.skat_hand_lowercase) + ", "
                                    + panel.activity.getString(R.string.skat_schneider) + ", "
                                    + panel.activity.getString(R.string.skat_schwarz_angesagt) + " "
                                    + panel.activity.getString(R.string.skat_reizen);
                        }
                    } else {
                        panel.offenState = 1;
                        text = text + " " + panel.activity.getString(R.string.skat_hand_lowercase) + ", "
                                + panel.activity.getString(R.string.skat_schneider_angesagt) + " "
                                + panel.activity.getString(R.string.skat_reizen);
                    }
                } else {
                    panel.schwarzState = 1;
                    panel.offenState = 1;
                    text = text + " " + panel.activity.getString(R.string.skat_hand_lowercase) + " "
                            + panel.activity.getString(R.string.skat_reizen);
                }
            } else {
                // With no game type chosen, the text stays empty and hand is set to 1. With a type
                // chosen but no hand, hand is offered as 0.
                panel.handState = text.length() > 0 ? 0 : 1;
                panel.schneiderState = 1;
                panel.schwarzState = 1;
                panel.offenState = 1;
                if (text.length() > 0) {
                    text = text + " " + panel.activity.getString(R.string.skat_reizen);
                }
            }
            // A non-empty text gets the computed game value in parentheses, and acceptance is
            // reset to 0 unless it is already 2. With nothing chosen, only the direct buttons are
            // refreshed.
            if (text.length() > 0) {
                text = text + " (" + panel.computeGameValue() + ")";
                if (panel.acceptState != 2) {
                    panel.acceptState = 0;
                }
            } else {
                panel.updateDirectButtons(panel.computeGameValue());
            }
            panel.acceptButton.setText(text);
        }
        panel.refreshStateButtons();
        panel.computeGameValue();
        // After a tap on accept, a waiting bid that does not exceed the panel's game value is
        // accepted automatically, the same way a fixed value does above.
        if (buttonId == 12 && panel.acceptState == 2 && panel.selectedBid <= panel.gameValue
                && panel.greenButton.getVisibility() == View.VISIBLE) {
            panel.greenButton.setVisibility(View.INVISIBLE);
            panel.redButton.setVisibility(View.INVISIBLE);
            panel.activity.answerReiz(true);
        }
		
        // Only an accepted panel reports a value; otherwise game.reizValue is 0.
        game.reizValue = reizDialog.acceptState == 2 ? reizDialog.computeGameValue() : 0;
    }
    
    /**
     * Fans the own cards so each one overlaps its neighbour by half a card, centered on half the
     * main layout's width. With a width of 800 and card width 100, width is 400 and cardwidth 50;
     * ten visible cards give start = 400 - 50 * (10 / 2 + 1) = 100, so slot i sits at 100 + 50 *
     * i. When start is 0 or less, nothing moves and ownCardsOverflow is set.
     */
    private void layoutOwnCards(boolean animate) {
    	// animate true counts only the visible cards, and false assumes a full twelve.
    	int nCount = animate ? 0 : 12;
    	if(animate)
	    	for(int i = 0; i<12; i++) {
	    		if(ownCards[i].getVisibility() == View.VISIBLE) nCount++;
	    	}
    	float width = mainLayout.getWidth()/2;
    	float cardwidth = getResources().getDimension(R.dimen.skat_own_card_width)/2;
    	float start = width - cardwidth*(nCount/2+1);
    	if(start > 0) {
    		ownCardsOverflow = false;
    		for(int i = 0; i<12; i++) {
        		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        (int) (getResources().getDimension(R.dimen.skat_own_card_width) * ownCardScale),
                        (int) (getResources().getDimension(R.dimen.skat_own_card_height) * ownCardScale));
        		params2.leftMargin = (int)(i*(getResources().getDimension(R.dimen.skat_own_card_width)*ownCardScale/2) + start);
		    	params2.addRule(RelativeLayout.ABOVE, R.id.skatgame_status);
		    	params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    	// The card lying on a skat slot keeps its position. Raising every card in index
		    	// order draws higher slots over lower ones, which onTouchEvent relies on when it
		    	// searches from the top.
		    	if(ownCards[i] != dropTargetCard) ownCards[i].setLayoutParams(params2);
		    	mainLayout.bringChildToFront(ownCards[i]);
	        }
    	} else {
    		ownCardsOverflow = true;
    	}
		
	}

    /**
     * Activity.onTouchEvent receives only touches that no view consumed. Here they are used only
     * while skat selection or the Stich placeholder is visible, and every event is reported as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(selectSkatLayout.getVisibility() == View.VISIBLE || currentStichPlaceholder.getVisibility() == View.VISIBLE) {
	        int action = event.getAction();
	        Vector<SkatCard> cards = game.hand;
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	            	// The search runs from slot 11 down so the card drawn on top wins where cards
	            	// overlap. Touches inside either skat slot never start a drag.
	            	for(int i = 11; i>=0; i--) {
		            	int pos[] = new int[]{0,0};
		            	ownCards[i].getLocationInWindow(pos);
		            	Rect cardBounds = new Rect(pos[0], pos[1], pos[0]+ownCards[i].getWidth(), pos[1]+ownCards[i].getHeight());
		            	selectSkatLeftCard.getLocationInWindow(pos);
		            	Rect leftCard = new Rect(pos[0], pos[1], pos[0]+selectSkatLeftCard.getWidth(), pos[1]+selectSkatLeftCard.getHeight());
		            	selectSkatRightCard.getLocationInWindow(pos);
		            	Rect rightCard = new Rect(pos[0], pos[1], pos[0]+selectSkatRightCard.getWidth(), pos[1]+selectSkatRightCard.getHeight());
		                if ((ownCards[i].getVisibility() == View.VISIBLE) &&
		                		cardBounds.contains((int) event.getX(), (int) event.getY()) &&
		                		(!leftCard.contains((int) event.getX(), (int) event.getY())) &&
		                		(!rightCard.contains((int) event.getX(), (int) event.getY()))) {
		                	int tag = (Integer)ownCards[i].getTag();
		                    for (int j = 0; j < cards.size(); j++) {
		                        SkatCard scard = cards.get(j);
		                        if (scard.id == tag) {
		                        	// During skat selection any hand card may be picked; otherwise
		                        	// game.canPlayCard must allow the card. The first clause, on
		                        	// the placeholder, game.lastCardId and the card's suit, must
		                        	// also hold.
		                        	if((currentStichPlaceholder.getVisibility() == View.VISIBLE || game.lastCardId != 99 || scard.suit != 212)
		                        			&& (selectSkatLayout.getVisibility() == View.VISIBLE || game.canPlayCard(tag))){
		                                draggedCard = ownCards[i];
		                                // The fan is first laid out again, then the picked card is
		                                // raised and placed with its bottom center under the
		                                // finger. A 100 by 150 card touched at (300, 500) gets
		                                // margins of 250 and 350.
		                                layoutOwnCards(true);
		                                mainLayout.bringChildToFront(draggedCard);
		                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		                                		(int) (getResources().getDimension(R.dimen.skat_own_card_width) * ownCardScale),
		                                		(int) (getResources().getDimension(R.dimen.skat_own_card_height)* ownCardScale));
		                                params.leftMargin = (int) ((int) event.getX() - getResources().getDimension(R.dimen.skat_own_card_width)*ownCardScale/2);
		                                params.topMargin = (int) ((int) event.getY() - getResources().getDimension(R.dimen.skat_own_card_height)*ownCardScale);
		    					    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		    					    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		                                draggedCard.setLayoutParams(params);
		                            }
		                            break;
		                        }
		                    }
		                    // Stops scanning once a drag has started, so only one card is picked
		                    // per touch.
		                    if(draggedCard != null) break;
		                }
	            	}
	                break;
	
	            // Whatever happens to the drop, draggedCard is cleared and the fan laid out again,
	            // so a card released elsewhere returns to the hand.
	            case MotionEvent.ACTION_UP:
	            	if(draggedCard != null) {
	            		if(selectSkatLayout.getVisibility() == View.VISIBLE) {
		            		int leftPos[] = new int[]{0,0};
		            		selectSkatLeftCard.getLocationInWindow(leftPos);
		            		Rect leftCard = new Rect(leftPos[0], leftPos[1], leftPos[0]+selectSkatLeftCard.getWidth(), leftPos[1]+selectSkatLeftCard.getHeight());
		            		int rightPos[] = new int[]{0,0};
		            		selectSkatRightCard.getLocationInWindow(rightPos);
		            		Rect rightCard = new Rect(rightPos[0], rightPos[1], rightPos[0]+selectSkatRightCard.getWidth(), rightPos[1]+selectSkatRightCard.getHeight());
		            		if(leftCard.contains((int) event.getX(), (int) event.getY()) || rightCard.contains((int) event.getX(), (int)event.getY())) {
		    	            	if (dropTargetCard != null) {
		    	            		int pos[] = new int[]{0,0};
		    	            		dropTargetCard.getLocationInWindow(pos);
			    	            	// The dragged card's slot is found by comparing the drop
			    	            	// target's window position with the slot it was dropped on.
			    	            	// Dropping onto the slot the target already occupies replaces
			    	            	// it; dropping onto the other slot plays both cards.
			    	            	if((leftCard.contains((int) event.getX(), (int) event.getY()) && pos[0] == leftPos[0] && pos[1] == leftPos[1])||(rightCard.contains((int) event.getX(), (int) event.getY()) && pos[0] == rightPos[0] && pos[1] == rightPos[1])) {
		    	            			dropTargetCard = draggedCard;
		    	            		} else {
		    	            			int targetId = (Integer) dropTargetCard.getTag();
				    	            	int toDrag = (Integer) draggedCard.getTag();
			        		            // Both card ids go to game.playCard, and both views are
			        		            // hidden right away, before updateOwnCards rebuilds the
			        		            // hand.
			        		            game.playCard(targetId, toDrag);
			        		            dropTargetCard.setVisibility(View.GONE);
			        		            draggedCard.setVisibility(View.GONE);
			        		            dropTargetCard = null;
			        		            updateOwnCards();
			                    	}
				    	        } else {
				    	        	dropTargetCard = draggedCard;
				    	        }
		            		}
	            		} else if(currentStichPlaceholder.getVisibility() == View.VISIBLE) {
		            		int pos[] = new int[]{0,0};
		            		currentStichPlaceholder.getLocationInWindow(pos);
		            		Rect currentStichPlace = new Rect(pos[0], pos[1], pos[0]+currentStichPlaceholder.getWidth(), pos[1]+currentStichPlaceholder.getHeight());
		            		// A drop inside the placeholder puts the card into the Stich. The
		            		// placeholder is hidden until the game activates it again, and the
		            		// hand and Stich are redrawn at once.
		            		if(currentStichPlace.contains((int) event.getX(), (int) event.getY())) {
		            			int card = (Integer)draggedCard.getTag();
		    		            game.putCardIntoStich(card);
		    		            currentStichPlaceholder.setVisibility(View.INVISIBLE);
		    		            updateOwnCards();
		    		            updateCurrentStich();
		    		        }
	            		}
	            	}
	            	draggedCard = null;
		            layoutOwnCards(true);
	            
	                break;
	
	            // The card follows the finger, bottom center under the touch. Inside a skat slot
	            // or the placeholder it snaps to that view's window position instead.
	            case MotionEvent.ACTION_MOVE:
	            	if(draggedCard != null) {
		                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		                		(int) (getResources().getDimension(R.dimen.skat_own_card_width) * ownCardScale),
		                		(int) (getResources().getDimension(R.dimen.skat_own_card_height)* ownCardScale));
		                params.leftMargin = (int) ((int) event.getX() - getResources().getDimension(R.dimen.skat_own_card_width)*ownCardScale/2);
		                params.topMargin = (int) ((int) event.getY() - getResources().getDimension(R.dimen.skat_own_card_height)*ownCardScale);
				    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				    	params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		                if(selectSkatLayout.getVisibility() == View.VISIBLE) {
			            	int pos[] = new int[]{0,0};
			            	selectSkatLeftCard.getLocationInWindow(pos);
			            	Rect leftCard = new Rect(pos[0], pos[1], pos[0]+selectSkatLeftCard.getWidth(), pos[1]+selectSkatLeftCard.getHeight());
			            	if(leftCard.contains((int) event.getX(), (int) event.getY())) {
		    			    	params.leftMargin = pos[0];
		    			    	params.topMargin = pos[1];
			            	} else {
			            		selectSkatRightCard.getLocationInWindow(pos);
			            		Rect rightCard = new Rect(pos[0], pos[1], pos[0]+selectSkatRightCard.getWidth(), pos[1]+selectSkatRightCard.getHeight());
			            		if(rightCard.contains((int) event.getX(), (int) event.getY())) {
		    				    	params.leftMargin = pos[0];
			    			    	params.topMargin = pos[1];
			            		}
			            	}
		                } else if(currentStichPlaceholder.getVisibility() == View.VISIBLE) {
		            		int pos[] = new int[]{0,0};
		            		currentStichPlaceholder.getLocationInWindow(pos);
		            		Rect currentStichPlace = new Rect(pos[0], pos[1], pos[0]+currentStichPlaceholder.getWidth(), pos[1]+currentStichPlaceholder.getHeight());
		            		if(currentStichPlace.contains((int) event.getX(), (int) event.getY())) {
		            			params.leftMargin = pos[0];
		    			    	params.topMargin = pos[1];
		    			    }
		            	}
		                draggedCard.setLayoutParams(params);
	            	}
	                break;
	        }
    	}
        return true;
    }

    @Override
    protected void onStart() {
        ((MainApplication) getApplication()).trackScreen("SkatGameActivity");
        super.onStart();
    }

    /**
     * Closes only when canClose allows it. A user who is neither invisible nor a regular user and
     * is not seated also leaves the game first.
     */
    public void hidePressed(View sender) {
    	if(canClose()) {
    		if(!DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && !game.isSeated()) {
    			game.leaveGame();
    		}
	    	finish();
    	}
    }

    /**
     * Only asks the game to change the card order; changeOrderButton shows the new order once
     * updateViews reads game.orderIndex.
     */
    public void changeOrder(View sender) {
        game.changeOrder();
    }
    

    @Override
    public void onBackPressed() {
    	// When canClose returns false, the exit confirmation is shown instead and the back press
    	// is swallowed.
    	if(canClose())
    		super.onBackPressed();
    }

    /**
     * While seated with every opponent absent or disconnected, this shows the exit confirmation
     * and returns false. Otherwise it returns true, and an unseated player's game also drops its
     * reference to this activity.
     */
    private boolean canClose() {
    	boolean close = true;
    	// True when each opponent is either absent or disconnected.
    	boolean allPlayerDisconnected = (game.leftPlayer == null || game.leftPlayer.disconnected) && (game.rightPlayer == null || game.rightPlayer.disconnected);
    	new StringBuilder("closeActivity ").append(game.isSeated()).append(", allPlayerDisconnected: ").append(allPlayerDisconnected);
		if(game.isSeated()&&allPlayerDisconnected) {
    		mainLayout.bringChildToFront(exitGameLayout);
    		exitGameLayout.setVisibility(View.VISIBLE);
    		close = false;
    	} else {
    		if(!game.isSeated()) game.activity = null;
    	}
    	return close;
    }
    /**
     * Confirms leaving: the table is always left. The game is also left unless the user is
     * invisible or a regular user, regardless of the seat. The game's activity reference is
     * cleared before finishing.
     */
    public void exitGame(View target) {
    	exitGameLayout.setVisibility(View.INVISIBLE);
    	game.leaveTable();
		if(!DataManager.getInstance().isInvisible()&&!DataManager.getInstance().isRegularUser())
	    	game.leaveGame();
		game.activity = null;
    	finish();
    }
    
    /**
     * Closes the confirmation and still finishes the activity, but the table is not left and
     * game.activity is not cleared.
     */
    public void cancelExitGame(View target) {
    	exitGameLayout.setVisibility(View.INVISIBLE);
    	finish();
    }
    
    /**
     * The ignore button's view id decides which opponent is ignored, and any other id does
     * nothing.
     */
    public void ignorePlayer(View target) {
        if (target.getId() == R.id.skatgame_rightplayer_ignore_button) {
            game.ignorePlayer(game.rightPlayer);
        } else if (target.getId() == R.id.skatgame_leftplayer_ignore_button) {
            game.ignorePlayer(game.leftPlayer);
        }
    }

    /**
     * The button is shown exactly while game.edenMessageDialog is not null, and GONE otherwise.
     */
    public final void updateEdenMessageButton() {
        boolean messageAvailable = game.edenMessageDialog != null;
        if (messageAvailable) {
            edenMessageButton.setVisibility(View.VISIBLE);
        } else {
            edenMessageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no dialog is pending, even if the button is still visible from an earlier
     * refresh.
     */
    public void showEdenMessage(View target) {
        if (game.edenMessageDialog != null) {
            DataManager.getInstance().startDialogActivity(game.edenMessageDialog);
        }
    }
}
