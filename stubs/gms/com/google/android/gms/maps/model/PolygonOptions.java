// Stand-in for Google Play services: the settings a polygon is made from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			this.points.add(p);
		}
		return this;
	}

	/**
	 * These four setters ignore their values, while the real options store them.
	 */
	public PolygonOptions fillColor(int color) { return this; }
	public PolygonOptions strokeColor(int color) { return this; }
	public PolygonOptions strokeWidth(float width) { return this; }
	public PolygonOptions zIndex(float zIndex) { return this; }

	public List<LatLng> getPoints() {
		return points;
	}

	public boolean isGeodesic() {
		return false;
	}
}
