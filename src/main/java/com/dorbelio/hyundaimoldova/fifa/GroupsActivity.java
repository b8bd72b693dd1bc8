/*
 * Shows the tournament groups as one flat list: a fetched JSON array fills a GroupsAdapter with
 * one header row per group followed by one row per team. Tapping a team row opens
 * OverviewTeamActivity with that team's id. The response arrives through AsyncHttpClient
 * callbacks. Their onStart and onFinish show and hide the shared loadingDialog, so the dialog must
 * be built before the request starts. Each team icon is fetched by a DownloadImagesTask that reads
 * its URL from the ImageView's tag. getGroups and GroupsAsyncTask hold a blocking version of the
 * same parsing that also reports success as a boolean.
 */
package com.dorbelio.hyundaimoldova.fifa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsActivity extends SherlockActivity {
	
	/**
	 * Backed by the list created in onCreate; both the HTTP callback and getGroups append rows to
	 * it in server order.
	 */
	GroupsAdapter adapter;
	DrawableManager drawableManager;
	/**
	 * Shared by the HTTP handler and GroupsAsyncTask; it is created non-cancelable, so the user
	 * cannot dismiss it while the list loads.
	 */
	private ProgressDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fifa_groupsactivity);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		 
		View customNav = inflater.inflate(R.layout.actionbar_custom_view_home, null); 
		
		// The same custom view is set on both the platform and the support action bar, each with
		// title, icon and home display turned off, so only the custom view shows.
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
        
        // lang defaults to true when the preference is missing, and true selects the Romanian
        // label while false selects Russian; the same rule picks every localized string in this
        // file.
        title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Înapoi":"Назад");
		
        LinearLayout back_button = (LinearLayout)customNav.findViewById(R.id.back);
    	
    	back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
    	
    	// The nav bar image is mirrored horizontally so it fills the action bar width when tiled.
    	BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
    	
		// Pairs with the override in onPause, so entering and leaving this screen both use custom
		// animations.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		drawableManager = new DrawableManager();
		
		loadingDialog = new ProgressDialog(GroupsActivity.this);
	    loadingDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Loading...":"Загрузка...");
	    loadingDialog.setCancelable(false);
		
		// Starts empty; rows appear only after the network response is parsed.
		ArrayList<GroupsRow> products = new ArrayList<GroupsRow>();
		
		ListView listView = (ListView) findViewById(R.id.listViewName);
		
		adapter = new GroupsAdapter(this, R.layout.fifa_groups_row, products);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Header rows leave id null and are ignored; team rows with a positive numeric id
				// open the team screen, passing the id as the "id" extra.
				GroupsRow row = adapter.getItem(position);
				
				// Group header rows have no team id
				if(row.id != null && Integer.valueOf(row.id)>0){
					System.out.print("Team id: "+row.id);
					
					Intent myIntent = new Intent(getBaseContext(), OverviewTeamActivity.class);
					myIntent.putExtra("id",row.id);
					startActivity(myIntent);
				}
				
			}
			
		});
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler is created on the main thread and delivers its callbacks there, which lets
		// onSuccess change the adapter directly.
		client.get("http://autodealer.example/mobileapplication/fifa_groups.php",new AsyncHttpResponseHandler() {
		    
			@Override
			public void onStart() {
				loadingDialog.show();
			}

			@Override
			public void onFinish() {
				// Runs after success or failure alike, so the dialog always closes; on failure
				// nothing is added and the list stays empty.
				loadingDialog.hide();
			}

			@Override
		    public void onSuccess(String response) {
		        
		        // A body that is not a JSON array leaves jArray null, and the loop below is
		        // skipped.
		        JSONArray jArray = null;
				try {
					jArray = new JSONArray(response);
				} catch (JSONException e1) {
					
				}
				if(jArray != null){
					// Each element is expected to carry group_ro/group_ru plus a teams array whose
					// items have name_ro/name_ru, icon and id. For example, two groups of four
					// teams append 10 rows: header, 4 teams, header, 4 teams.
					for (int i=0; i < jArray.length(); i++)
					{
					    try {
					        JSONObject jObject = jArray.getJSONObject(i);  // Pulling items from the array
					        
					        // A header row sets only team; imageURL and id stay null, which is how
					        // the click listener tells it apart from a team.
					        GroupsRow t = new GroupsRow();
							
							t.team = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?jObject.optString("group_ro"):jObject.optString("group_ru");
							
							adapter.add(t);
							
							// If this array is missing or an element is malformed, the rest of
							// this group is skipped but the outer loop continues; rows already
							// added for the group stay.
							JSONArray jArray2 = jObject.getJSONArray("teams");
							
							for (int j=0; j < jArray2.length(); j++){
					        
								JSONObject jObject2 = jArray2.getJSONObject(j);
								
								GroupsRow t2 = new GroupsRow();
								
								t2.team = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?jObject2.optString("name_ro"):jObject2.optString("name_ru");
								
								t2.imageURL = jObject2.optString("icon");
								
								t2.id = jObject2.optString("id");
								
								adapter.add(t2);
							
							}
					        
					    } catch (JSONException e) {
					    }
					}
				}
		        // Refreshes the list once after all rows are appended.
		        adapter.notifyDataSetChanged();
		    }
		});
		
	}
	
	/**
	 * Blocking variant of the parse in onSuccess, called from GroupsAsyncTask's background step.
	 * It returns false on the first network, read or JSON error and keeps any rows already
	 * appended. It returns true only when every group parsed.
	 */
	boolean getGroups()
    {   
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet("http://autodealer.example/mobileapplication/fifa_groups.php");

        
        	try {
				HttpResponse response = httpclient.execute(httpget);
				

				
				HttpEntity entity = response.getEntity();
				
				
				String output = "";
				try {
					output = EntityUtils.toString(entity);
				} catch (ParseException e) {
					
					return false;
				} catch (IOException e) {
					
					return false;
				}

				JSONArray jArray = null;
				try {
					jArray = new JSONArray(output);
				} catch (JSONException e1) {
					
					return false;
				}
				
				for (int i=0; i < jArray.length(); i++)
				{
				    try {
				        JSONObject jObject = jArray.getJSONObject(i);  // Pulling items from the array
				        
				        GroupsRow t = new GroupsRow();
						
						t.team = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?jObject.optString("group_ro"):jObject.optString("group_ru");
						
						adapter.add(t);
						
						JSONArray jArray2 = jObject.getJSONArray("teams");
						
						for (int j=0; j < jArray2.length(); j++){
				        
							JSONObject jObject2 = jArray2.getJSONObject(j);
							
							GroupsRow t2 = new GroupsRow();
							
							t2.team = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?jObject2.optString("name_ro"):jObject2.optString("name_ru");
							
							t2.imageURL = jObject2.optString("icon");
							
							t2.id = jObject2.optString("id");
							
							adapter.add(t2);
						
						}
				        
				    } catch (JSONException e) {
				    	
						// Unlike onSuccess, one bad group here aborts the whole parse.
						return false;
				    }
				}

				
				
				
			} catch (ClientProtocolException e) {
				
				return false;
			} catch (IOException e) {
				
				return false;
			}
            
        
        return true;
        

    }
	
	
	@Override
	protected void onPause() {
		super.onPause();

		// Runs on every pause, not only when the screen is finished.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
		

	}

	@Override
	protected void onResume() {
	    super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home closes the screen, and every item is reported as handled by returning true.
	    switch (item.getItemId()) {
	    
	    case android.R.id.home:
	        finish();
	        break;
	    

	    }
	    return true;
	} 
	
	/**
	 * Serves two row layouts, group header and team, over the list passed in.
	 */
	public class GroupsAdapter extends ArrayAdapter<GroupsRow> {

		Context context;
		ArrayList<GroupsRow> data = null;

		public GroupsAdapter(Context context, int layoutResourceId,
				ArrayList<GroupsRow> products) {
			super(context, layoutResourceId, products);

			this.context = context;
			this.data = products;

		}
		
		@Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
        	// The header layout goes at positions 0, 5, 10 and so on. This matches the parsed rows
        	// only when every group has exactly four teams, since each group adds one header plus
        	// its teams.
        	if(position%5==0){
        		return 0;
        	}else{
        		return 1;
        	}
            
        }


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// ListView hands back a convertView only of the same view type, so the holder stored
			// in its tag matches theType.
			View row = convertView;
			SettingsHolder holder = null;
			
			int theType = this.getItemViewType(position);

			if (row == null) {
				
				if(theType == 0){
					LayoutInflater inflater = ((Activity) context)
							.getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_groups_header, parent, false);
					
					
					holder = new SettingsHolder();
					
					holder.txt = (TextView) row.findViewById(R.id.textView1);
					
					row.setTag(holder);
				}else{
					LayoutInflater inflater = ((Activity) context)
							.getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_groups_row, parent, false);
					
					
					holder = new SettingsHolder();
					
					
					holder.txt = (TextView) row.findViewById(R.id.textView1);
					holder.image = (ImageView) row.findViewById(R.id.imageView1);
					
					
					row.setTag(holder);
				}
				

			} else {
				holder = (SettingsHolder) row.getTag();
				
			}

			// data is the same list the ArrayAdapter wraps, so rows appended through add are
			// visible here.
			GroupsRow item = data.get(position);
			
			if(theType == 0){
				holder.txt.setText(item.team);
			} else {
				holder.txt.setText(item.team);
				
				// The URL rides on the ImageView's tag so the background task can read it; a new
				// download starts every time the row is bound, including when it scrolls back into
				// view.
				holder.image.setTag(item.imageURL);
	            new DownloadImagesTask().execute(holder.image);
			}
			
			return row;

		}

		class SettingsHolder {
			TextView txt;
			ImageView image;

		}

	}
	
	/**
	 * Downloads one bitmap for one ImageView, taking the URL from the view's tag and setting the
	 * result on the main thread.
	 */
	public class DownloadImagesTask
    extends AsyncTask<ImageView,Void,Bitmap> {

		ImageView imageView = null;
		String url = null;

		@Override
		protected Bitmap doInBackground(ImageView... imageViews) {
			this.imageView = imageViews[0];
			url = (String)imageView.getTag();
			return downloadImage(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		// result is null when the download or decode failed, which clears the image. A row rebound
		// to another team meanwhile carries another URL in its tag and keeps its own flag.
		if(url.equals(imageView.getTag())) imageView.setImageBitmap(result);
		}



		/**
		 * Any exception, such as a malformed URL or a failed connection, is swallowed and yields
		 * null; BitmapFactory also returns null for data it cannot decode.
		 */
		private Bitmap downloadImage(String url) {
		          
			Bitmap bmp =null;
			try{
				URL imageUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection)imageUrl.openConnection();
				InputStream is = con.getInputStream();
				bmp = BitmapFactory.decodeStream(is);
				if (null != bmp)
					return bmp;

			}catch(Exception e){}
			return bmp;
		}

	}
	
	/**
	 * Shows the dialog, runs getGroups in the background and hides the dialog afterward; the
	 * boolean result is only printed.
	 */
	class GroupsAsyncTask extends AsyncTask <Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            loadingDialog.show();
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            
            return getGroups();
        }
        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            System.out.println("result: "+result);
            
            loadingDialog.hide();
        }

    }
	
	/**
	 * One list entry: headers set only team, while team rows set all three fields from the JSON.
	 */
	public class GroupsRow {

		public String team;
		public String imageURL;
		public String id;

	}
	
	

}
