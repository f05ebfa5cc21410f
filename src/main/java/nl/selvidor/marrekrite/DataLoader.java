/*
 * Fills the shared lists in C from JSON text saved in C.settings: page content, landing points,
 * selling points, bicycle and walking junctions, dirty-water points and winter rest areas. Each
 * point gets map MarkerOptions with an icon from C.icons or C.extraIcons. A bad record is caught
 * and skipped, while a list whose text will not parse ends the load with false. Items are appended
 * to the lists, which are not cleared here.
 */
package nl.selvidor.marrekrite;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
	public static boolean loadSavedData() {
		// Returns false before reading any settings when C.context is null.
		if(C.context==null) {
			C.d("No context");
			return false;
		}

		try {
			// Content is saved as one object mapping each page to a two-string array, whose
			// elements 0 and 1 build the WebContent.
			JSONObject cmd4 = new JSONObject(C.settings.get(C.URL_CONTENT, "{}"));
			Iterator<String> keys = cmd4.keys();
			while(keys.hasNext()) {
				String page  = keys.next();
				JSONArray cmd4a= cmd4.getJSONArray(page);
				C.content.put(page, new WebContent( cmd4a.getString(0), cmd4a.getString(1) ));
			}
			
			// An absent key yields "[]", so that list simply stays empty.
			JSONArray points = new JSONArray(C.settings.get(C.URL_LANDINGPOINTS, "[]"));
			for(int i=0; i<points.length(); i++) {
				// A record without "data" gets a null v_object and is skipped inside the try.
				JSONObject  landingspunt_object = points.getJSONObject(i);
				JSONObject v_object = landingspunt_object.optJSONObject("data");
				
				try {
					// Latitude and longitude are stored as strings; a value that fails to parse is
					// caught below and only that point is dropped.
					LatLng coord = new LatLng(
							Double.parseDouble( landingspunt_object.getString("lat") ),
							Double.parseDouble( landingspunt_object.getString("lon") ) );
		
					// Each flag is true only for the exact text "ja"; boei is true when soort is
					// "boei", and soort is also kept as text.
					Landingpoint item = new Landingpoint(
							landingspunt_object.getString("name"),
							coord,
							v_object.getString("walverbinding").equals("ja"),
							v_object.getString("container").equals("ja"),
							v_object.getString("camperen").equals("ja"),
							v_object.getString("soort").equals("boei"),
							v_object.getString("fietsknooppunt").equals("ja"),
							v_object.getString("locatie"),
							v_object.getString("soort"));

					
					MarkerOptions marker = new MarkerOptions()
							.title(item.name)
							.position(item.coord);
					
					item.marker = marker.icon(C.icons[1]).flat(true);
					C.landingpoints.add(item);
				} catch(Exception e) { e.printStackTrace(); }
			}
		
			points = new JSONArray(C.settings.get(C.URL_SELLINGPOINTS, "[]"));
			for(int i=0; i<points.length(); i++) {
				JSONObject  sellingpoint_object = points.getJSONObject(i);
				// As with landing points, a record without "data" fails inside the try and is
				// skipped.
				JSONObject v_object = sellingpoint_object.optJSONObject("data");
				
				try {
					LatLng coord = new LatLng(
							Double.parseDouble( sellingpoint_object.getString("lat") ),
							Double.parseDouble( sellingpoint_object.getString("lon") ) );
		
					Sellingpoint item = new Sellingpoint(
							sellingpoint_object.getString("name"),
							coord,
							v_object.getString("adres"),
							v_object.getString("postcode"),
							v_object.getString("plaats") );
					
					MarkerOptions marker = new MarkerOptions()
							.title(item.name)
							.position(item.coord);
					
					item.marker = marker.icon(C.icons[3]).flat(true);
					C.sellingpoints.add(item);
				} catch(Exception e) { e.printStackTrace(); }
			}
		
			points = new JSONArray(C.settings.get(C.URL_BICYCLEPOINTS, "[]"));
			for(int i=0; i<points.length(); i++) {
				JSONObject knooppunt_object = points.getJSONObject(i);
				
				try {
					// type "3" is a bicycle junction, anything else a walking junction
					if(knooppunt_object.get("type").equals("3")) {
						LatLng coord = new LatLng(
								Double.parseDouble( knooppunt_object.getString("lat") ),
								Double.parseDouble( knooppunt_object.getString("lon") ) );
	
						Bicyclepoint item = new Bicyclepoint(
								knooppunt_object.getString("name"),
								coord);
		
						MarkerOptions marker = new MarkerOptions()
								.title("Fietsknooppunt "+item.name)
								.position(item.coord);
		
						item.marker = marker.icon(C.icons[6]).flat(true);
						C.bicyclepoints.add(item);
					} else {
						LatLng coord = new LatLng(
								Double.parseDouble( knooppunt_object.getString("lat") ),
								Double.parseDouble( knooppunt_object.getString("lon") ) );
	
						Walkingpoint item = new Walkingpoint(
								knooppunt_object.getString("name"),
								coord);
		
						MarkerOptions marker = new MarkerOptions()
								.title("Wandelknooppunt "+item.name)
								.position(item.coord);
		
						item.marker = marker.icon(C.extraIcons[1]).flat(true);
						C.walkingpoints.add(item);
					}
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			points = new JSONArray(C.settings.get(C.URL_DIRTWATERPOINTS, "[]"));
			for(int i=0; i<points.length(); i++) {
				JSONObject  dirtwaterpoint_object = points.getJSONObject(i);
				JSONObject v_object = dirtwaterpoint_object.optJSONObject("data");
				
				try {
					LatLng coord = new LatLng(
							Double.parseDouble( dirtwaterpoint_object.getString("lat") ),
							Double.parseDouble( dirtwaterpoint_object.getString("lon") ) );
		
					Dirtwaterpoint item = new Dirtwaterpoint(
							dirtwaterpoint_object.getString("name"),
							coord,
							v_object.getString("adres"),
							v_object.getString("plaats"),
							v_object.getString("vuilwater").toLowerCase().equals("ja"),
							v_object.getString("bilge").toLowerCase().equals("ja"),
							v_object.getString("telefoon"));
					
					MarkerOptions marker = new MarkerOptions()
							.title(item.name)
							.position(item.coord);

					// bit 0: dirty water, bit 1: bilge water
					int icon_index=0;
					if(item.vuilwater) icon_index^=0x01;
					if(item.bilge)     icon_index^=0x02;
						
					// icon_index is 0 to 3, choosing icons[7] to icons[10]: dirty water only gives
					// 1 and icons[8], both give 3 and icons[10].
					item.marker = marker.icon(C.icons[icon_index+7]).flat(true);
					
					// A point with neither service is not added, though its marker was built.
					if(icon_index!=0)
						C.dirtwaterpoints.add(item);
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			// Winter rest areas load last; their own true or false result is ignored here.
			loadWinterrestareasFromPreferences();
		
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			C.d("loading failed"); 
			return false;
		}
	}
	
	/**
	 * Each entry is an array whose element 0 is read as an int, element 2 as a string and element
	 * 3 as the list of coordinate pairs, all passed into a WinterrestArea.
	 */
	public static boolean loadWinterrestareasFromPreferences() {
		try {
			JSONArray obj = new JSONArray(C.settings.get(C.URL_WINTERREST, "[]"));

			for(int i=0; i<obj.length(); i++)
			{
				JSONArray   points= obj.getJSONArray(i);

				JSONArray cord= points.getJSONArray(3);
				PolygonOptions polygonoptions = new PolygonOptions();
				List<LatLng> data_coords = new ArrayList<LatLng>();
				// coordinates are stored as [lon, lat]
				for(int j=0; j<cord.length(); j++)
				{
					// Index 1 is taken as latitude and index 0 as longitude.
					data_coords.add( new LatLng( cord.getJSONArray(j).getDouble(1), cord.getJSONArray(j).getDouble(0) ) );
				}
				polygonoptions.addAll(data_coords);
				// ARGB colours: the fill has alpha 0x9A, so the map shows through, while the
				// stroke is the same colour fully opaque.
				polygonoptions.fillColor(0x9AFFCC00);
				// A higher zIndex draws this polygon above map shapes with a lower one.
				polygonoptions.zIndex(1);
				polygonoptions.strokeColor(0xFFFFCC00).strokeWidth(1);
				C.winterrestarea.add( new WinterrestArea(points.getString(2), points.getInt(0), polygonoptions) );
			}
			
			return true;
		} catch (JSONException e) { e.printStackTrace(); }
		
		return false;
	}
}
