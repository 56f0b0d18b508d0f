/*
 * Runs a one-to-one video dating session. onResume sets up call audio and the front camera
 * preview, then asks the heartbeat connection to enter video dating. The server's room assignment
 * arrives through notifyVideoDatingRoom, which connects through VideoChatManager and takes the
 * first remote participant as partner, drawing its video into partnerContainer. The next button
 * either leaves the current room and asks for another date, or, while a room is still open, sets
 * nextPending so that onDisconnected sends that request once the old room is gone. When the intent
 * carries with_countdown, a CountdownThread shares remainingSeconds with the activity under the
 * activity's monitor.
 */
package de.jaltavik.mobile.android.base.videochat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.twilio.video.AudioTrack;
import com.twilio.video.CameraCapturer;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import de.jaltavik.mobile.android.base.BecomeInhabitantFragmentActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.util.Iterator;
import java.util.List;

public class TwilioVideoDatingActivity extends Activity implements EventDispatcher.ErrorListener {

	static final String TAG = TwilioVideoDatingActivity.class.getName();
	private CameraCapturer cameraCapturer;
	private LocalVideoTrack localVideoTrack;
	private LocalAudioTrack localAudioTrack;

	private AudioManager audioManager;
	/**
	 * Mode saved by setAudioMode(true) so that setAudioMode(false) can restore it; it stays
	 * MODE_INVALID until the first resume.
	 */
	private int previousAudioMode = AudioManager.MODE_INVALID;

	/**
	 * Room returned by connectToRoom; clearRoom, onConnectFailure and onDisconnected set it back
	 * to null.
	 */
	Room room;
	/**
	 * The remote participant taken as partner for the current room; while it is non-null, any
	 * later participant is not attached.
	 */
	Participant partner;
	VideoView	previewContainer,
			partnerContainer;
	TextView statusText;
	ProgressBar progressBar;
	Button nextButton;
	ImageButton ignoreButton;

	private TextView	partnerNameView,
				guestDescriptionView;
	private TextView durationView;
	private Button becomeInhabitantButton;
	
	/**
	 * connecting is true from the enter request until onPause, and next uses it to choose its
	 * path. nextPending holds back the next-date request until onDisconnected fires for the room
	 * being left.
	 */
	boolean	connecting = false,
			withCountdown,
			nextPending = false;
	CountdownThread countdownThread;
	/**
	 * Seconds left in a guest countdown; every write to it, from the room listener or the
	 * CountdownThread, happens inside synchronized on the activity.
	 */
	int remainingSeconds;
	
	private VideoChatManager videoChatManager;
	private String roomName;
	private int partnerId;
	/**
	 * Comes from the intent, is replaced by notifyVideoDatingRoom and is reset to "" by clearRoom;
	 * CountdownThread compares its guest name against it.
	 */
	String	partnerName;
	
