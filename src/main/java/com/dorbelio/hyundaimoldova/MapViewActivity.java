/*
 * Shows a map of stored places of one kind, picked by the intent's "type" extra: type 1 (the
 * default) is titled as dealers, any other value as video cameras, and camera rows are stored as
 * type 2. Places come from the local DatabaseDataSource, which is refreshed from a web list when a
 * network is connected; fitMap then frames every place together with the user's position. The
 * datasource is opened in onCreate and onResume and closed in onPause, so the asynchronous
 * callbacks and fitMap check isOpen before using it. onLocationChanged plays a sound and shows a
 * short warning whenever a fix comes within 100 m of a stored camera, and it downloads the camera
 * list if none is stored.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewActivity extends SherlockFragmentActivity implements LocationListener {

	/**
	 * Set by initilizeMap from the map fragment. It stays null if the fragment returns no map, and
	 * every marker and camera call depends on it.
	 */
	private GoogleMap googleMap;
	private LocationManager locationManager;
    /**
     * Chosen once in onCreate by getBestProvider with enabledOnly false, so it may name a disabled
     * provider. onResume reuses it when it registers for updates again.
     */
    private String provider;
    private DatabaseDataSource datasource;
    /**
     * Coordinates of the last camera that triggered a warning, starting at 0,0. A fix near that
     * same camera gives no second warning until a different camera has warned.
     */
    double curLatitude;
    double curLongitude;
    
    /**
     * True only when an active network exists and reports itself connected. A null NetworkInfo
     * means no network.
     */
    private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
    
    /**
     * Haversine distance on a sphere of radius 6367 km, returned in whole metres. Note that
     * longitude comes before latitude in each pair. Example: two points one degree of latitude
     * apart on the same meridian give dLat = 0.017453 rad and c ≈ 0.017453, so d ≈ 6367 × 0.017453
     * × 1000 ≈ 111125 m.
     */
    private double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        double R = 6367; //km
        double dLon = (lon2 - lon1) * (Math.PI / 180); 
        double dLat = (lat2 - lat1) * (Math.PI / 180); 

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(lat1 * (Math.PI / 180)) * Math.cos(lat2 * (Math.PI / 180)) * 
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Multiplying by 1000 turns km into metres. Math.round returns a long, which widens back
        // to double.
        double d = R * c * 1000;
        return Math.round(d);
}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapviewactivitylayout);
		
		
				
		// One custom view is inflated and handed to both the platform and the Sherlock action
		// bars, so the title and back button below are shared by both.
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_custom_view_home, null);
		
		getActionBar().setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		getActionBar().setDisplayShowCustomEnabled(true); 
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(v, new com.actionbarsherlock.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setDisplayShowCustomEnabled(true); 
		getSupportActionBar().setTitle("");
		TextView title = (TextView) v.findViewById(R.id.title);
		// The "lang" preference (default true) picks the Romanian text; false picks Russian. The
		// same switch chooses name_ro or name_ru for marker titles throughout.
		if (getIntent().getIntExtra("type", 1) == 1) {
			title.setText(((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) ? "DEALERI" : "ДИЛЕРЫ"));
		} else {
			title.setText(((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) ? "CAMERE VIDEO" : "ВИДЕО КАМЕРЫ"));
		}
		LinearLayout back_button = (LinearLayout) v.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The nav_bar bitmap is mirrored horizontally so it fills the full bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		// Must be open before the queries below. onPause closes it and onResume reopens it.
		datasource = new DatabaseDataSource(this);
	    datasource.open();
	    
	    
	    
	    
	    // Get the location manager
	    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // Define the criteria how to select the location provider -> use
	    // default
	    Criteria criteria = new Criteria();
	    // Empty criteria accept any provider.
	    provider = locationManager.getBestProvider(criteria, false);
	    Location location = locationManager.getLastKnownLocation(provider);

	    // Handle the last known location right away
	    if (location != null) {
	      // Handles the last known fix at once, so a camera warning can fire before the first
	      // update arrives.
	      onLocationChanged(location);
	    } 
	    // Updates arrive at most every 400 ms or every 1 m of movement.
	    locationManager.requestLocationUpdates(provider, 400, 1, this);
	    
	    final int type = getIntent().getIntExtra("type", 1);
	    
	    // Read once before the network branch. Only the offline marker loop uses this list; the
	    // download handlers query again after they insert rows.
	    List<MapLocations> places = datasource.getCoordinatesCodes(type);
	    
	    Button showDirections = (Button) findViewById(R.id.googlemaps_show_directions);
	    // Only the type 1 map keeps the directions button. Other types detach it from its parent
	    // view.
	    if (getIntent().getIntExtra("type", 1) != 1) {
	    	((ViewGroup) showDirections.getParent()).removeView(showDirections);
	    } else {
	    	
	    showDirections.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Takes the last fix from the best enabled provider and falls back to the map's
				// my-location layer when that gives nothing.
				Location location = null;
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null) {
				    Criteria criteria = new Criteria();
				    String provider = locationManager.getBestProvider(criteria, true);

				    if (provider != null) {
				        location = locationManager.getLastKnownLocation(provider);
				    }
				}
				if (location == null) {
					location = googleMap.getMyLocation();
				}
				
				if (location != null) {
					List<MapLocations> places = datasource.getCoordinatesCodes(type);
					// The starting value is larger than any real distance in metres, so the first
					// place sets the minimum. Strict < keeps the earlier place on ties.
					double smallestDistance = Float.MAX_VALUE;
					MapLocations nearest = null;
					for (int i=0;i < places.size();i++) {
						if (calculateDistance(location.getLongitude(), location.getLatitude(), places.get(i).longitude, places.get(i).latitude)  < smallestDistance){
							smallestDistance = calculateDistance(location.getLongitude(), location.getLatitude(), places.get(i).longitude, places.get(i).latitude);
							nearest = places.get(i);
						}
					}
					if (nearest != null) {
						Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class);
						// Puts the current position in saddr and the nearest place in daddr, then
						// opens the directions URL in WebViewActivity through the "link" extra.
						myIntent.putExtra("link", "http://maps.google.com/maps?saddr="+location.getLatitude()+","+location.getLongitude()+"&daddr="+nearest.latitude+","+nearest.longitude);
				    	startActivity(myIntent);
					} else {
						Toast.makeText(getApplicationContext(),
								"Не возможно найти ближайшего дилера",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Не возможно определить текущее месторасположение",
							Toast.LENGTH_SHORT).show();
				}
				}
		});
	    }
	    // If the map cannot be created, initilizeMap shows a toast and finishes the activity. Any
	    // exception is only printed.
	    try {
	    	initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    // When online, a download replaces the stored rows and then draws the markers. When
	    // offline, the stored rows are drawn directly.
	    if (isNetworkAvailable()) {
	    	
	    	
	    	AsyncHttpClient client;
	    	
	    	if (type == 2) {
	    		client = new AsyncHttpClient();
	    		client.get("http://autodealer.example/mobileapplication/cameras.php", new AsyncHttpResponseHandler() {
    	    		 @Override
	    	            public void onSuccess(String response) {
							// onPause may have closed the database while the list was on its way
							boolean paused = !datasource.isOpen();
							// Opened whether it was closed or not, so the deletes, inserts and
							// queries below work. At the end it is closed again only if it was
							// closed on entry, which leaves the pause state as it was found.
							datasource.open();
	    	                JSONArray jObject = null;
							try {
								// If parsing throws, jObject stays null, the insert loop below
								// runs zero times, and the old rows remain to be drawn.
								jObject = new JSONArray(response);
								// the stored cameras give way to the new list only once it has parsed
								List<MapLocations> stored = datasource.getCoordinatesCodes(type);
								for (int i=0;i < stored.size();i++) {
									datasource.deleteCoordinate(stored.get(i));
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Each element is read on its own, so one bad element is skipped
							// without stopping the rest.
							for (int i=0;jObject != null && i < jObject.length();i++) {
								JSONObject value = null;
								try {
									 value = jObject.getJSONObject(i);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								if (value == null) {
									continue;
								}
								try {
										// lat, lan and id are required, and a missing one skips
										// that element. Titles fall back to generic camera names.
										double lat = value.getDouble("lat");
										double lan = value.getDouble("lan");
										int id = value.getInt("id");
										// Fixed at 2 so the rows land in the set that
										// getCoordinatesCodes(2) and onLocationChanged read.
										int type2 = 2;
										String name_ru = value.optString("title_ru", "Камера");
										String name_ro = value.optString("title_ro", "Camera");
									datasource.insertCoordinate(name_ru, name_ro, id, type2, lat, lan);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							
							// Markers are drawn from the rows read back from the database, so the
							// stored rows are drawn even when the download failed.
							List<MapLocations> places = datasource.getCoordinatesCodes(type);
							for (int i=0; i< places.size(); i++) {
								MapLocations loc = places.get(i);
						        double latitude = loc.latitude;
						        double longitude = loc.longitude;
						        String s = ((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) ? loc.name_ro : loc.name_ru);
						        MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(s);
						        googleMap.addMarker(marker);
						    }
							// Here the map's own location is tried only when some enabled provider
							// exists. When no provider is enabled, fitMap does its own fallback
							// and retry.
							LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							Location location = null;
							if (locationManager != null) {
							    Criteria criteria = new Criteria();
							    String provider = locationManager.getBestProvider(criteria, true);

							    if (provider != null) {
							        location = locationManager.getLastKnownLocation(provider);
							        if (location == null) {
										location = googleMap.getMyLocation();
									}
							    }
							}
							
							fitMap(location, type);
							if (paused) {
								datasource.close();
							}
	    	            }

    	    		 @Override
	    	            public void onFailure(Throwable error, String content) {
							// an empty reply does not parse, so the stored cameras are shown
							onSuccess("");
	    	            }
    	    	});
	    		
	    	} else {
		    	client = new AsyncHttpClient();
		    	
		    	// Same flow as the camera handler, except that title_ru and title_ro are required
		    	// here. A dealer without either title is skipped.
		    	client.get("http://autodealer.example/mobileapplication/dealers.php", new AsyncHttpResponseHandler() {
	    		 @Override
    	            public void onSuccess(String response) {
						// onPause may have closed the database while the list was on its way
						boolean paused = !datasource.isOpen();
						datasource.open();
    	                JSONArray jObject = null;
						try {
							jObject = new JSONArray(response);
							// the stored dealers give way to the new list only once it has parsed
							List<MapLocations> stored = datasource.getCoordinatesCodes(type);
							for (int i=0;i < stored.size();i++) {
								datasource.deleteCoordinate(stored.get(i));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						for (int i=0;jObject != null && i < jObject.length();i++) {
							JSONObject value = null;
							try {
								 value = jObject.getJSONObject(i);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (value == null) {
								continue;
							}
							try {
									double lat = value.getDouble("lat");
									double lan = value.getDouble("lan");
									int id = value.getInt("id");
									String name_ru = value.getString("title_ru");
									String name_ro = value.getString("title_ro");
									// Dealer rows are stored as type 1, matching the default type
									// of this screen.
									int type2 = 1;
								datasource.insertCoordinate(name_ru, name_ro, id, type2, lat, lan);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						
						List<MapLocations> places = datasource.getCoordinatesCodes(type);
						for (int i=0; i< places.size(); i++) {
							MapLocations loc = places.get(i);
					        double latitude = loc.latitude;
					        double longitude = loc.longitude;
					        String s = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) ? loc.name_ro : loc.name_ru;
					        // Splits the name at " (" into a title and a snippet, dropping the
					        // snippet's last character. Example: "Centru (str. Mare 5)" gives the
					        // title "Centru" and the snippet "str. Mare 5". A name without " ("
					        // gets an empty snippet.
					        String[] ar = s.split(" \\(");
					        MarkerOptions marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.map_logo_hyundai)).position(new LatLng(latitude, longitude)).title(ar[0]).snippet(ar.length > 1 ? ar[1].substring(0, ar[1].length()-1) : "");
					        Marker m = googleMap.addMarker(marker);
					        // Only the first marker opens its info window automatically.
					        if (i==0) {
					        	m.showInfoWindow();
					        }
					    }
						LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						Location location = null;
						if (locationManager != null) {
						    Criteria criteria = new Criteria();
						    String provider = locationManager.getBestProvider(criteria, true);

						    if (provider != null) {
						        location = locationManager.getLastKnownLocation(provider);
						        if (location == null) {
									location = googleMap.getMyLocation();
								}
						    }
						}
						
						fitMap(location, type);
						if (paused) {
							datasource.close();
						}
    	            }

	    		 @Override
    	            public void onFailure(Throwable error, String content) {
						// an empty reply does not parse, so the stored dealers are shown
						onSuccess("");
    	            }
	    	});
	    	}
	    	// Returning here means the my-location listener at the end of onCreate is registered
	    	// only on the offline path.
	    	return;
	    } else {
			// Offline markers use the default icon. Only a type 1 map opens the first info window.
			for (int i=0; i< places.size(); i++) {
		        MapLocations loc = places.get(i);
		        double latitude = loc.latitude;
		        double longitude = loc.longitude;
		        MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) ? loc.name_ro : loc.name_ru));
		        Marker m = googleMap.addMarker(marker);
		        if (i==0 && type == 1) {
		        	m.showInfoWindow();
		        }
		    }
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location1 = null;
			if (locationManager != null) {
			    Criteria criteria1 = new Criteria();
			    String provider = locationManager.getBestProvider(criteria1, true);

			    if (provider != null) {
			        location1 = locationManager.getLastKnownLocation(provider);
			        if (location1 == null) {
						location1 = googleMap.getMyLocation();
					}
			    }
			}
			
			fitMap(location1, type);
	    }
// Refits the camera each time the map's own location layer reports a new position.
googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

	@Override
	public void onMyLocationChange(Location location) {
		fitMap(location, type);
	}
});
	}
	/**
	 * Builds bounds from every stored place of the given type plus the user's position, then moves
	 * the camera to show them all. Does nothing while the datasource is closed, which also ends
	 * any retry chain after onPause.
	 */
	public void fitMap(Location location, int type) {
		if (datasource.isOpen()) {
List<MapLocations> places = datasource.getCoordinatesCodes(type);
LatLngBounds.Builder b = new LatLngBounds.Builder();
for (int i=0; i< places.size(); i++) {
	MapLocations loc = places.get(i);
	double latitude = loc.latitude;
	double longitude = loc.longitude;
	// A MarkerOptions is built only to read back its position for the bounds.
	MarkerOptions m = new MarkerOptions().position(new LatLng(latitude, longitude)).title(((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) ? loc.name_ro : loc.name_ru));
	b.include(m.getPosition());
}

if (location == null) {
	location = googleMap.getMyLocation();
}
if (location != null) {
	b.include(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("").getPosition());
} else {
	// Own location not known yet, try again shortly
	Handler handler = new Handler();
	// Retries every 100 ms with the map's own location while it is still unknown and the
	// datasource is open. Each attempt that still has places moves the camera to the places alone.
	handler.postDelayed(new Runnable() {
		public void run() {
			fitMap(googleMap.getMyLocation(), type);
		}
	}, 100);
	// With no places and no location the builder has no points, and building it would throw, so
	// the method returns instead.
	if (places.size() == 0) {
		return;
	}
}
LatLngBounds bounds = b.build();
// Fits the bounds into a 300 × 300 pixel area with 5 pixels of padding.
CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 300, 300, 5);
googleMap.moveCamera(cu);
		}
	}
/**
 * Gets the map from the R.id.map fragment only on the first successful call, so calls from
 * onCreate and onResume do not redo the setup. It enables the my-location layer and its button and
 * disables rotate gestures.
 */
private void initilizeMap() {
        if (googleMap == null) {
                googleMap = ((MapFragment) getFragmentManager()
                                .findFragmentById(R.id.map)).getMap();
 
                // check if map is created successfully or not
                if (googleMap == null) {
                        Toast.makeText(getApplicationContext(),
                                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                                        .show();
                        finish();
                } else {
                	googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                	googleMap.setMyLocationEnabled(true);
                	googleMap.getUiSettings().setRotateGesturesEnabled(false);
                }
        }
}

  /**
   * Reopens the datasource that onPause closed and registers again with the provider chosen in
   * onCreate.
   */
  @Override
  protected void onResume() {
    super.onResume();
    initilizeMap();
    datasource.open();
    locationManager.requestLocationUpdates(provider, 400, 1, this);
    
  }

  /* Remove the locationlistener updates when Activity is paused */
  @Override
  protected void onPause() {
    super.onPause();
    locationManager.removeUpdates(this);
    datasource.close();
    overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
  }

/**
 * Only the home item finishes the activity, but the method reports every item as handled.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case android.R.id.home:
	    finish();
	    break;
	}

	return true;
}
  /**
   * Acts only while the datasource is open and the "radars" preference (default true) is set. It
   * compares the fix with every stored camera row (type 2), warns about the first new camera
   * within range, and downloads cameras when none are stored.
   */
  @Override
  public void onLocationChanged(Location location) {
	  if (datasource.isOpen()) {
	      double lat = location.getLatitude();
	      double lng = location.getLongitude();
	      
	      if (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("radars", true)) {
		    	List<MapLocations> places = datasource.getCoordinatesCodes(2);
		      if (places.size() > 0) {
		    		for (int i=0; i< places.size(); i++) {
			    	   	  MapLocations loc = places.get(i);
					      double latitude = loc.latitude;
					      double longitude = loc.longitude;
		    		
		    		Location locationA = new Location("point A");

		    		locationA.setLatitude(lat);
		    		locationA.setLongitude(lng);

		    		Location locationB = new Location("point B");

		    		locationB.setLatitude(latitude);
		    		locationB.setLongitude(longitude);
		    		
		    		
		    			// Location.distanceTo gives metres, so the warning radius is 100 m.
		    			if (locationA.distanceTo(locationB) < 100.0f) {
		    				// Repeated fixes near the camera that last warned are ignored, even
		    				// after leaving and coming back, until another camera triggers.
		    				if ((curLatitude != latitude) || (curLongitude != longitude)) {
				    				try {
				    			        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				    			        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
				    			        r.play();
				    			    } catch (Exception e) {}
									final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this).setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) 
											? "Avertizare" : "Предупреждение").setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) 
													? "Dvs. sunteți la o distanță mai mică de 100 m față de radarfoto" : "Вы находитесь на расстоянии менее 100м до фото-радара");
									dialog.setNegativeButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											
											});
									final AlertDialog alert = dialog.create();
									alert.show();
									// Closes the dialog after 1000 ms. If the user dismisses it
									// first, the dismiss listener removes the pending runnable.
									Handler handler = new Handler();
									final Runnable runnable = new Runnable() {
									    public void run() {
									            if (alert.isShowing()) {
									                alert.dismiss(); // close the dialog if it is still shown
									            }
									    }
									};
									alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialog) {
											handler.removeCallbacks(runnable);
										}
									});
									handler.postDelayed(runnable, 1000);
									
									curLatitude = latitude;
									curLongitude = longitude;
									// Leaving the loop gives at most one warning per fix.
									break;
									}
								}
		    		}
		      } else {
		    	    // The downloaded cameras are inserted without redrawing the map. The next fix
		    	    // finds them in the database.
		    	    AsyncHttpClient client = new AsyncHttpClient();
			    	
			    	client.get("http://autodealer.example/mobileapplication/cameras.php", new AsyncHttpResponseHandler() {
		    		 @Override
	    	            public void onSuccess(String response) {

		    			 // The response may arrive after onPause has closed the database. In that
		    			 // case it is dropped, because this handler does not reopen the database.
		    			 if (datasource.isOpen()) {
	    	                JSONArray jObject = null;
							try {
								jObject = new JSONArray(response);
							} catch (JSONException e) {}
							for (int i=0;jObject != null && i < jObject.length();i++) {
								JSONObject value = null;
								try {
									 value = jObject.getJSONObject(i);
								} catch (JSONException e) {}
								if (value == null) {
									continue;
								}
								try {
										double lat = value.getDouble("lat");
										double lan = value.getDouble("lan");
										int id = value.getInt("id");
										int type = 2;
										String name_ru = value.optString("title_ru", "Камера");
										String name_ro = value.optString("title_ro", "Camera");
										if (datasource.isOpen()) {
											datasource.insertCoordinate(name_ru, name_ro, id, type, lat, lan);
										}
								} catch (JSONException e) {
								}
							}
		    			}
	    	            }
			    	});
		    	    
		      }
	      }
	  }
  }

  /**
   * Provider status and enable or disable changes are not acted on.
   */
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }
}
