/*
 * Shows a grid of indicator icons whose artwork and bilingual descriptions are synced from a
 * remote JSON endpoint into a local database and the app's private files. onCreate opens the
 * database and shows a loading dialog. If the device is offline it calls reload straight away.
 * Otherwise it downloads the list, refreshes only new or changed entries, removes entries the
 * server dropped, and then calls reload. reload builds rows of image buttons in the top container
 * and matching description rows in the bottom one. Tapping a button swaps in its pressed image,
 * fills that row's description, shows an arrow under the button and slides the following row down.
 */
package com.dorbelio.hyundaimoldova;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndicatorsActivity extends SherlockActivity
 {
	/**
	 * One entry per database indicator, rebuilt on every reload; the entry at index j belongs to
	 * the button and the arrow item that carry tag j + 1.
	 */
	ArrayList<IndicatorButton> arrayOfButtons;	
	LinearLayout top;
	LinearLayout bottom;	
	/**
	 * The arrow item currently shown under the selected button; it is hidden when another button
	 * is chosen or the same one is tapped again.
	 */
	LinearLayout previousArrowVisible;
	/**
	 * Tag of the selected button, or -1 after a deselect. It starts at 0, and button tags start at
	 * 1, so the first tap never counts as a repeat.
	 */
	int previousTag;
	int previousRow;
	/**
	 * The selected button, used to put its normal image back before another button's pressed image
	 * is kept.
	 */
	ImageButton previosPressedButton;
	/**
	 * Opened in onCreate and onResume, closed in onPause; both the sync callback and reload query
	 * it, so the callback opens it again first.
	 */
	private DatabaseDataSource datasource;
	private ProgressDialog loadingDialog;
	
	/**
	 * Returns true only when there is an active network and it reports connected. With no active
	 * network the info is null and the result is false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}	
	
	/**
	 * Downloads the URL into the app's private files and returns the file name actually written,
	 * which can carry a numeric suffix if the plain name is taken. An IOException from opening or
	 * copying is passed to the caller after both streams are closed.
	 */
	private static String saveFromURLToInternal(String stringURL, Context baseContext) throws IOException {

	    URL url = new URL(stringURL);
	    InputStream inStream = null;
	    FileOutputStream outStream = null;
	    String filename = null;
	    
	    try {

	    	// The last path segment becomes the base name, for example ".../icons/oil.png" gives
	    	// "oil.png".
	    	filename = stringURL.substring(stringURL.lastIndexOf('/')+1);
	    	File file = baseContext.getFileStreamPath(filename);
	    	int i = 0;
	    	
	    	// Append "-1", "-2", ... before the extension until the name is free
	    	while(file.exists()) {
	    		String[] filenameArray = stringURL.split("\\.");
	    	    String extension = filenameArray[filenameArray.length-1];
	    	    
	    	    StringBuilder builder = new StringBuilder();
	    	    for (int k = 0; k < filenameArray.length - 1; k++) {
	    	        builder.append(filenameArray[k]);
	    	    }
	    	    String filenameWithoutExtension = builder.toString();	    	    
	    	    String newFile =  filenameWithoutExtension + "-" + (i+1) + "." + extension;
	    	    filename = newFile.substring(newFile.lastIndexOf('/')+1);
	    	    
	    	    file = baseContext.getFileStreamPath(filename);
	    	    i++;
	    	}
	    	
	    	// The body is copied in 1024-byte chunks until read returns -1 at end of stream.
	    	inStream = url.openConnection().getInputStream();
	    	outStream = baseContext.openFileOutput(filename, Context.MODE_PRIVATE);	       

	        byte[] buffer = new byte[1024];
	        int length = 0;

	        while ((length = inStream.read(buffer)) != -1) {
	        	outStream.write(buffer, 0, length);
	        } 
	
	    } finally {
	        // Runs whether or not the copy succeeded, so a failed download does not leave either
	        // stream open.
	        if(outStream != null) {
	        	outStream.close();
	        }
	        if(inStream != null) {
	        	inStream.close();
	        }
	    }
		return filename;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indicatorsactivitylayout);
		
		final LayoutInflater inflater   = LayoutInflater.from(this);
		final View customNav = inflater.inflate(R.layout.actionbar_custom_view_home, null);
		this.getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
		
		this.getActionBar().setIcon(android.R.color.transparent);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setTitle("");
		
		// The same custom view is also handed to the Sherlock action bar with matching fill-parent
		// parameters.
		this.getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		TextView title = (TextView)customNav.findViewById(R.id.title);		
		
		// The "lang" preference defaults to true. True selects the Romanian strings here and the
		// text_ro fields later; false selects the Russian ones.
		title.setText(this.getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true) ? "INDICATOARE" : "ИНДИКАТОРЫ");
		
		LinearLayout back_button = (LinearLayout)customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				finish();
			}
		});
		
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
        // Mirror tiling on the x axis lets the nav bar bitmap fill a wider bar without a visible
        // seam.
        background.setTileModeX(Shader.TileMode.MIRROR);
        this.getActionBar().setBackgroundDrawable(background);
	    
	    overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
	    
		top = (LinearLayout)findViewById(R.id.indicatorsTop);
		bottom = (LinearLayout)findViewById(R.id.indicatorsBottom);		
		
		// The sync callback below downloads the images on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Must be opened before either branch below, because both end in reload, which reads the
		// indicators.
		datasource = new DatabaseDataSource(this);
    	datasource.open();
    	
    	// Shown before branching; each branch dismisses it only after reload has rebuilt the
    	// views.
    	loadingDialog = ProgressDialog.show(this,null, this.getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true) ? "Loading" : "Загрузка");
    	
    	// Offline, nothing is downloaded, and the grid is built from whatever the database already
    	// holds.
    	if (!isNetworkAvailable()) {	    		
    		reload();
    		loadingDialog.dismiss();
    	}
    	else {
    		AsyncHttpClient client = new AsyncHttpClient();
    		client.get("http://autodealer.example/mobileapplication/icons.php", new AsyncHttpResponseHandler() {
    		    @Override
    		    public void onSuccess(String response) {    		    	    
    		    	// onPause may have closed the database while the list was on its way.
    		    	datasource.open();
    		    	// Expected response: a JSON object whose keys are numeric ids, each mapping to
    		    	// an object with "date", "image", "image2", "ro" and "ru".
    		    	JSONObject jObject = null;	
    		    	try {
						jObject = new JSONObject(response);
					} catch (JSONException e) {
						// A reply that is not the list changes nothing stored, and the grid is built
						// from what is stored.
						reload();
						loadingDialog.dismiss();
						return;
					}
    		    			    		    	
    		    	List<Integer> listOfIds = new ArrayList<Integer>();
    		    	Iterator<?> iter = jObject.keys();
    		    	while(iter.hasNext()){
    		            String key = (String)iter.next();
    		            
    		            // Accepts keys such as "12" or "-3" and skips any non-numeric key, since
    		            // the key is later parsed as the indicator id.
    		            if (! key.matches("-?\\d+")) {
    		            	continue;
    		            }
    		            
    		            JSONObject value = null;
						try {
							value = jObject.getJSONObject(key);							
						} catch (JSONException e1) {
							// A key whose value is not a JSON object is skipped and its id is not
							// recorded.
							continue;
						}	    		            		           		            
    		
						try {
			            	// The id is recorded before the change check, so unchanged indicators
			            	// also survive the cleanup pass below.
			            	listOfIds.add(Integer.parseInt(key));
			            	
			            	Indicators currentIndicator = datasource.getIndicatorByID(Integer.parseInt(key));
			            	
			            	// Re-download only new or changed indicators
			            	if (currentIndicator == null || !currentIndicator.updated.equalsIgnoreCase(value.getString("date"))) {
			            		
			            		// A changed entry loses its record and both image files before the
			            		// new files are fetched. This frees the old names, so the download
			            		// can usually reuse the plain file name.
			            		if (currentIndicator != null) {
			            			datasource.deleteIndicator(currentIndicator);
			            			      			
			            			File f = new File(getFilesDir() + "/" + currentIndicator.image);
			            			f.delete();
			            			
			            			File f2 = new File(getFilesDir() + "/" + currentIndicator.image_pressed);
			            			f2.delete();
			            		}
			            		
			            		String image = null;
			    	    		try {										
			    	    			// Paths are resolved against the site root. If a download
			    	    			// fails, the name stays null, the record is still inserted,
			    	    			// and the button later shows no image.
			    	    			image = saveFromURLToInternal("http://autodealer.example/" + value.getString("image"), getBaseContext());
			    				} catch (IOException e) {		    					
			    					e.printStackTrace();
			    				}	
			    	    		
			    	    		String image2 = null;
			    	    		try {										
			    	    			image2 = saveFromURLToInternal("http://autodealer.example/" + value.getString("image2"), getBaseContext());
			    				} catch (IOException e) {		    					
			    					e.printStackTrace();
			    				}
			            		
			            		// The server's "date" is stored so the next sync can compare it
			            		// against the record's updated value and skip unchanged entries.
			            		datasource.insertIndicator(value.getString("ro"), value.getString("ru"), image2, image, value.getString("date"), Integer.parseInt(key));
			            	}
			            	else {
			            		continue;
			            	}
						} catch (JSONException e) {}
    		    	}
    		    	
    		    	// Drop indicators the server no longer lists
    		    	List<Indicators> indicators;
    		    	// Any stored indicator whose identifier was not among the numeric keys just
    		    	// processed is deleted from the database.
    		    	indicators = datasource.getIndicators();
    		    	for (int i = 0; i < indicators.size(); i++) {
    		    		if (!listOfIds.contains(indicators.get(i).identifier))
    		    			datasource.deleteIndicator(indicators.get(i));
    		    	}
    		    	
    		    	reload();
    		    	loadingDialog.dismiss();
    		    }
    		    
    		    @Override
    		    public void onFailure(Throwable error, String content) {
    		    	// Without the list, the grid is built from what the database already holds.
    		    	datasource.open();
    		    	reload();
    		    	loadingDialog.dismiss();
    		    }
    		});
    	}
	}	
		
	/**
	 * Rebuilds both containers from the database. The top container gets rows of columns buttons, and
	 * the bottom container gets a spacer plus one description row per button row. Click handlers
	 * find the views they need through tags: button and arrow j + 1, top row i + 1, bottom row -(i
	 * + 1).
	 */
	public void reload() {		
		List<Indicators> indicators;
		
		arrayOfButtons = new ArrayList<IndicatorButton>();
				
		indicators = datasource.getIndicators();
		// With no indicators the method returns before removeAllViews, so any views already on
		// screen stay as they were.
		if (indicators.size() == 0)
			return;
			
		for (int i = 0; i < indicators.size(); i++) {	    			
	    	IndicatorButton currentIndicator = new IndicatorButton();
	    	
	    	currentIndicator.image = indicators.get(i).image;
	    	currentIndicator.image_pressed = indicators.get(i).image_pressed;	    	
	    	currentIndicator.text_ro = indicators.get(i).text_ro;
	    	currentIndicator.text_ru = indicators.get(i).text_ru;
	    	
	    	arrayOfButtons.add(currentIndicator);
	    }
		
		top.removeAllViews();
		bottom.removeAllViews();
				
		// Density is used as dp-to-px: (int)(dp * scale + 0.5f) rounds to the nearest pixel, for
		// example 90 dp at scale 1.5 gives 135 px.
		float scale = this.getBaseContext().getResources().getDisplayMetrics().density;
		
		// Row tags: top rows are i + 1, the matching bottom info rows are -(i + 1)
		LinearLayout spaceTop = new LinearLayout(this);
    	spaceTop.setOrientation(LinearLayout.HORIZONTAL);
    	// A spacer one row high at the head of the bottom container. Within their containers it
    	// puts description row k 90 dp lower than button row k, level with the row after it.
    	LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (90 * scale + 0.5f));
    	spaceTop.setLayoutParams(params9);
    	spaceTop.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);	
    	spaceTop.setTag(0);
    	bottom.addView(spaceTop);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// Buttons per row, one per 100 dp of screen width, at least 4. Example: 1080 px at scale 3
		// gives 3, raised to 4; 1440 px at scale 2 gives 7.
		int columns = (int) (width / (100 * scale));
		if (columns < 4)
			columns = 4;
		
		System.out.println("width: " + width);
		System.out.println("g: " + columns);
		
	    int count = arrayOfButtons.size();
	    // Number of rows; count / columns is already integer division. Example: 10 indicators with
	    // columns = 4 gives 2 + 1 = 3 rows, holding indices 0-3, 4-7 and 8-9.
	    int rowCount = (int) (Math.floor(count / columns) + 1);
	    	    
	    for (int i = 0; i < rowCount; i++) { 
	    	LinearLayout view = new LinearLayout(this);  			
			view.setBackgroundColor(Color.rgb(220, 220, 220));
			view.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (90 * scale + 0.5f));
			view.setLayoutParams(params);
			view.setGravity(Gravity.CENTER);
			// The outer row and its inner strip both carry i + 1. The click handler reads the
			// strip's tag through the button's parent.
			view.setTag(i + 1);	

			LinearLayout scrollviewLayout = new LinearLayout(this);  			
			scrollviewLayout.setBackgroundColor(Color.rgb(220, 220, 220));
			scrollviewLayout.setOrientation(LinearLayout.HORIZONTAL);
			// The strip is 85 dp per column wide and centred in the full-width row, so each row's
			// buttons start at the same x as the arrow strip built later.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (85 * scale + 0.5f) * columns, (int) (85 * scale + 0.5f));
			scrollviewLayout.setLayoutParams(params1);
			scrollviewLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			scrollviewLayout.setTag(i + 1);									
					
	        // Row i takes indices i*columns up to i*columns + columns - 1, stopping at the last
	        // indicator in a partial final row.
	        for (int j = i*columns; j < i*columns + columns; j++){	    
	        	if (j >= count)
	        		break;	        	
	        	
	    		final ImageButton button = new ImageButton(this);
	    		
	    		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (106 * scale + 0.5f),(int) (106 * scale + 0.5f));	    		
	    		// Negative 10 dp margins on both sides let the 106 dp buttons overlap, so each
	    		// takes 86 dp of strip space.
	    		buttonParams.setMargins(-(int) (10 * scale + 0.5f), 0, -(int) (10 * scale + 0.5f), 0);	    		
	    		button.setLayoutParams(buttonParams);
	    		            				
				File f=new File(
						this
						.getBaseContext()
						.getFilesDir() + "/" +
						arrayOfButtons.get(j).image);
							    	
			    Bitmap b = null;
			    
				// If the image file is missing, b stays null and the button shows no image.
				try {
					b = BitmapFactory.decodeStream(new FileInputStream(f));
				} catch (FileNotFoundException e) {					
				}
				
				button.setScaleType(ImageView.ScaleType.FIT_CENTER);
				button.setImageBitmap(b);					
				
				// Copied to a final local so the click listener can use the index after the loop
				// has moved on.
				final int indicatorIndex = j;
				button.setTag(j + 1);
				button.setBackgroundDrawable(null);
				button.setOnClickListener(new View.OnClickListener() {  			
		    		public void onClick(final View v) {
		    			
		    			// A single-value animator lasting 10 ms. Its update listener resets every
		    			// top row's top margin to the animated value, collapsing any row pushed
		    			// down by a previous tap. Its end listener then does the selection work.
		    			ValueAnimator slideAnimator = ValueAnimator.ofInt(0);
		    		    slideAnimator.setDuration(10);
		    		    		    		   
		    			File f=new File(
		    					getBaseContext()
		    					.getFilesDir() + "/" +
		    					arrayOfButtons.get(indicatorIndex).image_pressed);
		    								    	
		    		    Bitmap b = null;
		    		    
		    			try {
		    				b = BitmapFactory.decodeStream(new FileInputStream(f));
		    			} catch (FileNotFoundException e) {					
		    			}
		    		    
		    		    // The pressed image is shown at once, before the reset animation finishes.
		    		    button.setImageBitmap(b);
		    		    
		    		    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    		        @Override
		    		        public void onAnimationUpdate(ValueAnimator animation) {
		    		        	// Applies to every child of top, including the trailing spacer, so
		    		        	// whichever row was pushed down returns to its place.
		    		        	for (int i = 0; i < top.getChildCount(); i++){
					    			LinearLayout currentChild = ((LinearLayout) top.getChildAt(i));
					    			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)currentChild.getLayoutParams();
					    			layoutParams.setMargins(0, (int) animation.getAnimatedValue(), 0, 0);
					    			currentChild.setLayoutParams(layoutParams);
					    		}		    		       
		    		        }
		    		    });
		    		  
		    		    slideAnimator.addListener(new AnimatorListenerAdapter(){
		    	            @Override
		    	            public void onAnimationEnd(Animator animation)
		    	            {		    	            	
		    	            	// The previous button's tag minus 1 gives its index in
		    	            	// arrayOfButtons, so its normal image can be restored. When the
		    	            	// same button is tapped again, this also undoes the pressed image
		    	            	// set just above.
		    	            	if (previosPressedButton != null) {
		    	            		File f=new File(
		    	    						getBaseContext()
		    	    						.getFilesDir() + "/" +
		    	    						arrayOfButtons.get((int) previosPressedButton.getTag() - 1).image);
		    	    								    	
		    		    		    Bitmap b = null;
		    		    		    
		    		    			try {
		    		    				b = BitmapFactory.decodeStream(new FileInputStream(f));
		    		    			} catch (FileNotFoundException e) {					
		    		    			}
		    		    			
		    		    			previosPressedButton.setImageBitmap(b); 
		    	            	}
		    	            	
		    	            	// A different button opens its row's description. Tapping the
		    	            	// selected button again falls to the else branch and only
		    	            	// deselects.
		    	            	if (previousTag != (int) v.getTag()) {
		    	            		// Tag of the strip holding the button, that is its row number
		    	            		// i + 1.
		    	            		final int tag = (int) ((LinearLayout) v.getParent()).getTag();    		    	        			    	            			    	    			 
		    	        			    	    			 		    	        		        			    	    	
			    	    			if (previousArrowVisible != null)
			    	    				previousArrowVisible.setVisibility(View.INVISIBLE);   		    	    			
			    	    			
			    	    			for (int i=0; i<bottom.getChildCount(); i++) {
			    	    				// Description rows carry negative row tags, so -tag picks
			    	    				// the one made for this button row. The spacer's tag 0
			    	    				// never matches.
			    	    				if ((int) bottom.getChildAt(i).getTag() == tag * -1) {
			    	    					LinearLayout currentText = (LinearLayout) bottom.getChildAt(i);
			    	    					
			    	    					((TextView) currentText.getChildAt(1)).setText(Html.fromHtml(getBaseContext().getSharedPreferences("MyPreferences",MODE_PRIVATE).getBoolean("lang", true) ? arrayOfButtons.get((int) v.getTag() - 1).text_ro : arrayOfButtons.get((int) v.getTag() - 1).text_ru));	    	    					
			    	    					
			    	    					// In the description row, child 0 is the arrow strip
			    	    					// and child 1 is the text view. The arrow item whose
			    	    					// tag equals the button's tag is made visible.
			    	    					for (int j = 0; j < ((LinearLayout)currentText.getChildAt(0)).getChildCount(); j++) {			    	    							    	    							
			    	    						if (((LinearLayout)currentText.getChildAt(0)).getChildAt(j).getTag() == v.getTag()) {			    	    							
					    	    						 previousArrowVisible = (LinearLayout)((LinearLayout)currentText.getChildAt(0)).getChildAt(j);
					    	    		    	         previousArrowVisible.setVisibility(View.VISIBLE);
			    	    						}
			    	    					}	    	        						 
			    	    							    	    		
			    	    					break;
			    	    				}
			    	    			}
			    	    			
			    	    			
			    	    			// Recorded before the slide starts, so the next tap can
			    	    			// restore this button and detect a repeat tap.
			    	    			previousTag = (int) v.getTag();
			    	    			previosPressedButton = button;	
			    	    				
			    	    			// Slides the row after the tapped one (tag + 1) down by a top
			    	    			// margin ending at 80 dp over 300 ms. For the last row, tag +
			    	    			// 1 is rowCount + 1, so the trailing spacer moves instead.
			    	    			ValueAnimator slideAnimator = ValueAnimator.ofInt((int) (80 * scale + 0.5f));
		    		    			slideAnimator.setDuration(300);		    	
		    		    			slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    		        			@Override
		    		        			public void onAnimationUpdate(ValueAnimator animation) {			    		    		 
			    		    		    	LinearLayout top_part = null;
		    		        				int actualTag = tag + 1;
			    		    		    	
			    		    		    	for (int i = 0; i < top.getChildCount(); i++){
			    		    		    		if ((int) top.getChildAt(i).getTag() == actualTag) {
			    		    		    			top_part = ((LinearLayout) top.getChildAt(i));	
			    		    		    			break;
			    		    		    		}
			    		    		    	}		    		        			
			    		    		    	
			    		    		    	if (top_part != null) {
			    		    		    		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)top_part.getLayoutParams();
			    		    		    		layoutParams.setMargins(0, (int) animation.getAnimatedValue(), 0, 0);
			    		    		    		top_part.setLayoutParams(layoutParams);			    		    		    		
			    		    		    	}
		    		        			}
		    		    			});		    		    
		    		    			slideAnimator.start();    			    	    			
		    	    			}
		    	            	else {
		    	            		
		    	            		// Deselect: after this, the next tap on any button counts as a
		    	            		// new selection. The row margins were already reset by the
		    	            		// short animation.
		    	            		previousTag = -1;
		    	    				previosPressedButton = null;
		    	    				
		    	    				if (previousArrowVisible != null) {
		    	    					previousArrowVisible.setVisibility(View.INVISIBLE);		    	    					
		    	    					previousArrowVisible = null;
		    	    				}
		    	            	}
		    	            }
		    	        });
		    		    slideAnimator.start();
		    		}    		
		    	});	
				scrollviewLayout.addView(button);
	        }
	        view.addView(scrollviewLayout);
	        top.addView(view);
	    }
	    
	    // Trailing spacer tagged rowCount + 1, so a tap on the last row still finds a view to slide.
	    LinearLayout spaceBottom = new LinearLayout(this);
	    spaceBottom.setBackgroundColor(Color.rgb(220, 220, 220));
	    spaceBottom.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (90 * scale + 0.5f));
	    spaceBottom.setLayoutParams(params2);
	    spaceBottom.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);	    		
		spaceBottom.setTag(rowCount + 1);
		top.addView(spaceBottom);		
				
	    // One description row per button row, tagged -(i + 1). It stacks a 5 dp arrow strip above
	    // an 85 dp text area, 90 dp in all, the same height as a button row.
	    for (int i = 0; i < rowCount; i++) {
	    	LinearLayout info = new LinearLayout(this);
	    	info.setOrientation(LinearLayout.VERTICAL);
	    	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (90 * scale + 0.5f));
	    	info.setLayoutParams(params3);
	    	info.setGravity(Gravity.CENTER);
	    	info.setTag((i+1) * -1);
	    	info.setBackgroundColor(Color.rgb(220, 220, 220));
	    	
	    	LinearLayout arrow = new LinearLayout(this);
	    	arrow.setOrientation(LinearLayout.HORIZONTAL);	    	
	    	arrow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    	// The same 85 dp-per-column width as the button strip, centred the same way, so arrow
	    	// columns line up under the buttons.
	    	LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams((int) (85 * scale + 0.5f) * columns, (int) (5 * scale + 0.5f));
	    	arrow.setLayoutParams(params5);
	    	arrow.setBackgroundColor(Color.rgb(220, 220, 220));
	    	
	    	for (int j = i*columns; j < i*columns + columns; j++){
	    		if (j >= count)
	        		break;	
	    		
	    		LinearLayout arrowItem = new LinearLayout(this);
	    		// Each arrow item copies the button's 106 dp width and -10 dp margins, so its
	    		// bottom-centred arrow sits under the middle of its button.
	    		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams((int) (106 * scale + 0.5f), LinearLayout.LayoutParams.FILL_PARENT);
	    		params7.setMargins(-(int) (10 * scale + 0.5f), 0, -(int) (10 * scale + 0.5f), 0);
	    		arrowItem.setLayoutParams(params7);
	    		arrowItem.setTag(j + 1);
				// Hidden until its button is selected; the click handler finds it by the shared
				// tag j + 1.
				arrowItem.setVisibility(View.INVISIBLE);		    		
	    		arrowItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	    		
	    		ImageView arrowImg = new ImageView(this);
	    		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams((int) (10 * scale + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
	    		arrowImg.setLayoutParams(params6);
	    		arrowImg.setBackgroundResource( R.drawable.arrow);	 
	    		
	    		arrowItem.addView(arrowImg);
	    		arrow.addView(arrowItem);
	    	}
	    	info.addView(arrow);	    	
	    	
	    	// Added after the arrow strip so it is child 1 of the row, the index the click handler
	    	// reads. It starts empty until a button in the row is tapped.
	    	TextView text = new TextView(this);
	    	text.setPadding((int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), 0);
	    	text.setText("");
			text.setTextColor(Color.WHITE);
			text.setBackgroundColor(Color.rgb(15, 61, 121));
			text.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (85 * scale + 0.5f));
			text.setLayoutParams(params4);
			info.addView(text);
	    	bottom.addView(info);	    		    	
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}

	@Override
	protected void onPause() {
		// Closes the database while the activity is not in the foreground and plays the exit
		// transition.
		super.onPause();
		datasource.close();
		
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}	
		
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;            
            }

        return true;
    }	
}
