package nl.selvidor.marrekrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
	@Test
	public void tappingAMarkerOpensItsDetailScreen() {
		MainActivity main = Host.start();
		Activity a = tap(main, "Heegermeer Boei");
		assertTrue(a instanceof LandingpointActivity);
		assertEquals("Midden op het meer|Soort: boei|Heegermeer Boei", texts(a, R.id.title, R.id.subtitle, R.id.landingpoint_number));
		a = tap(main, "Kano Joure");
		assertTrue(a instanceof SellingpointActivity);
		assertEquals("Kano Joure|Midstraat 20|8501 EF|Joure", texts(a, R.id.title, R.id.address, R.id.zipcode, R.id.city));
		a = tap(main, "Fietsknooppunt 42");
		assertTrue(a instanceof BicyclepointActivity);
		assertEquals("Fietsknooppunt 42", texts(a, R.id.title));
		a = tap(main, "Wandelknooppunt 8");
		assertTrue(a instanceof WalkingpointActivity);
		assertEquals("Wandelknooppunt 8", texts(a, R.id.title));
		a = tap(main, "Innamestation Lemmer");
		assertTrue(a instanceof DirtwaterpointActivity);
		assertEquals("Innamestation Lemmer|Nieuwe Kade 5|Lemmer|0514000002", texts(a, R.id.title, R.id.adres, R.id.plaats, R.id.telefoon));
		a = tap(main, "Winterrustgebied");
		assertTrue(a instanceof WebContentFrieslandActivity);
		assertEquals("Friesland", texts(a, R.id.title));
	}

	@Test
	public void theListButtonShowsTheSellingPointsSortedWithLetterSections() throws Exception {
		press(tap(Host.start(), "Fietsknooppunt 42"), "Verkooppunten");
		Activity a = Host.next();
		assertTrue(a instanceof SellingpointsActivity);
		ListView list = (ListView) a.findViewById(R.id.list);
		// isFastScrollEnabled() also wants a list of four screens or more, so ask the scroller.
		Field scroller = AbsListView.class.getDeclaredField("mFastScroll");
		scroller.setAccessible(true);
		assertTrue((Boolean) Host.field(scroller.get(list), "mEnabled"));
		ArrayAdapterItem adapter = (ArrayAdapterItem) list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).name);
		}
		assertEquals("[Botenhuis Sneek, Jachthaven Heeg, Kano Joure, Kiosk Balk, Watersport Grou]", names.toString());
		assertEquals("[B, J, K, W]", Arrays.toString(adapter.getSections()));
		list.performItemClick(null, 2, 2);
		a = Host.next();
		assertTrue(a instanceof SellingpointActivity);
		assertEquals("Kano Joure|Midstraat 20", texts(a, R.id.title, R.id.address));
	}

	@Test
	public void infoPagesShowTheirContentFollowLinksAndCloseOnBack() {
		MainActivity main = Host.start();
		WebContentActivity page = (WebContentActivity) open(main, R.string.menu_aanlegplaatsen, R.string.submenu_marboei_info);
		assertEquals("Marboei", texts(page, R.id.title));
		assertTrue(shadowOf(page.webview).getLastLoadDataWithBaseURL().data.contains("Een marboei is een ligplaats"));
		WebViewClient client = shadowOf(page.webview).getWebViewClient();
		client.shouldOverrideUrlLoading(page.webview, "app://content/info_fiets");
		WebContentActivity next = (WebContentActivity) Host.next();
		assertEquals("Fietsen en wandelen", texts(next, R.id.title));
		client.shouldOverrideUrlLoading(page.webview, "https://www.example.org/");
		Intent viewer = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("https://www.example.org/", viewer.getDataString());
		int depth = C.mActivityStack.size();
		press(next, "Terug");
		assertTrue(next.isFinishing());
		assertEquals(depth - 1, C.mActivityStack.size());
	}

	@Test
	public void winterRestAreasAreDrawnExplainedAndTakeDisturbanceReports() throws Exception {
		MainActivity main = Host.start();
		assertEquals(1, Host.map(main).getPolygons().size());
		LatLng duck = Host.marker(main, "Winterrustgebied").getPosition();
		assertEquals(52.936, duck.latitude, 1e-9);
		assertEquals(5.572, duck.longitude, 1e-9);
		WebContentFrieslandActivity frl = (WebContentFrieslandActivity) open(main, R.string.menu_winterrustgebieden, R.string.submenu_rust_info);
		assertEquals("Friesland", texts(frl, R.id.title));
		assertNotNull(((ImageView) frl.findViewById(R.id.header_image)).getDrawable());
		// Pages not loaded yet are loaded from the kept data.
		C.content.clear();
		assertTrue(open(main, R.string.submenu_rust_info) instanceof WebContentFrieslandActivity);
		assertTrue(open(main, R.string.submenu_rust_melding) instanceof ReportDisturbanceActivity);
		shadowOf(frl.webview).getWebViewClient().shouldOverrideUrlLoading(frl.webview, "app://disturbance");
		Activity form = Host.next();
		assertTrue(form instanceof ReportDisturbanceActivity);
		assertTrue(send(form, 9, "Boot in rustgebied").contains("\"message\":\"Boot in rustgebied\""));
		assertEquals("Uw melding is verstuurd.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void damageIsReportedFromTheMoreMenu() throws Exception {
		Activity form = open(Host.start(), R.string.menu_meer, R.string.submenu_schademelden);
		assertTrue(form instanceof SchadeMeldenActivity);
		assertEquals("Schade melden", texts(form, R.id.title));
		assertTrue(send(form, 5, "Steiger kapot").contains("\"message\":\"Steiger kapot\""));
	}

	/** Taps the menu buttons with these labels in turn and returns the screen the app opened. */
	private static Activity open(Activity a, int... labels) {
		Host.tap(a, labels);
		return Host.next();
	}

	private static Activity tap(MainActivity main, String title) {
		assertTrue(Host.map(main).clickMarker(Host.marker(main, title)));
		return Host.next();
	}

	private static void press(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** Types a report, taps send, waits until the form closes; returns what the server got last. */
	private static String send(Activity form, int cmd, String message) throws Exception {
		((EditText) form.findViewById(R.id.report)).setText(message);
		form.findViewById(R.id.send).performClick();
		Host.idleUntil(form::isFinishing);
		List<String> got = received(cmd);
		return got.get(got.size() - 1);
	}
}