	/**
	 * Binds the views and hides every control that belongs to a partner until one connects. Only
	 * the presence of the with_countdown extra matters, not its value.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.video_dating);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		previewContainer = (VideoView) findViewById (R.id.videodating_previewContainer);
		partnerContainer = (VideoView) findViewById (R.id.videodating_partnerContainer);
		statusText = (TextView) findViewById (R.id.videodating_textView);
		progressBar = (ProgressBar) findViewById (R.id.videodating_progressBar);
		guestDescriptionView = (TextView) findViewById (R.id.videodating_guest_descriptionView);
		guestDescriptionView.setVisibility (View.INVISIBLE);
		becomeInhabitantButton = (Button) findViewById (R.id.videodating_become_inhabitantButton);
		becomeInhabitantButton.setVisibility (View.INVISIBLE);
		durationView = (TextView) findViewById (R.id.videodating_durationView);
		durationView.setVisibility (View.INVISIBLE);
		ignoreButton = (ImageButton) findViewById (R.id.videodating_ignore_button);
		ignoreButton.setVisibility(View.INVISIBLE);

		nextButton = (Button) findViewById (R.id.videodating_nextButton);
		nextButton.setVisibility (View.GONE);
		partnerNameView = (TextView) findViewById (R.id.videodating_partnerName);
		partnerNameView.setVisibility (View.INVISIBLE);

		// The hardware volume keys then adjust the voice-call stream, the same stream setAudioMode
		// asks focus for.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		roomName = getIntent().getStringExtra ("room_name");
		partnerName = getIntent().getStringExtra ("partner_name");
		String countdownParam = getIntent().getStringExtra ("with_countdown");
		withCountdown = countdownParam != null;
		
		videoChatManager = DataManager.getInstance().getVideoChatManager();
	}

	/**
	 * Registers as error listener only once; the contains check stops duplicates across repeated
	 * resumes. Setting available makes VideoChatManager.showInvitation decline any incoming
	 * invitation while this screen is active.
	 */
	@Override
	protected void onResume() {
		super.onResume ();

		DataManager.getInstance().showPaymentActivity (this);

		EventDispatcher chatStateManager = DataManager.getInstance().chatStateManager;
		if (!chatStateManager.errorListeners.contains (this))
			chatStateManager.errorListeners.add (this);

		DataManager.getInstance().getVideoChatManager().available = true;

		((LinearLayout) findViewById (R.id.videodating_mainLayout)).setBackgroundDrawable (DataManager.getInstance().getBackdropDrawable (getResources(), this));
		setAudioMode (true);

		// localVideoTrack is null on the first resume and after every onPause, so each resume
		// shows the connecting status and sends enterVideoDating.
		if (this.localVideoTrack == null) {
			connecting = true;
			int voteCounter = DataManager.getInstance().voteCounter,
					senderColor = DataManager.getInstance().senderColor,
					rankCounter = DataManager.getInstance().rankCounter;

			statusText.setText (getString (R.string.connecting) + " ...");
			ConnectionService.getConnection().heartbeat.enterVideoDating (voteCounter, senderColor, rankCounter);
		}

		// New tracks are created on each resume. The preview is mirrored so the user sees the
		// front camera like a mirror, and LocalVideoTrack.create may return null, which skips the
		// preview.
		this.localAudioTrack = LocalAudioTrack.create (this, true);
		this.cameraCapturer = new CameraCapturer ( this, CameraCapturer.CameraSource.FRONT_CAMERA);
		this.localVideoTrack = LocalVideoTrack.create (this, true, this.cameraCapturer);
		if (this.localVideoTrack != null) {
			// show the local camera image in the preview container
			this.previewContainer.setVisibility (View.VISIBLE);
			this.previewContainer.setMirror (true);
			this.localVideoTrack.addRenderer (this.previewContainer);
		}

	}

	/**
	 * Reverses onResume. It unregisters the error listener, restores audio, stops and releases the
	 * camera track, disconnects the room, shows the closed state, marks video chat unavailable and
	 * tells the server the user left.
	 */
	@Override
	protected void onPause () {
		super.onPause ();
		DataManager.getInstance().chatStateManager.errorListeners.remove (this);

		setAudioMode (false);
		if (this.cameraCapturer != null) {
			this.cameraCapturer.stopCapture();
		}
		if (this.localVideoTrack != null) {
			this.localVideoTrack.removeRenderer (this.previewContainer);
			this.localVideoTrack.release();
			this.localVideoTrack = null;
		}
		if (this.localAudioTrack != null) {
			this.localAudioTrack.enable (false);
		}

		clearRoom ("onPause");
		this.progressBar.setVisibility (View.INVISIBLE);

		partnerContainer.setVisibility (View.INVISIBLE);
		statusText.setText (getString (R.string.video_chat_connection_closed));
		nextButton.setVisibility(View.VISIBLE);
		partnerNameView.setText ("");
		durationView.setVisibility (View.INVISIBLE);
		if (countdownThread != null) countdownThread.stopCountdown();
		DataManager.getInstance().getVideoChatManager().available = false;

		// connecting is cleared before the room's onDisconnected arrives, so that callback
		// finishes the activity instead of waiting for another date.
		this.connecting = false;
		ConnectionService.getConnection().heartbeat.leaveVideoDating();
		if (this.room == null) finish(); // onDisconnect will not be called ...
	}

