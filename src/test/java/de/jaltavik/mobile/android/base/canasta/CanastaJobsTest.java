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
	public void j114_playDrawAndChat() throws Exception {
		CanastaGameActivity screen = game();
		CanastaGame game = client().game;
		// a tap on the talon draws a card
		int cards = game.ownCards.size();
		View talon = screen.findViewById(R.id.canasta_game_talon);
		Rect frame = ((de.jaltavik.mobile.android.base.canasta.game.CanastaTalonView) talon).getTalonFrame();
		talon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, frame.centerX(), frame.centerY(), 0));
		waitUntil(() -> game.ownCards.size() == cards + 1);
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
