/*
 * Edits one whole-number profile value, chosen by the "mode" intent extra: height 100–210 in
 * profile.depth, weight 35–150 in profile.offset, or age 16–99 in profile.previousRanking. The
 * confirm button parses the text and validates it through applyValue, which finishes the activity
 * when the value is in range. onPause writes the value back to the matching field and saves the
 * card when it changed.
 */
package de.jaltavik.mobile.android.base.modifycard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SelectNumberValueActivity extends Activity {
	
	private static final String TAG = SelectNumberValueActivity.class.getName();
	
	private User profile;
	
	private String mode;
	
	private EditText editText;
	
	private int value;
	private int originalValue;
	
	private int minValue;
	private int maxValue;
	
	private TextView header;
	
	private Button confirmButton;
	
	@Override
	public void onCreate(Bundle saved) {
		
		super.onCreate(saved);
		
		setContentView(R.layout.number_select);
		
		profile = DataManager.getInstance().getUserByName(DataManager.getInstance().ownUsername);
		
		if (profile == null) {
			
			finish();
			
		} else {
			
			// The mode comparisons ignore case, and any other mode leaves the bounds and value at
			// 0.
			mode = getIntent().getStringExtra("mode");
			
			header = (TextView)findViewById(R.id.number_select_header);
			
			editText = (EditText)findViewById(R.id.number_select_edit);
			
			confirmButton = (Button)findViewById(R.id.number_select_button);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Input that does not parse, such as empty text, is ignored, so the screen
					// stays open with no message.
					try {
						
						value = Integer.parseInt(editText.getText().toString());
						
						applyValue(true);
						
					} catch (Exception e) {}
				}
			});
			
			if (mode.equalsIgnoreCase("height")) {
				
				minValue = 100;
				maxValue = 210;
				value = profile.depth;
				
				header.setText(getString(R.string.height));
				
			} else if (mode.equalsIgnoreCase("weight")) {
				
				minValue = 35;
				maxValue = 150;
				value = profile.offset;
				
				header.setText(getString(R.string.weight));
				
			} else if (mode.equalsIgnoreCase("age")) {
				
				minValue = 16;
				maxValue = 99;
				value = profile.previousRanking;
				
				header.setText(getString(R.string.age));
			}
			
			// The value as loaded; onPause compares against it, and out-of-range input falls back
			// to it.
			originalValue = value;
			
			// Validates the stored value without finishing. A stored value outside the range, such
			// as 0, shows an empty field.
			applyValue(false);
		}
	}
	
	
	@Override
	protected void onResume() {
		
		DataManager.getInstance().setCurrentActivity(this);
		
		if (ConnectionService.getConnection().isDisconnected()) {
			
			DataManager.getInstance().logout();
			
		} else if (DataManager.getInstance().hasOpenInvites()) {
			
			DataManager.getInstance().showPaymentActivity(this);
		}
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		
		super.onResume();
	}

	
	/**
	 * Keeps value within [minValue, maxValue]. An in-range value is shown and, on confirm, closes
	 * the screen. For example, weight 200 fails the 35–150 check, so value reverts to the
	 * original, the field clears, and on confirm a toast names the bounds.
	 */
	private void applyValue(boolean finishIfOk) {
		
		if (value >= minValue && value <= maxValue) {
			
			editText.setText(""+value);
			
			if (finishIfOk) finish();
			
		} else {
			
			value = originalValue;
			
			editText.setText("");
			
			if (finishIfOk) {
				
				Toast.makeText(this, getString(R.string.error_value_between, ""+minValue, ""+maxValue), 
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	protected void onPause() {
		
		// Finishing after a valid confirm runs onPause, which is where the new value is actually
		// saved.
		if (value != originalValue) {
		
			if (mode.equalsIgnoreCase("height")) {
				
				profile.depth = value;
				
			} else if (mode.equalsIgnoreCase("weight")) {
				
				profile.offset = value;
				
			} else if (mode.equalsIgnoreCase("age")) {
				
				profile.previousRanking = value;
			}
			
			DataManager.getInstance().saveVisitingCard(profile);
		}
		
		super.onPause();
	}
	
	
	@Override
	protected void onStart() {
		
		((MainApplication) getApplication()).trackScreen("SelectNumberValueActivity");
		super.onStart();
	}
}
