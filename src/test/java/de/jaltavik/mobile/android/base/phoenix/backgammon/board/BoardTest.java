/*
 * Checks Board's move rules on positions built by writing board.points[index][player] directly,
 * after empty() has cleared every point. Player 0 moves toward lower indices and bears off from
 * the low ones; the dice vector passed to tryMove loses the dice a move uses.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class BoardTest {

	private static Vector<Integer> dice(Integer... values) {
		return new Vector<Integer>(Arrays.asList(values));
	}

	/**
	 * Only points are cleared; bar and borneOff are left as they are.
	 */
	private static Board empty() {
		final Board board = new Board();
		for (int[] point : board.points) {
			point[0] = point[1] = 0;
		}
		return board;
	}

	@Test
	public void startPositionAndBlockedPoints() {
		final Board board = new Board();
		assertEquals(167, board.pipCount(0));
		assertEquals(167, board.pipCount(1));
		// the opponent holds point 18 with five checkers; a single die or the sum of both may be used
		assertFalse(board.tryMove(0, 23, 18, dice(5, 3)));
		assertFalse(board.tryMove(0, 20, 23, dice(3)));
		final Vector<Integer> mvt = dice(3, 5);
		// 23 to 15 is 8 = 3 + 5, so both dice are used and removed from mvt; point 23 keeps one of
		// its two checkers.
		assertTrue(board.tryMove(0, 23, 15, mvt));
		assertTrue(mvt.isEmpty());
		assertEquals(1, board.points[23][0]);
	}

	@Test
	public void hittingABlotSendsItToTheBarAndTheBarMustEnterFirst() {
		final Board board = empty();
		board.points[10][0] = 1;
		board.points[5][0] = 1;
		board.points[7][1] = 1;
		assertTrue(board.tryMove(0, 10, 7, dice(3)));
		assertEquals(0, board.points[7][1]);
		assertEquals(1, board.bar[1]);
		// player 1 enters from the bar into player 0's home; a 6 enters at index 5, where a blot is hit
		board.points[3][1] = 1;
		// Refused while player 1 still has a checker on the bar.
		assertFalse(board.applyMove(1, 3, 4, dice(1), false));
		assertTrue(board.applyMove(1, 200, 5, dice(6), true));
		assertEquals(1, board.bar[0]);
		board.points[4][0] = 2;
		assertFalse(board.applyMove(0, 200, 4, dice(5), false));
	}

	@Test
	public void bearingOffNeedsAllCheckersHomeAndNoOvershootPastARearChecker() {
		final Board board = empty();
		board.points[2][0] = 1;
		board.points[10][0] = 1;
		assertFalse(board.applyMove(0, 2, 100, dice(3), false));
		board.points[10][0] = 0;
		board.points[4][0] = 1;
		// From index 2 a 3 is exact; a 5 overshoots while a checker still sits further back on 4.
		assertFalse(board.applyMove(0, 2, 100, dice(5), false));
		assertTrue(board.applyMove(0, 4, 100, dice(6), false));
		assertTrue(board.tryMove(0, 2, 100, dice(3)));
		// Two bear-offs were accepted, yet the count is 1: only the tryMove one is recorded.
		assertEquals(1, board.borneOff[0]);
	}

	@Test
	public void aMoveThatLeavesTheOtherDieUnplayableIsRefusedWhenBothCanBeUsed() {
		final Board board = empty();
		board.points[20][0] = 1;
		board.points[12][0] = 1;
		board.points[9][1] = 2;
		board.points[7][1] = 2;
		// 20 to 14 uses the 6 and leaves the 5 blocked (14-5=9 and 12-5=7 are held by player 1);
		// 20 to 15 uses the 5 and the 6 can still go from 12 to 6, so only that move is accepted
		// and mvt keeps the 6.
		assertFalse(board.tryMove(0, 20, 14, dice(6, 5)));
		final Vector<Integer> mvt = dice(6, 5);
		assertTrue(board.tryMove(0, 20, 15, mvt));
		assertEquals(dice(6), mvt);
		assertTrue(board.canMoveWithDice(0, mvt));
	}
}
