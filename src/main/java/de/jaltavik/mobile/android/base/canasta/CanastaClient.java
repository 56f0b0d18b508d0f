package de.jaltavik.mobile.android.base.canasta;

import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.Dialog2;
import de.jaltavik.mobile.android.base.application.User;
import de.jaltavik.mobile.android.base.canasta.data.Bracket;
import de.jaltavik.mobile.android.base.canasta.data.Match;
import de.jaltavik.mobile.android.base.canasta.data.Participant2;
import de.jaltavik.mobile.android.base.canasta.data.RankingData;
import de.jaltavik.mobile.android.base.canasta.data.ScoreRecord;
import de.jaltavik.mobile.android.base.canasta.data.Seat;
import de.jaltavik.mobile.android.base.canasta.data.Standing;
import de.jaltavik.mobile.android.base.canasta.data.Table;
import de.jaltavik.mobile.android.base.canasta.data.TablePlayer;
import de.jaltavik.mobile.android.base.canasta.data.Tournament;
import de.jaltavik.mobile.android.base.canasta.game.CanastaGame;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Client of the CANASTA service: tables, tournaments, ranking and statistics, and the frames of
 * the running game, which go to CanastaGame. Every request is a service request with the own user
 * id as channel. Client: 100 logon (UTF name, int lang 0 de / 1 other / 2 es), 200 open table
 * (int type 1..9), 210 automatic table, 220 leave table (int tableId), 400 ranking (int gameTypeId),
 * 370 / 420 / 660 / 770 / 780 as the screens write them, 500 game frame. Server:
 * 101 logged on; 300 table: int tableId, int maxPlayers, UTF name, boolean locked, int n,
 * n x (UTF name, int place, int teamId); 310 int tableId removed; 320 int tableId is the
 * own table; 400 ranking: int gameTypeId, int n, n x (UTF name, float points); 420 foreign statistic:
 * int games, int lost, int won, float percent, int n, n x (int gameId, UTF title, UTF subtitle,
 * boolean finished, int k, k x (UTF name, int points)); 370 one game's entries: int n,
 * n x (int rank, UTF name, int points); 430 game types: int n, n x (int gameTypeId, int tournamentGames);
 * 600 tournament (see readTournament), 620 tournament list changed, 640 int id, boolean joined;
 * 760 int id, boolean accepted (team knock); 500 game frame: int tableId, int code, ...
 * Listeners hear each server code as client event.
 */
public class CanastaClient implements DataManager.EventListener {

	private static final String TAG = CanastaClient.class.getName();
	private static final String SERVICE = "CANASTA";

	public interface ClientListener {
		void onClientEvent(int eventId);
	}

	public interface TableOpenListener {
		void onTableOpened();
	}

	private final Vector<ClientListener> clientListeners = new Vector<ClientListener>();
	private final Vector<TableOpenListener> tableOpenListeners = new Vector<TableOpenListener>();

	public final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream(1024);
	public final DataOutputStream output = new DataOutputStream(outputBuffer);

	public boolean loggedOn;
	public final Vector<Table> tables = new Vector<Table>();
	public Table currentTable;
	public final Vector<Bracket> tournaments = new Vector<Bracket>();
	public final Vector<ScoreRecord> rankings = new Vector<ScoreRecord>();
	public final Vector<RankingData> foreignStatistics = new Vector<RankingData>();
	public final Tournament foreignStatisticSummary = new Tournament();
	public CanastaForeignStatisticActivity foreignStatisticActivity;
	public final Vector<Standing> gameEntries = new Vector<Standing>();
	public CanastaForeignStatisticDetailGameActivity detailGameActivity;
	public int[] gameTypeIds = new int[0];
	public int[] tournamentGameCounts = new int[0];
	public CanastaGame game;

	public final void addClientListener(ClientListener listener) {
		if (!clientListeners.contains(listener)) {
			clientListeners.add(listener);
		}
	}

	public final void removeClientListener(ClientListener listener) {
		clientListeners.remove(listener);
	}

	public final void addTableOpenListener(TableOpenListener listener) {
		if (!tableOpenListeners.contains(listener)) {
			tableOpenListeners.add(listener);
		}
	}

	public final void removeTableOpenListener(TableOpenListener listener) {
		tableOpenListeners.remove(listener);
	}

	public final Bracket getTournament(int id) {
		for (Bracket bracket : tournaments) {
			if (bracket.bracketId == id) {
				return bracket;
			}
		}
		return null;
	}

	public final Table findTable(int tableId) {
		for (Table table : tables) {
			if (table.tableId == tableId) {
				return table;
			}
		}
		return null;
	}

	/** Sends outputBuffer as request code. */
	public final void sendPacket(int code) {
		ConnectionService.getConnection().heartbeat.sendServiceRequest2(SERVICE, code, DataManager.getInstance().ownUserId, outputBuffer);
	}

