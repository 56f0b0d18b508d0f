/*
 * Shoots the screens of one run: logs on as the given user, then follows each started activity,
 * saving every screen as a numbered PNG and printing its texts.
 */
package de.jaltavik.mobile.android.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the stand-in server, then the app as a device starts it, logged on with -Dname and
 * -Dpassword (default: the guest gast). Each screen reached goes to target/screens/ as PNG, its texts to stdout.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestSupport {

	@Test
	public void start() throws Exception {
		// Screens of an earlier run are removed so the folder holds only this run.
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Activity screen = open(launchIntent());
		enter(screen, System.getProperty("name", "gast"), System.getProperty("password", ""));
		show(screen, 1);
		screen.findViewById(R.id.buttonLogon).performClick();
		int n = 2;
		// The first screen after logon gets the longer wait, later ones a shorter one; null ends
		// the run.
		for (Intent next; (next = nextStarted(n == 2 ? 10000 : 3000)) != null; n++) {
			show(screen = open(next), n);
		}
		// No screen followed the logon, so the logon screen is shot again as screen 2 to show the
		// outcome, such as an error.
		if (n == 2) {
			show(screen, n);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		// Pending main-looper work runs first so the layout and posted updates are drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- " + file + "\n" + String.join("\n", texts(root, new ArrayList<>())));
	}
}
