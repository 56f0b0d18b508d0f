/*
 * Runs a one-to-one video call in a Twilio room. On resume it claims voice-call audio and creates
 * local audio and camera tracks, showing the camera in the preview view. When the selection
 * listener registered in onResume calls connectToRoom, it joins the room with those tracks and
 * takes the first remote participant as the partner, whose video goes to the partner view. With a
 * countdown requested, a background thread ticks once a second until the limit runs out or the
 * partner leaves, then ends the call. Pausing, call end and room failure all go through
 * releaseResources, which frees the camera, video track, partner and room.
 */
package de.jaltavik.mobile.android.base.videochat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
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

import java.util.List;

import org.webrtc.EglRenderer;

/**
 * Implements the listener interface so it can be told to connect to a room or that room entry was
 * rejected; it is registered in onResume and removed in onPause.
 */
public class TwilioVideoClientActivity extends Activity implements EventDispatcher.SelectionListener {

	/**
	 * Log tag: the fully qualified class name.
	 */
	static final String TAG = TwilioVideoClientActivity.class.getName();

    // views
    VideoView partnerView;
    /**
     * Shows this device's own front camera, mirrored, while its video track exists.
     */
    private VideoView previewView;
    private TextView statusTextView;
	ProgressBar progressBar;
    Button becomeInhabitantButton;
    TextView guestDescriptionView;
    TextView durationView;
    ImageButton ignoreButton;
    private ImageButton muteButton;

    /**
     * Null only if the system gives no audio service; configureAudio checks for that and only
     * logs.
     */
    private AudioManager audioManager;
    /**
     * MODE_INVALID marks that no mode is saved. Any other value is the mode that was active before
     * the call, restored when audio is released.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;

    /**
     * Identity sent with the cancel, ignore and report calls; it comes from the launching intent.
     */
    private String partnerName;
    /**
     * True when the intent carries any "with_countdown" extra, whatever its value.
     */
    boolean withCountdown;
    /**
     * Seconds left in a countdown call. The countdown thread writes it, and so does the room
     * callback for a departing participant. Decrements and that callback's write hold the
     * activity's lock.
     */
    volatile int maxDuration;
    /**
     * Started once for each accepted partner when withCountdown is set; it ends by itself when
     * maxDuration drops below zero.
     */
    Thread updateThread;


    // Twilio Video
	private VideoChatManager roomConnector;
	/**
	 * Set by connectToRoom. Cleared by onDisconnected or releaseResources, so a room that already
	 * reported disconnection is not disconnected again.
	 */
	Room room;
	private String roomName;
	/**
	 * The single remote participant shown. Any later participant is turned away while this is set.
	 */
	Participant partner;
	
	// Local participant's video-related variables.
	private CameraCapturer cameraCapturer;
	/**
	 * Kept across pause and resume. onResume creates it only when it is null, and it is released
	 * only in onDestroy.
	 */
	private LocalAudioTrack localAudioTrack;
	/**
	 * Recreated on each resume that sets up tracks, because releaseResources releases it and
	 * clears it on pause.
	 */
	private LocalVideoTrack localVideoTrack;
	/**
	 * Registered in onResume and unregistered in onPause, so the two calls must stay paired.
	 */
	private BroadcastReceiver headsetReceiver = new HeadsetReceiver();


    // base stuff
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras read: "room_name" is required, "partner_name" is optional, and "with_countdown"
        // is checked only for presence.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videochat);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        previewView = (VideoView) findViewById(R.id.videochat_previewContainer);
        partnerView = (VideoView) findViewById(R.id.videochat_partnerContainer);
		statusTextView = (TextView) findViewById(R.id.videochat_textView);
		progressBar = (ProgressBar) findViewById(R.id.videochat_progressBar);
		guestDescriptionView = (TextView) findViewById(R.id.videochat_guest_descriptionView);
		guestDescriptionView.setVisibility(View.INVISIBLE);
        becomeInhabitantButton = (Button) findViewById(R.id.videochat_become_inhabitantButton);
		becomeInhabitantButton.setVisibility(View.INVISIBLE);
        durationView = (TextView) findViewById(R.id.videochat_durationView);
        durationView.setVisibility(View.INVISIBLE);
		ignoreButton = (ImageButton) findViewById(R.id.videochat_ignore_button);
        ignoreButton.setVisibility(View.INVISIBLE);
        muteButton = (ImageButton) findViewById(R.id.videochat_mute_button);

