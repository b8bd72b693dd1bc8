/*
 * Builds the tournament home menu as a fixed list of six rows whose layout depends on position:
 * blank spacers at 0 and 2, a call row at 1, and navigation rows at 3 to 5. Tapping row 3, 4 or 5
 * opens GroupsActivity, SchedullerActivity or TablesActivity. Tapping row 1 opens a dialog that
 * places a phone call. A Timer refreshes the adapter every second, and the adapter constructor
 * relaxes the thread policy of the main thread.
 */
package com.dorbelio.hyundaimoldova.fifa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dorbelio.hyundaimoldova.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends SherlockActivity {

	AboutAppAdapter adapter;
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fifa_mainactivity);

		LayoutInflater inflater = LayoutInflater.from(this);

		View customNav = inflater.inflate(R.layout.actionbar_custom_view_home, null);

		// The custom view is centered at wrap size on both the platform and the support action
		// bar; its title and image are hidden below, leaving only the bar background.
		getActionBar().setCustomView(customNav,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		getSupportActionBar().setCustomView(customNav,
				new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		getActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getActionBar().setTitle("");
		getSupportActionBar().setTitle("");

		getActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setIcon(android.R.color.transparent);

		TextView txt = (TextView) customNav.findViewById(R.id.title);
		txt.setVisibility(View.INVISIBLE);

		ImageView image = (ImageView) customNav.findViewById(R.id.imageView1);
		image.setVisibility(View.INVISIBLE);

		// Mirrored horizontally so the tiled image spans the bar width.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);

		// Row order is fixed and must match getItemViewType and the click positions: indexes 0 and
		// 2 are blank, 1 is the call row, and 3 to 5 are menu entries. Rows 0 and 2 keep left null
		// because their layout shows no text.
		ArrayList<SettingsRow> products = new ArrayList<SettingsRow>();

		SettingsRow t = new SettingsRow();

		products.add(t);

		SettingsRow t1 = new SettingsRow();

		// lang true, which is also the default when unset, selects the Romanian text; false
		// selects the Russian.
		t1.left = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"Rezervarea masuțelor (022)555 010":"Резервация столиков (022)555 010";

		products.add(t1);

		SettingsRow t2 = new SettingsRow();

		products.add(t2);

		SettingsRow t3 = new SettingsRow();

		t3.left = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"Grupele":"Группы";

		products.add(t3);

		SettingsRow t4 = new SettingsRow();

		t4.left = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"Program de meciuri":"Расписание матчей";

		products.add(t4);

		SettingsRow t5 = new SettingsRow();

		t5.left = (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"Clasament":"Турнирные таблицы";

		products.add(t5);

		ListView listView = (ListView) findViewById(R.id.listViewName);

		adapter = new AboutAppAdapter(this, R.layout.fifa_main_row, products);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				view.setSelected(true);
				
				// Positions are list indexes, so moving a row in products means updating these
				// branches too.
				if(position == 3){
					
					Intent myIntent = new Intent(getBaseContext(), GroupsActivity.class);
					startActivity(myIntent);
					
				}else if (position == 4){
					
					Intent myIntent = new Intent(getBaseContext(), SchedullerActivity.class);
					startActivity(myIntent);
					
				}else if (position == 5){
					
					Intent myIntent = new Intent(getBaseContext(), TablesActivity.class);
					startActivity(myIntent);
					
				}else if (position == 1){
					
					// Message and button labels come from the same lang preference;
					// setCancelable(false) means the back key cannot close the dialog, only its
					// buttons.
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"A apela ":"Позвонить ")+
						(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"la numărul ":"на номер ")+"+37322555010")
						.setCancelable(false).setPositiveButton((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Confirmare":"Позвонить"),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
						// The call is attempted only on devices reporting telephony; ACTION_CALL
						// dials at once, with no dialer confirmation step.
						if (getBaseContext().getPackageManager()
								.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

						    Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:+37322555010"));
							startActivity(intent);
						    
						    dialog.cancel();
						}
						
						}
					}).setNegativeButton((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена"),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
					
				}
				
				
			}
			
		});

		
		// Fires immediately and then every 1000 ms on the Timer's own thread, which is why
		// updateTable hops to the UI thread. onDestroy cancels it.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
	         @Override
	         public void run() {
	        	 updateTable();

	          }
	      }, 0, 1000);

	}

	/**
	 * notifyDataSetChanged must run on the UI thread, so the timer thread posts it through
	 * runOnUiThread; each tick rebinds all visible rows.
	 */
	void updateTable(){
		runOnUiThread(new Runnable() {
     		@Override
     		public void run() {
     			
     			adapter.notifyDataSetChanged();

          }
		});
	}


	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the close item handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.close, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		// Both home and the close item just finish this activity.
		case R.id.close_fifa:
			finish();
			break;
		}

		return true;
	}

	public class AboutAppAdapter extends ArrayAdapter<SettingsRow> {

		Context context;
		ArrayList<SettingsRow> data = null;

		public AboutAppAdapter(Context context, int layoutResourceId,
				ArrayList<SettingsRow> products) {
			super(context, layoutResourceId, products);
			// Runs on the main thread while the adapter is built. From then on, that thread's
			// policy permits disk and network work without StrictMode flagging it, and this also
			// applies to later screens on the same thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);

			this.context = context;
			this.data = products;

		}
		
		@Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {

        	// Type 0 covers positions 0 and 2 (empty_row), type 1 covers position 1 (the two-line
        	// call row), and type 2 covers position 3 and up (the plain menu row);
        	// getViewTypeCount returns 3 to match.
        	switch (position) {
			case 1:
				return 1;
			case 0:
				return 0;
			case 2:
				return 0;
			default:
				return 2;
			}
        }


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			SettingsHolder holder = null;
			
			int theType = this.getItemViewType(position);

			// Recycled views arrive only for the same type, so the holder in the tag has the
			// fields that type needs.
			if (row == null) {
				
				if(theType == 1){
					LayoutInflater inflater = ((Activity) context)
							.getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_main_row2, parent, false);
					
					
					holder = new SettingsHolder();
					
					
					holder.txt = (TextView) row.findViewById(R.id.textView1);
					holder.txt2 = (TextView) row.findViewById(R.id.title);
					
					
					row.setTag(holder);
				}else if(theType == 2){
					LayoutInflater inflater = ((Activity) context)
							.getLayoutInflater();
					row = inflater.inflate(R.layout.fifa_main_row, parent, false);
					
					
					holder = new SettingsHolder();
					
					
					holder.txt = (TextView) row.findViewById(R.id.textView1);
					
					
					row.setTag(holder);
				}else{
					LayoutInflater inflater = ((Activity) context)
							.getLayoutInflater();
					row = inflater.inflate(R.layout.empty_row, parent, false);
					
					
					// The spacer holder has no views set, which is why the binding below skips
					// type 0.
					holder = new SettingsHolder();
					
					
					
					
					row.setTag(holder);
				}

			} else {
				holder = (SettingsHolder) row.getTag();
			}

			SettingsRow item = data.get(position);
			
			if(theType == 1){
				holder.txt.setText(item.left);
				// The call row's second line is a fixed heading chosen by language, not taken from
				// SettingsRow.
				holder.txt2.setText((getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))?"FIFA 2014™ LIVE LA BLUE HARBOR PUB":"FIFA 2014™ LIVE В BLUE HARBOR PUB");
			}else if(theType == 2){
				holder.txt.setText(item.left);
			}

			return row;

		}

		class SettingsHolder {
			TextView txt;
			TextView txt2;

		}

	}

	/**
	 * One menu entry; left is the text shown, and it stays null for spacer rows.
	 */
	public class SettingsRow {

		public String left;

	}

}
