/*
 * Runs the broadcasting side of a live video stream. It captures the front camera and microphone
 * with the Twilio Video SDK, mirrors the local picture into a VideoView, and joins the named room
 * only once the capturer reports its first frame. After connecting, and at most once every 30
 * seconds when viewers join or the camera is switched, it snapshots a frame, shrinks it, encodes
 * it as JPEG and posts it as a multipart upload; the first successful upload starts a one-second
 * countdown thread over remainingSeconds. Listener callbacks from the server side update chat, the
 * viewer list, rankings and the remaining time. stopStreaming, the room's onDisconnected callback
 * and hide form the shutdown path, guarded by the active and stopping flags.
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
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.twilio.video.CameraCapturer;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.VideoView;

import de.jaltavik.mobile.android.base.BecomeInhabitantFragmentActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.ProfileInfo;
import de.jaltavik.mobile.android.base.application.Stream;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.parcelable.IntParcel;
import de.jaltavik.mobile.android.base.videochat.VideoChatManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

/**
 * Activity whose single ListView switches between the chat adapter and the viewer adapter. It
 * receives stream events as the user-info listener and chat row actions as the chat listener. The
 * countdown thread and the UI code share several of its fields.
 */
@SuppressWarnings("deprecation")
public class TwilioVideoStreamingServerActivity extends ListActivity implements EventDispatcher.UserInfoListener, ChatListAdapter.ChatListener {
  static final String TAG = TwilioVideoStreamingServerActivity.class.getName();

  private AudioManager audioManager;
  /**
   * Audio mode that was active before configureAudio switched to communication mode. MODE_INVALID
   * means nothing is saved, so the next enable call captures the mode again, and onPause can tell
   * whether there is anything to restore.
   */
  private int savedAudioMode = AudioManager.MODE_INVALID;
  Room room;
  VideoChatManager videoChat;
  String roomName;
  LocalVideoTrack localVideoTrack;
  LocalAudioTrack localAudioTrack;
  CameraCapturer cameraCapturer;
  VideoView videoView;
  private ImageButton ignoreButton;
  private ImageButton writeMessageButton;
  private ImageButton toggleChatButton;
  private ImageButton endButton;
  private TextView viewersTextView;
  private TextView infoLabel;
  private Vector<Participant> participants = new Vector<Participant>();
  /**
   * When true, a room disconnect finishes the activity. The countdown sets it to false on expiry,
   * so the screen stays open showing the become-inhabitant layout.
   */
  boolean finishOnDisconnect = true;
  /**
   * Chat rows in arrival order, backing chatAdapter; only messages that carry a user are added.
   */
  private Vector<ProfileInfo> chatMessages = new Vector<ProfileInfo>();
  /**
   * Messages received while the chat list was not showing. The count is shown in the toggle badge
   * and reset by showChatList.
   */
  private int unreadCount = 0;
  private RelativeLayout toggleCounterLayout;
  private TextView toggleCounterText;
  private LinearLayout messageEditLayout;
  private EditText messageEdit;
  private ChatListAdapter chatAdapter;
  /**
   * Int-constant enumeration of the four list display modes. toggleChat indexes VALUES with the
   * current mode, so each constant must equal its array position plus one for the cycle to work.
   */
  private static final class DisplayMode {
    public static final int HIDDEN = 1;
    public static final int CHAT_PLAIN = 2;
    public static final int CHAT_BACKGROUND = 3;
    public static final int VIEWERS = 4;
    private static final int[] VALUES = { HIDDEN, CHAT_PLAIN, CHAT_BACKGROUND, VIEWERS };
    /**
     * Returns a copy so callers cannot alter the shared VALUES array.
     */
    public static int[] values() {
      return VALUES.clone();
    }
    protected DisplayMode() {
    }
  }
  private int chatMode = DisplayMode.HIDDEN;
  /**
   * True until stopStreaming runs. It makes the shutdown steps run once, and once it is cleared a
   * later first-frame callback no longer connects to the room.
   */
  boolean active = true;
  /**
   * Set by share so that the pause caused by the share chooser does not tear down the stream;
   * onResume clears it again.
   */
  private boolean shareInProgress = false;
  Button shareButton;
  ImageView liveView;
  /**
   * Set by flipCamera so that the next first-frame callback is handled as a camera switch rather
   * than as a request to connect to the room again.
   */
  boolean switchingCamera = false;
  /**
   * False until the first room image upload succeeds. That success sends sendVideoChatDecline for
   * the room and starts the countdown; from then on, viewer counts may also go to the server.
   */
  boolean uploaded = false;
  /**
   * Seconds of streaming time left, read from the launching intent. The countdown thread
   * decrements it and onAvailableTimeUpdated adds to it, each while holding the activity's
   * monitor.
   */
  int remainingSeconds;
  /**
   * Countdown thread started after the first successful upload. It ends on its own when the time
   * runs out or when stopping is set.
   */
  Thread updateThread;
  /**
   * Volatile because the countdown thread polls it to end its loop after stopStreaming sets it. It
   * also suppresses server notices from an upload that finishes after shutdown has begun.
   */
  volatile boolean stopping = false;
  /**
   * Time of the last snapshot in milliseconds. Because it starts at 0, the first check always
   * passes; each later snapshot needs more than 30000 ms since this value.
   */
  long lastPictureTime = 0L;
  private ImageButton muteButton;
  private Button ownerNameButton;
  private ParticipantListAdapter viewerAdapter;
  /**
   * Users currently watching, backing viewerAdapter; onViewerInserted keeps it free of duplicates.
   */
  private Vector<User> viewers = new Vector<User>();
  /**
   * List position as text, placed after the # in the viewer label. It stays empty until
   * onListOrderChanged runs, so the label first shows a bare #.
   */
  private String listOrder = "";
  private RelativeLayout positiveRankingLayout;
  private TextView positiveRankingText;
  private RelativeLayout negativeRankingLayout;
  private TextView negativeRankingText;
  TextView countdownTextView;
  LinearLayout becomeInhabitantLayout;
  private LinearLayout rankedLayout;
  private ImageView rankedImage;
  private TextView rankedUserName;
  /**
   * Ranking messages waiting to be shown one at a time. Access is synchronized on the vector
   * itself, both when adding in onVideoStreamMessage and when removing in showNextRanking.
   */
  private Vector<ProfileInfo> pendingRankings = new Vector<ProfileInfo>();
  
