/*
 * Stand-in for Google Play services' LatLngBounds: the smallest latitude and longitude ranges
 * holding the points included.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	private final LatLng southwest;
	private final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	@Override
	public String toString() {
		return southwest + " - " + northeast;
	}

	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		/**
		 * Longitudes take a plain min and max here, whereas Play services may wrap the bounds
		 * across the 180° meridian.
		 */
		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			west = Math.min(west, point.longitude);
			north = Math.max(north, point.latitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (south > north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
