package de.jaltavik.mobile.android.base.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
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
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;
import de.jaltavik.mobile.android.base.canasta.game.CanastaRatePlayerActivity;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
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
	public void logOffPlayers() throws Exception {
		for (DataOutputStream out : players) {
			out.close();
		}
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

	/** the cards of the own meld of aces */
	static int aces(CanastaGame game) {
		for (CardSet set : game.getOwnSets(false)) {
			if (set.getRank() == 14) {
				return set.cards.size();
			}
		}
		return 0;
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

	@Test
	public void j112_registerForATournament() throws Exception {
		CanastaDetailTournamentActivity detail = tournament(lobby(), 0);
		detail.findViewById(R.id.canasta_detail_tournament_button_join).performClick();
		waitUntil(() -> client().getTournament(1).active && client().getTournament(1).participants.size() == 1);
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
	public void j114_playDrawMeldAddDiscardAndChat() throws Exception {
		CanastaGameActivity screen = game();
		CanastaGame game = client().game;
		// taps on the talon draw the cards of the turn
		View talon = screen.findViewById(R.id.canasta_game_talon);
		Rect frame = ((CanastaTalonView) talon).getTalonFrame();
		while (game.state != 4) {
			int cards = game.ownCards.size();
			talon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, frame.centerX(), frame.centerY(), 0));
			waitUntil(() -> game.ownCards.size() > cards && game.state > 2);
		}
		// with three aces, a fourth and a five in hand: a meld of three aces, the fourth added, the five discarded
		Card[] hand = {new Card(12), new Card(25), new Card(38), new Card(51), new Card(3)};
		game.ownCards.clear();
		game.ownCards.addAll(List.of(hand));
		game.markedCards.clear();
		screen.update();
		CanastaOwnCardsView hands = screen.findViewById(R.id.canasta_game_own_cards);
		drag(screen, hand[0], hands, hands.getCardFrame(hand[0]));
		drag(screen, hand[1], hands, hands.getCardFrame(hand[1]));
		Rect above = hands.getCardFrame(hand[2]);
		above.offset(0, -hands.getHeight());
		drag(screen, hand[2], hands, above);
		waitUntil(() -> game.hasOpened && aces(game) == 3);
		drag(screen, hand[3], hands, above);
		waitUntil(() -> aces(game) == 4);
		drag(screen, hand[4], talon, ((CanastaTalonView) talon).getStackFrame());
		waitUntil(() -> game.topStackCard == hand[4] && game.state == 1);
		// bernd writes at the table
		ByteArrayOutputStream frameBytes = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(frameBytes);
		f.writeInt(game.tableId);
		f.writeInt(190);
		f.writeInt(0);
		f.writeUTF("Hallo");
		DataOutputStream bernd = players.get(0);
		bernd.writeShort(0x4149);
		bernd.writeShort(26001);
		bernd.writeUTF("CANASTA");
		bernd.writeInt(500);
		bernd.writeInt(1);
		bernd.writeShort(frameBytes.size());
		bernd.write(frameBytes.toByteArray());
		bernd.flush();
		waitUntil(() -> "Hallo".equals(game.topPlayer.avatarUrl));
		screen.chatPressed(null);
		type(screen, R.id.canasta_game_message_edit, "Hallo bernd");
		screen.sendMessage(null);
		assertEquals("", ((android.widget.TextView) screen.findViewById(R.id.canasta_game_message_edit)).getText().toString());
	}

	@Test
	public void j115_statisticsAndRating() throws Exception {
		CanastaGameActivity screen = game();
		screen.statsPressed(null);
		nextScreen(CanastaGameStatisticActivity.class);
		View rate = new View(screen);
		rate.setTag("1");
		screen.rateButtonPressed(rate);
		assertEquals("bernd", nextScreen(CanastaRatePlayerActivity.class).getIntent().getStringExtra("username"));
	}

	@Test
	public void j116_rankingsAndStatistics() throws Exception {
		bare("bernd");
		MainDrawerActivity main = lobby();
		client().requestRanking(1);
		ListView ranking = main.findViewById(R.id.canasta_ranking_list);
		waitUntil(() -> client().rankings.size() == 2);
		ranking.getAdapter().getView(1, null, ranking).performClick();
		CanastaForeignStatisticActivity statistic = nextScreen(CanastaForeignStatisticActivity.class);
		assertTrue(statistic.getIntent().hasExtra("statistic_data") || statistic.getIntent().getExtras() != null);
	}
}
