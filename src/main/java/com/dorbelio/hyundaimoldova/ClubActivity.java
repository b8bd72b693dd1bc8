/*
 * Shows club news in three tabs (all, club, personal), built from a local database and refreshed
 * from a web service only when, while online, all three local lists come up empty. onCreate sets
 * up the action bar, localized labels, the list and the tab buttons, opens the DatabaseDataSource
 * and calls getNews. getNews fills three ArrayLists from the database; otherwise it downloads a
 * JSON feed, stores new or changed rows (with their images saved to internal storage) and rebuilds
 * the lists. selectedSegment picks which list the shared adapter copies. The data source is closed
 * in onPause and reopened in onResume and in the download callback.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubActivity extends SherlockActivity {
	private ProgressDialog loadingDialog;
	/**
	 * Set to the most recent instance in onCreate; static so code without a reference to this
	 * screen can reach it, for example to pass to closeActivity.
	 */
	public static SherlockActivity activity;
	/**
	 * Assigned only when a profile exists at menu creation, so it stays null otherwise.
	 */
	private MenuItem editButton;
	
	private NewsAdapter adapter;
	/**
	 * Backing lists for the three tabs; the adapter is refilled by copying from one of them.
	 */
	private ArrayList<News> allArray;
	private ArrayList<News> clubArray;
	private ArrayList<News> personalArray;
	private ListView listView1;
	/**
	 * 1 = all, 2 = club, 3 = personal; chooses which list getNews and the tab buttons copy into
	 * the adapter.
	 */
	int selectedSegment;
	
	private DatabaseDataSource datasource;
	
	LinearLayout loginLayout;
	RelativeLayout newsTypeLayout;
	LinearLayout parentLayout;
	
	/**
	 * True only when there is an active network that reports itself connected; no network at all
	 * gives false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Canonical paths resolve .. and symbolic links before the prefix check, and the trailing
	 * separator keeps a sibling such as files2 from matching files; an IOException yields false,
	 * so the caller skips the delete.
	 */
	private boolean isInsideFilesDir(File file) {
		try {
			String base = getFilesDir().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Downloads address into app-private storage under the last path segment of the URL and
	 * returns the name used, which is stored as the news image and later deleted; throws
	 * IOException if the connection or the write fails.
	 */
	private static String saveFromURLToInternal(String address, Context context) throws IOException {
	    int i = 0;
	    URL url = new URL(address);
	    InputStream in = null;
	    FileOutputStream out = null;
	    try {
	    	String filename = address.substring(address.lastIndexOf('/') + 1);
			File file = context.getFileStreamPath(filename);
			// Find a free file name by appending a counter before the extension
			while (file.exists()) {
				// The whole address is split on dots, the pieces are rejoined without them, and
				// only the part after the last slash is kept: for an address ending /img/a.jpg, a
				// taken a.jpg becomes a-1.jpg, then a-2.jpg, since i keeps counting across passes.
				String[] filenameArray = address.split("\\.");
				String extension = filenameArray[filenameArray.length - 1];
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < filenameArray.length - 1; j++) {
					sb.append(filenameArray[j]);
				}
				String joined = sb.toString() + "-" + ++i + "." + extension;
				filename = joined.substring(joined.lastIndexOf('/') + 1);
				file = context.getFileStreamPath(filename);
			}
	        in = url.openConnection().getInputStream();
	        out = context.openFileOutput(filename, Context.MODE_PRIVATE);
	        byte[] buffer = new byte[1024];
	        int bytesRead;
	        // read returns -1 at end of stream, and each write uses only the bytesRead bytes
	        // actually filled in the 1 KB buffer.
	        while ((bytesRead = in.read(buffer)) != -1)
	        {
	            out.write(buffer, 0, bytesRead);
	        }
	        return filename;
	    } finally {
	        // Both streams are closed even when the copy throws, the output first.
	        if (out != null)
	        {
	            out.close();
	        }
	        if (in != null)
	            in.close();
	    }
	}
	
	/**
	 * Returns the MD5 of s's bytes in the platform default charset as 32 lower-case hex digits, or
	 * an empty string if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest
	                .getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking with 0xFF turns the signed byte into 0..255, and the loop pads to two
	            // digits: a byte of 10 gives a, then 0a.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clubactivitylayout);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// The same custom view is installed on both the platform action bar and the
		// ActionBarSherlock one, with icon, home and title hidden so only the custom view shows.
		View customNav = inflater.inflate(R.layout.actionbar_custom_view_home, null);
		
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT,
				com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		
		TextView title = (TextView) customNav.findViewById(R.id.title);

        // lang true, which is also the default when unset, selects Romanian labels and false
        // selects Russian; the same preference is read again wherever text is chosen.
        boolean lang = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true);
        
		title.setText(lang ?
        		"Înapoi" :     		 
        		"Назад");
		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		
		back_button.setOnClickListener(new OnClickListener(){
		   @Override
		   public void onClick(final View v) {
			   finish();
		   }
		});
		
		// The nav bar image is mirrored horizontally so it fills the bar's width.
		BitmapDrawable background= new BitmapDrawable(BitmapFactory.decodeResource(this.getResources(),R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		activity = this;
		// The dialog is created and dismissed at once so getNews can show and dismiss this same
		// instance; it has to exist before getNews runs.
		loadingDialog = ProgressDialog.show(this, null, lang?"Loading" : "Загрузка");
		
		loadingDialog.dismiss();
		
		// Starts on the all tab, matching previousSelectedView being set to the all button below.
		selectedSegment = 1;
		loginLayout = (LinearLayout) findViewById(R.id.clubLoginView);
		newsTypeLayout = (RelativeLayout)findViewById(R.id.newstype);
		parentLayout = (LinearLayout)loginLayout.getParent();
		
		allArray = new ArrayList<News>();
		clubArray = new ArrayList<News>();
		personalArray = new ArrayList<News>();
		// The adapter gets its own empty list and is filled by copying from allArray, clubArray or
		// personalArray.
		adapter = new NewsAdapter(this, R.layout.newsrowlayout, new ArrayList<News>());
		
		listView1 = (ListView) findViewById(R.id.clubListView);
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new OnItemClickListener() {

	  		@Override
	  		public void onItemClick(AdapterView<?> parent, View view, int position,
	  				long id) {
	  			view.setSelected(true);
	  			
	  			Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class);
	  			// The body HTML follows the language preference, while the title passed is always
	  			// the Russian one.
	  			myIntent.putExtra("htmlstring", getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)? (adapter.getItem(position).text_ro):(adapter.getItem(position).text_ru));
	  			myIntent.putExtra("title", (adapter.getItem(position).title_ru));
	  			startActivity(myIntent);
	  		}
	  	});
		
		Button button = (Button)findViewById(R.id.automobilesCatalogButton);
		// Each tab handler restyles the button in previousSelectedView gray, highlights its own
		// button, records its id and refills the adapter; it does nothing when its tab is already
		// selected.
		previousSelectedView = button.getId();
		button.setText(lang?"Toate":"Всем");
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (previousSelectedView != R.id.automobilesCatalogButton) {
					Button b = (Button)findViewById(previousSelectedView);
					b.setTextColor(Color.rgb(68,68,68));
					b.setBackgroundColor(Color.LTGRAY);
					
					b = (Button)findViewById(R.id.automobilesCatalogButton);
					b.setTextColor(Color.WHITE);
					b.setBackgroundColor(Color.DKGRAY);
					
					previousSelectedView = v.getId();	
					
					// Segment numbers must match the branches in getNews, which restore the same
					// list after a reload.
					selectedSegment = 1;
					adapter.clear();
					adapter.addAll(allArray);
				    adapter.notifyDataSetChanged();
				}
			}});
		
		button = (Button)findViewById(R.id.automobilesStoreButton);
		button.setText(lang?"Club":"В клубе");
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (previousSelectedView != R.id.automobilesStoreButton) {
					Button b = (Button)findViewById(previousSelectedView);
					b.setTextColor(Color.rgb(68,68,68));
					b.setBackgroundColor(Color.LTGRAY);
					
					b = (Button)findViewById(R.id.automobilesStoreButton);
					b.setTextColor(Color.WHITE);
					b.setBackgroundColor(Color.DKGRAY);
					
					previousSelectedView = v.getId();	
					
					selectedSegment = 2;
					adapter.clear();
					adapter.addAll(clubArray);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		button = (Button)findViewById(R.id.automobilesUsedButton);
		button.setText(lang?"Personal":"Личные");
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (previousSelectedView != R.id.automobilesUsedButton) {
					Button b = (Button)findViewById(previousSelectedView);
					b.setTextColor(Color.rgb(68,68,68));
					b.setBackgroundColor(Color.LTGRAY);
					
					b = (Button)findViewById(R.id.automobilesUsedButton);
					b.setTextColor(Color.WHITE);
					b.setBackgroundColor(Color.DKGRAY);
					
					previousSelectedView = v.getId();	
					
					selectedSegment = 3;
					adapter.clear();
					adapter.addAll(personalArray);
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		// The data source must be open before getNews reads from it.
		datasource = new DatabaseDataSource(this);
	    datasource.open();
	    
	    getNews();
	    
	    // permitAll removes StrictMode checks on this thread, such as blocking network and disk
	    // access, which saveFromURLToInternal performs when the download callback runs on it.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	    
	    Button logInbutton = (Button)findViewById(R.id.clubButtonLogin);
	    Button registerButton = (Button)findViewById(R.id.clubButtonRegister);
	    
	    logInbutton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Intrare":"Вход");
	    registerButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Înregistrare":"Регистрация");
	    
	    // With a stored profile the login panel is removed and its buttons disabled; without one
	    // the tab bar is hidden, leaving the all list chosen by selectedSegment 1.
	    if (datasource.getProfile() != null) {
	    	logInbutton.setEnabled(false);
	    	registerButton.setEnabled(false);
	    	parentLayout.removeView(loginLayout);
	    } else newsTypeLayout.setVisibility(RelativeLayout.GONE);
	    
	    logInbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), SSettingsLoginActivity.class);
				startActivity(myIntent);
			}
		});
	    
	    registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), SSettingsRegisterActivity.class);
				startActivity(myIntent);
			}
		});
	}
	
	public void getNews() {
		loadingDialog.show();
		adapter.clear();
		allArray.clear();
		clubArray.clear();
		personalArray.clear();
		
		// toAdd becomes true if any of the three local reads below is used; only when all three
		// are skipped does the method fetch from the server.
		boolean toAdd = false;
		
		List<News> dbArray = datasource.getNewsForType(2);
	    // Local rows are used when offline, even if there are none, or when the data source has
	    // rows for this key; online with none, this list stays empty.
	    if (isNetworkAvailable() == false || !dbArray.isEmpty()) {
		    for (int i = 0; i < dbArray.size(); i++) {
		    	allArray.add(dbArray.get(i));
		    }
		    
		    toAdd = true;
	    }  
	    
	    // Tops the all list up to 20 with key-1 rows whose type is 2 or 3. totalAdd caps rows
	    // examined, not rows added: with 15 rows already, totalAdd is 5, so i runs 15..19 and
	    // checks only the first five key-1 rows, adding those that qualify.
	    if (allArray.size() < 20) {
		    dbArray = datasource.getNewsForType(1);
		    
		    int l = allArray.size();
		    int totalAdd = 20 - allArray.size();
		    for (int i = l; i < totalAdd + l && i < (dbArray.size() + l); i++) {
		    	if (dbArray.get(i - l).type == 2 || dbArray.get(i - l).type == 3) {
		    		allArray.add(dbArray.get(i - l));
		    	}
		    }
		}
	   
	    dbArray = datasource.getNewsForType(3);
	    if (isNetworkAvailable() == false || !dbArray.isEmpty()) {
		    for (int i = 0; i < dbArray.size(); i++) {
		    	clubArray.add(dbArray.get(i));
		    }
		    
		    toAdd = true;
	    }	
	    
	    dbArray = datasource.getNewsForType(4);
	    if (isNetworkAvailable() == false || !dbArray.isEmpty()) {
		    for (int i = 0; i < dbArray.size(); i++) {
		    	personalArray.add(dbArray.get(i));
		    }
		    
		    toAdd = true;
	    }
	    
	    // The adapter receives a copy of the list that matches selectedSegment; any other value
	    // leaves it empty.
	    if (toAdd) {
	    	if (selectedSegment == 1) adapter.addAll(allArray);
	    	else if (selectedSegment == 2) adapter.addAll(clubArray);
	    	else if (selectedSegment == 3) adapter.addAll(personalArray);
	    	
	    	adapter.notifyDataSetChanged();
	        loadingDialog.dismiss(); 
	    }
	    else {
	    	// Without a profile, or with an email of four characters or fewer, the mail parameter
	    	// is sent empty; otherwise it is URL-encoded.
	    	Account profile = datasource.getProfile();
			AsyncHttpClient client = new AsyncHttpClient();
			client.get("https://www.autoclub.example/mobileapplication/mynews.php?mail=" + ((profile==null || profile.email == null || profile.email.length() <= 4)?"":Uri.encode(profile.email)), new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(String response) {
			    	// Reopened because onPause may have closed the data source before the response
			    	// arrived.
			    	datasource.open();
			    	loadingDialog.show();
			    	
			    	JSONArray jsonArray = null; 
			    	try {
						// A body that is not a JSON array ends the update with nothing stored and
						// the lists left as getNews cleared them.
						jsonArray = new JSONArray(response);
					} catch (JSONException e2) {
						loadingDialog.dismiss();
						return;
					}
			    	
			    	for (int i = 0; i < jsonArray.length(); i++) {
			    		JSONObject jsonObject = null;
						try {
							jsonObject = jsonArray.getJSONObject(i);
						} catch (JSONException e1) {
				
						}
			    		
			    		try {
			    			String title_ru = null;
			    			String title_ro = null;
			    			String image = null;
			    			String detail_ru = null;
			    			String detail_ro = null;
			    			String date = null;
			    			String updated = null;
			    			String preview_ru = null;
			    			String preview_ro = null;
			    			int type = 0;
			    			int accessType = 0;
			    			int identifier = 0;
			    			
			    			// type is set only for rows open to all: 3 when both promo and news
			    			// are 1, else 1 for promo, 2 for news, otherwise 0. accessType is 1
			    			// for all, then 2 registered, 3 clubmember, 4 personal in that
			    			// priority; a missing flag makes getInt throw, and the catch below
			    			// skips the row.
			    			if (jsonObject.getInt("all") == 1) {
			    				if (jsonObject.getInt("promo") == 1 && jsonObject.getInt("news") == 1) type = 3;
			    				else if (jsonObject.getInt("promo") == 1) type = 1;
			    				else if (jsonObject.getInt("news") == 1) type = 2;
			    				accessType = 1;
			    			} else if (jsonObject.getInt("registered") == 1) {
			    				accessType = 2;
			    			} else if (jsonObject.getInt("clubmember") == 1) {
			    				accessType = 3;
			    			} else if (jsonObject.getInt("personal") == 1) {
			    				accessType = 4;
			    			}
			    			
			    			News news = datasource.getNews(jsonObject.getInt("id"));
				    		updated = jsonObject.optString("updated");
				    		// A row is rewritten only when it is new or its updated string
				    		// differs, ignoring case, from the stored one; unchanged rows keep
				    		// their stored image.
				    		if (news == null || !news.updated.equalsIgnoreCase(updated)) {
				    			if (news != null) {
				    				datasource.deleteNews(news);
				    				// The old image file is removed only if its path resolves
				    				// inside the files directory.
				    				File file = new File(getFilesDir() + "/" + news.image);
				    				if (isInsideFilesDir(file)) {
				    					file.delete();
				    				}
				    			}
				    			
				    			identifier = jsonObject.getInt("id");
				    			title_ru = jsonObject.getString("title_ru");
				    			title_ro = jsonObject.getString("title_ro");
				    			try {
									// If the download fails, image stays null and the row is still
									// inserted.
									image = saveFromURLToInternal("http://autoclub.example/" + jsonObject.getString("image"), getBaseContext());
								} catch (IOException e) {
									e.printStackTrace();
								}
				    			detail_ru = jsonObject.getString("detail_ru");
								// Prefixes the site's base address to root-relative quoted links,
								// such as src="/img/x.png", so they resolve when the HTML is shown
								// on its own.
								detail_ru = detail_ru.replace("\"/", "\"http://www.autoclub.example/");
								detail_ro = jsonObject.getString("detail_ro");
								detail_ro = detail_ro.replace("\"/", "\"http://www.autoclub.example/");
								date = jsonObject.getString("date");
								preview_ru = jsonObject.getString("preview_ru");
								preview_ro = jsonObject.getString("preview_ro");
								datasource.insertNews(title_ru, title_ro, image, detail_ru, detail_ro, date, accessType, type, identifier, updated, preview_ru, preview_ro);
				    		}
			    		} catch (JSONException e) {
							e.printStackTrace();
						}
			    		
			    	}
			    	
			    	// Rebuilds the lists from the database by the same rules as getNews, except
			    	// that local rows are used even when empty; clubArray and personalArray are
			    	// appended to, relying on getNews having cleared them.
			    	allArray.clear();
			    	List<News> dbArray = datasource.getNewsForType(2);
			    		
				    for (int i = 0; i < dbArray.size(); i++) {
				    	allArray.add(dbArray.get(i));
				    }
				    
				    if (allArray.size() < 20) {
				    	List<News> array = datasource.getNewsForType(1);
					    
					    int last = allArray.size();
					    int totalAdd = 20 - allArray.size();
					    for (int i = last; i < totalAdd + last && i < (array.size() + last); i++) {
					    	if (array.get(i - last).type == 2 || array.get(i - last).type == 3) {
					    		allArray.add(array.get(i - last));
					    	}
					    }
					}
			    	
			    	List<News> array = datasource.getNewsForType(3);
				    for (int i = 0; i < array.size(); i++) {
				    	clubArray.add(array.get(i));
				    }
				    array = datasource.getNewsForType(4);
				    for (int i = 0; i < array.size(); i++) {
				    	personalArray.add(array.get(i));
				    }
				    
				    if (selectedSegment == 1) adapter.addAll(allArray);
			    	else if (selectedSegment == 2) adapter.addAll(clubArray);
			    	else if (selectedSegment == 3) adapter.addAll(personalArray);
			    	
			    	adapter.notifyDataSetChanged();
			        loadingDialog.dismiss();
			    }
			    
			    @Override
			    public void onFailure(Throwable error, String content) {
			    	// On a failed request the lists stay empty and only the dialog is closed.
			    	loadingDialog.dismiss();
			    }
			});
	    }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The edit item is added only when a profile exists, and it starts disabled.
		if (datasource.getProfile() != null) {
			MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(R.layout.club_edit_button, menu);
	        editButton = menu.findItem(R.id.edit_club_button);
	        editButton.setEnabled(false);
		}
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // The data source is closed while paused and reopened in onResume, so database calls
        // belong between those two.
        datasource.close();
        overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        datasource.open();
    }
	
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            
            return true;
        case R.id.edit_club_button:
        	// There is no break, so after starting the settings screen control falls into default
        	// and the superclass result is returned.
        	Intent myIntent = new Intent(getBaseContext(), SSettingsActivity.class);
        	startActivity(myIntent);
        default:
            return super.onOptionsItemSelected(item);
        }
	}
	
	/**
	 * Finishes whatever activity it is given, such as the instance held in activity.
	 */
	public static void closeActivity(SherlockActivity a) {
		a.finish();
	}
	
	/**
	 * Set in onCreate before any tab click can read it.
	 */
	int previousSelectedView;
}
