/*
 * Checks the side drawer of the main screen after a log-on: signing out, the share and website
 * intents, the expandable games group, and opening the drawer with its button. Rows are picked by
 * their visible text through clickRow, and the intents that get started are read back with
 * nextStarted.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Jobs J07 and J156-J159: the side drawer of the main screen. */
public class DrawerTest extends AppTestSupport {

	/**
	 * Collects every text of every row in order, with texts appending into the list it is given. A
	 * row with several text views therefore adds several entries.
	 */
	private static List<String> rows(ListView drawer) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < drawer.getCount(); i++) {
			texts(drawer.getAdapter().getView(i, null, drawer), rows);
		}
		return rows;
	}

	@Test
	public void j07_signOut() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Abmelden");
		assertTrue(main.isFinishing());
		Activity logon = nextScreen(LogonActivity.class);
		assertEquals("anna", ((TextView) logon.findViewById(R.id.enterName)).getText().toString());
		// Signing out keeps the name for the next log-on but hides the password field.
		assertFalse(logon.findViewById(R.id.enterPassword).isShown());
	}

	@Test
	public void j156_tellAFriend() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Freunde einladen");
		Intent chooser = nextStarted(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent, whose text is compared with the app's invite
		// string.
		assertEquals(main.getString(R.string.invite_friend_text), chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void j157_openTheWebsite() throws Exception {
		clickRow(logOn("anna", "anna1").findViewById(R.id.left_drawer), "Jaltavik empfehlen");
		Intent browser = nextStarted(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.sample-host.example/chat-app/index.html", browser.getDataString());
	}

	@Test
	public void j158_expandAndCollapseTheGames() throws Exception {
		ListView drawer = logOn("anna", "anna1").findViewById(R.id.left_drawer);
		List<String> before = rows(drawer);
		clickRow(drawer, "Spiele");
		List<String> after = rows(drawer);
		// This is the index just after the group row, so the six games must follow it directly and
		// in this order.
		int games = after.indexOf("Spiele") + 1;
		assertEquals(Arrays.asList("Skat", "Knobeln", "Canasta", "Backgammon", "MauMau", "Poker"), after.subList(games, games + 6));
		clickRow(drawer, "Spiele");
		// Collapsing must restore exactly the rows seen before expanding.
		assertEquals(before, rows(drawer));
	}

	@Test
	public void j159_sideMenuButtonOpensTheDrawerAndBackReturnsToTheStartPage() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		main.findViewById(R.id.side_menu_button).performClick();
		// Robolectric draws no frames: the slide a frame would advance (DrawerLayout.computeScroll) is run here
		waitUntil(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(GravityCompat.START);
		});
		clickRow(main.findViewById(R.id.left_drawer), "Einstellungen");
		waitUntil(() -> main.currentFragment instanceof SettingsFragment);
		// Back from a drawer page returns to the member list rather than leaving the app.
		main.onBackPressed();
		waitUntil(() -> main.currentFragment instanceof UserListFragment);
	}
}