	/**
	 * Finishing the activity leads to onPause, which does the teardown.
	 */
	public void cancel (View theView) {
		finish();
	}

	/**
	 * Resets the partner area and stops the countdown, then takes one of three paths. While
	 * connecting with an open room, it sets nextPending and disconnects. While connecting with no
	 * room, it sends nextVideoDate at once. When not connecting, it clears the room and enters
	 * video dating again.
	 */
	public void next (View theView) {
		nextButton.setVisibility (View.GONE);
		progressBar.setVisibility (View.VISIBLE);
		partnerContainer.setVisibility (View.INVISIBLE);
		guestDescriptionView.setText (getString (R.string.video_chat_guest_description));
		guestDescriptionView.setVisibility (View.INVISIBLE);
		becomeInhabitantButton.setVisibility (View.INVISIBLE);
		durationView.setVisibility (View.INVISIBLE);
		partnerNameView.setText ("");
		if (countdownThread != null) countdownThread.stopCountdown();

		int voteCounter = DataManager.getInstance().voteCounter,
				senderColor = DataManager.getInstance().senderColor,
				rankCounter = DataManager.getInstance().rankCounter;

		if (connecting) {
            if (this.room != null) {
                // nextPending must be set before clearRoom disconnects, because onDisconnected
                // reads it to decide whether to ask for the next date.
                this.nextPending = true;
                clearRoom ("next");
            }
            else {
                statusText.setText (getString (R.string.connecting) + " ...");
                ConnectionService.getConnection().heartbeat.nextVideoDate (voteCounter, senderColor, rankCounter);
            }
        }
		else {
			clearRoom ("next");
            this.connecting = true;
			statusText.setText (getString (R.string.connecting) + " ...");
			ConnectionService.getConnection().heartbeat.enterVideoDating (voteCounter, senderColor, rankCounter);
		}
	}

	/**
	 * Detaches the partner's renderers, disconnects the room and hides the ignore button. When
	 * partner and room are already null, the only effect is hiding the button.
	 */
	private void clearRoom (String theSource) {
		if (partner != null) {
			new StringBuilder("clear(").append(theSource).append("): removing partner");
			detachParticipant (partner);
			partner = null;
			// Resetting partnerName makes a running CountdownThread's name check fail, so the
			// guest offer is not shown for a partner who is gone.
			partnerName = "";
		}

		if (this.room != null) {
			new StringBuilder("clear(").append(theSource).append("): disconnecting from room");
			// room is nulled at once; the listener's onDisconnected sets it to null again when the
			// disconnect completes.
			this.room.disconnect();
			this.room = null;
		}
		else {
			new StringBuilder("clear(").append(theSource).append("): room is already null !");
		}

		ignoreButton.setVisibility (View.INVISIBLE);
	}

	/**
	 * Posted with runOnUiThread because the Room listener callbacks call it. It removes
	 * partnerContainer from each of the participant's video tracks so they stop drawing into the
	 * shared partner view.
	 */
	private void detachParticipant (final Participant participant) {
		runOnUiThread (new Runnable() {
			public final void run() {
				List<VideoTrack> videoTracks = participant.getVideoTracks();
				if (videoTracks != null && videoTracks.size() > 0) {
					new StringBuilder("removeParticipant: Participant ").append(participant.getIdentity()).append(" has ").append(videoTracks.size()).append(" tracks.");
					for (VideoTrack videoTrack : videoTracks) {
						videoTrack.removeRenderer (partnerContainer);
					}
				}
				new StringBuilder("removeParticipant: Participant ").append(participant.getIdentity()).append(" left.");
			}
		});
	}

	/**
	 * With true, it saves the current mode, takes voice-call audio focus, enters
	 * MODE_IN_COMMUNICATION and routes audio to the speaker; with false, it reverses these steps.
	 * Calls must alternate as resume and pause do, because a second true call would save
	 * MODE_IN_COMMUNICATION as the mode to restore.
	 */
	private void setAudioMode (boolean useSpeaker) {
		if (audioManager != null) {
			if (useSpeaker) {
				// save the current mode ...
				previousAudioMode = audioManager.getMode();
				// ... and request control
				audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setSpeakerphoneOn(true);
			}
			else {
				// restore the previous state
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(previousAudioMode);
				audioManager.abandonAudioFocus(null);
			}
		}
	}

