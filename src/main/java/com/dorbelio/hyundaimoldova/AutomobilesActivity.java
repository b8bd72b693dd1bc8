/*
 * Shows three lists of automobiles (catalogue, stock and used), switched by three segment buttons
 * under a custom action bar. Each list is loaded by its own AsyncTask. The task either reads the
 * cached rows of that type from the local database or, when refreshing or when the cache is empty
 * and a network is up, downloads a JSON feed. It then syncs the rows and their image files into
 * the database and private storage, and fills a per-segment array. When the task finishes, the
 * array is copied into the single shared adapter, but only if that segment is still selected. The
 * database is opened in onCreate, and it is reopened and closed on AsyncTask's serial executor as
 * the activity resumes and pauses.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutomobilesActivity extends SherlockActivity {

	/**
	 * Single list view shared by all three segments; its adapter is refilled whenever the segment
	 * changes or a pull-to-refresh finishes.
	 */
	private PullToRefresh listView;
	/**
	 * One dialog shared by all three tasks: each task shows it before its background work and
	 * hides it once its result has been applied.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * View id of the segment button that is currently highlighted. The click handlers compare
	 * against it to ignore taps on the active segment and to un-highlight the old button.
	 */
	int previousSelectedView;
	/**
	 * 1 = catalogue, 2 = stock, 3 = used. This value chooses the detail activity on item click and
	 * the task run on refresh, and it gates which task may write into the adapter.
	 */
	int selectedSegmentIndex;
	int currentOperation;
	int allOperations;

	/**
	 * Shared by the background loaders and by the open/close calls queued in onResume and onPause.
	 */
	private DatabaseDataSource datasource;
	/**
	 * Each array is filled on a worker thread by its get...Automobiles method and read on the UI
	 * thread in the matching task's onPostExecute.
	 */
	private ArrayList<Automobile> catalogArray;
	private ArrayList<Automobile> usedArray;
	private ArrayList<Automobile> storeArray;

	/**
	 * Joins string lists for storage in one text column; for example ["A","B","C"] becomes
	 * "A_#,#_B_#,#_C".
	 */
	public static String strSeparator = "_#,#_";

	private AutomobilesAdapter adapter;

	/**
	 * True only when there is an active network and it reports itself connected; with no active
	 * network the result is false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Null in gives null out. Otherwise the elements are concatenated with strSeparator between
	 * neighbours and none after the last, so a one-element list comes back as that element alone.
	 */
	public static String convertArrayToString(ArrayList<String> array) {
		if (array == null) {
			return null;
		}

		String str = "";
		for (int i = 0; i < array.size(); i++) {
			str = str + array.get(i);
			// Do not append the separator after the last element
			if (i < array.size() - 1) {
				str = str + strSeparator;
			}
		}
		return str;
	}

	/**
	 * Downloads the URL into the app's private files directory and returns the stored file name,
	 * which is relative to getFilesDir(). Callers later delete the file with
	 * getFilesDir()+"/"+name. Any IOException from connecting, reading or writing propagates to
	 * the caller after the streams are closed.
	 */
	private static String saveFromURLToInternal(final String urlString,
			Context context) throws IOException {
		URL url = new URL(urlString);
	    // Both streams start null so the finally block closes only the ones that were actually
	    // opened.
	    InputStream input = null;
	    FileOutputStream output = null;
	    
		try {
			// The default name is the text after the last '/', for example car.png.
			String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);

			// getFileStreamPath resolves the name in the same directory that openFileOutput writes
			// to, so the existence check matches the file about to be created.
			File file = context.getFileStreamPath(fileName);
			int counter = 0;
			// pick a free file name by adding a counter before the extension
			while (file.exists()) {
				// Splits the whole URL on dots, concatenates every piece but the last, appends
				// "-counter.extension", and then keeps only the part after the last '/', which
				// drops the host and path.
				String[] filenameArray = urlString.split("\\.");
				String extension = filenameArray[filenameArray.length - 1];

				StringBuilder fileNameSB = new StringBuilder();
				for (int i = 0; i < filenameArray.length - 1; i++) {
					fileNameSB.append(filenameArray[i]);
				}

				String str = fileNameSB.toString() + "-" + ++counter + "." + extension;

				fileName = str.substring(str.lastIndexOf('/') + 1);

				file = context.getFileStreamPath(fileName);
			}

			// The connection is opened only after a free name has been chosen, so an existing file
			// is never overwritten.
			input = url.openConnection().getInputStream();
            output = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int cnt = 0;
            while ((cnt=input.read(buffer)) != -1)
            {
                output.write(buffer,0,cnt);
            }
            
	        return fileName;

		} finally {
			 if (output != null) {
                 output.close();
             }
             if (input != null) {
                 input.close();
             }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.automobilesactivitylayout);

		// The same custom view is installed on both the platform action bar and the Sherlock
		// action bar, each set to fill the bar without an icon or a title.
		View customNav = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(customNav,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");

		getSupportActionBar().setCustomView(
				customNav,
				new com.actionbarsherlock.app.ActionBar.LayoutParams(
						com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT,
						com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");

		// The "lang" preference, true by default, picks the Latin-script labels; false picks the
		// Cyrillic ones. The same switch is applied to the dialog message and to all three
		// buttons.
		TextView title = (TextView) customNav.findViewById(R.id.title);

		title.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "AUTOMOBILE"
				: "АВТОМОБИЛИ");

		LinearLayout back_button = (LinearLayout) customNav
				.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The nav_bar bitmap is mirrored horizontally to tile across the bar width; it is applied
		// only to the platform action bar.
		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);

		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		// Starts on the catalogue, which matches the catalogue button being recorded as
		// previousSelectedView below.
		selectedSegmentIndex = 1;

		// Opened here so the first task can use the database; onResume also queues another open on
		// the executor.
		datasource = new DatabaseDataSource(this);
		datasource.open();

		catalogArray = new ArrayList<Automobile>();
		usedArray = new ArrayList<Automobile>();
		storeArray = new ArrayList<Automobile>();

		// Relaxes StrictMode on this thread so that no access made here is flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Starts empty; only the tasks' onPostExecute methods put rows into it.
		adapter = new AutomobilesAdapter(this, R.layout.automobiles_row_item,
				new ArrayList<Automobile>());

		listView = (PullToRefresh) findViewById(R.id.automobilesListView);

		loadingDialog = new ProgressDialog(this);
		loadingDialog
				.setMessage((getBaseContext()
						.getSharedPreferences("MyPreferences",
								Context.MODE_PRIVATE).getBoolean("lang",
						true) ? "Loading" : "Загрузка"));
		loadingDialog.setCancelable(false);

		// false means cache first: the catalogue is downloaded only if no catalogue rows are
		// stored and a network is available.
		new CatalogTask().execute(false);

		listView.setAdapter(adapter);
		// Opens the detail screen for the current segment and passes the tapped row as the
		// "object" extra, so Automobile must be Serializable or Parcelable for this putExtra
		// overload.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				view.setSelected(true);

				if (selectedSegmentIndex == 1) {
					Intent myIntent = new Intent(getBaseContext(),
							ViewAutomobileActivity.class);
					myIntent.putExtra("object",
							adapter.getItem(position));
					startActivity(myIntent);
				} else if (selectedSegmentIndex == 2) {
					Intent myIntent = new Intent(getBaseContext(),
							ViewStoreAutomobileActivity.class);
					myIntent.putExtra("object",
							adapter.getItem(position));
					startActivity(myIntent);
				} else if (selectedSegmentIndex == 3) {
					Intent myIntent = new Intent(getBaseContext(),
							ViewUsedAutomobileActivity.class);
					myIntent.putExtra("object",
							adapter.getItem(position));
					startActivity(myIntent);
				}
			}
		});

		// Empties the list and reloads the current segment with true, which forces a network
		// fetch. onRefreshComplete runs as soon as the task has started, not when it ends; the
		// loading dialog covers the wait.
		listView.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {

				adapter.clear();
				
				if (selectedSegmentIndex == 1) {
					new CatalogTask().execute(true);
				} else if (selectedSegmentIndex == 2) {
					new StoreTask().execute(true);
				} else if (selectedSegmentIndex == 3) {
					new UsedTask().execute(true);
				}
				listView.onRefreshComplete();
			}
		});

		// The catalogue button is the one highlighted at start, so its id seeds
		// previousSelectedView.
		Button button = (Button) findViewById(R.id.automobilesCatalogButton);
		previousSelectedView = button.getId();
		button.setText((getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "CATALOG"
				: "КАТАЛОГ"));
		// A tap on the already-active segment does nothing. Otherwise the previous button is reset
		// to dark grey with no background, this one is highlighted, the state fields are updated,
		// and the catalogue is loaded cache first.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (previousSelectedView != R.id.automobilesCatalogButton) {
					Button preButton = (Button) findViewById(previousSelectedView);
					preButton.setTextColor(Color.DKGRAY);
					preButton.setBackgroundDrawable(null);

					Button selectedButton = (Button) findViewById(R.id.automobilesCatalogButton);
					selectedButton.setTextColor(Color.rgb(69, 137, 222));
					selectedButton.setBackgroundResource(R.drawable.top_bar_selected);

					previousSelectedView = arg0.getId();
					selectedSegmentIndex = 1;

					new CatalogTask().execute(false);
				}
			}
		});

		// Same pattern as the catalogue button, setting segment 2 and running StoreTask.
		button = (Button) findViewById(R.id.automobilesStoreButton);
		button.setText((getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "STOC"
				: "СКЛАД"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (previousSelectedView != R.id.automobilesStoreButton) {
					Button preButton = (Button) findViewById(previousSelectedView);
					preButton.setTextColor(Color.DKGRAY);
					preButton.setBackgroundDrawable(null);

					Button selectedButton = (Button) findViewById(R.id.automobilesStoreButton);
					selectedButton.setTextColor(Color.rgb(69, 137, 222));
					selectedButton.setBackgroundResource(R.drawable.top_bar_selected);

					previousSelectedView = arg0.getId();
					selectedSegmentIndex = 2;

					new StoreTask().execute(false);
				}
			}
		});

		// Same pattern, setting segment 3 and running UsedTask.
		button = (Button) findViewById(R.id.automobilesUsedButton);
		button.setText((getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "RULATE"
				: "Б/У"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (previousSelectedView != R.id.automobilesUsedButton) {
					Button preButton = (Button) findViewById(previousSelectedView);
					preButton.setTextColor(Color.DKGRAY);
					preButton.setBackgroundDrawable(null);

					Button selectedButton = (Button) findViewById(R.id.automobilesUsedButton);
					selectedButton.setTextColor(Color.rgb(69, 137, 222));
					selectedButton.setBackgroundResource(R.drawable.top_bar_selected);

					previousSelectedView = arg0.getId();
					selectedSegmentIndex = 3;

					new UsedTask().execute(false);
				}
			}
		});

	}

	/**
	 * Runs on a worker thread. Without refresh it returns the stored type-1 rows when offline or
	 * when any are stored; for example, offline with an empty cache yields an empty list.
	 * Otherwise it downloads the feed, replaces changed entries, deletes rows the feed no longer
	 * lists, and rebuilds catalogArray from the database.
	 */
	private void getCatalogAutomobiles(boolean pullToRefresh) {

		List<Automobile> automobiles = null;

		if (!pullToRefresh) {
			automobiles = datasource.getAutomobilesForType(1);

			if ((!isNetworkAvailable()) || (!automobiles.isEmpty())) {
				catalogArray.clear();
				catalogArray.addAll(automobiles);
				return;
			}
		}

		// Cleared before the request, so an early return on an HTTP, read or JSON error leaves the
		// catalogue list empty.
		catalogArray.clear();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(
				"http://cardealer.example/mobileapplication/auto.php");

		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			return;
		} catch (IOException e) {
			return;
		}
		
		HttpEntity httpEntity = httpResponse.getEntity();
		String output = null;

		try {
			output = EntityUtils.toString(httpEntity);
		} catch (org.apache.http.ParseException e) {
			return;
		} catch (IOException e) {
			return;
		}

		JSONObject jObject = null;
		try {
			jObject = new JSONObject(output);
		} catch (JSONException e) {
			return;
		}

		List<Integer> listOfIds = new ArrayList<Integer>();

		// The feed is one JSON object; only keys that look like integers hold cars, and any other
		// key is skipped.
		Iterator<String> iter = jObject.keys();

		while (iter.hasNext()) {
			String key = iter.next();

			// A JSONException inside an entry skips only that entry. Any old row already deleted
			// for it stays deleted.
			if (key.matches("-?\\d+")) {
				try {
					JSONObject value = jObject.getJSONObject(key);

					// Rows are looked up by the entry's "id" field, but listOfIds records the
					// object key. The pruning pass at the end keeps a row only if its stored
					// identifier appears among those keys.
					Automobile currentAutomobile = datasource
							.getAutomobileByID(value.getInt("id"), 1);
					Integer keyId = Integer.valueOf(key); 
					listOfIds.add(keyId);
					
					// totalTime acts as the version: if it is equal, the stored row and its image
					// are kept. If it differs, the old row and its image file are removed before
					// the entry is reinserted.
					if (currentAutomobile != null
							&& currentAutomobile.modified == value.getInt("totalTime")) {
						continue;
					} else {
						if (currentAutomobile != null) {
							datasource.deleteAutomobile(currentAutomobile);
							new File(getFilesDir()+"/"+currentAutomobile.image).delete();
						}
					}

					// Inactive entries are not inserted, so a changed entry that became inactive
					// ends up with no row at all.
					boolean active = value.getInt("active") == 0 ? false : true;

					if (active) {
						String name_ru = value.getString("title_ru");
						String name_ro = value.getString("title_ro");
						String price = value.getString("price");
						// The catalogue feed carries no currency, so euro is fixed for every
						// catalogue car.
						String currency = "€";
						int identifier = value.getInt("id");
						int type = 1;
						int modified = value.getInt("totalTime");
						int section_id = value.getInt("section_id");
						int sort = value.getInt("sort");

						// application_image is tried first and mediumimage is the fallback.
						// Download failures are swallowed, so image stays null when both fail or
						// both are absent.
						String image = null;

						if (value.optString("application_image").length() > 0) {
							try {
								image = saveFromURLToInternal(
												"http://cardealer.example/upload/menu_cars/"
														+ value.getString("application_image"),
												getBaseContext());
							} catch (Exception e) {
							}
						}

						if (image == null
								&& value.optString("mediumimage").length() > 0) {

							try {
								image = saveFromURLToInternal(
												"http://cardealer.example/"
														+ value.getString("mediumimage"),
												getBaseContext());
							} catch (Exception e) {
							}
						}

						// Fields this feed does not provide stay null. The review, configurator
						// and exterior-colour columns instead hold page addresses built from the
						// car id.
						String small_descr_ru = null;
						String small_descr_ro = null;

						String complectation_name_ru = null;
						String complectation_name_ro = null;

						String complectation_more_ru = null;
						String complectation_more_ro = null;

						String interior_color_ro = null;
						String interior_color_ru = null;

						String manual = null;
						String pricelist = null;
						String brochure = null;

						ArrayList<String> images = new ArrayList<String>();

						String review_ru = "http://www.cardealer.example/mobileapplication/detail.php?id="
								+ identifier;

						String review_ro = "http://www.cardealer.example/ro/mobileapplication/detail.php?id="
								+ identifier;

						String configurator_ru = "http://www.cardealer.example/configuration2/configuration.php?id="
								+ identifier;
						String configurator_ro = "http://www.cardealer.example/ro/configuration2/configuration.php?id="
								+ identifier;

						String exterior_color_ru = "http://www.cardealer.example/auto/mobilecomplectation.php?id="
								+ identifier;

						String exterior_color_ro = "http://www.cardealer.example/ro/auto/mobilecomplectation.php?id="
								+ identifier;

						// Each document is optional; a missing object leaves its column null,
						// while an object without "file" throws and skips the entry.
						JSONObject manualObj = value.optJSONObject("manual");
						JSONObject pricelistObj = value.optJSONObject("pricelist");
						JSONObject brochureObj = value.optJSONObject("brochure");

						if (manualObj != null) {
							manual = "http://cardealer.example/"
									+ manualObj.getString("file");
						}

						if (pricelistObj != null) {
							pricelist = "http://cardealer.example/"
									+ pricelistObj.getString("file");
						}

						if (brochureObj != null) {
							brochure = "http://cardealer.example/"
									+ brochureObj.getString("file");
						}

						// The catalogue passes section_id and 0 for the slot where stock cars pass
						// car_id.
						datasource.insertAutomobile(name_ru, name_ro,
								configurator_ru, configurator_ro, image, price,
								small_descr_ru, small_descr_ro, review_ru,
								review_ro, complectation_more_ru,
								complectation_more_ro, manual, pricelist,
								brochure, currency, exterior_color_ru,
								exterior_color_ro, interior_color_ro,
								interior_color_ru, images, section_id, 0,
								modified, identifier, type, active,
								complectation_name_ru, complectation_name_ro,
								sort);
					}

				} catch (JSONException e1) {
				}
			}
		}

		// Pruning pass: stored catalogue rows whose identifier was not among the feed keys are
		// deleted along with their image. The rest are collected, so catalogArray follows the
		// order returned by getAutomobilesForType.
		List<Automobile> currentlySavedAutomobiles = datasource.getAutomobilesForType(1);
		
		for (int i = 0; i < currentlySavedAutomobiles.size(); i++) {
			if(!listOfIds.contains(currentlySavedAutomobiles.get(i).car_identifier)){
				new File(getFilesDir()+"/"+currentlySavedAutomobiles.get(i).image).delete();
				datasource.deleteAutomobile(currentlySavedAutomobiles.get(i));
			} else {
				catalogArray.add(currentlySavedAutomobiles.get(i));
			}
		}
	}

	/**
	 * Same cache-or-download flow as the catalogue, for type 3 from the used feed. The version
	 * field is "updated", and each car can carry several downloaded images.
	 */
	private void getUsedAutomobiles(boolean pullToRefresh) {
		
		List<Automobile> automobiles = null;

		if (!pullToRefresh) {
			automobiles = datasource.getAutomobilesForType(3);

			if ((!isNetworkAvailable()) || (!automobiles.isEmpty())) {
				usedArray.clear();
				usedArray.addAll(automobiles);
				return;
			}
		}

		usedArray.clear();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(
				"http://cardealer.example/mobileapplication/used.php");
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			return;
		} catch (IOException e) {
			return;
		}
		HttpEntity httpEntity = httpResponse.getEntity();
		String output = null;

		try {
			output = EntityUtils.toString(httpEntity);
		} catch (org.apache.http.ParseException e) {
			return;
		} catch (IOException e) {
			return;
		}

		JSONObject jObject = null;
		 try {
		jObject = new JSONObject(output);
		 } catch (JSONException e) {
			return;
		 }

		List<Integer> listOfIds = new ArrayList<Integer>();
		
		Iterator<String> iter = jObject.keys();
		 while(iter.hasNext()){
	            String key = iter.next();

	            if (key.matches("-?\\d+")) {
				try {
					JSONObject value = jObject.getJSONObject(key);

					Automobile currentAutomobile = datasource
							.getAutomobileByID(value.getInt("id"), 3);
					 Integer keyId = Integer.valueOf(key); 
					listOfIds.add(keyId);
					
					// On a version change every gallery file is deleted. The main image is one of
					// those gallery names, so it is not deleted separately.
					if (currentAutomobile != null
							&& currentAutomobile.modified == value
									.getInt("updated")) {
						
						continue;
					} else {
						if (currentAutomobile != null) {
							for (int i = 0; i < currentAutomobile.images.size(); i++) {
								new File(getFilesDir()+"/"+currentAutomobile.images.get(i)).delete();
							}
							datasource.deleteAutomobile(currentAutomobile);
						}
					}

					boolean active = value.getInt("active") == 0 ? false : true;
					if (active) {
						String name_ru = value.getString("title_ru");
						String name_ro = value.getString("title_ro");
						String price = value.getString("price");

						// A currency code of 1 means dollars; any other value means euro.
						String currency = value.getInt("currency") == 1 ? "$" : "€";
						int identifier = value.getInt("id");
						int type = 3;
						int modified = value.getInt("updated");
						// sort is optional here and defaults to 0.
						int sort = value.optInt("sort", 0);

						String image = null;

						ArrayList<String> images = new ArrayList<String>();

						/**
						 * Images section
						 */

						JSONObject imgObj = value.getJSONObject("images");
						// "images" holds a "path" prefix plus integer-keyed objects whose "image"
						// name is appended to it. A missing "images" object or "path" throws and
						// skips the car.
						String prePath = imgObj.getString("path");

						 Iterator<String> iter2 = imgObj.keys();

						 while(iter2.hasNext()){
					            String key2 = iter2.next();

					            if (key2.matches("-?\\d+")) {
								JSONObject imageObj = imgObj
										.getJSONObject(key2);

								try {

									// Image names of three characters or fewer are skipped.
									if ((imageObj.optString("image") != null)
											&& (imageObj.optString("image")
													.length() > 3)) {

										String name = saveFromURLToInternal(
														"http://cardealer.example/"
																+ prePath
																+ imageObj
																		.getString("image"),
														getBaseContext());

										if (name != null) {

											images.add(name);

											/**
											 * if is_main == 1, this image becomes
											 * the main image
											 */
											if (imageObj.optInt("is_main") == 1) {

												image = images.get(images
														.size() - 1);

											}

										}
									}
								} catch (IOException e) {
								}
							}

						}

						/** Additional details descriptions */
						String small_descr_ru = null;
						String small_descr_ro = null;

						// Turns quoted root-relative links such as src="/x" into absolute ones on
						// the dealer site, then wraps the fragment in html and body tags for
						// display.
						String review_ro = value
								.getString("text_ro")
								.replace("\"/",
										"\"http://www.cardealer.example/");
											
						review_ro = "<html><body>"+review_ro+"</body></html>";

						String review_ru = value
								.getString("text_ru")
								.replace("\"/",
										"\"http://www.cardealer.example/");

						review_ru = "<html><body>"+review_ru+"</body></html>";

						String complectation_name_ro = null;
						String complectation_name_ru = null;

						
						String complectation_more_ro = null;
						String complectation_more_ru = null;
						String exterior_color_ro = null;
						String interior_color_ro = null;

						String exterior_color_ru = null;
						String interior_color_ru = null;

						String manual = null, pricelist = null, brochure = null;

						String configurator_ru = null;
						String configurator_ro = null;
						
						// Used cars pass 0 for both the section and the car-id slots.
						datasource.insertAutomobile(name_ru, name_ro,
								configurator_ru, configurator_ro, image, price,
								small_descr_ru, small_descr_ro, review_ru,
								review_ro, complectation_more_ru,
								complectation_more_ro, manual, pricelist,
								brochure, currency, exterior_color_ru,
								exterior_color_ro, interior_color_ro,
								interior_color_ru, images, 0, 0, modified,
								identifier, type, active, complectation_name_ru,
								complectation_name_ro, sort);

					}

				} catch (JSONException e1) {
				}
			}
		}
		
		// Unlisted rows are deleted first, and then their image files are removed using the list
		// still held in the loaded object.
		List<Automobile> currentlySavedAutomobiles = datasource.getAutomobilesForType(3);
		
		for (int i = 0; i < currentlySavedAutomobiles.size(); i++) {
			if(!listOfIds.contains(currentlySavedAutomobiles.get(i).car_identifier)){
				datasource.deleteAutomobile(currentlySavedAutomobiles.get(i));
				for (int j = 0; j < (currentlySavedAutomobiles.get(i).images.size()); j++) {
					new File(getFilesDir()+"/"+currentlySavedAutomobiles.get(i).images.get(j)).delete();
				}
			} else {
				usedArray.add(currentlySavedAutomobiles.get(i));
			}
		}
		
	}

	/**
	 * Same cache-or-download flow for type 2. Here the feed is a JSON array, the id comes from
	 * each object, and both the colour gallery and the small image are stored per car.
	 */
	private void getStockAutomobiles(boolean pullToRefresh) {
		
		List<Automobile> automobiles = null;

		if (!pullToRefresh) {
			automobiles = datasource.getAutomobilesForType(2);

			if ((!isNetworkAvailable()) || (!automobiles.isEmpty())) {
				storeArray.clear();
				storeArray.addAll(automobiles);
				return;
			}
		}

		storeArray.clear();
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(
				"http://cardealer.example/mobileapplication/stock.php");
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			return;
		} catch (IOException e) {
			return;
		}
		HttpEntity httpEntity = httpResponse.getEntity();
		String output = null;

		try {
			output = EntityUtils.toString(httpEntity);
		} catch (org.apache.http.ParseException e) {
			return;
		} catch (IOException e) {
			return;
		}

		JSONArray jArray = null;
		
		try {
			jArray = new JSONArray(output);
		} catch (JSONException e) {
			return;
		}

		List<Integer> listOfIds = new ArrayList<Integer>();
		
		int jArrayLength = jArray.length();
		
		for (int i = 0; i < jArrayLength; i++) {
			try {
				JSONObject value = jArray.getJSONObject(i);
				
				Automobile currentAutomobile = datasource
						.getAutomobileByID(value.getInt("id"), 2);
				
				// Here the recorded id and the stored identifier come from the same "id" field, so
				// pruning matches each feed entry to its row.
				Integer keyId = Integer.valueOf(value.getString("id")); 
				listOfIds.add(keyId);
				
				// On a version change both the gallery files and the separate main image are
				// deleted, because here the main image is not part of the gallery.
				if (currentAutomobile != null
						&& currentAutomobile.modified == value.getInt("updated")) {
					continue;
				} else {
					if (currentAutomobile != null) {
						for (int j = 0; j < currentAutomobile.images.size(); j++) {
							new File(getFilesDir()+"/"+currentAutomobile.images.get(j)).delete();
						}
						new File(getFilesDir() + "/"
								+ currentAutomobile.image).delete();
						datasource.deleteAutomobile(currentAutomobile);
					}
				}

				boolean active = value.getInt("active") == 0 ? false : true;
				if (active) {
					String name_ru = value.getString("title_ru");
					String name_ro = value.getString("title_ro");
					String price = value.getString("price");
					String currency = value.getString("currency");
					String exterior_color_ru = value
							.getString("exterior_color_ru");
					String exterior_color_ro = value
							.getString("exterior_color_ro");
					String interior_color_ru = value
							.getString("interior_color_ru");
					String interior_color_ro = value
							.getString("interior_color_ro");
					// Only the last space-separated word of the trim title is kept; for example
					// "Style 1.6 AT" gives "AT".
					String[] _array = value.getString("complectation_title_ru")
							.split(" ");
					String complectation_name_ru = _array[_array.length-1];
						
					_array = value.getString("complectation_title_ro").split(
							" ");
					String complectation_name_ro = _array[_array.length-1];
					
					String review_ru = value.getString("body_ru");
					String review_ro = value.getString("body_ro");
					String small_descr_ru = value.getString("engine_ru");
					String small_descr_ro = value.getString("engine_ro");
					int identifier = value.getInt("id");
					int complectation_car_id = value.getInt("car_id");
					int type = 2;
					int modified = value.getInt("updated");
					int sort = value.optInt("sort", 0);

					String image = null;

					// Only an IOException is swallowed, leaving image null. A missing
					// "small_image" throws JSONException and skips the whole car.
					try {
						image = saveFromURLToInternal(
										"http://cardealer.example/"
												+ value.getString("small_image"),
										getBaseContext());
					} catch (IOException e) {
					}

					ArrayList<String> images = new ArrayList<String>();

					// Every value in color_images is downloaded, and failed downloads are simply
					// left out of the list. A missing color_images object skips the car.
					JSONObject imgObj = value.getJSONObject("color_images");

					 Iterator<String> iter2 = imgObj.keys();
				     while(iter2.hasNext()){
				            String key2 = iter2.next();

							String imagePath = imgObj.getString(key2);
							try {
								images.add(saveFromURLToInternal(
										"http://cardealer.example/" + imagePath,
										getBaseContext()));
							} catch (IOException e1) {
							}
				     }

					String manual = null, pricelist = null, brochure = null;

					// The ru and ro element lists are joined with strSeparator into the
					// configurator columns, and the "more" lists into the complectation_more
					// columns. A missing object or array gives an empty list.
					ArrayList<String> complectation_elemets_ru = new ArrayList<String>();

					JSONObject complectationElements = value
							.optJSONObject("complectation_elements");

					if (complectationElements != null) {
						JSONArray complectationElements_ru = complectationElements
								.optJSONArray("ru");

						if ((complectationElements_ru != null)
								&& (complectationElements_ru.length() > 0)) {
							for (int j = 0; j < complectationElements_ru
									.length(); j++) {
								complectation_elemets_ru
										.add(complectationElements_ru
												.getString(j));
							}
						}
					}

					String configurator_ru = convertArrayToString(complectation_elemets_ru);

					ArrayList<String> complectation_elemets_ro = new ArrayList<String>();
					complectationElements = value
							.optJSONObject("complectation_elements");

					if (complectationElements != null) {
						JSONArray complectationElements_ro = complectationElements
								.optJSONArray("ro");

						if ((complectationElements_ro != null)
								&& (complectationElements_ro.length() > 0)) {

							for (int j = 0; j < complectationElements_ro
									.length(); j++) {
								complectation_elemets_ro
										.add(complectationElements_ro
												.getString(j));
							}
						}
					}

					String configurator_ro = convertArrayToString(complectation_elemets_ro);

					ArrayList<String> complectation_elemets_more_ru = new ArrayList<String>();

					complectationElements = value
							.optJSONObject("complectation_elements_more");

					if (complectationElements != null) {
						JSONArray complectation_elemets_more_jru = complectationElements
								.optJSONArray("ru");

						if ((complectation_elemets_more_jru != null)
								&& (complectation_elemets_more_jru.length() > 0)) {

							for (int j = 0; j < complectation_elemets_more_jru
									.length(); j++) {
								complectation_elemets_more_ru
										.add(complectation_elemets_more_jru
												.getString(j));
							}
						}
					}

					String complectation_more_ru = convertArrayToString(complectation_elemets_more_ru);

					ArrayList<String> complectation_elemets_more_ro = new ArrayList<String>();

					complectationElements = value
							.optJSONObject("complectation_elements_more");

					if (complectationElements != null) {
						JSONArray complectation_elemets_more_jro = complectationElements
								.optJSONArray("ro");

						if ((complectation_elemets_more_jro != null)
								&& (complectation_elemets_more_jro.length() > 0)) {

							for (int j = 0; j < complectation_elemets_more_jro
									.length(); j++) {
								complectation_elemets_more_ro
										.add(complectation_elemets_more_jro
												.getString(j));
							}
						}

					}

					String complectation_more_ro = convertArrayToString(complectation_elemets_more_ro);
					
					// Stock cars pass car_id in the slot where the catalogue passes 0.
					datasource.insertAutomobile(name_ru, name_ro,
							configurator_ru, configurator_ro, image, price,
							small_descr_ru, small_descr_ro, review_ru,
							review_ro, complectation_more_ru,
							complectation_more_ro, manual, pricelist,
							brochure, currency, exterior_color_ru,
							exterior_color_ro, interior_color_ro,
							interior_color_ru, images, 0, complectation_car_id, modified,
							identifier, type, active, complectation_name_ru,
							complectation_name_ro, sort);

				}

			} catch (JSONException e1) {
			}
		}	
		// Unlisted stock rows are removed from the database, then their gallery files and main
		// image are deleted.
		List<Automobile> currentlySavedAutomobiles = datasource.getAutomobilesForType(2);
		
		for (int i = 0; i < currentlySavedAutomobiles.size(); i++) {
			if(!listOfIds.contains(currentlySavedAutomobiles.get(i).car_identifier)){
				datasource.deleteAutomobile(currentlySavedAutomobiles.get(i));
				for (int j = 0; j < currentlySavedAutomobiles.get(i).images.size(); j++) {
					new File(getFilesDir()+"/"+currentlySavedAutomobiles.get(i).images.get(j)).delete();
				}
				new File(getFilesDir()+"/"+currentlySavedAutomobiles.get(i).image).delete();
			} else {
				storeArray.add(currentlySavedAutomobiles.get(i));
			}
		}
	}

	/**
	 * Queued on the serial executor so the open runs in order with the loading tasks.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// the loading tasks use the database on AsyncTask's serial executor: open and close it there, after them
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				datasource.open();
			}
		});
	}

	/**
	 * The close is queued behind any task still pending on the serial executor, because
	 * AsyncTask.execute uses that executor, so a running load finishes before the database closes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				datasource.close();
			}
		});
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	/**
	 * The home item finishes the activity, just like the custom back button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}
	
	/**
	 * params[0] is the pull-to-refresh flag. The load runs on a worker thread, and the adapter is
	 * updated on the UI thread only if the catalogue is still the selected segment, so a late
	 * result cannot replace another segment's list.
	 */
	class CatalogTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			getCatalogAutomobiles(params[0]);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(selectedSegmentIndex == 1){
				adapter.clear();
				adapter.addAll(catalogArray);
				adapter.notifyDataSetChanged();
			}
			loadingDialog.hide();
		}
	}
	
	/**
	 * Used-car counterpart of CatalogTask, gated on segment 3.
	 */
	class UsedTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			getUsedAutomobiles(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(selectedSegmentIndex == 3){
				adapter.clear();
				adapter.addAll(usedArray);
				adapter.notifyDataSetChanged();
			}
			
			loadingDialog.hide();
		}
	}
	
	/**
	 * Stock counterpart of CatalogTask, gated on segment 2.
	 */
	class StoreTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			getStockAutomobiles(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(selectedSegmentIndex == 2){
				adapter.clear();
				adapter.addAll(storeArray);
				adapter.notifyDataSetChanged();
			}
			loadingDialog.hide();
		}
	}
}
