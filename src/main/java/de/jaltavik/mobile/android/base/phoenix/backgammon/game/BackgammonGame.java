package de.jaltavik.mobile.android.base.phoenix.backgammon.game;

import android.content.Context;
import android.content.Intent;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.phoenix.GameServiceClient;
import de.jaltavik.mobile.android.base.phoenix.backgammon.board.Board;
import de.jaltavik.mobile.android.base.phoenix.backgammon.board.TurnState;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Client state of one backgammon game, shared through getInstance. The server rolls the dice and
 * relays the moves; the own moves are checked against Board before they are sent.
 * state: 0 waiting for the server, 1 opponent's turn, 2 own move, 3 doubling question open,
 * 4 game over, 5 own turn before throwing the dice.
 */
public class BackgammonGame {
	private static BackgammonGame instance;

	public int state = 0;
	private final TurnState turn = new TurnState();
	public final Board board = turn.board;
	/**
	 * One snapshot per move of the current turn, so moves can be taken back.
	 */
	private final Vector<TurnState> history = new Vector<TurnState>();
	final int[] dice = new int[2];
	/**
	 * 0 plays the white chips and moves toward point 0, 1 the red ones.
	 */
	int ownPlayer = 0;
	public int activePlayer = -1;
	public int doublingPlayer = -1;
	public boolean doublingAllowed;
	public boolean priceGame;
	public boolean showDirection;
	/**
	 * Face of the doubling cube (1 to 7) and whether the own side holds it.
	 */
	int cubeFace = 1;
	boolean ownCube;
	public int selectedSource = -1;
	String message = "";

	public Context context;
	BackgammonGameActivity activity;

	/**
	 * Every outgoing game message reuses this buffer under the dataOut lock.
	 */
	public final ByteArrayOutputStream byteOut = new ByteArrayOutputStream(256);
	public final DataOutputStream dataOut = new DataOutputStream(byteOut);
	public final GameServiceClient connection = DataManager.getInstance().phoenixGameB;

	public static BackgammonGame getInstance() {
		if (instance == null) {
			instance = new BackgammonGame();
		}
		return instance;
	}

	private BackgammonGame() {
	}

	final void setActivity(BackgammonGameActivity newActivity) {
		activity = newActivity;
		context = newActivity;
		updateView();
	}

