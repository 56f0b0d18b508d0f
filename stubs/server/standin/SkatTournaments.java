/*
 * Stand-in for the TURNIER service of the community server (as skat/SkatManager reads it) and the Skat player
 * statistic (SKAT 121): keeps the scheduled Skat tournaments and who registered for them, and the games each
 * player was dealt. No tournament is played and no game is scored here; that is the real server's.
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

	final List<Tournament> tournaments = new ArrayList<>(List.of(new Tournament(1, "Tagesturnier", 0), new Tournament(2, "Turnier 500", 500)));
	/** the games dealt: start time, then the three players */
	final List<Object[]> dealt = new ArrayList<>();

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

	/** SKAT 121 ("EDEN", name, rules + 1): the games dealt to that player; nothing is scored */
	void statistic(Member me, DataInputStream in) throws IOException {
		in.readUTF();
		String name = in.readUTF();
		int rules = in.readInt();
		Buf b = new Buf().put("SSIII", "EDEN", name, 0, 0, Float.floatToIntBits(0f));
		for (Object[] g : dealt) {
			if (name.equalsIgnoreCase((String) g[1]) || name.equalsIgnoreCase((String) g[2]) || name.equalsIgnoreCase((String) g[3])) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis((Long) g[0]);
				b.put("BIHBBBBBIISISISIB", 1, dealt.indexOf(g), c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
						c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 1, rules, g[1], 0, g[2], 0, g[3], 0, 0);
			}
		}
		CardGames.send(me, "SKAT", 121, 0, b.put("B", 0));
	}
}
