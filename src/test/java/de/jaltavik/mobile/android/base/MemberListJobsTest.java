/*
 * Checks the member list and its filter segments, the visitors page, the party member list and the
 * ad rows. Other users log on over bare sockets so the server holds several online members.
 * Sockets opened by online are kept in others and logged off after each test; a test can end a
 * session early by taking its socket out of that list. memberList waits until DataManager holds
 * the expected number of users before any rows are read, since users arrive from the server
 * asynchronously.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import de.jaltavik.mobile.android.base.ads.AdProvider;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.party.PartyUserActivity;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Jobs J08-J17: member lists, visitors, the party member list and ad places. */
public class MemberListJobsTest extends AppTestSupport {

	/**
	 * Sockets to log off after the test; removing one leaves its logoff to the test itself.
	 */
	private final List<Socket> others = new ArrayList<>();

	@After
	public void logOffOthers() throws Exception {
		for (Socket s : others) {
			logOff(s);
		}
	}

	/** Another user on a bare socket, logged on until the test ends; packets go out with send. */
	private DataOutputStream online(String name, String password) throws Exception {
		Socket socket = new Socket("chatserver.example", 6152);
		// Registered before the logon, so the session is still ended after the test when bare
		// throws.
		others.add(socket);
		DataOutputStream out = bare(socket, name, password);
		// No answer is awaited here; callers wait through memberList or waitUntil instead.
		out.flush();
		return out;
	}

	/** Ends the session once the server has read all that was sent. */
	private static void logOff(Socket socket) throws Exception {
		// Half-closing the output lets the server read everything sent and then see end of input.
		// read returns -1 only once the server closes its side, and until then the loop drains its
		// answers.
		socket.shutdownOutput();
		while (socket.getInputStream().read() >= 0) {
			// the server's answers
		}
		socket.close();
	}

	/** PacketSender.setMobileLocation from that user's device */
	private static void locate(DataOutputStream out, double lat, double lon) throws Exception {
		out.writeShort(0x4149);
		out.writeShort(10950);
		out.writeInt(1);
		// Coordinates go out as micro-degrees truncated by the cast, so 52.52 becomes about
		// 52520000.
		out.writeInt((int) (lat * 1000000));
		out.writeInt((int) (lon * 1000000));
		out.writeUTF("de");
		out.writeUTF("");
		out.flush();
	}

