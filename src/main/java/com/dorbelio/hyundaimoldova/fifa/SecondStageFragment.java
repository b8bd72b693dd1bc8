/*
 * Shows a match schedule as one list that mixes group header rows and match rows, filled from a
 * JSON array fetched when the view is created. The HTTP handler flattens each group into a header
 * row, whose score field holds the group name, followed by one row per match, and appends them all
 * to the shared adapter. The adapter picks a header or match layout by position, and each match
 * row starts background downloads for both team icons. Tapping a match row opens
 * OverviewMatchActivity with that match's fields plus the name taken from a header row.
 */
package com.dorbelio.hyundaimoldova.fifa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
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

/**
 * Must be hosted by SchedullerActivity, because the HTTP callbacks cast getActivity() to it to
 * show and hide loading.
 */
public class SecondStageFragment extends SherlockFragment {
	DrawableManager drawableManager;
	/**
	 * Shared by the click listener, which reads rows, and the response handler, which appends
	 * them.
	 */
	SchedullerAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fifa_second_stage, container, false);
		
	
		drawableManager = new DrawableManager();

		// Starts empty. Rows arrive only through adapter.add in onSuccess, which writes into this
		// same list, kept by the adapter as its data field.
		ArrayList<SchedullerRow> products = new ArrayList<SchedullerRow>();
		ListView listView = (ListView) view.findViewById(R.id.listViewName);
		adapter = new SchedullerAdapter(getActivity(), R.layout.fifa_scheduller_row, products);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SchedullerRow row = adapter.getItem(position);
					// Header rows have no teams and open nothing
					if(row.commandLeftID != null && row.commandRightID != null
							&& row.commandLeftID.length() > 0 && row.commandRightID.length() > 0) {
						// The nearest header row above this one in getItemViewType's layout, so
						// position 10 gives row 9. That row's score goes out as the group extra, and
						// on header rows score holds the group name.
						Intent myIntent = new Intent(getActivity().getBaseContext(), OverviewMatchActivity.class);
						// The group header of this match
						int groupPosition = position;
						while(adapter.getItemViewType(groupPosition) != 0) groupPosition--;
						SchedullerRow groupRow = adapter.getItem(groupPosition);
						myIntent.putExtra("command1", row.commandLeftID);
						myIntent.putExtra("command2", row.commandRightID);
			    		myIntent.putExtra("group", groupRow.score);
			    		myIntent.putExtra("command1name", row.commandLeft);
			    		myIntent.putExtra("command2name", row.commandRight);

			    		// Icons are passed as URL strings, not bitmaps. Score, date and time are
			    		// the raw strings from the response.
			    		myIntent.putExtra("command1image", row.commandLeftImage);
			    		myIntent.putExtra("command2image", row.commandRightImage);
			    		myIntent.putExtra("score", row.score);
			    		myIntent.putExtra("date", row.date);
			    		myIntent.putExtra("time", row.time);
			    		myIntent.putExtra("id", row.matchID);
			    		startActivity(myIntent);
					}
				}
			});
		
		
		
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The request starts as soon as the view is created, and every callback uses
		// getActivity(), so each returns at once if the fragment was detached meanwhile.
		client.get("http://dealer.example/mobileapplication/fifa_match_scheduller2.php", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				if(getActivity() == null) return;
				((SchedullerActivity)getActivity()).showLoading();
			}
			@Override
			public void onFinish() {
				if(getActivity() == null) return;
				((SchedullerActivity)getActivity()).hideLoading();
			}
			@Override
		    public void onSuccess(String response) {
		    	if(getActivity() == null) return;
		    	// If the body is not a JSON array, jArray stays null, no rows are added, and only
		    	// notifyDataSetChanged runs.
		    	JSONArray jArray = null;
				try {
					jArray = new JSONArray(response);
				} catch (JSONException e) {}
		    	System.out.println(jArray);
		    	if(jArray != null) {
		    	    for(int i = 0; i < jArray.length(); i++) {
		    	        try {
		    	        
		    	        	JSONObject jObject = jArray.getJSONObject(i);
		    	        	SchedullerRow t = new SchedullerRow();
		    	        	// The lang preference defaults to true, which selects the _ro field;
		    	        	// false selects _ru. The header row sets only score, so its IDs stay
		    	        	// null and the click check never opens it.
		    	        	t.score = getActivity().getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject.optString("group_ro") : jObject.optString("group_ru");
				    		adapter.add(t);
		    	        	// A JSONException here, such as a group without a matches array, is
		    	        	// caught below. The header and any matches already added stay in the
		    	        	// list, and the loop moves on to the next group.
		    	        	JSONArray jArray2 = jObject.getJSONArray("matches");
		    	        	for(int j = 0; j < jArray2.length(); j++) {
		    	        		JSONObject jObject2 = jArray2.getJSONObject(j);
		    	        		SchedullerRow t2 = new SchedullerRow();
					    		t2.commandLeft = getActivity().getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject2.optString("command1_ro") : jObject2.optString("command1_ru");
					    		t2.commandRight = getActivity().getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject2.optString("command2_ro") : jObject2.optString("command2_ru");
					    		t2.date = jObject2.optString("date");
					    		t2.time = jObject2.optString("time");
					    		t2.score = jObject2.optString("score");
					    		t2.matchID = jObject2.optString("id");
					    		t2.commandLeftID = jObject2.optString("command1id");
					    		t2.commandRightID = jObject2.optString("command2id");
					    		t2.commandLeftImage = jObject2.optString("icon1");
					    		t2.commandRightImage = jObject2.optString("icon2");
					    		adapter.add(t2);
		    	        	}
		    	        	
		    	        } catch (JSONException e) {}
		    	    }
		    	}
		    	adapter.notifyDataSetChanged();

		    }
		});
		
		return view;
	}
	
	public class SchedullerAdapter extends ArrayAdapter<SchedullerRow> {
		Context context; 
		ArrayList<SchedullerRow> data = null;
		
		public SchedullerAdapter(Context context, int layoutResourceId, ArrayList<SchedullerRow> products) {
			super(context, layoutResourceId, products);
			this.context = context;
			data = products;
		}
		@Override
		public int getViewTypeCount() {
			// With two types, ListView only hands back a convertView of the same type, so the
			// holder taken from the tag always matches the layout it was built for.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// Group headers sit at fixed positions
			if(position == 0 || position == 9 || position == 14 || position == 17 || position == 19) return 0;
			else return 1;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			SettingsHolder holder = null;
			int theType = getItemViewType(position);
			
			
			// Views are looked up once per inflated row and cached in the tag. Header holders fill
			// only score, leaving the other fields null.
			if(row == null) {
				if(theType == 0) {
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_scheduller_header, parent, false);
					 
					holder = new SettingsHolder();
					holder.score = (TextView)row.findViewById(R.id.textView1);
					row.setTag(holder);
				} else {
					LayoutInflater inflater = ((Activity)context).getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_scheduller_row, parent, false);
					 
					holder = new SettingsHolder();
					
					holder.commandLeftImage = (ImageView) row.findViewById(R.id.leftCommandImage);
					holder.commandRightImage = (ImageView) row.findViewById(R.id.rightCommandImage);
					holder.score = (TextView)row.findViewById(R.id.score);
					holder.commandLeft = (TextView)row.findViewById(R.id.leftCommand);
					holder.commandRight = (TextView)row.findViewById(R.id.rightCommand);
					holder.date = (TextView)row.findViewById(R.id.date);
					row.setTag(holder);
				}
			} else holder = (SettingsHolder)row.getTag();

			
			SchedullerRow item = data.get(position);
			
			if(theType==0) {
				holder.score.setText(item.score);
			} else {
				
				holder.score.setText(item.score);
				holder.commandLeft.setText((item.commandLeft == null) ? "?" : item.commandLeft);
				holder.commandRight.setText((item.commandRight == null) ? "?" : item.commandRight);
				
				// optString yields empty strings rather than null, so match rows from the response
				// always take this first branch. For example, date and time are joined with one
				// space between them.
				if(item.date != null && item.time != null) {
					holder.date.setText(item.date+" "+item.time);
				} else if(item.date != null) {
					holder.date.setText(item.date);
				} else if(item.time != null) {
					holder.date.setText(item.time);
				}
				
				
				
				// The icon URL reaches the task through the view's tag, which is read later on the
				// background thread. Every bind starts a fresh download, with no caching.
				holder.commandLeftImage.setTag(item.commandLeftImage);
				new DownloadImagesTask().execute(holder.commandLeftImage);
				
				holder.commandRightImage.setTag(item.commandRightImage);
				new DownloadImagesTask().execute(holder.commandRightImage);
				
				
			}
			
			return row;
		}
	    
	    /**
	     * Header rows fill only score; match rows fill all six views.
	     */
	    class SettingsHolder {
	    	TextView score;
	    	TextView commandLeft;
	    	TextView commandRight;
	    	TextView date;
	        ImageView commandLeftImage;
	        ImageView commandRightImage;
	    }
	}
	/**
	 * A single row type serves both kinds; on header rows, score carries the group name instead of
	 * a result.
	 */
	public class SchedullerRow {
		public String score;
		public String commandLeft;
		public String commandRight;
		public String date;
		public String matchID;
		public String time;
		public String commandLeftID;
		public String commandRightID;
		public String commandLeftImage;
		public String commandRightImage;
		
	}
	
	/**
	 * Downloads one bitmap off the UI thread and sets it on the view passed to execute, if the view
	 * still carries that URL in its tag. Only the first view argument is used.
	 */
	public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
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
	        // Any failure leaves result null, which clears the image; a row rebound meanwhile
	        // carries another URL and keeps its own.
	        if(url.equals(imageView.getTag())) imageView.setImageBitmap(result);
	    }

	    private Bitmap downloadImage(String url) {
	        Bitmap bmp =null;
	        // Every exception, including a malformed or empty URL, is swallowed and yields null.
	        try{
	            URL imageUrl = new URL(url);
	            HttpURLConnection con = (HttpURLConnection)imageUrl.openConnection();
	            InputStream is = con.getInputStream();
	            bmp = BitmapFactory.decodeStream(is);
	           
	        } catch (Exception e) {}
	        return bmp;
	    }
	}
}
