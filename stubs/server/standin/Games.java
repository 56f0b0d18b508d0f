/*
 * Stand-in for the game services of the community server, tunnelled as service packets (client 26001, server
 * 26004, see notes/protocol.md 2.4): the lobby of knobel, backgammon and maumau as phoenix/GameServiceClient
 * reads it (logon, room, table types, users, tables, knocking, random list, chat), dice for knobel, shuffled
 * cards for maumau, the games played for the statistic, and the SKAT player list. The games' rules are the real
 * server's and are not rebuilt.
 */
package standin;

import java.io.*;
import java.util.*;

import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelScoreSheet;
import standin.StandInServer.Buf;
import standin.StandInServer.Conn;
import standin.StandInServer.Member;

final class Games {

	/** phoenix services and the title of their one table type (id 1 = the lobby type, two players) */
	static final Map<String, String> PHOENIX = Map.of("knobel", "Knobeln", "backgammon", "Backgammon", "maumau", "Mau-Mau");

	static final class Table {
		final int id;
		final String service;
		final List<Member> players = new ArrayList<>();
		final List<Integer> dice = new ArrayList<>(), kept = new ArrayList<>(), deck = new ArrayList<>();
		final Map<Member, List<Integer>> hands = new HashMap<>();
		int type = 1, state = 1, turn, cube = 1, pile;
		Calendar started;
		Member cubeOwner;
		Member knocker;

		Table(int id, String service) {
			this.id = id;
			this.service = service;
		}
	}

	final StandInServer server;
	/** per service (lower case): the members in its room and the service name each of them uses */
	final Map<String, Map<Member, String>> rooms = new HashMap<>();
	final List<Table> tables = new ArrayList<>();
	final Map<String, Member> waiting = new HashMap<>();
	/** per service: the players registered for its running tournament (id 1, free) */
	final Map<String, List<Member>> tournaments = new HashMap<>();
	/** per service: each player's games, wins, losses and points, as far as the stand-in sees them */
	final Map<String, Map<Member, int[]>> results = new HashMap<>();
	/** per service: the games played, newest first: id, start, end, players, each one's score, played to the end */
	final Map<String, List<Object[]>> played = new HashMap<>();
	final Random random = new Random();
	int nextTable = 1;
	final CardGames cards = new CardGames(this);

	Games(StandInServer server) {
		this.server = server;
	}

	void send(Member m, String svc, int cmd, int channel, Buf b) {
		if (m.conn != null) {
			m.conn.send(26004, new Buf().put("SVVX", rooms.get(svc).getOrDefault(m, svc), cmd, channel, b.bytes()));
		}
	}

	void send(Member m, String svc, int cmd, String layout, Object... v) {
		send(m, svc, cmd, 1, new Buf().put(layout, v));
	}

	void toRoom(String svc, int cmd, Buf b) {
		for (Member m : rooms.get(svc).keySet()) {
			send(m, svc, cmd, 1, b);
		}
	}

	void toTable(Table t, int cmd, String layout, Object... v) {
		for (Member m : t.players) {
			send(m, t.service, cmd, layout, v);
		}
	}

	/** 135: table with its players (state 0 removes it) */
	Buf table(Table t) {
		Buf b = new Buf().put("IIII", t.id, t.type, t.state, t.state == 0 ? 0 : t.players.size());
		for (int k = 0; t.state != 0 && k < t.players.size(); k++) {
			b.put("II", t.players.get(k).id, 0);
		}
		return b.put("BBI", 0, 0, 0);
	}

	static int seats(String svc, int type) {
		return svc.equals("backgammon") ? 2 : 2 + (type - 1) % 3;
	}

