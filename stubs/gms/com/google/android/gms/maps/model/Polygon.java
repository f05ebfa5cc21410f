// Stand-in for Google Play services: a polygon on the map, copied from its options when added.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<LatLng> points;

	public Polygon(PolygonOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
