/*
 * Shows a viewer a live video from a Twilio room, with a chat list, ranking reactions and thumb
 * rating buttons. onCreate resolves the Stream from the "room_name" extra and finishes when the
 * extra is missing or empty or no stream is found. While no room exists, onResume hooks into the
 * shared chatStateManager, sets up voice-call audio and sends a payment refresh and an invite over
 * the connection heartbeat. connectToRoom joins the room, and its Room and Participant listeners
 * draw whichever participant adds a video track into videoView as the owner. The fields room,
 * owner, leaving and ownerDisconnected tie these callbacks to endStream, onPause and
 * updateViewerCount; leaving decides whether a disconnect closes the screen. Users who are not
 * regular get a one-second countdown thread that, at zero, disconnects and shows the
 * become-inhabitant layout instead of closing.
 */
package de.jaltavik.mobile.android.base.videostreaming;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.twilio.video.AudioTrack;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import de.jaltavik.mobile.android.base.BecomeInhabitantFragmentActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Permissions;
import de.jaltavik.mobile.android.base.application.ProfileInfo;
import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.videochat.TwilioVideoClientActivity;
import de.jaltavik.mobile.android.base.videochat.VideoChatManager;

import java.util.List;
import java.util.Vector;

import org.webrtc.EglRenderer;

/**
 * Viewer screen for a Twilio video stream.
 */
