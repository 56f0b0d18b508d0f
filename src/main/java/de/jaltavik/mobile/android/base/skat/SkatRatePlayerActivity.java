package de.jaltavik.mobile.android.base.skat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import de.jaltavik.mobile.android.base.skat.data.SkatPlayer;

/**
 * Activity for rating a player of the skat game.
 *
 */
public class SkatRatePlayerActivity extends Activity
{
    /** Name of the class for logging */
    private static final String className = SkatRatePlayerActivity.class.getName();

    /** The LinearLayout objects */
    private LinearLayout mainLayout, selectLayout, enterLayout;

    /** RadioGroup object for the rating */
    private RadioGroup ratingGroup;

    /** EditText for the rating text */
    private EditText ratingText;

    /** Button fields for rating */
    private final Button[] ratingButtons = new Button[3];

    /** RadioButtons for predefined ratings */
    private final RadioButton[] ratingRadios = new RadioButton[3];

    /** The user to rate */
    private User player;

    /** The selected rating */
    private int selectedRating;

    /**
     * The activity finishes at once when no player of the running game matches the "username"
     * extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* no window title/status bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.skat_rate_player);

        // get player to rate
        String username = getIntent().getStringExtra("username");
        for(SkatPlayer p : DataManager.getInstance().skatGame.skatGame.players)
        {
            // Case is ignored and the first match wins. A null username never matches, so the
            // activity finishes.
            if(p.name.equalsIgnoreCase(username))
            {
                player = p.user;
                break;
            }
        }

        // return if no player found
        if(player == null)
        {
            finish();
            return;
        }

        // get the main layout
        mainLayout = (LinearLayout)findViewById(R.id.skat_rate_player_mainlayout);

        // set the background
        mainLayout.setBackgroundResource(DataManager.getInstance().skatGame.skatGame.isPrizeMode() ? (DataManager.getInstance().skatGame.skatGame.isTournament() ? R.drawable.skat_backdrop_tournament : R.drawable.skat_backdrop_price) : R.drawable.skat_backdrop_pub);

        // set the header
        ((TextView)findViewById(R.id.skat_rate_player_header)).setText(getString(R.string.rate_player, player.name));

        // get the button fields
        ratingButtons[0] = (Button)findViewById(R.id.skat_rate_player_select0);
        ratingButtons[1] = (Button)findViewById(R.id.skat_rate_player_select1);
        ratingButtons[2] = (Button)findViewById(R.id.skat_rate_player_select2);

        // get the layouts
        selectLayout  = (LinearLayout)findViewById(R.id.skat_rate_player_select_layout);
        enterLayout = (LinearLayout)findViewById(R.id.skat_rate_player_enter_layout);

        // get the text field
        ratingText = (EditText)findViewById(R.id.skat_rate_player_enter_text);

        // get the radio fields and group
        ratingRadios[0] = (RadioButton)findViewById(R.id.skat_rate_player_radioButton1);
        ratingRadios[1] = (RadioButton)findViewById(R.id.skat_rate_player_radioButton2);
        ratingRadios[2] = (RadioButton)findViewById(R.id.skat_rate_player_radioButton3);
        ratingGroup = (RadioGroup)findViewById(R.id.skat_rate_player_radioGroup);

        // prefill the text field with the stored session token
        ratingText.setText(player.getSessionToken());
        // Radio 2 stays checked when the stored text matches no predefined label.
        ratingGroup.check(R.id.skat_rate_player_radioButton2);

        // look if the session token is one of the predefined choices
        for(int i = 0; i < ratingRadios.length; i++)
        {
            // The stored text is compared with each label, ignoring case.
            if(ratingRadios[i].getText().toString().equalsIgnoreCase(player.getSessionToken()))
            {
                // set checked
                ratingGroup.check(i == 0 ? R.id.skat_rate_player_radioButton1 : (i == 1 ? R.id.skat_rate_player_radioButton2 : R.id.skat_rate_player_radioButton3));
                break;
            }
        }

        // set the selected rating in the view
        // ratings -1..1 map to the buttons 0..2
        showRating(player.rating + 1);
    }

    @Override
    protected void onResume()
    {
        // this screen is the current one
        DataManager.getInstance().setCurrentActivity(this);

        // if connected, logout
        if(ConnectionService.getConnection().isDisconnected())
        {
            DataManager.getInstance().logout();
        }
        else if(DataManager.getInstance().hasOpenInvites())
        {
            DataManager.getInstance().showPaymentActivity(this);
        }
        super.onResume();
    }

    /**
     * Every button press clears the free text, including a press on the button already selected.
     */
    public void selectRating(View view)
    {
        // get the tag of the calling button
        int tag = Integer.parseInt((String)view.getTag());

        // reset the entered rating text
        ratingText.setText("");

        // set the rating depending on the view
        showRating(tag);
    }

    /**
     * Index 0 shows the predefined choices, and 1 and 2 show the free text field. Other values
     * press no button and leave the layouts as they are, but are still stored.
     */
    private void showRating(int rating)
    {
        // reset all button backgrounds
        ratingButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft);
        ratingButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter);
        ratingButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright);

        switch(rating)
        {
            case 0:
                ratingButtons[0].setBackgroundResource(R.drawable.skat_app_table_row05_buttonleft_pressed);
                selectLayout.setVisibility(View.VISIBLE);
                enterLayout.setVisibility(View.GONE);
                break;
            case 1:
                ratingButtons[1].setBackgroundResource(R.drawable.skat_app_table_row05_buttoncenter_pressed);
                selectLayout.setVisibility(View.GONE);
                enterLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                ratingButtons[2].setBackgroundResource(R.drawable.skat_app_table_row05_buttonright_pressed);
                selectLayout.setVisibility(View.GONE);
                enterLayout.setVisibility(View.VISIBLE);
                break;
        }

        // set the selected rating for later processing
        selectedRating = rating;
    }

    public void ratePlayer(View view)
    {
        // The pts value below treats a rating of -1 as -3 on both sides and is 0 when the rating
        // is unchanged. Examples: old 1 to new -1 gives -3 - 1 = -4, and old -1 to new 1 gives 1 -
        // (-3) = 4. Button index 0 takes the checked radio label as text; the others take the free
        // text. Button indices 0..2 are sent as ratings -1..1.
        Log.d(className, "rating player " + player.name + " with old rating " + player.rating);

        // determine the difference between the new and the old rating
        int pts = selectedRating - 1 == player.rating ? 0 : (selectedRating - 1 < 0 ? -3 : selectedRating - 1) - (player.rating >= 0 ? player.rating : -3);

        // get the selected predefined text
        int idx = (ratingGroup.getCheckedRadioButtonId() == R.id.skat_rate_player_radioButton1 ? 0 : (ratingGroup.getCheckedRadioButtonId() == R.id.skat_rate_player_radioButton2 ? 1 : 2));

        // get the entered text
        String text = selectedRating == 0 ? ratingRadios[idx].getText().toString() : ratingText.getText().toString();

        // send the new rating to the server
        ConnectionService.getConnection().heartbeat.sendPlayerRanking(player.name, 1, selectedRating - 1, pts, text);

        // update the local object
        player.rating = selectedRating - 1;
        // The local player object is updated only after the send call returns.
        player.sessionToken = text;

        // finish activity
        finish();
    }

    @Override
    protected void onStart()
    {
        ((MainApplication)getApplication()).trackScreen("SkatRatePlayerActivity");
        super.onStart();
    }
}
