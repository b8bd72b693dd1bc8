/*
 * Shows one used car passed in the launching Intent. It fills in a large main photo, a strip of
 * thumbnails that swap that photo, the price, the localized name and HTML review, and a row of
 * similarly priced cars read from the database. Tapping a similar car reruns loadCar on this same
 * screen. The data source is opened in onCreate and each onResume and closed in each onPause, so
 * the queries in loadCar and in the call menu run while the activity is in front. A true "lang"
 * flag in "MyPreferences" (the default) selects the _ro texts, and false selects the _ru texts.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.List;

public class ViewUsedAutomobileActivity extends SherlockActivity {
	
	/**
	 * Opened in onCreate and onResume, closed in onPause; loadCar reads similar cars from it and
	 * the call menu reads contacts from it.
	 */
	private DatabaseDataSource datasource;

	/**
	 * Decodes in two passes: the first reads only the image dimensions, the second decodes pixels
	 * with a power-of-two sample size. For a 1600x1200 file and 200x200 bounds, scale becomes 2
	 * and then 4, and stops because 1200/4/2=150 is below 200, giving a 400x300 bitmap. Returns
	 * null if the file is missing.
	 */
	public static Bitmap decodeFile(File f, int requiredWidth, int requiredHeight){
		Bitmap bitmap = null;
		try {
		    BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(new FileInputStream(f), null, o);

		    // Double the sample size while the halved image still covers the requested bounds
		    int scale=1;
		    while(o.outWidth/scale/2>=requiredWidth && o.outHeight/scale/2>=requiredHeight)
		        scale*=2;

		    // A fresh Options object leaves inJustDecodeBounds false, so this pass really
		    // allocates the bitmap.
		    BitmapFactory.Options o2 = new BitmapFactory.Options();
		    o2.inSampleSize=scale;
		    // A new stream is opened because the bounds pass already consumed the first one.
		    bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {}
		return bitmap;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewusedautomobileactivitylayout);
		
		// The same custom view goes on both the platform bar and the Sherlock bar, each with its
		// icon, home and title hidden.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false); 
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT, com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	finish();
		   }
		});
		
		// The nav_bar bitmap is mirrored horizontally so it tiles across the full bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		
		// Entry animation; onPause plays the matching exit pair.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		// Must be opened before loadCar, which queries similar cars.
		datasource = new DatabaseDataSource(this);
	    datasource.open();
	    
	    // The Intent must carry a Serializable Automobile under "object". The bar title always
	    // uses its _ru name.
	    final Automobile carObject = (Automobile)getIntent().getSerializableExtra("object");
	    
	    TextView title = (TextView) customNav.findViewById(R.id.title);
	    title.setText(carObject.name_ru.toUpperCase());
		
		loadCar(carObject);
	}
	
	/**
	 * Rebuilds every piece of content for the given car. Because it also runs again on similar-car
	 * taps, it empties both strips before adding views and scrolls back to the top. images must
	 * have at least one entry, since entry 0 is shown full size as the main photo.
	 */
	void loadCar(final Automobile carObject) {
		final ImageView imageView = (ImageView)findViewById(R.id.usedImageView);
	    
	    File f = new File(getBaseContext().getFilesDir() + "/" + carObject.images.get(0));
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeStream(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		imageView.setImageBitmap(b);
		imageView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The gallery receives a URL string for every image, in list order, as a String[]
		    	// under "object".
		    	Intent myIntent = new Intent(getBaseContext(), GalleryActivity.class);
		    	
		    	String[] stockArr = new String[carObject.images.size()];

			    for (int i=0;i<carObject.images.size();i++) {
			    	File f = new File(getBaseContext().getFilesDir() + "/" + carObject.images.get(i));
			    	try {
						// Turns the file path into a file URL string; if conversion throws, that
						// slot stays null.
						stockArr[i] = f.toURI().toURL().toString();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				myIntent.putExtra("object", stockArr);
				startActivity(myIntent);
		   }
		});
		
		// Screen density converts 1 dp to pixels with rounding, e.g. density 1.5 gives
		// (int)(1.5+0.5) = 2 px.
		float scale = getBaseContext().getResources().getDisplayMetrics().density;
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.horizontalScrollView1);
		linearLayout.removeAllViews();
	    for (int i=0;i<carObject.images.size();i++) {
	    	ImageView imgView = new ImageView(this);
	    	
	    	File f2 = new File(getBaseContext().getFilesDir() + "/" + carObject.images.get(i));
			// Each thumbnail is decoded to at least the strip height on both sides, then shown in
			// a square of that height.
			Bitmap bitmap = decodeFile(f2, linearLayout.getLayoutParams().height, linearLayout.getLayoutParams().height);
			
	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(linearLayout.getLayoutParams().height, linearLayout.getLayoutParams().height);
		    
		    // The first view gets only a right margin, the last only a left one, and the middle
		    // ones get both, so neighbours sit 2 dp apart. A single image takes the first branch.
		    if (i==0) {
		    	layoutParams.setMargins(0, 0, (int) (1 * scale + 0.5f), 0);
		    } else {
		    	if (i==carObject.images.size()-1) {
		    		layoutParams.setMargins((int) (1 * scale + 0.5f), 0, 0, 0);
		    	} else {
		    		layoutParams.setMargins((int) (1 * scale + 0.5f), 0, (int) (1 * scale + 0.5f), 0);
		    	}
		    }
	    	
	    	imgView.setImageBitmap(bitmap);
	    	linearLayout.addView(imgView,layoutParams);
	    	
	    	// Copied into a final local so the listener keeps this iteration's index.
	    	final int j = i;
		    imgView.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
					// Re-decodes the tapped file at full size into the main image.
					File f = new File(getBaseContext().getFilesDir() + "/" + carObject.images.get(j));
					Bitmap b = null;
					try {
						b = BitmapFactory.decodeStream(new FileInputStream(f));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(b);
			   }
			});
		}
		
	    ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);
	    // Needed when loadCar reruns for a similar car, so the new car starts at the top.
	    scroll.scrollTo(0, 0);
		
		TextView price = (TextView)findViewById(R.id.usedPrice);
		// Price and currency are joined with no separator.
		price.setText(carObject.price + carObject.currency);
		
		TextView sim = (TextView)findViewById(R.id.usedSimilarLabel);
		sim.setText((getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"Automobile similare:":"Похожие автомобили:").toUpperCase());
		
		TextView name = (TextView)findViewById(R.id.usedCarName);
		name.setText((getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?carObject.name_ro:carObject.name_ru).toUpperCase());
		
		WebView webView = (WebView) findViewById(R.id.usedWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The review HTML is loaded as data with an empty base URL and JavaScript enabled.
		webView.loadDataWithBaseURL("", getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?carObject.review_ro:carObject.review_ru, "text/html", "UTF-8", "");
		
		linearLayout = (LinearLayout)findViewById(R.id.horizontalScrollView2);
		linearLayout.removeAllViews();
		// Every price here and the current car's price must be integer strings, or parseInt throws
		// NumberFormatException.
		final List<Automobile> similar = datasource.getAutomobilesForType(3);
		for (int i=0;i<similar.size();i++) {
			// Similar cars are those priced within about 30% of this one
			if ((Integer.parseInt(similar.get(i).price) > 0.69f * Integer.parseInt(carObject.price)) && (Integer.parseInt(similar.get(i).price) < 1.31f * Integer.parseInt(carObject.price)) && (similar.get(i).identifier != carObject.identifier)) {
				CustomImageView imgView = new CustomImageView(this);
		    	imgView.radius = 10f;
		    	imgView.setClickable(true);
			    
		    	File f2 = new File(getBaseContext().getFilesDir() + "/" + similar.get(i).image);
				Bitmap bitmap = decodeFile(f2, linearLayout.getLayoutParams().height, linearLayout.getLayoutParams().height);
		    	
		    	// Unlike the thumbnails, these use the decoded bitmap's own size.
		    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    if (i==0) {
			    	layoutParams.setMargins(0, 0, (int) (1 * scale + 0.5f), 0);
			    } else {
			    	if (i==similar.size()-1) {
			    		layoutParams.setMargins((int) (1 * scale + 0.5f), 0, 0, 0);
			    	} else {
			    		layoutParams.setMargins((int) (1 * scale + 0.5f), 0, (int) (1 * scale + 0.5f), 0);	
			    	}
			    }
		    	
		    	imgView.setImageBitmap(bitmap);
		    	linearLayout.addView(imgView,layoutParams);
			    
			    final int j = i;
			    imgView.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
						// Loads the chosen car into this same activity instead of starting a new
						// one.
						loadCar(similar.get(j));
				   }
				});
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closed on every pause; onResume reopens it before any further query.
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The menu holds the call button handled in onOptionsItemSelected.
	    getSupportMenuInflater().inflate(R.layout.call_button, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.call_button:
				// Adapter rows are added in list order, so the dialog's which index maps straight
				// back to this list.
				final List<Guy> list = datasource.getGuysForType(7);
				
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
				builderSingle.setTitle(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"Apel":"Позвонить");
	
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
				for (int i=0;i<list.size();i++) {
					arrayAdapter.add((getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?list.get(i).name_ro:list.get(i).name_ru) + " - " + list.get(i).phone);
				}
	
				builderSingle.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				});
	
				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, final int which) {
				        // A second, non-cancelable dialog confirms the call with the chosen
				        // contact's name and phone.
				        AlertDialog.Builder builder = new AlertDialog.Builder(ViewUsedAutomobileActivity.this);
				        builder.setTitle(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"A apela?":"Позвонить?")
				        	   .setMessage((getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"A apela pe ":"Позвонить ") + (getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?list.get(which).name_ro:list.get(which).name_ru) + (getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?" la numar ":" на номер ") + list.get(which).phone + "?")
				        	   .setCancelable(false)
				        	   .setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"Da":"Да", new DialogInterface.OnClickListener() {
				        	       @Override
								public void onClick(DialogInterface dialog, int id) {
				        	    	   // ACTION_CALL dials at once with no dialer screen. On
				        	    	   // devices without telephony nothing is dialed.
				        	    	   if (getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				        	    		   Intent intent = new Intent(Intent.ACTION_CALL);
				        	    		   intent.setData(Uri.parse("tel:" + list.get(which).phone));
				        	    		   startActivity(intent);
				        	    		   dialog.cancel();
				        	    	   }
				        	       }
				        	   })
				        	   .setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена", new DialogInterface.OnClickListener() {
				        	       @Override
								public void onClick(DialogInterface dialog, int arg1) {
				        	            dialog.cancel();
				        	       }
				        	   });
				        AlertDialog alert = builder.create();
				        alert.show();
				    }
				});
	
				// Shows the contact list, then falls through to the superclass result like any
				// other item.
				builderSingle.show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
