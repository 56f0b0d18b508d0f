/*
 * Checks the totals row that GameStatAdapter builds when prize counting is on. Score rows come
 * from a helper, the adapter is asked for the last row's view inside a ListView, and the texts are
 * read back by view id.
 */
package de.jaltavik.mobile.android.base.skat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.skat.data.GameScore;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The totals row of a prize list: points, 50 per net won game, 40 per game the others lost. */
@RunWith(RobolectricTestRunner.class)
public class GameStatAdapterTest {

	/**
	 * totals must hold nine values: player i's points at i, won games at 3 + i, and lost games at
	 * 6 + i. Fewer values throw ArrayIndexOutOfBoundsException.
	 */
	private static GameScore game(int type, int... totals) {
		GameScore g = new GameScore();
		g.setType(type);
		for (int i = 0; i < 3; i++) {
			g.playerPoints.add(totals[i]);
			g.wonGames.add(totals[3 + i]);
			g.lostGames.add(totals[6 + i]);
		}
		return g;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void prizeTotalsSettleTheLastPlayedGame() {
		// Points are 100, -50 and 0, won games 3, 0 and 1, and lost games 1, 2 and 0.
		GameScore played = game(4, 100, -50, 0, 3, 0, 1, 1, 2, 0);
		List<GameScore> list = Arrays.asList(new GameScore(), played, game(0, 0, 0, 0, 0, 0, 0, 0, 0, 0), new GameScore());
		GameStatAdapter adapter = new GameStatAdapter(RuntimeEnvironment.getApplication(), R.layout.skat_ingame_statisticlist_entry, list, true);
		// Position 3 is the list's last entry. The null convertView makes the adapter build a
		// fresh row.
		View totals = adapter.getView(3, null, new ListView(RuntimeEnvironment.getApplication()));
		assertEquals("1", text(totals, R.id.skat_ingame_bottom_gepasst_prize));
		// 100 + 50 * (3 - 1) + 40 * (3 - 1)
		assertEquals("280", text(totals, R.id.skat_ingame_bottom_p1_sum_prize));
		// -50 + 50 * (0 - 2) + 40 * (3 - 2)
		assertEquals("-110", text(totals, R.id.skat_ingame_bottom_p2_sum_prize));
	}
}
