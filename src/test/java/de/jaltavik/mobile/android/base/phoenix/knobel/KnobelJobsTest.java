package de.jaltavik.mobile.android.base.phoenix.knobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import java.io.DataOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J140-J146: Knobel (dice) against the stand-in server. */
public class KnobelJobsTest extends AppTestSupport {

	static GameServiceClient client() {
		return DataManager.getInstance().phoenixGameA;
	}

	static MainDrawerActivity lobby(String name) throws Exception {
		MainDrawerActivity main = logOn(name, name + "1");
		clickRow(main.findViewById(R.id.left_drawer), "Spiele");
		clickRow(main.findViewById(R.id.left_drawer), "Knobeln");
		waitUntil(() -> main.currentFragment instanceof KnobelTableListFragment && client().clientStatus == 5);
		return main;
	}

	/** the views show, each whole within the window (Robolectric's default screen) */
	public static void assertInWindow(View... views) {
		for (View view : views) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			View window = view.getRootView();
			assertTrue((view.getId() == View.NO_ID ? view : view.getResources().getResourceEntryName(view.getId())) + " out of the window", view.isShown() && at[0] >= 0 && at[1] >= 0
					&& at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
		}
	}

	@Test
	public void j140_openTheLobby() throws Exception {
		MainDrawerActivity main = lobby("anna");
		assertInWindow(main.findViewById(R.id.knobel_open_table_button), main.findViewById(R.id.knobel_ranking_list));
	}

	@Test
	public void j141_openAFreeTable() throws Exception {
		server.makeInhabitant("clara");
		MainDrawerActivity main = lobby("clara");
		main.findViewById(R.id.knobel_open_table_button).performClick();
		Activity open = nextScreen(KnobelOpenTableActivity.class);
		clickText(open, "\u00d6ffnen");
		waitUntil(() -> open.isFinishing() && client().clientStatus == 7);
	}

	@Test
	public void j142_beSeatedAutomaticallyAndLeaveTheList() throws Exception {
		MainDrawerActivity main = lobby("anna");
		main.findViewById(R.id.knobel_automatic_table_button).performClick();
		Activity automatic = nextScreen(KnobelDetailAutomaticTableActivity.class);
		clickText(automatic, "Beitreten");
		waitUntil(() -> client().clientStatus == 12);
		clickText(automatic, "Verlassen");
		waitUntil(() -> client().clientStatus == 5);
	}

	/** anna waits on the random list, bernd (a bare socket in the room) comes: the game against bernd */
	public static Activity game(DataOutputStream bernd) throws Exception {
		MainDrawerActivity main = lobby("anna");
		main.findViewById(R.id.knobel_automatic_table_button).performClick();
		clickText(nextScreen(KnobelDetailAutomaticTableActivity.class), "Beitreten");
		waitUntil(() -> client().clientStatus == 12);
		send(bernd, "knobel", 190, 1);
		return nextScreen(KnobelGameActivity.class);
	}

	/** a tap on a row of the score sheet */
	static void touchRow(Activity game, int row) {
		int[] at = new int[2];
		game.findViewById(game.getResources().getIdentifier("knobelgame_note" + (row < 10 ? "0" : "") + row, "id", game.getPackageName())).getLocationInWindow(at);
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
	}

	/** shakes the cup in anna's turn and lets the dice land (2.5 s) */
	static void shake(Activity game) {
		KnobelGameManager manager = KnobelGameManager.getInstance();
		View cup = game.findViewById(R.id.knobelgame_cup);
		waitUntil(() -> manager.canShake() && cup.isEnabled());
		cup.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil(() -> manager.state == 2);
	}

	/** in bernd's turn, bernd takes a row */
	static void bernd(DataOutputStream bernd, int row) throws Exception {
		waitUntil(() -> KnobelGameManager.getInstance().currentPlayer.title.equals("bernd"));
		send(bernd, "knobel", 500, 190, row);
	}

