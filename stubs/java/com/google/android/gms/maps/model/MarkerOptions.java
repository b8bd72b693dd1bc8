/*
 * Stand-in for Google Play services' MarkerOptions: the stand-in map lists a marker by its title
 * and snippet; icons are not drawn.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	private LatLng position;
	private String title;
	private String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	/** "title (snippet) at position", as the stand-in map lists it. */
	@Override
	public String toString() {
		return title + (snippet == null || snippet.length() == 0 ? "" : " (" + snippet + ")") + " at " + position;
	}
}
