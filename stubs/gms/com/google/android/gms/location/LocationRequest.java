// Stand-in for Google Play services: keeps the settings of a location request.
package com.google.android.gms.location;

public class LocationRequest {
	float smallestDisplacement;
	long interval;
	long fastestInterval;
	int priority;

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
