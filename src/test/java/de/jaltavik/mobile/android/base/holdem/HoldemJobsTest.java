package de.jaltavik.mobile.android.base.holdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;
import de.jaltavik.mobile.android.base.holdem.game.HoldemRatePlayerActivity;
import de.jaltavik.mobile.android.base.holdem.game.HoldemTableActivity;
import de.jaltavik.mobile.android.base.holdem.game.NumberedLabel;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemSliderView;
import de.jaltavik.mobile.android.base.holdem.model.TournamentData;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Jobs J117-J124: the Hold'em lobby, tournaments and a table against the stand-in server. */
public class HoldemJobsTest extends AppTestSupport {

	static final List<DataOutputStream> players = new ArrayList<>();

	/** another player on a socket, listening to HOLDEM; logged off after the test */
	static DataOutputStream bare(String name) throws Exception {
		players.add(player(name, "HOLDEM"));
		return players.get(players.size() - 1);
	}

	@After
	public void logOffPlayers() throws Exception {
		for (DataOutputStream out : players) {
			out.close();
		}
		players.clear();
	}

	static HoldemRequestHandler handler() {
		return DataManager.getInstance().holdemGame;
	}

	static MainDrawerActivity lobby(String name, String password) throws Exception {
		MainDrawerActivity main = logOn(name, password);
		clickRow(main.findViewById(R.id.left_drawer), "Spiele");
		clickRow(main.findViewById(R.id.left_drawer), "Poker");
		waitUntil(() -> main.currentFragment instanceof TournamentListFragment && handler().listening && handler().tournaments.size() >= 2);
		return main;
	}

	/** Taps the tournament of that title and state in the lobby list. */
	static HoldemTournamentDetailActivity detail(MainDrawerActivity main, String title, int state) throws Exception {
		ListView list = main.findViewById(R.id.holdem_tournament_list);
		waitUntil(() -> tournament(title, state) != null);
		int at = handler().tournaments.indexOf(tournament(title, state));
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		return nextScreen(HoldemTournamentDetailActivity.class);
	}

	static TournamentData tournament(String title, int state) {
		for (TournamentData t : handler().tournaments) {
			if (t.title.equals(title) && t.state == state) {
				return t;
			}
		}
		return null;
	}

