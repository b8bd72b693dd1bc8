/*
 * Shows the user's stored automobiles in a list with a delete button on each row, backed by a
 * local database source that onCreate opens and keeps for the activity's life. onCreate builds a
 * custom title bar, fills the adapter from datasource.getUserAutos(), and onResume reloads it, so
 * cars added on the add-automobile screen appear on return. Deleting posts the car's VIN and name
 * with the profile email to a remote endpoint. Only when that request succeeds is the car removed
 * locally and the list rebuilt from the database. The "lang" boolean in "MyPreferences", true by
 * default, picks each label's text.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SSettingsAutomobilesActivity extends SherlockActivity {

	/**
	 * Shared by onResume and the delete callback, which both clear and refill it from the
	 * database.
	 */
	private AutomobilesAdapter adapter;
	/**
	 * Opened once in onCreate, then read by onResume, getView's delete flow and its success
	 * callback.
	 */
	private DatabaseDataSource datasource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssetingsautomobilesactivity);

		LayoutInflater mInflater = LayoutInflater.from(this);

		View customNav = mInflater.inflate(R.layout.actionbar_custom_view_home, null);

		// The same inflated view becomes the custom view of both the platform action bar and,
		// below, the Sherlock one. Hiding home, title and icon leaves only that view visible.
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
		// A true "lang" value, which is also the default when none is saved, picks the first
		// string and false picks the escaped one. Every localized label in both files follows this
		// pattern.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "AUTOMOBILE" : "\u0410\u0412\u0422\u041E\u041C\u041E\u0411\u0418\u041B\u0418");		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The nav_bar bitmap is mirrored horizontally to fill the bar's width. Only the platform
		// action bar receives it.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);

		// Sets the entry animation. onPause sets the matching exit one.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		// The adapter keeps this list as `data`, and ArrayAdapter adds to the list it was given,
		// so addAll fills the same list that getView and the delete size check read.
		adapter = new AutomobilesAdapter(this, R.layout.settings_automobiles_row, new ArrayList<UserAutomobile>());
		ListView listView = (ListView) findViewById(R.id.listView1);

		datasource = new DatabaseDataSource(this);
		datasource.open();

		listView.setAdapter(adapter);

		// onResume runs right after onCreate and clears and reloads the list, so this first fill
		// is replaced immediately.
		adapter.addAll(datasource.getUserAutos());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the exit animation when the screen leaves, including after the back button's
		// finish().
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps rows from being listed twice. ArrayAdapter's clear and addAll
		// notify the ListView by default.
		adapter.clear();
		adapter.addAll(datasource.getUserAutos());
	}

	public class AutomobilesAdapter extends ArrayAdapter<UserAutomobile> {

		Context context;
		int layoutResourceId;
		ArrayList<UserAutomobile> data = null;

		/**
		 * The id passed as textViewResourceId is stored as the row layout that getView inflates.
		 */
		public AutomobilesAdapter(Context context, int textViewResourceId, ArrayList<UserAutomobile> objects) {
			super(context, textViewResourceId, objects);

			// Lifts the strict mode restrictions for the current thread
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			this.layoutResourceId = textViewResourceId;
			this.context = context;
			this.data = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder in its tag, so findViewById runs only when
			// a row is first inflated.
			View row = convertView;
			AutomobilesHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new AutomobilesHolder();
				holder.autoname = (TextView) row.findViewById(R.id.textView1);
				holder.vinLeft = (TextView) row.findViewById(R.id.textView2);
				holder.vinRight = (TextView) row.findViewById(R.id.textView3);
				holder.yearLeft = (TextView) row.findViewById(R.id.textView4);
				holder.yearRight = (TextView) row.findViewById(R.id.textView5);
				holder.nextToLeft = (TextView) row.findViewById(R.id.textView6);
				holder.nextToRight = (TextView) row.findViewById(R.id.textView7);
				holder.deleteButton = (Button) row.findViewById(R.id.button1);

				row.setTag(holder);
			} else {
				holder = (AutomobilesHolder) row.getTag();
			}

			// `automobile` is final so the click listener and the HTTP callback below can still
			// refer to this row's car after getView returns.
			final UserAutomobile automobile = data.get(position);

			holder.autoname.setText(automobile.name);
			holder.vinRight.setText(automobile.vin);
			holder.yearRight.setText(automobile.year);
			holder.nextToRight.setText(automobile.next_to);

			holder.yearLeft.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "An fabrica\u021bie" : "\u0413\u043E\u0434 \u0432\u044B\u043F\u0443\u0441\u043A\u0430");
			holder.nextToLeft.setText(getBaseContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getBoolean("lang", true) ? "Urm\u0103tor raport tehnic" : "\u0421\u043B\u0435\u0434\u0443\u044E\u0449\u0435\u0435 \u0422\u041E");
			
			holder.deleteButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "\u0218terge" : "\u0423\u0434\u0430\u043B\u0438\u0442\u044C");
			// The listener is attached again on every bind, so a recycled row always deletes the
			// car it currently shows.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last remaining car cannot be deleted. For example, with two cars the
					// first delete goes to the server. After the reload one car is left, and its
					// button then only shows this dialog.
					if (data.size() == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(SSettingsAutomobilesActivity.this);
						builder.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nu pute\u021bi elemina ultimul Dvs. automobil" : "\u0412\u044B \u043D\u0435 \u043C\u043E\u0436\u0435\u0442\u0435 \u0443\u0434\u0430\u043B\u0438\u0442\u044C \u0412\u0430\u0448 \u043F\u043E\u0441\u043B\u0435\u0434\u043D\u0438\u0439 \u0430\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {
						AsyncHttpClient client = new AsyncHttpClient();
						// The profile's email identifies the user to the server alongside the
						// car's VIN and name.
						Account user = datasource.getProfile();

						RequestParams params = new RequestParams();
						params.put("mail", user.email);
						params.put("vin", automobile.vin);
						params.put("name", automobile.name);
						params.put("deletecar", "1");

						// Only onSuccess is overridden, so if the request fails, the local
						// database and the list stay as they were.
						client.post("https://dealer.example/mobileapplication/mycar.php", params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String result) {
								// After the local row is removed, the adapter is rebuilt from the
								// database rather than by removing one item. This keeps the list
								// and `data` in step with what is stored.
								datasource.deleteUsersCar(automobile);

								adapter.clear();
								adapter.addAll(datasource.getUserAutos());
								adapter.notifyDataSetChanged();

								AlertDialog.Builder builder = new AlertDialog.Builder(SSettingsAutomobilesActivity.this);
								builder.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Automobilul era eliminat" : "\u0410\u0432\u0442\u043E\u043C\u043E\u0431\u0438\u043B\u044C \u0431\u044B\u043B \u0443\u0434\u0430\u043B\u0435\u043D");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						});
					}
				}
			});

			return row;
		}

	}

	/**
	 * Caches a row's views in its tag. vinLeft is looked up but never given text in getView.
	 */
	static class AutomobilesHolder {
		TextView autoname;
		TextView vinLeft;
		TextView vinRight;
		TextView yearLeft;
		TextView yearRight;
		TextView nextToLeft;
		TextView nextToRight;
		Button deleteButton;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the add-automobile item from the add_automobile_button resource.
		this.getSupportMenuInflater().inflate(R.layout.add_automobile_button, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_automobile_button: {
			// Opens the add screen. Coming back triggers onResume, which reloads the list.
			Intent myIntent = new Intent(getBaseContext(), SSettingsAddAutomobileActivity.class);
			startActivity(myIntent);
			break;
		}
		default:
			break;
		}

		// super runs for every item, including the one handled above.
		return super.onOptionsItemSelected(item);
	}
}
