/*
 * Builds a social-links screen: a share button that sends the app's store link through a chooser,
 * a review button that opens the app's store page, and a three-column grid of six icons that each
 * open WebViewActivity with a matching link. The boolean "lang" in the "MyPreferences"
 * preferences, defaulting to true when unset, is read again at each use to choose labels and to
 * decide which name field holds each icon's code. The boolean extra "displayNavigations" switches
 * between two modes: a custom action bar with a back button and slide transitions, or an exit
 * confirmation on the hardware back key.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

/**
 * The adapter is a field because the grid click listener reads the tapped item from it, and share
 * and review are fields so onResume can relabel them after onCreate has run.
 */
public class SocialActivity extends SherlockActivity {
	GridView gvMain;
	ArrayAdapter<MoreIcon> adapter;
	Button share;
	Button review;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialactivitylayout);
		
		share = (Button) findViewById(R.id.socialShare);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A plain-text ACTION_SEND carrying a store link built from this app's package
				// name, so the link follows whatever package the app is installed under.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		        sharingIntent.setType("text/plain");
		        String shareBody = "https://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName();
		        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Dealer");
		        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		        startActivity(Intent.createChooser(sharingIntent, "Share via"));
				
			}
		});
		
		review = (Button) findViewById(R.id.socialReview);
		review.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// If no installed app handles the market scheme, startActivity throws
				// ActivityNotFoundException, which is caught and shown as a long toast instead of
				// crashing.
				try {
				    startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
				    Toast.makeText(getBaseContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		// The extra defaults to false, so without it the screen keeps the default action bar and
		// the back key asks before exiting.
		if (getIntent().getBooleanExtra("displayNavigations", false)) {
			View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);		
			// The same inflated view is installed on both the platform action bar and the Sherlock
			// support bar, each hiding its icon, home and title so only the custom view shows.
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
			
			TextView title = (TextView) customNav.findViewById(R.id.title);
			// The title is chosen from the same "lang" flag used for the button labels in
			// onResume.
			boolean lang = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true);
			title.setText((lang)?"SOCIAL":"СОЦИАЛЬНО");
			LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
			back_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The back area in the custom bar only closes this activity.
					finish();
					
				}
			});
			// The nav bar image is mirrored horizontally so it repeats without a seam across the
			// bar's width.
			BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
			background.setTileModeX(Shader.TileMode.MIRROR);
			getActionBar().setBackgroundDrawable(background);
			// The entry animation runs only in navigation mode, and onPause applies the matching
			// exit animation.
			overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		}
		adapter = new MoreAdapter(this, R.layout.morerowlayout, new ArrayList<MoreIcon>());
		MoreIcon moreicon = new MoreIcon();
		// Each icon's short code goes into exactly one of name_ru and name_ro, depending on
		// "lang", and the other gets an empty string; for example, with lang true, name_ru is "fb"
		// and name_ro is "".
		moreicon.name_ru = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"fb":"";
		moreicon.name_ro = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"":"fb";
		moreicon.icon = R.drawable.facebook;
		adapter.add(moreicon);
		moreicon = new MoreIcon();
		moreicon.name_ru = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"vk":"";
		moreicon.name_ro = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"":"vk";
		moreicon.icon = R.drawable.vkontakte;
		adapter.add(moreicon);
		moreicon = new MoreIcon();
		moreicon.name_ru = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"gp":"";
		moreicon.name_ro = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"":"gp";
		moreicon.icon = R.drawable.googleplus;
		adapter.add(moreicon);
		moreicon = new MoreIcon();
		moreicon.name_ru = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"yt":"";
		moreicon.name_ro = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"":"yt";
		moreicon.icon = R.drawable.youtube;
		adapter.add(moreicon);
		moreicon = new MoreIcon();
		moreicon.name_ru = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"fs":"";
		moreicon.name_ro = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"":"fs";
		moreicon.icon = R.drawable.foursquare;
		adapter.add(moreicon);
		moreicon = new MoreIcon();
		moreicon.name_ru = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"tw":"";
		moreicon.name_ro = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"":"tw";
		moreicon.icon = R.drawable.twitter;
		adapter.add(moreicon);
		
		gvMain = (GridView) findViewById(R.id.socialGrid);
		gvMain.setAdapter(adapter);
		
		// Clicks always open WebViewActivity, with the link chosen by the code of the tapped icon.
		gvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent myIntent;
					myIntent = new Intent(getBaseContext(), WebViewActivity.class);
					// Both name fields are tested because the code sits in whichever one "lang"
					// picked; the empty field never matches, so exactly one branch fires for each
					// of the six icons.
					if(adapter.getItem(position).name_ro.equalsIgnoreCase("fb") || adapter.getItem(position).name_ru.equalsIgnoreCase("fb")){
						myIntent.putExtra("link", "http://m.facebook.com/pages/Example-Dealer/000000000000000");
					}
					else if (adapter.getItem(position).name_ro.equalsIgnoreCase("vk") || adapter.getItem(position).name_ru.equalsIgnoreCase("vk")){
						myIntent.putExtra("link", "http://m.vk.com/club00000000");	
					}
					else if (adapter.getItem(position).name_ro.equalsIgnoreCase("gp") || adapter.getItem(position).name_ru.equalsIgnoreCase("gp")){
						myIntent.putExtra("link", "https://plus.google.com/app/basic/000000000000000000000/");						
					}
					else if (adapter.getItem(position).name_ro.equalsIgnoreCase("yt") || adapter.getItem(position).name_ru.equalsIgnoreCase("yt")){
						myIntent.putExtra("link", "http://m.youtube.com/channel/UCExampleDealerChannel00");						
					}
					else if (adapter.getItem(position).name_ro.equalsIgnoreCase("fs") || adapter.getItem(position).name_ru.equalsIgnoreCase("fs")){
						myIntent.putExtra("link", "https://foursquare.com/exampledealer");						
					}
					else if (adapter.getItem(position).name_ro.equalsIgnoreCase("tw") || adapter.getItem(position).name_ru.equalsIgnoreCase("tw")){
						myIntent.putExtra("link", "http://mobile.twitter.com/ExampleDealer");						
					}
					// Every link is sent with the same "title" extra, whichever icon was tapped.
					myIntent.putExtra("title", "web");
					startActivity(myIntent);
					
					
				
			}
		});
		// The grid is configured after the adapter is set; six icons in three columns give two
		// rows.
		adjustGridView();


	}
	
	private void adjustGridView() {
		// STRETCH_COLUMN_WIDTH widens the three columns to fill the width left after the 20-pixel
		// gaps.
		gvMain.setNumColumns(3);
		gvMain.setVerticalSpacing(20);
		gvMain.setHorizontalSpacing(20);
		gvMain.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This repeats the navigation-mode check from onCreate so only that mode gets the
		// slide-out animation when leaving.
		if (getIntent().getBooleanExtra("displayNavigations", false)) overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The labels are set here, not in onCreate, so a "lang" change saved while the screen was
		// in the background shows up when it returns. The null checks guard the case where the
		// layout lacks the buttons.
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
	    	if(share!=null)
	    	share.setText("Distribuiţi aplicaţia");
	    	if(review!=null)
	    	review.setText("Apreciaţi aplicaţia");
	    }
		else{
			if(share!=null)
	    	share.setText("Поделиться приложением");
	    	if(review!=null)
	    	review.setText("Оставить отзыв");
			
		}		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home id only finishes the activity, and true is returned for every item, so no
		// selection is passed on to other handlers.
		switch (item.getItemId()) {
		    case android.R.id.home: 
		    	finish();           
			    break;
		}
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // The confirmation dialog is shown only outside navigation mode, and then the key event is
	    // consumed, so the screen stays open under it.
	    if(keyCode == KeyEvent.KEYCODE_BACK && !getIntent().getBooleanExtra("displayNavigations", false)) {
	    	doExit();
	    	return true;
	    }
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void doExit() {
	    // The dialog's message and both button labels each re-read "lang" to pick their language.
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Da":"Да", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// Confirming finishes the activity and then ends the whole process, not just this
	        	// screen.
	        	finish();
	        	System.exit(0);	
	        }
	    });

	    // A null listener means the negative button only dismisses the dialog.
	    alertDialog.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена", null);
	    alertDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Sunteţi sigur să inchideţi aplicaţia":"Вы уверены, что хотите закрыть приложение?");
	    alertDialog.show();
	}

    
}
