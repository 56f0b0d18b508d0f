/*
 * Lets the user rate one opponent of the current Mau-Mau table and attach a comment. onCreate
 * finds the opponent by the "username" extra in MauMauGame's visiblePlayers and closes right away
 * if there is no match. The three tab buttons map the stored rating -1..1 to tab 0..2 through
 * showRating. On the first tab the comment comes from a radio group of preset texts; on the others
 * it is typed. ratePlayer sends the result, copies it into the local User and closes the screen.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Iterator;

public class MauMauRatePlayerActivity extends Activity {
    private static final String TAG = MauMauRatePlayerActivity.class.getName();
    /**
     * Selected tab 0..2; the rating that gets stored and sent is this value minus 1.
     */
    private int currentRating;
    private LinearLayout enterLayout;
    private EditText enterText;
    private User player;
    private RadioGroup ratingGroup;
    private LinearLayout selectLayout;
    /**
     * Tab buttons whose background marks the selected tab; showRating needs them to be bound
     * first.
     */
    private final Button[] selectButtons = new Button[3];
    /**
     * Preset comment texts, shown only when tab 0 is selected.
     */
    private final RadioButton[] ratingButtons = new RadioButton[3];

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(de.jaltavik.mobile.android.base.R.layout.maumau_rate_player);
        String name = getIntent().getStringExtra("username");
        Iterator<GameStatus> it = MauMauGame.getInstance().visiblePlayers.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            GameStatus gs = it.next();
            // A missing extra never matches, because equalsIgnoreCase(null) is false, so the
            // screen then finishes.
            if (gs.playerName.equalsIgnoreCase(name)) {
                // The rated user is the table owner of the matching status entry, not the status
                // entry itself.
                this.player = gs.game.owner;
                break;
            }
        }
        if (this.player != null) {
            ((TextView) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_header)).setText(getString(R.string.rate_player, new Object[]{this.player.name}));
            this.selectButtons[0] = (Button) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_select0);
            this.selectButtons[1] = (Button) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_select1);
            this.selectButtons[2] = (Button) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_select2);
            this.selectLayout = (LinearLayout) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_select_layout);
            this.enterLayout = (LinearLayout) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_enter_layout);
            this.enterText = (EditText) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_enter_text);
            this.ratingButtons[0] = (RadioButton) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton1);
            this.ratingButtons[1] = (RadioButton) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton2);
            this.ratingButtons[2] = (RadioButton) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton3);
            this.ratingGroup = (RadioGroup) findViewById(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioGroup);
            // The last comment is pre-filled as free text.
            this.enterText.setText(this.player.getSessionToken());
            // Preset 2 is the default, and it is replaced below only if a preset's text equals the
            // last comment, ignoring case.
            this.ratingGroup.check(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton2);
            for (int i = 0; i < this.ratingButtons.length; i++) {
                if (this.ratingButtons[i].getText().toString().equalsIgnoreCase(this.player.getSessionToken())) {
                    RadioGroup radioGroup = this.ratingGroup;
                    if (i != 0) {
                        radioGroup.check(i == 1 ? de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton2 : de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton3);
                    } else {
                        radioGroup.check(de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton1);
                    }
                    break;
                }
            }
            // For example, a stored rating of -1 opens tab 0 with the presets, and a rating of 1
            // opens tab 2 with the text field.
            showRating(this.player.rating + 1);
            return;
        }
        finish();
    }

    @Override // android.app.Activity
    protected void onResume() {
        // On a lost connection the user is logged out and the payment screen is not shown.
        DataManager.getInstance().setCurrentActivity(this);
        if (ConnectionService.getConnection().isDisconnected()) {
            DataManager.getInstance().logout();
        } else if (DataManager.getInstance().hasOpenInvites()) {
            DataManager.getInstance().showPaymentActivity((Context) this);
        }
        super.onResume();
    }

    public void selectRating(View view) {
        // The button's tag must be a numeric string such as "1"; anything else throws
        // NumberFormatException.
        int rating = Integer.parseInt((String) view.getTag());
        this.enterText.setText("");
        showRating(rating);
    }

    /**
     * All three backgrounds are reset first, so only one tab ever looks pressed. A value outside
     * 0..2 marks none and leaves both layouts as they were, but is still stored.
     */
    private void showRating(int rating) {
        this.selectButtons[0].setBackgroundResource(de.jaltavik.mobile.android.base.R.drawable.maumau_app_table_row05_buttonleft);
        this.selectButtons[1].setBackgroundResource(de.jaltavik.mobile.android.base.R.drawable.maumau_app_table_row05_buttoncenter);
        this.selectButtons[2].setBackgroundResource(de.jaltavik.mobile.android.base.R.drawable.maumau_app_table_row05_buttonright);
        switch (rating) {
            case 0:
                this.selectButtons[0].setBackgroundResource(de.jaltavik.mobile.android.base.R.drawable.maumau_app_table_row05_buttonleft_pressed);
                this.selectLayout.setVisibility(View.VISIBLE);
                this.enterLayout.setVisibility(View.GONE);
                break;
            case 1:
                this.selectButtons[1].setBackgroundResource(de.jaltavik.mobile.android.base.R.drawable.maumau_app_table_row05_buttoncenter_pressed);
                this.selectLayout.setVisibility(View.GONE);
                this.enterLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.selectButtons[2].setBackgroundResource(de.jaltavik.mobile.android.base.R.drawable.maumau_app_table_row05_buttonright_pressed);
                this.selectLayout.setVisibility(View.GONE);
                this.enterLayout.setVisibility(View.VISIBLE);
                break;
        }
        this.currentRating = rating;
    }

    public void ratePlayer(View view) {
        int voteIndex;
        StringBuilder sb = new StringBuilder("rating maumau partner ").append(this.player.name).append(" with old rating ").append(this.player.rating);
        // Trace: an old rating of -1 and a new one of 1 give 1 - (-3) = 4; 1 to -1 gives -4; 0 to
        // 1 gives 1; an unchanged rating gives 0.
        int newRating = this.currentRating - 1;
        // a negative rating counts as -3 when computing the change
        int incrementalRating = newRating != this.player.rating
                ? (newRating < 0 ? -3 : newRating) - (this.player.rating >= 0 ? this.player.rating : -3) : 0;
        // When no radio button is checked, getCheckedRadioButtonId returns -1 and the code falls
        // through to index 2.
        if (this.ratingGroup.getCheckedRadioButtonId() == de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton1) {
            voteIndex = 0;
        } else {
            voteIndex = this.ratingGroup.getCheckedRadioButtonId() == de.jaltavik.mobile.android.base.R.id.maumau_rate_player_radioButton2 ? 1 : 2;
        }
        // Tab 0 sends the checked preset text; the other tabs send whatever was typed.
        String string = this.currentRating == 0 ? this.ratingButtons[voteIndex].getText().toString() : this.enterText.getText().toString();
        ConnectionService.getConnection().heartbeat.sendPlayerRanking(this.player.name, 9, this.currentRating - 1, incrementalRating, string);
        // The local user is updated as well, so reopening the screen shows this rating and
        // comment.
        this.player.rating = this.currentRating - 1;
        this.player.sessionToken = string;
        finish();
    }

    @Override // android.app.Activity
    protected void onStart() {
        ((MainApplication) getApplication()).trackScreen("MauMauRatePlayerActivity");
        super.onStart();
    }
}
