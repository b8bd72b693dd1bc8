/*
 * Hosts the app's main screen as a bottom tab bar of five tabs, each launching its own activity.
 * onCreate inflates a separate tab view for each tab, with an icon, a title and a selection
 * indicator, and localizes titles two to five from the shared "lang" preference. It keeps those
 * four title views in static fields so the static translate method can relabel them later. A tab
 * change listener moves the highlight, meaning the visible indicator and a blue title, from the
 * tab named in previousSelectedTag to the new one, then records the new tag. It also sets up a
 * custom action bar with a settings button, then starts FirstViewActivity on top once setup is
 * done.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class AndroidBottomTabActivity extends TabActivity {
     
    /**
     * Static so the static translate method can reach the title views; these fields hold the views
     * of the most recently created instance.
     */
    private static TabHost tabHost;
    /**
     * Title views of tabs two to five, set in onCreate; translate needs onCreate to have run first
     * or these are null.
     */
    private static TextView newsTab;
    private static TextView socialTab;
    private static TextView offersTab;
    private static TextView moreTab;
    /**
     * Tag of the tab that now shows the highlight; the change listener removes the highlight from
     * it and then overwrites it. Starts as "tab1" because the first tab is built already
     * highlighted.
     */
    String previousSelectedTag;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Passes the same font asset name for each of the five typeface families, before
          // setContentView inflates the layout.
          FontsOverride.setDefaultFont(this.getBaseContext(), "DEFAULT", "ModernH-Medium.ttf");
	      FontsOverride.setDefaultFont(this.getBaseContext(), "DEFAULT_BOLD", "ModernH-Medium.ttf");
	      FontsOverride.setDefaultFont(this.getBaseContext(), "MONOSPACE", "ModernH-Medium.ttf");
	      FontsOverride.setDefaultFont(this.getBaseContext(), "SANS_SERIF", "ModernH-Medium.ttf");
	      FontsOverride.setDefaultFont(this.getBaseContext(), "SERIF", "ModernH-Medium.ttf");
          setContentView(R.layout.main);
          // Get TabHost reference
          tabHost = getTabHost();
          previousSelectedTag="tab1";
          
          // One inflater is reused to build all five tab views.
          LayoutInflater inflater = (LayoutInflater) this
  				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          
          
          // Each tab gets its own inflated copy of tablayout, since one view can only have one
          // parent and so serve as one tab's indicator.
          View tabview = inflater.inflate(R.layout.tablayout, null);
          
          ImageView icon = (ImageView) tabview.findViewById(R.id.tabIcon);
          TextView tabTitle = (TextView) tabview.findViewById(R.id.tabTitle);
          icon.setImageDrawable(getResources().getDrawable(R.drawable.main));
          ImageView indicator = (ImageView) tabview.findViewById(R.id.selectedIndicator);
          // Only the first tab starts with a visible indicator and a blue title; the other four
          // start hidden and light gray, which matches previousSelectedTag.
          indicator.setVisibility(View.VISIBLE);
          // The first tab's title is fixed rather than localized and is not kept in a static
          // field, so translate never changes it.
          tabTitle.setText("Hyundai");
          tabTitle.setTextColor(Color.rgb(20, 63, 123));
  		  // The tags "tab1" to "tab5" correspond to tab widget child indices 0 to 4, in the order
  		  // of the addTab calls, and the change listener relies on this mapping.
  		  tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tabview).setContent(new Intent(this, MainActivity.class)));
          
          //news
          tabview = inflater.inflate(R.layout.tablayout, null);
          
          icon = (ImageView) tabview.findViewById(R.id.tabIcon);
          tabTitle = (TextView) tabview.findViewById(R.id.tabTitle);
          icon.setImageDrawable(getResources().getDrawable(R.drawable.news));
          indicator = (ImageView) tabview.findViewById(R.id.selectedIndicator);
          indicator.setVisibility(View.INVISIBLE);
          SharedPreferences prefs = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);  
  		  // A missing "lang" key counts as true, which picks the Romanian titles (the RO
  		  // branches); false picks Russian.
  		  boolean lang=prefs.getBoolean("lang", true);
  		  if(lang){
  			tabTitle.setText("Noutăţi");
  		  }else{
  			tabTitle.setText("Новости");
  		  }
  		  tabTitle.setTextColor(Color.LTGRAY);
  		  // Kept so translate can relabel this tab later without rebuilding it.
  		  newsTab=tabTitle;
  		  tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tabview).setContent(new Intent(this, NewsActivity.class)));
  		  
  		//offers
          tabview = inflater.inflate(R.layout.tablayout, null);
          
          icon = (ImageView) tabview.findViewById(R.id.tabIcon);
          tabTitle = (TextView) tabview.findViewById(R.id.tabTitle);
          icon.setImageDrawable(getResources().getDrawable(R.drawable.specialoffers));
          indicator = (ImageView) tabview.findViewById(R.id.selectedIndicator);
          indicator.setVisibility(View.INVISIBLE);
          
          if(prefs.getBoolean("lang", true)){
        	//RO
        	tabTitle.setText("Oferte");
          }else{
          	//RU
        	tabTitle.setText("Акции");
          }
          tabTitle.setTextColor(Color.LTGRAY);
          offersTab=tabTitle;
  		  tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(tabview).setContent(new Intent(this, SpecialOffersActivity.class)));
  		  
  		//social
          tabview = inflater.inflate(R.layout.tablayout, null);
          
          icon = (ImageView) tabview.findViewById(R.id.tabIcon);
          tabTitle = (TextView) tabview.findViewById(R.id.tabTitle);
          icon.setImageDrawable(getResources().getDrawable(R.drawable.social));
          indicator = (ImageView) tabview.findViewById(R.id.selectedIndicator);
          indicator.setVisibility(View.INVISIBLE);
          if(prefs.getBoolean("lang", true)){
        	//RO
          	tabTitle.setText("Social");
          }else{
          	//RU
          	tabTitle.setText("Социально");
          }
          
          tabTitle.setTextColor(Color.LTGRAY);
          socialTab=tabTitle;
  		  tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(tabview).setContent(new Intent(this, SocialActivity.class)));
  		 
  		//more
          tabview = inflater.inflate(R.layout.tablayout, null);
          
          icon = (ImageView) tabview.findViewById(R.id.tabIcon);
          tabTitle = (TextView) tabview.findViewById(R.id.tabTitle);
          icon.setImageDrawable(getResources().getDrawable(R.drawable.more));
          indicator = (ImageView) tabview.findViewById(R.id.selectedIndicator);
          indicator.setVisibility(View.INVISIBLE);
          if(prefs.getBoolean("lang", true)){
        	//RO
            tabTitle.setText("Mai mult");
          }else{
          	//RU
            tabTitle.setText("Еще");
          }
          
          tabTitle.setTextColor(Color.LTGRAY);
          moreTab=tabTitle;
  		  tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(tabview).setContent(new Intent(this, MoreActivity.class)));
  		  
  		  LayoutInflater mInflater = LayoutInflater.from(this);
          // Custom action bar view holding the settings button.
          View mCustomView = mInflater.inflate(R.layout.actionbar_custom_view_main, null);
          
          
          //native
          getActionBar().setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
          // The custom view is shown with a transparent icon and an empty title.
          getActionBar().setDisplayShowCustomEnabled(true);
          getActionBar().setIcon(android.R.color.transparent);
          getActionBar().setTitle("");
          
          ImageButton settings = (ImageButton)mCustomView.findViewById(R.id.settings);
          // The settings button opens SSettingsActivity on top of the tabs.
          settings.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                	
                	Intent myIntent = new Intent(getBaseContext(), SSettingsActivity.class);
                    startActivity(myIntent);
                  }
          });
          
          // The bar image is repeated horizontally in mirrored copies to span the bar width.
          Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar);
  		  BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
  		  bitmapDrawable.setTileModeX(Shader.TileMode.MIRROR);
  		  getActionBar().setBackgroundDrawable(bitmapDrawable);
  		 
  		  // A one-image background tiled the same way is set behind the whole tab host.
  		  Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.whitepixel);
	  	  BitmapDrawable bitmapDrawable1 = new BitmapDrawable(bitmap1);
	  	  bitmapDrawable1.setTileModeX(Shader.TileMode.MIRROR);
	  	  tabHost.setBackgroundDrawable(bitmapDrawable1);
	  	  
          // Highlight the newly selected tab and dim the previously selected one
          tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() { 
            	// Only the five tags added in onCreate are handled, so each addTab tag and this
            	// chain must stay in step. For example, going from "tab1" to "tab3" shows child
            	// 2's indicator and turns its title blue. It then hides child 0's indicator, turns
            	// its title gray, and stores "tab3".
            	public void onTabChanged(String tabId) {
            		View currentView = null;
            		if(tabId.equalsIgnoreCase("tab1")){
            			currentView = tabHost.getTabWidget().getChildAt(0);
            			ImageView indicator = (ImageView) currentView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.VISIBLE);
            		}else if(tabId.equalsIgnoreCase("tab2")){
            			currentView = tabHost.getTabWidget().getChildAt(1);
            			ImageView indicator = (ImageView) currentView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.VISIBLE);
            		}else if(tabId.equalsIgnoreCase("tab3")){
            			currentView = tabHost.getTabWidget().getChildAt(2);	
                		ImageView indicator = (ImageView) currentView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.VISIBLE);
            		}else if(tabId.equalsIgnoreCase("tab4")){
            			currentView = tabHost.getTabWidget().getChildAt(3);
                		ImageView indicator = (ImageView) currentView.findViewById(R.id.selectedIndicator);
                		indicator.setVisibility(View.VISIBLE);
            		}else if(tabId.equalsIgnoreCase("tab5")){
            			currentView = tabHost.getTabWidget().getChildAt(4);
            			ImageView indicator = (ImageView) currentView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.VISIBLE);
            		}
            		// Same blue as the first tab's starting title colour.
            		TextView text=(TextView) currentView.findViewById(R.id.tabTitle);
            		text.setTextColor(Color.rgb(20, 63, 123));
            		
            		View previousView=null;
            		// Removes the highlight by index from the tab recorded before this change.
            		if(previousSelectedTag.equalsIgnoreCase("tab1")){
            			previousView = tabHost.getTabWidget().getChildAt(0);
            			ImageView indicator = (ImageView) previousView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.INVISIBLE);
            		}else if(previousSelectedTag.equalsIgnoreCase("tab2")){
            			previousView = tabHost.getTabWidget().getChildAt(1);
            			ImageView indicator = (ImageView) previousView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.INVISIBLE);
            		}else if(previousSelectedTag.equalsIgnoreCase("tab3")){
            			previousView = tabHost.getTabWidget().getChildAt(2);
            			ImageView indicator = (ImageView) previousView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.INVISIBLE);
            		}else if(previousSelectedTag.equalsIgnoreCase("tab4")){
            			previousView = tabHost.getTabWidget().getChildAt(3);
            			ImageView indicator = (ImageView) previousView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.INVISIBLE);
            		}else if(previousSelectedTag.equalsIgnoreCase("tab5")){
            			previousView = tabHost.getTabWidget().getChildAt(4);
            			ImageView indicator = (ImageView) previousView.findViewById(R.id.selectedIndicator);
            			indicator.setVisibility(View.INVISIBLE);
            		}
            		
            		TextView text2=(TextView) previousView.findViewById(R.id.tabTitle);
            		text2.setTextColor(Color.LTGRAY);
            		// Recorded last, after both views are updated, so the next change knows which
            		// tab to dim.
            		previousSelectedTag=tabId;
              }
          });
          // Selects the first tab, matching the highlight state set up above.
          tabHost.setCurrentTab(0);
          
          // Started after tab setup, so FirstViewActivity opens above the tabs each time this
          // activity is created.
          Intent startingIntent = new Intent(getApplicationContext(), FirstViewActivity.class);
          startActivity(startingIntent);
    } 
    @Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	}
	/**
	 * Re-reads "lang" from the given context and relabels tabs two to five in place with the same
	 * texts onCreate uses. It can be called from any context, but only after onCreate has filled
	 * the static title views.
	 */
	public static void translate(Context c){
		SharedPreferences prefs = c.getSharedPreferences("MyPreferences", MODE_PRIVATE);  
      	boolean lang=prefs.getBoolean("lang", true);
      	  if(lang){
  			newsTab.setText("Noutăţi");
  			offersTab.setText("Oferte");
  			socialTab.setText("Social");
  			moreTab.setText("Mai mult");
  		  }else{
  			newsTab.setText("Новости");
  			offersTab.setText("Акции");
  			socialTab.setText("Социально");
  			moreTab.setText("Еще");
  		  }
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
}