public class TwilioVideoStreamingClientActivity extends ListActivity implements
        EventDispatcher.SelectionListener, EventDispatcher.UserInfoListener, ChatListAdapter.ChatListener
{
    /**
     * Log tag for every log call here; it is the fully qualified class name.
     */
    static final String TAG = TwilioVideoStreamingClientActivity.class.getName();

    /**
     * Set in onCreate from DataManager.findVideoStream. Nearly every callback reads its roomName
     * or owner, and its maxParticipants bit 2 serves as the "already rated" flag.
     */
    Stream stream;

    /**
     * The participant whose video track was added most recently; cleared when the room disconnects
     * or when this participant leaves.
     */
    Participant owner;
    /**
     * The Room returned by connectToRoom; reset to null on connect failure and on disconnect.
     * onResume, onPause, endStream and the countdown all treat null as "not joined".
     */
    Room room;

    private VideoChatManager videoChatConnector;
    private ChatListAdapter chatAdapter;
    /**
     * Remaining viewing seconds for users who are not regular, seeded from DataManager
     * loginAttempts. The update thread writes it from a background thread once per second.
     */
    int countdownSeconds;
    /**
     * Countdown thread started in onConnected; it is not started at all when countdownSeconds
     * begins at zero or below.
     */
    Thread updateThread;

    VideoView videoView;
    ImageButton ignoreButton;
    ImageButton writeMessageButton;
    private ImageButton toggleChatButton;
    private ImageButton endButton;
    private Button shareButton;
    TextView viewersTextView;
    TextView infoLabel;
    private RelativeLayout toggleCounterLayout;
    private TextView toggleCounterText;
    ImageView liveView;
    private LinearLayout messageEditLayout;
    private EditText messageEdit;
    private Button flipCameraButton;
    private RelativeLayout muteLayout;
    private Button ownerNameButton;
    TextView countdownTextView;

    ImageButton thumbUpButton;
    ImageButton thumbDownButton;

    LinearLayout becomeInhabitantLayout;

    private LinearLayout rankedLayout;
    private ImageView rankedImage;
    private TextView rankedUserName;

    private AudioManager audioManager;
    /**
     * Audio mode captured before configureAudio(true) changed it. MODE_INVALID means nothing is
     * saved, so only the first enable records the original mode and the disable call can put it
     * back.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    /**
     * Every participant seen in the room. On disconnect, only non-owner participants are removed
     * from it.
     */
    Vector<Participant> participants = new Vector<>();

    /**
     * Users reported through onViewerInserted and onViewerRemoved; contains checks keep each user
     * at most once.
     */
    private Vector<User> viewers = new Vector<>();
    /**
     * When true, onDisconnected finishes the activity. endStream and onPause set it before
     * disconnecting; the countdown end clears it so the disconnect leaves the screen open.
     */
    boolean leaving = false;

    /**
     * Backing list of chatAdapter, so every add is followed by notifyDataSetChanged.
     */
    private Vector<ProfileInfo> messages = new Vector<>();
    /**
     * Chat messages that arrived while the list was not visible; toggleChat resets it to zero.
     */
    private int unreadCount = 0;
    /**
     * Chat display state cycling 0, 1, 2. It starts at 0, but onCreate calls toggleChat once, so
     * the first state the user sees is 1.
     */
    private int chatState = 0;
    /**
     * Set once the owner or the room is gone; updateViewerCount then adds one to the participant
     * count.
     */
    boolean ownerDisconnected = false;
    /**
     * Request code for the camera and audio permission request. Being a final int with a constant
     * initializer makes it a compile-time constant, which is why it can be a case label in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 104;
    /**
     * Room name from onAccept while a permission request is pending. While it is non-null, the
     * onPause caused by the system permission dialog skips teardown. openVideoChat clears it
     * before startActivity, so the pause that follows does the full teardown.
     */
    private String pendingRoomName = null;
    /**
     * Latest list order as text, shown after "#" in the viewer count; it stays empty until
     * onListOrderChanged runs.
     */
    private String listOrder = "";

    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver();
    private TextView guestDescriptionView;

    private RelativeLayout positiveRankingLayout;
    private TextView positiveRankingText;
    private RelativeLayout negativeRankingLayout;
    private TextView negativeRankingText;
    /**
     * FIFO queue of ranking reactions waiting for showNextReaction. Both places that change it
     * lock on the vector itself.
     */
    private Vector<ProfileInfo> pendingReactions = new Vector<>();

    /**
     * Binds the views, hides controls that have no use yet, attaches the chat adapter and resolves
     * the stream. It finishes early when the room name or the stream is missing.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_stream_client);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        videoView = findViewById(R.id.video_stream_partnerContainer);
        ignoreButton = findViewById(R.id.video_stream_ignore_button);
        writeMessageButton = findViewById(R.id.video_stream_write_message_button);
        toggleChatButton = findViewById(R.id.video_stream_toggle_chat_button);
        endButton = findViewById(R.id.video_stream_end_button);
        viewersTextView = findViewById(R.id.video_stream_viewers_textview);
        infoLabel = findViewById(R.id.video_stream_info_label);
        messageEditLayout = findViewById(R.id.video_stream_message_edit_layout);
        messageEdit = findViewById(R.id.video_stream_message_edit);
        toggleCounterLayout = findViewById(R.id.video_stream_toggle_counter_layout);
        toggleCounterText = findViewById(R.id.video_stream_toggle_counter_text);
        shareButton = findViewById(R.id.video_stream_share_button);
        liveView = findViewById(R.id.video_stream_live_view);
        flipCameraButton = findViewById(R.id.video_stream_flip_camera_button);
        muteLayout = findViewById(R.id.video_stream_mute_layout);
        ownerNameButton = findViewById(R.id.video_stream_owner_name_button);
        countdownTextView = findViewById(R.id.video_stream_countdown_textview);
        becomeInhabitantLayout = findViewById(R.id.video_stream_become_inhabitant_layout);

        thumbUpButton = findViewById(R.id.video_stream_write_thumb_up_button);
        thumbDownButton = findViewById(R.id.video_stream_write_thumb_down_button);

        rankedLayout = findViewById(R.id.video_stream_ranked_layout);
        rankedImage = findViewById(R.id.video_stream_ranked_image);
        rankedUserName = findViewById(R.id.video_stream_ranked_user_name);

        guestDescriptionView = findViewById(R.id.videochat_guest_descriptionView);
        // Fixed explanatory text for viewers, set once here.
        guestDescriptionView.setText(getString(R.string.video_stream_viewer_time_description));

        positiveRankingLayout = findViewById(R.id.streamlist_owner_ranking_positive_layout);
        positiveRankingText = findViewById(R.id.streamlist_owner_ranking_positive_text);
        negativeRankingLayout = findViewById(R.id.streamlist_owner_ranking_negative_layout);
        negativeRankingText = findViewById(R.id.streamlist_owner_ranking_negative_text);

        // These controls stay hidden until a video track arrives or a message makes them relevant;
        // the mute controls and flip-camera button are never shown in this class.
        flipCameraButton.setVisibility(View.INVISIBLE);
        liveView.setVisibility(View.INVISIBLE);
        toggleCounterLayout.setVisibility(View.INVISIBLE);
        muteLayout.setVisibility(View.GONE);

        // The adapter shares the messages vector, so later adds only need a notify, not a new
        // adapter.
        chatAdapter = new ChatListAdapter(this, R.layout.video_stream_chat_list_entry, this.messages, this, false);
        getListView().setAdapter(chatAdapter);
        getListView().setVisibility(View.GONE);
        infoLabel.setText("");

        // Volume keys control the voice-call stream, the same stream configureAudio requests focus
        // for.
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // Advances chatState from 0 to 1: (0 + 1) % 3 = 1, which makes the GONE list visible with
        // no background.
        toggleChat(null);
        final Intent intent = getIntent();
        String roomName = intent.getStringExtra("room_name");
        // Kept for connectToRoom, which joins the Twilio room through it.
        this.videoChatConnector = DataManager.getInstance().getVideoChatManager();

        // A null or empty room name ends the screen at once; nothing further is set up.
        if ((roomName == null) || (roomName.length() == 0)) {
            Log.e(TAG, "onCreate: roomName(" + roomName + ")");
            this.finish();
        } else {
            // The stream must already be known to DataManager; without it the screen cannot
            // address the room and finishes.
            this.stream = DataManager.getInstance().findVideoStream(roomName);

            if (this.stream == null) {
                finish();
            } else {
                this.ownerNameButton.setText(this.stream.owner);
                this.ownerNameButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registers this activity with the shared chat state manager, applies the backdrop and voice
     * audio, and marks the video chat manager available. While no room is joined, it sends a
     * payment refresh and an invite for this stream's room.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, before listeners are registered.
        DataManager.getInstance().showPaymentActivity(this);
        DataManager.getInstance().chatStateManager.addSelectionListener(this);
        // userInfoListener is a single slot that this assignment replaces; onPause releases it
        // with clearUserInfoListener(this).
        DataManager.getInstance().chatStateManager.userInfoListener = this;
        RelativeLayout mainView = findViewById(R.id.video_stream_mainLayout);
        Drawable drawable = DataManager.getInstance().getBackdropDrawable(getResources(), this);
        mainView.setBackgroundDrawable(drawable);
        configureAudio(true);
        // Mirrored by setting available back to false in onPause.
        DataManager.getInstance().getVideoChatManager().available = true;

        // room is assigned only in connectToRoom. Until then, each resume asks to join the
        // stream again.
        if (this.room == null)
        {
            ConnectionService.getConnection().heartbeat.sendRefreshPayment();
            ConnectionService.getConnection().heartbeat.sendVideoChatInvite(this.stream.roomName);
        }

        // Headset changes while visible re-run configureAudio so the speaker follows the headset.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    /**
     * Full teardown: unregisters listeners, restores audio, marks the manager unavailable and
     * sends sendVideoChatAccept for the room. It then leaves through onDisconnected or finishes
     * directly.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(headsetReceiver);

        // A non-null pendingRoomName means the pause comes from the permission dialog, so the
        // stream and its listeners are kept.
        if (this.pendingRoomName == null)
        {
            DataManager.getInstance().chatStateManager.removeSelectionListener(this);
            DataManager.getInstance().chatStateManager.clearUserInfoListener(this);
            configureAudio(false);
            DataManager.getInstance().getVideoChatManager().available = false;
            ConnectionService.getConnection().heartbeat.sendVideoChatAccept(this.stream.roomName);

            // With a room, leaving is set first so that onDisconnected finishes the activity;
            // without one there is no callback to wait for.
            if (this.room != null) {
                this.leaving = true;
                room.disconnect();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Recomputes the viewer label on the UI thread, 100 ms later, from a short-lived thread. count
     * is the room's remote participants plus one when ownerDisconnected is set. For example, 3
     * participants, owner present and listOrder "2" give "#2 3 " followed by the viewers string. A
     * count of 0 leaves the text unchanged, and any exception is silently dropped.
     */
    final void updateViewerCount() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Thread.sleep(100);
                    TwilioVideoStreamingClientActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                int count = 0;

                                // room may already be null after a disconnect; then only the
                                // ownerDisconnected bonus counts.
                                if (room != null)
                                    count = room.getParticipants().size();

                                if (TwilioVideoStreamingClientActivity.this.ownerDisconnected)
                                    count++;

                                if (count > 0)
                                    TwilioVideoStreamingClientActivity.this.viewersTextView.setText("#" + TwilioVideoStreamingClientActivity.this.listOrder + " "
                                            + count + " " + getString(R.string.video_stream_viewers));
                            } catch (Exception ee) {}
                        }
                    });
                } catch (Exception ee){}
            }
        }).start();
    }

    /**
     * enable=true saves the current mode once, takes voice-call audio focus, switches to
     * MODE_IN_COMMUNICATION and routes to the speaker unless a wired headset is on. enable=false
     * turns the speaker off, restores the saved mode and abandons focus. It does nothing when
     * audioManager is null.
     */
    private void configureAudio(boolean enable) {
        if (audioManager != null) {
            if (enable) {
                // The headset receiver calls this again while audio is already enabled; without
                // the guard, the second call would save MODE_IN_COMMUNICATION as the "original"
                // mode.
                if (savedAudioMode == AudioManager.MODE_INVALID)
                    savedAudioMode = audioManager.getMode();
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                // The speaker is on only without a wired headset, so plugging one in moves audio
                // off the speaker on the next call.
                if (!audioManager.isWiredHeadsetOn())
                    audioManager.setSpeakerphoneOn(true);
                else
                    audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(savedAudioMode);
                // Resetting the sentinel lets the next enable save a fresh original mode.
                savedAudioMode = AudioManager.MODE_INVALID;
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * A rejected room entry closes the viewer at once.
     */
    @Override
    public final void onEnterRoomRejected(final String roomId) {
        finish();
    }

    /**
     * Joins the stream's room through VideoChatManager with a Room.Listener that handles every
     * room event. The returned Room is stored at once, so room is non-null from here until a
     * connect failure or a disconnect.
     */
    @Override
    public final void connectToRoom() {
        Log.e(TAG, "connectToRoom: " + stream.roomName);
        this.room = this.videoChatConnector.connectToRoom(this.stream.roomName, null, null, new Room.Listener() {
            @Override
            public final void onConnected(final Room room) {
                Log.e(TAG, "Room.Listener.onConnected: Connected to " + room.getName());

                // Participants already in the room get the same track listener that
                // onParticipantConnected installs for later arrivals.
                List<Participant> participants = room.getParticipants();

                Log.e(TAG, "Room.Listener.onConnected: " + participants.size() + " are already in room");

                for (Participant participant : participants) {
                    Log.e(TAG, "Room.Listener.onConnected: adding participant(" + participant.getIdentity() + ")");
                    Log.i(TAG, "Participant " + participant.getIdentity() + " joined");
                    TwilioVideoStreamingClientActivity.this.participants.add(participant);
                    participant.setListener(new Participant.Listener() {
                        @Override
                        public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {
                            Log.i(TAG, "onAudioTrackAdded: audio track added.");
                        }

                        @Override
                        public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {
                            Log.i(TAG, "onAudioTrackRemoved: audio track removed.");
                        }

                        @Override
                        public void onVideoTrackAdded(Participant participant, VideoTrack videoTrack) {
                            Log.i(TAG, "onVideoTrackAdded: video track added.");
                            // Whichever participant adds a video track becomes owner, and its
                            // track is drawn into videoView.
                            TwilioVideoStreamingClientActivity.this.owner = participant;
                            // Not mirrored, since this is a remote picture, not the local camera.
                            TwilioVideoStreamingClientActivity.this.videoView.setMirror(false);
                            videoTrack.addRenderer(TwilioVideoStreamingClientActivity.this.videoView);
                            TwilioVideoStreamingClientActivity.this.ignoreButton.setVisibility(View.VISIBLE);
                            TwilioVideoStreamingClientActivity.this.liveView.setVisibility(View.VISIBLE);
                            TwilioVideoStreamingClientActivity.this.updateViewerCount();

                            // Bit 2 of maxParticipants marks the stream as rated. For example, 6 &
                            // 2 = 2 keeps the buttons hidden, while 5 & 2 = 0 shows them.
                            boolean alreadyRated = (TwilioVideoStreamingClientActivity.this.stream.maxParticipants & 2) > 0;
                            if (!alreadyRated) {
                                TwilioVideoStreamingClientActivity.this.thumbUpButton.setVisibility(View.VISIBLE);
                                TwilioVideoStreamingClientActivity.this.thumbDownButton.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
                            Log.i(TAG, "onVideoTrackRemoved: video track removed.");
                            // Detaching the renderer stops frames from this track reaching
                            // videoView.
                            videoTrack.removeRenderer(TwilioVideoStreamingClientActivity.this.videoView);
                            TwilioVideoStreamingClientActivity.this.liveView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {}

                        @Override
                        public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {}

                        @Override
                        public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {}

                        @Override
                        public void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack) {}
                    });
                }
                // Refreshes the label once after all existing participants are registered.
                TwilioVideoStreamingClientActivity.this.updateViewerCount();

                // Only users for whom isRegularUser is false get a time limit.
                if (!DataManager.getInstance().isRegularUser())
                {
                    // The limit in seconds is taken from DataManager loginAttempts as it stands.
                    TwilioVideoStreamingClientActivity.this.countdownSeconds = DataManager.getInstance().loginAttempts;
                    Log.e(TAG, "Room.Listener.onConnected: starting countdown thread with " + TwilioVideoStreamingClientActivity.this.countdownSeconds + " remaining seconds.");

                    // A limit of zero or less starts no thread, so the viewing time is not capped.
                    if (TwilioVideoStreamingClientActivity.this.countdownSeconds > 0) {
                        TwilioVideoStreamingClientActivity.this.updateThread = new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                boolean repeat = true;

                                do {
                                    try {
                                        // Splits the seconds for display. For example, 3725 gives
                                        // hours 1, minutes 3725 / 60 = 62 % 60 = 2 and seconds 5,
                                        // shown as "1:02:05"; hours are never zero-padded.
                                        final int hours = TwilioVideoStreamingClientActivity.this.countdownSeconds / 3600;
                                        final int minutes = TwilioVideoStreamingClientActivity.this.countdownSeconds / 60 % 60;
                                        final int second = TwilioVideoStreamingClientActivity.this.countdownSeconds % 60;

                                        TwilioVideoStreamingClientActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                TwilioVideoStreamingClientActivity.this.countdownTextView.setVisibility(View.VISIBLE);
                                                TwilioVideoStreamingClientActivity.this.countdownTextView.setText(hours + ":"
                                                        + (minutes < 10 ? "0" : "") + minutes + ":"
                                                        + (second < 10 ? "0" : "") + second);
                                            }
                                        });

                                        // The value shown is the one before the decrement, and the
                                        // loop stops only below zero. Starting at 2, the screen
                                        // shows 2, 1 and 0 before the end branch runs, about three
                                        // seconds in all.
                                        Thread.sleep(1000);
                                        TwilioVideoStreamingClientActivity.this.countdownSeconds = TwilioVideoStreamingClientActivity.this.countdownSeconds - 1;

                                        // At the end, the value is clamped back to 0 and the loop
                                        // stops. On the UI thread, the become-inhabitant layout is
                                        // shown, rating and writing are disabled and the room is
                                        // disconnected with leaving false, so the screen stays
                                        // open.
                                        if (TwilioVideoStreamingClientActivity.this.countdownSeconds < 0) {
                                            TwilioVideoStreamingClientActivity.this.countdownSeconds = 0;
                                            repeat = false;

                                            TwilioVideoStreamingClientActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    TwilioVideoStreamingClientActivity.this.becomeInhabitantLayout.setVisibility(View.VISIBLE);
                                                    TwilioVideoStreamingClientActivity.this.hideThumbButtons();

                                                    TwilioVideoStreamingClientActivity.this.leaving = false;

                                                    TwilioVideoStreamingClientActivity.this.writeMessageButton.setEnabled(false);

                                                    if (TwilioVideoStreamingClientActivity.this.room != null) {
                                                        Log.e(TAG, "starting next run: disconnecting room for guest");
                                                        TwilioVideoStreamingClientActivity.this.leaving = false;
                                                        TwilioVideoStreamingClientActivity.this.room.disconnect();
                                                    }

                                                    // Sent whether or not a room was still connected.
                                                    ConnectionService.getConnection().heartbeat.sendVideoChatAccept(TwilioVideoStreamingClientActivity.this.stream.roomName);
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        // Every exception, including InterruptedException from the
                                        // sleep, is logged and the loop goes on; it ends only
                                        // through repeat or isFinishing.
                                        Log.e(TAG, "updateThread.run: exception");
                                    }
                                } while (repeat && !TwilioVideoStreamingClientActivity.this.isFinishing());

                                // Also reached when the activity starts finishing before the
                                // countdown runs out.
                                Log.e(TAG, "updateThread.run: exiting thread");
                            }
                        });

                        TwilioVideoStreamingClientActivity.this.updateThread.start();
                        Log.e(TAG, "started updateThread for guest, max duration is " + TwilioVideoStreamingClientActivity.this.countdownSeconds + " seconds.");
                    }
                }
            }

            // The failure clears room, so a later resume sends a new invite, and the label shows
            // that there is no connection.
            @Override
            public void onConnectFailure(Room room, TwilioException e) {
                TwilioVideoStreamingClientActivity.this.room = null;
                Log.e(TAG, "attempt to connect to room failed");
                TwilioVideoStreamingClientActivity.this.viewersTextView.setText(TwilioVideoStreamingClientActivity.this.getString(R.string.video_stream_no_connection));
                TwilioVideoStreamingClientActivity.this.liveView.setVisibility(View.INVISIBLE);
            }

            // Detaches the owner's tracks from videoView on the UI thread, then clears owner and
            // room and sets ownerDisconnected. Its viewer count then becomes 0 + 1 = 1. It
            // finishes the activity only if leaving was set.
            @Override
            public void onDisconnected(Room room, TwilioException e) {
                Log.e(TAG, "Room.Listener.onDisconnected: Disconnected from " + room.getName());

                if (TwilioVideoStreamingClientActivity.this.owner != null) {
                    TwilioVideoStreamingClientActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            List<VideoTrack> tracks = TwilioVideoStreamingClientActivity.this.owner.getVideoTracks();

                            if ((tracks != null) && (tracks.size() > 0)) {
                                Log.e(TAG, "removeParticipant: owner has " + tracks.size() + " tracks.");

                                for (VideoTrack track : tracks)
                                    track.removeRenderer(TwilioVideoStreamingClientActivity.this.videoView);
                            }
                        }
                    });
                }

                // Clearing owner and setting ownerDisconnected here makes the following
                // updateViewerCount show one viewer even though room is null.
                TwilioVideoStreamingClientActivity.this.owner = null;
                TwilioVideoStreamingClientActivity.this.ownerDisconnected = true;
                TwilioVideoStreamingClientActivity.this.ignoreButton.setVisibility(View.INVISIBLE);
                TwilioVideoStreamingClientActivity.this.updateViewerCount();
                TwilioVideoStreamingClientActivity.this.room = null;
                TwilioVideoStreamingClientActivity.this.liveView.setVisibility(View.INVISIBLE);

                // leaving tells a user-initiated exit (endStream or onPause) apart from the
                // countdown's disconnect, which keeps the screen open.
                if (TwilioVideoStreamingClientActivity.this.leaving) {
                    TwilioVideoStreamingClientActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            TwilioVideoStreamingClientActivity.this.finish();
                        }
                    });
                }
            }

            // Same track handling as in onConnected, for a participant who joins after this
            // viewer.
            @Override
            public final void onParticipantConnected(Room room, Participant participant) {
                Log.e(TAG, "Room.Listener.onParticipantConnected: " + participant.getIdentity());
                Log.i(TAG, "Participant " + participant.getIdentity() + " joined");
                TwilioVideoStreamingClientActivity.this.participants.add(participant);

                participant.setListener(new Participant.Listener() {
                    @Override
                    public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {
                        Log.i(TAG, "onAudioTrackAdded: audio track added.");
                    }

                    @Override
                    public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {
                        Log.i(TAG, "onAudioTrackRemoved: audio track removed.");
                    }

                    @Override
                    public void onVideoTrackAdded(Participant participant, VideoTrack videoTrack) {
                        Log.i(TAG, "onVideoTrackAdded: video track added.");
                        TwilioVideoStreamingClientActivity.this.owner = participant;
                        TwilioVideoStreamingClientActivity.this.videoView.setMirror(false);
                        videoTrack.addRenderer(TwilioVideoStreamingClientActivity.this.videoView);
                        TwilioVideoStreamingClientActivity.this.ignoreButton.setVisibility(View.VISIBLE);
                        TwilioVideoStreamingClientActivity.this.liveView.setVisibility(View.VISIBLE);
                        TwilioVideoStreamingClientActivity.this.updateViewerCount();

                        boolean alreadyRated = (TwilioVideoStreamingClientActivity.this.stream.maxParticipants & 2) > 0;
                        if (!alreadyRated) {
                            TwilioVideoStreamingClientActivity.this.thumbUpButton.setVisibility(View.VISIBLE);
                            TwilioVideoStreamingClientActivity.this.thumbDownButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
                        Log.i(TAG, "onVideoTrackRemoved: video track removed.");
                        videoTrack.removeRenderer(TwilioVideoStreamingClientActivity.this.videoView);
                        TwilioVideoStreamingClientActivity.this.liveView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {}

                    @Override
                    public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {}

                    @Override
                    public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {}

                    @Override
                    public void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack) {}
                });
                // Refreshes the count for the new participant.
                TwilioVideoStreamingClientActivity.this.updateViewerCount();
            }

            // If the leaving participant is owner, the video is detached, owner is cleared,
            // ownerDisconnected is set and the rating buttons are hidden. Any other participant is
            // just dropped from the list.
            @Override
            public void onParticipantDisconnected(final Room room, Participant participant) {
                Log.e(TAG, "Room.Listener.onParticipantDisconnected: " + participant.getIdentity());
                TwilioVideoStreamingClientActivity.this.updateViewerCount();

                // A reference comparison: it matches only the same Participant object that
                // onVideoTrackAdded stored.
                if (participant == TwilioVideoStreamingClientActivity.this.owner) {
                    Log.e(TAG, "Room.Listener.onParticipantDisconnected: removing owner");
                    TwilioVideoStreamingClientActivity.this.infoLabel.setText(TwilioVideoStreamingClientActivity.this.getString(R.string.video_chat_connection_closed));

                    if (TwilioVideoStreamingClientActivity.this.owner != null) {
                        TwilioVideoStreamingClientActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                List<VideoTrack> tracks = TwilioVideoStreamingClientActivity.this.owner.getVideoTracks();

                                if ((tracks != null) && (tracks.size() > 0)) {
                                    Log.e(TAG, "removeParticipant: owner has " + tracks.size() + " tracks.");

                                    for (VideoTrack track : tracks)
                                        track.removeRenderer(TwilioVideoStreamingClientActivity.this.videoView);
                                }
                            }
                        });
                    }

                    TwilioVideoStreamingClientActivity.this.owner = null;
                    TwilioVideoStreamingClientActivity.this.ownerDisconnected = true;
                    TwilioVideoStreamingClientActivity.this.ignoreButton.setVisibility(View.INVISIBLE);
                    TwilioVideoStreamingClientActivity.this.updateViewerCount();
                    TwilioVideoStreamingClientActivity.this.hideThumbButtons();
                    TwilioVideoStreamingClientActivity.this.liveView.setVisibility(View.INVISIBLE);
                } else {
                    // Only non-owner participants are removed; the owner's entry stays in the
                    // list.
                    TwilioVideoStreamingClientActivity.this.participants.remove(participant);
                }
            }

            // Recording events are only logged, under the onRecordingStarted label for both.
            @Override
            public void onRecordingStarted(Room room) {
                Log.e(TAG, "Room.Listener.onRecordingStarted: recording on " + room.getName());
            }

            @Override
            public void onRecordingStopped(Room room) {
                Log.e(TAG, "Room.Listener.onRecordingStarted: stopped recording on " + room.getName());
            }
        });
    }

    /**
     * Asks whether to ignore the owner or just leave. Ignore toggles the owner's ignore status and
     * waits for the next rendered frame; the frame is uploaded as the reported picture before the
     * dialog closes and the stream ends. The negative button only closes the dialog and ends the
     * stream.
     */
    public void ignore(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TwilioVideoStreamingClientActivity.this);

        builder.setMessage(getString(R.string.video_stream_ignore_question))
                .setPositiveButton(DataManager.getInstance().getContext().getString(R.string.ignore), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Log.e(TAG, "ignore: Ignore clicked");
                        DataManager.getInstance().toggleIgnoreStatus(TwilioVideoStreamingClientActivity.this.stream.owner);
                        // The frame listener runs at scale 1.0, and the dismissal and endStream
                        // happen inside onFrame, so they follow the next frame videoView renders.
                        TwilioVideoStreamingClientActivity.this.videoView.addFrameListener(new EglRenderer.FrameListener() {
                            @Override
                            public final void onFrame(Bitmap bitmap) {
                                DataManager.getInstance().uploadReportedPicture(bitmap, TwilioVideoStreamingClientActivity.this.stream.owner);
                                dialog.dismiss();
                                endStream(null);
                            }
                        }, 1.0F);
                    }
                })

                .setNegativeButton(DataManager.getInstance().getContext().getString(R.string.video_stream_just_disconnect), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Leaves without changing the ignore status.
                        Log.e(TAG, "ignore: Just disconnect clicked");
                        dialog.dismiss();
                        endStream(null);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Cycles the chat list through three states. In state 0 it is invisible, in state 1 it is
     * visible with no background, and in state 2 it keeps its visibility and gets the cell
     * background. For example, state 2 goes to (2 + 1) % 3 = 0 and hides it. Every call also
     * clears the unread counter.
     */
    public void toggleChat(final View view)
    {
        this.chatState = (this.chatState + 1) % 3;

        if (this.chatState == 0) {
            getListView().setVisibility(View.INVISIBLE);
        } else if (this.chatState == 1) {
            getListView().setVisibility(View.VISIBLE);
            getListView().setBackgroundResource(0);
        } else if (this.chatState == 2) {
            getListView().setBackgroundResource(R.drawable.cell);
        }

        this.unreadCount = 0;
        this.toggleCounterLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * With a room, it sets leaving and disconnects, and onDisconnected then finishes. Without a
     * room it finishes at once.
     */
    public void endStream(final View view)
    {
        if (this.room != null)
        {
            this.leaving = true;
            this.room.disconnect();
        }
        else
        {
            finish();
        }
    }

    /**
     * Discards the draft, closes the editor and hides the keyboard.
     */
    public void cancelMessage(final View view)
    {
        this.messageEdit.setText("");
        this.messageEditLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    }

    /**
     * Sends the trimmed text through heartbeat sendVideoChatEnd with the stream's room name, then
     * clears and closes the editor either way.
     */
    public void sendMessage(final View view) {
        String message = this.messageEdit.getText().toString().trim();

        // Messages of more than 100 characters keep their first 100 characters.
        if (message.length() > 100)
            message = message.substring(0, 100);

        // Empty or whitespace-only input sends nothing.
        if (message.length() > 0) {
            ConnectionService.getConnection().heartbeat.sendVideoChatEnd(this.stream.roomName, message);
        }

        this.messageEdit.setText("");
        this.messageEditLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.messageEdit.getWindowToken(), 0);
    }

    /**
     * Accepts only messages whose displayName equals this stream's room name. Ranking reactions
     * (age 7 or 8) are queued for showNextReaction. Any other message needs a user and is appended
     * to the chat list and scrolled into view.
     */
    @Override
    public final void onVideoStreamMessage(final ProfileInfo msg) {
        if (msg.displayName.equals(this.stream.roomName)) {
            // types 7 and 8 are ranking reactions
            boolean isRanking = (msg.age == 7) || (msg.age == 8);

            if (!isRanking)
            {
                if (msg.user != null)
                {
                    Log.e(TAG, "notifyVideoStreamMessage: msg from user(" + msg.user.name + ")");
                    this.messages.add(msg);
                    this.chatAdapter.notifyDataSetChanged();

                    // The counter counts while the list is hidden, including chat state 0, which
                    // is INVISIBLE; toggleChat resets it.
                    if (this.getListView().getVisibility() != View.VISIBLE) {
                        this.unreadCount++;
                        toggleCounterLayout.setVisibility(View.VISIBLE);
                        this.toggleCounterText.setText("" + this.unreadCount);
                    }
                    // Selecting the last index 100 ms later scrolls to the newest message after
                    // the adapter has been notified.
                    this.getListView().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            TwilioVideoStreamingClientActivity.this.getListView().setSelection(TwilioVideoStreamingClientActivity.this.messages.size() - 1);
                        }
                    }, 100);
                } else {
                    Log.e(TAG, "notifyVideoStreamMessage: no user for senderName(" + msg.location + ")");
                }
            } else {
                synchronized (this.pendingReactions) {
                    this.pendingReactions.add(msg);
                }

                // Shows the reaction now if none is on screen; otherwise it waits in the queue.
                showNextReaction();
            }
        } else {
            Log.e(TAG, "notifyVideoStreamMessage: msg.roomName(" + msg.displayName + ") <-> stream.roomName(" + this.stream.roomName + ")");
        }
    }

    /**
     * Shows at most one reaction at a time, using rankedLayout's visibility as the busy flag. It
     * hides the layout after 5000 ms and calls itself again, so the queue drains one reaction
     * every five seconds.
     */
    private void showNextReaction() {
        // only when no reaction is currently shown
        if (rankedLayout.getVisibility() == View.INVISIBLE) {
            ProfileInfo reaction;

            synchronized (pendingReactions) {
                if (pendingReactions.size() == 0)
                    return;

                // remove(0) takes the oldest reaction first.
                reaction = pendingReactions.remove(0);
            }

            // isPositive?
            rankedImage.setImageResource((reaction.age == 7) ? R.drawable.thumbsup : R.drawable.thumbsdown);

            rankedUserName.setText(reaction.location);
            rankedLayout.setVisibility(View.VISIBLE);

            // Only positive reactions play the applause sound; the player is released when
            // playback completes.
            if (reaction.age == 7) {
                final MediaPlayer mp = MediaPlayer.create(this, R.raw.applaus);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            }

            // A horizontal shake through ten keyframes between -50 and 50 over one second, ending
            // back at 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rankedLayout, "translationX",-50f, 50f, -50f, 50f, -50f, 50f, -50f, 50f, -50f, 0f);
            animator.setDuration(1000);
            animator.start();

            // Hiding the layout before the recursive call is what lets the next reaction pass the
            // visibility check.
            rankedLayout.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    rankedLayout.setVisibility(View.INVISIBLE);
                    showNextReaction();
                }
            }, 5000);
        }
    }

    /**
     * Treated like a user exit: the room is left and the screen closes.
     */
    @Override
    public final void onStreamEnded() {
        endStream(null);
    }

    /**
     * Adds the named user to viewers if the room matches and the user is known; duplicates and
     * unknown names are only logged.
     */
    @Override
    public final void onViewerInserted(final String roomName, final String participantName) {
        if (roomName.equals(this.stream.roomName)) {
            Log.e(TAG, "notifyVideoStreamViewerInserted(" + participantName + ")");
            final User participant = DataManager.getInstance().getUserByName(participantName);

            if (participant != null)
            {
                if (!this.viewers.contains(participant))
                    this.viewers.add(participant);
                else
                    Log.e(TAG, "notifyVideoStreamViewerInserted: user already inserted(" + participantName + ")");
            }
            else
            {
                Log.e(TAG, "notifyVideoStreamViewerInserted: user not found(" + participantName + ")");
            }
        } else {
            Log.e(TAG, "notifyVideoStreamViewerInserted: roomName(" + roomName + ") <> this.roomName(" + this.stream.roomName + ")");
        }
    }

    /**
     * Removes the named user from viewers if present; messages for other rooms, unknown users and
     * absent users are only logged.
     */
    @Override
    public final void onViewerRemoved(final String roomName, final String participantName) {
        if (roomName.equals(this.stream.roomName)) {
            Log.e(TAG, "notifyVideoStreamViewerRemoved(" + participantName + ")");

            final User participant = DataManager.getInstance().getUserByName(participantName);

            if (participant != null)
            {
                if (this.viewers.contains(participant))
                    this.viewers.remove(participant);
                else
                    Log.e(TAG, "notifyVideoStreamViewerRemoved: user not in viewers(" + participantName + ")");
            }
            else
            {
                Log.e(TAG, "notifyVideoStreamViewerRemoved: user not found(" + participantName + ")");
            }
        } else {
            Log.e(TAG, "notifyVideoStreamViewerRemoved: roomName(" + roomName + ") <> this.roomName(" + this.stream.roomName + ")");
        }
    }

    /**
     * Stores the new list order for the viewer label and redraws the owner's ranking badge from
     * stream ownerRanking.
     */
    @Override
    public final void onListOrderChanged(final String roomName, final int order) {
        if (roomName.equals(this.stream.roomName)) {
            Log.e(TAG, "notifyVideoStreamListOrderChanged(" + order + ")");
            this.listOrder = String.valueOf(order);

            // A positive ranking shows its value; a negative one shows its absolute value, for
            // example -3 as "3"; zero hides both badges.
            if (this.stream.ownerRanking > 0) {
                this.positiveRankingLayout.setVisibility(View.VISIBLE);
                this.positiveRankingText.setText("" + this.stream.ownerRanking);
                this.negativeRankingLayout.setVisibility(View.GONE);
            } else if (this.stream.ownerRanking < 0) {
                this.negativeRankingLayout.setVisibility(View.VISIBLE);
                this.negativeRankingText.setText("" + Math.abs(this.stream.ownerRanking));
                this.positiveRankingLayout.setVisibility(View.GONE);
            } else {
                // The negative badge turns INVISIBLE here and GONE elsewhere, so the two branches
                // lay out differently.
                this.negativeRankingLayout.setVisibility(View.INVISIBLE);
                this.positiveRankingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void inviteToVideoDialog(final User user) {
        /* ignore for video streaming */
    }

    @Override
    public final void onTerminate(final User user) {
        /* ignore for video streaming */
    }

    @Override
    public final void onAvailableTimeUpdated(final String partnerId, final int newState) {
        /* ignore for video streaming */
    }

    /**
     * Keeps partnerId as the pending room, then opens the video chat if camera and audio are
     * already granted. Otherwise it requests them, and onRequestPermissionsResult continues.
     */
    @Override
    public final void onAccept(final String partnerId) {
        this.pendingRoomName = partnerId;

        if (Permissions.hasCameraAndAudioPermission(getApplicationContext()))
            openVideoChat();
        else
            Permissions.requestCameraAndAudioPermission(this, this.permissionRequestCode);
    }

    /**
     * Answers the owner with sendVideoChatRequest code 4, then starts TwilioVideoClientActivity
     * for the pending room with the owner as partner.
     */
    private void openVideoChat() {
        ConnectionService.getConnection().heartbeat.sendVideoChatRequest(this.stream.roomName, this.stream.owner, 4);
        this.chatAdapter.notifyDataSetChanged();

        final Intent intent = new Intent(this, TwilioVideoClientActivity.class);
        // The room name is copied into the intent before pendingRoomName is cleared, so the
        // onPause that startActivity triggers runs the full teardown.
        intent.putExtra("room_name", this.pendingRoomName);
        this.pendingRoomName = null;
        intent.putExtra("partner_name", this.stream.owner);
        startActivity(intent);
    }

    /**
     * Only this screen's request code is handled. Denial shows the standard message and drops the
     * pending room, so later pauses tear down normally.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                if (Permissions.allGranted(grantResults)) {
                    openVideoChat();
                } else {
                    Permissions.showCameraAndAudioDenied(this);
                    this.pendingRoomName = null;
                }
                break;
        }
    }

    /**
     * Declines with sendVideoChatRequest code 5 and refreshes the chat list.
     */
    @Override
    public final void onReject() {
        ConnectionService.getConnection().heartbeat.sendVideoChatRequest(this.stream.roomName, this.stream.owner, 5);
        this.chatAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the message editor between VISIBLE and GONE.
     */
    public void writeMessage(final View view)
    {
        int visible = this.messageEditLayout.getVisibility();
        this.messageEditLayout.setVisibility((visible == View.VISIBLE) ? View.GONE : View.VISIBLE);

        // The keyboard is only requested when the editor opens.
        if (this.messageEditLayout.getVisibility() == View.VISIBLE)
            showSoftKeyboard(this.messageEdit);
    }

    /**
     * The keyboard is requested only when the view actually takes focus.
     */
    public void showSoftKeyboard(final View view)
    {
        if (view.requestFocus())
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Reacts to ACTION_HEADSET_PLUG broadcasts while the screen is resumed.
     */
    private final class HeadsetPlugReceiver extends BroadcastReceiver {
        private HeadsetPlugReceiver() {}

        @Override
        public final void onReceive(final Context ctx, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
            {
                // The state extra defaults to -1 when absent, which falls into the unknown branch.
                int state = intent.getIntExtra("state", -1);

                switch (state) {
                    case 0:
                        Log.e(TAG, "onReceive: Headset is unplugged");
                        break;
                    case 1:
                        Log.e(TAG, "onReceive: Headset is plugged");
                        break;
                    default:
                        Log.e(TAG, "onReceive: unknown headset state");
                        break;
                }

                // Runs for every plug state. It re-routes the speaker from isWiredHeadsetOn, and
                // the savedAudioMode guard keeps the original mode.
                TwilioVideoStreamingClientActivity.this.configureAudio(true);
            }
        }
    }

    /**
     * Hides both buttons, sends a positive rating for this room and marks the stream as rated.
     */
    public void thumbUpButtonPressed(final View view)
    {
        hideThumbButtons();
        ConnectionService.getConnection().heartbeat.sendVideoStreamRating2(this.stream.roomName, true);
        // Setting the bit keeps a later onVideoTrackAdded from showing the buttons again.
        this.markRated();
    }

    /**
     * Same as the thumb-up handler, but sends a negative rating.
     */
    public void thumbDownButtonPressed(final View view)
    {
        hideThumbButtons();
        ConnectionService.getConnection().heartbeat.sendVideoStreamRating2(this.stream.roomName, false);
        this.markRated();
    }

    final void hideThumbButtons() {
        this.thumbUpButton.setVisibility(View.INVISIBLE);
        this.thumbDownButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets bit 2 without touching the other bits; for example, 4 | 2 = 6.
     */
    private void markRated() {
        this.stream.maxParticipants = this.stream.maxParticipants | 2;
    }

    /**
     * Opens the become-inhabitant screen; the button's layout is shown when the countdown ends.
     */
    public void becomeInhabitant(View view) {
        Intent intent = new Intent(this, BecomeInhabitantFragmentActivity.class);
        startActivity(intent);
    }
}
