/*
 * Lets the user rate the player named by the intent's "username" extra, using three segment
 * buttons whose index 0..2 stands for the stored ratings -1..1. Segment 0 shows a radio group of
 * preset tokens, and segments 1 and 2 show a free-text field. showRatingOption keeps
 * selectedRating and the visible panel in step. ratePlayer reads that state, sends the new rating,
 * delta and token over the connection's heartbeat, updates the cached User and closes the screen.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class HoldemRatePlayerActivity extends Activity {

    private static final String TAG = HoldemRatePlayerActivity.class.getName();
    private final Button[] selectButtons = new Button[3];
    private final RadioButton[] radioButtons = new RadioButton[3];
    private User player;
    /**
     * Index of the pressed segment, 0..2 when set from the buttons; the rating it stands for is
     * selectedRating - 1.
     */
    private int selectedRating;
    private LinearLayout selectLayout;
    private LinearLayout enterLayout;
    private EditText enterText;
    private RadioGroup ratingGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holdem_rate_player);
        String username = getIntent().getStringExtra("username");
        player = DataManager.getInstance().getUserByName(username);
        // With no matching user the activity finishes at once, before any view field is assigned,
        // so no other method may run on that path.
        if (player != null) {
            ((TextView) findViewById(R.id.holdem_rate_player_header)).setText(getString(R.string.rate_player, player.name));
            selectButtons[0] = (Button) findViewById(R.id.holdem_rate_player_select0);
            selectButtons[1] = (Button) findViewById(R.id.holdem_rate_player_select1);
            selectButtons[2] = (Button) findViewById(R.id.holdem_rate_player_select2);
            selectLayout = (LinearLayout) findViewById(R.id.holdem_rate_player_select_layout);
            enterLayout = (LinearLayout) findViewById(R.id.holdem_rate_player_enter_layout);
            enterText = (EditText) findViewById(R.id.holdem_rate_player_enter_text);
            radioButtons[0] = (RadioButton) findViewById(R.id.holdem_rate_player_radioButton1);
            radioButtons[1] = (RadioButton) findViewById(R.id.holdem_rate_player_radioButton2);
            radioButtons[2] = (RadioButton) findViewById(R.id.holdem_rate_player_radioButton3);
            ratingGroup = (RadioGroup) findViewById(R.id.holdem_rate_player_radioGroup);
            // The text field is prefilled with the user's saved token, whichever segment ends up
            // selected.
            enterText.setText(player.getSessionToken());
            // Radio button 2 is the default; the loop below overrides it when a radio label equals
            // the saved token, ignoring case, and the first match wins.
            ratingGroup.check(R.id.holdem_rate_player_radioButton2);
            for (int i = 0; i < radioButtons.length; i++) {
                if (radioButtons[i].getText().toString().equalsIgnoreCase(player.getSessionToken())) {
                    // RadioGroup.check takes a view id rather than an index, so the loop index is
                    // mapped back to the matching button's id.
                    int item = i == 0 ? R.id.holdem_rate_player_radioButton1 : i == 1 ? R.id.holdem_rate_player_radioButton2 : R.id.holdem_rate_player_radioButton3;
                    ratingGroup.check(item);
                    break;
                }
            }
            // The stored rating -1, 0 or 1 becomes segment 0, 1 or 2; for example rating 0 presses
            // the centre button and shows the text field.
            showRatingOption(player.rating + 1);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Registers this screen with DataManager first. While connected, open invites send the
        // user to the payment screen; a dropped connection logs out instead.
        DataManager.getInstance().setCurrentActivity(this);
        if(!ConnectionService.getConnection().isDisconnected()) {
            if(DataManager.getInstance().hasOpenInvites()) {
                DataManager.getInstance().showPaymentActivity(this);
            }
        } else {
            DataManager.getInstance().logout();
        }
        super.onResume();
    }

    /**
     * Click handler for the segment buttons: each button's tag must hold its index as a decimal
     * string, or parseInt throws. Any typed token is cleared on every switch.
     */
    public void selectRating(View view) {
        int rating = Integer.parseInt((String) view.getTag());
        enterText.setText("");
        showRatingOption(rating);
    }

    /**
     * All three backgrounds are reset before one is pressed, so only the chosen segment looks
     * pressed. A value outside 0..2 presses none and leaves panel visibility as it was, yet is
     * still stored in selectedRating.
     */
    private void showRatingOption(int rating) {
        selectButtons[0].setBackgroundResource(R.drawable.holdem_app_table_row05_buttonleft);
        selectButtons[1].setBackgroundResource(R.drawable.holdem_app_table_row05_buttoncenter);
        selectButtons[2].setBackgroundResource(R.drawable.holdem_app_table_row05_buttonright);
        switch (rating) {
            case 0:
                selectButtons[0].setBackgroundResource(R.drawable.holdem_app_table_row05_buttonleft_pressed);
                selectLayout.setVisibility(View.VISIBLE);
                enterLayout.setVisibility(View.GONE);
                break;
            case 1:
                selectButtons[1].setBackgroundResource(R.drawable.holdem_app_table_row05_buttoncenter_pressed);
                selectLayout.setVisibility(View.GONE);
                enterLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                selectButtons[2].setBackgroundResource(R.drawable.holdem_app_table_row05_buttonright_pressed);
                selectLayout.setVisibility(View.GONE);
                enterLayout.setVisibility(View.VISIBLE);
                break;
        }
        selectedRating = rating;
    }

    public void ratePlayer(View view) {
        new StringBuilder("rating holdem partner ").append(player.name).append(" with old rating ").append(player.rating);
        int delta = 0;
        // delta stays 0 when the rating is unchanged. Otherwise rating -1 counts as -3 on both
        // sides: old 1 to new -1 gives -3 - 1 = -4, old -1 to new 1 gives 1 - (-3) = 4, and old 0
        // to new 1 gives 1.
        if(selectedRating - 1 != player.rating) {
            int current = selectedRating - 1 >= 0 ? (selectedRating - 1) : -3;
            delta = current - (player.rating < 0 ? -3 : player.rating);
        }
        int index;
        // Maps the checked radio id back to its index; any id other than the first two, including
        // no selection, counts as index 2.
        if(ratingGroup.getCheckedRadioButtonId() == R.id.holdem_rate_player_radioButton1) {
            index = 0;
        } else if(ratingGroup.getCheckedRadioButtonId() == R.id.holdem_rate_player_radioButton2) {
            index = 1;
        } else {
            index = 2;
        }
        String token;
        // Segment 0 takes the token from the checked radio label, and the other segments take it
        // from the text field.
        if (selectedRating == 0) {
            token = radioButtons[index].getText().toString();
        } else {
            token = enterText.getText().toString();
        }
        ConnectionService.getConnection().heartbeat.sendPlayerRanking(player.name, 11, selectedRating - 1, delta, token);
        // The cached User changes only after the send call returns, so an exception there leaves
        // its rating and token as they were.
        player.rating = selectedRating - 1;
        player.sessionToken = token;
        // Hides the soft keyboard opened for the text field before the activity closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(enterText.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onStart() {
        // Reports this screen's name to the application's tracking before the framework's onStart
        // runs.
        MainApplication application = (MainApplication) getApplication();
        application.trackScreen("HoldemRatePlayerActivity");
        super.onStart();
    }
}
