/*
 * Checks the map screen in its dealer and camera modes, chosen by the "type" extra (1 and 2),
 * against the stub server's lists. In these tests the map fragment's view is a TextView holding
 * each place as "title at lat,lng" and the fitted bounds as "south,west - north,east". start
 * builds a screen, map reads that text, and locate sends a GPS fix through the shadow location
 * manager. Network state is switched off and back on through the shadow connectivity manager to
 * reach the stored lists.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

	/**
	 * Entries exactly as the map text shows them: title, then the coordinates.
	 */
	private static final String[] DEALERS = {"Salon central (Chișinău, Calea Ieșilor 1) at 47.0452,28.798",
			"Service Botanica (Chișinău, bd. Dacia 20) at 46.9885,28.857", "Salon Bălți (Bălți, str. Ștefan cel Mare 5) at 47.7616,27.929"};

	/** The dealers are put on the map once each and the view fits them; directions go to the nearest; offline the stored ones show. */
	@Test
	public void showsTheDealersAndTheRouteToTheNearest() throws Exception {
		ActivityController<MapViewActivity> online = start(1);
		// These are the three dealers' bounds. Latitudes run from 46.9885 to 47.7616 and
		// longitudes from 27.929 to 28.857.
		Await.until("the dealers", () -> map(online.get()).contains("46.9885,27.929 - 47.7616,28.857"));
		String shown = map(online.get());
		for (String dealer : DEALERS) {
			// indexOf equal to lastIndexOf means each dealer appears exactly once.
			assertTrue(shown, shown.contains(dealer) && shown.indexOf(dealer) == shown.lastIndexOf(dealer));
		}

		// This fix lies beside the Bălți dealer, so that dealer is the route's destination.
		locate(47.75, 27.95);
		online.get().findViewById(R.id.googlemaps_show_directions).performClick();
		Intent route = shadowOf(online.get()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), route.getComponent().getClassName());
		// saddr is the fix and daddr the nearest dealer's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=47.75,27.95&daddr=47.7616,27.929", route.getStringExtra("link"));
		// Torn down before the network is cut, so the offline screen is a fresh start.
		online.pause().stop().destroy();

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline, so the screen uses the dealers stored by the
		// first run.
		shadowOf(network).setActiveNetworkInfo(null);
		String offline = map(start(1).get());
		for (String dealer : DEALERS) {
			assertTrue(offline, offline.contains(dealer));
		}
	}

	/** The cameras are put on the map; a fix within 100 m of one warns. */
	@Test
	public void warnsNearACamera() throws Exception {
		ActivityController<MapViewActivity> cameras = start(2);
		// Waits for the fitted bounds of the camera list, which includes the camera on bd. Dacia.
		Await.until("the cameras", () -> map(cameras.get()).contains("47.001,28.8322 - 47.056,28.865"));
		assertTrue(map(cameras.get()), map(cameras.get()).contains("Cameră: bd. Dacia at 47.001,28.856"));

		// About 44 m north and 23 m east of the camera at 47.001,28.856, roughly 50 m in all,
		// which is under the 100 m limit.
		locate(47.0014, 28.8563);
		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Dvs. sunteți la o distanță mai mică de 100 m față de radarfoto", shadowOf(warning).getMessage().toString());
	}

	/** With nothing stored and no fix the map opens empty; a list that comes after onPause is stored; a failed or broken list shows the stored places. */
	@Test
	public void keepsTheStoredPlacesWhenTheListFails() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Offline with an empty store, a camera map must open and close without failing.
		shadowOf(network).setActiveNetworkInfo(null);
		start(2).pause().stop().destroy();
		shadowOf(network).setActiveNetworkInfo(online);

		DatabaseDataSource stored = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		stored.open();
		for (int type = 1; type <= 2; type++) {
			final int kind = type;
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class).putExtra("type", type);
			// Paused right after resuming, so the list arrives after onPause and must still be
			// stored.
			Robolectric.buildActivity(MapViewActivity.class, intent).create().start().resume().pause();
			Await.until("the stored list", () -> stored.getCoordinatesCodes(kind).size() == 3);
			for (String with : new String[] {"error", "page"}) {
				// The first break fails the request outright. The second returns an unreadable
				// page.
				Await.breakNext(type == 1 ? "/mobileapplication/dealers.php" : "/mobileapplication/cameras.php", with);
				MapViewActivity map = start(type).get();
				// Either way the screen must fall back to what the pause run stored.
				Await.until("the stored places", () -> map(map).contains(kind == 1 ? DEALERS[1] : "Cameră: bd. Dacia at 47.001,28.856"));
				map.finish();
			}
		}
	}

	private static ActivityController<MapViewActivity> start(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(MapViewActivity.class, intent).setup();
	}

	/**
	 * Works only while the map fragment's view is a TextView.
	 */
	private static String map(MapViewActivity activity) {
		return ((TextView) activity.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
	}

	/**
	 * No elapsed-realtime time is set; only the wall-clock time is.
	 */
	private static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
