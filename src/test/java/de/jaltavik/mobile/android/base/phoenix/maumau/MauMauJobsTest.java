package de.jaltavik.mobile.android.base.phoenix.maumau;

import static de.jaltavik.mobile.android.base.phoenix.knobel.KnobelJobsTest.assertInWindow;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.Card;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauRatePlayerActivity;
import java.io.DataOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J133-J139: MauMau against the stand-in server. */
public class MauMauJobsTest extends AppTestSupport {

	static GameServiceClient client() {
		return DataManager.getInstance().phoenixGameC;
	}

	static MainDrawerActivity lobby(String name) throws Exception {
		MainDrawerActivity main = logOn(name, name + "1");
		clickRow(main.findViewById(R.id.left_drawer), "Spiele");
		clickRow(main.findViewById(R.id.left_drawer), "MauMau");
		waitUntil(() -> main.currentFragment instanceof MauMauGameFragment && client().clientStatus == 5);
		return main;
	}

	static Activity openTableScreen(String name) throws Exception {
		MainDrawerActivity main = lobby(name);
		main.findViewById(R.id.maumau_open_table_button).performClick();
		return nextScreen(MauMauOpenTableActivity.class);
	}

	@Test
	public void j133_openTheLobby() throws Exception {
		assertTrue(shows(openTableScreen("anna"), "Automatisch"));
	}

	@Test
	public void j134_openAFreeTable() throws Exception {
		server.makeInhabitant("clara");
		Activity open = openTableScreen("clara");
		clickText(open, "\u00d6ffnen");
		waitUntil(() -> open.isFinishing() && client().clientStatus == 7);
	}

	/** anna at the game screen against bernd (a bare socket), her turn with five cards */
	static MauMauGameActivity game(DataOutputStream bernd) throws Exception {
		clickText(openTableScreen("anna"), "Automatisch");
		waitUntil(() -> client().clientStatus == 12);
		send(bernd, "maumau", 190, 1);
		MauMauGameActivity game = nextScreen(MauMauGameActivity.class);
		waitUntil(() -> MauMauGame.getInstance().mode == 3 && MauMauGame.getInstance().partner.cards.size() == 5);
		return game;
	}

