/*
 * Drives the app's Backgammon screens end to end under Robolectric: each test logs a user on,
 * opens the Backgammon lobby from the drawer and clicks through lobby, detail and game screens,
 * while other players act by sending messages on their own sockets. Steps are never timed but
 * polled with waitUntil on the client's clientStatus, its tables, list counts or the
 * BackgammonGame state, all read from app-wide singletons, so each step relies on the wait before
 * it having passed.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import static de.jaltavik.mobile.android.base.phoenix.knobel.KnobelJobsTest.assertInWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonBoardView;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGame;
import de.jaltavik.mobile.android.base.phoenix.backgammon.game.BackgammonGameActivity;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs J125-J132: Backgammon against the stand-in server. */
public class BackgammonJobsTest extends AppTestSupport {

	/**
	 * Looked up from DataManager on each call instead of being cached, so every poll sees whatever
	 * client DataManager holds at that moment.
	 */
	static GameServiceClient client() {
		return DataManager.getInstance().phoenixGameB;
	}

	/**
	 * Each user's password is the name followed by 1. The wait needs both the Backgammon list
	 * fragment on screen and clientStatus 5; later tests wait for the same 5 after leaving or
	 * declining, as the sign they are back in the lobby.
	 */
	static MainDrawerActivity lobby(String name) throws Exception {
		MainDrawerActivity main = logOn(name, name + "1");
		clickRow(main.findViewById(R.id.left_drawer), "Spiele");
		clickRow(main.findViewById(R.id.left_drawer), "Backgammon");
		waitUntil(() -> main.currentFragment instanceof BackgammonTableListFragment && client().clientStatus == 5);
		return main;
	}

	/**
	 * Returns the screen the open-table button starts; callers choose a free, price or automatic
	 * table on it.
	 */
	static BackgammonOpenTableActivity openTableScreen(MainDrawerActivity main) throws Exception {
		main.findViewById(R.id.backgammon_open_table_button).performClick();
		return nextScreen(BackgammonOpenTableActivity.class);
	}

	@Test
	public void j125_openTheLobby() throws Exception {
		MainDrawerActivity main = lobby("anna");
		// Both lobby lists must be shown and lie wholly inside the root view.
		assertInWindow(main.findViewById(R.id.backgammon_ranking_list), main.findViewById(R.id.backgammon_table_list));
		assertTrue(client().tables.size() > 1);
	}

