/*
 * Stand-in for the HOLDEM service of the community server (as holdem/HoldemRequestHandler and
 * holdem/game/HoldemGameState read it): keeps the tournaments and their players, seats them at a table when a
 * tournament is full, deals shuffled hole and board cards and relays folds, checks, calls, bets and chat with the
 * pot. The blinds (10/20) double every ten minutes; their timer (270) goes out at the table and with each new
 * level. Hands are not ranked: at the showdown each player left shows or mucks (310), and those who showed share
 * the pot. A seat sitting out (300) checks or folds at once. A player without chips finishes (240) with his place
 * and prize (330); he rates the others from his seat. Each hand's log goes out as the last hand (340).
 */
package standin;

import java.io.*;
import java.util.*;

import standin.StandInServer.Buf;
import standin.StandInServer.Member;

final class Holdem {

	static final int BIG_BLIND = 20, CHIPS = 1000, SHOW_SECONDS = 10, LEVEL_SECONDS = 600;
	static final Timer TIMER = new Timer("holdem showdown", true);

	static final class Tournament {
		final int id, limit, stake;
		final String title;
		final List<Member> players = new ArrayList<>();
		int state = 1, start, end;
		Table table;
		/** per player: the place he finished in and the chips he won */
		final Map<Member, Integer> places = new HashMap<>(), won = new HashMap<>();

		Tournament(int id, String title, int limit, int stake) {
			this.id = id;
			this.title = title;
			this.limit = limit;
			this.stake = stake;
		}
	}

	static final class Table {
		final int id;
		final Tournament tournament;
		final List<Member> seats, watchers = new ArrayList<>();
		final Map<Member, Integer> chips = new HashMap<>(), bets = new HashMap<>();
		final Map<Member, int[]> hole = new HashMap<>();
		final Set<Member> folded = new HashSet<>(), acted = new HashSet<>(), sittingOut = new HashSet<>();
		final List<Integer> deck = new ArrayList<>(), board = new ArrayList<>();
		/** the hand's log; the players at the showdown who did not muck, and those who have not answered yet */
		final List<String> log = new ArrayList<>();
		final List<Member> showdown = new ArrayList<>();
		final Set<Member> asked = new HashSet<>();
		int turn, dealer = -1, hand, pot, minRaise = BIG_BLIND;
		/** the big blind, doubled when its level ends */
		int blind = BIG_BLIND, levelEnd = StandInServer.now() + LEVEL_SECONDS;

		Table(int id, Tournament tournament) {
			this.id = id;
			this.tournament = tournament;
			seats = new ArrayList<>(tournament.players);
			for (Member m : seats) {
				chips.put(m, CHIPS);
			}
		}

		List<Member> all() {
			List<Member> l = new ArrayList<>(seats);
			l.addAll(watchers);
			return l;
		}

		int toCall(Member m) {
			return Collections.max(bets.values()) - bets.getOrDefault(m, 0);
		}
	}

	final Games games;
	final Set<Member> listeners = new LinkedHashSet<>();
	final List<Tournament> tournaments = new ArrayList<>();
	/** per member: the tournaments played (statistic 161) and the chips won (ranking 181) */
	final Map<Member, List<Tournament>> played = new HashMap<>();
	final Map<Member, Integer> won = new HashMap<>();
	int nextId = 1;

	Holdem(Games games) {
		this.games = games;
		tournaments.add(new Tournament(nextId++, "Freeroll", 2, 0));
		tournaments.add(new Tournament(nextId++, "Turnier 500", 2, 500));
	}

	static void send(Member m, int cmd, int channel, Buf b) {
		CardGames.send(m, "HOLDEM", cmd, channel, b);
	}

	/** 110: index, state, title, seats, players, level, stake, rating, registered, prizes, table */
	Buf tournament(Tournament t, Member to) {
		Buf b = new Buf().put("IISIIIIII", t.id, t.state, t.title, t.limit, t.players.size(), 0, t.stake, 0, t.players.contains(to) ? 1 : 0);
		b.put("I", t.stake > 0 ? 2 : 0);
		if (t.stake > 0) {
			b.put("II", t.stake * t.limit * 7 / 10, t.stake * t.limit * 3 / 10);
		}
		return b.put("I", t.table != null ? t.table.id : 0);
	}

