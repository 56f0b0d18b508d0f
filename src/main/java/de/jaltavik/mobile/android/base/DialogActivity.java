package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.geo.mapsv2.util.AmazonMapsRuntimeUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import de.jaltavik.mobile.android.base.application.ChatConstants;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.Message;
import de.jaltavik.mobile.android.base.application.Permissions;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.util.EditTextWithKeyboardListener;
import de.jaltavik.mobile.android.base.util.FileDownloader;
import de.jaltavik.mobile.android.base.util.ImageLoader;
import de.jaltavik.mobile.android.base.util.ScrollViewWithScrollListener;
import de.jaltavik.mobile.android.base.videochat.TwilioVideoClientActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The listener interfaces route callbacks into this activity: onInfo ends a recording at the
 * recorder's time limit, onChanged and onUserStateChanged rebuild the page or the status when the
 * dialog or partner changes, onKeyboardStateChanged clears the typing flag, and onDownloadFinished
 * plays a fetched video. The activity is also put into scrollView.listeners in onResume.
 */
@SuppressWarnings("deprecation")
public class DialogActivity extends Activity implements MediaRecorder.OnInfoListener, Dialog2.DialogListener,
		EventDispatcher.DialogChangeListener, EditTextWithKeyboardListener.KeyboardStateListener, FileDownloader.DownloadListener
{
	static final String TAG = DialogActivity.class.getName();

	/**
	 * Request codes handed to the Permissions helper and matched again in
	 * onRequestPermissionsResult. As private final int fields set to constants they are
	 * compile-time constants, which is what lets them serve as case labels there.
	 */
	private final int photoPermissionCode = 102;
	private final int videoPermissionCode = 103;
	private final int videoChatPermissionCode = 104;
	private final int locationPermissionCode = 105;

	/**
	 * Message input; setListener(this) in onCreate makes it report keyboard visibility to
	 * onKeyboardStateChanged.
	 */
	EditTextWithKeyboardListener messageEdit;
	private ImageView singleImageView;
	private ScrollViewWithScrollListener scrollView;
	private WebView webView;
	private Button sendButton;
	/**
	 * One ImageView per row of ChatConstants.unicodeEmoticons, built in onCreate with the row's
	 * emoticon code as tag. Grid position equals row index, which the item click handler relies on
	 * to look the code up again.
	 */
	private final List< ImageView > smileyViews = new Vector< ImageView >();
	private GridView smileyView;
	private ImageViewListAdapter smileyAdapter;
	ImageButton optionButton;
	ImageButton smileyButton;
	private TextView writingIndicator;
	private ImageView userStatusImage;
	private TextView usernameView;
	/**
	 * Set once in onCreate from the partner's client version and settings; updateSendButton shows
	 * the voice button instead of the send button only while this is true.
	 */
	private boolean voiceAllowed;
	/**
	 * Gates picking and recording videos in showOptions and startVideoCapture; when false those
	 * paths show a toast instead.
	 */
	private boolean videoAllowed;
	
	/**
	 * True from a loadNextMessages request until scrollToBottom's one-second follow-up clears it,
	 * so a second tap cannot start an overlapping fetch.
	 */
	private boolean fetchingNextMessages;
	/**
	 * False while a page is being rebuilt; scrollToBottom sets it true one second after the page
	 * finishes, and loadNextMessages is ignored until then.
	 */
	private boolean pageLoaded;
	/**
	 * Cleared right before starting a child screen whose return should keep the current page.
	 * onResume then skips the rebuild and sets it back to true, and onPause keeps the WebView
	 * content instead of blanking it.
	 */
	private boolean reloadOnResume = true;

	/**
	 * Fetched in onResume only on the connected path without open invites, so it can still be
	 * null; onPause checks for that, while the clip playback code uses it directly.
	 */
	private AudioManager audioManager;

	private ImageButton voiceButton;
	private ImageButton inviteButton;
	private ImageButton inviteVideoButton;
	ImageView recordImage;
	/**
	 * Whole seconds counted by countdownTicker since the recorder started, capped at 20;
	 * stopRecording uploads only when it reached 2.
	 */
	int recordSeconds;

	/**
	 * CSS font shorthand values that buildHtml inserts into the generated page's style block.
	 */
	private String bodyFont;
	private String headerFont;
	private String smallFont;

	/**
	 * Set in onCreate; the showLocation command opens the Google map screen when the first is
	 * true, otherwise the Amazon one when the second is true, and nothing when both are false.
	 */
	private boolean hasGoogleMaps;
	private boolean hasAmazonMaps;

	//temp datas
	String recordingPath = null;
	/**
	 * Created for each recording in startRecording and set to null whenever the recording ends,
	 * fails or the screen pauses.
	 */
	MediaRecorder recorder = null;
	private MediaPlayer player = null;

	/**
	 * Values kept in state: startRecording moves to STATE_RECORDING, stopRecording back to
	 * STATE_IDLE, and play sets STATE_PLAYING until its player completes.
	 */
	private final int STATE_IDLE      = 0;
	private final int STATE_RECORDING = 1;
	private final int STATE_PLAYING   = 2;

	int state = STATE_IDLE;
	/**
	 * Checked by the two fade listeners in startBlinking; clearing it lets the current fade finish
	 * and then stops the chain.
	 */
	boolean isBlinking;
	/**
	 * Clip players keyed by audio id. An entry is added before its download starts, so
	 * AudioDownloadTask can see whether the clip is still wanted, and it is removed when playback
	 * completes, focus is refused or lost, or a new recording starts.
	 */
	private final Hashtable< String, MediaPlayer > playingPlayers = new Hashtable< String, MediaPlayer >();
	/**
	 * File names (id plus .mp4) of voice clips already downloaded into the external files
	 * directory; AudioDownloadTask skips the download for listed names, and onStop deletes the
	 * files and empties the list.
	 */
	private final Vector< String > tempAudioFiles = new Vector< String >();

	/**
	 * Holds the most recently started clip download.
	 */
	private AudioDownloadTask audioTask;

	/**
	 * The draft being composed. It starts as DataManager's activeMessage and is replaced by a
	 * fresh text draft after each send that keeps the screen open; uploads write kind and media
	 * ids into it from worker threads.
	 */
	Message currentMessage;
	/**
	 * Copied from the last onChanged call; when true, scrollToBottom jumps to the end instead of
	 * keeping the reading position.
	 */
	private boolean autoScroll;
	
	private TextView guestCounterLabel;
	private RelativeLayout guestCounterView;

	/**
	 * Server id of the uploaded attachment, or empty when there is none. A non-empty value lets
	 * send go ahead with blank text and keeps the send button showing; for videos it holds four
	 * newline-separated lines: id, duration, width and height.
	 */
	String attachmentId = "";
	ImageView attachmentImage;
	private Button deleteButton;
	/**
	 * The other side of the conversation, taken in onCreate from the dialog or the message's user,
	 * and later replaced by the newest copy DataManager returns for the same name.
	 */
	User partner;
	
	private TextWatcher textWatcher;

	/**
	 * Shared loading spinner; each completion path dismisses it on the UI thread and sets it to
	 * null, so a later path finds null and skips the dismiss.
	 */
	ProgressDialog progressDialog;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there; worker threads use it to show toasts.
	 */
	final Handler handler = new Handler();
	/**
	 * Set false to make countdownTicker stop rescheduling itself at its next run.
	 */
	boolean tickerRunning = true;

	/**
	 * Advances the on-screen recording clock once a second while tickerRunning is true and reposts
	 * itself. Seconds are padded to two digits: 7 gives "0:07", 12 gives "0:12". The cap at 20
	 * matches the 20000 ms limit set on the recorder.
	 */
	final Runnable countdownTicker = new Runnable()
	{
		public void run()
		{
			if ( tickerRunning )
			{
				recordSeconds++;

				if ( recordSeconds > 20 )
					recordSeconds = 20;

				final String seconds = recordSeconds < 10 ? "0:0" : "0:";
				countdownView.setText( seconds + recordSeconds + "     " + getString( R.string.drag_to_cancel ) );
				String string = "updateCountdown: " + recordSeconds;

				handler.postDelayed( this, 1000 );
			}
		}
	};

	TextView countdownView;

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.dialog );

		// Recordings go to one file in the app-specific external directory; every new recording
		// overwrites it.
		recordingPath = getExternalFilesDir( null ).getAbsolutePath();
		recordingPath += "/Aufnahme.3gp";

		currentMessage = DataManager.getInstance().activeMessage;
		if ( currentMessage == null )
		{
			finish();
			return;
		}

		// Uses the dialog's partner when the message already belongs to a dialog, else the user
		// attached to the message.
		if ( currentMessage.dialog != null && currentMessage.dialog.getPartner() != null )
			partner = currentMessage.dialog.getPartner();
		else
			partner = currentMessage.user;
		final String string = "onCreate: partner(" + partner.name + ").";

		scrollView = ( ScrollViewWithScrollListener )findViewById( R.id.scrollView1 );
		messageEdit = ( EditTextWithKeyboardListener )findViewById( R.id.dialog_message_edit );
		messageEdit.setListener( this );

		// Tapping the input opens the keyboard, scrolls to the newest message and tells the server
		// the user is typing.
		messageEdit.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( final View v )
			{
				setTypingState( true );
			}
		});

		// Only afterTextChanged does work: every edit re-evaluates whether the send or the voice
		// button is shown.
		textWatcher = new TextWatcher()
		{
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
			}

			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			public void afterTextChanged( Editable s )
			{
				updateSendButton();
			}
		};
		messageEdit.addTextChangedListener( textWatcher );

		optionButton = ( ImageButton )findViewById( R.id.dialog_option_button );
		smileyButton = ( ImageButton )findViewById( R.id.dialog_smilies_button );

		sendButton = ( Button )findViewById( R.id.dialog_send_button );
		countdownView = ( TextView )findViewById( R.id.dialog_countdown_view );
		countdownView.setVisibility( View.GONE );
		recordImage = ( ImageView )findViewById( R.id.dialog_record_image );
		recordImage.setVisibility( View.GONE );
		voiceButton = ( ImageButton )findViewById( R.id.dialog_voice_button );

		// 100 and 37 are the mail message types
		boolean isMailAnswer = currentMessage.kind == 100 || currentMessage.kind == 37;
		// The option button starts visible and the emoticon button hidden; refreshControls later
		// decides whether the option button is enabled.
		optionButton.setVisibility( View.VISIBLE );
		smileyButton.setVisibility( View.GONE );
		// Voice messages need soundOnMessage plus either a partner client version of at least 3190
		// or this fallback. Example: partner version 3000, isInvisible() true and partner id -1
		// make canSendVoiceMessage true, so with soundOnMessage set the voice button replaces the
		// send button.
		final boolean canSendVoiceMessage = ( isMailAnswer || partner.hasNoUnread() || partner.id == -1 ) && DataManager.getInstance().isInvisible();
		voiceAllowed = DataManager.getInstance().soundOnMessage && ( ( partner.clientVersion >= 3190 ) || canSendVoiceMessage );
		voiceButton.setVisibility( voiceAllowed ? View.VISIBLE : View.GONE );
		// The two buttons are mutually exclusive from the start; updateSendButton keeps them so
		// after every edit.
		sendButton.setVisibility( voiceAllowed ? View.GONE : View.VISIBLE );
		videoAllowed = partner.clientVersion >= 3227;

		smileyView = ( GridView )findViewById( R.id.dialog_smiley_view );
		smileyView.setVisibility( View.GONE );

		usernameView = ( TextView )findViewById( R.id.dialog_username );
		// The title text comes from the launching intent's username extra, not from partner, while
		// its colour comes from partner.
		usernameView.setText( getIntent().getStringExtra( "username" ) );
		usernameView.setTextColor( partner.getNameColor() );

		userStatusImage = ( ImageView )findViewById( R.id.dialog_user_status_image );
		inviteButton = ( ImageButton )findViewById( R.id.dialog_invite_button );
		inviteVideoButton = ( ImageButton )findViewById( R.id.dialog_invite_to_video_dialog_button );
		attachmentImage = ( ImageView )findViewById( R.id.dialog_attachement_image_button );
		attachmentImage.setVisibility( View.GONE );

		deleteButton = ( Button ) findViewById( R.id.dialog_delete_button );

		guestCounterView = ( RelativeLayout ) findViewById( R.id.dialog_guestFreeMessageCounterView );
		guestCounterLabel = ( TextView ) findViewById( R.id.dialog_guestFreeMessageCounterLabel );

		// Builds one grid cell per emoticon row. Column 2 holds a file name whose part before the
		// first dot is looked up as a drawable in this package, so "x.png" looks up drawable x;
		// column 0 holds the code that is later inserted between colons.
		for ( int smileyIndex = 0; smileyIndex < ChatConstants.unicodeEmoticons.length; smileyIndex++ )
		{
			final ImageView smiley = new ImageView( DialogActivity.this );
			String fileName = ChatConstants.unicodeEmoticons[ smileyIndex ][ 2 ].substring( 0, ChatConstants.unicodeEmoticons[ smileyIndex ][ 2 ].indexOf( "." ) );
			int resourceId = getResources().getIdentifier( fileName, "drawable", getPackageName() );
			smiley.setImageResource( resourceId );
			final String smileyText = ChatConstants.unicodeEmoticons[ smileyIndex ][ 0 ];
			smiley.setTag( smileyText );
			// Cells use a fixed 100 by 100 pixel size, not density-independent units.
			smiley.setLayoutParams( new AbsListView.LayoutParams( 100, 100 ) );
			smiley.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
			smiley.setPadding( 0, 0, 0, 0 );
			smileyViews.add( smiley );
		}


		writingIndicator = ( TextView )findViewById( R.id.dialog_is_writing );

		smileyView = ( GridView ) findViewById( R.id.dialog_smiley_view );
		smileyAdapter = new ImageViewListAdapter( this, smileyViews );
		smileyView.setAdapter( smileyAdapter );
		smileyView.setVisibility( View.GONE );
		// When isInvisible() and isRegularUser() are both false, picking an emoticon closes the
		// keyboard and the grid and opens the advantages screen for smileys instead.
		smileyView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
			{
				if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() )
				{
					setTypingState( false );
					smileyView.setVisibility( View.GONE );
					DataManager.getInstance().openAdvantages( R.string.Advantage_SmileysAndImages, DialogActivity.this );
					return;
				}

				// The code is inserted as " :code: " over the current selection, the smaller end
				// first. Example: text "hi" with the cursor at 2 and code "x" becomes "hi :x: ",
				// and the cursor is placed at 5 + 2 = 7.
				final String text = messageEdit.getText().toString();
				int start = Math.max( messageEdit.getSelectionStart(), 0 );
				int end = Math.max( messageEdit.getSelectionEnd(), 0 );
				final String smileyText = " :" + ChatConstants.unicodeEmoticons[ position ][ 0 ] + ": ";
				messageEdit.getText().replace( Math.min( start, end ), Math.max( start, end ), smileyText, 0, smileyText.length() );
				final int selection = smileyText.length() + end;

				// A result of 1000 or more characters is discarded by restoring the text from
				// before the insertion; send truncates at the same 1000 characters.
				if ( messageEdit.getText().toString().length() >= 1000 )
				{
					messageEdit.setText( text );
				}
				else
				{
					// setText replaces the editable content, so the emoticon spans are applied to
					// a fresh copy and the cursor is set afterwards.
					final Spanned smiledText = getSmiledText( messageEdit.getText().toString() );
					messageEdit.setText( smiledText );
					messageEdit.setSelection( selection );
				}

				// After insertion the grid closes and typing state is announced again with the
				// keyboard shown.
				toggleSmileyView();
				setTypingState( true );
			}
		} );

		// Pressing starts a recording (or asks for the microphone permission), dragging off the
		// button cancels it and releasing sends it. Returning false leaves the event to the
		// button's own handling as well.
		voiceButton.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch( final View view, MotionEvent event ) {

				final int actionMasked = event.getActionMasked();
				final String string = "onTouch:  " + actionMasked + ", " + view.hasFocus() + ", state: " + state;

				if( event.getAction() == MotionEvent.ACTION_DOWN ) {

					if ( state == STATE_IDLE )
					{
						if ( Permissions.hasRecordAudioPermission( DialogActivity.this ) )
						{
							startRecording();
						}
						else
						{
							Permissions.requestRecordAudioPermission( DialogActivity.this );
						}
					}
				}
				else if( event.getAction() == MotionEvent.ACTION_MOVE ) {

					// Event coordinates are relative to the button while left, top, right and
					// bottom are in the parent, so the event is shifted by left and top before the
					// test. Example: a button at left 500 and 100 pixels wide gets eventX 120,
					// tested as 620, outside 500..600, so the recording is cancelled without
					// sending.
					final int eventX = ( int )event.getX();
					final int eventY = ( int )event.getY();
					final int left = view.getLeft();
					final int right = view.getRight();
					final int top = view.getTop();
					final int bottom = view.getBottom();

					final Rect rect = new Rect( left, top, right, bottom );
					final boolean contains = rect.contains( left + eventX, top + eventY );
					if ( !contains )
					{
						if ( state == STATE_RECORDING )
							stopRecording( false );
					}
				}
				else if( event.getAction() == MotionEvent.ACTION_UP && state == STATE_RECORDING ) {

					// A release after the finger already left the button does nothing, because the
					// drag had already set the state back to idle.
					stopRecording( true );
				}

				return false;
			}
		});

		// Fonts start larger in landscape, but the body font is then replaced by one derived from
		// R.dimen.font_height, so only the header font keeps the orientation choice.
		final Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated
		bodyFont = "Normal 11pt Verdana";
		headerFont = "Normal 8pt Verdana";
		smallFont = "Normal 12pt Verdana";
		if ( width > height ) {
			bodyFont = "Normal 15pt Verdana";
			headerFont = "Normal 12pt Verdana";
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );
		// font_height is in pixels; dividing by scaledDensity gives the scaled-pixel number
		// written as pt. Example: 42 px at scaledDensity 3 gives "Normal 14pt Verdana".
		int font = (int)( getResources().getDimension( R.dimen.font_height ) / metrics.scaledDensity );
		bodyFont = "Normal " + font + "pt Verdana";

		webView = ( WebView ) findViewById( R.id.dialog_webview );
		webView.setVerticalScrollBarEnabled( false );
		webView.setHorizontalScrollBarEnabled( false );
		webView.getSettings().setJavaScriptEnabled( true );

		webView.setWebViewClient( new WebViewClient() {

			// Every finished page load runs the scroll logic, which also marks the page loaded and
			// re-enables older-message fetches a second later.
			@Override
			public void onPageFinished( WebView view, String url ) {

				super.onPageFinished( view, url );

				scrollToBottom( false );
			}
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {

				final String string = "shouldOverrideUrlLoading url(" + url + ")";
				if ( url.indexOf( "btn://" ) == 0 ) {

					final String urlData = url.substring( 6 );
					final String command = urlData.substring( 0, urlData.indexOf( "/" ) );
					final String string1 = "shouldOverrideUrlLoading urlData(" + urlData + "), command(" + command + ")";
					if ( command.equals( "playVideo" ) ) {

						// Downloaded videos are cached in the internal files directory under the
						// id plus a fixed suffix; onResume deletes such files once they are a day
						// old.
						final String resourceId = urlData.substring( urlData.indexOf( "/" ) + 1 );
						final String fileName = getFilesDir() + "/" + resourceId + "-jaltavik-media-download.mp4";
						final File file = new File( fileName );
						if ( file.exists() ) {
							final String string2 = "playVideo: File(" + fileName + ") exists.";
							showVideo( "file://" + fileName );
						}
						else {
							final String string3 = "playVideo: File(" + fileName + ") doesn't exists, loading...";
							// Without a cached copy a spinner is shown and a type 2 download
							// starts; onDownloadFinished dismisses the spinner and plays the file
							// when the download succeeds.
							progressDialog = ProgressDialog.show( DialogActivity.this, "", getString( R.string.loading ), true );

							final int sessionId = DataManager.getInstance().sessionId;
							final String posterUrl = "http://media.chatapp.example/download_media.php?android=true&download=true&type=4&id=" + resourceId + "&sessionID=" + sessionId + "&username=" + DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) );
							final String string4 = "downloadVideo: posterUrl(" + posterUrl + "), resourceId(" + resourceId + ")";
							new FileDownloader( 2, DialogActivity.this, posterUrl, resourceId + "-jaltavik-media-download.mp4", DialogActivity.this );
						}
						return true;
					}
					else if ( command.equals( "hideFogInMessage" ) ) {

						// The argument is the message's position in dialog.messages when buildHtml
						// rendered the page, so it is valid only while that list is unchanged.
						// Marking the message read makes the next rebuild render it without fog,
						// and the server is told the media was viewed.
						int index = urlData.indexOf( "/" );
						int messageIndex = Integer.parseInt( urlData.substring( index + 1 ) );
						final String string2 = "hideFogInMessage(" + messageIndex + ")";
						final Message selectedMessage = currentMessage.dialog.messages.get( messageIndex );
						selectedMessage.read = true;

						ConnectionService.getConnection().heartbeat.sendMediaAssumed( selectedMessage.recipientIds, selectedMessage.serverId, ( int )selectedMessage.sentTime );
						return true;
					}
					else if ( command.equals( "showImage" ) ) {

						// With checkLocal false, the cached file path comes back when present and
						// the server URL otherwise, without starting a download; a leading "http"
						// tells the two apart. The image is shown in the full-screen view that
						// back or hideSingleImage closes.
						final String resourceId = urlData.substring( urlData.indexOf( "/" ) + 1 );
						final String imageUrl = imageUrlForResourceId( resourceId, false );
						if ( imageUrl.indexOf( "http" ) == 0 ) {
							final ImageLoader imageLoader = new ImageLoader( singleImageView );
							imageLoader.load( imageUrl );
						}
						else {
							singleImageView.setImageBitmap( BitmapFactory.decodeFile( imageUrl ) );
						}
						singleImageView.setVisibility( View.VISIBLE );
						return true;
					}
					else if ( command.equals( "gotoGameMessage" ) ) {

						// Only kind 5 (game request) messages are handled: the message becomes
						// kind 1 and leaves its dialog, and when at most one message is left
						// DataManager deletes it; the screen then closes and selectedMessage.count
						// is passed to updateDrawerBadges.
						final int index = urlData.indexOf( "/" );
						final int messageIndex = Integer.parseInt( urlData.substring( index + 1 ) );
						final Message selectedMessage = currentMessage.dialog.messages.get( messageIndex );
						// 5: game request, 1: chat text
						if ( selectedMessage.kind == 5 ) {

							selectedMessage.kind = 1;

							final Dialog2 dialog = selectedMessage.dialog;
							dialog.messages.remove( selectedMessage );
							if ( dialog.messages.size() <= 1 ) {

								DataManager.getInstance().deleteMessage( selectedMessage );
							}

							finish();

							DataManager.getInstance().updateDrawerBadges( selectedMessage.count );
						}
						else {

							final String string2 = "gotoGameMessage: message(" + messageIndex + ") has wrong type: " + selectedMessage.kind;
						}
					}
					else if ( command.equals( "loadNextMessages" ) ) {

						// Paging back needs dialog history access; without it the advantages
						// screen for dialog history opens.
						if ( !DataManager.getInstance().hasDialogHistoryAccess() ) {

							DataManager.getInstance().openAdvantages( R.string.Advantage_DialogHistory, DialogActivity.this );
							return true;
						}

						// Ignored while a fetch is running, before the current page has finished
						// loading, or when the draft has no dialog yet.
						if ( !fetchingNextMessages && pageLoaded && currentMessage.dialog != null ) {

							if ( currentMessage.dialog.messages.size() > 0 ) {

								if ( !fetchingNextMessages ) {

									// Older messages are requested from the smallest server id
									// loaded so far, with the dialog title as id. The content
									// height is saved in device pixels (CSS pixels times density)
									// so scrollToBottom can keep the same messages in view after
									// older ones are prepended: 1000 CSS px at density 2 saves
									// 2000, a new page of 1500 gives 3000, and the view scrolls to
									// 1000.
									final String dialogId = currentMessage.dialog.getTitle();
									final int msgStartNo = currentMessage.dialog.getMinServerId();
									final String string2 = "DialogController: loadNextMessages: dialogId(" + dialogId + "), msgStartNo(" + msgStartNo + ")";
									fetchingNextMessages = true;

									lastContentHeight = ( int )( webView.getContentHeight() * getResources().getDisplayMetrics().density );
									ConnectionService.getConnection().heartbeat.sendFetchDialogMessages2( dialogId, msgStartNo );
								}
							}
						}
						else {

							final String string3 = "DialogController: loadNextMessages: !fetchingNextMessages(" + !fetchingNextMessages + ") && pageLoaded(" + pageLoaded + ") && message.getDialog() != null(" + ( currentMessage.dialog != null ) + ")";
						}
						return true;
					}
					else if ( command.equals( "showLocation" ) ) {

						final int index = urlData.indexOf( "/" );
						final int messageIndex = Integer.parseInt( urlData.substring( index + 1 ) );
						final Message selectedMessage = currentMessage.dialog.messages.get( messageIndex );
						// A latitude or longitude of exactly 0 is taken as no position and the tap
						// is ignored.
						if ( selectedMessage.latitude == 0 || selectedMessage.longitude == 0 ) {

							final String string2 = "showLocation: latitude(" + selectedMessage.latitude + "), longitude(" + selectedMessage.longitude + ")";
							return true;
						}
						// This local User shadows the partner field; it only carries the sender's
						// name and position to the map screen through selectedUser.
						final User partner = new User( selectedMessage.senderName );
						partner.latitude = selectedMessage.latitude;
						partner.longitude = selectedMessage.longitude;
						DataManager.getInstance().selectedUser = partner;

						if ( hasGoogleMaps )
						{
							// The chat page is kept when coming back from the map.
							reloadOnResume = false;

							final Intent intent = new Intent( DialogActivity.this, LocationMapActivity.class );
							intent.putExtra( "username", selectedMessage.senderName );

							logNextActivity( "LocationMapActivity" );
							startActivity( intent );
						}
						else if ( hasAmazonMaps )
						{
							reloadOnResume = false;

							final Intent intent = new Intent( DialogActivity.this, LocationMapAmazonActivity.class );
							intent.putExtra( "username", selectedMessage.senderName );

							logNextActivity( "LocationMapAmazonActivity" );
							startActivity( intent );
						}
						return true;
					}

					else if ( command.equals( "acceptVideoChat" ) )
					{
						// Only kind 47 (video chat) messages are handled. With camera and
						// microphone permission, the message is marked accepted (maxLength 20),
						// the video screen opens for the message's room and an accept reply of
						// class 20 is sent; reloadOnResume stays true so the page is rebuilt on
						// return. Without permission, only the request is made.
						int index = urlData.indexOf( "/" );
						int messageIndex = Integer.parseInt( urlData.substring( index + 1 ) );
						final Message selectedMessage = currentMessage.dialog.messages.get( messageIndex );
						String string2 = "acceptVideoChat messageIndex(" + messageIndex + ")";
						// 47: video chat message
						if ( selectedMessage.kind == 47 )
						{
							if ( Permissions.hasCameraAndAudioPermission( DialogActivity.this ) )
							{
								selectedMessage.maxLength = 20;
								reloadOnResume = true;
								setTypingState( false );

								Intent intent = new Intent( DialogActivity.this, TwilioVideoClientActivity.class );
								intent.putExtra( "room_name", selectedMessage.roomName );
								intent.putExtra( "partner_name", DialogActivity.this.partner.name );
								logNextActivity( "TwilioVideoClientActivity" );
								startActivity( intent );

								sendVideoChatMessage( 20 );
							}
							else
							{
								Permissions.requestCameraAndAudioPermissionDefault( DialogActivity.this );
							}
						}
						else
						{
							string2 = "ERROR: acceptVideoChat: msg.type(" + selectedMessage.kind + ")";
						}
						return true;
					}
					else if ( command.equals( "rejectVideoChat" ) )
					{
						// Marks the invitation rejected (maxLength 30) and sends a reply of class
						// 30. The page already shows the rejected state through its own script,
						// and reloadOnResume is cleared so the next resume keeps the page.
						int index = urlData.indexOf( "/" );
						int messageIndex = Integer.parseInt( urlData.substring( index + 1 ) );
						final Message selectedMessage = currentMessage.dialog.messages.get( messageIndex );
						String string2 = "rejectVideoChat messageIndex(" + messageIndex + ")";
						if ( selectedMessage.kind == 47 )
						{
							selectedMessage.maxLength = 30;
							sendVideoChatMessage( 30 );
							reloadOnResume = false;
						}
						else
						{
							string2 = "ERROR: rejectVideoChat: msg.type(" + selectedMessage.kind + ")";
						}
						return true;
					}
					else if ( command.indexOf( "Audio" ) >= 0 ) {

						// Covers playAudio, pauseAudio and continueAudio from the page script; the
						// audio id is the text after the last slash. An id starting with "1" is a
						// mail attachment: its first character is dropped and the mail attachment
						// download is used instead, so "1234" fetches mail attachment 234.
						final String audioId = url.substring( url.lastIndexOf( "/" ) + 1 );
						final String string2 = "voice message command: " + command + ", audioId: " + audioId;

						final String sessionId = Integer.toString( DataManager.getInstance().sessionId );
						String audioUrl = "http://media.chatapp.example/download_audio_msg.php?type=mp4&sessionID=" + sessionId + "&mediaID=" + audioId + "&username=" + DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) );

						if ( audioId.indexOf( "1" ) == 0 ) {

							final String mailId = audioId.substring( 1 );
							final String mailSessionId = Integer.toString( DataManager.getInstance().sessionId );
							audioUrl = "http://media.chatapp.example/download_mail_attachement.php?android=1&type=1&id=" + mailId + "&sessionID=" + mailSessionId + "&username=" + DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) );
						}

						final String string3 = "voice message url(" + audioUrl + "), command(" + command + ")";
						if ( command.equals( "playAudio" ) ) {

							// A second playAudio for a clip that already has a player is ignored.
							// The player is registered before the download so AudioDownloadTask
							// can tell whether it is still wanted; on completion it is removed and
							// released, and audio focus is given up once no clip is left.
							if ( playingPlayers.get( audioId ) == null ) {

								final MediaPlayer mediaPlayer = new MediaPlayer();
								mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
								playingPlayers.put( audioId, mediaPlayer );
								mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion( MediaPlayer mp ) {
										playingPlayers.remove( audioId );
										mp.release();

										if ( playingPlayers.values().size() == 0 ) {
											audioManager.abandonAudioFocus( audioFocusListener );
										}
									}
								} );
								// Starts playback when the player reports prepared; the
								// preparation itself happens in AudioDownloadTask after the clip
								// is on disk.
								mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared( MediaPlayer mp ) {
										mp.start();
									}
								} );
								audioTask = new AudioDownloadTask();
								audioTask.mediaPlayer = mediaPlayer;
								audioTask.execute( audioUrl, audioId );
							}
						}
						else if ( command.equals( "pauseAudio" ) ) {
							// Pause and continue act only on a registered player and are ignored
							// otherwise.
							MediaPlayer mediaPlayer = playingPlayers.get( audioId );
							if ( mediaPlayer != null )
								mediaPlayer.pause();
						}
						else if ( command.equals( "continueAudio" ) ) {
							MediaPlayer mediaPlayer = playingPlayers.get( audioId );
							if ( mediaPlayer != null )
								mediaPlayer.start();
						}
						return true;
					}
				}
				return false;
			}
		} );

		// getApplicationInfo throws when the package is not installed, which this catch turns into
		// false.
		try
		{
			getPackageManager().getApplicationInfo( "com.google.android.apps.maps", 0 );
			hasGoogleMaps = true;
		}
		catch ( Exception error7 )
		{
			hasGoogleMaps = false;
		}

		// A result of 0 is treated as the Amazon maps runtime being available.
		int response = AmazonMapsRuntimeUtil.isAmazonMapsRuntimeAvailable( this );
		hasAmazonMaps = response == 0;

		final String string10 = "googleMapsAvaible: " + hasGoogleMaps + ", amazonMapsAvaible: " + hasAmazonMaps + ", response: " + response;

		singleImageView = ( ImageView )findViewById( R.id.dialog_single_image_view );
		singleImageView.setVisibility( View.GONE );

		refreshControls();
	}

	/**
	 * Registers this activity as current, deletes day-old downloaded media, and then either logs
	 * out, opens the payment screen, or finds the draft's dialog and switches audio to the
	 * speaker. It then reports the dialog read, registers the listeners that onPause removes,
	 * shows the partner picture, and rebuilds the page unless a child screen asked to keep it.
	 * super.onResume runs last, after all of this.
	 */
	@Override
	protected void onResume()
	{
		DataManager.getInstance().setCurrentActivity( this );

		// delete downloaded images and videos older than one day
		final DataManager dataManager = DataManager.getInstance();
		// Only files in the internal files directory whose names contain the download suffix are
		// considered; the capture files in the external directory are not touched here.
		final File filesDir = dataManager.getContext().getFilesDir();
		if ( filesDir.exists() && filesDir.isDirectory() ) {

			final File[] files = filesDir.listFiles( new FilenameFilter() {
				public boolean accept( File dir, String name ) {
					return name.contains( "-jaltavik-media-download" );
				}
			} );
			if ( files != null ) {

				for ( final File file : files ) {

					final long lastModified = file.lastModified();
					final Date date = new Date( lastModified );
					// secondsLeft is 86400 minus the file's age in seconds, so a file modified
					// 90000 s ago gives -3600 and is deleted, while one modified an hour ago is
					// kept.
					final long secondsLeft = 86400L - ( System.currentTimeMillis() - lastModified ) / 1000L;
					final String string = "deleteImageAndVideoFiles: file(" + file.getName() + ") was modifies(" + date.toString() + "), will be deleted in seconds(" + secondsLeft + ")";
					if ( secondsLeft <= 0L ) {

						if ( file.delete() ) {
							final String string1 = "deleteImageAndVideoFiles: deleted file(" + file.getName() + ")";
						}
						else {
							final String string1 = "deleteImageAndVideoFiles: coudn't delete file(" + file.getName() + ")";
						}
					}
				}
			}
		}

		// Coming back here clears the breadcrumb logNextActivity stored when a child screen was
		// started.
		try {
			ACRA.getErrorReporter().putCustomData( "nextActivityInDialog", "" );
		} catch ( Exception e ) {}

		// Only the third branch resolves the dialog and sets up audio, so after a logout or a
		// payment redirect audioManager can stay null.
		if ( ConnectionService.getConnection().isDisconnected() ) {

			DataManager.getInstance().logout();
		}
		else if ( DataManager.getInstance().hasOpenInvites() ) {

			DataManager.getInstance().showPaymentActivity( this );
		}
		else {

			if ( currentMessage != null ) {

				DataManager.getInstance().setActiveDialog( currentMessage.dialog );
				// A draft without a dialog is matched to an existing one by recipient ids. The key
				// is the partner's lower-case name, doubled with a tab for a conversation with
				// oneself; for anyone else the ids must split into exactly two tab-separated
				// parts, one equal to the key. Example: "alpha\tbeta" matches key "beta", while
				// "alphabeta\tgamma" contains "beta" but has no part equal to it.
				if ( currentMessage.dialog == null && partner != null ) {

					String userKey = partner.lowerName;
					boolean selfMessage = false;
					if ( partner.name.equalsIgnoreCase( DataManager.getInstance().ownUsername ) ) {

						selfMessage = true;
						userKey = userKey + "\t" + userKey;
					}

					dialogEnum: for ( final Dialog2 dialog : DataManager.getInstance().allDialogs ) {

						for ( final Message dialogMessage : dialog.messages ) {

							final String string = "DialogController: checking (" + dialogMessage.recipientIds + ") for (" + userKey + ")";
							if ( dialogMessage.recipientIds.indexOf( userKey ) >= 0 ) {

								final String[] recipientParts = dialogMessage.recipientIds.split( "\t" );
								if ( selfMessage || ( recipientParts.length == 2 && ( recipientParts[ 0 ].equals( userKey ) || recipientParts[ 1 ].equals( userKey ) ) ) ) {

									final String string2 = "DialogController: FOUND (" + dialogMessage.recipientIds + ") for (" + userKey + ")";
									currentMessage.dialog = dialog;
									// The labelled break leaves both loops at the first match.
									break dialogEnum;
								}
							}
						}
					}
				}
			}

			updateIgnoreButtons();

			// In-call mode with the speakerphone on; onPause puts the mode back to normal and
			// turns the speaker off.
			audioManager = ( AudioManager )getSystemService( AUDIO_SERVICE );
			audioManager.setMode( AudioManager.MODE_IN_CALL );
			audioManager.setSpeakerphoneOn( true );
		}

		// Reading is reported once, with the first message that has recipient ids, and the
		// activity listens to the dialog until onPause.
		if ( currentMessage.dialog != null ) {

			for ( final Message message : currentMessage.dialog.messages ) {

				if ( message.recipientIds != null && message.recipientIds.length() > 0 ) {

					ConnectionService.getConnection().heartbeat.sendDialogReaded2( message.recipientIds );
					break;
				}
			}

			currentMessage.dialog.addListener( this );
		}

		RelativeLayout userImageBorder = ( RelativeLayout )findViewById( R.id.dialog_user_image_border );
		ImageButton userImage = ( ImageButton ) findViewById( R.id.dialog_user_image );

		// The partner picture is shown only for adult partners. A cached firstImage is used
		// directly; otherwise a placeholder is shown while ImageLoader fetches a thumbnail, and
		// the random query value makes each request URL differ.
		userImage.setTag( partner );
		if ( partner.isAdult() ) {

			userImageBorder.setVisibility( View.VISIBLE );
			userImage.setVisibility( View.VISIBLE );

			final Bitmap image = partner.firstImage;
			if ( image != null ) {

				userImage.setImageBitmap( image );
			}
			else {

				userImage.setImageResource( R.drawable.app_imageloader01 );
				final String uri = "http://gallery.chatapp.example/upload/skins/get_image.php?gallery=eden&android=1&user_name=" + DataManager.urlEncode( partner.name ) + "&g=1&thumb50=true&random=" + Math.abs( DataManager.getInstance().random.nextInt() );
				final ImageLoader imageLoader = new ImageLoader( userImage );
				imageLoader.load( uri );
			}
		}
		else {

			userImageBorder.setVisibility( View.INVISIBLE );
			userImage.setVisibility( View.INVISIBLE );
		}

		// scrollView.listeners is checked first so repeated resumes do not add the activity twice.
		DataManager.getInstance().chatStateManager.addDialogListener( this );

		if ( !scrollView.listeners.contains( this ) ) {
			scrollView.listeners.add( this );
		}

		// Rebuilds the page unless reloadOnResume was cleared before a child screen started; in
		// that case the flag is only re-armed for the next resume.
		if ( reloadOnResume ) {

			pageLoaded = false;
			loadHtmlAsync();
		}
		else {

			reloadOnResume = true;
		}

		refreshControls();
		super.onResume();
	}

	/**
	 * premium is what ignore sets and removeIgnore clears, so the remove button shows only for an
	 * ignored partner. The ignore button is invisible, keeping its space, for moderators and for
	 * the current user (compared by reference), gone for an ignored partner, and visible
	 * otherwise.
	 */
	private void updateIgnoreButtons() {

		Button removeIgnoreButton = ( Button )findViewById( R.id.dialog_remove_ignore_button );
		removeIgnoreButton.setVisibility( partner.premium ? View.VISIBLE : View.GONE );

		Button ignoreButton = ( Button )findViewById( R.id.dialog_ignore_button );
		final int visibility = partner.isModerator() || partner == DataManager.getInstance().getCurrentUser() ? View.INVISIBLE : ( partner.premium ? View.GONE : View.VISIBLE );
		ignoreButton.setVisibility( visibility );

		updateStatusView();
	}

	@Override
	public void onStart()
	{
		( ( MainApplication )getApplication() ).trackScreen( "DialogActivity" );
		super.onStart();
	}

	/**
	 * Deletes every downloaded voice clip named in tempAudioFiles, ignoring failures, and clears
	 * the list, so clips are downloaded again the next time they are played.
	 */
	@Override
	protected void onStop()
	{
		for ( final String audioFile : tempAudioFiles )
		{
			try
			{
				final File targetFile = new File( getExternalFilesDir( null ).getAbsolutePath() + "/" + audioFile );
				targetFile.delete();
			}
			catch ( Exception error6 )
			{
			}
		}
		tempAudioFiles.clear();

		super.onStop();
	}

	/**
	 * Closes the screen and tells the server the user stopped typing to this partner.
	 */
	public void cancel( View view )
	{
		finish();

		ConnectionService.getConnection().heartbeat.setIsWritingToUser2( partner.name, partner.id, false );
	}

	/**
	 * Only public partners get the card screen, opened with its write button disabled and the
	 * partner passed through DataManager.selectedUser.
	 */
	public void showVk( View view ) {

		if ( partner.isPublic() ) {

			setTypingState( false );

			final Intent intent = new Intent( this, ReadCardActivity.class );
			intent.putExtra( "username", partner.name );
			intent.putExtra( "disable_write_button", "disable_write_button" );
			DataManager.getInstance().selectedUser = partner;

			logNextActivity( "ReadCardActivity" );
			startActivity( intent );
		}
	}

	/**
	 * Rejects a message with blank text and no attachment. Otherwise text over 1000 characters is
	 * cut to 1000 and " .." is appended (a 1200-character text becomes 1003), a new draft with
	 * messageId -1 gets a request id, and DataManager sends it.
	 */
	public void send( View view ) {

		EditText messageEdit = ( EditText )findViewById( R.id.dialog_message_edit );
		String text = messageEdit.getText().toString().trim();
		if ( text.length() <= 0 && ( attachmentId == null || attachmentId.length() <= 0 ) ) {

			Toast.makeText( this, R.string.no_message_text, Toast.LENGTH_SHORT ).show();
		}
		else {

			if ( text.length() > 1000 ) {
				text = text.substring( 0, 1000 ) + " ..";
			}

			currentMessage.text = text;

			if ( currentMessage.messageId == -1 ) {

				currentMessage.messageId = DataManager.getInstance().nextRequestId();
			}

			DataManager.getInstance().sendMessageToUser( currentMessage, true );
			DataManager.getInstance().activeMessage = null;

			// Anything other than a plain text message (kind 1), such as an image or video
			// attachment, uses up one pendingCount.
			if ( currentMessage.kind != 1 ) {

				DataManager.getInstance().pendingCount = DataManager.getInstance().pendingCount - 1;
			}

			InputMethodManager imm = ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( messageEdit.getWindowToken(), 0 );

			ConnectionService.getConnection().heartbeat.setIsWritingToUser2( partner.name, partner.id, false );

			// With hideDialogAutomatic the screen closes. Otherwise the input and attachment are
			// reset, a new kind 1 draft takes over the recipient, message id, dialog and priority,
			// and onChanged(true) rebuilds the page scrolled to the end.
			if ( DataManager.getInstance().hideDialogAutomatic ) {

				finish();
			}
			else {

				messageEdit.setText( "" );
				attachmentId = "";
				attachmentImage.setVisibility( View.GONE );
				updateSendButton();

				final Message message = new Message( DataManager.getInstance().ownUserId, 1, currentMessage.recipient, currentMessage.messageId, DataManager.getInstance().ownUsername, "", partner, currentMessage.dialog );
				message.priority = currentMessage.priority;
				message.dialog.addListener( this );
				DataManager.getInstance().activeMessage = message;
				currentMessage = message;

				onChanged( true );
			}
		}
	}

	/**
	 * Deletes the whole conversation. The server is told unless the dialog title is the "unkown
	 * dialogid" placeholder; for each message a local media file named in quotedText is removed,
	 * and mail messages are deleted on the server: kinds 100 and 101 always, kind 37 only with a
	 * positive message id.
	 */
	public void delete( View view )
	{
		ConnectionService.getConnection().heartbeat.setIsWritingToUser2( partner.name, partner.id, false );

		if ( currentMessage.dialog != null )
		{
			if ( !currentMessage.dialog.getTitle().equalsIgnoreCase( "unkown dialogid" ) )
				ConnectionService.getConnection().heartbeat.sendDeletedDialog2( currentMessage.dialog.getTitle() );

			for ( Message message2 : currentMessage.dialog.messages )
			{
				if ( message2.quotedText.length() > 0 )
					DataManager.deleteMediaFile( message2.quotedText );

				if ( message2.kind == 100 || message2.kind == 101 )
					ConnectionService.getConnection().heartbeat.deleteMail2( message2.messageId );
				else if ( message2.kind == 37 && message2.messageId > 0 )
					ConnectionService.getConnection().heartbeat.deleteMail2( message2.messageId );
			}
		}

		DataManager.getInstance().deleteMessage( currentMessage );

		finish();
	}

	/**
	 * With isInvisible() true and a guest partner this opens the sanctions screen instead of
	 * ignoring; msgtype is the kind of the dialog's last message, or 0 when that message is one's
	 * own.
	 */
	public void ignore( View view ) {

		if ( DataManager.getInstance().isInvisible() && partner.isGuest() ) {

			final Intent intent = new Intent( this, SanctionsActivity.class );
			DataManager.getInstance().selectedUser = partner;

			String msgTypeString = "";
			if ( currentMessage.dialog != null && currentMessage.dialog.messages.size() > 0 ) {

				final Message message = currentMessage.dialog.messages.get( currentMessage.dialog.messages.size() - 1 );
				final int messageType = message.senderName.equalsIgnoreCase( DataManager.getInstance().ownUsername ) ? 0 : message.kind;
				msgTypeString = "" + messageType;

				intent.putExtra( "msgtype", msgTypeString );
			}
			final String string1 = "ignore: calling activity with userName: " + partner.name + ", msgType: " + msgTypeString;

			logNextActivity( "SanctionsActivity" );
			startActivity( intent );
		}
		else {
			// Otherwise the partner is ignored locally, marked with premium, and added to the
			// server block list with the kind of the last message when it came from the partner, 0
			// otherwise.
			DataManager.getInstance().addToIgnored( partner.name );
			partner.premium = true;

			int messageType = 0;
			if ( currentMessage.dialog != null && currentMessage.dialog.messages.size() > 0 ) {

				final Message message = currentMessage.dialog.messages.get( currentMessage.dialog.messages.size() - 1 );
				if ( !message.senderName.equalsIgnoreCase( DataManager.getInstance().ownUsername ) )
					messageType = message.kind;
			}

			ConnectionService.getConnection().heartbeat.addUserToBlockedList( partner.name, partner.id, messageType );
			updateIgnoreButtons();
		}

		refreshControls();
	}

	/**
	 * Sends a video chat invitation when video chat is enabled and allowed for this user, the
	 * partner's client version is at least 3233, and the partner is neither a moderator nor
	 * oneself; the same test appears in showOptions and refreshControls, so a change must be made
	 * in all three. Missing camera or microphone permission is requested with
	 * videoChatPermissionCode, and onRequestPermissionsResult repeats the entitlement check.
	 */
	public void inviteToVideoDialog( View view )
	{
		boolean videoDialogAllowed = DataManager.getInstance().videoChatEnabled &&
		                             ( DataManager.getInstance().isInvisible() || DataManager.getInstance().videoChatForGuests ) &&
		                             ( partner.clientVersion >= 3233 ) &&
		                             !partner.isModerator() &&
		                             !partner.name.equalsIgnoreCase( DataManager.getInstance().ownUsername );
		if ( videoDialogAllowed )
		{
			if ( Permissions.hasCameraAndAudioPermission( this ) )
			{
				if ( DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser() || DataManager.getInstance().pendingCount > 0 )
					sendVideoChatMessage( 10 );
				else
					DataManager.getInstance().openAdvantages( R.string.Advantage_Unlimited_Pictures, this );
			}
			else
			{
				Permissions.requestCameraAndAudioPermission( this, videoChatPermissionCode );
			}
		}
	}

	/**
	 * Undoes ignore: clears premium, saves the local ignore list, removes the partner from the
	 * server block list and refreshes the buttons.
	 */
	public void removeIgnore( View view )
	{
		DataManager.getInstance().removeFromIgnored( partner.name );
		partner.premium = false;
		DataManager.getInstance().saveIgnoredUsers();
		ConnectionService.getConnection().heartbeat.removeUserFromBlockedList( partner.name );
		updateIgnoreButtons();

		refreshControls();
	}

	public void toggleSmileyView( View view )
	{
		toggleSmileyView();
	}

	/**
	 * Shows the emoticon grid when it is hidden and hides it when it is shown.
	 */
	private void toggleSmileyView()
	{
		smileyView.setVisibility( smileyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
	}

	/**
	 * Leaves the text unchanged and only adds image spans: at each colon it tries every emoticon
	 * code as ":code:", and the first full match gets a square ImageSpan sized smiley_edit_height.
	 * The index then jumps past the match; in "a :x: b" the match covers positions 2 to 4 and
	 * scanning resumes at 5.
	 */
	private Spanned getSmiledText( final String text )
	{
		final SpannableStringBuilder builder = new SpannableStringBuilder( text );
		for ( int index = 0; index < builder.length(); index++ )
		{
			if ( builder.subSequence( index, index + 1 ).toString().equals( ":" ) )
			{
				for ( int smileyIndex = 0; smileyIndex < ChatConstants.unicodeEmoticons.length; smileyIndex++ )
				{
					final String smileyText = ":" + ChatConstants.unicodeEmoticons[ smileyIndex ][ 0 ] + ":";
					final int length = smileyText.length();
					if ( index + length <= builder.length() && builder.subSequence( index, index + length ).toString().equals( smileyText ) )
					{
						final String string = "replacing " + smileyText + ", index is " + index;
						final String fileName = ChatConstants.unicodeEmoticons[ smileyIndex ][ 2 ].substring( 0, ChatConstants.unicodeEmoticons[ smileyIndex ][ 2 ].indexOf( "." ) );
						final int resourceId = getResources().getIdentifier( fileName, "drawable", getPackageName() );
						final Drawable smiley = getResources().getDrawable( resourceId );
						smiley.setBounds( 0, 0, ( int )getResources().getDimension( R.dimen.smiley_edit_height ), ( int )getResources().getDimension( R.dimen.smiley_edit_height ) );
						builder.setSpan( new ImageSpan( smiley ), index, index + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE );
						index += length - 1;
						break;
					}
				}
			}
		}
		final String string = "getSmiledText finished with text: " + builder.toString();
		return builder;
	}

	/**
	 * Plays a raw resource once with a new player that releases itself on completion.
	 */
	private void playSound( final int resourceId )
	{
		final MediaPlayer mediaPlayer = MediaPlayer.create( DialogActivity.this, resourceId );
		mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion( MediaPlayer mp )
			{
				mp.release();
			}
		} );
		mediaPlayer.start();
	}

	/**
	 * Users for whom isInvisible(), isRegularUser() and showNotSmsMessagesWarning are all false
	 * get the advantages screen instead of a recording.
	 */
	private void startRecording()
	{
		if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && !DataManager.getInstance().showNotSmsMessagesWarning )
		{
			setTypingState( false );
			smileyView.setVisibility( View.GONE );
			DataManager.getInstance().openAdvantages( R.string.Advantage_VoiceMessage, DialogActivity.this );
			return;
		}

		try {
			playSound( R.raw.wa_soundalikev2_start );

			// The UI switches to recording mode and state becomes STATE_RECORDING before the
			// recorder is started, so a drag or release during the following delay already goes
			// through stopRecording.
			recorder = new MediaRecorder();

			messageEdit.setVisibility( View.GONE );
			optionButton.setVisibility( View.GONE );
			smileyButton.setVisibility( View.GONE );
			countdownView.setVisibility( View.VISIBLE );
			recordImage.setVisibility( View.VISIBLE );
			countdownView.setText( "0:00     " + getString( R.string.drag_to_cancel ) );
			recordSeconds = 0;

			state = STATE_RECORDING;

			// Any clip that is playing is stopped and released, and the player map emptied, before
			// the microphone is used.
			for ( MediaPlayer aPlayer : playingPlayers.values() )
			{
				try
				{
					if ( aPlayer.isPlaying() )
						aPlayer.stop();
					aPlayer.release();
				}
				catch ( Exception error6 )
				{
				}
			}
			playingPlayers.clear();

			// let the start sound play before recording begins
			handler.postDelayed( new Runnable()
			{
				@Override
				public void run()
				{
					// If the button was released within the 800 ms, stopRecording has already set
					// recorder to null, so the first call below throws and this catch leaves the
					// screen idle.
					try
					{
						// The recorder is configured in the order the platform requires: source,
						// output format, encoder, output file, then prepare and start. The 20000
						// ms limit triggers onInfo, which sends the clip.
						recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
						recorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
						recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
						recorder.setOutputFile( recordingPath );
						recorder.setMaxDuration( 20000 );
						recorder.setOnInfoListener( DialogActivity.this );
						recorder.prepare();
						recorder.start();

						recordSeconds = 0;
						tickerRunning = true;
						handler.postDelayed( countdownTicker, 1000 );
						startBlinking();
					}
					catch ( Exception error6 )
					{
						recorder = null;
						state = STATE_IDLE;
						isBlinking = false;
					}
				}
			}, 800 );
		}
		catch ( Exception error6 )
		{
			// Setup failures before the delay either go through stopRecording, which resets
			// everything without sending, or reset the views by hand when the state was never set.
			if ( state == STATE_RECORDING )
				stopRecording( false );
			else
			{
				recorder = null;
				tickerRunning = false;
				state = STATE_IDLE;
				messageEdit.setVisibility( View.VISIBLE );
				optionButton.setVisibility( View.VISIBLE );
				countdownView.setVisibility( View.GONE );
				recordImage.setVisibility( View.GONE );
				isBlinking = false;
				recordImage.clearAnimation();
				smileyButton.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * Fades the record image from full to 20 per cent opacity and back, one second each way; each
	 * fade's end listener starts the other while isBlinking holds.
	 */
	private void startBlinking()
	{
		isBlinking = true;
		final AlphaAnimation fadeOut = new AlphaAnimation( 1.0F, 0.2F );
		fadeOut.setDuration( 1000 );
		final AlphaAnimation fadeIn = new AlphaAnimation( 0.2F, 1.0F );
		fadeIn.setDuration( 1000 );
		fadeIn.setAnimationListener( new Animation.AnimationListener()
		{
			public void onAnimationStart( Animation animation ) {}

			public void onAnimationRepeat( Animation animation ) {}

			public void onAnimationEnd( Animation animation )
			{
				if ( isBlinking )
					recordImage.startAnimation( fadeOut );
			}
		} );
		fadeOut.setAnimationListener( new Animation.AnimationListener()
		{
			public void onAnimationStart( Animation animation ) {}

			public void onAnimationRepeat( Animation animation ) {}

			public void onAnimationEnd( Animation animation )
			{
				if ( isBlinking )
					recordImage.startAnimation( fadeIn );
			}
		} );
		recordImage.startAnimation( fadeOut );
	}

	/**
	 * When the recorder hits its 20 second limit during a recording, the ticker stops and the clip
	 * is sent as if the button had been released.
	 */
	@Override
	public void onInfo( MediaRecorder mr, int what, int extra )
	{
		if ( what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && state == STATE_RECORDING )
		{
			tickerRunning = false;

			stopRecording( true );
		}
	}

	/**
	 * Acts only while recording. stop() is followed by release() in finally, and errors from
	 * either are ignored, so a recording stopped before any audio was captured still frees the
	 * recorder. The views then go back to text mode.
	 */
	private void stopRecording( final boolean send )
	{
		if ( state == STATE_RECORDING )
		{
			try {
				try {
					recorder.stop();
				} finally {
					recorder.release();
				}
			} catch ( Exception error6 )
			{
			}
			recorder = null;

			tickerRunning = false;

			state = STATE_IDLE;
			messageEdit.setVisibility( View.VISIBLE );
			optionButton.setVisibility( View.VISIBLE );
			countdownView.setVisibility( View.GONE );
			recordImage.setVisibility( View.GONE );
			isBlinking = false;
			recordImage.clearAnimation();
			smileyButton.setVisibility( View.GONE );

			// Sending needs at least 2 counted seconds: a clip released 1.5 s after the recorder
			// started has recordSeconds 1, so only the cancel sound and a hint toast follow.
			// Longer clips play the end sound and upload on a new thread.
			if ( send )
			{
				if ( recordSeconds >= 2 )
				{
					handler.postDelayed( new Runnable(){public void run(){ playSound( R.raw.wa_soundalikev2_end ); }}, 200 );
					new Thread( new Runnable(){public void run(){ uploadVoiceMessage(); }} ).start();
				}
				else
				{
					handler.postDelayed( new Runnable(){public void run()
					{
						playSound( R.raw.wa_soundalikev2_cancel );
						Toast.makeText( DialogActivity.this, getString( R.string.voice_message_description ), Toast.LENGTH_SHORT ).show();
					}}, 200 );
				}
			}
			else
			{
				handler.postDelayed( new Runnable(){ public void run(){ playSound( R.raw.wa_soundalikev2_cancel ); } }, 200 );
			}
		}
	}

	/**
	 * Runs on a worker thread. It reads the whole recording into memory, posts it as multipart
	 * form data with sender, receiver, device and session fields, and reads the audio id and the
	 * duration from the first two response lines.
	 */
	private void uploadVoiceMessage()
	{
		try
		{
			final String string = "uploadMessageVoiceData fileName(" + recordingPath + ")";

			final FileInputStream fin = new FileInputStream( new File( recordingPath ) );
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 1024 ];
			int len;
			while ( ( len = fin.read( buffer ) ) != -1 )
			{
				bos.write( buffer, 0, len );
			}
			fin.close();
			byte[] audioData = bos.toByteArray();

			// Each part is written as "--boundary", CRLF, a Content-Disposition header, an empty
			// line, the value and CRLF. The boundary is twenty '=' signs plus the current time in
			// hex, and the body ends with "--boundary--".
			final String hyphen = "--";
			final String newline = "\r\n";
			final String boundary = "====================" + Long.toString( System.currentTimeMillis(), 16 );

			DataOutputStream os;
			final URL url = new URL( "http", "media.chatapp.example", 80, "/upload_audio_msg.php" );
			final HttpURLConnection connection = ( HttpURLConnection )url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");

			os = new DataOutputStream( connection.getOutputStream() );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "username" + "\"" + newline + newline );
			os.writeBytes( DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) ) );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "sender" + "\"" + newline + newline );
			os.writeBytes( DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) ) );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "senderID" + "\"" + newline + newline );
			os.writeBytes( Integer.toString( DataManager.getInstance().ownUserId ) );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "receiver" + "\"" + newline + newline );
			os.writeBytes( DataManager.urlEncode( partner.lowerName ) );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "receiverID" + "\"" + newline + newline );
			os.writeBytes( Integer.toString( partner.id ) );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "android" + "\"" + newline + newline );
			os.writeBytes( "yes" );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "cid" + "\"" + newline + newline );
			os.writeBytes( DataManager.getDeviceHash() );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "lang" + "\"" + newline + newline );
			os.writeBytes( DataManager.getInstance().isGermanLocale() ? "de" : "en" );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "sessionID" + "\"" + newline + newline );
			os.writeBytes( Integer.toString( DataManager.getInstance().sessionId ) );
			os.writeBytes( newline );

			os.writeBytes( hyphen + boundary + newline );
			os.writeBytes( "Content-Disposition: form-data; name=\"" + "type" + "\"" + newline + newline );
			// The type value carries its own CRLF instead of a separate write.
			os.writeBytes( "3gp" + newline );

			if ( audioData != null )
			{
				os.writeBytes( hyphen + boundary + newline );
				os.writeBytes( "Content-Disposition: form-data; name=\"" + "upload_file" + "\"" + "; filename=\"" + recordingPath + "\"" + newline + newline );
				int blockSize;
				// The audio is written in blocks of at most 4096 bytes; 10000 bytes go out as
				// 4096, 4096 and 1808.
				for ( int chunkOffset = 0; chunkOffset < audioData.length; chunkOffset += blockSize )
				{
					blockSize = 4096;
					if ( chunkOffset + 4096 > audioData.length )
						blockSize = audioData.length - chunkOffset;
					os.write( audioData, chunkOffset, blockSize );
				}
				os.writeBytes( newline );
			}

			os.writeBytes( hyphen + boundary + hyphen + newline );
			os.close();

			final String string2 = "uploaded " + audioData.length + " bytes";
			final BufferedReader reader = new BufferedReader( new InputStreamReader( connection.getInputStream() ), 8 * 1024 );
			// The first response line is the audio id, the second the duration in seconds. A
			// missing or empty id becomes an ERROR text so the failure branch below catches it,
			// and a missing duration defaults to 20.
			String uploadCode = reader.readLine();
			String audioDuration = reader.readLine();
			final String string3 = "uploadMessageVoiceData: audioId(" + uploadCode + "), duration(" + audioDuration + ")";
			if ( uploadCode == null )
				uploadCode = "ERROR: return value is null";
			else if ( uploadCode.length() == 0 )
				uploadCode = "ERROR: return value has zero length";
			if ( audioDuration == null || audioDuration.length() == 0 )
				audioDuration = "20";

			connection.getInputStream().close();

			ACRA.getErrorReporter().putCustomData( "msgVoiceAudioId", "(" + uploadCode + ")" );
			ACRA.getErrorReporter().putCustomData( "msgVoiceAudioDuration", "(" + audioDuration + ")" );

			// An id containing ERROR or angle brackets, as an HTML page would, counts as a failed
			// upload and is shown in a toast for the user to report.
			if ( uploadCode.contains( "ERROR" ) || uploadCode.contains( "<" ) || uploadCode.contains( ">" ) )
			{
				final String errorCode = uploadCode;
				handler.postDelayed( new Runnable() { public void run()
				{
					Toast toast = Toast.makeText( DialogActivity.this, "Fehler: Daten konnten nicht hochgeladen werden, bitte nochmal versuchen. Sollte das Problem auch nach mehreren Versuchen bestehen bleiben, dann schicke die Meldung \"(" + errorCode + ")\" an den Support.", Toast.LENGTH_LONG );
					toast.show();
				}}, 100);
			}
			else
			{
				final String string1 = "uploaded file: " + uploadCode + ", duration: " + audioDuration;

				// 41: voice message
				currentMessage.kind = 41;
				// imageUrl now holds the id and the duration separated by a newline; a non-empty
				// imageUrl is what makes buildHtml render the message as an audio player.
				currentMessage.imageUrl = uploadCode + "\n" + audioDuration;
				final String string4 = "new audioId: " + currentMessage.imageUrl + ", end of audioID";

				if ( currentMessage.messageId == -1 ) {

					currentMessage.messageId = DataManager.getInstance().nextRequestId();
				}

				ConnectionService.getConnection().heartbeat.setIsWritingToUser2( partner.name, partner.id, false );

				// Sending goes through DataManager's uiHandler because this runs on a worker
				// thread; with hideDialogAutomatic the screen closes after posting the send.
				if ( DataManager.getInstance().hideDialogAutomatic ) {

					DataManager.getInstance().uiHandler.post( new Runnable() {
						public void run() {
							DataManager.getInstance().sendMessageToUser( currentMessage, true );
							DataManager.getInstance().activeMessage = null;
						} } );
					finish();
					return;
				}

				// Otherwise the send is followed by a fresh text draft, as in send(), and a page
				// rebuild scrolled to the end.
				DataManager.getInstance().uiHandler.post( new Runnable() {
					public void run() {
						DataManager.getInstance().sendMessageToUser( currentMessage, true );

						final Message message = new Message( DataManager.getInstance().ownUserId, 1, currentMessage.recipient, currentMessage.messageId, DataManager.getInstance().ownUsername, "", partner, currentMessage.dialog );
						message.priority = currentMessage.priority;
						DataManager.getInstance().activeMessage = message;
						currentMessage = message;

						onChanged( true );
					} } );
			}
		}
		catch ( Exception e )
		{
			final String result = e.toString();
			showUploadFailed();
		}
	}

	/** Tells the user, on the UI thread, that an upload failed and may be tried again. */
	private void showUploadFailed()
	{
		handler.post( new Runnable() { public void run()
		{
			Toast.makeText( DialogActivity.this, "Fehler: Daten konnten nicht hochgeladen werden, bitte nochmal versuchen.", Toast.LENGTH_LONG ).show();
		}} );
	}

	/**
	 * Runs on a worker thread. Encodes the bitmap as JPEG at quality 90 and posts it with type 2
	 * plus sender, receiver, colour, device and session fields; a null bitmap does nothing.
	 */
	private void uploadAttachmentImage( final Bitmap image )
	{
		try
		{
			if ( image != null )
			{
				attachmentId = "";
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				image.compress( Bitmap.CompressFormat.JPEG, 90, bos );
				final byte[] imageData = bos.toByteArray();
				final String string = "uploading message attachement data size=" + imageData.length;
				final String boundaryString = "====================" + Long.toString( System.currentTimeMillis(), 16 );
				final URL serverUrl = new URL( "http://media.chatapp.example/upload_media.php" );
				final HttpURLConnection urlConnection = ( HttpURLConnection )serverUrl.openConnection();
				urlConnection.setRequestMethod( "POST" );
				urlConnection.setDoInput( true );
				urlConnection.setDoOutput( true );
				urlConnection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=\"" + boundaryString + "\"" );

				final DataOutputStream dataOutputStream = new DataOutputStream( urlConnection.getOutputStream() );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"type\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( 2 ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"lang\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.getInstance().isGermanLocale() ? "de" : "en" );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"sender\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"senderID\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( DataManager.getInstance().ownUserId ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"senderColor\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( DataManager.getInstance().ownAccessLevel ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"receiver\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.urlEncode( partner.lowerName ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"receiverID\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( partner.id ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"receiverColor\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( partner.state ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"cid\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.getDeviceHash() );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"sessionID\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( DataManager.getInstance().sessionId ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"android\"\r\n\r\n" );
				dataOutputStream.writeBytes( "yes" );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"upload_file\"; filename=\"mobile.jpg\"\r\n" );
				dataOutputStream.writeBytes( "\r\n" );
				int blockSize;
				for ( int position = 0; position < imageData.length; position += blockSize )
				{
					blockSize = 4096;
					if ( position + 4096 > imageData.length )
						blockSize = imageData.length - position;
					dataOutputStream.write( imageData, position, blockSize );
				}
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "--\r\n" );
				dataOutputStream.close();

				// The response is a single line with the media id. A valid id is not blank, does
				// not start with ERROR and has no angle brackets; it turns the draft into an image
				// message (kind 27) with the id in quotedText and shows the thumbnail. Any other
				// reply clears attachmentId again.
				String mediaId = new BufferedReader( new InputStreamReader( urlConnection.getInputStream() ), 8 * 1024 ).readLine();
				if ( mediaId == null )
					mediaId = "";

				urlConnection.getInputStream().close();

				final String string1 = "server returned '" + mediaId + "'";
				attachmentId = mediaId;
				if ( mediaId.trim().length() > 0 && !mediaId.startsWith( "ERROR" ) && !mediaId.contains( "<" ) && !mediaId.contains( ">" ) )
				{
					// 27: image message
					currentMessage.kind = 27;
					currentMessage.quotedText = attachmentId;
					showAttachment( image );
					final String string2 = "message attachement data was uploaded with mediaID=" + attachmentId;
				}
				else
				{
					attachmentId = "";
				}
			}
		}
		catch ( Exception error3 )
		{
			showUploadFailed();
		}
	}

	/**
	 * Same multipart form as the image upload but with type 4 and a mobile.mp4 file name. The
	 * response has four lines, id, duration, width and height, each missing line becoming empty;
	 * they are joined with newlines into attachmentId and quotedText.
	 */
	private void uploadVideoAttachment( final byte[] videoData )
	{
		try
		{
			if ( videoData != null )
			{
				attachmentId = "";
				final String string = "uploadVideoAttachement: uploading video attachement data size=" + videoData.length;
				final String boundaryString = "====================" + Long.toString( System.currentTimeMillis(), 16 );
				final URL serverUrl = new URL( "http://media.chatapp.example/upload_media.php" );
				final HttpURLConnection urlConnection = ( HttpURLConnection )serverUrl.openConnection();
				urlConnection.setRequestMethod( "POST" );
				urlConnection.setDoInput( true );
				urlConnection.setDoOutput( true );
				urlConnection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=\"" + boundaryString + "\"" );

				final DataOutputStream dataOutputStream = new DataOutputStream( urlConnection.getOutputStream() );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"type\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( 4 ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"lang\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.getInstance().isGermanLocale() ? "de" : "en" );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"sender\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"senderID\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( DataManager.getInstance().ownUserId ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"senderColor\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( DataManager.getInstance().ownAccessLevel ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"receiver\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.urlEncode( partner.lowerName ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"receiverID\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( partner.id ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"receiverColor\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( partner.state ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"cid\"\r\n\r\n" );
				dataOutputStream.writeBytes( DataManager.getDeviceHash() );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"sessionID\"\r\n\r\n" );
				dataOutputStream.writeBytes( Integer.toString( DataManager.getInstance().sessionId ) );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"android\"\r\n\r\n" );
				dataOutputStream.writeBytes( "yes" );
				dataOutputStream.writeBytes( "\r\n" );
				dataOutputStream.writeBytes( "--" + boundaryString + "\r\n" );
				dataOutputStream.writeBytes( "Content-Disposition: form-data; name=\"upload_file\"; filename=\"mobile.mp4\"\r\n" );
				dataOutputStream.writeBytes( "\r\n" );
				int blockSize;
				for ( int position = 0; position < videoData.length; position += blockSize )
				{
					blockSize = 4096;
					if ( position + 4096 > videoData.length )
						blockSize = videoData.length - position;
					dataOutputStream.write( videoData, position, blockSize );
				}
				dataOutputStream.writeBytes( "\r\n" );

				dataOutputStream.writeBytes( "--" + boundaryString + "--\r\n" );
				dataOutputStream.close();

				final BufferedReader reader = new BufferedReader( new InputStreamReader( urlConnection.getInputStream() ), 8 * 1024 );
				String videoId = reader.readLine();
				if ( videoId == null )
					videoId = "";
				String videoDuration = reader.readLine();
				if ( videoDuration == null )
					videoDuration = "";
				String videoWidth = reader.readLine();
				if ( videoWidth == null )
					videoWidth = "";
				String videoHeight = reader.readLine();
				if ( videoHeight == null )
					videoHeight = "";

				urlConnection.getInputStream().close();

				final String string1 = "uploadVideoAttachement: server returned videoId(" + videoId + "), videoDuration(" + videoDuration + "), videoWidth(" + videoWidth + "), videoHeight(" + videoHeight + ")";

				attachmentId = videoId + "\n" + videoDuration + "\n" + videoWidth + "\n" + videoHeight;
				if ( videoId.trim().length() > 0 && !videoId.startsWith( "ERROR" ) && !videoId.contains( "<" ) && !videoId.contains( ">" ) )
				{
					// 45: video message
					currentMessage.kind = 45;
					currentMessage.quotedText = attachmentId;

					// The poster is fetched with the id's first character dropped, as buildHtml
					// also does when reading quotedText, on another thread, and shown as the
					// attachment thumbnail once decoded.
					final String posterResourceId = videoId.substring( 1 );
					final int sessionId = DataManager.getInstance().sessionId;
					final String posterUrl = "http://media.chatapp.example/download_media.php?android=true&download=true&controls=0&type=5&id=" + posterResourceId + "&sessionID=" + sessionId + "&username=" + DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) );
					final String string2 = "downloadVideoPoster: posterUrl(" + posterUrl + "), resourceId(" + posterResourceId + ")";
					new Thread( new Runnable(){ public void run()
					{
						try
						{
							final InputStream inputStream = new URL( posterUrl ).openStream();
							final Bitmap poster = BitmapFactory.decodeStream( inputStream );
							inputStream.close();
							if ( poster != null )
								showAttachment( poster );
						}
						catch ( final Exception error0 )
						{
						}
					}} ).start();

					final String string3 = "uploadVideoAttachement: video attachement data was uploaded with mediaID=" + attachmentId;
				}
				else
				{
					String string2 = "uploadVideoAttachement: video attachement upload failed - (" + videoId + ")";
					attachmentId = "";
				}
			}
		}
		catch ( Exception error3 )
		{
			showUploadFailed();
		}
	}

	/**
	 * Drops the pending attachment locally only; the server copy is not touched. The draft goes
	 * back to a plain text message, then on the UI thread the spinner is dismissed, the thumbnail
	 * hidden and the buttons updated.
	 */
	private void deleteAttachment()
	{
		if ( attachmentId != null )
		{
			try {
				progressDialog = ProgressDialog.show( this, "", getString( R.string.loading ), true );
				new Thread( new Runnable() { public void run() {
					attachmentId = "";
					currentMessage.kind = 1;
					currentMessage.quotedText = "";

					runOnUiThread( new Runnable()
					{
						public void run()
						{
							try
							{
								if ( progressDialog != null )
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
							catch ( Exception error2 )
							{
								progressDialog = null;
							}
							attachmentImage.setVisibility( View.GONE );
							updateSendButton();
						}
					} );
				}
				}).start();
			}
			catch ( Exception error6 )
			{
			}
		}
	}

	/**
	 * Plays the last recording from recordingPath; state stays STATE_PLAYING until the completion
	 * listener sets it back. Read errors are ignored, and onPause releases the player.
	 */
	public void play( View view )
	{
		player = new MediaPlayer();
		try
		{
			player.setDataSource( recordingPath );
			player.prepare();
			player.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion( MediaPlayer mp )
				{
					state = STATE_IDLE;
				}
			} );
			player.start();

			state = STATE_PLAYING;

		}
		catch ( IOException e )
		{
		}
	}

	/**
	 * Releases the recorder and player, restores normal audio, and removes the dialog, chat-state
	 * and scroll listeners that onResume added. When a rebuild is expected on return the WebView
	 * is switched to a blank page; otherwise the current page stays in place.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		if ( recorder != null )
		{
			recorder.release();
			recorder = null;
		}

		if ( player != null )
		{
			player.release();
			player = null;
		}

		if ( audioManager != null ) {

			audioManager.setMode( AudioManager.MODE_NORMAL );
			audioManager.setSpeakerphoneOn( false );
		}

		if ( currentMessage.dialog != null ) {

			currentMessage.dialog.listeners.remove( this );
		}

		DataManager.getInstance().chatStateManager.removeDialogListener( this );

		scrollView.listeners.remove( this );

		if ( reloadOnResume ) {
			webView.loadUrl( "about:blank" );
		}
	}

	/**
	 * Shows or hides the keyboard, scrolling to the newest message when showing it, and reports
	 * the typing flag for this partner to the server.
	 */
	private void setTypingState( boolean typing ) {

		if ( typing ) {
			InputMethodManager inputManager = ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE );
			inputManager.showSoftInput( messageEdit, InputMethodManager.SHOW_FORCED );
			scrollToBottom( true );
		}
		else {
			InputMethodManager inputManager = ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE );
			inputManager.hideSoftInputFromWindow( messageEdit.getWindowToken(), 0 );
		}
		ConnectionService.getConnection().heartbeat.setIsWritingToUser2( partner.name, partner.id, typing );
	}

	public void hideSingleImage( View view ) {

		singleImageView.setVisibility( View.GONE );
	}

	/**
	 * With isInvisible() true, maxUsers is the default minus the total unread count: at 0 or less
	 * the invitation screen opens, otherwise the payment screen is asked for that many credits, so
	 * a default of 5 and 2 unread ask for 3. Otherwise the advantages screen opens.
	 */
	public void invite( View view ) {

		if ( DataManager.getInstance().isInvisible() ) {

			int maxUsers = DataManager.getMaxUsersDefault() - DataManager.getInstance().getTotalUnread();
			if ( maxUsers <= 0 ) {

				Intent intent = new Intent( this, SendInvitationActivity.class );
				intent.putExtra( "username", partner.name );
				logNextActivity( "SendInvitationActivity" );
				startActivity( intent );
			}
			else {

				Intent intent = new Intent( this, SelectPaymentProviderActivity.class );
				intent.putExtra( "needed", DataManager.formatCredits( maxUsers ) );
				intent.putExtra( "value", String.valueOf( maxUsers ) );

				logNextActivity( "SelectPaymentProviderActivity" );
				startActivity( intent );
			}
		}
		else {

			DataManager.getInstance().openAdvantages( R.string.Advantage_InviteUser, DialogActivity.this );
		}
	}

	/**
	 * Upload threads call this, so the work runs on the UI thread. Images are only shrunk, to fit
	 * 200 dp on the longer side: at density 2 an 800x600 image gives factor 0.5 and is shown at
	 * 400x300, while a 300x200 one gives about 1.33 and stays as is.
	 */
	private void showAttachment( final Bitmap image ) {

		runOnUiThread( new Runnable() {
			public void run() {

				double factor = 200.0 * DialogActivity.this.getResources().getDisplayMetrics().density / Math.max( image.getWidth(), image.getHeight() );
				if ( factor < 1.0 ) {

					int width = ( int )( image.getWidth() * factor );
					int height = ( int )( factor * image.getHeight() );
					Bitmap scaledImageBitmap = Bitmap.createScaledBitmap( image, width, height, true );
					attachmentImage.setImageBitmap( scaledImageBitmap );
					String string = "uploadAttachement scaled image, width: " + width + ", height: " + height;
				}
				else
					attachmentImage.setImageBitmap( image );

				updateSendButton();
				attachmentImage.setVisibility( View.VISIBLE );
			}});
	}

	/**
	 * Dismisses a spinner that is still showing, since a dialog left open when the activity goes
	 * away leaks its window; errors from dismiss are ignored.
	 */
	@Override
	protected void onDestroy() {

		try {
			if ( progressDialog != null )
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch ( Exception e ) {
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Called when the dialog changes and after each send. It marks the page as not loaded,
	 * remembers whether to jump to the end, refreshes partner from DataManager by name (keeping
	 * the old object when none is found) and rebuilds the page.
	 */
	@Override
	public final void onChanged( final boolean autoScroll ) {

		pageLoaded = false;
		this.autoScroll = autoScroll;
		if ( autoScroll )
			lastContentHeight = 0;

		User updatedPartner = DataManager.getInstance().getUserByName( partner.name );
		partner = updatedPartner != null ? updatedPartner : partner;

		loadHtmlAsync();
	}

	/**
	 * Refreshes partner the same way and updates the status icon and the enabled controls without
	 * rebuilding the page.
	 */
	@Override
	public final void onUserStateChanged() {

		final User updatedPartner = DataManager.getInstance().getUserByName( partner.name );
		partner = updatedPartner != null ? updatedPartner : partner;

		updateStatusView();
		refreshControls();
	}

	/**
	 * Decodes the picked image and rotates it by the ORIENTATION degrees the media store reports
	 * for it. Errors are swallowed: a failed decode ends up as null, and a failed query or
	 * rotation returns the unrotated bitmap.
	 */
	private Bitmap loadBitmapFromUri( Uri uri ) {

		Bitmap bitmap = null;
		try {
			InputStream inputStream = getContentResolver().openInputStream( uri );
			bitmap = BitmapFactory.decodeStream( inputStream );
			inputStream.close();
			Cursor cursor = getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null );
			int angle = 0;
			if( cursor != null ) {
				if ( cursor.moveToFirst() )
					angle = cursor.getInt( cursor.getColumnIndex( MediaStore.Images.ImageColumns.ORIENTATION ) );
				cursor.close();
			}

			Matrix matrix = new Matrix();
			matrix.postRotate( angle );
			bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
		} catch ( Exception e ) {
		}
		return bitmap;
	}

	/**
	 * Decodes the camera output file and rotates it from its EXIF orientation: rotate-90 and
	 * transpose give 90, rotate-180 and flip-vertical 180, rotate-270 and transverse 270, and
	 * anything else, including a missing tag (-1), 0. Mirroring is not applied, and any error
	 * returns the bitmap as decoded.
	 */
	private Bitmap loadRotatedBitmap( final String fileName ) {

		Bitmap bitmap = BitmapFactory.decodeFile( getExternalFilesDir( null ) + "/" + fileName );
		try {

			// use the saved image data from file
			ExifInterface exif = new ExifInterface( getExternalFilesDir( null ) + "/" + fileName );
			int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, -1 );
			int angle = 0;

			if ( orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSPOSE ) {
				angle = 90;
			}
			else if ( orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL ) {
				angle = 180;
			}
			else if ( orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_TRANSVERSE ) {
				angle = 270;
			}

			final String string = "rotateBitmapFromString: angle is " + angle + ", orientation is " + orientation;

			Matrix matrix = new Matrix();
			matrix.postRotate( angle );
			bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
		}
		catch ( Exception rotateException ) {
		}
		return bitmap;
	}

	/**
	 * Handles the results of screens started from here: 100 gallery photo, 150 camera photo, 200
	 * place picker, 250 video picker and 300 video recording; other codes are ignored.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, final Intent intent )
	{
		super.onActivityResult( requestCode, resultCode, intent );

		final String string = "onActivityResult: requestCode(" + requestCode + "), resultCode(" + resultCode + ")";
		switch ( requestCode )
		{
			case 100:
			{
				if ( resultCode == Activity.RESULT_OK )
				{
					try
					{
						// Decoding, scaling and upload run on a new thread behind the spinner,
						// which the last step dismisses on the UI thread.
						progressDialog = ProgressDialog.show( this, "", getString( R.string.loading ), true );
						new Thread( new Runnable()
						{
							public void run()
							{
								try
								{
									Bitmap imageBitmap = loadBitmapFromUri( intent.getData() );
									// The longer side is brought down to 800 pixels: 3200x2400
									// gives factor 0.25 and 800x600. For a failed decode the size
									// is 0 and 800.0/0 is infinity in double arithmetic, so no
									// scaling happens and the upload ignores the null bitmap.
									final int originalMaxSize = imageBitmap != null ? Math.max( imageBitmap.getWidth(), imageBitmap.getHeight() ) : 0;
									final double factor = 800.0 / originalMaxSize;
									if ( factor < 1.0 )
									{
										imageBitmap = Bitmap.createScaledBitmap( imageBitmap, ( int )( imageBitmap.getWidth() * factor ), ( int )( factor * imageBitmap.getHeight() ), true );
										final String string = "SELECT_IMAGE scaled image from max " + originalMaxSize + " to 800";
									}

									uploadAttachmentImage( imageBitmap );

									DialogActivity.this.runOnUiThread( new Runnable(){ public void run()
									{
										try
										{
											if ( progressDialog != null )
											{
												progressDialog.dismiss();
												progressDialog = null;
											}
										}
										catch ( Exception error2 )
										{
											progressDialog = null;
										}
									}} );
								}
								catch ( Exception error6 )
								{
								}
							}
						} ).start();
					}
					catch ( Exception error9 )
					{
					}
				}
				break;
			}

			case 150:
			{
				if ( resultCode == Activity.RESULT_OK )
				{
					try
					{
						progressDialog = ProgressDialog.show( this, "", getString( R.string.loading ), true );
						new Thread( new Runnable()
						{
							public void run()
							{
								try
								{
									// Reads the photo the camera wrote to the fixed file given as
									// EXTRA_OUTPUT in startImageCapture, scales it like the
									// gallery case and deletes the file after the upload.
									Bitmap imageBitmap = loadRotatedBitmap( "image-upload-jaltavik-media-download.jpg" );
									final int originalMaxSize = imageBitmap != null ? Math.max( imageBitmap.getWidth(), imageBitmap.getHeight() ) : 0;
									final double factor = 800.0 / originalMaxSize;
									if ( factor < 1.0 )
									{
										imageBitmap = Bitmap.createScaledBitmap( imageBitmap, ( int )( imageBitmap.getWidth() * factor ), ( int )( factor * imageBitmap.getHeight() ), true );
										final String string = "MAKE_PHOTO scaled image from max " + originalMaxSize + " to 800";
									}

									uploadAttachmentImage( imageBitmap );

									final File targetFile = new File( getExternalFilesDir( null ), "image-upload-jaltavik-media-download.jpg" );
									targetFile.delete();

									DialogActivity.this.runOnUiThread( new Runnable(){ public void run()
									{
										try
										{
											if ( progressDialog != null )
											{
												progressDialog.dismiss();
												progressDialog = null;
											}
										}
										catch ( Exception error2 )
										{
											progressDialog = null;
										}
									}} );
								}
								catch ( Exception error2 )
								{
								}
							}
						}).start();
					}
					catch ( Exception error3 )
					{
					}
				}
				break;
			}

			case 200:
			{
				if ( resultCode == Activity.RESULT_OK )
				{
					final Place place = PlacePicker.getPlace( this, intent );

					final LatLng latLng = place.getLatLng();
					// The place name goes in front of the address unless the address already
					// starts with it: name "Cafe" and address "Main St 1" give "Cafe,\nMain St 1".
					// An empty name is found at index 0, so the address stays unchanged.
					final String placeName = place.getName() != null ? place.getName().toString() : "";
					String placeAddress = place.getAddress() != null ? place.getAddress().toString() : "";
					if ( placeAddress.indexOf( placeName ) != 0 )
						placeAddress = placeName + ",\n" + placeAddress;

					final String string1 = String.format( "SendLocation: Place: %s, address: %s, location(%s) ,latitude: %f, longitude: %f", place.getName(), place.getAddress(), placeAddress, latLng.latitude, latLng.longitude );

					// The location is sent at once as a copy of the draft with kind 44. The dialog
					// that sendMessageToUser returns becomes the draft's dialog, so a first
					// message links the screen to a dialog; pendingCount drops by one and the page
					// is rebuilt with the saved height reset.
					if ( currentMessage.messageId == -1 )
						currentMessage.messageId = DataManager.getInstance().nextRequestId();

					final Message message = new Message( currentMessage );
					// 44: location message
					message.kind = 44;
					message.latitude = latLng.latitude;
					message.longitude = latLng.longitude;
					message.text = placeAddress;

					currentMessage.dialog = DataManager.getInstance().sendMessageToUser( message, true );
					DataManager.getInstance().pendingCount = DataManager.getInstance().pendingCount - 1;
					pageLoaded = false;
					lastContentHeight = 0;
					loadHtmlAsync();
					refreshControls();
				}
				break;
			}

			// video picker
			case 250:
			{
				if ( resultCode == Activity.RESULT_OK && intent != null )
				{
					try
					{
						// The chosen video is read fully into memory on the UI thread and checked
						// against maxVideoBytes; the limit is reported in megabytes of 1,000,000
						// bytes, so 20,000,000 bytes shows as 20.
						Uri targetUri = intent.getData();
						if ( targetUri != null )
						{
							final byte[] videoData = readBytes( targetUri );
							if ( videoData.length > DataManager.getInstance().maxVideoBytes )
							{
								int sizeAllowedMBytes = DataManager.getInstance().maxVideoBytes / 1000000;
								int timeAllowed = 3 / sizeAllowedMBytes;
								final String message = getString( R.string.video_size_too_large, String.valueOf( sizeAllowedMBytes ), String.valueOf( timeAllowed ) );
								Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
							}
							else
							{
								// Within the limit, the upload runs on a new thread behind the
								// spinner.
								progressDialog = ProgressDialog.show( this, "", getString( R.string.loading ), true );
								new Thread( new Runnable()
								{
									public void run()
									{
										try
										{
											uploadVideoAttachment( videoData );

											runOnUiThread( new Runnable()
											{
												public void run()
												{
													try
													{
														if ( progressDialog != null )
														{
															progressDialog.dismiss();
															progressDialog = null;
														}
													}
													catch ( Exception error2 )
													{
														progressDialog = null;
													}
												}
											});
										}
										catch ( Exception error2 )
										{
										}
									}
								}).start();
							}
						}
					}
					catch ( Exception error6 )
					{
					}
				}
				break;
			}

			// video capture
			case 300:
			{
				if ( resultCode == Activity.RESULT_OK )
				{
					try
					{
						// The recording app wrote to the fixed file passed as EXTRA_OUTPUT in
						// startVideoCapture; it is read through the same URI, uploaded on a new
						// thread and deleted after the upload.
						final File pendingVideoFile = new File( getExternalFilesDir( null ), "video-upload-jaltavik-media-download.ogg" );
						final Uri targetUri = DataManager.getInstance().getUriForFile( pendingVideoFile );

						if ( targetUri != null )
						{
							final byte[] videoData = readBytes( targetUri );
							if ( videoData.length > DataManager.getInstance().maxVideoBytes )
							{
								int sizeAllowedMBytes = DataManager.getInstance().maxVideoBytes / 1000000;
								int timeAllowed = 3 / sizeAllowedMBytes;
								final String message = getString( R.string.video_size_too_large, String.valueOf ( sizeAllowedMBytes ), String.valueOf( timeAllowed ) );
								Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
							}
							else
							{
								progressDialog = ProgressDialog.show( this, "", getString( R.string.loading ), true );

								new Thread( new Runnable()
								{
									public void run()
									{
										try
										{
											uploadVideoAttachment( videoData );

											pendingVideoFile.delete();

											runOnUiThread( new Runnable()
											{
												public void run()
												{
													try
													{
														if ( progressDialog != null )
														{
															progressDialog.dismiss();
															progressDialog = null;
														}
													}
													catch ( Exception error2 )
													{
														progressDialog = null;
													}
												}
											});
										}
										catch ( Exception error2 )
										{
										}
									}
								}).start();
							}
						}
					}
					catch ( final Exception error1 )
					{
					}
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Asks whether to drop the pending attachment; the delete button clears it only when one
	 * exists and always re-evaluates the send button. The dialog is not shown while the activity
	 * is finishing, when its window may already be gone.
	 */
	public void showDeleteAttachementDialog( View view )
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );
		final LayoutInflater inflater = getLayoutInflater();
		final View popupView = inflater.inflate( R.layout.dialog_message_popup_delete_attachement, null );
		builder.setCancelable( true );
		final AlertDialog alertDialog = builder.create();

		final Button deleteButton = ( Button )popupView.findViewById( R.id.dialog_message_popup_delete );
		deleteButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View view )
			{
				final String string2 = "deleteAttachement(" + attachmentId + ")";
				if ( attachmentId != null && attachmentId.length() > 0 )
				{
					deleteAttachment();
				}

				updateSendButton();

				alertDialog.cancel();
			}
		} );
		final Button cancelButton = ( Button )popupView.findViewById( R.id.dialog_message_popup_cancel );
		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View view )
			{
				alertDialog.cancel();
			}
		} );
		alertDialog.setView( popupView, 0, 0, 0, 0 );
		if ( !isFinishing() )
			alertDialog.show();
	}

	/**
	 * Builds the attachment menu each time it opens: gallery photo, camera photo, gallery video,
	 * recorded video, location and video chat invitation. The media and location items share a
	 * check that sends users with neither isInvisible() nor isRegularUser() and no pendingCount
	 * left to the advantages screen.
	 */
	public void showOptions(View view)
	{
		final boolean isMailAnswer = currentMessage.kind == 100 || currentMessage.kind == 37 || currentMessage.kind == 101;

		final String string = "showOptions: isMailAnswer: " + isMailAnswer + ", partner.hasNoUnread(): " + partner.hasNoUnread() + ", (partner.getId(): " + partner.id;

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		LayoutInflater inflater = getLayoutInflater();
		View popupView = inflater.inflate( R.layout.dialog_message_popup, null );

		builder.setCancelable( true );
		final AlertDialog dialog = builder.create();

		Button selectPictureButton = ( Button )popupView.findViewById( R.id.dialog_message_popup_picture );
		selectPictureButton.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View view )
			{
				if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && DataManager.getInstance().pendingCount <= 0 )
				{
					reloadOnResume = false;
					DataManager.getInstance().openAdvantages(R.string.Advantage_Unlimited_Pictures, DialogActivity.this);
				}
				else
				{
					EditText messageEdit = ( EditText ) findViewById( R.id.dialog_message_edit );
					InputMethodManager imm = ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow( messageEdit.getWindowToken(), 0 );

					// Called before leaving the app for an external picker.
					MainApplication.requestSkipNextParkConnection();

					// select photo from gallery
					final Intent photoPickerIntent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );

					logNextActivity( "photoPickerIntent" );

					// The gallery result arrives in onActivityResult as request 100;
					// reloadOnResume is not cleared on this path, so the page is rebuilt on
					// return.
					startActivityForResult( photoPickerIntent, 100 );
				}
				dialog.cancel();
			}
		});

		Button selectCaptureButton = ( Button ) popupView.findViewById( R.id.dialog_message_popup_photo );
		final Intent cameraIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );

		// The camera item stays only when a camera app resolves and its activity is exported. With
		// permission it captures into a fixed file in the external files directory; without it, a
		// tap requests the permission and onRequestPermissionsResult continues under
		// photoPermissionCode.
		if ( cameraIntent.resolveActivity( getPackageManager() ) != null )
		{
			if ( cameraIntent.resolveActivityInfo( getPackageManager(), cameraIntent.getFlags() ).exported )
			{
				if ( Permissions.hasCameraPermission( this ) )
				{

					File imageFile = null;
					boolean createImage = false;
					try
					{
						imageFile = new File( getExternalFilesDir( null ), "image-upload-jaltavik-media-download.jpg" );

						createImage = true;
					}
					catch ( Exception error6 )
					{
					}
					if ( createImage && imageFile != null )
					{
						final File imageFile1 = imageFile;
						selectCaptureButton.setOnClickListener( new View.OnClickListener()
						{
							public void onClick( View view )
							{
								startImageCapture( imageFile1 );
								dialog.cancel();
							}
						} );
					}
					else
					{
						selectCaptureButton.setVisibility( View.GONE );
					}
				}
				else
				{
					selectCaptureButton.setOnClickListener( new View.OnClickListener()
					{
						public void onClick( View view )
						{
							Permissions.requestCameraPermission( DialogActivity.this, photoPermissionCode );
							dialog.cancel();
						}
					});
				}
			}
			else
			{
				selectCaptureButton.setVisibility( View.GONE );
			}
		}
		else
		{
			selectCaptureButton.setVisibility( View.GONE );
		}

		Button selectVideoButton = ( Button )popupView.findViewById( R.id.dialog_message_popup_selecet_video );
		selectVideoButton.setOnClickListener( new View.OnClickListener() {

			public void onClick( View view ) {

				if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && DataManager.getInstance().pendingCount <= 0 ) {

					reloadOnResume = false;
					DataManager.getInstance().openAdvantages( R.string.Advantage_Unlimited_Pictures, DialogActivity.this );
				}
				else if ( videoAllowed ) {

					reloadOnResume = false;
					EditText messageEdit = ( EditText ) findViewById( R.id.dialog_message_edit );
					InputMethodManager inputManager = ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE );
					inputManager.hideSoftInputFromWindow( messageEdit.getWindowToken(), 0 );

					MainApplication.requestSkipNextParkConnection();

					Intent videoPickerIntent;
					if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
					{
						videoPickerIntent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI );
						logNextActivity( "EXTERNAL_CONTENT_URI" );
					}
					else
					{
						videoPickerIntent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.INTERNAL_CONTENT_URI );
						logNextActivity( "INTERNAL_CONTENT_URI" );
					}

					videoPickerIntent.setType( "video/*" );
					videoPickerIntent.setAction( Intent.ACTION_GET_CONTENT );
					videoPickerIntent.putExtra("return-data", true);

					startActivityForResult( videoPickerIntent, 250 );
				} else {
					Toast.makeText( DialogActivity.this, R.string.partner_cant_show_video, Toast.LENGTH_SHORT).show();
					final String string1 = "partner can't show video: " + partner.clientVersion;
				}
				dialog.cancel();
			}
		});

		Button selectCaptureVideoButton = ( Button ) popupView.findViewById( R.id.dialog_message_popup_create_video );
		final Intent videoCaptureIntent = new Intent( android.provider.MediaStore.ACTION_VIDEO_CAPTURE );

		// The video recording item follows the camera pattern but needs camera and microphone
		// permission and continues under videoPermissionCode.
		if ( videoCaptureIntent.resolveActivity( getPackageManager() ) != null )
		{
			if ( videoCaptureIntent.resolveActivityInfo( getPackageManager(), videoCaptureIntent.getFlags() ).exported )
			{
				if ( Permissions.hasCameraAndAudioPermission( this ) )
				{

					File videoFile = null;
					boolean createVideo = false;
					try
					{
						videoFile = new File( getExternalFilesDir( null ), "video-upload-jaltavik-media-download.ogg" );

						createVideo = true;
					}
					catch ( Exception error6 )
					{
					}
					if ( createVideo && videoFile != null )
					{
						final File videoFile1 = videoFile;
						selectCaptureVideoButton.setOnClickListener( new View.OnClickListener() {
							public void onClick( View view ) {

								startVideoCapture( videoCaptureIntent, videoFile1 );
								dialog.cancel();
							}
						} );
					}
				}
				else
				{
					selectCaptureVideoButton.setOnClickListener( new View.OnClickListener() {
						public void onClick( View view ) {
							Permissions.requestCameraAndAudioPermission( DialogActivity.this, videoPermissionCode );
							dialog.cancel();
						}
					} );
				}
			}
			else
			{
				selectCaptureVideoButton.setVisibility( View.GONE );
			}
		}
		else
		{
			selectCaptureVideoButton.setVisibility( View.GONE );
		}

		Button sendLocation = ( Button )popupView.findViewById( R.id.dialog_message_send_location );
		DataManager.isDebugMode();

		sendLocation.setOnClickListener( new View.OnClickListener()
			{
				public void onClick( View view )
				{
					if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && DataManager.getInstance().pendingCount <= 0 )
					{
						DataManager.getInstance().openAdvantages(R.string.Advantage_Unlimited_Pictures, DialogActivity.this);
					}
					else
					{
						// Exceptions from building the place picker intent are swallowed, and the
						// menu just closes.
						try {
							EditText messageEdit = ( EditText )findViewById( R.id.dialog_message_edit );
							InputMethodManager inputManager = ( InputMethodManager ) getSystemService( INPUT_METHOD_SERVICE );
							inputManager.hideSoftInputFromWindow( messageEdit.getWindowToken(), 0 );

							reloadOnResume = false;

							MainApplication.requestSkipNextParkConnection();

							final PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();

							logNextActivity( "PlacePicker.IntentBuilder" );

							startActivityForResult( intentBuilder.build( DialogActivity.this ), 200 );
						} catch ( Exception error2 ) {
						}
					}
					dialog.cancel();
				}
			} );

		Button sendVideoChatInvitationButton = ( Button ) popupView.findViewById( R.id.dialog_message_send_video_chat_invitation );

		// Same video chat condition as in inviteToVideoDialog and refreshControls.
		final boolean videoDialogAllowed = DataManager.getInstance().videoChatEnabled &&
				( DataManager.getInstance().isInvisible() || DataManager.getInstance().videoChatForGuests ) &&
				( partner.clientVersion >= 3233 ) &&
				!partner.isModerator() &&
				!partner.name.equalsIgnoreCase( DataManager.getInstance().ownUsername );

		if ( videoDialogAllowed )
		{
			sendVideoChatInvitationButton.setVisibility( View.VISIBLE );

			if ( Permissions.hasCameraAndAudioPermission( this ) )
			{
				sendVideoChatInvitationButton.setOnClickListener( new View.OnClickListener() {
					public void onClick( View view ) {
						runOnUiThread( new Runnable()
						{
							public void run()
							{
								if ( DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser() || DataManager.getInstance().pendingCount > 0 )
								{
									sendVideoChatMessage( 10 );
								}
								else
								{
									DataManager.getInstance().openAdvantages(R.string.Advantage_Unlimited_Pictures, DialogActivity.this);
								}
							}
						});
						dialog.cancel();
					}
				} );
			}
			else
			{
				sendVideoChatInvitationButton.setOnClickListener( new View.OnClickListener()
				{
					public void onClick( View view )
					{
						Permissions.requestCameraAndAudioPermission( DialogActivity.this, videoChatPermissionCode );
						dialog.cancel();
					}
				} );
			}
		}
		else
		{
			sendVideoChatInvitationButton.setVisibility( View.GONE );
		}

		dialog.setView( popupView, 0, 0, 0, 0 );
		if ( !isFinishing() )
			dialog.show();
	}

	/**
	 * Repeats the entitlement and videoAllowed checks, then starts the recording app with the
	 * fixed file's URI as EXTRA_OUTPUT; the result comes back as request 300.
	 */
	private void startVideoCapture( final Intent videoCaptureIntent, final File videoFile )
	{
		if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && DataManager.getInstance().pendingCount <= 0 )
		{
			reloadOnResume = false;
			DataManager.getInstance().openAdvantages(R.string.Advantage_Unlimited_Pictures, DialogActivity.this);
		}
		else if ( videoAllowed )
		{
			MainApplication.requestSkipNextParkConnection();

			reloadOnResume = false;
			final EditText messageEdit = ( EditText )findViewById( R.id.dialog_message_edit );
			final InputMethodManager imm = ( InputMethodManager )getSystemService( INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( messageEdit.getWindowToken(), 0 );

			videoCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT, DataManager.getInstance().getUriForFile( videoFile ) );

			logNextActivity( "ACTION_VIDEO_CAPTURE" );
			startActivityForResult( videoCaptureIntent, 300 );

		}
		else
		{
			Toast.makeText( DialogActivity.this, R.string.partner_cant_show_video, Toast.LENGTH_SHORT).show();
			final String string = "partner can't show video: " + partner.clientVersion;
		}
	}

	/**
	 * Clears reloadOnResume even when the advantages screen opens instead; otherwise the camera
	 * writes to the given file and the result arrives as request 150.
	 */
	private void startImageCapture( final File imageFile )
	{
		reloadOnResume = false;

		if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() && DataManager.getInstance().pendingCount <= 0 )
		{
			DataManager.getInstance().openAdvantages( R.string.Advantage_Unlimited_Pictures, DialogActivity.this );
		}
		else
		{
			MainApplication.requestSkipNextParkConnection();

			final Intent cameraIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );
			cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, DataManager.getInstance().getUriForFile( imageFile ) );

			logNextActivity( "ACTION_IMAGE_CAPTURE" );
			startActivityForResult( cameraIntent, 150 );
		}
	}

	/**
	 * Reads the whole content behind a URI into one byte array. Any read failure returns null,
	 * even after part of the data was read, and the stream is closed in either case.
	 */
	private byte[] readBytes( Uri uri )
	{
		// this dynamically extends to take the bytes you read
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		// this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[ bufferSize ];

		// we need to know how may bytes were read to write them to the byteBuffer
		int len = 0;
		InputStream inputStream = null;
		try
		{
			inputStream = getContentResolver().openInputStream( uri );

			while ( ( len = inputStream.read( buffer ) ) != -1 )
			{
				byteBuffer.write( buffer, 0, len );
			}
		}
		catch ( Exception error6 )
		{
			return null;
		}
		finally
		{
			try
			{
				if ( inputStream != null )
					inputStream.close();
			}
			catch ( IOException closeError )
			{
			}
		}

		// and then we can return your byte array.
		return byteBuffer.toByteArray();
	}

	/**
	 * Builds the page on a new thread and loads it on the UI thread. The android_asset base URL
	 * makes relative image paths such as web/icon_danger.png resolve to the app's assets.
	 */
	private void loadHtmlAsync() {

		new Thread( new Runnable() {
			@Override
			public void run()
			{
				final String html = buildHtml();
				DialogActivity.this.runOnUiThread( new Runnable() {
					@Override
					public void run() {

						webView.loadDataWithBaseURL( "file:///android_asset/", html, "text/html", "UTF8", null );
					}
				} );
			}
		} ).start();

	}

	/**
	 * Produces the whole chat page: a style block, the bridge scripts, an optional button for
	 * older messages, one block per message chosen by kind and media fields, and a Google Maps
	 * loader when location messages exist. Building it has side effects: status 1 messages are set
	 * to 2 and missing media files start downloading.
	 */
	private String buildHtml()
	{
		final float density = getResources().getDisplayMetrics().density;
		final int width = ( int )( getResources().getDisplayMetrics().widthPixels / density );
		// Media width depends on the screen width in dp: above 500 it is 320, otherwise 240.
		final int imageSize = width > 500 ? 320 : 240;

		final ArrayList< Message > messages = currentMessage != null && currentMessage.dialog != null ? currentMessage.dialog.messages : new ArrayList< Message >();
		final StringBuilder html1 = new StringBuilder();

		// try identify possible other user
		final int userIdentification = partner.sizeHint;
		int lastSenderIdentificationIndex = -1;
		// First pass: when partner.sizeHint is nonzero, the newest incoming message with a nonzero
		// retryCount decides, and a different value puts the possible-other-user warning below
		// that message. Example: sizeHint 5 and newest nonzero retryCount 8 at index 4 mark index
		// 4; a value of 5 leaves -1 and the second pass runs.
		for ( int messageIndex = messages.size() - 1; messageIndex >= 0; messageIndex-- ) {

			final Message message = messages.get( messageIndex );
			if ( !message.senderName.equalsIgnoreCase( DataManager.getInstance().ownUsername ) ) {

				final int identifier = message.retryCount;
				if ( userIdentification != 0 && identifier != 0 ) {

					if ( userIdentification != identifier )
						lastSenderIdentificationIndex = messageIndex;
					break;
				}
			}
		}
		// Second pass, newest to oldest incoming: the first nonzero retryCount becomes the
		// candidate and the index follows messages with that value, zeros skipped; the first
		// different nonzero value stops the scan and the warning goes above the oldest message of
		// the newest run. Example: values 7, 7, 9, 9 from oldest to newest mark index 2. With no
		// different value, no warning is placed.
		boolean warningBelowMessage = true;
		if ( lastSenderIdentificationIndex == -1 ) {

			warningBelowMessage = false;
			boolean otherIdentifierFound = false;
			int possibleOtherIdentifier = 0;
			lastSenderIdentificationIndex = 10000;
			for ( int messageIndex = messages.size() - 1; messageIndex >= 0; messageIndex-- ) {

				final Message message = messages.get( messageIndex );
				if ( !message.senderName.equalsIgnoreCase( DataManager.getInstance().ownUsername ) ) {
					final String string = "" + messageIndex + ": userIdentification(" + partner.sizeHint + "), msg.identifier(" + message.retryCount + ", lastSenderIdentificationIndex(" + lastSenderIdentificationIndex + ")";
					final int messageIdentification = message.retryCount;
					if ( possibleOtherIdentifier != 0 ) {

						if ( messageIdentification != 0 ) {

							if ( possibleOtherIdentifier != messageIdentification ) {

								otherIdentifierFound = true;
								break;
							}
							lastSenderIdentificationIndex = messageIndex;
						}
					}
					else {

						possibleOtherIdentifier = messageIdentification;
						lastSenderIdentificationIndex = messageIndex;
					}
				}
			}
			if ( !otherIdentifierFound )
				lastSenderIdentificationIndex = -1;
		}

		// The older-messages button appears while the dialog's unreadCount is larger than the
		// number of messages loaded; its click runs loadNextMessages in the page.
		if ( currentMessage.dialog != null && currentMessage.dialog.unreadCount > messages.size() ) {

			html1.append( "<div id='loadNextMessagesDiv' class='eden-button'>" + getString( R.string.load_old_messages ) + "</div>" );
			html1.append( "<script>var button = document.getElementById('loadNextMessagesDiv'); button.addEventListener('click',function(){ loadNextMessages(); },false);</script>" );
		}
		String mapHTML = "";
		for ( int messageIdx = 0; messageIdx < messages.size(); messageIdx++ ) {

			final Message message = messages.get( messageIdx );

			// Rendering a status 1 message moves it to status 2 on the model itself.
			if ( message.status == 1 ) {

				message.status = 2;
			}

			StringBuilder h = new StringBuilder();
			// Message text is HTML-escaped before it is placed into the markup.
			String text = TextUtils.htmlEncode( message.text );
			final boolean isOwnMessage = message.senderName.equalsIgnoreCase( DataManager.getInstance().ownUsername );
			String userStyle;
			String headerStyle;
			String messageStyle;
			// Own messages go right in the light green style and are coloured guest or inhabitant
			// by the user's own entitlement; partner messages go left and take their class from
			// the sender's state: 0 inhabitant, 2 crew, 3 favorite, 4 friend, anything else guest.
			if ( isOwnMessage ) {

				if ( !DataManager.getInstance().isInvisible() && !DataManager.getInstance().isRegularUser() )
					userStyle = " class=\"guest\"";
				else
					userStyle = " class=\"inhabitant\"";
				headerStyle = " class=\"owner\"";
				messageStyle = "ownMessage";
			}
			else {

				if ( message.user.state == 0 )
					userStyle = " class=\"inhabitant\"";
				else if ( message.user.state == 2 )
					userStyle = " class=\"crew\"";
				else if ( message.user.state == 3 )
					userStyle = " class=\"favorite\"";
				else if ( message.user.state == 4 )
					userStyle = " class=\"friend\"";
				else
					userStyle = " class=\"guest\"";
				headerStyle = " class=\"partner\"";
				messageStyle = "partnerMessage";
			}

			// Messages from today show only the short time, older ones the short date and time;
			// the comparison is between the formatted date strings.
			final String time = DateFormat.getDateInstance().format( message.date ).equals( DateFormat.getDateInstance().format( new Date() ) ) ? DateFormat.getTimeInstance( DateFormat.SHORT ).format( message.date ) : DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT ).format( message.date );

			// The warning goes above this message when the second pass chose it, and only for
			// guest partners.
			if ( partner.isGuest() && lastSenderIdentificationIndex == messageIdx && !warningBelowMessage ) {

				h.append( "<div class='warning-header' ><img src=\"web/icon_danger.png\" style=\"margin-right:5px\" width=\"30\" height=\"30\" alt=\"\">" + getString( R.string.warning_possible_other_user ) + "</div><div class='warning-line'></div>" );
				h.append( "<div class='seperator'><br/></div>" );
			}

			// A non-empty imageUrl marks a voice message; uploadVoiceMessage stores the audio id
			// and duration there. The player length is message.height when it is between 1 and 20,
			// else 20, and the counter starts at that value padded to two digits, so 7 shows 0:07.
			// Element ids carry imageUrl so the page scripts can find each player.
			if ( message.imageUrl != null && message.imageUrl.length() > 0 ) {

				final int maxTime = message.height > 0 && message.height <= 20 ? message.height : 20;
				final String audioDiv;
				if ( isOwnMessage ) {
					audioDiv = "<div style=\"position:relative; height: 40px; clear: both;margin-left:auto; margin-right:0px; width: 200px; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #E3EEC8; border: solid gray 1px;\">" +
							"<input id=\"action_button" + message.imageUrl + "\" type=\"image\" src=\"app_icon_play.png\" onclick=\"start('" + message.imageUrl + "','" + maxTime + "')\" style=\"position:absolute;top: 3px; left: 1px; width: 32px; height: 32px;\"/>" +
							"<img src=\"process_bar_bgrd_left.png\" style=\"position:absolute;top: 10px; left: 30px; \"/>" +
							"<img src=\"process_bar_bgrd_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 100px; height: 18px;\"/>" +
							"<img src=\"process_bar_bgrd_right.png\" style=\"position:absolute; top:10px; left: 141px;\" />" +
							"<img id=\"process_bar_left" + message.imageUrl + "\" src=\"process_bar_left.png\" style=\"position:absolute; top: 10px; left: 30px;\"/>" +
							"<img id=\"process_bar_center" + message.imageUrl + "\" src=\"process_bar_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 1px; height: 18px;\"/>" +
							"<img id=\"process_bar_right" + message.imageUrl + "\" src=\"process_bar_right.png\" style=\"position:absolute; top:10px; left: 141px; visibility: hidden;\"/>" +
							"<img id=\"process_bar_button" + message.imageUrl + "\" src=\"process_bar_button.png\" style=\"position:absolute; top: 3px; left: 24px; width: 32px; height: 32px;\"/>" +
							"<span id=\"counter" + message.imageUrl + "\" style=\"position:absolute; top:10px; left: 165px; width: 20px;color:black;font: Normal 10pt Verdana;\">0:"+(( maxTime < 10 ) ? "0" : "" )+maxTime+"</span>" +
							"</div>";
				} else {
					audioDiv = "<div style=\"position:relative; height: 40px; clear: both; width: 200px; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px;background-color: #fff;border: solid gray 1px;\">" +
							"<input id=\"action_button" + message.imageUrl + "\" type=\"image\" src=\"app_icon_play.png\" onclick=\"start('" + message.imageUrl + "','" + maxTime + "')\" style=\"position:absolute;top: 3px; left: 1px; width: 32px; height: 32px;\"/>" +
							"<img src=\"process_bar_bgrd_left.png\" style=\"position:absolute;top: 10px; left: 30px; \"/>" +
							"<img src=\"process_bar_bgrd_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 100px; height: 18px;\"/>" +
							"<img src=\"process_bar_bgrd_right.png\" style=\"position:absolute; top:10px; left: 141px;\" />" +
							"<img id=\"process_bar_left" + message.imageUrl + "\" src=\"process_bar_left.png\" style=\"position:absolute; top: 10px; left: 30px;\"/>" +
							"<img id=\"process_bar_center" + message.imageUrl + "\" src=\"process_bar_center.png\" style=\"position:absolute; top: 10px; left: 41px; width: 1px; height: 18px;\"/>" +
							"<img id=\"process_bar_right" + message.imageUrl + "\" src=\"process_bar_right.png\" style=\"position:absolute; top:10px; left: 141px; visibility: hidden;\"/>" +
							"<img id=\"process_bar_button" + message.imageUrl + "\" src=\"process_bar_button.png\" style=\"position:absolute; top: 3px; left: 24px; width: 32px; height: 32px;\"/>" +
							"<span id=\"counter" + message.imageUrl + "\" style=\"position:absolute; top:10px; left: 165px; width: 20px;color:black;font: Normal 10pt Verdana;\">0:"+(( maxTime < 10 ) ? "0" : "" )+maxTime+"</span>" +
							"</div>";
				}
				h.append( "<h3" + headerStyle + ">" + time + audioDiv + "<span" + userStyle + ">" + "" + "" + "</span></h3>" );

				// Text sent with a voice message appears in its own bubble under the player.
				if ( text.length() > 0 ) {
					h.append( "<h3" + headerStyle + ">" + "" + "<span" + userStyle + ">" + "" + "" + "</span></h3><div class=\"" + messageStyle + "\">" + text + "</div>" );
				}
			}
			else if ( message.kind == 44 ) {

				// Location messages get a square map of 75 per cent of the screen width in dp; the
				// division is integer, so a width of 411 gives 4 * 75 = 300. The map script
				// collects in mapHTML and runs from initMaps once the maps library loads; a tap on
				// the map sends showLocation with this index.
				final int mapSize = Math.round( width / 100 * 75 );
				final String mapDiv = "<div id=\"map" + messageIdx + "\" class=\"map\" style=\"width: " + mapSize + "px; height: " + mapSize + "px\"></div>";
				mapHTML += "var myLatLng" + messageIdx + " = {lat: " + message.latitude + ", lng: " + message.longitude + "}; var map" + messageIdx + " = new google.maps.Map(" +
						"document.getElementById('map" + messageIdx + "'), {center: myLatLng" + messageIdx + "," +
						"zoom: 14, disableDefaultUI: true, draggable: false, disableDoubleClickZoom: true}); var marker" + messageIdx + " = new google.maps.Marker({ position: myLatLng" + messageIdx + ",map: map" + messageIdx + "," +
						"title: '" + message.senderName + "'}); map" + messageIdx + ".addListener('click', function(event){showLocation('" + messageIdx + "');});";

				h.append( "<h3" + headerStyle + ">" + time + "<span" + userStyle + ">" + "" + "" + "</span></h3><div class=\"" + messageStyle + "\">" + text + "<br/>" + mapDiv + "</div>" );
			}
			else if ( message.kind == 45 && message.quotedText.length() > 1 ) {

				// Video messages (kind 45) with media data; unread incoming videos are fogged. The
				// id is quotedText without its first character, cut at the first newline, so the
				// duration and size lines are ignored here.
				final String mediaStyle = isOwnMessage ? "ownMediaMessage" : "partnerMediaMessage";
				final boolean fog = !message.read && !isOwnMessage;

				String videoId = message.quotedText.substring( 1 );
				if ( videoId.indexOf( "\n" ) > 0 )
				{
					videoId = videoId.substring( 0, videoId.indexOf( "\n" ) );
				}
				final String fileName = videoId + "-jaltavik-media-download.jpg";
				String fileUrl = "http://media.chatapp.example/download_media.php?android=true&download=true&controls=1&type=5&id=" + videoId + "&sessionID=" + DataManager.getInstance().sessionId + "&username=" + DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) );
				// A downloaded poster is referenced by its absolute path, which the file-scheme
				// base URL turns into a local file; otherwise the server URL is used and a type 1
				// download stores the poster for later builds.
				final String posterFile = getFilesDir() + "/" + fileName;
				if ( new File( posterFile ).exists() ) {

					fileUrl = getFilesDir() + "/" + fileName;
					final String string = "posterFile(" + fileName + ") exists.";
				}
				else {

					final String string = "posterFile(" + fileName + ") doesn't exists, loading...";
					final int sessionId = DataManager.getInstance().sessionId;
					final String uri = "http://media.chatapp.example/download_media.php?android=true&download=true&controls=1&type=5&id=" + videoId + "&sessionID=" + sessionId + "&username=" + DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) );
					final String string1 = "downloadVideoPoster: posterUrl(" + uri + "), resourceId(" + videoId + ")";
					new FileDownloader( 1, this, uri, videoId + "-jaltavik-media-download.jpg", this );
				}
				final String string = "videoTagForResourceId: poster(" + fileUrl + ")";

				final float density1 = getResources().getDisplayMetrics().density;
				final String imageTag = "<img id='video" + videoId + "' " + ( fog ? "class='fog'" : "" ) + " width='" + ( ( int )( getResources().getDisplayMetrics().widthPixels / density1 ) > 500 ? 320 : 240 ) + "' src='" + fileUrl + "' alt=''>";
				final String caption = text.trim().length() > 0 ? "<br/>" + text : text;
				String markupSnippet1 = "";
				final String markupSnippet;
				// A fogged video shows a warning and an open button; opening removes the blur,
				// binds playVideo and sends hideFogInMessage for this index. An unfogged poster
				// plays on the first tap.
				if ( fog ) {

					markupSnippet1 = "<div id='clearFogDiv" + messageIdx + "' class='fogDescription'><img src='web/icon_danger.png' style='display: block; margin: auto;' width='30' height='30' alt=''>" + getString( R.string.warning_videos ) + "<br/><button id='clearFogButton" + messageIdx + "' class='clearFog'>" + getString( R.string.open ) + "</button><br/></div>";
					markupSnippet = imageTag + "<script>var video" + messageIdx +
							" = document.getElementById('video" + videoId + "'); " +
							"var button = document.getElementById('clearFogButton" + messageIdx + "'); " +
							"var div" + messageIdx + " = document.getElementById('clearFogDiv" + messageIdx + "'); " +
							"button.addEventListener('click',function(){ video" + messageIdx + ".className = ''; video" + messageIdx +
							".addEventListener('click',function(){ playVideo('" + videoId + "'); },false); div" + messageIdx + ".style.display = 'none';  " +
							"hideFogInMessage('" + messageIdx + "');},false);</script>";
				}
				else {
					markupSnippet = imageTag + "<script>var video = document.getElementById('video" + videoId + "'); " +
							"video.addEventListener('click',function(){ playVideo('" + videoId + "'); },false);</script>";
				}
				h.append( "<h3" + headerStyle + ">" + time + "<span" + userStyle + ">" + "" + "" + "</span></h3><div class=\"" + mediaStyle + "\">" + markupSnippet1 + markupSnippet + caption + "</div>" );
			}
			else if ( message.kind != 27 && message.kind != 100 ) {

				// Game requests (kind 5) get an icon chosen by message.count, with a fallback icon
				// for other counts, and a tap sends gotoGameMessage with this index.
				if ( message.kind == 5 ) {

					final String mailImage = "<img id=\"invitation" + messageIdx + "\" style=\"background:url(web/app_button_00.png)\" src=\"web/" +
							( message.count == 4 ? "icon_playknobel" :
									( message.count == 3 ? "icon_playcanasta" :
											( message.count == 7 ? "bg_icon_playbackgammon" :
													( message.count == 9 ? "maumau_icon_playmaumau" : "icon_playskat" ) ) ) ) +
							".png\" alt=\"\" width=\"30\" height=\"30\" />";
					h.append( "<h3" + headerStyle + ">" + time + "<span" + userStyle + ">" + "" + "" + "</span></h3><div class=\"" + messageStyle + "\">" + text + mailImage + "</div>" );
					h.append( "<script>var image = document.getElementById('invitation" + messageIdx + "'); image.addEventListener('click',function(){ gotoGameMessage('" + messageIdx + "'); },false);</script>" );
				}
				else if ( message.kind == 47 )
				{
					// Video chat messages (kind 47) are drawn by maxLength: 10 invitation, 20
					// accepted, 30 rejected, 50 rejected with the message text as explanation;
					// other values draw nothing. sendVideoChatMessage and the accept and reject
					// commands set these values.
					final String inviteMessageString = getString( R.string.video_chat_invitation );
					final String acceptedMessageString = getString( R.string.video_chat_accepted );
					final String rejectedMessageString = getString( R.string.video_chat_rejected );
					final String acceptedDescription = getString( R.string.video_chat_accepted_text );
					final String rejectedDescription = getString( R.string.video_chat_rejected_text );
					if ( message.maxLength == 10 )
					{
						if ( isOwnMessage )
						{
							h.append( "<h3" + headerStyle + ">" + time + "</h3><div class=\"" + messageStyle + "\">" + inviteMessageString + "<br/>" +
									( partner.hasUnread() ? "" : "<span class=\"video-offline-description\">" + partner.name + " " + getString( R.string.video_chat_is_offline ) + "</span>" ) +
									"</div>" );
						}
						else if ( partner.hasUnread() )
						{
							final String acceptButton = "<button id='video-accept-button" + messageIdx + "' class=\"video-accept\">" + getString( R.string.accept ) + "</button>";
							final String rejectButton = "<button id='video-reject-button" + messageIdx + "' class=\"video-reject\">" + getString( R.string.reject ) + "</button>";
							final String acceptedTag = "<button class=\"video-accept\">" + acceptedMessageString + "</button><br/><span class=\"video-accepted-description\">" + acceptedDescription + "</span>";
							final String rejectedTag = "<button class=\"video-reject\">" + rejectedMessageString + "</button><br/><span class=\"video-rejected-description\">" + rejectedDescription + "</span>";
							html1.append( "<h3" + headerStyle + ">" + time + "</h3><div class=\"" + messageStyle + "\">" + inviteMessageString + "<br/>" +
									"<span id='video-buttons" + messageIdx + "'>" + acceptButton + rejectButton + "</span><span id='video-status" + messageIdx + "'></span>" +
									"</div>" );

							html1.append( "<script>var videoButtons" + messageIdx + " = document.getElementById('video-buttons" + messageIdx + "'); " +
									"var videoStatus" + messageIdx + " = document.getElementById('video-status" + messageIdx + "'); " +
									"var button = document.getElementById('video-accept-button" + messageIdx + "'); " +
									"button.addEventListener('click',function(){ acceptVideoChat('" + messageIdx + "'); videoButtons" + messageIdx + ".style.display = 'none';  videoStatus" + messageIdx + ".innerHTML = '" + acceptedTag + "'; },false); " +
									"button = document.getElementById('video-reject-button" + messageIdx + "'); " +
									"button.addEventListener('click',function(){ rejectVideoChat('" + messageIdx + "'); videoButtons" + messageIdx + ".style.display = 'none'; videoStatus" + messageIdx + ".innerHTML = '" + rejectedTag + "'; },false);</script>" );
						}
						else
						{
							// An incoming invitation while the partner is offline shows a note
							// instead of buttons.
							final String offlineDescription = "<span class=\"video-offline-description\">" + partner.name + " " + getString( R.string.video_chat_is_offline ) + "</span>";
							h.append( "<h3" + headerStyle + ">" + time + "</h3><div class=\"" + messageStyle + "\">" + inviteMessageString + "<br/>" +
									offlineDescription +
									"</div>" );
						}
					}
					else if ( message.maxLength == 20 )
					{
						final String acceptedTag = "<button class=\"video-accept\">" + acceptedMessageString + "</button><br/><span class=\"video-accepted-description\">" + acceptedDescription + "</span>";
						h.append( "<h3" + headerStyle + ">" + time + "</h3><div class=\"" + messageStyle + "\">" + inviteMessageString + "<br/>" +
								acceptedTag +
								"</div>" );
					}
					else if ( message.maxLength == 30 )
					{
						final String rejectedTag = "<button class=\"video-reject\">" + rejectedMessageString + "</button><br/><span class=\"video-rejected-description\">" + rejectedDescription + "</span>";
						h.append( "<h3" + headerStyle + ">" + time + "</h3><div class=\"" + messageStyle + "\">" + inviteMessageString + "<br/>" +
								rejectedTag +
								"</div>" );
					}
					else if ( message.maxLength == 50 )
					{
						final String rejectedTag = "<button class=\"video-reject\">" + rejectedMessageString + "</button><br/><span class=\"video-rejected-description\">" + text + "</span>";
						h.append( "<h3" + headerStyle + ">" + time + "</h3><div class=\"" + messageStyle + "\">" + inviteMessageString + "<br/>" +
								rejectedTag +
								"</div>" );
					}
				}
				else if ( message.text.length() > 0 ) {

					// Other kinds with text show a plain bubble.
					h.append( "<h3" + headerStyle + ">" + time + "<span" + userStyle + ">" + "" + "" + "</span></h3><div class=\"" + messageStyle + "\">" + text + "</div>" );
				}
			}
			else if ( message.quotedText.length() > 1 ) {

				// Images (kinds 27 and 100 with media data) follow the video pattern: the id comes
				// from quotedText after the first character up to a newline, fog applies to unread
				// incoming images, and imageUrlForResourceId with checkLocal true returns the
				// cached file or the server URL and starts a download when the file is missing. A
				// tap on an unfogged image sends showImage.
				final String mediaStyle = isOwnMessage ? "ownMediaMessage" : "partnerMediaMessage";
				final boolean fog = !message.read && !isOwnMessage;
				String markup1 = "";
				if ( fog ) {
					markup1 = "<div id='clearFogDiv" + messageIdx + "' class='fogDescription'><img src='web/icon_danger.png' style='display: block; margin: auto;' width='30' height='30' alt=''>" + getString( R.string.warning_images ) + "<br/></div><button id='clearFogButton" + messageIdx + "' class='clearFog'>" + getString( R.string.open ) + "</button>";
				}
				String imageId = message.quotedText.substring( 1 );
				if ( imageId.indexOf( "\n" ) > 0 ) {

					imageId = imageId.substring( 0, imageId.indexOf( "\n" ) );
				}
				final String urlString = imageUrlForResourceId( imageId, true );
				final String cssClass = fog ? "class='fog'" : "";
				final String imageTag = "<img  id='image" + imageId + "' " + cssClass + " src='" + urlString + "' style='margin-top:15px' width='" + imageSize + "' alt=''>";
				final String markup3;
				if ( fog ) {
					markup3 = imageTag + "<script>var image" + messageIdx +
							" = document.getElementById('image" + imageId + "'); " +
							"var showImageButton" + messageIdx + " = document.getElementById('clearFogButton" + messageIdx + "'); " +
							"var div" + messageIdx + " = document.getElementById('clearFogDiv" + messageIdx + "'); " +
							"showImageButton" + messageIdx + ".addEventListener('click',function(){ image" + messageIdx + ".className = ''; image" + messageIdx +
							".addEventListener('click',function(){ showImage('" + imageId + "'); },false); div" + messageIdx + ".style.display = 'none';  " +
							"showImageButton" + messageIdx + ".style.display = 'none'; hideFogInMessage('" + messageIdx + "');},false);</script>";
				}
				else
					markup3 = imageTag + "<script>var image = document.getElementById('image" + imageId + "'); " +
							"image.addEventListener('click',function(){ showImage('" + imageId + "'); },false);</script>";
				if ( text.trim().length() > 0 )
					text = "<br/>" + text;
				h.append( "<h3" + headerStyle + ">" + time + "<span" + userStyle + ">" + "" + "" + "</span></h3><div class=\"" + mediaStyle + "\">" + markup1 + markup3 + text + "</div>" );
			}
			else if ( message.text.length() > 0 ) {

				// Kinds 27 and 100 without media data show plain text.
				h.append( "<h3" + headerStyle + ">" + time + "<span" + userStyle + ">" + "" + "" + "</span></h3><div class=\"" + messageStyle + "\">" + text + "</div>" );
			}

			// The warning goes below this message when the first pass chose it.
			if ( partner.isGuest() && lastSenderIdentificationIndex == messageIdx && warningBelowMessage ) {

				h.append( "<div class='warning-header' ><img src=\"web/icon_danger.png\" style=\"margin-right:5px\" width=\"30\" height=\"30\" alt=\"\">" + getString( R.string.warning_possible_other_user ) + "</div><div class='warning-line'></div>" );
				h.append( "<div class='seperator'><br/></div>" );
			}
			h.append( "<div class='seperator'><br/></div>" );
			html1.append( h.toString() );
		}

		// The maps library is loaded only when some location message was rendered, and it calls
		// initMaps once ready.
		if ( mapHTML.length() > 0 ) {

			html1.append( "<script>" +
					"function initMaps() {" + mapHTML + "}" +
					"</script>" +
					"<script src=\"https://maps.googleapis.com/maps/api/js?key=YOUR_GOOGLE_MAPS_API_KEY&callback=initMaps\"" +
					" async defer></script>" );
		}

		// The page background follows the app_typ string resource, with a default colour for other
		// values.
		final String backgroundColor = getString( R.string.app_typ ).equalsIgnoreCase( "skat" ) ? "#44607A" :
				( getString( R.string.app_typ ).equalsIgnoreCase( "knobel" ) ? "#0d6e12" :
						( getString( R.string.app_typ ).equalsIgnoreCase( "canasta" ) ? "#44607A" :
								( getString( R.string.app_typ ).equalsIgnoreCase( "backgammon" ) ? "#EA9218" :
										( getString( R.string.app_typ ).equalsIgnoreCase( "MAUMAU" ) ? "#177F4D" : "#659fec" ) ) ) );

		// Fogged media are blurred by a CSS filter; below API 19 they are dimmed to 10 per cent
		// opacity instead.
		String imageFilter = "-webkit-filter: blur(10px); filter: blur(10px);";
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
			imageFilter = "opacity: 0.1;";
		final String string = "MSGTYPE_IMAGE: imageFilter(" + imageFilter + ")";

		// Sizes that depend on the screen come from imageSize and the font fields; the class names
		// match those emitted for each message above.
		final String style = "<style>" +
				"div.fogDescription {width: " + imageSize + "px;} button.clearFog {background-color: #44CB77; border: none; color: white; padding: 10px 10px; text-align: center; " +
				"text-decoration: none; font-size: 18px; border-radius: 6px; width: " + imageSize + "px; display: block; margin: auto; } " +
				"img.fog {" + imageFilter + "}" +
				"span.video-offline-description {color: gray; font-style: italic; font: " + smallFont + ";} " +
				"span.video-accepted-description {color: black; font-style: italic; font: " + smallFont + ";} " +
				"span.video-rejected-description {color: black; font-style: italic; font: " + smallFont + ";} " +
				"button.video-accept {background-color: #44CB77; border: none; color: white; padding: 10px 10px; text-align: center; text-decoration: none; display: inline-block; " +
				"font-size: 18px; margin: 4px 2px; border-radius: 6px;} " +
				"button.video-reject {background-color: #E95B5F; border: none; color: white; padding: 10px 10px; text-align: center; text-decoration: none; display: inline-block; " +
				"font-size: 18px; margin: 4px 2px; border-radius: 6px;}" +
				"body { font: " + bodyFont + "; background-color:" + backgroundColor + "; } " +
				"div.eden-button {padding-top: 20px; padding-bottom: 20px; text-align: center; color: white;} " +
				"div.seperator { margin-bottom: 15px; clear: both; } " +
				"div.warning-header{clear: both; font: Normal 8pt Verdana; color: white;} " +
				"div.warning-line{width: 80%; height: 2px; background-color: white;  margin-top: 1px;} " +
				"h3.partner { font: " + headerFont + "; text-align: left; color: white; padding-bottom: 0px; margin-bottom: 5px; clear: both; } " +
				"h3.owner { font: " + headerFont + "; text-align: right; color: white; padding-bottom: 0px; margin-bottom: 5px; clear: both;} " +
				"span.inhabitant { color: #fff; color: rgb(0,0,0); color: white } " +
				"span.crew { color: #f7f738 } " +
				"span.guest { color: black } " +
				"span.favorite { color: #0cf6eb } " +
				"span.friend { color: #85f785 } " +
				"div.map { background-color: #E0E0E0; clear: both; margin: auto; margin-top: 15px; } " +
				"div.partnerMessage { font: " + bodyFont + "; overflow:hidden; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #fff; padding: 10px; margin: 0px; border: solid gray 1px; max-width:80%; min-width:10px; float:left;} " +
				"div.ownMessage { font: " + bodyFont + "; overflow:hidden; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #E3EEC8; padding: 10px; margin: 0px; border: solid gray 1px; max-width:80%; min-width:10px; float:right;} " +
				"div.partnerMediaMessage { font: " + bodyFont + "; overflow:hidden; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #fff; padding: 10px; margin: 0px; border: solid gray 1px; max-width:" + imageSize + "px; min-width:10px; float:left;} " +
				"div.ownMediaMessage { font: " + bodyFont + "; overflow:hidden; border-radius: 10px 10px 10px 10px; -webkit-border-radius: 10px 10px 10px 10px; background-color: #E3EEC8; padding: 10px; margin: 0px; border: solid gray 1px; max-width:" + imageSize + "px; min-width:10px; float:right;} " +
				"</style>";
		final String cssStyle = " <script>" +
				"function acceptVideoChat(msgIndex){" +
				"window.location.href = 'btn://acceptVideoChat/' + msgIndex;" +
				"} " +
				"function rejectVideoChat(msgIndex){" +
				"window.location.href = 'btn://rejectVideoChat/' + msgIndex;" +
				"}" +
				"function loadNextMessages(){" +
				"window.location.href = 'btn://loadNextMessages/';" +
				"}" +
				"function gotoGameMessage(messageIndex){" +
				"window.location.href = 'btn://gotoGameMessage/' + messageIndex;" +
				"} " +
				"function showLocation(messageIndex){" +
				"window.location.href = 'btn://showLocation/' + messageIndex;" +
				"}" +
				"function showImage(url){" +
				"window.location.href = 'btn://showImage/' + url;" +
				"}" +
				"function playLoadedVideo(videoId){ var video = document.getElementById(videoId); video.controls=true; video.play();}" +
				"function playVideo(url){" +
				"window.location.href = 'btn://playVideo/' + url;" +
				"}" +
				"function playAudio(audioId){" +
				"window.location.href = 'btn://playAudio/' + audioId;" +
				"}" +
				"function pauseAudio(audioId){" +
				"window.location.href = 'btn://pauseAudio/' + audioId;" +
				"}" +
				"function continueAudio(audioId){" +
				"window.location.href = 'btn://continueAudio/' + audioId;" +
				"}" +
				"</script>";
		// Voice player script: start creates a state entry for the id; the first press calls
		// playAudio, and Java calls animate once the clip is prepared. animate starts the bar from
		// zero or toggles pause and continue, sending the matching command. updateProcessBar adds
		// 0.05 s every 50 ms, so with duration 20 and 5 s played the bar is 25 px wide, the ring
		// sits at 24 + 27 = 51 px and the counter reads 0:05.
		final String scriptB = "<script>var players = {};" +
				"function start(audioId,duration){" +
				"if (players[audioId] === undefined){" +
				"players[audioId] = { time:0, playing: false, pause: false, duration: duration};" +
				"}" +
				"players[audioId].duration=duration;" +
				"if (!players[audioId].playing){" +
				"playAudio(audioId);" +
				"}else{" +
				"animate(audioId);" +
				"}" +
				"}" +
				"function animate(audioId){" +
				"var button = document.getElementById(\"action_button\" + audioId);" +
				"var left = document.getElementById(\"process_bar_left\" + audioId);" +
				"var center = document.getElementById(\"process_bar_center\" + audioId);" +
				"var right = document.getElementById(\"process_bar_right\" + audioId);" +
				"var ring = document.getElementById(\"process_bar_button\" + audioId);" +
				"var counter = document.getElementById(\"counter\" + audioId);" +
				"var duration = players[audioId].duration;" +
				"if (!players[audioId].playing){" +
				"players[audioId].playing = true;" +
				"players[audioId].pause = false;" +
				"players[audioId].time = 0;" +
				"button.src = \"app_icon_pause.png\";" +
				"button.style.width = \"32px\";" +
				"button.style.height=\"32px\";" +
				"reset();" +
				"updateProcessBar(duration);" +
				"}" +
				"else if (players[audioId].pause){" +
				"continueAudio(audioId);" +
				"players[audioId].pause = false;" +
				"updateProcessBar(duration);" +
				"button.src = \"app_icon_pause.png\";" +
				"button.style.width = \"32px\";" +
				"button.style.height=\"32px\";" +
				"}else{" +
				"pauseAudio(audioId);" +
				"players[audioId].pause = true;" +
				"button.src = \"app_icon_play.png\";" +
				"button.style.width = \"32px\";" +
				"button.style.height=\"32px\";" +
				"}" +
				"function updateProcessBar(duration){" +
				"if (!players[audioId].pause){" +
				"players[audioId].time += 0.05;" +
				"counter.innerHTML = \"0:\" + (Math.floor(players[audioId].time) < 10 ? \"0\" + Math.floor(players[audioId].time) : Math.floor(players[audioId].time));" +
				"var percent = players[audioId].time / duration;" +
				"if (percent >= 1 ){" +
				"players[audioId].playing = false;" +
				"button.src = \"app_icon_play.png\";" +
				"button.style.width = \"32px\";" +
				"button.style.height=\"32px\";" +
				"}else{" +
				"var width = 100 * percent;" +
				"center.style.width = width + \"px\";" +
				"var buttonWidth = 108 * percent;" +
				"ring.style.left = (24 + buttonWidth ) + \"px\";" +
				"setTimeout(function(){updateProcessBar(duration)}, 50);" +
				"}" +
				"}" +
				"}" +
				"function reset(){" +
				"left.style.left = \"30px\";" +
				"center.style.width = \"0px\";" +
				"ring.style.left = \"24px\";" +
				"}" +
				"}" +
				"function hideFogInMessage(index){" +
				"window.location.href = 'btn://hideFogInMessage/' + index;" +
				"}" +
				"</script>";

		// The page is assembled as a full HTML document with styles and scripts in the head.
		final String head = "<!DOCTYPE html><html><head>" + style + cssStyle + scriptB + "</head>";

		return head + "<body>" + html1.toString() + "</body></html>";
	}

	/**
	 * Opens the video player screen for a web or file URL and keeps the chat page for the return.
	 */
	private void showVideo( final String videoUrl ) {

		final String string = "showVideo: url(" + videoUrl + ")";

		reloadOnResume = false;

		Intent intent = new Intent( DialogActivity.this, DialogPlayVideoActivity.class );
		intent.putExtra( "url", videoUrl );
		logNextActivity( "DialogPlayVideoActivity" );
		startActivity( intent );
	}

	/**
	 * Only video downloads (type 2) act here: the spinner is dismissed on the UI thread and the
	 * file is played when the download succeeded. Posters (1) and images (3) are picked up by the
	 * next buildHtml, which then finds the file present.
	 */
	@Override
	public final void onDownloadFinished( final int downloadType, final String fileName, final boolean success ) {

		final String resourceType = downloadType == 1 ? "Poster" : ( downloadType == 3 ? "IMAGE" : "Video" );
		final String string = "fileDownloadFinished: " + resourceType + "(" + fileName + ") " + ( success ? "loaded successfully." : "downloading failed." );

		// 2: video download
		if ( downloadType == 2 ) {

			runOnUiThread( new Runnable() {
				public void run() {
					try {
						if ( progressDialog != null ) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					} catch ( Exception error2 ) {
						progressDialog = null;
					}
				} } );
			final String videoFile = getFilesDir() + "/" + fileName;
			if ( success )
				showVideo( "file://" + videoFile );
		}
	}

	/**
	 * Returns the path of a cached image when the file exists, otherwise the server URL for type 2
	 * media. When checkLocal is true and the file is missing, it also starts a type 3 download
	 * under the cache name.
	 */
	private String imageUrlForResourceId( final String resourceId, final boolean checkLocal ) {

		String fileName = resourceId + "-jaltavik-media-download.jpg";
		final int sessionId = DataManager.getInstance().sessionId;

		String imageUrl = "http://media.chatapp.example/download_media.php?android=true&download=true&type=2&id=" + resourceId + "&sessionID=" + sessionId + "&username=" + DataManager.urlEncode( DataManager.getInstance().ownUsername.toLowerCase( Locale.GERMANY ) );
		String imageFile = getFilesDir() + "/" + fileName;
		final File file = new File( imageFile );
		if ( file.exists() ) {

			final String string = "imageTagForResourceId: imageFile(" + fileName + ") exists.";
			imageUrl = imageFile;
		}
		else {

			if ( checkLocal ) {

				final String string = "imageTagForResourceId: downloading image with imageUrl(" + imageUrl + "), resourceId(" + resourceId + ")";
				new FileDownloader( 3, this, imageUrl, resourceId + "-jaltavik-media-download.jpg", this );
			}
		}

		return imageUrl;
	}

	/**
	 * Enables the input, option, send and voice controls only for a partner who is not marked
	 * premium and for whom hasUnread(), isPinned() or isModerator() holds; disabled controls are
	 * tinted gray. The invite button needs hasUnread() or isPinned() and a partner who is not a
	 * moderator.
	 */
	private void refreshControls() {

		final boolean enabled = partner != null && ( partner.hasUnread() || partner.isPinned() || partner.isModerator() ) && !partner.premium;
		if ( partner != null && ( partner.hasUnread() || partner.isPinned() ) && !partner.isModerator() && !partner.premium )
			inviteButton.setEnabled( true );
		else
			inviteButton.setEnabled( false );

		final boolean videoDialogAllowed = DataManager.getInstance().videoChatEnabled &&
				( DataManager.getInstance().isInvisible() || DataManager.getInstance().videoChatForGuests ) &&
				( partner.clientVersion >= 3233 ) &&
				!partner.isModerator() &&
				!partner.name.equalsIgnoreCase( DataManager.getInstance().ownUsername );
		// Same video chat condition as in inviteToVideoDialog and showOptions.
		inviteVideoButton.setEnabled( videoDialogAllowed );

		if ( enabled ) {

			optionButton.setEnabled( true );
			sendButton.setEnabled( true );
			voiceButton.setEnabled( true );
			messageEdit.setEnabled( true );

			optionButton.getDrawable().setColorFilter( null );
			voiceButton.getDrawable().setColorFilter( null );
			messageEdit.getBackground().setColorFilter( null );
		}
		else {

			optionButton.setEnabled( false );
			sendButton.setEnabled( false );
			voiceButton.setEnabled( false );
			messageEdit.setEnabled( false );

			optionButton.getDrawable().setColorFilter( Color.GRAY, PorterDuff.Mode.MULTIPLY );
			voiceButton.getDrawable().setColorFilter( Color.GRAY, PorterDuff.Mode.MULTIPLY );
			messageEdit.getBackground().setColorFilter( Color.LTGRAY, PorterDuff.Mode.MULTIPLY );
		}

		// The remaining pendingCount is shown as a counter when isInvisible() is false and some
		// count is left.
		if ( !DataManager.getInstance().isInvisible() && DataManager.getInstance().pendingCount > 0 ) {
			guestCounterView.setVisibility( View.VISIBLE );
			guestCounterLabel.setVisibility( View.VISIBLE );
			guestCounterLabel.setText( "" + DataManager.getInstance().pendingCount );

		} else {
			guestCounterView.setVisibility( View.INVISIBLE );
			guestCounterLabel.setVisibility( View.INVISIBLE );
		}

		updateStatusView();

		// Without a dialog there is nothing to delete, so the button is hidden while keeping its
		// space.
		deleteButton.setVisibility( currentMessage.dialog == null ? View.INVISIBLE : View.VISIBLE );
	}

	/**
	 * Shows send when there is non-blank text, a pending attachment, or voice is not allowed;
	 * otherwise the voice button takes its place. Example: voice allowed, empty input and no
	 * attachment show the voice button.
	 */
	final void updateSendButton()
	{
		if ( messageEdit.getText().toString().trim().length() > 0 || !voiceAllowed || ( attachmentId != null && attachmentId.length() > 0 ) )
		{
			voiceButton.setVisibility( View.GONE );
			sendButton.setVisibility( View.VISIBLE );
		}
		else
		{
			sendButton.setVisibility( View.GONE );
			voiceButton.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Back first closes the full-screen image before leaving the screen.
	 */
	@Override
	public void onBackPressed()
	{
		if ( singleImageView.getVisibility() == View.VISIBLE )
			singleImageView.setVisibility( View.GONE );
		else
			super.onBackPressed();
	}


	/**
	 * Only the keyboard closing is reported, as stopped typing; taps on the input announce typing
	 * through setTypingState.
	 */
	@Override
	public final void onKeyboardStateChanged( final boolean visible )
	{
		if ( !visible )
			ConnectionService.getConnection().heartbeat.setIsWritingToUser2( partner.name, partner.id, false );
	}


	/**
	 * Picks one status display in order: typing indicator when DataManager says the partner is
	 * writing, offline icon when hasUnread(), isPinned() and isModerator() are all false, ignore
	 * icon for premium, and nothing otherwise. The name colour is refreshed every time.
	 */
	private void updateStatusView() {

		final boolean isOnline = partner != null && ( partner.hasUnread() || partner.isPinned() || partner.isModerator() );
		final String string = "updateParnerStatusView: name(" + partner.name + "), isOnline: " + partner.hasUnread();
		if ( DataManager.getInstance().isWriting( partner.name ) ) {

			writingIndicator.setVisibility( View.VISIBLE );
			userStatusImage.setVisibility( View.GONE );
		}
		else if ( !isOnline ) {

			writingIndicator.setVisibility( View.GONE );
			userStatusImage.setVisibility( View.VISIBLE );
			userStatusImage.setImageResource( R.drawable.icon_offline );
		}
		else if ( partner.premium ) {

			writingIndicator.setVisibility( View.GONE );
			userStatusImage.setVisibility( View.VISIBLE );
			userStatusImage.setImageResource( R.drawable.icon_ignore );
		}
		else {

			writingIndicator.setVisibility( View.GONE );
			userStatusImage.setVisibility( View.GONE );
		}
		usernameView.setTextColor( partner.getNameColor() );
	}

	/**
	 * Content height of the last page in device pixels, or 0 when none is kept; used to hold the
	 * reading position after older messages are added.
	 */
	private int lastContentHeight = 0;

	/**
	 * Waits 300 ms for layout. With toEnd it scrolls to the end and focuses the input. Otherwise,
	 * for an empty page or with autoScroll, it polls every 100 ms, at most 30 times (about 3 s),
	 * until the WebView has content and then scrolls to the end; other rebuilds scroll to the new
	 * height minus lastContentHeight. One second later the page counts as loaded and fetching
	 * ends.
	 */
	private void scrollToBottom( final boolean toEnd ) {

		scrollView.postDelayed( new Runnable() {

			public void run() {

				final float density = DialogActivity.this.getResources().getDisplayMetrics().density;
				if ( toEnd ) {

					scrollView.fullScroll( View.FOCUS_DOWN );
					DialogActivity.this.messageEdit.postDelayed( new Runnable() {
						public void run() {
							DialogActivity.this.messageEdit.requestFocus();
						}
					}, 50 );
				}
				else {
					if ( webView.getContentHeight() == 0 || autoScroll ) {

						final String string2 = "scrollToBottom: webview.getContentHeight() == 0, autoScrollToBottom: " + autoScroll;
						final WebView view = webView;
						final Runnable scrollRunnable = new Runnable()
						{
							private int count = 0;
							public void run()
							{
								count++;
								if ( view.getContentHeight() <= 0 )
								{
									if ( count < 30 )
									{
										scrollView.postDelayed( this, 100 );
									}
									else
									{
										final String string3 = "scrollToBottom: webview.getContentHeight() == 0, but count is " + count + ", finished without scrolling.";
									}
								}
								else
								{
									scrollView.fullScroll( View.FOCUS_DOWN );
								}
							}
						};
						scrollView.postDelayed( scrollRunnable, 100 );
					}
					else {

						final int last = lastContentHeight;
						final int pos = ( int )( webView.getContentHeight() * density ) - lastContentHeight;
						scrollView.post( new Runnable() { public void run() { scrollView.scrollTo( 0, pos ); } } );
						lastContentHeight = ( int )( density * webView.getContentHeight() );

						final String result = "scrollToBottom: last(" + last + "), lastContentHeight(" + lastContentHeight + "), pos(" + pos + ")";
					}
				}

				scrollView.postDelayed( new Runnable() {
					public void run() {

						pageLoaded = true;
						fetchingNextMessages = false;
					}
				}, 1000 );
			}
		}, 300 );
	}

	/**
	 * Sends a kind 47 message copied from the draft with maxLength set to the class: 10 invite, 20
	 * accept, 30 reject. The returned dialog becomes the draft's dialog and gets this activity as
	 * listener; only invitations use up pendingCount and rebuild the page right away.
	 */
	private void sendVideoChatMessage( final int messageClass ) {

		final Message message = new Message( currentMessage );
		message.kind = 47;
		message.maxLength = messageClass;
		message.text = getString( R.string.video_chat_invitation );
		currentMessage.dialog = DataManager.getInstance().sendMessageToUser( message, true );
		currentMessage.dialog.addListener( this );
		if ( messageClass == 10 ) {
			DataManager.getInstance().pendingCount = DataManager.getInstance().pendingCount - 1;
			pageLoaded = false;
			lastContentHeight = 0;
			loadHtmlAsync();
		}
		refreshControls();
	}

	/**
	 * Stores which screen is being opened from here, with the current time, as custom data in ACRA
	 * crash reports; onResume clears it on return, and reporter errors are ignored.
	 */
	private static void logNextActivity( final String lastActivity ) {

		try {
			ACRA.getErrorReporter().putCustomData( "nextActivityInDialog", ( lastActivity != null ? ( lastActivity + ", " + new Date().toString() ) : "" ) );
		} catch ( Exception e ) {
		}
	}

	/**
	 * Continues what was asked for when the permission was requested: photo capture into the fixed
	 * file, video recording with a new capture intent, or a video chat invitation after the
	 * entitlement check. Denials show the matching message, and a granted location permission does
	 * nothing further.
	 */
	@Override
	public void onRequestPermissionsResult( final int requestCode, final String[] permissions, final int[] grantResults )
	{
		switch ( requestCode )
		{
			case photoPermissionCode:
			{
				if ( Permissions.allGranted( grantResults ) )
				{
					File imageFile = null;
					boolean createImage = true;
					try
					{
						imageFile = new File( getExternalFilesDir( null ), "image-upload-jaltavik-media-download.jpg" );
					}
					catch ( Exception error6 )
					{
						createImage = false;
					}
					if ( createImage && imageFile != null )
					{
						startImageCapture( imageFile );
					}
				}
				else
				{
					Permissions.showCameraDenied( this );
				}
				break;
			}

			case videoPermissionCode:
			{
				if ( Permissions.allGranted( grantResults ) )
				{
					File videoFile = null;
					boolean createVideo = false;
					try
					{
						videoFile = new File( getExternalFilesDir( null ), "video-upload-jaltavik-media-download.ogg" );

						createVideo = true;
					}
					catch ( Exception error6 )
					{
					}
					if ( createVideo && videoFile != null )
					{
						final Intent videoCaptureIntent = new Intent( android.provider.MediaStore.ACTION_VIDEO_CAPTURE );

						startVideoCapture( videoCaptureIntent, videoFile );
					}
				}
				else
				{
					Permissions.showCameraAndAudioDenied( this );
				}
				break;
			}

			case videoChatPermissionCode:
			{
				if ( Permissions.allGranted( grantResults ) )
				{
					if ( DataManager.getInstance().isInvisible() || DataManager.getInstance().isRegularUser() || DataManager.getInstance().pendingCount > 0 )
					{
						sendVideoChatMessage( 10 );
					}
					else
					{
						DataManager.getInstance().openAdvantages( R.string.Advantage_Unlimited_Pictures, this );
					}
				}
				else
				{
					Permissions.showCameraAndAudioDenied( this );
				}
				break;
			}

			case locationPermissionCode:
			{
				if ( !Permissions.allGranted( grantResults ) ) {
					Permissions.showLocationDenied( this );
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Fetches a voice clip to external storage and prepares its registered player. params[0] is
	 * the URL and params[1] the audio id; a clip already listed in tempAudioFiles is not
	 * downloaded again, and a non-200 reply ends the task without preparing.
	 */
	private final class AudioDownloadTask extends AsyncTask< String, Void, String > {

		MediaPlayer mediaPlayer;
		private boolean prepared;
		private String fileId;

		@Override
		protected String doInBackground( String... params ) {

			// prepared and fileId are written here on the worker thread and read by onPostExecute
			// on the UI thread.
			prepared = false;
			fileId = params[ 1 ];
			if ( !tempAudioFiles.contains( fileId + ".mp4" ) ) {

				final String string = "loading audio file " + params[ 0 ];

				final HttpClient client = new DefaultHttpClient();
				final HttpGet get = new HttpGet( params[ 0 ] );
				try {
					final HttpResponse response = client.execute( get );
					final int statusCode = response.getStatusLine().getStatusCode();
					if ( statusCode != 200 ) {

						final String string2 = "Error " + statusCode + " while retrieving bitmap from " + params[ 0 ];
						return null;
					}

					final HttpEntity entity = response.getEntity();
					if ( entity != null )
					{
						InputStream inputStream = null;
						OutputStream fileOutputStream = null;
						try {
							inputStream = entity.getContent();
							final long fileLength = entity.getContentLength();
							final InputStream bufferedInputStream = new BufferedInputStream( inputStream );
							// The clip is saved as the id plus .mp4 in the external files
							// directory, the same name onStop deletes.
							fileOutputStream = new FileOutputStream( getExternalFilesDir( null ).getAbsolutePath() + "/" + fileId + ".mp4" );
							final byte data[] = new byte[ 1024 ];
							long total = 0;
							int count;
							while ( ( count = bufferedInputStream.read( data ) ) != -1 ) {

								total += count;
								final String string3 = "got " + count + " bytes, now having " + total + "/" + fileLength;
								fileOutputStream.write( data, 0, count );
							}
							fileOutputStream.flush();
							fileOutputStream.close();
							bufferedInputStream.close();

							final String string3 = "loaded audio file " + params[ 0 ];
							// Listed only after the body was written completely, so a failed
							// download is tried again at the next playAudio.
							tempAudioFiles.add( fileId + ".mp4" );
						}
						catch ( Exception ex ) {
						}
						finally {
							if ( fileOutputStream != null ) {
								try {
									fileOutputStream.close();
								} catch ( IOException closeError ) {
								}
							}
							if ( inputStream != null ) {
								inputStream.close();
							}
							entity.consumeContent();
						}
					}
				}
				catch ( Exception ex ) {
				}
				finally {
					client.getConnectionManager().shutdown();
				}
			}

			try {
				// Preparation happens only while the player is still registered, so a clip dropped
				// in the meantime, for example by a new recording or focus loss, is skipped. Audio
				// focus must be granted first; a refusal removes and releases the player.
				if ( playingPlayers.containsKey( params[ 1 ] ) ) {
					if ( audioManager.requestAudioFocus( audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {
						mediaPlayer.setDataSource( getExternalFilesDir( null ).getAbsolutePath() + "/" + params[ 1 ] + ".mp4" );
						mediaPlayer.prepare();
						prepared = true;
					} else {
						playingPlayers.remove( params[ 1 ] );
						mediaPlayer.release();
					}
				}
			} catch( IOException e ) {
				try {
					playingPlayers.remove( params[ 1 ] );
					mediaPlayer.release();
				} catch( Exception e1 ) {
				}
			} catch( Exception e ) {
			}
			return null;
		}

		/**
		 * Runs on the UI thread and starts the page's progress animation for this clip once the
		 * player is prepared.
		 */
		@Override
		protected void onPostExecute(String s) {
			if (prepared) {
				webView.loadUrl("javascript:animate(\"" + fileId + "\")");
			}
			super.onPostExecute(s);
		}
	}

	/**
	 * Follows audio focus for clip playback. A transient loss pauses playing clips and toggles
	 * their page animation to paused; regaining focus restarts every registered player and toggles
	 * the animation back; a permanent loss gives up focus, pauses and releases every player and
	 * empties the map.
	 */
	private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					for ( Map.Entry<String, MediaPlayer> entry : playingPlayers.entrySet()) {
						final String id = entry.getKey();
						MediaPlayer player = entry.getValue();
						if ( player.isPlaying() ) {
							webView.loadUrl("javascript:animate(\"" + id + "\")");
							player.pause();
						}
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					for ( Map.Entry<String, MediaPlayer> entry : playingPlayers.entrySet()) {
						final String id = entry.getKey();
						MediaPlayer player = entry.getValue();
						webView.loadUrl("javascript:animate(\"" + id + "\")");
						player.start();
					}
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					// Stop playback and clean up resources
					audioManager.abandonAudioFocus( audioFocusListener );
					for ( Map.Entry<String, MediaPlayer> entry : playingPlayers.entrySet()) {
						final String id = entry.getKey();
						MediaPlayer player = entry.getValue();
						if ( player.isPlaying() ) {
							webView.loadUrl("javascript:animate(\"" + id + "\")");
							player.pause();
						}
						player.release();
					}
					playingPlayers.clear();
					break;
			}
		}
	};
}