	@Test
	public void j126_openAFreeTable() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = lobby("clara");
		Activity open = openTableScreen(main);
		clickText(open, "\u00d6ffnen");
		// The open screen finishing is not enough on its own; the client must also reach status 7
		// before the table list is checked.
		waitUntil(() -> open.isFinishing() && client().clientStatus == 7);
		ListView tables = main.findViewById(R.id.backgammon_table_list);
		// clara's new table joins the single row the list holds otherwise.
		waitUntil(() -> tables.getCount() == 2);
		clickRow(tables, "clara");
		assertNotNull(nextScreen(BackgammonDetailTableActivity.class));
	}

	@Test
	public void aStakeTableWithTooFewCreditsOpensThePayment() throws Exception {
		server.makeInhabitant("clara");
		Activity open = openTableScreen(lobby("clara"));
		// The same flow as the free table but with Preisspiel chosen; no balance is set for clara
		// in this test, and opening leads to the payment provider selection instead of status 7.
		clickText(open, "Preisspiel");
		clickText(open, "\u00d6ffnen");
		assertNotNull(nextScreen(SelectPaymentProviderActivity.class));
	}

	@Test
	public void j127_beSeatedAutomaticallyAndLeaveTheList() throws Exception {
		MainDrawerActivity main = lobby("anna");
		clickText(openTableScreen(main), "Automatisch");
		// Choosing Automatisch alone moves the client to status 12; the automatic row then opens
		// its own detail screen.
		waitUntil(() -> client().clientStatus == 12);
		clickRow(main.findViewById(R.id.backgammon_table_list), main.getString(R.string.automatic_game_table_header));
		Activity automatic = nextScreen(BackgammonDetailAutomaticTableActivity.class);
		clickText(automatic, "Verlassen");
		waitUntil(() -> client().clientStatus == 5);
	}

	@Test
	public void j128_knockOnATableAndStop() throws Exception {
		DataOutputStream bernd = player("bernd", "backgammon");
		// bernd's message is sent before anna logs on, so his row is among the two her list must
		// reach.
		send(bernd, "backgammon", 130, 1, 0);
		MainDrawerActivity main = lobby("anna");
		ListView tables = main.findViewById(R.id.backgammon_table_list);
		waitUntil(() -> tables.getCount() == 2);
		clickRow(tables, "bernd");
		Activity detail = nextScreen(BackgammonDetailTableActivity.class);
		clickText(detail, "Beitreten");
		// Joining waits at status 9 with a dialog open; pressing its negative button returns the
		// client to 5.
		waitUntil(() -> client().clientStatus == 9);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> client().clientStatus == 5);
	}

	@Test
	public void j129_registerForTheTournament() throws Exception {
		MainDrawerActivity main = lobby("anna");
		clickRow(main.findViewById(R.id.backgammon_table_list), "Backgammon-Turnier");
		Activity detail = nextScreen(BackgammonDetailTournamentActivity.class);
		clickText(detail, "Beitreten");
		// Registering moves to status 12, as automatic seating does, and the detail screen then
		// counts one player.
		waitUntil(() -> client().clientStatus == 12);
		assertTrue(shows(detail, "1 Spieler"));
	}

	@Test
	public void j130_playRollAndMove() throws Exception {
		MainDrawerActivity main = lobby("anna");
		clickText(openTableScreen(main), "Automatisch");
		waitUntil(() -> client().clientStatus == 12);
		// bernd's message is sent only once anna is at status 12; the game screen opens after it.
		send(player("bernd", "backgammon"), "backgammon", 190, 1);
		BackgammonGameActivity game = nextScreen(BackgammonGameActivity.class);
		waitUntil(() -> BackgammonGame.getInstance().state == 5);
		BackgammonBoardView board = game.findViewById(R.id.backgammon_game_board);
		// The private topDiceRect is read by reflection so the touch lands in the centre of the
		// drawn dice area.
		Field dice = BackgammonBoardView.class.getDeclaredField("topDiceRect");
		dice.setAccessible(true);
		Rect rect = (Rect) dice.get(board);
		long now = SystemClock.uptimeMillis();
		board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		// Either state 2 or 1 is accepted after the roll, and the status line must name anna as
		// the one rolling.
		waitUntil(() -> BackgammonGame.getInstance().state == 2 || BackgammonGame.getInstance().state == 1);
		assertTrue(((android.widget.TextView) game.findViewById(R.id.backgammon_game_status)).getText().toString().startsWith("anna w\u00fcrfelt"));
	}

	/** clara and dora (bare sockets) are seated, clara doubles, dora declines and leaves: clara's statistic has a row for dora */
	@Test
	public void j131_rankingAndAPlayersStatistic() throws Exception {
		// Both sockets are opened before anna logs on, so the ranking lists three players once
		// loaded.
		DataOutputStream clara = player("clara", "backgammon"), dora = player("dora", "backgammon");
		MainDrawerActivity main = lobby("anna");
		ListView ranking = main.findViewById(R.id.backgammon_ranking_list), tables = main.findViewById(R.id.backgammon_table_list);
		waitUntil(() -> ranking.getCount() == 3);
		send(clara, "backgammon", 190, 1);
		send(dora, "backgammon", 190, 1);
		// Once both are seated their table adds a second row; after dora's last message the count
		// drops back to one.
		waitUntil(() -> tables.getCount() == 2);
		send(clara, "backgammon", 500, 150);
		send(dora, "backgammon", 500, 151, 0);
		send(dora, "backgammon", 180);
		waitUntil(() -> tables.getCount() == 1);
		// The ranking order is not fixed, so each of the three rows is built and only the one
		// reading its own place followed by clara is clicked.
		for (int i = 0; i < 3; i++) {
			View row = ranking.getAdapter().getView(i, null, ranking);
			if (texts(row, new ArrayList<>()).contains((i + 1) + ". clara")) {
				row.performClick();
			}
		}
		Activity statistic = nextScreen(BackgammonForeignStatisticActivity.class);
		ListView rows = statistic.findViewById(R.id.backgammon_foreign_statistic_list);
		waitUntil(() -> rows.getCount() == 1);
		assertTrue(texts(rows.getAdapter().getView(0, null, rows), new ArrayList<>()).containsAll(List.of("dora", "Gewonnen 1", "Punkte 1")));
	}

	@Test
	public void j132_letAKnockingPlayerIn() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = lobby("clara");
		// clara opens a free table; bernd's message then carries that table's id, read from
		// client().currentTable.
		clickText(openTableScreen(main), "\u00d6ffnen");
		waitUntil(() -> client().clientStatus == 7);
		send(player("bernd", "backgammon"), "backgammon", 140, client().currentTable.tableId);
		// The knock raises an alert dialog and status 10; the positive button opens the game and
		// leaves the client at 11.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && client().clientStatus == 10);
		assertEquals("bernd klopft an deinem Tisch an. Hereinlassen?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(nextScreen(BackgammonGameActivity.class));
		assertEquals(11, client().clientStatus);
	}
}
