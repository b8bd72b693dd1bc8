/*
 * Stand-in for Google Play services' map Marker: the stand-in GoogleMap makes one for each
 * marker added.
 */
package com.google.android.gms.maps.model;

public abstract class Marker {

	public abstract void showInfoWindow();
}
