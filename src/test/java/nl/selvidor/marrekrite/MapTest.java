/*
 * Drives the main map and LocationService with the backend's fixture data. Menu taps toggle marker
 * visibility, facility filters narrow the landing points and the dirty-water boat's position is
 * fetched again after its file changes. Own fixes move a marker and the camera, and winter-rest
 * borders raise notification 2. Fixes go through Robolectric's location manager, each a minute
 * after the last, and the looper is idled so listeners have handled them.
 */
package nl.selvidor.marrekrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.junit.Test;

public class MapTest extends AppTest {
	/**
	 * Clock for fixes: it starts at 1000000 ms and grows by 60000 per fix, so each fix is newer
	 * than the one before.
	 */
	private long time = 1000000;

	@Test
	public void mainMapShowsToolbarFrieslandPaddingAndSubmenus() {
		MainActivity main = Host.start();
		ToolbarView bar = (ToolbarView) Host.field(main, "toolbar");
		ArrayList<View> found = new ArrayList<View>();
		bar.findViewsWithText(found, "Route", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.get(0).isShown());
		camera(main, 53.1576452, 5.6365209, 10);
		Host.idleUntil(() -> Host.map(main).getPadding()[1] > 0);
		// getPadding index 1 is the top padding, which equals the toolbar height.
		assertEquals(bar.getHeight(), Host.map(main).getPadding()[1]);
		MenuButton b = Host.button(main, R.string.menu_aanlegplaatsen);
		b.performClick();
		assertTrue(b.submenu.isShown());
		b.performClick();
		assertFalse(b.submenu.isShown());
	}

	@Test
	public void landingPointsSwitchOffAndFacilitiesNarrowThem() {
		MainActivity main = Host.start();
		// The first tap opens the landing-points menu and the second hides all landing points.
		// Tapping that submenu again shows all six.
		Host.tap(main, R.string.menu_aanlegplaatsen, R.string.submenu_aanlegplaatsen);
		assertEquals(set(), landing(main));
		Host.tap(main, R.string.submenu_aanlegplaatsen);
		assertEquals(6, landing(main).size());
		// With container and camping both on, only the points that have both remain.
		Host.tap(main, R.string.submenu_container, R.string.submenu_kamperen);
		assertEquals(set("Sneekermeer Noord", "Pikmeer Eiland"), landing(main));
	}

	@Test
	public void eachFacilityFilterTestsItsOwnFieldAndFiltersCombineWithAnd() {
		MainActivity main = Host.start();
		// Filter trace: marboei alone leaves Heegermeer Boei, and marboei off with vanboord on
		// leaves three. Adding container drops Tjeukemeer Zuid. vanboord off leaves container
		// alone, three again. Container off with kamperen on gives its own three.
		Host.tap(main, R.string.menu_aanlegplaatsen, R.string.submenu_marboei);
		assertEquals(set("Heegermeer Boei"), landing(main));
		Host.tap(main, R.string.submenu_marboei, R.string.submenu_vanboord);
		assertEquals(set("Sneekermeer Noord", "Tjeukemeer Zuid", "Fluessen West"), landing(main));
		Host.tap(main, R.string.submenu_container);
		assertEquals(set("Sneekermeer Noord", "Fluessen West"), landing(main));
		Host.tap(main, R.string.submenu_vanboord);
		assertEquals(set("Sneekermeer Noord", "Fluessen West", "Pikmeer Eiland"), landing(main));
		Host.tap(main, R.string.submenu_container, R.string.submenu_kamperen);
		assertEquals(set("Sneekermeer Noord", "Bergumermeer", "Pikmeer Eiland"), landing(main));
	}

	@Test
	public void junctionButtonsShowAndHideTheirMarkers() {
		MainActivity main = Host.start();
		String[] bikes = { "Fietsknooppunt 42", "Fietsknooppunt 17" };
		String[] walks = { "Wandelknooppunt 8", "Wandelknooppunt 23" };
		assertEquals(0, count(main, bikes) + count(main, walks));
		Host.tap(main, R.string.menu_knooppunten, R.string.submenu_fietsknooppunt);
		assertEquals(2, count(main, bikes));
		assertEquals(0, count(main, walks));
		Host.tap(main, R.string.submenu_wandelknooppunt);
		assertEquals(2, count(main, walks));
		Host.tap(main, R.string.submenu_fietsknooppunt, R.string.submenu_wandelknooppunt);
		assertEquals(0, count(main, bikes) + count(main, walks));
	}

