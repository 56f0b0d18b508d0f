/*
 * Checks the wire framing of the eden connection both ways. PacketSender output is compared byte
 * for byte with frames built by hand. For the reading side, hand-built server frames go through
 * RequestReader, and each resulting call on the ConnectionListener is recorded by a proxy
 * installed in DataManager. The helpers must run in order: listen() installs the proxy before
 * read() parses the stream and drains the main looper.
 */
package de.jaltavik.mobile.android.base.eden;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import de.jaltavik.mobile.android.base.application.Attendee;
import de.jaltavik.mobile.android.base.application.DataManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {

	@Test
	public void logonAndNameCheckPacketsHaveTheClientFraming() throws Exception {
		PacketSender sender = new PacketSender();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The sender writes straight into this buffer instead of a socket.
		sender.output = new DataOutputStream(bytes);
		sender.sendLogon("anna", "anna1", "eden", false, 32);
		sender.checkLogonNameAvailable("bernd");
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(expected);
		out.writeShort(0x4149);
		out.writeShort(10000);
		out.writeUTF("anna");
		out.writeUTF("anna1");
		out.writeUTF("eden");
		out.writeInt(33);
		out.writeInt(0);
		out.writeInt(1);
		out.writeShort(0x4149);
		out.writeShort(10155);
		out.writeUTF("bernd");
		// Polls up to 200 times at 10 ms, about two seconds, until the expected length is reached,
		// so writes finishing after the calls return still count.
		for (int i = 0; i < 200 && bytes.size() < expected.size(); i++) {
			Thread.sleep(10);
		}
		// Comparing the printed arrays shows every differing byte on failure.
		assertEquals(Arrays.toString(expected.toByteArray()), Arrays.toString(bytes.toByteArray()));
	}

	@Test
	public void serverPacketsReachTheirHandlerAndUnknownOnesAreSkipped() throws Exception {
		List<String> calls = new ArrayList<String>();
		listen((proxy, method, args) -> {
			calls.add(method.getName() + Arrays.toString(args));
			return null;
		});
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		// 8 payload bytes: two ints, of which only the first reaches onConnectionEstablished.
		header(out, 10001, 8);
		out.writeInt(77);
		out.writeInt(3);
		// An unknown type with 3 payload bytes must be skipped by its length without any call, or
		// the next frames would be misread.
		header(out, 4242, 3);
		out.write(new byte[] { 1, 2, 3 });
		header(out, 10155, 0);
		out.writeUTF("bernd");
		out.writeInt(1);
		header(out, -10000, 0);
		out.writeInt(5);
		out.writeInt(0);
		out.writeUTF("Falsches Passwort");
		read(new ByteArrayInputStream(stream.toByteArray()));
		// The order of the calls must match the order of the frames.
		assertEquals(Arrays.asList("onConnectionEstablished[77]", "onCheckNameAvailable[bernd, 1]", "onLogonFailed[5, Falsches Passwort]"), calls);
	}

	@Test
	public void aPartyLineArrivesWholeWhenTheSocketHandsItOverInPieces() throws Exception {
		List<Object> lines = new ArrayList<Object>();
		listen((proxy, method, args) -> {
			if (method.getName().equals("onPartyMessageReceived")) {
				lines.add(args[1]);
			}
			return null;
		});
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		// Payload 38 = 4 + 4 + 7 ("bernd" as UTF) + 4 + 2 + 10 text bytes + 7 ("12:00" as UTF).
		header(out, 23200, 38);
		out.writeInt(4);
		out.writeInt(7);
		out.writeUTF("bernd");
		out.writeInt(0);
		out.writeShort(10);
		out.writeBytes("Hallo Welt");
		out.writeUTF("12:00");
		FilterInputStream socket = new FilterInputStream(new ByteArrayInputStream(stream.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Returns at most 3 bytes per read, so the reader must gather a frame across many
				// partial reads.
				return super.read(b, off, Math.min(len, 3));
			}
		};
		read(socket);
		// The second argument of onPartyMessageReceived is an Attendee that carries the line in
		// url and the time in text.
		assertEquals("Hallo Welt", ((Attendee) lines.get(0)).url);
		assertEquals("12:00", ((Attendee) lines.get(0)).text);
	}

	/** The server's calls go to the handler, on the main looper as in the app. */
	private static void listen(InvocationHandler handler) {
		DataManager dataManager = DataManager.getInstance();
		// Handler calls are posted to the main looper, so the test needs a handler on that looper
		// to run them.
		dataManager.uiHandler = new Handler(Looper.getMainLooper());
		// Every ConnectionListener method called on this proxy goes to the handler; returning null
		// is enough for void callbacks.
		dataManager.serverConnection = (ConnectionListener) Proxy.newProxyInstance(PacketFramingTest.class.getClassLoader(),
				new Class<?>[] { ConnectionListener.class }, handler);
	}

	/** Reads the packets until the stream ends, then runs the handlers posted to the main looper. */
	private static void read(InputStream in) {
		try {
			// Reads frames until the stream runs out.
			new RequestReader(new DataInputStream(in)).readRequests();
		} catch (Exception endOfStream) {
			// the reader ends with an exception when the stream ends
		}
		// Without idling, the posted callbacks would not have run yet and the call list would be
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two ignored bytes, type, version and the length including the 10-byte header. */
	private static void header(DataOutputStream out, int type, int payload) throws Exception {
		// 2 + 2 + 2 + 4 bytes make up the 10-byte header counted in the length.
		out.write(new byte[] { 0, 0 });
		out.writeShort(type);
		out.writeShort(1);
		out.writeInt(10 + payload);
	}
}
