/*
 * Pairs a board position with the dice values still usable this turn.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon.board;

import java.util.Vector;

public final class TurnState {
    public Board board = new Board();
    public final Vector<Integer> dice = new Vector<Integer>();
}
