/*
 * Feeds small hand-written JSON through DataLoader.loadSavedData and checks the lists it fills in
 * C. It then checks how ArrayAdapterItem sorts selling points and builds their letter sections.
 */
package nl.selvidor.marrekrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DataRulesTest extends AppTest {
	@Test
	public void landingRecordsWithoutOrWithABadLatitudeAreSkipped() {
		// B lacks lat and C has a non-numeric one. Both are dropped, and A and D keep their order.
		load(C.URL_LANDINGPOINTS, "[" + landing("A", "\"lat\":\"53.1\",") + "," + landing("B", "") + ","
				+ landing("C", "\"lat\":\"noord\",") + "," + landing("D", "\"lat\":\"52.9\",") + "]");
		assertEquals(2, C.landingpoints.size());
		assertEquals("A", C.landingpoints.get(0).name);
		assertEquals("D", C.landingpoints.get(1).name);
	}

	@Test
	public void onlyJunctionTypeTextThreeIsABicyclePoint() {
		// Type "3" as text makes a bicycle point. Type "2" and numeric 3 both go to walkingpoints,
		// with numeric 3 second.
		load(C.URL_BICYCLEPOINTS, "[{\"type\":\"3\",\"name\":\"1\",\"lat\":\"53\",\"lon\":\"5\"},"
				+ "{\"type\":\"2\",\"name\":\"2\",\"lat\":\"53\",\"lon\":\"5\"},{\"type\":3,\"name\":\"3\",\"lat\":\"53\",\"lon\":\"5\"}]");
		assertEquals(1, C.bicyclepoints.size());
		assertEquals("1", C.bicyclepoints.get(0).name);
		assertEquals(2, C.walkingpoints.size());
		assertEquals("3", C.walkingpoints.get(1).name);
	}

	@Test
	public void dirtWaterPointsWithoutAServiceAreLeftOut() {
		// Yes is matched regardless of case, so "JA" and "Ja" both count. A, with two "nee", is
		// dropped.
		load(C.URL_DIRTWATERPOINTS, "[" + dirt("A", "nee", "nee") + "," + dirt("B", "JA", "nee") + "," + dirt("C", "nee", "Ja") + "]");
		assertEquals(2, C.dirtwaterpoints.size());
		Dirtwaterpoint b = C.dirtwaterpoints.get(0);
		assertEquals("B", b.name);
		assertTrue(b.vuilwater && !b.bilge);
		assertTrue(C.dirtwaterpoints.get(1).bilge);
	}

	@Test
	public void areaOutlinesTurnLonLatAroundAndTypeZeroIsAnArea() {
		// A leading 0 gives AREA; the second record, starting with 2, becomes BORDER.
		load(C.URL_WINTERREST, "[[0,1,\"Rust\",[[5.5,52.9],[5.6,52.95]]],[2,2,\"Grens\",[[5.4,52.8]]]]");
		WinterrestArea area = C.winterrestarea.get(0);
		assertEquals("Rust", area.name);
		assertEquals(WinterrestAreaType.AREA, area.type);
		// Pairs are [lon, lat], so [5.5,52.9] becomes LatLng(52.9, 5.5).
		assertEquals(Arrays.asList(new LatLng(52.9, 5.5), new LatLng(52.95, 5.6)), area.polygon.getPoints());
		assertEquals(WinterrestAreaType.BORDER, C.winterrestarea.get(1).type);
	}

	@Test
	public void sellingPointsAreSortedIntoLetterSections() {
		List<Sellingpoint> points = new ArrayList<Sellingpoint>();
		// The order ignores case: the empty name comes first, anker before Appel, and Zeil last.
		for (String name : new String[] { "boot", "Appel", "", "anker", "Zeil", "brug" }) {
			points.add(new Sellingpoint(name, new LatLng(53, 5), "", "", ""));
		}
		ArrayAdapterItem adapter = new ArrayAdapterItem(Host.app(), R.layout.row_sellingpoint, points);
		List<String> names = new ArrayList<String>();
		for (Sellingpoint p : points) {
			names.add(p.name);
		}
		// The adapter sorted the given list in place, so points itself is checked.
		assertEquals(Arrays.asList("", "anker", "Appel", "boot", "brug", "Zeil"), names);
		// Sections are upper-case first letters without repeats; the empty name adds none.
		assertEquals("[A, B, Z]", Arrays.toString(adapter.getSections()));
		assertEquals(0, adapter.getSectionForPosition(0));
		// Section starts are A at anker (0), B at boot (3) and Z at Zeil (5).
		int[] first = { 0, 3, 5 };
		for (int s = 0; s < 3; s++) {
			assertEquals(first[s], adapter.getPositionForSection(s));
			assertEquals(s, adapter.getSectionForPosition(first[s]));
		}
		// brug, at 4, falls in B like boot.
		assertEquals(1, adapter.getSectionForPosition(4));
	}

	/** Keeps one data set as the start would and loads the kept data. */
	private static void load(String url, String json) {
		// The JSON is kept under the url key in C.settings, where SplashActivity stores fetched
		// answers.
		C.settings.put(url, json);
		assertTrue(DataLoader.loadSavedData());
	}

	private static String landing(String name, String lat) {
		return "{\"name\":\"" + name + "\"," + lat + "\"lon\":\"5.7\",\"data\":{\"walverbinding\":\"ja\",\"container\":\"nee\","
				+ "\"camperen\":\"nee\",\"soort\":\"steiger\",\"fietsknooppunt\":\"nee\",\"locatie\":\"x\"}}";
	}

	private static String dirt(String name, String vuilwater, String bilge) {
		return "{\"name\":\"" + name + "\",\"lat\":\"53\",\"lon\":\"5.6\",\"data\":{\"adres\":\"a\",\"plaats\":\"p\",\"vuilwater\":\""
				+ vuilwater + "\",\"bilge\":\"" + bilge + "\",\"telefoon\":\"t\"}}";
	}
}
