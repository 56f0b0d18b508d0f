package de.jaltavik.mobile.android.base.canasta;

import static de.jaltavik.mobile.android.base.phoenix.knobel.KnobelJobsTest.assertInWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGame;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGameStatisticActivity;
import de.jaltavik.mobile.android.base.canasta.game.CanastaOwnCardsView;
import de.jaltavik.mobile.android.base.canasta.game.CanastaTalonView;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.CanastaRatePlayerActivity;
import java.io.DataOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Jobs J109-J116: the Canasta lobby, tables, tournaments and a game against the stand-in server. */
public class CanastaJobsTest extends AppTestSupport {

	static final List<DataOutputStream> players = new ArrayList<>();

	static DataOutputStream bare(String name) throws Exception {
		players.add(player(name, "CANASTA"));
		return players.get(players.size() - 1);
	}

	@After
	public void forgetPlayers() throws Exception {
		players.clear();
	}

	static CanastaClient client() {
		return DataManager.getInstance().canastaGame;
	}

	static MainDrawerActivity lobby() throws Exception {
		MainDrawerActivity main = logOn("anna", "anna1");
		clickRow(main.findViewById(R.id.left_drawer), "Spiele");
		clickRow(main.findViewById(R.id.left_drawer), "Canasta");
		waitUntil(() -> main.currentFragment instanceof CanastaTableListFragment && client().loggedOn && client().tournaments.size() == 2);
		return main;
	}

