/*
 * Decodes the HOLDEM messages that the connection service delivers and keeps the client caches of
 * players, tournaments, running games, rankings and statistics that the tournament list screen
 * reads. onServiceRequest reads each byte payload field by field with a DataInputStream, in
 * exactly the order it was written, and refreshes the owning TournamentListFragment after every
 * command it handles. Outgoing requests share one buffer: a caller resets outBuffer, writes
 * through outStream, then calls sendRequest. Statistic requests and their list replies are paired
 * first in, first out through two parallel queues. onDataChanged empties the caches, and dialog
 * events are passed on to each game state.
 */
package de.jaltavik.mobile.android.base.holdem;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.holdem.game.HoldemGameState;
import de.jaltavik.mobile.android.base.holdem.model.PlayerInfo;
import de.jaltavik.mobile.android.base.holdem.model.StatisticEntry;
import de.jaltavik.mobile.android.base.holdem.model.TableInfo;
import de.jaltavik.mobile.android.base.holdem.model.TableSetting;
import de.jaltavik.mobile.android.base.holdem.model.TournamentData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class HoldemRequestHandler implements DataManager.EventListener
{
    private static final String className = HoldemRequestHandler.class.getName();
    private final String gameCode = "HOLDEM";

    private final int CODE_ACK = 100;
    private final int CODE_LISTEN_ON = 101;
    private final int CODE_LISTEN_OFF = 102;
    private final int CODE_USER_UPDATE = 105;
    private final int CODE_TOURNAMENT_UPDATE = 110;
    private final int CODE_TABLE_USERS = 111;
    private final int CODE_TABLE_INFO = 112;
    private final int CODE_TABLE_UPDATE = 113;
    private final int CODE_STATISTICS = 114;
    private final int CODE_JOIN_PENDING = 120;
    private final int CODE_JOIN_OK = 121;
    private final int CODE_JOIN_FAILED = 122;
    private final int CODE_USER_JOIN = 125;
    private final int CODE_RETREAT_PENDING = 130;
    private final int CODE_RETREAT_OK = 131;
    private final int CODE_RETREAT_FAILED = 132;
    private final int CODE_GAME_MESSAGE = 140;
    private final int CODE_RESULT = 150;
    private final int CODE_STATISTIC_REQUEST = 160;
    private final int CODE_STATISTIC_LIST = 161;
    private final int CODE_ROUND = 170;
    private final int CODE_ROUND_INFO = 171;
    private final int CODE_RANKING_PREVIEW = 180;
    private final int CODE_RANKING = 181;
    private final int CODE_RANKING_LIST = 185;
    private final int CODE_FLAGS_INFO = 190;
    private final int CODE_FLAGS = 191;
    private final int CODE_SERVER_200 = 200;
    private final int CODE_SERVER_201 = 201;
    private final int CODE_SERVER_202 = 202;
    private final int CODE_SERVER_210 = 210;
    private final int CODE_SERVER_211 = 211;

    /**
     * Last status string from a join or retreat reply; onDataChanged resets it to empty.
     */
    private String statusText;
    /**
     * Turned on and off by the listen-on and listen-off commands, and cleared by onDataChanged.
     */
    public boolean listening;

    /**
     * Shared payload buffer for sendRequest; writers must reset it first, or bytes from the
     * previous request are sent again.
     */
    public final ByteArrayOutputStream outBuffer;
    public final DataOutputStream outStream;

    /**
     * Keyed by the lowercased user name, so lookups from CODE_USER_UPDATE ignore case.
     */
    public Hashtable<String, PlayerInfo> users;
    /**
     * Kept in the order produced by insertTournament; tournaments whose state is 3 are never kept
     * here.
     */
    public Vector<TournamentData> tournaments;
    /**
     * Keyed by the code argument of onServiceRequest, not by the command.
     */
    public Hashtable<Integer, HoldemGameState> games;

    /**
     * Own statistics per request index; keys 0 and 1 exist from construction.
     */
    public Hashtable<Integer, Vector<StatisticEntry>> userStatistics;
    /**
     * Ranking rows per kind, without the first row of each list, which goes to topRanking.
     */
    public Hashtable<Integer, Vector<TableSetting>> rankings;
    public Hashtable<Integer, TableSetting> topRanking;

    // Statistic list for users other than the own one
    public Vector<StatisticEntry> currentStatistics;
    // Target lists of sent statistic requests, filled in the order the responses arrive
    public Vector<Vector<StatisticEntry>> pendingStatisticLists;
    // Screens of sent statistic requests, in the same order as pendingStatisticLists
    private Vector<HoldemForeignStatisticActivity> pendingStatisticActivities;

    public Hashtable<Integer, Integer> userCounts;

    /**
     * Set from bits 1, 2 and 4 of the CODE_FLAGS payload.
     */
    public boolean hasFlagOne, hasFlagTwo, hasFlagFour;
    /**
     * Starts true and is toggled by the connection error values handled in onServiceRequest.
     */
    public boolean isConnected;

    /**
     * Refreshed after each handled command and when the connection is reported lost.
     */
    TournamentListFragment callback;
    private HoldemForeignStatisticActivity statisticActivity;
    int pendingTournamentId;

    Random random;
    boolean flagT = false;

    public HoldemRequestHandler(TournamentListFragment callback)
    {
        this.listening = false;
        this.outBuffer = new ByteArrayOutputStream(1024);
        this.outStream = new DataOutputStream(this.outBuffer);

        this.users = new Hashtable<String, PlayerInfo>();
        this.tournaments = new Vector<TournamentData>();
        this.games = new Hashtable<Integer, HoldemGameState>();

        this.userStatistics = new Hashtable<Integer, Vector<StatisticEntry>>();
        this.rankings = new Hashtable<Integer, Vector<TableSetting>>();
        this.topRanking = new Hashtable<Integer, TableSetting>();

        this.currentStatistics = new Vector<StatisticEntry>();
        this.pendingStatisticLists = new Vector<Vector<StatisticEntry>>();
        this.pendingStatisticActivities = new Vector<HoldemForeignStatisticActivity>();
        this.userCounts = new Hashtable<Integer, Integer>();

        this.hasFlagOne = this.hasFlagTwo = this.hasFlagFour = false;
        this.isConnected = true;
        this.random = new Random(System.currentTimeMillis());

        this.callback = callback;

        // Prefilling kinds 0 and 1 lets readers call rankings.get and userStatistics.get for them
        // before any data has arrived, without a null check.
        for (int i = 0; i < 2; i++)
        {
            this.rankings.put(i, new Vector<TableSetting>());
            this.userStatistics.put(i, new Vector<StatisticEntry>());
        }
    }

    /**
     * Linear search returning the first tournament whose index matches, or null if none does;
     * every tournament command relies on this to ignore indexes it does not know.
     */
    public final TournamentData findTournament (int index)
    {
        TournamentData result = null;

        for (TournamentData tournament : this.tournaments)
        {
            if (tournament.index == index)
            {
                result = tournament;
                break;
            }
        }

        return result;
    }

    /**
     * Inserts before the first slot that should follow the new tournament, so a list built only
     * through this method stays ordered by ascending state. Example: with [A(state 1), B(state 2,
     * size 4, count 2)] and a new T(state 2, size 6, count 3), A fails the test, and B has the
     * same state and a smaller size, so T goes to position 1, giving [A, T, B].
     */
    private void insertTournament (TournamentData tournament)
    {
        boolean waiting = (tournament.count == 0);
        boolean added = false;

        for (int i = 0; i < this.tournaments.size(); i++)
        {
            TournamentData slot = this.tournaments.elementAt(i);

            // Within one state, a waiting tournament (count 0) goes before the first slot of that
            // state, a larger size goes before a smaller one, and for equal sizes a higher index
            // goes before a lower-index slot that is not waiting.
            if (slot.state > tournament.state ||
                slot.state == tournament.state && (waiting ||
                                                   slot.size < tournament.size ||
                                                   slot.index < tournament.index && slot.size == tournament.size && slot.count > 0))
            {
                this.tournaments.insertElementAt(tournament, i);

                added = true;
                break;
            }
        }

        // No slot qualified, for example an empty list or a state higher than every slot, so the
        // tournament is appended at the end.
        if (!added)
        {
            this.tournaments.add(tournament);
        }
    }

    @Override
    public final void onRefresh ()
    {
    }

    @Override
    public final boolean onServiceRequest (int error, int command, int code, byte[] data, String gameName)
    {
        boolean result = false;

        // Messages for other games are ignored and answered with false so other listeners can
        // handle them.
        if (gameName.equalsIgnoreCase(this.gameCode))
        {
            // Error values 26005 and 26006 only switch isConnected; on 26006 all caches are also
            // cleared and the screen refreshed, and both paths return false.
            if (error == 26005)
            {
                this.isConnected = true;
            }
            else if (error == 26006)
            {
                this.isConnected = false;
                onDataChanged();
                this.callback.refresh();
            }
            else
            {
                // Any other HOLDEM message counts as handled, including commands with no case
                // below and payloads that fail to parse.
                result = true;

                new StringBuilder().append("> ").append(gameName).append(" : request(").append(command).append(")");

                try
                {
                    // Commands read this stream in the exact order the payload was written;
                    // reading past its end throws EOFException, which is caught at the end of this
                    // method.
                    DataInputStream inStream = new DataInputStream(new ByteArrayInputStream(data));

                    // Commands without a case only trigger the refresh after the switch.
                    switch (command)
                    {

                        case CODE_LISTEN_ON:
                            this.listening = true;
                            break;
                        case CODE_LISTEN_OFF:
                            this.listening = false;
                            break;
                        case CODE_TABLE_USERS:
                        {
                            // Payload layout: index, seats, chips, limit, then limit rows of
                            // (name, int, int), a message count with (place, users) pairs, and
                            // finally limit buyIn ints.
                            int tournamentIndex = inStream.readInt();
                            TournamentData tournament = findTournament(tournamentIndex);

                            if (tournament != null)
                            {
                                tournament.seats = inStream.readInt();
                                tournament.chips = inStream.readInt();

                                tournament.limit = inStream.readInt();
                                tournament.entries.removeAllElements();

                                // Rows are held in temp because their buyIn values come only after
                                // the message block, so they cannot be sorted into entries until
                                // then.
                                Vector<TableInfo> temp = new Vector<TableInfo>();

                                for (int i = 0; i < tournament.limit; i++)
                                {
                                    String name = inStream.readUTF();
                                    int players = inStream.readInt();
                                    int buyin = inStream.readInt();
                                    temp.add(new TableInfo(name, players, buyin, 0));
                                }

                                // Each pair becomes a "place / users" string, for example place 2
                                // and users 9 give "2 / 9".
                                tournament.messages.removeAllElements();
                                int cnt = inStream.readInt();

                                for (int i = 0; i < cnt; i++)
                                {
                                    int place = inStream.readInt();
                                    int users = inStream.readInt();
                                    tournament.messages.add(place + " / " + users);
                                }

                                // The trailing buyIn ints are matched to rows by position, so the
                                // i-th value belongs to the i-th row read above.
                                for (int i = 0; i < tournament.limit; i++)
                                {
                                    TableInfo t = temp.elementAt(i);
                                    t.buyIn = inStream.readInt();

                                    boolean added = false;

                                    // keep entries sorted by seats, then players
                                    for (int j = 0; j < tournament.entries.size(); j++)
                                    {
                                        TableInfo test = tournament.entries.elementAt(j);

                                        // Inserting before the first entry that should follow
                                        // keeps entries with seats descending and, for equal
                                        // seats, players ascending; for example a row with players
                                        // 1 goes before an existing row with the same seats and
                                        // players 3.
                                        if (test.seats < t.seats ||
                                            test.seats == t.seats && test.players > t.players)
                                        {
                                            tournament.entries.insertElementAt(t, j);

                                            added = true;
                                            break;
                                        }
                                    }

                                    if (!added)
                                    {
                                        tournament.entries.addElement(t);
                                    }
                                }

                                // Called only when the tournament was found; for an unknown index
                                // the rest of the payload is left unread.
                                tournament.refresh();
                            }

                            break;
                        }
                        case CODE_USER_JOIN:
                        {
                            int tournamentIndex = inStream.readInt();
                            String name = inStream.readUTF();
                            int join = inStream.readInt();
                            int rating = inStream.readInt();
                            TournamentData tournament = findTournament(tournamentIndex);

                            if (tournament != null)
                            {
                                // A join value of 0 or less removes the first entry whose name
                                // matches, ignoring case; if none matches, nothing changes.
                                if (join <= 0)
                                {
                                    for (int i = 0; i < tournament.entries.size(); i++)
                                    {
                                        if (tournament.entries.elementAt(i).name.equalsIgnoreCase(name))
                                        {
                                            tournament.entries.remove(i);
                                            break;
                                        }
                                    }

                                    new StringBuilder().append("user(").append(name).append(") removed from tournament(").append(tournament.title).append(")");
                                }
                                else
                                {
                                    // A joining user is appended at the end with the tournament's
                                    // chips and the given rating, outside the seats and players
                                    // order kept by the table commands.
                                    TableInfo info = new TableInfo(name, tournament.chips, 0, rating);
                                    tournament.entries.add(info);

                                    new StringBuilder().append("user(").append(name).append(") joint tournament(").append(tournament.title).append(")");
                                }

                                tournament.refresh();
                            }

                            break;
                        }
                        // Same row layout and ordering as CODE_TABLE_USERS, but without the seats,
                        // chips and message blocks.
                        case CODE_TABLE_UPDATE:
                        {
                            int tournamentIndex = inStream.readInt();
                            TournamentData tournament = findTournament(tournamentIndex);

                            if (tournament != null)
                            {
                                tournament.entries.removeAllElements();
                                tournament.limit = inStream.readInt();

                                Vector<TableInfo> temp = new Vector<TableInfo>();

                                for (int i = 0; i < tournament.limit; i++)
                                {
                                    String name = inStream.readUTF();
                                    int players = inStream.readInt();
                                    int buyin = inStream.readInt();

                                    temp.add(new TableInfo(name, players, buyin, 0));
                                }

                                for (int i = 0; i < tournament.limit; i++)
                                {
                                    TableInfo t = temp.elementAt(i);
                                    t.buyIn = inStream.readInt();

                                    boolean added = false;

                                    // keep entries sorted by seats, then players
                                    for (int j = 0; j < tournament.entries.size(); j++)
                                    {
                                        TableInfo test = tournament.entries.elementAt(j);

                                        if (test.seats < t.seats ||
                                            test.seats == t.seats && test.players > t.players)
                                        {
                                            tournament.entries.insertElementAt(t, j);

                                            added = true;
                                            break;
                                        }
                                    }

                                    if (!added)
                                    {
                                        tournament.entries.addElement(t);
                                    }
                                }

                                tournament.refresh();
                            }

                            break;
                        }
                        case CODE_USER_UPDATE:
                        {
                            int newState = inStream.readInt();
                            int id = inStream.readInt();

                            String name = inStream.readUTF();

                            int rating = inStream.readInt();

                            boolean online = inStream.readInt() > 0;
                            // The lowercase key makes add, remove and update find the same player
                            // whatever the case of the name.
                            String key = name.toLowerCase();

                            // State 0 adds or replaces the player, state 1 removes it, and any
                            // other state updates an existing player in place; an update for an
                            // unknown name is ignored.
                            if (newState == 0)
                            {
                                PlayerInfo p = new PlayerInfo(id, name, rating, online, DataManager.getInstance().getUserByName(name));
                                users.put(key, p);
                            }
                            else if (newState == 1)
                            {
                                users.remove(key);
                            }
                            else
                            {
                                PlayerInfo player = users.get(key);

                                if (player != null)
                                {
                                    player.id = id;
                                    player.rating = rating;
                                    player.online = online;
                                    player.player = DataManager.getInstance().getUserByName(name);
                                }
                                else
                                {
                                    new StringBuilder().append("found no user with name: ").append(name).append(", userId: ").append(id).append(")");
                                }
                            }

                            break;
                        }
                        // The table id, count and count strings are read only to consume the
                        // payload; nothing is stored.
                        case CODE_ROUND_INFO:
                        {
                            int tableId = inStream.readInt();
                            int count = inStream.readInt();

                            for (int i = 0; i < count; i++)
                            {
                                inStream.readUTF();
                            }

                            break;
                        }
                        case CODE_FLAGS:
                        {
                            // Each flag tests one bit; for example flags 5 sets hasFlagOne and
                            // hasFlagFour and clears hasFlagTwo.
                            int flags = inStream.readInt();

                            this.hasFlagOne = (flags & 1) > 0;
                            this.hasFlagTwo = (flags & 2) > 0;
                            this.hasFlagFour = (flags & 4) > 0;

                            break;
                        }
                        // The whole record is decoded into a fresh object first and then either
                        // merged into a known tournament or inserted as a new one.
                        case CODE_TOURNAMENT_UPDATE: // State Update
                        {
                            TournamentData tournament = new TournamentData();
                            tournament.index = inStream.readInt();
                            tournament.state = inStream.readInt();
                            tournament.title = inStream.readUTF();
                            tournament.count = inStream.readInt();
                            tournament.limit = inStream.readInt();
                            tournament.level = inStream.readInt();
                            tournament.size = inStream.readInt();
                            tournament.rating = inStream.readInt();
                            tournament.finished = inStream.readInt() > 0;

                            int cnt = inStream.readInt();

                            // Each rank takes 4 bytes, so the count is capped by the bytes left;
                            // with 20 bytes remaining at most 5 ranks are accepted, which keeps a
                            // bad count from allocating a huge array. A negative count is rejected
                            // too.
                            if (cnt < 0 || cnt > inStream.available() / 4)
                            {
                                throw new IOException("invalid rank count: " + cnt);
                            }

                            tournament.ranks = new int[cnt];

                            for (int i = 0; i < cnt; i++)
                                tournament.ranks[i] = inStream.readInt();

                            // The position int follows the ranks, so the bytes left must also
                            // cover it, or the read fails in the catch below.
                            tournament.position = inStream.readInt();

                            new StringBuilder().append("tournament(").append(tournament.title).append(") with status(").append(tournament.state).append(") and tableId(").append(tournament.position).append(") received.");

                            boolean exists = false;

                            int tournamentId = tournament.index;
                            // For a known tournament only state, finished, limit, position and
                            // ranks are copied; title, count, level, size and rating keep their
                            // first received values.
                            TournamentData t = findTournament(tournamentId);

                            if (t != null)
                            {
                                exists = true;

                                // The sort key only changes with the state, so the tournament is
                                // re-placed only then; removing it first keeps it from appearing
                                // twice.
                                boolean modifyList = (t.state != tournament.state);

                                t.state = tournament.state;
                                t.finished = tournament.finished;
                                t.limit = tournament.limit;
                                t.position = tournament.position;
                                t.ranks = tournament.ranks;

                                if (modifyList)
                                {
                                    this.tournaments.remove(t);

                                    // A tournament that reaches state 3 is dropped from the list
                                    // instead of being re-inserted.
                                    if (t.state != 3)
                                    {
                                        insertTournament(t);
                                    }
                                }

                                t.refresh();
                            }

                            // A new tournament already in state 3 is never added.
                            if (!exists && tournament.state != 3)
                            {
                                insertTournament(tournament);
                            }

                            break;
                        }
                        case CODE_JOIN_OK:
                        {
                            int tournamentIndex = inStream.readInt();
                            this.statusText = inStream.readUTF();

                            TournamentData tournament = findTournament(tournamentIndex);

                            if (tournament != null)
                            {
                                // A successful join sets finished to true and a successful retreat
                                // sets it back to false; both clear loaded so the tournament's
                                // data is considered stale.
                                tournament.finished = true;
                                new StringBuilder().append("joined tournament(").append(tournament.title).append("): ").append(this.statusText);
                                tournament.loaded = false;
                                tournament.refresh();
                            }

                            break;
                        }
                        case CODE_JOIN_FAILED:
                        {

                            int tournamentIndex = inStream.readInt();
                            this.statusText = inStream.readUTF();

                            TournamentData tournament = findTournament(tournamentIndex);

                            if (tournament != null)
                            {
                                new StringBuilder().append("failed in joining tournament(").append(tournament.title).append("): ").append(this.statusText);
                                // A failed join or retreat leaves finished unchanged and only
                                // clears loaded.
                                tournament.loaded = false;
                                tournament.refresh();
                            }

                            break;
                        }
                        case CODE_RETREAT_OK:
                        {

                            int tournamentIndex = inStream.readInt();
                            this.statusText = inStream.readUTF();

                            TournamentData tournament = findTournament(tournamentIndex);

                            if (tournament != null)
                            {
                                tournament.finished = false;
                                new StringBuilder().append("retreated from tournament(").append(tournament.title).append("): ").append(this.statusText);
                                tournament.loaded = false;
                                tournament.refresh();
                            }

                            break;
                        }
                        case CODE_RETREAT_FAILED:
                        {
                            int tournamentIndex = inStream.readInt();
                            this.statusText = inStream.readUTF();

                            TournamentData tournament = findTournament(tournamentIndex);

                            if (tournament != null)
                            {
                                new StringBuilder().append("failed in retreating from tournament(").append(tournament.title).append("): ").append(this.statusText);
                                tournament.loaded = false;
                                tournament.refresh();
                            }

                            break;
                        }
                        case CODE_GAME_MESSAGE:
                        {
                            // Only the message code is read here; the stream, now past that int,
                            // goes to the game state, which reads the rest.
                            int messageCode = inStream.readInt();

                            HoldemGameState game = this.games.get(code);

                            if (game != null)
                            {
                                game.enqueueMessage(messageCode, inStream);
                            }
                            else
                            {
                                // A game state is created lazily on the first message for a new
                                // code and kept in games until onDataChanged clears them.
                                game = new HoldemGameState(this, code);

                                this.games.put(code, game);
                                game.enqueueMessage(messageCode, inStream);
                            }

                            break;
                        }
                        case CODE_RESULT:
                        {
                            String handCards, boardCards;
                            int tableId = inStream.readInt();
                            handCards = inStream.readUTF();
                            int place = inStream.readInt();
                            boardCards = inStream.readUTF();
                            int cash = inStream.readInt();
                            int winCount = inStream.readInt();
                            break;
                        }
                        case CODE_STATISTIC_LIST:
                        {
                            // maxAge is read only to reach the following fields in the payload.
                            int maxAge = inStream.readInt();
                            int count = inStream.readInt();
                            // Replies are matched to requests in the order they were sent, so the
                            // oldest pending list receives this data; a reply with no pending
                            // request fails here and ends in the catch below.
                            Vector<StatisticEntry> target = this.pendingStatisticLists.remove(0);
                            // The activity queue is checked for emptiness before it is read, so a
                            // missing screen just skips the notify below.
                            HoldemForeignStatisticActivity activity = this.pendingStatisticActivities.isEmpty() ? null : this.pendingStatisticActivities.remove(0);
                            // The target list is reused, not replaced, so adapters already holding
                            // it see the new rows after notifyDataSetChanged.
                            target.removeAllElements();

                            for (int i = 0; i < count; i++)
                            {
                                StatisticEntry e = new StatisticEntry();
                                e.id = inStream.readInt();
                                e.stake = inStream.readInt();
                                e.users = inStream.readInt();
                                e.games = inStream.readInt();
                                e.level = inStream.readInt();
                                int t1 = inStream.readInt();
                                int t2 = inStream.readInt();
                                int t3 = inStream.readInt();
                                int t4 = inStream.readInt();
                                int t5 = inStream.readInt();
                                int d1 = inStream.readInt();
                                int d2 = inStream.readInt();
                                int d3 = inStream.readInt();
                                int d4 = inStream.readInt();
                                int d5 = inStream.readInt();
                                e.name = inStream.readUTF();
                                e.place = inStream.readInt();
                                e.points = inStream.readInt();
                                // The five start ints and five end ints are passed to
                                // formatDateDotted in reverse of the order they were read.
                                e.startTime = DataManager.getInstance().formatDateDotted(t5, t4, t3, t2, t1);
                                e.endTime = DataManager.getInstance().formatDateDotted(d5, d4, d3, d2, d1);
                                target.add(e);
                            }

                            if (activity != null)
                            {
                                activity.statisticAdapter.notifyDataSetChanged();
                            }

                            // statisticActivity is cleared once no statistic request is left
                            // pending.
                            if (this.pendingStatisticActivities.isEmpty())
                            {
                                statisticActivity = null;
                            }
                            break;
                        }
                        case CODE_RANKING:
                        {
                            // The first int selects the ranking kind; a kind not seen before gets
                            // its own list.
                            int state = inStream.readInt();
                            int count = inStream.readInt();

                            new StringBuilder().append("received ").append(count).append(" ranking entries for kind: ").append(state).append(")");

                            if (!this.rankings.containsKey(state))
                            {
                                this.rankings.put(state, new Vector<TableSetting>());
                            }

                            Vector<TableSetting> target = this.rankings.get(state);

                            // The list is emptied in place, so holders of this Vector see the new
                            // rows.
                            target.removeAllElements();

                            for (int i = 0; i < count; i++)
                            {
                                int big = inStream.readInt();
                                String name = inStream.readUTF();
                                int small = inStream.readInt();

                                // Row 0 goes to topRanking and the other rows to the list, so a
                                // count of 4 gives one top entry and 3 listed rows; with a count
                                // of 0 the old top entry stays.
                                if (i == 0)
                                {
                                    this.topRanking.put(state, new TableSetting(name, big, small));
                                }
                                else
                                {
                                    target.add(new TableSetting(name, big, small));
                                }
                            }

                            break;
                        }
                        case CODE_STATISTICS:
                        {
                            int tableId = inStream.readInt();
                            int start = inStream.readInt();
                            int limit = inStream.readInt();
                            // The fourth int is read only to consume the payload.
                            inStream.readInt();

                            TournamentData tournament = findTournament(tableId);

                            if (tournament != null)
                            {
                                // points holds the receive time in epoch seconds; the label
                                // combines limit and start with the current day, month and year
                                // from DataManager.
                                tournament.points = (int) (System.currentTimeMillis() / 1000);
                                tournament.label = DataManager.getInstance().formatDateDotted(limit, start, DataManager.getInstance().currentDay, DataManager.getInstance().currentMonth, DataManager.getInstance().currentYear);
                            }
                            break;
                        }
                        case CODE_SERVER_211:
                        {
                            int state = inStream.readInt();
                            int cash = inStream.readInt();
                            int value = inStream.readInt();

                            break;
                        }

                    }

                    // Runs only if the command was decoded without an exception, since it is
                    // inside the try.
                    this.callback.refresh();

                }
                catch (Exception e)
                {
                    // A failed parse is still reported as handled, so the message is not passed
                    // on.
                    e.printStackTrace();
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public final void onDataChanged ()
    {
        for (HoldemGameState game : this.games.values())
        {
            HoldemGameState.noOp();
        }

        // Caches are emptied but the kinds in rankings and userStatistics keep their keys, since
        // their Vectors are cleared in place; lists already referenced elsewhere stay the same
        // objects.
        this.listening = false;
        this.users.clear();
        this.tournaments.clear();
        this.games.clear();
        this.topRanking.clear();

        for (Vector<TableSetting> setting : this.rankings.values())
        {
            setting.clear();
        }

        for (Vector<StatisticEntry> entries : this.userStatistics.values())
        {
            entries.clear();
        }

        this.statusText = "";
        this.hasFlagOne = this.hasFlagTwo = this.hasFlagFour = false;
    }

    @Override
    public final void onUserUpdated (User user)
    {
    }

    /**
     * Passes the command string and the constant 9 to the heartbeat's getMyPlayerRanking.
     */
    public static void sendCommand (String command)
    {
        ConnectionService.getConnection().heartbeat.getMyPlayerRanking(command, 9);
    }

    /**
     * Sends whatever is currently in outBuffer, so callers must reset and fill it through
     * outStream before calling.
     */
    public final void sendRequest (int command)
    {
        ConnectionService.getConnection().heartbeat.sendServiceRequest2(this.gameCode, command, DataManager.getInstance().ownUserId, this.outBuffer);
    }

    /**
     * Sends a buffer the caller owns, as command 140 (the game-message code), leaving the shared
     * outBuffer untouched.
     */
    public static void sendGameMessage (ByteArrayOutputStream buffer)
    {
        ConnectionService.getConnection().heartbeat.sendServiceRequest2("HOLDEM", 140, DataManager.getInstance().ownUserId, buffer);
    }

    /**
     * The target list is queued before sending, because CODE_STATISTIC_LIST takes the oldest
     * queued list when a reply arrives.
     */
    public final void requestStatistics (int index, String name, boolean recent, HoldemForeignStatisticActivity activity)
    {
        try
        {
            this.statisticActivity = activity;
            this.pendingStatisticActivities.add(activity);

            // The own user's statistics go to a per-index list created on demand, while all other
            // users share currentStatistics, so a later request for another user writes into the
            // same list.
            if (name.equalsIgnoreCase(DataManager.getInstance().ownUsername))
            {
                if (!this.userStatistics.containsKey(index))
                {
                    this.userStatistics.put(index, new Vector<StatisticEntry>());
                }

                this.pendingStatisticLists.add(this.userStatistics.get(index));
            }
            else
            {
                this.pendingStatisticLists.add(this.currentStatistics);
            }

            // The target list is emptied right away, so a screen bound to it shows no stale rows
            // while the reply is pending.
            this.pendingStatisticLists.lastElement().removeAllElements();

            // Resetting the shared buffer before writing keeps bytes from earlier requests out of
            // this payload: index, name, then 1 or 0 for recent.
            this.outBuffer.reset();
            this.outStream.writeInt(index);
            this.outStream.writeUTF(name);
            this.outStream.writeInt(recent ? 1 : 0);

            sendRequest(CODE_STATISTIC_REQUEST);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDialogAdded (Dialog2 dialog)
    {
        // Each game state gets the new dialog and decides inside setTableInfo whether to keep it.
        for (HoldemGameState game : this.games.values())
        {
            game.setTableInfo(dialog);
        }
    }

    @Override
    public final void onDialogRemoved (Dialog2 dialog)
    {
        for (HoldemGameState game : this.games.values())
        {
            // Only games whose table dialog is the removed one drop the reference and close their
            // table screen, if one is open.
            if (game.tableinfo == dialog)
            {
                game.tableinfo = null;

                if (game.tableActivity != null)
                {
                    game.tableActivity.finish();
                }
            }
        }
    }
}
