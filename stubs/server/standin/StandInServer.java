/*
 * Stand-in for the community and game server the app talks to (chatserver.example:6152, see
 * eden/EdenConnectionThread). Reads the client packets eden/PacketSender writes, answers with the server
 * packets eden/RequestReader reads, and keeps users (stubs/server/users.txt), dialogs, mails, profile cards,
 * visitors, dates, party and newspaper in memory, and of each member the crew mark, the end of a paid
 * membership, the account balance and its bookings (Payments.java). Game services are in Games.java.
 * Start alone: java -cp target/test-classes standin.StandInServer [port]
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer implements Runnable {

	/**
	 * Field layout of each client packet after prefix and id, as PacketSender writes it: S writeUTF, R u16 length
	 * plus UTF-8 text, X u16 length plus bytes, I int, H short, B byte, L long. 13005 and 23149 get a tail in
	 * readPacket.
	 */
	static final Map<Integer, String> LAYOUT = new HashMap<>();
	static {
		for (String e : ("10000 SSSIII,10004 S,10011 S,10016 S,10050 H,10051 I,10053 ,10054 IISSSSSSSI,10084 ,10086 ,"
				+ "10087 ,10110 IH,10153 ,10155 S,10160 IHI,10200 SSSSSSSHSHIH,10320 S,10323 II,10350 SS,10417 ,10602 SSSI,"
				+ "10753 ,10801 ,10802 SSSSLISSSS,10804 ,10805 SS,10942 S,10950 IIISS,10960 ,10962 S,10990 SS,10991 SS,11030 ,"
				+ "11200 IIIII,12004 SIIISHSHHHHHHHI,12013 ,12035 ,12063 S,12100 H,12109 SH,12131 I,12160 SS,13005 ISIIIR,"
				+ "13015 I,13100 ISI,13201 III,13202 III,13203 ,13211 ,13212 ,13213 S,13216 SSI,13217 SS,13220 SI,13222 S,"
				+ "13231 S,13232 S,13235 SS,13236 S,13251 SI,14500 IS,15032 ,15109 SS,15160 S,16002 S,16003 S,16004 SI,"
				+ "16008 SII,17003 SSSSS,17004 II,17007 I,17008 SSSSI,18000 ISSS,18001 II,18009 ,18020 II,18021 SI,18023 SI,"
				+ "18026 S,22005 I,22006 I,22040 SHI,23130 SSS,23131 SS,23140 SSSI,23141 SS,23149 I,23151 SSIS,23152 SS,"
				+ "23170 I,23180 I,23201 IS,23203 IRI,23205 ,23380 ,23389 ,23393 SSSSHBBSSSSSSSSHHH,"
				+ "23412 SSSSHBBSSSSSSSSHHHH,26001 SIIX,30001 IIIISII,31100 ,31102 IH,32041 SSISIIS,32043 SSIS,32050 SSSII").split(",")) {
			LAYOUT.put(Integer.valueOf(e.substring(0, 5)), e.substring(6));
		}
	}

	/** Reads one client packet: [id, fields...]; null at end of stream. An unknown id throws. */
	static Object[] readPacket(DataInputStream in) throws IOException {
		int prefix;
		try {
			prefix = in.readUnsignedShort();
		} catch (EOFException e) {
			return null;
		}
		int id = in.readUnsignedShort();
		String layout = LAYOUT.get(id);
		if (prefix != 0x4149 || layout == null) {
			throw new IOException("unknown client packet " + Integer.toHexString(prefix) + " " + id);
		}
		List<Object> v = new ArrayList<>();
		v.add(id);
		read(in, layout, v);
		if (id == 13005) {
			// the tail depends on the message type, as in PacketSender.sendMessage/sendGameInvitation
			int type = (Integer) v.get(3);
			read(in, type == 41 || type == 27 || type == 45 ? "S" : type == 44 || type == 5 ? "II" : type == 47 ? "I" : "", v);
		} else if (id == 23149) {
			for (int n = (Integer) v.get(1); n > 0; n--) {
				v.add(in.readUTF());
			}
		}
		return v.toArray();
	}

	static void read(DataInputStream in, String layout, List<Object> v) throws IOException {
		for (char c : layout.toCharArray()) {
			switch (c) {
			case 'S': v.add(in.readUTF()); break;
			case 'I': v.add(in.readInt()); break;
			case 'H': v.add((int) in.readShort()); break;
			case 'B': v.add(in.read()); break;
			case 'L': v.add(in.readLong()); break;
			default:
				byte[] b = new byte[in.readUnsignedShort()];
				in.readFully(b);
				v.add(c == 'R' ? new String(b, UTF_8) : b);
			}
		}
	}

	/** Builds a payload: the layout letters of LAYOUT, plus Y bytes without length and V varint (Request.readVarInt). */
	static final class Buf extends DataOutputStream {
		Buf() {
			super(new ByteArrayOutputStream());
		}

		Buf put(String layout, Object... v) {
			try {
				for (int i = 0; i < layout.length(); i++) {
					Object o = v[i];
					switch (layout.charAt(i)) {
					case 'S': writeUTF((String) o); break;
					case 'R': o = ((String) o).getBytes(UTF_8);
					case 'X': writeShort(((byte[]) o).length);
					case 'Y': write((byte[]) o); break;
					case 'I': writeInt(((Number) o).intValue()); break;
					case 'H': writeShort(((Number) o).intValue()); break;
					case 'B': writeByte(((Number) o).intValue()); break;
					case 'L': writeLong(((Number) o).longValue()); break;
					case 'V':
						// most significant 7-bit group first, high bit = more follows
						int x = ((Number) o).intValue();
						for (int k = 28; k > 0; k -= 7) {
							if (x >>> k != 0) {
								writeByte(0x80 | (x >>> k) & 0x7f);
							}
						}
						writeByte(x & 0x7f);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return this;
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	static final class Member {
		final String name;
		String password, email, cc, city, text;
		/** setting flags (SettingsFragment): 8 visible at dating, so a new member is */
		int id, gender, age, settingFlags = 8, locationMode = 2, lat, lon;
		/** end of the paid membership (time_t, 0 none), cents on the account, days of received membership gifts not yet taken (10990), time of the last article */
		int until, balance, giftDays, lastArticle;
		int[] details = new int[8];
		/** crew: a picture checker (users.txt), whatever the membership */
		final boolean crew;
		boolean guest, showAsVisitor = true, countryMatch;
		String pushToken;
		final long created = System.currentTimeMillis();
		final Set<String> blocked = new HashSet<>(), answered = new HashSet<>();
		final Map<String, Integer> dates = new HashMap<>();
		/** mails: id, sender, subject, text, time, kind (0 System, 1 member), the message of the dialog that numbers it; bank: Payments.book */
		final List<Object[]> visitors = new ArrayList<>(), mails = new ArrayList<>(), bank = new ArrayList<>();
		/** pictures by number (Profiles.java): confirmed, uploaded and waiting for confirm_image.php */
		final TreeMap<Integer, byte[]> pictures = new TreeMap<>(), pending = new TreeMap<>();
		/** ratings given to this member: rater, rating (-1, 0, 1), comment, game */
		final List<Object[]> ratings = new ArrayList<>();
		final Set<String> favorites = new HashSet<>();
		Conn conn;

		Member(String[] f) {
			name = f[0];
			password = f[1];
			gender = f[2].equals("f") ? 1 : f[2].equals("m") ? 0 : f[2].equals("c") ? 2 : -1;
			age = Integer.parseInt(f[3]);
			cc = f[4];
			city = f[5];
			email = f[6];
			text = f[7];
			for (int k = 0; f.length > 8 && f[8] != null && k < Integer.parseInt(f[8]); k++) {
				pictures.put(k, Profiles.placeholder(name, k));
			}
			crew = f.length > 9 && "crew".equals(f[9]);
		}

		String key() {
			return name.toLowerCase(Locale.GERMANY);
		}

		/** gender bits as ServerEventHandler.onUserFullUpdate sets them (2 male, 4 female, 6 couple), 1 with pictures, 0x10 no public card (guests) */
		int perm() {
			return (gender == 0 ? 2 : gender == 1 ? 4 : gender == 2 ? 6 : 0) | (pictures.isEmpty() ? 0 : 1) | (guest ? 0x10 : 0);
		}

		/** the user-list state (User.isGuest, User.isModerator): 2 crew, 1 guest, 0 member */
		int state() {
			return crew ? 2 : guest ? 1 : 0;
		}

		/** a paid membership that has not ended */
		boolean inhabitant() {
			return until > now();
		}
	}

	/** One client connection, one thread. */
	final class Conn extends Thread {
		final Socket sock;
		DataOutputStream out;
		Member me;
		int notifyLevel;
		/** the app parked this connection (10086): its session stays until the app logs on again */
		boolean parked;

		Conn(Socket s) {
			sock = s;
		}

		/** Server packet: two bytes "AI", short type, short version, int length (10 + payload), payload. */
		void send(int type, Buf b) {
			byte[] d = b.bytes();
			try {
				synchronized (this) {
					out.write(new Buf().put("BBHHIY", 0x41, 0x49, type, 0, d.length + 10, d).bytes());
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void send(int type, String layout, Object... v) {
			send(type, new Buf().put(layout, v));
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
				send(10001, "II", sock.getPort(), 1);
				for (Object[] p; (p = readPacket(in)) != null; ) {
					synchronized (StandInServer.this) {
						handle(this, p);
					}
				}
			} catch (IOException | RuntimeException e) {
				log(sock.getPort() + ": " + e);
			} finally {
				close();
				synchronized (StandInServer.this) {
					if (!parked) {
						logout(this);
					}
				}
			}
		}

		void close() {
			try {
				sock.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	static final class Dialog {
		final String id;
		final List<Msg> msgs = new ArrayList<>();
		final Map<String, Integer> cut = new HashMap<>();

		Dialog(String id) {
			this.id = id;
		}
	}

	static final class Msg {
		int no, type, time, lat, lon, a, b;
		Member from;
		String text, att = "";
		boolean delivered, read, media;
	}

	final int port;
	final Map<String, Member> members = new LinkedHashMap<>();
	final Map<String, Dialog> dialogs = new HashMap<>();
	final Set<Member> party = new LinkedHashSet<>();
	final List<Object[]> partyLines = new ArrayList<>(), articles = new ArrayList<>();
	/** the client version a card reports (User.clientVersion): members use this app, v3.254 (its from-url text), which takes voice, video and video chat */
	static final int CLIENT = 3254;
	/** "user: text" of each support report (17003, ReportProblemActivity) */
	public final List<String> reports = new ArrayList<>();
	final Games games = new Games(this);
	public final Profiles profiles = new Profiles(this);
	final Messaging messaging = new Messaging(this);
	final Payments payments = new Payments(this);
	public final Video video = new Video(this);
	int nextId = 1, nextGuestId = 1000, nextMailId = 1;
	ServerSocket server;

	public StandInServer(int port) throws IOException {
		this.port = port;
		String file = System.getProperty("standin.users", "stubs/server/users.txt");
		Path path = Paths.get(file);
		if (!Files.exists(path)) {
			try {
				// target/test-classes/../../stubs/server/users.txt when started from another directory
				path = Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("../../" + file).normalize();
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		for (String line : Files.readAllLines(path, UTF_8)) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				Member m = new Member(Arrays.copyOf(line.split(";", -1), 10));
				m.id = nextId++;
				m.guest = m.password.isEmpty();
				members.put(m.key(), m);
			}
		}
	}

	public StandInServer() throws IOException {
		this(Integer.getInteger("standin.port", 6152));
	}

	/** Listens on 127.0.0.1 in a daemon thread; returns this. */
	public StandInServer start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		profiles.start();
		video.start();
		Thread t = new Thread(this, "standin-" + port);
		t.setDaemon(true);
		t.start();
		return this;
	}

	@Override
	public void run() {
		log("listening on 127.0.0.1:" + port);
		try {
			while (true) {
				Conn c = new Conn(server.accept());
				c.setDaemon(true);
				c.start();
			}
		} catch (IOException e) {
			log("stopped: " + e.getMessage());
		}
	}

	public void close() throws IOException {
		server.close();
		profiles.stop();
		synchronized (this) {
			for (Member m : online()) {
				m.conn.close();
			}
		}
	}

	/** For tests only: makes a user an inhabitant (paid member) for 30 days; applies from the next logon. */
	public synchronized void makeInhabitant(String name) {
		member(name).until = now() + 30 * 86400;
	}

	/** For tests only: the days the user's paid membership still runs (0: none) */
	public synchronized int inhabitantDays(String name) {
		return Math.max(0, (member(name).until - now() + 86399) / 86400);
	}

	/** For tests only: a mail from "System" (not a member) to the user */
	public synchronized void mailFromSystem(String to, String subject, String text) {
		mail(new Member(new String[] { "System", "", "", "0", "de", "", "", "" }), member(to), subject, text, 0);
	}

	/** For tests only: whether the user's session is on (a parked one is) */
	public synchronized boolean online(String name) {
		return member(name).conn != null;
	}

	/** For tests only: the user's connection breaks, as a network would break it */
	public synchronized void drop(String name) {
		member(name).conn.close();
	}

	/** For tests only: free credits as the offer wall would earn them (it is not served here) */
	public synchronized void giveFreeCredits(String name, int credits) {
		payments.credits.merge(name.toLowerCase(Locale.GERMANY), credits, Integer::sum);
	}

	/** For tests only: the balance of the user's account in cents (nobody pays in here), told to him if he is online */
	public synchronized void balance(String name, int cents) {
		member(name).balance = cents;
		payments.balance(member(name));
	}

	/** For tests only: how many mails a user has on the server */
	public synchronized int mailCount(String name) {
		return member(name).mails.size();
	}

	/** For tests only: 10910 to an online user, a payment of amount is due (0: none is) */
	public synchronized void paymentDue(String name, int amount, String text) {
		member(name).conn.send(10910, "IIIS", amount > 0 ? 1 : 0, amount, 1, text);
	}

	/** For tests only: whether a user takes no messages from another */
	public synchronized boolean ignores(String name, String other) {
		return member(name).blocked.contains(other.toLowerCase(Locale.GERMANY));
	}

	/** For tests only: "sender: text" of each message the server handed to the user's connection and he did not delete. */
	public synchronized List<String> delivered(String to) {
		List<String> l = new ArrayList<>();
		for (Dialog d : dialogs.values()) {
			for (Msg m : d.msgs) {
				if (m.delivered && !m.from.name.equalsIgnoreCase(to) && d.id.toLowerCase(Locale.GERMANY).contains(to.toLowerCase(Locale.GERMANY))
						&& m.no > d.cut.getOrDefault(to.toLowerCase(Locale.GERMANY), 0)) {
					l.add(m.from.name + ": " + m.text);
				}
			}
		}
		return l;
	}

	/** For tests only: "rater rating comment" of each rating the user was given */
	public synchronized List<String> ratings(String name) {
		List<String> l = new ArrayList<>();
		for (Object[] r : member(name).ratings) {
			l.add(r[0] + " " + r[1] + " " + r[2]);
		}
		return l;
	}

	/** For tests only: the setting flags, anonymous mode, country matching and push token the user's app sent */
	public synchronized String settings(String name) {
		Member m = member(name);
		return "flags " + m.settingFlags + " anonymous " + !m.showAsVisitor + " countrymatch " + m.countryMatch + " push " + m.pushToken;
	}

	/** For tests only: the next Canasta deal gives these cards first (to the first seat) */
	public synchronized void canastaDeal(Integer... cards) {
		games.cards.canasta.dealFirst.addAll(List.of(cards));
	}

	/** For tests only: the next MauMau deal gives these cards first (the top card, then the first seat's hand) */
	public synchronized void maumauDeal(Integer... cards) {
		games.dealFirst.addAll(List.of(cards));
	}

	/** For tests only: whether the player was the last to say Mau */
	public synchronized boolean saidMau(String name) {
		return games.saidMau == member(name);
	}

	/** For tests only: the melds of a Canasta player's team, who is to play and the top stack card */
	public synchronized String canasta(String name) {
		return games.cards.canasta.state(member(name));
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = args.length > 0 ? new StandInServer(Integer.parseInt(args[0])) : new StandInServer();
		s.server = new ServerSocket(s.port, 50, InetAddress.getLoopbackAddress());
		s.profiles.start();
		s.video.start();
		s.run();
	}

	static void log(String text) {
		System.out.println("standin: " + text);
	}

	List<Member> online() {
		List<Member> l = new ArrayList<>();
		for (Member m : members.values()) {
			if (m.conn != null) {
				l.add(m);
			}
		}
		return l;
	}

	Member member(Object name) {
		return members.get(((String) name).toLowerCase(Locale.GERMANY));
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** year, month (1-12), day, hour, minute of a time_t */
	static int[] date(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time * 1000);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) };
	}

	void handle(Conn c, Object[] p) {
		Member me = c.me;
		int id = (Integer) p[0];
		if (me == null && id != 10000 && id != 10155 && id != 15160 && id != 30001 && id != 10050 && id != 12035 && id != 10053 && id != 10153) {
			return;
		}
		switch (id) {
		case 10000: logon(c, (String) p[1], (String) p[2]); break;
		case 10155: {
			Member m = member(p[1]);
			// 1 name free, 2 show password, 3 inhabitant, 5 guest (LogonActivity.onLoginNameChecked)
			c.send(10155, "SI", p[1], m == null ? 1 : m.guest ? 5 : m.inhabitant() ? 3 : 2);
			break;
		}
		case 15160:
			for (Member m : members.values()) {
				if (!m.email.isEmpty() && m.email.equalsIgnoreCase((String) p[1])) {
					log("password of " + m.name + " mailed to " + m.email);
					c.send(15160, "S", m.name);
					return;
				}
			}
			c.send(-15160, "IIS", 0, 1, "Diese E-Mail-Adresse ist unbekannt.");
			break;
		case 30001: c.send(30002, new Buf().put("HBBBBBI", timeFields(++c.notifyLevel))); break;
		case 10050: c.send(10050, "S", "standin 1"); break;
		case 12035: c.send(12035, "SS", "", me != null ? me.cc : "de"); break;
		case 10051: {
			int what = (Integer) p[1];
			Buf b = new Buf().put("HI", 0, what);
			// 1: the prices of removing and terminating a guest (SanctionsActivity)
			c.send(10051, what == 1 ? b.put("HH", Payments.REMOVE, Payments.TERMINATE) : what == 61 ? b.put("I", 10000000) : what == 62 ? b.put("I", 300) : what == 71 ? b.put("III", 0, 0, 0) : b);
			break;
		}
		case 10016: logout(c); c.close(); break;
		// the app went to the background: it may park (CanParkConnectionRequest), then parks (10086) and closes; back in
		// front it connects again, sends 10087 and logs on by itself (ServerEventHandler.tryAutoLogon), taking the parked session back
		case 10084: c.send(10085, ""); break;
		case 10086: c.parked = true; c.send(10086, ""); break;
		// ad networks in the server's order: interstitials and banners (10053), user list rows (10153)
		case 10053: c.send(10053, "HSS", 2, "admob", "applovin"); break;
		case 10153: c.send(10153, "HSS", 2, "appnext", "applovin"); break;
		case 11030: logout(c); break;
		case 10990: case 10991: case 15109: {
			// new password and e-mail
			String pw = (String) p[1];
			String err = pw.length() < 4 ? "Das Passwort ist zu kurz." : ((String) p[2]).indexOf('@') <= 0 ? "Die E-Mail-Adresse ist ung\u00fcltig." : null;
			if (err != null) {
				c.send(-id, "IIS", id == 10991 && err.contains("Mail") ? 165 : 1, 0, err);
			} else if (id == 10990 && me.giftDays == 0) {
				c.send(-id, "IIS", 2, 0, "Du hast keine Einladung erhalten.");
			} else {
				me.password = pw;
				me.guest = false;
				me.email = (String) p[2];
				if (id == 10990) {
					// registered from a membership gift (ReadInvitationMessageActivity): an inhabitant for the gift's term
					me.until = Math.max(me.until, now()) + me.giftDays * 86400;
					me.giftDays = 0;
				}
				c.send(id, "");
			}
			break;
		}
		case 12004:
			me.text = (String) p[1];
			me.gender = (Integer) p[2];
			me.age = (Integer) p[3];
			me.city = (String) p[5];
			me.locationMode = (Integer) p[6];
			me.cc = (String) p[7];
			for (int k = 0; k < 8; k++) {
				me.details[k] = (Integer) p[8 + k];
			}
			c.send(12004, "");
			break;
		case 10950:
			me.lat = (Integer) p[2] / 10000;
			me.lon = (Integer) p[3] / 10000;
			if (((String) p[5]).length() > 0) {
				me.city = (String) p[5];
			}
			c.send(12036, "HH", me.lat, me.lon);
			break;
		case 12131: me.countryMatch = (Integer) p[1] > 0; break;
		case 10942: me.pushToken = (String) p[1]; break;
		case 17003: log("support report from " + me.name + " to " + p[2]); reports.add(me.name + ": " + p[5]); break;
		case 12063: {
			Member m = member(p[1]);
			if (m == null) {
				c.send(-12063, "IISS", 1, 0, "Unbekannter Benutzer", p[1]);
				break;
			}
			int[] d = m.details;
			Buf card = new Buf().put("ISBSIIIISS", m.id, m.name, m.state() | (m.conn != null ? 0x40 : 0), m.text, m.gender, m.age, 0, 0, "", "");
			Profiles.pictureIds(card, m);
			// a hidden location (mode 3, EnterLocationActivity) is not shown to others
			c.send(12063, card.put("SSHHHIHHHHHHHIIIIHIII", m != me && m.locationMode == 3 ? "" : m.city, m.cc, m.locationMode, 0, 0, (int) (m.created / 1000), d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7], 0, 0, 0,
					(int) ((System.currentTimeMillis() - m.created) / 86400000), CLIENT, Profiles.ranking(m), 0));
			if (m != me && me.showAsVisitor) {
				m.visitors.removeIf(v -> v[0] == me);
				m.visitors.add(0, new Object[] { me, now() });
				if (m.conn != null) {
					m.conn.send(23172, "S", me.name);
				}
			}
			break;
		}
		case 12013: {
			Buf b = new Buf().put("I", me.visitors.size());
			for (Object[] v : me.visitors) {
				int[] t = date((Integer) v[1]);
				b.put("SHBBBBBHBB", ((Member) v[0]).name, t[0], t[1], t[2], t[3], t[4], 0, 0, ((Member) v[0]).conn != null ? 1 : 0, 0);
			}
			c.send(12013, b);
			break;
		}
		// anonymous visits and the VIP mark (flag 1) are for inhabitants; the answer is what is stored
		case 23170:
			me.showAsVisitor = me.inhabitant() ? (Integer) p[1] == 0 : me.showAsVisitor;
			c.send(23170, "I", me.showAsVisitor ? 0 : 1);
			break;
		case 23180:
			me.settingFlags = me.inhabitant() ? (Integer) p[1] : (Integer) p[1] & ~1 | me.settingFlags & 1;
			c.send(23180, "I", me.settingFlags);
			break;
		case 23140: me.blocked.add(((String) p[1]).toLowerCase(Locale.GERMANY)); c.send(23140, "S", p[1]); break;
		case 23141: me.blocked.remove(((String) p[1]).toLowerCase(Locale.GERMANY)); break;
		case 23149:
			me.blocked.clear();
			for (int k = 2; k < p.length; k++) {
				me.blocked.add(((String) p[k]).toLowerCase(Locale.GERMANY));
			}
			break;
		case 13005: message(c, p); break;
		case 23151: case 22005: case 22006: messaging.handle(c, p); break;
		case 13100: {
			Member m = member(p[2]);
			if (m != null && m.conn != null) {
				m.conn.send(13100, "ISI", me.id, me.name, p[3]);
			}
			break;
		}
		case 16004: history(c, p); break;
		case 16003: {
			Dialog d = dialog(me, (String) p[1], false);
			if (d != null) {
				for (Msg m : d.msgs) {
					if (m.from != me && !m.read) {
						m.read = true;
						if (m.from.conn != null) {
							m.from.conn.send(16003, "S", d.id);
						}
					}
				}
			}
			break;
		}
		case 16002: {
			Dialog d = dialog(me, (String) p[1], false);
			if (d != null) {
				d.cut.put(me.key(), d.msgs.size());
			}
			break;
		}
		case 16008: {
			Dialog d = dialog(me, (String) p[1], false);
			int no = (Integer) p[2];
			if (d != null && no > 0 && no <= d.msgs.size()) {
				d.msgs.get(no - 1).media = true;
			}
			break;
		}
		case 17008: {
			Member to = member(p[3]);
			if (to == null) {
				c.send(-17008, "IIS", 0, 2, "Unbekannter Empf\u00e4nger");
				break;
			}
			Object[] mail = mail(me, to, p[1], p[4], 1);
			c.send(17008, "ISSII", mail[0], to.name, p[1], 0, 0);
			break;
		}
		case 17004: {
			// the newest mail with an id below the given one (-1 = newest of all)
			Object[] best = null;
			for (Object[] m : me.mails) {
				int mid = (Integer) m[0];
				if (((Integer) p[1] < 0 || mid < (Integer) p[1]) && (best == null || mid > (Integer) best[0])) {
					best = m;
				}
			}
			if (best == null) {
				c.send(-17004, "IIS", 71, 0, "");
				break;
			}
			Member from = (Member) best[1];
			Msg msg = (Msg) best[6];
			int[] t = date((Integer) best[4]);
			// read status 0 unread, 1 read; the mail's kind; its number in the dialog (ServerEventHandler.onMailReceived)
			c.send(17005, "ISSSSSHBBBBBIIHBBBBBIHBSII", 0, from.name, "", best[2], best[3], "", t[0], t[1], t[2], t[3], t[4], 0, best[0], msg.read ? 1 : 0, 0, 0,
					0, 0, 0, 0, best[5], 0, 0, dialogId(from, me), msg.no, best[4]);
			break;
		}
		case 17007: me.mails.removeIf(m -> m[0].equals(p[1])); break;
		case 18020: dates(c, (Integer) p[1], (Integer) p[2]); break;
		case 18021: case 18023: case 18026: {
			Member m = member(p[1]);
			if (m == null || m == me) {
				c.send(-id, "IIS", 0, 1, "Unbekannter Benutzer");
				break;
			}
			me.answered.add(m.key());
			Integer mine = me.dates.get(m.key());
			boolean yes = id != 18026 && (Integer) p[2] > 0;
			if (!yes && mine == null) {
				break;
			}
			// 0 matched, 1 invited by me, 2 invited me, -1 none (ServerEventHandler.onDatingStatusChanged)
			int status = !yes ? -1 : mine != null && mine == 2 ? 0 : id == 18023 ? -1 : 1;
			setDate(me, m, status);
			setDate(m, me, status == 1 ? 2 : status);
			if (id == 18023 && m.conn != null) {
				m.conn.send(18023, "SI", me.name, status == 0 ? 1 : 0);
			}
			break;
		}
		case 23201: {
			party.add(me);
			c.send(23206, "IIIIISSSSSSHBBHBBI", 4, 0, 0, 0, 200, "Party", "", "", "", "", "", 0, 0, 0, 0, 0, 0, 1);
			c.send(23201, "I", 4);
			Buf b = new Buf().put("II", 4, party.size());
			for (Member m : party) {
				b.put("IH", m.id, 0);
				if (m != me) {
					m.conn.send(23210, "III", 4, 1, me.id);
				}
			}
			c.send(23212, b);
			for (Object[] line : partyLines) {
				c.send(23200, "IISIRS", line);
			}
			break;
		}
		case 23203: {
			Calendar t = Calendar.getInstance();
			Object[] line = { 4, me.id, me.name, p[3], p[2], String.format("%02d:%02d", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE)) };
			partyLines.add(line);
			if (partyLines.size() > 30) {
				partyLines.remove(0);
			}
			for (Member m : party) {
				m.conn.send(23200, "IISIRS", line);
			}
			break;
		}
		case 23205: leaveParty(me); break;
		case 18009: {
			// no free articles, then the article price per rubric (index = rubric id - 1, rubrics 1..18); the days until the member may write again
			Buf b = new Buf().put("HHH", 0, 0, 18);
			for (int k = 1; k <= 18; k++) {
				b.put("HH", Payments.articlePrice(k), Payments.articlePrice(k));
			}
			c.send(18009, b);
			c.send(18007, "I", Payments.articleDays(me));
			break;
		}
		case 18000:
			if (Payments.articlePrice((Integer) p[1]) > 0 && !payments.charge(c, Payments.articlePrice((Integer) p[1]), "Anzeige")) {
				// no refusal packet answers 18000 and the editor has closed: the refusal of a message shows its text, as for a circular
				c.send(-13005, "IISS", 1, 0, Payments.SHORT, "");
				break;
			}
			articles.add(new Object[] { p[1], articles.size() + 1, me.name, p[3], now() });
			me.lastArticle = now();
			c.send(18007, "I", Payments.articleDays(me));
			break;
		case 18001: {
			// the next older article of the rubric (PacketSender.sendGetNextArticle); the client pages
			int sent = 0;
			for (int k = articles.size() - 1; k >= 0 && sent < 1; k--) {
				Object[] a = articles.get(k);
				if (a[0].equals(p[1]) && ((Integer) p[2] < 0 || (Integer) a[1] < (Integer) p[2])) {
					int[] t = date((Integer) a[4]);
					c.send(18002, "IISSSSSHBBBBB", a[0], a[1], a[2], "", "", a[3], "", t[0], t[1], t[2], t[3], t[4], 0);
					sent++;
				}
			}
			if (sent == 0) {
				c.send(-18001, "IIS", 1, 0, "Keine weiteren Artikel");
			}
			break;
		}
		case 12100: case 12109: case 32041: case 32050: case 23130: case 23131: case 23152: profiles.handle(c, p); break;
		case 10960: case 13201: case 13202: case 13203: case 13211: case 13212: case 13213: case 13216: case 13217: case 13220: case 13222:
		case 13231: case 13232: case 13235: case 13236: case 13251: case 22040: video.handle(c, p); break;
		case 10110: case 10160: case 10200:
			// payment URLs (paysafecard, phone, Sofort): the stand-in takes no payment
			c.send(-id, "IIS", 0, 0, "Bezahlen ist hier nicht m\u00f6glich.");
			break;
		case 23393: case 23412: c.send(-id, "IIS", 0, 0, "Die Karte wurde abgelehnt."); break;
		case 10320: case 10323: payments.handle(c, p); break;
		case 31100: case 31102: payments.handle(c, p); break;
		case 26001: games.request(c, (String) p[1], (Integer) p[2], (Integer) p[3], (byte[]) p[4]); break;
		default:
			// packets that need no answer from the stand-in
		}
	}

	static Object[] timeFields(int notifyLevel) {
		int[] t = date(now());
		return new Object[] { t[0], t[1], t[2], t[3], t[4], Calendar.getInstance().get(Calendar.SECOND), notifyLevel };
	}

	void logon(Conn c, String name, String password) {
		Member m = member(name);
		if (m == null && password.isEmpty() && name.matches("[\\p{L}0-9_.-]{3,14}")) {
			// a free name logs on as a guest until logout
			m = new Member(new String[] { name, "", "", "0", "de", "", "", "" });
			m.id = nextGuestId++;
			m.guest = true;
			members.put(m.key(), m);
		} else if (m == null || !m.password.equals(password)) {
			c.send(-10000, "IIS", 4, 0, "Name oder Passwort falsch.");
			return;
		}
		// a parked session is taken back as it is; any other session of the member ends
		Conn old = m.conn;
		if (old != null && old != c && !old.parked) {
			old.send(22007, "IIIS", m.id, 0, 1, "Du hast dich an einem anderen Ger\u00e4t angemeldet.");
			logout(old);
			old.close();
		}
		if (c.me != m) {
			logout(c);
		}
		log(m.name + " logged on from port " + c.sock.getPort());
		int[] t = date(m.until);
		// logon flags 4: logged in once the user list has arrived (ServerEventHandler.onLogonSucceeded); last byte 1: video chat on;
		// the end of a paid membership (1.1.1970: none, SelectPaymentProviderFragment)
		c.send(10009, "ISIIIISIIIIIIIIBBBBS", m.id, m.name, m.age, m.gender, 0, 0, m.email, 0, m.inhabitant() ? t[0] << 16 | t[1] << 8 | t[2] : 1970 << 16 | 1 << 8 | 1,
				m.gender == 0 ? 1 : 0, 0, m.settingFlags, 0, 0, 4, m.inhabitant() ? 1 : 0, m.showAsVisitor ? 0 : 1, 1, 1, "standin-" + m.id);
		// pay modes offered (ServerPaymodeFlagsRequest): Sofort 0x04, paysafecard 0x20, phone 0x2000; none is paid here
		c.send(10027, "I", 0x2024);
		m.conn = c;
		c.me = m;
		List<Member> on = online();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			for (Member o : on) {
				// ServerEventHandler.onUserListChunkReceived: 42 bytes plus the bio per user
				byte[] cc = Arrays.copyOf(o.cc.toUpperCase(Locale.GERMANY).getBytes(ISO_8859_1), 3);
				cc[2] = 0;
				d.write(new Buf().put("IBBHYBBHHBHYHI", o.id, o.perm(), o.state() | 0x40, 0, Arrays.copyOf(o.name.getBytes(ISO_8859_1), 16), 0, 0, o.lat, o.lon,
						o.age, 0, cc, 0, 0).bytes());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		byte[] all = z.toByteArray();
		int chunks = (all.length + 1023) / 1024;
		c.send(11031, "II", on.size(), chunks);
		for (int k = 0; k < chunks; k++) {
			byte[] part = Arrays.copyOfRange(all, k * 1024, Math.min(all.length, k * 1024 + 1024));
			c.send(11032, "IY", part.length, part);
		}
		// the user list is complete (RequestUserlistLoaded): from now on the app logs on by itself after a reconnect
		c.send(10036, "");
		for (Member o : on) {
			if (o != m) {
				o.conn.send(11012, "BBBBBHSSBHHBHSHIB", m.id >> 16, m.id >> 8, m.id, m.perm(), m.state() | 0x40, 0, m.name, "", 0, m.lat, m.lon, m.age, 0, m.cc, 0, 0, 0);
			}
		}
		for (Dialog d : dialogs.values()) {
			for (Msg msg : d.msgs) {
				if (msg.from != m && !msg.delivered && d.id.toLowerCase(Locale.GERMANY).contains(m.key())) {
					deliver(m, d, msg);
				}
			}
		}
		if (!m.mails.isEmpty()) {
			mailNotice(m, m.mails.get(m.mails.size() - 1));
		}
		for (Map.Entry<String, Integer> d : m.dates.entrySet()) {
			setDate(m, members.get(d.getKey()), d.getValue());
		}
		games.announce(c);
		messaging.freeMessages(c, -1);
		// server flags (ServerEventHandler.onUserFlagsReceived): 8 voice messages on
		c.send(10018, "I", 8);
		profiles.logon(c);
		payments.logon(c);
		// the own country and location; before the logon the country is asked for unknown (12035 above)
		c.send(12035, "SS", "", m.cc);
		if (m.lat != 0 || m.lon != 0) {
			c.send(12036, "HH", m.lat, m.lon);
		}
		if (m.inhabitant() && m.password.isEmpty()) {
			// RequestMobileHasNoPassword: an inhabitant's name is protected, so one without a password must set it
			c.send(10920, "");
		}
	}

	void logout(Conn c) {
		Member m = c.me;
		c.me = null;
		// an old connection closing after the member logged on again leaves the new session alone
		if (m == null || m.conn != c) {
			return;
		}
		log(m.name + " logged off");
		m.conn = null;
		leaveParty(m);
		games.leave(m);
		video.logout(m);
		for (Member o : online()) {
			o.conn.send(11001, "VS", m.id, m.name);
		}
		if (m.guest && m.id >= 1000) {
			members.remove(m.key());
		}
	}

	void leaveParty(Member me) {
		if (party.remove(me)) {
			for (Member m : party) {
				m.conn.send(23210, "III", 4, -1, me.id);
			}
		}
	}

	static String dialogId(Member a, Member b) {
		return a.key().compareTo(b.key()) <= 0 ? a.name + "\t" + b.name : b.name + "\t" + a.name;
	}

	/** the dialog named by a dialog id ("name1\tname2", as Dialog2.getTitle) or by the partner's name */
	Dialog dialog(Member me, String key, boolean create) {
		if (key.indexOf('\t') < 0) {
			Member m = member(key);
			if (m == null) {
				return null;
			}
			key = dialogId(me, m);
		}
		Dialog d = dialogs.get(key.toLowerCase(Locale.GERMANY));
		if (d == null && create) {
			d = new Dialog(key);
			dialogs.put(key.toLowerCase(Locale.GERMANY), d);
		}
		return d;
	}

	void message(Conn c, Object[] p) {
		Member me = c.me;
		Member to = member(p[2]);
		int type = (Integer) p[3];
		if (type == 15) {
			messaging.circular(c, p);
			return;
		}
		messaging.freeMessages(c, type);
		if (to == null) {
			c.send(-13005, "IISS", 2, p[1], "Unbekannter Empf\u00e4nger", p[2]);
			return;
		}
		if (to.blocked.contains(me.key())) {
			c.send(-13005, "IISS", 1, to.id, to.name + " nimmt keine Nachrichten von dir an.", to.name);
			return;
		}
		// a membership gift (17 a day, 23 a week, 21 a month) is paid by its sender. Its receiver (ReadInvitationMessageActivity)
		// takes a week or month as a non-inhabitant when registering (10990); a day, or any gift to an inhabitant, is his at once
		int[] gift = Payments.gift(type);
		if (gift != null && !payments.charge(c, gift[1], "Geschenk f\u00fcr " + to.name)) {
			c.send(-13005, "IISS", 1, to.id, Payments.SHORT, to.name);
			return;
		}
		if (gift != null && !to.inhabitant() && gift[2] > 1) {
			to.giftDays += gift[2];
		} else if (gift != null) {
			to.until = Math.max(to.until, now()) + gift[2] * 86400;
		}
		Dialog d = dialog(me, dialogId(me, to), true);
		Msg m = new Msg();
		m.no = d.msgs.size() + 1;
		m.from = me;
		m.type = type;
		m.text = (String) p[6];
		m.time = now();
		if (p.length > 7) {
			if (p[7] instanceof String) {
				m.att = (String) p[7];
			} else if (type == 44) {
				m.lat = (Integer) p[7];
				m.lon = (Integer) p[8];
			} else {
				m.a = (Integer) p[7];
				m.b = p.length > 8 ? (Integer) p[8] : 0;
			}
		}
		d.msgs.add(m);
		c.send(13005, "IISII", p[5], 0, d.id, m.no, m.time);
		if (to.conn != null) {
			deliver(to, d, m);
		}
	}

	/** 13006 TypedMessage with the tail its type needs; a parked session gets it when it is taken back */
	void deliver(Member to, Dialog d, Msg m) {
		if (to.conn.parked) {
			return;
		}
		Buf b = new Buf().put("IIIIIISRISIII", m.no, m.from.id, m.type, -1, -1, 0, m.from.name, m.text, m.time, d.id, m.no, m.time, 0);
		switch (m.type) {
		case 26: case 27: case 31: case 41: case 45: b.put("S", m.att); break;
		case 5: case 44: b.put("II", m.type == 5 ? m.a : m.lat, m.type == 5 ? m.b : m.lon); break;
		case 8: case 9: case 17: case 21: case 23: b.put("I", m.a); break;
		case 47: b.put("IISS", 0, m.a, m.from.name, Video.room(d)); break;
		case 36: b.put("SIIISSSIISI", "", 0, 0, 0, "", "", "", 0, 0, "", 0); break;
		default:
		}
		to.conn.send(13006, b);
		m.delivered = true;
	}

	/** 16001: up to 20 messages below the given number (the dialog's oldest shown server id) */
	void history(Conn c, Object[] p) {
		Member me = c.me;
		Dialog d = dialog(me, (String) p[1], false);
		List<Msg> page = new ArrayList<>();
		if (d != null) {
			for (Msg m : d.msgs) {
				if (m.no < (Integer) p[2] && m.no > d.cut.getOrDefault(me.key(), 0)) {
					page.add(m);
				}
			}
		}
		page = page.subList(Math.max(0, page.size() - 20), page.size());
		int unread = 0;
		for (int k = page.size() - 1; k >= 0 && page.get(k).from == me && !page.get(k).read; k--) {
			unread++;
		}
		String id = d != null ? d.id : (String) p[1];
		String[] names = id.split("\t");
		String partner = names.length > 1 && names[0].equalsIgnoreCase(me.name) ? names[1] : names[0];
		Buf b = new Buf().put("SSIHIIIHBBBBBI", id, partner, 0, 0, unread, d != null ? d.msgs.size() : 0, 0, 0, 0, 0, 0, 0, 0, page.size());
		for (Msg m : page) {
			b.put("IIIIISRIII", m.no, m.from == me ? 1 : 0, m.type, m.time, 0, m.att, m.text, m.lat, m.lon, m.media ? 1 : 0);
		}
		c.send(16001, b);
	}

	/** Stores a mail (kind 0 from System, 1 from a member) as the next message of the dialog, which numbers it, and tells an online receiver. */
	Object[] mail(Member from, Member to, Object subject, Object text, int kind) {
		Dialog d = dialog(to, dialogId(from, to), true);
		Msg m = new Msg();
		m.no = d.msgs.size() + 1;
		m.from = from;
		m.type = kind == 0 ? 100 : 37;
		m.text = (String) text;
		m.time = now();
		// handed over by the mail sync (17004), not as a message
		m.delivered = true;
		d.msgs.add(m);
		Object[] mail = { nextMailId++, from, subject, text, m.time, kind, m };
		to.mails.add(mail);
		if (to.conn != null) {
			mailNotice(to, mail);
		}
		return mail;
	}

	/** 13006 type 6: new mail, the client syncs its mails */
	void mailNotice(Member to, Object[] mail) {
		Member from = (Member) mail[1];
		to.conn.send(13006, "IIIIIISRISIII", 0, from.id, 6, -1, -1, 0, from.name, mail[2], mail[4], "", 0, mail[4], 0);
	}

	/** 18020: up to count candidates of the wanted kind (0 women, 1 men, 2 couples; the dating page's buttons) who are visible at dating (setting flag 8) */
	void dates(Conn c, int kind, int count) {
		Member me = c.me;
		List<Member> l = new ArrayList<>();
		for (Member m : members.values()) {
			if (m != me && !m.guest && !me.answered.contains(m.key()) && l.size() < count && (m.settingFlags & 8) != 0
					&& m.gender == (kind == 0 ? 1 : kind == 1 ? 0 : 2)) {
				l.add(m);
			}
		}
		Buf b = new Buf().put("I", l.size());
		for (Member m : l) {
			b.put("SBBI", m.name, m.state(), m.perm(), 0);
		}
		c.send(18020, b);
	}

	/** 18022 to owner: status of the date with other (RequestUpdateDatingStatus) */
	void setDate(Member owner, Member other, int status) {
		if (status < 0) {
			owner.dates.remove(other.key());
		} else {
			owner.dates.put(other.key(), status);
		}
		if (owner.conn != null) {
			owner.conn.send(18022, "SIHBI", other.name, status, other.perm(), other.state(), 0);
		}
	}
}