	/** anna opens a free table for two, bernd is seated automatically: the game starts */
	static CanastaGameActivity game() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = lobby();
		main.findViewById(R.id.canasta_open_table_button).performClick();
		clickText(nextScreen(CanastaOpenTableActivity.class), "Öffnen");
		waitUntil(() -> client().currentTable != null);
		send(bare("bernd"), "CANASTA", 210);
		CanastaGameActivity screen = nextScreen(CanastaGameActivity.class);
		waitUntil(() -> client().game != null && client().game.state == 2);
		return screen;
	}

	static CanastaDetailTournamentActivity tournament(MainDrawerActivity main, int at) throws Exception {
		ListView list = main.findViewById(R.id.canasta_tournament_list);
		list.getAdapter().getView(at, null, list).findViewById(R.id.canasta_tournamententry_button_join).performClick();
		return nextScreen(CanastaDetailTournamentActivity.class);
	}

	/** a card of the hand pressed and let go at frame in view: in place a tap, higher up onto the melds or the stack */
	static void drag(CanastaGameActivity screen, Card card, View onto, Rect frame) {
		View hand = screen.findViewById(R.id.canasta_game_own_cards_scroll_view);
		CanastaOwnCardsView cards = screen.findViewById(R.id.canasta_game_own_cards);
		Rect from = cards.getCardFrame(card);
		hand.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.left + from.width() / 4 + cards.getLeft(), from.centerY() + cards.getTop(), 0));
		int[] at = new int[2], to = new int[2];
		hand.getLocationOnScreen(at);
		onto.getLocationOnScreen(to);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to[0] + frame.left + frame.width() / 4, to[1] + frame.centerY(), 0);
		up.offsetLocation(-at[0], -at[1]);
		hand.dispatchTouchEvent(up);
	}

	static Card card(CanastaGame game, int id) {
		for (Card card : game.ownCards) {
			if (card.id == id) {
				return card;
			}
		}
		throw new AssertionError("not dealt: " + id);
	}

	/** bernd's frame to the table (code, then the bytes CanastaGame would write) */
	static void bernd(CanastaGame game, int code, int... bytes) throws Exception {
		DataOutputStream bernd = players.get(0);
		bernd.writeShort(0x4149);
		bernd.writeShort(26001);
		bernd.writeUTF("CANASTA");
		bernd.writeInt(500);
		bernd.writeInt(1);
		bernd.writeShort(12 + bytes.length);
		bernd.writeInt(game.tableId);
		bernd.writeInt(code);
		bernd.writeInt(0);
		for (int b : bytes) {
			bernd.write(b);
		}
		bernd.flush();
	}

	@Test
	public void j109_openTheLobby() throws Exception {
		send(bare("bernd"), "CANASTA", 200, 2);
		MainDrawerActivity main = lobby();
		waitUntil(() -> texts(main.findViewById(R.id.canasta_table_list), new ArrayList<>()).contains("bernd"));
	}

	@Test
	public void j110_openATable() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = lobby();
		main.findViewById(R.id.canasta_open_table_button).performClick();
		CanastaOpenTableActivity open = nextScreen(CanastaOpenTableActivity.class);
		clickText(open, "Öffnen");
		waitUntil(() -> client().currentTable != null && open.isFinishing());
		waitUntil(() -> texts(main.findViewById(R.id.canasta_table_list), new ArrayList<>()).contains("anna"));
	}

	@Test
	public void j111_beSeatedAutomatically() throws Exception {
		send(bare("bernd"), "CANASTA", 200, 1);
		MainDrawerActivity main = lobby();
		main.findViewById(R.id.canasta_open_table_button).performClick();
		clickText(nextScreen(CanastaOpenTableActivity.class), "Automatisch");
		nextScreen(CanastaGameActivity.class);
		waitUntil(() -> client().currentTable != null && client().currentTable.players.size() == 2);
	}

	/** the start as the lobby row shows it: the time when today, else date and time */
	static boolean startsAt(List<String> texts, LocalDateTime at) {
		String time = at.format(DateTimeFormatter.ofPattern("HH:mm")), day = at.format(DateTimeFormatter.ofPattern("dd.MM.yyyy "));
		return texts.contains(time + "    Canasta-Turnier") || texts.contains(day + time + "    Canasta-Turnier");
	}

	@Test
	public void j112_registerForATournament() throws Exception {
		// the tournament starts in an hour
		LocalDateTime before = LocalDateTime.now().plusHours(1);
		MainDrawerActivity main = lobby();
		List<String> row = texts(main.findViewById(R.id.canasta_tournament_list), new ArrayList<>());
		assertTrue(row.toString(), startsAt(row, before) || startsAt(row, LocalDateTime.now().plusHours(1)));
		CanastaDetailTournamentActivity detail = tournament(main, 0);
		detail.findViewById(R.id.canasta_detail_tournament_button_join).performClick();
		waitUntil(() -> client().getTournament(1).active && client().getTournament(1).participants.size() == 1);
		// clara registers as well: the open detail lists both
		send(bare("clara"), "CANASTA", 660, 1);
		waitUntil(() -> shows(detail, "anna") && shows(detail, "clara"));
	}

	@Test
	public void j113_joinATeam() throws Exception {
		MainDrawerActivity main = lobby();
		send(bare("bernd"), "CANASTA", 660, 2);
		waitUntil(() -> client().getTournament(2).participants.size() == 1);
		CanastaDetailTournamentActivity detail = tournament(main, 1);
		detail.findViewById(R.id.canasta_detail_tournament_button_join).performClick();
		waitUntil(() -> client().getTournament(2).active);
		clickText(detail, "bernd");
		detail.findViewById(R.id.canasta_detail_tournament_button_join_team).performClick();
		waitUntil(() -> shows(detail, "bernd") && !detail.findViewById(R.id.canasta_detail_tournament_button_join_team).isShown());
	}

	@Test
	public void j114_playMeldAddDiscardChatAndNewGame() throws Exception {
		// anna is dealt three kings, three aces, a fourth and a five among others (no red three)
		server.canastaDeal(11, 24, 37, 12, 25, 38, 51, 3, 4, 5, 6, 7, 8, 9, 10);
		CanastaGameActivity screen = game();
		CanastaGame game = client().game;
		// taps on the talon draw the cards of the turn; the last one drawn stands marked, a tap lets it go
		CanastaTalonView talon = screen.findViewById(R.id.canasta_game_talon);
		Rect frame = talon.getTalonFrame();
		while (game.state != 4) {
			int state = game.state;
			talon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, frame.centerX(), frame.centerY(), 0));
			waitUntil(() -> game.state != state);
		}
		CanastaOwnCardsView hand = screen.findViewById(R.id.canasta_game_own_cards);
		drag(screen, game.markedCards.get(0), hand, hand.getCardFrame(game.markedCards.get(0)));
		// two tapped, the third pulled up: the kings, then the aces (together 90 points, they open and are sent)
		Card[] cards = {card(game, 11), card(game, 24), card(game, 37), card(game, 12), card(game, 25), card(game, 38), card(game, 51), card(game, 3)};
		Rect above = new Rect(0, -hand.getHeight(), 0, -hand.getHeight()); // over the left end of the hand, off the stack
		for (int at = 0; at < 6; at += 3) {
			Card third = cards[at + 2];
			drag(screen, cards[at], hand, hand.getCardFrame(cards[at]));
			drag(screen, cards[at + 1], hand, hand.getCardFrame(cards[at + 1]));
			drag(screen, third, hand, above);
			waitUntil(() -> !game.ownCards.contains(third));
		}
		// the fourth ace pulled up at once (before the server lists the melds) adds to the aces; the five onto the stack
		drag(screen, cards[6], hand, above);
		waitUntil(() -> !game.ownCards.contains(cards[6]));
		drag(screen, cards[7], talon, talon.getStackFrame());
		waitUntil(() -> server.canasta("anna").equals("[[11, 24, 37], [12, 25, 38, 51]] bernd 3"));
		waitUntil(() -> game.getOwnSets(false).get(1).cards.size() == 4 && game.topStackCard == cards[7] && game.state == 1);
		assertInWindow(talon, screen.findViewById(R.id.canasta_game_own_cards_scroll_view), screen.findViewById(R.id.canasta_own_sets), screen.findViewById(R.id.canasta_top_Player_sets), screen.findViewById(R.id.top_player));
		// bernd writes at the table, anna answers
		bernd(game, 190, 0, 5, 'H', 'a', 'l', 'l', 'o');
		waitUntil(() -> "Hallo".equals(game.topPlayer.avatarUrl));
		// the statistic counts the melds: three kings and four aces (the scores came before bernd's words)
		clickText(screen, "Statistik");
		assertTrue(shows(nextScreen(CanastaGameStatisticActivity.class), "anna: 110"));
		clickText(screen, "Chat");
		type(screen, R.id.canasta_game_message_edit, "Hallo bernd");
		clickText(screen, "Senden");
		assertEquals("", ((android.widget.TextView) screen.findViewById(R.id.canasta_game_message_edit)).getText().toString());
		// anna ignores bernd; bernd gives up, both want a new game (anna closes the rating panel meanwhile): it is dealt
		clickText(screen, "Ignorieren");
		assertTrue(DataManager.getInstance().isIgnored("bernd"));
		bernd(game, 180);
		waitUntil(() -> game.gameEnded && shows(screen, "Neues Spiel"));
		clickText(screen, "Neues Spiel");
		clickText(screen, "Schließen");
		assertFalse(screen.findViewById(R.id.canasta_game_ranking_layout).isShown());
		bernd(game, 170, 1);
		waitUntil(() -> !game.gameEnded && server.canasta("anna").startsWith("null anna"));
	}

	@Test
	public void j114_exitWhenTheOthersAreGone() throws Exception {
		CanastaGameActivity screen = game();
		players.get(0).close();
		waitUntil(() -> client().game.topPlayer.disconnected);
		screen.onBackPressed();
		clickText(screen, "Spiel verlassen");
		waitUntil(() -> screen.isFinishing() && client().game.gameEnded && !client().game.newGameOffered);
	}

	@Test
	public void j115_statisticsAndRating() throws Exception {
		CanastaGameActivity screen = game();
		clickText(screen, "Statistik");
		assertTrue(shows(nextScreen(CanastaGameStatisticActivity.class), "bernd: 0"));
		// bernd gives up, anna wants no new game: the rating panel shows his button
		bernd(client().game, 180);
		waitUntil(() -> shows(screen, "Beenden"));
		clickText(screen, "Beenden");
		View rate = screen.findViewById(R.id.canasta_game_rateplayer1);
		assertInWindow(rate);
		rate.performClick();
		assertEquals("bernd", nextScreen(CanastaRatePlayerActivity.class).getIntent().getStringExtra("username"));
	}

	/** bernd melds three kings and gives up: in the lobby he leads the ranking by points a game; his statistic counts the game won, with both players' points */
	@Test
	public void j116_rankingsAndStatistics() throws Exception {
		// anna's fifteen cards (no king, no three), then bernd's first three: kings
		server.canastaDeal(3, 4, 5, 6, 7, 8, 9, 10, 16, 17, 18, 19, 20, 21, 22, 63, 76, 89);
		CanastaGameActivity screen = game();
		bernd(client().game, 150, 0, 0, 0, 1, 0, 0, 0, 3, 0, 0, 0, 63, 0, 0, 0, 76, 0, 0, 0, 89);
		bernd(client().game, 180);
		waitUntil(() -> shows(screen, "Beenden"));
		clickText(screen, "Beenden");
		screen.onBackPressed();
		// the system brings the lobby back, which asks for the ranking
		MainDrawerActivity main = backToLobby(screen);
		ListView ranking = main.findViewById(R.id.canasta_ranking_list);
		waitUntil(() -> client().rankings.size() == 2 && client().rankings.get(0).label.equals("bernd"));
		View first = ranking.getAdapter().getView(0, null, ranking);
		assertEquals("1. bernd", ((TextView) first.findViewById(R.id.canasta_rankingentry_name)).getText().toString());
		assertEquals("\u00F8 30.0", ((TextView) first.findViewById(R.id.canasta_rankingentry_points)).getText().toString());
		first.performClick();
		CanastaForeignStatisticActivity statistic = nextScreen(CanastaForeignStatisticActivity.class);
		waitUntil(() -> shows(statistic, statistic.getString(R.string.statistic_header_games, 1, 200)));
		assertTrue(shows(statistic, statistic.getString(R.string.statistic_header2, 0, 1, 100.0f)));
		ListView games = statistic.findViewById(R.id.canasta_foreign_statistic_list);
		waitUntil(() -> games.getCount() == 1);
		assertEquals(List.of("Tisch 1 - 2 Spieler", "anna", "0", "bernd", "30"), texts(games.getAdapter().getView(0, null, games), new ArrayList<>()).subList(0, 5));
	}
}
