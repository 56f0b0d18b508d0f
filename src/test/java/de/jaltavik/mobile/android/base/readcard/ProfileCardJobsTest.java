/*
 * Drives the profile screens through Robolectric against the test server. It covers reading
 * another user's card, its gallery, reports, ratings, favourites and blocks, editing the own
 * card's fields, managing pictures, a location on a map, pinch zoom and a game invitation. A
 * second user is logged on over a raw socket by online(), while the app user logs on through logOn
 * and the drawer. Sub-screens that the app starts for an intent are built by hand from nextStarted
 * and paused or resumed, as the system would. Results are checked by polling waitUntil on shown
 * texts, toasts or server.profiles.state strings.
 */
package de.jaltavik.mobile.android.base.readcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.maps.model.LatLng;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.GalleryActivity;
import de.jaltavik.mobile.android.base.LocationMapActivity;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.MessagingJobsTest;
import de.jaltavik.mobile.android.base.ModifyCardFragment;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReportImageActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.UserListFragment;
import de.jaltavik.mobile.android.base.modifycard.EnterCardActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelOpenTableActivity;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelTableListFragment;
import de.jaltavik.mobile.android.base.modifycard.EnterLocationActivity;
import de.jaltavik.mobile.android.base.modifycard.ManageImagesActivity;
import de.jaltavik.mobile.android.base.util.ZoomAbleImageView;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J39-J57: profile cards, pictures and locations. */
public class ProfileCardJobsTest extends AppTestSupport {

	/** Another user logs on over a bare socket (its input read and dropped) and stays online until the test ends. */
	static DataOutputStream online(String name) throws Exception {
		// This connection runs beside the app's own, so the other user counts as online.
		Socket socket = new Socket("chatserver.example", 6152);
		// Reads and throws away all that the server sends, so this connection's incoming data
		// never piles up. The read ends with an IOException once the socket closes.
		Thread reader = new Thread(() -> {
			try {
				socket.getInputStream().transferTo(OutputStream.nullOutputStream());
			} catch (IOException e) {
				// closed at the end of the test
			}
		});
		// A daemon thread never keeps the test JVM alive after the tests end.
		reader.setDaemon(true);
		reader.start();
		// The password follows the same rule, name + "1", that logOn and myCard use.
		DataOutputStream out = bare(socket, name, name + "1");
		// Flushes the log-on before the caller writes any further messages onto the same stream.
		out.flush();
		return out;
	}

	/** Logs on and opens the own card in the drawer, waiting until it is loaded. */
	static ModifyCardFragment myCard(String name) throws Exception {
		MainDrawerActivity main = logOn(name, name + "1");
		clickRow(main.findViewById(R.id.left_drawer), "Visitenkarte");
		// The card counts as loaded only once its about-me text has arrived, not merely when the
		// fragment is shown.
		waitUntil(() -> main.currentFragment instanceof ModifyCardFragment && ((TextView) main.findViewById(R.id.modify_card_aboutmeValue)).length() > 0);
		return (ModifyCardFragment) main.currentFragment;
	}

	/** Logs on while another user is online and taps that user's picture in the user list. */
	static ReadCardActivity card(String name, String other) throws Exception {
		// The returned stream is dropped, but the socket and its reader stay open, so the other
		// user remains online.
		online(other);
		return card(logOn(name, name + "1"), other);
	}

	static ReadCardActivity card(MainDrawerActivity main, String other) throws Exception {
		ReadCardActivity card = tapPicture(main, other);
		// The card's location line, Muenchen or Wien, shows only after the card data has come from
		// the server.
		waitUntil(() -> shows(card, "Muenchen") || shows(card, "Wien"));
		return card;
	}

