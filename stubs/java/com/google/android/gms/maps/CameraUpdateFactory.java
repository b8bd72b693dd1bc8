/*
 * Stand-in for Google Play services' CameraUpdateFactory: the stand-in map has no size or
 * padding, so only the bounds are kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(bounds);
	}
}
