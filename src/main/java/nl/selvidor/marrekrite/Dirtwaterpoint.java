/*
 * Holds one dirty-water point read by DataLoader: name, coordinate, adres, plaats, telefoon and
 * the vuilwater and bilge flags, with a marker set after construction.
 */
package nl.selvidor.marrekrite;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Dirtwaterpoint {
	
	public final String name;
	public final LatLng coord;
	public final String adres;
	public final String plaats;
	public final boolean vuilwater;
	public final boolean bilge;
	public final String telefoon;
	public MarkerOptions marker = null; 
	
	public Dirtwaterpoint(String name, LatLng coord, String adres, String plaats, boolean vuilwater, boolean bilge, String telefoon) {
		this.name = name;
		this.coord = coord;
		this.adres = adres;
		this.plaats = plaats;
		this.vuilwater = vuilwater;
		this.bilge = bilge;
		this.telefoon = telefoon;
	}
}