	Table find(int id) {
		for (Table t : tables) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** after logon: the services are up (GameServiceClient and SkatManager wait for 26005) */
	void announce(Conn c) {
		for (String s : new String[] { "knobel", "backgammon", "maumau", "SKAT", "HOLDEM", "CANASTA" }) {
			c.send(26005, "S", s);
		}
	}

	void request(Conn c, String service, int cmd, int channel, byte[] data) {
		Member me = c.me;
		String svc = service.toLowerCase(Locale.ROOT);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			Map<Member, String> room = rooms.computeIfAbsent(svc, k -> new LinkedHashMap<>());
			if (svc.equals("skat") && (cmd == 100 || cmd == 98 || cmd == 96)) {
				// SkatManager.sendLogon; players go out with channel = user id
				room.put(me, service);
				for (Member m : room.keySet()) {
					send(me, svc, 96, m.id, skatPlayer(m));
					if (m != me) {
						send(m, svc, 96, me.id, skatPlayer(me));
					}
				}
				send(me, svc, 101, 0, new Buf());
				return;
			}
			if (cards.request(me, service, cmd, channel, in)) {
				return;
			}
			if (!PHOENIX.containsKey(svc)) {
				StandInServer.log("service " + service + " request " + cmd + " not served");
				return;
			}
			Table t = null;
			for (Table x : tables) {
				if (x.service.equals(svc) && x.players.contains(me)) {
					t = x;
				}
			}
			switch (cmd) {
			case 100:
				// back after a lost connection: the game kept for him is not resumed here
				leaveTable(me, t);
				room.put(me, service);
				results.computeIfAbsent(svc, k -> new LinkedHashMap<>()).putIfAbsent(me, new int[4]);
				send(me, svc, 101, "II", 0, 240);
				break;
			case 110:
				for (int k = 1; k <= 15; k++) {
					// the kinds the open-table screens send: 1 free, more for stakes and (knobel, maumau) 2-4 players
					send(me, svc, 105, "ISIIIIIII", k, PHOENIX.get(svc) + (k == 1 ? "" : " " + k), seats(svc, k), seats(svc, k), 1, 0, stake(svc, k), stake(svc, k), 0);
				}
				// 115 the users: id, name, type, prize, stake, disconnected (KnobelGameActivity), seconds since
				for (Member m : room.keySet()) {
					send(me, svc, 115, "ISIIIBI", m.id, m.name, 0, 0, 0, 0, 0);
					if (m != me) {
						send(m, svc, 115, "ISIIIBI", me.id, me.name, 0, 0, 0, 0, 0);
					}
				}
				for (Table x : tables) {
					if (x.service.equals(svc)) {
						send(me, svc, 135, 1, table(x));
					}
				}
				if (svc.equals("backgammon")) {
					send(me, svc, 1000, 1, tournament(svc));
				}
				send(me, svc, 111, "");
				break;
			case 130: {
				// open an own table of the type (10 = only the table list)
				int type = in.readInt();
				if (type == 10 && t == null && svc.equals("backgammon")) {
					// the tournament's type: register and wait for a tournament game on the random list
					List<Member> registered = tournaments.computeIfAbsent(svc, k -> new ArrayList<>());
					if (!registered.contains(me)) {
						registered.add(me);
					}
					toRoom(svc, 1000, tournament(svc));
					randomList(me, svc, t);
					break;
				}
				if (type == 10 || t != null) {
					for (Table x : tables) {
						if (x.service.equals(svc)) {
							send(me, svc, 135, 1, table(x));
						}
					}
					break;
				}
				if (me.balance < stake(svc, type)) {
					// a stake table the balance does not cover is refused
					send(me, svc, 132, "");
					break;
				}
				t = new Table(nextTable++, svc);
				t.type = type;
				t.players.add(me);
				tables.add(t);
				toRoom(svc, 135, table(t));
				send(me, svc, 131, "I", t.id);
				break;
			}
			case 140: case 170: {
				Table x = find(in.readInt());
				if (x == null || x.state != 1 || x.players.isEmpty() || cmd == 140 && me.balance < stake(svc, x.type)) {
					send(me, svc, 142, "I", x == null ? 0 : x.id);
					break;
				}
				Member owner = x.players.get(0);
				x.knocker = cmd == 140 ? me : null;
				send(me, svc, cmd + 1, "I", x.id);
				send(owner, svc, cmd == 140 ? 145 : 175, cmd == 140 ? "III" : "II", x.id, me.id, 0);
				break;
			}
			case 150: case 160: {
				Table x = find(in.readInt());
				Member k = x == null ? null : x.knocker;
				if (k == null || k.id != in.readInt() || x.players.get(0) != me) {
					break;
				}
				x.knocker = null;
				send(me, svc, cmd + 1, "");
				if (cmd == 150) {
					x.players.add(k);
					boolean full = x.players.size() >= seats(svc, x.type);
					send(k, svc, 155, "III", x.id, me.id, full ? 1 : 0);
					toRoom(svc, 135, table(x));
					if (full) {
						start(x);
					}
				} else {
					send(k, svc, 165, "II", x.id, me.id);
				}
				break;
			}
			case 180:
				send(me, svc, 181, "");
				leaveTable(me, t);
				break;
			case 190:
				randomList(me, svc, t);
				break;
			case 200:
				if (waiting.remove(svc, me)) {
					playerOut(me, "");
				}
				send(me, svc, 201, "");
				break;
			case 220:
				if (t != null) {
					in.readInt();
					toTable(t, 225, "IISISII", t.id, me.id, me.name, 0, in.readUTF(), 0, 0);
				}
				break;
			case 700: case 710: case 715:
				rankings(me, svc, in.readInt(), cmd == 700 ? in.readUTF() : null);
				break;
			case 500:
				if (t != null && t.state == 2 && svc.equals("knobel")) {
					knobel(t, me, in.readInt(), in);
				} else if (t != null && t.state == 2 && svc.equals("backgammon")) {
					backgammon(t, me, in.readInt(), in);
				} else if (t != null && t.state == 2 && svc.equals("maumau")) {
					maumau(t, me, in.readInt(), in);
				}
				break;
			default:
				StandInServer.log(service + " request " + cmd + " not served");
			}
		} catch (IOException e) {
			StandInServer.log(service + " request " + cmd + ": " + e);
		}
	}