	/** Taps the other user's picture in the user list: his card opens, before its data has come. */
	private static ReadCardActivity tapPicture(MainDrawerActivity main, String other) throws Exception {
		// Waits for both the list and a row holding the name, because row() returns -1 until the
		// user list has arrived.
		waitUntil(() -> main.currentFragment instanceof UserListFragment && main.findViewById(android.R.id.list) != null
				&& row(main.findViewById(android.R.id.list), other) >= 0);
		ListView list = main.findViewById(android.R.id.list);
		// getView builds a fresh row with a null convertView, so clicking its image fires the
		// listener the adapter attaches.
		list.getAdapter().getView(row(list, other), null, list).findViewById(R.id.userlist_entry_image).performClick();
		return nextScreen(ReadCardActivity.class);
	}

	/**
	 * Scans rows in order and returns the first whose texts contain the name, or -1 if none does.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).contains(name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void j39_viewAnotherUsersCard() throws Exception {
		// anna, a user made by the server, sees bernd's name, about-me text, picture count and
		// age.
		ReadCardActivity card = card("anna", "bernd");
		assertTrue(shows(card, "bernd"));
		assertTrue(shows(card, "Backgammon und Kaffee."));
		assertTrue(shows(card, "2 Bilder"));
		assertTrue(shows(card, "35"));
	}

	/** anna closes bernd's card at once: the card data that comes later no longer reaches the closed screen. */
	@Test
	public void j39_aCardClosedBeforeItsDataIsLetGo() throws Exception {
		online("bernd");
		ReadCardActivity card = tapPicture(logOn("anna", "anna1"), "bernd");
		// The card is destroyed before its data arrives.
		frontController.pause().stop().destroy();
		// The destroyed screen must no longer be registered with bernd's user object, or the late
		// data would still reach it.
		assertFalse(DataManager.getInstance().getUserByName("bernd").listeners.contains(card));
	}

	@Test
	public void j40_browseAGallery() throws Exception {
		// clara is made a member, so unlike non-member anna in the next test, she gets no ad
		// before the gallery.
		server.makeInhabitant("clara");
		ReadCardActivity card = card("clara", "bernd");
		card.findViewById(R.id.readcard_image).performClick();
		GalleryActivity gallery = nextScreen(GalleryActivity.class);
		// bernd has two pictures, matching the card's "2 Bilder".
		assertEquals(2, ((android.widget.Gallery) gallery.findViewById(R.id.gallery)).getCount());
	}

	@Test
	public void j40_aNonMembersGalleryOpensUnderAnAd() throws Exception {
		card("anna", "bernd").findViewById(R.id.readcard_image).performClick();
		GalleryActivity gallery = nextScreen(GalleryActivity.class);
		// For a non-member, an ad screen opens on top of the gallery.
		Activity ad = nextScreen(AdActivity.class);
		assertTrue(shows(ad, "AdMob-Anzeige"));
		clickText(ad, "Schlie\u00dfen");
		assertTrue(ad.isFinishing());
		// After the ad closes, the gallery under it still holds both pictures.
		assertEquals(2, ((android.widget.Gallery) gallery.findViewById(R.id.gallery)).getCount());
	}

	@Test
	public void j41_reportAPictureInTheGallery() throws Exception {
		server.makeInhabitant("clara");
		ReadCardActivity card = card("clara", "bernd");
		card.findViewById(R.id.readcard_image).performClick();
		clickText(nextScreen(GalleryActivity.class), "Bild melden");
		clickText(nextScreen(ReportImageActivity.class), "Melden");
		// The report is stored as bernd with picture index 0.
		waitUntil(() -> server.profiles.state("clara").contains("reports [bernd 0]"));
	}

	@Test
	public void j41_aNonMemberReportsTheFirstPictureFromTheCard() throws Exception {
		// A non-member reports straight from the card, and the report is stored, as in j41 above,
		// for picture 0.
		card("anna", "bernd").findViewById(R.id.readcard_reportImageButton).performClick();
		assertEquals("Bild wurde gemeldet.", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> server.profiles.state("anna").contains("reports [bernd 0]"));
	}

