// Stand-in for Google Play services: passes location requests on to the platform GPS provider. As
// the real one, it wants a connected client, and a new request for a listener replaces the old.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class FusedLocationProviderApi {
	private final HashMap<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	private static LocationManager manager(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastLocation(GoogleApiClient client) {
		return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		requestLocationUpdates(client, request, listener, Looper.myLooper());
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener,
			Looper looper) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener l = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, l);
		manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
				request.smallestDisplacement, l, looper);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener l = listeners.remove(listener);
		if (l != null) {
			manager(client).removeUpdates(l);
		}
	}
}
