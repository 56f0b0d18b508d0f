package de.jaltavik.mobile.android.base.skat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs J97-J108: the Skat lobby, tables, tournaments, game and statistics against the stand-in server. */
public class SkatJobsTest extends AppTestSupport {

	static final List<Socket> players = new ArrayList<>();
	/** what each player's socket received */
	static final Map<String, ByteArrayOutputStream> received = new HashMap<>();

	@After
	public void logOffPlayers() throws Exception {
		for (Socket socket : players) {
			socket.close();
		}
		players.clear();
		received.clear();
	}

	/** Another player on a bare socket (its input kept in received), logged on to the SKAT service. */
	static DataOutputStream player(String name) throws Exception {
		Socket socket = new Socket("chatserver.example", 6152);
		players.add(socket);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		received.put(name, got);
		Thread reader = new Thread(() -> {
			try {
				socket.getInputStream().transferTo(got);
			} catch (IOException e) {
				// closed with the test's server
			}
		});
		reader.setDaemon(true);
		reader.start();
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeShort(0x4149);
		out.writeShort(10000);
		out.writeUTF(name);
		out.writeUTF(name + "1");
		out.writeUTF("de");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1);
		skat(out, 100, 0);
		return out;
	}

	/** SKAT service request (26001) with int fields. */
	static void skat(DataOutputStream out, int cmd, int channel, int... values) throws Exception {
		out.writeShort(0x4149);
		out.writeShort(26001);
		out.writeUTF("SKAT");
		out.writeInt(cmd);
		out.writeInt(channel);
		out.writeShort(values.length * 4);
		for (int v : values) {
			out.writeInt(v);
		}
		out.flush();
	}

	static MainDrawerActivity lobby(String name, String password) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		clickRow(main.findViewById(R.id.left_drawer), "Spiele");
		clickRow(main.findViewById(R.id.left_drawer), "Skat");
		waitUntil(() -> main.currentFragment instanceof SkatTableListFragment && DataManager.getInstance().skatGame.isJoining());
		return main;
	}

	static boolean lists(Activity screen, int list, String text) {
		return texts(screen.findViewById(list), new ArrayList<>()).contains(text);
	}

	/** anna (an inhabitant) opens a free table from the lobby; her client once the table is listed */
	static SkatManager openTable(MainDrawerActivity main) throws Exception {
		main.findViewById(R.id.skat_open_table_button).performClick();
		clickText(nextScreen(SkatOpenTableActivity.class), "Öffnen");
		SkatManager manager = DataManager.getInstance().skatGame;
		waitUntil(() -> lists(main, R.id.skat_table_list, "anna") && manager.currentTable != null);
		return manager;
	}

	/** Another player knocks at the table: the dialog the owner is asked in */
	static AlertDialog knock(String name, int table) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		skat(player(name), 701, table);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** anna is seated automatically, bernd and clara are too: the game screen once the cards are dealt */
	static SkatGameActivity game() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		main.findViewById(R.id.skat_open_table_button).performClick();
		clickText(nextScreen(SkatOpenTableActivity.class), "Automatisch");
		waitUntil(() -> lists(main, R.id.skat_table_list, "anna"));
		for (String name : new String[] { "bernd", "clara" }) {
			skat(player(name), 10, 200, -1);
		}
		SkatGameActivity screen = nextScreen(SkatGameActivity.class);
		waitUntil(() -> DataManager.getInstance().skatGame.skatGame.hand.size() == 10);
		return screen;
	}

	@Test
	public void j97_openTheLobby() throws Exception {
		skat(player("bernd"), 700, 0);
		MainDrawerActivity main = lobby("anna", "anna1");
		waitUntil(() -> lists(main, R.id.skat_table_list, "bernd"));
		assertTrue(lists(main, R.id.skat_ranking_list, "1. anna"));
	}

	@Test
	public void j98_openATable() throws Exception {
		MainDrawerActivity main = lobby("clara", "clara1");
		main.findViewById(R.id.skat_open_table_button).performClick();
		clickText(nextScreen(SkatOpenTableActivity.class), "Öffnen");
		// not an inhabitant: the advantages screen
		nextScreen(AdvantagesActivity.class);
	}

	@Test
	public void j100_knockAndBeLetIn() throws Exception {
		DataOutputStream bernd = player("bernd");
		skat(bernd, 700, 0);
		MainDrawerActivity main = lobby("anna", "anna1");
		waitUntil(() -> lists(main, R.id.skat_table_list, "bernd"));
		clickRow(main.findViewById(R.id.skat_table_list), "bernd");
		SkatDetailTableActivity detail = nextScreen(SkatDetailTableActivity.class);
		detail.join(null);
		SkatManager manager = DataManager.getInstance().skatGame;
		waitUntil(() -> manager.isSeated());
		skat(bernd, 702, DataManager.getInstance().ownUserId);
		waitUntil(() -> manager.isClosing());
	}

	@Test
	public void j104_playAGame() throws Exception {
		server.makeInhabitant("anna");
		SkatManager manager = openTable(lobby("anna", "anna1"));
		int table = manager.currentTable.id;
		for (int seat = 1; seat < 3; seat++) {
			knock(seat == 1 ? "bernd" : "clara", table).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			int taken = seat;
			// the next knock only after the server has seated this one (it takes one knock at a time)
			waitUntil(() -> manager.currentTable.seats[taken] != null || manager.skatGame != null);
		}
		nextScreen(SkatGameActivity.class);
		waitUntil(() -> manager.skatGame.hand.size() == 10);
	}

	@Test
	public void j99_beSeatedAutomatically() throws Exception {
		game();
	}

	@Test
	public void j101_closeMyTable() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = lobby("anna", "anna1");
		SkatManager manager = openTable(main);
		clickRow(main.findViewById(R.id.skat_table_list), "anna");
		clickText(nextScreen(SkatDetailTableActivity.class), "Schließen");
		waitUntil(() -> manager.isJoining() && !lists(main, R.id.skat_table_list, "anna"));
	}

	@Test
	public void j102_refuseAKnock() throws Exception {
		server.makeInhabitant("anna");
		SkatManager manager = openTable(lobby("anna", "anna1"));
		int table = manager.currentTable.id;
		knock("bernd", table).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> received.get("bernd").toString(StandardCharsets.ISO_8859_1).contains("anna hat abgelehnt."));
		assertEquals(null, manager.currentTable.seats[1]);
	}

	@Test
	public void j103_registerForATournament() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		waitUntil(() -> shows(main, "Teilnehmen"));
		clickText(main, "Teilnehmen");
		SkatDetailTournamentActivity detail = nextScreen(SkatDetailTournamentActivity.class);
		detail.join(null);
		waitUntil(() -> shows(detail, " 1. " + detail.getString(R.string.place) + "       anna"));
	}

	@Test
	public void j105_viewTheScoreSheet() throws Exception {
		game().statsPressed(null);
		// no round is settled by the stand-in: the sheet's blank line
		assertEquals(1, nextScreen(SkatInGameStatisticActivity.class).getListAdapter().getCount());
	}

	@Test
	public void j106_rateACoPlayer() throws Exception {
		game().findViewById(R.id.skatgame_rateplayer0).performClick();
		SkatRatePlayerActivity rate = nextScreen(SkatRatePlayerActivity.class);
		rate.findViewById(R.id.skat_rate_player_select0).performClick();
		clickText(rate, "Bricht Spiele ab");
		clickText(rate, "Bewerten");
		String rated = DataManager.getInstance().skatGame.skatGame.leftPlayer.name;
		waitUntil(() -> server.ratings(rated).equals(Arrays.asList("anna -1 Bricht Spiele ab")));
	}

	@Test
	public void j107_ignoreACoPlayerAndViewTheirCard() throws Exception {
		SkatGameActivity game = game();
		game.findViewById(R.id.skatgame_leftplayer_ignore_button).performClick();
		assertTrue(DataManager.getInstance().isIgnored(DataManager.getInstance().skatGame.skatGame.leftPlayer.name));
		game.findViewById(R.id.skatgame_leftplayer_name).performClick();
		nextScreen(ReadCardActivity.class);
	}

	@Test
	public void j108_viewAPlayersStatistic() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		waitUntil(() -> shows(main, "1. anna"));
		clickText(main, "1. anna");
		SkatForeignStatisticActivity statistic = nextScreen(SkatForeignStatisticActivity.class);
		SkatManager manager = DataManager.getInstance().skatGame;
		waitUntil(() -> manager.foreignStatisticView == null
				&& shows(statistic, statistic.getString(R.string.statistic_header_games, manager.foreignStatistics.size(), 200)));
	}
}
