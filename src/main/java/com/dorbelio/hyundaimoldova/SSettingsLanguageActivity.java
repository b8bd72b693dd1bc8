/*
 * Lets the user switch between two interface languages, stored as the "lang" boolean in
 * "MyPreferences" (true when unset). Each button commits its value, calls
 * AndroidBottomTabActivity.translate with the base context, then runs changeLang. changeLang
 * redraws this screen's prompt and title and swaps the active and inactive images. onCreate sets
 * up the same custom action bar as the automobiles screen and calls changeLang once, so the screen
 * matches the stored choice on open.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class SSettingsLanguageActivity extends SherlockActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssetingslanguageactivity);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		View customNav = mInflater.inflate(R.layout.actionbar_custom_view_home, null);
		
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

		TextView title = (TextView) customNav.findViewById(R.id.title);
		// changeLang, called at the end of onCreate, sets this title again from the same
		// preference.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "LIMBA INTERFE\u021aEI" : "\u042F\u0417\u042B\u041A \u0418\u041D\u0422\u0415\u0420\u0424\u0415\u0419\u0421\u0410");		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR); 
		// Only the platform action bar gets the mirrored nav_bar background.
		getActionBar().setBackgroundDrawable(background);		
		
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		Button ro = (Button) findViewById(R.id.buttonRo);
		ro.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				
				editor.putBoolean("lang", true);
				// commit writes synchronously, so translate and changeLang, which read the
				// preference back, see the new value.
				editor.commit();

				AndroidBottomTabActivity.translate(getBaseContext());
				changeLang();				
			}
		});
		
		Button ru = (Button) findViewById(R.id.buttonRu);
		ru.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				
				// false selects the escaped strings wherever "lang" is read.
				editor.putBoolean("lang", false);
				editor.commit();
				
				AndroidBottomTabActivity.translate(getBaseContext());
				changeLang();
			}
		});
		
		changeLang();
	}
	
	/**
	 * Reads the stored choice rather than taking a parameter, so callers must save the preference
	 * before calling it.
	 */
	protected void changeLang()
	{
		TextView tv = (TextView) findViewById(R.id.textView1);
		ImageView iv1 = (ImageView) findViewById(R.id.imageView1);
		ImageView iv2 = (ImageView) findViewById(R.id.imageView2);
		
		// Without a saved choice this branch runs, marking imageView1 active. The title is found
		// through getActionBar().getCustomView(), which is the customNav set in onCreate.
		if (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)) {
			iv1.setImageResource(R.drawable.lang_active_bg);
			iv2.setImageResource(R.drawable.lang_inactive_bg);
			tv.setText("SELECTA\u021aI LIMBA INTERFE\u021aEI:");
			((TextView) getActionBar().getCustomView().findViewById(R.id.title)).setText("LIMBA INTERFE\u021aEI");
		} else {
			// Mirrors the other branch: imageView2 shows the active background and imageView1 the
			// inactive one.
			iv2.setImageResource(R.drawable.lang_active_bg);
			iv1.setImageResource(R.drawable.lang_inactive_bg);
			tv.setText("\u0412\u042B\u0411\u0415\u0420\u0418\u0422\u0415 \u042F\u0417\u042B\u041A \u0418\u041D\u0422\u0415\u0420\u0424\u0415\u0419\u0421\u0410:");
			((TextView) getActionBar().getCustomView().findViewById(R.id.title)).setText("\u042F\u0417\u042B\u041A \u0418\u041D\u0422\u0415\u0420\u0424\u0415\u0419\u0421\u0410");
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Exit animation, paired with the entry animation set in onCreate.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
}
