/*
 * Mirrors one named game service on the client: its users, game types, open games, tournaments and
 * the client's own connection status, and it exchanges binary commands with that service. Incoming
 * data enters through onServiceRequest, which filters by receiver name and channel, decodes the
 * payload field by field with a DataInputStream, updates the shared vectors, currentTable and
 * clientStatus, and then calls the GameListener. Outgoing commands are written into the shared
 * sendBuffer while holding the sendStream lock and passed on by sendToService. The run loop, meant
 * for its own thread, counts tournament timers down once a second and stops a random knock after a
 * timeout. Most status changes go through setStatus, which also sets DataManager display flags and
 * informs the StatusListeners.
 */
package de.jaltavik.mobile.android.base.phoenix;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * As a DataManager.EventListener it reacts to connection loss, service requests, dialog events,
 * user updates and changes of the automatic player list; as a Runnable it supplies the one-second
 * timer loop.
 */
public class GameServiceClient implements DataManager.EventListener, Runnable
{
    private static final String logTag = GameServiceClient.class.getName();

    /**
     * Time in milliseconds when the last random knock was sent. run compares it with
     * timeoutMillis, and it is set to -1 once the stop has been sent so the stop goes out only
     * once; reset sets it to 0.
     */
    private long knockTime;
    /**
     * Set when a join is confirmed (command 840), looked up by id in turniers; it stays null if
     * the id is not in that list.
     */
    private Table joinedTurnier;
    /**
     * Cleared when a join is confirmed, rejected or refused (840, 850, 960) and on reset.
     */
    private Table pendingTurnier;
    private boolean turnierJoinPending;
    /**
     * Name of the team that the last 950 message reported as knocking; null once that team has
     * stopped.
     */
    private String knockingTeam;
    /**
     * Day ranking figures from command 940, overwritten as a whole with each message.
     */
    private int dayScore;
    private int dayWins;
    private int dayLosses;
    /**
     * Third value of the jackpot message 1050, stored next to the two jackpots in knobelJackpots.
     */
    private int knobelPointsNeeded;
    /**
     * One-shot callback for the next statistic answer (701): it is called once and then dropped,
     * and a newer request replaces it.
     */
    private StatisticCallback statisticCallback;

    /**
     * The game table the client sits at or knocks on, looked up by id in games. Several commands
     * set it (131, 135, 141, 155, 195) and others clear it (171 outside random mode, 181, 186 for
     * a matching id, reset). It can be null even after a lookup when the id is unknown.
     */
    public Table currentTable;
    /**
     * Cleared again when the knock is accepted or rejected, when command 175 reports that this
     * user stopped, and on reset.
     */
    public Table knocker; // when adm gets a knock, this is the guy
    public boolean enabled;

    /**
     * Non-null only while the client knocks through the random list. Commands 141, 165 and 171
     * compare against it to pick between the random flow (status 12, try the next table) and a
     * normal knock.
     */
    private Table randomKnockTable;

    // 2 = offline
    public int clientStatus = 2;
    /**
     * setStatus iterates over a copy of this vector, so listeners may add or remove themselves
     * during a notification.
     */
    private final Vector<StatusListener> statusListeners = new Vector<StatusListener>();

    /**
     * Shared payload buffer for every outgoing command. Each sender locks sendStream, resets the
     * buffer, writes through sendStream and sends before releasing the lock, so two threads cannot
     * interleave their fields.
     */
    public final ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream(1024);
    public final DataOutputStream sendStream = new DataOutputStream(sendBuffer);

    /**
     * Users present in the service, stored as Table objects whose tableId holds the user id.
     * Entries are added or updated by 115, given a new id by 116 and removed by 125.
     */
    public final Vector<Table> users = new Vector<Table>();
    /**
     * Game types or rooms announced by command 105. The entry whose id equals lobbyId becomes
     * ownEntry.parentTable, and sendJoinTable and new games in 135 and 1020 look their type up
     * here.
     */
    public final Vector<Table> tables = new Vector<Table>();
    /**
     * Open games, tournament headers (entries with isScored set) and ownEntry, kept ordered by
     * getSortKey through insertGame. findById skips the headers in this list only, so game ids and
     * header ids can coincide without clashing.
     */
    public final Vector<Table> games = new Vector<Table>();
    /**
     * Invitations from command 215, emptied only by reset.
     */
    private final Vector<Table> invites = new Vector<Table>();
    /**
     * Watchers of the current table from command 225, emptied when a game starts (230) and on
     * reset.
     */
    public final Vector<Table> watchers = new Vector<Table>();
    /**
     * After this many milliseconds without an answer, run sends a stop for the table currently
     * knocked on at random.
     */
    private final int timeoutMillis = 10000; // 10 seconds
    /**
     * Tournaments from command 890, kept sorted by descending tableId. 820, 830, 840, 880, 910 and
     * 920 look up entries here and update them.
     */
    private final Vector<Table> turniers = new Vector<Table>();
    /**
     * Two day ranking lists filled by command 940: index 0 for player value 2 and index 1 for any
     * other value. The constructor creates both, so they are never null.
     */
    private final Vector<Table>[] dayEntries = new Vector[2];

    // single player tournaments
    public final Vector<Table> singlePlayerTournaments = new Vector<Table>();
    /**
     * Two jackpot values, both 0 until the first 1050 message.
     */
    public final int[] knobelJackpots = {0, 0};

    /**
     * Limit received with logon (101) or reconnect (103); 240 applies until then.
     */
    public int maxDisconnectedSeconds = 240;
    private int fineForCancel = 0;

    /**
     * Pseudo game entry for the client's own automatic players. onGamesChanged refills its players
     * from DataManager and inserts it into or removes it from games.
     */
    public final Table ownEntry = new Table();

    private final String serviceName;
    private final int serviceId;
    /**
     * Fixed to 1. Command data with type 26004 is accepted only for this channel or for a negative
     * channel, and every outgoing command carries it except logon, which uses 0.
     */
    public final int channelId;
    public GameListener listener;
    /**
     * Fixed to 1. It names the game type entry that becomes ownEntry.parentTable, is the value
     * sent for entering and leaving the random list, and games qualify for a random knock only
     * when their parentTable has this id.
     */
    private final int lobbyId;
    /**
     * Receives the raw payload streams of commands 500, 701 and 711 without prior reads, plus the
     * dialog events passed on from DataManager.
     */
    public final ServiceDataHandler serviceListener;
    /**
     * Key passed to DataManager.getPlayerOutList when onGamesChanged rebuilds ownEntry.
     */
    private final String playerListName;

    /**
     * Callbacks for the screen. onUpdate follows every decoded command, every connection change
     * and every timer tick that changed a tournament timer.
     */
    public interface GameListener
    {
        void onUpdate();
        void onKnock(Table knocker);
        void onMessage(final String message);
        void onClose();
    }

    /**
     * dayEntries gets its two vectors before anything else. ownEntry starts with finished set,
     * which keeps knockOnNextRandomTable from ever choosing it, and with an empty player vector
     * that onGamesChanged clears and refills.
     */
    public GameServiceClient(String serviceName, int serviceId, GameListener listener, ServiceDataHandler serviceListener, String playerListName)
    {
        dayEntries[0] = new Vector<Table>();
        dayEntries[1] = new Vector<Table>();
        this.serviceName = serviceName;
        this.serviceId = serviceId;
        channelId = 1;
        this.listener = listener;
        lobbyId = 1;
        this.serviceListener = serviceListener;
        this.playerListName = playerListName;

        ownEntry.finished = true;
        ownEntry.status = 2;
        ownEntry.state = 1;
        ownEntry.players = new Vector<Table>();
    }

    /**
     * Every log call in this class does nothing, so the string building at the call sites only
     * costs time.
     */
    private static void log(String message)
    {
        // debug output is disabled
    }

    // interface EventListener
    @Override
    public final void onDataChanged()
    {
        setStatus(2);
        log("> GameServiceClient: " + serviceName + " connection broken");
        reset();
        listener.onUpdate();
    }

