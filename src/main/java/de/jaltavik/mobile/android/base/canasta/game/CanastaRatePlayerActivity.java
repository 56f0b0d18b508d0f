/*
 * Lets the user rate one of the three other players of the running game, named by the "username"
 * intent extra. onCreate looks for that name among the left, top and right seats and closes at
 * once when there is no game or no match. The three select buttons choose negative, neutral or
 * positive through highlightRating, which also switches between the predefined texts and the free
 * text field. ratePlayer sends the choice through the connection's heartbeat, copies rating and
 * text into the rated user and closes.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import android.app.Activity;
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
import de.jaltavik.mobile.android.base.canasta.data.TablePlayer;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

/**
 * Rates a co-player of the running game ("username" extra): negative, neutral or positive, with a
 * chosen or a free text.
 */
public class CanastaRatePlayerActivity extends Activity {

	private static final String TAG = CanastaRatePlayerActivity.class.getName();

	/**
	 * Taken from the seat's profile when it has one, else looked up by name; it stays null when no
	 * seat matches, which closes the activity.
	 */
	private User ratedPlayer;
	private LinearLayout selectLayout;
	private LinearLayout enterLayout;
	private EditText ratingText;
	private RadioGroup radioGroup;
	private final Button[] selectButtons = new Button[3];
	private final RadioButton[] radioButtons = new RadioButton[3];
	/**
	 * Index of the highlighted select button, 0 to 2; ratePlayer subtracts 1 from it to get the
	 * rating.
	 */
	private int selectedRating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canasta_rate_player);

		String name = getIntent().getStringExtra("username");
		CanastaGame game = DataManager.getInstance().canastaGame != null ? DataManager.getInstance().canastaGame.game : null;
		if (game != null && name != null) {
			for (TablePlayer player : new TablePlayer[] {game.leftPlayer, game.topPlayer, game.rightPlayer}) {
				// Names are compared ignoring case, and the first matching seat wins.
				if (player != null && player.name.equalsIgnoreCase(name)) {
					ratedPlayer = player.profile != null ? player.profile : DataManager.getInstance().getUserByName(name);
					break;
				}
			}
		}
		if (ratedPlayer == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.canasta_rate_player_header)).setText(getString(R.string.rate_player, ratedPlayer.name));
		selectButtons[0] = (Button) findViewById(R.id.canasta_rate_player_select0);
		selectButtons[1] = (Button) findViewById(R.id.canasta_rate_player_select1);
		selectButtons[2] = (Button) findViewById(R.id.canasta_rate_player_select2);
		selectLayout = (LinearLayout) findViewById(R.id.canasta_rate_player_select_layout);
		enterLayout = (LinearLayout) findViewById(R.id.canasta_rate_player_enter_layout);
		ratingText = (EditText) findViewById(R.id.canasta_rate_player_enter_text);
		radioButtons[0] = (RadioButton) findViewById(R.id.canasta_rate_player_radioButton1);
		radioButtons[1] = (RadioButton) findViewById(R.id.canasta_rate_player_radioButton2);
		radioButtons[2] = (RadioButton) findViewById(R.id.canasta_rate_player_radioButton3);
		radioGroup = (RadioGroup) findViewById(R.id.canasta_rate_player_radioGroup);
		// The user's sessionToken holds the last rating text, which ratePlayer writes back; here
		// it prefills the free text field.
		ratingText.setText(ratedPlayer.getSessionToken());

		// The stored text picks its predefined choice, else the middle one.
		radioGroup.check(R.id.canasta_rate_player_radioButton2);
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i].getText().toString().equalsIgnoreCase(ratedPlayer.getSessionToken())) {
				radioGroup.check(radioButtons[i].getId());
				break;
			}
		}
		// ratings -1..1 map to the buttons 0..2
		highlightRating(ratedPlayer.rating + 1);
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);
		if (ConnectionService.getConnection().isDisconnected()) {
			DataManager.getInstance().logout();
		} else if (DataManager.getInstance().hasOpenInvites()) {
			DataManager.getInstance().showPaymentActivity(this);
		}
		super.onResume();
	}

	public void selectRating(View v) {
		// Clears the free text so that picking another rating starts with an empty text.
		ratingText.setText("");
		// The button's tag has to hold its index as a string, "0" to "2"; any other tag text makes
		// parseInt throw NumberFormatException.
		highlightRating(Integer.parseInt((String) v.getTag()));
	}

	/** 0 shows the predefined texts, 1 and 2 the free text. */
	private void highlightRating(int rating) {
		selectButtons[0].setBackgroundResource(rating == 0 ? R.drawable.skat_app_table_row05_buttonleft_pressed : R.drawable.skat_app_table_row05_buttonleft);
		selectButtons[1].setBackgroundResource(rating == 1 ? R.drawable.skat_app_table_row05_buttoncenter_pressed : R.drawable.skat_app_table_row05_buttoncenter);
		selectButtons[2].setBackgroundResource(rating == 2 ? R.drawable.skat_app_table_row05_buttonright_pressed : R.drawable.skat_app_table_row05_buttonright);
		selectLayout.setVisibility(rating == 0 ? View.VISIBLE : View.GONE);
		enterLayout.setVisibility(rating == 0 ? View.GONE : View.VISIBLE);
		selectedRating = rating;
	}

	/**
	 * Sends the rating (-1..1) with the change of the rating sum, where a negative rating counts
	 * -3, and the text.
	 */
	public void ratePlayer(View v) {
		int rating = selectedRating - 1;
		// Changing from positive to negative gives -3 - 1 = -4, from negative to neutral 0 - (-3)
		// = 3; an unchanged rating gives 0.
		int adjustment = rating == ratedPlayer.rating ? 0 : (rating < 0 ? -3 : rating) - (ratedPlayer.rating < 0 ? -3 : ratedPlayer.rating);
		// Any checked id other than the first two buttons, also none checked, selects the third
		// text.
		int index = radioGroup.getCheckedRadioButtonId() == R.id.canasta_rate_player_radioButton1 ? 0
				: (radioGroup.getCheckedRadioButtonId() == R.id.canasta_rate_player_radioButton2 ? 1 : 2);
		// A negative rating sends the checked predefined text, neutral and positive send the free
		// text.
		String token = selectedRating == 0 ? radioButtons[index].getText().toString() : ratingText.getText().toString();
		ConnectionService.getConnection().heartbeat.sendPlayerRanking(ratedPlayer.name, 3, rating, adjustment, token);
		// Updating the local user makes the next opening of this screen start from the rating and
		// text just sent.
		ratedPlayer.rating = rating;
		ratedPlayer.sessionToken = token;
		finish();
	}

	@Override
	protected void onStart() {
		((MainApplication) getApplication()).trackScreen("CanastaRatePlayerActivity");
		super.onStart();
	}
}