        // Enable changing the volume using the up/down keys during a conversation
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		roomName = getIntent().getStringExtra("room_name");
        partnerName = getIntent().getStringExtra("partner_name");
        withCountdown = getIntent().getStringExtra("with_countdown") != null;
		// The manager that performs the actual room connection in connectToRoom.
		roomConnector = DataManager.getInstance().getVideoChatManager();

        // A null or empty room name ends the activity, because connectToRoom would have no room to
        // join.
        if (roomName == null || roomName.length() == 0) {
			Log.d(TAG, "onCreate: roomName(" + roomName + ")");
            finish();
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Done before any track is created. availability is also set here and cleared again in
        // onPause.
        DataManager.getInstance().showPaymentActivity(this);
        DataManager.getInstance().chatStateManager.addSelectionListener(this);
        ((LinearLayout)findViewById(R.id.videochat_mainLayout)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(getResources(), this));

        // Switches to communication mode and picks speaker or headset before the microphone track
        // is created.
        configureAudio(true);
        DataManager.getInstance().getVideoChatManager().available = true;
        // Track setup runs when no video track is held, or when an audio track already exists.
        if (localVideoTrack == null || localAudioTrack != null) {
            /*
        		* Create an audio track for the local participant.
        		*/
            if (localAudioTrack == null) {
                // Reused when it survived an earlier pause; it is created enabled.
                localAudioTrack = LocalAudioTrack.create(this, true);
            }
            /*
            * Create a video track with a camera capturer for the local participant.
            */
            cameraCapturer = new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA);
            // Uses a new capturer and track, because onPause stopped and dropped the earlier ones.
            // Preview is attached only if creation returned a track.
            localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer);
            if (localVideoTrack != null) {
                previewView.setVisibility(View.VISIBLE);
                previewView.setMirror(true);
                localVideoTrack.addRenderer(previewView);
            }

