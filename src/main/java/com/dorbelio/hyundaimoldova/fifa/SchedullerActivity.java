/*
 * Shows a two-page ViewPager, with page 0 for matches and page 1 for the second stage, each backed
 * by a fragment kept in a field. Two header buttons switch pages, and onPageSelected shows the
 * marker under the active one. The back key steps from page 1 to page 0 before leaving.
 * showLoading and hideLoading share a ProgressDialog through a counter, so overlapping loads keep
 * it up until the last one ends. onPause forces that counter low enough that later calls cannot
 * show it again.
 */
package com.dorbelio.hyundaimoldova.fifa;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dorbelio.hyundaimoldova.R;

public class SchedullerActivity extends SherlockFragmentActivity {
	/**
	 * Cached page fragments, created lazily by ScreenSlidePagerAdapter.getItem.
	 */
	Fragment firstStageFragment;
	Fragment secondStageFragment;
	ProgressDialog loadingDialog;
	
	private static final int NUM_PAGES = 2;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	
	/**
	 * Number of loads in progress, as counted by showLoading and hideLoading; after onPause it is
	 * -1000.
	 */
	int showing_progress_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("Step 1");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fifa_schedulleractivity);

		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
		
		System.out.println("Step 2");
		
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)); 
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)); 
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		
		System.out.println("Step 3");
		
		
		TextView title = (TextView) customNav.findViewById(R.id.title);
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE) .getBoolean("lang", true) ? "Înapoi" : "Назад");
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		System.out.println("Step 4");
		
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
	    
	    // Entry animation; onPause plays the reverse pair.
	    overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
	    loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Loading..." : "Загрузка...");
		loadingDialog.setCancelable(false);
		
		// The count starts at zero, so the first showLoading brings it to 1 and shows the dialog.
		showing_progress_num = 0;
	    
		System.out.println("Step 5");
		
		final View leftMarker = findViewById(R.id.left);
		final View rightMarker = findViewById(R.id.right);
		Button leftButton = (Button) findViewById(R.id.leftTextView);
		Button rightButton = (Button) findViewById(R.id.rightTextView);
		// Both tab labels follow the "lang" preference: true gives Romanian and false gives
		// Russian.
		leftButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Meciuri" : "Матчи");
		rightButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Faza eliminatorie" : "Второй этап");
		
		System.out.println("Step 6");
	
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		
		System.out.println("Step 7");
        
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
			}
			@Override
			public void onPageSelected(int position) {
				// Exactly one marker is visible: the left one for position 0 and the right one for
				// position 1.
				leftMarker.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
				rightMarker.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);	
			}
		});
		
		System.out.println("Step 8");
		
		leftButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Tapping a tab animates the pager to that page, which then triggers
				// onPageSelected to move the marker.
				mPager.setCurrentItem(0, true);
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1, true);
			}
		});
		
		System.out.println("Step 9");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each call lowers the count by one. With one or two loads pending, this reaches zero or
		// below and hides a visible dialog.
		hideLoading();
		hideLoading();
		// Forces the count far negative: a later showLoading only raises it to -999, which fails
		// the "> -300" check, so loads finishing or starting after the pause cannot bring the
		// dialog back.
		showing_progress_num = -1000;
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item finishes; true is returned for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	
	@Override
    public void onBackPressed() {
        // From page 1, Back moves to page 0; only on page 0 does it leave the activity.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }
	
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
 
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				if (firstStageFragment == null) {
					firstStageFragment = new FirstStageFragment();
				}
				return firstStageFragment;
			} else {
				if (secondStageFragment == null) {
					secondStageFragment = new SecondStageFragment();
				}
				return secondStageFragment;
			}
		}
 
		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
	
	/**
	 * Increments the count and shows the dialog if it is not already showing and the count is
	 * above -300. For example, two loads take the count from 0 to 1 (dialog shown) and then to 2.
	 */
	public void showLoading() {
		showing_progress_num++;
		if (!loadingDialog.isShowing() && showing_progress_num > -300) {
			loadingDialog.show();
		}
	}
	
	/**
	 * Decrements the count and hides the dialog only at zero or below. From 2, the first call
	 * leaves it at 1 with the dialog up, and the second call reaches 0 and hides it.
	 */
	public void hideLoading() {
		showing_progress_num--;
		if (showing_progress_num <= 0 && loadingDialog.isShowing()) {
			loadingDialog.hide();
		}
	}
	
}
