/*
 * Shows a static working-hours screen with a custom action bar whose back area closes the
 * activity. Every visible label comes in two spellings, chosen by the boolean "lang" in the
 * private "MyPreferences" store; a missing key counts as true. The custom view and display flags
 * go on both the native action bar and the Sherlock support action bar. Slide animations are set
 * on entry in onCreate and on exit in onPause.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class WorkTimeActivity extends SherlockActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.worktimeactivitylayout);   

		// Inflated with a null parent, so the MATCH_PARENT layout params passed to setCustomView
		// are what size it to fill the bar.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(customNav,new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		//make the icon transparent
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");

		getSupportActionBar().setCustomView(customNav,new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		//make the icon transparent
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);		
		getSupportActionBar().setTitle("");
		
		
		// The title and the three day labels below each read "lang" on their own; the true branch
		// is used when the key was never written.
		TextView title = (TextView)customNav.findViewById(R.id.title);
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE ).getBoolean("lang", true) ? "PROGRAM DE LUCRU" : "ГРАФИК РАБОТЫ");
		
		
		LinearLayout back_button = (LinearLayout)customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ending the activity returns to whatever screen launched it, which also triggers
				// the exit animation in onPause.
				finish();
			}
		});

		
		 // The nav_bar bitmap is mirrored along X so it can fill the bar's width; only the native
		 // action bar receives this background.
		 BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.nav_bar));
		 background.setTileModeX(Shader.TileMode.MIRROR);
		 getActionBar().setBackgroundDrawable(background);
	
	
		 // This entry animation is paired with the reverse pair in onPause, so the screen slides
		 // in and out on the same side.
		 overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		 
		 TextView tv = (TextView) findViewById(R.id.TextView1);			
		 tv.setText(getBaseContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE ).getBoolean("lang", true) ? "LUNI-VINERI" : "ПОНЕДЕЛЬНИК-ПЯТНИЦА");
		 
		 TextView tv1 = (TextView) findViewById(R.id.TextView2);			
		 tv1.setText(getBaseContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE ).getBoolean("lang", true) ? "S\u00c2MB\u0102T\u0102" : "СУББОТА");
		 
		 TextView tv2 = (TextView) findViewById(R.id.TextView3);			
		 tv2.setText(getBaseContext().getSharedPreferences("MyPreferences", Activity.MODE_PRIVATE ).getBoolean("lang", true) ? "DUMINIC\u0102" : "ВОСКРЕСЕНЬЕ");
	}	
	
	
	
	/**
	 * Returns true for every item, including ones it does not handle, so no selection is passed
	 * on.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;

		}
		return true;
	}

	@Override
	protected void onPause() {
		
		super.onPause();	
		// Set on every pause, so any transition away from this screen, not only finishing it, uses
		// the hold/left_to_center pair.
		overridePendingTransition(R.anim.anim_hold,R.anim.left_to_center);
	}
	
	
}
