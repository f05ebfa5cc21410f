// Stand-in for Google Play services: a marker on the map, copied from its options when added.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private boolean visible = true;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public void setPosition(LatLng position) { this.position = position; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public LatLng getPosition() { return position; }
	public boolean isVisible() { return visible; }
	public String getTitle() { return title; }
	public String getSnippet() { return snippet; }
	public BitmapDescriptor getIcon() { return icon; }
}
