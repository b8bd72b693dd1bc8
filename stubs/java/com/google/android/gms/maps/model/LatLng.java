/*
 * Stand-in for Google Play services' LatLng: a point in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	final double latitude;
	final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
