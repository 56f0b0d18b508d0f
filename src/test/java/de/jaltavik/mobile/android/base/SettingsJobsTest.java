/*
 * Drives the settings screen, the help page with its problem report and two app services through
 * the UI against the test server. Each test checks what lands in the server's settings string, in
 * the "generalsettings" shared preferences or in the DataManager singleton. Most tests log on,
 * open the settings through the drawer with settings(), tap check boxes and then poll with
 * waitUntil until the server reflects the change. The service tests build ConnectionService and
 * RegistrationIntentService with Robolectric and inspect the notification's intent and the push
 * token sent after logon.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.gcm.RegistrationIntentService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J147-J155 (settings, help, problem report) and the app services: connection notification, push token. */
public class SettingsJobsTest extends AppTestSupport {

	/**
	 * Logs on and opens the settings from the drawer, returning only once SettingsFragment is the
	 * current fragment, so callers can look up its check boxes at once.
	 */
	private MainDrawerActivity settings(String name, String password) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		clickRow(main.findViewById(R.id.left_drawer), "Einstellungen");
		waitUntil(() -> main.currentFragment instanceof SettingsFragment);
		return main;
	}

	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; the device-only settings checked below are read from this
	 * file.
	 */
	private static SharedPreferences general() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("generalsettings", 0);
	}

	@Test
	public void j147_markMyselfAsVipVisible() throws Exception {
		server.makeInhabitant("bernd");
		MainDrawerActivity main = settings("bernd", "bernd1");
		assertTrue(shows(main, "VIP-Status zeigen"));
		tap(main, R.id.settings_vip_checkBox);
		// Server writes happen asynchronously, so the test polls the server's settings string
		// instead of asserting right after the tap.
		waitUntil(() -> server.settings("bernd").startsWith("flags 9 "));
	}

	@Test
	public void j148_j149_j151_chatLinesGameSoundsAndClosingDialogsAreKeptOnTheDevice() throws Exception {
		MainDrawerActivity main = settings("anna", "anna1");
		assertTrue(((CheckBox) main.findViewById(R.id.settings_chat_checkBox)).isChecked());
		tap(main, R.id.settings_chat_checkBox);
		tap(main, R.id.settings_sound_in_games_checkBox);
		tap(main, R.id.settings_hide_dialogs_automatic_checkBox);
		// Each default is the opposite of the expected value, so an assertion passes only if the
		// tap actually stored the key.
		assertFalse(general().getBoolean("chatjoinleavelog", true));
		assertFalse(general().getBoolean("soundingames", true));
		assertTrue(general().getBoolean("hidedialogautomatic", false));
		// The in-memory flag must follow the preference, not just the stored file.
		assertFalse(DataManager.getInstance().chatJoinLeaveLog);
	}

	@Test
	public void j150_soundFlagGoesToTheServer() throws Exception {
		MainDrawerActivity main = settings("anna", "anna1");
		// 8: visible at dating, as every member starts
		tap(main, R.id.settings_sound_checkBox);
		waitUntil(() -> server.settings("anna").startsWith("flags 12 "));
		tap(main, R.id.settings_sound_checkBox);
		waitUntil(() -> server.settings("anna").startsWith("flags 8 "));
	}

	@Test
	public void j152_countryMatchingOutsideGermany() throws Exception {
		MainDrawerActivity main = settings("clara", "clara1");
		// clara's server settings start with country matching on, which the check box must mirror.
		waitUntil(() -> server.settings("clara").contains("countrymatch true"));
		CheckBox match = main.findViewById(R.id.settings_show_location_checkBox);
		// isShown is true only if the box and all its parents are visible, so this also proves the
		// option is offered outside Germany.
		assertTrue(match.isShown() && match.isChecked());
		match.performClick();
		waitUntil(() -> server.settings("clara").contains("countrymatch false"));
		assertFalse(general().getBoolean("countrymatch", true));
	}

	@Test
	public void j152_germanyHasNoCountryMatchingOption() throws Exception {
		assertFalse(settings("anna", "anna1").findViewById(R.id.settings_show_location_checkBox).isShown());
	}

	@Test
	public void j153_anonymousModeGoesToTheServer() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = settings("clara", "clara1");
		tap(main, R.id.settings_anonym_checkBox);
		// Anonymous mode needs both the server flag and the premium state in DataManager.
		waitUntil(() -> server.settings("clara").contains("anonymous true") && DataManager.getInstance().ownPremium);
	}

	@Test
	public void j153_aNonMemberHasNoAnonymousMode() throws Exception {
		MainDrawerActivity main = settings("anna", "anna1");
		// Without makeInhabitant anna is no member, so both member-only boxes stay hidden.
		assertFalse(main.findViewById(R.id.settings_anonym_checkBox).isShown());
		assertFalse(main.findViewById(R.id.settings_vip_checkBox).isShown());
	}

	@Test
	public void j154_radiusDistanceLimit() throws Exception {
		MainDrawerActivity main = settings("anna", "anna1");
		assertTrue(shows(main, "Umkreis: 100 km"));
		tap(main, R.id.settings_distance);
		// The eighth entry of the distance dialog must set the limit to 5000 km, both in
		// DataManager and in the label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		assertEquals(5000, DataManager.getInstance().distanceLimit);
		assertTrue(shows(main, "Umkreis: 5000 km"));
	}

	@Test
	public void j155_readTheHelpPageAndReportAProblem() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Hilfe");
		waitUntil(() -> main.currentFragment instanceof InfoFragment);
		clickText(main, "Melden");
		Activity report = nextScreen(ReportProblemActivity.class);
		clickText(report, "Senden");
		// Sending with an empty text is refused with the too-short toast; the e-mail check comes
		// only after a text is typed.
		assertEquals(report.getString(R.string.error_text_to_short), ShadowToast.getTextOfLatestToast());
		type(report, R.id.report_problem_text, "Die Liste bleibt leer.");
		clickText(report, "Senden");
		assertEquals(report.getString(R.string.error_no_email), ShadowToast.getTextOfLatestToast());
		type(report, R.id.report_problem_email, "anna@example.org");
		clickText(report, "Senden");
		assertTrue(report.isFinishing());
		waitUntil(() -> server.reports.size() == 1);
		// The server stores the report prefixed with the sender's name; user, e-mail and text are
		// laid out in this order.
		assertTrue(server.reports.get(0).startsWith("anna: User: anna, "));
		assertTrue(server.reports.get(0).endsWith("Email: anna@example.org\n\nDie Liste bleibt leer."));
	}

	@Test
	public void theConnectionNotificationOpensTheMainScreen() {
		ConnectionService service = Robolectric.buildService(ConnectionService.class).create().startCommand(0, 1).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// A PendingIntent can hold a stack of intents; the last one is the activity brought to the
		// front.
		Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MainDrawerActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
	}

	@Test
	public void pushRegistrationSendsItsToken() throws Exception {
		logOn("bernd", "bernd1");
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Logon may start other services first, so those are skipped until the registration
		// service turns up.
		while (!start.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// The intent service is run by hand with the captured intent, since Robolectric does not
		// run started services itself.
		Robolectric.buildIntentService(RegistrationIntentService.class, start).create().get().onStartCommand(start, 0, 1);
		waitUntil(() -> !server.settings("bernd").endsWith("push null"));
	}
}