	private static void sendName(DataOutputStream out, int packet, String name) throws Exception {
		out.writeShort(0x4149);
		out.writeShort(packet);
		out.writeUTF(name);
		out.flush();
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		// The isShown check makes a hidden list read as empty. Each row adds only its first text,
		// the name.
		for (int i = 0; list.isShown() && i < list.getCount(); i++) {
			names.add(texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).get(0));
		}
		return names;
	}

	private MainDrawerActivity memberList(String name, String password, int users) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		// The count includes the user logging on: three means two others plus self.
		waitUntil(() -> DataManager.getInstance().allUsers.size() == users);
		return main;
	}

	/** The payment falls due while bernd reads the advantages: back on them, the payment screen opens once. */
	@Test
	public void j09_aPaymentDueOnTheAdvantagesOpensThePaymentScreenOnce() throws Exception {
		MainDrawerActivity main = memberList("bernd", "bernd1", 1);
		main.findViewById(R.id.userlist_select4).performClick();
		Activity advantages = nextScreen(AdvantagesActivity.class);
		server.paymentDue("bernd", 999, "Dein Abo ist abgelaufen.");
		waitUntil(() -> DataManager.getInstance().hasOpenInvites());
		home();
		backToApp();
		// After leaving the app and returning, the advantages screen must still be current, and
		// the payment screen opens on top of it.
		assertSame(advantages, DataManager.getInstance().currentActivity);
		nextScreen(InhabitantHasToPayActivity.class);
		// Nothing else is started, so the payment screen opened only once.
		assertNull(nextStarted(0));
	}

	@Test
	public void j08_browseTheMemberListAndItsFilters() throws Exception {
		online("bernd", "bernd1");
		online("clara", "clara1");
		MainDrawerActivity main = memberList("anna", "anna1", 3);
		ListView list = main.findViewById(android.R.id.list);
		assertTrue(shows(main, "3 Mitglieder online"));
		// members with pictures first, then by name (User.getIconIndex)
		assertEquals(Arrays.asList("bernd", "clara", "anna"), rows(list));
		View filter = main.findViewById(R.id.userlist_select0);
		// The same segment cycles through four states on successive taps: clara and anna, then
		// bernd, then nobody, then all three again.
		filter.performClick();
		assertEquals(Arrays.asList("clara", "anna"), rows(list));
		filter.performClick();
		assertEquals(Arrays.asList("bernd"), rows(list));
		filter.performClick();
		assertEquals(Arrays.asList(), rows(list));
		filter.performClick();
		assertEquals(3, rows(list).size());
	}

	@Test
	public void j09_nearbyUsersByRadius() throws Exception {
		// anna's location is sent on her own bare session, which is then ended so the server has
		// the location when she logs on in the app.
		locate(online("anna", "anna1"), 52.52, 13.40);
		// remove(0) takes anna's socket, the only one so far, off the list so it is not logged off
		// a second time.
		logOff(others.remove(0));
		locate(online("bernd", "bernd1"), 52.39, 13.06);
		online("clara", "clara1");
		server.makeInhabitant("anna");
		MainDrawerActivity main = memberList("anna", "anna1", 3);
		main.findViewById(R.id.userlist_select4).performClick();
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("bernd"), rows(list));
		// The two points are about 14.5 km apart in latitude and about 23.1 km in longitude at
		// this latitude, roughly 27.2 km in all, shown as 27 km. clara sent no location and is
		// left out.
		assertEquals("27 km", texts(list.getAdapter().getView(0, null, list), new ArrayList<>()).get(1));
	}

	@Test
	public void j09_withoutALocationTheListGivesWayToAText() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = memberList("clara", "clara1", 1);
		main.findViewById(R.id.userlist_select4).performClick();
		assertTrue(main.findViewById(R.id.userlist_no_location).isShown());
		assertFalse(main.findViewById(android.R.id.list).isShown());
	}

	@Test
	public void j09_j11_j12_memberOnlyListsShowTheAdvantagesToANonMember() throws Exception {
		MainDrawerActivity main = memberList("bernd", "bernd1", 1);
		// Each member-only segment opens the advantages, and the list behind keeps showing only
		// bernd.
		for (int segment : new int[] { R.id.userlist_select4, R.id.userlist_select2, R.id.userlist_select3 }) {
			main.findViewById(segment).performClick();
			nextScreen(AdvantagesActivity.class);
			assertEquals(Arrays.asList("bernd"), rows(main.findViewById(android.R.id.list)));
		}
	}

	@Test
	public void j10_favouritesAddAndRemove() throws Exception {
		DataOutputStream anna = online("anna", "anna1");
		// Packet 23130 is completed with two more strings after the name.
		sendName(anna, 23130, "bernd");
		anna.writeUTF("Eden");
		anna.writeUTF("");
		// anna's bare session ends before she logs on in the app; bernd then comes online so he
		// can appear in her list.
		logOff(others.remove(0));
		online("bernd", "bernd1");
		server.makeInhabitant("anna");
		MainDrawerActivity main = memberList("anna", "anna1", 2);
		View segment = main.findViewById(R.id.userlist_select4);
		segment.performClick();
		segment.performClick();
		ListView list = main.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("bernd"), rows(list));
		main.findViewById(R.id.userlist_edit_button).performClick();
		// The delete button is used after the edit button is pressed. The row goes from the list
		// at once and from the server's record afterwards.
		list.getAdapter().getView(0, null, list).findViewById(R.id.userlist_delete_button).performClick();
		assertEquals(Arrays.asList(), rows(list));
		// The server's record of anna's favourites must end up empty.
		waitUntil(() -> server.profiles.state("anna").contains("favorites []"));
	}

	@Test
	public void j11_usersWithCertifiedPictures() throws Exception {
		online("bernd", "bernd1");
		online("clara", "clara1");
		server.makeInhabitant("anna");
		MainDrawerActivity main = memberList("anna", "anna1", 3);
		main.findViewById(R.id.userlist_select2).performClick();
		// Only bernd and clara are listed here, not anna.
		assertEquals(Arrays.asList("bernd", "clara"), rows(main.findViewById(android.R.id.list)));
	}

	@Test
	public void j12_newestLogons() throws Exception {
		server.makeInhabitant("anna");
		// Each logon is awaited before the next, so clara arrives before bernd and the list below
		// shows the newest first.
		MainDrawerActivity main = memberList("anna", "anna1", 1);
		online("clara", "clara1");
		waitUntil(() -> DataManager.getInstance().allUsers.size() == 2);
		online("bernd", "bernd1");
		waitUntil(() -> DataManager.getInstance().allUsers.size() == 3);
		main.findViewById(R.id.userlist_select3).performClick();
		assertEquals(Arrays.asList("bernd", "clara"), rows(main.findViewById(android.R.id.list)));
	}

	@Test
	public void j13_usersFromMyCountry() throws Exception {
		MainDrawerActivity main = memberList("clara", "clara1", 1);
		online("anna", "anna1");
		online("bernd", "bernd1");
		waitUntil(() -> DataManager.getInstance().allUsers.size() == 3);
		clickRow(main.findViewById(R.id.left_drawer), "Einstellungen");
		waitUntil(() -> main.currentFragment instanceof SettingsFragment);
		// The test leaves through the settings and comes back to the member list, then waits for
		// the fifth segment to be shown before tapping it.
		clickRow(main.findViewById(R.id.left_drawer), "Mitglieder");
		waitUntil(() -> main.currentFragment instanceof UserListFragment && main.findViewById(R.id.userlist_select5).isShown());
		main.findViewById(R.id.userlist_select5).performClick();
		assertEquals(Arrays.asList("bernd", "clara", "anna"), rows(main.findViewById(android.R.id.list)));
	}

	@Test
	public void j14_searchANameInTheList() throws Exception {
		online("bernd", "bernd1");
		online("clara", "clara1");
		MainDrawerActivity main = memberList("anna", "anna1", 3);
		ListView list = main.findViewById(android.R.id.list);
		type(main, R.id.userlist_searchEdit, "CLA");
		main.findViewById(R.id.userlist_searchButton).performClick();
		// CLA matches clara despite the case and selects position 1 in the order bernd, clara,
		// anna.
		assertEquals(1, list.getSelectedItemPosition());
		type(main, R.id.userlist_searchEdit, "nobody");
		main.findViewById(R.id.userlist_searchButton).performClick();
		// A name that is not found leaves the previous selection in place.
		assertEquals(1, list.getSelectedItemPosition());
	}

	@Test
	public void j15_whoVisitedMyCard() throws Exception {
		// bernd sends packet 12063 naming anna, and then appears among her visitors.
		sendName(online("bernd", "bernd1"), 12063, "anna");
		MainDrawerActivity main = memberList("anna", "anna1", 2);
		clickRow(main.findViewById(R.id.left_drawer), "Letzte Besucher");
		// The fragment's view is awaited as well, because getListView needs the view to exist.
		waitUntil(() -> main.currentFragment instanceof VisitorFragment && ((VisitorFragment) main.currentFragment).getView() != null);
		ListView list = ((VisitorFragment) main.currentFragment).getListView();
		waitUntil(() -> rows(list).equals(Arrays.asList("bernd")));
		assertFalse(main.findViewById(R.id.last_visitors_error).isShown());
	}

	@Test
	public void j15_aGuestWithoutAPublicCardGetsTheErrorText() throws Exception {
		// A guest logs on with an empty password.
		MainDrawerActivity main = memberList("gast", "", 1);
		clickRow(main.findViewById(R.id.left_drawer), "Letzte Besucher");
		waitUntil(() -> main.findViewById(R.id.last_visitors_error).isShown());
	}

	@Test
	public void j16_thePartyMemberList() throws Exception {
		DataOutputStream bernd = online("bernd", "bernd1");
		// bernd enters the party by hand-writing packet 23201 with fields 4 and an empty string.
		bernd.writeShort(0x4149);
		bernd.writeShort(23201);
		bernd.writeInt(4);
		bernd.writeUTF("");
		bernd.flush();
		MainDrawerActivity main = memberList("anna", "anna1", 2);
		clickRow(main.findViewById(R.id.left_drawer), "Party");
		// Two members in DataManager's party room means bernd and anna.
		waitUntil(() -> DataManager.getInstance().partyRoom.members.size() == 2);
		main.findViewById(R.id.party_user_button).performClick();
		Activity party = nextScreen(PartyUserActivity.class);
		assertEquals(Arrays.asList("bernd", "anna"), rows(party.findViewById(R.id.party_user_listView)));
	}

	@Test
	public void j17_everyTenthRowHoldsAnAdWhoseButtonOpensItsLink() throws Exception {
		for (int i = 10; i < 20; i++) {
			// Ten guests plus anna make the 11 users memberList waits for.
			online("gast" + i, "");
		}
		MainDrawerActivity main = memberList("anna", "anna1", 11);
		ListView list = main.findViewById(android.R.id.list);
		// Row 9 holds no ad, while row 10 holds one.
		assertFalse(texts(list.getAdapter().getView(9, null, list), new ArrayList<>()).contains("Appnext-Anzeige"));
		View row = list.getAdapter().getView(10, null, list);
		assertTrue(texts(row, new ArrayList<>()).containsAll(Arrays.asList("Appnext-Anzeige", "Eine schlichte Beispielanzeige.")));
		assertNotNull(((ImageView) row.findViewById(R.id.userlist_advertizing_small_image)).getDrawable());
		row.findViewById(R.id.userlist_advertizing_ad_button).performClick();
		Intent link = nextStarted(10000);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://ads.example/appnext", link.getDataString());
	}

	/**
	 * Robolectric's native graphics mode decodes real bitmaps, which the drawable check on the
	 * bound icon needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j17_theAppLovinAdShowsItsIcon() throws Exception {
		MainDrawerActivity main = memberList("anna", "anna1", 1);
		AdProvider appLovin = DataManager.getInstance().appLovinAds;
		// The provider's ads arrive asynchronously, so getAd(10) is polled until it returns one.
		waitUntil(() -> appLovin.getAd(10) != null);
		ImageView icon = new ImageView(main);
		appLovin.getAd(10).bindImage(icon);
		assertNotNull(icon.getDrawable());
	}
}