	/**
	 * Handler for the button that the countdown shows when a guest's time runs out.
	 */
	public void becomeInhabitant (View theView) {
		startActivity (new Intent (this, BecomeInhabitantFragmentActivity.class));
	}

	/**
	 * Final release of the tracks; after onPause the video track is already null, so usually only
	 * the audio track is released here.
	 */
	@Override
	protected void onDestroy() {
		if (this.localAudioTrack != null) {
			this.localAudioTrack.release();
		}
		if (this.localVideoTrack != null) {
			this.localVideoTrack.release();
		}
		super.onDestroy();
	}

	/**
	 * Toggles the ignore status for partnerName and reports that name with partnerId, the values
	 * stored by the latest notifyVideoDatingRoom, before leaving the screen.
	 */
	public void ignore (View ignoreButton) {
		DataManager.getInstance().toggleIgnoreStatus (partnerName);
		ConnectionService.getConnection().heartbeat.reportUser (partnerName, partnerId);
		finish();
	}

	@Override
	public final void notifyPartnerLeft() {
		// ignore the event if we are not viewing the chat room
		if (partnerContainer.getVisibility() != View.VISIBLE) return;
		// showConnectionClosed is only posted to the UI thread, while clearRoom runs at once on
		// the caller's thread.
		showConnectionClosed();
		clearRoom ("notifyVideoDatingPartnerLeft");
	}

