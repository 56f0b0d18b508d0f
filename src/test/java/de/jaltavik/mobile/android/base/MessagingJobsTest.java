package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelJobsTest;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import de.jaltavik.mobile.android.base.skat.SkatTableListFragment;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs J18-J38: the inbox, dialogs, invitations and sanctions. */
public class MessagingJobsTest extends AppTestSupport {

	/** Logs on, lets another user send one message and opens the inbox. */
	public static MainDrawerActivity inbox(String name, String password, String from, int kind, String text) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		// A guest sender logs on with an empty password and any other sender with its name plus
		// "1", the passwords the accounts in these tests use.
		sendAs(from, from.equals("gast") ? "" : from + "1", name, kind, text);
		clickRow(main.findViewById(R.id.left_drawer), "Nachrichten");
		// Waits for both the fragment switch and a non-empty list, because callers take row 0
		// right after and the message may arrive later than the screen.
		waitUntil(() -> main.currentFragment instanceof MessageListFragment && ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
		return main;
	}

	/** A row of the inbox as the list shows it; a tap on it is the row's own click. */
	static View row(MainDrawerActivity main, int position) {
		ListView list = main.findViewById(android.R.id.list);
		// Passing null as the convertView makes the adapter build a new view on each call, so
		// every call reflects the data at that moment and two calls for the same position give two
		// distinct views.
		return list.getAdapter().getView(position, null, list);
	}

	/** The dialog with the first inbox row, once its page is drawn. */
	public static DialogActivity dialog(MainDrawerActivity main) throws Exception {
		row(main, 0).performClick();
		// The page is loaded asynchronously; waiting for the closing html tag keeps later contains
		// checks from running against a partial or empty page.
		DialogActivity dialog = nextScreen(DialogActivity.class);
		waitUntil(() -> html(dialog).contains("</html>"));
		return dialog;
	}

