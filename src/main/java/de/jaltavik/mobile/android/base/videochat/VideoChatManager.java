/*
 * Holds video chat state shared through DataManager: the access token, the available flag the
 * video dating screen sets, and a pending partner and room. connectToRoom builds Twilio
 * ConnectOptions from the token and the non-null local tracks. showInvitation declines at once
 * while available is set; otherwise it shows a dialog. Accepting either stores the join as
 * pending, when refreshUserInfo returns true, or launches the client activity after a short delay.
 * Rejecting, or dismissing the dialog without an answer, sends a decline.
 */
package de.jaltavik.mobile.android.base.videochat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.Video;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.ArrayList;
import java.util.List;

public class VideoChatManager {

	private static final String LOG_TAG = VideoChatManager.class.getName();
	
	/**
	 * accessToken must be set before connectToRoom, which passes it to the ConnectOptions builder.
	 */
	public String	roomName,
			accessToken;
	/**
	 * true while the video dating screen is between onResume and onPause.
	 */
	public boolean available;
	/**
	 * Cleared when an invitation dialog is shown; each dialog keeps its own answered flag.
	 */
	private boolean accepted;
	/**
	 * pendingPartner and pendingRoomName are filled in place of an immediate join when
	 * refreshUserInfo returns true on accept.
	 */
	public User pendingPartner = null;
	public String pendingRoomName = null;

	/**	 
	 *	Connects to the Room with the provided name using the given audio and video tracks.
	 */
	public final Room connectToRoom (String theRoomName, LocalVideoTrack theVideoTrack, LocalAudioTrack theAudioTrack, Room.Listener theRoomListener) {
		// Null tracks are left out, so a missing camera gives a connection with no video track.
		List<LocalVideoTrack> videoTracks = new ArrayList<LocalVideoTrack>();
		if (theVideoTrack != null) {
			videoTracks.add (theVideoTrack);
		}
		List<LocalAudioTrack> audioTracks = new ArrayList<LocalAudioTrack>();
		if (theAudioTrack != null) {
			audioTracks.add (theAudioTrack);
		}
		ConnectOptions connectOptions = new ConnectOptions.Builder (accessToken)
			.roomName (theRoomName)
			.audioTracks (audioTracks)
			.videoTracks (videoTracks)
			.build();
		
		// Returns the Room at once; theRoomListener later receives onConnected or
		// onConnectFailure.
		return Video.connect (MainApplication.getAppContext(), connectOptions, theRoomListener);
	}

	/**
	 * 	Shows a dialog for a received video chat invitation; declines it directly if a video chat is already active.
	 */
	public final void showInvitation (final User user, final String roomName) {
		if (available) {
			sendDecline (user);
		}
		else if (user != null) {
			final Activity activity = DataManager.getInstance().currentActivity;
			AlertDialog.Builder builder = new AlertDialog.Builder (activity);

			LayoutInflater layoutInflater = LayoutInflater.from (activity);
			View inflatedDialogLayout = layoutInflater.inflate (R.layout.videochat_enter_room_dialog, null, false);
			TextView messageView = (TextView) inflatedDialogLayout.findViewById (R.id.textView);
			messageView.setText (DataManager.getInstance().getContext().getString (R.string.video_chat_invitation_received, user.name));
			builder.setView (inflatedDialogLayout);

			accepted = false;
			// A one-element array so the anonymous listeners can change it. Android dismisses the
			// dialog after a button click, and this flag stops the dismiss listener from sending a
			// second decline.
			final boolean[] answered = { false };

			DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
				public final void onClick (DialogInterface dialog, int id) {
					answered[0] = true;
					// A true result holds the join back in the pending fields instead of launching
					// the activity now.
					if (DataManager.getInstance().chatStateManager.refreshUserInfo()) {
						pendingRoomName = roomName;
						pendingPartner = user;
					}
					else {
						joinRoom (user, roomName);
					}
				}
			};

			DialogInterface.OnClickListener rejectListener = new DialogInterface.OnClickListener() {
				public final void onClick (DialogInterface dialog, int id) {
					answered[0] = true;
					sendDecline (user);
				}
			};

			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public final void onDismiss (DialogInterface dialog) {
					if (!answered[0]) {
						answered[0] = true;
						sendDecline (user);
					}
				}
			};

			builder.setPositiveButton (DataManager.getInstance().getContext().getString (R.string.accept), acceptListener);
			builder.setNegativeButton (DataManager.getInstance().getContext().getString (R.string.reject), rejectListener);
			builder.setOnDismissListener (dismissListener);

			builder.show();
		}
	}

	/**
	 * The decline is an empty Message sent to the inviting user over the heartbeat connection.
	 */
	private static void sendDecline (User user) {
		Message message = new Message();
		ConnectionService.getConnection().heartbeat.sendMessage (user, message);
	}

	/**
	 * Starts the client activity 100 ms later through the UI handler. Because it starts from the
	 * application context, FLAG_ACTIVITY_NEW_TASK is required. with_countdown is added only for
	 * users who are not regular users.
	 */
	public final void joinRoom (final User user, final String roomName) {
		DataManager.getInstance().uiHandler.postDelayed (new Runnable() {
			public final void run() {
				Intent intent = new Intent (MainApplication.getAppContext(), TwilioVideoClientActivity.class);
				intent.putExtra ("room_name", roomName);
				intent.putExtra ("partner_name", user.name);
				if (!DataManager.getInstance().isRegularUser()) intent.putExtra ("with_countdown", "true");
				intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				MainApplication.getAppContext().startActivity (intent);
			}
		}, 100L);
	}

}
