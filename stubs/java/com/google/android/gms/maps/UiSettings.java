/*
 * Stand-in for Google Play services' map UiSettings: the stand-in map draws no buttons and takes
 * no gestures, so these settings change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
