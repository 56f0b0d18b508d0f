package de.jaltavik.mobile.android.base.phoenix.knobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.readcard.ReadCardActivity;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs J140-J146: Knobel (dice) against the stand-in server. */
public class KnobelJobsTest extends AppTestSupport {

	/** Robolectric plays a sound only when it knows the media: the game sounds last 1 ms. The game manager is new, as in a new process. */
	@Before
	public void sounds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
		Field manager = KnobelGameManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
	}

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

	@Test
	public void j140_openTheLobby() throws Exception {
		MainDrawerActivity main = lobby("anna");
		assertTrue(main.findViewById(R.id.knobel_open_table_button).isShown());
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

	/** anna waits on the random list, bernd comes: the game against bernd */
	public static Activity game() throws Exception {
		MainDrawerActivity main = lobby("anna");
		main.findViewById(R.id.knobel_automatic_table_button).performClick();
		clickText(nextScreen(KnobelDetailAutomaticTableActivity.class), "Beitreten");
		waitUntil(() -> client().clientStatus == 12);
		send(player("bernd", "knobel"), "knobel", 190, 1);
		return nextScreen(KnobelGameActivity.class);
	}

	@Test
	public void j143_playShakeTheCup() throws Exception {
		Activity game = game();
		waitUntil(() -> KnobelGameManager.getInstance().canShake());
		game.findViewById(R.id.knobelgame_cup).performClick();
		waitUntil(() -> KnobelGameManager.getInstance().diceValues.size() == 5);
	}

	@Test
	public void j145_aPlayersCardFromTheTable() throws Exception {
		Activity game = game();
		View bernd = game.findViewById(R.id.knobelgame_playerList_greenButton);
		waitUntil(() -> bernd.getTag() != null);
		bernd.performClick();
		assertEquals("bernd", nextScreen(ReadCardActivity.class).getIntent().getStringExtra("username"));
	}

	@Test
	public void j146_rankingAndAPlayersStatistic() throws Exception {
		ListView ranking = lobby("anna").findViewById(R.id.knobel_ranking_list);
		waitUntil(() -> ranking.getCount() > 0);
		ranking.getAdapter().getView(0, null, ranking).performClick();
		Activity statistic = nextScreen(KnobelForeignStatisticActivity.class);
		waitUntil(() -> shows(statistic, "0 von 200 Spielen"));
	}
}
