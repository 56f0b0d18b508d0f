/*
 * Stand-in for the card game services of the community server (SKAT and TURNIER as skat/SkatManager and
 * skat/SkatGame read them): keeps the skat tables and their seats, passes knocks to the table owner, seats
 * three players, deals a shuffled 32-card deck and the skat, and relays bids, the skat, played cards and chat.
 * A button press (SKAT 10) carries an id, then the button: the bid value or the card played is the id, the
 * choice in a request row (405) the button. Forehand moves on with each deal. The first bid ends the bidding
 * and its bidder is the declarer: he plays hand or takes up the skat (row 405), then chooses the game (row
 * 418), which is announced to all (418); with the skat he may throw in (432) or ask the opponents to give the
 * game away (433, offered to them as 427). Each third card gives the trick (417) to the card that wins it in
 * the announced game. A round ends when the throw-in or give-away is decided, or when all cards are played:
 * then the declarer's card points with the skat (in null: no trick taken) win or lose it (421). The score
 * sheet (135) and the rating (441) follow, and the next deal (after a played round's result has shown a
 * while). The owner closing a table, or a player leaving a running game, ends the table for all. Of the rules
 * only who takes a trick and the card points are kept here; a round counts its bid. HOLDEM and CANASTA go on
 * to Holdem.java and Canasta.java.
 */
package standin;

import java.io.*;
import java.util.*;

import standin.StandInServer.Buf;
import standin.StandInServer.Member;

final class CardGames {

	static final Timer TIMER = new Timer("skat result", true);
	static final int RESULT_SECONDS = 5;
	/** the games of row 418 (button 0-5), as GameScore.type 1-6: diamonds, hearts, spades, clubs trumps, grand, null */
	static final String[] GAMES = { "Karo", "Herz", "Pik", "Kreuz", "Grand", "Null" };
	/** by rank (7 8 9 J Q K 10 A): a card's points, its place in null's order */
	static final int[] POINTS = { 0, 0, 0, 2, 3, 4, 10, 11 }, NULL_ORDER = { 0, 1, 2, 4, 5, 6, 3, 7 };

	static final class SkatTable {
		final int id, type, stake;
		final Member[] seats = new Member[3];
		final List<List<Integer>> hands = new ArrayList<>();
		List<Integer> skat = new ArrayList<>();
		Member knocker;
		/** asked: the seat asked to bid (mod 3); gave: the seats that gave the game away, as bits */
		int turn, played, asked, gave, forehand;
		/** the running trick's cards by seat */
		final int[] trick = new int[3];
		/** owned: opened by seat 0 (not the automatic table) */
		boolean running, owned;
		SkatTournaments.Game game;
		SkatTournaments.Round round;

		SkatTable(int id, int type, int stake) {
			this.id = id;
			this.type = type;
			this.stake = stake;
		}

		int count() {
			int n = 0;
			for (Member m : seats) {
				n += m != null ? 1 : 0;
			}
			return n;
		}

		boolean seat(Member m) {
			for (int k = 0; k < 3; k++) {
				if (seats[k] == null) {
					seats[k] = m;
					return true;
				}
			}
			return false;
		}
	}

	final Games games;
	final Set<Member> skatRoom = new LinkedHashSet<>();
	final List<SkatTable> skatTables = new ArrayList<>();
	int nextTable = 1;
	final SkatTournaments tournaments = new SkatTournaments();
	final Holdem holdem;
	final Canasta canasta;

	CardGames(Games games) {
		this.games = games;
		holdem = new Holdem(games);
		canasta = new Canasta(games);
	}

	static void send(Member m, String service, int cmd, int channel, Buf b) {
		if (m != null && m.conn != null) {
			m.conn.send(26004, new Buf().put("SVVX", service, cmd, channel, b.bytes()));
		}
	}

	/** true when the request is one of these services' */
	boolean request(Member me, String service, int cmd, int channel, DataInputStream in) throws IOException {
		if (service.equals("TURNIER") && cmd == 110) {
			skatRoom.add(me);
			tournaments.list(me);
			for (SkatTable t : skatTables) {
				send(me, "SKAT", 154, t.id, table(t));
			}
			send(me, "SKAT", 601, 0, tournaments.ranking(me, skatRoom));
			return true;
		}
		if (service.equals("TURNIER")) {
			return tournaments.request(me, skatRoom, cmd, in);
		}
		if (service.equals("HOLDEM") || service.equals("CANASTA")) {
			return service.equals("HOLDEM") ? holdem.request(me, cmd, in) : canasta.request(me, cmd, in);
		}
		return service.equals("SKAT") && skat(me, cmd, channel, in);
	}

