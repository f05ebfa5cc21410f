/*
 * Waits until the map has a top padding, then follows every started activity to the last one. It
 * prints that screen's visible texts, and on the main screen its visible markers, then draws its
 * decor view into a bitmap. Native graphics mode gives the drawing real pixels.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as its host (not a test: run it with
 * `mvn test -Dtest=AppLauncher`). Prints the top screen's texts and the map's visible markers, and
 * writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		MainActivity main = Host.start();
		// A nonzero top padding, set from the toolbar height, means the layout has been measured.
		Host.idleUntil(() -> Host.map(main).getPadding()[1] > 0);
		Activity top = main;
		for (Activity a = Host.next(); a != null; a = Host.next()) {
			top = a;
		}
		System.out.println("Screen: " + top.getClass().getSimpleName() + " \"" + top.getTitle() + "\"");
		print(top.getWindow().getDecorView());
		if (top == main) {
			for (Marker m : Host.map(main).getMarkers()) {
				if (m.isVisible()) {
					System.out.println("marker: " + m.getTitle() + " " + m.getPosition());
				}
			}
		}
		View decor = top.getWindow().getDecorView();
		// The decor view must be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screen.png");
	}

	private static void print(View v) {
		// isShown is false under any hidden ancestor, so one check skips the whole hidden subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
