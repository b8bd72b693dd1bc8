/*
 * Fetches a match schedule as JSON and flattens it into one list. For each group, a header row
 * carries the group name, followed by one row per match. A single adapter renders two row layouts
 * and starts an image download for both team icons each time a match row is bound. Tapping a match
 * row opens OverviewMatchActivity with the match's fields plus its group name. The loading
 * indicator is driven through the hosting SchedullerActivity.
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

public class FirstStageFragment extends SherlockFragment {
	
	/**
	 * Shared by the click listener and the HTTP callback; both read and fill the same adapter
	 * instance.
	 */
	SchedullerAdapter adapter;
	DrawableManager drawableManager;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fifa_first_stage, container, false);   
			
		drawableManager = new DrawableManager();
		
		// Backing list handed to the adapter; it starts empty and grows only through adapter.add
		// in the HTTP callback.
		final ArrayList<SchedullerRow> products = new ArrayList<SchedullerRow>();
				
	    // Find the ListView resource.   
	    ListView listView = (ListView) view.findViewById( R.id.listViewName );
	  
	    adapter = 
	      new SchedullerAdapter( getActivity(), R.layout.fifa_scheduller_row, products );
	    
	    // Set the ArrayAdapter as the ListView's adapter.
	    listView.setAdapter( adapter );	    
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        			        			
	    		SchedullerRow row = adapter.getItem(position);
	    		
	    		// group header rows have no command ids
	    		if(row.commandLeftID != null && row.commandRightID != null
	    				&& row.commandLeftID.length() > 0 && row.commandRightID.length() > 0)
	    		{
		    		Intent myIntent = new Intent(getActivity().getBaseContext(),OverviewMatchActivity.class);
		    		
		    		// every 7th row is the group header of the following matches
		    		SchedullerRow groupRow = adapter.getItem(position - position%7);
		    		
		    		myIntent.putExtra("command1", row.commandLeftID); 
		    		myIntent.putExtra("command2", row.commandRightID); 		    		
		    		// The group name comes from the header's score field. For example, tapping
		    		// position 9 reads the header at 9 - 9%7 = 7. This only lines up when every
		    		// group is followed by exactly six match rows.
		    		myIntent.putExtra("group", groupRow.score);
		    		myIntent.putExtra("command1name", row.commandLeft); 
		    		myIntent.putExtra("command2name", row.commandRight); 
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
	
		final AsyncHttpClient client = new AsyncHttpClient();		
				
		// onStart and onFinish cast the host to SchedullerActivity, so this fragment works only
		// inside that activity. Each callback returns at once if the fragment was detached meanwhile.
		client.get("http://dealer.example/mobileapplication/fifa_match_scheduller.php", new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {							
				if(getActivity() == null) return;
		    	((SchedullerActivity) getActivity()).showLoading();
			}
			
			@Override
			public void onFinish() {		
				if(getActivity() == null) return;
				((SchedullerActivity) getActivity()).hideLoading();
			}
			
			@Override
			public void onSuccess(String response) {
				if(getActivity() == null) return;
				JSONArray jArray = null;
				
				try {
					// On malformed JSON jArray stays null, nothing is added, and the list is still
					// notified, leaving it empty.
					jArray = new JSONArray(response);
				} catch (JSONException e1) {}
				
				// Extract data from json and store into ArrayList as class objects
				if(jArray!=null){					
					for(int i=0;i<jArray.length();i++){
						try {
							JSONObject jObject = jArray.getJSONObject(i);	
							// Pulling items from the array									
							SchedullerRow t = new SchedullerRow();
							// A header row gets only score, set to the group name; its id fields
							// stay null, so the click handler ignores it.
							t.score = (getActivity().getBaseContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE ).getBoolean("lang", true)) ? jObject.optString("group_ro") : jObject.optString("group_ru");
							
							adapter.add(t);
							
							// A group without a "matches" array throws here. The catch below then
							// skips the group's matches, but its header is already in the list.
							JSONArray jArray2 = jObject.getJSONArray("matches");
							
							for(int j=0;j<jArray2.length();j++){	
								JSONObject jObject2 = jArray2.getJSONObject(j);	
								SchedullerRow t2 = new SchedullerRow();	
								
								t2.commandLeft = (getActivity().getBaseContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE ).getBoolean("lang", true)) ? jObject2.optString("command1_ro") : jObject2.optString("command1_ru");
								t2.commandRight = (getActivity().getBaseContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE ).getBoolean("lang", true)) ? jObject2.optString("command2_ro") : jObject2.optString("command2_ru");
								
								t2.date = jObject2.optString("date");
								t2.time = jObject2.optString("time");									
								t2.score = jObject2.optString("score");
								t2.matchID = jObject2.optString("id");
								
								// optString gives an empty string for a missing key, so such a
								// match is also treated as non-clickable.
								t2.commandLeftID = jObject2.optString("command1id");
								t2.commandRightID = jObject2.optString("command2id");							
								
								t2.commandLeftImage = jObject2.optString("icon1");
								t2.commandRightImage = jObject2.optString("icon2");
																
								adapter.add(t2);	
							}
							
						} catch (JSONException e) {}
					}
				}	
				// Refreshes the list once after every group and match has been appended.
				adapter.notifyDataSetChanged();
			}		
		});			    
				
		return view;
	}

    public class SchedullerAdapter extends ArrayAdapter<SchedullerRow> {
   	  
	   Context context; 
	   ArrayList<SchedullerRow> data = null;	   

	   public SchedullerAdapter(Context context, int layoutResourceId,
	      ArrayList<SchedullerRow> products) {
	      super(context, layoutResourceId, products);
	      this.context = context;
	      data = products;	      
	   }
	   
	   @Override
	   public int getViewTypeCount() {
	       // With two view types the ListView recycles header and match rows separately. A
	       // convertView therefore always has the layout and holder of its own type.
	       return 2;
	   }
	   
	   @Override
	   public int getItemViewType(int position) {
	       // Positions 0, 7, 14 and so on use the header layout; all others use the match layout.
	       return ( ( position % 7 == 0 ) ? 0 : 1 );
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	       
		  int theType = getItemViewType(position);
		  
		  View row = convertView;
	      SettingsHolder holder = null;	      
	   
	      if (row == null) {
	    	  if (theType==0) {
	         LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	         row = inflater.inflate(R.layout.fifa_scheduller_header, parent, false);
	         
	         holder = new SettingsHolder();
	         holder.score = (TextView) row.findViewById(R.id.textView1);
	         
	         row.setTag(holder);	         
	      } else {
	    	
	         LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	         row = inflater.inflate(R.layout.fifa_scheduller_row, parent, false);
	         
	          holder = new SettingsHolder();   
	          holder.commandLeftImage = (ImageView)row.findViewById(R.id.leftCommandImage);
	          holder.commandRightImage = (ImageView)row.findViewById(R.id.rightCommandImage);
	          holder.score = (TextView) row.findViewById(R.id.score);
	          holder.commandLeft = (TextView) row.findViewById(R.id.leftCommand);
	          holder.commandRight = (TextView) row.findViewById(R.id.rightCommand);
	          holder.date = (TextView) row.findViewById(R.id.date);
	          row.setTag(holder);	         
	      }
	   }
	   else
	   {
	      // The recycled view's holder matches theType, because recycling is kept per view type.
	      holder = (SettingsHolder)row.getTag();	 	   
	   }

	      // data is the same list given to super, so it includes every row added through
	      // adapter.add.
	      SchedullerRow item= data.get(position);
	      if (theType==0) {	   
	    	  holder.score.setText(item.score);    	  
		  }else{			  
			  holder.score.setText(item.score);
			  holder.commandLeft.setText(item.commandLeft);
			  holder.commandRight.setText(item.commandRight);
			  
			  holder.date.setText(item.date + " "+ item.time);	
			  			  
			  // The icon URL rides on the view's tag, where DownloadImagesTask reads it on its
			  // worker thread.
			  holder.commandLeftImage.setTag(item.commandLeftImage);

			  // Each bind starts a fresh download for both icons; there is no caching, so
			  // scrolling refetches them.
			  new DownloadImagesTask().execute(holder.commandLeftImage);
			  
			  holder.commandRightImage.setTag(item.commandRightImage);

			  new DownloadImagesTask().execute(holder.commandRightImage);
		}
	      
	      return row;

	   }

	   
	
	   /**
	    * Header rows fill only score; the other fields stay null for them.
	    */
	   class SettingsHolder
	   {
	      ImageView commandLeftImage;
	      ImageView commandRightImage;
	      TextView score;
	      TextView commandLeft;
	      TextView commandRight;
	      TextView date;
	   }
	     
	}
	    
	    
    /**
     * One row type serves both headers (only score set) and matches (all fields set from JSON).
     */
    public class SchedullerRow {
    	
        	public String commandLeft;
        	public String commandRight;
        	public String date;
        	public String time;    	
        	public String score;
        	
        	public String commandLeftImage;
        	public String commandRightImage;
        	
        	public String matchID;
        	public String commandLeftID;
        	public String commandRightID;
    }
    
    
    
    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        ImageView imageView = null;
        String url = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            // Keeps the view so onPostExecute, which runs on the UI thread, can apply the bitmap
            // to it.
            this.imageView = imageViews[0];
            url = (String)imageView.getTag();
            return downloadImage(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {        
        	// A row rebound meanwhile carries another URL in its tag and keeps its own icon.
        	if(url.equals(imageView.getTag())) imageView.setImageBitmap(result);        	 
        }



        private Bitmap downloadImage(String url) {
           
            Bitmap bmp =null;
            try{
                // Any failure, such as an empty or malformed URL or a network error, is swallowed
                // and returns null. onPostExecute then sets a null bitmap, clearing the image of a
                // row that still carries this URL.
                URL imageUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection)imageUrl.openConnection();
                InputStream is = con.getInputStream();
                     bmp = BitmapFactory.decodeStream(is);
               
            }
            catch(Exception e){}
            return bmp;           
        }
    }
}
