/*
 * Builds the contact screen: a custom action bar with a localized title and a back button, an
 * optional background image read from app storage, and six buttons. The Romanian or Russian labels
 * are chosen by the "lang" flag in the "MyPreferences" shared preferences, which defaults to true
 * for Romanian. The buttons' margins and sizes from the layout are multiplied by one
 * screen-derived scale factor, and each button's text size is derived from its scaled width. Four
 * buttons open GuysActivity with different "type" extras, and one opens WorkTimeActivity. The
 * email button fetches the contacts JSON, syncs one contact into the local database and opens
 * SendEmailActivity with that contact's address.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends SherlockActivity {

	/**
	 * Full-screen background image view; it is filled in onCreate only when a stored background
	 * file exists.
	 */
	ImageView bg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contactusactivitylayout);
		// The same inflated view is passed to both the platform action bar and the Sherlock action
		// bar, so title and back button lookups below work through this one view.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT)
        );
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(
                com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT,
                com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT)
        );
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true); 
		getSupportActionBar().setTitle("");
		
		TextView title = (TextView) customNav.findViewById(R.id.title);
		// The preference is read again for every label below; true, and also a missing key,
		// selects the Romanian text.
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
			title.setText("CONTACTA\u021aI-NE");
		}else{
			title.setText("СВЯЗАТЬСЯ С НАМИ");
		}
		
		// The back area is part of the custom view, so its click finishes the activity without
		// going through the action bar home item.
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The nav_bar drawable is mirrored horizontally so that it stretches across the full
		// action bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		bg = (ImageView) findViewById(R.id.imageView1);
		
		// Only the first entry that listFiles returns in the ContactsBG folder is used. That order
		// is not guaranteed, so when the folder holds several files, which image appears is not
		// fixed.
		File folder = new File(getBaseContext().getFilesDir()+"/ContactsBG");
		if(folder.exists()){
			File[] files = folder.listFiles();
			if(files.length > 0){
				File file = new File(getBaseContext().getFilesDir()+"/ContactsBG/"+files[0].getName());
				if(file.exists()){
					Bitmap b = null;
					try {
						// If decoding fails, b stays null and setImageBitmap clears the image
						// view.
						b = BitmapFactory.decodeStream(new FileInputStream(file));
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					bg.setImageBitmap(b);
				}
			}
		}
		
		// Lets the AsyncHttpClient callback and any other work on this thread run without
		// StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		// The density is damped by 0.7 above 1.0, so high-density screens get a larger scale than
		// a plain dp conversion would give.
		float density = getResources().getDisplayMetrics().density;
		if(density>1) density = 0.7f*density;
		// This reduces to width / (density * 480). For example, 1080 px at density 3, damped to 2.1,
		// so 1080/2.1/480 ≈ 1.07. A 480 px screen at density 1 gives exactly 1.0.
		float globalScale = (size.x/density*90.0f/480.0f)/90.0f;
		// The font factor falls as density rises: density 3 gives 0.09/2.4 = 0.0375.
		float globalFont = 0.09f/(0.8f*getResources().getDisplayMetrics().density);
		// The scale is never below 1, so the layout sizes are only ever enlarged.
		if(globalScale<1.0f) globalScale = 1.0f;
		
		Button button = (Button) findViewById(R.id.contactusButtonService);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(),GuysActivity.class);
				myIntent.putExtra("type","service");
				startActivity(myIntent);
			}
		});
		// The same scaling is repeated for every button below: all margins, the width and the
		// height are multiplied by globalScale, with int casts truncating the fractions.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
		params.setMargins((int)(params.leftMargin*globalScale), 
				(int)(params.topMargin*globalScale), 
				(int)(params.rightMargin*globalScale), 
				(int)(params.bottomMargin*globalScale));
		params.width = (int)(params.width*globalScale);
		params.height = (int)(params.height*globalScale);
		button.setLayoutParams(params);
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
			button.setText("SERVICE");
		}else{
			button.setText("СЕРВИС");
		}
		// Text size in sp follows the scaled width. A 200 px button scaled by 1.07 becomes 214 px,
		// and 214 × 0.0375 gives about 8 sp.
		button.setTextSize(globalFont*params.width);
		
		
		button = (Button) findViewById(R.id.contactusButtonParts);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(),GuysActivity.class);
				myIntent.putExtra("type","parts");
				startActivity(myIntent);
			}
		});
		LinearLayout.LayoutParams params10 = (LinearLayout.LayoutParams) button.getLayoutParams();
		params10.setMargins((int)(params10.leftMargin*globalScale), 
				(int)(params10.topMargin*globalScale), 
				(int)(params10.rightMargin*globalScale), 
				(int)(params10.bottomMargin*globalScale));
		params10.width = (int)(params10.width*globalScale);
		params10.height = (int)(params10.height*globalScale);
		button.setLayoutParams(params10);
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
			button.setText("PIESE");
		}else{
			button.setText("ЗАПЧАСТИ");
		}
		button.setTextSize(globalFont*params10.width);
		
		button = (Button) findViewById(R.id.contactusButtonSales);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(),GuysActivity.class);
				myIntent.putExtra("type","sales");
				startActivity(myIntent);
			}
		});
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) button.getLayoutParams();
		params1.setMargins((int)(params1.leftMargin*globalScale), 
				(int)(params1.topMargin*globalScale), 
				(int)(params1.rightMargin*globalScale), 
				(int)(params1.bottomMargin*globalScale));
		params1.width = (int)(params1.width*globalScale);
		params1.height = (int)(params1.height*globalScale);
		button.setLayoutParams(params1);
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
			button.setText("VÂNZĂRI");
		}else{
			button.setText("ПРОДАЖИ");
		}
		button.setTextSize(globalFont*params1.width);
		
		button = (Button) findViewById(R.id.contactusButtonTechAssist);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(),GuysActivity.class);
				myIntent.putExtra("type","assist");
				startActivity(myIntent);
			}
		});
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) button.getLayoutParams();
		params2.setMargins((int)(params2.leftMargin*globalScale), 
				(int)(params2.topMargin*globalScale), 
				(int)(params2.rightMargin*globalScale), 
				(int)(params2.bottomMargin*globalScale));
		params2.width = (int)(params2.width*globalScale);
		params2.height = (int)(params2.height*globalScale);
		button.setLayoutParams(params2);
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
			button.setText("ASISTEN\u021a\u0102 TEHNIC\u0102");
		}else{
			button.setText("ТЕХПОМОЩЬ");
		}
		button.setTextSize(globalFont*params2.width);
		
		
		button = (Button) findViewById(R.id.contactusButtonEvacuator);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the four buttons above, this one opens WorkTimeActivity and passes no
				// type extra.
				Intent myIntent = new Intent(getBaseContext(),WorkTimeActivity.class);
				startActivity(myIntent);
			}
		});
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) button.getLayoutParams();
		params3.setMargins((int)(params3.leftMargin*globalScale), 
				(int)(params3.topMargin*globalScale), 
				(int)(params3.rightMargin*globalScale), 
				(int)(params3.bottomMargin*globalScale));
		params3.width = (int)(params3.width*globalScale);
		params3.height = (int)(params3.height*globalScale);
		button.setLayoutParams(params3);
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
			button.setText("PROGRAM DE LUCRU");
		}else{
			button.setText("ГРАФИК РАБОТЫ");
		}
		button.setTextSize(globalFont*params3.width);
		
		
		Button button1 = (Button) findViewById(R.id.contactusButtonEmail);
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request runs on each tap, and only onSuccess is handled, so a failed request
				// does nothing visible.
				AsyncHttpClient client = new AsyncHttpClient();
				client.get("http://mobile-backend.example/mobileapplication/contacts.php", new AsyncHttpResponseHandler() {
					    @Override
					    public void onSuccess(String response) {
					    	JSONObject jObject = null;
							try {
								// If the response is not valid JSON, the tap does nothing.
								jObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							try {
								   // Contacts are expected under the top-level key "4". The same
								   // value is stored as the last insertGuy argument, tying the
								   // local rows to that group.
								   JSONObject object = jObject.getJSONObject("4");
				
								   Iterator<String> iter = object.keys();
								   while(iter.hasNext()){
									   String key = iter.next();
									   // Only keys made of an optional minus sign and digits are
									   // treated as contact entries; all other keys in the group
									   // are skipped.
									   if(key.matches("-?\\d+")){
										   try{
											   DatabaseDataSource datasource = new DatabaseDataSource(ContactUsActivity.this);
											   datasource.open();
											   JSONObject value = object.getJSONObject(key);
											   // The local copy is looked up by the server's
											   // contactId. A stored copy whose updated stamp
											   // differs from the server's is deleted and inserted
											   // again from the JSON.
											   Guy currentGuy = datasource.getGuyByID(value.getInt("contactId"));
											   if(currentGuy != null){
												   if(currentGuy.updated != value.getInt("updated")){
													   datasource.deleteGuy(currentGuy);
													   currentGuy = null;
												   }
											   }
											   if(currentGuy == null){
												   // A new row is created both when no copy existed and
												   // when the copy was stale, so currentGuy is never
												   // null past this point.
												   currentGuy = datasource.insertGuy(value.getString("name_ru"), value.getString("name_ro"), value.getString("text_ru"), value.getString("phone"), "", value.getInt("updated"), value.getInt("contactId"), 4);
											   }
											   Intent myIntent = new Intent(getBaseContext(),SendEmailActivity.class);
											   // The address sent to SendEmailActivity is taken
											   // from the contact's text_ru field.
											   myIntent.putExtra("email", currentGuy.text_ru);	
											   startActivity(myIntent);
											   datasource.close();
											   // Only the first numeric key whose fields all parse
											   // is used. If a field is missing, the inner
											   // JSONException is swallowed and the loop moves on
											   // to the next key.
											   return;
										   }catch(JSONException e){
											   
										   }
									   }
								   }
							   } catch (JSONException e) {
								   e.printStackTrace();
							   }
					    }
				});
			}
		});
		
		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) button1.getLayoutParams();
		params4.setMargins((int)(params4.leftMargin*globalScale), 
				(int)(params4.topMargin*globalScale), 
				(int)(params4.rightMargin*globalScale), 
				(int)(params4.bottomMargin*globalScale));
		params4.width = (int)(params4.width*globalScale);
		params4.height = (int)(params4.height*globalScale);
		button1.setLayoutParams(params4);
		// No label is set here, so the email button keeps the text from its layout.
		button1.setTextSize(globalFont*params4.width);
		
	}

	@Override
	 protected void onPause() {
		super.onPause();
		// Plays the closing transition, the reverse of the one set in onCreate.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
		
	 @Override
	 public void onResume() {
		 super.onResume();
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        case android.R.id.home:
		        	finish();
		            break;		    
		    }
		    // Every menu item is reported as handled, whether or not it is the home item.
		    return true;
	  }	
	 
}