  /**
   * Reacts to wired headset plug broadcasts by rerunning configureAudio(true), which turns the
   * speakerphone off when a headset is present and on otherwise. The saved audio mode is not
   * overwritten, because it is captured only while nothing is saved.
   */
  private final class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
        switch (intent.getIntExtra("state", -1)) {
        case 0:
          if (TwilioVideoStreamingServerActivity.TAG != null) {
          }
          break;
        case 1:
          if (TwilioVideoStreamingServerActivity.TAG != null) {
          }
          break;
        default:
          if (TwilioVideoStreamingServerActivity.TAG != null) {
          }
          break;
        }
        configureAudio(true);
      }
    }
  }
  
  /**
   * Registered in onResume and unregistered in onPause, so it reacts only while the activity is in
   * the foreground.
   */
  private HeadsetReceiver headsetReceiver = new HeadsetReceiver();
  
  /**
   * Binds all views, builds both list adapters over the activity's vectors and creates the capture
   * tracks. The room connection itself waits for the first camera frame.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.video_stream_client);
    this.audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    this.videoView = (VideoView)findViewById(R.id.video_stream_partnerContainer);
    this.ignoreButton = (ImageButton)findViewById(R.id.video_stream_ignore_button);
    this.writeMessageButton = (ImageButton)findViewById(R.id.video_stream_write_message_button);
    toggleChatButton = (ImageButton)findViewById(R.id.video_stream_toggle_chat_button);
    endButton = (ImageButton)findViewById(R.id.video_stream_end_button);
    viewersTextView = (TextView)findViewById(R.id.video_stream_viewers_textview);
    infoLabel = (TextView)findViewById(R.id.video_stream_info_label);
    messageEditLayout = (LinearLayout)findViewById(R.id.video_stream_message_edit_layout);
    messageEdit = (EditText)findViewById(R.id.video_stream_message_edit);
    toggleCounterLayout = (RelativeLayout)findViewById(R.id.video_stream_toggle_counter_layout);
    toggleCounterText = (TextView)findViewById(R.id.video_stream_toggle_counter_text);
    shareButton = (Button)findViewById(R.id.video_stream_share_button);
    liveView = (ImageView)findViewById(R.id.video_stream_live_view);
    muteButton = (ImageButton)findViewById(R.id.video_stream_mute_button);
    becomeInhabitantLayout = (LinearLayout)findViewById(R.id.video_stream_become_inhabitant_layout);
    rankedLayout = (LinearLayout)findViewById(R.id.video_stream_ranked_layout);
    rankedImage = (ImageView)findViewById(R.id.video_stream_ranked_image);
    rankedUserName = (TextView)findViewById(R.id.video_stream_ranked_user_name);
    positiveRankingLayout = (RelativeLayout)findViewById(R.id.streamlist_owner_ranking_positive_layout);
    positiveRankingText = (TextView)findViewById(R.id.streamlist_owner_ranking_positive_text);
    negativeRankingLayout = (RelativeLayout)findViewById(R.id.streamlist_owner_ranking_negative_layout);
    negativeRankingText = (TextView)findViewById(R.id.streamlist_owner_ranking_negative_text);
    // The live badge and share button stay hidden until onConnected shows them.
    liveView.setVisibility(View.INVISIBLE);
    toggleCounterLayout.setVisibility(View.INVISIBLE);
    ignoreButton.setVisibility(View.GONE);
    ownerNameButton = (Button)findViewById(R.id.video_stream_owner_name_button);
    ownerNameButton.setVisibility(View.GONE);
    countdownTextView = (TextView)findViewById(R.id.video_stream_countdown_textview);
    // Both adapters wrap the activity's vectors; the code calls notifyDataSetChanged after each
    // change to those vectors.
    chatAdapter = new ChatListAdapter(this, R.layout.video_stream_chat_list_entry, this.chatMessages, this, true);
    getListView().setAdapter(chatAdapter);
    getListView().setVisibility(View.GONE);
    viewerAdapter = new ParticipantListAdapter(this, R.layout.video_stream_participants_list_entry, viewers, this);
    infoLabel.setText("");
    // Hardware volume keys control the voice-call stream, the same stream configureAudio requests
    // focus for.
    this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    // Moves chatMode from HIDDEN to CHAT_PLAIN, so the chat list is visible when the screen opens.
    toggleChat(null);
    roomName = getIntent().getStringExtra("room_name");
    // Without a room name there is nothing to join, so the activity finishes before any camera or
    // audio track is created.
    if (roomName == null || roomName.length() == 0) {
      this.finish();
      if (TAG != null) {
      }
      return;
    }
    // The remainingSeconds extra must be present as an IntParcel; its value drives the countdown
    // that starts after the first upload.
    this.remainingSeconds = ((IntParcel)getIntent().getParcelableExtra("remainingSeconds")).value;
    if (TAG != null) {
    }
    videoChat = DataManager.getInstance().getVideoChatManager();
    try {
      // The microphone track is created enabled; toggleMute later flips its enabled state.
      localAudioTrack = LocalAudioTrack.create(this, true);
      // Front camera capturer. Its listener drives the connection sequence, because the room is
      // joined only from onFirstFrameAvailable.
      this.cameraCapturer = new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA, new CameraCapturer.Listener() {
        // While active and not switching cameras, connects to the room with both local tracks.
        // After a camera switch it instead clears the flag, takes a throttled snapshot and
        // refreshes the viewer count. Once stopStreaming has cleared active, the callback does
        // nothing.
        @Override
        public final void onFirstFrameAvailable() {
          if (TAG != null) {
          }
          if (active) {
            if (!switchingCamera) {
              if (TAG != null) {
              }
              // The Room returned by connectToRoom is stored at once, so stopStreaming and
              // updateViewerCount can use it even before onConnected fires.
              room = videoChat.connectToRoom(roomName, localVideoTrack, localAudioTrack, new Room.Listener() {
                // On connection, takes a throttled snapshot for upload, refreshes the viewer count
                // with a server notice, and reveals the live badge and share button on the UI
                // thread.
                @Override
                public final void onConnected(Room room) {
                  if (TAG != null) {
                  }
                  final long pictureTime = System.currentTimeMillis();
                  // More than 30 seconds must have passed since the last snapshot. lastPictureTime
                  // is set before the picture arrives, so a second trigger within the same window
                  // does not start a parallel upload.
                  boolean wantUpdate = (pictureTime - lastPictureTime) > 30L * 1000L;
                  if (wantUpdate) {
                    lastPictureTime = pictureTime;
                    cameraCapturer.takePicture(new CameraCapturer.PictureListener() {
                      @Override
                      public final void onShutter() {
                        if (TAG != null) {
                        }
                      }
                      @Override
                      public final void onPictureTaken(byte[] rgbaData) {
                        if (TAG != null) {
                        }
                        boolean success = true;
                        Bitmap bmp = BitmapFactory.decodeByteArray(rgbaData, 0, rgbaData.length);
                        int size = Math.max(bmp.getWidth(), bmp.getHeight());
                        // ratio maps the longer side to 800 pixels. A 1600 by 1200 frame gives 0.5
                        // and becomes 800 by 600; a 640 by 480 frame gives 1.25 and is kept as it
                        // is, so images are only ever shrunk.
                        double ratio = 800.0 / size;
                        if (ratio < 1.0) {
                          bmp = Bitmap.createScaledBitmap(bmp, (int)((double)bmp.getWidth() * ratio), (int)((double)bmp.getHeight() * ratio), true);
                          if (TAG != null) {
                          }
                        }
                        try {
                          ByteArrayOutputStream baos = new ByteArrayOutputStream();
                          bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                          final byte[] imageByteArray = baos.toByteArray();
                          if (TAG != null) {
                          }
                          String responseLine = uploadRoomImage(imageByteArray);
                          if (TAG != null) {
                          }
                          // A non-empty first response line counts as success; an empty answer or
                          // any exception during encoding or upload counts as failure.
                          if (responseLine.length() > 0) {
                            if (!stopping) {
                              // After the first success, later uploads only send the current
                              // participant count. The first success sends sendVideoChatDecline,
                              // sets uploaded and, if time remains, starts the countdown thread.
                              if (uploaded) {
                                ConnectionService.getConnection().heartbeat.sendParticipantsCountToServer(roomName, TwilioVideoStreamingServerActivity.this.room.getParticipants().size());
                              } else {
                                ConnectionService.getConnection().heartbeat.sendVideoChatDecline(roomName);
                                uploaded = true;
                                // With zero or negative seconds at the first upload, no countdown
                                // is shown and nothing here ends the stream by time.
                                if (remainingSeconds > 0) {
                                  updateThread = new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                      boolean go = true;
                                      while (go && !stopping) {
                                        try {
                                          // The parts are copied into finals for the UI runnable.
                                          // Minutes and seconds get a leading zero below 10 but
                                          // hours do not: 3725 seconds shows as 1:02:05.
                                          final int hours = remainingSeconds / 3600;
                                          final int minutes = (remainingSeconds / 60) % 60;
                                          final int seconds = remainingSeconds % 60;
                                          runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                              countdownTextView.setVisibility(View.VISIBLE);
                                              countdownTextView.setText(hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
                                            }
                                          });
                                          Thread.sleep(1000L);
                                          synchronized (TwilioVideoStreamingServerActivity.this) {
                                            remainingSeconds--;
                                          }
                                          if (remainingSeconds < 0) {
                                            remainingSeconds = 0;
                                            go = false;
                                            runOnUiThread(new Runnable() {
                                              @Override
                                              public final void run() {
                                                becomeInhabitantLayout.setVisibility(View.VISIBLE);
                                                finishOnDisconnect = false;
                                                if (TAG != null) {
                                                }
                                                stopStreaming();
                                              }
                                            });
                                          }
                                        } catch (Exception ex) {
                                          if (TAG != null) {
                                          }
                                        }
                                      }
                                      if (TAG != null) {
                                      }
                                    }
                                  });
                                  updateThread.start();
                                  if (TAG != null) {
                                  }
                                }
                              }
                            }
                          } else {
                            success = false;
                          }
                        } catch (Exception ex) {
                          ex.printStackTrace();
                          success = false;
                        }
                        // Failure handling depends on earlier success. Before the first successful
                        // upload, audio is restored and the stream is torn down; after it, a
                        // failed refresh is ignored.
                        if (!success) {
                          if (uploaded) {
                            // NOTE: Don't stop the stream if we've been uploaded before.
                          } else {
                            // NOTE: We only stop the stream if we failed the first upload.
                            configureAudio(false);
                            stopStreaming();
                          }
                        }                            
                      }
                    });
                  }
                  // The count is sent to the server only when uploaded is already true, which
                  // updateViewerCount checks on the UI thread.
                  updateViewerCount(true);
                  runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                      liveView.setVisibility(View.VISIBLE);
                      shareButton.setVisibility(View.VISIBLE);
                    }
                  });
                }

                @Override
                public final void onConnectFailure(Room room, TwilioException e) {
                  // Clearing room makes later stop requests finish the activity directly instead
                  // of waiting for a disconnect callback.
                  TwilioVideoStreamingServerActivity.this.room = null;
                  if (TAG != null) {
                  }
                  runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                      liveView.setVisibility(View.INVISIBLE);
                      shareButton.setVisibility(View.INVISIBLE);
                    }
                  });
                }

                @Override
                public final void onDisconnected(Room room, TwilioException e) {
                  if (TAG != null) {
                  }
                  runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                      liveView.setVisibility(View.INVISIBLE);
                      shareButton.setVisibility(View.INVISIBLE);
                      localVideoTrack.release();
                      localAudioTrack.release();
                      if (finishOnDisconnect) {
                        if (TAG != null) {
                        }
                        hide();
                      } else {
                        if (TAG != null) {
                        }
                        TwilioVideoStreamingServerActivity.this.room = null;
                        videoView.setVisibility(View.INVISIBLE);
                        shareButton.setVisibility(View.INVISIBLE);
                      }
                    }
                  });
                }

                @Override
                public final void onParticipantConnected(Room room, Participant participant) {
                  if (TAG != null) {
                  }
                  updateViewerCount(true);

                  final long pictureTime = System.currentTimeMillis();
                  boolean wantUpdate = (pictureTime - lastPictureTime) > 30L * 1000L;
                  if (wantUpdate) {
                    lastPictureTime = pictureTime;
                    cameraCapturer.takePicture(new CameraCapturer.PictureListener() {
                      @Override
                      public final void onShutter() {
                        if (TAG != null) {
                        }
                      }
                      @Override
                      public final void onPictureTaken(byte[] rgbaData) {
                        if (TAG != null) {
                        }
                        boolean success = true;
                        Bitmap bmp = BitmapFactory.decodeByteArray(rgbaData, 0, rgbaData.length);
                        int size = Math.max(bmp.getWidth(), bmp.getHeight());
                        double ratio = 800.0 / size;
                        if (ratio < 1.0) {
                          bmp = Bitmap.createScaledBitmap(bmp, (int)((double)bmp.getWidth() * ratio), (int)((double)bmp.getHeight() * ratio), true);
                          if (TAG != null) {
                          }
                        }
                        try {
                          ByteArrayOutputStream baos = new ByteArrayOutputStream();
                          bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                          final byte[] imageByteArray = baos.toByteArray();
                          if (TAG != null) {
                          }
                          String responseLine = uploadRoomImage(imageByteArray);
                          if (TAG != null) {
                          }
                          if (responseLine.length() > 0) {
                            if (!stopping) {
                              if (uploaded) {
                                ConnectionService.getConnection().heartbeat.sendParticipantsCountToServer(roomName, TwilioVideoStreamingServerActivity.this.room.getParticipants().size());
                              } else {
                                ConnectionService.getConnection().heartbeat.sendVideoChatDecline(roomName);
                                uploaded = true;
                                if (remainingSeconds > 0) {
                                  updateThread = new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                      boolean go = true;
                                      while (go && !stopping) {
                                        try {
                                          final int hours = remainingSeconds / 3600;
                                          final int minutes = (remainingSeconds / 60) % 60;
                                          final int seconds = remainingSeconds % 60;
                                          runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                              countdownTextView.setVisibility(View.VISIBLE);
                                              countdownTextView.setText(hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
                                            }
                                          });
                                          Thread.sleep(1000L);
                                          synchronized (TwilioVideoStreamingServerActivity.this) {
                                            remainingSeconds--;
                                          }
                                          if (remainingSeconds < 0) {
                                            remainingSeconds = 0;
                                            go = false;
                                            runOnUiThread(new Runnable() {
                                              @Override
                                              public final void run() {
                                                becomeInhabitantLayout.setVisibility(View.VISIBLE);
                                                finishOnDisconnect = false;
                                                if (TAG != null) {
                                                }
                                                stopStreaming();
                                              }
                                            });
                                          }
                                        } catch (Exception ex) {
                                          if (TAG != null) {
                                          }
                                        }
                                      }
                                      if (TAG != null) {
                                      }
                                    }
                                  });
                                  updateThread.start();
                                  if (TAG != null) {
                                  }
                                }
                              }
                            }
                          } else {
                            success = false;
                          }
                        } catch (Exception ex) {
                          ex.printStackTrace();
                          success = false;
                        }
                        if (!success) {
                          if (uploaded) {
                            // NOTE: Don't stop the stream if we've been uploaded before.
                          } else {
                            // NOTE: We only stop the stream if we failed the first upload.
                            configureAudio(false);
                            stopStreaming();
                          }
                        }                            
                      }
                    });
                  }                      
                }

                @Override
                public final void onParticipantDisconnected(Room room, Participant participant) {
                  if (TAG != null) {
                  }
                  updateViewerCount(true);
                }

                @Override
                public final void onRecordingStarted(Room room) {
                  if (TAG != null) {
                  }
                }

                @Override
                public final void onRecordingStopped(Room room) {
                  if (TAG != null) {
                  }
                }
              });
            } else {
              // Reached after flipCamera. Resetting the flag here means only the first frame
              // following each switch takes this path.
              switchingCamera = false;
              boolean wantUpdate = false;
              long currentTime = System.currentTimeMillis();
              wantUpdate = (currentTime - lastPictureTime) > 30L * 1000L;
              if (wantUpdate) {
                lastPictureTime = currentTime;
                cameraCapturer.takePicture(new CameraCapturer.PictureListener() {
                  @Override
                  public final void onShutter() {
                    if (TAG != null) {
                    }
                  }
                  @Override
                  public final void onPictureTaken(byte[] rgbaData) {
                    if (TAG != null) {
                    }
                    boolean success = true;
                    Bitmap bmp = BitmapFactory.decodeByteArray(rgbaData, 0, rgbaData.length);
                    int size = Math.max(bmp.getWidth(), bmp.getHeight());
                    double ratio = 800.0 / size;
                    if (ratio < 1.0) {
                      bmp = Bitmap.createScaledBitmap(bmp, (int)((double)bmp.getWidth() * ratio), (int)((double)bmp.getHeight() * ratio), true);
                      if (TAG != null) {
                      }
                    }
                    try {
                      ByteArrayOutputStream baos = new ByteArrayOutputStream();
                      bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                      final byte[] imageByteArray = baos.toByteArray();
                      if (TAG != null) {
                      }
                      String responseLine = uploadRoomImage(imageByteArray);
                      if (TAG != null) {
                      }
                      if (responseLine.length() > 0) {
                        if (!stopping) {
                          if (uploaded) {
                            ConnectionService.getConnection().heartbeat.sendParticipantsCountToServer(roomName, room.getParticipants().size());
                          } else {
                            ConnectionService.getConnection().heartbeat.sendVideoChatDecline(roomName);
                            uploaded = true;
                            if (remainingSeconds > 0) {
                              updateThread = new Thread(new Runnable() {
                                @Override
                                public final void run() {
                                  boolean go = true;
                                  while (go && !stopping) {
                                    try {
                                      final int hours = remainingSeconds / 3600;
                                      final int minutes = (remainingSeconds / 60) % 60;
                                      final int seconds = remainingSeconds % 60;
                                      runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                          countdownTextView.setVisibility(View.VISIBLE);
                                          countdownTextView.setText(hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
                                        }
                                      });
                                      Thread.sleep(1000L);
                                      synchronized (TwilioVideoStreamingServerActivity.this) {
                                        remainingSeconds--;
                                      }
                                      if (remainingSeconds < 0) {
                                        remainingSeconds = 0;
                                        go = false;
                                        runOnUiThread(new Runnable() {
                                          @Override
                                          public final void run() {
                                            becomeInhabitantLayout.setVisibility(View.VISIBLE);
                                            finishOnDisconnect = false;
                                            if (TAG != null) {
                                            }
                                            stopStreaming();
                                          }
                                        });
                                      }
                                    } catch (Exception ex) {
                                      if (TAG != null) {
                                      }
                                    }
                                  }
                                  if (TAG != null) {
                                  }
                                }
                              });
                              updateThread.start();
                              if (TAG != null) {
                              }
                            }
                          }
                        }
                      } else {
                        success = false;
                      }
                    } catch (Exception ex) {
                      ex.printStackTrace();
                      success = false;
                    }
                    if (!success) {
                      if (uploaded) {
                        // NOTE: Don't stop the stream if we've been uploaded before.
                      } else {
                        // NOTE: We only stop the stream if we failed the first upload.
                        configureAudio(false);
                        stopStreaming();
                      }
                    }                            
                  }
                });
              }
              // room is null before connectToRoom has run and after a connect failure or an expiry
              // disconnect; the count refresh is skipped then.
              if (room != null) {
                updateViewerCount(true);
              }
            }
          }
        }

        @Override
        public final void onCameraSwitched() {
          if (TAG != null) {
          }
        }

        @Override
        public final void onError(int errorCode) {
          if (TAG != null) {
          }
        }
      });
      // Video track fed by the capturer. When it is created, it is rendered mirrored into
      // videoView.
      localVideoTrack = LocalVideoTrack.create(this, true, this.cameraCapturer);
      if (localVideoTrack != null) {
        videoView.setVisibility(View.VISIBLE);
        videoView.setMirror(true);
        localVideoTrack.addRenderer(videoView);
      }
    } catch (Exception e) {
      ConnectionService.getConnection().heartbeat.sendVideoChatCancel(roomName);
      finish();
    }
  }

  @Override
  public final void onVideoStreamMessage(ProfileInfo msg) {
    if (msg.displayName.equals(roomName)) {
      if (msg.age == 7 || msg.age == 8) {
        // positive or negative ranking.
        synchronized(pendingRankings) {
          pendingRankings.add(msg);
        }
        showNextRanking();
      } else {
        if (msg.user != null) {
          if (TAG != null) {
          }
          chatMessages.add(msg);
          chatAdapter.notifyDataSetChanged();
          // For example, with the list in VIEWERS mode, three messages show a badge of 3 until
          // showChatList resets it.
          if (getListView().getVisibility() != View.VISIBLE || chatMode == DisplayMode.VIEWERS) {
            unreadCount++;
            toggleCounterLayout.setVisibility(View.VISIBLE);
            toggleCounterText.setText("" + this.unreadCount);
          }              
        } else {
          if (TAG != null) {
          }
        }
      }
    } else {
      if (TAG != null) {
      }
    }    
  }
  
  /**
   * Shows at most one ranking at a time and acts only while rankedLayout is invisible. It takes
   * the oldest queued message, shows thumbs up for 7 and thumbs down otherwise with the name from
   * location, and shakes the banner. After 5 seconds it hides the banner and calls itself again,
   * so the queue drains at one entry per 5 seconds.
   */
  private void showNextRanking() {
    if (rankedLayout.getVisibility() == View.INVISIBLE) {
      ProfileInfo msg;
      synchronized(pendingRankings) {
        if (pendingRankings.size() == 0) {
          return;
        }
        msg = pendingRankings.remove(0);
      }
      this.rankedImage.setImageResource(msg.age == 7 ? R.drawable.thumbsup : R.drawable.thumbsdown);
      rankedUserName.setText(msg.location);
      rankedLayout.setVisibility(View.VISIBLE);
      if (msg.age == 7) {
        // Applause plays only for positive rankings; each player releases itself when playback
        // completes.
        MediaPlayer applause = MediaPlayer.create(TwilioVideoStreamingServerActivity.this, R.raw.applaus);
        applause.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public final void onCompletion(MediaPlayer mp) {
            mp.release();
          }
        });
        applause.start();
      }
      // Ten keyframes swing translationX between -50 and 50 and end at 0 within one second; the
      // banner then stays still for the rest of its 5 seconds.
      ObjectAnimator animation = ObjectAnimator.ofFloat(rankedLayout, "translationX", new float[] { -50f, 50f, -50f, 50f, -50f, 50f, -50f, 50f, -50f, 0f });
      animation.setDuration(1000);
      animation.start();
      rankedLayout.postDelayed(new Runnable() {
        @Override
        public final void run() {
          rankedLayout.setVisibility(View.INVISIBLE);
          showNextRanking();
        }
      }, 5000L);        
    }
  }

  @Override
  public final void onStreamEnded() {
    if (this.room != null) {
      configureAudio(false);
      stopStreaming();
    } else {
      hide();
    }
  }

  @Override
  public final void onViewerInserted(String roomName, String userName) {
    if (roomName.equals(this.roomName)) {
      if (TAG != null) {
      }
      User insertedUser = DataManager.getInstance().getUserByName(userName);
      if (insertedUser != null) {
        if (!viewers.contains(insertedUser)) {
          viewers.add(insertedUser);
          viewerAdapter.notifyDataSetChanged();
        } else {
          if (TAG != null) {
          }
        }
      } else {
        if (TAG != null) {
        }
      }
    } else {
      if (TAG != null) {
      }
    }    
  }

  @Override
  public final void onViewerRemoved(String roomName, String userName) {
    if (roomName.equals(this.roomName)) {
      if (TAG != null) {
      }
      User removedUser = DataManager.getInstance().getUserByName(userName);
      if (removedUser != null) {
        if (viewers.contains(removedUser)) {
          viewers.remove(removedUser);
          viewerAdapter.notifyDataSetChanged();
        } else {
          if (TAG != null) {
          }
        }
      } else {
        if (TAG != null) {
        }
      }
    } else {
      if (TAG != null) {
      }
    }    
  }

  @Override
  public final void onAvailableTimeUpdated(String roomName, int deltaSeconds) {
    if (roomName.equals(this.roomName)) {
      synchronized (this) {
        this.remainingSeconds += deltaSeconds;
      }
      if (TAG != null) {
      }
    }
  }

  @Override
  public final void onAccept(String roomName) {
    // We don't care.
  }
  @Override
  public final void onReject() {
    // We don't care.
  }
  
  @Override
  public final void onListOrderChanged(String roomName, int listOrder) {
    if (roomName.equals(this.roomName)) {
      if (TAG != null) {
      }
      this.listOrder = "" + listOrder;
      updateViewerCount(false);
      Stream s = DataManager.getInstance().findVideoStream(roomName);
      if (s != null && s.ownerRanking > 0) {
        positiveRankingLayout.setVisibility(View.VISIBLE);
        positiveRankingText.setText("" + s.ownerRanking);
        negativeRankingLayout.setVisibility(View.GONE);
      } else {
        if (s != null && s.ownerRanking < 0) {
          negativeRankingLayout.setVisibility(View.VISIBLE);
          negativeRankingText.setText("" + Math.abs(s.ownerRanking));
          positiveRankingLayout.setVisibility(View.GONE);
        } else {
          negativeRankingLayout.setVisibility(View.INVISIBLE);
          positiveRankingLayout.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Cycles HIDDEN, CHAT_PLAIN, CHAT_BACKGROUND, VIEWERS and back. The index chatMode - 1 + 1 is
   * the next mode's array position: from HIDDEN (1), index 1 gives CHAT_PLAIN (2); from VIEWERS
   * (4), index 0 wraps to HIDDEN. It serves as a click handler, and onCreate calls it with a null
   * view.
   */
  public void toggleChat(View v) {
    chatMode = DisplayMode.values()[(chatMode - 1 + 1) % DisplayMode.values().length];
    if (chatMode == DisplayMode.HIDDEN) {
      getListView().setVisibility(View.INVISIBLE);
    } else {
      if (chatMode == DisplayMode.CHAT_PLAIN) {
        showChatList(false);
      } else {
        if (chatMode == DisplayMode.CHAT_BACKGROUND) {
          showChatList(true);
        } else {
          if (chatMode == DisplayMode.VIEWERS) {
            getListView().setVisibility(View.VISIBLE);
            getListView().setAdapter(viewerAdapter);
            getListView().setBackgroundResource(R.drawable.cell);
            viewerAdapter.notifyDataSetChanged();
          }
        }
      }
    }
  }
  
  /**
   * Puts the chat adapter on the list, with the cell background when requested, and clears the
   * unread badge because the messages are now visible.
   */
  private void showChatList(boolean background) {
    getListView().setBackgroundResource(background ? R.drawable.cell : 0);
    getListView().setVisibility(View.VISIBLE);
    getListView().setAdapter(this.chatAdapter);
    this.chatAdapter.notifyDataSetChanged();
    unreadCount = 0;
    toggleCounterLayout.setVisibility(View.INVISIBLE);
  }
  
  /**
   * Asks for confirmation. On yes, it restores audio and stops the stream when a room exists;
   * otherwise it just finishes.
   */
  public void endStream(View v) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.video_stream_really_close_stream_question));
    builder.setPositiveButton(DataManager.getInstance().getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        if (TAG != null) {
        }
        dialog.dismiss();
        if (TwilioVideoStreamingServerActivity.this.room != null) {
          configureAudio(false);
          stopStreaming();
        } else {
          hide();
        }
      }
    });
    builder.setNegativeButton(DataManager.getInstance().getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        if (TAG != null) {
        }
        dialog.dismiss();
      }
    });
    builder.create().show();
  }
  
  /**
   * Discards the draft and hides both the editor and the soft keyboard.
   */
  public void cancelMessage(View v) {
    messageEdit.setText("");
    messageEditLayout.setVisibility(View.GONE);
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);            
  }

  /**
   * Trims the draft and cuts it to 100 characters, so a 130-character text sends only its first
   * 100. An empty draft is not sent, but the editor is closed and the keyboard hidden either way.
   * The text goes out through sendVideoChatEnd with the room name.
   */
  public void sendMessage(View v) {
    String msg = messageEdit.getText().toString().trim();
    if (msg.length() > 100) {
      msg = msg.substring(0, 100);
    }
    if (msg.length() > 0) {
      ConnectionService.getConnection().heartbeat.sendVideoChatEnd(roomName, msg);
    }
    messageEdit.setText("");
    messageEditLayout.setVisibility(View.GONE);
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);            
  }
  
  /** Posts the room picture and returns the media server's first answer line, "" for none. */
  final String uploadRoomImage(byte[] imageByteArray) throws Exception {
    // The boundary is a run of equals signs followed by the current time in hexadecimal. It is
    // passed to writeMultipartBody so the header and the body use the same value.
    String boundary = "====================" + Long.toString(System.currentTimeMillis(), 16);
    URL url = new URL("http", "media.videostream.example", 80, "/upload_room_image.php");
    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    try {
      conn.setRequestMethod("POST");
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");
      writeMultipartBody(conn, boundary, imageByteArray);
      // Only the first response line is read. A null line, meaning an empty body, becomes "",
      // which the snapshot handlers treat as failure.
      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
      String responseLine = reader.readLine();
      conn.getInputStream().close();
      return responseLine == null ? "" : responseLine;
    } finally {
      conn.disconnect();
    }
  }

  /**
   * Writes the form fields sender (the own user name, lowercased and URL-encoded), sessionid,
   * senderid, android set to 1 and room, then the optional image part, then the closing boundary.
   * Each part starts with two dashes plus the boundary and ends with CRLF.
   */
  final void writeMultipartBody(HttpURLConnection conn, String boundary, byte[] imageByteArray) throws Exception {
    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"sender\"\r\n\r\n");
    dos.writeBytes(DataManager.getInstance().urlEncode(DataManager.getInstance().ownUsername.toLowerCase(Locale.GERMANY)));
    dos.writeBytes("\r\n");
    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"sessionid\"\r\n\r\n");
    dos.writeBytes(Integer.toString(DataManager.getInstance().sessionId));
    dos.writeBytes("\r\n");
    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"senderid\"\r\n\r\n" + DataManager.getInstance().ownUserId + "\r\n");
    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"android\"\r\n\r\n" + "1" + "\r\n");
    dos.writeBytes("--" + boundary + "\r\n");
    dos.writeBytes("Content-Disposition: form-data; name=\"room\"\r\n\r\n" + this.roomName + "\r\n");
    // With a null array, the file part is skipped and only the text fields are sent.
    if (imageByteArray != null) {
      dos.writeBytes("--" + boundary + "\r\n");
      dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"" + "reported.jpg" + "\"\r\n");
      dos.writeBytes("\r\n");
      int written = 0;
      int chunkSize = 4096;
      // Copies the image in 4096-byte chunks and shrinks the last one, so a 10000-byte JPEG goes
      // out as 4096, 4096 and 1808 bytes.
      while (written < imageByteArray.length) {
        if (written + chunkSize > imageByteArray.length) {
          chunkSize = imageByteArray.length - written;
        }
        dos.write(imageByteArray, written, chunkSize);
        written += chunkSize;
      }
      dos.writeBytes("\r\n");
    }
    dos.writeBytes("--" + boundary + "--\r\n");
    // Closing the stream completes the request body before uploadRoomImage reads the response.
    dos.close();
  }
  
  /**
   * Sets stopping first, so the countdown loop and any upload still in progress see it. Only the
   * call made while active sends the cancel, disables and detaches the tracks and disconnects; the
   * room's onDisconnected then finishes or keeps the activity. Without a room, or on a repeated
   * call, the activity finishes directly.
   */
  final void stopStreaming() {
    this.stopping = true;
    if (active) {
      active = false;
      // Release stream id
      ConnectionService.getConnection().heartbeat.sendVideoChatCancel(roomName);
      localVideoTrack.enable(false);
      localVideoTrack.removeRenderer(videoView);
      localAudioTrack.enable(false);
      if (room != null) {
        room.disconnect();
      } else {
        hide();
      }
    } else {
      hide();
    }
  }

  /**
   * Closes the activity; the shutdown paths call it when no room disconnect is pending.
   */
  final void hide() {
    this.finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    DataManager.getInstance().showPaymentActivity(this);
    DataManager.getInstance().chatStateManager.userInfoListener = this;
    ((RelativeLayout)this.findViewById(R.id.video_stream_mainLayout)).setBackgroundDrawable(DataManager.getInstance().getBackdropDrawable(this.getResources(), this));
    configureAudio(true);
    DataManager.getInstance().getVideoChatManager().available = true;
    this.shareInProgress = false;
    IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    registerReceiver(headsetReceiver, filter);                
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(headsetReceiver);
    if (!shareInProgress) {
      if (savedAudioMode != AudioManager.MODE_INVALID) {
        configureAudio(false);
      }
      if (active) {
        stopStreaming();
      }
      DataManager.getInstance().chatStateManager.clearUserInfoListener(this);
      DataManager.getInstance().getVideoChatManager().available = false;
  
      // Do we have a pending chat/room to join?
      VideoChatManager videoChatManager = DataManager.getInstance().getVideoChatManager();
      if (videoChatManager.pendingPartner != null && videoChatManager.pendingRoomName != null) {
        videoChatManager.joinRoom(videoChatManager.pendingPartner, videoChatManager.pendingRoomName);
        videoChatManager.pendingRoomName = null;
        videoChatManager.pendingPartner = null;
      }
    }
  }

  /**
   * Enable saves the current mode if none is saved, requests voice-call focus, switches to
   * MODE_IN_COMMUNICATION and routes audio to the speaker unless a wired headset is on. Disable
   * turns the speaker off, restores the saved mode, resets the saved value and abandons focus. The
   * -2 test equals MODE_INVALID, so repeated enables keep the first saved mode.
   */
  private void configureAudio(boolean enable) {
    if (audioManager != null) {
      if (enable) {
        // Request audio focus before making any device switch.
        if (this.savedAudioMode == -2) {
          this.savedAudioMode = audioManager.getMode();
        }
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN);

        // Use MODE_IN_COMMUNICATION as the default audio mode.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        
        boolean headsetPlugged = audioManager.isWiredHeadsetOn();
        if (!headsetPlugged) {
          audioManager.setSpeakerphoneOn(true);
        } else {
          audioManager.setSpeakerphoneOn(false);
        }

      } else {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(this.savedAudioMode);
        this.savedAudioMode = AudioManager.MODE_INVALID;
        audioManager.abandonAudioFocus(null);
      }
    }
  }
  
  /**
   * Refreshes the viewer label on a short-lived thread that waits 100 ms, then reads the
   * participant count on the UI thread; a null room counts as 0. The label joins #, the list
   * order, the count and the viewers string. When notifyServer is set and the first upload has
   * succeeded, the count is also sent. Exceptions are swallowed.
   */
  final void updateViewerCount(final boolean notifyServer) {
    (new Thread(new Runnable() {
      @Override
      public final void run() {
        try {
          Thread.sleep(100L);
          runOnUiThread(new Runnable() {
            @Override
            public final void run() {
              try {
                int viewerCount;
                if (room != null) {
                  viewerCount = room.getParticipants().size();
                } else {
                  viewerCount = 0;
                }
                if (viewerCount >= 0) {
                  viewersTextView.setText("#" + listOrder + " " + viewerCount + " " + getString(R.string.video_stream_viewers));
                  if (uploaded && notifyServer) {
                    ConnectionService.getConnection().heartbeat.sendParticipantsCountToServer(roomName, viewerCount);
                  }
                }
              } catch (Exception ex) {}
            }
          });
        } catch (Exception ex2) {}
      }
    })).start();
  }
  
  @Override
  public void inviteToVideoDialog(User user) {
    videoChat.available = false;
    ConnectionService.getConnection().heartbeat.sendVideoChatRequest(roomName, user.name, 1);
    chatAdapter.notifyDataSetChanged();
  }

  @Override
  public final void onTerminate(final User user) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(DataManager.getInstance().getContext().getString(R.string.video_stream_ignore_question));
    builder.setPositiveButton(DataManager.getInstance().getContext().getString(R.string.ignore), new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        if (!user.premium) {
          DataManager.getInstance().toggleIgnoreStatus(user.name);
        }
        ConnectionService.getConnection().heartbeat.sendVideoChatFeedback(roomName, user.name);
        try {
          dialog.dismiss();
        } catch (Exception ex) {}
      }
    });
    builder.setNegativeButton(DataManager.getInstance().getContext().getString(R.string.video_stream_just_disconnect), new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        ConnectionService.getConnection().heartbeat.sendVideoChatFeedback(roomName, user.name);
        try {
          dialog.dismiss();
        } catch (Exception ex) {}
      }
    });
    builder.create().show();
  }
  
  /**
   * Toggles the message editor and requests the keyboard only when the editor became visible.
   */
  public void writeMessage(View v) {
    int visibility = messageEditLayout.getVisibility();
    messageEditLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    if (messageEditLayout.getVisibility() == View.VISIBLE) {
      showSoftKeyboard(messageEdit);
    }
  }
  
  /**
   * The keyboard is requested only if the view actually took focus.
   */
  public void showSoftKeyboard(View view) {
    if (view.requestFocus()) {
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }
  
  /**
   * Sets shareInProgress before the chooser opens, so the resulting onPause keeps the stream
   * running. The share text includes the user's own name.
   */
  public void share(View v) {
    this.shareInProgress = true;
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.video_stream_share_text, DataManager.getInstance().ownUsername));
    intent.setType("text/plain");
    startActivity(Intent.createChooser(intent, getResources().getText(R.string.video_stream_share)));
  }

  /**
   * Sets the flag before asking the capturer to switch, so the following first-frame callback
   * takes the switch path instead of connecting again.
   */
  public void flipCamera(View view) {
    this.switchingCamera = true;
    cameraCapturer.switchCamera();
  }
  
  /**
   * Flips the microphone track and swaps the icon to match; nothing happens if the track was never
   * created.
   */
  public void toggleMute(View v) {
    if (localAudioTrack != null) {
      if (localAudioTrack.isEnabled()) {
        localAudioTrack.enable(false);
        muteButton.setImageResource(R.drawable.app_icon_record_off);
      } else {
        localAudioTrack.enable(true);
        muteButton.setImageResource(R.drawable.app_icon_record_on);
      }
    }
  }
  
  /**
   * Opens BecomeInhabitantFragmentActivity, the action offered by the layout shown when the
   * countdown runs out.
   */
  public void becomeInhabitant(View v) {
    startActivity(new Intent(this, BecomeInhabitantFragmentActivity.class));
  }
}
