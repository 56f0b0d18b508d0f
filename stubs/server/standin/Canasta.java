/*
 * Stand-in for the CANASTA service of the community server (as canasta/CanastaClient and canasta/game/CanastaGame
 * read it): keeps the tables, their seats and the tournaments, seats players at a table opened or found for them,
 * deals two shuffled decks with jokers, and relays draws, melds, discards, the end of each turn and chat.
 * The Canasta rules (what may be melded, the score) are the real server's and are not rebuilt: the scores (80) are
 * the points of each team's melds as the app's cards count them (Card.getPoints), added up over the table's games.
 */
package standin;

import java.io.*;
import java.util.*;

import de.jaltavik.mobile.android.base.canasta.game.cards.Card;
import standin.StandInServer.Buf;
import standin.StandInServer.Member;

final class Canasta {

	static final class Table {
		final int id, players, stake;
		final List<Member> seats = new ArrayList<>();
		final Map<Member, List<Integer>> hands = new HashMap<>();
		final Map<Integer, List<List<Integer>>> melds = new HashMap<>();
		final Map<Integer, List<Integer>> meldIds = new HashMap<>();
		/** per team: the points of the table's finished games */
		final Map<Integer, Integer> scores = new HashMap<>();
		final List<Integer> talon = new ArrayList<>(), stack = new ArrayList<>();
		final Set<Member> again = new HashSet<>(), gone = new HashSet<>();
		int turn, nextMeld;
		boolean running;

		Table(int id, int type) {
			this.id = id;
			players = 2 + (type - 1) % 3;
			stake = (type - 1) / 3 * 250;
		}

		int team(Member m) {
			return players == 4 ? seats.indexOf(m) % 2 : seats.indexOf(m);
		}
	}

	static final class Tournament {
		final int id, roundLimit;
		final String name;
		final List<Member> players = new ArrayList<>();

		Tournament(int id, String name, int roundLimit) {
			this.id = id;
			this.name = name;
			this.roundLimit = roundLimit;
		}
	}

	/** a finished game for the statistics (420, 370): its number, table name, players and each one's points (his team's) */
	static final class Game {
		final int id;
		final String title;
		final List<Member> players;
		final List<Integer> points = new ArrayList<>();

		Game(int id, String title, List<Member> players) {
			this.id = id;
			this.title = title;
			this.players = new ArrayList<>(players);
		}

		int points(Member m) {
			return points.get(players.indexOf(m));
		}

		/** how many players have more points than m, and how many fewer */
		int[] against(Member m) {
			int[] n = new int[2];
			for (int p : points) {
				n[0] += p > points(m) ? 1 : 0;
				n[1] += p < points(m) ? 1 : 0;
			}
			return n;
		}
	}

	final Games games;
	final Set<Member> room = new LinkedHashSet<>();
	final List<Table> tables = new ArrayList<>();
	final List<Tournament> tournaments = List.of(new Tournament(1, "Canasta-Turnier", 1), new Tournament(2, "Team-Turnier", 2));
	final List<Game> played = new ArrayList<>();
	/** the games a statistic counts */
	static final int COUNTED = 200;
	int nextTable = 1;
	/** for tests: the cards the next deal gives first (to the first seat) */
	final List<Integer> dealFirst = new ArrayList<>();

	Canasta(Games games) {
		this.games = games;
	}

	static void send(Member m, int cmd, Buf b) {
		CardGames.send(m, "CANASTA", cmd, 0, b);
	}

	/** 300: id, players, name, locked, the seated (name, place, team) */
	Buf table(Table t) {
		Buf b = new Buf().put("IISB", t.id, t.players, "Tisch " + t.id + (t.stake > 0 ? " (" + t.stake + " Cr)" : ""), t.running ? 1 : 0);
		b.put("I", t.seats.size());
		for (Member m : t.seats) {
			b.put("SII", m.name, t.seats.indexOf(m), t.team(m));
		}
		return b;
	}

	/** 600 as CanastaClient.readTournament reads it: registration open (status 1), no seats or matches yet */
	Buf tournament(Tournament t, Member to) {
		int[] d = StandInServer.date(StandInServer.now() + 3600);
		Buf b = new Buf().put("IISII", t.id, 1, t.name, 3, 0).put("BI", t.players.contains(to) ? 1 : 0, 0);
		b.put("IIIIIIBB", d[4], d[3], d[2], d[1], d[0], t.roundLimit, 0, 0).put("I", t.players.size());
		for (Member m : t.players) {
			b.put("SIB", m.name, t.players.indexOf(m) + 1, 0);
		}
		return b.put("II", 0, 0);
	}

