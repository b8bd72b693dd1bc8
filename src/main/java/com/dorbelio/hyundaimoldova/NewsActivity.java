/*
 * Shows a pull-to-refresh list of news items that are synced from a remote JSON endpoint into a
 * local database and drawn by NewsAdapter. onCreate opens the DatabaseDataSource, wires up the
 * list and starts MyTask. MyTask shows the loading dialog and runs getNews on a worker thread,
 * then reads stored items back from the database into the adapter. getNews downloads the list,
 * replaces any record whose "updated" value changed (including its saved image), and prunes stored
 * records absent from the response. The "lang" flag in "MyPreferences" picks Romanian (true, the
 * default) or Russian text throughout.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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

public class NewsActivity extends SherlockActivity{
	private DatabaseDataSource datasource;
	private NewsAdapter adapter;
	private PullToRefresh listView;
	private ProgressDialog loadingDialog;
	/**
	 * Returns true only when an active network exists and reports connected; a null active network
	 * gives false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Downloads the file into internal storage, appending "-N" to the name until it is unique
	private static String saveFromURLToInternal(String strurl, Context context) throws IOException {
		URL url = new URL(strurl);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			 // The file name is the last URL segment, so ".../img/car.jpg" gives "car.jpg".
			 String filename = strurl.substring(strurl.lastIndexOf('/')+1);
             File file = context.getFileStreamPath(filename);
             int j = 0;
             while (file.exists()){
                     String[] filenameArray = strurl.split("\\.");
                     String extension= filenameArray[filenameArray.length-1];
                     StringBuilder sb = new StringBuilder();
                     for(int i=0; i< filenameArray.length-1; i++)
                        {
                          sb.append(filenameArray[i]);
                        }
                     // The pre-increment makes the first retry suffix 1, and the loop tests each
                     // candidate name for existence.
                     filename = sb.toString() + "-" + ++j + "." + extension;
                     filename = filename.substring(filename.lastIndexOf('/')+1);
                     file = context.getFileStreamPath(filename);
             }			
			
			is = url.openConnection().getInputStream();
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = is.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			// Returns just the bare file name. Callers store it and later resolve it against
			// getFilesDir().
			return filename;
		} finally {
			// Both streams are closed in the finally block whether the copy succeeded or threw.
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.newsactivitylayout);
    	// The list starts empty and is filled only in MyTask.onPostExecute.
    	adapter = new NewsAdapter(this, R.layout.newsrowlayout, new ArrayList<News>());
    	listView = (PullToRefresh) findViewById(R.id.newsListView);
    	// The data source is also reopened in onResume and closed only in onDestroy.
    	datasource = new DatabaseDataSource(this);
    	datasource.open();
    	loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? ("Loading") : ("Загрузка"));
        // The dialog cannot be dismissed by the user; MyTask hides it once the list is rebuilt.
        loadingDialog.setCancelable(false);
    	
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		  @Override
    		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		    view.setSelected(true);
    		    Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class);
    		    // Passes the body and title in the selected language, plus identifier and date, to
    		    // WebViewActivity.
    		    myIntent.putExtra("htmlstring", getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? (adapter.getItem(position).text_ro) : (adapter.getItem(position).text_ru));
    		    myIntent.putExtra("title", getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? (adapter.getItem(position).title_ro) : (adapter.getItem(position).title_ru));
    		    myIntent.putExtra("identifier", adapter.getItem(position).identifier);
    		    myIntent.putExtra("date", adapter.getItem(position).date);
    		    NewsActivity.this.startActivity(myIntent);
    		  }
    		});
    	
    	listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Clears the list before reloading so items are not added twice. The dialog is
            	// shown here as well as in onPreExecute, whose isShowing check prevents a second
            	// show.
            	adapter.clear(); 
            	loadingDialog.show();
            	// Passing true makes getNews skip the connectivity check.
            	new MyTask().execute(true);
                // This runs right after starting the task rather than when it finishes, so the
                // pull header resets while the loading dialog covers the wait.
                listView.onRefreshComplete();
            }
        });
        // The custom bar with a localized title and a back button is used only when the launching
        // intent sets "displayNavigations".
        if (getIntent().getBooleanExtra("displayNavigations",false)){
            LayoutInflater mInflater = LayoutInflater.from(this);
            View v = mInflater.inflate(R.layout.actionbar_custom_view_home, null);
            getActionBar().setCustomView(v,new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));  
	        
	        getActionBar().setIcon(android.R.color.transparent);
            getActionBar().setDisplayShowHomeEnabled (false);
            getActionBar().setDisplayShowTitleEnabled (false);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setTitle("");
	        
            getSupportActionBar().setCustomView(v,new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));  
	        
	        getSupportActionBar().setIcon(android.R.color.transparent);
            getSupportActionBar().setDisplayShowHomeEnabled (false);
            getSupportActionBar().setDisplayShowTitleEnabled (false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setTitle("");
	        TextView textview = (TextView)v.findViewById(R.id.title);
            textview.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? ("NOUTĂȚI") : ("НОВОСТИ"));
	        LinearLayout back_button = (LinearLayout)v.findViewById(R.id.back);
            back_button.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
            // Tiles the nav_bar bitmap mirrored horizontally as the platform action bar
            // background.
            BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar)); 
       		bg.setTileModeX(Shader.TileMode.MIRROR);
		
            getActionBar().setBackgroundDrawable(bg);
	        overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold );
        }
        // The initial load passes false, so when offline getNews does nothing and only stored
        // items are shown.
        new MyTask().execute(false);
    }
    
    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs getNews on a worker
     * thread.
     */
    class MyTask extends AsyncTask<Boolean,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("pre execute");
            if (!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Boolean... params) {
        	System.out.println("doing in background: " + params[0]);
            // params[0] is the refresh flag from execute.
            getNews(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("post execute");
            // Items are read from the database after the sync, so stored news still appears when
            // getNews returned early. Only types 2 (news) and 3 (news and promo), as assigned in
            // getNews, are listed; promo-only type 1 items are left out.
            List<News> news = datasource.getNewsForType(1);
        	for (int i =0; i< news.size(); i++){
        		if (news.get(i).type == 2 || news.get(i).type == 3) adapter.add(news.get(i));
        	}
		    adapter.notifyDataSetChanged();
        	// hide, not dismiss, so the same dialog can be shown again on the next refresh.
        	loadingDialog.hide();
        }

    }
    
    /**
     * Runs on MyTask's worker thread and returns early, leaving the database untouched, when
     * offline (non-refresh), on a failed request or on a body that is not a JSON array.
     */
    void getNews(boolean refresh){
    	if (!refresh && !isNetworkAvailable()) return;
		Account account = datasource.getProfile();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet;
		// An email longer than 4 characters is URL-encoded into the query; otherwise the "mail"
		// parameter is sent empty.
		if (account != null && account.email != null && account.email.length() > 4){
			httpGet = new HttpGet("https://www.dealer-portal.example/mobileapplication/mynews.php?mail="+Uri.encode(account.email));
		} else httpGet = new HttpGet("https://www.dealer-portal.example/mobileapplication/mynews.php?mail=");
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (httpResponse == null) return;
		HttpEntity httpEntity = httpResponse.getEntity();
		String output = null;
		try {
			output = EntityUtils.toString(httpEntity);
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		JSONArray jObject = null;
		try {
			jObject = new JSONArray(output);
		} catch (JSONException e1) {
		}
		if (jObject == null) return;
		List<Integer> listOfIds = new ArrayList<Integer>();
		for (int i=0;i<jObject.length(); i++){
			JSONObject obj = null;
			try {
				obj = jObject.getJSONObject(i);
			} catch (JSONException e1) {
			}
			try {
				int access = 0;
				int type = 0;
				
	    		// With "all" set, access is 1 and type comes from the flags: promo and news give
	    		// 3, promo alone gives 1, news alone gives 2, neither gives 0. For example,
	    		// {"all":1,"promo":1} gives access 1, type 1. Otherwise access is 2, 3 or 4 for
	    		// the first of registered, clubmember or personal set, and type stays 0.
	    		if (obj.optInt("all") == 1){
	    			access = 1;
	    			if (obj.optInt("promo") == 1 && obj.optInt("news") == 1) type = 3; 
	    			else if (obj.optInt("promo") == 1) type = 1;
	    			else if (obj.optInt("news") == 1) type = 2;
	    		} else if (obj.optInt("registered") == 1){
	    			access = 2;
	    		} else if (obj.optInt("clubmember") == 1){
	    			access = 3;
	    		} else if (obj.optInt("personal") == 1){
	    			access = 4;
	    		}

	    		// A missing "id" throws JSONException, which skips the item and keeps its id out
	    		// of listOfIds.
	    		News news = datasource.getNews(obj.getInt("id"));
	    		listOfIds.add(obj.getInt("id"));
	    		
	    		String updated = obj.optString("updated");
	    		// A record is rewritten only when it is new or its "updated" string differs,
	    		// compared case-insensitively. Before reinserting, the old row and its image file
	    		// are deleted.
	    		if (news == null || !news.updated.equalsIgnoreCase(updated)){
	    			if (news != null){
	    				datasource.deleteNews(news);
	    				new File(getFilesDir()+"/"+news.image).delete();
	    			}
					int id = obj.getInt("id");
					String title_ru = obj.getString("title_ru");
					String title_ro = obj.getString("title_ro");
					String image = null;
					try {
						// If the download fails, image stays null and the record is still inserted
						// without a picture.
						image = saveFromURLToInternal("http://dealer-portal.example/"+obj.getString("image"), getBaseContext());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Turn root-relative links in the HTML body into absolute ones
					String text_ru = obj.getString("detail_ru").replace("\"/", "\"http://www.dealer-portal.example/");
					String text_ro = obj.getString("detail_ro").replace("\"/", "\"http://www.dealer-portal.example/");
					String date = obj.getString("date");
					String preview_ru = obj.getString("preview_ru");
					String preview_ro = obj.getString("preview_ro");
					datasource.insertNews(title_ru, title_ro, image, text_ru, text_ro, date, access, type, id, updated, preview_ru, preview_ro);
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	// Any item returned by getNewsForType(1) whose identifier was not in this response is
    	// deleted. Unchanged items stay because their ids were collected above.
    	List<News> news = datasource.getNewsForType(1);
    	for (int i =0; i< news.size() ;i++){
    		if (!listOfIds.contains(news.get(i).identifier)) datasource.deleteNews(news.get(i));
    	}
    	
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reopens the data source each time the screen resumes, pairing with the close in
    	// onDestroy.
    	datasource.open();
	    adapter.notifyDataSetChanged();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	// Plays the slide-out animation only in the "displayNavigations" mode that used the
    	// slide-in.
    	if (getIntent().getBooleanExtra("displayNavigations",false)) overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center );
    }
    // Closed at destroy, not pause: MyTask may still be loading when the screen pauses
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	datasource.close();
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
	    // The home item finishes the screen, and true is returned for every item.
	    switch (item.getItemId()){
	        case android.R.id.home:
	            finish();
	            break;
	    }
	    return true;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {
    	// Without "displayNavigations" this screen is treated as top level, so Back asks before
    	// exiting; otherwise Back behaves normally.
    	if(keyCode==KeyEvent.KEYCODE_BACK && !getIntent().getBooleanExtra("displayNavigations",false)) {
    		doExit();
    		return true;
		}
		return super.onKeyDown(keyCode, evt);
    }
    
    private void doExit(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? ("Confirmare") : ("Подтверждение"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				// System.exit(0) ends the whole process after finishing this screen. The negative
				// button has a null listener, so it only closes the dialog.
				System.exit(0);
			}});
		alertDialog.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? ("Anulare") : ("Отмена"), null);
		alertDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? ("Doriți să părăsiți aplicația") : ("Вы уверены, что хотите закрыть приложение?"));
		alertDialog.show();
    }
	
}
