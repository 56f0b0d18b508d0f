/*
 * Shows a game invitation from DataManager.activeMessage with its text and an icon chosen by its
 * count, and lets the user go to the game table or delete it. Both actions set kind to 1, remove
 * the message from its Dialog2 and call deleteMessage once at most one entry remains; toGameTable
 * also updates drawer badges with the count.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class ReadGameInvitationMessageActivity extends Activity {

	private static final String TAG = ReadGameInvitationMessageActivity.class.getName();

	private Message invitation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_game_invitation);

		invitation = DataManager.getInstance().activeMessage;

		TextView gameTextView = (TextView) findViewById(R.id.received_game_invitation_text);
		gameTextView.setText(invitation.text);

		ImageView gameImageView = (ImageView) findViewById(R.id.received_game_invitation_icon);
		// Counts 1, 3, 4, 7, 9 and 11 each pick a drawable; any other count keeps -1, which hides
		// the icon.
		int resId = -1;
		if (invitation.count == 4)
			resId = R.drawable.icon_playknobel;
		else if (invitation.count == 3)
			resId = R.drawable.icon_playcanasta;
		else if (invitation.count == 7)
			resId = R.drawable.bg_icon_playbackgammon;
		else if (invitation.count == 9)
			resId = R.drawable.maumau_icon_playmaumau;
		else if (invitation.count == 11)
			resId = R.drawable.holdemicon;
		else if (invitation.count == 1)
			resId = R.drawable.icon_playskat;
		if (resId >= 0) {
			gameImageView.setBackgroundResource(resId);
			gameImageView.setVisibility(View.VISIBLE);
		} else
			gameImageView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		DataManager.getInstance().setCurrentActivity(this);

		// A lost connection logs out; otherwise open invites lead to showPaymentActivity.
		if (ConnectionService.getConnection().isDisconnected())
			DataManager.getInstance().logout();
		else {
			if (DataManager.getInstance().hasOpenInvites())
				DataManager.getInstance().showPaymentActivity(this);
		}

		((LinearLayout)findViewById(R.id.linearLayout1)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));
		super.onResume();
	}

	public void toGameTable(View view) {
		invitation.kind = 1;
		final Dialog2 dialog = invitation.dialog;
		dialog.messages.remove(invitation);
		if (dialog.messages.size() <= 1)
			DataManager.getInstance().deleteMessage(invitation);

		// finish() only schedules closing, so the badge update below still runs with the
		// invitation's count.
		finish();

		DataManager.getInstance().updateDrawerBadges(invitation.count);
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
		((MainApplication) getApplication()).trackScreen("ReadGameInvitationMessageActivity");
		super.onStart();
	}

}
