/*
 * Holds one table seat's player state in public mutable fields that callers set. The constructor
 * stores the given values and attaches a User profile from DataManager, looked up by lowercased
 * name and created when missing. actionLabelRes maps the last action code to a string resource id.
 */
package de.jaltavik.mobile.android.base.holdem.game;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;

import java.util.Locale;
import java.util.Vector;

public class PlayerSeat {

    private static final String TAG = PlayerSeat.class.getName();

    public int seat;
    public String playerName;
    public int playerId;
    public int position;
    public int stake;
    public int buyIn;
    public int rank;
    public boolean active = false;
    public int lastActionType;
    public boolean allIn = false;
    public Vector<Integer> holeCards = new Vector<Integer>();
    public int currentBet = 0;
    public boolean isDealer = false;
    public long chips = 0;
    public long totalWinnings = 0;
    public String actionText = "";
    public Vector<String> actionHistory = new Vector<String>();
    public long startChips = 0;
    /**
     * Indexed by lastActionType minus one: 1 Fold, 2 Check, 3 Call, 4 Bet, 5 All-in.
     */
    private int[] actionResIds = new int[]{R.string.holdem_Fold, R.string.holdem_Check, R.string.holdem_Call,
            R.string.holdem_Bet, R.string.holdem_All_in};
    public User profile;

    public PlayerSeat(int seat, String name, int id, int pos, int stake, int buyIn, int rank, int actionType,
                      boolean active) {
        super();
        this.seat = seat;
        this.playerName = name;
        this.playerId = id;
        this.position = pos;
        this.stake = stake;
        this.buyIn = buyIn;
        this.rank = rank;
        this.lastActionType = actionType;
        this.active = active;

        // Keys are matched on the name lowercased with German locale rules. A null name throws
        // NullPointerException here.
        profile = DataManager.getInstance().usersByName.get(name.toLowerCase(Locale.GERMANY));
        if (profile == null) {
            profile = DataManager.getInstance().createNewUser2(name);
        }
    }

    public final int actionLabelRes() {
        // Code 0 yields 0 rather than a resource, and code 3 yields holdem_Call. Codes above 5 or
        // below 0 throw ArrayIndexOutOfBoundsException.
        return lastActionType == 0 ? 0 : actionResIds[lastActionType - 1];
    }
}