	static String html(DialogActivity dialog) {
		WebView web = dialog.findViewById(R.id.dialog_webview);
		// Before the web view has loaded anything the shadow holds no load call, and an empty
		// string is returned so waitUntil predicates can call contains without a null check.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The pictures a page names by a relative path (src, url()) are in the app's assets, the page's base. */
	static void picturesInAssets(String html) throws Exception {
		// Group 1 takes the path after src=" or src=' or url(, made only of word characters and
		// slashes and ending in .png or .gif; for src="img/play.png" it yields img/play.png.
		Matcher m = Pattern.compile("(?:src=[\"']|url\\()([\\w/]+\\.(?:png|gif))").matcher(html);
		int n = 0;
		for (; m.find(); n++) {
			// AssetManager.open throws when the path is not in the assets, which fails the test;
			// the stream is closed at once because only its presence matters.
			RuntimeEnvironment.getApplication().getAssets().open(m.group(1)).close();
		}
		// n counts the matches, so a page that names no picture at all fails instead of passing
		// with nothing checked.
		assertTrue("the page names no pictures", n > 0);
	}

	static void command(DialogActivity dialog, String url) {
		WebView web = dialog.findViewById(R.id.dialog_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void j18_readTheInbox() throws Exception {
		MainDrawerActivity main = inbox("anna", "anna1", "bernd", 1, "Hallo Anna");
		// texts collects every string the row shows; both the sender's name and the message text
		// must be among them.
		assertTrue(texts(row(main, 0), new ArrayList<>()).containsAll(Arrays.asList("bernd", "Hallo Anna")));
		// a non-member's inbox has a banner
		assertTrue(shows(main, "AdMob-Anzeige"));
	}

	@Test
	public void j19_openADialogFromTheInbox() throws Exception {
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Hallo Anna, bis <morgen>"));
		assertTrue(shows(dialog, "bernd"));
		// The angle brackets in the sent text check escaping: <morgen> must reach the page as
		// &lt;morgen&gt;.
		assertTrue(html(dialog).contains("Hallo Anna, bis &lt;morgen&gt;"));
	}

	@Test
	public void j20_deleteDialogsFromTheInbox() throws Exception {
		MainDrawerActivity main = inbox("anna", "anna1", "bernd", 1, "Hallo Anna");
		// Edit mode shows a delete button on each row, and the row built by row() carries it.
		main.findViewById(R.id.messagelist_edit_button).performClick();
		row(main, 0).findViewById(R.id.messagelist_delete_button).performClick();
		// The list empties at once, while the server's removal is awaited separately below.
		assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getCount());
		waitUntil(() -> server.delivered("anna").isEmpty());
	}

	@Test
	public void j22_sendATextMessage() throws Exception {
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Hallo Anna"));
		// The first tap has an empty text field, so no message is sent and the no-text toast
		// appears instead.
		dialog.findViewById(R.id.dialog_send_button).performClick();
		assertEquals(dialog.getString(R.string.no_message_text), ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.dialog_message_edit, "Hallo Bernd :smile:");
		dialog.findViewById(R.id.dialog_send_button).performClick();
		// The server records each delivery as "sender: text"; the emoji code must arrive exactly
		// as typed.
		waitUntil(() -> server.delivered("bernd").contains("anna: Hallo Bernd :smile:"));
		waitUntil(() -> html(dialog).contains("Hallo Bernd"));
	}

	@Test
	public void j30_deleteTheOpenDialog() throws Exception {
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Hallo Anna"));
		dialog.findViewById(R.id.dialog_delete_button).performClick();
		// Deleting closes the dialog at once; the server's queue is then awaited separately.
		assertTrue(dialog.isFinishing());
		waitUntil(() -> server.delivered("anna").isEmpty());
	}

	@Test
	public void j31_ignoreAndUnignoreThePartner() throws Exception {
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Hallo Anna"));
		dialog.findViewById(R.id.dialog_ignore_button).performClick();
		// Ignoring swaps the ignore button for the remove-ignore button, and the server state
		// follows; the second half reverses both.
		assertTrue(dialog.findViewById(R.id.dialog_remove_ignore_button).isShown());
		waitUntil(() -> server.ignores("anna", "bernd"));
		dialog.findViewById(R.id.dialog_remove_ignore_button).performClick();
		assertTrue(dialog.findViewById(R.id.dialog_ignore_button).isShown());
		waitUntil(() -> !server.ignores("anna", "bernd"));
	}

	@Test
	public void j34_openThePartnersCard() throws Exception {
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Hallo Anna"));
		dialog.findViewById(R.id.dialog_user_image).performClick();
		ReadCardActivity card = nextScreen(ReadCardActivity.class);
		// The card opened from the dialog must get the extra that hides its own write button, so
		// the user is not led into a second dialog.
		assertEquals("disable_write_button", card.getIntent().getStringExtra("disable_write_button"));
	}

	@Test
	public void j36_seeThatThePartnerIsTyping() throws Exception {
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Hallo Anna"));
		// bare opens a raw connection for the partner. The writes below form one frame by hand: a
		// leading short, a command number, then the fields, all big-endian as DataOutputStream
		// writes them.
		DataOutputStream bernd = bare("bernd", "bernd1");
		bernd.writeShort(0x4149);
		bernd.writeShort(13100);
		bernd.writeInt(0);
		// writeUTF writes a two-byte length followed by the modified UTF-8 bytes, so the
		// recipient's name goes out length first.
		bernd.writeUTF("anna");
		bernd.writeInt(1);
		bernd.flush();
		waitUntil(() -> shows(dialog, dialog.getString(R.string.user_is_writing)));
	}

	@Test
	public void j27_readAMembershipInvitationAndReply() throws Exception {
		server.balance("bernd", 1000);
		server.makeInhabitant("anna");
		// Kind 21 makes the inbox row open the membership invitation screen rather than a dialog.
		MainDrawerActivity main = inbox("anna", "anna1", "bernd", 21, "Ein Monat geschenkt");
		row(main, 0).performClick();
		Activity invitation = nextScreen(ReadInvitationMessageActivity.class);
		assertTrue(shows(invitation, "Ein Monat geschenkt"));
		// anna, an inhabitant, registers nowhere: the month she is told of is added to hers
		assertTrue(shows(invitation, "bernd l\u00e4dt dich f\u00fcr einen Monat ein."));
		assertEquals(60, server.inhabitantDays("anna"));
		invitation.findViewById(R.id.received_invitation_reply_button).performClick();
		nextScreen(DialogActivity.class);
	}

	@Test
	public void j28_acceptAFriendInvitation() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = inbox("clara", "clara1", "bernd", 1, "Hallo Clara");
		DataOutputStream bernd = bare("bernd", "bernd1");
		// Hand-built frame carrying the addressee and two more strings, the last one empty; it
		// turns the first inbox row into a friend invitation.
		bernd.writeShort(0x4149);
		bernd.writeShort(23130);
		bernd.writeUTF("clara");
		bernd.writeUTF("Eden");
		bernd.writeUTF("");
		bernd.flush();
		waitUntil(() -> texts(row(main, 0), new ArrayList<>()).contains(main.getString(R.string.friend_invitation)));
		row(main, 0).performClick();
		Activity invitation = nextScreen(ReadBuddyInvitationActivity.class);
		invitation.findViewById(R.id.received_invitation_accept_button).performClick();
		assertTrue(invitation.isFinishing());
		// Accepting must add the inviter to the invited account's favorites on the server.
		waitUntil(() -> server.profiles.state("clara").contains("favorites [bernd]"));
	}

	/** The main screen is paused while the invitation covers it and resumed when it closes, as on a device. */
	@Test
	public void j29_readAGameInvitation() throws Exception {
		// Logs on by hand instead of using logOn, so that the main screen comes from an
		// ActivityController the test can pause and resume.
		Activity logon = open(launchIntent());
		enter(logon, "anna", "anna1");
		logon.findViewById(R.id.buttonLogon).performClick();
		ActivityController<MainDrawerActivity> screen = Robolectric.buildActivity(MainDrawerActivity.class, nextStarted(10000)).setup();
		MainDrawerActivity main = screen.get();
		DataOutputStream bernd = bare("bernd", "bernd1");
		// The text is sent as raw UTF-8 bytes after a short holding their count, not with
		// writeUTF, so the length is written by hand; "Skat?" gives 5.
		byte[] text = "Skat?".getBytes(StandardCharsets.UTF_8);
		bernd.writeShort(0x4149);
		bernd.writeShort(13005);
		bernd.writeInt(-1);
		bernd.writeUTF("anna");
		bernd.writeInt(5);
		bernd.writeInt(-1);
		bernd.writeInt(1);
		// text.length is the byte count, which equals the character count only for ASCII text like
		// this one.
		bernd.writeShort(text.length);
		bernd.write(text);
		bernd.writeInt(1);
		bernd.writeInt(7);
		bernd.flush();
		clickRow(main.findViewById(R.id.left_drawer), "Nachrichten");
		waitUntil(() -> ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
		row(main, 0).performClick();
		screen.pause();
		Activity invitation = nextScreen(ReadGameInvitationMessageActivity.class);
		assertTrue(shows(invitation, "Skat?"));
		clickText(invitation, "Zum Tisch");
		assertTrue(invitation.isFinishing());
		// Taking the invitation removes its entry, so the list is already empty while the main
		// screen is still paused.
		assertEquals(0, ((ListView) main.findViewById(android.R.id.list)).getCount());
		screen.resume();
		// The move to the table list is awaited only after the resume.
		waitUntil(() -> main.currentFragment instanceof SkatTableListFragment);
	}

	@Test
	public void j33_aMembershipInvitationIsPaidByItsSender() throws Exception {
		server.makeInhabitant("clara");
		server.balance("clara", 150);
		DialogActivity dialog = dialog(inbox("clara", "clara1", "bernd", 1, "Hallo Clara"));
		dialog.findViewById(R.id.dialog_invite_button).performClick();
		Activity invite = nextScreen(SendInvitationActivity.class);
		type(invite, R.id.send_invitation_edit, "Ein Tag f\u00fcr dich");
		clickText(invite, "Einladen");
		// The balance of 150 and the 1 day checked next are the figures this step is meant to
		// produce.
		waitUntil(() -> DataManager.getInstance().getTotalUnread() == 50);
		// bernd, no inhabitant, is offered no registration for a day: the day is his at once
		assertEquals(1, server.inhabitantDays("bernd"));
		dialog.findViewById(R.id.dialog_invite_button).performClick();
		// A second invitation opens the payment screen, whose "needed" extra holds the lacking
		// amount formatted with a comma and a euro sign.
		assertEquals("0,50 \u20ac", nextScreen(SelectPaymentProviderActivity.class).getIntent().getStringExtra("needed"));
	}

	@Test
	public void j21_writeACircularMessage() throws Exception {
		MainDrawerActivity main = inbox("anna", "anna1", "bernd", 1, "Hallo Anna");
		main.findViewById(R.id.send_invitation_button).performClick();
		// A non-inhabitant reaches the advantages page from the circular button, while an
		// inhabitant reaches the writer, as the next test shows.
		nextScreen(AdvantagesActivity.class);
	}

	@Test
	public void circularMessageOfAnInhabitantWithoutCreditsOpensThePayment() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = inbox("clara", "clara1", "bernd", 1, "Hallo Clara");
		main.findViewById(R.id.send_invitation_button).performClick();
		Activity write = nextScreen(WriteCircularMessage.class);
		clickText(write, "Alle");
		type(write, R.id.circular_message_text_edit, "Hallo alle");
		clickText(write, "Senden");
		// With no balance set, sending to all asks for 8,00 €; j76 in PaymentJobsTest gives the
		// sender a balance of 800 and the same circular is sent.
		assertEquals("8,00 \u20ac", nextScreen(SelectPaymentProviderActivity.class).getIntent().getStringExtra("needed"));
	}

	/** A location picked and sent from the dialog; a tap on it opens the map at the message's place */
	@Test
	public void j24_sendALocation() throws Exception {
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		// A package under the maps app's name is registered with the shadow package manager before
		// the dialog opens.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Wo bist du?"));
		dialog.findViewById(R.id.dialog_option_button).performClick();
		// The option button shows an AlertDialog, and its send-location entry starts the place
		// picker.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message_send_location).performClick();
		Intent pick = nextStarted(10000);
		Intent place = new Intent().putExtra("latitude", 53.55).putExtra("longitude", 10.0).putExtra("name", "Rathaus").putExtra("address", "Rathaus, Hamburg");
		// Delivers the picked place as the result of the started intent, as onActivityResult would
		// receive it from the picker.
		shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, place);
		waitUntil(() -> server.delivered("bernd").contains("anna: Rathaus, Hamburg"));
		// The dialog page lists the sent place's coordinates in the form "lat: 53.55, lng: 10.0".
		waitUntil(() -> html(dialog).contains("lat: 53.55, lng: 10.0"));
		command(dialog, "btn://showLocation/1");
		// The showLocation command opens the map screen, whose marker must sit at the picked
		// coordinates within 1e-9.
		LatLng shown = marker(nextScreen(LocationMapActivity.class));
		assertEquals(53.55, shown.latitude, 1e-9);
		assertEquals(10.0, shown.longitude, 1e-9);
	}

