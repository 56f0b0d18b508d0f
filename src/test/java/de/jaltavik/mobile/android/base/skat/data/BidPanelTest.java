package de.jaltavik.mobile.android.base.skat.data;

import static org.junit.Assert.assertEquals;

import de.jaltavik.mobile.android.base.skat.SkatGameActivity;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Game values of the bid panel: base value times matadors plus the announced levels. */
@RunWith(RobolectricTestRunner.class)
public class BidPanelTest {

	/** A panel holding the cards of the given ids (suit * 8 + rank; jacks are rank 3). */
	private static BidPanel panel(int... ids) {
		BidPanel panel = new BidPanel(Robolectric.buildActivity(SkatGameActivity.class).get());
		panel.cards = new Vector<SkatCard>();
		for (int id : ids) {
			panel.cards.add(new SkatCard(id));
		}
		return panel;
	}

	@Test
	public void suitAndGrandCountMatadorsWithAndWithout() {
		BidPanel clubs = panel(27, 19, 31, 30);
		clubs.clubsState = 2;
		// with the two top jacks, game 3
		assertEquals(36, clubs.computeGameValue());
		BidPanel grand = panel(3, 0);
		grand.grandState = 2;
		// without three jacks, game 4
		assertEquals(96, grand.computeGameValue());
		BidPanel diamonds = panel(31, 30);
		diamonds.diamondsState = 2;
		diamonds.handState = 2;
		// without all four jacks and all seven diamonds, game 12, hand 13
		assertEquals(117, diamonds.computeGameValue());
	}

	@Test
	public void handSchneiderSchwarzOuvertAddUp() {
		BidPanel clubs = panel(27, 19, 11, 3, 31);
		clubs.clubsState = clubs.handState = clubs.schneiderState = clubs.schwarzState = clubs.offenState = 2;
		// with five, game 6, hand 7, schneider announced 9, schwarz announced 11, ouvert 12
		assertEquals(144, clubs.computeGameValue());
	}

	@Test
	public void nullHasFixedValues() {
		BidPanel nullGame = panel(0);
		nullGame.nullState = 2;
		assertEquals(23, nullGame.computeGameValue());
		nullGame.offenState = 2;
		assertEquals(46, nullGame.computeGameValue());
		nullGame.handState = 2;
		assertEquals(59, nullGame.computeGameValue());
		nullGame.fixedValue = 18;
		assertEquals(18, nullGame.computeGameValue());
	}
}