	@Test
	public void j143_playShakeHoldAssignChatAndANewGame() throws Exception {
		DataOutputStream bernd = player("bernd", "knobel");
		Activity game = game(bernd);
		KnobelGameManager manager = KnobelGameManager.getInstance();
		shake(game);
		// all five dice kept (the server's answer puts those left in front), the fifth in the window with the status; it goes back
		for (int k = 1; k <= 5; k++) {
			game.findViewById(R.id.knobelgame_dice0).performClick();
			int kept = k;
			waitUntil(() -> manager.selectedDice.size() == kept && (kept == 5 || manager.dice[0] >= 0));
		}
		View fifth = game.findViewById(R.id.knobelgame_selectedDice4);
		waitUntil(fifth::isShown);
		assertInWindow(fifth, game.findViewById(R.id.knobelgame_status));
		fifth.performClick();
		waitUntil(() -> manager.selectedDice.size() == 4 && !fifth.isShown());
		// the chance row: the button offers its score, the server writes it into anna's column
		touchRow(game, 15);
		Button select = game.findViewById(R.id.knobelgame_selectButton);
		String score = select.getText().toString();
		select.performClick();
		TextView chance = game.findViewById(R.id.knobelgame_note15);
		waitUntil(() -> chance.getText().toString().equals(score));
		// bernd takes his ones; in anna's next turn the used row is not offered, a free one is
		send(bernd, "knobel", 500, 190, 0);
		shake(game);
		touchRow(game, 15);
		assertFalse(select.isShown());
		touchRow(game, 14);
		assertTrue(select.isShown());
		// chat: anna writes, bernd answers "Hi" (a UTF string of two bytes in one int), anna ignores him
		game.findViewById(R.id.knobelgame_enter_message_button).performClick();
		type(game, R.id.knobelgame_message_edit, "Hallo");
		clickText(game, "Senden");
		ListView chat = game.findViewById(R.id.knobelgame_messageList);
		waitUntil(() -> chat.getCount() == 1);
		assertEquals("anna:\nHallo", ((KnobelGameManager.Seat) chat.getItemAtPosition(0)).name);
		send(bernd, "knobel", 220, client().currentTable.tableId, 0x00024869);
		waitUntil(() -> chat.getCount() == 2);
		chat.getAdapter().getView(1, null, chat).findViewById(R.id.knobel_chatmessage_ignore_button).performClick();
		waitUntil(() -> chat.getCount() == 1 && DataManager.getInstance().isIgnored("bernd"));
		// the rows are filled in turn; at the end both want a new game (bernd's yes: a boolean padded to an int)
		select.performClick();
		int[] rows = { 0, 1, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14, 15 };
		for (int k = 1; k < 13; k++) {
			bernd(bernd, rows[k]);
			if (k < 12) {
				shake(game);
				touchRow(game, rows[k - 1]);
				select.performClick();
			}
		}
		waitUntil(() -> shows(game, "Neues Spiel?"));
		boolean berndWon = manager.text.startsWith("bernd ");
		clickText(game, "Neues Spiel");
		send(bernd, "knobel", 500, 220, 1 << 24);
		waitUntil(() -> manager.canShake() && chance.getText().length() == 0);
		clickText(game, "Schlie\u00dfen");
		waitUntil(() -> game.isFinishing() && client().clientStatus == 5);
		// bernd's statistic from the lobby's ranking (his row first) counts the game as he ended it, then anna's own (next) as she did
		ListView ranking = DataManager.getInstance().mainDrawer.findViewById(R.id.knobel_ranking_list);
		ranking.getAdapter().getView(0, null, ranking).performClick();
		Activity statistic = nextScreen(KnobelForeignStatisticActivity.class);
		TextView header = statistic.findViewById(R.id.knobel_foreign_statistic_sub_header2);
		waitUntil(() -> header.getText().toString().startsWith(berndWon ? "Verloren: 0, Gewonnen: 1" : "Verloren: 1, Gewonnen: 0"));
		statistic.onBackPressed();
		ranking.getAdapter().getView(1, null, ranking).performClick();
		TextView own = nextScreen(KnobelForeignStatisticActivity.class).findViewById(R.id.knobel_foreign_statistic_sub_header2);
		waitUntil(() -> own.getText().toString().startsWith(berndWon ? "Verloren: 1, Gewonnen: 0" : "Verloren: 0, Gewonnen: 1"));
	}