            // Sent each time track setup runs in onResume.
            ConnectionService.getConnection().heartbeat.sendRefreshPayment();
        }
        // Each headset plug or unplug re-runs configureAudio to move audio between speaker and
        // headset.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Undoes the registration from onResume. Unregistering a receiver that is not registered
        // throws, so onPause must match onResume.
        unregisterReceiver(headsetReceiver);
        DataManager.getInstance().chatStateManager.removeSelectionListener(this);
        configureAudio(false);
        // Leaving the screen ends the call: camera, video track, partner and room are all dropped.
        // The audio track is kept for the next resume.
        releaseResources("onPause");
        progressBar.setVisibility(View.INVISIBLE);
        partnerView.setVisibility(View.INVISIBLE);
        statusTextView.setText(getString(R.string.video_chat_connection_closed));
        DataManager.getInstance().getVideoChatManager().available = false;
	}

    public void cancel(View v) {
        // Tells the partner the call is cancelled before closing the screen.
        ConnectionService.getConnection().heartbeat.sendVideoChatCancel(partnerName);
        finish();
    }

    /**
     * Flips whether the microphone track sends audio and switches the icon to match. It does
     * nothing before a track exists.
     */
    public void toggleMute(View v) {
        if (localAudioTrack != null) {
            if (localAudioTrack.isEnabled()) {
                localAudioTrack.enable(false);
                muteButton.setImageResource(R.drawable.app_icon_record_off);
            }
            else {
                localAudioTrack.enable(true);
                muteButton.setImageResource(R.drawable.app_icon_record_on);
            }
        }
    }

    // twilio


	private void releaseResources(String text) {
		// stop the camera
		if (cameraCapturer != null) {
			// Order of teardown: camera capture, the local video track and its preview, the
			// partner's renderers, then the room. Each step runs only for a non-null field, so
			// calling it twice is harmless.
			Log.d(TAG, "clear(" + text + "): removing cameraCapturer");
			cameraCapturer.stopCapture();
			cameraCapturer = null;
		}

		// remove the video stream
        if (localVideoTrack != null) {
			Log.d(TAG, "clear(" + text + "): removing thumbnailViewView from localVideoTrack");
			localVideoTrack.removeRenderer(previewView);
			localVideoTrack.release();
			localVideoTrack = null;
		}

		// disconnect the partner
		if (partner != null) {
			Log.d(TAG, "clear(" + text + "): removing partner");
			// removeParticipant posts work that holds its own reference, so clearing partner right
			// after does not affect it.
			removeParticipant(partner);
			partner = null;
		}

		// disconnect from the room
		if (room != null) {
			Log.d(TAG, "clear(" + text + "): disconnection from room");
			room.disconnect();
			room = null;
		}
        // No partner video is shown any more, so there is nothing left to ignore.
        ignoreButton.setVisibility(View.INVISIBLE);
	}

    		/*
		 * Resets the UI and releases the call resources on the UI thread.
		 */
    public final void onConversationEnded() {
        // Room callbacks and the countdown thread may call this from other threads, so all view
        // changes and the teardown are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                partnerView.setVisibility(View.INVISIBLE);
                statusTextView.setText(getString(R.string.video_chat_connection_closed));
                releaseResources("conversationEnded");
            }
        });

    }

	/**
	 * With enable true: saves the current mode once, requests voice-call focus, sets communication
	 * mode, and uses the speaker unless a wired headset is on. With enable false: turns the
	 * speaker off, restores the saved mode and drops focus.
	 */
	private void configureAudio(boolean enable) {
		if (audioManager != null) {
			if (enable) {
				// Store original audio mode so it can be restored later
				if(savedAudioMode == AudioManager.MODE_INVALID) {
					// Only the first enable saves the mode. Repeat calls, such as those from
					// headset plugs, would otherwise save MODE_IN_COMMUNICATION as the original.
					savedAudioMode = audioManager.getMode();
				}

				// Request audio focus
				audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
						AudioManager.AUDIOFOCUS_GAIN);

				// Set audio mode to communication
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

				// Use the speakerphone unless a wired headset is plugged in
                if (!audioManager.isWiredHeadsetOn()) {
                    // Enable speakerphone
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    // Disable speakerphone
                    audioManager.setSpeakerphoneOn(false);

                }
			} else {
				audioManager.setSpeakerphoneOn(false);
				// Restores what was saved and resets the marker so the next enable records a fresh
				// mode.
				audioManager.setMode(savedAudioMode);
				savedAudioMode = AudioManager.MODE_INVALID;
				audioManager.abandonAudioFocus(null);
			}
		}
		else
		{
			Log.e(TAG, "No audio manager service");
		}
	}

    /**
     * Opened from the button revealed when a countdown runs out.
     */
    public void becomeInhabitant(View v) {
        Intent intent = new Intent(this, BecomeInhabitantFragmentActivity.class);
        startActivity(intent);
    }

    @Override
	protected void onDestroy() {
		// These release calls only run for tracks still referenced here. releaseResources releases
		// and clears localVideoTrack itself.
		if (localAudioTrack != null) {
            // The only place the audio track is released. The video track is normally already null
            // here after onPause.
            localAudioTrack.release();
        }
		if (localVideoTrack != null) {
            localVideoTrack.release();
        }

		super.onDestroy();
	}

    /*
     * Called when participant leaves the room
     */

    private void removeParticipant(final Participant participant) {
        // Only detaches the partner view from each remote video track. The participant itself is
        // not disconnected here; leaving the room does that.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                        final List<VideoTrack> remoteVideoTrackList = participant
                                .getVideoTracks();
                        // A participant with no video tracks only gets the "left" log line.
                        if (remoteVideoTrackList != null && remoteVideoTrackList.size() > 0) {
                            Log.i(TAG, "removeParticipant: Participant " + participant.getIdentity() + " has " + remoteVideoTrackList.size() + " tracks.");
                            for (VideoTrack remoteVideoTrack : remoteVideoTrackList) {
                                remoteVideoTrack.removeRenderer(partnerView);
                            }
                        }
                        Log.i(TAG, "removeParticipant: Participant " + participant.getIdentity() + " left.");
                    }
                });
    }

    /**
     * Treats a rejected room entry like a finished call: UI reset and resources released.
     */
    @Override
    public final void onEnterRoomRejected (String userName) {
        Log.d(TAG, "notifyEnterRoomRejected from user(" + userName + ")");
        onConversationEnded();
    }

    // room listeners
    @Override
    public final void connectToRoom() {
        // Expects onResume to have created the local tracks, since they are handed to the
        // connection as they stand.
        Log.d(TAG, "connectToRoom: " + roomName);

        // Connect to room
		room = roomConnector.connectToRoom(roomName, localVideoTrack, localAudioTrack, new Room.Listener() {
			@Override
			public void onConnected(Room connectedRoom) {
				Log.i(TAG,
						"Room.Listener.onConnected: Connected to " + connectedRoom.getName());
				// Participants already present when joining. The first one becomes the partner and
				// the loop then stops; if a partner is already set, the loop stops without taking
				// anyone.
				final List<Participant> participants = connectedRoom.getParticipants();
				Log.i(TAG, "Room.Listener.onConnected: " + participants.size() + " are already in room");
				for (Participant participant : participants) {
					Log.i(TAG, "Room.Listener.onConnected: adding participant(" + participant.getIdentity() + ")");
					if (partner != null) {
						Log.d(TAG, "Multiple participants are not currently support in this UI, Participant "
								+ participant.getIdentity() + " rejected");
						break;
					} else {
						Log.i(TAG, "Participant " + participant.getIdentity() + " joined");
						// Same listener setup as onParticipantConnected below: video tracks render
						// into partnerView, and the ignore button appears once video arrives.
						// Audio events are only logged.
						partner = participant;
						participant.setListener(new Participant.Listener() {
							@Override
							public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {
								Log.i(TAG, "participant.setListener.onAudioTrackAdded()");
							}
							@Override
						public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {
							Log.i(TAG, "participant.setListener.onAudioTrackRemoved()");
						}
						@Override
						public void onVideoTrackAdded(Participant participant,
													  VideoTrack videoTrack) {
							Log.i(TAG, "participant.setListener.onVideoTrackAdded()");
							// Remote video is shown unmirrored, unlike the local preview.
							partnerView.setMirror(false);
							videoTrack.addRenderer(partnerView);
							ignoreButton.setVisibility(View.VISIBLE);
						}
							@Override
						public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
							Log.i(TAG, "participant.setListener.onVideoTrackRemoved()");
							videoTrack.removeRenderer(partnerView);
						}
						@Override
						public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {
						}
						@Override
						public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {
						}
						@Override
						public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {
						}

						@Override
						public void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack) {
						}
						});
                        // Shows the partner view and hides the connecting spinner; this is posted
                        // because the callback thread is not assumed to be the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                partnerView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        if (withCountdown) {
                            // Starts from the manager's retryLimit in seconds. Example: 90 shows
                            // 1:29 after the first tick, then counts down to 0:00.
                            maxDuration = DataManager.getInstance().retryLimit;
                            updateThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean timeLeft = true;
                                    do {
                                        try {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    durationView.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            // One tick is one second. An exception, including an
                                            // interrupt, is only logged, and the loop runs on.
                                            Thread.sleep(1000);
                                            // Decrements under the activity's lock.
                                            // onParticipantDisconnected sets the count to -1 under
                                            // the same lock, so a leaving partner ends the loop on
                                            // the next tick.
                                            synchronized (TwilioVideoClientActivity.this) {
                                                maxDuration--;
                                            }
                                            // Stops one tick after 0:00 is shown. Example: 1
                                            // becomes 0 and shows "0:00", then 0 becomes -1, which
                                            // is clamped to 0 and ends the call.
                                            if (maxDuration < 0) {
                                                maxDuration = 0;  // don't show negative values
                                                timeLeft = false;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        guestDescriptionView.setText(getString(R.string.video_chat_guest_description));
                                                        guestDescriptionView.setVisibility(View.VISIBLE);
                                                        becomeInhabitantButton.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                        Log.d(TAG, "calling onConversationEnded");
                                                        onConversationEnded();
                                                    }
                                                });
                                            }
											else {
												// Minutes and seconds are copied into finals for the
												// posted runnable. Example: 65 gives 1 and 5, shown
												// as "1:05"; seconds below 10 get a leading zero.
												final int minutes = maxDuration / 60;
												final int seconds = maxDuration % 60;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														durationView.setText("" + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
													}
												});
											}
                                        }
										catch (Exception e) {
											// Swallowing the exception keeps timeLeft true, so the
											// countdown goes on.
											Log.d(TAG, "interruped exception in run()");
										}
                                    } while (timeLeft);
                                    Log.d(TAG, "update runnable left");
                                }
                            });
                            updateThread.start();
                            Log.d(TAG, "started updateThread for guest, max duration is " + maxDuration + " seconds.");
                        }

                        // Stops after the first accepted participant; any others present at join
                        // are not shown.
                        break;
					}
				}
			}
					@Override
			public void onConnectFailure(Room room, TwilioException e) {
				Log.i(TAG, "Room.Listener.onConnectFailure:");
					// A failed connection resets the UI and releases the local tracks just as a
					// finished call does.
					onConversationEnded();
			}
			@Override
			public void onDisconnected(Room room, TwilioException e) {
				Log.i(TAG, "Room.Listener.onDisconnected: Disconnected from "
						+ room.getName());
				// Clears the field so a later releaseResources skips disconnecting this room.
				TwilioVideoClientActivity.this.room = null;
			}

			@Override
			public void onParticipantConnected(Room connectedRoom, Participant participant) {
				Log.i(TAG, "Room.Listener.onParticipantConnected: " + participant.getIdentity());
				// A participant arriving while a partner is set is only logged; no listener is
				// attached to it.
				if (partner != null) {
					Log.d(TAG, "Multiple participants are not currently support in this UI, Participant "
							+ participant.getIdentity() + " rejected");
				} else {
					Log.i(TAG, "Participant " + participant.getIdentity() + " joined");
					partner = participant;
					participant.setListener(new Participant.Listener() {
						@Override
						public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {
							Log.i(TAG, "participant.setListener.onAudioTrackAdded()");
						}
						@Override
						public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {
							Log.i(TAG, "participant.setListener.onAudioTrackRemoved()");
						}
						@Override
						public void onVideoTrackAdded(Participant participant,
													  VideoTrack videoTrack) {
							Log.i(TAG, "participant.setListener.onVideoTrackAdded()");
							partnerView.setMirror(false);
							videoTrack.addRenderer(partnerView);
							ignoreButton.setVisibility(View.VISIBLE);
						}
						@Override
						public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
							Log.i(TAG, "participant.setListener.onVideoTrackRemoved()");
							videoTrack.removeRenderer(partnerView);
						}
						@Override
						public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {
						}
						@Override
						public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {
						}
						@Override
						public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {
						}

						@Override
						public void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack) {
						}
					});
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            partnerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Each partner accepted here starts its own countdown thread, which behaves
                    // the same as the one in onConnected.
                    if (withCountdown) {
                        maxDuration = DataManager.getInstance().retryLimit;
                        updateThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean timeLeft = true;
                                do {
                                    try {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                durationView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        Thread.sleep(1000);
                                        synchronized (TwilioVideoClientActivity.this) {
                                            maxDuration--;
                                        }
                                        // Below zero ends the call. Example: the -1 written by
                                        // onParticipantDisconnected becomes -2 here, so the loop
                                        // exits without a further tick.
                                        if (maxDuration < 0) {
                                            maxDuration = 0;  // don't show negative values
                                            timeLeft = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    guestDescriptionView.setText(getString(R.string.video_chat_guest_description));
                                                    guestDescriptionView.setVisibility(View.VISIBLE);
                                                    becomeInhabitantButton.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    Log.d(TAG, "calling onConversationEnded");
                                                    onConversationEnded();
                                                }
                                            });
                                        }
										else {
											// Same m:ss format as above. Example: 600 is shown as
											// "10:00".
											final int minutes = maxDuration / 60;
											final int seconds = maxDuration % 60;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													durationView.setText("" + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
												}
											});
										}
                                    }
									catch (Exception e) {
										Log.d(TAG, "interruped exception in run()");
									}
                                } while (timeLeft);
                                Log.d(TAG, "update runnable left");
                            }
                        });
                        updateThread.start();
						Log.d(TAG, "started updateThread for guest, max duration is " + maxDuration + " seconds.");
                    }

                }
			}

			@Override
			public void onParticipantDisconnected(Room room, Participant participant) {
				Log.i(TAG, "Room.Listener.onParticipantDisconnected: " + participant.getIdentity());
                synchronized (TwilioVideoClientActivity.this) {
                    // Forces any running countdown to finish on its next tick instead of counting
                    // on.
                    maxDuration = -1;
                }
				// Detaches this participant's video before the general teardown. The teardown then
				// detaches the stored partner again, which is the same object if it was the
				// partner.
				removeParticipant(participant);
                onConversationEnded();
			}
			@Override
			public void onRecordingStarted(Room room) {
				Log.i(TAG, "Room.Listener.onRecordingStarted: recording on " + room.getName());
			}
			@Override
			public void onRecordingStopped(Room room) {
				Log.i(TAG, "Room.Listener.onRecordingStarted: stopped recording on " + room.getName());
			}
		});
    }

    // call in progress
    public void ignore(View v) {
        // Asks whether to ignore the partner. Both answers close the activity: at once on close,
        // or after one frame is captured on ignore.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog;
        builder.setMessage(getString(R.string.video_stream_ignore_question))
                .setPositiveButton(DataManager.getInstance().getContext().getString(R.string.ignore),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "ignoring callbAD!!");
                                // Switches the partner's ignore status before the frame is
                                // captured.
                                DataManager.getInstance().toggleIgnoreStatus(partnerName);
								// Grabs the next rendered partner frame as a bitmap at scale 1,
								// the full size. It is uploaded as a report, and only then are the
								// dialog and the activity closed.
								partnerView.addFrameListener(new EglRenderer.FrameListener() {
									@Override
									public void onFrame(Bitmap bitmap) {
										DataManager.getInstance().uploadReportedPicture(bitmap, partnerName);
										// Refers to the click handler's own dialog parameter, not
										// the local declared in ignore.
										dialog.dismiss();
										finish();
									}
								}, 1);
                            }
                        })
                .setNegativeButton(DataManager.getInstance().getContext().getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "close callAD!!");
                                dialog.dismiss();
                                finish();

                            }
                        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Only logs the plug state from the broadcast extra ("state": 0 unplugged, 1 plugged, anything
     * else unknown); routing is decided by configureAudio.
     */
    private final class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int headsetState = intent.getIntExtra("state", -1);
                switch (headsetState) {
                    case 0:
						Log.d(TAG, "headset disconnected");
                        break;
                    case 1:
						Log.d(TAG, "headset connected");
                        break;
                    default:
						Log.d(TAG, "I have no idea what the headset state is");
                }
                // Re-applies audio routing for every headset event. The original mode is kept
                // because savedAudioMode is already set.
                configureAudio(true);
            }
        }
    }
}
