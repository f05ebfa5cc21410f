// Stand-in for Google Play services: gives the tiles of a tile overlay.
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