	@Test
	public void j42_playerRatings() throws Exception {
		// clara's raw connection sends a message about bernd that carries her name and the comment
		// the ranking list must show.
		DataOutputStream clara = online("clara");
		clara.writeShort(0x4149);
		clara.writeShort(32041);
		clara.writeUTF("bernd");
		clara.writeUTF("Eden");
		clara.writeInt(3);
		clara.writeUTF("clara");
		clara.writeInt(1);
		clara.writeInt(1);
		clara.writeUTF("fair gespielt");
		clara.flush();
		ReadCardActivity card = card("anna", "bernd");
		// Also waits for bernd's dialogs to be loaded, so that the click opens a list that is
		// already filled.
		waitUntil(() -> card.findViewById(R.id.readcard_ranking_image).isShown() && DataManager.getInstance().getUserByName("bernd").dialogs != null);
		card.findViewById(R.id.readcard_ranking_image).performClick();
		RankingListActivity list = nextScreen(RankingListActivity.class);
		assertTrue(shows(list, "fair gespielt"));
		assertTrue(shows(list, "clara"));
	}

	@Test
	public void j43_addAndRemoveAFavorite() throws Exception {
		server.makeInhabitant("clara");
		ReadCardActivity card = card("clara", "bernd");
		clickText(card, "Favorit");
		waitUntil(() -> server.profiles.state("clara").contains("favorites [bernd]"));
		clickText(card, "Favorit entfernen");
		waitUntil(() -> server.profiles.state("clara").contains("favorites []"));
		// After removal, the button shows "Favorit" again.
		assertTrue(shows(card, "Favorit"));
	}

	@Test
	public void j44_removeAUserFromMyBlockedList() throws Exception {
		DataOutputStream anna = online("anna");
		anna.writeShort(0x4149);
		anna.writeShort(23140);
		anna.writeUTF("bernd");
		anna.writeUTF("Eden");
		anna.writeUTF("");
		anna.writeInt(0);
		anna.flush();
		waitUntil(() -> server.profiles.state("anna").contains("blocked [bernd]"));
		// Her raw connection ends before anna logs on through the app.
		anna.close();
		ReadCardActivity card = card("anna", "bernd");
		clickText(card, "Entsperren");
		waitUntil(() -> server.profiles.state("anna").contains("blocked []"));
		// Once bernd is unblocked, the unblock button is gone from his card.
		assertTrue(!shows(card, "Entsperren"));
	}

	@Test
	public void j47_myOwnCardAsOthersSeeIt() throws Exception {
		myCard("anna").getView().findViewById(R.id.modify_card_vkbutton).performClick();
		ReadCardActivity card = nextScreen(ReadCardActivity.class);
		waitUntil(() -> shows(card, "anna"));
		// The own card hides the button for writing a message.
		assertTrue(!card.findViewById(R.id.readcard_witeMessageButton).isShown());
	}

