/*
 * Stand-in for Google Play services' BitmapDescriptorFactory: icons are not drawn by the
 * stand-in map, so the resource is not read.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
