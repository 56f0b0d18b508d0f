/*
 * Lets the user edit one free-text field of their own profile. onCreate loads the own User from
 * DataManager and fills the edit box from getStatus. onResume rechecks the connection and open
 * invites and applies the shared backdrop. onPause stores the trimmed text when it differs from
 * the loaded value, so leaving the screen is the save step. The activity finishes at once when no
 * own profile is found.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class EnterCardActivity extends Activity {
	
	private static final String TAG = EnterCardActivity.class.getName();

	
	private User profile;
	
	private EditText editText;
	
	@Override
	public void onCreate(Bundle saved) {
		
		super.onCreate(saved);
		
		setContentView(R.layout.enter_text);
		
		
		// The own profile is looked up by the stored own username; a null result means there is no
		// profile to edit.
		profile = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
		
		if (profile == null) {
			
			finish();
			
		} else {
			
			((TextView)findViewById(R.id.enter_text_header)).setText(R.string.about_me);
			
			editText = (EditText)findViewById(R.id.enter_text_editText);
			editText.setText(profile.getStatus());
		}
	}
	
	
	@Override
	protected void onResume() {
		
		DataManager.getInstance().setCurrentActivity(this);
		
		// A lost connection logs the user out; otherwise, open invites send the user to the
		// payment screen. Every activity in this package repeats this check on each resume.
		if (ConnectionService.getConnection().isDisconnected()) {
			
			DataManager.getInstance().logout();
			
		} else if (DataManager.getInstance().hasOpenInvites()) {
			
			DataManager.getInstance().showPaymentActivity(this);
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		
		super.onResume();
	}

	
	protected void onPause() {

		
		// The comparison trims and ignores case, so an edit that only changes case or surrounding
		// whitespace is not saved.
		if (!editText.getText().toString().trim().equalsIgnoreCase(profile.getStatus())) {
		
			String text = editText.getText().toString().trim();
			
			// Long input is capped: 1500 typed characters become the first 1000 plus " ..", so
			// 1003 characters are stored.
			if (text.length() > 1000) {
				text = text.substring(0, 1000) + " ..";
			}
			
			profile.countryName = text;
			DataManager.getInstance().saveVisitingCard(profile);
		}
		
		super.onPause();
	}
	
	
	@Override
	public void onStart() {
		
		((MainApplication) getApplication()).trackScreen("EnterCardActivity");
		super.onStart();
	}
}
