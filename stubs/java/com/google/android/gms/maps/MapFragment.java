/*
 * Stand-in for Google Play services' MapFragment: no map is drawn; its view is a text list of
 * the markers on its GoogleMap and of the camera's bounds.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		map.context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new TextView(getActivity());
		map.view.setMovementMethod(new ScrollingMovementMethod());
		map.refresh();
		return map.view;
	}
}