	/** Sends one game frame (table id, code, own user id, ...). */
	public static void send(ByteArrayOutputStream frame) {
		ConnectionService.getConnection().heartbeat.sendServiceRequest2(SERVICE, 500, DataManager.getInstance().ownUserId, frame);
	}

	/** Does nothing once logged on or without a user name. */
	public final void sendLogon() {
		if (loggedOn || DataManager.getInstance().ownUsername == null) {
			return;
		}
		try {
			synchronized (output) {
				outputBuffer.reset();
				output.writeUTF(DataManager.getInstance().ownUsername);
				output.writeInt(DataManager.getInstance().isGermanLocale() ? 0 : (DataManager.getInstance().isSpanishLocale() ? 2 : 1));
				sendPacket(100);
			}
		} catch (IOException e) {
		}
	}

	/** Types 1..3 are free tables for 2..4 players, 4..6 and 7..9 the same with 250 and 500 credits. */
	public final void openTable(int type) {
		try {
			synchronized (output) {
				outputBuffer.reset();
				output.writeInt(type);
				sendPacket(200);
			}
		} catch (IOException e) {
		}
	}

	public final void requestAutomaticTable() {
		synchronized (output) {
			outputBuffer.reset();
			sendPacket(210);
		}
	}

	public final void leaveTable() {
		if (currentTable != null) {
			try {
				synchronized (output) {
					outputBuffer.reset();
					output.writeInt(currentTable.tableId);
					sendPacket(220);
				}
			} catch (IOException e) {
			}
			currentTable = null;
		}
	}

	public final void requestRanking(int gameTypeId) {
		try {
			synchronized (output) {
				outputBuffer.reset();
				output.writeInt(gameTypeId);
				sendPacket(400);
			}
		} catch (IOException e) {
		}
	}

	@Override
	public final boolean onServiceRequest(int type, int code, int channel, byte[] data, String service) {
		if (!SERVICE.equalsIgnoreCase(service)) {
			return false;
		}
		if (type == 26006) {
			onDataChanged();
		} else if (type != 26005) {
			try {
				handle(code, new DataInputStream(new ByteArrayInputStream(data)));
			} catch (IOException e) {
			}
			for (ClientListener listener : new Vector<ClientListener>(clientListeners)) {
				listener.onClientEvent(code);
			}
		}
		return true;
	}

	private void handle(int code, DataInputStream in) throws IOException {
		switch (code) {
		case 101:
			loggedOn = true;
			break;
		case 300:
		{
			int tableId = in.readInt();
			Table table = findTable(tableId);
			if (table == null) {
				table = new Table();
				table.setTableId(tableId);
				tables.add(table);
			}
			table.setMaxPlayers(in.readInt());
			table.name = in.readUTF();
			table.setLocked(in.readBoolean());
			table.players = new Vector<TablePlayer>();
			for (int n = in.readInt(); n > 0; n--) {
				table.players.add(readPlayer(in));
			}
			table.fireListener();
		}
			break;
		case 310:
		{
			Table table = findTable(in.readInt());
			tables.remove(table);
			if (table != null && table == currentTable) {
				currentTable = null;
			}
		}
			break;
		case 320:
			currentTable = findTable(in.readInt());
			for (TableOpenListener listener : new Vector<TableOpenListener>(tableOpenListeners)) {
				listener.onTableOpened();
			}
			break;
		case 400:
			in.readInt();
			rankings.clear();
			for (int n = in.readInt(); n > 0; n--) {
				rankings.add(new ScoreRecord(rankings.size() + 1, 0, in.readUTF(), 0, 0, in.readFloat(), rankings.size()));
			}
			break;
		case 420:
			foreignStatisticSummary.capacity = in.readInt();
			foreignStatisticSummary.groupCount = in.readInt();
			foreignStatisticSummary.courtCount = in.readInt();
			foreignStatisticSummary.handicap = in.readFloat();
			foreignStatistics.clear();
			for (int n = in.readInt(); n > 0; n--) {
				int gameId = in.readInt();
				String title = in.readUTF();
				String subtitle = in.readUTF();
				boolean finished = in.readBoolean();
				Vector<String> names = new Vector<String>();
				Vector<Integer> points = new Vector<Integer>();
				for (int k = in.readInt(); k > 0; k--) {
					names.add(in.readUTF());
					points.add(in.readInt());
				}
				foreignStatistics.add(new RankingData(gameId, names.size(), 0, names, null, points, title, subtitle, finished));
			}
			if (foreignStatisticActivity != null) {
				foreignStatisticActivity.updateHeader();
				foreignStatisticActivity = null;
			}
			break;
		case 370:
			gameEntries.clear();
			for (int n = in.readInt(); n > 0; n--) {
				Standing standing = new Standing();
				standing.setRank(in.readInt());
				standing.setLabel(in.readUTF());
				standing.setPoints(in.readInt());
				gameEntries.add(standing);
			}
			if (detailGameActivity != null) {
				detailGameActivity.refreshEntries();
				detailGameActivity = null;
			}
			break;
		case 430:
		{
			int n = in.readInt();
			gameTypeIds = new int[n];
			tournamentGameCounts = new int[n];
			for (int i = 0; i < n; i++) {
				gameTypeIds[i] = in.readInt();
				tournamentGameCounts[i] = in.readInt();
			}
		}
			break;
		case 600:
		{
			Bracket bracket = readTournament(in);
			Bracket known = getTournament(bracket.bracketId);
			if (known == null) {
				tournaments.add(bracket);
			} else {
				// the screens hold the known object: it takes the new state
				known.setSize(bracket.size);
				known.setSeedOrder(bracket.seedOrder);
				known.setActive(bracket.active);
				known.setFinished(bracket.finished);
				known.participants = bracket.participants;
				known.seats = bracket.seats;
				known.matches = bracket.matches;
			}
		}
			break;
		case 640:
		{
			Bracket bracket = getTournament(in.readInt());
			boolean joined = in.readBoolean();
			if (bracket != null) {
				bracket.setActive(joined);
			}
		}
			break;
		case 500:
		{
			int tableId = in.readInt();
			int frame = in.readInt();
			if (game == null || game.tableId != tableId) {
				game = new CanastaGame(this, tableId);
			}
			game.handleFrame(frame, in);
		}
			break;
		default:
			break;
		}
	}

