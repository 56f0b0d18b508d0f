/*
 * Feeds CanastaGame hand-built server frames through handleFrame and checks the opening minimum,
 * meld points and frozen-pile card derived from them. Each frame payload is a run of big-endian
 * ints from DataOutputStream.
 */
package de.jaltavik.mobile.android.base.canasta.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.jaltavik.mobile.android.base.canasta.CanastaClient;
import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import de.jaltavik.mobile.android.base.canasta.game.cards.CardSet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The opening minimum by the team's score, and the frozen pile. */
@RunWith(RobolectricTestRunner.class)
public class CanastaGameTest {

	/**
	 * Sends a score frame for the own team and returns the opening minimum derived from it.
	 */
	private static int neededAt(CanastaGame game, int score) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// frame 80: one team (the own, id 0) and its score
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(score);
		// handleFrame gets the frame code separately from its payload stream.
		game.handleFrame(80, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return game.getNeededPoints();
	}

	@Test
	public void openingMinimumRisesWithTheScore() throws Exception {
		CanastaGame game = new CanastaGame(new CanastaClient(), 1);
		// Before any score frame the minimum is 50.
		assertEquals(50, game.getNeededPoints());
		// Worked boundaries: -10 gives 15, 1495 still 50, 1500 jumps to 90, 3000 gives 120.
		assertEquals(15, neededAt(game, -10));
		assertEquals(50, neededAt(game, 1495));
		assertEquals(90, neededAt(game, 1500));
		assertEquals(120, neededAt(game, 3000));
		// a meld of three aces and a joker counts 110
		CardSet set = new CardSet();
		for (int id : new int[] {12, 25, 38, 104}) {
			set.cards.add(new Card(id));
		}
		// getPoints counts the cards of newSets, the melds laid out this turn.
		game.newSets.add(set);
		assertEquals(110, game.getPoints());
	}

	private static void frame(CanastaGame game, int code, int... values) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int value : values) {
			out.writeInt(value);
		}
		game.handleFrame(code, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/** The first wild card discarded freezes the pile; later discards lie on it; taking the pile thaws it. */
	@Test
	public void aWildCardFreezesThePile() throws Exception {
		CanastaGame game = new CanastaGame(new CanastaClient(), 1);
		// Code 50 carries two ints: 1, then the card id discarded.
		frame(game, 50, 1, 3);
		assertNull(game.freezingCard);
		frame(game, 50, 1, 104);
		Card joker = game.freezingCard;
		assertTrue(joker.isJoker() && joker.freezing);
		frame(game, 50, 1, 0);
		frame(game, 50, 1, 105);
		// Later discards, including 105, leave the same freezing card instance in place.
		assertSame(joker, game.freezingCard);
		// Code 70 with the same layout clears the freezing card.
		frame(game, 70, 1, 0);
		assertNull(game.freezingCard);
	}
}
