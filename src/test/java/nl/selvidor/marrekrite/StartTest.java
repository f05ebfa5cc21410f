package nl.selvidor.marrekrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.model.Marker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void splashFetchesKeepsAndLoadsTheDataThenOpensTheMap() {
		MainActivity main = Host.start();
		assertEquals(6, C.landingpoints.size());
		assertNotNull(C.settings.get(C.URL_LANDINGPOINTS));
		assertTrue(C.content.containsKey("info_marboei"));
		int visible = 0;
		for (Marker m : Host.map(main).getMarkers()) {
			visible += m.isVisible() ? 1 : 0;
		}
		// The landing points and the winter rest area's duck.
		assertEquals(6 + 1, visible);
	}

	@Test
	public void withoutAConnectionTheDataKeptLastTimeIsUsed() throws Exception {
		Host.start();
		Host.reset();
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.app().onCreate();
		Host.start();
		assertEquals(6, C.landingpoints.size());
		assertEquals(2, C.winterrestarea.size());
	}

	@Test
	public void lettersSplitBetweenTwoReadsStayWhole() throws Exception {
		Path content = backend("data/4.json");
		byte[] original = Files.readAllBytes(content);
		String page = "\u20ac".repeat(20000);
		try {
			Files.write(content, ("{\"lang\":[\"Lang\",\"" + page + "\"]}").getBytes(StandardCharsets.UTF_8));
			Host.start();
			assertTrue("the page came back changed", page.equals(C.content.get("lang").contents));
		} finally {
			Files.write(content, original);
		}
	}
}