	@Test
	public void j48_editAge() throws Exception {
		myCard("anna").getView().findViewById(R.id.modify_card_ageLayout).performClick();
		// The age row opens a dialog with a text field and a save button.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.modify_card_enter_text_dialog_edittext)).setText("12");
		dialog.findViewById(R.id.modify_card_enter_text_dialog_savebutton).performClick();
		// 12 lies below the range 16..99, so it is refused with a toast and not stored.
		assertEquals("Bitte einen Wert zwischen 16 und 99 eingeben.", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.modify_card_enter_text_dialog_edittext)).setText("30");
		dialog.findViewById(R.id.modify_card_enter_text_dialog_savebutton).performClick();
		waitUntil(() -> server.profiles.state("anna").contains("card 1 30 "));
	}

	@Test
	public void j51_editAboutMe() throws Exception {
		ModifyCardFragment card = myCard("anna");
		card.getView().findViewById(R.id.modify_card_aboutmeLayout).performClick();
		// The about-me row starts EnterCardActivity, which is built here from the started intent.
		ActivityController<EnterCardActivity> enter = Robolectric.buildActivity(EnterCardActivity.class, nextStarted(10000)).setup();
		type(enter.get(), R.id.enter_text_editText, "Lieber Canasta.");
		// The text reaches the server when the screen pauses, as no save button is pressed.
		enter.pause();
		waitUntil(() -> server.profiles.state("anna").endsWith("Lieber Canasta."));
	}

	@Test
	public void j46_aUsersLocationOnAMap() throws Exception {
		// bernd's raw connection sends his location: two coordinate ints, a country code and the
		// city Muenchen.
		DataOutputStream bernd = online("bernd");
		bernd.writeShort(0x4149);
		bernd.writeShort(10950);
		bernd.writeInt(1);
		bernd.writeInt(48137000);
		bernd.writeInt(11575000);
		bernd.writeUTF("de");
		bernd.writeUTF("Muenchen");
		bernd.flush();
		// A maps package is installed in the shadow package manager before the city is clicked.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new android.content.pm.ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		ReadCardActivity card = card(logOn("anna", "anna1"), "bernd");
		clickText(card, "Muenchen");
		LatLng shown = MessagingJobsTest.marker(nextScreen(LocationMapActivity.class));
		// The ints 48137000 and 11575000 appear on the map as 48.13 and 11.57, not 48.137 and
		// 11.575, so the shown position is cut to two decimals.
		assertEquals(48.13, shown.latitude, 1e-9);
		assertEquals(11.57, shown.longitude, 1e-9);
	}

	/** Opens a row of the own card, lets the user pick list entries and go back: the card's screen is paused under the list and resumed after it, as the system does. */
	static void pick(ModifyCardFragment card, int row, String... entries) throws Exception {
		// as on a device, the row is tapped once the card's loading dialog has closed
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		// The row starts a list screen by intent instead of opening it directly.
		card.getView().findViewById(row).performClick();
		Intent intent = nextStarted(10000);
		// Instrumentation pauses and later resumes the card's activity, just as the system does
		// when another screen covers it.
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(card.getActivity());
		// The list screen is built from whatever class the intent's component names, so the same
		// helper serves any row.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		for (String entry : entries) {
			// Each click toggles that entry, as j50 shows.
			clickRow(screen.get().findViewById(android.R.id.list), entry);
		}
		// Pausing the list screen hands its choice back before the card resumes.
		screen.pause();
		system.callActivityOnResume(card.getActivity());
	}

	@Test
	public void j49_editGender() throws Exception {
		// Picking "Paar" is stored as "card 2 ".
		pick(myCard("anna"), R.id.modify_card_genderLayout, "Paar");
		waitUntil(() -> server.profiles.state("anna").contains("card 2 "));
	}

	/** Two edits in one visit (Kochen 16, Reisen 8; then Reisen and Sport 4): the second is stored too, and the row counts them. */
	@Test
	public void j50_editHobbies() throws Exception {
		ModifyCardFragment card = myCard("anna");
		// The first visit ticks Kochen 16 and Reisen 8, for a total of 24.
		pick(card, R.id.modify_card_hobbiesLayout, "Kochen", "Reisen");
		// The second visit unticks Kochen and ticks Sport, giving 8 + 4 = 12, the value the server
		// must hold.
		pick(card, R.id.modify_card_hobbiesLayout, "Kochen", "Sport");
		TextView row = card.getView().findViewById(R.id.modify_card_hobbiesValue);
		waitUntil(() -> server.profiles.state("anna").contains(", 12] location") && row.getText().toString().equals("2 Hobbys"));
	}

	@Test
	public void j52_hideMyLocation() throws Exception {
		// The permission is granted up front, so the location screen opens without asking for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		myCard("anna").getView().findViewById(R.id.modify_card_locationLayout).performClick();
		ActivityController<EnterLocationActivity> enter = Robolectric.buildActivity(EnterLocationActivity.class, nextStarted(10000)).setup();
		enter.get().findViewById(R.id.enter_location_checkBox).performClick();
		// Pausing stores the hidden location, just as pausing EnterCardActivity did in j51.
		enter.pause();
		waitUntil(() -> server.profiles.state("anna").contains("location 3 "));
	}

	/** Opens the own pictures while a crew member (dora) is online. */
	static ActivityController<ManageImagesActivity> pictures(String name) throws Exception {
		// dora must be online because uploads are refused while no crew member is online, as j53's
		// second test shows.
		online("dora");
		myCard(name).getView().findViewById(R.id.modify_card_imagesLayout).performClick();
		return Robolectric.buildActivity(ManageImagesActivity.class, nextStarted(10000)).setup();
	}

	/** Taps the button with that text in the dialog shown last. */
	static void clickView(String text) {
		// Searches the whole window of the latest dialog, not just its button bar.
		View view = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
		assertTrue("no button " + text, view != null);
		view.performClick();
	}

	/**
	 * Walks the view tree depth-first and returns the first shown Button whose text matches
	 * exactly, or null. The isShown check skips hidden buttons with the same label.
	 */
	private static View find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks a picture in the device's gallery app for the request the screen started. */
	static void pickFromGallery(ActivityController<ManageImagesActivity> screen) throws Exception {
		// A fake gallery activity is registered for ACTION_PICK with the content scheme and the
		// default category, so the app's pick intent resolves to something.
		ComponentName gallery = new ComponentName("gallery.app", "gallery.app.Pick");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery).exported = true;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
		filter.addDataScheme("content");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
		clickView("Bilder auf dem Gerät");
		// The pick request the screen sent is fetched, so the result can be delivered to it.
		Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// A real 40 x 30 JPEG is written to the cache, giving the app a file it can decode and
		// upload.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "foto.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void j53_uploadAPictureFromTheGallery() throws Exception {
		ActivityController<ManageImagesActivity> screen = pictures("anna");
		screen.get().findViewById(R.id.manage_images_imageButton0).performClick();
		pickFromGallery(screen);
		// The picture lands in slot 0, the slot whose button was tapped.
		waitUntil(() -> server.profiles.state("anna").startsWith("pictures [0]"));
	}

	@Test
	public void j53_noUploadWhileNoCrewMemberIsOnlineButAPaidMemberIs() throws Exception {
		// clara is a member and is online, but no crew member is, so the upload is refused.
		server.makeInhabitant("clara");
		online("clara");
		myCard("anna").getView().findViewById(R.id.modify_card_imagesLayout).performClick();
		Activity screen = open(nextStarted(10000));
		screen.findViewById(R.id.manage_images_imageButton0).performClick();
		assertEquals("Kein Mitarbeiter online", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j54_aPictureFromFacebookWhileNotLoggedIn() throws Exception {
		ActivityController<ManageImagesActivity> screen = pictures("anna");
		screen.get().findViewById(R.id.manage_images_imageButton5).performClick();
		clickView("Facebook-Bilder");
		Intent facebook = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		Activity albums = open(facebook);
		// Without a Facebook log-on, the album list stays empty.
		assertEquals(0, ((ListView) albums.findViewById(R.id.select_facebook_image_album_listView)).getCount());
		shadowOf(screen.get()).receiveResult(facebook, Activity.RESULT_CANCELED, null);
		// A cancelled result must store nothing for slot 5.
		assertTrue(!server.profiles.state("anna").contains("5"));
	}

	@Test
	public void j55_deleteAPicture() throws Exception {
		// clara starts with a picture in slot 0, so her list is empty after the delete.
		ActivityController<ManageImagesActivity> screen = pictures("clara");
		screen.get().findViewById(R.id.manage_images_imageButton0).performClick();
		clickView("Löschen");
		waitUntil(() -> server.profiles.state("clara").startsWith("pictures []"));
	}

	@Test
	public void j55_aReportedPictureCannotBeReplaced() throws Exception {
		DataOutputStream clara = online("clara");
		clara.writeShort(0x4149);
		clara.writeShort(12109);
		clara.writeUTF("bernd");
		clara.writeShort(1);
		clara.flush();
		waitUntil(() -> server.profiles.state("clara").contains("bernd 1"));
		pictures("bernd").get().findViewById(R.id.manage_images_imageButton1).performClick();
		clickView("Ersetzen");
		// A reported picture cannot be replaced; the toast speaks of deleting.
		waitUntil(() -> "Das Bild kann nicht gel\u00f6scht werden.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j56_reviewAPictureBeforeUpload() throws Exception {
		ActivityController<ManageImagesActivity> screen = pictures("anna");
		// In review mode, the picked picture is first shown on this screen before any upload.
		clickText(screen.get(), "Prüfbild");
		clickText(screen.get(), "Bild hochladen");
		pickFromGallery(screen);
		waitUntil(() -> screen.get().findViewById(R.id.manage_images_uploaded_ImageView).isShown());
		clickText(screen.get(), "Zurück");
		// "Zurück" returns to the grid of picture buttons.
		assertTrue(screen.get().findViewById(R.id.manage_images_imageButton0).isShown());
	}

	@Test
	public void j57_aPictureFullScreenAndZoomed() throws Exception {
		server.makeInhabitant("clara");
		card("clara", "bernd").findViewById(R.id.readcard_image).performClick();
		GalleryActivity gallery = nextScreen(GalleryActivity.class);
		ZoomAbleImageView image = (ZoomAbleImageView) ((android.widget.Gallery) gallery.findViewById(R.id.gallery)).getSelectedView();
		// The image must hold a bitmap before a touch can scale it.
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		long t = android.os.SystemClock.uptimeMillis();
		// The first finger goes down at (100,100).
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The second finger goes down as pointer index 1, encoded in the action's pointer index
		// bits, 100 px to the right.
		image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
		// The fingers spread to 200 and then 300 px apart, a pinch outward.
		image.dispatchTouchEvent(pinch(t + 20, MotionEvent.ACTION_MOVE, 200));
		image.dispatchTouchEvent(pinch(t + 40, MotionEvent.ACTION_MOVE, 300));
		// scaleFactor is private, so it is read by reflection. Any value above 1 means the image
		// zoomed in.
		java.lang.reflect.Field scale = ZoomAbleImageView.class.getDeclaredField("scaleFactor");
		scale.setAccessible(true);
		assertTrue((Float) scale.get(image) > 1);
	}

	/** Two fingers at (100,100) and (100 + spread, 100). */
	private static MotionEvent pinch(long time, int action, int spread) {
		// The first pointer keeps the default id 0, and the second gets id 1.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		p[1].id = 1;
		c[0].x = 100;
		c[0].y = c[1].y = 100;
		c[1].x = 100 + spread;
		// Builds an event with two pointers, precisions of 1 and no meta state, buttons, edge
		// flags, device or source.
		return MotionEvent.obtain(time, time, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void j45_inviteAUserToMyKnobelTable() throws Exception {
		server.makeInhabitant("clara");
		online("bernd");
		MainDrawerActivity main = logOn("clara", "clara1");
		clickRow(main.findViewById(R.id.left_drawer), "Spiele");
		clickRow(main.findViewById(R.id.left_drawer), "Knobeln");
		// Status 5 is the Knobel lobby, read from phoenixGameA just as MauMau's client status is
		// read.
		waitUntil(() -> main.currentFragment instanceof KnobelTableListFragment && DataManager.getInstance().phoenixGameA.clientStatus == 5);
		main.findViewById(R.id.knobel_open_table_button).performClick();
		clickText(nextScreen(KnobelOpenTableActivity.class), "\u00d6ffnen");
		// Status 7 follows once the own table is open; only then does the card offer the
		// invitation.
		waitUntil(() -> DataManager.getInstance().phoenixGameA.clientStatus == 7);
		clickRow(main.findViewById(R.id.left_drawer), "Mitglieder");
		ReadCardActivity card = card(main, "bernd");
		clickText(card, "Zum Knobeln einladen");
		// bernd's delivered messages must hold the invitation text with clara's name.
		waitUntil(() -> server.delivered("bernd").contains("clara: " + card.getString(R.string.invited_to_game, "clara")));
		// a second invitation to the same game waits a minute
		ReadCardActivity again = (ReadCardActivity) open(card.getIntent());
		waitUntil(() -> shows(again, "Muenchen"));
		// Reopened at once, the card hides the invitation button.
		assertTrue(!shows(again, "Zum Knobeln einladen"));
	}
}
