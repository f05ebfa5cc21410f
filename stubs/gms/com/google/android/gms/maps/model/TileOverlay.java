// Stand-in for Google Play services: a tile overlay on the map.
package com.google.android.gms.maps.model;

public final class TileOverlay {
}
