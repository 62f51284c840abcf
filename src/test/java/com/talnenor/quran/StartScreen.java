/*
 * Starts TrackServer, then opens the named activity through ScreenHost. It prints each adapter row
 * as its position from 1, title, track type and URI, then draws the decor view into a bitmap and
 * saves it as a PNG.
 */
package com.talnenor.quran;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.talnenor.quran.stubs.TrackServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the screen named by -Dscreen under Robolectric with the app's real
 * services and the stubs/ track server, lets it load its playlist, prints its title and rows and
 * writes a PNG of its window to target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("screen", "Audio74952");
		TrackServer.start();
		ScreenHost host = new ScreenHost();
		// The name must be a class in com.talnenor.quran that extends Activity; otherwise this
		// throws ClassNotFoundException or ClassCastException.
		Activity screen = host.start(Class.forName("com.talnenor.quran." + name).asSubclass(Activity.class));
		System.out.println("Screen: " + screen.getTitle());
		TextView title = (TextView) screen.findViewById(R.id.track_title);
		System.out.println("Now playing: " + (title != null ? title.getText() : ""));
		ListView list = ((ListView) screen.findViewById(android.R.id.list));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AudioItem item = (AudioItem) list.getAdapter().getItem(i);
			System.out.println("  " + (i + 1) + ". " + item.getTitle() + " (" + item.getTrackType() + ") " + item.getUri());
		}
		View window = screen.getWindow().getDecorView();
		// Width and height are raised to at least 1 because createBitmap rejects zero sizes, which
		// a window that was never laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist,
		// or FileOutputStream throws.
		File png = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window: " + png.getPath());
	}
}