	/** Where the map's marker stands: the map moves onto it, then zooms in. */
	public static LatLng marker(LocationMapActivity map) {
		// A one-element array lets the callback store the map, since a lambda cannot assign a
		// local variable.
		GoogleMap[] shown = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
		// A zoom above 2 shows that the zoom step following the move has run, so the camera target
		// read next is final.
		waitUntil(() -> shown[0] != null && shown[0].getCameraPosition().zoom > 2);
		return shown[0].getCameraPosition().target;
	}

	/** An MP4 box: size, type, body. */
	private static byte[] box(String type, byte[]... body) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		for (byte[] part : body) {
			b.write(part);
		}
		// The size field counts the 8-byte header as well. A 20-byte body gives a box of size 28,
		// and a moov holding that box and a 28-byte trak has size 8 + 28 + 28 = 64. ISO-8859-1
		// turns each character of the four-letter type into exactly one byte.
		return ByteBuffer.allocate(8 + b.size()).putInt(8 + b.size()).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(b.toByteArray()).array();
	}

	@Test
	public void j24_sendAVideo() throws Exception {
		server.makeInhabitant("clara");
		// The image on the inbox row opens the sender's card rather than the dialog.
		row(inbox("clara", "clara1", "bernd", 1, "Zeig mal"), 0).findViewById(R.id.messagelist_entry_image).performClick();
		ReadCardActivity card = nextScreen(ReadCardActivity.class);
		// Waits for the card's profile text before using its write button.
		waitUntil(() -> shows(card, "Muenchen"));
		card.findViewById(R.id.readcard_witeMessageButton).performClick();
		DialogActivity dialog = nextScreen(DialogActivity.class);
		dialog.findViewById(R.id.dialog_option_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message_popup_selecet_video).performClick();
		// The picker intent the dialog started for a result; the picked file is returned against
		// it.
		Intent pick = shadowOf(dialog).getNextStartedActivityForResult().intent;
		// 3 s (timescale 1000), one track of 320 x 240 (16.16 fixed point)
		byte[] movie = box("moov", box("mvhd", ByteBuffer.allocate(20).putInt(12, 1000).putInt(16, 3000).array()),
				box("trak", box("tkhd", ByteBuffer.allocate(12).putInt(4, 320 << 16).putInt(8, 240 << 16).array())));
		File file = new File(dialog.getCacheDir(), "film.mp4");
		Files.write(file.toPath(), movie);
		shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The active message's quoted text must carry the duration 3000 / 1000 = 3 and the size
		// 320 by 240 taken from the boxes above.
		waitUntil(() -> "v1\n3\n320\n240".equals(DataManager.getInstance().activeMessage.quotedText));
	}

	@Test
	public void j25_viewAReceivedPicture() throws Exception {
		HttpURLConnection upload = (HttpURLConnection) new URL("http://media.chatapp.example/upload_media.php").openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		// A multipart body with boundary b and a single file part named upload_file; it is posted
		// directly to the media server, outside the app.
		upload.getOutputStream().write("--b\r\nContent-Disposition: form-data; name=\"upload_file\"; filename=\"x.jpg\"\r\n\r\nJPEG\r\n--b--\r\n".getBytes(StandardCharsets.ISO_8859_1));
		// The first line of the response is the uploaded file's id.
		String id = new BufferedReader(new InputStreamReader(upload.getInputStream())).readLine();
		DataOutputStream bernd = bare("bernd", "bernd1");
		bernd.writeShort(0x4149);
		bernd.writeShort(13005);
		bernd.writeInt(-1);
		bernd.writeUTF("anna");
		bernd.writeInt(27);
		bernd.writeInt(-1);
		bernd.writeInt(1);
		// An empty text (length 0), then the id of the uploaded file as a UTF string.
		bernd.writeShort(0);
		bernd.writeUTF(id);
		bernd.flush();
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Ein Bild"));
		// The page names the picture by the id without its first character, and the command below
		// uses the same part.
		waitUntil(() -> html(dialog).contains("showImage('" + id.substring(1) + "')"));
		command(dialog, "btn://showImage/" + id.substring(1));
		ImageView image = dialog.findViewById(R.id.dialog_single_image_view);
		// Both the image view's visibility and a loaded bitmap are awaited, since the picture is
		// fetched after the view appears.
		waitUntil(() -> image.isShown() && image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void j26_loadOlderMessages() throws Exception {
		server.makeInhabitant("clara");
		// An older message is sent and its delivery confirmed before the newer one that opens the
		// dialog.
		sendAs("bernd", "bernd1", "clara", 1, "Alte Nachricht");
		bare("clara", "clara1").flush();
		waitUntil(() -> server.delivered("clara").contains("bernd: Alte Nachricht"));
		DialogActivity dialog = dialog(inbox("clara", "clara1", "bernd", 1, "Neue Nachricht"));
		WebView web = dialog.findViewById(R.id.dialog_webview);
		// Signals that the page has finished loading, as the web view would, before paging is
		// asked for.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
		// The command is repeated inside the predicate until the older message shows, so a request
		// answered before the data was ready is simply retried.
		waitUntil(() -> {
			command(dialog, "btn://loadNextMessages/");
			return html(dialog).contains("Alte Nachricht");
		});
	}

	@Test
	public void j32_removingAGuestCostsTheShownPrice() throws Exception {
		server.makeInhabitant("clara");
		server.balance("clara", 200);
		// The sender is a guest, so the ignore button leads to the paid sanctions page instead of
		// toggling an ignore.
		DialogActivity dialog = dialog(inbox("clara", "clara1", "gast", 1, "Hallo Clara"));
		dialog.findViewById(R.id.dialog_ignore_button).performClick();
		Activity sanctions = nextScreen(SanctionsActivity.class);
		assertTrue(shows(sanctions, "Dieser Dienst kostet 2,00 \u20ac."));
		clickText(sanctions, "Entfernen");
		// Removal is done once the guest is offline on the server and the unread count has dropped
		// to 0.
		waitUntil(() -> !server.online("gast") && DataManager.getInstance().getTotalUnread() == 0);
	}

	@Test
	public void j37_guestFreeMessageCounter() throws Exception {
		DialogActivity dialog = dialog(inbox("anna", "anna1", "bernd", 1, "Hallo Anna"));
		// The counter label shows 3 for this dialog.
		assertEquals("3", ((TextView) dialog.findViewById(R.id.dialog_guestFreeMessageCounterLabel)).getText().toString());
	}

	/** A mail with a subject from System, in anna's inbox. */
	static MainDrawerActivity systemMail() throws Exception {
		// The mail is stored on the server before the logon, so the first inbox load already
		// contains it.
		server.mailFromSystem("anna", "Willkommen", "Hallo Anna");
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Nachrichten");
		waitUntil(() -> main.currentFragment instanceof MessageListFragment && ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
		return main;
	}

	/** A text mail shows its text in the inbox and, unveiled, in the dialog; deleting the dialog deletes the mail. */
	@Test
	public void j30_readAndDeleteAMailFromSystem() throws Exception {
		// A second mail for another account is stored too, while only the mail to the logged-on
		// user may show in its inbox.
		server.mailFromSystem("bernd", "Willkommen", "Hallo Bernd");
		MainDrawerActivity main = systemMail();
		assertTrue(texts(row(main, 0), new ArrayList<>()).contains("Hallo Anna"));
		DialogActivity dialog = dialog(main);
		assertTrue(html(dialog).contains("<div class=\"partnerMessage\">Hallo Anna</div>"));
		// A text-only mail is shown directly, without the warning about images.
		assertFalse(html(dialog).contains(dialog.getString(R.string.warning_images)));
		dialog.findViewById(R.id.dialog_delete_button).performClick();
		waitUntil(() -> server.mailCount("anna") == 0);
	}

	@Test
	public void j38_answerAMailFromSystem() throws Exception {
		server.makeInhabitant("anna");
		DialogActivity dialog = dialog(systemMail());
		assertTrue(shows(dialog, "System"));
		// Kind 100 marks the mail from System, and the voice button must still be offered to
		// answer it.
		assertEquals(100, DataManager.getInstance().activeMessage.kind);
		assertTrue(dialog.findViewById(R.id.dialog_voice_button).isShown());
	}

	@Test
	public void j38_aMailFromAMemberIsAMailInvitation() throws Exception {
		// The frame is written before the recipient logs on, so the mail is waiting on the server
		// when the inbox loads.
		DataOutputStream bernd = bare("bernd", "bernd1");
		bernd.writeShort(0x4149);
		bernd.writeShort(17008);
		bernd.writeUTF("Hallo");
		bernd.writeUTF("");
		bernd.writeUTF("anna");
		bernd.writeUTF("Meldest du dich?");
		bernd.writeInt(0);
		bernd.flush();
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Nachrichten");
		waitUntil(() -> main.currentFragment instanceof MessageListFragment && ((ListView) main.findViewById(android.R.id.list)).getCount() > 0);
		assertTrue(texts(row(main, 0), new ArrayList<>()).containsAll(Arrays.asList("bernd", main.getString(R.string.friend_invitation))));
		row(main, 0).performClick();
		nextScreen(ReadBuddyInvitationActivity.class);
		// a member's logon syncs the mails, so does the new-mail notice: the mail's number keeps it once
		assertEquals(1, DataManager.getInstance().activeMessage.dialog.messages.size());
	}

	@Test
	public void j23_sendAVoiceMessage() throws Exception {
		server.makeInhabitant("clara");
		// Recording needs the RECORD_AUDIO permission granted up front, since no permission prompt
		// can be answered here.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// the blinking record image animates endlessly: frames wait for the clock instead of advancing it
		ShadowChoreographer.setPaused(true);
		row(inbox("clara", "clara1", "bernd", 1, "Hallo Clara"), 0).findViewById(R.id.messagelist_entry_image).performClick();
		ReadCardActivity card = nextScreen(ReadCardActivity.class);
		waitUntil(() -> shows(card, "Muenchen"));
		card.findViewById(R.id.readcard_witeMessageButton).performClick();
		DialogActivity dialog = nextScreen(DialogActivity.class);
		View voice = dialog.findViewById(R.id.dialog_voice_button);
		// obtain takes down time, event time, action, x, y and meta state; a press at time 0
		// starts the recording.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Waits for the dialog's own second counter to pass 2 before the recording file is written
		// and the finger lifted.
		waitUntil(() -> dialog.recordSeconds >= 2);
		record(dialog, 3);
		// The release comes 3000 ms after the press, matching the 3 s written into the file.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));
		// the message carries the length the server read from the recording
		waitUntil(() -> html(dialog).contains("id=\"action_buttona") && html(dialog).contains(">0:03</span>"));
		picturesInAssets(html(dialog));
		// Flushing a bare connection for the partner brings it online so the server can deliver
		// the voice message to it.
		bare("bernd", "bernd1").flush();
		waitUntil(() -> server.delivered("bernd").contains("clara: "));
		DataSource recording = DataSource.toDataSource(dialog.getExternalFilesDir(null) + "/Aufnahme.3gp");
		// MediaInfo gives the recording a duration of 1000 ms and a preparation delay of 0, so
		// playback can start and complete under the shadow.
		ShadowMediaPlayer.addMediaInfo(recording, new ShadowMediaPlayer.MediaInfo(1000, 0));
		ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener collects the shadow of each MediaPlayer the app creates, so the test can
		// find the one playing the recording.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		clickText(dialog, "Abspielen");
		// The player must already be STARTED when the click returns.
		assertTrue(players.stream().anyMatch(p -> recording.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED));
		// played back, the voice button records again
		waitUntil(() -> players.stream().anyMatch(p -> recording.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// After playback the record image must show again on the next press.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_record_image).getVisibility());
		waitUntil(() -> dialog.recordSeconds >= 2);
		record(dialog, 12);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 12000, MotionEvent.ACTION_UP, 1, 1, 0));
		// The second recording is 12 s long and must show as 0:12.
		waitUntil(() -> html(dialog).contains(">0:12</span>"));
	}

	/** The recording as a 3gp whose movie header gives its length (timescale 1000). */
	private static void record(DialogActivity dialog, int seconds) throws Exception {
		// The duration is the seconds times the timescale; 12 gives 12000, read back as 12000 /
		// 1000 = 12 s.
		byte[] recording = box("moov", box("mvhd", ByteBuffer.allocate(20).putInt(12, 1000).putInt(16, seconds * 1000).array()));
		Files.write(new File(dialog.getExternalFilesDir(null), "Aufnahme.3gp").toPath(), recording);
	}

	@Test
	public void j35_openThePendingChatFromAGame() throws Exception {
		// Opens a game screen for another account through the game tests' helper, then has a third
		// account send a message while the game is shown.
		Activity game = KnobelJobsTest.game(player("bernd", "knobel"));
		sendAs("clara", "clara1", "anna", 1, "Kommst du?");
		View button = game.findViewById(R.id.knobelgame_eden_message_button);
		// The message button in the game appears only once the pending message has arrived.
		waitUntil(button::isShown);
		button.performClick();
		DialogActivity dialog = nextScreen(DialogActivity.class);
		waitUntil(() -> html(dialog).contains("Kommst du?"));
	}
}
