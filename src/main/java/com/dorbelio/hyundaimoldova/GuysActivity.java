/*
 * Shows the contacts of one department, picked by the "type" intent extra, as a list whose rows
 * offer to call each contact's phone. onCreate maps the extra to a numeric type, sets a title and
 * wires up a GuysAdapter. When offline it fills the list from DatabaseDataSource; when online it
 * downloads the contacts JSON, syncs all seven types into the database, fetches changed photos
 * with saveFromURLToInternal, and then lists the chosen type. The data source is opened in
 * onCreate and onResume and closed in onPause. The "lang" preference, true by default, selects
 * Romanian texts, and false selects Russian.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuysActivity extends SherlockActivity {

	/**
	 * Raw intent extra, compared case-insensitively against the department keywords both in
	 * onCreate and in the item click handler.
	 */
	String type;
	private DatabaseDataSource datasource;
	private ListView listView1;

	/**
	 * Shown while contacts load. It is dismissed on the offline path, on a parse failure, on a
	 * network failure, or after the sync finishes.
	 */
	private ProgressDialog loadingDialog;
	
	/**
	 * True only when there is an active network and it is connected; having no active network at
	 * all counts as offline.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Downloads strurl into app-private storage, named by the text after its last slash, and
	 * returns the name used, so the caller can store it and later find the file under
	 * getFilesDir(). It blocks on the network, so it needs a thread where that is allowed. Both
	 * streams are closed in finally even when reading fails, and the IOException still reaches the
	 * caller.
	 */
	private static String saveFromURLToInternal(String strurl, Context context) throws IOException {
		URL url = new URL(strurl);
        InputStream input = null;
        FileOutputStream output = null;
        String filename;
        try {
        	filename = strurl.substring(strurl.lastIndexOf('/') + 1);
        	File currentFileStream = context.getFileStreamPath(filename);
        	int currentVariant = 0;
        	// Append "-N" before the extension until the name is not taken
        	while (currentFileStream.exists()) {
        		// For a name with a single dot, the split drops every dot in the URL, but the part
        		// after the last slash still ends in the base name. If ".../img/photo.jpg" is
        		// taken, the candidates are "photo-1.jpg", then "photo-2.jpg", and so on.
        		String[] filenameArray = strurl.split("\\.");
        		String extension = filenameArray[filenameArray.length-1];
        		StringBuilder sb = new StringBuilder();
        		for (int i = 0; i < filenameArray.length - 1; i++)
        			sb.append(filenameArray[i]);
        		currentVariant++;
        		filename = sb.toString() + "-" + currentVariant + "." + extension;
        		filename = filename.substring(filename.lastIndexOf('/') + 1);
        		currentFileStream = context.getFileStreamPath(filename);
        	}
        	
        	
            // The connection is opened only after the name is chosen, so a failing connection
            // throws before any file is created.
            input = url.openConnection().getInputStream();

            // MODE_PRIVATE creates or truncates the file, readable only by this app.
            output = context.openFileOutput(filename, Context.MODE_PRIVATE);

            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // read returns -1 at end of stream, and only bytesRead bytes of each chunk are
            // written, so a short final chunk adds no stale buffer bytes.
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } finally {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
        return filename;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guysactivitylayout);
		type = getIntent().getStringExtra("type");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_home, null);
	 	// The same custom view goes on both the platform action bar and the Sherlock one. Icon,
	 	// home and title are hidden on each, so only the custom view shows.
	 	getActionBar().setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
	 	getActionBar().setIcon(android.R.color.transparent);
	 	getActionBar().setDisplayShowHomeEnabled(false);
	 	getActionBar().setDisplayShowTitleEnabled(false);
	 	getActionBar().setDisplayShowCustomEnabled(true);
	 	getActionBar().setTitle("");
	 	
	 	getSupportActionBar().setCustomView(customActionBarView, new com.actionbarsherlock.app.ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
	 	getSupportActionBar().setIcon(android.R.color.transparent);
	 	getSupportActionBar().setDisplayShowHomeEnabled(false);
	 	getSupportActionBar().setDisplayShowTitleEnabled(false);
	 	getSupportActionBar().setDisplayShowCustomEnabled(true);
	 	getSupportActionBar().setTitle("");
	 	// Maps the extra to the numeric department used by the database: sales 1, service 2, parts
	 	// 3, assist 5, evacuator 6. Any other value leaves 0.
	 	int t = 0;
	 	if (type.equalsIgnoreCase("sales"))
			t = 1;
		if (type.equalsIgnoreCase("service"))
			t = 2;
		if (type.equalsIgnoreCase("parts"))
			t = 3;
		if (type.equalsIgnoreCase("assist"))
			t = 5;
		if (type.equalsIgnoreCase("evacuator"))
			t = 6;
	 	TextView title = (TextView) customActionBarView.findViewById(R.id.title);
	 	// Only types 1, 2, 3 and 5 get a title here; type 6 and unknown types leave the title view
	 	// untouched.
	 	switch (t) {
		case 1:
			title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "VÂNZĂRI" : "ПРОДАЖИ");
			break;
			
		case 2:
			title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "SERVICIU" : "СЕРВИС");
			break;
			
		case 3:
			title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "PIESE" : "ЗАПЧАСТИ");
			break;

		case 5:
			title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "ASISTENȚĂ TEHNICĂ" : "ТЕХПОМОЩЬ");
			break;

		default:
			break;
		}
	 	
	 	// The custom back area closes the activity, since the home icon is hidden.
	 	LinearLayout back_button = (LinearLayout) customActionBarView.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The nav-bar bitmap is mirrored horizontally so it tiles across any action bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
    	background.setTileModeX(Shader.TileMode.MIRROR);    
		getActionBar().setBackgroundDrawable(background);
		// Entry animation; onPause sets the matching exit animation.
		overridePendingTransition (R.anim.center_to_right, R.anim.anim_hold);
		
		// The adapter starts empty; rows arrive from the database, either on the offline path or
		// after the sync.
		final GuysAdapter adapter = new GuysAdapter(GuysActivity.this,R.layout.guys_item_row,new ArrayList<Guy>());
		listView1 = (ListView)findViewById(R.id.guysListView);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
 	    {
 	        @Override
 	        public void onItemClick(AdapterView<?> parent, final View view,int position, long id)
 	        {
 	           view.setSelected(true);
 	           System.out.println(position);
 	           // The position is copied into a final local so the button listener can look up the
 	           // same contact when pressed.
 	           final int cposition = position;
 	           AlertDialog.Builder builder = new AlertDialog.Builder(GuysActivity.this);
 	           // Assist and evacuator rows mention only the number. Every other type names the
 	           // manager, in the current language, before the number.
 	           if (type.equalsIgnoreCase("assist"))
 	        	  builder.setMessage((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "A apela service la numărul " : "Позвонить в службу по номеру ") + adapter.getItem(position).phone);
 	           else if (type.equalsIgnoreCase("evacuator"))
		        	  builder.setMessage((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "A apela service la numărul " : "Позвонить в службу по номеру ") + adapter.getItem(position).phone);
 	           	else
 	        	   builder.setMessage((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "A apela managerul " : "Позвонить менеджеру ") + (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? adapter.getItem(position).name_ro : adapter.getItem(position).name_ru) + (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? " la numărul " : " на номер ") + adapter.getItem(position).phone);
	           // Not cancelable, so the back key cannot close the dialog and one of the two
	           // buttons must be pressed.
	           builder.setCancelable(false)
	                  .setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Confirmare" : "Позвонить", new DialogInterface.OnClickListener() {
	                      public void onClick(final DialogInterface dialog, int id) {
	                    	  // The call is only started on devices with telephony; ACTION_CALL
	                    	  // dials at once rather than opening the dialer.
	                    	  if (getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
	                              Intent intent = new Intent(Intent.ACTION_CALL);
	                              intent.setData(Uri.parse("tel:" + adapter.getItem(cposition).phone));
	                              startActivity(intent);
	                              dialog.cancel();
	                          }
	                      }
	                  })
	                  .setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.cancel();
		                    }
		                });
	           AlertDialog alert = builder.create();
	           alert.show();
 	        }
 	    });
		
		// Opened here as well as in onResume, because the offline path below and the response
		// handler both read from it.
		datasource = new DatabaseDataSource(this);
		datasource.open();
		
		loadingDialog = ProgressDialog.show(this, null, getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Loading" : "Загрузка");
		
		// Lifts StrictMode limits for the main thread, so blocking disk and network work done
		// later on this thread, such as the photo downloads, is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		// Copy of the chosen type for the callback, whose own loop variable t hides the outer t.
		final int ty = t;
		// Offline: show what earlier syncs stored for this type and stop, without making any
		// request.
		if (!isNetworkAvailable()) {
			List<Guy> values = datasource.getGuysForType(t);
			for (int i = 0; i < values.size(); i++) {
				adapter.add(values.get(i));
				adapter.notifyDataSetChanged();
			}
			loadingDialog.dismiss();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
    	client.get("http://dealer-portal.example/mobileapplication/contacts.php", new AsyncHttpResponseHandler() {

    		@Override
    	    public void onSuccess(String response) {
    			// onPause closes the data source and the response may arrive after that, so it is
    			// reopened here.
    			datasource.open();
    			JSONObject jObject = null;
				// An unparsable body only closes the loading dialog, leaving the list empty.
				try {
					jObject = new JSONObject(response);
				} catch (JSONException e1) {
					e1.printStackTrace();
					loadingDialog.dismiss();
					return;
				}
    			// Syncs types 1 to 7 in turn, whichever type is on screen. Each is read from the
    			// child object keyed by its number as a string, e.g. "2" for service.
    			for (int t = 1; t < 8; t++) {
    			System.out.println("started: " +t);
    			JSONObject object = null;
    			List<Integer> listOfIds = new ArrayList<Integer>();
    			try {
    				object = jObject.getJSONObject(String.valueOf(t));
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
        	     @SuppressWarnings("unchecked")
        	     Iterator<String> iter = object.keys();
        	     while (iter.hasNext()) {
        	        String key = iter.next();
        	        // Only integer keys such as "12" or "-3" hold contacts; any other key is
        	        // skipped.
        	        if (key.matches("-?\\d+")) {
        	            try{
        	            JSONObject value = object.getJSONObject(key);
        	            // The id is recorded before the remaining fields are read, so a contact
        	            // whose later fields fail to parse still counts as present in the cleanup
        	            // below.
        	            listOfIds.add(value.getInt("contactId"));
        	            Guy currentGuy = datasource.getGuyByID(value.getInt("contactId"));
        	            // The same id with the same "updated" value means the stored row is
        	            // current, so nothing is downloaded. A changed value replaces both the row
        	            // and its photo file.
        	            if ((currentGuy != null) && (currentGuy.updated == value.getInt("updated")))
        	            	continue;
        	            if (currentGuy != null) {
        	            	datasource.deleteGuy(currentGuy);
							File file = new File(getFilesDir() + "/" + currentGuy.photo);
							file.delete();
        	            }
        	            String fileName = null;
        	            try {
							// A failed download leaves fileName null, and the contact is still
							// inserted with a null photo name.
							fileName = saveFromURLToInternal("http://dealer-portal.example" + value.getString("image"), getBaseContext());
						} catch (IOException e) {
							e.printStackTrace();
						}
        		    	// Inserted with the loop's t, so each contact is stored under the type of
        		    	// the child object it came from.
        		    	datasource.insertGuy(value.getString("name_ru"), value.getString("name_ro"), value.getString("text_ru"), value.getString("phone"), fileName, value.getInt("updated"), value.getInt("contactId"), t);
        	           }catch(JSONException e){
        	           }
        	        }
        	     }
        	     // Remove stored contacts that are no longer in the response
        	     List<Guy> guys = datasource.getGuysForType(t);
        	     for (int i = 0; i < guys.size(); i++) {
        	    	 // Example: with stored ids 4 and 9 for this type and only 4 in the response,
        	    	 // the row for 9 and its photo file are deleted.
        	    	 if (!listOfIds.contains((guys.get(i).identifier))) {
     					File file = new File(getFilesDir() + "/" + guys.get(i).photo);
     					file.delete();
        	    		 datasource.deleteGuy(guys.get(i));
        	    	 }
        	     }
        	     System.out.println("ended: "+t);
    			}
    			while (loadingDialog.isShowing()) loadingDialog.dismiss();
    			// Runs once, after all seven types are synced, and adds only the rows for the type
    			// on screen.
    			List<Guy> values = datasource.getGuysForType(ty);
    			adapter.addAll(values);
        		adapter.notifyDataSetChanged();
    	}

    		@Override
    		public void onFailure(Throwable error, String content) {
    			// On a network failure the dialog closes and the list stays empty; stored contacts
    			// are not shown on this path.
    			loadingDialog.dismiss();
    		}
    	});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the close in onPause.
		datasource.open();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
		// Exit animation, matching the entry animation set in onCreate.
		overridePendingTransition (R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity. Every item, handled or not, is reported as consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
