/*
 * Runs for the whole process, tracking the device location and warning with a sound and a toast
 * when it comes within 100 m of a stored radar camera. onCreate opens DatabaseDataSource and
 * subscribes to the best location provider. Each new position goes through onLocationChanged,
 * which reads camera coordinates (type 2) from the database, or downloads them when none are
 * stored, so later positions can be checked. curLatitude and curLongitude remember the camera last
 * warned about.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HyundaiApplication extends Application implements LocationListener {

	private String provider;
	private LocationManager locationManager;
	private DatabaseDataSource datasource;
	
	/**
	 * Coordinates of the camera last warned about, 0,0 until the first warning.
	 */
	double curLatitude = 0;
	double curLongitude = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		datasource = new DatabaseDataSource(this);
		datasource.open();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // false asks for the best provider even if it is disabled.
        provider = locationManager.getBestProvider(criteria, false);
        // A last known position, if any, is checked at once rather than waiting for the first
        // update.
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            onLocationChanged(location);
        }
        // Updates arrive at most every 400 ms and only after moving at least 1 m.
        locationManager.requestLocationUpdates(provider, 400, 1, this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Positions arriving while the data source is closed are ignored.
		if (datasource.isOpen()) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// The "radars" preference, on by default, turns the camera check off when false.
			if (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("radars", true)) {
				List<MapLocations> cameras = datasource.getCoordinatesCodes(2);
				if (cameras.size() > 0) {
					Location locationA, locationB;
					for (int i = 0; i < cameras.size(); i++) {
						MapLocations camera = cameras.get(i);
						double latitude = camera.latitude;
						double longitude = camera.longitude;
						
						locationA = new Location("point A");
						locationA.setLatitude(lat);
						locationA.setLongitude(lng);
		
						locationB = new Location("point B");
		
						locationB.setLatitude(latitude);
						locationB.setLongitude(longitude);
		
						// distanceTo gives metres. Example: camera A at 80 m warns and is
						// remembered; the next position, 60 m from A, stays silent; camera B at 90
						// m then warns and becomes the remembered one.
						float distance = locationA.distanceTo(locationB);
						// Warn once per camera when closer than 100 m
						if (distance < 100 && (curLatitude != latitude || curLongitude != longitude)) {
							try {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
								r.play();
							} catch (Exception e) {
							}
							// The application has no window for a dialog: it warns with a toast
							Toast.makeText(this, getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Dvs. sunteți la o distanță mai mică de 100 m față de radarfoto" : "Вы находитесь на расстоянии менее 100м до фото-радара", Toast.LENGTH_LONG).show();
							curLatitude = latitude;
							curLongitude = longitude;
							// Stops at the first camera that warns, so each position gives at most
							// one warning.
							break;
						}
					}
				} else {
					// No cameras stored: each position that finds none starts a download, and once
					// rows are inserted, later positions use them.
					AsyncHttpClient client = new AsyncHttpClient();
			    	client.get("http://dealer-portal.example/mobileapplication/cameras.php", new AsyncHttpResponseHandler() {
			    		@Override
			    	    public void onSuccess(String response) {
			       		if (datasource.isOpen()) {
			    			JSONArray jObject = null;
							try {
								// An unparsable body is dropped silently.
								jObject = new JSONArray(response);
							} catch (JSONException e1) {
								return;
							}
			    	     for (int i = 0; i < jObject.length(); i++) {
			    	        JSONObject value = null;
							try {
								value = jObject.getJSONObject(i);
							} catch (JSONException e1) {
							}
			    	    	 try{
			        	       // The "lan" value is stored as the longitude.
			        	       double lat = value.getDouble("lat");
			        	       double lan = value.getDouble("lan");
			        	       int identifier = value.getInt("id");
			        	       int type = 2;
			        	       if (datasource.isOpen()) {
			        	    	   // Each camera is inserted as type 2, the type the lookup above
			        	    	   // reads. The open check is repeated because the data source may
			        	    	   // close while the request runs.
			        	    	   datasource.insertCoordinate("Камера", "Camera", identifier, type, lat, lan);
			        	       }
			        	   }catch(JSONException e){
			        	   }
			    	     }
			       		}
					}
			    	});
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases the data source and stops location updates.
		datasource.close();
		locationManager.removeUpdates(this);
	}
}
