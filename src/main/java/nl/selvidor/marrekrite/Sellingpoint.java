/*
 * Holds one selling point's name, position and address. Only marker can change after construction.
 */
package nl.selvidor.marrekrite;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Sellingpoint {
	
	public final String name;
	public final LatLng coord;
	public final String address;
	public final String zipcode;
	public final String city;
	public MarkerOptions marker = null; 
	
	/**
	 * adres, postcode and plaats are stored as address, zipcode and city.
	 */
	public Sellingpoint(String name, LatLng coord, String adres, String postcode, String plaats) {
		this.name = name;
		this.coord = coord;
		this.address = adres;
		this.zipcode = postcode;
		this.city = plaats;
	}
}
