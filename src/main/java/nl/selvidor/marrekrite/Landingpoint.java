/*
 * Holds one landing point parsed by DataLoader: name, coordinate, yes/no facility flags, locatie
 * and soort text, and a marker set later.
 */
package nl.selvidor.marrekrite;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Landingpoint {
	
	public final String name;
	public final LatLng coord;
	public final boolean walverbinding;
	public final boolean container;
	public final boolean kamperen;
	public final boolean boei;
	public final boolean fietsknooppunt;
	public final boolean wandelknooppunt;
	public final String locatie;
	public final String soort;
	public MarkerOptions marker = null; 
	
	/**
	 * The kamperen parameter is filled from the "camperen" field by DataLoader.
	 */
	public Landingpoint(String name, LatLng coord, boolean walverbinding, boolean container, boolean kamperen, boolean boei, boolean fietsknooppunt, String locatie, String soort) {
		this.name = name;
		this.coord = coord;
		this.walverbinding = walverbinding;
		this.container = container;
		this.kamperen = kamperen;
		this.boei = boei;
		this.fietsknooppunt = fietsknooppunt;
		// No parameter feeds this flag, so every landing point has it false.
		this.wandelknooppunt = false;
		this.locatie = locatie;
		this.soort = soort;
	}
}
