// Stand-in for Google Play services: keeps the map's control and gesture settings.
package com.google.android.gms.maps;

public final class UiSettings {
	/**
	 * These settings all start false and nothing reads them, while real maps start with gestures
	 * enabled.
	 */
	private boolean compass, zoomControls, scroll, rotate, tilt, zoom;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }
	public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
	public void setTiltGesturesEnabled(boolean enabled) { tilt = enabled; }
	public void setZoomGesturesEnabled(boolean enabled) { zoom = enabled; }

	public void setAllGesturesEnabled(boolean enabled) {
		scroll = rotate = tilt = zoom = enabled;
	}
}
