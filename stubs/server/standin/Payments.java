/*
 * Stand-in for the server's free credits (the SuperSonic offer wall and videos that earn them are not served, so
 * only a test gives credits), its public key for card data (23391, which makes the client ask for its free credits),
 * the notice that a payment is due (10910, sent only when a test asks for it), its prices (the membership prices of
 * the mobile configuration 10700, gifts, sanctions, circulars, newspaper rubrics) and each member's account: the
 * balance (31116, 31101), charged for what costs (also game fees and stakes) and refused when short, credited with
 * game prizes, and its bookings (31103). Nobody pays money
 * in here, so only a test gives a balance.
 */
package standin;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

class Payments {

	/** the offers (SuperSonicPossibilitiesRequest): list 0 for inhabitants, list 1 for the others; label, days as inhabitant, price */
	static final Object[][][] OFFERS = { { { "Einen Tag Einwohner mehr (50 Freecredits)", 1, 50 } },
			{ { "10 Nachrichten an Spieler (30 Freecredits)", 0, 30 }, { "Einen Tag Einwohner werden (100 Freecredits)", 1, 100 } } };
	/** prices in cents: a day, a week and a month as inhabitant (10700) */
	static final int DAY = 199, WEEK = 499, MONTH = 999;
	/** membership gifts by message type (17 a day, 23 a week, 21 a month): type, price in cents (SendInvitationActivity names 1,00 € and 10,00 €), days */
	static final int[][] GIFTS = { { 17, 100, 1 }, { 23, 400, 7 }, { 21, 1000, 30 } };
	/** removing and terminating a guest (10051 what 1), a circular to inhabitants or guests and to all (WriteCircularMessage names 4,00 € and 8,00 €) */
	static final int REMOVE = 200, TERMINATE = 500, CIRCULAR = 400, CIRCULAR_ALL = 800;
	/** an article in the business contacts (rubric 2), sales (4) and job market (12); days between two articles of a member */
	static final int ARTICLE = 100, ARTICLE_DAYS = 3;
	/** the refusal of what the balance does not cover */
	static final String SHORT = "Dein Guthaben reicht nicht aus.";
	final StandInServer s;
	int nextBooking = 1;
	/** free credits by member key */
	final Map<String, Integer> credits = new HashMap<>();
	final RSAPublicKey key;

	Payments(StandInServer s) {
		this.s = s;
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			key = (RSAPublicKey) g.generateKeyPair().getPublic();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	void logon(StandInServer.Conn c) {
		c.send(23391, "SS", key.getModulus().toString(), key.getPublicExponent().toString());
		// the mobile configuration (RequestMobileConfiguration): the membership prices third to fifth, no ads, 10 list rows per ad last
		StandInServer.Buf b = new StandInServer.Buf().put("IIIII", 0, 0, DAY, WEEK, MONTH);
		for (int k = 5; k < 23; k++) {
			b.put("I", 0);
		}
		c.send(10700, b.put("I", 10));
		balance(c.me);
	}

	static int[] gift(int type) {
		for (int[] g : GIFTS) {
			if (g[0] == type) {
				return g;
			}
		}
		return null;
	}

	static int articlePrice(int rubric) {
		return rubric == 2 || rubric == 4 || rubric == 12 ? ARTICLE : 0;
	}

	/** the days until the member may write the next article (RequestNewsPaperWriteRemainingDays) */
	static int articleDays(StandInServer.Member m) {
		return m.lastArticle == 0 ? 0 : Math.max(0, (m.lastArticle + ARTICLE_DAYS * 86400 - StandInServer.now() + 86399) / 86400);
	}

	/** Takes cents from the member's account, books it and tells the new balance; false, taking nothing, when the balance is short. */
	boolean charge(StandInServer.Conn c, int cents, String text) {
		StandInServer.Member me = c.me;
		if (me.balance < cents) {
			return false;
		}
		me.balance -= cents;
		book(me, cents, text);
		balance(me);
		return true;
	}

	/** Puts cents on the member's account (a prize or a refund), books it from the bank and tells the new balance. */
	void credit(StandInServer.Member m, int cents, String text) {
		m.balance += cents;
		m.bank.add(new Object[] { nextBooking++, cents, "EDEN", m.name, StandInServer.now(), text });
		balance(m);
	}

	/** a booking of the member's account to the bank (the app shows "EDEN" as its bank): number, cents, sender, receiver, time, text */
	void book(StandInServer.Member m, int cents, String text) {
		m.bank.add(new Object[] { nextBooking++, cents, m.name, "EDEN", StandInServer.now(), text });
	}

	/** 31116 to an online member: balance, credit line 0, total */
	void balance(StandInServer.Member m) {
		if (m.conn != null) {
			m.conn.send(31116, "IIHIII", m.balance, 0, 0, 0, 0, m.balance);
		}
	}

	void handle(StandInServer.Conn c, Object[] p) {
		StandInServer.Member me = c.me;
		if ((Integer) p[0] == 31100) {
			// the account data (DeliverAccountDataRequest): account name, balance, credit line, play money
			c.send(31101, "SSSHHIHBIIIHIII", me.name, "", "", 0, 0, 0, 0, 0, me.balance, 0, 0, 0, 0, 0, me.balance);
			return;
		}
		if ((Integer) p[0] == 31102) {
			// the newest bookings first, at most the count asked for (BankTransactionsRequest)
			int n = Math.min(me.bank.size(), (Integer) p[2]);
			StandInServer.Buf b = new StandInServer.Buf().put("H", n);
			for (int k = me.bank.size() - 1; k >= me.bank.size() - n; k--) {
				Object[] r = me.bank.get(k);
				int[] t = StandInServer.date((Integer) r[4]);
				b.put("IISSHBBBBBSS", r[0], r[1], r[2], r[3], t[0], t[1], t[2], t[3], t[4], 0, r[5], "");
			}
			c.send(31103, b);
			return;
		}
		if ((Integer) p[0] == 10320) {
			status(c);
			StandInServer.Buf b = new StandInServer.Buf().put("I", OFFERS[0].length);
			for (Object[] o : OFFERS[0]) {
				b.put("S", o[0]);
			}
			b.put("I", OFFERS[1].length);
			for (Object[] o : OFFERS[1]) {
				b.put("SII", o);
			}
			c.send(10322, b);
			return;
		}
		int list = (Integer) p[1], index = (Integer) p[2], have = credits.getOrDefault(me.key(), 0);
		Object[] offer = list == (me.inhabitant() ? 0 : 1) && index >= 0 && index < OFFERS[list].length ? OFFERS[list][index] : null;
		String err = offer == null ? "Dieses Angebot gibt es f\u00fcr dich nicht." : (Integer) offer[2] > have ? "Du hast nicht genug Freecredits." : null;
		if (err != null) {
			c.send(-10323, "IIS", 0, 0, err);
			return;
		}
		credits.put(me.key(), have - (Integer) offer[2]);
		book(me, 0, (String) offer[0]);
		if ((Integer) offer[1] > 0) {
			me.until = Math.max(me.until, StandInServer.now()) + (Integer) offer[1] * 86400;
			if (list == 1) {
				// became an inhabitant (SuperSonicPasswordSuccessAndPayedRequest)
				c.send(10324, "");
			}
		}
		status(c);
	}

	/** 10321 the member's free credits */
	void status(StandInServer.Conn c) {
		int n = credits.getOrDefault(c.me.key(), 0);
		c.send(10321, "IS", n, "Du hast " + n + " Freecredits.");
	}
}
