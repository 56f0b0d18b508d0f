/*
 * Stand-in for the server's message parts beyond one-to-one messages (StandInServer.message): friend
 * invitations and their answers, the circular message to all, the sanctions against a guest (both charged, see
 * Payments) and the media host (stubs/hosts) that takes voice messages, pictures and videos and hands them out again.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Messaging {

	/** free special messages (picture, voice, location, video) of a non-inhabitant per day */
	static final int FREE = 3;
	final StandInServer s;
	final Map<String, Integer> used = new HashMap<>();
	/** uploaded media by number; an id handed out is a letter (a voice, p picture, v video) plus the number */
	final List<byte[]> media = new ArrayList<>();

	Messaging(StandInServer s) {
		this.s = s;
	}

	/** 23155 UpdateBuddyStatus with status 2: a friend invitation from one member, shown in the other's inbox */
	void invite(StandInServer.Member from, StandInServer.Member to) {
		if (to != null && to != from && to.conn != null && !to.favorites.contains(from.key())) {
			StandInServer.Dialog d = s.dialog(from, StandInServer.dialogId(from, to), true);
			to.conn.send(23155, "SIHBSII", from.name, 2, 0, 0, d.id, d.msgs.size() + 1, StandInServer.now());
		}
	}

	void handle(StandInServer.Conn c, Object[] p) {
		StandInServer.Member me = c.me;
		int id = (Integer) p[0];
		if (id == 23151) {
			// acceptBuddyNew2: own name, inviter, 1 accept or 0 decline
			StandInServer.Member m = s.member(p[2]);
			if (m == null) {
				c.send(-23151, "IIS", me.id, 0, "Unbekannter Benutzer");
				return;
			}
			if ((Integer) p[3] == 1) {
				me.favorites.add(m.key());
				m.favorites.add(me.key());
			}
			c.send(23151, "SI", m.name, p[3]);
		} else {
			// 22006 remove, 22005 terminate, each at its price: the guest is logged off; a terminated guest name is gone
			for (StandInServer.Member m : s.online()) {
				if (m.id == (Integer) p[1] && m.guest) {
					if (!s.payments.charge(c, id == 22006 ? Payments.REMOVE : Payments.TERMINATE, (id == 22006 ? "Entfernt: " : "Gesperrt: ") + m.name)) {
						c.send(-id, "IIS", m.id, 1, Payments.SHORT);
						return;
					}
					StandInServer.Conn conn = m.conn;
					conn.send(22007, "IIIS", m.id, 0, 1, "Du wurdest von " + me.name + " entfernt.");
					s.logout(conn);
					conn.close();
					if (id == 22005) {
						s.members.remove(m.key());
					}
					c.send(id, "IS", m.id, m.name);
				}
			}
		}
	}

	/** 13005 type 15: the circular message at its price, to every other member online (room 1 inhabitants, 2 guests, -1 all) */
	void circular(StandInServer.Conn c, Object[] p) {
		int room = (Integer) p[4];
		if (!s.payments.charge(c, room < 0 ? Payments.CIRCULAR_ALL : Payments.CIRCULAR, "Rundbrief")) {
			c.send(-13005, "IISS", 1, 0, Payments.SHORT, "");
			return;
		}
		for (StandInServer.Member to : s.online()) {
			if (to != c.me && !to.blocked.contains(c.me.key()) && (room < 0 || to.inhabitant() == (room == 1))) {
				StandInServer.Dialog d = s.dialog(c.me, StandInServer.dialogId(c.me, to), true);
				StandInServer.Msg m = new StandInServer.Msg();
				m.no = d.msgs.size() + 1;
				m.from = c.me;
				m.type = 16;
				m.text = (String) p[6];
				m.time = StandInServer.now();
				d.msgs.add(m);
				s.deliver(to, d, m);
			}
		}
	}

	/** 10760: the special messages a non-inhabitant may still send; a sent one of types 27, 41, 44, 45, 47 counts */
	void freeMessages(StandInServer.Conn c, int type) {
		if (!c.me.inhabitant() && (type < 0 || type == 27 || type == 41 || type == 44 || type == 45 || type == 47)) {
			int n = used.merge(c.me.key(), type < 0 ? 0 : 1, Integer::sum);
			c.send(10760, "I", Math.max(0, FREE - n));
		}
	}

	/**
	 * upload_audio_msg.php and upload_media.php (type 2 picture, 4 video) answer the id line DialogActivity reads, a
	 * recording's also its duration in seconds (a 3gp, read like a video's), a video's duration, width and height;
	 * download_media.php (type 2, 4; 5 a video's poster), download_audio_msg.php and
	 * download_mail_attachement.php hand the upload back.
	 */
	void serveMedia(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, Object> q = new HashMap<>();
		String query = x.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		if (x.getRequestMethod().equals("POST")) {
			Profiles.form(x, q);
		}
		byte[] body = null;
		synchronized (s) {
			if (path.startsWith("/upload_") && q.get("upload_file") instanceof byte[]) {
				media.add((byte[]) q.get("upload_file"));
				if (q.get("reported") != null) {
					// a snapshot reported from a video screen (DataManager.uploadReportedPicture)
					s.video.reports.add(q.get("username") + ": " + q.get("reported"));
				}
				String kind = path.equals("/upload_audio_msg.php") ? "a" : "4".equals(q.get("type")) ? "v" : "p";
				int[] video = new int[3];
				if (!kind.equals("p")) {
					mp4(ByteBuffer.wrap((byte[]) q.get("upload_file")), ((byte[]) q.get("upload_file")).length, video);
				}
				body = (kind + media.size() + "\n" + (kind.equals("p") ? "" : video[0] + "\n") + (kind.equals("v") ? video[1] + "\n" + video[2] + "\n" : "")).getBytes(UTF_8);
			} else {
				String id = (String) (path.equals("/download_audio_msg.php") ? q.get("mediaID") : q.get("id"));
				int n = id == null ? 0 : Integer.parseInt(id.replaceAll("\\D", "0"));
				if (n > 0 && n <= media.size()) {
					body = "5".equals(q.get("type")) ? Profiles.placeholder("video", n) : media.get(n - 1);
				}
			}
		}
		x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			x.getResponseBody().write(body);
		}
		x.close();
	}

	/** From the MP4 boxes up to end: the duration in seconds (moov/mvhd) and the size of the first track that has one (trak/tkhd). */
	static void mp4(ByteBuffer b, int end, int[] video) {
		while (b.position() + 8 <= end) {
			int start = b.position(), size = b.getInt();
			String type = new String(new byte[] { b.get(), b.get(), b.get(), b.get() }, ISO_8859_1);
			if (size < 8 || start + size > end) {
				return;
			}
			if (type.equals("moov") || type.equals("trak")) {
				mp4(b, start + size, video);
			} else if (type.equals("mvhd")) {
				boolean v1 = b.get() == 1;
				b.position(start + (v1 ? 28 : 20));
				int scale = b.getInt();
				long duration = v1 ? b.getLong() : b.getInt() & 0xffffffffL;
				video[0] = scale > 0 ? (int) (duration / scale) : 0;
			} else if (type.equals("tkhd") && video[1] == 0) {
				// width and height (16.16 fixed point) end the box
				video[1] = b.getInt(start + size - 8) >>> 16;
				video[2] = b.getInt(start + size - 4) >>> 16;
			}
			b.position(start + size);
		}
	}
}