	/** 154: the three seated ids, table type, stake, option, rules, state (0 = listed) */
	static Buf table(SkatTable t) {
		Buf b = new Buf();
		for (Member m : t.seats) {
			b.put("I", m != null ? m.id : 0);
		}
		return b.put("IIIII", t.type, t.stake, 0, 0, t.count() == 0 ? 1 : 0);
	}

	SkatTable mine(Member me) {
		for (SkatTable t : skatTables) {
			if (Arrays.asList(t.seats).contains(me)) {
				return t;
			}
		}
		return null;
	}

	void update(SkatTable t) {
		for (Member m : skatRoom) {
			send(m, "SKAT", 154, t.id, table(t));
		}
	}

	boolean skat(Member me, int cmd, int channel, DataInputStream in) throws IOException {
		SkatTable t = mine(me);
		switch (cmd) {
		case 97:
			return true;
		case 700: case 707: {
			// 700 free table, kind as channel; 707 pub or DSKV table: kind, players, 0
			int kind = cmd == 700 ? channel : in.readInt();
			if (t == null) {
				t = new SkatTable(nextTable++, cmd == 700 ? kind : channel == 2 ? 2 : 1, cmd == 700 ? 0 : kind);
				t.owned = true;
				t.seat(me);
				skatTables.add(t);
				update(t);
			}
			return true;
		}
		case 701: {
			SkatTable x = find(channel);
			if (x == null || x.seats[0] == null || x.knocker != null) {
				send(me, "SKAT", 703, channel, new Buf().put("S", "Der Tisch ist nicht frei."));
			} else {
				x.knocker = me;
				send(x.seats[0], "SKAT", 701, me.id, new Buf());
			}
			return true;
		}
		case 702: case 703: {
			Member k = t == null ? null : t.knocker;
			if (k == null || k.id != channel || t.seats[0] != me) {
				return true;
			}
			t.knocker = null;
			if (cmd == 702 && t.seat(k)) {
				send(k, "SKAT", 702, t.id, new Buf());
				update(t);
				if (t.count() == 3) {
					deal(t);
				}
			} else {
				send(k, "SKAT", 703, t.id, new Buf().put("S", me.name + " hat abgelehnt."));
			}
			return true;
		}
		case 10:
			return skatGame(me, t, channel, in);
		case 706:
			leave(me);
			return true;
		case 438:
			if (t != null) {
				String text = in.readUTF();
				for (Member m : t.seats) {
					if (m != me) {
						send(m, "SKAT", 438, 0, new Buf().put("IS", me.id, text));
					}
				}
			}
			return true;
		case 121:
			tournaments.statistic(me, in);
			return true;
		case 136:
			tournaments.sheet(me, in);
			return true;
		case 427: case 432: case 433:
			if (t != null && t.running && t.round != null) {
				decide(me, t, cmd);
			}
			return true;
		default:
			return false;
		}
	}

