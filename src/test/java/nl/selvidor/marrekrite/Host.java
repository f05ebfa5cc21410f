package nl.selvidor.marrekrite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part for the tests and the launcher: starts each activity and service that the
 * app asks to start, as Android would, and runs the main looper while background tasks finish.
 */
class Host {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until done holds; fails after 20 seconds. */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	/** The user leaves the activity and comes back to it. */
	static void pauseAndResume(Activity activity) {
		controllers.get(activity).pause().resume();
	}

	/** Creates and resumes the activity that the app asked to start last, or null. */
	static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The service that the app started last. */
	static LocationService service;

	/** Creates and starts each service that the app asked to start. */
	static void startServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1).get();
		}
	}

	/** Starts the app from its launcher activity and returns the main screen with its map layers. */
	static MainActivity start() {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleUntil(splash::isFinishing);
		startServices();
		final MainActivity main = (MainActivity) next();
		idleUntil(() -> map(main) != null && map(main).getPolygons().size() == countAreas());
		return main;
	}

	private static int countAreas() {
		int n = 0;
		for (WinterrestArea a : C.winterrestarea) {
			n += a.type == WinterrestAreaType.AREA ? 1 : 0;
		}
		return n;
	}

	/** The menu button with this label, as the user finds it. */
	static MenuButton button(Activity activity, int labelId) {
		return (MenuButton) activity.getWindow().getDecorView().findViewWithTag(labelId);
	}

	/** Taps the menu buttons with these labels in turn. */
	static void tap(Activity activity, int... labels) {
		for (int label : labels) {
			button(activity, label).performClick();
		}
	}

	/** The map's marker with this title. */
	static Marker marker(MainActivity main, String title) {
		for (Marker m : map(main).getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	static GoogleMap map(MainActivity main) {
		return (GoogleMap) field(main, "map");
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts the app's static state back as a new process has it. */
	static void reset() throws ReflectiveOperationException {
		controllers.clear();
		service = null;
		C.context = null;
		C.mLogging = true;
		C.filter = C.LANDINGPOINT;
		C.landingpoints.clear();
		C.sellingpoints.clear();
		C.bicyclepoints.clear();
		C.walkingpoints.clear();
		C.dirtwaterpoints.clear();
		C.winterrestarea.clear();
		C.content.clear();
		C.mActivityStack.clear();
		C.logged_in = false;
		C.mRecordMyTracks = false;
		C.insideWinterrestarea = false;
		C.user_id = 0;
		Field data = C.settings.class.getDeclaredField("data");
		data.setAccessible(true);
		data.set(null, null);
	}
}
