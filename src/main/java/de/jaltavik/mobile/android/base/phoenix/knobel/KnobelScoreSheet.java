package de.jaltavik.mobile.android.base.phoenix.knobel;

import java.util.Vector;

/**
 * 
 * Class to hold scores in a typical knobel score sheet. Contains various constructors for
 * different uses. Also it provides static methods to calculate the score in every
 * category.
 * 
 */
public final class KnobelScoreSheet {
	public int[]			scores;
	public boolean			finished;

	public String			title;
	public int				wins;
	public int				losses;
	public int				games;
	public int				draws;
	public float			average;
	public float			rating;

	public int				rank;
	public String			playerName;
	public int				playerId;
	public String			startTime, endTime;
	public Vector<String>	chatLog;
	public Vector			moves;
	public boolean 			ranked;
	public int				seatIndex;

	public KnobelScoreSheet() {
	}

	/**
	 * Create a score sheet with everything set to unused.
	 * 
	 * @param id
	 *            The id of the player.
	 */
	public KnobelScoreSheet(int id) {
		playerId = id;
		// Nineteen slots, each set to -1 to mark it as unused.
		scores = new int[19];
		for (int i = 0; i < scores.length; i++) {
			scores[i] = -1;
		}
	}

	/**
	 * Parameters map as ts to draws, w to games, r to average, t to rank and ranksIndex to
	 * seatIndex.
	 */
	public KnobelScoreSheet(int id, String n, int ts, int w, float r, int t, int ranksIndex ) {
		playerId = id;
		playerName = n;
		draws = ts;
		games = w;
		average = r;
		rank = t;
		seatIndex = ranksIndex;
	}

	/**
	 * This constructor will be called to create an instance for the statistics
	 * of a game. Start/end time is given separately and formatted here.
	 */
	public KnobelScoreSheet(int rank, String name, int id, int startYear, int startMonth, int startDay, int startHour, int startMin, int endYear, int endMonth, int endDay, int endHour, int endMin, Vector chat,
			Vector moves, boolean finished) {
		this.rank = rank;
		playerName = name;
		playerId = id;
		startTime = formatTime(startYear, startMonth, startDay, startHour, startMin);
		endTime = formatTime(endYear, endMonth, endDay, endHour, endMin);
		this.chatLog = chat;
		this.moves = moves;
		this.finished = finished;
	}

	/**
	 * Method to format server time string for output with prepending zeros for minutes and months.
	 * 
	 * @return String in form of hour:mm day.mm.year
	 */

	private static String formatTime(int year, int month, int day, int hour, int min) {
		final StringBuilder builder = new StringBuilder();

		// Minutes and months are padded to two digits, hours and days are not: hour 9 with min 5
		// gives "9:05".
		builder.append(hour).append(min < 10 ? ":0" : ":").append(min).append(" ").append(day).append(month < 10 ? ".0" : ".").append(month).append(".").append(year);

		return builder.toString();
	}

	/**
	 * Calculate score when <code>diceAtHand</code> have additional been selected to be good.
	 * 
	 * @param diceAtHand
	 *            integer array containing the values of the dices to be regarded at score
	 *            calculation; negative values are skipped
	 * @param category
	 *            the category to be calculated.
	 * @param good
	 *            the dice values already kept
	 * @return calculated score, -1 if unknown <code>category</code>
	 */
	public static int calculateScore(int category, int diceAtHand[], Vector good) {
		// Kept dice come first, then the non-negative hand dice. More than five dice in total, or
		// a value above 6 in a later frequency count, throws ArrayIndexOutOfBoundsException. Fewer
		// than five leave zeros, which add nothing.
		int score = 0;

		// fill all dices to be regarded at calculation into an array
		final int[] dices = new int[5];
		int index = 0;
		for (int i = 0; i < good.size(); i++) {
			dices[index] = ((Integer) good.elementAt(i)).intValue();
			index++;
		}
		for (int i = 0; i < diceAtHand.length; i++) {
			if (diceAtHand[i] >= 0) {
				dices[index] = diceAtHand[i];
				index++;
			}
		}

		// upper section
		if (category >= 0 && category <= 5) {
			// Categories 0 to 5 count face category + 1: category 2 with 3,3,1,5,3 scores 9.
			final int searchfor = category + 1;
			score = 0;
			for (int i = 0; i < 5; i++) {
				if (dices[i] == searchfor) {
					score += searchfor;
				}
			}
		}
		// lower section
		else {
			// three of a kind
			if (category == 9) {
				// Categories 6 to 8, and anything above 15, fall through to -1.
				score = sumOfAKind(3, dices);
			}
			// four of a kind
			else if (category == 10) {
				score = sumOfAKind(4, dices);
			}
			// full house
			else if (category == 11) {
				// array to hold "frequencies" per dice number
				final int freq[] = { 0, 0, 0, 0, 0, 0, 0 };
				// A full house needs exactly one count of 2 and one count of 3, so five equal dice
				// do not score 25.
				boolean pair = false;
				boolean tri = false;

				for (int i = 0; i < 5; i++) {
					freq[dices[i]]++;
				}

				for (int i = 1; i < 7; i++) {
					if (freq[i] == 2) {
						pair = true;
					}
					if (freq[i] == 3) {
						tri = true;
					}
				}

				if (pair && tri) {
					score = 25;
				}
			}
			// small straight
			else if (category == 12) {
				score = straightScore(4, dices);
			}
			// big straight
			else if (category == 13) {
				score = straightScore(5, dices);
			}
			// knobel
			else if (category == 14) {
				// Five equal dice score 50.
				if (sumOfAKind(5, dices) > 0) {
					score = 50;
				}
			}
			// chance
			else if (category == 15) {
				score = 0;
				for (int i = 0; i < 5; i++) {
					score += dices[i];
				}
			}
			else {
				score = -1;
			}
		}

		return score;
	}

	/**
	 * Calculate score for three and four of a kind.
	 * 
	 * @return the sum when at least <code>number</code> dice have equal values; 0 otherwise
	 */
	private static int sumOfAKind(int number, int dices[]) {
		// array to hold "frequencies" per dice number
		final int freq[] = { 0, 0, 0, 0, 0, 0, 0 };
		int score = 0;
		boolean ok = false;

		for (int i = 0; i < 5; i++) {
			score += dices[i];

			freq[dices[i]]++;
			// The test is ">=", so four or five equal dice also satisfy three of a kind.
			if (dices[i] > 0 && freq[dices[i]] >= number) {
				ok = true;
			}
		}

		if (ok) {
			return score;
		}
		return 0;
	}

	/**
	 * Calculate score for small and big straight.
	 * 
	 * @param number
	 *            how many increasing dices have to be present (4 or 5)
	 * @return calculated score
	 */
	private static int straightScore(int number, int dices[]) {
		// Only the presence of each face 1 to 6 matters, so duplicates do not break a run:
		// 1,2,3,3,4 gives a run of 4 and scores 30.
		final int freq[] = { 0, 0, 0, 0, 0, 0, 0 }, size = number;
		int adjacent = 0;
		boolean big;

		for (int i = 0; i < 5; i++) {
			freq[dices[i]]++;
		}

		big = false;
		for (int i = 1; i < 7; i++) {
			// dice value present, straight continues
			if (freq[i] > 0) {
				adjacent++;
				if (adjacent >= size) {
					big = true;
					break;
				}
			}
			// adjacency is broken
			else {
				adjacent = 0;
			}
		}
		
		if (big) {
			return (number == 4) ? 30 : 40;
		}
		return 0;
	}

}
