/*
 * Holds one game-list entry of several kinds: a lobby or user entry, a sub-table with play
 * settings, a round with a player list and a parent sub-table, a tournament or score row, a
 * bracket node, or a plain text row. Each constructor fills only the fields its kind uses and
 * leaves the rest at Java defaults. A round reads its stake, game count and seat count through
 * parentTable, so the description, limit, rate and player-count helpers all walk from round to
 * parent. Display helpers map type, owner, elo and prize to ARGB colours or drawable ids, and
 * money is formatted by DataManager. Nothing in the class calls notifyListeners, so code that
 * changes fields must call it for registered listeners to hear about it.
 */
package de.jaltavik.mobile.android.base.phoenix;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.User;

import java.util.Vector;

public final class Table {
    /**
     * Created on the first addListener call and null until then; removeListener and
     * notifyListeners check for null instead of assuming a list.
     */
    private Vector<Listener> listeners;
    public boolean selected;
    public Table parent;
    public int level;
    public Table next;
    public int position;
    public boolean isTeam;
    public int frame;
    public int steps;
    public Vector<Table> matches;
    public int priority;
    public int extra;
    public int order;
    public int count;
    public Table parentTable;
    public int tableId;
    public int state;
    public int minPlayers;
    public int maxPlayers;
    public int status;
    public int amount;
    public String label;
    public int gameCount;
    public int pointCount;
    public int variant;
    public User owner;
    public int gameType;
    public int prize;
    public String venue;
    public boolean automatic;
    public boolean finished;
    public boolean isTournament;
    public boolean isScored;
    public boolean isIncomplete;
    public boolean disconnected;
    public boolean isPublic;
    public boolean isMultiGame;
    public boolean open;
    public boolean isCumulative;
    public int number;
    public int version;
    public int size;
    public int rate;
    public long deadline;
    public String title;
    public String schedule;
    public String subtitle;
    public int type;
    public int[] scores;
    /**
     * Each player is itself a Table: getSortKey reads its type, and the detail screen reads its
     * title, prize and owner.
     */
    public Vector<Table> players;
    public int maxStake;
    public int stake;
    public float weight;
    public int turn;
    public int tableSize;
    public boolean ranked;
    public int elo;
    public int timeLimit;
    public Vector<Table> subTables;
    public boolean joined;
    public boolean hidden;
    public int participants;
    public boolean unused;

    public interface Listener {
        public void onChanged();
    }