	Table mine(Member me) {
		for (Table t : tables) {
			if (t.seats.contains(me)) {
				return t;
			}
		}
		return null;
	}

	void update(Table t) {
		for (Member m : room) {
			send(m, t.seats.isEmpty() ? 310 : 300, t.seats.isEmpty() ? new Buf().put("I", t.id) : table(t));
		}
	}

	boolean request(Member me, int cmd, DataInputStream in) throws IOException {
		Table t = mine(me);
		if (t != null && t.gone.remove(me)) {
			others(me, t, 96, new Buf().put("IBI", t.seats.indexOf(me), 0, 0));
		}
		switch (cmd) {
		case 100:
			room.add(me);
			send(me, 101, new Buf());
			send(me, 430, new Buf().put("III", 1, 1, COUNTED));
			for (Table x : tables) {
				send(me, 300, table(x));
			}
			for (Tournament x : tournaments) {
				send(me, 600, tournament(x, me));
			}
			return true;
		case 200: case 210: {
			// 200 an own table of a type (1..9), 210 a free seat at any free table or a new one
			int type = cmd == 200 ? in.readInt() : 1;
			if (t == null && cmd == 210) {
				for (Table x : tables) {
					if (t == null && !x.running && x.stake == 0 && x.seats.size() < x.players) {
						t = x;
					}
				}
			}
			if (t == null) {
				t = new Table(nextTable++, type);
				tables.add(t);
			}
			if (!t.seats.contains(me)) {
				t.seats.add(me);
			}
			update(t);
			send(me, 320, new Buf().put("I", t.id));
			if (t.seats.size() == t.players && !t.running) {
				start(t);
			}
			return true;
		}
		case 220:
			leave(me);
			return true;
		case 400: {
			// ranking: the room by points per game
			int type = in.readInt();
			List<Member> l = new ArrayList<>(room);
			l.sort((a, b) -> Float.compare(average(b), average(a)));
			Buf b = new Buf().put("II", type, l.size());
			for (Member m : l) {
				b.put("S", m.name).writeFloat(average(m));
			}
			send(me, 400, b);
			return true;
		}
		case 420: {
			in.readInt();
			Member who = games.server.member(in.readUTF());
			List<Game> list = who == null ? List.of() : games(who);
			int lost = 0, won = 0;
			for (Game g : list) {
				int[] n = g.against(who);
				lost += n[0] > 0 ? 1 : 0;
				won += n[0] == 0 && n[1] > 0 ? 1 : 0;
			}
			Buf b = new Buf().put("III", list.size(), lost, won);
			b.writeFloat(won + lost > 0 ? 100f * won / (won + lost) : 0);
			b.put("I", list.size());
			for (Game g : list) {
				b.put("ISSBI", g.id, g.title, g.players.size() + " Spieler", 1, g.players.size());
				for (Member m : g.players) {
					b.put("SI", m.name, g.points(m));
				}
			}
			send(me, 420, b);
			return true;
		}
		case 370: {
			in.readInt();
			int id = in.readInt();
			Buf b = new Buf();
			for (Game g : played) {
				if (g.id == id) {
					b.put("I", g.players.size());
					for (Member m : g.players) {
						b.put("ISI", g.against(m)[0] + 1, m.name, g.points(m));
					}
				}
			}
			send(me, 370, b.size() == 0 ? b.put("I", 0) : b);
			return true;
		}
		case 660: case 770: case 780: {
			// 660 register, 770 knock on a team (the stand-in lets in), 780 take the knock back
			Tournament x = tournaments.get(in.readInt() == 1 ? 0 : 1);
			if (cmd == 660 && !x.players.contains(me)) {
				x.players.add(me);
			}
			send(me, cmd == 660 ? 640 : 760, new Buf().put("IB", x.id, cmd == 780 ? 0 : 1));
			for (Member m : room) {
				send(m, 600, tournament(x, m));
			}
			return true;
		}
		case 500:
			if (t != null && in.readInt() == t.id) {
				game(me, t, in);
			}
			return true;
		default:
			return false;
		}
	}

	/** the player's last games, as many as the statistic counts (430) */
	List<Game> games(Member m) {
		List<Game> l = new ArrayList<>();
		for (Game g : played) {
			if (g.players.contains(m)) {
				l.add(g);
			}
		}
		return l.subList(Math.max(0, l.size() - COUNTED), l.size());
	}

