/*
 * Shows a settings list whose labels follow the "lang" preference (true, the default, gives
 * Romanian and false gives Russian) and whose rows depend on whether a stored profile exists.
 * onCreate sets up the custom action bar and attaches an empty adapter. onResume reopens the
 * datasource, clears the adapter and rebuilds all four rows, so labels and login state are current
 * each time the screen returns. Taps on rows 0 to 2 open other screens, and the target is chosen
 * by whether getProfile returns null. Row 3 writes the "radars" preference through its switch.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

public class SSettingsActivity extends SherlockActivity {
	
	private DatabaseDataSource datasource;
	
	AboutAppAdapter adapter;
	
	/**
	 * One list entry: left is the label, type 1 shows an arrow image for a navigation row, and any
	 * other type shows a switch bound to checked.
	 */
	public class SettingsRow {
		public String left;
		public int type;
		public boolean checked;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ssetingsactivity);
		
		// Inflated with no parent so the same view can be handed to both the framework and the
		// Sherlock action bars below.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);  //layout which contains your button.
		 
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		//actionbarsherlock
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		
		TextView title = (TextView) customNav.findViewById(R.id.title);
		// Every language check in this class reads the same key with default true, so a fresh
		// install shows Romanian.
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			title.setText("SETĂRI");
		else
			title.setText("НАСТРОЙКИ");
		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	finish();
		    }
		});
		
		// MIRROR tiling along X repeats the nav_bar bitmap across the full bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		datasource = new DatabaseDataSource(this);
		datasource.open();
		
		// The list starts empty; the adapter keeps this same list as its data, so the add and
		// clear calls in onResume change what getView reads.
		ArrayList<SettingsRow> rows = new ArrayList<SettingsRow>();
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		
		adapter = new AboutAppAdapter (this, R.layout.settings_row_switch, rows);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	view.setSelected(true);
		    	
		    	// Read at tap time, so the chosen screen matches the login state the labels were
		    	// built from in onResume.
		    	Account account = datasource.getProfile();
		    	
		    	// Positions map to the order rows are added in onResume (language, login/profile,
		    	// register/cars, radar switch), so both places must change together; position 3
		    	// has no branch because its switch handles input.
		    	if(position == 0) {
		    		Intent myIntent = new Intent(getBaseContext(), SSettingsLanguageActivity.class);
					startActivity(myIntent);
		    	}
		    	
		    	else if(position == 1) {
		    		Intent myIntent;
		    		
		    		if(account == null)
		    			myIntent = new Intent(getBaseContext(), SSettingsLoginActivity.class);
		    		else
		    			myIntent = new Intent(getBaseContext(), ClubEditProfile.class);
		    		
					startActivity(myIntent);
		    	}
		    	
		    	else if(position == 2) {
		    		Intent myIntent;
		    		
		    		if(account == null)
		    			myIntent = new Intent(getBaseContext(), SSettingsRegisterActivity.class);
		    		else
		    			myIntent = new Intent(getBaseContext(), SSettingsAutomobilesActivity.class);
		    		
					startActivity(myIntent);
		    	}
		    }
		});
	}
	
	protected void onPause() {
		super.onPause();
		// Paired with the open in onResume; each pause closes and each resume reopens.
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	protected void onResume() {
		super.onResume();
		datasource.open();
		
		// Without clearing, every return to this screen would append another four rows.
		adapter.clear();
		
		Account account = datasource.getProfile();
		((TextView) getActionBar().getCustomView().findViewById(R.id.title)).setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "SETĂRI" : "НАСТРОЙКИ");

		SettingsRow t = new SettingsRow();
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			t.left = "Limba interfeței";
		else
			t.left = "Язык интерфейса";
		t.type = 1;
		adapter.add(t);
		
		SettingsRow t1 = new SettingsRow();
		// With no profile the second and third rows offer login and registration; with a profile
		// they offer personal data and cars, matching the branches in the click listener.
		if(account == null) {
			if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
				t1.left = "Intrare";
			else
				t1.left = "Вход";
		}
		else {
			if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
				t1.left = "Date personale";
			else
				t1.left = "Личные данные";
		}
		
		t1.type = 1;
		adapter.add(t1);
		
		t1 = new SettingsRow();
		if(account == null) {
			if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
				t1.left = "Înregistrare";
			else
				t1.left = "Регистрация";
		}
		else {
			if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
				t1.left = "Automobile";
			else
				t1.left = "Автомобили";
		}
		
		
		t1.type = 1;
		adapter.add(t1);
		
		t1 = new SettingsRow();
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			t1.left = "Avertizează despre radarfoto cu 100 metri";
		else
			t1.left = "Предупредить о фоторадаре за 100 метров";
		t1.type = 2;
		// Defaults to true, so the warning switch shows on until the user turns it off.
		t1.checked = this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("radars", true); 
		adapter.add(t1);
	}
	
	public class AboutAppAdapter extends ArrayAdapter<SettingsRow> {

		Context context;
		ArrayList<SettingsRow> data = null;

		/**
		 * The same list is stored as data so getView indexes exactly what ArrayAdapter holds.
		 */
		public AboutAppAdapter(Context context, int layoutResourceId, ArrayList<SettingsRow> rows) {
			super(context, layoutResourceId, rows);

			// allow all operations on the main thread
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			this.context = context;
			data = rows;
		}
		
		@Override                                                                           
		public int getViewTypeCount() {
		    // One layout serves both row kinds; getView hides the switch or the image instead of
		    // inflating a second layout.
		    return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			SettingsHolder holder;

			final SettingsRow setting = data.get(position);

			// New rows are inflated once and their child views cached in a holder tag, so recycled
			// rows skip findViewById.
			if (row == null) {

				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				holder = new SettingsHolder();

				row = inflater.inflate(R.layout.settings_row_switch, parent, false);

				holder.swt = (Switch) row.findViewById(R.id.switch1);
				holder.txt = (TextView) row.findViewById(R.id.textView1);
				holder.imv = (ImageView) row.findViewById(R.id.imageView1);
				row.setTag(holder);
			}
			else {
				holder = (SettingsHolder) row.getTag();
			}

			holder.txt.setText(setting.left);
			holder.txt.setTextColor(Color.BLACK);
			
			// Visibility is set in both branches because a recycled row may previously have shown
			// the other kind.
			if(setting.type == 1) {
				holder.swt.setVisibility(View.GONE);
				holder.imv.setVisibility(View.VISIBLE);
			}
			else {
				holder.swt.setVisibility(View.VISIBLE);
				holder.imv.setVisibility(View.GONE);
				// The listener below writes back to the row model as well as to preferences, so a
				// row rebound after scrolling shows the latest state.
				holder.swt.setChecked(setting.checked);
				
				holder.swt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			    {
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			        {
			        	SharedPreferences preferences = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        				SharedPreferences.Editor editor = preferences.edit();
        				editor.putBoolean("radars", isChecked);
        				// commit writes synchronously; the next onResume reads this value to build
        				// the switch row.
        				editor.commit();
        				setting.checked = isChecked;
			        }
			    });
			}

			return row;
		}

		/**
		 * Caches the three child views of one inflated row.
		 */
		class SettingsHolder {
			Switch swt;
			TextView txt;
			ImageView imv;
		}
	}
}