	/** anna joins the freeroll through its screen, bernd on a socket: the table starts and shows */
	static HoldemTableActivity table(DataOutputStream[] bernd) throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		HoldemTournamentDetailActivity detail = detail(main, "Freeroll", 1);
		detail.findViewById(R.id.holdem_detail_tournament_button_join).performClick();
		waitUntil(() -> tournament("Freeroll", 1).entries.size() == 1);
		bernd[0] = bare("bernd");
		send(bernd[0], "HOLDEM", 120, tournament("Freeroll", 1).index);
		return nextScreen(HoldemTableActivity.class);
	}

	static HoldemGameState game() {
		return handler().games.values().iterator().next();
	}

	@Test
	public void j117_openTheLobby() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		assertTrue(texts(main.findViewById(R.id.holdem_tournament_list), new ArrayList<>()).contains("Turnier 500"));
	}

	@Test
	public void j118_joinAndLeaveATournament() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		HoldemTournamentDetailActivity detail = detail(main, "Freeroll", 1);
		detail.findViewById(R.id.holdem_detail_tournament_button_join).performClick();
		waitUntil(() -> detail.findViewById(R.id.holdem_detail_tournament_button_leave).isShown());
		assertTrue(shows(detail, "anna"));
		detail.findViewById(R.id.holdem_detail_tournament_button_leave).performClick();
		waitUntil(() -> detail.findViewById(R.id.holdem_detail_tournament_button_join).isShown() && !shows(detail, "anna"));
	}

	@Test
	public void stakeWithoutMembershipShowsTheAdvantages() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		detail(main, "Turnier 500", 1).findViewById(R.id.holdem_detail_tournament_button_join).performClick();
		nextScreen(AdvantagesActivity.class);
	}

	@Test
	public void j119_watchARunningTable() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		int freeroll = tournament("Freeroll", 1).index;
		for (String name : new String[] { "bernd", "clara" }) {
			send(bare(name), "HOLDEM", 120, freeroll);
		}
		detail(main, "Freeroll", 2).findViewById(R.id.holdem_detail_tournament_button_watch).performClick();
		nextScreen(HoldemTableActivity.class);
		// bernd and clara register on two connections, so either may be seated first
		waitUntil(() -> game().players.size() == 2 && game().players.stream().anyMatch(p -> p.playerName.equals("bernd"))
				&& game().players.stream().anyMatch(p -> p.playerName.equals("clara")));
	}

	@Test
	public void j120_goToMyGameTable() throws Exception {
		HoldemTableActivity table = table(new DataOutputStream[1]);
		table.finish();
		MainDrawerActivity main = DataManager.getInstance().mainDrawer;
		detail(main, "Freeroll", 2).findViewById(R.id.holdem_detail_tournament_button_to_game_table).performClick();
		// back on the lobby, which opens the table
		main.holdemFragment.onResume();
		nextScreen(HoldemTableActivity.class);
	}

	@Test
	public void j121_playAHand() throws Exception {
		DataOutputStream[] bernd = new DataOutputStream[1];
		HoldemTableActivity table = table(bernd);
		HoldemGameState game = game();
		// anna deals, has the small blind and acts first: a bet of the minimum raise
		waitUntil(() -> game.showBetControls && game.myHoleCards.isEmpty() && game.amountToCall == 10);
		table.findViewById(R.id.holdem_game_console_select_min_button).performClick();
		table.findViewById(R.id.holdem_game_console_bet_button).performClick();
		waitUntil(() -> game.players.get(0).buyIn == 960);
		// bernd folds: anna wins the pot and the next hand is dealt
		send(bernd[0], "HOLDEM", 140, handler().games.keys().nextElement(), 150);
		waitUntil(() -> game.hasMultipleRounds);
		table.findViewById(R.id.holdem_game_button_chat).performClick();
		type(table, R.id.holdem_game_message_edit, "gut gespielt");
		table.sendMessage(null);
		waitUntil(() -> {
			for (NumberedLabel l : game.chatMessages) {
				if (l.label.equals("gut gespielt")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void betRangeSliderStepAndPresets() throws Exception {
		HoldemTableActivity table = table(new DataOutputStream[1]);
		HoldemGameState game = game();
		waitUntil(() -> game.showBetControls && game.amountToCall == 10);
		// call 10 + raise 20, up to the stack of 990, in steps of the big blind
		assertEquals(30, game.sliderMin);
		assertEquals(990, game.sliderMax);
		assertEquals(20, game.sliderStep);
		HoldemSliderView slider = table.findViewById(R.id.holdem_game_slider);
		int[] ids = { R.id.holdem_game_console_select_2bb_button, R.id.holdem_game_console_select_3bb_button,
				R.id.holdem_game_console_select_pot_button, R.id.holdem_game_console_select_half_pot_button,
				R.id.holdem_game_console_select_allin_button };
		// the pot is 30; half of it is under the minimum and raised to it
		int[] values = { 50, 70, 40, 30, 990 };
		for (int k = 0; k < ids.length; k++) {
			table.findViewById(ids[k]).performClick();
			assertEquals(values[k], slider.value);
		}
	}

	@Test
	public void j122_rateAPlayerOrOpenTheirCard() throws Exception {
		HoldemTableActivity table = table(new DataOutputStream[1]);
		HoldemGameState game = game();
		waitUntil(() -> game.players.size() == 2);
		game.showVK(game.players.get(1));
		assertEquals("bernd", nextScreen(ReadCardActivity.class).getIntent().getStringExtra("username"));
		game.isSittingOut = true;
		game.seatedPlayers.add(game.players.get(1));
		android.content.Intent rate = new android.content.Intent(table, HoldemRatePlayerActivity.class).putExtra("username", "bernd");
		HoldemRatePlayerActivity screen = (HoldemRatePlayerActivity) open(rate);
		assertTrue(shows(screen, screen.getString(R.string.rate_player, "bernd")));
	}

	/** clara tops the ranking; anna played the freeroll: her own row opens her statistic with it */
	@Test
	public void j123_rankingsAndStatistics() throws Exception {
		bare("clara");
		table(new DataOutputStream[1]).finish();
		ListView ranking = DataManager.getInstance().mainDrawer.findViewById(R.id.holdem_ranking_list);
		waitUntil(() -> handler().topRanking.get(1) != null && ranking.getCount() > 0);
		ranking.getAdapter().getView(0, null, ranking).performClick();
		ListView list = nextScreen(HoldemForeignStatisticActivity.class).findViewById(R.id.holdem_foreign_statistic_list);
		waitUntil(() -> list.getCount() == 1);
	}

	@Test
	public void j124_thePlayersOfATournament() throws Exception {
		MainDrawerActivity main = lobby("anna", "anna1");
		send(bare("bernd"), "HOLDEM", 120, tournament("Freeroll", 1).index);
		HoldemTournamentDetailActivity detail = detail(main, "Freeroll", 1);
		waitUntil(() -> shows(detail, "bernd"));
		clickText(detail, "bernd");
		assertEquals("bernd", nextScreen(ReadCardActivity.class).getIntent().getStringExtra("username"));
	}
}
