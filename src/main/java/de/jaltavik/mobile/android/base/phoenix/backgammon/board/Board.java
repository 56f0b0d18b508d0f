/*
 * Holds a two-player backgammon position as per-point checker counts plus bar and borne-off
 * tallies, and checks and applies single checker moves against a vector of dice values. Player 0
 * moves from index 23 toward 0 with home board 0–5, and player 1 moves the other way with home
 * board 18–23. applyMove handles entering, ordinary moves and bearing off; with applyIt false it
 * only checks, and canMoveWithDice and canPlayMove are built on that check. canPlayMove tests
 * moves on a reusable scratch board through savePos/restorePos snapshots, and tryMove calls it
 * before applying a move, which removes the used dice from the caller's vector.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.board;

import java.util.Vector;

public final class Board {
    private static final int POINT_COUNT = 24;
    private static final int PLAYER_COUNT = 2;
    // Pseudo point indices for bearing off and for entering from the bar
    private static final int OFF_POINT = 100;
    private static final int BAR_POINT = 200;

    /**
     * Indexed [point][player], so points[5][0] is player 0's count on index 5; the array is
     * public, so callers can edit the position directly.
     */
    public final int[][] points = new int[POINT_COUNT][PLAYER_COUNT];
    /**
     * applyMove refuses ordinary moves and bear-offs while the mover's count here is above zero.
     */
    public final int[] bar = new int[PLAYER_COUNT];
    public final int[] borneOff = new int[PLAYER_COUNT];

    /**
     * A single snapshot slot for savePos/restorePos; each savePos overwrites the previous
     * snapshot, so snapshots do not nest.
     */
    private final int[][] savedPoints =
        new int[POINT_COUNT][PLAYER_COUNT];
    private final int[] savedBar = new int[PLAYER_COUNT];
    private final int[] savedBorneOff = new int[PLAYER_COUNT];

    /**
     * Scratch board for canPlayMove, created by copy(null) on first use and overwritten by copy on
     * every later call.
     */
    private Board lookahead;

    public Board() {
        reset();
    }

    public final void reset() {
        for (int i = 0; i < POINT_COUNT; i++)
            points[i][0] = points[i][1] = 0;
        bar[0] = bar[1] = 0;
        borneOff[0] = borneOff[1] = 0;
        // Standard layout of 2+5+3+5 = 15 checkers per side, with player 1 mirrored so that index
        // i for player 0 matches index 23 - i for player 1.
        points[23][0] = 2; points[12][0] = 5; points[7][0] = 3; points[5][0] = 5;
        points[0][1] = 2; points[11][1] = 5; points[16][1] = 3; points[18][1] = 5;
    }

    /**
     * Copies only points, bar and borne-off counts into dest, or into a new Board when dest is
     * null, and returns it; snapshots and lookahead stay as they are.
     */
    public final Board copy(final Board dest) {
        final Board sourceBoard = (dest != null) ? dest : new Board();
        for (int player = 0; player < PLAYER_COUNT; player++) {
            for (int point = 0; point < POINT_COUNT; point++) {
                sourceBoard.points[point][player] = points[point][player];
            }
            sourceBoard.bar[player] = bar[player];
            sourceBoard.borneOff[player] = borneOff[player];
        }
        return sourceBoard;
    }

    public final boolean hasSingleChecker(final int point, final int player) {
        // True only for exactly one of the player's checkers; an out-of-range index gives false
        // instead of throwing.
        return point >= 0 && point <= 23 && points[point][player] == 1;
    }

    public final boolean tryMove(final int player, final int from, final int to, final Vector mvt) {
        // The && short-circuits, so a rejected move leaves the board and mvt untouched; on success
        // applyMove checks the move again, then updates the board and removes the die or dice it
        // used from mvt.
        return canPlayMove(player, from, to, mvt) && applyMove(player, from, to, mvt, true);
    }

    public final int pipCount(final int player) {
        int count = 0;
        for (int i = 0; i < POINT_COUNT; i++) {
            if (points[i][player] > 0) {
                // Distance left to travel: player 0 on index 5 needs 6 pips and player 1 on index
                // 0 needs 24; each checker on the bar counts as 25.
                final int pips = player == 0 ? i + 1 : 24 - i;
                count += pips * points[i][player];
            }
        }
        return count + bar[player] * 25;
    }

    /**
     * Reports whether any single legal move exists by probing applyMove with applyIt false, so the
     * dice are not consumed; while the player has a checker on the bar, only entry moves are
     * tried.
     */
    public final boolean canMoveWithDice(final int player, final Vector dice) {
        if (bar[player] > 0) {
            for (int i = 0; i < 6; i++) {
                // Player 0 enters on indices 23 down to 18 and player 1 on 0 up to 5, which are
                // the opponent's home boards.
                final int point = player == 0 ? 23 - i : i;
                if (applyMove(player, BAR_POINT, point, dice, false))
                    return true;
            }
            return false;
        }
        boolean can = false;
        for (int i = 0; i < POINT_COUNT && !can; i++) {
            if (points[i][player] > 0) {
                final int step = player == 0 ? -1 : 1;
                final int startPoint = i + step;
                // Every forward destination is tried; applyMove rejects any that no die or running
                // sum reaches.
                for (int j = startPoint; j >= 0 && j <= 23; j += step) {
                    if (applyMove(player, i, j, dice, false)) {
                        can = true;
                        break;
                    }
                }
            }
        }

        if (can)
            return true;
        // Bear-off is checked only when no move on the board was found.
        for (int i = 0; i < POINT_COUNT; i++) {
            if (points[i][player] > 0
                && applyMove(player, i, OFF_POINT, dice, false))
                return true;
        }
        return false;
    }

    public final boolean applyMove(
        final int player,
        final int from,
        final int to,
        final Vector dice,
        final boolean applyIt
    ) {
        boolean valid = false;
        if (from == BAR_POINT) {
            final int opp = (player + 1) % PLAYER_COUNT;
            // pt is the entry distance: player 0 entering on index 23 needs a 1 and on 18 a 6,
            // while player 1 entering on index 0 needs a 1.
            final int pt = player == 0 ? 24 - to : to + 1;
            if (bar[player] > 0 && isInHomeBoard(opp, to)) {
                // Entering needs a single die showing exactly this distance
                for (int i = 0; i < dice.size(); i++) {
                    if (((Integer)dice.elementAt(i)).intValue() == pt) {
                        // Two or more opposing checkers block the point; a single one is hit
                        // below.
                        valid = points[to][opp] <= 1;
                        break;
                    }
                }
            }
            if (valid && applyIt) {
                points[to][player]++;
                bar[player]--;
                // A lone opposing checker on the landing point goes to its owner's bar.
                if (points[to][(player + 1) % PLAYER_COUNT] == 1) {
                    points[to][(player + 1) % PLAYER_COUNT] = 0;
                    bar[(player + 1) % PLAYER_COUNT]++;
                }
                consumeDie(dice, player == 0 ? 24 - to : to + 1);
            }
        } else if (isValidPoint(from) && isValidPoint(to)) {
            final int opp = (player + 1) % PLAYER_COUNT;
            boolean movingForward =
                (player == 0 && from - to > 0) || (player == 1 && from - to < 0);
            // containsDie matches a single die or a running sum in the stored order, so with [3,2]
            // the distances 2, 3 and 5 pass and 4 fails.
            valid = movingForward && bar[player] == 0 && containsDie(dice, Math.abs(from - to))
                && points[from][player] > 0 && points[to][opp] <= 1;
            if (valid) {
                final int step = from < to ? 1 : -1;
                int currentPos = from;
                boolean pathClear = false;
                // Walks the dice in stored order and stops at any intermediate landing point that
                // is off the board or holds even one opposing checker; for example, player 0
                // moving from 12 to 7 with [3,2] lands on 9, then on 7.
                for (int i = 0; i < dice.size(); i++) {
                    currentPos += ((Integer)dice.elementAt(i)).intValue() * step;
                    if (currentPos == to) {
                        pathClear = true;
                        break;
                    }
                    if (!isValidPoint(currentPos) || points[currentPos][opp] > 0)
                        break;
                }
                // If the first walk fails, the dice are walked in reverse order; in the example
                // above, with 9 occupied, the walk lands on 10, then on 7.
                if (!pathClear) {
                    currentPos = from;
                    for (int i = 0; i < dice.size(); i++) {
                        currentPos += ((Integer)dice.elementAt(dice.size() - 1 - i)).intValue() * step;
                        if (currentPos == to) {
                            pathClear = true;
                            break;
                        }
                        if (!isValidPoint(currentPos) || points[currentPos][opp] > 0)
                            break;
                    }
                }
                valid = pathClear;
            }
            if (valid && applyIt) {
                points[from][player]--;
                points[to][player]++;
                if (points[to][(player + 1) % PLAYER_COUNT] == 1) {
                    points[to][(player + 1) % PLAYER_COUNT] = 0;
                    bar[(player + 1) % PLAYER_COUNT]++;
                }
                consumeDie(dice, Math.abs(from - to));
            }
        } else if (isValidPoint(from) && to == OFF_POINT) {
            final int opp = (player + 1) % PLAYER_COUNT;
            boolean allHome = true;
            // Every checker must be in the home board, except that a lone checker on from itself
            // may be outside it.
            for (int i = 0; i < POINT_COUNT; i++) {
                if (points[i][player] > 0 && !isInHomeBoard(player, i)
                    && !(i == from && points[i][player] <= 1)) {
                    allHome = false;
                    break;
                }
            }
            if (allHome && points[from][player] > 0 && bar[player] == 0) {
                // Pips needed to bear off: player 0 on index 2 needs 3, and player 1 on index 21
                // also needs 3.
                final int distance = player == 0 ? from + 1 : 24 - from;
                boolean usableDie = false;
                int totalDi = 0;
                for (int i = 0; i < dice.size(); i++) {
                    final int di = ((Integer)dice.elementAt(i)).intValue();
                    totalDi += di;
                    // A die at least as large as the distance, or a running sum that reaches it,
                    // makes the bear-off a candidate; the checks below can still reject it.
                    if (distance == di || distance <= totalDi) {
                        usableDie = true;
                        break;
                    }
                }
                if (usableDie) {
                    int pt = player == 0 ? from + 1 : 24 - from;
                    // An overshooting die is accepted only when the player has no checker farther
                    // from home; for example, player 0 on index 2 with a single 5 passes only if
                    // the player has nothing above index 2.
                    if (containsDie(dice, pt) || !hasRear(player, from)) {
                        // The moving checker is lifted so hasRear ignores it, and restorePos
                        // undoes this whatever applyIt is.
                        savePos();
                        points[from][player]--;
                        final int step = player == 0 ? -1 : 1;
                        int currentPos = from;
                        boolean pathClear = false;
                        // Walk the dice in order until the checker leaves the board
                        for (int i = 0; i < dice.size(); i++) {
                            currentPos += ((Integer)dice.elementAt(i)).intValue() * step;
                            // Without an exact die or sum, the walk stops on any intermediate
                            // point that still has the player's own checkers behind it.
                            if (!containsDie(dice, player == 0 ? from + 1 : 24 - from)
                                && isValidPoint(currentPos) && hasRear(player, currentPos))
                                break;
                            // Leaving the board at either end counts as a successful bear-off.
                            if (currentPos < 0 || currentPos > 23) {
                                pathClear = true;
                                break;
                            }
                            if (points[currentPos][opp] > 0)
                                break;
                        }
                        if (!pathClear) {
                            // Same walk with the dice in reverse order
                            currentPos = from;
                            for (int i = 0; i < dice.size(); i++) {
                                currentPos += ((Integer)dice.elementAt(dice.size() - 1 - i)).intValue() * step;
                                if (!containsDie(dice, player == 0 ? from + 1 : 24 - from)
                                    && isValidPoint(currentPos)
                                    && hasRear(player, currentPos))
                                    break;
                                if (currentPos < 0 || currentPos > 23) {
                                    pathClear = true;
                                    break;
                                }
                                if (points[currentPos][opp] > 0)
                                    break;
                            }
                        }
                        restorePos();
                        valid = pathClear;
                    } else {
                        valid = false;
                    }
                }
            }
            if (valid && applyIt) {
                points[from][player]--;
                borneOff[player]++;
                // consumeDie takes an exact die, else the first die at least this large, or else a run of leading
                // dice whose sum reaches it.
                consumeDie(dice, player == 0 ? from + 1 : 24 - from);
            }
        }
        return valid;
    }

    private static boolean isValidPoint(final int index) {
        return index >= 0 && index <= 23;
    }

    private static boolean isInHomeBoard(final int player, final int point) {
        // Player 0's home board is indices 0–5 and player 1's is 18–23.
        return (player == 0 && point >= 0 && point <= 5)
            || (player == 1 && point >= 18 && point <= 23);
    }

    /**
     * True when some die equals distance or the running sum in stored order hits it exactly; with
     * [2,3,4], distances 2, 3, 4, 5 and 9 match but 6 and 7 do not.
     */
    private static boolean containsDie(final Vector<Integer> dice, final int distance) {
        boolean found = false;
        int totalDi = 0;
        for (int i = 0; i < dice.size(); i++) {
            final int di = dice.elementAt(i).intValue();
            totalDi += di;
            if (distance == di || distance == totalDi) {
                found = true;
                break;
            }
        }
        return found;
    }

    private boolean hasRear(final int player, final int startPoint) {
        // Looks for a checker farther from home than startPoint, which means a higher index for
        // player 0 and a lower one for player 1.
        for (int i = 0; i < POINT_COUNT; i++) {
            if (points[i][player] > 0
                && ((player == 0 && startPoint < i) || (player == 1 && startPoint > i)))
                return true;
        }
        return false;
    }

    private void savePos() {
        for (int player = 0; player < PLAYER_COUNT; player++) {
            for (int point = 0; point < POINT_COUNT; point++)
                savedPoints[point][player] = points[point][player];
            savedBar[player] = bar[player];
            savedBorneOff[player] = borneOff[player];
        }
    }

    private void restorePos() {
        for (int player = 0; player < PLAYER_COUNT; player++) {
            for (int point = 0; point < POINT_COUNT; point++)
                points[point][player] = savedPoints[point][player];
            bar[player] = savedBar[player];
            borneOff[player] = savedBorneOff[player];
        }
    }

    private static void consumeDie(
        final Vector<Integer> dice,
        final int distance
    ) {
        // A die showing exactly the distance is used first, so a 5 moved with [6,5] leaves the 6.
        if (dice.removeElement(Integer.valueOf(distance)))
            return;
        int totalDi = 0;
        for (int i = 0; i < dice.size(); i++) {
            final int di = dice.elementAt(i).intValue();
            totalDi += di;
            if (di >= distance) {
                dice.removeElementAt(i);
                break;
            }
            // Otherwise leading dice are summed: distance 5 with [3,2] reaches 5 at i = 1 and
            // removes both dice from the front; if nothing reaches the distance, the vector stays
            // unchanged.
            if (totalDi >= distance) {
                for (int j = 0; j <= i; j++)
                    dice.removeElementAt(0);
                break;
            }
        }
    }

    /**
     * With two different dice, a move that leaves the other die unplayable is only
     * allowed when no other first move lets both dice be used.
     */
    public final boolean canPlayMove(
        final int player,
        final int from,
        final int to,
        final Vector mvt
    ) {
        // Doubles and any dice list whose size is not two skip the check, so it applies only while
        // both dice of a non-double roll are unused.
        final boolean isDouble = mvt.size() == 2 && allEqual(mvt);
        if (mvt.size() != 2 || isDouble)
            return true;

        // The candidate move is played on the scratch copy with a clone of the dice, so this board
        // and mvt stay unchanged.
        lookahead = copy(lookahead);
        final Vector<Integer> remainingDice = (Vector)mvt.clone();
        // Records the position before the move for the restorePos below.
        lookahead.savePos();
        lookahead.applyMove(player, from, to, remainingDice, true);

        // A search for other first moves is needed only when the candidate leaves a die that
        // cannot be played.
        if (remainingDice.size() > 0 && !lookahead.canMoveWithDice(player, remainingDice)) {
            final boolean allOff = lookahead.borneOff[0] == 15 || lookahead.borneOff[1] == 15;
            if (allOff)
                return true;
            lookahead.restorePos();
            // With a checker on the bar, the only other first moves are entries; the candidate is
            // rejected by any entry that spends both dice or leaves the other die playable.
            if (lookahead.bar[player] > 0) {
                for (int i = 0; i < 6; i++) {
                    final int point = player == 0 ? 23 - i : i;
                    final Vector<Integer> testDice = (Vector)mvt.clone();
                    lookahead.savePos();
                    if (lookahead.applyMove(player, BAR_POINT, point, testDice, true)) {
                        if (testDice.size() == 0 || lookahead.canMoveWithDice(player, testDice))
                            return false;
                    }
                    lookahead.restorePos();
                }
                return true;
            }

            // Tries every forward move of every checker from the restored position; any move that
            // spends both dice or keeps a die playable clears allBlocked and rejects the
            // candidate.
            boolean allBlocked = true;
            for (int i = 0; i < POINT_COUNT && allBlocked; i++) {
                if (lookahead.points[i][player] > 0) {
                    final int step = player == 0 ? -1 : 1;
                    final int startPoint = i + step;
                    for (int j = startPoint; j >= 0 && j <= 23; j += step) {
                        final Vector<Integer> testDice = (Vector)mvt.clone();
                        lookahead.savePos();
                        if (lookahead.applyMove(player, i, j, testDice, true)) {
                            if (testDice.size() == 0 || lookahead.canMoveWithDice(player, testDice)) {
                                allBlocked = false;
                                break;
                            }
                        }
                        lookahead.restorePos();
                    }
                }
            }

            // Bear-offs are tried only when no ordinary move qualifies.
            if (allBlocked) {
                for (int i = 0; i < POINT_COUNT; i++) {
                    if (lookahead.points[i][player] > 0) {
                        final Vector<Integer> testDice = (Vector)mvt.clone();
                        lookahead.savePos();
                        if (lookahead.applyMove(player, i, OFF_POINT, testDice, true)) {
                            if (testDice.size() == 0 || lookahead.canMoveWithDice(player, testDice))
                                return false;
                        }
                        lookahead.restorePos();
                    }
                }
            }
            // True here means no first move uses both dice, so the candidate is allowed.
            return allBlocked;
        }
        return true;
    }

    /**
     * An empty or one-value list gives false, so a single die never counts as a double.
     */
    private static boolean allEqual(final Vector dice) {
        if (dice.size() > 1) {
            final int first = ((Integer)dice.elementAt(0)).intValue();
            for (int i = 1; i < dice.size(); i++) {
                if (first != ((Integer)dice.elementAt(i)).intValue())
                    return false;
            }
            return true;
        }
        return false;
    }
}