	/** 190: waits on the service's random list, or seats the one waiting and me at a new table */
	void randomList(Member me, String svc, Table t) {
		Member other = waiting.remove(svc);
		if (other == null || other == me || t != null) {
			waiting.put(svc, me);
			send(me, svc, 191, "");
			playerOut(me, svc);
			return;
		}
		playerOut(other, "");
		Table x = new Table(nextTable++, svc);
		x.players.add(other);
		x.players.add(me);
		tables.add(x);
		toRoom(svc, 135, table(x));
		toTable(x, 195, "I", x.id);
		start(x);
	}

	/**
	 * 711 the ranking of a type (most wins first), or 701 one player's statistic, each in its game's layout
	 * (GameServiceClient.ServiceDataHandler), with his last 200 games (backgammon: his games against each opponent).
	 */
	void rankings(Member me, String svc, int type, String user) {
		Map<Member, int[]> all = results.getOrDefault(svc, Map.of());
		List<Member> ranked = new ArrayList<>(all.keySet());
		ranked.sort((a, b) -> all.get(b)[1] - all.get(a)[1]);
		Member m = user == null ? me : null;
		for (Member x : ranked) {
			if (x.name.equalsIgnoreCase(user)) {
				m = x;
			}
		}
		int[] r = all.getOrDefault(m, new int[4]);
		int quota = Float.floatToIntBits(r[0] == 0 ? 0 : (float) (svc.equals("knobel") ? r[3] : r[1]) / r[0]);
		if (user != null) {
			String name = m == null ? user : m.name;
			if (svc.equals("backgammon")) {
				// per opponent (BackgammonRankingData): name, last played, games, then the opponent's and his wins,
				// losses and points (the third pair, shown as points)
				Map<Member, int[]> against = new LinkedHashMap<>();
				Map<Member, Calendar> last = new HashMap<>();
				for (Object[] g : played.getOrDefault(svc, List.of())) {
					int k = ((List<?>) g[3]).indexOf(m);
					int[] s = (int[]) g[4];
					if (k >= 0) {
						Member o = (Member) ((List<?>) g[3]).get(1 - k);
						int[] a = against.computeIfAbsent(o, x -> new int[5]);
						last.putIfAbsent(o, (Calendar) g[2]);
						a[0]++;
						a[s[1 - k] > s[k] ? 1 : 2]++;
						a[3] += s[1 - k];
						a[4] += s[k];
					}
				}
				Buf b = new Buf().put("ISIIIIII", type, name, r[3], r[0], r[1], r[2], r[3], against.size());
				for (Map.Entry<Member, int[]> e : against.entrySet()) {
					int[] a = e.getValue();
					b.put("SSIIIIIII", e.getKey().name, String.format("%1$td.%1$tm.%1$tY", last.get(e.getKey())), a[0], a[1], a[2], a[2], a[1], a[3], a[4]);
				}
				send(me, svc, 701, 1, b);
				return;
			}
			// knobel: wins, losses, average; maumau: level, wins, quota. Then the games (KnobelServerMessageHandler,
			// MauMauMessageHandler): id, start and end, four names with scores, (maumau) the games it counts, finished
			List<Object[]> games = new ArrayList<>();
			for (Object[] g : played.getOrDefault(svc, List.of())) {
				if (((List<?>) g[3]).contains(m) && games.size() < 200) {
					games.add(g);
				}
			}
			Buf b = new Buf().put("ISSIIII", type, PHOENIX.get(svc), name, svc.equals("knobel") ? r[1] : 0, svc.equals("knobel") ? r[2] : r[1], quota, games.size());
			for (Object[] g : games) {
				b.put("I", g[0]);
				for (int k = 1; k < 3; k++) {
					// year, month, day, hour, minute: as KnobelScoreSheet and MauMauMessageHandler's formatDateDotted take them
					Calendar c = (Calendar) g[k];
					b.put("IIIII", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
				}
				List<?> players = (List<?>) g[3];
				for (int k = 0; k < 4; k++) {
					b.put("SI", k < players.size() ? ((Member) players.get(k)).name : "", k < players.size() ? ((int[]) g[4])[k] : 0);
				}
				int finished = (Boolean) g[5] ? 1 : 0;
				if (svc.equals("knobel")) {
					b.put("B", finished);
				} else {
					b.put("IB", 1, finished);
				}
			}
			send(me, svc, 701, 1, b);
			return;
		}
		Buf b = svc.equals("backgammon") ? new Buf().put("II", type, ranked.size())
				: new Buf().put("ISIIIII", type, svc.equals("knobel") ? me.name : PHOENIX.get(svc), ranked.indexOf(me) + 1, r[0], r[3], quota, ranked.size());
		for (Member x : ranked) {
			int[] o = all.get(x);
			int q = Float.floatToIntBits(o[0] == 0 ? 0 : (float) (svc.equals("knobel") ? o[3] : o[1]) / o[0]);
			if (svc.equals("backgammon")) {
				b.put("SIIII", x.name, o[3], o[1], o[2], 0);
			} else {
				b.put("ISIII", x.id, x.name, svc.equals("knobel") ? o[0] : o[3], svc.equals("knobel") ? o[3] : o[0], q);
			}
		}
		send(me, svc, 711, 1, b);
	}

	/** 1000: the running tournament (state 1, free), its player count, the last player registered, today to a week on */
	Buf tournament(String svc) {
		List<Member> registered = tournaments.getOrDefault(svc, List.of());
		Buf b = new Buf().put("IIISSSII", 1, 1, 0, PHOENIX.get(svc) + "-Turnier", "", "", 0, registered.size());
		if (!registered.isEmpty()) {
			b.put("SIIIII", registered.get(registered.size() - 1).name, 0, 0, 0, registered.size(), 0);
		}
		b.put("II", 0, registered.size());
		Calendar c = Calendar.getInstance();
		for (int week = 0; week < 2; week++, c.add(Calendar.DATE, 7)) {
			b.put("IIIII", c.get(Calendar.MINUTE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		}
		return b;
	}

	/** 23112 to everyone online: the player list (a service's random list, "" none) the user is on */
	void playerOut(Member m, String list) {
		for (Member o : server.online()) {
			o.conn.send(23112, "VSV", m.id, list, 0);
		}
	}

	/** SkatManager case 96: male, german, nick, image url, ranking, level, disconnected, ms since state change */
	static Buf skatPlayer(Member m) {
		return new Buf().put("BBSSIIBL", m.gender == 0 ? 1 : 0, m.cc.equals("de") ? 1 : 0, m.name, "", 0, 0, 0, 0);
	}

	/** seats the players: 230 game start, the table goes to state 2, then the game's first data (command 500) */
	void start(Table t) {
		t.state = 2;
		t.started = Calendar.getInstance();
		for (Member m : t.players) {
			results.get(t.service).computeIfAbsent(m, k -> new int[4])[0]++;
			// each game of a stake table books its stake
			if (stake(t.service, t.type) > 0) {
				server.payments.charge(m.conn, stake(t.service, t.type), "Einsatz: " + PHOENIX.get(t.service));
			}
		}
		toTable(t, 230, "I", t.id);
		toRoom(t.service, 135, table(t));
		Buf ids = new Buf().put("I", t.players.size());
		for (Member m : t.players) {
			ids.put("I", m.id);
		}
		if (t.service.equals("backgammon")) {
			// BackgammonGame 100: first player?, stake game, doubling allowed; then 140 the first player rolls
			t.turn = 0;
			t.cube = 1;
			t.cubeOwner = null;
			for (Member m : t.players) {
				send(m, t.service, 500, "IBBBS", 100, m == t.players.get(0) ? 1 : 0, t.type > 1 ? 1 : 0, 1, "Das Spiel beginnt.");
			}
			send(t.players.get(0), t.service, 500, "IS", 140, t.players.get(0).name + " ist am Zug.");
		} else if (t.service.equals("knobel")) {
			// KnobelServerMessageHandler 100: players, table type, timer, status, last status, timed, turns, dice; empty score sheets (hands)
			for (Member m : t.players) {
				t.hands.put(m, new ArrayList<>(Collections.nCopies(19, -1)));
			}
			toTable(t, 500, "IYIISSBII", 100, ids.bytes(), t.type, 60, "Das Spiel beginnt.", "", 0, 13, 5);
			turn(t);
		} else if (t.service.equals("maumau")) {
			// MauMauMessageHandler 100 start, 200 shuffled, 110 the hands (the app shows the others' by their count), 120 turn
			List<Integer> deck = new ArrayList<>();
			for (int suit : new int[] { 0, 100, 1000, 10000 }) {
				for (int v = 0; v < 8; v++) {
					deck.add(suit + v);
				}
			}
			Collections.shuffle(deck, random);
			deck.removeAll(dealFirst);
			deck.addAll(0, dealFirst);
			dealFirst.clear();
			int top = deck.remove(0);
			List<List<Integer>> hands = new ArrayList<>();
			for (Member m : t.players) {
				hands.add(new ArrayList<>(deck.subList(0, 5)));
				t.hands.put(m, hands.get(hands.size() - 1));
				deck.subList(0, 5).clear();
			}
			t.deck.clear();
			t.deck.addAll(deck);
			t.pile = 1;
			toTable(t, 500, "IYIISSBII", 100, ids.bytes(), 1, t.id, "Das Spiel beginnt.", "Mau-Mau", 0, 30, 0);
			toTable(t, 500, "IIIS", 200, deck.size(), 1, "Die Karten werden gemischt.");
			Buf b = new Buf().put("I", 110);
			for (List<Integer> hand : hands) {
				b.put("I", hand.size());
				for (int card : hand) {
					b.put("I", card);
				}
			}
			toTable(t, 500, "Y", b.put("IIIBB", deck.size(), 1, top, 1, 0).bytes());
			toTable(t, 500, "IIS", 120, t.players.get(0).id, t.players.get(0).name + " ist am Zug.");
		}
	}

	/** knobel: 110 whose turn it is, to the player with the first throw (the client shows it when the player shakes) */
	void turn(Table t) {
		Member m = t.players.get(t.turn % t.players.size());
		t.kept.clear();
		t.dice.clear();
		Buf b = new Buf().put("IISI", 110, m.id, m.name + " ist am Zug.", 5);
		for (int k = 0; k < 5; k++) {
			t.dice.add(1 + random.nextInt(6));
			b.put("I", t.dice.get(k));
		}
		toTable(t, 500, "Y", b.bytes());
	}

	/**
	 * knobel, from the player whose turn it is: 110 the first throw is shown to the others (140), 120/130 roll the dice
	 * in the cup again, 170/180 keep or return a die, 190 the score of the dice in a free row, counted by the app's
	 * KnobelScoreSheet (200 the sheet; when all sheets are full, 220 the game is over). From anyone: 220 new game (once
	 * all want one) or end (210), 250 a new tournament game. Rules are not checked.
	 */
	void knobel(Table t, Member me, int type, DataInputStream in) throws IOException {
		Member cur = t.players.get(t.turn % t.players.size());
		if (me != cur && type < 220) {
			return;
		}
		switch (type) {
		case 110: case 120: case 130: {
			Buf b = new Buf().put("IISI", type == 110 ? 140 : type, me.id, me.name + " w\u00fcrfelt.", 5 - t.kept.size());
			for (int k = 0; type != 110 && k < t.dice.size(); k++) {
				t.dice.set(k, 1 + random.nextInt(6));
			}
			for (int d : t.dice) {
				b.put("I", d);
			}
			for (Member m : t.players) {
				if (type != 110 || m != me) {
					send(m, t.service, 500, 1, b);
				}
			}
			break;
		}
		case 170: case 180: {
			Integer die = in.readInt();
			if (type == 170 ? t.dice.remove(die) : t.kept.remove(die)) {
				(type == 170 ? t.kept : t.dice).add(die);
			}
			Buf b = new Buf().put("IISI", 150, me.id, "", t.dice.size());
			for (int d : t.dice) {
				b.put("I", d);
			}
			b.put("I", t.kept.size());
			for (int d : t.kept) {
				b.put("I", d);
			}
			toTable(t, 500, "Y", b.bytes());
			break;
		}
		case 190: {
			int row = in.readInt();
			List<Integer> sheet = t.hands.get(me);
			int score = KnobelScoreSheet.calculateScore(row, t.dice.stream().mapToInt(Integer::intValue).toArray(), new Vector<>(t.kept));
			if (score < 0 || sheet.get(row) >= 0) {
				break;
			}
			sheet.set(row, score);
			int upper = 0, lower = 0;
			for (int k = 0; k < 16; k++) {
				upper += k < 6 ? Math.max(sheet.get(k), 0) : 0;
				lower += k > 8 ? Math.max(sheet.get(k), 0) : 0;
			}
			// the sums: upper rows, bonus, upper total; lower rows, upper total, total
			int bonus = upper >= 63 ? 35 : 0;
			sheet.set(6, upper);
			sheet.set(7, bonus);
			sheet.set(8, upper + bonus);
			sheet.set(16, lower);
			sheet.set(17, upper + bonus);
			sheet.set(18, lower + upper + bonus);
			Buf b = new Buf().put("II", 200, me.id);
			for (int v : sheet) {
				b.put("I", v);
			}
			toTable(t, 500, "Y", b.bytes());
			t.turn++;
			boolean over = true;
			for (List<Integer> s : t.hands.values()) {
				over &= !s.contains(-1);
			}
			if (!over) {
				turn(t);
				break;
			}
			Member winner = Collections.max(t.players, Comparator.comparing(m -> t.hands.get(m).get(18)));
			int[] scores = new int[t.players.size()];
			for (Member m : t.players) {
				int[] r = results.get(t.service).get(m);
				r[m == winner ? 1 : 2]++;
				r[3] += t.hands.get(m).get(18);
				scores[t.players.indexOf(m)] = t.hands.get(m).get(18);
			}
			played(t, scores, true);
			prize(t, List.of(winner), t.players.size());
			// kept now gathers the ids of the players who want a new game
			t.kept.clear();
			toTable(t, 500, "IS", 220, winner.name + " gewinnt mit " + t.hands.get(winner).get(18) + " Punkten.");
			break;
		}
		case 220:
			if (!in.readBoolean()) {
				toTable(t, 500, "IS", 210, me.name + " beendet das Spiel.");
			} else if (me.balance < stake(t.service, t.type)) {
				toTable(t, 500, "IS", 210, me.name + ": " + Payments.SHORT);
			} else if (!t.kept.contains(me.id) && t.kept.add(me.id) && t.kept.size() == t.players.size()) {
				start(t);
			}
			break;
		case 250:
			start(t);
			break;
		default:
		}
	}

	/** a game for the statistic: each player's score (knobel: points; maumau: 1 for a lost game; backgammon: the points won), played to its end or left */
	void played(Table t, int[] scores, boolean finished) {
		List<Object[]> games = played.computeIfAbsent(t.service, k -> new ArrayList<>());
		games.add(0, new Object[] { games.size() + 1, t.started, Calendar.getInstance(), new ArrayList<>(t.players), scores, finished });
	}

	/** knobel: the stakes of a stake game's n players, shared by its winners (those who stay in a game left before its end) */
	void prize(Table t, List<Member> winners, int n) {
		int stake = stake(t.service, t.type);
		for (Member m : winners) {
			if (stake > 0) {
				server.payments.credit(m, stake * n / winners.size(), "Gewinn: " + PHOENIX.get(t.service));
			}
		}
	}

	/** knobel: the stake in cents of a table type (KnobelOpenTableActivity: 4-6 250, 7-9 500; the others free) */
	static int stake(String svc, int type) {
		return svc.equals("knobel") && type >= 4 && type <= 9 ? (type < 7 ? 250 : 500) : 0;
	}

	/**
	 * backgammon (BackgammonGame): 110 roll, 120 move and 122 undo relayed, 130 turn over, 150 double offered,
	 * 151 answer (no ends the game: 300), 310 play again. Moves are not checked here.
	 */
	void backgammon(Table t, Member me, int type, DataInputStream in) throws IOException {
		int index = t.players.indexOf(me);
		Member other = t.players.get(1 - index);
		switch (type) {
		case 110: {
			int a = 1 + random.nextInt(6), b = 1 + random.nextInt(6);
			toTable(t, 500, "IIIIS", 110, index, a, b, me.name + " w\u00fcrfelt " + a + " und " + b + ".");
			break;
		}
		case 120:
			send(other, t.service, 500, "IIIS", 120, in.readInt(), in.readInt(), "");
			break;
		case 122:
			send(other, t.service, 500, "IS", 122, "");
			break;
		case 130:
			t.turn = 1 - index;
			send(other, t.service, 500, "IS", 140, other.name + " ist am Zug.");
			break;
		case 150:
			send(other, t.service, 500, "IS", 150, me.name + " verdoppelt. Annehmen?");
			break;
		case 151:
			if (in.readInt() > 0) {
				t.cube *= 2;
				t.cubeOwner = me;
				for (Member m : t.players) {
					send(m, t.service, 500, "IIBBS", 160, t.cube, m == me ? 1 : 0, m == me ? 1 : 0, me.name + " nimmt an.");
				}
			} else {
				results.get(t.service).get(other)[1]++;
				results.get(t.service).get(other)[3] += t.cube;
				results.get(t.service).get(me)[2]++;
				int[] scores = new int[2];
				scores[1 - index] = t.cube;
				played(t, scores, true);
				toTable(t, 500, "IS", 300, other.name + " gewinnt. Noch ein Spiel?");
				t.dice.clear();
			}
			break;
		case 310:
			t.dice.add(in.readInt());
			if (t.dice.size() == 2 && !t.dice.contains(0)) {
				start(t);
			}
			break;
		default:
		}
	}

	/** maumau, for tests: the cards the next deal gives first (the top card, then the first seat's hand); who said Mau last */
	final List<Integer> dealFirst = new ArrayList<>();
	Member saidMau;

	/**
	 * maumau (MauMauGameActivity): 130 card and wished suit played (130, a wish 150), 190 draw (the hand's new count
	 * to all), 180 pass, 250 Mau; after a card or a pass the next player's turn (120). The last card of a hand
	 * ends the game: 210 the games won, 310 play again?; 310 the answers (a byte): all yes deal anew, a no ends (300).
	 * Cards are checked only for being held.
	 */
	void maumau(Table t, Member me, int type, DataInputStream in) throws IOException {
		Member next = t.players.get((t.players.indexOf(me) + 1) % t.players.size());
		List<Integer> hand = t.hands.get(me);
		switch (type) {
		case 130: {
			int card = in.readInt(), wish = in.readInt();
			if (!hand.remove((Integer) card)) {
				break;
			}
			toTable(t, 500, "IIIIIS", 130, me.id, hand.size(), card, ++t.pile, me.name + " spielt.");
			if (hand.isEmpty()) {
				Buf b = new Buf().put("II", 210, t.players.size());
				int[] lost = new int[t.players.size()];
				for (Member m : t.players) {
					int[] r = results.get(t.service).get(m);
					r[m == me ? 1 : 2]++;
					b.put("I", r[1]);
					lost[t.players.indexOf(m)] = m == me ? 0 : 1;
				}
				played(t, lost, true);
				toTable(t, 500, "Y", b.put("BS", 1, me.name + " gewinnt.").bytes());
				toTable(t, 500, "IS", 310, me.name + " gewinnt. Noch ein Spiel?");
				t.dice.clear();
				break;
			}
			if (wish >= 0) {
				toTable(t, 500, "IIS", 150, wish, me.name + " wünscht sich eine Farbe.");
			}
			toTable(t, 500, "IIS", 120, next.id, next.name + " ist am Zug.");
			break;
		}
		case 310: {
			int again = in.read() > 0 ? 1 : 0;
			t.dice.add(again);
			if (again == 0) {
				toTable(t, 500, "IBS", 300, 1, me.name + " spielt nicht weiter.");
			} else if (t.dice.size() == t.players.size() && !t.dice.contains(0)) {
				start(t);
			}
			break;
		}
		case 190:
			if (!t.deck.isEmpty()) {
				hand.add(t.deck.remove(0));
				toTable(t, 500, "IIIISII", 190, me.id, t.deck.size(), t.pile, me.name + " zieht.", hand.size(), hand.get(hand.size() - 1));
			}
			break;
		case 180:
			toTable(t, 500, "IIS", 120, next.id, next.name + " ist am Zug.");
			break;
		case 250:
			if (in.readInt() > 0) {
				saidMau = me;
				toTable(t, 500, "IS", 320, me.name + ": Mau!");
			}
			break;
		default:
		}
	}

	/** knobel: the others see him disconnected (115) and may leave the game (KnobelGameActivity.onBackPressed) */
	boolean keepSeat(Table t, Member me) {
		for (Member m : t.players) {
			if (m.conn != null && t.state == 2 && t.service.equals("knobel")) {
				toRoom(t.service, 115, new Buf().put("ISIIIBI", me.id, me.name, 0, 0, 0, 1, 0));
				return true;
			}
		}
		return false;
	}

	/** a knobel or maumau game not at its end: a score sheet has free rows, no hand is empty */
	static boolean running(Table t) {
		boolean knobel = t.service.equals("knobel");
		return !t.hands.isEmpty() && (knobel ? t.hands.values().stream().anyMatch(h -> h.contains(-1)) : t.hands.values().stream().noneMatch(List::isEmpty));
	}

	/** 180 (or gone): a guest leaves a waiting table to its owner; the owner, or anyone in a game, closes it */
	void leaveTable(Member me, Table t) {
		if (t == null) {
			return;
		}
		boolean guest = t.state == 1 && t.players.indexOf(me) > 0;
		if (t.state == 2 && running(t)) {
			// left before its end: in the statistic as not finished, with the points so far
			int[] scores = new int[t.players.size()];
			for (int k = 0; t.service.equals("knobel") && k < scores.length; k++) {
				scores[k] = Math.max(0, t.hands.get(t.players.get(k)).get(18));
			}
			played(t, scores, false);
			prize(t, t.players.stream().filter(m -> m != me).toList(), t.players.size());
		}
		t.players.remove(me);
		if (guest) {
			toRoom(t.service, 135, table(t));
			return;
		}
		if (t.state == 2 && t.service.equals("knobel")) {
			toTable(t, 500, "IS", 210, me.name + " hat das Spiel verlassen.");
		}
		if (t.knocker != null) {
			send(t.knocker, t.service, 171, "I", t.id);
		}
		for (Member m : t.players) {
			send(m, t.service, 186, "IS", t.id, me.name + " hat den Tisch verlassen.");
		}
		t.state = 0;
		tables.remove(t);
		toRoom(t.service, 135, table(t));
	}

	/** logout: leaves tables, random lists and rooms; a running knobel game keeps his seat while another player is connected */
	void leave(Member me) {
		cards.logout(me);
		waiting.values().remove(me);
		for (Table t : new ArrayList<>(tables)) {
			if (t.players.contains(me) && !keepSeat(t, me)) {
				leaveTable(me, t);
			}
		}
		for (Map.Entry<String, Map<Member, String>> e : rooms.entrySet()) {
			if (e.getValue().containsKey(me)) {
				boolean skat = e.getKey().equals("skat");
				for (Member m : e.getValue().keySet()) {
					if (m != me) {
						send(m, e.getKey(), skat ? 99 : 125, skat ? me.id : 1, skat ? new Buf() : new Buf().put("I", me.id));
					}
				}
				e.getValue().remove(me);
			}
		}
	}
}
