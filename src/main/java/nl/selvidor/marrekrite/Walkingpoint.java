/*
 * Holds one walking node's fixed name and coordinate, plus marker options that stay null until
 * something assigns them.
 */
package nl.selvidor.marrekrite;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Walkingpoint {
    public final String name;
    public final LatLng coord;
    public MarkerOptions marker = null;

    public Walkingpoint(String name, LatLng coord) {
        this.name = name;
        this.coord = coord;
    }
}
