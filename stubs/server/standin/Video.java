/*
 * Stand-in for the server's video parts: access tokens for the video service (10960), invitations to a 1:1 video
 * chat and their cancel, random video dating pairs (13201-13205), live streams with viewers, stream chat, ratings,
 * invitations from a stream to a private chat, kicks, free watching time, and the stream preview upload on the
 * loopback HTTP (upload_room_image.php). Rooms are named here; the video stand-in in stubs/sdk joins them by name.
 */
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class Video {

	/** free watching seconds of a non-inhabitant (13253) */
	static final int FREE_SECONDS = 300;

	static final class Stream {
		final String room;
		final StandInServer.Member owner;
		final Set<StandInServer.Member> viewers = new LinkedHashSet<>();
		final Set<StandInServer.Member> raters = new HashSet<>();
		final List<String> chat = new ArrayList<>();
		boolean live;
		int up, down;
		byte[] preview;

		Stream(StandInServer.Member owner) {
			this.owner = owner;
			room = "stream-" + owner.key();
		}
	}

	final StandInServer s;
	final Map<String, Stream> streams = new LinkedHashMap<>();
	/** members waiting for a video date, and the pairs (both directions) */
	final List<StandInServer.Member> waiting = new ArrayList<>();
	final Map<StandInServer.Member, StandInServer.Member> dates = new HashMap<>();
	final Map<StandInServer.Member, Integer> freeSeconds = new HashMap<>();
	final Map<StandInServer.Member, Long> watchingSince = new HashMap<>();
	/** "reporter: reported" of each user report (22040) */
	final List<String> reports = new ArrayList<>();

	Video(StandInServer s) {
		this.s = s;
	}

	void start() {
		s.profiles.http.createContext("/upload_room_image.php", ex -> {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String text = new String(body, ISO_8859_1);
			int at = text.indexOf("name=\"room\"\r\n\r\n");
			synchronized (s) {
				Stream st = at < 0 ? null : streams.get(text.substring(at + 15, text.indexOf('\r', at + 15)));
				if (st != null) {
					st.preview = body;
				}
				byte[] answer = (st != null ? "1" : "").getBytes(ISO_8859_1);
				ex.sendResponseHeaders(200, answer.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(answer);
				}
			}
		});
	}

	/** For tests only: the stream of a member with its state, viewers, ratings and chat; the user reports */
	public String state(String owner) {
		synchronized (s) {
			Stream st = streams.get("stream-" + owner.toLowerCase(Locale.GERMANY));
			List<String> viewers = new ArrayList<>();
			for (StandInServer.Member m : st == null ? Collections.<StandInServer.Member>emptySet() : st.viewers) {
				viewers.add(m.name);
			}
			return st == null ? "no stream, reports " + reports
					: (st.live ? "live" : "created") + (st.preview != null ? " with preview" : "") + " viewers " + viewers + " rating +" + st.up + " -" + st.down
							+ " chat " + st.chat + " reports " + reports;
		}
	}

	/** For tests only: the free watching seconds a non-inhabitant has left */
	public void freeTime(String name, int seconds) {
		synchronized (s) {
			freeSeconds.put(s.member(name), seconds);
		}
	}

	void handle(StandInServer.Conn c, Object[] p) {
		StandInServer.Member me = c.me;
		int id = (Integer) p[0];
		Stream st = p.length > 1 && p[1] instanceof String ? streams.get(p[1]) : null;
		switch (id) {
		case 10960: token(me); break;
		case 13201: case 13202: date(me); break;
		case 13203: endDate(me); waiting.remove(me); break;
		case 13211:
			if (!me.inhabitant()) {
				// 803: streaming is for inhabitants (UserListFragment.onVideoStreamCreationFailed)
				c.send(-13211, "IIS", 803, 0, "Live-Streams sind Bewohnern vorbehalten.");
			} else {
				Stream mine = new Stream(me);
				release(streams.get(mine.room));
				streams.put(mine.room, mine);
				c.send(13211, "SI", mine.room, 0);
			}
			break;
		case 13213:
			if (st != null && st.owner == me && !st.live) {
				st.live = true;
				for (StandInServer.Member m : s.online()) {
					m.conn.send(13214, entry(st, m));
				}
				counts();
			}
			break;
		case 13212: {
			List<Stream> live = live();
			StandInServer.Buf b = new StandInServer.Buf().put("I", live.size());
			for (Stream l : live) {
				b.put("Y", entry(l, me).bytes());
			}
			c.send(13212, b);
			c.send(13253, "I", me.inhabitant() ? 86400 : freeSeconds.getOrDefault(me, FREE_SECONDS));
			break;
		}
		case 13236:
			if (st == null || !st.live || st.owner.blocked.contains(me.key()) || !me.inhabitant() && freeSeconds.getOrDefault(me, FREE_SECONDS) <= 0) {
				c.send(-13236, "IIS", 0, 0, (String) p[1]);
			} else {
				c.send(13236, "S", st.room);
			}
			break;
		case 13231:
			if (st != null && st.live && st.viewers.add(me)) {
				watchingSince.put(me, System.currentTimeMillis());
				st.owner.conn.send(13241, "SIS", st.room, me.id, me.name);
				updated(st);
			}
			break;
		case 13232: leave(st, me); break;
		case 13217:
			if (st != null && (st.owner == me || st.viewers.contains(me))) {
				st.chat.add(me.name + ": " + p[2]);
				for (StandInServer.Member m : members(st)) {
					m.conn.send(13218, "ISRS", 0, me.name, p[2], st.room);
				}
			}
			break;
		case 13216: invitation(me, st, s.member(p[2]), (Integer) p[3]); break;
		case 13235: {
			StandInServer.Member viewer = s.member(p[2]);
			if (st != null && st.owner == me && viewer != null && st.viewers.contains(viewer)) {
				leave(st, viewer);
				viewer.conn.send(13219, "SIS", st.room, st.viewers.size(), viewer.name);
			}
			break;
		}
		case 13251:
			if (st != null && st.viewers.contains(me)) {
				st.raters.add(me);
				if ((Integer) p[2] > 0) {
					st.up++;
				} else {
					st.down++;
				}
				// 7 thumbs up, 8 down: the reaction banner with the rater's name
				for (StandInServer.Member m : members(st)) {
					m.conn.send(13218, "ISRS", (Integer) p[2] > 0 ? 7 : 8, me.name, "", st.room);
				}
				updated(st);
			}
			break;
		case 13220: break;
		case 13222: {
			StandInServer.Member partner = s.member(p[1]);
			if (st != null && st.owner == me) {
				release(st);
			} else if (partner != null && partner.conn != null) {
				// a cancelled 1:1 video chat: status 40 ends the partner's video screen
				StandInServer.Msg m = new StandInServer.Msg();
				m.from = me;
				m.type = 47;
				m.a = 40;
				m.text = "";
				m.time = StandInServer.now();
				s.deliver(partner, new StandInServer.Dialog(StandInServer.dialogId(me, partner)), m);
			}
			break;
		}
		case 22040: reports.add(me.name + ": " + p[1]); break;
		default:
		}
	}

	/** 10960: the access token (the stand-in video service takes a token that is no JWT as the identity) */
	void token(StandInServer.Member m) {
		m.conn.send(10960, "S", "{\"token\":\"" + m.name + "\",\"identity\":\"" + m.name + "\"}");
	}

	/** The room of a 1:1 video chat between the two members of a dialog */
	static String room(StandInServer.Dialog d) {
		return "video-" + d.id.toLowerCase(Locale.GERMANY).replace('\t', '-');
	}

	/** Enter or next: leaves a date, then pairs with the first one waiting, or waits. */
	void date(StandInServer.Member me) {
		endDate(me);
		waiting.remove(me);
		for (StandInServer.Member m : waiting) {
			if (m.conn != null && !m.blocked.contains(me.key()) && !me.blocked.contains(m.key())) {
				waiting.remove(m);
				String room = "dating-" + me.key() + "-" + m.key();
				for (StandInServer.Member[] pair : new StandInServer.Member[][] { { me, m }, { m, me } }) {
					dates.put(pair[0], pair[1]);
					token(pair[0]);
					pair[0].conn.send(13204, "SIS", room, pair[1].id, pair[1].name);
				}
				return;
			}
		}
		waiting.add(me);
	}

	void endDate(StandInServer.Member me) {
		StandInServer.Member partner = dates.remove(me);
		if (partner != null) {
			dates.remove(partner);
			if (partner.conn != null) {
				partner.conn.send(13205, "");
			}
		}
	}

	/**
	 * 13216: 1 the owner invites a viewer to a private video chat (type 1 message with the room to the viewer, 6 back
	 * when he is no viewer); 4 and 5 the viewer's accept and reject, to the owner; 3 (join) needs nothing.
	 */
	void invitation(StandInServer.Member me, Stream st, StandInServer.Member to, int type) {
		if (st == null || to == null || to.conn == null) {
			return;
		}
		String room = "video-" + st.owner.key() + "-" + (type == 1 ? to : me).key();
		if (type == 1 && st.owner == me) {
			if (st.viewers.contains(to)) {
				to.conn.send(13218, "ISRSS", 1, me.name, "", st.room, room);
			} else {
				me.conn.send(13218, "ISRS", 6, to.name, "", st.room);
			}
		} else if (type == 4 && to == st.owner) {
			to.conn.send(13218, "ISRSS", 4, me.name, "", st.room, room);
		} else if (type == 5 && to == st.owner) {
			to.conn.send(13218, "ISRS", 5, me.name, "", st.room);
		}
	}

	void leave(Stream st, StandInServer.Member m) {
		if (st != null && st.viewers.remove(m)) {
			Long since = watchingSince.remove(m);
			if (!m.inhabitant() && since != null) {
				freeSeconds.put(m, Math.max(0, freeSeconds.getOrDefault(m, FREE_SECONDS) - (int) ((System.currentTimeMillis() - since) / 1000)));
			}
			if (st.owner.conn != null) {
				st.owner.conn.send(13242, "SIS", st.room, m.id, m.name);
			}
			updated(st);
		}
	}

	/** The owner ends his stream: the viewers are told, the stream leaves every list. */
	void release(Stream st) {
		if (st == null) {
			return;
		}
		streams.remove(st.room);
		for (StandInServer.Member v : new ArrayList<>(st.viewers)) {
			leave(st, v);
			if (v.conn != null) {
				v.conn.send(13219, "SIS", st.room, 0, st.owner.name);
			}
		}
		if (st.live) {
			for (StandInServer.Member m : s.online()) {
				m.conn.send(13215, "S", st.room);
			}
			counts();
		}
	}

	/** A member logs off: he leaves dates and streams, his own stream ends. */
	void logout(StandInServer.Member m) {
		endDate(m);
		waiting.remove(m);
		release(streams.get("stream-" + m.key()));
		for (Stream st : new ArrayList<>(streams.values())) {
			leave(st, m);
		}
	}

	List<Stream> live() {
		List<Stream> l = new ArrayList<>();
		for (Stream st : streams.values()) {
			if (st.live) {
				l.add(st);
			}
		}
		return l;
	}

	List<StandInServer.Member> members(Stream st) {
		List<StandInServer.Member> l = new ArrayList<>(st.viewers);
		l.add(0, st.owner);
		return l;
	}

	/** room, owner, viewers, the most viewers, owner's rating (RequestVideoStreamInsert) */
	/** a stream as member m sees it; the flags (Stream.maxParticipants) carry 2 once m has rated it */
	StandInServer.Buf entry(Stream st, StandInServer.Member m) {
		return new StandInServer.Buf().put("SSIII", st.room, st.owner.name, st.viewers.size(), st.raters.contains(m) ? 2 : 0, st.up - st.down);
	}

	void updated(Stream st) {
		for (StandInServer.Member m : s.online()) {
			m.conn.send(13221, entry(st, m));
		}
	}

	/** 13246: the number of live streams (the stream badge) */
	void counts() {
		for (StandInServer.Member m : s.online()) {
			m.conn.send(13246, "I", live().size());
		}
	}
}
