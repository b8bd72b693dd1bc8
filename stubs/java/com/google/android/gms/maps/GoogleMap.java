/*
 * Stand-in for Google Play services' GoogleMap: keeps the markers, the camera's bounds and the
 * my-location layer, and lists them in its MapFragment's view; my location is the device's
 * last known location.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	Context context;
	TextView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<MapMarker> markers = new ArrayList<MapMarker>();
	private MapMarker shown;
	private LatLngBounds bounds;
	private boolean myLocationEnabled;
	private OnMyLocationChangeListener myLocationChangeListener;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	/** The newest last known location of the enabled providers, or null; null while the layer is off. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	public Marker addMarker(MarkerOptions options) {
		MapMarker marker = new MapMarker(options);
		markers.add(marker);
		refresh();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		bounds = update.bounds;
		refresh();
	}

	/** One line a marker, "> " before the one whose info window shows, then the camera's bounds. */
	void refresh() {
		if (view == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (MapMarker marker : markers) {
			text.append(marker == shown ? "> " : "").append(marker.text).append('\n');
		}
		if (bounds != null) {
			text.append(bounds);
		}
		view.setText(text);
	}

	private class MapMarker extends Marker {
		final String text;

		MapMarker(MarkerOptions options) {
			text = options.toString();
		}

		@Override
		public void showInfoWindow() {
			shown = this;
			refresh();
		}
	}
}
