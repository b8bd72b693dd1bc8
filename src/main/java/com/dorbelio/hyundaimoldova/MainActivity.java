/*
 * Main menu screen that opens the local database, fetches general settings to refresh the contacts
 * backgrounds, and opens one of six screens from its buttons. Location fixes go from the location
 * manager into onLocationChanged. It either warns when a stored camera is within 100 m or, if none
 * are stored yet, downloads and inserts them. The database is opened in onCreate and onResume and
 * closed in onPause, while location updates start in onResume and stop in onPause, so callbacks
 * check that the data source is open before using it. The "lang" preference, read on each use,
 * picks Romanian or Russian text for buttons and dialogs.
 */
package com.dorbelio.hyundaimoldova;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LocationListener, so the manager calls onLocationChanged directly on it;
 * the three provider status callbacks are left empty.
 */
public class MainActivity extends SherlockActivity implements android.location.LocationListener{
	ImageView bg;
	Button automobiles;
	Button contacts;
	Button dealers;
	Button service;
	Button testdrive;
	private LocationManager locationManager;
	/**
	 * Provider name chosen once in onCreate and reused by onResume when it registers for updates.
	 */
	private String provider;
	/**
	 * Opened in onCreate and onResume and closed in onPause; the location and download callbacks
	 * test isOpen before any query or insert.
	 */
	private DatabaseDataSource datasource;
	/**
	 * Copies the file at from to to in 1 KB chunks, then deletes from, so it acts as a move; the
	 * target's parent directory must already exist. Any IOException is printed and swallowed, and
	 * because the delete comes after the copy, a failed copy leaves the source in place.
	 */
	static private void moveFromTo(String from, String to)
	{
		try {
		    File afile =new File(from);
		    File bfile =new File(to);

		    InputStream inStream = new FileInputStream(afile);
		    OutputStream outStream = new FileOutputStream(bfile);

		    byte[] buffer = new byte[1024];
		    int length;
		    // read returns -1 at end of stream, which the > 0 test treats as the end.
		    while ( (length = inStream.read(buffer)) > 0){
		    	outStream.write(buffer, 0, length);
		    }

		    inStream.close();
		    outStream.close();

		    afile.delete();
		    System.out.println("File is copied successful!");

		   }
		  catch(IOException e)
		   {
		    e.printStackTrace();
		  }		
	}
	/**
	 * Downloads url_s into app-private storage under the name after its last slash, then moves
	 * that file into the backupname subfolder of the files directory. For an address ending in
	 * /img/bg1.jpg, the download is written to files/bg1.jpg, ends at files/ContactsBG/bg1.jpg,
	 * and "bg1.jpg" is returned. Any exception during download or move returns null instead of a
	 * name.
	 */
	static private String saveFromURLToInternal(String url_s, Context cxt, String backupname)
	{
		System.out.println(url_s);
		System.out.println(backupname);
		URL url = null;
		try {
			url = new URL(url_s);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		InputStream input = null;
		FileOutputStream output = null;
		String outputname = null; 
		try {
			outputname = url_s.substring(url_s.lastIndexOf('/') + 1);
			File file = cxt.getFileStreamPath(outputname);
			// Removes a stale copy so openFileOutput starts from an empty file.
			if(file.exists())
				cxt.deleteFile(outputname);
			input = url.openConnection().getInputStream();
			output = cxt.openFileOutput(outputname,Context.MODE_PRIVATE);
			byte[] data = new byte[1024];
	        int read;

	        while ((read = input.read(data)) != -1) {
	               output.write(data, 0, read);
	        }
	        // The subfolder is the one the settings handler empties and recreates before calling
	        // this, so it exists by now.
	        moveFromTo(cxt.getFilesDir() + "/" + outputname, cxt.getFilesDir() + "/" + backupname + "/" + outputname);
			
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			// Closing in finally releases the streams on both the success path and the null-return
			// path.
			try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		return outputname;
	}	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mainactivitylayout);
        bg = (ImageView) findViewById(R.id.mainBGImageView);
        // The settings reply downloads the backgrounds on this thread, which StrictMode would stop
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        datasource = new DatabaseDataSource(this);
        datasource.open();

        // Get the location manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider -> use
        // default
        Criteria criteria = new Criteria();
        // With an empty Criteria and enabledOnly set to false, the chosen provider may be one that
        // is currently disabled.
        provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);

        // getLastKnownLocation returns null when the provider has no cached fix, so the early
        // camera check only runs when one exists.
        if (location != null) {
          onLocationChanged(location);	
        }
    	
        AsyncHttpClient client = new AsyncHttpClient();
        
