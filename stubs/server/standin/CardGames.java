/*
 * Stand-in for the card game services of the community server (SKAT and TURNIER as skat/SkatManager and
 * skat/SkatGame read them): keeps the skat tables and their seats, passes knocks to the table owner, seats
 * three players, deals a shuffled 32-card deck and the skat, and relays bids, the skat, played cards and chat.
 * A button press (SKAT 10) carries an id, then the button: the bid value or the card played is the id. The
 * first bid ends the bidding and its bidder is the declarer; he may throw in (432) or ask the opponents to give
 * the game away (433, offered to them as 427). A round ends when that is decided or all cards are played; the
 * next is dealt, and the score sheet (135) and the rating (441) follow. The owner closing a table, or a player
 * leaving a running game, ends the table for all. The rules (who wins a trick, the score) are the real
 * server's and are not rebuilt. HOLDEM and CANASTA go on to Holdem.java and Canasta.java.
 */
package standin;

import java.io.*;
import java.util.*;

import standin.StandInServer.Buf;
import standin.StandInServer.Member;

final class CardGames {

	static final class SkatTable {
		final int id, type, stake;
		final Member[] seats = new Member[3];
		final List<List<Integer>> hands = new ArrayList<>();
		List<Integer> skat = new ArrayList<>();
		Member knocker;
		/** asked: the seat asked to bid (mod 3); gave: the seats that gave the game away, as bits */
		int turn, played, asked, gave;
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
			// takes up the skat, with the choice to throw in or ask for the game; a pass asks the next seat
			if (seat != t.asked % 3 || t.round != null) {
				break;
			}
			toTable(t, 399, new Buf().put("IS", me.id, button > 0 ? String.valueOf(id) : "passe"));
			if (button > 0) {
				t.round = new SkatTournaments.Round(seat, id);
				toTable(t, 403, new Buf());
				Buf b = new Buf().put("I", t.skat.size());
				for (int c : t.skat) {
					b.put("I", c);
				}
				send(me, "SKAT", 411, 0, b);
				send(me, "SKAT", 435, 0, new Buf().put("BB", 1, 1));
			} else if (++t.asked < 4) {
				send(t.seats[t.asked % 3], "SKAT", 397, 0, new Buf().put("ISS", 18, "18", "passe"));
			} else {
				deal(t);
			}
			break;
		case 411:
			// both cards the declarer put down are the new skat; forehand leads
			if (t.round == null || seat != t.round.declarer) {
				break;
			}
			t.skat = new ArrayList<>(List.of(id, button));
			toTable(t, 10, new Buf());
			send(me, "SKAT", 435, 0, new Buf().put("BB", 0, 0));
			t.turn = 0;
			send(t.seats[0], "SKAT", 412, 0, new Buf().put("I", 30));
			break;
		case 412:
			if (seat != t.turn % 3 || t.round == null) {
				break;
			}
			toTable(t, 416, new Buf().put("II", me.id, id));
			if (++t.played == 30) {
				endRound(t);
			} else {
				t.turn++;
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

	/** 395 seats the three players (first round), 396 deals each ten shuffled cards, 397 asks middlehand the first bid */
	void deal(SkatTable t) {
		if (!t.running) {
			toTable(t, 395, new Buf().put("IIIIB", t.seats[0].id, t.seats[1].id, t.seats[2].id, t.stake, 0));
			t.game = new SkatTournaments.Game(t.seats[0].name, t.seats[1].name, t.seats[2].name);
			tournaments.games.add(t.game);
		}
		t.running = true;
		t.played = t.gave = 0;
		t.asked = 1;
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
		send(t.seats[1], "SKAT", 397, 0, new Buf().put("ISS", 18, "18", "passe"));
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

	/** the round goes on the game's score sheet (135), the players may rate each other (441), the next is dealt */
	void endRound(SkatTable t) {
		t.game.rounds.add(t.round);
		toTable(t, 135, SkatTournaments.sheet(t.game));
		toTable(t, 441, new Buf().put("B", 1));
		deal(t);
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
