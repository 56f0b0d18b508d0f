package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import de.jaltavik.mobile.android.base.application.DataManager;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.eden.EdenConnectionThread;
import de.jaltavik.mobile.android.base.phoenix.knobel.KnobelGameManager;
import de.jaltavik.mobile.android.base.phoenix.maumau.game.MauMauGame;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import standin.StandInServer;

/** The stand-in server for each test class, the logon through the real screen, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected static StandInServer server;
	private static Activity front;
	protected static ActivityController<? extends Activity> frontController;
	private static final List<Intent> started = new ArrayList<>();
	/** the other users' bare sockets, closed when the test ends */
	protected static final List<Socket> sockets = new ArrayList<>();

	/** Each test starts with a fresh stand-in server; the game sounds play for 1 ms, as Robolectric plays only media it knows. */
	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
	}

	/** Connection, DataManager and the game managers are static: the next test starts as a new process, without this one's session. */
	@After
	public void endSession() throws Exception {
		for (Socket socket : sockets) {
			socket.close();
		}
		sockets.clear();
		server.close();
		EdenConnectionThread connection = ConnectionService.getConnection();
		connection.running = false;
		connection.close(false);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Connection")) {
				t.interrupt();
				t.join(5000);
			}
		}
		Field field = ConnectionService.class.getDeclaredField("connection");
		field.setAccessible(true);
		field.set(null, null);
		DataManager.instance = null;
		// the list page keeps its segment in statics as long as the process lives: each test starts as a new process
		for (String name : new String[] { "segment", "listIndex" }) {
			field = UserListFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, 0);
		}
		// the app's place in the fore- or background (MainApplication's activity callbacks)
		field = MainApplication.class.getDeclaredField("currentActivityHash");
		field.setAccessible(true);
		field.set(null, 0);
		field = MainApplication.class.getDeclaredField("skipNextParkConnection");
		field.setAccessible(true);
		field.set(null, false);
		for (Class<?> game : new Class<?>[] { KnobelGameManager.class, MauMauGame.class }) {
			field = game.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		front = null;
		frontController = null;
		started.clear();
	}

	/** Lets the app run (main looper, clock) until done or ms have passed. */
	protected static boolean waitFor(BooleanSupplier done, long ms) {
		for (long end = System.currentTimeMillis() + ms; ; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitUntil(BooleanSupplier done) {
		assertTrue("timed out", waitFor(done, 10000));
	}

	/** The next activity the app started (in order) within ms, or null. As on a device, reordering the front screen to the front starts none. */
	protected static Intent nextStarted(long ms) {
		return waitFor(() -> {
			int at = started.size();
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				started.add(at, i);
			}
			while (!started.isEmpty() && (started.get(0).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && front != null
					&& front.getClass().getName().equals(started.get(0).getComponent().getClassName())) {
				started.remove(0);
			}
			return !started.isEmpty();
		}, ms) ? started.remove(0) : null;
	}

	/** Creates, starts and resumes the activity an intent names, as the system does. */
	protected static Activity open(Intent intent) throws Exception {
		frontController = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		front = frontController.get();
		shadowOf(Looper.getMainLooper()).idle();
		return front;
	}

	/** The screen over the lobby closes and the system brings the lobby back (Robolectric left it resumed under that screen). */
	protected static MainDrawerActivity backToLobby(Activity over) {
		waitUntil(over::isFinishing);
		MainDrawerActivity main = DataManager.getInstance().mainDrawer;
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(main);
		system.callActivityOnResume(main);
		return main;
	}

	/** The user presses the home button: the system stops the front screen. */
	protected static void home() {
		frontController.pause().stop();
	}

	/** The user comes back to the app: the system starts and resumes the front screen again. */
	protected static void backToApp() {
		frontController.restart().resume();
	}

	protected static <T extends Activity> T nextScreen(Class<T> screen) throws Exception {
		Intent intent = nextStarted(10000);
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return screen.cast(open(intent));
	}

	/** What the launcher starts: the launcher activity of the manifest. */
	protected static Intent launchIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Empties the field and types the text key by key, with a user's pause after each key. */
	protected static void type(Activity screen, int id, String text) {
		TextView field = screen.findViewById(id);
		field.setText("");
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
			waitFor(() -> false, 20);
		}
	}

	/** Types the name, then the password into the field the name check shows. */
	protected static void enter(Activity logon, String name, String password) {
		type(logon, R.id.enterName, name);
		View field = logon.findViewById(R.id.enterPassword);
		waitUntil(() -> ConnectionService.getConnection().status == 3 && (password.isEmpty() || field.isShown()));
		type(logon, R.id.enterPassword, password);
	}

	protected static MainDrawerActivity logOn(String name, String password) throws Exception {
		Activity logon = open(launchIntent());
		enter(logon, name, password);
		logon.findViewById(R.id.buttonLogon).performClick();
		return nextScreen(MainDrawerActivity.class);
	}

	/** The texts a user sees in a view tree, as drawn (a password as dots); an empty field shows its hint. */
	protected static List<String> texts(View view, List<String> found) {
		if (view.getVisibility() == View.VISIBLE && (!view.isAttachedToWindow() || view.getGlobalVisibleRect(new Rect()))) {
			if (view instanceof TextView) {
				TextView t = (TextView) view;
				CharSequence s = t.getText().length() == 0 ? t.getHint()
						: t.getTransformationMethod() != null ? t.getTransformationMethod().getTransformation(t.getText(), t) : t.getText();
				if (s != null && s.length() > 0) {
					found.add(s.toString());
				}
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	protected static boolean shows(Activity screen, String text) {
		return find(screen.getWindow().getDecorView(), text) != null;
	}

	/** Clicks the shown view with that text, or the clickable row holding it. */
	protected static void clickText(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		assertNotNull("nothing shows " + text, view);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the list row that shows the text. */
	protected static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row, new ArrayList<>()).contains(text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		fail("no row " + text);
	}

	/** Another user on a bare socket, logged on (PacketSender's framing); online until the test ends. */
	protected static DataOutputStream bare(String name, String password) throws Exception {
		return bare(new Socket("chatserver.example", 6152), name, password);
	}

	/** Logs another user on over the socket (PacketSender's framing), which is closed when the test ends. */
	protected static DataOutputStream bare(Socket socket, String name, String password) throws Exception {
		// held: the collector closes an unreachable socket, and with the server's packets unread its last ones are lost
		sockets.add(socket);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeShort(0x4149);
		out.writeShort(10000);
		out.writeUTF(name);
		out.writeUTF(password);
		out.writeUTF("de");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1);
		return out;
	}

	/** Another user on a bare socket, logged on to a game service (sendServiceRequest2's framing); send(cmd, ints) sends more. */
	protected static DataOutputStream player(String name, String service) throws Exception {
		DataOutputStream out = bare(name, name + "1");
		for (int cmd : new int[] { 100, 110 }) {
			send(out, service, cmd);
		}
		return out;
	}

	protected static void send(DataOutputStream out, String service, int cmd, int... values) throws Exception {
		out.writeShort(0x4149);
		out.writeShort(26001);
		out.writeUTF(service);
		out.writeInt(cmd);
		out.writeInt(1);
		out.writeShort(values.length * 4);
		for (int v : values) {
			out.writeInt(v);
		}
		out.flush();
	}

	/** Another user on a bare socket (PacketSender's framing): logs on and sends one message of a kind; stays online. */
	protected static void sendAs(String name, String password, String to, int kind, String text) throws Exception {
		DataOutputStream out = bare(name, password);
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		out.writeShort(0x4149);
		out.writeShort(13005);
		out.writeInt(-1);
		out.writeUTF(to);
		out.writeInt(kind);
		out.writeInt(-1);
		out.writeInt(1);
		out.writeShort(b.length);
		out.write(b);
		out.flush();
	}
}