        // The reply is a JSON object whose key "3" maps names to arrays, and the first element of
        // each array is a path appended to the host and downloaded into ContactsBG. For
        // {"3":{"a":["/img/bg1.jpg"]}}, one file, bg1.jpg, ends up in files/ContactsBG.
        client.get("http://autodealer.example/mobileapplication/generalsettings.php", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	JSONObject jObject = null;

            	try {
            			jObject = new JSONObject(response);
            		}
            		catch (JSONException e) {
            			// An unparsable reply returns before the folder is touched, so the
            			// existing backgrounds stay.
            			return;
            		}
            	File f = new File(getBaseContext().getFilesDir() + "/ContactsBG");
            	// The folder is created, or emptied and recreated, before any download, because
            	// moveFromTo can only write into an existing directory and old backgrounds must
            	// not linger.
            	if(!f.exists())
            	{
            		f.mkdir();
            	}
            	else
            	{
            		// The files are deleted first because File.delete fails on a non-empty
            		// directory.
            		for (File old : f.listFiles()) { old.delete(); }
            		f.delete();
            		f.mkdir();
            	}
            	{
            		JSONObject backgrounds = jObject.optJSONObject("3");
            		// Without a "3" entry the freshly recreated folder stays empty.
            		if (backgrounds == null) return;
            		Iterator<String> keys = backgrounds.keys();
            		while (keys.hasNext()) {
            		    String key = keys.next();
            		    JSONArray arr = backgrounds.optJSONArray(key);            		    
            		    // Values that are not arrays are skipped.
            		    if(arr != null)
            		    {
            		    	saveFromURLToInternal("http://autodealer.example" + arr.optString(0), getBaseContext(), "ContactsBG");  
            		    }
            		}                       
            	}
            }
        });
        automobiles = (Button) findViewById(R.id.mainButtonAutomobiles);
        automobiles.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent myIntent = new Intent(getBaseContext(), AutomobilesActivity.class);
                startActivity(myIntent);
        	}
        });
        contacts = (Button) findViewById(R.id.mainButtonContactUs);
        contacts.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent myIntent = new Intent(getBaseContext(), ContactUsActivity.class);
                startActivity(myIntent);
        	}
        });
        dealers = (Button) findViewById(R.id.mainButtonDealers);
        dealers.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent myIntent = new Intent(getBaseContext(), MapViewActivity.class);
        		myIntent.putExtra("type", 1);
                startActivity(myIntent);
        	}
        });
        Button tradein = (Button) findViewById(R.id.mainButtonTradeIn);
        tradein.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent myIntent = new Intent(getBaseContext(), TradeInActivity.class);
                startActivity(myIntent);
        	}
        });
        testdrive = (Button) findViewById(R.id.mainTestDriveButton);
        testdrive.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		System.out.print("Start Test Drive");
        		Intent myIntent = new Intent(getBaseContext(), SignUpToTestDriveActivity.class);
                startActivity(myIntent);
        	}
        });
        service = (Button) findViewById(R.id.mainServiceButton);
        service.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent myIntent = new Intent(getBaseContext(), SignUpToServiceActivity.class);
                startActivity(myIntent);
        	}
        });
    }
	@Override
	protected void onPause() {
		super.onPause();
	    // Stops fixes while paused; onResume registers for them again.
	    locationManager.removeUpdates(this);
	    // Closing here is why onLocationChanged and the camera download check isOpen.
	    datasource.close();
	}	  
    @Override
    public void onResume()
    {
        super.onResume();
        
        datasource.open();
        
        
        // The "lang" preference defaults to true, which selects the Romanian labels, and false
        // selects Russian. The null checks skip any button that onCreate did not assign.
        if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))
        {
        	if (automobiles != null)
        		automobiles.setText("AUTOMOBILE");
    		if (contacts != null)
    			contacts.setText("CONTACTAŢI-NE");    		
    		if (service != null)
    			service.setText("PROGRAMĂRI SERVICE");
    		if (testdrive != null)
    			testdrive.setText("PROGRAMĂRI TEST DRIVE");
    		if (dealers != null)
    			dealers.setText("DEALERI");
        }
        else
        {
        	if (automobiles != null)
    			automobiles.setText("АВТОМОБИЛИ");
    		if (contacts != null)
    			contacts.setText("СВЯЗАТЬСЯ С НАМИ");        	
    		if (service != null)
    			service.setText("ЗАПИСЬ НА СЕРВИС");
    		if (testdrive != null)
    			testdrive.setText("ЗАПИСЬ НА ТЕСТ-ДРАЙВ");
    		if (dealers != null)
    			dealers.setText("ДИЛЕРЫ");
        }
        
        // Asks for fixes at most every 400 ms and only after at least 1 m of movement, from the
        // provider chosen in onCreate.
        locationManager.requestLocationUpdates(provider, 400, 1, this);
    }    	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       if (keyCode == KeyEvent.KEYCODE_BACK) 
    	   doExit();
       // Back is always consumed, returning true after the exit dialog is shown, and other keys
       // get the default handling.
       return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    /**
     * Confirming finishes the activity and ends the process. The negative button has no listener,
     * so it only closes the dialog.
     */
    private void doExit()     
    {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	
    	alertDialog.setPositiveButton(
    			getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Confirmare" : "Подтверждение", 
    			new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				finish();
    				System.exit(0);
    			}
    		});
    	alertDialog.setNegativeButton(
    			getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", 
    			null);    	    	
    	alertDialog.setMessage(
    			getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Doriți să părăsiți aplicația?" : "Вы уверены, что хотите закрыть приложение?");
    	alertDialog.show();
    }
	@Override
	public void onLocationChanged(Location location) {
		// Fixes are ignored while the data source is closed.
		if(datasource.isOpen())
		{
		    double lat = location.getLatitude();
		    double lng = location.getLongitude();
			// Camera checks run only when the "radars" preference is on, which is its default.
			if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("radars", true))
			{
		        // Type 2 is the same code the download below inserts with, so this reads back
		        // those rows.
		        List<MapLocations> cameras = datasource.getCoordinatesCodes(2);
		        if(cameras.size() > 0)
		        {            
					for (int i = 0; i < cameras.size(); i++) 
					{
						MapLocations loc = cameras.get(i);
						double latitude = loc.latitude;
						double longitude = loc.longitude;
		
						Location locationA = new Location("point A");
						
						locationA.setLatitude(lat);
						locationA.setLongitude(lng);
						
						Location locationB = new Location("point B");
						
						locationB.setLatitude(latitude);
						locationB.setLongitude(longitude);
						
						float distance = locationA.distanceTo(locationB);
						
						// distanceTo returns meters, so a camera 80 m away triggers the warning
						// and one 120 m away does not.
						if(distance < 100)// 100 meters
						{
							// curLatitude and curLongitude hold the last camera warned about, so
							// repeated fixes near it stay silent until a different camera comes
							// within range.
							if(curLatitude != latitude || curLongitude != longitude)// avoiding repeating alert
							{
								// Sound failures are swallowed so the dialog still appears.
								try
								{
									 Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									 Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
									 r.play();
								}
								catch(Exception e)
								{
									
								}
								AlertDialog.Builder dialog = new AlertDialog.Builder(this)
								.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Avertizare" : "Предупреждение")
								.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Dvs. sunteți la o distanță mai mică de 100 m față de radarfoto" : "Вы находитесь на расстоянии менее 100м до фото-радара");
								dialog.setNegativeButton(android.R.string.ok,
										  new DialogInterface.OnClickListener() {
										   public void onClick(DialogInterface dialog, int which) {}
										  });
								final AlertDialog alert = dialog.create();
								alert.show();
								// The dialog closes itself after 1000 ms, and the dismiss listener
								// removes the pending runnable if the user closes it first.
								final Handler handler = new Handler();
								final Runnable runnable = new Runnable() {
								  @Override
								  public void run() {
								    if (alert.isShowing()) {
								      alert.dismiss();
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
								// Only the first matching camera is reported for each fix.
								return;
							}
						}
					}                
		        }        
		        else
		        {
			        // With no cameras stored, the list is downloaded and inserted, and the next
			        // fix finds them. Every fix that arrives while the table is still empty starts
			        // another download.
			        AsyncHttpClient client = new AsyncHttpClient();
			        client.get("http://autodealer.example/mobileapplication/cameras.php", new AsyncHttpResponseHandler() {
			            @Override
			            public void onSuccess(String response) {
			            	// Checked again because the reply can arrive after onPause has closed
			            	// the data source.
			            	if(datasource.isOpen())
			            	{
				            	JSONArray jObject = null;
				            	try {
				            			jObject = new JSONArray(response);
				            		}
				            		catch (JSONException e) {
				            			return;
				            		}
				            	// Each element supplies lat, lan and id, and title_ru and title_ro
				            	// fall back to default names when absent. The catch below skips an
				            	// element that lacks lat, lan or id.
				            	for(int i = 0; i < jObject.length(); i++)
				            	{
				            		JSONObject value = null;
				            		try {
				            			value = jObject.getJSONObject(i);
				            		}
				            		catch (JSONException e) {
				            			
				            		}    					        						            	
				        			double lat;
									try {
										lat = value.getDouble("lat");
					        			double lan = value.getDouble("lan");
		        						int identifier = value.getInt("id");
		        						int type = 2;
		        						String title_ru = value.optString("title_ru", "Камера");
		        						String title_ro = value.optString("title_ro", "Camera");
		        						if(datasource.isOpen())
		        							datasource.insertCoordinate(title_ru, title_ro, identifier, type, lat, lan);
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
	 * Both start at 0.0, so the first camera within range triggers a warning.
	 */
	double curLatitude;
	double curLongitude;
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
