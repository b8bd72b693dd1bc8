/*
 * Shows offers kept in the local database and syncs them from a JSON array on the server. onCreate
 * opens the datasource, sets up the adapter and starts MyTask. MyTask runs getNews in the
 * background, which inserts new or changed entries, downloads their images and deletes rows the
 * server no longer lists. onPostExecute then reloads the stored rows of type 1 and 3 into the
 * adapter. Pull-to-refresh clears the list and reruns the task with force set, and the 'lang'
 * preference picks the _ro or _ru text throughout.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOffersActivity extends SherlockActivity{
	/**
	 * Filled only in onPostExecute and cleared both by refresh and from getNews, so the list is
	 * empty until a sync finishes.
	 */
	private NewsAdapter adapter;
	private PullToRefresh listView;
	/**
	 * Opened in onCreate and onResume and closed in onDestroy; getNews writes to it from the
	 * background thread while the UI thread reads it.
	 */
	private DatabaseDataSource datasource;
	private ProgressDialog loadingDialog;
	/**
	 * The Boolean argument is the force flag handed to getNews; true skips the connectivity check.
	 */
	class MyTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("pre execute");
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			System.out.println("doing in background: " + params[0]);
			getNews(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println("post execute");
			List<News> news = datasource.getNewsForType(1);
			// Only types 1 and 3 are listed; both are promos, and 3 also carries the news flag
			// (see the mapping in getNews).
			for (int i = 0; i < news.size(); i++) {
				if (news.get(i).type == 1
						|| news.get(i).type == 3) {
					adapter.add(news.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			loadingDialog.hide();
		}

	}

	/**
	 * Returns false both when there is no active network and when one exists but is not connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnected();
	}

	/**
	 * Downloads path into the app's private files directory and returns the stored file name; an
	 * IOException from the URL, connection or write reaches the caller after both streams are
	 * closed.
	 */
	private static String saveFromURLToInternal(String path, Context context)
			throws IOException {
		URL url = new URL(path);
		InputStream input = null;
		FileOutputStream output = null;
		String outputName = "";
		try {
			String filenameWithExtension = path
					.substring(path.lastIndexOf('/') + 1);
			File file = context.getFileStreamPath(filenameWithExtension);
			int number = 0;
			// pick a file name that is not taken yet by appending a counter
			while (file.exists()) {
				String[] filenameArray = path.split("\\.");
				String extension = filenameArray[filenameArray.length - 1];
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < filenameArray.length - 1; i++) {
					sb.append(filenameArray[i]);
				}
				filenameWithExtension = (sb.toString() + "-" + ++number + "."
						+ extension);
				filenameWithExtension = filenameWithExtension
						.substring(filenameWithExtension.lastIndexOf('/') + 1);
				file = context.getFileStreamPath(filenameWithExtension);
			}
			outputName = filenameWithExtension;
			input = url.openConnection().getInputStream();
			// Output stream to write file
			output = context.openFileOutput(outputName, Context.MODE_PRIVATE);

			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
		} finally {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
		}
		return outputName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specialoffersactivitylayout);
		adapter = new NewsAdapter(this,
				R.layout.newsrowlayout, new ArrayList<News>());
		listView = (PullToRefresh) findViewById(R.id.specialOffersListView);
		datasource = new DatabaseDataSource(this);
		datasource.open();
		loadingDialog = new ProgressDialog(this);
		// The 'lang' preference defaults to true; true picks the first text and false the Russian
		// one, the same choice used for every label here.
		loadingDialog
				.setMessage(getBaseContext()
						.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
						.getBoolean("lang", true) ? "Loading" : "Загрузка");
		loadingDialog.setCancelable(false);
		// The first load passes false, so without a connection getNews skips the server and only
		// stored rows are shown.
		new MyTask().execute(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				view.setSelected(true);
				// Passes the tapped row's HTML body, title, identifier and date to
				// WebViewActivity, taking the _ro or _ru fields by the 'lang' preference.
				Intent myIntent = new Intent(getBaseContext(),
						WebViewActivity.class);
				myIntent.putExtra("htmlstring", getBaseContext()
						.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean(
								"lang", true) ? adapter.getItem(position).text_ro
						: adapter.getItem(position).text_ru);
				myIntent.putExtra("title", getBaseContext()
						.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean(
								"lang", true) ? adapter.getItem(position).title_ro
						: adapter.getItem(position).title_ru);
				myIntent.putExtra("identifier", adapter.getItem(position).identifier);
				myIntent.putExtra("date", adapter.getItem(position).date);
				startActivity(myIntent);
			}
		});
		listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// onRefreshComplete is called right after the task starts, so the pull indicator
				// closes while the loading dialog stays up until onPostExecute.
				adapter.clear();
				new MyTask().execute(true);
				listView.onRefreshComplete();
			}

		});

		// Only with displayNavigations: one custom bar view goes on both the platform and Sherlock
		// action bars, its back area finishes the activity, and the bar background is the nav_bar
		// bitmap mirrored horizontally.
		if (getIntent().getBooleanExtra("displayNavigations", false)) {
			LayoutInflater inflator = LayoutInflater.from(this);
			View v = inflator.inflate(R.layout.actionbar_custom_view_home, null);
			getActionBar()
					.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			getActionBar().setIcon(android.R.color.transparent);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setTitle("");

			getSupportActionBar()
					.setCustomView(v, new com.actionbarsherlock.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			getSupportActionBar().setIcon(android.R.color.transparent);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setTitle("");
			TextView tv=(TextView)v.findViewById(R.id.title);
			tv.setText(getBaseContext()
					.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang",
							true) ? "OFERTE" : "АКЦИИ");
			LinearLayout back_button = (LinearLayout)v.findViewById(R.id.back);
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			BitmapDrawable bg = new BitmapDrawable(BitmapFactory
					.decodeResource(getResources(), R.drawable.nav_bar));
			bg.setTileModeX(Shader.TileMode.MIRROR);
			getActionBar().setBackgroundDrawable(bg);
			// Pairs with the exit animation that onPause plays under the same flag.
			overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		}
	}

	/**
	 * A failed request, an unreadable body or a response that is not a JSON array returns before
	 * the database is touched.
	 */
	void getNews(boolean force) {
		// getNews runs in doInBackground; the list's adapter is cleared on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
			}
		});
		if (force || isNetworkAvailable()) {

			Account ac = datasource.getProfile();
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// The mail parameter carries the profile's URL-encoded email only when it is longer
			// than four characters; with no profile or a shorter email it is sent empty.
			HttpGet httpget = new HttpGet("https://www.hyundai-motor.md/mobileapplication/mynews.php?mail="
					+ (ac == null
							|| (ac.email == null || ac.email.length() <= 4) ? ""	: Uri.encode(ac.email)));

			HttpResponse response = null;
			try {
				response = httpclient.execute(httpget);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response == null) {
				return;
			}

			HttpEntity entity = response.getEntity();
			String responseString = null;
			try {
				responseString = EntityUtils.toString(entity);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			JSONArray jObject = null;
			try {
				jObject = new JSONArray(responseString);
			} catch (JSONException e) {
			}
			if (jObject == null) {
				return;
			}
			List<Integer> listOfIds = new ArrayList<Integer>();
			for (int i = 0; i < jObject.length(); i++) {
				JSONObject obj = null;
				try {
					obj = jObject.getJSONObject(i);
				} catch (JSONException e1) {
				}
				try {
					int access = 0;
					int newsType = 0;
					// getInt throws when a checked key is missing, which skips this entry through
					// the catch below; optInt treats a missing 'news' as 0.
					if (obj.getInt("all") == 1) {
						if (obj.getInt("promo") == 1) {
							// Trace: all=1, promo=1, news=1 gives type 3; promo=1 with news 0 or
							// missing gives 1; promo=0, news=1 gives 2; neither gives 0. Access is
							// 1 for all, else 2, 3 or 4 for registered, clubmember, personal in
							// that order, and 0 if none is set.
							newsType = obj.optInt("news") == 1 ? 3 : 1;
						} else if (obj.getInt("news") == 1) {
							newsType = 2;
						}
						access = 1;
					} else if (obj.getInt("registered") == 1) {
						access = 2;
					} else if (obj.getInt("clubmember") == 1) {
						access = 3;
					} else if (obj.getInt("personal") == 1) {
						access = 4;
					}
					News oldNews = datasource.getNews(obj.getInt("id"));
					// Every id in the response is recorded, changed or not, so the cleanup below
					// keeps its row.
					listOfIds.add(obj.getInt("id"));
					String updated = obj.optString("updated");
					// An entry is rewritten only when it is new or its 'updated' string differs
					// ignoring case; the old row and its image file are removed first.
					if (oldNews == null || !oldNews.updated.equalsIgnoreCase(updated)) {
						if (oldNews != null) {
							datasource.deleteNews(oldNews);
							(new File(getFilesDir() + "/" + oldNews.image))
									.delete();
						}
						int identifier = obj.getInt("id");
						String title_ru = obj.getString("title_ru");
						String title_ro = obj.getString("title_ro");
						String image = null;
						try {
							// A failed image download leaves image null, and the entry is still
							// inserted.
							image = saveFromURLToInternal("http://hyundai-motor.md/"+ obj.getString("image"), getBaseContext());
						} catch (IOException e) {
							e.printStackTrace();
						}

						String text_ru = "<html><body>"
								+ obj.getString("detail_ru").replace("\"/","\"http://www.hyundai-motor.md/")+ "</body></html>";
						String text_ro = "<html><body>"
								+ obj.getString("detail_ro").replace("\"/","\"http://www.hyundai-motor.md/")
								+ "</body></html>";
						String date = obj.getString("date");
						String preview_ru = obj.getString("preview_ru");
						String preview_ro = obj.getString("preview_ro");
						datasource.insertNews(title_ru, title_ro, image,
								text_ru, text_ro, date, access, newsType,
								identifier, updated, preview_ru, preview_ro);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// remove stored entries the server no longer returns
			List<News> stored = datasource.getNewsForType(1);
			for (int i = 0; i < stored.size(); i++) {
				// Matching uses the server id held in identifier, the same value collected into
				// listOfIds above.
				if (!listOfIds.contains(stored.get(i).identifier)) {
					datasource.deleteNews(stored.get(i));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
		// Redraws the current rows without reloading them from the database.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The exit animation plays only when the screen was opened with displayNavigations,
		// mirroring onCreate.
		if (getIntent().getBooleanExtra("displayNavigations", false)) {
			overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
		}
	}

	// Closed at destroy, not pause: MyTask may still be loading when the screen pauses
	@Override
	protected void onDestroy() {
		super.onDestroy();
		datasource.close();
	}

	@Override
	public boolean onOptionsItemSelected(

	final MenuItem item) {
		// Home finishes the screen; every item, handled or not, is reported as consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only without displayNavigations; otherwise the default back handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK&& !getIntent().getBooleanExtra("displayNavigations", false)) {
			doExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirm finishes the activity and then ends the process with System.exit(0); the cancel
	 * button has no listener and only dismisses the dialog.
	 */
	private void doExit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang",
						true) ? "Confirmare" : "Подтверждение",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						System.exit(0);
					}
				});

		alertDialog.setNegativeButton(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang",
						true) ? "Anulare" : "Отмена", null);
		alertDialog.setMessage(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang",
						true) ? "Doriți să părăsiți aplicația"
				: "Вы уверены, что хотите закрыть приложение?");
		alertDialog.show();

	}

}