	/** 111: seats, chips, the players (name, chips, 0), no messages, their chips again */
	void players(Member to, Tournament t) {
		Buf b = new Buf().put("IIII", t.id, t.limit, CHIPS, t.players.size());
		for (Member m : t.players) {
			b.put("SII", m.name, CHIPS, 0);
		}
		b.put("I", 0);
		for (Member m : t.players) {
			b.put("I", CHIPS);
		}
		send(to, 111, 0, b);
	}

	void update(Tournament t) {
		for (Member m : listeners) {
			send(m, 110, 0, tournament(t, m));
		}
	}

	boolean request(Member me, int cmd, DataInputStream in) throws IOException {
		switch (cmd) {
		case 100:
			listeners.add(me);
			send(me, 101, 0, new Buf());
			for (Member m : listeners) {
				send(me, 105, 0, new Buf().put("IISII", 0, m.id, m.name, 0, 1));
				if (m != me) {
					send(m, 105, 0, new Buf().put("IISII", 0, me.id, me.name, 0, 1));
				}
			}
			for (Tournament t : tournaments) {
				send(me, 110, 0, tournament(t, me));
				players(me, t);
			}
			return true;
		case 112: {
			Tournament t = find(in.readInt());
			if (t != null) {
				players(me, t);
			}
			return true;
		}
		case 102:
			listeners.remove(me);
			return true;
		case 120: case 130: {
			Tournament t = find(in.readInt());
			boolean in_ = t != null && t.players.contains(me);
			if (t == null || t.state != 1 || in_ == (cmd == 120)) {
				send(me, cmd + 2, 0, new Buf().put("IS", t == null ? 0 : t.id, "Nicht möglich."));
				return true;
			}
			// the entry fee is booked with the seat, and refused when the balance is short
			if (cmd == 120 && t.stake > 0 && !games.server.payments.charge(me.conn, t.stake, "Einsatz: " + t.title)) {
				send(me, 122, 0, new Buf().put("IS", t.id, Payments.SHORT));
				return true;
			}
			if (cmd == 120) {
				t.players.add(me);
			} else {
				t.players.remove(me);
				refund(me, t);
			}
			send(me, cmd + 1, 0, new Buf().put("IS", t.id, cmd == 120 ? "Angemeldet." : "Abgemeldet."));
			for (Member m : listeners) {
				send(m, 125, 0, new Buf().put("ISII", t.id, me.name, cmd == 120 ? 1 : 0, 0));
			}
			if (t.players.size() == t.limit) {
				start(t);
			}
			update(t);
			return true;
		}
		case 140:
			game(me, in);
			return true;
		case 160: {
			// statistic: kind, name, recent; the tournaments that player sat down in
			in.readInt();
			Member who = games.server.member(in.readUTF());
			List<Tournament> list = who == null ? List.of() : played.getOrDefault(who, List.of());
			Buf b = new Buf().put("II", 30, list.size());
			for (Tournament t : list) {
				int[] d = StandInServer.date(t.start), e = StandInServer.date(t.end > 0 ? t.end : StandInServer.now());
				b.put("IIIII", t.id, t.stake, t.limit, t.table.hand, 0).put("IIIIIIIIII", d[0], d[1], d[2], d[3], d[4], e[0], e[1], e[2], e[3], e[4]);
				b.put("SII", t.title, t.places.getOrDefault(who, 0), t.won.getOrDefault(who, 0));
			}
			send(me, 161, 0, b);
			return true;
		}
		case 180: {
			// ranking of a kind: the own line (the handler's top entry), then the listeners by chips won
			int kind = in.readInt();
			List<Member> l = new ArrayList<>(listeners);
			l.sort((a, b) -> won.getOrDefault(b, 0) - won.getOrDefault(a, 0));
			l.add(0, me);
			Buf b = new Buf().put("II", kind, l.size());
			for (Member m : l) {
				b.put("ISI", played.getOrDefault(m, List.of()).size(), m.name, won.getOrDefault(m, 0));
			}
			send(me, 181, 0, b);
			return true;
		}
		case 190:
			send(me, 191, 0, new Buf().put("I", in.readInt()));
			return true;
		case 200: {
			// watch: tournament, table
			Tournament t = find(in.readInt());
			if (t != null && t.table != null && !t.table.all().contains(me)) {
				t.table.watchers.add(me);
				init(t.table, me);
				if (!t.table.board.isEmpty()) {
					deal(t.table, me);
				}
			}
			return true;
		}
		default:
			return false;
		}
	}

