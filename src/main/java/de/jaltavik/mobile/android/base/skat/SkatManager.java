/*
 * Keeps the client side of a card-table service: it sends framed requests over the shared
 * connection under the service names "SKAT" and "TURNIER", decodes incoming packets in
 * onServiceRequest, and stores the resulting players, lobby tables, tournament rounds, statistics
 * and rankings in fields that activities read. An int status field decides which outgoing calls
 * are accepted, and the is… predicates test its codes. Outgoing payloads built here share one
 * ByteArrayOutputStream wrapped by outStream, so each sending method resets it before writing.
 * After each decoded packet the registered RequestObservers get the request code and the
 * SkatCallback is asked to refresh. Game-level requests are handed to a SkatGame created on first
 * use.
 */
package de.jaltavik.mobile.android.base.skat;

import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.EventDispatcher;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.PacketSender;
import de.jaltavik.mobile.android.base.skat.data.Bid;
import de.jaltavik.mobile.android.base.skat.data.GameScore;
import de.jaltavik.mobile.android.base.skat.data.GameStatEntry;
import de.jaltavik.mobile.android.base.skat.data.RankingEntry;
import de.jaltavik.mobile.android.base.skat.data.Round;
import de.jaltavik.mobile.android.base.skat.data.Score;
import de.jaltavik.mobile.android.base.skat.data.SkatPlayer;
import de.jaltavik.mobile.android.base.skat.data.TableInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

/**
 * Registers itself with DataManager's chatStateManager in the constructor, so data changes, games
 * changes, user updates, dialogs and service packets arrive through the listener methods below.
 */
public class SkatManager implements DataManager.EventListener, EventDispatcher.ConnectionListener {

	private static final String TAG = SkatManager.class.getName();

	/**
	 * Timeout in milliseconds read from request 800 and copied into each SkatPlayer that request
	 * 96 creates afterwards; players created before 800 arrives get 0.
	 */
	private long disconnectMillis;

	// state
	int status;
	/**
	 * Table the own user sits at; set when a 154/155 seat list contains ownUserId, and cleared by
	 * 152, by 703 and by resetState.
	 */
	public TableInfo currentTable;
	/**
	 * Player whose knock (701) awaits an answer; respondToKnock consumes and clears it.
	 */
	SkatPlayer knockingPlayer;
	/**
	 * Set from request 910 when the received int is positive.
	 */
	private boolean inTournament;
	/**
	 * Becomes true as soon as any TURNIER packet is handled; while true sendLoginInfo sends
	 * nothing. onDataChanged and a TURNIER reset command clear it.
	 */
	private boolean turnierActive;

	/**
	 * Notified with the request code after every SKAT and TURNIER packet, even when decoding
	 * threw; addObserver skips an observer that is already registered.
	 */
	private final Vector<RequestObserver> observers = new Vector<RequestObserver>();

	public static interface RequestObserver {
		void onRequestDone(int request);
	}

	public static interface TableListener {
		void onChanged();
	}

	public static interface SkatCallback {
		void refresh();
		void onKnock(SkatPlayer player);
	}

	/**
	 * Notified only from onGamesChanged, and only when the placeholder table actually changed.
	 */
	final Vector<TableListener> tableListeners = new Vector<TableListener>();

	// status
	SkatCallback callback;
	/**
	 * Window whose keep-screen-on flag setWindow sets and releaseKeepScreenOn clears; the
	 * reference stays after release.
	 */
	private Window window;
	boolean isRefreshing;

	// last request
	private int lastRequest;
	/**
	 * Sender id of the last 154/155 seat list.
	 */
	private int roundTableId;
	/**
	 * Sender id of the last 710 packet.
	 */
	private int pendingTableId;

	// transmitted by server:
	private final int[][] gameLimits = new int[7][3];

	/**
	 * Rounds from TURNIER 120 kept in descending level order; only rounds whose kind is 0 are
	 * added.
	 */
	final Vector<Round> tournaments = new Vector<Round>();
	private final Vector<SkatPlayer> players = new Vector<SkatPlayer>();
	/**
	 * Lobby entries in ascending priority order as sortTable inserts them; normal tables and
	 * tournaments share the list and are told apart by their tournament flag.
	 */
	final Vector<TableInfo> tables = new Vector<TableInfo>();

	/**
	 * Shared payload buffer; each sender resets it first so a packet never carries bytes from an
	 * earlier request.
	 */
	final ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(1024);
	final DataOutputStream outStream = new DataOutputStream(outBuffer);

	/**
	 * Seven slots, reached through the aStatTyps mapping of requests 108 and 601; the constructor
	 * fills every slot so handlers can index without null checks.
	 */
	final Vector<RankingEntry> rankingLists[] = new Vector[7];
	/**
	 * Own ranking per slot from 601; a slot stays null until its first answer.
	 */
	final RankingEntry ownRankings[] = new RankingEntry[7];
	/**
	 * Per-slot entries from 108 in ascending date order; they accumulate and are not cleared by
	 * any method here.
	 */
	final Vector<GameStatEntry> gameStatistics[] = new Vector[7];
	final Score statSummaries[] = new Score[7];
	/**
	 * Entries from 121 in descending date order; each 121 answer replaces the list.
	 */
	final Vector<GameStatEntry> foreignStatistics = new Vector<GameStatEntry>();
	final Score foreignSummary = new Score();
	/**
	 * Activity waiting for the next 121 answer; it is updated once and then dropped.
	 */
	SkatForeignStatisticActivity foreignStatisticView;
	/**
	 * Synthetic table holding the group from getPlayerOutList("g"); onGamesChanged seats and lists
	 * it.
	 */
	final TableInfo placeholderTable = new TableInfo();
	/**
	 * Rebuilt from scratch by each 137 answer.
	 */
	Vector<GameScore> roundStatistics = new Vector<GameScore>();
	/**
	 * Activity waiting for the next 137 answer; updated once, then dropped.
	 */
	SkatInGameStatisticActivity inGameStatisticView;
	/**
	 * Created lazily by onServiceRequest and kept across resets.
	 */
	SkatGame skatGame;

	/**
	 * Also keeps DataManager's chat flag in step: chat shows only while status is 7, the code
	 * isInGame tests; status is only assigned here so the two cannot drift apart.
	 */
	final void setStatus(int newStatus) {
		status = newStatus;
		DataManager.getInstance().showChat = status == 7;
	}

