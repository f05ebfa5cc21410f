/*
 * Holds one bicycle junction's name and coordinate; DataLoader sets the marker after building it.
 */
package nl.selvidor.marrekrite;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Bicyclepoint {
	
	public final String name;
	public final LatLng coord;
	public MarkerOptions marker = null; 
	
	public Bicyclepoint(String name, LatLng coord) {
		this.name = name;
		this.coord = coord;
	}
}
