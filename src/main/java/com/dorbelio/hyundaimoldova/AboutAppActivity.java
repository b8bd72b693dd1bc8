/*
 * Shows an about screen listing the app's name, version, last update date and developer, with
 * labels in Romanian or Russian picked by the shared "lang" preference. onCreate puts one custom
 * title view on both the platform and the compatibility action bars. It then reads package data
 * from the PackageManager, builds four AboutApp rows and hands them to AboutAppAdapter for the
 * list. Tapping the developer row opens WebViewActivity. The back view and the home item both
 * finish the activity, and the enter and exit animations are set in onCreate and onPause.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;

public class AboutAppActivity extends SherlockActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutactivitylayout);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated without a parent, so its size comes from the MATCH_PARENT layout params passed
        // to setCustomView below.
        View mCustomView = mInflater.inflate(R.layout.actionbar_custom_view_home, null);        
        
        //native
        getActionBar().setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Hiding the icon, home and title leaves only the custom view showing, filling the whole
        // bar.
        getActionBar().setIcon(android.R.color.transparent);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setTitle("");
        
        //compat
        getSupportActionBar().setCustomView(mCustomView,new com.actionbarsherlock.app.ActionBar.LayoutParams(com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT, com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
        // The same setup is repeated on the compatibility action bar, given the same custom view
        // instance.
        getSupportActionBar().setIcon(android.R.color.transparent);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");
        
        TextView title=(TextView)mCustomView.findViewById(R.id.title);
        
        SharedPreferences prefs = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);  
		// A missing "lang" key counts as true, which picks the Romanian text; false picks Russian.
		boolean lang=prefs.getBoolean("lang", true);
    	if(lang){
    		title.setText("DESPRE APLICAȚIE");
    	}else{
    		title.setText("О ПРИЛОЖЕНИИ");
    	}
      //BACK
        LinearLayout back_button=(LinearLayout)mCustomView.findViewById(R.id.back);
        // The custom back view only finishes this activity; there is no navigation to a parent
        // screen.
        back_button.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		finish();
        	}
        });
     
        
        // The bar image is repeated horizontally in mirrored copies, so it spans any bar width.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		bitmapDrawable.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(bitmapDrawable);
		
		// Plays the entry animation for this screen; onPause sets the matching exit pair.
		this.overridePendingTransition(R.anim.center_to_right,R.anim.anim_hold);
		
		
		PackageInfo pInfo = null;
		try {
			// Flags 0 asks only for basic package data, which is enough for versionName,
			// versionCode and lastUpdateTime used below.
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		
		}
		// Builds the name followed by the code in parentheses, e.g. versionName "1.2" with
		// versionCode 5 gives "1.2 (5)".
		String version=pInfo.versionName+" ("+pInfo.versionCode+")";
		
		// lastUpdateTime is in milliseconds since the epoch; the pattern gives a two-digit day and
		// month and a four-digit year, separated by slashes.
		String lastupdate=DateFormat.format("dd/MM/yyyy", new Date(pInfo.lastUpdateTime)).toString();
	
		PackageManager pm = getApplicationContext().getPackageManager();	
		ApplicationInfo ai;
	    try {
	        ai = pm.getApplicationInfo(this.getPackageName(), 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	        ai = null;
	    }
	    // Falls back to the text "(unknown)" when the application info lookup threw
	    // NameNotFoundException.
	    final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		
	    // Final so the click listener can read it; rows are added in on-screen order: name,
	    // version, last update, developer.
	    final ArrayList<AboutApp> rows = new ArrayList<AboutApp>();
	    
	    // Each row gets a fresh AboutApp because the list keeps references, and reusing one object
	    // would make every row show the last values.
	    AboutApp t=new AboutApp();
	    if(prefs.getBoolean("lang", true)){
			t.left="Nume";
	    }else{
	    	t.left="Название";
	    }
	    t.right=applicationName;
	    rows.add(t);
	    
	    t=new AboutApp();
	    if(prefs.getBoolean("lang", true)){
			t.left="Versiune";
	    }else{
	    	t.left="Версия";
	    }
		t.right=version;
		rows.add(t);
		
		t=new AboutApp();
		if(prefs.getBoolean("lang", true)){
			t.left="Actualizat";
	    }else{
	    	t.left="Обновлено";
	    }
		t.right=lastupdate;
		rows.add(t);
		
		t=new AboutApp();
		if(prefs.getBoolean("lang", true)){
			t.left="Producător";
	    }else{
	    	t.left="Разработчик";
	    }
		// The click handler below finds the developer row by this exact value, so both places must
		// change together.
		t.right="Acme Apps";
		rows.add(t);

        ListView listView = (ListView)findViewById(R.id.aboutListView);
        
        // The adapter fills each about_row layout from the matching element of rows.
        AboutAppAdapter dataAdapter = new AboutAppAdapter(this, R.layout.about_row, rows);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
        		// Marks the tapped row as selected so any selected-state styling of the row layout
        		// shows.
        		view.setSelected(true);
        		
        		// The developer row opens the developer's site
        		if(rows.get(position).right.equalsIgnoreCase("Acme Apps")){
        			Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class);
                	// The page address is passed to WebViewActivity under the "link" extra key.
                	myIntent.putExtra("link","http://acme-apps.example/");
                    startActivity(myIntent);
        		}
        		
        	}
        });
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Runs whenever the activity leaves the foreground, including after finish, and swaps in
	    // the exit animation pair.
	    this.overridePendingTransition(R.anim.anim_hold,R.anim.left_to_center);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       
    	// The home item finishes like the custom back view; any other item is left to the
    	// superclass.
    	switch(item.getItemId()) {
        case android.R.id.home:
        	 finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
    	}
    }

}
