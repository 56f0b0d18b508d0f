/*
 * Shows a received friend invitation taken from DataManager.activeMessage and lets the user
 * accept, reject, reply or delete it. Whether the sender is in blockedUsers decides the buttons:
 * accept and reject for others, reply and delete for blocked senders. Every action sets the
 * invitation's kind to 1 and removes it from its Dialog2, calling deleteMessage when at most one
 * entry is left; accept and reject also send the answer through acceptBuddyNew2.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class ReadBuddyInvitationActivity extends Activity {

	private static final String TAG = ReadBuddyInvitationActivity.class.getName();

	/**
	 * Read once in onCreate, which needs activeMessage set with a user because
	 * invitation.user.name is used straight away.
	 */
	private Message invitation;

	private Button acceptButton;
	private Button rejectButton;
	private Button replyButton;
	private Button deleteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_buddy_invitation);

		this.invitation = DataManager.getInstance().activeMessage;

		TextView textView1 = (TextView) findViewById(R.id.received_invitation_header_explanation);
		textView1.setText(getString(R.string.friend_invitation_text, invitation.user.name));

		acceptButton = (Button) findViewById(R.id.received_invitation_accept_button);
		rejectButton = (Button) findViewById(R.id.received_invitation_reject_button);
		replyButton = (Button) findViewById(R.id.received_invitation_reply_button);
		deleteButton = (Button) findViewById(R.id.received_invitation_delete_button);

		final boolean isBlocked = DataManager.getInstance().blockedUsers.contains(invitation.user.id);
		acceptButton.setVisibility(isBlocked ? View.GONE : View.VISIBLE);
		rejectButton.setVisibility(isBlocked ? View.GONE : View.VISIBLE);
		replyButton.setVisibility(isBlocked ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(isBlocked ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		if (ConnectionService.getConnection().isDisconnected())
			DataManager.getInstance().logout();
		else {
			// While connected, hasOpenInvites decides whether showPaymentActivity is called from
			// this screen.
			if (DataManager.getInstance().hasOpenInvites())
				DataManager.getInstance().showPaymentActivity(this);
		}

		((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		super.onResume();
	}

	public void accept(View view) {
		// Accepting needs isInvisible or isPremiumStatus; otherwise the advantages screen opens
		// and the invitation stays in place.
		if (DataManager.getInstance().isInvisible() || DataManager.getInstance().isPremiumStatus()) {
			ConnectionService.getConnection().heartbeat.acceptBuddyNew2(DataManager.getInstance().ownUsername, invitation.user.name, true);

			invitation.kind = 1;
			final Dialog2 dialog = invitation.dialog;
			dialog.messages.remove(invitation);
			// Example: a dialog holding the invitation and one other message drops to one entry,
			// so deleteMessage is called; with two entries left it is not.
			if (dialog.messages.size() <= 1)
				DataManager.getInstance().deleteMessage(invitation);

			finish();
		} else
			DataManager.getInstance().openAdvantages(R.string.Advantage_BuddyInvitation, this);
	}

	public void reject(View view) {
		// Rejecting needs no status check and sends false as the answer.
		ConnectionService.getConnection().heartbeat.acceptBuddyNew2(DataManager.getInstance().ownUsername, invitation.user.name, false);

		invitation.kind = 1;
		final Dialog2 dialog = invitation.dialog;
		dialog.messages.remove(invitation);
		if (dialog.messages.size() <= 1)
			DataManager.getInstance().deleteMessage(invitation);

		finish();
	}

	public void reply(View view) {
		invitation.kind = 1;
		final Dialog2 dialog = invitation.dialog;
		dialog.messages.remove(invitation);
		if (dialog.messages.size() <= 1)
			DataManager.getInstance().deleteMessage(invitation);

		// The reply draft copies the invitation's messageId, user and dialog with empty text and
		// becomes activeMessage before DialogActivity starts with the sender's name as the
		// "username" extra.
		Message message = new Message(
				DataManager.getInstance().ownUserId,
				1,
				invitation.messageId, -1, DataManager.getInstance().ownUsername,
				"", invitation.user, invitation.dialog);
		DataManager.getInstance().activeMessage = message;

		final Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("username", invitation.user.name);
		// Unlike the other actions, reply does not finish, so this screen stays beneath
		// DialogActivity.
		startActivity(intent);
	}

	public void delete(View view) {
		invitation.kind = 1;
		final Dialog2 dialog = invitation.dialog;
		dialog.messages.remove(invitation);
		if (dialog.messages.size() <= 1)
			DataManager.getInstance().deleteMessage(invitation);

		finish();
	}

	@Override
	public void onStart() {
		((MainApplication) getApplication()).trackScreen("ReadBuddyInvitationActivity");
		super.onStart();
	}

}