	/** bernd cannot see his hand and offers every card: the stand-in takes those he holds, his last ends the game */
	static void berndPlaysOut(DataOutputStream bernd) throws Exception {
		for (int suit : new int[] { 0, 100, 1000, 10000 }) {
			for (int value = 0; value < 8; value++) {
				send(bernd, "maumau", 500, 130, suit + value, -1);
			}
		}
		waitUntil(() -> MauMauGame.getInstance().mode == 9 && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** touches the visible left edge of a card of the own hand and lifts the finger, the hand drawn between as on screen */
	static void tap(MauMauGameActivity game, Card card) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(game.gameView.getWidth(), game.gameView.getHeight(), Bitmap.Config.ARGB_8888));
		game.gameView.draw(canvas);
		int x = card.bounds.left + 1, y = card.bounds.centerY();
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		game.gameView.draw(canvas);
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** anna plays a card (a jack with a wished suit, else -1), then bernd passes: her turn again */
	static void play(MauMauGameActivity game, DataOutputStream bernd, int card, int wish) throws Exception {
		MauMauGame g = MauMauGame.getInstance();
		Card c = Card.find(card);
		tap(game, c);
		if (wish >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(wish);
		}
		waitUntil(() -> g.currentIndex == wish && !g.partner.cards.contains(c) && g.chosenPlayer != g.partner);
		send(bernd, "maumau", 500, 180);
		waitUntil(() -> g.mode == 3);
	}

	/** seated against bernd: his dealt hand shows by its count, the table within the window */
	@Test
	public void j135_beSeatedAutomatically() throws Exception {
		MauMauGameActivity game = game(player("bernd", "maumau"));
		TextView bernd = game.findViewById(R.id.maumau_game_middle_name);
		waitUntil(() -> bernd.getText().toString().equals("bernd (5)"));
		assertInWindow(bernd, game.findViewById(R.id.maumau_game_top_card), game.findViewById(R.id.maumau_game_status), game.gameView,
				game.findViewById(R.id.maumau_game_message_edit), game.findViewById(R.id.maumau_game_exit_button));
	}

	@Test
	public void j136_knockLeaveAndClose() throws Exception {
		server.makeInhabitant("clara");
		DataOutputStream bernd = player("bernd", "maumau");
		send(bernd, "maumau", 130, 2, 0);
		MainDrawerActivity main = lobby("clara");
		ListView tables = main.findViewById(R.id.maumau_table_list);
		waitUntil(() -> tables.getCount() == 1);
		tables.getAdapter().getView(0, null, tables).performClick();
		Activity detail = nextScreen(MauMauDetailTableActivity.class);
		clickText(detail, "Beitreten");
		waitUntil(() -> client().clientStatus == 9);
		send(bernd, "maumau", 150, client().currentTable.tableId, DataManager.getInstance().ownUserId);
		waitUntil(() -> client().clientStatus == 8);
		// clara leaves: bernd's table stays open, for him alone
		clickText(detail, "Verlassen");
		waitUntil(() -> client().clientStatus == 5 && tables.getCount() == 1 && client().games.get(0).players.size() == 1);
		main.findViewById(R.id.maumau_open_table_button).performClick();
		clickText(nextScreen(MauMauOpenTableActivity.class), "\u00d6ffnen");
		waitUntil(() -> client().clientStatus == 7 && tables.getCount() == 2);
		assertInWindow(tables);
		tables.getAdapter().getView(client().games.indexOf(client().currentTable), null, tables).performClick();
		clickText(nextScreen(MauMauDetailTableActivity.class), "Schlie\u00dfen");
		waitUntil(() -> client().clientStatus == 5);
	}

	@Test
	public void j137_playWishMauChatPlayAgainAndExit() throws Exception {
		DataOutputStream bernd = player("bernd", "maumau");
		// on Karo 7 anna holds Pik 7, Pik 8, Herz Bube, Karo 9 and last (leftmost, alone under the finger) Karo 8
		server.maumauDeal(0, 1000, 1001, 104, 2, 1);
		MauMauGameActivity game = game(bernd);
		MauMauGame g = MauMauGame.getInstance();
		Card last = Card.find(1);
		// the jack with the wish Pik: Karo 8 may not follow
		play(game, bernd, 104, 2);
		tap(game, last);
		assertTrue(g.mode == 3 && g.partner.cards.contains(last));
		send(bernd, "maumau", 500, 250, 1);
		waitUntil(() -> shows(game, "bernd: Mau!"));
		// Pik 7, Pik 8, then Karo 8 with two cards left: the app says Mau
		play(game, bernd, 1000, -1);
		play(game, bernd, 1001, -1);
		tap(game, last);
		waitUntil(() -> server.saidMau("anna"));
		type(game, R.id.maumau_game_message_edit, "Hallo");
		clickText(game, "Senden");
		waitUntil(() -> !client().watchers.isEmpty() && client().watchers.lastElement().venue.equals("Hallo"));
		// bernd answers "Hi" (a UTF string of two bytes in one int): his line shows at his name
		send(bernd, "maumau", 220, client().currentTable.tableId, 0x00024869);
		TextView name = game.findViewById(R.id.maumau_game_middle_name);
		waitUntil(() -> name.getText().toString().endsWith("): Hi"));
		berndPlaysOut(bernd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// bernd plays again too: data (500) on channel 1, five bytes: 310 and a byte yes, as the app sends it
		bernd.writeShort(0x4149);
		bernd.writeShort(26001);
		bernd.writeUTF("maumau");
		bernd.write(new byte[] { 0, 0, 1, (byte) 0xf4, 0, 0, 0, 1, 0, 5, 0, 0, 1, 0x36, 1 });
		bernd.flush();
		waitUntil(() -> g.mode == 3 && g.partner.cards.size() == 5);
		clickText(game, "Tisch verlassen");
		waitUntil(() -> client().clientStatus == 5 && game.isFinishing());
	}

	@Test
	public void j138_rateAPlayerAfterTheGame() throws Exception {
		DataOutputStream bernd = player("bernd", "maumau");
		MauMauGameActivity game = game(bernd);
		berndPlaysOut(bernd);
		game.findViewById(R.id.maumau_game_middle_name).performClick();
		clickText(nextScreen(MauMauRatePlayerActivity.class), "Bewerten");
		waitUntil(() -> server.ratings("bernd").size() == 1 && server.ratings("bernd").get(0).startsWith("anna "));
	}

	/** anna loses to bernd and leaves: from the lobby's ranking, bernd's statistic lists the game he won, then her own the game she lost */
	@Test
	public void j139_rankingAndAPlayersStatistic() throws Exception {
		LocalDateTime before = LocalDateTime.now();
		DataOutputStream bernd = player("bernd", "maumau");
		MauMauGameActivity game = game(bernd);
		berndPlaysOut(bernd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		clickText(game, "Tisch verlassen");
		waitUntil(() -> client().clientStatus == 5 && game.isFinishing());
		// the ranking lists only players with games: the lobby asks for it again when she comes back from another page
		MainDrawerActivity main = DataManager.getInstance().mainDrawer;
		clickRow(main.findViewById(R.id.left_drawer), "Knobeln");
		waitUntil(() -> !main.mauMauFragment.isAdded());
		clickRow(main.findViewById(R.id.left_drawer), "MauMau");
		waitUntil(() -> main.mauMauFragment.isResumed());
		ListView ranking = main.findViewById(R.id.maumau_ranking_list);
		waitUntil(() -> ranking.getCount() == 2);
		for (String name : new String[] { "bernd", "anna" }) {
			int at = ((MauMauTableData) ranking.getItemAtPosition(0)).name.equals(name) ? 0 : 1;
			ranking.getAdapter().getView(at, null, ranking).performClick();
			Activity statistic = nextScreen(MauMauForeignStatisticActivity.class);
			// one game: the games, then lost, won and the quota
			boolean won = name.equals("bernd");
			waitUntil(() -> shows(statistic, statistic.getString(R.string.statistic_header_games, 1, 200))
					&& shows(statistic, statistic.getString(R.string.statistic_header2, won ? 0 : 1, won ? 1 : 0, won ? 1.0f : 0.0f)));
			// the game's row starts with its date and time
			DateTimeFormatter minute = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
			String games = ", " + statistic.getString(R.string.games) + ": 1";
			waitUntil(() -> shows(statistic, before.format(minute) + games) || shows(statistic, LocalDateTime.now().format(minute) + games));
			statistic.onBackPressed();
		}
	}
}
