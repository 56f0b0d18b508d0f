package de.jaltavik.mobile.android.base.phoenix.knobel;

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
import de.jaltavik.mobile.android.base.phoenix.Table;

/**
 * Give a rating to a player.
 */

public class KnobelRatePlayerActivity extends Activity {
	/**
	 * The classname constant.
	 */
	@SuppressWarnings("unused")
	private final static String TAG = KnobelRatePlayerActivity.class.getName();

	/**
	 * The user who is rated.
	 */
	private User ratedPlayer;

	/**
	 * The views to select the rating.
	 */
	private LinearLayout		selectLayout;
	private LinearLayout		enterLayout;
	private EditText			ratingText;
	private RadioGroup			radioGroup;
	private final Button[]		selectButtons	= new Button[3];
	private final RadioButton[]	radioButtons	= new RadioButton[3];
	private int					selectedRating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.knobel_rate_player);

		// get the player name to rate
		final String name = getIntent().getStringExtra("username");

		// Finds the player by a case-insensitive match of the table title; the first match wins.
		for (final Table table : KnobelGameManager.getInstance().players) {
			if (table.title.equalsIgnoreCase(name)) {
				ratedPlayer = table.owner;
				break;
			}
		}

		// An unknown name leaves ratedPlayer null, and the activity closes without building the
		// views.
		if (ratedPlayer != null) {
			// display a selection screen for the user rating
			((TextView) findViewById(R.id.knobel_rate_player_header)).setText(getString(R.string.rate_player, ratedPlayer.name));

			selectButtons[0] = (Button) findViewById(R.id.knobel_rate_player_select0);
			selectButtons[1] = (Button) findViewById(R.id.knobel_rate_player_select1);
			selectButtons[2] = (Button) findViewById(R.id.knobel_rate_player_select2);
			selectLayout = (LinearLayout) findViewById(R.id.knobel_rate_player_select_layout);
			enterLayout = (LinearLayout) findViewById(R.id.knobel_rate_player_enter_layout);
			ratingText = (EditText) findViewById(R.id.knobel_rate_player_enter_text);
			radioButtons[0] = (RadioButton) findViewById(R.id.knobel_rate_player_radioButton1); 
			radioButtons[1] = (RadioButton) findViewById(R.id.knobel_rate_player_radioButton2); 
			radioButtons[2] = (RadioButton) findViewById(R.id.knobel_rate_player_radioButton3); 
			radioGroup = (RadioGroup) findViewById(R.id.knobel_rate_player_radioGroup);
			// The text field starts with the player's current session token.
			ratingText.setText(ratedPlayer.getSessionToken());

			// default: select the second radio button
			radioGroup.check(R.id.knobel_rate_player_radioButton2);
			// If the token equals a radio label, ignoring case, that button is checked; otherwise
			// the second button stays checked.
			for (int i=0; i<radioButtons.length; i++) {
				if (radioButtons[i].getText().toString().equalsIgnoreCase(ratedPlayer.getSessionToken())) {
					radioGroup.check(i == 0 ? R.id.knobel_rate_player_radioButton1 : i == 1 ? R.id.knobel_rate_player_radioButton2 : R.id.knobel_rate_player_radioButton3);
					break;
				}
			}

			// A stored rating of -1, 0 or 1 maps to button index 0, 1 or 2; any other value hits
			// the default case and leaves no button pressed.
			highlightRating(ratedPlayer.rating + 1);
		} else {
			// player not found
			finish();
		}
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else {
			// see if any invites have to be displayed
			if (DataManager.getInstance().hasOpenInvites()) {
				DataManager.getInstance().showPaymentActivity((Context) this);
			}
		}

		super.onResume();
	}

	/**
	 * Highlight the given rating.
	 */

	public void selectRating(View v) {
		final int selected = Integer.parseInt((String) v.getTag());

		// Switching tabs discards any free text typed before.
		ratingText.setText("");
		highlightRating(selected);
	}

	/**
	 * Highlight the selected rating.
	 */

	private void highlightRating(final int rating) {
		// clear old selection
		selectButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft);
		selectButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter);
		selectButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright);

		// set pressed as selection
		switch (rating) {
		// Index 0 shows the radio selection, while 1 and 2 show free text entry.
		case 0: // show the selection
			selectButtons[0].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonleft_pressed);
			selectLayout.setVisibility(View.VISIBLE);
			enterLayout.setVisibility(View.GONE);
			break;
		case 1: // show free text entry
			selectButtons[1].setBackgroundResource(R.drawable.knobel_app_table_row05_buttoncenter_pressed);
			selectLayout.setVisibility(View.GONE);
			enterLayout.setVisibility(View.VISIBLE);
			break;
		case 2: // show free text entry
			selectButtons[2].setBackgroundResource(R.drawable.knobel_app_table_row05_buttonright_pressed);
			selectLayout.setVisibility(View.GONE);
			enterLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		selectedRating = rating;
	}

	/**
	 * Rate this player. This means: send the rating to the server.
	 * @param v	The view.
	 */
	
	public void ratePlayer(View v) {
		new StringBuilder("rating player ").append(ratedPlayer.name).append(" with old rating ").append(ratedPlayer.rating);
		
		// set the new rating
		int adjustment = 0;
		// The adjustment is only computed when the rating changes; an unchanged rating sends 0.
		if (selectedRating - 1 != ratedPlayer.rating) {
			int ratingValue = 0;
			
			// non-negative rating is sent as it is
			if (selectedRating > 0) {
				// Selection 1 or 2 is sent as 0 or 1, and selection 0 as -3. An old negative
				// rating counts as -3 too: for old -1 and selection 2, the adjustment is 1 - (-3)
				// = 4.
				ratingValue = selectedRating - 1;
			} else {
				// select the greatest negativ value to send to the server
				ratingValue = -3;
			}

			int oldValue = ratedPlayer.rating;
			if (oldValue < 0) {
				// select the greatest negativ value to send to the server
				oldValue = -3;
			}
			
			adjustment = ratingValue - oldValue;
		}
		
		// get the best matching radio button and take the assigned name
		final int index = (radioGroup.getCheckedRadioButtonId() == R.id.knobel_rate_player_radioButton1) ? 0 : (radioGroup.getCheckedRadioButtonId() == R.id.knobel_rate_player_radioButton2) ? 1 : 2;
		// send the new rating to the server
		final String token = (selectedRating == 0) ? radioButtons[index].getText().toString() : ratingText.getText().toString();
		// For selection 0 the token is the checked radio label; otherwise it is the typed text.
		// When neither button 1 nor button 2 is checked, index 2 is used.
		ConnectionService.getConnection().heartbeat.sendPlayerRanking(ratedPlayer.name, 8, selectedRating - 1, adjustment, token);

		// modify the rating in the user object
		ratedPlayer.rating = selectedRating - 1;
		// The local User is updated right after sending, with the same rating and token as in the
		// message.
		ratedPlayer.sessionToken = token;

		// close this activity
		finish();
	}

	@Override
	protected void onStart() {
		final MainApplication app = (MainApplication) KnobelRatePlayerActivity.this.getApplication();
		app.trackScreen("KnobelRatePlayerActivity");

		super.onStart();
	}

}
