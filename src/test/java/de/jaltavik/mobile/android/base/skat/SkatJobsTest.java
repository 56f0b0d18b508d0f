package de.jaltavik.mobile.android.base.skat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.LogonActivity;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.MessagingJobsTest;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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

	/** what each player's socket received */
	static final Map<String, ByteArrayOutputStream> received = new HashMap<>();
	static final Map<String, DataOutputStream> outs = new HashMap<>();

	@After
	public void forgetPlayers() throws Exception {
		received.clear();
		outs.clear();
	}

	/** Another player on a bare socket (its input kept in received), logged on to the SKAT service. */
	static DataOutputStream player(String name) throws Exception {
		Socket socket = new Socket("chatserver.example", 6152);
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
		DataOutputStream out = bare(socket, name, name + "1");
		skat(out, 100, 0);
		outs.put(name, out);
		return out;
	}

	/** The SKAT packets cmd a player's socket received so far, each as its data. */
	static List<DataInputStream> got(String name, int cmd) {
		List<DataInputStream> l = new ArrayList<>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(received.get(name).toByteArray()));
		try {
			while (in.available() > 0) {
				in.readShort();
				int type = in.readShort();
				in.readShort();
				byte[] frame = new byte[in.readInt() - 10];
				in.readFully(frame);
				DataInputStream f = new DataInputStream(new ByteArrayInputStream(frame));
				if (type == 26004 && f.readUTF().equals("SKAT") && varint(f) == cmd) {
					varint(f);
					f.readShort();
					l.add(f);
				}
			}
		} catch (IOException e) {
			// a frame still arriving
		}
		return l;
	}

	static int varint(DataInputStream in) throws IOException {
		int x = 0;
		for (int b = 0x80; b >= 0x80; x = x << 7 | b & 0x7f) {
			b = in.readUnsignedByte();
		}
		return x;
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
		return lobby(logOn(name, password));
	}

	static MainDrawerActivity lobby(MainDrawerActivity main) throws Exception {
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
		skat(player("bernd"), 10, 200, -1);
		// clara after bernd is seated: the seats (and who is asked to bid first) in a known order
		waitUntil(() -> lists(main, R.id.skat_table_list, "anna, bernd"));
		skat(player("clara"), 10, 200, -1);
		SkatGameActivity screen = nextScreen(SkatGameActivity.class);
		waitUntil(() -> DataManager.getInstance().skatGame.skatGame.hand.size() == 10);
		return screen;
	}

	/** bernd and clara pass when asked, anna takes the bid she is asked with the panel's shown yes, then plays hand or takes up the skat */
	static SkatGameActivity declare(SkatGameActivity game, String handOrSkat) throws Exception {
		for (String name : new String[] { "bernd", "clara" }) {
			waitUntil(() -> got(name, 397).size() == 1);
			skat(outs.get(name), 10, 397, 18, 0);
		}
		View yes = game.findViewById(R.id.skatgame_reiz_greenbutton);
		waitUntil(yes::isShown);
		yes.performClick();
		choose(game, handOrSkat);
		return game;
	}

	/** a button of the request row: clicked once it shows */
	static void choose(SkatGameActivity game, String text) {
		waitUntil(() -> shows(game, text));
		clickText(game, text);
	}

	/** the other players' dealt cards, to play in turn */
	static List<Integer> dealt(String name) throws Exception {
		DataInputStream in = got(name, 396).get(0);
		List<Integer> cards = new ArrayList<>();
		for (int n = in.readInt(); n > 0; n--) {
			cards.add(in.readInt());
		}
		return cards;
	}

	/** anna plays the first own card the app lets her play */
	static void play(SkatGameActivity game) {
		ViewGroup cards = (ViewGroup) game.findViewById(R.id.skatgame_owncard0).getParent();
		for (int i = 0; ; i++) {
			View card = cards.getChildAt(i);
			if (card.getTag() instanceof Integer && card.isShown() && DataManager.getInstance().skatGame.skatGame.canPlayCard((Integer) card.getTag())) {
				drag(game, card, game.findViewById(R.id.skatgame_currentstich_placeholder));
				return;
			}
		}
	}

	/** a shown control: clicked once it shows */
	static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		waitUntil(view::isShown);
		view.performClick();
	}

	/** drags an own card (touched at its uncovered left edge) onto a place, as a finger does */
	static void drag(SkatGameActivity game, View card, View place) {
		waitUntil(() -> place.isShown() && !place.isLayoutRequested() && !card.isLayoutRequested());
		int[] from = new int[2], to = new int[2];
		card.getLocationInWindow(from);
		place.getLocationInWindow(to);
		float x = to[0] + place.getWidth() / 2f, y = to[1] + place.getHeight() / 2f;
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0] + 4, from[1] + card.getHeight() / 2f, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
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
		clickText(detail, "Beitreten");
		SkatManager manager = DataManager.getInstance().skatGame;
		// bernd lets her in once her knock has reached him
		waitUntil(() -> manager.isSeated() && !got("bernd", 701).isEmpty());
		skat(bernd, 702, DataManager.getInstance().ownUserId);
		waitUntil(() -> manager.isClosing());
		// the owner closes his table while she sits there: her table screen closes, she may join another
		skat(bernd, 706, 0);
		waitUntil(() -> detail.isFinishing() && manager.isJoining() && !lists(main, R.id.skat_table_list, "bernd"));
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
		SkatGameActivity game = nextScreen(SkatGameActivity.class);
		waitUntil(() -> manager.skatGame.hand.size() == 10);
		// the bid anna answered reaches the others; she takes up the skat from the request row
		declare(game, "Skat aufnehmen");
		waitUntil(() -> got("bernd", 399).size() == 3 && manager.skatGame.hand.size() == 12);
		DataInputStream bid = got("bernd", 399).get(2);
		int anna = DataManager.getInstance().ownUserId;
		assertEquals(anna + " 18", bid.readInt() + " " + bid.readUTF());
		// she puts two cards into the skat, then chooses grand from the games offered: announced to all
		drag(game, game.findViewById(R.id.skatgame_owncard0), game.findViewById(R.id.skatgame_select_skat_leftcard));
		drag(game, game.findViewById(R.id.skatgame_owncard1), game.findViewById(R.id.skatgame_select_skat_rightcard));
		choose(game, "Grand");
		waitUntil(() -> got("clara", 418).size() == 1 && shows(game, "Grand"));
		DataInputStream announced = got("clara", 418).get(0);
		assertEquals(anna + " 5 Grand", announced.readInt() + " " + announced.readInt() + " " + announced.readUTF());
		// she leads, bernd and clara follow with a dealt card: the others see hers, and the trick goes to the highest
		// jack, else the highest card of the suit led, and moves to the taker's last trick
		View card = game.findViewById(R.id.skatgame_owncard5);
		int[] trick = { (Integer) card.getTag(), dealt("bernd").get(0), dealt("clara").get(0) };
		drag(game, card, game.findViewById(R.id.skatgame_currentstich_placeholder));
		waitUntil(() -> got("bernd", 412).size() == 1);
		DataInputStream relayed = got("bernd", 416).get(0);
		assertEquals(anna + " " + trick[0], relayed.readInt() + " " + relayed.readInt());
		skat(outs.get("bernd"), 10, 412, trick[1], 0);
		waitUntil(() -> got("clara", 412).size() == 1);
		skat(outs.get("clara"), 10, 412, trick[2], 0);
		int taker = 0;
		for (int k = 1; k < 3; k++) {
			taker = strength(trick[k], trick[0]) > strength(trick[taker], trick[0]) ? k : taker;
		}
		int[] places = { R.id.skatgame_centerplayer_laststichlayout, R.id.skatgame_leftplayer_laststichlayout, R.id.skatgame_rightplayer_laststichlayout };
		View taken = game.findViewById(places[taker]);
		waitUntil(taken::isShown);
		assertTrue(!game.findViewById(R.id.skatgame_currentstich0).isShown() && !game.findViewById(R.id.skatgame_currentstich2).isShown());
	}

	/** a card's strength in grand, in a trick led by lead: the jacks (rank 3) by suit, then the suit led by rank */
	static int strength(int card, int lead) {
		return card % 8 == 3 ? 10 + card / 8 : card / 8 == lead / 8 && lead % 8 != 3 ? card % 8 : -1;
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
		AlertDialog dialog = knock("bernd", table);
		assertEquals("bernd klopft an deinem Tisch an. Hereinlassen?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> received.get("bernd").toString(StandardCharsets.ISO_8859_1).contains("anna hat abgelehnt."));
		assertEquals(null, manager.currentTable.seats[1]);
	}

	/** clara, ignored in a dialog, knocks in anna's next session: refused without asking */
	@Test
	public void j102_refuseAKnockFromAnIgnoredUser() throws Exception {
		server.makeInhabitant("anna");
		MainDrawerActivity main = MessagingJobsTest.inbox("anna", "anna1", "clara", 1, "Hallo Anna");
		MessagingJobsTest.dialog(main).findViewById(R.id.dialog_ignore_button).performClick();
		waitUntil(() -> server.ignores("anna", "clara"));
		clickRow(main.findViewById(R.id.left_drawer), "Abmelden");
		Activity logon = nextScreen(LogonActivity.class);
		enter(logon, "anna", "anna1");
		logon.findViewById(R.id.buttonLogon).performClick();
		SkatManager manager = openTable(lobby(nextScreen(MainDrawerActivity.class)));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		skat(player("clara"), 701, manager.currentTable.id);
		waitUntil(() -> received.get("clara").toString(StandardCharsets.ISO_8859_1).contains("anna hat abgelehnt."));
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void j103_registerForATournament() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		waitUntil(() -> shows(main, "Teilnehmen"));
		clickText(main, "Teilnehmen");
		SkatDetailTournamentActivity detail = nextScreen(SkatDetailTournamentActivity.class);
		clickText(detail, "Beitreten");
		waitUntil(() -> shows(detail, " 1. " + detail.getString(R.string.place) + "       anna"));
	}

	@Test
	public void j105_viewTheScoreSheet() throws Exception {
		// anna plays hand and chooses clubs from the request rows; she plays the cards the app lets her, bernd and clara
		// their dealt cards in turn
		SkatGameActivity game = declare(game(), "Hand spielen");
		choose(game, "Kreuz");
		SkatGame state = DataManager.getInstance().skatGame.skatGame;
		Map<String, List<Integer>> hands = Map.of("bernd", dealt("bernd"), "clara", dealt("clara"));
		while (!state.hand.isEmpty() || !hands.get("bernd").isEmpty() || !hands.get("clara").isEmpty()) {
			String[] next = new String[1];
			waitUntil(() -> (next[0] = state.stichPlaceholderActive ? "anna" : got("bernd", 412).size() + hands.get("bernd").size() > 10 ? "bernd"
					: got("clara", 412).size() + hands.get("clara").size() > 10 ? "clara" : null) != null);
			if (next[0].equals("anna")) {
				play(game);
			} else {
				skat(outs.get(next[0]), 10, 412, hands.get(next[0]).remove(0), 0);
			}
		}
		// the result shows her card points with the skat and the opponents', together all 120; her points > 60 win
		// the round, and the sheet counts it by her bid
		waitUntil(() -> state.resultVisible && state.gameScores.size() == 1);
		TextView title = game.findViewById(R.id.skatgame_result_header), left = game.findViewById(R.id.skatgame_result_leftrow);
		int points = Integer.parseInt(left.getText().toString().replaceAll("\\D", ""));
		int others = Integer.parseInt(((TextView) game.findViewById(R.id.skatgame_result_rightrow)).getText().toString().replaceAll("\\D", ""));
		assertEquals(120, points + others);
		assertEquals("anna " + (points > 60 ? "gewinnt" : "verliert") + " Kreuz Hand", title.getText().toString());
		assertTrue(title.isShown() && left.isShown());
		clickText(game, "Statistik");
		SkatInGameStatisticActivity sheet = nextScreen(SkatInGameStatisticActivity.class);
		assertEquals(2, sheet.getListAdapter().getCount());
		assertTrue(texts(sheet.getListView(), new ArrayList<>()).contains(points > 60 ? "18" : "-18"));
		// the next deal follows the first: bernd has forehand, and clara is asked the first bid
		waitUntil(() -> got("clara", 397).size() == 2 && got("bernd", 397).size() == 1);
	}

	@Test
	public void j104_throwInAGame() throws Exception {
		// anna throws her game in with the button shown once she holds the skat: the round on the sheet is lost by her bid
		SkatGameActivity game = declare(game(), "Skat aufnehmen");
		click(game, R.id.skatgame_singleplayer_button_throwcards);
		waitUntil(() -> DataManager.getInstance().skatGame.skatGame.hand.size() == 10);
		clickText(game, "Statistik");
		SkatInGameStatisticActivity sheet = nextScreen(SkatInGameStatisticActivity.class);
		assertTrue(texts(sheet.getListView(), new ArrayList<>()).contains("-18"));
	}

	@Test
	public void j106_rateACoPlayer() throws Exception {
		// anna asks for the game with the button shown once she holds the skat, both opponents give it away: the
		// round is won and the rating shows
		SkatGameActivity game = declare(game(), "Skat aufnehmen");
		click(game, R.id.skatgame_singleplayer_button_schenken);
		for (String name : new String[] { "bernd", "clara" }) {
			waitUntil(() -> got(name, 427).size() == 1);
			skat(outs.get(name), 427, 0);
		}
		click(game, R.id.skatgame_rateplayer0);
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
		// three players at the automatic table: the one asked bids, asks for the game and both others give it away
		for (String name : new String[] { "bernd", "clara", "dora" }) {
			skat(player(name), 10, 200, -1);
		}
		waitUntil(() -> got("bernd", 397).size() + got("clara", 397).size() + got("dora", 397).size() == 1);
		String declarer = got("bernd", 397).size() == 1 ? "bernd" : got("clara", 397).size() == 1 ? "clara" : "dora";
		skat(outs.get(declarer), 10, 397, 18, 1);
		// he takes up the skat from the request row (button 1), then asks for the game
		skat(outs.get(declarer), 10, 405, 0, 1);
		waitUntil(() -> got(declarer, 435).size() == 1);
		skat(outs.get(declarer), 433, 0);
		for (String name : new String[] { "bernd", "clara", "dora" }) {
			if (!name.equals(declarer)) {
				waitUntil(() -> got(name, 427).size() == 1);
				skat(outs.get(name), 427, 0);
			}
		}
		waitUntil(() -> got(declarer, 135).size() == 1);
		// the ranking leads with the declarer's points; his statistic shows the game won and the game's sheet its round
		MainDrawerActivity main = lobby("anna", "anna1");
		waitUntil(() -> shows(main, "1. " + declarer) && shows(main, "\u00F8 18"));
		clickText(main, "1. " + declarer);
		SkatForeignStatisticActivity statistic = nextScreen(SkatForeignStatisticActivity.class);
		waitUntil(() -> shows(statistic, statistic.getString(R.string.statistic_header2, 0, 1, 100f)));
		clickText(statistic, declarer);
		SkatInGameStatisticActivity sheet = nextScreen(SkatInGameStatisticActivity.class);
		waitUntil(() -> texts(sheet.getListView(), new ArrayList<>()).contains("18"));
	}
}
