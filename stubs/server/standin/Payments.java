/*
 * Stand-in for the server's free credits (the SuperSonic offer wall and videos that earn them are not served, so
 * only a test gives credits), its public key for card data (23391, which makes the client ask for its free credits)
 * and the notice that a payment is due (10910, sent only when a test asks for it).
 */
package standin;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

class Payments {

	/** the offers (SuperSonicPossibilitiesRequest): list 0 for inhabitants, list 1 for the others; label, makes an inhabitant, price */
	static final Object[][][] OFFERS = { { { "Einen Tag Einwohner mehr (50 Freecredits)", 0, 50 } },
			{ { "10 Nachrichten an Spieler (30 Freecredits)", 0, 30 }, { "Einen Tag Einwohner werden (100 Freecredits)", 1, 100 } } };
	final StandInServer s;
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
	}

	void handle(StandInServer.Conn c, Object[] p) {
		StandInServer.Member me = c.me;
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
		Object[] offer = list == (me.inhabitant ? 0 : 1) && index >= 0 && index < OFFERS[list].length ? OFFERS[list][index] : null;
		String err = offer == null ? "Dieses Angebot gibt es f\u00fcr dich nicht." : (Integer) offer[2] > have ? "Du hast nicht genug Freecredits." : null;
		if (err != null) {
			c.send(-10323, "IIS", 0, 0, err);
			return;
		}
		credits.put(me.key(), have - (Integer) offer[2]);
		if ((Integer) offer[1] > 0) {
			me.inhabitant = true;
			c.send(10324, "");
		}
		status(c);
	}

	/** 10321 the member's free credits */
	void status(StandInServer.Conn c) {
		int n = credits.getOrDefault(c.me.key(), 0);
		c.send(10321, "IS", n, "Du hast " + n + " Freecredits.");
	}
}
