/*
 * Checks the scores KnobelScoreSheet.calculateScore gives for one category, one hand of five
 * places and the dice kept aside. A hand place of -1 holds no die.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class KnobelScoreSheetTest {

	/**
	 * Wraps the kept dice in a Vector for calculateScore; with no kept dice it passes an empty
	 * Vector.
	 */
	private static int score(int category, int[] hand, Integer... kept) {
		return KnobelScoreSheet.calculateScore(category, hand, new Vector<Integer>(Arrays.asList(kept)));
	}

	@Test
	public void upperSectionCountsTheFaceAndKeptDiceComeFirst() {
		// Category 2 counts the threes: three of them give 3 * 3 = 9.
		assertEquals(9, score(2, new int[] { 3, 3, 1, 5, 3 }));
		// Category 5 counts sixes: the hand's 6 and the kept 6 give 12, and the -1 places add
		// nothing.
		assertEquals(12, score(5, new int[] { -1, 1, -1, 2, 6 }, 6, 4));
	}

	@Test
	public void lowerSection() {
		// Three fours make category 9 score the sum of all dice, 4+4+4+2+3 = 17, while category 10
		// finds no match in the same hand.
		assertEquals(17, score(9, new int[] { 4, 4, 4, 2, 3 }));
		assertEquals(0, score(10, new int[] { 4, 4, 4, 2, 3 }));
		// fewer than five dice: the empty places make no kind
		assertEquals(0, score(9, new int[] { 5, 6, -1, -1, -1 }));
		// Two 2s and three 5s give 25, but five equal dice do not count here.
		assertEquals(25, score(11, new int[] { 2, 2, 5, 5, 5 }));
		assertEquals(0, score(11, new int[] { 5, 5, 5, 5, 5 }));
		// The run 1-2-3-4 is enough for 30 in category 12, but category 13 needs all five in a
		// row, as 2 to 6 gives 40.
		assertEquals(30, score(12, new int[] { 1, 2, 3, 3, 4 }));
		assertEquals(0, score(13, new int[] { 1, 2, 3, 3, 4 }));
		assertEquals(40, score(13, new int[] { 6, 5, 4, 3, 2 }));
		assertEquals(50, score(14, new int[] { 6, 6, 6, 6, 6 }));
		assertEquals(15, score(15, new int[] { 1, 2, 3, 4, 5 }));
		assertEquals(-1, score(7, new int[] { 1, 2, 3, 4, 5 }));
	}
}