	/**
	 * Called when the server assigns a room. It stores the partner's details and connects with the
	 * current local tracks; a null video track means no video is published.
	 */
	@Override
	public final void notifyVideoDatingRoom (String theRoomName, String userName, int userId) {
		new StringBuilder("notifyVideoDatingRoom: userName(").append(userName).append(") and id(").append(userId).append(") in room(").append(theRoomName).append(")");
		this.roomName = theRoomName;
		this.partnerName = userName;
		this.partnerId = userId;
        partnerNameView.setText (userName);
		this.room = videoChatManager.connectToRoom (theRoomName, this.localVideoTrack, this.localAudioTrack, new Room.Listener() {
			@Override
			public final void onConnected (Room room) {
				new StringBuilder("Room.Listener.onConnected: Connected to ").append(room.getName());
				// The ignore button appears only later, once a video track from the partner
				// arrives.
				TwilioVideoDatingActivity.this.setTitle (room.getName());

				List<Participant> participants = room.getParticipants();
				new StringBuilder("Room.Listener.onConnected: ").append(participants.size()).append(" are already in room");
				// only the first participant already in the room is taken as partner
				Iterator<Participant> iterator = participants.iterator();
				if (iterator.hasNext()) {
					Participant participant = iterator.next();
					new StringBuilder("Room.Listener.onConnected: adding participant(").append(participant.getIdentity()).append(")");
					if (partner != null) {
						new StringBuilder("Multiple participants are not currently support in this UI, Participant ").append(participant.getIdentity()).append(" rejected");
					}
					else {
						new StringBuilder("Participant ").append(participant.getIdentity()).append(" joined");
						partner = participant;
						participant.setListener (new Participant.Listener() {
							@Override
							public final void onAudioTrackAdded (Participant participant, AudioTrack audioTrack) {
							}

							@Override
							public final void onAudioTrackRemoved (Participant participant, AudioTrack audioTrack) {
							}

							@Override
							public final void onAudioTrackEnabled (Participant participant, AudioTrack audioTrack) {
							}

							@Override
							public final void onAudioTrackDisabled (Participant participant, AudioTrack audioTrack) {
							}

							@Override
							public final void onVideoTrackAdded (Participant participant, VideoTrack videoTrack) {
								partnerContainer.setMirror (false);
								videoTrack.addRenderer (partnerContainer);
								ignoreButton.setVisibility (View.VISIBLE);
							}

							@Override
							public final void onVideoTrackRemoved (Participant participant, VideoTrack videoTrack) {
								videoTrack.removeRenderer (partnerContainer);
							}

							@Override
							public final void onVideoTrackEnabled (Participant participant, VideoTrack videoTrack) {
							}

							@Override
							public final void onVideoTrackDisabled (Participant participant, VideoTrack videoTrack) {
							}
						});
						runOnUiThread (new Runnable() {
							@Override
							public final void run() {
								TwilioVideoDatingActivity.this.partnerContainer.setVisibility (View.VISIBLE);
								TwilioVideoDatingActivity.this.progressBar.setVisibility (View.INVISIBLE);
							}
						});

						// The countdown starts from DataManager.retryLimit seconds; with 300, the
						// first tick after one second shows 4:59.
						if (withCountdown) {
							synchronized (TwilioVideoDatingActivity.this) {
								remainingSeconds = DataManager.getInstance().retryLimit;
							}
							countdownThread = new CountdownThread (partnerName);
							countdownThread.start();
							new StringBuilder("started updateThread for guest, max duration is ").append(remainingSeconds).append(" seconds.");
						}
					}
				}
                // Next is offered as soon as the connection exists, even if no one else is in the
                // room yet.
                nextButton.setVisibility (View.VISIBLE);
			}

			@Override
			public final void onConnectFailure (Room room, TwilioException e) {
				// Clears the room and shows the closed state, so the next button can be used to
				// try again.
				TwilioVideoDatingActivity.this.room = null;
				showConnectionClosed();
			}

			@Override
			public final void onDisconnected (Room room, TwilioException e) {
				new StringBuilder("Room.Listener.onDisconnected: Disconnected from ").append(room.getName());
				TwilioVideoDatingActivity.this.room = null;
				if (nextPending) {
					nextPending = false;
					TwilioVideoDatingActivity.this.statusText.setText (getString (R.string.connecting) + " ...");
					int voteCounter = DataManager.getInstance().voteCounter,
							senderColor = DataManager.getInstance().senderColor,
							rankCounter = DataManager.getInstance().rankCounter;
					ConnectionService.getConnection().heartbeat.nextVideoDate (voteCounter, senderColor, rankCounter);
				}
				else if (!connecting) finish(); // if we disconnect, we finish this activity
			}

			@Override
			public final void onParticipantConnected (Room room, Participant participant) {
				new StringBuilder("Room.Listener.onParticipantConnected: ").append(participant.getIdentity());
				if (partner != null) {
					new StringBuilder("Multiple participants are not currently support in this UI, Participant ").append(participant.getIdentity()).append(" rejected");
				}
				else {
					new StringBuilder("Participant ").append(participant.getIdentity()).append(" joined");
					partner = participant;
					participant.setListener (new Participant.Listener() {
						@Override
						public final void onAudioTrackAdded (Participant participant, AudioTrack audioTrack) {
						}

						@Override
						public final void onAudioTrackRemoved (Participant participant, AudioTrack audioTrack) {
						}

						@Override
						public final void onAudioTrackEnabled (Participant participant, AudioTrack audioTrack) {
						}

						@Override
						public final void onAudioTrackDisabled (Participant participant, AudioTrack audioTrack) {
						}

						@Override
						public final void onVideoTrackAdded (Participant participant, VideoTrack videoTrack) {
							partnerContainer.setMirror (false);
							videoTrack.addRenderer (partnerContainer);
							ignoreButton.setVisibility (View.VISIBLE);
						}

						@Override
						public final void onVideoTrackRemoved (Participant participant, VideoTrack videoTrack) {
							videoTrack.removeRenderer (partnerContainer);
						}

						@Override
						public final void onVideoTrackEnabled (Participant participant, VideoTrack videoTrack) {
						}

						@Override
						public final void onVideoTrackDisabled (Participant participant, VideoTrack videoTrack) {
						}
					});
					runOnUiThread (new Runnable() {
						@Override
						public final void run() {
							TwilioVideoDatingActivity.this.partnerContainer.setVisibility (View.VISIBLE);
							TwilioVideoDatingActivity.this.progressBar.setVisibility (View.INVISIBLE);
						}
					});
					if (withCountdown) {
						synchronized (TwilioVideoDatingActivity.this) {
							remainingSeconds = DataManager.getInstance().retryLimit;
						}
						countdownThread = new CountdownThread (partnerName);
						countdownThread.start();
						new StringBuilder("started updateThread for guest, max duration is ").append(remainingSeconds).append(" seconds.");
					}
				}
			}

			@Override
			public final void onParticipantDisconnected (Room room, Participant participant) {
				new StringBuilder("Room.Listener.onParticipantDisconnected: ").append(participant.getIdentity());
				detachParticipant (participant);
				showConnectionClosed();
			}

			@Override
			public final void onRecordingStarted (Room room) {
				new StringBuilder("Room.Listener.onRecordingStarted: recording on ").append(room.getName());
			}

			@Override
			public final void onRecordingStopped (Room room) {
				new StringBuilder("Room.Listener.onRecordingStarted: stopped recording on ").append(room.getName());
			}

		});
	}

