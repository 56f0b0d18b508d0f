/*
 * Runs the logon and account flows end to end on the real screens, through AppTestSupport's
 * helpers. Each test acts as the user, then lets the main looper run until the app reacts. It then
 * checks the started screens, toasts and shown texts, the server's view of the session or account,
 * and the stored logon preferences. Other users are simulated over bare sockets. The support class
 * gives each test a new server and cleared statics, so the tests do not depend on their order.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs J01-J06 (logon, resuming the session and account) on the real screens against the stand-in server. */
public class AccountTest extends AppTestSupport {

	@Test
	public void j01_logOnWithNameAndPassword() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		assertTrue(DataManager.getInstance().loggedIn);
		// The password stored under "logonsettings" is what lets the app log on again by itself
		// after a dropped connection.
		assertEquals("anna1", main.getSharedPreferences("logonsettings", 0).getString("password", ""));
		waitUntil(() -> shows(main, "anna"));
	}

	@Test
	public void j02_nameCheckShowsThePasswordFieldForMembersOnlyAndTheGuestLogsOnWithout() throws Exception {
		Activity logon = open(launchIntent());
		View password = logon.findViewById(R.id.enterPassword);
		type(logon, R.id.enterName, "anna");
		// The password field appears only once the name check has answered for a member name. For
		// the guest name it hides again, and the logon goes through without a password.
		waitUntil(password::isShown);
		type(logon, R.id.enterName, "gast");
		waitUntil(() -> !password.isShown());
		logon.findViewById(R.id.buttonLogon).performClick();
		nextScreen(MainDrawerActivity.class);
		assertEquals("gast", DataManager.getInstance().ownUsername);
	}

	@Test
	public void j03_wrongPasswordShowsTheRecoveryAndTheServerMailsThePassword() throws Exception {
		Activity logon = open(launchIntent());
		enter(logon, "anna", "falsch");
		logon.findViewById(R.id.buttonLogon).performClick();
		View email = logon.findViewById(R.id.enterEmail);
		waitUntil(email::isShown);
		assertEquals("Name oder Passwort falsch.", ShadowToast.getTextOfLatestToast());
		type(logon, R.id.enterEmail, "anna@example.org");
		logon.findViewById(R.id.buttonRequestPassword).performClick();
		// The email field hides as soon as the request is sent. The toast showing the name then
		// proves that the server's answer arrived.
		assertFalse(email.isShown());
		waitUntil(() -> "anna".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j04_theLauncherGoesStraightToTheMainScreenWhileLoggedOn() throws Exception {
		logOn("anna", "anna1");
		// While logged on, the launcher screen finishes itself at once and starts the main screen
		// instead.
		assertTrue(open(launchIntent()).isFinishing());
		nextScreen(MainDrawerActivity.class);
	}

	/** The name logs on at another device: the server ends this session (22007) and the logon screen comes back with the reason. */
	@Test
	public void j04_aLogonElsewhereEndsThisSession() throws Exception {
		logOn("anna", "anna1");
		// A second logon under the same name comes from another socket. flush pushes it to the
		// server, which then ends the app's session.
		bare("anna", "anna1").flush();
		Activity logon = nextScreen(LogonActivity.class);
		assertEquals("Du hast dich an einem anderen Ger\u00e4t angemeldet.", ShadowToast.getTextOfLatestToast());
		assertFalse(logon.isFinishing());
	}

	/** Opens the inbox; true once it shows a dialog within ms. */
	private static boolean inboxFills(MainDrawerActivity main, long ms) {
		clickRow(main.findViewById(R.id.left_drawer), "Nachrichten");
		// Polls until the message list is the current fragment and its list holds at least one
		// row, or until ms run out.
		return waitFor(() -> main.currentFragment instanceof MessageListFragment && ((ListView) main.findViewById(android.R.id.list)).getCount() > 0, ms);
	}

	@Test
	public void j04_aDroppedConnectionLogsOnAgainByItself() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		server.drop("anna");
		// Waiting until the user is offline makes the message arrive while the app is
		// disconnected. It can only show up after the automatic reconnect.
		waitUntil(() -> !server.online("anna"));
		sendAs("bernd", "bernd1", "anna", 1, "Wieder da?");
		// the app connects again after 5 s and logs on with the stored name and password
		assertTrue(inboxFills(main, 20000));
	}

	@Test
	public void j04_theSessionWaitsParkedWhileTheAppIsInTheBackground() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		home();
		waitUntil(() -> ConnectionService.getConnection().status == 4);
		// waitFor returning false after a second shows the server still counts the user online
		// while the app is in the background.
		assertFalse(waitFor(() -> !server.online("anna"), 1000));
		sendAs("bernd", "bernd1", "anna", 1, "Bist du noch da?");
		backToApp();
		assertTrue(inboxFills(main, 10000));
	}

	/** An inhabitant without a password (the guest who became one) is asked for it by the server (10920). */
	@Test
	public void j05_forcedPasswordAndEmail() throws Exception {
		server.makeInhabitant("gast");
		logOn("gast", "");
		Activity force = nextScreen(ForceEnterPasswordActivity.class);
		// A two-character password is rejected with the error text. Matching passwords and an
		// email are then entered, and the screen finishes.
		type(force, R.id.enterPassword1, "ab");
		clickText(force, "Senden");
		assertTrue(force.findViewById(R.id.force_enter_password_password_error_text).isShown());
		type(force, R.id.enterPassword1, "neu123");
		type(force, R.id.enterPassword2, "neu123");
		type(force, R.id.enterEmail, "neuling@example.org");
		clickText(force, "Senden");
		waitUntil(force::isFinishing);
	}

	@Test
	public void j06_registerFromAWeekInvitation() throws Exception {
		server.balance("bernd", 400);
		MainDrawerActivity main = logOn("clara", "clara1");
		sendAs("bernd", "bernd1", "clara", 23, "Eine Woche Jaltavik, von mir");
		clickRow(main.findViewById(R.id.left_drawer), "Nachrichten");
		waitUntil(() -> shows(main, "bernd"));
		clickText(main, "bernd");
		Activity invitation = nextScreen(ReadInvitationMessageActivity.class);
		type(invitation, R.id.received_invitation_password_editText, "clara2");
		type(invitation, R.id.received_invitation_email_editText, "clara@example.org");
		clickText(invitation, "Registrieren");
		waitUntil(invitation.findViewById(R.id.received_invitation_reply_button)::isShown);
		// Registering through the invitation stores the new password in the same preferences as a
		// normal logon.
		assertEquals("clara2", invitation.getSharedPreferences("logonsettings", 0).getString("password", ""));
		// The server credits the account with the seven days of the week invitation.
		assertEquals(7, server.inhabitantDays("clara"));
	}
}
