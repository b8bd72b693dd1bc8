/*
 * Shows bank currency rates in three side-by-side lists, one each for names, buy values and sell
 * values. onCreate sets up the custom localized action bar, then downloads and parses the rates
 * page with Jsoup on the calling thread. It fills the three string lists from each table row and
 * sets the column headers and the date, using Romanian or Russian text chosen by the "lang"
 * preference. The list adapters are attached only after parsing, so they show the filled lists
 * without any change notification. If the download fails, the lists stay empty and the headers
 * keep their layout text.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CurrencyActivity extends SherlockActivity {

	private ListView lvName;
	private ListView lvCump;
	private ListView lvVinz;
	/**
	 * These three lists back the three ListViews; entries at the same index belong to one currency
	 * row.
	 */
	public ArrayList<String> titleListName = new ArrayList<String>();
	public ArrayList<String> titleListCump = new ArrayList<String>();
	public ArrayList<String> titleListVinz = new ArrayList<String>();
	private ArrayAdapter<String> adapterCump;
	private ArrayAdapter<String> adapterVinz;
	public Elements contentCump;
	public Elements contentName;
	public Elements contentVinz;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.currencyactivitylayout);
	    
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
		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
			title.setText("CURS VALUTAR");
		}else{
			title.setText("КУРС ВАЛЮТ");
		}
		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
		 BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		 background.setTileModeX(Shader.TileMode.MIRROR);
		 getActionBar().setBackgroundDrawable(background);
	    
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		// Must come before the Jsoup.connect call below, because that download runs on this
		// thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	    
	    lvName = (ListView) findViewById(R.id.listViewName);
	    // The adapters are built here from the lists that are still empty. They read from those
	    // same lists, so the rows added by the parsing loop appear once the adapters are attached.
	    ArrayAdapter<String> adapterName = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,titleListName);
	    lvCump = (ListView) findViewById(R.id.listViewCump);
	    ArrayAdapter<String> adapterCump = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,titleListCump);
	    lvVinz = (ListView) findViewById(R.id.listViewVinz);
	    ArrayAdapter<String> adapterVinz = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,titleListVinz);
		
	    Document doc;
		try {
			doc = Jsoup.connect("https://www.micb.md/").get();
			// Selects every row of the table body inside the div with id currancy-rates. If the
			// page structure changes, the selection is empty and no rows are added.
			Elements contentsTR = doc.select("div#currancy-rates").select("table").select("tbody").select("tr");
		    titleListName.clear();
		    
 		    for(Element contents : contentsTR){
		    	
		    	Elements contentsTD = contents.select("td");
		    	
		    	int numb=0;
		    	for(Element cont : contentsTD){
		    		
				    // Cells are routed by position: the first goes to titleListName, the second to
				    // titleListCump and the third to titleListVinz, and extra cells are ignored. A
				    // row with fewer than three cells leaves the later lists shorter, so the three
				    // views no longer line up by row.
				    if(numb == 0){
				    	titleListName.add(cont.text());
				    }else if(numb == 1){
				    	titleListCump.add(cont.text());
				    }else if(numb == 2){
				    	titleListVinz.add(cont.text());
				    }
					numb++;
				}
				
			    
			}
		    
		    TextView tvSell = (TextView) findViewById(R.id.currencyHeaderSell);
			TextView tvBuy = (TextView) findViewById(R.id.currencyHeaderBuy);
			
			if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
		    	tvSell.setText("Vânzare");
		    	tvBuy.setText("Cumpărare");
		    }else{
		    	tvSell.setText("Продажа");
		    	tvBuy.setText("Покупка");
		    }
		    
			// The date header is the text of the th.date-curency cells in the table head; if
			// nothing matches, only the "Data: " or "Дата: " prefix is shown.
			Elements contentData = doc.select("div#currancy-rates").select("table").select("thead").select("tr").select("th.date-curency");
			String headerDate;
			if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)){
		    	headerDate = "Data: "+contentData.text();
		    }else{
		    	headerDate = "Дата: "+contentData.text();

		    }
			TextView tvDate = (TextView) findViewById(R.id.currencyHeaderDate);
			tvDate.setText(headerDate);
			    
			
		} catch (IOException e1) {
			// On a network or parse failure the lists stay empty, so the adapters attached below
			// show empty views.
			e1.printStackTrace();
		}
		
		// Attaching the adapters after parsing means the lists are already filled when they are
		// first drawn.
		lvName.setAdapter(adapterName);
		
		lvCump.setAdapter(adapterCump);

		
		lvVinz.setAdapter(adapterVinz);
		
	}
	
	@Override
	 protected void onPause() {
		super.onPause();
		// Plays the closing transition, the reverse of the one started in onCreate.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        case android.R.id.home:
		        	finish();
		            break;		    
		    }
		    // Every menu item is consumed; only the home item also closes the screen.
		    return true;
	  }
	 
}