	/**
	 * Ticks once a second, lowering the shared remainingSeconds under the activity's lock and
	 * posting an m:ss display. When time runs out, it shows the guest offer only if the current
	 * partner is still the guest it was started for. stopCountdown clears running, which ends the
	 * loop at the next tick, and blanks the display.
	 */
	private final class CountdownThread extends Thread {
		/**
		 * volatile because the thread's loop and the runnables it posts to the UI thread both read
		 * it.
		 */
		private volatile boolean running = true;

		private String guestName;
		
		public CountdownThread (String theGuestName) {
			guestName = theGuestName;
		}
		
		public final void stopCountdown() {
			this.running = false;
			runOnUiThread (new Runnable() {
				@Override
				public final void run() {
					durationView.setText ("");
				}
			});
		}		

		@Override
		public final void run() {
			// An exception, including an interrupt during sleep, is swallowed, and the loop keeps
			// going while running is true.
			do {
				try {
					sleep (1000);
					synchronized (TwilioVideoDatingActivity.this) {
					// Checked inside the lock after the sleep, so a stop during the sleep prevents
					// one more decrement.
					if (!running) break;
					remainingSeconds--;
					// Runs down to -1 before ending. Starting from 2, the display shows 0:01, then
					// 0:00, and the third tick ends the countdown.
					if (remainingSeconds < 0) {
						remainingSeconds = 0;
						running = false;
						if (guestName.equalsIgnoreCase (partnerName)) {
							runOnUiThread (new Runnable() {

								@Override
								public final void run () {
									guestDescriptionView.setText (getString (R.string.video_chat_guest_description));
									guestDescriptionView.setVisibility (View.VISIBLE);
									becomeInhabitantButton.setVisibility (View.VISIBLE);
									progressBar.setVisibility (View.INVISIBLE);
									showConnectionClosed();
								}
							});
						}
					}
					else {
						if (running) {
							final int minutes = remainingSeconds / 60;
							final int seconds = remainingSeconds % 60;
							runOnUiThread (new Runnable() {
								@Override
								public final void run() {
									// Checked again because stopCountdown may run between posting
									// this runnable and running it.
									if (!running) return;
									durationView.setVisibility (View.VISIBLE);
									// Seconds are padded to two digits; 65 remaining shows as
									// 1:05.
									durationView.setText (new StringBuilder().append(minutes).append (":").append (seconds < 10 ? "0" : "").append(seconds).toString());
								}
							});
						}
					}
					}
				}
				catch (Exception e) {
					// ignored
				}
			} while (running);
		}
	}

	/**
	 * Posted to the UI thread so the countdown thread and the room callbacks can call it. It
	 * returns the partner area to the closed state and stops any countdown.
	 */
	public final void showConnectionClosed() {
		runOnUiThread (new Runnable() {
			public final void run() {
				progressBar.setVisibility (View.INVISIBLE);
				partnerContainer.setVisibility (View.INVISIBLE);
				statusText.setText (getString (R.string.video_chat_connection_closed));
				nextButton.setVisibility(View.VISIBLE);
				partnerNameView.setText ("");
				durationView.setVisibility (View.INVISIBLE);
				if (countdownThread != null) countdownThread.stopCountdown();
			}
		});
	}

}
