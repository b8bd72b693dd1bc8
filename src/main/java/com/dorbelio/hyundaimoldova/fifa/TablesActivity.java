/*
 * Shows football group tables in a list, after setting up a custom action bar with a back button
 * labelled in the chosen language. A JSON array fetched in onCreate is flattened per group into a
 * header with the group name, an empty column-header row, then one row per team whose rank comes
 * from array order. The adapter assigns layouts purely from position modulo six, so the layouts
 * line up with the data only while each group adds exactly six rows, which means four teams. Team
 * icons are fetched by a background task started on every bind.
 */
package com.dorbelio.hyundaimoldova.fifa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorbelio.hyundaimoldova.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablesActivity extends SherlockActivity {
	TablesAdapter adapter;
	ProgressDialog loadingDialog;
	DrawableManager drawableManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fifa_tablesactivity);

		// The same custom view is set on both the platform action bar and the Sherlock support
		// bar. Each bar hides its icon, home and title so only the custom view shows.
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

		
		TextView title = (TextView)customNav.findViewById(R.id.title);
		// lang defaults to true, which selects the Romanian text here and the _ro fields below.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Înapoi" : "Назад");
		LinearLayout back_button =(LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Mirror tiling along X repeats the nav_bar image across the bar's width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		
		// Entry animation; onPause sets the matching exit animation.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		

		drawableManager = new DrawableManager();

		ArrayList<TablesRow> products = new ArrayList<TablesRow>();
		
		// Not cancelable, so it stays up until onFinish hides it, which happens after either
		// success or failure.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) ? "Loading..." : "Загрузка...");
		loadingDialog.setCancelable(false);
		
		ListView listView = (ListView) findViewById(R.id.listViewName);
		adapter = new TablesAdapter(this, R.layout.fifa_groups_row, products);
		listView.setAdapter(adapter);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://dealer.example/mobileapplication/fifa_tables.php", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				loadingDialog.show();
			}
			@Override
			public void onFinish() {
				loadingDialog.hide();
			}
			@Override
		    public void onSuccess(String response) {
		    	JSONArray jArray = null;
				try {
					jArray = new JSONArray(response);
				} catch (JSONException e) {}
		    	// A body that is not a JSON array leaves jArray null, so nothing is added.
		    	if(jArray != null) {
		    	    for(int i = 0; i < jArray.length(); i++) {
		    	        try {
		    	        	JSONObject jObject = jArray.getJSONObject(i);
		    	        	// getJSONArray throws rather than returning null when teams is
		    	        	// missing. The catch below then skips that group before any of its
		    	        	// rows are added.
		    	        	JSONArray jArray2 = jObject.getJSONArray("teams");
		    	        	if(jArray2 != null) {
		    	        		
		    	        		// Group header followed by the column header row
		    	        		TablesRow t = new TablesRow();
					    		t.team = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject.optString("group_ro") : jObject.optString("group_ru");
					    		adapter.add(t);
					    		TablesRow t1 = new TablesRow();
					    		// An empty row stands in for the column headers; type 1 rows bind
					    		// no data.
					    		adapter.add(t1);
		    	        		
		    	        		for(int j = 0; j < jArray2.length(); j++) {
					    			JSONObject jObject2 = jArray2.getJSONObject(j);
					    			TablesRow t2 = new TablesRow();
						    		t2.team = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject2.optString("name_ro") : jObject2.optString("name_ru");
						    		// Rank comes from the order in the array, not from a field, so
						    		// the third team gets "3".
						    		t2.rank = String.valueOf(j + 1);
						    		t2.mp = jObject2.optString("mp");
						    		t2.pm = jObject2.optString("pm");
						    		t2.pts = jObject2.optString("pts");
						    		t2.imageURL = jObject2.optString("icon");
						    		adapter.add(t2);
		    	        		}
		    	        	}
		    	        } catch (JSONException e) {}
		    	    }
		    	}
		    	adapter.notifyDataSetChanged();
		    }
		});
		

		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	public class TablesAdapter extends ArrayAdapter<TablesRow> {
		Context context; 
		ArrayList<TablesRow> data = null;
		
		public TablesAdapter(Context context, int layoutResourceId, ArrayList<TablesRow> products) {
			super(context, layoutResourceId, products);
			this.context = context;
			data = products;
		}
		@Override
		public int getViewTypeCount() {
			// There are three types: group header, column header and team row.
			return 3;
		}
		@Override
		public int getItemViewType(int position) {
			// Every six rows: group header, column header, then team rows
			return (position % 6 == 0) ? 0 : ((position -1) % 6 == 0) ? 1 : 2;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			SettingsHolder holder = null;
			int theType = getItemViewType(position);
			
			
			// Type 1 holders stay empty; only types 0 and 2 are filled with data below.
			if(row == null) {
				if(theType == 0) {
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_scheduller_header, parent, false);
					 
					holder = new SettingsHolder();
					holder.team = (TextView)row.findViewById(R.id.textView1);
					row.setTag(holder);
				} else if(theType == 1){
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_tables_row2, parent, false);
					holder = new SettingsHolder();
					row.setTag(holder);
				} else {
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_tables_row, parent, false);
					 
					holder = new SettingsHolder();
					
					holder.rank = (TextView)row.findViewById(R.id.rank);
					holder.image = (ImageView) row.findViewById(R.id.imageView1);
					holder.team = (TextView)row.findViewById(R.id.textView1);
					holder.mp = (TextView)row.findViewById(R.id.textView2);
					holder.pm = (TextView)row.findViewById(R.id.textView3);
					holder.pts = (TextView)row.findViewById(R.id.textView4);
					row.setTag(holder);
				}
			} else holder = (SettingsHolder)row.getTag();

			
			TablesRow item = data.get(position);
			
			if(theType==0) {
				holder.team.setText(item.team);
			} else if(theType==2){
				holder.team.setText(item.team);
				holder.rank.setText(item.rank);
				holder.mp.setText(item.mp);
				holder.pm.setText(item.pm);
				holder.pts.setText(item.pts);
				// The tag carries the icon URL to the background task. A new download starts on
				// every bind.
				holder.image.setTag(item.imageURL);
		        new DownloadImagesTask().execute(holder.image);
			}
			
			return row;
		}
	    
	    class SettingsHolder {
	    	TextView team;
	    	TextView mp;
	    	TextView pm;
	    	TextView pts;
	    	TextView rank;
	        ImageView image;
	    }
	}
	/**
	 * A single row type serves all three kinds: header rows use only team, and the column-header
	 * row uses no fields.
	 */
	public class TablesRow {
    	public String id;
    	public String rank;
		public String team;
		public String mp;
		public String pm;
		public String pts;
		public String imageURL;
		
	}
	
	/**
	 * Fetches one icon off the UI thread, reading its URL from the tag of the first view passed
	 * in.
	 */
	public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
	    ImageView imageView = null;
	    String url = null;

	    @Override
	    protected Bitmap doInBackground(ImageView... imageViews) {
	        this.imageView = imageViews[0];
	        url = (String) imageView.getTag();
	        return downloadImage(url);
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        // A failed download gives null, which clears the image. A row rebound to another
	        // team meanwhile carries another URL in its tag and keeps its own icon.
	        if(url.equals(imageView.getTag())) imageView.setImageBitmap(result);
	    }

	    private Bitmap downloadImage(String url) {
	        Bitmap bmp = null;
	        // Every exception, including a malformed URL, is swallowed and yields null.
	        try {
	            URL imageUrl = new URL(url);
	            HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
	            InputStream is = con.getInputStream();
	            bmp = BitmapFactory.decodeStream(is);
	        } catch (Exception e) {}
	        return bmp;
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
}
