package de.jaltavik.mobile.android.base.phoenix.maumau;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import de.jaltavik.mobile.android.base.AppTestSupport;
import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.GameStatus;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGameActivity;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs J133-J139: MauMau against the stand-in server. */
public class MauMauJobsTest extends AppTestSupport {

	/** Robolectric plays a sound only when it knows the media: the game sounds last 1 ms. The game is new, as in a new process. */
	@Before
	public void sounds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
		Field game = MauMauGame.class.getDeclaredField("instance");
		game.setAccessible(true);
		game.set(null, null);
	}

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

	@Test
	public void j135_beSeatedAutomatically() throws Exception {
		clickText(openTableScreen("anna"), "Automatisch");
		waitUntil(() -> client().clientStatus == 12);
		send(player("bernd", "maumau"), "maumau", 190, 1);
		assertTrue(nextScreen(MauMauGameActivity.class) != null);
		waitUntil(() -> {
			for (GameStatus p : MauMauGame.getInstance().players) {
				if (p.cards.size() == 5) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void j139_rankingAndAPlayersStatistic() throws Exception {
		send(player("clara", "maumau"), "maumau", 190, 1);
		send(player("dora", "maumau"), "maumau", 190, 1);
		ListView ranking = lobby("anna").findViewById(R.id.maumau_ranking_list);
		waitUntil(() -> ranking.getCount() >= 2);
		ranking.getAdapter().getView(0, null, ranking).performClick();
		Activity statistic = nextScreen(MauMauForeignStatisticActivity.class);
		waitUntil(() -> shows(statistic, "0 von 200 Spielen"));
	}

	@Test
	public void j137_playDrawACard() throws Exception {
		clickText(openTableScreen("anna"), "Automatisch");
		waitUntil(() -> client().clientStatus == 12);
		send(player("bernd", "maumau"), "maumau", 190, 1);
		Activity game = nextScreen(MauMauGameActivity.class);
		waitUntil(() -> MauMauGame.getInstance().mode == 3 && MauMauGame.getInstance().partner.cards.size() == 5);
		game.findViewById(R.id.maumau_game_draw_button).performClick();
		waitUntil(() -> MauMauGame.getInstance().partner.cards.size() == 6);
	}
}