	float average(Member m) {
		List<Game> list = games(m);
		float sum = 0;
		for (Game g : list) {
			sum += g.points(m);
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	void frame(Member m, Table t, int code, Buf b) {
		send(m, 500, new Buf().put("II", t.id, code).put("Y", b.bytes()));
	}

	void others(Member me, Table t, int code, Buf b) {
		for (Member m : t.seats) {
			if (m != me) {
				frame(m, t, code, b);
			}
		}
	}

	static Buf cards(Buf b, List<Integer> cards) {
		b.put("I", cards.size());
		for (int c : cards) {
			b.put("I", c);
		}
		return b;
	}

	/** 10 seats, 20 deals each its cards and the first stack card, 25 the hand sizes, 80 the scores, 30 the first turn */
	void start(Table t) {
		t.running = true;
		t.again.clear();
		t.melds.clear();
		t.meldIds.clear();
		t.talon.clear();
		t.stack.clear();
		t.nextMeld = 0;
		for (int c = 0; c < 108; c++) {
			t.talon.add(c);
		}
		Collections.shuffle(t.talon, games.random);
		t.talon.removeAll(dealFirst);
		t.talon.addAll(0, dealFirst);
		dealFirst.clear();
		int size = t.players == 2 ? 15 : t.players == 3 ? 13 : 11;
		for (Member m : t.seats) {
			t.hands.put(m, new ArrayList<>(t.talon.subList(0, size)));
			t.talon.subList(0, size).clear();
		}
		t.stack.add(t.talon.remove(0));
		Buf counts = new Buf().put("I", t.players);
		for (Member m : t.seats) {
			counts.put("II", t.seats.indexOf(m), size);
		}
		for (Member m : t.seats) {
			Buf b = new Buf().put("IBII", t.players, t.stake > 0 ? 1 : 0, 60, t.seats.indexOf(m)).put("I", t.players);
			for (Member p : t.seats) {
				b.put("SII", p.name, t.seats.indexOf(p), t.team(p));
			}
			frame(m, t, 10, b);
			frame(m, t, 20, cards(cards(new Buf(), t.hands.get(m)).put("I", t.talon.size()), t.stack));
			frame(m, t, 25, counts);
		}
		scores(t);
		t.turn = 0;
		turn(t, 0);
	}

	void turn(Table t, int counter) {
		for (Member m : t.seats) {
			frame(m, t, 30, new Buf().put("III", t.turn, 2, counter));
		}
	}

	/** 60: the melds of a team, to all */
	void melds(Table t, int team) {
		Buf b = new Buf().put("II", team, t.melds.getOrDefault(team, List.of()).size());
		for (int k = 0; k < t.melds.getOrDefault(team, List.of()).size(); k++) {
			cards(b.put("I", t.meldIds.get(team).get(k)), t.melds.get(team).get(k));
		}
		for (Member m : t.seats) {
			frame(m, t, 60, b);
		}
		scores(t);
	}

	/** 80: each team's points */
	void scores(Table t) {
		int n = t.players == 4 ? 2 : t.players;
		Buf b = new Buf().put("I", n);
		for (int team = 0; team < n; team++) {
			b.put("II", team, points(t, team));
		}
		for (Member m : t.seats) {
			frame(m, t, 80, b);
		}
	}

	int points(Table t, int team) {
		int points = t.scores.getOrDefault(team, 0);
		for (List<Integer> meld : t.melds.getOrDefault(team, List.of())) {
			for (int c : meld) {
				points += new Card(c).getPoints();
			}
		}
		return points;
	}

	/** a new meld of the team, numbered 0, 1, 2, ... in the game as the client counts along */
	int meld(Table t, int team, List<Integer> cards) {
		t.melds.computeIfAbsent(team, k -> new ArrayList<>()).add(cards);
		t.meldIds.computeIfAbsent(team, k -> new ArrayList<>()).add(t.nextMeld);
		return t.nextMeld++;
	}

	List<Integer> read(DataInputStream in, int n) throws IOException {
		List<Integer> l = new ArrayList<>();
		for (; n > 0; n--) {
			l.add(in.readInt());
		}
		return l;
	}

	/** CANASTA 500: table, code, user id, fields (CanastaGame's frames to the server) */
	void game(Member me, Table t, DataInputStream in) throws IOException {
		int code = in.readInt();
		in.readInt();
		int place = t.seats.indexOf(me), team = t.team(me);
		List<Integer> hand = t.hands.get(me);
		if (!t.running && code != 170 || hand == null) {
			return;
		}
		switch (code) {
		case 100: {
			// a red three to the bonus meld, in front of the team's first meld
			Integer card = in.readInt();
			hand.remove(card);
			int k = t.melds.containsKey(team) ? t.melds.get(team).size() : 0;
			if (k == 0 || !t.melds.get(team).get(0).contains(in.readInt())) {
				meld(t, team, new ArrayList<>());
				Collections.rotate(t.melds.get(team), 1);
				Collections.rotate(t.meldIds.get(team), 1);
			}
			t.melds.get(team).get(0).add(card);
			melds(t, team);
			break;
		}
		case 110:
			if (t.talon.isEmpty()) {
				end(t, "Der Stock ist leer.");
				break;
			}
			int card = t.talon.remove(0);
			hand.add(card);
			frame(me, t, 40, new Buf().put("I", card));
			others(me, t, 41, new Buf().put("I", place));
			break;
		case 120: {
			Integer c = in.readInt();
			int counter = in.readInt();
			hand.remove(c);
			t.stack.add(c);
			others(me, t, 50, new Buf().put("II", place, c));
			if (hand.isEmpty()) {
				end(t, me.name + " hat ausgemacht.");
			} else {
				t.turn = (place + 1) % t.players;
				turn(t, counter);
			}
			break;
		}
		case 130: {
			int id = in.readInt();
			List<Integer> cards = read(in, in.readInt());
			hand.removeAll(cards);
			int k = t.meldIds.getOrDefault(team, List.of()).indexOf(id);
			if (k >= 0) {
				t.melds.get(team).get(k).addAll(cards);
				others(me, t, 63, cards(new Buf().put("II", place, id), cards));
				melds(t, team);
			}
			break;
		}
		case 150: case 160: {
			// new melds; 160 one meld with the top stack card, the rest of the stack to the hand
			int n = code == 150 ? in.readInt() : 1;
			for (; n > 0; n--) {
				List<Integer> cards = read(in, in.readInt());
				hand.removeAll(cards);
				if (code == 160 && !t.stack.isEmpty()) {
					cards.add(t.stack.remove(t.stack.size() - 1));
					hand.addAll(t.stack);
					frame(me, t, 70, cards(new Buf().put("I", place), t.stack));
					others(me, t, 70, cards(new Buf().put("I", place), t.stack));
					t.stack.clear();
				}
				others(me, t, 62, cards(new Buf().put("II", place, meld(t, team, cards)), cards));
			}
			melds(t, team);
			break;
		}
		case 170:
			// new game: when every seat wants one
			if (in.readBoolean() && t.seats.size() == t.players) {
				t.again.add(me);
				if (t.again.containsAll(t.seats)) {
					start(t);
				}
			} else {
				leave(me);
			}
			break;
		case 180:
			end(t, me.name + " hat aufgegeben.");
			break;
		case 190:
			others(me, t, 95, new Buf().put("IS", place, in.readUTF()));
			break;
		default:
		}
	}

	/** 90: the text, the game has ended, a new game is offered while every seat is connected, the co-players may be rated */
	void end(Table t, String text) {
		t.running = false;
		Game g = new Game(played.size() + 1, "Tisch " + t.id, t.seats);
		for (Member m : t.seats) {
			// the game's own points: the team's melds in it
			g.points.add(points(t, t.team(m)) - t.scores.getOrDefault(t.team(m), 0));
		}
		for (int team = 0; team < (t.players == 4 ? 2 : t.players); team++) {
			t.scores.put(team, points(t, team));
		}
		played.add(g);
		for (Member m : t.seats) {
			frame(m, t, 90, new Buf().put("SBBB", text, 1, t.gone.isEmpty() ? 1 : 0, 1));
		}
		update(t);
	}

	void leave(Member me) {
		Table t = mine(me);
		if (t == null) {
			return;
		}
		if (t.running) {
			t.running = false;
			others(me, t, 99, new Buf());
		}
		t.seats.remove(me);
		t.hands.remove(me);
		if (t.gone.containsAll(t.seats)) {
			// no connected player is left: the table ends
			t.seats.clear();
		}
		update(t);
		if (t.seats.isEmpty()) {
			tables.remove(t);
		}
	}

	/** for tests: the melds of the player's team, who is to play and the top stack card */
	String state(Member me) {
		Table t = mine(me);
		return t.melds.get(t.team(me)) + " " + t.seats.get(t.turn).name + " " + t.stack.get(t.stack.size() - 1);
	}

	/** during a running game the seat is kept for a reconnect and the others see it marked (96: place, disconnected, 0 s ago) */
	void logout(Member me) {
		Table t = mine(me);
		if (t != null && t.running) {
			t.gone.add(me);
			others(me, t, 96, new Buf().put("IBI", t.seats.indexOf(me), 1, 0));
		}
		if (t == null || !t.running || t.gone.containsAll(t.seats)) {
			leave(me);
		}
		room.remove(me);
	}
}