    public final void addListener(Listener listener) {
        if (listeners == null) {
            listeners = new Vector<Listener>();
        }

        // do not add same listener more than once
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(Listener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Calls each registered listener once, in the order they were added, on the calling thread.
     */
    public final void notifyListeners() {
        if (listeners != null) {
            for (Listener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    public Table() {
    }

    /**
     * Lobby or user entry: tableId is also used as a user id to look up owner, and a non-null
     * owner overrides type when the colour getters run.
     */
    public Table(int tableId, String title, int type, int prize, int maxStake, boolean disconnected, int version) {
        this.tableId = tableId;
        this.title = title;
        this.type = type;
        this.prize = prize;
        this.maxStake = maxStake;
        this.disconnected = disconnected;
        this.version = version;
        owner = DataManager.getInstance().getUserById(tableId);
    }

    /**
     * Sub-table settings that rounds read through parentTable: minPlayers decides isIncomplete,
     * status is the seat count returned by getPlayerCount and checked against 1 in getDescription,
     * and label is searched for text in computeLimit.
     */
    public Table(int subTableId, int minPlayers, int status, int amount, String label, int gameCount, int pointCount, int rate, int variant) {
        this.tableId = subTableId;
        this.minPlayers = minPlayers;
        this.status = status;
        this.amount = amount;
        this.label = label;
        this.gameCount = gameCount;
        this.pointCount = pointCount;
        this.rate = rate;
        this.variant = variant;
    }

    /**
     * Round entry: players and parent must be non-null because players.size() is compared with
     * parent.minPlayers. For example, 1 player against a minimum of 2 sets isIncomplete. The
     * status argument is stored in state, and showOpen is stored in isMultiGame.
     */
    public Table(int roundId, int status, Table parent, Vector<Table> players, boolean showOpen, boolean open, int rate) {
        this.tableId = roundId;
        this.state = status;
        this.parentTable = parent;
        this.players = players;
        if (players.size() < parent.minPlayers) {
            this.isIncomplete = true;
        }
        this.isMultiGame = showOpen;
        this.open = open;
        this.rate = rate;
    }

    /**
     * Finished entries get 1500. Tournament entries get state * 1000, except state 1, which gets
     * 0. Any other entry needs a non-null parentTable and gets state * 1000 + 110 - 10 * variant -
     * players, where variant is the parent's tableId with 10 mapped to 4. For example, state 2,
     * parent id 3 and 2 counted players give 2000 + 110 - 30 - 2 = 2078.
     */
    public final int getSortKey() {
        int key = 0;

        if (this.finished) {
            key = 1500;

        } else {
            // Counts only players whose type is not 7. This count is subtracted from the key, so
            // each extra player lowers it by one.
            int players = 0;
            if (this.players != null) {
                for (int i = 0; i < this.players.size(); ++i) {
                    int playerType = this.players.elementAt(i).type;
                    if (playerType != 7) {
                        ++players;
                    }
                }
            }

            if (this.isTournament) {
                if (this.state != 1) {
                    key = state * 1000;
                }

            } else {
                int variant = this.parentTable.tableId;
                if (variant == 10) {
                    variant = 4;
                }
                key = state * 1000 + 100 - 10 * variant + 10 - players;
            }
        }
        return key;
    }

    public Table(int tableId, String title, int type, String venue, int size, int gameType) {
        this.tableId = tableId;
        this.title = title;
        this.type = type;
        this.venue = venue;
        this.size = size;
        this.gameType = gameType;

        // The label is built from gameType, size and DataManager's current day, month and year.
        // The deadline is set 10 000 ms after construction.
        this.label = DataManager.getInstance().formatTime(gameType, size, DataManager.getInstance().currentDay, DataManager.getInstance().currentMonth, DataManager.getInstance().currentYear);

        long now = System.currentTimeMillis();
        this.deadline = now + 10000L;
    }

    /**
     * Score row: every "EUR" in the title becomes "Cr", nullRound is stored in isPublic, and the
     * date parts are formatted into schedule.
     */
    public Table(int tableId, int status, String title, int number, int[] scores, boolean nullRound, int rate, int year, int weekOfYear, int day, int hour, int minute, int maxPlayers, boolean open) {
        this.tableId = tableId;
        this.state = status;
        this.title = title.replace("EUR", "Cr");
        this.number = number;
        this.scores = scores;
        this.isPublic = nullRound;
        this.maxPlayers = maxPlayers;
        this.rate = rate;
        this.schedule = DataManager.getInstance().formatDateDotted(year, weekOfYear, day, hour, minute);
        this.open = open;
    }

    /**
     * Tournament score row, always marked as tournament, scored and incomplete; startTime is
     * narrowed to int and kept in timeLimit.
     */
    public Table(int tableId, int status, String title, int[] scores, int number, int year, int weekOfYear, int day, int hour, int minute, long startTime, boolean open) {
        this.tableId = tableId;
        this.state = status;
        this.title = title.replace("EUR", "Cr");
        this.scores = scores;
        this.number = number;
        this.schedule = DataManager.getInstance().formatDateDotted(year, weekOfYear, day, hour, minute);
        this.timeLimit = (int) startTime;
        this.open = open;
        this.isTournament = true;
        this.isScored = true;
        this.isIncomplete = true;
    }

    /**
     * Plain text row; the timeLimit argument is stored in state.
     */
    public Table(String eventText, int timeLimit) {
        this.title = eventText;
        this.state = timeLimit;
    }

    public Table(int tableId, int priority, int extra, String title, Vector matches) {
        this.tableId = tableId;
        this.priority = priority;
        this.extra = extra;
        this.title = title;
        this.matches = matches;
    }

    /**
     * Bracket-style node linked to a parent and a next node, always flagged automatic.
     */
    public Table(int tableId, int order, int number, Table parent, int level, Table next, int position, boolean isTeam, int frame, int steps, String title, int count) {
        this.automatic = true;
        this.tableId = tableId;
        this.order = order;
        this.number = number;
        this.parent = parent;
        this.level = level;
        this.next = next;
        this.position = position;
        this.isTeam = isTeam;
        this.frame = frame;
        this.steps = steps;
        this.title = title;
        this.count = count;
    }

    public Table(String title, int turn, int tableSize) {
        this.title = title;
        this.turn = turn;
        this.tableSize = tableSize;
    }

    public Table(String title, int tableSize, int turn, float weight, int count, int order) {
        this.title = title;
        this.tableSize = tableSize;
        this.turn = turn;
        this.weight = weight;
        this.count = count;
        this.order = order;
    }

    /**
     * Cumulative tournament row: schedule and subtitle receive ready-made texts that getTitleText
     * later splits at their first space.
     */
    public Table(int tableId, int state, int rate, String title, int[] scores, int number, String title2, String shortTitle) {
        this.tableId = tableId;
        this.state = state;
        this.rate = rate;
        this.title = title.replace("EUR", "Cr");
        this.scores = scores;
        this.number = number;
        this.schedule = title2;
        this.subtitle = shortTitle;
        this.open = false;
        this.isTournament = true;
        this.isScored = true;
        this.isIncomplete = true;
        this.isCumulative = true;
    }

    /**
     * The first match wins: the owner's name colour, then a fixed colour for titles DataManager
     * reports as ignored, then one colour per type 0, 2, 3 or 4. Type 1 and every other value fall
     * through to the last branch.
     */
    public final int getTextColor() {
        int textColor;
        if (this.owner != null) {
            textColor = this.owner.getNameColor();
        } else if (DataManager.getInstance().isIgnored(this.title)) {
            textColor = 0xffff0000;
        } else {
            if (this.type == 0) {
                textColor = 0xffffffff;
            } else if (this.type == 2) {
                textColor = 0xffffff00;
            } else if (this.type == 3) {
                textColor = 0xff0000ff;
            } else if (this.type == 4) {
                textColor = 0xff00ff00;
            } else {
                textColor = 0xff000000;
            }
        }

        return textColor;
    }

    /**
     * Same precedence as getTextColor, but it takes the owner's text colour and uses a different
     * colour for unlisted types.
     */
    public final int getBorderColor() {
        int borderColor;
        if (this.owner != null) {
            borderColor = this.owner.getTextColor();
        } else if (DataManager.getInstance().isIgnored(this.title)) {
            borderColor = 0xffff0000;
        } else {
            if (this.type == 0) {
                borderColor = 0xffffffff;
            } else if (this.type == 2) {
                borderColor = 0xffffff00;
            } else if (this.type == 3) {
                borderColor = 0xff0000ff;
            } else if (this.type == 4) {
                borderColor = 0xff00ff00;
            } else {
                borderColor = 0xff888888;
            }
        }
        return borderColor;
    }

    /**
     * Returns a localized label (German, then Spanish, else English) from the first matching
     * branch, or null if none matches. With br set, the limit text and sometimes the rate text are
     * appended after a comma.
     */
    public final String getDescription(boolean br) {
        boolean isGerman = DataManager.getInstance().isGermanLocale();
        boolean isSpanish = DataManager.getInstance().isSpanishLocale();
        String description = null;
        if (this.isTournament && this.isScored) {
            description = isGerman ? "Turnier" : (isSpanish ? "Torneo" : "Tournament");
        } else if (this.parentTable != null && this.parentTable.status == 1) {
            description = isGerman ? "Turnier" : (isSpanish ? "Torneo" : "Tournament");
        } else if (this.title != null && this.title.contains("Turnier")) {
            description = isGerman ? "Turnier" : (isSpanish ? "Torneo" : "Tournament");
        } else if (this.hasStakes() && this.parentTable != null && this.parentTable.gameCount > 0) {
            description = this.parentTable.gameCount + " " + (isGerman ? "Spiele" : (isSpanish ? "Juegos" : "Games"))
                    + (br ? ",  " + this.getLimitText() : "");
        } else if (this.hasStakes() && this.parentTable != null && this.parentTable.pointCount > 1) {
            description = this.parentTable.pointCount + " " + (isGerman ? "Punkte" : (isSpanish ? "Puntos" : "Points"))
                    + (br ? ",  " + this.getLimitText() : "");
        } else if (this.parentTable != null
                && this.parentTable.rate > 0 && this.parentTable.variant == 0) {
            description = (isGerman ? "Einzelspiel" : (isSpanish ? "Juego individual" : "Single Game"))
                    + (br ? ",  " + this.getLimitText() + "  " + this.getRateText() : "");
        } else if (this.hasStakes() && this.parentTable != null
                && this.parentTable.pointCount == 1) {
            description = (isGerman ? "Einzelspiel" : (isSpanish ? "Juego individual" : "Single Game"))
                    + (br ? ",  " + this.getLimitText() + (this.getRateText() != null ? "  " + this.getRateText() : "") : "");
        }
        return description;
    }

    /**
     * The parent's status is used as the seat count. Without a parent, a finished entry returns
     * its own status and an unfinished one returns 0.
     */
    public final int getPlayerCount() {
        return this.parentTable != null ? this.parentTable.status : (this.finished ? this.status : 0);
    }

    /**
     * The starting 250 is overwritten in every branch. With a parent whose label lacks "Turnier",
     * the parent's rate is used. Otherwise the code falls back to its own rate, then to text in
     * the title or the parent label, and finally 0, which means no stake. The parent label must be
     * non-null, because contains is called on it.
     */
    private int computeLimit() {
        int variant = 250;

        if (this.parentTable != null && !this.parentTable.label.contains("Turnier")) {
            variant = this.parentTable.rate;

        } else {
            if (this.isTournament && this.isScored && this.isCumulative) {
                variant = this.rate;

            } else if (this.rate > 0) {
                variant = this.rate;

            } else if (this.title != null && this.title.contains("2.5")) {
                variant = 250;

            } else if (this.title != null && this.title.contains("5 ")) {
                variant = 500;

            } else if (this.parentTable != null && this.parentTable.label.contains("2.5")) {
                variant = 250;

            } else if (this.parentTable != null && this.parentTable.label.contains("5 ")) {
                variant = 500;

            } else {
                variant = 0;
            }
        }
        return variant;
    }

    /**
     * A limit of 0 shows "---". Otherwise the text is picked by the same precedence as
     * computeLimit, with the parent's rate checked before the cumulative tournament case. For
     * example, rate 0, no parent and a title containing "5 " give the text for 500 credits.
     */
    private String getLimitText() {
        String limitText;
        int value = computeLimit();
        boolean free = (value == 0);
        if (free) {
            limitText = "---";

        } else if (this.rate > 0) {
            limitText = DataManager.getInstance().formatCreditsCr(value);

        } else if (this.parentTable != null && this.parentTable.rate > 0) {
            limitText = DataManager.getInstance().formatCreditsCr(this.parentTable.rate);

        } else if (this.isTournament && this.isScored && this.isCumulative) {
            limitText = DataManager.getInstance().formatCreditsCr(this.rate);

        } else if (this.title != null && this.title.contains("2.5")) {
            limitText = DataManager.getInstance().formatCreditsCr(250);

        } else if (this.title != null && this.title.contains("5 ")) {
            limitText = DataManager.getInstance().formatCreditsCr(500);

        } else if (this.parentTable != null && this.parentTable.label.contains("2.5")) {
            limitText = DataManager.getInstance().formatCreditsCr(250);

        } else if (this.parentTable != null && this.parentTable.label.contains("5 ")) {
            limitText = DataManager.getInstance().formatCreditsCr(500);

        } else {
            limitText = "";

        }
        return limitText;
    }

    /**
     * Only a parent with a positive rate and variant 0 gives a text, which is the parent's amount
     * in parentheses. Otherwise null is returned, which the last branch of getDescription checks
     * for.
     */
    private String getRateText() {
        String rateText = null;
        if (this.parentTable != null
                && this.parentTable.rate > 0 && this.parentTable.variant == 0) {
            rateText = "( " + DataManager.getInstance().formatCreditsCr(this.parentTable.amount) + " )";
        }
        return rateText;
    }

    /**
     * scores must hold at least one element. Only the first score is shown unless the row is
     * cumulative; for example, {100, -50, 20} cumulative gives 70.
     */
    public final String getScoreText() {
        int totalScore = this.scores[0];
        if (this.isCumulative) {
            for (int i = 1; i < this.scores.length; i++) {
                totalScore += this.scores[i];
            }
        }
        return DataManager.getInstance().formatCreditsCr(totalScore);
    }

    public final String getNumberText() {
        return "" + this.number;
    }

    public final String getTitleText() {
        String result = null;
        if (this.schedule != null) {
            if (this.subtitle != null) {
                // Needs a space in both strings, because indexOf returns -1 otherwise and
                // substring throws. For example, schedule "A B" and subtitle "C D" give "A  -  C
                // B": the rest of schedule keeps its leading space after the added one.
                result = this.schedule.substring(0, this.schedule.indexOf(" "))
                + "  -  "
                + this.subtitle.substring(0, this.subtitle.indexOf(" "))
                + " " + this.schedule.substring(this.schedule.indexOf(" "));
            } else {
                result = this.schedule;
            }
        }
        return result;
    }

    /**
     * A tournament always counts as staked, even when its limit is 0.
     */
    private boolean hasStakes() {
        return (this.computeLimit() > 0 || this.isTournament);
    }

    /**
     * Below 1500 is green, then one band per hundred points: 1500–1599 yellow, 1600–1699 orange,
     * 1700–1799 purple, and 1800 or more red.
     */
    public final int getEloBackground() {
        int resource = R.drawable.bg_elo_green;
        if (this.elo >= 1500 && this.elo < 1600) {
            resource = R.drawable.bg_elo_yellow;

        } else if (this.elo >= 1600 && this.elo < 1700) {
            resource = R.drawable.bg_elo_orange;

        } else if (this.elo >= 1700 && this.elo < 1800) {
            resource = R.drawable.bg_elo_purple;

        } else if (this.elo >= 1800) {
            resource = R.drawable.bg_elo_red;
        }
        return resource;
    }

    /**
     * Negative prizes get the red crown, 0–499 the plain crown, 500–999 the 500 crown, and 1000 or
     * more the 1000 crown.
     */
    public final int getCrownIcon() {
        int prize = this.prize;
        int icon = prize < 0
                ? R.drawable.icon_crownred_list
                : (prize < 500
                    ? R.drawable.icon_crown_list
                    : (prize < 1000
                        ? R.drawable.icon_crown500_list
                        : R.drawable.icon_crown1000_list));
        return icon;
    }

}
