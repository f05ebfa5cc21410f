package nl.selvidor.marrekrite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: each test starts as a new process of the app, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@After
	public void resetApp() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Host.reset();
	}

	/** Path of a file in the server stand-in's data or state folder. */
	static Path backend(String name) {
		return BackendListener.DIR.resolve(name);
	}

	/** The forms the server stand-in received for a command, one JSON text each. */
	static List<String> received(int cmd) throws Exception {
		Path p = backend("state/cmd" + cmd + ".jsonl");
		return Files.exists(p) ? Files.readAllLines(p) : new ArrayList<String>();
	}
}
