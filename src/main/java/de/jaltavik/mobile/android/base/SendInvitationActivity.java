/*
 * Lets the user pick one of two invitation kinds for another user and send it with a typed text.
 * onCreate resolves the invitee from the "username" extra and closes the screen if none is found.
 * Otherwise it binds the two toggle buttons and starts on option 0. updateSelection is the single
 * place that redraws the buttons, stores selectedOption and rewrites the header and description.
 * onResume can force option 1 and hide option 0, and invite builds a Message whose type depends on
 * selectedOption and hands it to DataManager for sending.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class SendInvitationActivity extends Activity
{
	private static final String		TAG				= SendInvitationActivity.class.getName();

	/**
	 * Toggle pair: index 0 is the left (month) button and index 1 the right (day) button, matching
	 * the drawables used in updateSelection.
	 */
	private final Button[]			selectButtons	= new Button[ 2 ];
	/**
	 * Last value passed to updateSelection; invite treats 0 as the month invitation and any other
	 * value as the day invitation.
	 */
	private int						selectedOption;

	/**
	 * Bound only when the lookup in onCreate succeeds, together with the views below.
	 */
	private User					invitee;
	private TextView				header;
	private TextView				description;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_invitation);

		// The "username" extra names the invitee; DataManager resolves it to a User, which may be
		// null.
		String name = getIntent().getStringExtra("username");
		invitee = DataManager.getInstance().getUserByName(name);

		// With no matching user there is nobody to invite, so the screen closes without binding
		// its views.
		if (invitee == null) finish();
		else
		{
			selectButtons[ 0 ] = (Button) findViewById(R.id.send_invitation_select0);
			selectButtons[ 1 ] = (Button) findViewById(R.id.send_invitation_select1);
			header = (TextView) findViewById(R.id.send_invitation_header);
			description = (TextView) findViewById(R.id.send_invitation_description);
			// Starts on the month option so header and description are filled before the first
			// display.
			updateSelection(0);
		}
	}

	/**
	 * Click handler shared by both option buttons; each button's tag must be a numeric string,
	 * e.g. tag "1" selects the day option.
	 */
	public void select(View view)
	{
		updateSelection(Integer.parseInt((String) view.getTag()));
	}

	private void updateSelection(int id)
	{
		// Both buttons first get their normal background so that only the one matched by the
		// switch ends up pressed; an id other than 0 or 1 leaves both unpressed.
		selectButtons[ 0 ].setBackgroundResource(R.drawable.app_table_row05_buttonleft);
		selectButtons[ 1 ].setBackgroundResource(R.drawable.app_table_row05_buttonright);

		switch (id)
		{
			case 0:
			{
				selectButtons[ 0 ].setBackgroundResource(R.drawable.app_table_row05_buttonleft_pressed);
				break;
			}
			case 1:
			{
				selectButtons[ 1 ].setBackgroundResource(R.drawable.app_table_row05_buttonright_pressed);
				break;
			}
		}

		selectedOption = id;

		// Option 0 shows the month texts with the credits from getMaxUsersLarge, and any other
		// value shows the day texts with getMaxUsersDefault; both include the invitee's name.
		if (selectedOption == 0)
		{
			header.setText(getString(R.string.send_month_invitation_header, invitee.name));

			description.setText(getString(R.string.send_month_invitation_description, DataManager.formatCredits(DataManager.getMaxUsersLarge())));
		}
		else
		{
			header.setText(getString(R.string.send_day_invitation_header, invitee.name));
			description.setText(getString(R.string.send_day_invitation_description, DataManager.formatCredits(DataManager.getMaxUsersDefault())));
		}
	}

	@Override
	protected void onResume()
	{
		// Registers this screen as current, then logs out on a lost connection or redirects to
		// payment while invites are open, before the backdrop is applied.
		DataManager.getInstance().setCurrentActivity(this);

		if (ConnectionService.getConnection().isDisconnected()) DataManager.getInstance().logout();
		else if (DataManager.getInstance().hasOpenInvites()) DataManager.getInstance().showPaymentActivity(this);

		((LinearLayout) findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(this.getResources(), this));

		// While getMaxUsersLarge minus getTotalUnread is positive, only the day option is offered:
		// it is selected and the month button is hidden. For example, 500 - 200 = 300 > 0 hides
		// the month option.
		if ((DataManager.getMaxUsersLarge() - DataManager.getInstance().getTotalUnread()) > 0)
		{
			updateSelection(1);
			// Replaces the right-edge background set by updateSelection(1) with a center one,
			// since the button now stands alone in the row.
			selectButtons[ 1 ].setBackgroundResource(R.drawable.app_table_row05_buttoncenter_pressed);
			selectButtons[ 0 ].setVisibility(View.GONE);
		}

		super.onResume();
	}

	public void invite(View v)
	{
		// The text is trimmed, so whitespace-only input counts as empty and only shows the toast.
		String text = ((EditText) findViewById(R.id.send_invitation_edit)).getText().toString().trim();

		if (text.length() > 0)
		{
			// finish only schedules the close; the message below is still built and sent within
			// this call.
			finish();

			Dialog2 invitedDialog = null;
			// If a message is active, its dialog is attached to the invitation; otherwise null is
			// passed.
			if (DataManager.getInstance().activeMessage != null) invitedDialog = DataManager.getInstance().activeMessage.dialog;

			// message type 21 for the month invitation, 17 for the day invitation
			Message invite = new Message(DataManager.getInstance().ownUserId, (selectedOption == 0) ? 21 : 17, -1,
					DataManager.getInstance().nextRequestId(), DataManager.getInstance().ownUsername, text, invitee, invitedDialog);
			DataManager.getInstance().sendMessageToUser(invite, true);

			// Cleared after sending so a later invitation does not pick up the same dialog.
			DataManager.getInstance().activeMessage = null;

			new StringBuilder("sended invitation to ").append(invitee.name);
		}
		else Toast.makeText(SendInvitationActivity.this, R.string.no_message_text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart()
	{
		// Reports this screen's name to the application's tracking before the superclass call.
		MainApplication application = (MainApplication) getApplication();
		application.trackScreen("SendInvitationActivity");
		
		super.onStart();
	}
}