	SkatTable find(int id) {
		for (SkatTable t : skatTables) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** SKAT 10: the automatic table (200) and the buttons of the game (SkatManager.sendButtonPress: id, button) */
	boolean skatGame(Member me, SkatTable t, int type, DataInputStream in) throws IOException {
		if (type == 200) {
			if (t == null) {
				for (SkatTable x : skatTables) {
					if (t == null && !x.owned && x.stake == 0 && x.knocker == null && x.count() < 3) {
						t = x;
					}
				}
				if (t == null) {
					t = new SkatTable(nextTable++, 0, 0);
					skatTables.add(t);
				}
				t.seat(me);
				update(t);
				if (t.count() == 3) {
					deal(t);
				}
			}
			return true;
		}
		if (t == null || !t.running) {
			return true;
		}
		int id = in.readInt(), button = in.readInt();
		int seat = Arrays.asList(t.seats).indexOf(me);
		switch (type) {
		case 397:
			// a bid answered by the seat asked: the others see it; the first bid ends the bidding and its bidder
			// chooses to play hand or to take up the skat; a pass asks the next seat
			if (seat != t.asked % 3 || t.round != null) {
				break;
			}
			toTable(t, 399, new Buf().put("IS", me.id, button > 0 ? String.valueOf(id) : "passe"));
			if (button > 0) {
				t.round = new SkatTournaments.Round(seat, id);
				toTable(t, 403, new Buf());
				send(me, "SKAT", 405, 0, new Buf().put("IISBSB", 405, 2, "Hand spielen", 1, "Skat aufnehmen", 1));
			} else if (++t.asked < t.forehand + 4) {
				send(t.seats[t.asked % 3], "SKAT", 397, 0, new Buf().put("ISS", 18, "18", "passe"));
			} else {
				deal(t);
			}
			break;
		case 405:
			// button 0 hand: the games are offered; 1: he takes up the skat, with the choice to throw in or ask for the game
			if (t.round == null || seat != t.round.declarer) {
				break;
			}
			t.round.hand = button == 0;
			if (t.round.hand) {
				offerGames(me);
				break;
			}
			Buf b = new Buf().put("I", t.skat.size());
			for (int c : t.skat) {
				b.put("I", c);
			}
			send(me, "SKAT", 411, 0, b);
			send(me, "SKAT", 435, 0, new Buf().put("BB", 1, 1));
			break;
		case 411:
			// both cards the declarer put down are the new skat; he chooses his game
			if (t.round == null || seat != t.round.declarer) {
				break;
			}
			t.skat = new ArrayList<>(List.of(id, button));
			toTable(t, 10, new Buf());
			send(me, "SKAT", 435, 0, new Buf().put("BB", 0, 0));
			offerGames(me);
			break;
		case 418:
			// the declarer's game is announced to all; forehand leads
			if (t.round == null || seat != t.round.declarer) {
				break;
			}
			t.round.game = button + 1;
			toTable(t, 418, new Buf().put("IIS", me.id, t.round.game, name(t.round)));
			t.turn = t.forehand;
			send(t.seats[t.forehand], "SKAT", 412, 0, new Buf().put("I", 30));
			break;
		case 412:
			if (seat != t.turn % 3 || t.round == null) {
				break;
			}
			toTable(t, 416, new Buf().put("II", me.id, id));
			t.trick[seat] = id;
			if (++t.played % 3 == 0) {
				take(t, (seat + 1) % 3);
			} else {
				t.turn++;
			}
			if (t.played == 30) {
				result(t);
			} else {
				send(t.seats[t.turn % 3], "SKAT", 412, 0, new Buf().put("I", 30));
			}
			break;
		case 424:
			leave(me);
			break;
		default:
		}
		return true;
	}

	void toTable(SkatTable t, int cmd, Buf b) {
		for (Member m : t.seats) {
			send(m, "SKAT", cmd, 0, b);
		}
	}

	/** 405 the games (row 418); each may be chosen, as each reaches the only bid asked here (18) */
	static void offerGames(Member me) {
		Buf b = new Buf().put("II", 418, GAMES.length);
		for (String g : GAMES) {
			b.put("SB", g, 1);
		}
		send(me, "SKAT", 405, 0, b);
	}

	static String name(SkatTournaments.Round r) {
		return GAMES[r.game - 1] + (r.hand ? " Hand" : "");
	}

	/**
	 * A card's strength in a trick led by lead (card ids suit * 8 + rank): in null (6) the suit led in null's
	 * order; else the jacks by suit, then the trump suit (game 1-4 trumps suit game - 1), then the suit led (a
	 * plain suit); -1 takes nothing.
	 */
	static int power(int card, int lead, int game) {
		if (game == 6) {
			return card / 8 == lead / 8 ? NULL_ORDER[card % 8] : -1;
		}
		if (card % 8 == 3 || card / 8 == game - 1) {
			return card % 8 == 3 ? 20 + card / 8 : 10 + card % 8;
		}
		return lead % 8 != 3 && lead / 8 != game - 1 && card / 8 == lead / 8 ? card % 8 : -1;
	}

	/** 417 the trick to the seat whose card wins it, who leads next; the declarer's tricks count their points */
	void take(SkatTable t, int lead) {
		SkatTournaments.Round r = t.round;
		int w = lead;
		for (int s = 0; s < 3; s++) {
			w = power(t.trick[s], t.trick[lead], r.game) > power(t.trick[w], t.trick[lead], r.game) ? s : w;
		}
		toTable(t, 417, new Buf().put("I", t.seats[w].id));
		if (w == r.declarer) {
			r.tricks++;
			for (int c : t.trick) {
				r.points += POINTS[c % 8];
			}
		}
		t.turn = w;
	}

	/** 421 the played round's result: the declarer's card points with the skat (in null: no trick) decide it; the skat shows */
	void result(SkatTable t) {
		SkatTournaments.Round r = t.round;
		for (int c : t.skat) {
			r.points += POINTS[c % 8];
		}
		r.result = (r.game == 6 ? r.tricks == 0 : r.points > 60) ? 1 : -1;
		String declarer = t.seats[r.declarer].name;
		Buf b = new Buf().put("SSSI", declarer + (r.result > 0 ? " gewinnt " : " verliert ") + name(r), declarer + ": " + r.points + " Augen",
				"Gegenspieler: " + (120 - r.points) + " Augen", t.skat.size());
		for (int c : t.skat) {
			b.put("I", c);
		}
		toTable(t, 421, b);
		endRound(t);
	}

	/** 395 seats the three players (first round), 396 deals each ten shuffled cards, 397 asks middlehand the first bid */
	void deal(SkatTable t) {
		if (!t.running) {
			toTable(t, 395, new Buf().put("IIIIB", t.seats[0].id, t.seats[1].id, t.seats[2].id, t.stake, 0));
			t.game = new SkatTournaments.Game(t.seats[0].name, t.seats[1].name, t.seats[2].name);
			tournaments.games.add(t.game);
		}
		t.forehand = t.running ? (t.forehand + 1) % 3 : 0;
		t.running = true;
		t.played = t.gave = 0;
		t.asked = t.forehand + 1;
		t.round = null;
		List<Integer> deck = new ArrayList<>();
		for (int c = 0; c < 32; c++) {
			deck.add(c);
		}
		Collections.shuffle(deck, games.random);
		t.hands.clear();
		for (int k = 0; k < 3; k++) {
			List<Integer> hand = new ArrayList<>(deck.subList(k * 10, k * 10 + 10));
			t.hands.add(hand);
			Buf b = new Buf().put("I", 10);
			for (int c : hand) {
				b.put("I", c);
			}
			send(t.seats[k], "SKAT", 396, 0, b);
		}
		t.skat = new ArrayList<>(deck.subList(30, 32));
		send(t.seats[t.asked % 3], "SKAT", 397, 0, new Buf().put("ISS", 18, "18", "passe"));
	}

	/** 432 the declarer throws in (lost); 433 he asks for the game, 427 offers it to the opponents; both give it: won */
	void decide(Member me, SkatTable t, int cmd) {
		int seat = Arrays.asList(t.seats).indexOf(me);
		if (cmd == 432 && seat == t.round.declarer) {
			t.round.result = -1;
			endRound(t);
		} else if (cmd == 433 && seat == t.round.declarer) {
			t.gave = 1 << seat;
			for (Member m : t.seats) {
				if (m != me) {
					send(m, "SKAT", 427, 0, new Buf());
				}
			}
		} else if (cmd == 427 && t.gave != 0) {
			t.gave |= 1 << seat;
			if (t.gave == 7) {
				t.round.result = 1;
				endRound(t);
			}
		}
	}

	/** the round goes on the game's score sheet (135), the players may rate each other (441), the next is dealt (a played one's result shows a while first) */
	void endRound(SkatTable t) {
		t.game.rounds.add(t.round);
		toTable(t, 135, SkatTournaments.sheet(t.game));
		toTable(t, 441, new Buf().put("B", 1));
		if (t.round.game == 0) {
			deal(t);
			return;
		}
		TIMER.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (games.server) {
					if (skatTables.contains(t)) {
						deal(t);
					}
				}
			}
		}, RESULT_SECONDS * 1000L);
	}

	void logout(Member me) {
		holdem.logout(me);
		canasta.logout(me);
		leave(me);
		skatRoom.remove(me);
	}

	/**
	 * Leaves the table. A running game ends (424) and the owner leaving closes his table (703 to the others
	 * and the knocker): the table leaves the list (152). Else the seats close up; an empty table leaves the list.
	 */
	void leave(Member me) {
		SkatTable t = mine(me);
		if (t == null) {
			return;
		}
		List<Member> seated = new ArrayList<>(Arrays.asList(t.seats));
		seated.remove(me);
		if (t.running || t.owned && t.seats[0] == me) {
			if (t.running) {
				toTable(t, 424, new Buf());
			} else {
				for (Member m : new Member[] { seated.get(0), seated.get(1), t.knocker }) {
					send(m, "SKAT", 703, t.id, new Buf().put("S", me.name + " hat den Tisch geschlossen."));
				}
			}
			skatTables.remove(t);
			for (Member m : skatRoom) {
				send(m, "SKAT", 152, t.id, new Buf());
			}
			return;
		}
		seated.add(null);
		seated.toArray(t.seats);
		update(t);
		if (t.count() == 0) {
			skatTables.remove(t);
		}
	}
}
