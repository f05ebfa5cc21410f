// Stand-in for Google Play services: the settings a tile overlay is made from.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	public TileOverlayOptions tileProvider(TileProvider provider) {
		return this;
	}
}