	/**
	 * One game message: int type, the type's fields, then the status text.
	 * 100 new game (boolean white, boolean price, boolean doubling), 110 dice (int player, int, int),
	 * 120 move (int from, int to), 122 take back, 140 own turn, 150 doubling offered,
	 * 160 doubled (int cube face, boolean own cube, boolean doubling allowed), 300 game over,
	 * 200 text only.
	 */
	public final void onGameData(DataInputStream in) {
		try {
			int type = in.readInt();
			int opponent = 1 - ownPlayer;
			switch (type) {
				case 100:
					ownPlayer = in.readBoolean() ? 0 : 1;
					priceGame = in.readBoolean();
					doublingAllowed = in.readBoolean();
					board.reset();
					turn.dice.removeAllElements();
					history.removeAllElements();
					dice[0] = dice[1] = 0;
					cubeFace = 1;
					ownCube = false;
					selectedSource = -1;
					activePlayer = doublingPlayer = -1;
					showDirection = true;
					state = 1;
					Context appContext = DataManager.getInstance().getContext();
					Intent intent = new Intent(appContext, BackgammonGameActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					appContext.startActivity(intent);
					break;
				case 110:
					activePlayer = in.readInt();
					dice[0] = in.readInt();
					dice[1] = in.readInt();
					turn.dice.removeAllElements();
					// doubles are played four times
					for (int i = 0; i < (dice[0] == dice[1] ? 4 : 2); i++) {
						turn.dice.addElement(dice[i % 2]);
					}
					history.removeAllElements();
					showDirection = false;
					state = activePlayer == ownPlayer ? 2 : 1;
					break;
				case 120: {
					int from = in.readInt();
					int to = in.readInt();
					history.addElement(snapshot());
					board.applyMove(opponent, from, to, turn.dice, true);
					break;
				}
				case 122:
					undoMove();
					break;
				case 140:
					activePlayer = ownPlayer;
					state = 5;
					break;
				case 150:
					activePlayer = doublingPlayer = opponent;
					state = 3;
					break;
				case 160:
					cubeFace = in.readInt();
					ownCube = in.readBoolean();
					doublingAllowed = in.readBoolean();
					state = activePlayer == ownPlayer ? 5 : 1;
					break;
				case 300:
					state = 4;
					break;
				default:
					break;
			}
			String text = in.readUTF();
			if (DataManager.getInstance().isGermanLocale()) {
				message = text;
			} else if (DataManager.getInstance().isSpanishLocale()) {
				message = GermanToSpanishTranslator.translate(text);
			} else {
				message = GermanToEnglishTranslator.translate(text);
			}
			// An own turn whose dice allow no move ends at once.
			if (state == 2 && !board.canMoveWithDice(ownPlayer, turn.dice)) {
				endTurn();
			}
			if (type == 150 || type == 300) {
				showQuestion(message);
			}
		} catch (Exception e) {
		}
		updateView();
	}

	private TurnState snapshot() {
		TurnState saved = new TurnState();
		board.copy(saved.board);
		saved.dice.addAll(turn.dice);
		return saved;
	}

	private void send(int type, int... values) {
		try {
			synchronized (dataOut) {
				byteOut.reset();
				dataOut.writeInt(type);
				for (int value : values) {
					dataOut.writeInt(value);
				}
				connection.sendServiceData(byteOut);
			}
		} catch (Exception e) {
		}
	}

	public final boolean isOnline() {
		return connection != null && connection.clientStatus == 11;
	}

	public final void throwDices() {
		if (state == 5) {
			state = 0;
			send(110);
			updateView();
		}
	}

	/**
	 * A die counts as used once its value is no longer among the remaining dice. Of doubles the
	 * top die is used after two moves and the bottom one after four.
	 */
	public final boolean isDieUsed(int value, int die) {
		if (state != 2) {
			return false;
		}
		if (dice[0] == dice[1]) {
			return turn.dice.size() <= (die == 1 ? 2 : 0);
		}
		return !turn.dice.contains(value);
	}

	public final boolean isPossibleTarget(int target) {
		if (state != 2 || selectedSource < 0 || target == selectedSource) {
			return false;
		}
		Vector<Integer> remaining = new Vector<Integer>(turn.dice);
		return board.canPlayMove(ownPlayer, selectedSource, target, remaining)
				&& board.applyMove(ownPlayer, selectedSource, target, remaining, false);
	}

	private boolean canMoveFrom(int field) {
		if (field == 200 ? board.bar[ownPlayer] == 0
				: (field < 0 || field > 23 || board.points[field][ownPlayer] == 0 || board.bar[ownPlayer] > 0)) {
			return false;
		}
		int previous = selectedSource;
		selectedSource = field;
		boolean found = isPossibleTarget(100);
		for (int i = 0; i < 24 && !found; i++) {
			found = isPossibleTarget(i);
		}
		selectedSource = previous;
		return found;
	}

	/**
	 * A field that is a target of the selected chip receives it. With move false, another field
	 * holding a movable own chip becomes the selection, and true is returned; a drop (move true)
	 * anywhere else clears the selection.
	 */
	public final boolean selectField(int field, boolean move) {
		if (isPossibleTarget(field)) {
			int from = selectedSource;
			history.addElement(snapshot());
			board.tryMove(ownPlayer, from, field, turn.dice);
			selectedSource = -1;
			send(120, from, field);
			if (turn.dice.isEmpty() || !board.canMoveWithDice(ownPlayer, turn.dice)) {
				endTurn();
			}
			updateView();
			return false;
		}
		if (!move && state == 2 && canMoveFrom(field)) {
			selectedSource = field;
			updateView();
			return true;
		}
		if (move) {
			resetSelection();
		}
		return false;
	}

	public final void resetSelection() {
		selectedSource = -1;
		updateView();
	}

	private void endTurn() {
		state = 1;
		selectedSource = -1;
		history.removeAllElements();
		send(130);
	}

	public final boolean isUndoAvailable() {
		return state == 2 && !history.isEmpty();
	}

	/**
	 * Restores the position before the last move of this turn.
	 */
	public final boolean undoMove() {
		if (history.isEmpty()) {
			return false;
		}
		TurnState saved = history.remove(history.size() - 1);
		saved.board.copy(board);
		turn.dice.removeAllElements();
		turn.dice.addAll(saved.dice);
		return true;
	}

	public final void updateView() {
		if (activity != null) {
			activity.refresh();
		}
	}

	public final void showQuestion(String question) {
		if (activity != null) {
			activity.showQuestion(question);
		}
	}

	/**
	 * Answer to the open question: the own doubling (state 3, own side doubling), the opponent's
	 * doubling (state 3) or another game (state 4).
	 */
	final void answerQuestion(boolean yes) {
		if (state == 3 && doublingPlayer == ownPlayer) {
			if (yes) {
				state = 0;
				send(150);
			} else {
				state = 5;
			}
		} else if (state == 3) {
			state = 0;
			send(151, yes ? 1 : 0);
		} else if (state == 4) {
			send(310, yes ? 1 : 0);
		}
		updateView();
	}

	final void leaveTable() {
		state = 4;
		connection.sendLeaveTable();
		activity = null;
	}
}