	@Test
	public void dirtyWaterBoatIsFollowedCalledAndItsStationsShown() throws Exception {
		MainActivity main = Host.start();
		// data/3.json holds the boat's position. Its bytes are restored in finally for later
		// tests.
		Path boat = backend("data/3.json");
		byte[] original = Files.readAllBytes(boat);
		try {
			Host.tap(main, R.string.menu_vuilwaterboot, R.string.submenu_vuilwater_locatie);
			Marker m = Host.marker(main, "Vuilwaterboot");
			// The boat marker exists but stays hidden until a position has been fetched.
			assertFalse(m.isVisible());
			// Runs the looper's tasks due within one second, then waits for the fetched position.
			later(1000);
			Host.idleUntil(m::isVisible);
			assertEquals(new LatLng(53.015, 5.71), m.getPosition());
			camera(main, 53.015, 5.71, 15);
			// A new position in the file shows up on the next fetch, and the camera follows.
			Files.write(boat, "{\"lat\":53.1,\"lon\":5.8}".getBytes());
			later(1000);
			Host.idleUntil(() -> m.getPosition().latitude == 53.1);
			camera(main, 53.1, 5.8, 15);
			Host.tap(main, R.string.submenu_vuilwater_locatie);
			assertFalse(m.isVisible());
		} finally {
			Files.write(boat, original);
		}
		// The call button's intent uses this number, which comes with the settings answer.
		Host.idleUntil(() -> "tel:0581000000".equals(C.TEL_DRAINTANKBOAT));
		Host.tap(main, R.string.submenu_vuilwater_aanroepen);
		Intent dial = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0581000000", dial.getDataString());
		String[] stations = { "Innamestation Sneek", "Innamestation Lemmer", "Innamestation Grou", "Steiger Woudsend" };
		Host.tap(main, R.string.submenu_vuilwater_innamestations);
		// Steiger Woudsend takes neither dirty nor bilge water: it gets no marker.
		assertEquals(3, count(main, stations));
		Host.tap(main, R.string.submenu_vuilwater_innamestations);
		assertEquals(0, count(main, stations));
	}

	@Test
	public void sellingPointsButtonShowsAndHidesThem() {
		MainActivity main = Host.start();
		String[] shops = { "Watersport Grou", "Botenhuis Sneek", "Jachthaven Heeg", "Kiosk Balk", "Kano Joure" };
		Host.tap(main, R.string.menu_wimpel, R.string.submenu_verkoop_punten);
		assertEquals(5, count(main, shops));
		Host.tap(main, R.string.submenu_verkoop_punten);
		assertEquals(0, count(main, shops));
	}

	@Test
	public void ownLocationMovesTheMarkerAndTheFollowMeButtonMovesTheCamera() {
		MainActivity main = Host.start();
		Marker me = Host.marker(main, "Eigen positie");
		fix(53.00, 5.70);
		assertTrue(me.isVisible());
		assertEquals(new LatLng(53.00, 5.70), me.getPosition());
		// The first fix places the marker and centres the camera on it at zoom 15.
		camera(main, 53.00, 5.70, 15);
		fix(53.01, 5.70);
		assertEquals(new LatLng(53.01, 5.70), me.getPosition());
		// Later fixes move only the marker; the camera stays put until follow-me is on.
		camera(main, 53.00, 5.70, 15);
		// The first click turns following on, so the next fix moves the camera.
		followMe(main).performClick();
		fix(53.02, 5.70);
		camera(main, 53.02, 5.70, 15);
		// The second click turns following off, and the camera stays at 53.02.
		followMe(main).performClick();
		fix(53.03, 5.70);
		camera(main, 53.02, 5.70, 15);
	}

	@Test
	public void aFixInsideTheBorderRaisesTheWinterRestAlert() {
		Host.start();
		// 53.20, 5.90 lies outside the fixture's border, while 52.94, 5.58 lies inside it.
		fix(53.20, 5.90);
		assertNull(notes().getNotification(2));
		fix(52.94, 5.58);
		assertEquals("Winterrustgebied", shadowOf(notes().getNotification(2)).getContentTitle());
	}