	@Test
	public void j143_exitWhenThePartnerIsDisconnected() throws Exception {
		DataOutputStream bernd = player("bernd", "knobel");
		Activity game = game(bernd);
		View offline = game.findViewById(R.id.knobelgame_playerList_green_offline_image), panel = game.findViewById(R.id.knobelgame_exitgame_layout);
		waitUntil(() -> game.findViewById(R.id.knobelgame_playerList_greenButton).getTag() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(offline.isShown());
		// bernd's connection drops: his seat shows him offline, back offers to leave the game
		bernd.close();
		waitUntil(offline::isShown);
		game.onBackPressed();
		assertTrue(panel.isShown());
		clickText(game, "Spiel verlassen");
		waitUntil(() -> game.isFinishing() && client().clientStatus == 5);
	}

	@Test
	public void j144_rateAPlayerAfterAStakeGame() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = lobby("anna");
		server.balance("anna", 250);
		waitUntil(() -> DataManager.getInstance().getTotalUnread() == 250);
		main.findViewById(R.id.knobel_open_table_button).performClick();
		Activity open = nextScreen(KnobelOpenTableActivity.class);
		open.findViewById(R.id.knobel_open_table_select_amount1).performClick();
		clickText(open, "\u00d6ffnen");
		waitUntil(() -> client().clientStatus == 7);
		server.balance("bernd", 250);
		DataOutputStream bernd = player("bernd", "knobel");
		send(bernd, "knobel", 140, client().currentTable.tableId);
		waitUntil(() -> client().clientStatus == 10 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity game = nextScreen(KnobelGameActivity.class);
		// the game books anna's stake; bernd leaves: the game is over, both stakes are anna's, and after a stake game she may rate him
		waitUntil(() -> DataManager.getInstance().getTotalUnread() == 0);
		send(bernd, "knobel", 180);
		waitUntil(() -> DataManager.getInstance().getTotalUnread() == 500);
		View rate = game.findViewById(R.id.knobel_game_end_rank1_button);
		waitUntil(rate::isShown);
		rate.performClick();
		clickText(nextScreen(KnobelRatePlayerActivity.class), "Bewerten");
		waitUntil(() -> server.ratings("bernd").size() == 1 && server.ratings("bernd").get(0).startsWith("anna "));
	}

	@Test
	public void j145_aPlayersCardFromTheTable() throws Exception {
		Activity game = game(player("bernd", "knobel"));
		View bernd = game.findViewById(R.id.knobelgame_playerList_greenButton);
		waitUntil(() -> bernd.getTag() != null);
		bernd.performClick();
		assertEquals("bernd", nextScreen(ReadCardActivity.class).getIntent().getStringExtra("username"));
	}

	/** clara and dora (bare sockets) are seated, clara leaves the game: clara's statistic lists it, not finished */
	@Test
	public void j146_rankingAndAPlayersStatistic() throws Exception {
		DataOutputStream clara = player("clara", "knobel");
		ListView ranking = lobby("anna").findViewById(R.id.knobel_ranking_list);
		waitUntil(() -> ranking.getCount() == 2);
		send(clara, "knobel", 190, 1);
		send(player("dora", "knobel"), "knobel", 190, 1);
		waitUntil(() -> client().games.size() == 1);
		send(clara, "knobel", 180);
		waitUntil(() -> client().games.isEmpty());
		ranking.getAdapter().getView(0, null, ranking).performClick();
		Activity statistic = nextScreen(KnobelForeignStatisticActivity.class);
		waitUntil(() -> shows(statistic, statistic.getString(R.string.statistic_header_games, 1, 200)) && shows(statistic, "dora"));
		assertFalse(statistic.findViewById(R.id.knobel_statisticentry_rankingImage).isShown());
	}
}