	public final void addObserver(RequestObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public final void removeObserver(RequestObserver observer) {
		observers.remove(observer);
	}

	public final boolean hasKnockingPlayer() {
		return knockingPlayer != null;
	}

	/**
	 * Drops lobby data, the own table and any knock; status, game limits, statistics and rankings
	 * survive. callback must be non-null because refresh is called unguarded.
	 */
	private void resetState() {
		currentTable = null;
		knockingPlayer = null;
		outBuffer.reset();
		players.clear();
		tables.clear();
		tournaments.clear();
		inTournament = false;

		// Leaving this state can happen mid-game, so the screen is allowed to sleep again.
		releaseKeepScreenOn();

		callback.refresh();
		// Hides chat directly since status itself is not changed here.
		DataManager.getInstance().showChat = false;
	}

	/**
	 * Returns the first of the three values received for the slot; game must be 0..6 or the array
	 * access throws. Every value is 0 until request 800 arrives.
	 */
	public final int getGameLimit(int game) {
		return gameLimits[game][0];
	}

	/**
	 * Status codes assigned by this class: 0 on reset, 1 on a SKAT 26005 command (only from 0), 2
	 * when logon starts and after 800, 3 when joining or leaving, 6 while requesting an automatic
	 * seat, 8 on 702 and 10 on 202.
	 */
	public final boolean isIdle() {
		return status == 0;
	}

	public final boolean isJoining() {
		return status == 3;
	}

	public final boolean isSeated() {
		return status == 5;
	}

	public final boolean isInGame() {
		return status == 7;
	}

	public final boolean isClosing() {
		return status == 8;
	}

	public final boolean isRequestingSeat() {
		return status == 6;
	}

	public final boolean isInTournamentRound() {
		return status == 10;
	}

	/**
	 * callback is stored first because resetState and onServiceRequest call it without a null
	 * check.
	 */
	public SkatManager(SkatCallback callback) {
		this.callback = callback;
		turnierActive = false;
		DataManager.getInstance().chatStateManager.addConnectionListener(this);

		// init ranking-lists
		for (int i = 0; i < 7; ++i) {
			rankingLists[i] = new Vector<RankingEntry>();
			gameStatistics[i] = new Vector<GameStatEntry>();
			statSummaries[i] = new Score();
		}
		// Marks the placeholder so sortTable gives it the fixed priority 9 instead of counting
		// seats.
		placeholderTable.automatic = true;
	}

	/**
	 * Sends int 3, the own username and the profile language as TURNIER 110; skipped once TURNIER
	 * traffic has been seen or while no username is known. Write or send errors are swallowed, so
	 * the caller learns nothing of failure.
	 */
	public final void sendLoginInfo() {
		if (turnierActive || DataManager.getInstance().ownUsername == null) {
			return;
		}

		try {
			outBuffer.reset();
			outStream.writeInt(3);
			outStream.writeUTF(DataManager.getInstance().ownUsername); // Username
			outStream.writeUTF(DataManager.getInstance().profileLanguage); // Language

			sendTurnierRequest(110, outBuffer);
		} catch (Exception e) {
		}
	}

	//--- Tournament Section
	private void sortRoundRequest(Round round) {
		// The 130 answer rebuilds this round's bid list from the returned player records.
		try {
			outBuffer.reset();
			outStream.writeInt(round.id);
			sendTurnierRequest(130, outBuffer);
		} catch (Exception e) {
		}
	}
	//---

	//--- SKAT REQUESTS

	static void sendSkatRequest(int p1, int p2, ByteArrayOutputStream out) {
		// p1 is the request code and p2 a second int, used here as a sub-request (97 with 26, 10
		// with a button request type) or as a target user id (702, 703).
		ConnectionService.getConnection().heartbeat.sendServiceRequest2("SKAT", p1, p2, out);
	}
	static void sendTurnierRequest(int p1, ByteArrayOutputStream out) {
		// TURNIER requests always pass 0 as the second parameter.
		ConnectionService.getConnection().heartbeat.sendServiceRequest2("TURNIER", p1, 0, out);
	}

	static void getConnection() {
		PacketSender connection2 = ConnectionService.getConnection().heartbeat;
	}


	/**
	 * Allowed only from status 0 or 1 with a known username and partyRunning set; otherwise
	 * returns false and sends nothing. On success two packets go out in order: a language code as
	 * 97/26, then the username and a fixed string under a logon code.
	 */
	public final boolean sendLogon() {
		if (!((status == 0 || status == 1) && DataManager.getInstance().ownUsername != null && DataManager.getInstance().partyRunning)) {
			new StringBuilder("skat sendLogon: status is ").append(status).append(", username is ").append(DataManager.getInstance().ownUsername).append(", userlistloaded: ").append(DataManager.getInstance().partyRunning).append(" , no logon tried.");
			return false;
		}

		// Status 2 is set before resetState so players and tables start empty for the data that
		// follows.
		setStatus(2);
		resetState();

		try {
			outBuffer.reset();
			// German gives 0, Spanish 2 and every other locale 1; for example a Spanish locale
			// fails isGermanLocale and passes isSpanishLocale, giving 2.
			int lang = DataManager.getInstance().isGermanLocale() ? 0 : (DataManager.getInstance().isSpanishLocale() ? 2 : 1);
			outStream.writeInt(lang);

			sendSkatRequest(97, 26, outBuffer);

			int accessLevel = DataManager.getInstance().ownAccessLevel;

			// Reset between the two packets so the second payload does not repeat the language
			// int.
			outBuffer.reset();
			outStream.writeUTF(DataManager.getInstance().ownUsername);
			outStream.writeUTF("Eden");


			new StringBuilder("skat sendLogon: trying to logon with name:").append(DataManager.getInstance().ownUsername);

			// Access level 2 selects code 96; other users send 98 when invisible and 100
			// otherwise.
			if (accessLevel == 2) {
				sendSkatRequest(96, 0, outBuffer);
			} else {
				if (DataManager.getInstance().isInvisible()) {
					sendSkatRequest(98, 0, outBuffer);
				} else {
					sendSkatRequest(100, 0, outBuffer);
				}
			}
		} catch (Exception e) {
			// Any exception reports failure, but status stays at 2 and the state reset already
			// happened.
			return false;
		}
		return true;
	}

	/**
	 * Accepted only in status 5, 6, 7 or 8; moves to status 3 and sends 706 with an empty payload.
	 * currentTable is left as it is.
	 */
	public final void sendLeaveTable() {
		if (!isSeated() && !isRequestingSeat() && !isClosing() && !isInGame()) {
			new StringBuilder("Error: sendLeaveTable called with status ").append(status);
			return;
		}

		PacketSender connection2 = ConnectionService.getConnection().heartbeat;
		new StringBuilder("sending leave table with status ").append(status);
		releaseKeepScreenOn();
		setStatus(3);
		outBuffer.reset();

		sendSkatRequest(706, 0, outBuffer);
	}

	/**
	 * Only from status 3: forgets the current table, keeps the screen on through the given window
	 * and enters status 6 before sending 10/200 with a single int -1.
	 */
	public final void sendJoinAutomaticTable(Window myWindow) {
		if (!isJoining()) {
			new StringBuilder("Error: sendJoinAutomaticTable called with status ").append(status);
			return;
		}

		PacketSender connection2 = ConnectionService.getConnection().heartbeat;
		currentTable = null;
		setWindow(myWindow);
		setStatus(6);

		try {
			outBuffer.reset();
			outStream.writeInt(-1);

			sendSkatRequest(10, 200, outBuffer);
		} catch (Exception e) {
		}
	}

	/**
	 * Payload is id then button; requestType travels as the sub-request of code 10. No status
	 * check is made.
	 */
	public final void sendButtonPress(int requestType, int button, int id) {
		try {
			outBuffer.reset();
			outStream.writeInt(id);
			outStream.writeInt(button);
			new StringBuilder("submitPressedAButtonReq: request ").append(requestType).append(", button ").append(button);
			sendSkatRequest(10, requestType, outBuffer);
		} catch (Exception e) {
		}
	}

	/**
	 * Goes through the connection's getMyPlayerRanking with 0 and does not touch outBuffer.
	 */
	public static void sendCommand(String string) {
		ConnectionService.getConnection().heartbeat.getMyPlayerRanking(string, 0);
	}

	/**
	 * Like sendLeaveTable without its status check: status 3 is entered first, then 10/424 goes
	 * out with userId as id and button 0.
	 */
	public void leaveTable(int userId){
		releaseKeepScreenOn();
		setStatus(3);
		sendButtonPress(424, 0, userId);
	}

	@Override
	public final void onDataChanged() {
    	setStatus(0);
		turnierActive = false;
    	resetState();
    	tournaments.clear();
	}

	@Override
	public final void onGamesChanged() {
    	Vector<String> grp = DataManager.getInstance().getPlayerOutList("g");
    	
    	// More than two names count as no group; the cleared vector also makes the check loop
    	// below do nothing.
    	if (grp.size() > 2) {
    		grp.clear();
    	}
    	
    	// Stays true for an empty list; any name without a matching player sets it false.
    	boolean reloadGroup = true;
    	for (String user: grp) {
    		SkatPlayer p = this.findPlayerByName(user);
    		if (p == null) {
    			reloadGroup = false;
    			break;
    		}
    	}

    	boolean changed = false;
    	if (grp.size() == 0 || !reloadGroup) {
			for (int i = 0; i < 3; i++) {
				placeholderTable.seats[i] = null;
			}
    		// Here changed only reflects whether the placeholder was listed; clearing seats of an
    		// unlisted placeholder counts as no change.
    		changed = tables.remove(placeholderTable);
    	} else {
			for (int i = 0; i < 3; i++) {
				// For a group [a, b] seats 0 and 1 get those players and seat 2 gets null; the
				// reference comparison below spots any difference.
				SkatPlayer player = null;
				if (i < grp.size()) {
					player = findPlayerByName(grp.elementAt(i));
				}

				if (placeholderTable.seats[i] != player) {
					placeholderTable.seats[i] = player;
					changed = true;
				}
			}

			// Removing before sortTable keeps the list ordered and the placeholder listed at most
			// once.
			if (changed) {
				tables.remove(placeholderTable);
				sortTable(placeholderTable);
			}
    	}

		if (changed) {
			callback.refresh();
			for (TableListener listener : tableListeners) {
				listener.onChanged();
			}
		}
	}

	/**
	 * For SKAT drops all lobby state and resets any game; for TURNIER only clears rounds and the
	 * TURNIER flag. Returns false for other services so the caller skips the refresh.
	 */
	private boolean handleCommandReset(String service) {

		if (service.equals("SKAT")) {
			setStatus(0);
			resetState();
			if (skatGame != null)
				skatGame.reset();
			return true;
		} else if (service.equals("TURNIER")) {
			tournaments.clear();
			turnierActive = false;
			return true;
		}

		return false;
	}

    /**
     * Entry point for every service packet. Commands 26005 and 26006 are handled for both
     * services; any other SKAT or TURNIER packet is decoded by aRequest. Returns true when the
     * packet belonged to one of the two services, which also triggers callback.refresh at the end.
     */
    @Override
	public final boolean onServiceRequest(int aCommand, int aRequest, int aSenderId, byte[] data, String service) {
 		boolean retVal = false;
 		DataInputStream in;

		if (aCommand == 26005) {
			retVal = false;
			if (service.equals("SKAT")) {
				retVal = true;
				// Math.max only lifts status 0 to 1; a later status such as 3 is kept.
				setStatus(Math.max(1, status));
			} else if (service.equals("TURNIER")) {
				retVal = true;
			}
		} else if (aCommand == 26006) {
			retVal = handleCommandReset(service);
		} else if (service.equals("SKAT")) {
			retVal = true;
			new StringBuilder("> ").append(service).append(" : request(").append(aRequest).append(")");

			// Any exception while decoding ends handling of this packet silently; lastRequest then
			// keeps its old value, but observers are still notified.
			try {
				in = new DataInputStream(new ByteArrayInputStream(data));

				switch (aRequest) {
				// These codes are passed whole to SkatGame, which reads the rest of the stream
				// itself.
				case 10:
				case 135:
				case 202:
				case 300:
				case 395:
				case 396:
				case 397:
				case 399:
				case 403:
				case 405:
				case 411:
				case 412:
				case 416:
				case 417:
				case 418:
				case 419:
				case 421:
				case 422:
				case 424:
				case 425:
				case 427:
				case 435:
				case 438:
				case 440:
				case 441:
				case 960:
					// 202 enters status 10; 424 leaves the table the same way leaveTable does
					// locally.
					if (aRequest == 202) {
						setStatus(10);
						getConnection();
					} else if (aRequest == 424) {
						releaseKeepScreenOn();
						setStatus(3);
					}

					// Created on first use and kept afterwards, also across resets.
					if (skatGame == null) {
		 				skatGame = new SkatGame(this);
					}
					skatGame.handleRequest(aRequest, aSenderId, in);
					break;

				case 95:
				{
					// Changes only the ranking of a player already known by sender id.
					int myRanking = in.readInt();
					SkatPlayer p = findPlayerById(aSenderId);
					p.ranking = myRanking;
					new StringBuilder("player ").append(p.name).append(" got new ranking ").append(myRanking);
				}
				break;

				case 96:
				{
					// Builds a player from the sender id and payload; lastStateChange turns the
					// received elapsed milliseconds into an absolute time, e.g. now 100000 minus
					// 4000 gives 96000.
					SkatPlayer player = new SkatPlayer();
					player.id = aSenderId; // user id
					player.male = in.readBoolean();
					player.german = in.readBoolean();
					player.name = in.readUTF(); // nick
					player.imageUrl = in.readUTF();
					player.ranking = in.readInt();
					player.level = in.readInt(); // level
					player.disconnected = in.readBoolean(); // disconnected
					player.lastStateChange = System.currentTimeMillis() - in.readLong();
					player.user = DataManager.getInstance().getOrCreateUserById(player.id, player.name, player.level, player.male ? 0 : 7);
					player.disconnectTimeout = disconnectMillis;

					// Matched by name ignoring case, so a known name updates the existing object
					// in place, keeping table seat references valid; its name spelling and user
					// link stay unchanged.
					SkatPlayer existing = findPlayerByName(player.name);

					if (existing != null) {
						existing.id = player.id; // user id
						existing.male = player.male;
						existing.german = player.german;
						existing.imageUrl = player.imageUrl;
						existing.ranking = player.ranking; // ranking
						existing.level = player.level; // level
						existing.disconnected = player.disconnected; // disconnected
						existing.lastStateChange = player.lastStateChange;
						new StringBuilder("changed skat player: ").append(player.name);
					} else {
						players.add(player);
						new StringBuilder("new skat player: ").append(player.name);
					}
				}
				break;

				case 99:
				removePlayer(aSenderId);
				break;

				case 101:
				// Status 3, then the placeholder table is recomputed now that the players are
				// known.
				setStatus(3);
				onGamesChanged();
				break;

				case 108:
				{

					// Maps the zero-based game type to one of the seven slots; types 3 and 4 share
					// slot 0. For example a received type 3 becomes gameType 2 and lands in slot
					// 1.
					int aStatTyps[] = {4, 5, 1, 0, 0, 3, 2};

					// Two leading strings are read only to advance the stream.
					in.readUTF();
					in.readUTF();
					// Entries form a chain: true precedes each entry and false ends it.
					boolean hasMoreEntries = in.readBoolean();
					while (hasMoreEntries) {
						GameStatEntry entry = new GameStatEntry();
						entry.id = in.readInt();
						Calendar cal = Calendar.getInstance();
						// Year arrives as an offset from 2000; month goes to Calendar unchanged,
						// where months are zero-based, while the display text adds 1.
						int year = 2000 + in.readShort();
						int month = in.readByte();
						int day = in.readByte();
						int hour = in.readByte();
						int minute = in.readByte();
						int second  = in.readByte();
						cal.set(year, month, day, hour, minute, second);
						entry.date = cal.getTime();
						entry.dateText = DataManager.getInstance().formatDateDotted(minute, hour, day, month+1, year);
						entry.games = in.readInt();
						entry.gameType = in.readInt() - 1;
						entry.firstName = in.readUTF();
						entry.firstPoints = in.readInt();
						entry.secondName = in.readUTF();
						entry.secondPoints = in.readInt();
						entry.thirdName = in.readUTF();
						entry.thirdPoints = in.readInt();
						entry.won = in.readBoolean();
						entry.wonTotal = in.readInt();
						entry.lostTotal = in.readInt();
						entry.percent = in.readFloat();
						// Types 0, 1 and 5 add the entry's games count to the summary; any other
						// type adds 1.
						boolean countGames = (entry.gameType == 0 ||
								entry.gameType == 1 ||
								entry.gameType == 5
						);
						new StringBuilder("got statistic entry for gameTyp: ").append(entry.gameType);

						// Entries whose type falls outside 0..6 are read and dropped.
						if (entry.gameType >= 0 && entry.gameType < aStatTyps.length) {
							// Summe fuer entsprechenden Spieltyp speichern
							Score s = statSummaries[aStatTyps[entry.gameType]];
							s.games += countGames ? entry.games : 1;
							s.points += entry.firstPoints;
							// won, lost and percent are overwritten by each entry, so the summary
							// holds the last entry's totals while games and points add up.
							s.won = entry.wonTotal;
							s.lost = entry.lostTotal;
							s.percent = entry.percent;

							// neuen Eintrag in entsprechende Statistics-Liste einfuegen
							boolean inserted = false;
							Vector<GameStatEntry> gsl = gameStatistics[aStatTyps[entry.gameType]];
							// Inserts before the first entry with a later date, keeping ascending
							// order; equal dates go after existing entries.
							for (int i = 0; i < gsl.size(); i++) {
								GameStatEntry gse = gsl.elementAt(i);
								if (entry.date.before(gse.date)) {
									gsl.add(i, entry);
									inserted = true;
									break;
								}
							}
							if (!inserted) {
								gsl.add(entry);
							}
						}

						hasMoreEntries = in.readBoolean();
					}
				}
				break;

				case 121:
				{
					// Header strings are skipped; won, lost and percent from the header are copied
					// into the summary inside the loop.
					in.readUTF();
					in.readUTF();
					int won = in.readInt();
					int lost = in.readInt();
					float percent = in.readFloat();
					boolean inserted;

					// List and summary are reset before reading, so each answer replaces the
					// previous one.
					foreignStatistics.clear();
					foreignSummary.games = foreignSummary.points = foreignSummary.won = foreignSummary.lost = 0;
					foreignSummary.percent = 0f;

					boolean hasMoreEntries = in.readBoolean();
					while (hasMoreEntries) {
						GameStatEntry entry = new GameStatEntry();
						entry.id = in.readInt();
						Calendar cal = Calendar.getInstance();
						int year = 2000 + in.readShort();
						int month = in.readByte();
						int day = in.readByte();
						int hour = in.readByte();
						int minute = in.readByte();
						int second  = in.readByte();
						cal.set(year, month, day, hour, minute, second);
						entry.date = cal.getTime();
						entry.dateText = DataManager.getInstance().formatDateDotted(minute, hour, day, month+1, year);
						entry.games = in.readInt();
						entry.gameType = in.readInt() - 1;
						entry.firstName = in.readUTF();
						entry.firstPoints = in.readInt();
						entry.secondName = in.readUTF();
						entry.secondPoints = in.readInt();
						entry.thirdName = in.readUTF();
						entry.thirdPoints = in.readInt();
						entry.won = in.readBoolean();

						inserted = false;
						for (int i = 0; i < foreignStatistics.size(); i++) {
							GameStatEntry existing = foreignStatistics.elementAt(i);
							// Descending order here: a new entry goes before the first older one.
							if (existing.date.before(entry.date)) {
								foreignStatistics.add(i, entry);
								inserted = true;
								break;
							}
						}
						if (!inserted) foreignStatistics.add(entry);

						boolean countGames = (entry.gameType == 0 ||
								entry.gameType == 1 ||
								entry.gameType == 5
						);
						new StringBuilder("got foreign-statistic entry for gameTyp: ").append(entry.gameType);

						// Summe fuer entsprechenden Spieletyp speichern
						foreignSummary.games += (countGames ? entry.games : 1);
						foreignSummary.points += entry.firstPoints;
						// With no entries the summary keeps zero won, lost and percent, since they
						// are only copied inside the loop.
						foreignSummary.won = won;
						foreignSummary.lost = lost;
						foreignSummary.percent = percent;

						hasMoreEntries = in.readBoolean();
					}

					// The waiting activity is refreshed once and then dropped, so later answers
					// leave it alone.
					if (foreignStatisticView != null) {
						SkatForeignStatisticActivity foreignStatisticActivity = foreignStatisticView;
						foreignStatisticActivity.adapter.notifyDataSetChanged();

						Score summer = foreignStatisticActivity.controller.foreignSummary;
						// Rules 2, 3 and 6 give a limit of 40 and the rounds header; any other
						// rules give 200 and the games header.
						final int MAX_ENTRIES = (foreignStatisticActivity.statisticData.rules == 3 ?
								40 : (foreignStatisticActivity.statisticData.rules == 2 || foreignStatisticActivity.statisticData.rules == 6 ?
								40 : 200));
						int titleId = (foreignStatisticActivity.statisticData.rules == 3 ||
										foreignStatisticActivity.statisticData.rules == 2 ||
										foreignStatisticActivity.statisticData.rules == 6)
										? R.string.statistic_header_rounds
										: R.string.statistic_header_games;

						foreignStatisticActivity.subHeader1.setText(DataManager.getInstance().getContext().getString(
							titleId,
							summer.games, MAX_ENTRIES));
						foreignStatisticActivity.subHeader2.setText(DataManager.getInstance().getContext().getString(
							R.string.statistic_header2,
							summer.lost, summer.won, summer.percent));

						foreignStatisticView = null;
					}
					new StringBuilder("got foreign-statistic entries: ").append(foreignStatistics.size());
				}
				break;

				case 137:
				{
					// The date bytes below are consumed only to keep the stream aligned.
					roundStatistics.clear();
			
					int anzahlRunden = in.readInt();
					for (int j = 0; j < anzahlRunden; j++) {
						GameScore g = new GameScore();

						// One int before the game number is skipped.
						in.readInt();

						g.number = in.readInt();

						Calendar cal = Calendar.getInstance();
						int year = 2000 + in.readShort();
						int month = in.readByte();
						int day = in.readByte();
						int hour = in.readByte();
						int minute = in.readByte();
						int second  = in.readByte();
						cal.set(year, month, day, hour, minute, second);

						g.gameValue = in.readInt();
						g.points = in.readInt();
						g.setType(in.readInt());
						g.hand = in.readBoolean();
						g.schneider = in.readBoolean();
						g.schwarz = in.readBoolean();
						g.ouvert = in.readBoolean();
						g.schneiderAngesagt = in.readBoolean();
						g.schwarzAngesagt = in.readBoolean();
						g.bidValue = in.readInt();
						// Positions are rotated by +2 mod 3: received 0 becomes 2, 1 becomes 0, 2
						// becomes 1; the per-player arrays below use the same rotation so names
						// and declarer stay aligned.
						g.declarer = (in.readInt() + 2) % 3;
						String spieler[] = new String[3];
						int hatt[] = new int[3];
						int hatt7[] = new int[3];
						int grand[] = new int[3];

						for (int i = 0; i < 3; i++) {
							int l = (i+2)%3;
							spieler[l] = in.readUTF();
							hatt[l] = in.readInt();
							hatt7[l] = in.readInt();
							grand[l] = in.readInt();
						}

						for (int i = 0; i < 3; i++) {
							g.playerNames.add(spieler[i]);
							g.playerPoints.add(hatt[i]);
							g.wonGames.add(hatt7[i]);
							g.lostGames.add(grand[i]);
						}

						g.setMultiplier(in.readInt());
						g.won = in.readBoolean();
						g.contra = in.readBoolean();
						g.re = in.readBoolean();
						g.bock = in.readBoolean();
						in.readBoolean();	// dummy
						roundStatistics.add(g);
					}

					// If the activity already has rows, its last row is appended again and the
					// three name headers are filled from its first row, choosing prize or public
					// views; with no rows a blank GameScore is put at the front.
					if (inGameStatisticView != null) {
						SkatInGameStatisticActivity inGameStatisticActivity = inGameStatisticView;
						if (inGameStatisticActivity.entries.size() > 0) {
							inGameStatisticActivity.entries.add(inGameStatisticActivity.entries.lastElement());

				    		GameScore ss = inGameStatisticActivity.entries.elementAt(0);
				    		TextView customTV0;
				    		TextView customTV1;
				    		TextView customTV2;
				    		if (inGameStatisticActivity.prize) {
					    		customTV0 = (TextView) inGameStatisticActivity.findViewById(R.id.skat_ingame_stat_playername0_prize);
					    		customTV0.setText(ss.playerNames.get(0));
					    		customTV1 = (TextView) inGameStatisticActivity.findViewById(R.id.skat_ingame_stat_playername1_prize);
					    		customTV1.setText(ss.playerNames.get(1));
					    		customTV2 = (TextView) inGameStatisticActivity.findViewById(R.id.skat_ingame_stat_playername2_prize);
					    		customTV2.setText(ss.playerNames.get(2));
				    		} else {
					    		customTV0 = (TextView) inGameStatisticActivity.findViewById(R.id.skat_ingame_stat_playername0_pub);
					    		customTV0.setText(ss.playerNames.get(0));
					    		customTV1 = (TextView) inGameStatisticActivity.findViewById(R.id.skat_ingame_stat_playername1_pub);
					    		customTV1.setText(ss.playerNames.get(1));
					    		customTV2 = (TextView) inGameStatisticActivity.findViewById(R.id.skat_ingame_stat_playername2_pub);
					    		customTV2.setText(ss.playerNames.get(2));
				    		}
						} else {
							inGameStatisticActivity.entries.add(0, new GameScore());
						}
						inGameStatisticActivity.adapter.notifyDataSetChanged();
						inGameStatisticView = null;
					}
				}
				break;

				case 152:
				{
					// Takes the table out of the lobby list for good and marks it locked; the own
					// table is forgotten too. Unknown ids are ignored.
					TableInfo table = removeTable(aSenderId, false);
					if (table == null) {
						break;
					}
					table.locked = true;
					if (table == currentTable) {
						currentTable = null;
					}
				}
				break;

				case 154:
				case 155:
				{
					// Both codes rebuild a normal table: a listed one is removed and refilled,
					// otherwise a new TableInfo is made, and it is listed again only when state is
					// 0.
					roundTableId = aSenderId;
					TableInfo table = removeTable(aSenderId, false);
					if (table == null) {
						table = new TableInfo();
					}

					int seated = 0;
					for (int i = 0; i < 3; i++) {
						int playerId = in.readInt();
						// An id of 0 or less means an empty seat; an id without a known player
						// still counts as seated but leaves a null seat.
						if (playerId > 0) {
							SkatPlayer player = findPlayerById(playerId);
							table.seats[i] = player;
							seated++;
							// Any seat holding ownUserId makes this the current table, even when
							// it is not listed again.
							if (playerId == DataManager.getInstance().ownUserId) {
								currentTable = table;
							}
							new StringBuilder("round has player:").append(player != null ? player.name : String.valueOf(playerId));
						} else {
							table.seats[i] = null;
						}
					}
					table.id = aSenderId;
					// full needs three positive ids; ids 5, 9 and 0 give seated 2 and full false.
					table.full = seated == 3;
					table.tableType = in.readInt();
					table.stakeCode = in.readInt();
					table.option = in.readInt() > 0;
					table.rules = in.readInt();
					table.state = in.readInt();
					if (table.state == 0) {
						sortTable(table);
					}
				}
				break;

				case 601:
				{
					// Same type-to-slot mapping as 108; an out-of-range type leaves every slot
					// untouched, while a valid one clears its list first.
					int aStatTyps[] = {4, 5, 1, 0, 0, 3, 2};
					int statTyp = in.readInt();
					if (statTyp < 0 || statTyp >= aStatTyps.length) {
						break;
					}
					Vector<RankingEntry> liste = rankingLists[aStatTyps[statTyp]];
					liste.clear();

					// A leading false means no data: the list stays empty and the own ranking
					// keeps its old entry. Otherwise the own record comes first, followed by
					// true-prefixed records.
					if (in.readBoolean()) {
						String name = in.readUTF();
						int anzahlSpiele = in.readInt();
						int gewonnen = in.readInt();
						int rang = in.readInt();

						// The constructor takes points before the games count, the reverse of the
						// read order.
						ownRankings[aStatTyps[statTyp]] = new RankingEntry(name, gewonnen, anzahlSpiele, rang);
						new StringBuilder("own: ").append(name).append(" games:").append(anzahlSpiele).append(" points:").append(gewonnen);

						while (in.readBoolean()) {
							name = in.readUTF();
							anzahlSpiele = in.readInt();
							gewonnen = in.readInt();
							rang = in.readInt();
							new StringBuilder("entry: ").append(name).append(" games:").append(anzahlSpiele).append(" points:").append(gewonnen).append(" place: ").append(rang);
							liste.add(new RankingEntry(name, gewonnen, anzahlSpiele, rang));
						}
					}
				}
				break;

				case 701:
				// A knock from an unknown sender is dropped. A known knocker whose user is premium
				// is rejected at once; otherwise the callback hears of it only in status 7, and in
				// any other status the knock is forgotten.
				knockingPlayer = findPlayerById(aSenderId);
				if (knockingPlayer != null) {
					new StringBuilder("> ").append(knockingPlayer.getName()).append(" is knocking.");
					User player = DataManager.getInstance().getUserByName(knockingPlayer.getName());
					if (player != null && player.isPremium()) {
						new StringBuilder("> knocker(").append(knockingPlayer.getName()).append(") is ignored, rejecting him...");
						respondToKnock(false);
					} else {
						if (isInGame()) {
							callback.onKnock(knockingPlayer);
						} else {
							new StringBuilder("> ").append(knockingPlayer.getName()).append(" is knocking but status is ").append(status).append(", ignoring...");
							knockingPlayer = null;
						}
					}
				}
				break;

				case 702:
				{
					// Enters status 8 from any status; reading currentTable.id needs a current
					// table, or decoding stops here.
					setStatus(8);
					if (currentTable.id == aSenderId) {
						new StringBuilder("Invited from ").append(currentTable.getSeats()[0].getName()).append(" to table.");
					}
				}
				break;

				case 703:
				{
					// The reason is read first. In status 5 or 8 the own table is locked and
					// forgotten and status returns to 3; other statuses change nothing.
					String reason = in.readUTF();
					if (status == 5) {
						new StringBuilder("rejected from ").append(currentTable.getSeats()[0].getName()).append(" : ").append(reason);
						currentTable.setLocked(true);
						currentTable = null;
						releaseKeepScreenOn();
						setStatus(3);
					} else if (status == 8) {
						new StringBuilder("tableowner ").append(currentTable.getSeats()[0].getName()).append(" closed table:").append(reason);
						currentTable.setLocked(true);
						currentTable = null;
						releaseKeepScreenOn();
						setStatus(3);
					} else {
						new StringBuilder("Error: rejected from table but status is ").append(status);
					}

				}
				break;

				case 710:
				pendingTableId = aSenderId;
				break;

				// Limits arrive in two blocks of three ints per slot: slots 0..2, then three
				// skipped ints around the disconnect time, then slots 3..6. The new timeout
				// applies only to players created later.
				case 800:
				in.readInt(); // dummy values
				for (int i = 0; i < 3; ++i) {
					for (int j = 0; j < 3; ++j) {
						gameLimits[i][j] = in.readInt();
					}
				}
				in.readInt();
				in.readInt();    // Dummy
				disconnectMillis = in.readInt();
				new StringBuilder("disconnect time set to ").append(disconnectMillis / 1000).append(" seconds");

				for (int i = 3; i < 7; ++i) {
					for (int j = 0; j < 3; ++j) {
						gameLimits[i][j] = in.readInt();
					}
				}
				in.readInt();
				// Status 2 is set even when status was already higher.
				setStatus(2);
				break;

				case 900:
				{
					// Keyed by the id in the payload, not the sender id; a listed tournament entry
					// is removed and rebuilt, otherwise created.
					int tournamentId = in.readInt();
					TableInfo t = removeTable(tournamentId, true);
					if (t == null) {
						t = new TableInfo();
						t.id = tournamentId;
					}

					t.tournamentStatus = in.readInt();
					t.title = in.readUTF();
					t.level = in.readInt();
					t.seatCount = in.readInt();
					// note and every names entry are credit amounts formatted by formatCreditsCr.
					t.note = DataManager.getInstance().formatCreditsCr(in.readInt());
					t.createdAt = in.readLong();
					t.duration = in.readInt();
					t.gameCount = in.readInt();

					t.setRounds(in.readInt());
					t.minPlayers = in.readInt();
					int players = in.readInt();
					Vector<String> v = new Vector<String>();
					for (int i = 0; i < players; ++i) {
						v.add(DataManager.getInstance().formatCreditsCr(in.readInt()));
					}
					t.names = v;
					t.tournament = true;
					t.loaded = true;

					// set game round
					for (int i = 0; i < tournaments.size(); i++) {
						Round round = tournaments.elementAt(i);

						if (round.getId() == t.id) {
							t.setRounds(round.rounds);

							for (int p = 0; p < players; ++p) {
								if (p >= round.getBids().size()) {
									Bid bid = new Bid();
									bid.setText("");
									bid.setLevel(0);
									bid.setOwner(t.getNames().get(p));
									round.getBids().add(bid);
								} else {
									round.getBids().get(p).setOwner(t.getNames().get(p));
								}
							}
							break;
						}
					}

					// Entries with tournamentStatus 4 or a state other than 0 are not listed
					// again.
					if (t.tournamentStatus != 4 && t.state == 0) {
						sortTable(t);
					}
					new StringBuilder("got tournament-header with status ").append(t.tournamentStatus);
				}
				break;

				case 910:
				// Positive means the own user takes part in a tournament.
				inTournament = in.readInt() > 0;
				new StringBuilder("Is activ in tournament: ").append(inTournament);
				break;

				case 920:
				// Fills index id (0 or 1) of the five tournament arrays; the level arrives
				// zero-based and is stored plus one. A round whose id equals the stored id takes
				// the count.
				int rt = in.readInt();
				int tc = in.readInt();
				int lull = in.readInt();
				int lales = in.readInt() + 1;
				int currentPlayers = in.readInt();
				int id = in.readInt();
				if (id >= 0 && id < tournamentIds.length) {
					tournamentIds[id] = rt;
					tournamentCounts[id] = tc;
					tournamentFlags[id] = lull;
					tournamentLevels[id] = lales;
					tournamentSlots[id] = currentPlayers;

					for (int i = 0; i < tournaments.size(); i++) {
						Round round = tournaments.get(i);
						if (round.id == tournamentIds[id]) {
							round.count = tournamentCounts[id];
							break;
						}
					}
				}
				break;

				case 930:
				int pt = in.readInt();
				int tid = in.readInt();
				if (tid >= 0 && tid < tournamentPlaces.length) {
					// Stored only for index 0 or 1.
					tournamentPlaces[tid] = pt;
				}
				break;

				case 950:
				{
					// Marks a known sender disconnected or reconnected and restarts its state
					// timer from now.
					SkatPlayer player = findPlayerById(aSenderId);
					player.disconnected = in.readInt() > 0;
					player.lastStateChange = System.currentTimeMillis();
					new StringBuilder("player ").append(player.name).append(player.disconnected ? "disconnected" : "reconnected");
				}
				break;

				default:
				new StringBuilder("ATTENTION -- Unknown ").append(service).append(" request: ").append(aRequest);
				break;
				}

				// Recorded only when decoding ended without an exception.
				lastRequest = aRequest;
			} catch (Exception e) {}

			for (RequestObserver observer : observers) {
				observer.onRequestDone(aRequest);
			}
		} else if (service.equals("TURNIER")) {
					retVal = true;
					new StringBuilder("> ").append(service).append(" : request(").append(aRequest).append(")");

					try {
						in = new DataInputStream(new ByteArrayInputStream(data));
						// Set before the switch, so it holds even when reading the payload fails.
						turnierActive = true;

						switch (aRequest) {
							case 100:
							{
								// When the confirmed request is 140 and the flag is set, the
								// matching tournament table is marked joined and the matching
								// round done. aRequest then becomes 140, so observers see 140
								// instead of 100 whether or not it was confirmed.
								int roundaccepted = in.readInt();
								tournamentConfirmed = in.readInt() > 0;
								int tableId = in.readInt();

								if (roundaccepted == 140) {
									if (tournamentConfirmed) {
										for (int i = 0; i < tables.size(); i++) {
											TableInfo t = tables.elementAt(i);
											if (t.id == tableId && t.isTournament()) {
												t.joined = true;
												new StringBuilder("joined tournament(").append(tableId).append(") by request result.");
												break;
											}
										}

										for (int i = 0; i < tournaments.size(); i++) {
											Round rt2 = tournaments.elementAt(i);
											if (rt2.getId() == tableId) {
												rt2.setDone(true);
												new StringBuilder("joined tournament(").append(tableId).append(") by request result.");
												break;
											}
										}
									}
									aRequest = 140;
								}

								lastConfirmedTournamentRequest = roundaccepted;
								new StringBuilder("last confirmed tournament request: ").append(lastConfirmedTournamentRequest);
							}
							break;

							case 120:
							{
								// Each record is one round. A bid with empty text is kept only
								// when the seat value is below 4; a second per-player block then
								// sets values by position.
								int anzahl = in.readInt();

								for (int i = 0; i < anzahl; ++i) {
									Round rt = new Round();
									rt.id = in.readInt();
									rt.setSeat(in.readInt());
									rt.label = in.readUTF().replace("Euro", "Cr"); // NON-NLS
									rt.setTimestamp(in.readLong());
									rt.setBidLevel(in.readInt());
									rt.maxPlayers = in.readInt();
									rt.setDone(in.readInt() > 0);
									rt.minRank = in.readInt();
									rt.maxRank = in.readInt();
									rt.bidCount = in.readInt();
									rt.games = in.readInt();
									rt.rounds = in.readInt();
									rt.timeLimit = in.readInt();
									// Level arrives zero-based and is stored plus one.
									rt.level = in.readInt() + 1;
									rt.startsIn = in.readInt();
									rt.points = in.readInt();
									int players = in.readInt();

									for (int p = 0; p < players; ++p) {
										Bid bid = new Bid();

										bid.setText(in.readUTF());
										bid.setLevel(in.readInt());

										int credis = in.readInt();

										if (credis != 0) {
											bid.setOwner(DataManager.getInstance().formatCreditsCr(credis));
										} else {
											bid.setOwner("");
										}


										if (bid.getText().length() > 0 || rt.getSeat() < 4) {
											rt.getBids().add(bid);
										}
									}

									// bids
									for (int p = 0; p < players; ++p) {
										int bid = in.readInt();
										if (p < rt.getBids().size()) {
											rt.getBids().get(p).setValue(bid);
										}
									}

									// A round takes a count stored by 920 only when its id matches
									// slot 0 with kind 0 or slot 1 with kind above 0.
									if (
											(rt.getId() == tournamentIds[0] && rt.kind == 0) || (rt.getId() == tournamentIds[1] && rt.kind > 0)
									) {
										if (rt.kind < tournamentCounts.length) {
											rt.count = tournamentCounts[rt.kind];
										}
									}

									// sort rounds by level
									if (rt.kind == 0) {
										// Inserts before the first round with a lower level,
										// giving descending level order, and stops without
										// inserting when a round with the same id is met first.
										// Example: levels [3, 1] and a new level 2 give [3, 2, 1].
										boolean b = false;
										for (int x = 0; x < tournaments.size(); ++x) {
											Round r2 = tournaments.elementAt(x);
											if (r2.level < rt.level) {
												tournaments.add(x, rt);
												b = true;
												break;
											} else if (r2.getId() == rt.getId()) {
												b = true;
												break;
											}
										}
										if (!b) {
											tournaments.add(rt);
										}
									}

									// Copies the rounds count to the matching tournament table, if
									// listed.
									for (int p = 0; p < tables.size(); p++) {
										TableInfo t = tables.elementAt(p);

										if (t.id == rt.getId() && t.isTournament()) {
											t.setRounds(rt.rounds);
											break;
										}
									}
								}
							}
							break;

							case 130:
							{
								// Refills the bid list of the round with tableId and raises its
								// bid level to at least the player count. Records for an unknown
								// round are still read so the stream stays aligned.
								int tableId = in.readInt();
								int anzahl = in.readInt();
								new StringBuilder("TOURNAMENT_REQUEST_GET_PLAYER ").append(anzahl).append(" players");
								Vector<Bid> tvec = null;
								for (int i = 0; i < tournaments.size(); i++) {
									Round t = tournaments.elementAt(i);

									if (t.getId() == tableId) {
										t.getBids().clear();
										tvec = t.getBids();
										t.setBidLevel(Math.max(t.getBidLevel(), anzahl));
										new StringBuilder("TOURNAMENT_REQUEST_GET_PLAYER aTournament ").append(t.getBidLevel()).append(" players");
										break;
									}
								}

								for (int i = 0; i < anzahl; ++i) {
									Bid bid = new Bid();
									bid.setText(in.readUTF());
									bid.setValue(in.readInt());
									bid.setLevel(in.readInt());
									bid.wins = in.readInt();
									bid.losses = in.readInt();
									bid.games = in.readInt();
									bid.setOwner("");

									if (tvec != null) {
										tvec.add(bid);
									}
								}
								// A second block of credit values sets owners by index; values
								// past the list are ignored.
								anzahl = in.readInt();
								for (int i = 0; i < anzahl; ++i) {
									int credis = in.readInt();

									if (tvec != null && i < tvec.size()) {
										Bid bid = tvec.get(i);
										if (credis != 0) {
											bid.setOwner(DataManager.getInstance().formatCreditsCr(credis));
										} else {
											bid.setOwner("");
										}
									}
								}
							}
							break;

							case 140:
							{
								// Raises the round's bid level by one, marks it done when the user
								// is the own one, and asks for the fresh player list through 130.
								int tableId = in.readInt();
								int userId = in.readInt();
								for (int i = 0; i < tournaments.size(); i++) {
									Round t = tournaments.elementAt(i);

									if (t.getId() == tableId) {
										t.setBidLevel(t.getBidLevel() + 1);
										if (userId == DataManager.getInstance().ownUserId) {
											t.setDone(true);
										}
										sortRoundRequest(t);
										break;
									}
								}
							}
							break;

							case 150:
							{
								// Updates seat and bid level; when the level first becomes 4 the
								// player list is requested again.
								int tableId = in.readInt();
								int tournamentLevel = in.readInt();
								int places = in.readInt();
								for (int i = 0; i < tournaments.size(); i++) {
									Round t = tournaments.elementAt(i);

									if (t.getId() == tableId) {
										if (tournamentLevel == 4 && t.getSeat() != tournamentLevel) {
											sortRoundRequest(t);
										}

										t.setSeat(tournamentLevel);
										t.setBidLevel(places);
										break;
									}
								}
							}
							break;

							case 160:
							{
								// Only the first bid whose text matches the player name, ignoring
								// case, gets the new value.
								int tableId = in.readInt();
								String player = in.readUTF();
								int bid = in.readInt();

								for (int i = 0; i < tournaments.size(); i++) {
									Round t = tournaments.elementAt(i);

									if (t.getId() == tableId) {
										 for (int y = 0; y < t.getBids().size(); y++) {
											 Bid container = t.getBids().elementAt(y);
											 if (player.equalsIgnoreCase(container.getText())) {
												 container.setValue(bid);
												 break;
											 }
										 }
										 break;
									}
								}
							}
							break;

							case 220:
								// Two scores, then two maximum scores, for index 0 and 1.
								tournamentScores[0] = in.readInt();
								tournamentScores[1] = in.readInt();
								tournamentMaxScores[0] = in.readInt();
								tournamentMaxScores[1] = in.readInt();
								break;

							case 230:
							{
								// Raises the matching round's bid level by one.
								int tableId = in.readInt();
								for (int i = 0; i < tournaments.size(); i++) {
									Round t = tournaments.elementAt(i);

									if (t.getId() == tableId) {
										t.setBidLevel(t.getBidLevel() + 1);
										break;
									}
								}
							}
							break;

							case 240:
							{
								// Clears the score at the given index, ignoring values outside
								// 0..1.
								int generation = in.readInt();
								if (generation >= 0 && generation < tournamentScores.length) {
									tournamentScores[generation] = 0;
								}
							}
							break;

							default:
							new StringBuilder("ATTENTION -- Unknown ").append(service).append(" request: ").append(aRequest);
							break;
						}
					} catch (Exception e) {}

					new StringBuilder("> ").append(service).append(" : finished request(").append(aRequest).append("), notifiing ").append(observers.size()).append(" observer");
					for (RequestObserver observer : observers) {
						observer.onRequestDone(aRequest);
					}
		}
		// Runs once per handled packet, after observers have been told for SKAT and TURNIER
		// packets.
		if (retVal) {
			callback.refresh();
		}

		return retVal;
    }
    //---

	public final void respondToKnock(boolean accept) {
		// knockingPlayer is cleared before sending, so a second call sends nothing; the user id
		// travels as the second parameter with an empty payload, 702 to accept and 703 to reject.
		if (knockingPlayer != null) {
			int userId = knockingPlayer.id;
			knockingPlayer = null;
			outBuffer.reset();

			if (accept) {
				sendSkatRequest(702, userId, outBuffer);
			} else {
				sendSkatRequest(703, userId, outBuffer);
			}
		}
	}

	/* -> tables*/
    private SkatPlayer findPlayerByName(String name) {
		// Linear search returning the first match ignoring case; a null name never matches.
		for (int i = 0; i < players.size(); ++i) {
			SkatPlayer player = players.elementAt(i);
			if (player.name.equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Returns the first player with the id or null; handlers that dereference the result expect
	 * the sender to be known.
	 */
	public final SkatPlayer findPlayerById(int id) {
		for (int i = 0; i < players.size(); ++i) {
			SkatPlayer player = players.elementAt(i);
			if (id == player.id) {
				return player;
			}
		}
		return null;
	}

    /**
     * Removes only the first match; tables keep their seat references to the removed player.
     */
    private void removePlayer(int id) {
    	for (int i = 0; i < players.size(); ++i) {
    		SkatPlayer player = players.elementAt(i);
    		if (id == player.id) {
    			players.remove(i);
    			break;
    		}
		}
    }

    /**
     * Both id and tournament flag must match, so a normal table and a tournament may share an id.
     */
    public final TableInfo findTable(int id, boolean tournament) {
		for (int i = 0; i< tables.size(); ++i) {
			TableInfo table = tables.elementAt(i);
			if (table.id == id && table.tournament == tournament) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Returns the removed entry so callers can refill and reinsert it.
	 */
	private TableInfo removeTable(int id, boolean tournament) {
		TableInfo table = findTable(id, tournament);
		if (table != null) {
			tables.remove(table);
		}
		return table;
	}

	/**
	 * Computes a priority and inserts the table before the first entry with a higher priority, so
	 * equal priorities keep arrival order. The caller removes the table first, since nothing here
	 * checks for an existing entry.
	 */
	private void sortTable(TableInfo table) {
		table.priority = 1;

		// tables priority (0 never last)
		if (table.automatic) {
			// Automatic tables, the placeholder among them, always get 9.
			table.priority = 9;
		} else if (!table.tournament) {
			// count seated players
			for (int p = 0; p < 3; ++p) {
				if (table.seats[p] != null) {
					++table.priority;
				}
			}

			// Priority 4 means all three seats are non-null, so the gender loop can dereference
			// them. Example: three seats, one not male, tableType 0, stakeCode 3 gives
			// 1+3+1+(80-3) = 82.
			if (table.priority == 4) {
				for (int p = 0; p < 3; ++p) {
					if (!table.seats[p].male) {
						++table.priority;
					}
				}

				// For tableType 2 the stake decides: 0 adds 60, 1 adds 40, 6 adds 20, others add
				// 10.
				if (table.tableType == 2) {
					if (table.stakeCode == 0) {
						table.priority += 60;
					} else if (table.stakeCode == 1) {
						table.priority += 40;
					} else if (table.stakeCode == 6) {
						table.priority += 20;
					} else {
						table.priority += 10;
					}
				} else {
					if (table.tableType != 0 || table.stakeCode <= 0) {
						table.priority += 100;
					} else {
						table.priority += 80 - table.stakeCode;
					}
				}
			} else if (table.tableType != 2 && (table.tableType != 0 || table.stakeCode <= 0)) {
				table.priority += 5;
			}
		} else { // (tournament)
			// Tournaments get 0 when tournamentStatus is 2, otherwise 10.
			if (table.tournamentStatus == 2) {
				table.priority = 0;
			} else {
				table.priority = 10;
			}
		}

		// prio 0 on first
		if (table.priority == 0) {
			// Priority 0 goes straight to the front, ahead of earlier priority-0 entries.
			tables.insertElementAt(table, 0);
			return;
		}

		boolean inserted = false;
		for (int w = 0; w < tables.size(); ++w) {
			TableInfo wTable = tables.elementAt(w);
			// if prio is less
			if (table.priority < wTable.priority) {
				tables.insertElementAt(table, w);
				inserted = true;
				break;
			}
		}
		if (!inserted) {
			tables.add(table);
		}
	}
	/* <- */

	//--- Tournament

	/* -> current */
	private final int tournamentIds[] = new int[2];
	/**
	 * Index 0 and 1 of these parallel arrays are filled together by SKAT request 920.
	 */
	private final int tournamentCounts[] = new int[2];
	private final int tournamentFlags[] = new int[2];
	private final int tournamentLevels[] = new int[2];
	private final int tournamentSlots[] = new int[2];

	/**
	 * Set by TURNIER 100 together with lastConfirmedTournamentRequest.
	 */
	private boolean tournamentConfirmed;
	private int lastConfirmedTournamentRequest;

	// from server:
	private final int tournamentScores[] = new int[2];
	/**
	 * Set by TURNIER 220; tournamentScores is also cleared per index by 240.
	 */
	private final int tournamentMaxScores[] = new int[2];
	/**
	 * Set per index by SKAT request 930.
	 */
	final int tournamentPlaces[] = new int[2];
	/* <- */

	public final int getRoundLimit(int lale) {
		// Same lookup as getGameLimit: the first of the three values for the slot.
		return gameLimits[lale][0];
	}

	/* <- listener*/
	@Override
	public final void refreshLists() {
	}

	/**
	 * These listener callbacks need no action here.
	 */
	@Override
	public final void scrollToSavedUser() {
	}

	@Override
	public final void userListLoaded(boolean online) {
	}
	/* <- */

	/* -> status*/
	final void setWindow(Window window) {
		// Stores the window even when null, so a later release targets the last one set; an
		// exception while changing flags is ignored.
		this.window = window;
		if (window != null) {
			try {
				window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {}
		}
	}

	/**
	 * Does nothing when no window was set.
	 */
	final void releaseKeepScreenOn() {
		if (window != null) {
			try {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {}
		}
	}
	/* <- */

	@Override
	public final void onUserUpdated(User user) {
		// Relinks the player with the same name, ignoring case, to the updated User object.
		SkatPlayer player = findPlayerByName(user.name);
		if (player != null) {
			player.user = user;
		}
	}

	@Override
	public final void onDialogAdded(Dialog2 dialog2) {
		// Dialogs are shown only while a SkatGame exists.
		if (skatGame != null) {
			skatGame.showDialog(dialog2);
		}
	}

	@Override
	public final void onDialogRemoved(Dialog2 dialog2) {
		// Clears the game's message dialog only if it is the removed one, then lets the game's
		// activity update its message button.
		if (skatGame != null) {
			SkatGame game = skatGame;
			if (game.edenMessageDialog == dialog2) {
				game.edenMessageDialog = null;
				if (game.activity != null) {
					game.activity.updateEdenMessageButton();
				}
			}
		}
	}
}
