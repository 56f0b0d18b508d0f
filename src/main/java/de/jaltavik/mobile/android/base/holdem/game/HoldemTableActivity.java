/*
 * Runs the full-screen view of one poker table, looked up in the holdem handler's games by the
 * intent's "tablekey" extra, and finishes when no table is found. onCreate wires the controls to
 * onClick and hands the HoldemGameState to the game, settings, pre-checkbox and winner views;
 * whether the layout has a settings button switches those views between modes. onClick turns taps
 * into slider presets, actions sent through the table, or panel toggles, and then asks the table
 * to refresh. The activity registers itself on the table last and tracks its foreground state in
 * active.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.holdem.HoldemRequestHandler;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemCheckboxControlView;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemGameView;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemHistoryAdapter;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemPreCheckboxView;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemSliderView;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemWinnerView;

import java.util.Vector;

public class HoldemTableActivity extends Activity implements View.OnClickListener, HoldemSliderView.SliderListener {

    private static final String TAG = HoldemTableActivity.class.getName();
    /**
     * True between onResume and onPause, and false before the first resume.
     */
    public boolean active;
    LinearLayout mainLayout;
    HoldemGameState table;
    HoldemGameView gameView;
    TextView currentLimit;
    TextView currentLimitDuration;
    TextView nextLimit;
    Button checkButton;
    Button callButton;
    Button betButton;
    Button selectMinButton;
    Button select2bbButton;
    Button select3bbButton;
    Button selectHalfPotButton;
    Button selectThreeQuarterButton;
    Button selectPotButton;
    Button selectAllinButton;
    HoldemSliderView slider;
    LinearLayout consoleLayout;
    HoldemCheckboxControlView settingsView;
    Button iAmBackButton;
    Button leaveTableButton;
    TextView muckedCardHeader;
    HoldemPreCheckboxView preCheckboxView;
    HoldemWinnerView winnerView;
    HoldemHistoryAdapter historyAdapter;
    Button lastHandButton;
    RelativeLayout lastHandLayout;
    LinearLayout muckCardsLayout;
    /**
     * Two slots for mucked card images, filled from the image0 and image1 views.
     */
    ImageView[] muckedCardImages = new ImageView[2];
    private Button foldButton;
    private Button settingsButton;
    private RelativeLayout settingsLayout;
    private ListView historyListView;
    private ListView lastHandListView;
    private HoldemHistoryAdapter lastHandAdapter;
    private ImageButton chatButton;
    private LinearLayout messageEditLayout;
    private EditText messageEdit;
    private Button showCardsButton;
    private Button muckCardsButton;
    private ImageButton edenMessageButton;
    /**
     * Copy of table.tableLog taken on each press of the last-hand button. It backs
     * lastHandAdapter, so the panel does not follow later log changes until the button is pressed
     * again.
     */
    private Vector<NumberedLabel> lastHandEntries = new Vector<NumberedLabel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title bar is removed before setContentView, because Android accepts window features
        // only before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.holdem_game);
        // Defaults to -1 when the extra is missing. A null handler or an unknown key leaves table
        // null, and the activity then finishes without touching any view.
        int tableKey = getIntent().getIntExtra("tablekey", -1);
        HoldemRequestHandler handler = DataManager.getInstance().holdemGame;
        if(handler != null) {
            table = handler.games.get(tableKey);
        }
        if (table == null) {
            finish();
        } else {
            mainLayout = (LinearLayout) findViewById(R.id.holdemgame_main_layout);
            muckedCardHeader = (TextView) findViewById(R.id.holdem_game_mucked_card_header);
            muckedCardImages[0] = (ImageView) findViewById(R.id.holdem_game_mucked_card_image0);
            muckedCardImages[1] = (ImageView) findViewById(R.id.holdem_game_mucked_card_image1);
            currentLimit = (TextView) findViewById(R.id.holdem_game_current_limit);
            currentLimitDuration = (TextView) findViewById(R.id.holdem_game_current_limit_duration);
            nextLimit = (TextView) findViewById(R.id.holdem_game_next_limit);
            foldButton = (Button) findViewById(R.id.holdem_game_console_fold_button);
            foldButton.setOnClickListener(this);
            checkButton = (Button) findViewById(R.id.holdem_game_console_check_button);
            checkButton.setOnClickListener(this);
            callButton = (Button) findViewById(R.id.holdem_game_console_call_button);
            callButton.setOnClickListener(this);
            betButton = (Button) findViewById(R.id.holdem_game_console_bet_button);
            betButton.setOnClickListener(this);
            selectMinButton = (Button) findViewById(R.id.holdem_game_console_select_min_button);
            selectMinButton.setOnClickListener(this);
            select2bbButton = (Button) findViewById(R.id.holdem_game_console_select_2bb_button);
            select2bbButton.setOnClickListener(this);
            select3bbButton = (Button) findViewById(R.id.holdem_game_console_select_3bb_button);
            select3bbButton.setOnClickListener(this);
            selectHalfPotButton = (Button) findViewById(R.id.holdem_game_console_select_half_pot_button);
            selectHalfPotButton.setOnClickListener(this);
            selectThreeQuarterButton = (Button) findViewById(R.id.holdem_game_console_select_three_quarter_button);
            selectThreeQuarterButton.setOnClickListener(this);
            selectPotButton = (Button) findViewById(R.id.holdem_game_console_select_pot_button);
            selectPotButton.setOnClickListener(this);
            selectAllinButton = (Button) findViewById(R.id.holdem_game_console_select_allin_button);
            selectAllinButton.setOnClickListener(this);
            settingsLayout = (RelativeLayout) findViewById(R.id.holdem_game_settings_layout);
            settingsButton = (Button) findViewById(R.id.holdem_game_settings_button);
            // Some layouts have no settings button. Then the settings panel has no toggle, and
            // each child view is told so.
            if (settingsButton != null) {
                settingsButton.setOnClickListener(this);
                settingsLayout.setOnClickListener(this);
            }
            settingsView = (HoldemCheckboxControlView) findViewById(R.id.holdem_game_settings_view);
            settingsView.gameOptions = table;
            settingsView.enabled = settingsButton != null;
            settingsView.computeLayout();
            iAmBackButton = (Button) findViewById(R.id.holdem_game_i_am_back_button);
            iAmBackButton.setOnClickListener(this);
            leaveTableButton = (Button) findViewById(R.id.holdem_game_leave_table_button);
            leaveTableButton.setOnClickListener(this);
            gameView = (HoldemGameView) findViewById(R.id.holdemgame_gameView);
            gameView.game = table;
            gameView.compactMode = settingsButton != null;
            gameView.layoutComponents();
            slider = (HoldemSliderView) findViewById(R.id.holdem_game_slider);
            slider.listener = this;
            // The slider is compact whatever the layout. Its listener is this activity, which
            // relabels the bet button on each value change.
            slider.compact = true;
            slider.updateLayout();
            consoleLayout = (LinearLayout) findViewById(R.id.holdem_game_console_layout);
            preCheckboxView = (HoldemPreCheckboxView) findViewById(R.id.holdem_game_pre_checkbox);
            preCheckboxView.game = table;
            preCheckboxView.enabled = settingsButton != null;
            preCheckboxView.updateLayout();
            historyListView = (ListView) findViewById(R.id.holdem_game_historie_list_view);
            // Layouts without a history list leave historyAdapter null, so any use of it has to
            // check for null.
            if (historyListView != null) {
                historyAdapter = new HoldemHistoryAdapter(this, R.layout.holdem_historielist_entry, table.chatMessages);
                historyListView.setAdapter(historyAdapter);
            }
            winnerView = (HoldemWinnerView) findViewById(R.id.holdem_game_winner_view);
            winnerView.setTable(table);
            lastHandButton = (Button) findViewById(R.id.holdem_game_last_hand_button);
            lastHandButton.setOnClickListener(this);
            lastHandLayout = (RelativeLayout) findViewById(R.id.holdem_game_last_hand_layout);
            // Overlay panels start hidden: the last-hand, message-entry and muck-choice panels are
            // INVISIBLE, and the tableinfo button stays GONE until updateEdenMessageButton shows
            // it.
            lastHandLayout.setVisibility(View.INVISIBLE);
            lastHandLayout.setOnClickListener(this);
            lastHandListView = (ListView) findViewById(R.id.holdem_game_last_hand_view);
            lastHandAdapter = new HoldemHistoryAdapter(this, R.layout.holdem_historielist_entry, lastHandEntries);
            lastHandListView.setAdapter(lastHandAdapter);
            chatButton = (ImageButton) findViewById(R.id.holdem_game_button_chat);
            chatButton.setOnClickListener(this);
            messageEditLayout = (LinearLayout) findViewById(R.id.holdem_game_message_edit_layout);
            messageEditLayout.setVisibility(View.INVISIBLE);
            messageEdit = (EditText) findViewById(R.id.holdem_game_message_edit);
            muckCardsLayout = (LinearLayout) findViewById(R.id.holdem_game_muck_cards_layout);
            muckCardsLayout.setVisibility(View.INVISIBLE);
            showCardsButton = (Button) findViewById(R.id.holdem_game_show_cards_button);
            showCardsButton.setOnClickListener(this);
            muckCardsButton = (Button) findViewById(R.id.holdem_game_muck_cards_button);
            muckCardsButton.setOnClickListener(this);
            edenMessageButton = (ImageButton) findViewById(R.id.holdem_game_eden_message_button);
            edenMessageButton.setVisibility(View.GONE);
            // The table gets this activity only after every view field above has been assigned.
            table.tableActivity = this;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // active is cleared after super.onPause, and onResume sets it after super.onResume.
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    /**
     * Click handler set from the layout; it leaves through sendLeave, not the leaveTable used by
     * the leave button, then closes.
     */
    public void closeView(View v) {
        table.sendLeave();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Preset buttons only move the slider and do nothing unless table.canBet; each value is
        // capped at myChips. Min is amountToCall plus one minRaise, e.g. 20 + 40 = 60, and the 2bb
        // and 3bb buttons add two or three minRaise steps.
        if (v == selectMinButton) {
            if (table.canBet) {
                int value = table.amountToCall + table.minRaise;
                slider.setSliderValue(table.myChips <= value ? table.myChips : value);
            }
        } else if (v == select2bbButton) {
            if (table.canBet) {
                int value = table.amountToCall + 2 * table.minRaise;
                slider.setSliderValue(table.myChips <= value ? table.myChips : value);
            }
        } else if (v == select3bbButton) {
            if (table.canBet) {
                int value = table.amountToCall + 3 * table.minRaise;
                slider.setSliderValue(table.myChips <= value ? table.myChips : value);
            }
        } else if (v == selectHalfPotButton) {
            if (table.canBet) {
                // Half of currentBet, rounded down to a multiple of minRaise: 250 / 2 = 125, minus
                // 125 % 40 = 5, gives 120. minRaise is a divisor here and in the next two presets,
                // so it must be nonzero.
                int value = table.currentBet / 2 - (table.currentBet / 2 % table.minRaise);
                slider.setSliderValue(table.myChips <= value ? table.myChips : value);
            }
        } else if (v == selectThreeQuarterButton) {
            if (table.canBet) {
                // Integer division comes first: 250 / 4 * 3 = 186, minus 186 % 40 = 26, gives 160.
                int value = table.currentBet / 4 * 3 - (table.currentBet / 4 * 3 % table.minRaise);
                slider.setSliderValue(table.myChips <= value ? table.myChips : value);
            }
        } else if (v == selectPotButton) {
            if (table.canBet) {
                // currentBet plus amountToCall, rounded down to a minRaise multiple: 250 + 20 =
                // 270, minus 270 % 40 = 30, gives 240.
                int value = table.currentBet + table.amountToCall
                        - ((table.currentBet + table.amountToCall) % table.minRaise);
                slider.setSliderValue(table.myChips <= value ? table.myChips : value);
            }
        } else if (v == selectAllinButton) {
            if (table.canBet) {
                int value = table.myChips;
                slider.setSliderValue(table.myChips <= value ? table.myChips : value);
            }
        } else if (v == foldButton) {
            table.sendFold();
        } else if (v == checkButton) {
            table.sendCheck();
        } else if (v == callButton) {
            // Call has no canBet check and is capped at myChips, so a short stack calls with what
            // it has.
            table.sendBet(table.amountToCall <= table.myChips ? table.amountToCall : table.myChips);
        } else if (v == betButton) {
            if (table.canBet) {
                // Sends the slider value, capped at myChips.
                table.sendBet(slider.value <= table.myChips ? slider.value : table.myChips);
            }
        } else if (v == settingsButton) {
            // The settings button toggles the panel, and a tap on the panel itself closes it.
            settingsLayout.setVisibility(settingsLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (v == settingsLayout) {
            settingsLayout.setVisibility(View.INVISIBLE);
        } else if (v == iAmBackButton) {
            lastHandLayout.setVisibility(View.INVISIBLE);
            // Without a settings button the settings panel stays visible on return; with one it is
            // closed.
            settingsLayout.setVisibility(settingsButton == null ? View.VISIBLE : View.INVISIBLE);
            // Local sit-out state changes first, and any exception while building or sending the
            // message below is caught and ignored.
            table.isSittingOut = false;
            HoldemGameState tableData = table;
            // tell the server that the player is back at the table
            try {
                // The table's shared output buffer is reset and then filled with the table key and
                // command code 230 as two ints. The request handler sends it.
                tableData.outBuffer.reset();
                tableData.outStream.writeInt(tableData.tableKey);
                tableData.outStream.writeInt(230);
                HoldemRequestHandler.sendGameMessage(tableData.outBuffer);
            } catch (Exception e) {
            }
        } else if (v == leaveTableButton) {
            table.leaveTable();
            finish();
        } else if (v == lastHandButton) {
            // The table log is copied again on each press, even when that press hides the panel.
            lastHandEntries.clear();
            lastHandEntries.addAll(table.tableLog);
            lastHandAdapter.notifyDataSetChanged();
            lastHandLayout.setVisibility(lastHandLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (v == chatButton) {
            messageEditLayout.setVisibility(View.VISIBLE);
            // Focus and the soft keyboard are forced only on layouts without a settings button.
            if (settingsButton == null) {
                messageEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageEdit, 0);
            }
        } else if (v == showCardsButton) {
            // Both choices clear the pending prompt; sendSitBackIn gets true for muck and false
            // for show.
            table.timeoutActive = false;
            table.sendSitBackIn(false);
        } else if (v == muckCardsButton) {
            table.timeoutActive = false;
            table.sendSitBackIn(true);
        } else if (v == lastHandLayout) {
            lastHandLayout.setVisibility(View.INVISIBLE);
        }
        // Runs after every branch, including presses that changed nothing because canBet was
        // false.
        table.refreshView();
    }

    @Override
    public final void onValueChanged() {
        // The label is the localized bet word with the slider value on a second line.
        String label = getString(R.string.holdem_Bet) + "\n" + slider.value;
        betButton.setText(label);
    }

    public void sendMessage(View v) {
        // The text is trimmed. Blank input sends nothing, but the entry panel still closes.
        String message = messageEdit.getText().toString().trim();
        if (message.length() > 0) {
            table.sendMessage(message);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        // After 100 ms the field is cleared and the panel hidden, following the request to hide
        // the keyboard.
        messageEditLayout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                messageEdit.setText("");
                messageEditLayout.setVisibility(View.INVISIBLE);
            }
        }, 100L);
    }

    /**
     * Closes the entry panel the same way but leaves the typed text in the field, so it shows
     * again when chat is reopened.
     */
    public void cancelMessage(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        messageEditLayout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                messageEditLayout.setVisibility(View.INVISIBLE);
            }
        }, 100L);
    }

    public final void updateEdenMessageButton() {
        // The button is shown exactly when the table has tableinfo.
        boolean show = table.tableinfo != null;
        if (show) {
            edenMessageButton.setVisibility(View.VISIBLE);
        } else {
            edenMessageButton.setVisibility(View.GONE);
        }
    }

    public void showEdenMessage(View v) {
        HoldemGameState tableData = table;
        // A null tableinfo is ignored; otherwise DataManager opens a dialog activity for it.
        if (tableData.tableinfo != null) {
            DataManager.getInstance().startDialogActivity(tableData.tableinfo);
        }
    }
}
