/*
 * Shows a pull-to-refresh list of short articles of one kind, picked by the integer "type" extra,
 * and opens the tapped article's HTML text in WebViewActivity. getUsefullInfos drives the data.
 * Offline, it lists rows cached in DatabaseDataSource. Online, it downloads a JSON array for the
 * type, stores new or changed entries (with images copied into app-private files by
 * saveFromURLToInternal), deletes cached rows the server no longer lists and refills the adapter.
 * The database is opened in onCreate and onResume and closed in onPause, and the "lang" preference
 * (true by default) picks the Romanian texts over the Russian ones.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsefullInfoActivity extends SherlockActivity{
	int type;//1 - advices, 2 - fines, other - humor
	/**
	 * Opened in onCreate and onResume and closed in onPause; the download callback reopens it
	 * before writing.
	 */
	private DatabaseDataSource datasource;
	private UsefullInfoAdapter adapter;
	private PullToRefresh listView1;
	private ProgressDialog loadingDialog;

	/**
	 * An absent active network (null) counts as offline, as does one that exists but is not
	 * connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Returns the name of a new app-private file holding the downloaded bytes, which the adapter
	 * later resolves under getFilesDir; an existing file is never overwritten, and any I/O error
	 * reaches the caller after the streams are closed in finally.
	 */
	private static String saveFromURLToInternal(String strurl, Context c) throws IOException {
	    URL url = new URL(strurl);
	    InputStream in = null;
	    FileOutputStream out = null;
	    try {
		    String filename = strurl.substring(strurl.lastIndexOf('/') + 1);
		    File myFile = c.getFileStreamPath(filename);
		    // append "-N" before the extension until the name is not taken yet
		    for(int i=1;myFile.exists();i++){
		    	
		    	// Example: for ".../advices/pic.jpg" with pic.jpg taken, the pieces before the
		    	// last dot are joined without their dots, "-1.jpg" is appended and the cut after
		    	// the last '/' leaves "pic-1.jpg", then "pic-2.jpg" on the next pass; dots inside
		    	// the name itself are dropped, so "a.b.jpg" becomes "ab-1.jpg".
		    	String[] filenameArray = strurl.split("\\.");
			    String extension = filenameArray[filenameArray.length-1];
			    StringBuilder sb = new StringBuilder();
			    for(int j=0;j<filenameArray.length-1;j++){
			    	sb.append(filenameArray[j]);
			    }
			    filename = sb.toString() + "-" + i + "." + extension;
			    filename = filename.substring(filename.lastIndexOf('/') + 1);
			    myFile = c.getFileStreamPath(filename);
		    }
		    
		    in = url.openConnection().getInputStream();
		    out = c.openFileOutput(filename, Context.MODE_PRIVATE);
		    byte[] buffer = new byte[1024];
		    int length;
		    // Copies in 1024-byte chunks until read reports end of stream with -1.
		    while ((length = in.read(buffer)) != -1) {
		        out.write(buffer, 0, length);
		    }
		    return filename;
	    } finally {
	        if (out != null) {
	            out.close();
	        }
	        if (in != null) {
	            in.close();
	        }
	    }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usefullinfoactivivtylayout);
		
		// The same custom bar view goes on both the platform action bar and the Sherlock one, with
		// icon, home and title hidden so only the custom view shows.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
	    getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    getActionBar().setIcon(android.R.color.transparent);
	    getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    getSupportActionBar().setIcon(android.R.color.transparent);
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setTitle("");
	    
		TextView title = (TextView) customNav.findViewById(R.id.title);
		
		// Type 1, also the default when no extra is given, gets the advice heading; any other
		// value, 2 included, gets the humor heading.
		if(getIntent().getIntExtra("type", 1)==1){
			title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"SFATURI UTILE":"ПОЛЕЗНЫЕ СОВЕТЫ");
		}else{
			title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"GLUME AUTO":"АВТО ЮМОР");
		}
		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Mirror tiling along X stretches the nav_bar bitmap across the full bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(UsefullInfoActivity.this.getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		// Read before the first refresh, because it selects both the cached rows and the download
		// URL.
		type = getIntent().getIntExtra("type", 1);
		adapter = new UsefullInfoAdapter(this, R.layout.newsrowlayout, new ArrayList<UsefullInfo>());

		listView1 = (PullToRefresh) findViewById(R.id.listView1);
		listView1.setAdapter(adapter);
		datasource = new DatabaseDataSource(this);
		datasource.open();

		// Creates the dialog once so getUsefullInfos can show and dismiss it; it is hidden
		// straight away, leaving visibility to getUsefullInfos.
		loadingDialog = ProgressDialog.show(this, null, getBaseContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getBoolean("lang", true) ? "Loading" : "Загрузка");
		loadingDialog.dismiss();
		System.out.println("Step 3");
		System.out.println("Step 3.1");
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				System.out.println("Step 3.2");
            	v.setSelected(true);
            	Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class); 
            	// Sends the Romanian text when "lang" is true, otherwise the Russian one.
            	myIntent.putExtra("htmlstring", getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?adapter.getItem(position).text_ro:adapter.getItem(position).text_ru);
            	startActivity(myIntent);
			}
		});
		System.out.println("Step 4");
		// getUsefullInfos returns before an online download finishes, so the pull indicator is
		// cleared at once while loadingDialog stays until the response arrives.
		listView1.setOnRefreshListener(new PullToRefresh.OnRefreshListener(){
            @Override
            public void onRefresh() {
            	getUsefullInfos();
                listView1.onRefreshComplete();
            }
		});
		getUsefullInfos();
		System.out.println("Step 5");
	}

	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	/**
	 * Only the home item is handled, yet true is returned for every item.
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
	 * Offline, it refills the adapter from the cache and returns. Online, the adapter stays empty
	 * until onSuccess syncs the database and refills it; onFailure only hides the dialog, leaving
	 * the list empty.
	 */
	void getUsefullInfos() {
		if (!loadingDialog.isShowing())
			loadingDialog.show();
		// Read before clear so the offline path has rows to show; the online path reads the table
		// again after syncing.
		List<UsefullInfo> infos = datasource.getUsefullInfos(type);
		adapter.clear();
		if(!isNetworkAvailable()){
			for (int i = 0; i < infos.size(); i++) {
				adapter.add(infos.get(i));
			}
			adapter.notifyDataSetChanged();
			loadingDialog.dismiss();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url="";
		// Type 1 selects advices, 2 fines and any other value humor.
		if(type==1){
			url = "http://motors.example/mobileapplication/advices.php";
		}else if(type==2){
			url = "http://motors.example/mobileapplication/fines.php";
		}else{
			url = "http://motors.example/mobileapplication/humor.php";
		}
		client.get(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// onPause may have closed the database while the list was on its way
						datasource.open();
						JSONArray jObject = null;
						try {
							// A body that is not a JSON array ends the sync with nothing stored or
							// deleted and the list left empty.
							jObject = new JSONArray(response);
							
						} catch (JSONException e) {
							loadingDialog.dismiss();
							return;
						}
						List<Integer>listOfIds = new ArrayList<Integer>();
						for(int i=0;i<jObject.length();i++){
							JSONObject o = null;
							try {
								o = jObject.getJSONObject(i);
							} catch (JSONException e1) {
							}
							try {
								UsefullInfo info = datasource
										.getUsefullInfoByID(
												o.getInt("id"),type);
								
								// The id is recorded only after the lookup succeeds, and this list
								// decides which cached rows survive the cleanup below.
								listOfIds.add(o.getInt("id"));
								String updated = o.optString("updated");
								// store the item again only when it is new or was changed on the server
								if ((info == null) || !info.updated.equalsIgnoreCase(updated)) {
									if (info != null)
										datasource.deleteUsefullInfo(info);
									int identifier;
									String title_ru = "";
									String title_ro = "";
									String text_ru = "";
									String text_ro = "";
									String preview_ru = "";
									String preview_ro="";
									// A missing field throws JSONException, caught below, so this
									// entry is not inserted in this pass.
									identifier = o.getInt("id");
									title_ru = o.getString("title_ru");
									title_ro = o.getString("title_ro");
									text_ru = o.getString("mobile_ru");
									text_ro = o.getString("mobile_ro");
									preview_ru = o.getString("preview_ru");
									preview_ro = o.getString("preview_ro");
									System.out.println(o.optString("image"));
									String image = null;
									try {
										// An image is fetched only when its path is longer than
										// the "/mobileapplication/files/advices/" prefix;
										// otherwise, or if the download throws, image stays null
										// and the row is still stored.
										if(o.optString("image")!=null && o.optString("image").length()>"/mobileapplication/files/advices/".length()){
											image = saveFromURLToInternal("http://motors.example/"
										    + o.getString("image"),getBaseContext());
										}
										
									} catch (IOException e) {
										e.printStackTrace();
									}
									datasource.insertUsefullInfo(title_ro,
											title_ru, text_ro,
											text_ru, preview_ro, preview_ru, updated,
											identifier, type,image);
								}

							} catch (JSONException e) {
							}
						}
						// drop stored items the server no longer returns, show the rest
						List<UsefullInfo>infos = datasource.getUsefullInfos(type);
						// Each cached row whose identifier is absent from this response is deleted
						// and skipped; the rest are added in the order the database returns them.
						for (int i = 0; i < infos.size(); i++) {
							if(!listOfIds.contains(infos.get(i).identifier)){
								datasource.deleteUsefullInfo(infos.get(i));
								continue;
							}
							adapter.add(infos.get(i));
							
						}
						adapter.notifyDataSetChanged();
						loadingDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						loadingDialog.dismiss();
					}
				});
	};
}