	Tournament find(int id) {
		for (Tournament t : tournaments) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** a full tournament sits down at a table; a new one of its kind opens for registration */
	void start(Tournament t) {
		t.state = 2;
		t.start = StandInServer.now();
		t.table = new Table(nextId++, t);
		Tournament next = new Tournament(nextId++, t.title, t.limit, t.stake);
		tournaments.add(next);
		update(next);
		for (Member m : t.table.seats) {
			played.computeIfAbsent(m, k -> new ArrayList<>()).add(t);
			init(t.table, m);
		}
		newHand(t.table);
	}

	void toTable(Table t, int msg, Buf b) {
		for (Member m : t.all()) {
			send(m, 140, t.id, new Buf().put("I", msg).put("Y", b.bytes()));
		}
	}

	/** the text, the packet's last field, also goes to the hand's log */
	void toTable(Table t, int msg, Buf b, String text) {
		t.log.add(text);
		toTable(t, msg, b.put("S", text));
	}

	void toOne(Table t, Member m, int msg, Buf b) {
		send(m, 140, t.id, new Buf().put("I", msg).put("Y", b.bytes()));
	}

	/** MSG_TABLE_INIT: price table, the seats (id, name, id, place, place, chips, active), name, count, seats */
	void init(Table t, Member to) {
		Buf b = new Buf().put("II", t.tournament.stake > 0 ? 1 : 0, t.seats.size());
		for (int k = 0; k < t.seats.size(); k++) {
			Member m = t.seats.get(k);
			b.put("ISIIIII", m.id, m.name, m.id, k, k, t.chips.get(m), t.sittingOut.contains(m) ? 0 : 1);
		}
		toOne(t, to, 100, b.put("SII", t.tournament.title, t.seats.size(), 10));
		timer(t, to);
	}

	/** MSG_TIMER: the blinds, the seconds until they double, the blinds then */
	void timer(Table t, Member to) {
		toOne(t, to, 270, new Buf().put("IIIII", t.blind / 2, t.blind, t.levelEnd - StandInServer.now(), t.blind, t.blind * 2));
	}

	List<Member> inHand(Table t) {
		List<Member> l = new ArrayList<>();
		for (Member m : t.seats) {
			if (!t.folded.contains(m)) {
				l.add(m);
			}
		}
		return l;
	}

	void newHand(Table t) {
		if (t.hand > 0) {
			Buf b = new Buf().put("II", t.hand, t.log.size());
			for (String line : t.log) {
				b.put("S", line);
			}
			toTable(t, 340, b);
			t.log.clear();
		}
		List<Member> out = new ArrayList<>();
		for (Member m : t.seats) {
			if (t.chips.get(m) <= 0) {
				out.add(m);
			}
		}
		t.seats.removeAll(out);
		for (Member m : out) {
			finish(t, m, t.seats.size() + 1, false);
		}
		if (t.seats.size() < 2) {
			// the tournament is over: the winner hears of it, the lobby drops it (state 3)
			for (Member m : t.seats) {
				finish(t, m, 1, true);
			}
			t.tournament.state = 3;
			t.tournament.end = StandInServer.now();
			update(t.tournament);
			return;
		}
		t.hand++;
		if (StandInServer.now() >= t.levelEnd) {
			t.blind *= 2;
			t.levelEnd = StandInServer.now() + LEVEL_SECONDS;
			for (Member m : t.all()) {
				timer(t, m);
			}
		}
		t.dealer = (t.dealer + 1) % t.seats.size();
		t.folded.clear();
		t.acted.clear();
		t.bets.clear();
		t.board.clear();
		t.pot = 0;
		t.deck.clear();
		// cards 1..52 as CardImages numbers them
		for (int c = 1; c <= 52; c++) {
			t.deck.add(c);
		}
		Collections.shuffle(t.deck, games.random);
		toTable(t, 200, new Buf().put("IIS", t.seats.get(t.dealer).id, t.hand, ""));
		for (Member m : t.seats) {
			int[] h = { t.deck.remove(0), t.deck.remove(0) };
			t.hole.put(m, h);
			toOne(t, m, 120, new Buf().put("IIIS", m.id, h[0], h[1], "Neue Karten"));
			t.bets.put(m, 0);
		}
		int n = t.seats.size();
		t.turn = n == 2 ? t.dealer : (t.dealer + 1) % n;
		bet(t, t.seats.get(t.turn), t.blind / 2, "setzt den small blind.");
		t.turn = (t.turn + 1) % n;
		bet(t, t.seats.get(t.turn), t.blind, "setzt den big blind.");
		t.acted.clear();
		t.minRaise = t.blind;
		next(t);
	}

	/** MSG_BET: seat, action (3 bet, 5 all in), amount, chips left, others reset, shown, log (in the words the app translates) */
	void bet(Table t, Member m, int amount, String what) {
		amount = Math.min(amount, t.chips.get(m));
		boolean raise = amount > t.toCall(m);
		if (raise) {
			t.minRaise = Math.max(t.minRaise, amount - t.toCall(m));
			t.acted.clear();
		}
		t.chips.put(m, t.chips.get(m) - amount);
		t.bets.merge(m, amount, Integer::sum);
		t.pot += amount;
		t.acted.add(m);
		toTable(t, 140, new Buf().put("IIIIII", m.id, t.chips.get(m) == 0 ? 5 : 3, amount, t.chips.get(m), raise ? 1 : 0, 1),
				m.name + " " + what);
	}

	/** the next seat to act, the next street, or the pot */
	void next(Table t) {
		List<Member> left = inHand(t);
		if (left.size() == 1) {
			award(t, left);
			return;
		}
		int n = t.seats.size();
		for (int k = 1; k <= n; k++) {
			Member m = t.seats.get((t.turn + k) % n);
			if (!t.folded.contains(m) && t.chips.get(m) > 0 && (!t.acted.contains(m) || t.toCall(m) > 0)) {
				t.turn = (t.turn + k) % n;
				if (t.sittingOut.contains(m)) {
					sitOut(t, m);
					return;
				}
				for (Member to : t.all()) {
					toOne(t, to, 130, new Buf().put("IIIIIIII", m.id, t.seats.contains(to) ? t.toCall(to) : 0, t.minRaise, 20, t.pot, 1, 1, 0));
				}
				return;
			}
		}
		if (t.board.size() == 5) {
			// MSG_TIMEOUT: show or muck within the seconds; who has not answered then shows
			t.showdown.addAll(left);
			t.asked.addAll(left);
			for (Member m : left) {
				toOne(t, m, 310, new Buf().put("I", SHOW_SECONDS));
			}
			TIMER.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (games.server) {
						if (!t.asked.isEmpty()) {
							for (Member m : t.asked) {
								show(t, m);
							}
							t.asked.clear();
							award(t, t.showdown);
						}
					}
				}
			}, SHOW_SECONDS * 1000L);
			return;
		}
		for (int k = t.board.isEmpty() ? 3 : 1; k > 0; k--) {
			t.board.add(t.deck.remove(0));
		}
		t.acted.clear();
		t.bets.replaceAll((m, v) -> 0);
		t.minRaise = t.blind;
		t.log.add(t.board.size() == 3 ? "Flop" : t.board.size() == 4 ? "Turn" : "River");
		for (Member m : t.all()) {
			deal(t, m);
		}
		t.turn = t.dealer;
		next(t);
	}

	/** MSG_DEAL: the board, one pot, its label, log */
	void deal(Table t, Member to) {
		Buf b = new Buf().put("I", t.board.size());
		for (int c : t.board) {
			b.put("I", c);
		}
		toOne(t, to, 170, b.put("IISS", 1, t.pot, "Pot: " + t.pot, t.board.size() == 3 ? "Flop" : t.board.size() == 4 ? "Turn" : "River"));
	}

	/** MSG_POT_AWARD to each winner (seat, 0, chips, share, log), then the next hand */
	void award(Table t, List<Member> winners) {
		int share = t.pot / winners.size();
		for (Member m : winners) {
			t.chips.merge(m, share, Integer::sum);
			won.merge(m, share, Integer::sum);
			t.tournament.won.merge(m, share, Integer::sum);
			toTable(t, 180, new Buf().put("IIII", m.id, 0, t.chips.get(m), share), m.name + " gewinnt " + share);
		}
		t.pot = 0;
		t.showdown.clear();
		newHand(t);
	}

	/** MSG_PLAYER_FINISHED (seat, finished, the last one) to the table and the player, MSG_TOURNAMENT_WIN (place, prize) to him */
	void finish(Table t, Member m, int place, boolean last) {
		t.tournament.places.put(m, place);
		Buf b = new Buf().put("III", m.id, 1, last ? 1 : 0);
		toTable(t, 240, b);
		if (!t.seats.contains(m)) {
			toOne(t, m, 240, b);
		}
		int pot = t.tournament.stake * t.tournament.limit, prize = place > 2 ? 0 : pot * (place == 1 ? 7 : 3) / 10;
		toOne(t, m, 330, new Buf().put("II", place, prize));
		if (prize > 0) {
			games.server.payments.credit(m, prize, "Gewinn: " + t.tournament.title);
		}
	}

	/** a seat given up before the start gets its entry fee back */
	void refund(Member m, Tournament t) {
		if (t.stake > 0) {
			games.server.payments.credit(m, t.stake, "Abmeldung: " + t.title);
		}
	}

	void fold(Table t, Member m) {
		t.folded.add(m);
		toTable(t, 150, new Buf().put("I", m.id), m.name + " passt.");
		next(t);
	}

	/** a seat sitting out checks or folds */
	void sitOut(Table t, Member m) {
		if (t.toCall(m) > 0) {
			fold(t, m);
		} else {
			check(t, m);
		}
	}

	void check(Table t, Member m) {
		t.acted.add(m);
		toTable(t, 160, new Buf().put("I", m.id), m.name + " schiebt.");
		next(t);
	}

	/** MSG_SHOW_CARDS: seat, the two cards, log */
	void show(Table t, Member m) {
		int[] h = t.hole.get(m);
		toTable(t, 190, new Buf().put("IIIS", m.id, h[0], h[1], ""), m.name + " zeigt");
	}

	/** HOLDEM 140: table, message, fields (HoldemGameState.send*) */
	void game(Member me, DataInputStream in) throws IOException {
		Table t = null;
		int id = in.readInt();
		for (Tournament x : tournaments) {
			if (x.table != null && x.table.id == id) {
				t = x.table;
			}
		}
		if (t == null) {
			return;
		}
		int msg = in.readInt();
		boolean myTurn = t.seats.indexOf(me) == t.turn && !t.folded.contains(me) && !inHand(t).isEmpty() && t.showdown.isEmpty();
		switch (msg) {
		case 150:
			if (myTurn) {
				fold(t, me);
			}
			break;
		case 160:
			if (myTurn && t.toCall(me) == 0) {
				check(t, me);
			}
			break;
		case 140:
			if (myTurn) {
				int amount = in.readInt();
				bet(t, me, amount, amount > t.toCall(me) ? "setzt " + amount : "geht mit.");
				next(t);
			}
			break;
		case 220:
			toTable(t, 220, new Buf().put("IS", me.id, in.readUTF()));
			break;
		case 300: case 230: {
			// 300 sitting out (1) or not; 230 back at the table. MSG_SIT_OUT carries "active"
			boolean out = msg == 300 && in.readInt() > 0;
			if (out ? t.sittingOut.add(me) : t.sittingOut.remove(me)) {
				toTable(t, 230, new Buf().put("II", me.id, out ? 0 : 1));
				if (out && myTurn) {
					sitOut(t, me);
				}
			}
			break;
		}
		case 310:
			// show (0) or muck (1) the own cards at the showdown: who mucks gives up the pot, unless he is the last
			answer(t, me, in.readInt() == 0);
			break;
		case 280:
			leave(me, t);
			break;
		default:
		}
	}

	void answer(Table t, Member me, boolean show) {
		if (t.asked.remove(me)) {
			if (show) {
				show(t, me);
			} else if (t.showdown.size() > 1) {
				t.showdown.remove(me);
			}
			if (t.asked.isEmpty()) {
				award(t, t.showdown);
			}
		}
	}

	void leave(Member me, Table t) {
		t.watchers.remove(me);
		if (t.seats.contains(me)) {
			t.chips.put(me, 0);
			if (!t.showdown.isEmpty()) {
				answer(t, me, false);
			} else if (!t.folded.contains(me) && inHand(t).size() > 1) {
				// the seat on turn keeps it
				t.turn = t.seats.indexOf(me) == t.turn ? t.turn : (t.turn + t.seats.size() - 1) % t.seats.size();
				fold(t, me);
			}
		}
	}

	void logout(Member me) {
		listeners.remove(me);
		for (Tournament t : tournaments) {
			if (t.state == 1 && t.players.remove(me)) {
				refund(me, t);
				update(t);
			}
			if (t.table != null) {
				leave(me, t.table);
			}
		}
	}
}