	@Test
	public void aStoppedServiceGetsNoFixesBroadcastsOrTimedUploads() {
		LocationService s = service();
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		s.onDestroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(Host.app()).getReceiversForIntent(new Intent(LocationService.BROADCAST_ACTION_SRV)).isEmpty());
		Timer timer = (Timer) Host.field(s, "mTimer");
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so this shows that
		// onDestroy cancelled mTimer.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 3600000));
	}

	@Test
	public void isBetterLocationWeighsTimeAccuracyAndProvider() {
		// Offsets are in ms from the current GPS fix, which has accuracy 50. With no current fix,
		// the new one wins. Over two minutes newer wins even at 900; over two minutes older loses
		// even at 1. One second older wins only when more accurate, at 40. One second newer wins
		// at 50 and at 250, which is 200 worse, but not at 251. A newer network fix at 100 loses.
		LocationService.MyLocationListener l = (LocationService.MyLocationListener) Host.field(service(), "mLocationListener");
		Location cur = loc("gps", 0, 50);
		assertTrue(l.isBetterLocation(cur, null));
		assertTrue(l.isBetterLocation(loc("gps", 120001, 900), cur));
		assertFalse(l.isBetterLocation(loc("gps", -120001, 1), cur));
		assertTrue(l.isBetterLocation(loc("gps", -1000, 40), cur));
		assertTrue(l.isBetterLocation(loc("gps", 1000, 50), cur));
		assertFalse(l.isBetterLocation(loc("gps", -1000, 50), cur));
		assertTrue(l.isBetterLocation(loc("gps", 1000, 250), cur));
		assertFalse(l.isBetterLocation(loc("gps", 1000, 251), cur));
		assertFalse(l.isBetterLocation(loc("network", 1000, 100), cur));
	}

	@Test
	public void onlyEnteringABorderRaisesTheAlert() {
		service();
		// Two test squares, area with type 0 and border with type 1; only the border raises the
		// alert.
		C.winterrestarea.add(new WinterrestArea("area", 0, square(52.0, 5.0)));
		C.winterrestarea.add(new WinterrestArea("border", 1, square(52.5, 5.0)));
		fix(52.0, 5.0);
		assertNull(notes().getNotification(2));
		fix(52.5, 5.0);
		assertNotNull(notes().getNotification(2));
		((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After the notification is cleared, a move that stays inside the square is no entry, so
		// nothing is raised.
		fix(52.501, 5.0);
		assertNull(notes().getNotification(2));
		fix(53.0, 5.0);
		// Leaving and coming back counts as a new entry and raises the alert again.
		fix(52.5, 5.0);
		assertNotNull(notes().getNotification(2));
	}

	private static Set<String> set(String... titles) {
		return new TreeSet<String>(Arrays.asList(titles));
	}

	/**
	 * Landing point names that have a visible marker; visible markers of other kinds are left out.
	 */
	private static Set<String> landing(MainActivity main) {
		Set<String> s = new TreeSet<String>();
		for (Landingpoint p : C.landingpoints) {
			s.add(p.name);
		}
		s.retainAll(shown(main));
		return s;
	}

	private static Set<String> shown(MainActivity main) {
		Set<String> s = new TreeSet<String>();
		for (Marker m : Host.map(main).getMarkers()) {
			if (m.isVisible()) {
				s.add(m.getTitle());
			}
		}
		return s;
	}

	private static int count(MainActivity main, String... titles) {
		Set<String> s = shown(main);
		s.retainAll(Arrays.asList(titles));
		return s.size();
	}

	private static void camera(MainActivity main, double lat, double lon, float zoom) {
		CameraPosition c = Host.map(main).getCameraPosition();
		assertEquals(new LatLng(lat, lon), c.target);
		assertEquals(zoom, c.zoom, 0);
	}

	private static void later(long ms) {
		// idleFor moves the looper clock forward and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static View followMe(MainActivity main) {
		ToolbarView bar = (ToolbarView) Host.field(main, "toolbar");
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.icon_my_location) {
				return v;
			}
		}
		return null;
	}

	private static LocationService service() {
		// Starts LocationService without any activity and returns the instance Host built.
		Host.app().startService(new Intent(Host.app(), LocationService.class));
		Host.startServices();
		return Host.service;
	}

	private static Location loc(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(1000000 + time);
		l.setAccuracy(accuracy);
		return l;
	}

	private void fix(double lat, double lon) {
		time += 60000;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(time);
		// Elapsed realtime follows the same clock: milliseconds times 1000000 give nanoseconds.
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PolygonOptions square(double lat, double lon) {
		// A square 0.02 degrees wide around the point, so 52.501 stays inside the square around
		// 52.5.
		return new PolygonOptions().addAll(Arrays.asList(new LatLng(lat - .01, lon - .01), new LatLng(lat - .01, lon + .01),
				new LatLng(lat + .01, lon + .01), new LatLng(lat + .01, lon - .01)));
	}

	private static org.robolectric.shadows.ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