    // interface EventListener
    @Override
    public final boolean onServiceRequest(int type, int cmd, int channel, byte[] data, String receiver)
    {
        boolean handled = false;
        if (receiver.equalsIgnoreCase(serviceName))
        {
            // Logged as the service being alive. Status 1, set when the service was reported down,
            // drops back to 2 here, because sendLogon2 only sends in status 2; any other status is
            // kept.
            if (type == 26005)
            {
                handled = true;
                if (clientStatus == 1)
                {
                    setStatus(2);
                }
                log("> " + receiver + " is alive.");
                listener.onUpdate();
            }
            else if (type == 26006)
            {
                handled = true;
                setStatus(1);
                log("> " + receiver + " is down.");
                reset();
                listener.onUpdate();
            }
            else if (type == 26004 && (channel < 0 || channelId == channel))
            {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                log("> " + receiver + " : request(" + cmd + ")");
                try
                {
                    // Each case must read exactly its fields in the order they were written; a
                    // skipped or extra read shifts all later fields of that payload.
                    switch (cmd)
                    {
                        // Logged as logon success. The two limits are stored, status moves to 4
                        // and the client asks to enter the room, whose answer (111 or 112)
                        // continues the setup.
                        case 101:
                        {
                            fineForCancel = stream.readInt();
                            maxDisconnectedSeconds = stream.readInt();
                            log("> logon success to service(" + serviceName + ")");
                            log("> fineForCancel(" + fineForCancel + "), maxDisconnectedSeconds(" + maxDisconnectedSeconds + ")");
                            setStatus(4);
                            sendEnterRoom();
                            break;
                        }
                        // Logged as reconnect success. Same fields as 101, but no room entry is
                        // sent, so room data and the mirrored lists stay as they are.
                        case 103:
                        {
                            fineForCancel = stream.readInt();
                            maxDisconnectedSeconds = stream.readInt();
                            log("> reconnect success to service(" + serviceName + ")");
                            log("> fineForCancel(" + fineForCancel + "), maxDisconnectedSeconds(" + maxDisconnectedSeconds + ")");
                            setStatus(4);
                            break;
                        }
                        // One game type entry with nine fields. Duplicates are not checked, so a
                        // repeated id adds a second entry, and findById then returns the first
                        // one.
                        case 105:
                        {
                            int id = stream.readInt();
                            String title = stream.readUTF();
                            int mode = stream.readInt();
                            int tableStatus = stream.readInt();
                            int play = stream.readInt();
                            int rights = stream.readInt();
                            int flags = stream.readInt();
                            int elo = stream.readInt();
                            int version = stream.readInt();
                            Table table = new Table(id, mode, tableStatus, flags, title, play, rights, elo, version);
                            tables.addElement(table);
                            if (id == lobbyId)
                            {
                                ownEntry.parentTable = table;
                            }
                            break;
                        }
                        // Room entered: ownEntry is rebuilt against the user list before status 5
                        // is set. The failure answer 112 below rebuilds it too but keeps the
                        // status.
                        case 111:
                        {
                            log("> entered room(" + channel + ")");
                            onGamesChanged();
                            setStatus(5);
                            break;
                        }
                        case 112:
                        {
                            log("> enter room(" + channel + ") failed, probably allready entered ?!");
                            onGamesChanged();
                            break;
                        }
                        // One user record. A known id only gets its type, prize, stake, disconnect
                        // flag and time updated, so a changed name is ignored; an unknown id adds
                        // a new entry.
                        case 115:
                        {
                            int id = stream.readInt();
                            String name = stream.readUTF();
                            int userType = stream.readInt();
                            int prize = stream.readInt();
                            int maxStake = stream.readInt();
                            boolean disconnected = stream.readBoolean();
                            // The received int is subtracted from the current time in epoch
                            // seconds; e.g. now 1000000 and 300 received gives 999700. The result
                            // is stored in the entry's version field.
                            int connectedSince = (int) (System.currentTimeMillis() / 1000L) - stream.readInt();
                            Table user = findById(id, users);
                            if (user != null)
                            {
                                user.type = userType;
                                user.prize = prize;
                                user.maxStake = maxStake;
                                user.disconnected = disconnected;
                                user.version = connectedSince;
                                break;
                            }
                            Table newUser = new Table(id, name, userType, prize, maxStake, disconnected, connectedSince);
                            log("> " + receiver + " : new user(" + name + "), vk(" + maxStake + ")");
                            users.addElement(newUser);
                            break;
                        }
                        case 116:
                        {
                            // The new id comes first and the old id second. The user found by the
                            // old id takes the new id, is marked connected, and has its owner
                            // looked up again.
                            int newId = stream.readInt();
                            Table user = findById(stream.readInt(), users);
                            if (user != null)
                            {
                                user.tableId = newId;
                                user.disconnected = false;
                                // The DataManager user is looked up by the new id, so
                                // onUserUpdated and the premium check in 145 see the current
                                // account.
                                user.owner = DataManager.getInstance().getUserById(newId);
                                log("> " + receiver + " : reconnect, user(" + user.title + ") found with new id(" + newId + ")");
                                break;
                            }
                            log("> bg reconnect, no user found with id(" + newId + ")");
                            break;
                        }
                        // Only the first user with this id is removed, since the loop stops after
                        // one removal.
                        case 125:
                        {
                            int id = stream.readInt();
                            for (int i = 0; i < users.size(); i++)
                            {
                                Table user = users.elementAt(i);
                                if (user.tableId == id)
                                {
                                    log("> " + receiver + " : user(" + user.title + ") leaves service " + serviceName);
                                    users.removeElementAt(i);
                                    break;
                                }
                            }
                            break;
                        }
                        // Looked up in games, so tournament headers are never chosen. State 2
                        // gives status 11 and anything else gives 7, including an unknown id,
                        // which leaves currentTable null.
                        case 131:
                            currentTable = findById(stream.readInt(), games);
                            if (currentTable != null && currentTable.state == 2)
                            {
                                setStatus(11);
                                break;
                            }
                            setStatus(7);
                            break;
                        case 132:
                            setStatus(5);
                            break;
                        // Full state of one game table: header fields, then one id and rating pair
                        // per player, then three trailing fields.
                        case 135:
                        {
                            int tableId = stream.readInt();
                            int gameTypeId = stream.readInt();
                            int state = stream.readInt();
                            int playerCount = stream.readInt();
                            boolean ownTable = false;
                            Vector<Table> players = new Vector<Table>();
                            for (int i = 0; i < playerCount; i++)
                            {
                                int userId = stream.readInt();
                                int elo = stream.readInt();
                                // A listed player missing from users forces state 0, so a table
                                // naming an unknown user is treated as gone. E.g. two players
                                // where the second is unknown: the table is removed from games
                                // even if the service sent state 2.
                                Table user = findById(userId, users);
                                if (user != null)
                                {
                                    user.elo = elo;
                                    players.addElement(user);
                                    if (userId == DataManager.getInstance().ownUserId)
                                    {
                                        ownTable = true;
                                    }
                                }
                                else
                                {
                                    state = 0;
                                }
                            }
                            boolean restricted = stream.readBoolean();
                            boolean closed = stream.readBoolean();
                            int minLevel = stream.readInt();
                            // State 0 removes a known table and notifies its own listeners after
                            // removal, so screens bound to it can react; an unknown id is ignored.
                            if (state == 0)
                            {
                                Table table = findById(tableId, games);
                                if (table != null)
                                {
                                    table.state = 0;
                                    removeById(tableId, games);
                                    table.notifyListeners();
                                }
                                break;
                            }
                            // Closed tables are neither created nor updated here; only state 0
                            // removes them.
                            if (!closed)
                            {
                                Table table = findById(tableId, games);
                                if (table != null)
                                {
                                    // Only a change of state moves the entry: removeById and
                                    // insertGame put it where getSortKey places it now, and
                                    // otherwise it keeps its position.
                                    boolean stateChanged = table.state != state;
                                    table.state = state;
                                    table.players = players;
                                    if (stateChanged)
                                    {
                                        removeById(tableId, games);
                                        insertGame(table);
                                    }
                                    table.notifyListeners();
                                    break;
                                }
                                // A new table needs a known game type in tables; otherwise it is
                                // skipped with only a log line.
                                Table gameType = findById(gameTypeId, tables);
                                if (gameType != null)
                                {
                                    Table newTable = new Table(tableId, state, gameType, players, restricted, closed, minLevel);
                                    // For the backgammon service, a new table of a game type whose
                                    // label contains that word and whose variant is 0 takes the
                                    // title of the last tournament header in games, if there is
                                    // one.
                                    if (serviceName.equalsIgnoreCase("backgammon") && gameType.label.contains("Turnier")
                                            && gameType.variant == 0)
                                    {
                                        Table header = findTurnierHeader();
                                        if (header != null)
                                        {
                                            newTable.title = header.title;
                                        }
                                    }
                                    insertGame(newTable);
                                    // The client's own id among the players makes the new table
                                    // currentTable. Updates to a known table never change
                                    // currentTable.
                                    if (ownTable)
                                    {
                                        currentTable = newTable;
                                    }
                                    break;
                                }
                                log(">skipping table(" + tableId + ") with unknown gameTyp(" + gameTypeId + ")");
                            }
                            break;
                        }
                        // Confirms a knock. The null check on randomKnockTable matters: without
                        // it, an unknown id (null) would equal a null randomKnockTable and take
                        // the random branch. A random knock gives status 12; any other gives
                        // status 9 and makes the table current.
                        case 141:
                        {
                            int knockTableId = stream.readInt();
                            Table table3 = findById(knockTableId, games);
                            if (randomKnockTable != null && table3 == randomKnockTable)
                            {
                                setStatus(12);
                                log("> knocking on a random table " + table3.tableId);
                                break;
                            }
                            setStatus(9);
                            currentTable = table3;
                            log("> knocking on a table " + knockTableId);
                            break;
                        }
                        // Shows a message with the first player's name and marks the table
                        // complete, so knockOnNextRandomTable will not choose it again; status
                        // returns to 5 in any case.
                        case 142:
                        {
                            Table table2 = findById(stream.readInt(), games);
                            if (table2 != null)
                            {
                                Vector<Table> players = table2.players;
                                if (players != null && players.size() > 0)
                                {
                                    showMessage(players.elementAt(0).title + " ist leider schon verabredet.");
                                }
                                table2.isIncomplete = false;
                            }
                            setStatus(5);
                            break;
                        }
                        // Someone knocks on a table. Users unknown to the list are ignored. The
                        // knocker is stored before sendRejectKnocker because that method reads and
                        // clears it.
                        case 145:
                        {
                            int tableId = stream.readInt();
                            int userId = stream.readInt();
                            int elo = stream.readInt();
                            Table user = findById(userId, users);
                            if (user != null)
                            {
                                User owner = user.owner;
                                // A knocker whose DataManager account reports isPremium is
                                // rejected at once, and onKnock is not called.
                                if (owner != null && owner.isPremium())
                                {
                                    knocker = user;
                                    log("> knocker(" + knocker.title + ") is ignored, rejecting him...");
                                    sendRejectKnocker();
                                    break;
                                }
                                // Other knocks count only while the client waits at that very
                                // table in status 7: status becomes 10 and the screen gets
                                // onKnock. In any other status the knock is dropped silently.
                                if (clientStatus == 7 && currentTable.tableId == tableId)
                                {
                                    user.elo = elo;
                                    setStatus(10);
                                    knocker = user;
                                    log("> " + knocker.title + " is knocking.");
                                    listener.onKnock(knocker);
                                }
                            }
                            break;
                        }
                        case 151:
                            setStatus(7);
                            break;
                        // Only a client still in status 6, which every sendWithValue and
                        // sendWithValues call sets, goes back to 7; the same rule holds for 162
                        // below.
                        case 152:
                            if (clientStatus == 6)
                            {
                                setStatus(7);
                            }
                            break;
                        // Accepted at a table: the table becomes current, the random knock ends,
                        // and a positive third int means the game starts at once (status 11),
                        // otherwise status 8.
                        case 155:
                        {
                            int tableId = stream.readInt();
                            int ownerId = stream.readInt();
                            boolean startGame = stream.readInt() > 0;
                            currentTable = findById(tableId, games);
                            randomKnockTable = null;
                            Table owner = findById(ownerId, users);
                            setStatus(startGame ? 11 : 8);
                            log("> accepted on " + owner.title + "'s table." + (startGame ? " starting game" : ""));
                            break;
                        }
                        case 161:
                            setStatus(7);
                            break;
                        case 162:
                            if (clientStatus == 6)
                            {
                                setStatus(7);
                            }
                            break;
                        // Rejected at a table. The table is marked complete so a random retry
                        // skips it. Outside the random flow the client returns to status 5 with a
                        // message; inside it, the next matching table is knocked on, or, if none
                        // is left, the client enters the random list.
                        case 165:
                        {
                            int tableId = stream.readInt();
                            Table owner = findById(stream.readInt(), users);
                            Table table = findById(tableId, games);
                            if (table != null)
                            {
                                table.isIncomplete = false;
                            }
                            log("> rejected on " + owner.title + "'s table.");
                            if (randomKnockTable == null)
                            {
                                setStatus(5);
                                showMessage(owner.title + " ist leider schon verabredet.");
                                break;
                            }
                            // Status 12 is often short-lived: knockOnNextRandomTable and
                            // sendEnterRandomList both send through sendWithValue, which sets
                            // status 6 right away.
                            setStatus(12);
                            if (!knockOnNextRandomTable())
                            {
                                sendEnterRandomList();
                            }
                            break;
                        }
                        // A knock ended, for example after run sent the stop on timeout. Outside
                        // the random flow the client returns to status 5 without a table; inside
                        // it, the table is marked complete and the same retry as in 165 follows.
                        case 171:
                        {
                            Table table = findById(stream.readInt(), games);
                            if (randomKnockTable == null)
                            {
                                setStatus(5);
                                currentTable = null;
                                break;
                            }
                            setStatus(12);
                            if (table != null)
                            {
                                table.isIncomplete = false;
                            }
                            if (!knockOnNextRandomTable())
                            {
                                sendEnterRandomList();
                            }
                            break;
                        }
                        // Only a client in status 10 reacts. The first int is skipped, and the
                        // knocker is cleared only when the user is the very same entry object
                        // stored in knocker.
                        case 175:
                            if (clientStatus == 10)
                            {
                                stream.readInt();
                                Table user = findById(stream.readInt(), users);
                                if (knocker == user)
                                {
                                    setStatus(7);
                                    knocker = null;
                                    log("> " + user.title + " stoped knocking.");
                                }
                            }
                            break;
                        // Leaving the table succeeded; the failure answer 182 changes nothing.
                        case 181:
                            currentTable = null;
                            setStatus(5);
                            break;
                        case 182:
                            log("> leave table failed, status is " + clientStatus);
                            break;
                        // The string is read and dropped. Only a message about the current table
                        // resets status and currentTable.
                        case 186:
                        {
                            int tableId = stream.readInt();
                            stream.readUTF();
                            if (currentTable != null && currentTable.tableId == tableId)
                            {
                                setStatus(5);
                                currentTable = null;
                            }
                            break;
                        }
                        // 191 and 192 are the outcomes of entering the random list; 195 seats the
                        // client at the game table with the given id and sets status 11.
                        case 191:
                            setStatus(12);
                            break;
                        case 192:
                            setStatus(5);
                            break;
                        case 195:
                            setStatus(11);
                            currentTable = findById(stream.readInt(), games);
                            break;
                        case 201:
                            setStatus(5);
                            break;
                        case 202:
                            log("> leaving random list failed, status = " + clientStatus);
                            break;
                        // Payload read and ignored; the same holds for 221 below.
                        case 211:
                            stream.readInt();
                            break;
                        // Invitations are appended without a duplicate check, so a repeated id
                        // gives a second entry.
                        case 215:
                        {
                            int id = stream.readInt();
                            String name = stream.readUTF();
                            int rating = stream.readInt();
                            String text = stream.readUTF();
                            int value1 = stream.readInt();
                            int value2 = stream.readInt();
                            invites.addElement(new Table(id, name, rating, text, value1, value2));
                            break;
                        }
                        case 221:
                            stream.readInt();
                            stream.readInt();
                            break;
                        // All fields are read first so the stream stays aligned, but only watchers
                        // of the current table are kept.
                        case 225:
                        {
                            int tableId = stream.readInt();
                            int id = stream.readInt();
                            String owner = stream.readUTF();
                            int rating = stream.readInt();
                            String title = stream.readUTF();
                            int value1 = stream.readInt();
                            int value2 = stream.readInt();
                            if (currentTable != null && currentTable.tableId == tableId)
                            {
                                watchers.addElement(new Table(id, owner, rating, title, value1, value2));
                            }
                            break;
                        }
                        // Game start: status 11 and the watcher list is cleared. The table lookup
                        // keeps no result and does not change currentTable.
                        case 230:
                            log("> " + receiver + " : game started");
                            setStatus(11);
                            watchers.removeAllElements();
                            findById(stream.readInt(), games);
                            break;
                        // Handlers get the stream positioned at the start of the payload and must
                        // read it themselves.
                        case 500:
                            serviceListener.onRawData(stream);
                            break;
                        // After the statistic data the screen gets onClose, then the pending
                        // callback, if any, runs once and is dropped.
                        case 701:
                            serviceListener.onStatisticData(stream);
                            listener.onClose();
                            if (statisticCallback != null)
                            {
                                statisticCallback.onStatisticReceived();
                                statisticCallback = null;
                            }
                            break;
                        case 711:
                            serviceListener.onRankingData(stream);
                            break;
                        // These commands are accepted without reading, but they still lead to
                        // onUpdate and count as handled.
                        case 721:
                        case 723:
                        case 731: // Gamestore
                        case 900:
                            break;
                        // Tournament header for the games list. An existing header (isTournament
                        // and isScored with the same id) is updated or, for states other than 1
                        // and 2, removed; a new header is inserted only for state 1 or 2.
                        case 810:
                        {
                            int turnierId = stream.readInt();
                            int state = stream.readInt();
                            String title = stream.readUTF();
                            int[] scores = readScores(stream);
                            int number = stream.readInt();
                            int maxPlayers = stream.readInt();
                            int roundCount = stream.readInt();
                            int prize = stream.readInt();
                            int fee = stream.readInt();
                            int options = stream.readInt();
                            long remainingTime = stream.readLong();
                            boolean scoreLimit = stream.readInt() > 0;
                            Table header = new Table(turnierId, state, title, scores, number, maxPlayers, roundCount, prize, fee, options,
                                    remainingTime, scoreLimit);
                            boolean found = false;
                            for (int i = 0; i < games.size(); i++)
                            {
                                Table game = games.elementAt(i);
                                // Scored entries are matched here directly because findById skips
                                // them in games.
                                if (game.isTournament && turnierId == game.tableId && game.isScored)
                                {
                                    found = true;
                                    // Example: state 3 removes the header; state 2 on a header in
                                    // state 1 updates it and reinserts it so the sort order
                                    // follows the new state.
                                    if (state != 1 && state != 2)
                                    {
                                        log("> removed turnier header with id(" + turnierId + ")");
                                        games.removeElementAt(i);
                                        break;
                                    }
                                    boolean stateChanged = game.state != state;
                                    game.state = state;
                                    game.number = number;
                                    game.scores = scores;
                                    // The long remaining time is cast to int; run lowers it by one
                                    // each second while it is positive.
                                    game.timeLimit = (int) remainingTime;
                                    if (stateChanged)
                                    {
                                        games.removeElementAt(i);
                                        insertGame(game);
                                    }
                                    break;
                                }
                            }
                            if (!found && (state == 1 || state == 2))
                            {
                                log("> inserted turnier header with id(" + turnierId + ")");
                                insertGame(header);
                            }
                            break;
                        }
                        // Updates the state, scores and number of a tournament in turniers;
                        // unknown ids are ignored.
                        case 820:
                        {
                            int turnierId = stream.readInt();
                            int state = stream.readInt();
                            int[] scores = readScores(stream);
                            int number = stream.readInt();
                            Table turnier = findById(turnierId, turniers);
                            if (turnier != null)
                            {
                                turnier.state = state;
                                turnier.scores = scores;
                                turnier.number = number;
                            }
                            break;
                        }
                        // Updates one participant's state in the grouped player list of a
                        // tournament, or adds the name as a new participant when no group has it.
                        case 830:
                        {
                            int turnierId = stream.readInt();
                            String name = stream.readUTF();
                            int state = stream.readInt();
                            log("> user(" + name + ") got status(" + state + ")");
                            Table turnier = findById(turnierId, turniers);
                            if (turnier != null && turnier.players != null)
                            {
                                Table player = findTeamMember(turnier, name);
                                if (player != null)
                                {
                                    player.state = state;
                                    break;
                                }
                                addToTeam(turnier, new Table(name, state));
                            }
                            break;
                        }
                        // The string is read and dropped. The tournament is marked joined when
                        // known, and any pending join is cleared either way.
                        case 840:
                        {
                            int turnierId = stream.readInt();
                            stream.readUTF();
                            joinedTurnier = findById(turnierId, turniers);
                            log("> joined turnier(" + turnierId + ")");
                            if (joinedTurnier != null)
                                joinedTurnier.joined = true;
                            pendingTurnier = null;
                            turnierJoinPending = false;
                            break;
                        }
                        // Join rejected: the reason is shown to the user. turnierJoinPending stays
                        // as it was; only 840 and 960 clear it.
                        case 850:
                        {
                            int turnierId = stream.readInt();
                            String reason = stream.readUTF();
                            pendingTurnier = null;
                            log("> rejected from  turnier(" + turnierId + "), reason(" + reason + ")");
                            showMessage(reason);
                            break;
                        }
                        // Full rebuild of one tournament: participants, teams, then matches.
                        // Participants and matches share the players vector, participants grouped
                        // by addToTeam and matches inserted by count. All sections are read only
                        // when the tournament is known; otherwise nothing is read and the rest of
                        // the stream is left unread.
                        case 880:
                        {
                            Table turnier = findById(stream.readInt(), turniers);
                            if (turnier != null)
                            {
                                turnier.players = new Vector<Table>();
                                int playerCount = stream.readInt();
                                for (int i = 0; i < playerCount; i++)
                                {
                                    String name = stream.readUTF();
                                    int state = stream.readInt();
                                    log("received player(" + name + ") with status(" + state + ")");
                                    addToTeam(turnier, new Table(name, state));
                                }
                                turnier.subTables = new Vector<Table>();
                                int teamCount = stream.readInt();
                                for (int i = 0; i < teamCount; i++)
                                {
                                    int teamId = stream.readInt();
                                    int priority = stream.readInt();
                                    int extra = stream.readInt();
                                    String teamName = stream.readUTF();
                                    log("team : " + extra + " -> " + teamName);
                                    int memberCount = stream.readInt();
                                    Table team = new Table();
                                    team.isScored = true;
                                    team.title = teamName;
                                    Vector members = new Vector();
                                    for (int j = 0; j < memberCount; j++)
                                    {
                                        members.addElement(stream.readUTF());
                                    }
                                    turnier.subTables.addElement(new Table(teamId, priority, extra, teamName, members));
                                }
                                // Teams end up ordered by descending extra before matches look
                                // them up by id.
                                sortByScore(turnier.subTables);
                                int matchCount = stream.readInt();
                                for (int i = 0; i < matchCount; i++)
                                {
                                    int matchId = stream.readInt();
                                    int order = stream.readInt();
                                    int number = stream.readInt();
                                    int team1Id = stream.readInt();
                                    int level = stream.readInt();
                                    int team2Id = stream.readInt();
                                    int position = stream.readInt();
                                    boolean isTeam = stream.readInt() > 0;
                                    int frame = stream.readInt();
                                    int steps = stream.readInt();
                                    String result = stream.readUTF();
                                    int count = stream.readInt();
                                    // A missing second team is replaced by a placeholder entry
                                    // whose title is a row of dashes, so screens always have a
                                    // title to show; the first team may stay null.
                                    Table team2 = findById(team2Id, turnier.subTables);
                                    if (team2 == null)
                                    {
                                        team2 = new Table();
                                        team2.title = "---------";
                                    }
                                    Table team1 = findById(team1Id, turnier.subTables);
                                    Table newMatch = new Table(matchId, order, number, team1, level, team2,
                                            position, isTeam, frame, steps, result, count);
                                    // A match goes before the first entry whose count is lower
                                    // than its own or whose automatic flag is false, otherwise at
                                    // the end.
                                    boolean inserted = false;
                                    for (int j = 0; j < turnier.players.size(); j++)
                                    {
                                        Table entry = turnier.players.elementAt(j);
                                        if (entry.count < count || !entry.automatic)
                                        {
                                            turnier.players.insertElementAt(newMatch, j);
                                            inserted = true;
                                            break;
                                        }
                                    }
                                    if (!inserted)
                                    {
                                        turnier.players.addElement(newMatch);
                                    }
                                }
                            }
                            break;
                        }
                        // List of tournament records, each with fourteen fields read in a fixed
                        // order.
                        case 890:
                        {
                            int records = stream.readInt();
                            for (int i = 0; i < records; i++)
                            {
                                int id = stream.readInt();
                                int params = stream.readInt();
                                int turnierState = stream.readInt();
                                String tTitle = stream.readUTF();
                                int min = stream.readInt();
                                int[] scores = readScores(stream);
                                boolean automatic = stream.readInt() > 0;
                                int boot = stream.readInt();
                                int flags = stream.readInt();
                                int pointsBlue = stream.readInt();
                                int pointsYellow = stream.readInt();
                                int player = stream.readInt();
                                int deadline = stream.readInt();
                                boolean finished = stream.readInt() > 0;
                                Table matchHeader = new Table(id, params, tTitle, min, scores, automatic, boot, flags,
                                        pointsBlue, pointsYellow, player, deadline, turnierState, finished);

                                // list is kept sorted by descending id, known turniers are not replaced
                                boolean found = false;
                                for (int j = 0; j < turniers.size(); j++)
                                {
                                    Table turnier = turniers.elementAt(j);
                                    // Example: ids 9, 5, 2 in the list. A new id 7 goes in at
                                    // index 1, a new id 5 is dropped as already known, and a new
                                    // id 1 is appended.
                                    if (matchHeader.tableId > turnier.tableId)
                                    {
                                        turniers.insertElementAt(matchHeader, j);
                                        found = true;
                                        break;
                                    }
                                    if (matchHeader.tableId == turnier.tableId)
                                    {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found)
                                {
                                    turniers.addElement(matchHeader);
                                }
                            }
                            break;
                        }
                        // Team of a tournament. A known team only takes the new priority and
                        // extra, so name and members already read are dropped; an unknown team is
                        // appended. Either way the teams are sorted again by extra.
                        case 910:
                        {
                            int turnierId = stream.readInt();
                            int teamId = stream.readInt();
                            int priority = stream.readInt();
                            int extra = stream.readInt();
                            String name = stream.readUTF();
                            Vector members = new Vector();
                            int memberCount = stream.readInt();
                            for (int i = 0; i < memberCount; i++)
                            {
                                members.addElement(stream.readUTF());
                            }
                            log("> TURNIER_TEAM : " + turnierId + ", " + teamId + ", " + priority + ", " + extra);
                            Table turnier = findById(turnierId, turniers);
                            if (turnier != null && turnier.subTables != null)
                            {
                                Table team = findById(teamId, turnier.subTables);
                                if (team != null)
                                {
                                    team.priority = priority;
                                    team.extra = extra;
                                }
                                else
                                {
                                    turnier.subTables.addElement(new Table(teamId, priority, extra, name, members));
                                }
                                sortByScore(turnier.subTables);
                                break;
                            }
                            if (turnier == null)
                            {
                                log("> turnier not found with id(" + turnierId + ")");
                            }
                            break;
                        }
                        // One match of a tournament. An existing match with this id and the
                        // automatic flag set gets its layout fields updated, but not its teams,
                        // result or count. Otherwise a new match is built.
                        case 920:
                        {
                            int turnierId = stream.readInt();
                            int matchId = stream.readInt();
                            int order = stream.readInt();
                            int number = stream.readInt();
                            int team1Id = stream.readInt();
                            int level = stream.readInt();
                            int team2Id = stream.readInt();
                            int position = stream.readInt();
                            boolean isTeam = stream.readInt() > 0;
                            int frame = stream.readInt();
                            int steps = stream.readInt();
                            String result = stream.readUTF();
                            int count = stream.readInt();
                            log("> TURNIER_MATCH " + turnierId + ", " + matchId + ", " + order + ", " + team1Id + ", " + level
                                    + ", " + team2Id + ", " + position + ", " + isTeam + ", " + steps + ", " + result + ", " + count);
                            Table turnier = findById(turnierId, turniers);
                            if (turnier != null && turnier.players != null)
                            {
                                Table match = findOpenTurnier(matchId, turnier.players);
                                if (match != null)
                                {
                                    match.order = order;
                                    match.number = number;
                                    match.level = level;
                                    match.position = position;
                                    match.frame = frame;
                                    match.steps = steps;
                                    match.isTeam = isTeam;
                                    break;
                                }
                                Table team1 = findById(team1Id, turnier.subTables);
                                Table team2 = findById(team2Id, turnier.subTables);
                                if (team2 == null)
                                {
                                    team2 = new Table();
                                    team2.title = "---------";
                                }
                                Table newMatch = new Table(matchId, order, number, team1, level, team2, position, isTeam,
                                        frame, steps, result, count);
                                // Unlike 880, a new match goes before the first entry whose count
                                // is lower than or equal to its own, so among equal counts the
                                // newest comes first.
                                boolean inserted = false;
                                for (int i = 0; i < turnier.players.size(); i++)
                                {
                                    if (turnier.players.elementAt(i).count <= count)
                                    {
                                        turnier.players.insertElementAt(newMatch, i);
                                        inserted = true;
                                        break;
                                    }
                                }
                                if (!inserted)
                                {
                                    turnier.players.addElement(newMatch);
                                }
                                break;
                            }
                            if (turnier == null)
                            {
                                log("> turnier not found with id(" + turnierId + ")");
                            }
                            break;
                        }
                        // Day ranking for one side. Win, loss and score figures are overwritten,
                        // the fourth int is skipped, and the list for that side is refilled.
                        case 940:
                        {
                            int player = stream.readInt();
                            dayWins = stream.readInt();
                            dayLosses = stream.readInt();
                            stream.readInt();
                            dayScore = stream.readInt();
                            dayEntries[player == 2 ? 0 : 1].removeAllElements();
                            int records = stream.readInt();
                            for (int i = 0; i < records; i++)
                            {
                                Table entry = new Table(stream.readUTF(), stream.readInt(), stream.readInt());
                                // An entry is kept only if its turn field is non-zero and its
                                // tableSize field is not negative.
                                if (entry.turn != 0 && entry.tableSize >= 0)
                                {
                                    // The position comes from the record index, so dropped records
                                    // leave gaps; e.g. when record 1 of 0 to 2 is dropped, the
                                    // kept entries get positions 1 and 3.
                                    entry.count = i + 1; // used as position number
                                    dayEntries[player == 2 ? 0 : 1].addElement(entry);
                                }
                            }
                            log("received " + records + " day entries for player(" + player + ")");
                            break;
                        }
                        // A positive flag means the named team has stopped, which clears
                        // knockingTeam; otherwise the team name is stored.
                        case 950:
                        {
                            stream.readInt(); // turnier id
                            String teamName = stream.readUTF();
                            boolean stopped = stream.readInt() > 0;
                            if (stopped)
                            {
                                knockingTeam = null;
                            }
                            else
                            {
                                knockingTeam = teamName;
                            }
                            log(teamName + (stopped ? " stoped knocking on team" : " is knocking on team"));
                            break;
                        }
                        // Join refused: the first and last ints are skipped, any pending join is
                        // cleared and the reason is shown.
                        case 960:
                        {
                            stream.readInt();
                            String reason = stream.readUTF();
                            stream.readInt();
                            pendingTurnier = null;
                            turnierJoinPending = false;
                            showMessage(reason);
                            break;
                        }
                        // Update of one single player tournament. A player block follows only when
                        // number is greater than 0; the five-int start and end dates always
                        // follow, so they are read even for hidden tournaments.
                        case 1000:
                        {
                            int tournamentId = stream.readInt();
                            int state = stream.readInt();
                            int gameTypeId = stream.readInt();
                            String title = stream.readUTF();
                            stream.readUTF();
                            stream.readUTF();
                            int[] scores = readScores(stream);
                            int number = stream.readInt();
                            Table tournament = findById(tournamentId, singlePlayerTournaments);
                            if (number > 0)
                            {
                                String playerName = stream.readUTF();
                                int points = stream.readInt();
                                int played = stream.readInt();
                                float average = stream.readFloat();
                                int position = stream.readInt();
                                int reward = stream.readInt();
                                // The player entry is put at the front only if the stored
                                // tournament is in the same state. The list keeps at most 100
                                // entries: adding a 101st drops the last one.
                                if (tournament != null && tournament.players != null && tournament.state == state)
                                {
                                    tournament.players.insertElementAt(new Table(playerName, points, played, average,
                                            position, reward), 0);
                                    if (tournament.players.size() > 100)
                                    {
                                        tournament.players.removeElementAt(tournament.players.size() - 1);
                                    }
                                }
                                // The own username, matched ignoring case, marks the tournament as
                                // joined even when the player entry was not added.
                                if (tournament != null && DataManager.getInstance().ownUsername.equalsIgnoreCase(playerName))
                                {
                                    tournament.joined = true;
                                }
                            }
                            boolean hidden = stream.readInt() > 0;
                            int participants = stream.readInt();
                            String startDate = DataManager.getInstance().formatDate(stream.readInt(), stream.readInt(),
                                    stream.readInt(), stream.readInt(), stream.readInt());
                            String endDate = DataManager.getInstance().formatDate(stream.readInt(), stream.readInt(),
                                    stream.readInt(), stream.readInt(), stream.readInt());
                            // Hidden updates change neither the stored tournament nor the games
                            // list. Otherwise the header logic is the one from 810, without the
                            // timer.
                            if (!hidden)
                            {
                                if (tournament != null)
                                {
                                    tournament.state = state;
                                    tournament.number = number;
                                    tournament.scores = scores;
                                    tournament.participants = participants;
                                }
                                Table header = new Table(tournamentId, state, gameTypeId, title, scores, number, startDate, endDate);
                                boolean found = false;
                                for (int i = 0; i < games.size(); i++)
                                {
                                    Table game = games.elementAt(i);
                                    if (game.isTournament && tournamentId == game.tableId && game.isScored)
                                    {
                                        if (state != 1 && state != 2)
                                        {
                                            log("> removed turnier header with id(" + tournamentId + ")");
                                            games.removeElementAt(i);
                                        }
                                        else
                                        {
                                            boolean stateChanged = game.state != state;
                                            game.state = state;
                                            game.number = number;
                                            game.scores = scores;
                                            if (stateChanged)
                                            {
                                                games.removeElementAt(i);
                                                insertGame(game);
                                            }
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found && (state == 1 || state == 2))
                                {
                                    log("> inserted turnier header with id(" + tournamentId + ")");
                                    insertGame(header);
                                }
                            }
                            break;
                        }
                        // Complete list of single player tournaments for one game type, read in
                        // five passes in this order: fixed fields, participant counts, rankings,
                        // dates, then removal of hidden entries. All passes use the same count, so
                        // every pass must finish before the next starts.
                        case 1020:
                        {
                            int gameTypeId = stream.readInt();
                            int count = stream.readInt();
                            singlePlayerTournaments.removeAllElements();
                            for (int i = 0; i < count; i++)
                            {
                                Table tournament = new Table();
                                tournament.parentTable = findById(gameTypeId, tables);
                                tournament.tableId = stream.readInt();
                                tournament.title = stream.readUTF();
                                tournament.variant = stream.readInt();
                                tournament.schedule = stream.readUTF();
                                // This first schedule and subtitle are overwritten by the
                                // formatted dates in the fourth pass.
                                tournament.subtitle = stream.readUTF().replace("24:", "0:");
                                tournament.state = stream.readInt();
                                tournament.scores = readScores(stream);
                                tournament.number = stream.readInt();
                                tournament.joined = stream.readBoolean();
                                tournament.hidden = stream.readBoolean();
                                singlePlayerTournaments.addElement(tournament);
                            }
                            for (int i = 0; i < count; i++)
                            {
                                int participants;
                                // A failed read of a participant count gives 0 for that tournament
                                // instead of ending the message.
                                try
                                {
                                    participants = stream.readInt();
                                }
                                catch (Exception ex)
                                {
                                    participants = 0;
                                }
                                singlePlayerTournaments.elementAt(i).participants = participants;
                            }
                            for (int i = 0; i < count; i++)
                            {
                                Table tournament = singlePlayerTournaments.elementAt(i);
                                Vector<Table> players = new Vector<Table>();
                                int playerCount = stream.readInt();
                                for (int j = 0; j < playerCount; j++)
                                {
                                    String name = stream.readUTF();
                                    int extra = stream.readInt();
                                    int points = stream.readInt();
                                    // Ranking entries carry only name and points; the position is
                                    // the order of arrival starting at 1, and extra is set
                                    // afterwards because the constructor takes no such field.
                                    Table player = new Table(name, points, 0, 0.0F, j + 1, 0);
                                    player.extra = extra;
                                    players.add(player);
                                }
                                tournament.players = players;
                            }
                            for (int i = 0; i < count; i++)
                            {
                                Table tournament = singlePlayerTournaments.elementAt(i);
                                tournament.schedule = DataManager.getInstance().formatDate(stream.readInt(),
                                        stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                                tournament.subtitle = DataManager.getInstance().formatDate(stream.readInt(),
                                        stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                            }
                            // Hidden tournaments are removed after all passes so the earlier
                            // passes can still index by position; i is lowered after each removal
                            // so the entry that moves into that slot is checked too.
                            for (int i = 0; i < singlePlayerTournaments.size(); i++)
                            {
                                if (singlePlayerTournaments.elementAt(i).hidden)
                                {
                                    singlePlayerTournaments.remove(i);
                                    i--;
                                }
                            }
                            log("received " + singlePlayerTournaments.size() + " singleplayer tournaments");
                            break;
                        }
                        // Replaces the ranking of one single player tournament in place, creating
                        // the vector when it does not exist yet.
                        case 1040:
                        {
                            int tournamentId = stream.readInt();
                            int count = stream.readInt();
                            Table tournament = findById(tournamentId, singlePlayerTournaments);
                            if (tournament.players == null)
                            {
                                tournament.players = new Vector<Table>();
                            }
                            else
                            {
                                tournament.players.removeAllElements();
                            }
                            for (int i = 0; i < count; i++)
                            {
                                String name = stream.readUTF();
                                int points = stream.readInt();
                                int played = stream.readInt();
                                float average = stream.readFloat();
                                int position = stream.readInt();
                                int reward = stream.readInt();
                                tournament.players.addElement(new Table(name, points, played, average, position, reward));
                            }
                            break;
                        }
                        // The two jackpots go into the public array that screens read, and the
                        // third value goes into knobelPointsNeeded.
                        case 1050:
                        {
                            knobelJackpots[0] = stream.readInt();
                            knobelJackpots[1] = stream.readInt();
                            knobelPointsNeeded = stream.readInt();
                            log("> updated knobel jackpots: " + knobelJackpots[0] + ", " + knobelJackpots[1]
                                    + ", points needed: " + knobelPointsNeeded);
                            break;
                        }
                        // Unknown commands are logged, yet they still lead to onUpdate and count
                        // as handled.
                        default:
                            log("> unknown service request(" + cmd + ") for service(" + serviceName + ").");
                            break;
                    }
                    // Reached only when the whole case read without an exception; a failed read
                    // skips this refresh.
                    listener.onUpdate();
                    handled = true;
                }
                catch (Exception ex)
                {
                    // incomplete or malformed data still counts as handled
                    handled = true;
                }
            }
        }
        // Stays false for other receivers, for types other than the three handled here, and for
        // type 26004 on another channel.
        return handled;
    }

    // ********************************************************************************************
    //   sending
    // ********************************************************************************************

    public final boolean sendLogon2()
    {
        // Sends the logon only in status 2 and only when DataManager has a current user; in every
        // other case it returns false without sending. On success the status becomes 3.
        boolean retVal = true;
        if (clientStatus == 2)
        {
            User here = DataManager.getInstance().getCurrentUser();
            if (here != null)
            {
                // Bit 1 marks a public profile and bit 2 an adult one; e.g. a public adult user
                // sends 3 and a private adult user sends 2.
                int i2 = here.isPublic() ? 1 : 0;
                if (here.isAdult())
                {
                    i2 += 2;
                }
                // Language code: 0 for a German locale, 2 for Spanish and 1 for all others.
                int language = 0;

                if (DataManager.getInstance().isGermanLocale() == true)
                {
                    language = 0;
                }
                else if (DataManager.getInstance().isSpanishLocale() == true)
                {
                    language = 2;
                }
                else
                {
                    language = 1;
                }

                log("sending logon to service(" + serviceName + ") with name: " + here.name + ", with id:" + here.id + ", lang:" + language);

                try
                {
                    synchronized (sendStream)
                    {
                        sendBuffer.reset();
                        sendStream.writeInt(serviceId);
                        sendStream.writeUTF(here.name);
                        sendStream.writeInt(here.state);
                        sendStream.writeInt(here.level);
                        sendStream.writeInt(here.isAway() ? 2 : 1);
                        sendStream.writeInt(i2);
                        sendStream.writeUTF(DataManager.getInstance().profileLanguage);
                        sendStream.writeInt(language);
                        sendToService(100, 0, sendBuffer);
                        // Set directly rather than through setStatus, so StatusListeners and the
                        // DataManager flags are not informed of status 3.
                        clientStatus = 3;
                    }
                }
                catch (Exception ex)
                {
                    retVal = false;
                }
            }
            else
            {
                retVal = false;
                log("send logon to service(" + serviceName + "), me not found");
            }
        }
        else
        {
            retVal = false;
            log("sendLogon(" + serviceName + "): clientStatus is " + clientStatus + ", canceled sendLogon.");
        }
        return retVal;
    }

    /**
     * Empty payload on the own channel; the answer comes back as 111 or 112 in onServiceRequest.
     * Send errors are dropped.
     */
    private void sendEnterRoom()
    {
        try
        {
            synchronized (sendStream)
            {
                sendBuffer.reset();
                sendToService(110, channelId, sendBuffer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sends the int 10 and two false flags under command 130; send errors are dropped.
     */
    public final void sendGetGames()
    {
        try
        {
            synchronized (sendStream)
            {
                sendBuffer.reset();
                sendStream.writeInt(10);
                sendStream.writeBoolean(false);
                sendStream.writeBoolean(false);
                sendToService(130, channelId, sendBuffer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Takes a game type id, looks it up in tables and sends its tableId under the same command 130
     * and flag layout as sendGetGames.
     */
    public final void sendJoinTable(int joinTurnier)
    {
        Table table = findById(joinTurnier, tables);
        try
        {
            synchronized (sendStream)
            {
                sendBuffer.reset();
                sendStream.writeInt(table.tableId);
                sendStream.writeBoolean(false);
                sendStream.writeBoolean(false);
                sendToService(130, channelId, sendBuffer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Nothing is sent without a current table. The answer arrives as 181 (success) or 182.
     */
    public final void sendLeaveTable()
    {
        if (currentTable != null)
        {
            sendWithValue(180, currentTable.tableId);
        }
    }

    /**
     * Sends the table id under command 140 and moves the status to 6 through sendWithValue.
     */
    public final void sendKnockOnTable(Table table)
    {
        sendWithValue(140, table.tableId);
    }

    /**
     * Command 170; the answer 171 then either ends the knock or moves on to the next random table.
     */
    public final void sendStopKnocking(Table table)
    {
        log("> trying to stop knocking on table " + table.tableId);
        sendWithValue(170, table.tableId);
    }

    /**
     * The knocker is cleared before sending; without a current table it is cleared anyway and
     * nothing is sent.
     */
    public final void sendAcceptKnocker()
    {
        if (knocker != null)
        {
            int knockerId = knocker.tableId;
            knocker = null;
            if (currentTable != null)
            {
                sendWithValues(150, currentTable.tableId, knockerId);
            }
        }
    }

    /**
     * Clears the knocker and sends the current table id together with the knocker's id under
     * command 160.
     */
    public final void sendRejectKnocker()
    {
        if (knocker != null)
        {
            int knockerId = knocker.tableId;
            knocker = null;
            sendWithValues(160, currentTable.tableId, knockerId);
        }
    }

    public final boolean hasKnocker()
    {
        return knocker != null;
    }

    /**
     * Both random list commands send the lobby id and set status 6; the answers are 191/192 for
     * entering and 201/202 for leaving.
     */
    public final void sendEnterRandomList()
    {
        sendWithValue(190, lobbyId);
    }

    public final void sendLeaveRandomList()
    {
        sendWithValue(200, lobbyId);
    }

    /**
     * Chat goes to the current table by id under command 220.
     */
    public final void sendChatMessage(String text)
    {
        try
        {
            synchronized (sendStream)
            {
                sendBuffer.reset();
                sendStream.writeInt(currentTable.tableId);
                sendStream.writeUTF(text);
                sendToService(220, channelId, sendBuffer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sends the caller's own stream as it is, without taking the sendStream lock or touching
     * sendBuffer.
     */
    public final void sendServiceData(ByteArrayOutputStream stream)
    {
        sendToService(500, channelId, stream);
    }

    /**
     * Command 710 asks for the current month and 715 for the other period; the answer 711 is
     * passed to serviceListener.
     */
    public final void sendGetRanking(int level, boolean currentMonth)
    {
        try
        {
            synchronized (sendStream)
            {
                sendBuffer.reset();
                sendStream.writeInt(level);
                sendToService(currentMonth ? 710 : 715, channelId, sendBuffer);
                log("sendGetRanking: requested ranking for gameTypId: " + level + ", currentMonth: " + currentMonth);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The callback is stored before sending, so a fast answer already finds it; a new request
     * replaces any callback still waiting.
     */
    public final void sendGetStatistic(int mode, String user, StatisticCallback callback)
    {
        try
        {
            statisticCallback = callback;
            log("requesting statistic with id(" + mode + ") for user(" + user + ")");
            synchronized (sendStream)
            {
                sendBuffer.reset();
                sendStream.writeInt(mode);
                sendStream.writeUTF(user);
                sendToService(700, channelId, sendBuffer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    // ********************************************************************************************
    //   search
    // ********************************************************************************************

    public final Table findUserById(int id)
    {
        // Users are stored with their user id in tableId, so the shared id lookup applies.
        return findById(id, users);
    }

    /**
     * First user whose title equals the given name, ignoring case; null when none does.
     */
    private Table findUserByName(String indicator)
    {
        for (int i = 0; i < users.size(); i++)
        {
            Table table = users.elementAt(i);
            if (table.title.equalsIgnoreCase(indicator))
            {
                return table;
            }
        }
        return null;
    }

    public final Table findTable(int tableId)
    {
        return findById(tableId, tables);
    }

    /**
     * Linear search returning the first entry with this tableId, or null.
     */
    public final Table findById(int id, Vector<Table> vector)
    {
        for (int i = 0; i < vector.size(); i++)
        {
            Table table = vector.elementAt(i);
            // scored entries in the games list are turnier headers and are skipped
            if (table.tableId == id && (vector != games || !table.isScored))
            {
                return table;
            }
        }
        return null;
    }

    /**
     * Knocks on the first game in list order that belongs to the lobby, is in state 1, is
     * incomplete and is neither a tournament header nor finished. randomKnockTable is cleared
     * first, so a false result leaves it null and the next 165 or 171 runs outside the random
     * flow. knockTime starts the timeout that run watches.
     */
    private boolean knockOnNextRandomTable()
    {
        boolean flag = false;
        randomKnockTable = null;
        int i = 0;
        do
        {
            if (i >= games.size())
            {
                break;
            }
            Object obj = games.elementAt(i);
            if (((Table) (obj)).parentTable != null && ((Table) (obj)).parentTable.tableId == lobbyId && ((Table) (obj)).state == 1
                && ((Table) (obj)).isIncomplete && !((Table) (obj)).isScored && !((Table) (obj)).finished)
            {
                randomKnockTable = ((Table) (obj));
                knockTime = System.currentTimeMillis();
                log("> knockOnNextRandomTable : knocking on table " + randomKnockTable.tableId);
                sendKnockOnTable(randomKnockTable);
                flag = true;
                break;
            }
            i++;
        } while (true);
        return flag;
    }

    // ********************************************************************************************
    //   list managing
    // ********************************************************************************************

    private static void removeById(int id, Vector<Table> vector)
    {
        synchronized (vector)
        {
            for (int i = 0; i < vector.size(); i++)
            {
                Table table = vector.elementAt(i);
                if (table.tableId == id && !table.isScored)
                {
                    vector.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Inserts before the first entry whose sort key is greater than or equal to the new one, so an
     * equal key goes first; e.g. keys 1, 3, 3, 5 with a new 3 give index 1. The games lock keeps
     * run from iterating meanwhile.
     */
    private void insertGame(Table table)
    {
        synchronized (games)
        {
            boolean flag = false;
            for (int i = 0; i < games.size(); i++)
            {
                if (table.getSortKey() <= games.elementAt(i).getSortKey())
                {
                    games.insertElementAt(table, i);
                    flag = true;
                    break;
                }
            }
            if (!flag)
            {
                games.addElement(table);
            }
        }
    }

    // ********************************************************************************************
    //   private message sending
    // ********************************************************************************************

    private void sendWithValue(int cmd, int value)
    {
        try
        {
            synchronized (sendStream)
            {
                setStatus(6);
                sendBuffer.reset();
                sendStream.writeInt(value);
                sendToService(cmd, channelId, sendBuffer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Same as sendWithValue with two ints, used for accepting and rejecting a knocker.
     */
    private void sendWithValues(int cmd, int value1, int value2)
    {
        try
        {
            synchronized (sendStream)
            {
                setStatus(6);
                sendBuffer.reset();
                sendStream.writeInt(value1);
                sendStream.writeInt(value2);
                sendToService(cmd, channelId, sendBuffer);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Every command of this client leaves through the connection's heartbeat under this service's
     * name.
     */
    public final void sendToService(int cmd, int channel, ByteArrayOutputStream stream)
    {
        ConnectionService.getConnection().heartbeat.sendServiceRequest2(serviceName, cmd, channel, stream);
    }

    // ********************************************************************************************
    //  Thread stuff
    // ********************************************************************************************

    @Override
    public void run()
    {
        // The inner loop runs once a second, and the outer loop restarts it after any exception,
        // including an interrupted sleep, so the thread only ends with the process.
        do
        {
            try
            {
                while (true)
                {
                    // give up knocking on a random table after the timeout
                    if (randomKnockTable != null && knockTime > 0L && System.currentTimeMillis() - knockTime > timeoutMillis)
                    {
                        knockTime = -1L;
                        sendStopKnocking(randomKnockTable);
                    }
                    // Lowers by one each second the timer of every tournament header whose timer
                    // is still positive, and refreshes the screen only if at least one timer
                    // changed.
                    boolean timeUpdated = false;
                    synchronized (games)
                    {
                        for (int i = 0; i < games.size(); i++)
                        {
                            Table table = games.elementAt(i);
                            if (table.isScored && table.isTournament && table.timeLimit > 0)
                            {
                                table.timeLimit--;
                                timeUpdated = true;
                            }
                        }
                    }
                    if (timeUpdated)
                    {
                        listener.onUpdate();
                    }
                    Thread.sleep(1000L);
                }
            }
            catch (Exception ex) { }
        }
        while (true);
    }

    /**
     * Clears all mirrored lists and the knock and table state, and turns off the DataManager flag
     * belonging to this service name. Fields such as joinedTurnier, knockingTeam and dayEntries
     * keep their values.
     */
    private void reset()
    {
        users.removeAllElements();
        tables.removeAllElements();
        games.removeAllElements();
        invites.removeAllElements();
        watchers.removeAllElements();
        singlePlayerTournaments.removeAllElements();
        currentTable = null;
        knocker = null;
        randomKnockTable = null;
        pendingTurnier = null;
        knockTime = 0;
        turniers.removeAllElements();

        if (serviceName.equalsIgnoreCase("knobel"))
        {
            DataManager.getInstance().showGames = false;
        }
        else if (serviceName.equalsIgnoreCase("backgammon"))
        {
            DataManager.getInstance().showNewsFeed = false;
        }
        else if (serviceName.equalsIgnoreCase("maumau"))
        {
            DataManager.getInstance().showFavorites = false;
        }
    }

    /**
     * Reads a count followed by that many ints. The count must not be negative and must fit into
     * the remaining bytes at four per int, e.g. 12 bytes left allow at most 3. An invalid count
     * throws, which ends the current message in the caller's catch instead of allocating a huge
     * array.
     */
    private static int[] readScores(DataInputStream stream) throws IOException
    {
        int scoreCount = stream.readInt();
        if (scoreCount < 0 || scoreCount > stream.available() / 4)
        {
            throw new IOException("invalid score count " + scoreCount);
        }
        int[] scores = new int[scoreCount];
        for (int i = 0; i < scoreCount; i++)
        {
            scores[i] = stream.readInt();
        }
        return scores;
    }

    /**
     * Selection sort by descending extra: the largest remaining entry is moved to position i by
     * removing it and inserting it there. E.g. extras 1, 5, 3 become 5, 1, 3 and then 5, 3, 1.
     */
    private static void sortByScore(Vector<Table> vector)
    {
        for (int i = 0; i < vector.size() - 1; i++)
        {
            int index = i;
            Table table1 = vector.elementAt(index);
            for (int j = i + 1; j < vector.size(); j++)
            {
                Table table2 = vector.elementAt(j);
                if (table1.extra < table2.extra)
                {
                    index = j;
                    table1 = table2;
                }
            }
            if (index != i)
            {
                vector.removeElementAt(index);
                vector.insertElementAt(table1, i);
            }
        }
    }

    /**
     * Finds a match by id among the automatic entries only, so grouped participants with the same
     * id are never returned.
     */
    private static Table findOpenTurnier(int turnierId, Vector<Table> vector)
    {
        for (int i = 0; i < vector.size(); i++)
        {
            Table table = vector.elementAt(i);
            if (turnierId == table.tableId && table.automatic)
            {
                return table;
            }
        }
        return null;
    }

    /**
     * Puts a participant into the first group that is not automatic and holds fewer than three
     * entries; when no group has room, a new group with its own matches vector is appended.
     */
    private static void addToTeam(Table table, Table newTurnier)
    {
        boolean added = false;
        Vector teams = table.players;
        for (int i = 0; i < teams.size(); i++)
        {
            Table team = (Table)teams.elementAt(i);
            if (!team.automatic && team.matches.size() < 3)
            {
                team.matches.addElement(newTurnier);
                added = true;
                break;
            }
        }
        if (!added)
        {
            Table team = new Table();
            team.matches = new Vector();
            team.matches.addElement(newTurnier);
            teams.addElement(team);
        }
    }

    /**
     * Searches the members of every non-automatic group. The break ends only the inner loop, so
     * when a name occurs in several groups, the match from the last group is returned.
     */
    private static Table findTeamMember(Table teams, String name)
    {
        Table found = null;
        Vector teamList = teams.players;
        for (int i = 0; i < teamList.size(); i++)
        {
            Table team = (Table)teamList.elementAt(i);
            if (!team.automatic)
            {
                for (int j = 0; j < team.matches.size(); j++)
                {
                    Table match = team.matches.elementAt(j);
                    if (match.title.equalsIgnoreCase(name))
                    {
                        found = match;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Returns the last tournament header in games, or null; used to title new tournament tables in
     * 135.
     */
    private Table findTurnierHeader()
    {
        Table found = null;
        for (int i = 0; i < games.size(); i++)
        {
            Table t2 = games.elementAt(i);
            if (t2.isTournament && t2.isScored)
            {
                found = t2;
            }
        }
        return found;
    }

    /**
     * Returns the last scored entry with isCumulative set, or null when there is none.
     */
    public final Table findActiveTurnier()
    {
        Table found = null;
        for (int i = 0; i < games.size(); i++)
        {
            Table t2 = games.elementAt(i);
            if (t2.isCumulative && t2.isScored)
            {
                found = t2;
            }
        }
        return found;
    }

    // ********************************************************************************************
    //  getter & setter
    // ********************************************************************************************

    private void showMessage(String message)
    {
        listener.onMessage(message);
    }

    private void setStatus(int newStatus)
    {
        clientStatus = newStatus;

        // the flags are set while the client waits in the room (status 7)
        if (serviceName.equalsIgnoreCase("knobel"))
        {
            DataManager.getInstance().showGames = (clientStatus == 7);
        }
        else if (serviceName.equalsIgnoreCase("backgammon"))
        {
            DataManager.getInstance().showNewsFeed = (clientStatus == 7);
        }
        else if (serviceName.equalsIgnoreCase("maumau"))
        {
            DataManager.getInstance().showFavorites = (clientStatus == 7);
        }

        // Listeners are called synchronously on the thread that changed the status; a listener may
        // remove itself meanwhile.
        for (StatusListener statusListener : statusListeners.toArray(new StatusListener[0]))
        {
            statusListener.onStatusChanged(clientStatus);
        }
    }

    /**
     * A listener that is already registered is not added twice, so it is not notified twice.
     */
    public final void addStatusListener(StatusListener statusListener)
    {
        if (!statusListeners.contains(statusListener))
        {
            statusListeners.add(statusListener);
        }
    }

    public final void removeStatusListener(StatusListener statusListener)
    {
        statusListeners.remove(statusListener);
    }

    // ********************************************************************************************
    //  Inner classes
    // ********************************************************************************************

    public interface ServiceDataHandler
    {
        abstract void onEventAdded(Dialog2 notification);
        abstract void onRawData(DataInputStream dataInputStream);
        abstract void onEventRemoved(Dialog2 notification);
        abstract void onRankingData(DataInputStream dataInputStream);
        abstract void onStatisticData(DataInputStream dataInputStream);
    }

    public interface StatusListener
    {
        void onStatusChanged(int newStatus);
    }

    /**
     * Called once after the next statistic answer, see sendGetStatistic.
     */
    public interface StatisticCallback
    {
        public abstract void onStatisticReceived();
    }

    /**
     * Rebuilds ownEntry from the DataManager player list. More than one name counts as none. With
     * no name, or a name not found in users, ownEntry is removed from games, and listeners are
     * notified only if it was actually there. With one known name, ownEntry holds that user and is
     * reinserted into games.
     */
    @Override
    public final void onGamesChanged()
    {
        final Vector<String> playerNames = DataManager.getInstance().getPlayerOutList(playerListName);

        // Cleared up front, so in the else branch the size comparison is always true whenever a
        // name is present.
        ownEntry.players.clear();

        if (playerNames.size() > 1) // it should be always zero or one
        {
            log("automaticPlayerStatusChanged: playerNames(" + playerNames.size() + ") -> cleared all");
            playerNames.clear();
        }

        boolean namesFound = true;
        for (String playerName : playerNames)
        {
            if (findUserByName(playerName) == null)
            {
                log("automaticPlayerStatusChanged(" + serviceName + "): no playerName(" + playerName + ")");
                namesFound = false;
                break;
            }
        }

        boolean entryNeedsToBeUpdated = false;

        if ((playerNames.size() == 0) || (namesFound == false))
        {
            log("automaticPlayerStatusChanged(" + serviceName + "): no playerNames");
            // List.remove returns true only when ownEntry was present, so an entry already absent
            // triggers no refresh.
            entryNeedsToBeUpdated = games.remove(ownEntry);
        }
        else
        {
            entryNeedsToBeUpdated = ownEntry.players.size() != playerNames.size();

            // The loop covers at most four names, and only known users are added; an unknown one
            // would cancel the reinsertion.
            int i5 = Math.min(playerNames.size(), 4);
            for (int i = 0; i < i5; i++)
            {
                Table user = null;

                if (i < playerNames.size())
                {
                    String playerName = playerNames.elementAt(i);
                    user = findUserByName(playerName);
                }

                log("automaticPlayerStatusChanged(" + serviceName + "): player is " + ((user != null) ? user.title : "null"));

                if (user != null)
                {
                    ownEntry.players.add(user);
                }
                else
                {
                    entryNeedsToBeUpdated = false;
                }
            }

            if (entryNeedsToBeUpdated)
            {
                games.remove(ownEntry);
                insertGame(ownEntry);
            }
        }

        if (entryNeedsToBeUpdated)
        {
            listener.onUpdate();
            ownEntry.notifyListeners();
        }
    }

    @Override
    public final void onUserUpdated(User user)
    {
        Table user2 = findUserByName(user.name);
        if (user2 != null)
        {
            user2.owner = user;
        }
    }

    @Override
    public final void onDialogAdded(Dialog2 dialog)
    {
        serviceListener.onEventAdded(dialog);
    }

    @Override
    public final void onDialogRemoved(Dialog2 dialog)
    {
        serviceListener.onEventRemoved(dialog);
    }

}
