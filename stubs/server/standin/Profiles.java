/*
 * Stand-in for the server's profile card parts: pictures (upload, confirm, status, download over the
 * picture host's HTTP, delete by packet), image reports, player ratings and favourites. The picture host
 * names the app uses (stubs/hosts) lead here; the HTTP port is 80 as in the app's URLs, settable with
 * -Dstandin.httpPort for a server started alone.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Profiles {

	final StandInServer s;
	/** "reporter: user picture" of each image report */
	final List<String> reports = new ArrayList<>();
	HttpServer http;

	Profiles(StandInServer s) {
		this.s = s;
	}

	void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.httpPort", 80)), 50);
		http.createContext("/upload/skins/", this::serve);
		for (String path : new String[] { "/upload_audio_msg.php", "/upload_media.php", "/download_media.php", "/download_audio_msg.php", "/download_mail_attachement.php" }) {
			http.createContext(path, s.messaging::serveMedia);
		}
		http.start();
	}

	void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	/** For tests only: a member's pictures, favourites, blocked users, the image reports he made, his card */
	public String state(String name) {
		synchronized (s) {
			StandInServer.Member m = s.member(name);
			List<String> made = new ArrayList<>();
			for (String r : reports) {
				if (r.startsWith(m.name + ": ")) {
					made.add(r.substring(m.name.length() + 2));
				}
			}
			return "pictures " + m.pictures.keySet() + " favorites " + new TreeSet<>(m.favorites) + " blocked " + new TreeSet<>(m.blocked) + " reports " + made
					+ " card " + m.gender + " " + m.age + " " + Arrays.toString(m.details) + " location " + m.locationMode + " " + m.text;
		}
	}

	/** A plain coloured picture for a member of users.txt */
	static byte[] placeholder(String name, int num) {
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() * (num + 1) | 0x404040));
		g.fillRect(0, 0, 120, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** the picture numbers of the card (ExtendedCard2: short count, short ids) */
	static void pictureIds(StandInServer.Buf b, StandInServer.Member m) {
		b.put("H", m.pictures.size());
		for (int num : m.pictures.keySet()) {
			b.put("H", num);
		}
	}

	/** the crown of the card: the sum of the ratings given to the member */
	static int ranking(StandInServer.Member m) {
		int sum = 0;
		for (Object[] r : m.ratings) {
			sum += (Integer) r[1];
		}
		return sum;
	}

	/** the own blocked list after logon (BlockedUserListRequest: name, text, short, byte each) */
	void logon(StandInServer.Conn c) {
		StandInServer.Buf b = new StandInServer.Buf().put("I", c.me.blocked.size());
		for (String name : c.me.blocked) {
			b.put("SSHB", name, "", 0, 0);
		}
		c.send(23142, b);
		// the favourites (BuddyListRequest): name, detail, gender bits, state
		b = new StandInServer.Buf().put("I", c.me.favorites.size());
		for (String name : c.me.favorites) {
			StandInServer.Member m = s.member(name);
			b.put("SSHB", m.name, "", m.perm(), m.state());
		}
		c.send(23132, b);
	}

	void handle(StandInServer.Conn c, Object[] p) {
		StandInServer.Member me = c.me;
		int id = (Integer) p[0];
		switch (id) {
		case 12100: // deletePictureInGallery
			if (me.pictures.remove(p[1]) != null) {
				c.send(12100, "H", p[1]);
			}
			break;
		case 12109: // reportImage: user, picture number
			reports.add(me.name + ": " + ((String) p[1]).toLowerCase(Locale.GERMANY) + " " + p[2]);
			break;
		case 32041: { // sendPlayerRanking: who, "Eden", game, rater, rating, count, comment
			StandInServer.Member m = s.member(p[1]);
			if (m != null) {
				m.ratings.removeIf(r -> r[0].equals(p[4]) && r[3].equals(p[3]));
				m.ratings.add(new Object[] { p[4], p[5], p[7], p[3] });
			}
			break;
		}
		case 32050: { // sendGetPlayerRankings: who, "Eden", who, first, count
			StandInServer.Member m = s.member(p[1]);
			List<Object[]> l = m == null ? new ArrayList<>() : m.ratings;
			StandInServer.Buf b = new StandInServer.Buf().put("SSH", p[1], "Eden", Math.min(l.size(), (Integer) p[5]));
			for (Object[] r : l.subList(0, Math.min(l.size(), (Integer) p[5]))) {
				b.put("SISIHBBI", r[0], 0, r[2], r[1], 0, 0, 0, r[3]);
			}
			c.send(32051, b);
			break;
		}
		case 23130: // insertBuddy2, also a friend invitation to the other
			s.messaging.invite(me, s.member(p[1]));
			me.favorites.add(((String) p[1]).toLowerCase(Locale.GERMANY));
			c.send(23130, "S", p[1]);
			break;
		case 23131: case 23152: // deleteBuddy2, deleteBuddyNew2
			me.favorites.remove(((String) p[1]).toLowerCase(Locale.GERMANY));
			break;
		default:
		}
	}

	/** get_image.php, get_image_status.php, upload_image.php and confirm_image.php */
	void serve(HttpExchange x) throws IOException {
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
			form(x, q);
		}
		byte[] body = null;
		int status = 200;
		synchronized (s) {
			StandInServer.Member m = q.get("user_name") == null ? null : s.member(URLDecoder.decode((String) q.get("user_name"), UTF_8));
			Integer num = q.get("num") == null ? null : Integer.valueOf(((String) q.get("num")).trim());
			if (m == null) {
				status = 404;
			} else if (path.endsWith("/get_image.php")) {
				if (num == null && !m.pictures.isEmpty()) {
					num = m.pictures.firstKey();
				}
				body = num == null ? null : m.pictures.containsKey(num) ? m.pictures.get(num) : m.pending.get(num);
				status = body == null ? 404 : 200;
			} else if (path.endsWith("/get_image_status.php")) {
				// a reported picture waits for the crew and cannot be replaced
				body = (m.pictures.containsKey(num) ? reported(m.key() + " " + num) ? "yesuser" : "yes" : "no").getBytes(UTF_8);
			} else if (path.endsWith("/upload_image.php") && q.get("upload_file") != null && num != null) {
				m.pending.put(num, (byte[]) q.get("upload_file"));
				body = "ok".getBytes(UTF_8);
			} else if (path.endsWith("/confirm_image.php") && num != null && m.pending.containsKey(num)) {
				m.pictures.put(num, m.pending.remove(num));
				body = "ok".getBytes(UTF_8);
			} else {
				body = "error".getBytes(UTF_8);
			}
		}
		x.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			x.getResponseBody().write(body);
		}
		x.close();
	}

	boolean reported(String picture) {
		for (String r : reports) {
			if (r.endsWith(": " + picture)) {
				return true;
			}
		}
		return false;
	}

	/** multipart/form-data fields into q: text fields as strings, a file as bytes */
	static void form(HttpExchange x, Map<String, Object> q) throws IOException {
		String type = x.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String all = new String(x.getRequestBody().readAllBytes(), ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int n = part.indexOf("name=\"");
			if (head < 0 || n < 0) {
				continue;
			}
			String name = part.substring(n + 6, part.indexOf('"', n + 6));
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			q.put(name, part.substring(0, head).contains("filename=") ? value.getBytes(ISO_8859_1) : value);
		}
	}
}
