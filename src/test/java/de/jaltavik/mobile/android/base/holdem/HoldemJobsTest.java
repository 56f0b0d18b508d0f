package de.jaltavik.mobile.android.base.holdem;

import static de.jaltavik.mobile.android.base.phoenix.knobel.KnobelJobsTest.assertInWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.advantages.AdvantagesActivity;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;
import de.jaltavik.mobile.android.base.holdem.game.HoldemRatePlayerActivity;
import de.jaltavik.mobile.android.base.holdem.game.HoldemTableActivity;
import de.jaltavik.mobile.android.base.holdem.game.NumberedLabel;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemGameView;
import de.jaltavik.mobile.android.base.holdem.game.views.HoldemSliderView;
import de.jaltavik.mobile.android.base.holdem.model.TournamentData;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Jobs J117-J124: the Hold'em lobby, tournaments and a table against the stand-in server. */
public class HoldemJobsTest extends AppTestSupport {

	/** another player on a socket, listening to HOLDEM; logged off after the test */
	static DataOutputStream bare(String name) throws Exception {
		return player(name, "HOLDEM");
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

	static int tableKey() {
		return handler().games.keys().nextElement();
	}

	/** A finger on the seat the table view draws for that place. */
	static void tapSeat(HoldemTableActivity table, int place) throws Exception {
		HoldemGameView view = table.findViewById(R.id.holdemgame_gameView);
		Field seats = HoldemGameView.class.getDeclaredField("seatRects");
		seats.setAccessible(true);
		Rect seat = ((Rect[]) seats.get(view))[place];
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seat.centerX(), seat.centerY(), 0));
	}

	/** A finger on the middle of the view, through the window: the view on top there gets it. */
	static void tap(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
		}
	}

	static boolean logged(HoldemGameState game, String line) {
		return game.chatMessages.stream().anyMatch(l -> l.label.equals(line));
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
		waitUntil(() -> detail.findViewById(R.id.holdem_detail_tournament_button_leave).isShown() && shows(detail, "anna"));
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
		clickText(table, "Schließen");
		HoldemTournamentDetailActivity detail = detail(backToLobby(table), "Freeroll", 2);
		detail.findViewById(R.id.holdem_detail_tournament_button_to_game_table).performClick();
		// back on the lobby, which opens the table
		backToLobby(detail);
		nextScreen(HoldemTableActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j121_playAHand() throws Exception {
		DataOutputStream[] bernd = new DataOutputStream[1];
		HoldemTableActivity table = table(bernd);
		HoldemGameState game = game();
		// anna deals, has the small blind and acts first: a bet of the minimum raise
		waitUntil(() -> game.showBetControls && game.myHoleCards.isEmpty() && game.amountToCall == 10);
		// the header: the blinds, the time until they double (ten minutes a level), the blinds then
		String time = ((TextView) table.findViewById(R.id.holdem_game_current_limit_duration)).getText().toString();
		assertEquals("10 / 20", ((TextView) table.findViewById(R.id.holdem_game_current_limit)).getText().toString());
		assertTrue(time, time.matches("(9|10):\\d\\d"));
		assertEquals("20 / 40", ((TextView) table.findViewById(R.id.holdem_game_next_limit)).getText().toString());
		table.findViewById(R.id.holdem_game_console_select_min_button).performClick();
		table.findViewById(R.id.holdem_game_console_bet_button).performClick();
		waitUntil(() -> game.players.get(0).buyIn == 960);
		// bernd calls: the flop, the pot and the bet lines show (in the host's language)
		send(bernd[0], "HOLDEM", 140, tableKey(), 140, 20);
		waitUntil(() -> game.boardCards.size() == 3 && game.potAmounts[0] == 80 && logged(game, "Flop") && logged(game, "anna bets 30"));
		// bernd folds: anna wins the pot and the next hand is dealt; bernd calls, and in anna's turn a tap on
		// "Letzte Hand" (not under the bet presets) shows the last hand's log
		send(bernd[0], "HOLDEM", 140, tableKey(), 150);
		waitUntil(() -> game.hasMultipleRounds && !game.showBetControls);
		send(bernd[0], "HOLDEM", 140, tableKey(), 140, 10);
		waitUntil(() -> game.showBetControls && table.findViewById(R.id.holdem_game_console_layout).isShown());
		// the top bar's shown controls and the blinds lie within the window, each as wide as its text
		for (int id : new int[] { R.id.holdem_game_last_hand_button, R.id.holdem_game_next_limit }) {
			ViewGroup row = (ViewGroup) table.findViewById(id).getParent();
			for (int i = 0; i < row.getChildCount(); i++) {
				View v = row.getChildAt(i);
				if (v.isShown()) {
					assertInWindow(v);
					String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
					assertTrue(text, !(v instanceof TextView) || v.getWidth() >= ((TextView) v).getPaint().measureText(text) + v.getPaddingLeft() + v.getPaddingRight());
				}
			}
		}
		tap(table, table.findViewById(R.id.holdem_game_last_hand_button));
		waitUntil(() -> texts(table.findViewById(R.id.holdem_game_last_hand_view), new ArrayList<>()).contains("bernd called."));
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
	public void j121_sitOutAndComeBack() throws Exception {
		HoldemTableActivity table = table(new DataOutputStream[1]);
		HoldemGameState game = game();
		waitUntil(() -> game.showBetControls);
		// the third setting sits anna out: her hand is folded, "I'm back" brings her back
		table.findViewById(R.id.holdem_game_settings_button).performClick();
		View settings = table.findViewById(R.id.holdem_game_settings_view);
		settings.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, settings.getWidth() / 2, settings.getHeight() * 5 / 6, 0));
		View back = table.findViewById(R.id.holdem_game_i_am_back_button);
		waitUntil(() -> back.isShown() && logged(game, "anna folded."));
		back.performClick();
		waitUntil(() -> !back.isShown() && game.players.get(0).active);
	}

	@Test
	public void j122_rateAPlayerOrOpenTheirCard() throws Exception {
		// anna, an inhabitant with credits, plays the price tournament against bernd
		server.makeInhabitant("anna");
		MainDrawerActivity main = lobby("anna", "anna1");
		server.balance("anna", 500);
		waitUntil(() -> DataManager.getInstance().unreadSystemCount == 500);
		// the entry fee of 5,00 Cr is booked when she registers
		detail(main, "Turnier 500", 1).findViewById(R.id.holdem_detail_tournament_button_join).performClick();
		waitUntil(() -> tournament("Turnier 500", 1).entries.size() == 1 && DataManager.getInstance().unreadSystemCount == 0);
		DataOutputStream bernd = bare("bernd");
		// bernd's empty balance is refused; his next registration, for the freeroll, shows that the server has read it
		send(bernd, "HOLDEM", 120, tournament("Turnier 500", 1).index);
		send(bernd, "HOLDEM", 120, tournament("Freeroll", 1).index);
		waitUntil(() -> tournament("Freeroll", 1).entries.size() == 1);
		assertEquals(1, tournament("Turnier 500", 1).entries.size());
		server.balance("bernd", 500);
		send(bernd, "HOLDEM", 120, tournament("Turnier 500", 1).index);
		HoldemTableActivity table = nextScreen(HoldemTableActivity.class);
		HoldemGameState game = game();
		waitUntil(() -> game.showBetControls);
		// a tap on bernd's seat opens his card
		tapSeat(table, 1);
		assertEquals("bernd", nextScreen(ReadCardActivity.class).getIntent().getStringExtra("username"));
		// anna goes all in, bernd calls; at the showdown anna mucks, bernd shows: anna is out, second
		table.findViewById(R.id.holdem_game_console_select_allin_button).performClick();
		table.findViewById(R.id.holdem_game_console_bet_button).performClick();
		waitUntil(() -> game.players.get(0).buyIn == 0);
		send(bernd, "HOLDEM", 140, tableKey(), 140, 980);
		View muck = table.findViewById(R.id.holdem_game_muck_cards_button);
		waitUntil(muck::isShown);
		muck.performClick();
		send(bernd, "HOLDEM", 140, tableKey(), 310, 0);
		waitUntil(() -> table.findViewById(R.id.holdem_game_leave_table_button).isShown() && game.myPlace == 2);
		// the second prize, 3,00 Cr, is booked to her
		waitUntil(() -> DataManager.getInstance().unreadSystemCount == 300);
		// out of the tournament, she sits out: a tap on bernd's seat rates him
		tapSeat(table, 1);
		HoldemRatePlayerActivity rate = nextScreen(HoldemRatePlayerActivity.class);
		assertTrue(shows(rate, rate.getString(R.string.rate_player, "bernd")));
	}

	/** anna folds, bernd wins the blinds (pot 30): he tops the ranking by chips won, anna's own line above it reads her place; her row opens her statistic, the freeroll of today */
	@Test
	public void j123_rankingsAndStatistics() throws Exception {
		DataOutputStream[] bernd = new DataOutputStream[1];
		HoldemTableActivity table = table(bernd);
		waitUntil(() -> game().showBetControls);
		table.findViewById(R.id.holdem_game_console_fold_button).performClick();
		waitUntil(() -> game().hasMultipleRounds);
		clickText(table, "Schließen");
		MainDrawerActivity main = backToLobby(table);
		TextView top = main.findViewById(R.id.holdem_top_ranking);
		waitUntil(() -> top.getText().toString().equals("2. anna  0"));
		ListView ranking = main.findViewById(R.id.holdem_ranking_list);
		View first = ranking.getAdapter().getView(0, null, ranking);
		assertEquals("1. bernd", ((TextView) first.findViewById(R.id.holdem_rankingentry_name)).getText().toString());
		assertEquals("30", ((TextView) first.findViewById(R.id.holdem_rankingentry_points)).getText().toString());
		ranking.getAdapter().getView(1, null, ranking).performClick();
		ListView list = nextScreen(HoldemForeignStatisticActivity.class).findViewById(R.id.holdem_foreign_statistic_list);
		waitUntil(() -> list.getCount() == 1);
		String time = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.holdem_statisticentry_time)).getText().toString();
		assertTrue(time, time.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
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