	private static TablePlayer readPlayer(DataInputStream in) throws IOException {
		TablePlayer player = new TablePlayer();
		player.setName(in.readUTF());
		player.setPlace(in.readInt());
		player.setTeamId(in.readInt());
		player.setProfile(DataManager.getInstance().getUserByName(player.name));
		return player;
	}

	/**
	 * 600: int id, int status (0..3), UTF name, int roundCount, int n, n x int prize per place,
	 * boolean registered, int fee, 5 x int start (minute, hour, day, month, year), int roundLimit
	 * (2 = team tournament), boolean completed, boolean finished,
	 * int n, n x (UTF name, int seed, boolean qualified), int n, n x (int number, UTF label, int rank),
	 * int n, n x (int matchNumber, int seatA, int scoreA, int seatB, int scoreB, boolean completed, UTF round).
	 */
	private static Bracket readTournament(DataInputStream in) throws IOException {
		int id = in.readInt();
		int status = in.readInt();
		String name = in.readUTF();
		int roundCount = in.readInt();
		Vector<Integer> prizes = new Vector<Integer>();
		for (int n = in.readInt(); n > 0; n--) {
			prizes.add(in.readInt());
		}
		boolean registered = in.readBoolean();
		int fee = in.readInt();
		int minute = in.readInt(), hour = in.readInt(), day = in.readInt(), month = in.readInt(), year = in.readInt();
		Bracket bracket = new Bracket(id, status, name, roundCount, prizes, registered, fee, minute, hour, day, month, year,
				in.readInt(), in.readBoolean());
		bracket.setFinished(in.readBoolean());
		for (int n = in.readInt(); n > 0; n--) {
			Participant2 participant = new Participant2();
			participant.setName(in.readUTF());
			participant.setSeed(in.readInt());
			participant.setQualified(in.readBoolean());
			bracket.participants.add(participant);
		}
		for (int n = in.readInt(); n > 0; n--) {
			Seat seat = new Seat();
			seat.setNumber(in.readInt());
			seat.setLabel(in.readUTF());
			seat.setRank(in.readInt());
			bracket.seats.add(seat);
		}
		for (int n = in.readInt(); n > 0; n--) {
			Match match = new Match();
			match.setMatchNumber(in.readInt());
			match.setSeatA(bracket.findSeat(in.readInt()));
			match.setScoreA(in.readInt());
			match.setSeatB(bracket.findSeat(in.readInt()));
			match.setScoreB(in.readInt());
			match.setCompleted(in.readBoolean());
			match.setRoundName(in.readUTF());
			bracket.matches.add(match);
		}
		return bracket;
	}

	@Override
	public final void onDataChanged() {
		loggedOn = false;
		tables.clear();
		currentTable = null;
		tournaments.clear();
		if (game != null) {
			game.close();
			game = null;
		}
	}

	@Override
	public final void onGamesChanged() {
	}

	@Override
	public final void onUserUpdated(User user) {
		for (Table table : tables) {
			for (TablePlayer player : table.players) {
				if (player.name.equalsIgnoreCase(user.name)) {
					player.setProfile(user);
				}
			}
		}
	}

	@Override
	public final void onDialogAdded(Dialog2 dialog) {
		if (game != null) {
			game.edenMessage = dialog;
			if (game.activity != null) {
				game.activity.updateEdenMessageButton();
			}
		}
	}

	@Override
	public final void onDialogRemoved(Dialog2 dialog) {
		if (game != null && game.edenMessage == dialog) {
			game.edenMessage = null;
			if (game.activity != null) {
				game.activity.updateEdenMessageButton();
			}
		}
	}
}
