/*
 * Shows the detail screen for one Automobile received through the intent extra "object". onCreate
 * puts a custom header with a title and a back button on the action bar and shows the first stored
 * image as the main picture. It also builds a horizontal strip of downsampled thumbnails, where
 * tapping one swaps the main picture, and tapping the main picture opens GalleryActivity with file
 * URLs for every image. A ListView of label/value rows is filled through MyCustomAdapter, using
 * field variants and labels picked by the "lang" preference. The options menu can open
 * LeasingCalculatorActivity seeded with the car's price.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewStoreAutomobileActivity extends SherlockActivity {
    
	/**
	 * Set once in onCreate from the intent and read afterwards by the click listeners and by
	 * onOptionsItemSelected.
	 */
	Automobile carObject;
	
	/**
	 * Decodes the file in two passes and returns null if the file cannot be opened. The first pass
	 * reads only the dimensions. The second decodes pixels with a power-of-two inSampleSize that
	 * keeps both sides at or above the requested size.
	 */
	public static Bitmap decodeFile(File f,int requiredWidth,int requiredHeight){
		Bitmap b = null;

		//Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With this flag, the decode only fills outWidth and outHeight and allocates no pixels, so
		// a fresh stream is opened for the real decode.
		o.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			//Double the sample size while the halved image still covers the requested size
			int scale = 1;
			// For a 1600x1200 file with a 200x200 request, scale goes 1 to 2 (800,600), then 2 to
			// 4 (400,300). At scale 4 the halved height would be 150, below 200, so the loop stops
			// and the image decodes at 400x300.
			while (o.outWidth / scale / 2 >= requiredWidth && o.outHeight / scale / 2 >= requiredHeight) {
				scale *= 2;
			}

			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.viewstoreautomobileactivitylayout);
        
        // The rest of onCreate dereferences this object and its images list, so the launching
        // intent must carry it.
        carObject = (Automobile)getIntent().getSerializableExtra("object");
        
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
        // The same custom view and flags are applied to both the platform action bar and the
        // library's support bar.
        getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getActionBar().setIcon(android.R.color.transparent);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setTitle("");
        getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");

        TextView title = (TextView)customNav.findViewById(R.id.title);
        // The header title always uses name_ru in upper case, whatever the lang preference says.
        title.setText(carObject.name_ru.toUpperCase());
    	LinearLayout back_button = (LinearLayout)customNav.findViewById(R.id.back);
    	back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
    	background.setTileModeX(Shader.TileMode.MIRROR);
    	getActionBar().setBackgroundDrawable(background);
    	
        // Sets the enter animation for this screen; onPause sets the matching exit animation.
        overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
        
        
		final ImageView imageView = (ImageView)findViewById(R.id.storeImageView);
		
		// The main picture is the first entry of images, so the list must be non-empty or get(0)
		// throws. Paths are resolved against the app's private files directory.
		File f = new File(getBaseContext().getFilesDir()+"/"+carObject.images.get(0));
		Bitmap b = null;
		try {
			// Decodes at full resolution. A missing file leaves b null, which clears the
			// ImageView.
			b = BitmapFactory.decodeStream(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		imageView.setImageBitmap(b);
		
		imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), GalleryActivity.class);
				// The array has one slot per image. A slot stays null if its URL cannot be formed.
				String[] stockArr = new String[carObject.images.size()];
				for(int i = 0; i < carObject.images.size(); i++){
					File f = new File(getBaseContext().getFilesDir()+"/"+carObject.images.get(i));
					try {
						stockArr[i] = f.toURI().toURL().toString();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				myIntent.putExtra("object", stockArr);
				startActivity(myIntent);
			}
		});
		
		
		// Screen density converts 1dp to pixels in the margins below. For example, density 1.5
		// gives (int)(1.5+0.5) = 2 px and density 0.75 gives 1 px.
		float scale = getBaseContext().getResources().getDisplayMetrics().density;		
		final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.horizontalScrollView10);
		// Clears the strip so it holds only the thumbnails added by this loop.
		linearLayout.removeAllViews();
		for(int i = 0; i < carObject.images.size(); i++)
		{   
			ImageView imageView1 = new ImageView(getBaseContext());
			File f1 = new File(getBaseContext().getFilesDir()+"/"+carObject.images.get(i));
			// Uses the strip's layout-param height, in pixels, as both target dimensions, so each
			// thumbnail is decoded no smaller than that square where the source allows.
			Bitmap b1 = ViewStoreAutomobileActivity.decodeFile(f1, linearLayout.getLayoutParams().height, linearLayout.getLayoutParams().height);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(linearLayout.getLayoutParams().height, linearLayout.getLayoutParams().height);
			// The first image gets only a right margin, the last only a left margin, and middle
			// ones both, so neighbours sit 2dp apart. A single image takes the first branch.
			if(i == 0){
				layoutParams.setMargins(0, 0, (int) (1 * scale + 0.5f), 0);
			} else if(i == carObject.images.size() - 1){
				layoutParams.setMargins((int) (1 * scale + 0.5f), 0, 0, 0);
			} else {
				layoutParams.setMargins((int) (1 * scale + 0.5f), 0, (int) (1 * scale + 0.5f), 0);
			}
			imageView1.setImageBitmap(b1);
			linearLayout.addView(imageView1, layoutParams);
			// A final copy of the loop index so the listener can capture it.
			final int j = i;
			
			imageView1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Tapping a thumbnail re-decodes that image at full resolution into the main
					// picture.
					File f1 = new File(getBaseContext().getFilesDir()+"/"+carObject.images.get(j));
					Bitmap b1 = null;
					try {
						b1 = BitmapFactory.decodeStream(new FileInputStream(f1));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					imageView.setImageBitmap(b1);
				}
			});
		}
		
		ListView listView = (ListView)findViewById(R.id.storeListView);
		MyCustomAdapter adapter = new MyCustomAdapter();
		// A lang value of true, which is also the default when unset, selects the _ro fields and
		// the first label. A value of false selects the _ru fields and the escaped alternate
		// label. Each row re-reads the preference.
		adapter.addItem(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?"Nume":"\u0418\u043c\u044f",
				(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.name_ro:carObject.name_ru) + " (" + (getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.compectation_name_ro:carObject.compectation_name_ru) + ")");
		adapter.addItem(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?"Pret":"\u0426\u0435\u043d\u0430",					 
				carObject.price + carObject.currency);
		adapter.addItem(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?"Motor":"\u041c\u043e\u0442\u043e\u0440",					
				 getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.small_description_ro:carObject.small_description_ru);
		adapter.addItem(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?"Caroserie":"\u041a\u0443\u0437\u043e\u0432",					
				getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.review_ro:carObject.review_ru);
		adapter.addItem(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?"Culoarea caroseririei":"\u0426\u0432\u0435\u0442 \u0430\u0432\u0442\u043e",					
				getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.exterior_color_ro:carObject.exterior_color_ru);
		adapter.addItem(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?"Culoarea interior":"\u0426\u0432\u0435\u0442 \u0441\u0430\u043b\u043e\u043d\u0430",					
				getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.interior_color_ro:carObject.interior_color_ru);
		
		// The options row is added only when the configurator text for the selected language is
		// non-empty.
		if((getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.configurator_ro.length():carObject.configurator_ru.length())>0){
			// Entries are delimited by "_#,#_". For example, "A_#,#_B" becomes "• A", a newline,
			// then "• B", with no trailing newline after the last entry.
			String[] separated =  (getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?carObject.configurator_ro:carObject.configurator_ru).split("_#,#_");
			String str = "\u2022 ";
			for(int i = 0; i < separated.length; i++){
				str = str + separated[i];
				if(i < separated.length-1)str = str + "\n\u2022 ";
			}
			
			// Turns each literal backslash followed by &quot; into a plain double quote.
			str = str.replace("\\&quot;", "\"");
		
			// Added as a separator row, so it is drawn with the store_cell_last layout after all
			// ordinary rows.
			adapter.addSeparatorItem(getBaseContext().getSharedPreferences("MyPreferences",  Activity.MODE_PRIVATE).getBoolean("lang", true)?"Optiuni":"\u041e\u043f\u0446\u0438\u0438", str);
		}
		listView.setAdapter(adapter);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Plays the exit animation whenever this activity pauses.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
    
    @Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		      switch (item.getItemId()) { 
		      case android.R.id.home:
		            finish();
		            return true;
		      case R.id.leasing_button:
		        	Intent myIntent = new Intent(getBaseContext(), LeasingCalculatorActivity.class);
		        	// price is parsed as an int, so a non-numeric price throws
		        	// NumberFormatException here.
		        	myIntent.putExtra("initial_sum", Integer.parseInt(carObject.price));
		        	startActivity(myIntent);
		      default: 
		    	  return super.onOptionsItemSelected(item); 
		      } 
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      getSupportMenuInflater().inflate(R.layout.leasing_button, menu);
      return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Holds rows in display order in fillMaps. Rows that also appear in mSeparatorsSet are given
     * the separator view type.
     */
    private class MyCustomAdapter extends BaseAdapter {

        List<HashMap<String,String>> fillMaps = new ArrayList<HashMap<String,String>>();
        List<HashMap<String,String>> mSeparatorsSet = new ArrayList<HashMap<String,String>>();

        private LayoutInflater mInflater;

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;


        public MyCustomAdapter() {
            mInflater = (LayoutInflater) ViewStoreAutomobileActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final String itemleft, final String itemright) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("left", itemleft);
            map.put("right", itemright);
            fillMaps.add(map);
            notifyDataSetChanged();
        }

        public void addSeparatorItem(final String itemleft, final String itemright) {
        	HashMap<String, String> map = new HashMap<String, String>();
            map.put("left", itemleft);
            map.put("right", itemright);
            fillMaps.add(map);
            mSeparatorsSet.add(map);
            notifyDataSetChanged();
        }

        public int getItemViewType(HashMap<String,String> item) {
            // contains compares maps by content, so any row whose left and right text equal a
            // separator's also reports TYPE_SEPARATOR.
            return mSeparatorsSet.contains(item) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemViewType(fillMaps.get(position));
        }

        @Override
        public int getViewTypeCount() {
            // Reporting two view types lets the ListView hand back recycled views only of the
            // matching type, so a cached holder always fits its layout.
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return fillMaps.size();
        }

        @Override
        public HashMap<String,String> getItem(int position) {
            return fillMaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int type = getItemViewType(fillMaps.get(position));
            // A new row inflates the layout for its type and caches its two TextViews in a
            // ViewHolder stored as the view tag. A recycled row reuses that holder, and both paths
            // then bind the "left" and "right" values.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.store_cell_main, null);
                        holder.storeCellLeft = (TextView)convertView.findViewById(R.id.storeCellLeft);
                        holder.storeCellRight = (TextView)convertView.findViewById(R.id.storeCellRight);
                        break;
                    case TYPE_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.store_cell_last, null);
                        holder.storeCellLeft = (TextView)convertView.findViewById(R.id.storeCellLeft);
                        holder.storeCellRight = (TextView)convertView.findViewById(R.id.storeCellRight);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            HashMap<String,String> p = fillMaps.get(position);
            holder.storeCellLeft.setText(p.get("left"));
            holder.storeCellRight.setText(p.get("right"));
            return convertView;
        }

    }

    /**
     * Tag object holding a row's two TextViews, so rebinding a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public TextView storeCellLeft;
        public TextView storeCellRight;
    }
}
