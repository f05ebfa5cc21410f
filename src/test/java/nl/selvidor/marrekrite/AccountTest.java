package nl.selvidor.marrekrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTest {
	/**
	 * Reads the private toolbar's buttons by reflection. Here index 1 is the record button and
	 * index 2 the account button.
	 */
	private static ImageView toolbarButton(MainActivity main, int index) {
		return ((ImageView[]) Host.field(Host.field(main, "toolbar"), "buttons"))[index];
	}

	private static WebContentActivity open(ImageView button) {
		button.performClick();
		return (WebContentActivity) Host.next();
	}

	private static WebContentActivity link(WebContentActivity page, String url) {
		shadowOf(page.webview).getWebViewClient().shouldOverrideUrlLoading(page.webview, url);
		return (WebContentActivity) Host.next();
	}

	/**
	 * The password goes into both password fields. The result is the latest alert dialog's title,
	 * or null if none has been shown since the last reset.
	 */
	private static String submit(WebContentActivity page, String action, String username, String password) {
		((WebContentActivity.MyJavaScriptInterface) shadowOf(page.webview).getJavascriptInterface("marrekrite"))
				.submit(action, "{\"username\":\"" + username + "\",\"password\":\"" + password + "\",\"password2\":\""
						+ password + "\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Registers and logs in a new user through the account pages; returns the name. */
	private static String registerAndLogin(MainActivity main) {
		// nanoTime keeps the name new on each call, as the backend's state lasts the whole run.
		String name = "anna" + System.nanoTime();
		WebContentActivity account = open(toolbarButton(main, 2));
		assertEquals("Registreren gelukt", submit(link(account, "app://content/register"), "app://content/register", name, "geheim"));
		WebContentActivity login = link(account, "app://content/login");
		assertEquals("Inloggen is mislukt", submit(login, "app://content/login", name, "fout"));
		assertFalse(C.logged_in);
		// Clears the failure dialog, so the null below means the successful login showed no
		// dialog.
		ShadowAlertDialog.reset();
		assertNull(submit(login, "app://content/login", name, "geheim"));
		// A successful login also closes the account page beneath the login page.
		assertTrue(C.logged_in && login.isFinishing() && account.isFinishing());
		return name;
	}

	@Test
	public void accountRegistersLogsInAgainAtTheNextStartThenLogsOutForGood() throws Exception {
		MainActivity main = Host.start();
		String name = registerAndLogin(main);
		WebContentActivity forgotten = link(open(toolbarButton(main, 2)), "app://content/password-forgotten");
		assertEquals("Wachtwoord vergeten", submit(forgotten, "app://content/password-forgotten", name, ""));

		// The stored credentials log in again when the app next starts.
		Host.reset();
		// The Application's onCreate runs again after reset, as at a new process start.
		Host.app().onCreate();
		main = Host.start();
		assertTrue(C.logged_in);
		// The last form for command 11 must carry this name, so the new start logged in with the
		// kept credentials.
		assertTrue(received(11).get(received(11).size() - 1).contains("\"username\":\"" + name + "\""));
		assertEquals(R.drawable.icon_account_b, icon(toolbarButton(main, 2)));

		// Logging out from the account page opened on this start; the next start stays logged out.
		WebContentActivity account = open(toolbarButton(main, 2));
		shadowOf(account.webview).getWebViewClient().shouldOverrideUrlLoading(account.webview, "app://content/logout");
		assertFalse(C.logged_in);
		Host.pauseAndResume(main);
		assertEquals(R.drawable.icon_account, icon(toolbarButton(main, 2)));
		// This is the command 11 count before the restart; the same count after it shows that no
		// login was sent.
		int logins = received(11).size();
		Host.reset();
		Host.app().onCreate();
		Host.start();
		assertFalse(C.logged_in);
		assertEquals(logins, received(11).size());
	}

	@Test
	public void registeringOrAskingForAPasswordWithoutAConnectionShowsAnError() {
		MainActivity main = Host.start();
		WebContentActivity account = open(toolbarButton(main, 2));
		// The connection is removed only after the account page has opened, so only the
		// submissions run offline.
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Fout bij bij het registreren", submit(link(account, "app://content/register"), "app://content/register", "bert", "geheim"));
		assertEquals("Fout", submit(link(account, "app://content/password-forgotten"), "app://content/password-forgotten", "bert", ""));
	}

	@Test
	public void recordingNeedsAnAccountThenRecordsAndUploadsTheRoute() throws Exception {
		MainActivity main = Host.start();
		ImageView record = toolbarButton(main, 1);
		WebContentActivity page = open(record);
		assertEquals(C.content.get("route_opslaan").title, ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertFalse(C.mRecordMyTracks);
		registerAndLogin(main);

		// Once logged in, the same button switches recording on, saves "recording" as "1" and
		// posts the tracking notification.
		record.performClick();
		assertTrue(C.mRecordMyTracks);
		assertEquals("1", C.settings.get("recording"));
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(C.NOTIFICATION_TRACKING));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.05);
		fix.setLongitude(5.76);
		// The fix is stamped ten minutes ahead, so it is far newer than any fix the service may
		// hold.
		fix.setTime(System.currentTimeMillis() + 600000);
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Host.idleUntil(() -> got(10).contains("5.76,53.05"));
		assertTrue(got(10).contains(",2]"));

		// Recording stays on at the next start.
		Host.reset();
		Host.app().onCreate();
		assertTrue(C.mRecordMyTracks);
	}

	/** Everything the server stand-in received for a command, as one text. */
	private static String got(int cmd) {
		try {
			return received(cmd).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void serverSettingsReachTheAppAndTheService() throws Exception {
		// The edited copy makes the backend send minimum 45 instead of 30. The finally block puts
		// the original bytes back for later tests.
		byte[] settings = Files.readAllBytes(backend("data/settings.json"));
		Files.write(backend("data/settings.json"), new String(settings).replace("\"minimum\":30", "\"minimum\":45").getBytes());
		try {
			MainActivity main = Host.start();
			// The init answer sets the values and the boat's number; a login hands them to the service.
			Host.idleUntil(() -> C.tracking_locations_minimum == 45 && "tel:0581000000".equals(C.TEL_DRAINTANKBOAT));
			registerAndLogin(main);
			Host.idleUntil(() -> (Integer) Host.field(Host.service, "tracking_locations_minimum") == 45);
			LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
			// The first GPS request's interval is the minimum value, unchanged.
			assertEquals(45, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		} finally {
			Files.write(backend("data/settings.json"), settings);
		}
	}

	@Test
	public void logsAndCrashesReachTheServer() throws Exception {
		C.log("hallo server");
		// The crash is left to the default uncaught exception handler; the wait below expects its
		// report at the backend.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("kapot");
		});
		crash.start();
		crash.join();
		Host.idleUntil(() -> {
			String log = got(0);
			// Each text only needs to appear somewhere in command 0's log, so the log line and the
			// crash report may arrive in any order.
			return log.contains("\"message\":\"hallo server\",") && log.contains("kapot") && log.contains("\"mail\":\"1\"");
		});
	}

	@Test
	public void resumingWithoutAConnectionWarnsOnce() {
		MainActivity main = Host.start();
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The first resume without a connection shows the dialog; after clearing it, a second
		// resume shows none.
		Host.pauseAndResume(main);
		assertEquals("Geen internet verbinding", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.reset();
		Host.pauseAndResume(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsSurviveAReloadAndAnUnreadableFileGivesDefaults() throws Exception {
		C.settings.put("k", "v");
		// Reset drops the loaded settings, so the next read loads them from the file. C.context is
		// set again because reset cleared it.
		Host.reset();
		C.context = Host.app();
		assertEquals("v", C.settings.get("k"));
		// This text cannot be read as settings, so loading gives an empty store and get falls back
		// to its default.
		Files.write(new File(Host.app().getCacheDir(), C.SETTINGS).toPath(), "kapot".getBytes());
		Host.reset();
		C.context = Host.app();
		assertEquals("d", C.settings.get("k", "d"));
	}

	@Test
	public void updateSettingsStopsAtTheFirstMissingKey() throws Exception {
		C.tracking_locations_minimum = 30;
		C.tracking_locations_meters = 20;
		// The android section has no minimum. maximum, which comes before it, is taken, but
		// meters, though present after it, keeps 20.
		C.updateSettings(new JSONObject("{\"settings\":{\"general\":{\"logging\":false},"
				+ "\"android\":{\"maximum\":7,\"priority\":100,\"meters\":50}}}"));
		assertFalse(C.mLogging);
		assertEquals(7, C.tracking_locations_maximum);
		assertEquals(30, C.tracking_locations_minimum);
		assertEquals(20, C.tracking_locations_meters);
	}
}
