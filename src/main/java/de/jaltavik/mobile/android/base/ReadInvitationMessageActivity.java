/*
 * Shows a day, week or month invitation from DataManager.activeMessage and animates falling gift
 * icons on every resume. For week or month invitations, a user who is neither invisible nor
 * premium is asked for a password and email. register shows a progress dialog, makes this screen
 * the room state listener and calls setPrePassword; onRegistered or onRegistrationFailed then
 * clear that listener and close the dialog. onRestart closes the screen once activeMessage no
 * longer points at the shown invitation.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Random;

public class ReadInvitationMessageActivity extends Activity implements EventDispatcher.RoomStateListener {

	private static final String TAG = ReadInvitationMessageActivity.class.getName();

	RelativeLayout layout;
	private Message invitation;

	private ProgressDialog progressDialog;

	/**
	 * Kept from register until onRegistered, which stores them as logon settings.
	 */
	private String password;
	private String email;

	/**
	 * Seeded with the current time; supplies the positions for the gift animation.
	 */
	private final Random random = new Random(System.currentTimeMillis());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.received_invitation);

		invitation = DataManager.getInstance().activeMessage;
		// Without an active message there is nothing to show; the return skips the view setup that
		// reads it.
		if (invitation == null) {
			finish();
			return;
		}

		// Kind 21 selects the month strings, 23 the week strings, any other value the day strings.
		final boolean isMonth = invitation.kind == 21;
		final boolean isWeek = invitation.kind == 23;

		layout = (RelativeLayout) findViewById(R.id.linearLayout1);

		TextView textViewHeader = (TextView) findViewById(R.id.received_invitation_header);
		textViewHeader.setText(getString(isMonth ? R.string.month_invitation_from : (isWeek ? R.string.week_invitation_from : R.string.day_invitation_from), invitation.user.name));

		TextView textViewExplanation = (TextView) findViewById(R.id.received_invitation_header_explanation);
		// For hidden invitations the explanation also shows roomId formatted as credits.
		if (this.invitation.hidden) {
			int stringId = isMonth ? R.string.month_invitation_inhabitant_explanation : (isWeek ? R.string.week_invitation_inhabitant_explanation : R.string.day_invitation_inhabitant_explanation);
			textViewExplanation.setText(getString(stringId, invitation.user.name, DataManager.getInstance().formatCredits(invitation.roomId)));
		} else {
			int stringId = isMonth ? R.string.month_invitation_guest_explanation : (isWeek ? R.string.week_invitation_guest_explanation : R.string.day_invitation_guest_explanation);
			textViewExplanation.setText(getString(stringId, invitation.user.name));
		}

		TextView textViewText = (TextView) findViewById(R.id.received_invitation_message_textView);
		textViewText.setText(invitation.text);

		// Example: a week invitation for a user who is neither invisible nor premium shows
		// password, email and register and hides reply and delete; a day invitation always shows
		// reply and delete.
		boolean showRegistration = !DataManager.getInstance().isInvisible() && (isWeek || isMonth) && !DataManager.getInstance().isPremiumStatus();
		EditText passwordEditText = (EditText) findViewById(R.id.received_invitation_password_editText);
		passwordEditText.setVisibility(showRegistration ? View.VISIBLE : View.GONE);
		EditText emailEditText = (EditText) findViewById(R.id.received_invitation_email_editText);
		emailEditText.setVisibility(showRegistration ? View.VISIBLE : View.GONE);
		Button registerButton = (Button) findViewById(R.id.received_invitation_register_button);
		registerButton.setVisibility(showRegistration ? View.VISIBLE : View.GONE);
		Button replyButton = (Button) findViewById(R.id.received_invitation_reply_button);
		replyButton.setVisibility(showRegistration ? View.GONE : View.VISIBLE);
		Button deleteButton = (Button) findViewById(R.id.received_invitation_delete_button);
		deleteButton.setVisibility(showRegistration ? View.GONE : View.VISIBLE);

		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		if (ConnectionService.getConnection().isDisconnected())
			DataManager.getInstance().logout();
		else {
			if (DataManager.getInstance().hasOpenInvites())
				DataManager.getInstance().showPaymentActivity(this);
		}

		layout.setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		super.onResume();
		
		// let gift icons fall from above the screen to below it
		for (int i = 0; i < 30; i++)
		{
			final int widthPX = getResources().getDisplayMetrics().widthPixels;
			final int heightPX = getResources().getDisplayMetrics().heightPixels;
			// Each icon is 80 pixels square, and nextInt needs the screen wider than 80 pixels.
			// Example at 1080x1920: x in 0..999, start y in -1919..0, end y in 1920..3839, so each
			// icon enters above the screen and leaves below it.
			final int startX = random.nextInt(widthPX - 80);
			final int startY = -random.nextInt(heightPX);
			final Rect startRect = new Rect(startX, startY, startX + 80, startY + 80);
			final int endY = heightPX + random.nextInt(heightPX);
			final Rect endRect = new Rect(startX, endY, startX + 80, endY + 80);
			
			final ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.gift_animation);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(startRect.right - startRect.left, startRect.bottom - startRect.top));
			
			layout.addView(imageView);
			
			AnimationSet as = new AnimationSet(false);
			// Every icon falls for 8 seconds; speeds differ because start and end heights are
			// random per icon.
			as.setDuration(8000);
			as.setStartOffset(0);

			final TranslateAnimation translate = new TranslateAnimation(
					Animation.ABSOLUTE,
					startRect.left,
					Animation.ABSOLUTE,
					endRect.left,
					Animation.ABSOLUTE,
					startRect.top,
					Animation.ABSOLUTE,
					endRect.top);
			translate.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					layout.removeView(imageView);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			as.addAnimation(translate);

			imageView.startAnimation(as);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Message message = DataManager.getInstance().activeMessage;
		// reply replaces activeMessage with a new draft, so returning here from DialogActivity
		// closes this screen; the same happens if another screen changed or cleared it.
		if (message == null || message != invitation)
			finish();
	}

	public void reply(View view) {
		// The invitation stays in its dialog's message list; only its kind changes before the
		// reply draft replaces activeMessage.
		invitation.kind = 1;
		
		Message message = new Message(
				DataManager.getInstance().ownUserId,
				1,
				invitation.messageId, -1, DataManager.getInstance().ownUsername,
				"", invitation.user, invitation.dialog);
		DataManager.getInstance().activeMessage = message;
		
		final Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("username", message.user.name);
		startActivity(intent);
	}

	public void delete(View view) {
		// Deleting here only sets kind to 1 and closes; the message is not removed from its
		// dialog.
		invitation.kind = 1;
		finish();
	}

	public void register(View view) {
		password = ((EditText) findViewById(R.id.received_invitation_password_editText)).getText().toString().trim();
		email = ((EditText) findViewById(R.id.received_invitation_email_editText)).getText().toString().trim();

		// An empty email is accepted but one or two characters are rejected; the password needs at
		// least four characters, e.g. "abc" fails and "abcd" passes.
		if (email.length() > 0 && email.length() < 3)
			Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
		else if (password.length() < 4)
			Toast.makeText(this, getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
		else {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.registering), true);
			// Set before the request so the registration result is delivered to this screen.
			DataManager.getInstance().chatStateManager.roomStateListener = this;
			ConnectionService.getConnection().heartbeat.setPrePassword(password, email);
		}
	}

	@Override
	public final void onRegistered() {
		DataManager.getInstance().chatStateManager.roomStateListener = null;

		// The password goes into userStatus and the email into sessionToken, then the own username
		// and password are set as logon credentials and saved.
		DataManager.getInstance().userStatus = password;
		DataManager.getInstance().sessionToken = email;
		DataManager.getInstance().setLogonCredentials(DataManager.getInstance().ownUsername, password);
		DataManager.getInstance().saveLogonSettings();

		((EditText) findViewById(R.id.received_invitation_password_editText)).setVisibility(View.GONE);
		((EditText) findViewById(R.id.received_invitation_email_editText)).setVisibility(View.GONE);
		((Button) findViewById(R.id.received_invitation_register_button)).setVisibility(View.GONE);
		((Button) findViewById(R.id.received_invitation_reply_button)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.received_invitation_delete_button)).setVisibility(View.VISIBLE);

		// A failing dismiss is ignored; the stored credentials and button changes above remain.
		try {
			progressDialog.dismiss();
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onRegistrationFailed(String errorMessage) {
		try {
			progressDialog.dismiss();
		} catch (Exception ex) {
		}
		// Clearing the listener lets a later register call set it again, and the fields stay
		// visible for another attempt.
		DataManager.getInstance().chatStateManager.roomStateListener = null;
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart() {
		((MainApplication) getApplication()).trackScreen("ReadInvitationMessageActivity");
		super.onStart();
	}

}
