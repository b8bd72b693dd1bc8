/*
 * Shows a swipeable gallery of image URLs and lets the user save the image on screen to the
 * device's media store. onCreate builds a custom title bar whose language follows the "lang"
 * preference (true gives Romanian text, false Russian). It then fills the shared items list from
 * one of two sources: a String array passed as the "object" intent extra, or a JSON index fetched
 * over HTTP whose entries are checked with HEAD requests. Both paths hand items to a
 * UrlPagerAdapter on the GalleryViewPager. The share menu item calls saveToGallery, which
 * downloads whichever item the pager currently shows, so items must stay index-aligned with the
 * adapter.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryActivity extends SherlockActivity {
	/**
	 * Image URLs backing the pager, only ever appended in display order; saveToGallery indexes it
	 * with the pager's current position.
	 */
	List<String> items;
	/**
	 * Shown while the JSON index loads; both exits of onSuccess dismiss it, including a parse
	 * failure.
	 */
	ProgressDialog loadingDialog;
	/**
	 * True only when an active network exists and reports itself connected; a null active network
	 * gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		System.out.println("Network INFO");
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Function ON CREATE - START");
		setContentView(R.layout.galleryactivitylayout);

	    LayoutInflater mInflater = LayoutInflater.from(this);
	    View mCustomView = mInflater.inflate(R.layout.actionbar_custom_view_home, null);
	    // The same custom view goes on both the platform action bar and the Sherlock one, with
	    // icon, home and title hidden so only the custom view shows.
	    getActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
	    	    ActionBar.LayoutParams.MATCH_PARENT));
	    getActionBar().setIcon(android.R.color.transparent);
	    getActionBar().setDisplayShowHomeEnabled(false);
	    getActionBar().setDisplayShowTitleEnabled(false);
	    getActionBar().setDisplayShowCustomEnabled(true);
	    getActionBar().setTitle("");

	    getSupportActionBar().setCustomView(mCustomView, new com.actionbarsherlock.app.ActionBar.LayoutParams(com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT,
	    	    com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
	    getSupportActionBar().setIcon(android.R.color.transparent);
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setTitle("");
	    
	    TextView title = (TextView) mCustomView.findViewById(R.id.title);
	    // A missing preference defaults to true, so Romanian labels are the default.
	    Boolean lang = getBaseContext().getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE).getBoolean("lang", true);
	    if (lang == true){
	    	title.setText("GALERIE");
		}else{
			title.setText("ГАЛЕРЕЯ");
		}
	    
        LinearLayout back_button = (LinearLayout) mCustomView.findViewById(R.id.back);
    	// The back area in the custom bar simply closes the activity.
    	back_button.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			System.out.println("On CLICK");
    			finish();
    		}
        });
    	
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.nav_bar);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		// Only the X axis is mirrored, so the nav bar bitmap repeats across the bar's width
		// without visible seams.
		bitmapDrawable.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(bitmapDrawable);

		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		// Allows network access on the calling thread; the HEAD probes and the save download open
		// connections synchronously from UI callbacks, which StrictMode's default policy would
		// block.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		items = new ArrayList<String>();

		// Caller-supplied URLs skip the network index entirely and are shown as given, in array
		// order.
		if (getIntent().hasExtra("object")) {
			// The extra must be a String[]; any other serializable type fails this cast.
			String[] image = (String[]) getIntent().getSerializableExtra(
					"object");
	
			Collections.addAll(items, image);
			UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);

			// Exceptions while wiring the pager are printed and otherwise ignored.
			try {
				GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager1);
				// Keeps one page on each side of the current one alive, limiting how many pages
				// are held at once.
				mViewPager.setOffscreenPageLimit(1);
				mViewPager.setAdapter(pagerAdapter);
				mViewPager.setDrawingCacheEnabled(false);
				System.out.println("Drawable...");
			} catch (Exception e) {
				System.out.println("Show error: " + e);
			}

		} else {
			// Without a connection there is nothing to show, so the user gets a toast and the
			// activity closes at once.
			if (isNetworkAvailable() == false) {
				Toast.makeText(getApplicationContext(),
						"Sorry! unable to create gallery", Toast.LENGTH_SHORT)
						.show();
				System.out.println("No CONNECT to Internet");
				finish();
			}else{
				loadingDialog = ProgressDialog.show(this, null, (getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true))?"Loading":"Загрузка");
				
				AsyncHttpClient client = new AsyncHttpClient();
				// The response is expected to be a JSON object whose values are objects each
				// carrying an "image" file name; keys serve only for iteration.
				client.get("http://dealer.example/mobileapplication/wall.php", new AsyncHttpResponseHandler(){  		
	            @Override
	            public void onSuccess(String response) { 
		         JSONObject jObject = null;
		     		 HttpURLConnection huc;
						 	try {
							 	jObject = new JSONObject(response);
							 	System.out.println("JSONE Success");
			         	} catch (JSONException e) {
							  	e.printStackTrace();
							  	System.out.println("JSONE Exception");
			         	}
	         	// An unparseable response closes the dialog and shows nothing, since keys() on
	         	// null would throw.
	         	if (jObject == null) {
	         		loadingDialog.dismiss();
	         		return;
	         	}
										 
	         	ArrayList<String> list = new ArrayList<String>();
	         	Iterator<String> iter = jObject.keys();
	         	while (iter.hasNext()) {
	         		String key = iter.next();
		         	try {
                    	JSONObject value = jObject.getJSONObject(key);
                    	String image = value.getString("image");
			         	// Screen size is re-read for every entry; taking the shorter side makes
			         	// the choice the same in portrait and landscape.
			         	Display display = getWindowManager().getDefaultDisplay();
		         		Point size = new Point();
		         		int width;
		         		display.getSize(size);
		         		if (size.x < size.y){
		         			width = size.x;
	         		    } else {
	         		        width = size.y;
	         		    }
		         		// the shorter screen side picks the wallpaper size folder; only images answering HEAD with 200 are shown
		         		if( width<720 ) {
		         			try{
							    URL url = new URL("http://www.dealer.example/images/walls/6/"+image);
							    huc = (HttpURLConnection)url.openConnection();
							    // Redirects are not followed, so a 3xx answer counts as missing
							    // rather than being chased.
							    huc.setInstanceFollowRedirects(false);
							    // HEAD fetches only the status line and headers, not the image
							    // body.
							    huc.setRequestMethod("HEAD");
							    // Blocks until the server answers; each entry costs one round
							    // trip, made one after another.
							    int responsecode = huc.getResponseCode();
							    System.out.println("http://www.dealer.example/images/walls/6/" + image);
							    // Only a 200 keeps the entry; any other status or an IOException
							    // silently drops it.
							    if(responsecode == HttpURLConnection.HTTP_OK){
							        list.add("http://www.dealer.example/images/walls/6/" + image);
							    }
							} catch (MalformedURLException e) {
							    e.printStackTrace();
							} catch (IOException e) {
							    e.printStackTrace();
							}
		         		}else if(width > 719 && width < 800) {
		         			try{
							    URL url = new URL("http://www.dealer.example/images/walls/7/"+image);
							    huc = (HttpURLConnection)url.openConnection();
							    huc.setInstanceFollowRedirects(false);
							    huc.setRequestMethod("HEAD");
							    int responsecode = huc.getResponseCode();
							    System.out.println("http://www.dealer.example/images/walls/7/" + image);
							    if(responsecode == HttpURLConnection.HTTP_OK){
							        list.add("http://www.dealer.example/images/walls/7/" + image);
							    }
							} catch (MalformedURLException e) {
							    e.printStackTrace();
							} catch (IOException e) {
							    e.printStackTrace();
							}
						 } else if(width > 799 && width < 1080) {
						 	try{
						 		URL url = new URL("http://www.dealer.example/images/walls/7/"+image);
							    huc = (HttpURLConnection)url.openConnection();
							    huc.setInstanceFollowRedirects(false);
							    huc.setRequestMethod("HEAD");
							    int responsecode = huc.getResponseCode();
							    System.out.println("http://www.dealer.example/images/walls/7/" + image);
							    if(responsecode == HttpURLConnection.HTTP_OK){
							        list.add("http://www.dealer.example/images/walls/7/" + image);
							    }else{
							    	System.out.println("Respons CODE Error. Respons: " + responsecode);
							    }
							} catch (MalformedURLException e) {
							    e.printStackTrace();
							} catch (IOException e) {
							    e.printStackTrace();
							}
		         		} else if(width > 1079 && width < 1600) {
		         			try{
							    URL url = new URL("http://www.dealer.example/images/walls/8/"+image);
							    huc = (HttpURLConnection)url.openConnection();
							    huc.setInstanceFollowRedirects(false);
							    huc.setRequestMethod("HEAD");
							    int responsecode = huc.getResponseCode();
							    System.out.println("http://www.dealer.example/images/walls/8/" + image);
							    System.out.println("LOG_MY: "+image);
							    if(responsecode == HttpURLConnection.HTTP_OK){
							        list.add("http://www.dealer.example/images/walls/8/" + image);
							    }
							} catch (MalformedURLException e) {
							    e.printStackTrace();
							} catch (IOException e) {
							    e.printStackTrace();
							}
					    } else if(width > 1599) {
					    	try{
							    URL url = new URL("http://www.dealer.example/images/walls/10/"+image);
							    huc = (HttpURLConnection)url.openConnection();
							    huc.setInstanceFollowRedirects(false);
							    huc.setRequestMethod("HEAD");
							    int responsecode = huc.getResponseCode();
							    System.out.println("http://www.dealer.example/images/walls/10/" + image);
							    if(responsecode == HttpURLConnection.HTTP_OK){
							        list.add("http://www.dealer.example/images/walls/10/" + image);
							    }
							} catch (MalformedURLException e) {
							    e.printStackTrace();
							} catch (IOException e) {
							    e.printStackTrace();
							}
					    }
                    	System.out.println("Show IMAGE");
		         	} catch (JSONException e) {
                    	System.out.println("JSONE Exception - show image");
                	}
	         	}
		         	// The dialog is closed before the pager is built, so it never stays up, even
		         	// when no image survived.
		         	loadingDialog.dismiss();
	         		// If every probe failed, items stays empty and the pager never gets an
	         		// adapter.
	         		if(list.size() > 0){
				     	System.out.println("Show images LIST, number img: "+list.size());
					    String[] image = new String[list.size()];
					    image = list.toArray(image);
					    // Appends to the field rather than replacing it, so saveToGallery sees the
					    // same list the adapter pages through.
					    Collections.addAll(items, image);
						UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(GalleryActivity.this, items);
						try {
							System.out.println("Show image part One");
							GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager1);
							mViewPager.setOffscreenPageLimit(1);
						    mViewPager.setAdapter(pagerAdapter);
						    mViewPager.setDrawingCacheEnabled(false);
				          } catch (Exception e) {
				             	System.out.println("Show error: " + e);
				          }
				         }else{
				     		System.out.println("List images: " + list.size());
				         }
	   		 	 }

	            @Override
	            public void onFailure(Throwable error, String content) {
	            	loadingDialog.dismiss();
	            }
				});
			}
		}
	}
		
		/**
		 * Asks for confirmation, then downloads the image at the pager's current index and inserts
		 * it into the device image store with title and description "Car Gallery". Does nothing
		 * while items is empty, for example before the JSON fetch completes or after all probes
		 * failed. Dialog texts follow the "lang" preference, except the error title, which is
		 * always Russian.
		 */
		void saveToGallery(){
			final GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager1);
			if(items.size() > 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle((getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true))?"Descarcă poza":"Сохранить фото").setCancelable(false)
				       .setPositiveButton((getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true))?"Confirmare":"Подтвердить", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           dialog.cancel();
				           	URL imageurl = null;
				           		try {
				           			// The pager position indexes items directly, relying on
				           			// adapter and list sharing one order.
				           			imageurl = new URL(items.get(mViewPager.getCurrentItem()));
				           		} catch (MalformedURLException e) {
				           			e.printStackTrace();
				           		}
				           	try {
				           		// Downloads and decodes on the UI thread, which works only because
				           		// of the StrictMode policy set in onCreate.
				           		final Bitmap bitmap = BitmapFactory.decodeStream(imageurl.openConnection().getInputStream());
				           		System.out.println(bitmap);
				           		// insertImage returns the new content URI as a string, or null
				           		// when the insert fails, which picks one of the two dialogs below.
				           		String savedURI = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Car Gallery", "Car Gallery");
				           		System.out.println(savedURI);
				           		if(savedURI != null){
				           			AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
				           			builder.setTitle((getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true))?"Poza era descarcată":"Фотография была сохранена").setCancelable(false)
				                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                       public void onClick(DialogInterface dialog, int id) {
				                       		dialog.cancel();
				                       }
				           			});
				           			AlertDialog alert = builder.create();
				           			alert.show();
				           		}else{
				           			AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
		           					builder.setTitle("Произошла ошибка").setCancelable(false)
		           						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           							public void onClick(DialogInterface dialog, int id) {
		           								dialog.cancel();
		           							}
		           						});
		           					AlertDialog alert = builder.create();
		           					alert.show();
				           		}
				           } catch (IOException e) {
				           // Network failures are only printed; no dialog is shown.
				           e.printStackTrace();
				           }
				       }
				   })
				   .setNegativeButton((getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true))?"Anulare":"Отмена", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				       }
				   });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("PAYSE");
		// Applied on every pause, not only when the activity finishes.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource sits under layout; it supplies the share_button item handled below.
		getSupportMenuInflater().inflate(R.layout.share_button, menu);
		System.out.println("Option menu CREATE");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true for every item, including unknown ones, so none fall through to the
	    // superclass.
	    switch (item.getItemId()) {
	      case android.R.id.home:
		          System.out.println("Option item selected and FINISH");
		          finish();
		          break;
	      // This button saves rather than shares: it opens the save-to-gallery dialog.
	      case R.id.share_button:
	          System.out.println("Option item selected and SAVE Gallerea");
	          saveToGallery();
	          break;
	    }
	    return true;
	  }
}
