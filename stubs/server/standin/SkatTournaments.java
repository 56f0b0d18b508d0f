/*
 * Stand-in for the TURNIER service of the community server (as skat/SkatManager reads it) and the Skat
 * statistics: keeps the scheduled Skat tournaments and who registered for them, and the games played at the
 * tables: their rounds with declarer and bid, and what the players' own messages decided (the declarer threw
 * in, the opponents gave the game away, or a played-out round's game, hand and the declarer's card points).
 * From these it answers the pub ranking (601), a player's statistic (121) and score sheets (135, 137), a won or
 * lost round counting its bid. No tournament is played here.
 */
package standin;

import java.io.*;
import java.util.*;

import standin.StandInServer.Buf;
import standin.StandInServer.Member;

final class SkatTournaments {

	static final class Tournament {
		final int id, fee;
		final String label;
		final long start = System.currentTimeMillis() + 3600000;
		final List<Member> players = new ArrayList<>();

		Tournament(int id, String label, int fee) {
			this.id = id;
			this.label = label;
			this.fee = fee;
		}
	}

	/** a round with a declarer (seat) and his bid; result 1 won, -1 lost, 0 not decided; game as GameScore.type (0 none chosen) */
	static final class Round {
		final int declarer, bid;
		int result, game, points, tricks;
		boolean hand;

		Round(int declarer, int bid) {
			this.declarer = declarer;
			this.bid = bid;
		}
	}

	/** the rounds three players played at one table */
	static final class Game {
		final long start = System.currentTimeMillis();
		final String[] names;
		final List<Round> rounds = new ArrayList<>();

		Game(String... names) {
			this.names = names;
		}

		/** a seat's points, won and lost games after the first n rounds */
		int[] totals(int seat, int n) {
			int[] t = new int[3];
			for (Round r : rounds.subList(0, n)) {
				if (r.declarer == seat && r.result != 0) {
					t[0] += r.result * r.bid;
					t[r.result > 0 ? 1 : 2]++;
				}
			}
			return t;
		}

		int seat(String name) {
			return Arrays.asList(names).indexOf(name);
		}
	}

	final List<Tournament> tournaments = new ArrayList<>(List.of(new Tournament(1, "Tagesturnier", 0), new Tournament(2, "Turnier 500", 500)));
	final List<Game> games = new ArrayList<>();

	static void send(Member m, int cmd, Buf b) {
		CardGames.send(m, "TURNIER", cmd, 0, b);
	}

	/** 120: the tournaments open for registration (status 1), with the player count and whether the member is in */
	void list(Member me) {
		Buf b = new Buf().put("I", tournaments.size());
		for (Tournament t : tournaments) {
			b.put("IISLIIIIIIIIIIIII", t.id, 1, t.label, t.start, t.players.size(), 30, t.players.contains(me) ? 1 : 0, 0, 0, t.fee, 36, 1, 0, 0, 60, 0, 0);
		}
		send(me, 120, b);
	}

	/** 140 registers (100 confirms to the member, 140 tells the room), 130 lists a tournament's players */
	boolean request(Member me, Set<Member> room, int cmd, DataInputStream in) throws IOException {
		Tournament t = find(in.readInt());
		if (t == null) {
			return true;
		}
		if (cmd == 140) {
			boolean added = !t.players.contains(me) && t.players.add(me);
			send(me, 100, new Buf().put("III", 140, added ? 1 : 0, t.id));
			for (Member m : added ? room : Set.<Member>of()) {
				send(m, 140, new Buf().put("II", t.id, me.id));
			}
		} else if (cmd == 130) {
			Buf b = new Buf().put("II", t.id, t.players.size());
			for (Member m : t.players) {
				b.put("SIIIII", m.name, 0, 0, 0, 0, 0);
			}
			send(me, 130, b.put("I", 0));
		}
		return true;
	}

	Tournament find(int id) {
		for (Tournament t : tournaments) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** a player's points, won and lost games and rounds over all games */
	int[] totals(String name) {
		int[] t = new int[4];
		for (Game g : games) {
			int seat = g.seat(name);
			if (seat >= 0) {
				int[] x = g.totals(seat, g.rounds.size());
				t = new int[] { t[0] + x[0], t[1] + x[1], t[2] + x[2], t[3] + g.rounds.size() };
			}
		}
		return t;
	}

	/** 601 the pub ranking (statistic type 0): the own line, then the players of the room and of the games by points */
	Buf ranking(Member me, Set<Member> room) {
		Set<String> names = new LinkedHashSet<>();
		for (Member m : room) {
			names.add(m.name);
		}
		for (Game g : games) {
			names.addAll(Arrays.asList(g.names));
		}
		List<String> l = new ArrayList<>(names);
		l.sort(Comparator.comparingInt(n -> -totals(n)[0]));
		int[] own = totals(me.name);
		Buf b = new Buf().put("IBSIII", 0, 1, me.name, own[3], own[0], l.indexOf(me.name) + 1);
		for (String n : l) {
			int[] t = totals(n);
			b.put("BSIII", 1, n, t[3], t[0], l.indexOf(n) + 1);
		}
		return b.put("B", 0);
	}

	/** SKAT 121 ("EDEN", name, rules + 1): the player's won and lost games, then each game he played */
	void statistic(Member me, DataInputStream in) throws IOException {
		in.readUTF();
		String name = in.readUTF();
		int rules = in.readInt();
		int[] t = totals(name);
		Buf b = new Buf().put("SSIII", "EDEN", name, t[1], t[2], Float.floatToIntBits(t[1] + t[2] > 0 ? 100f * t[1] / (t[1] + t[2]) : 0f));
		for (Game g : games) {
			if (g.seat(name) >= 0) {
				date(b.put("BI", 1, games.indexOf(g)), g).put("II", g.rounds.size(), rules);
				for (int seat = 0; seat < 3; seat++) {
					b.put("SI", g.names[seat], g.totals(seat, g.rounds.size())[0]);
				}
				b.put("B", g.totals(g.seat(name), g.rounds.size())[0] > 0 ? 1 : 0);
			}
		}
		CardGames.send(me, "SKAT", 121, 0, b.put("B", 0));
	}

	/** SKAT 136 (game id, name, rules + 1): 137 that game's score sheet */
	void sheet(Member me, DataInputStream in) throws IOException {
		int id = in.readInt();
		CardGames.send(me, "SKAT", 137, 0, id >= 0 && id < games.size() ? sheet(games.get(id)) : new Buf().put("I", 0));
	}

	/** a game's rounds as SKAT 135 and 137 carry them, each with the players' totals after it */
	static Buf sheet(Game g) {
		Buf b = new Buf().put("I", g.rounds.size());
		for (Round r : g.rounds) {
			int n = g.rounds.indexOf(r) + 1;
			date(b.put("II", 0, n), g).put("III", r.result * r.bid, r.points, r.game).put("BBBBBBII", r.hand ? 1 : 0, 0, 0, 0, 0, 0, r.bid, r.declarer);
			for (int seat = 0; seat < 3; seat++) {
				int[] t = g.totals(seat, n);
				b.put("SIII", g.names[seat], t[0], t[1], t[2]);
			}
			b.put("IBBBBB", 0, r.result > 0 ? 1 : 0, 0, 0, 0, 0);
		}
		return b;
	}

	/** a game's start: short year - 2000, bytes month (from 0), day, hour, minute, second */
	static Buf date(Buf b, Game g) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(g.start);
		return b.put("HBBBBB", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}
}
