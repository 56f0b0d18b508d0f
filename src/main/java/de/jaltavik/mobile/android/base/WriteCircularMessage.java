/*
 * Composes a text that is sent to many recipients at one of three price tiers. Three segmented
 * buttons set selectedIndex through updateSelection, which highlights the chosen button and calls
 * updateDescription. That method builds the header from the chosen button's own label and the
 * description from the prices and descriptions entries at the same index. send checks for text,
 * compares the price with getTotalUnread, and then either opens the payment screen with the
 * shortfall or sends the text with a prefix derived from the index and closes.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class WriteCircularMessage extends Activity
{
	private static final String		TAG				= WriteCircularMessage.class.getName();

	/**
	 * Price per tier, indexed in step with selectButtons and descriptions; updateDescription and
	 * send both read it at selectedIndex.
	 */
	private final int[] prices = { 400, 400, 800 };
	private final Button[]	selectButtons	= new Button[ 3 ];
	private int selectedIndex;
	private TextView header;
	private TextView description;
	/**
	 * Loaded from a string-array resource and indexed by selectedIndex, so it needs at least three
	 * items.
	 */
	private String[] descriptions;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.write_circular_message);

		header = (TextView) findViewById(R.id.circular_message_header);
		description = (TextView) findViewById(R.id.circular_message_description);

		descriptions = getResources().getStringArray(R.array.circular_message_selector_description);

		selectButtons[ 0 ] = (Button) findViewById(R.id.circular_message_select0);
		selectButtons[ 1 ] = (Button) findViewById(R.id.circular_message_select1);
		selectButtons[ 2 ] = (Button) findViewById(R.id.circular_message_select2);

		updateSelection(0);
	}

	public void select(View view)
	{
		// Each button's tag must be "0", "1" or "2"; any other number reaches updateDescription as
		// an index past the three-item arrays.
		updateSelection(Integer.parseInt((String) view.getTag()));
	}

	private void updateSelection(int id)
	{
		// All three buttons are reset first so that only the one matched by the switch ends up
		// pressed.
		selectButtons[ 0 ].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
		selectButtons[ 1 ].setBackgroundResource(R.drawable.app_table_row05_buttoncenter);
		selectButtons[ 2 ].setBackgroundResource(R.drawable.app_table_row05_buttonright);

		switch (id)
		{
			case 0:
			{
				selectButtons[ 0 ].setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
				break;
			}
			case 1:
			{
				selectButtons[ 1 ].setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
				break;
			}
			case 2:
			{
				selectButtons[ 2 ].setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
				break;
			}
		}

		selectedIndex = id;
		updateDescription();
	}

	private void updateDescription()
	{
		// The header repeats the label of the selected button, so changing a button's text changes
		// the header too.
		header.setText(getString(R.string.circular_message_to, selectButtons[ selectedIndex ].getText().toString()));
		description.setText(getString(R.string.circular_message_description, DataManager.formatCredits(prices[ selectedIndex ]), descriptions[ selectedIndex ]));
	}

	@Override
	protected void onResume()
	{
		DataManager.getInstance().setCurrentActivity(this);

		if (ConnectionService.getConnection().isDisconnected()) DataManager.getInstance().logout();
		else if (DataManager.getInstance().hasOpenInvites()) DataManager.getInstance().showPaymentActivity(this);

		((LinearLayout) findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(this.getResources(), this));

		// Rebuilt on every resume so the texts are redrawn when the screen returns to the front.
		updateDescription();
		super.onResume();
	}

	public void send(View view)
	{
		String messageText = ((EditText) findViewById(R.id.circular_message_text_edit)).getText().toString().trim();

		if (messageText.length() == 0) Toast.makeText(WriteCircularMessage.this, R.string.no_message_text, Toast.LENGTH_SHORT).show();
		else
		{
			// If the tier costs more than getTotalUnread, the shortfall goes to the payment screen
			// and this screen stays open. For example, tier 2 at 800 with 300 available passes
			// formatCredits(500) as "needed" and "500" as "value".
			if (prices[ selectedIndex ] > DataManager.getInstance().getTotalUnread())
			{
				Intent intent = new Intent(this, SelectPaymentProviderActivity.class);
				intent.putExtra("needed", DataManager.formatCredits(prices[ selectedIndex ] - DataManager.getInstance().getTotalUnread()));
				intent.putExtra("value", "" + (prices[ selectedIndex ] - DataManager.getInstance().getTotalUnread()));
				startActivity(intent);
			}
			else
			{				
				// Index 1 sends prefix 1, index 0 sends prefix 2, and index 2 keeps -1.
				int prefix = -1;
				
				if (selectedIndex == 1) 
				{
					prefix = 1;
				}
				else if (selectedIndex == 0) 
				{
					prefix = 2;
				}				
				
				// Texts over 1000 characters keep their first 1000 and get " .." appended, so at
				// most 1003 characters are sent.
				if (messageText.length() > 1000) messageText = messageText.substring(0, 1000) + " ..";
				ConnectionService.getConnection().heartbeat.sendMessageToAll(messageText, prefix);

				// The soft keyboard is hidden before the screen closes.
				EditText edittext = ((EditText) findViewById(R.id.circular_message_text_edit));
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

				finish();
			}
		}
	}

	@Override
	public void onStart()
	{
		// Reports the screen under the name "WriteCircularMessageActivity", which differs from the
		// class name.
		MainApplication application = (MainApplication) getApplication();
		application.trackScreen("WriteCircularMessageActivity");		
		
		super.onStart();
	}
}
