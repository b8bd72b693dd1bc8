/*
 * Shows a three-column grid of feature tiles, each with a Russian label, a Romanian label and an
 * icon, and opens the matching screen when a tile is tapped. Taps are routed by comparing the
 * tapped tile's Russian label with literal strings, so a label and its branch in the click handler
 * must change together. The road-fines tile loads its data inline instead of opening a list:
 * offline it shows the first cached record, and online it downloads a JSON array, syncs the local
 * database by id and update stamp, then shows the first record in a web view. The shared
 * preference "lang" picks the language throughout, with true selecting the Romanian or English
 * strings. Pressing back asks for confirmation before the whole process exits.
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends SherlockActivity {
	
	/**
	 * Holds the tiles in the order they are added; the click handler reads the tapped tile from it
	 * by grid position.
	 */
	ArrayAdapter<MoreIcon> adapter;
	GridView gvMain;
	/**
	 * Shared between the fines branch of the click handler and its asynchronous callbacks, which
	 * dismiss it when they finish. Each tap on the fines tile replaces it with a new dialog.
	 */
	private ProgressDialog loadingDialog;
	
	/**
	 * Returns true only when there is an active network and it reports itself connected. When no
	 * default network exists, getActiveNetworkInfo returns null and the result is false.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be inflated before findViewById can find the grid further down.
		setContentView(R.layout.moreactivitylayout);
		
		// Starts empty and is filled by the add calls below. Their order is the on-screen order,
		// three per row, so the first row is automobiles, QR reader and contact.
		adapter = new MoreAdapter(this, R.layout.morerowlayout, new ArrayList<MoreIcon>());
		
		MoreIcon automobiles = new MoreIcon();
		// Besides being displayed, name_ru is the key the click handler matches on, so editing
		// this text changes the routing.
		automobiles.name_ru = "Автомобили";
		automobiles.name_ro = "Automobile";
		automobiles.icon = R.drawable.more_automobiles;
		adapter.add(automobiles);
		
		MoreIcon qrcode = new MoreIcon();
		qrcode.name_ru = "QR сканер";
		qrcode.name_ro = "QR reader";
		qrcode.icon = R.drawable.more_qr_code;
		adapter.add(qrcode);
		
		MoreIcon contact = new MoreIcon();
		contact.name_ru = "Связаться с нами";
		contact.name_ro = "Contacta\u0163i-ne";
		contact.icon = R.drawable.more_contact_us;
		adapter.add(contact);
		
		MoreIcon calculator = new MoreIcon();
		calculator.name_ru = "Лизинговый калькулятор";
		calculator.name_ro = "Calculator leasing";
		calculator.icon = R.drawable.more_calculator;
		adapter.add(calculator);
		
		MoreIcon test_drive = new MoreIcon();
		test_drive.name_ru = "Запись на тест-драйв";
		test_drive.name_ro = "Program\u0103ri test drive";
		test_drive.icon = R.drawable.more_test_drive;
		adapter.add(test_drive);
		
		MoreIcon club = new MoreIcon();
		club.name_ru = "Клуб Hyundai";
		club.name_ro = "Club Hyundai";
		club.icon = R.drawable.more_hyundai_club;
		adapter.add(club);
		
		MoreIcon currency = new MoreIcon();
		currency.name_ru = "Курс валюты";
		currency.name_ro = "Curs valutar";
		currency.icon = R.drawable.more_currency;
		adapter.add(currency);
		
		MoreIcon gallery = new MoreIcon();
		gallery.name_ru = "Галерея";
		gallery.name_ro = "Galerie";
		gallery.icon = R.drawable.more_gallery;
		adapter.add(gallery);
		
		MoreIcon special_offers = new MoreIcon();
		special_offers.name_ru = "Акции";
		special_offers.name_ro = "Oferte";
		special_offers.icon = R.drawable.more_special_offers;
		adapter.add(special_offers);
		
		MoreIcon news = new MoreIcon();
		news.name_ru = "Новости";
		news.name_ro = "Nout\u0103\u0163i";
		news.icon = R.drawable.more_news;
		adapter.add(news);
		
		MoreIcon dealers = new MoreIcon();
		dealers.name_ru = "Дилеры";
		dealers.name_ro = "Dealeri";
		dealers.icon = R.drawable.more_dealers;
		adapter.add(dealers);
		
		MoreIcon flashlight = new MoreIcon();
		flashlight.name_ru = "Фонарь";
		flashlight.name_ro = "Lantern\u0103";
		flashlight.icon = R.drawable.more_flashlight;
		adapter.add(flashlight);
		
		MoreIcon brouchures = new MoreIcon();
		brouchures.name_ru = "Брошюры";
		brouchures.name_ro = "Bro\u0219uri";
		brouchures.icon = R.drawable.more_brouchures;
		adapter.add(brouchures);
		
		MoreIcon pricelists = new MoreIcon();
		pricelists.name_ru = "Прайс-листы";
		pricelists.name_ro = "Lista de pre\u021buri";
		pricelists.icon = R.drawable.more_pricelists;
		adapter.add(pricelists);

		MoreIcon manuals = new MoreIcon();
		manuals.name_ru = "Книги по экс-ции";
		manuals.name_ro = "Manuale de utilizare";
		manuals.icon = R.drawable.more_manuals;
		adapter.add(manuals);
		
		MoreIcon tradein = new MoreIcon();
		tradein.name_ru = "Trade-in";
		tradein.name_ro = "Trade-in";
		tradein.icon = R.drawable.more_trade_in;
		adapter.add(tradein);
		
		MoreIcon social = new MoreIcon();
		social.name_ru = "Социально";
		social.name_ro = "Social";
		social.icon = R.drawable.more_social;
		adapter.add(social);
				
		MoreIcon cameras = new MoreIcon();
		cameras.name_ru = "Видео камеры";
		cameras.name_ro = "Camere video";
		cameras.icon = R.drawable.more_cameras;
		adapter.add(cameras);
		
		MoreIcon service = new MoreIcon();
		service.name_ru = "Запись на сервис";
		service.name_ro = "Program\u0103ri service";
		service.icon = R.drawable.more_service;
		adapter.add(service);
		
		MoreIcon indicators = new MoreIcon();
		indicators.name_ru = "Индикаторы";
		indicators.name_ro = "Indicatoare";
		indicators.icon = R.drawable.more_indicators;
		adapter.add(indicators);
		
		MoreIcon usefull = new MoreIcon();
		usefull.name_ru = "Полезные советы";
		usefull.name_ro = "Sfaturi utile";
		usefull.icon = R.drawable.more_about_us;
		adapter.add(usefull);
		
		MoreIcon fines = new MoreIcon();
		fines.name_ru = "Дорожные штрафы";
		fines.name_ro = "Amenzi rutiere";
		fines.icon = R.drawable.more_fines;
		adapter.add(fines);
		
		MoreIcon humor = new MoreIcon();
		humor.name_ru = "Автоюмор";
		humor.name_ro = "Glume auto";
		humor.icon = R.drawable.more_humor;
		adapter.add(humor);
		
		MoreIcon uefa = new MoreIcon();
		uefa.name_ru = "UEFA 2016";
		uefa.name_ro = "UEFA 2016";
		uefa.icon = R.drawable.more_fifa;
		adapter.add(uefa);
		
		MoreIcon about_app = new MoreIcon();
		about_app.name_ru = "О программе";
		about_app.name_ro = "Despre aplica\u0163ie";
		about_app.icon = R.drawable.more_about_app;
		adapter.add(about_app);
				
		// The cast assumes R.id.moreGrid in the inflated layout is a GridView.
		gvMain = (GridView) findViewById(R.id.moreGrid);
		gvMain.setAdapter(adapter);

		gvMain.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each branch reads the Russian label of the tapped tile and compares it ignoring
				// case. A tile whose label matches no branch does nothing when tapped.
				if (adapter.getItem(position).name_ru.equalsIgnoreCase("QR сканер"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.QRCodesHistoryActivity.class);
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("UEFA 2016"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.fifa.MainActivity.class);
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Курс валюты"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.CurrencyActivity.class);
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Автомобили"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.AutomobilesActivity.class);					
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Новости"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.NewsActivity.class);	
					// The News, Special Offers and Social screens are opened with this same flag.
					myIntent.putExtra("displayNavigations", true);
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Акции"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.SpecialOffersActivity.class);	
					myIntent.putExtra("displayNavigations", true);
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Связаться с нами"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.ContactUsActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Галерея"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.GalleryActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Дилеры"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.MapViewActivity.class);	
					// MapViewActivity is also opened by the video cameras tile, with type 2, so
					// this value selects the data set that screen shows.
					myIntent.putExtra("type", 1); //all dealers
					MoreActivity.this.startActivity(myIntent);
				}				
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Клуб Hyundai"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.ClubActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Запись на тест-драйв"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.SignUpToTestDriveActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Лизинговый калькулятор"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.LeasingCalculatorActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Фонарь"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.FlashLightActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Брошюры"))
				{
					// PDFsActivity serves the brochures, price lists and manuals tiles, told apart
					// only by this type value (1, 2 or 3).
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.PDFsActivity.class);
					myIntent.putExtra("type", 1); //brochures
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Прайс-листы"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.PDFsActivity.class);
					myIntent.putExtra("type", 2); //pricelists
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Книги по экс-ции"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.PDFsActivity.class);
					myIntent.putExtra("type", 3); //manuals
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Trade-in"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.TradeInActivity.class);
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Социально"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.SocialActivity.class);	
					myIntent.putExtra("displayNavigations", true);
					MoreActivity.this.startActivity(myIntent);
				}				
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Видео камеры"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.MapViewActivity.class);	
					myIntent.putExtra("type", 2); //video_cameras
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Запись на сервис"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.SignUpToServiceActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("О программе"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.AboutAppActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}				
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Индикаторы"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.IndicatorsActivity.class);	
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Полезные советы"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.UsefullInfoActivity.class);	
					// UsefullInfoActivity is also opened by the humor tile with type 3. Category 2
					// is used below for fines records in the database.
					myIntent.putExtra("type", 1);
					MoreActivity.this.startActivity(myIntent);
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Дорожные штрафы"))
				{
					// The dialog is shown before any work starts. Its text is "Loading" when lang
					// is true and Russian otherwise.
					loadingDialog = ProgressDialog.show(MoreActivity.this, null, getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Loading" : "Загрузка");
					
					// Final so that the network callbacks below can use it after this method has
					// returned. It is closed on the cached-data path and in each callback.
					final DatabaseDataSource datasource = new DatabaseDataSource(MoreActivity.this);
					datasource.open();
					
					// Cached fines (category 2) are read before the network check so they can be
					// used as the offline fallback.
					List<UsefullInfo> storedFines = datasource.getUsefullInfos(2);
					
        			if (!isNetworkAvailable())
        			{
        				// When offline with at least one cached record, the first one is shown:
        				// its Romanian text when lang is true, its Russian text otherwise. With an
        				// empty cache, no screen opens and only the dialog is dismissed.
        				if (storedFines.size() > 0)
    					{
        					datasource.close();
	    					Intent myIntent = new Intent(getBaseContext(), com.dorbelio.hyundaimoldova.WebViewActivity.class);
	    					myIntent.putExtra("htmlstring", getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? storedFines.get(0).text_ro : storedFines.get(0).text_ru);
	    					startActivity(myIntent);
    					}
        				
        				loadingDialog.dismiss();        				
        			}
        			else
        			{
	        			// The request is asynchronous, so this branch returns at once and the
	        			// dialog stays on screen until one of the callbacks dismisses it.
	        			AsyncHttpClient client = new AsyncHttpClient();
	        			String url = "http://autodealer.example/mobileapplication/fines.php";
	
		    				client.get(url, new AsyncHttpResponseHandler() {			    					
		    					@Override
		    					public void onSuccess(String response) {
		    						JSONArray jObject = null;
		    						// If the body is not a JSON array, the cache is left as it is
		    						// and nothing is shown.
		    						try {
		    							jObject = new JSONArray(response);
		    						}
		    						catch (JSONException e) {
		    							datasource.close();
		    							loadingDialog.dismiss();
		    							return;
		    						}
		    						
		    						// Collects every id in the response so that cached rows the
		    						// server no longer lists can be deleted after the loop.
		    						List<Integer> listOfIds = new ArrayList<Integer>();
		    						
		    			    		for (int i=0; i < jObject.length(); i++) {
		    			    		    
		    			    		    JSONObject o = null;
		    							try {
		    								o = jObject.getJSONObject(i);
		    							} catch (JSONException e1) {
		    								
		    							}

		    				            try {
		    				            	// Looks up the cached record with this id in category
		    				            	// 2. A null result means the record is new.
		    				            	UsefullInfo fine = datasource.getUsefullInfoByID(o.getInt("id"), 2);
		    				            	
		    				            	// The id is recorded before any field is checked, so
		    				            	// it counts as present even if reading a later field
		    				            	// fails.
		    				            	listOfIds.add(o.getInt("id"));
		    				            	
		    				            	String updated = o.optString("updated");
		    				            	
		    				            	// A record is rewritten when it is missing or its
		    				            	// update stamp differs from the server's, ignoring
		    				            	// case. For example, a stored stamp "a" against a
		    				            	// server stamp "b" deletes the old row and inserts the
		    				            	// new one, while equal stamps leave the row untouched.
		    				            	// optString yields an empty string when the field is
		    				            	// absent.
		    				            	if (fine == null || !fine.updated.equalsIgnoreCase(updated))
		    				            	{
		    				            		// The old row is deleted before the insert so the
		    				            		// cache keeps one row per id.
		    				            		if (fine != null) datasource.deleteUsefullInfo(fine);

		    				            		int identifier = o.getInt("id");	    				            		
		    				            		String title_ru = o.getString("title_ru");
		    				            		String title_ro = o.getString("title_ro");
		    				            		String text_ru = o.getString("mobile_ru");
		    				            		String text_ro = o.getString("mobile_ro");
		    				            		String preview_ru = o.getString("preview_ru");
		    				            		String preview_ro = o.getString("preview_ro");
		    				            				    				            		
		    				            		// The Romanian value comes before the Russian one in
		    				            		// each pair. The record is stored with category 2
		    				            		// and an empty final argument.
		    				            		datasource.insertUsefullInfo(title_ro, title_ru, text_ro, text_ru, preview_ro, preview_ru, updated, identifier, 2, "");
		    				            	}
		    				            	
		    				        	} catch (JSONException e) {
		    				        	}
		    			    		}
		    			    		
		    			    		// The cache is read again after the sync, and any row whose id
		    			    		// was not in the response is deleted.
		    			    		List<UsefullInfo> refreshedFines = datasource.getUsefullInfos(2);
		    						for (int i=0; i<refreshedFines.size(); i++)
		    						{
		    							if (!listOfIds.contains(refreshedFines.get(i).identifier)) datasource.deleteUsefullInfo(refreshedFines.get(i));
		    						}
		    						
		    						// The database is closed before the dialog is dismissed and
		    						// the next screen is started.
		    						datasource.close();
		    						  						
		    						loadingDialog.dismiss();
		    						
		    						// Shows the first entry of the list read at the start of
		    						// pruning, in the same language choice as the offline path.
		    						if (refreshedFines.size() > 0)
		    						{
		    							Intent myIntent = new Intent(getBaseContext(), WebViewActivity.class);
		    							myIntent.putExtra("htmlstring", getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? refreshedFines.get(0).text_ro : refreshedFines.get(0).text_ru);
		    							startActivity(myIntent);
		    						}
		    					}

		    					@Override
		    					public void onFailure(Throwable error, String content) {
		    						// On a network failure the cached records are not shown. The
		    						// callback only releases the database and the dialog.
		    						datasource.close();
		    						loadingDialog.dismiss();
		    					}
		    				});
        			}
				}
				else if (adapter.getItem(position).name_ru.equalsIgnoreCase("Автоюмор"))
				{
					Intent myIntent = new Intent(MoreActivity.this, com.dorbelio.hyundaimoldova.UsefullInfoActivity.class);	
					myIntent.putExtra("type", 3);
					MoreActivity.this.startActivity(myIntent);
				}
			}
		});
		
		// Grid geometry is set after the adapter and the click listener are attached.
		adjustGridView();
	}
	
	private void adjustGridView() {
		// Fixed at three columns with 20-pixel gaps. STRETCH_COLUMN_WIDTH widens the columns so
		// that together they fill the grid's width.
		gvMain.setNumColumns(3);
		gvMain.setVerticalSpacing(20);
		gvMain.setHorizontalSpacing(20);
		gvMain.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished by default.
		// Closing is left to the confirmation dialog.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			doExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    private void doExit() {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
   	
	    // Confirming finishes the activity and then calls System.exit(0), which ends the whole
	    // process, not just this screen.
	    alertDialog.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Confirmare" : "Подтверждение", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which) {
	    		MoreActivity.this.finish();
	    		System.exit(0);
	    	}
	    });
	    
	    // A null listener makes the cancel button only dismiss the dialog.
	    alertDialog.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", null);
	    
	    alertDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Dori\u021bi s\u0103 p\u0103r\u0103si\u021bi aplica\u021bia" : "Вы уверены, что хотите закрыть приложение?");
	    alertDialog.show();  	
    }
    
    @Override
	public void onResume()
	{
    	super.onResume();
    	
    	// Each time the activity comes back to the foreground, the grid redraws its tiles from the
    	// adapter.
    	adapter.notifyDataSetChanged();
	}
}
