/*
 * Shows one Automobile, taken from the launching Intent's "object" extra, as web pages in a single
 * WebView, with five tabs that switch which URL it loads. The tab click handlers share two fields:
 * previousSelectedView holds the id of the highlighted tab so the next click can clear it, and
 * selected records the active tab so the WebViewClient knows when to reveal the share button. The
 * "lang" boolean in the "MyPreferences" SharedPreferences picks the _ro URLs and titles when true
 * (also when the key is absent) and the _ru ones when false. Price list and brochure open through
 * the Google Docs viewer, and the share button later splits the document URL back out after
 * "&url=". The options menu opens LeasingCalculatorActivity with the car's price.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class ViewAutomobileActivity extends SherlockActivity{
    
    /**
     * Set once in onCreate from the Intent extra; the title, every tab handler, the share button
     * and the leasing menu item all read it, so a missing extra makes onCreate throw when it reads
     * name_ru.
     */
    Automobile carObject;
    
    /**
     * View id of the currently highlighted tab; it starts as the review tab, and each enabled tab
     * click finds this view to clear its highlight, then stores its own id.
     */
    int previousSelectedView;
    
    /**
     * Created lazily by the first onPageStarted; onPageFinished and onReceivedError call hide on
     * it and so rely on a page start having come first.
     */
    ProgressHUD mProgressHUD;
    
    /**
     * Hidden at creation and at every page start, and made visible by onPageFinished only while
     * selected is 4 or 5.
     */
    Button shareButton;
    
    /**
     * Each click handler sets this after calling loadUrl, but the page callbacks run later on the
     * main thread, so onPageFinished already sees the new value.
     */
    int selected;//1 - review | 2 - configurator | 3 - complectation | 4 - pricelist | 5 - brochure
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewautomobileactivitylayout);
        
        carObject = (Automobile)getIntent().getSerializableExtra("object");
        
        // The inflated view has no parent, and the same instance is handed to both the platform
        // action bar and the Sherlock support bar below.
        View actionView = LayoutInflater.from(ViewAutomobileActivity.this).inflate(R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(actionView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    	getActionBar().setIcon(android.R.color.transparent);
    	getActionBar().setDisplayShowHomeEnabled(false);
    	getActionBar().setDisplayShowTitleEnabled(false);
    	getActionBar().setDisplayShowCustomEnabled(true);
    	getActionBar().setTitle("");
    	
    	getSupportActionBar().setCustomView(actionView, new com.actionbarsherlock.app.ActionBar.LayoutParams(com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT, com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
    	getSupportActionBar().setIcon(android.R.color.transparent);
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	getSupportActionBar().setDisplayShowCustomEnabled(true);
    	getSupportActionBar().setTitle("");
    	
    	TextView title = (TextView) actionView.findViewById(R.id.title);
    	// The title always uses name_ru in upper case, whatever the "lang" setting says.
    	title.setText(carObject.name_ru.toUpperCase());
    	
    	LinearLayout back_button = (LinearLayout) actionView.findViewById(R.id.back);
    	back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity also triggers onPause, which plays the exit animation.
				ViewAutomobileActivity.this.finish();
			}
		});
    	
    	// The nav bar image is mirrored horizontally to fill the bar's width; it is applied to the
    	// platform action bar only.
    	BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
    	background.setTileModeX(Shader.TileMode.MIRROR);
        getActionBar().setBackgroundDrawable(background);
        
        // Entry animation: this screen slides in while the previous one holds still.
        overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
        
        final WebView webView = (WebView) findViewById(R.id.viewAutomobileWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Software layer rendering for the WebView, used here together with the transparent
        // background.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // JavaScript, DOM storage and script-opened windows are enabled for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);
     
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport with overview mode makes pages start zoomed out to fit the screen width;
        // built-in zoom controls let the user zoom back in.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        
        shareButton = (Button)findViewById(R.id.share_button);
        shareButton.setVisibility(View.INVISIBLE);
        
        shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String[] separateUrl = webView.getUrl().split("&url=");
				String shareBody; 
				if(separateUrl.length > 1){ 
					shareBody = "Hyundai Moldova Mobile App:\n\n"+carObject.name_ru+"\n\n"+separateUrl[1];
				}
				else
				{
					shareBody = "Hyundai Moldova Mobile App:\n\n"+carObject.name_ru+"\n\n"+webView.getUrl();
				}
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Hyundai Motor Moldova");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				// The chooser lets the user pick any app that accepts plain text through
				// ACTION_SEND.
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});
        
        // Review is the starting tab, so it is marked active before its page begins to load.
        selected = 1;
        // When the "lang" key is missing, the default true loads review_ro.
        webView.loadUrl(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? carObject.review_ro:carObject.review_ru);
        
        // The client is attached in the same onCreate pass as the first loadUrl, before control
        // returns to the main loop, so the first page's callbacks also reach it.
        webView.setWebViewClient(new WebViewClient() {
                
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
        		// Every link followed inside the page is loaded in this same WebView; returning
        		// true tells the WebView the app has handled the URL itself.
        		view.loadUrl(url);
                return true;
            }
        	
        	@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				// The spinner is hidden before the dialog shows the WebView's error description;
				// the OK handler is empty and only dismisses.
				mProgressHUD.hide();
				new AlertDialog.Builder(ViewAutomobileActivity.this)
	            .setTitle("Error")
	            .setMessage(description)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) {
	                 }
	             })
	            .show();
        	}
        		
        	
        	@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon)
    		{
        		// The first page start builds the HUD with an empty message; later starts reuse
        		// that instance.
        		if(mProgressHUD==null){
        			mProgressHUD = ProgressHUD.show(ViewAutomobileActivity.this,"", true, false, null);
        		}
        		else
        		{
        			mProgressHUD.show();
        		}
        		// Hidden on every new load so it cannot share a page that is still loading or
        		// belongs to a different tab.
        		shareButton.setVisibility(View.INVISIBLE);
    		}
        	
        	@Override
    		public void onPageFinished(WebView view, String url)
    		{
        		mProgressHUD.hide();
        		
        		// Only the price list (4) and brochure (5) tabs load viewer URLs worth sharing.
        		if(selected==4 || selected==5)
        			shareButton.setVisibility(View.VISIBLE);
    		}
            
        });
        
        
        // The five tabs reuse one layout with tabIcon, tabTitle and selectedIndicator children;
        // review starts highlighted in the active blue while the others keep the indicator hidden.
        View switchBtn = findViewById(R.id.viewAutomobileSwitchReview);
        ImageView tabIcon = ((ImageView)switchBtn.findViewById(R.id.tabIcon));
        TextView tabTitle = ((TextView)switchBtn.findViewById(R.id.tabTitle));
        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.auto_review));
        switchBtn.findViewById(R.id.selectedIndicator).setVisibility(View.VISIBLE);
        boolean langSaved = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true);
        if (langSaved) {
        	tabTitle.setText("Privire");
        }
        else
        {
        	tabTitle.setText("Обзор");
        }
        tabTitle.setTextColor(Color.rgb(20,63,123));
        // Seeds the highlight tracking so the first tab click clears the review tab.
        previousSelectedView = switchBtn.getId();
        
        switchBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clearing the previous tab before highlighting v means clicking the already
				// active tab hides and then reshows its own indicator, leaving it highlighted.
				View previousSelectedTab = findViewById(previousSelectedView);
				ImageView selectedIndicator = ((ImageView)previousSelectedTab.findViewById(R.id.selectedIndicator));
				TextView selectedText = ((TextView)previousSelectedTab.findViewById(R.id.tabTitle));
				
				selectedIndicator.setVisibility(View.INVISIBLE);
				selectedText.setTextColor(Color.LTGRAY);
				
				System.out.println("Обзор: "+carObject.review_ru);
				
				selectedIndicator = ((ImageView)v.findViewById(R.id.selectedIndicator));
				selectedText = ((TextView)v.findViewById(R.id.tabTitle));
				
				selectedIndicator.setVisibility(View.VISIBLE);
				selectedText.setTextColor(Color.rgb(20,63,123));
				
				// The language is read again on each click, and the page reloads even when review
				// is already showing.
				webView.loadUrl(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? carObject.review_ro:carObject.review_ru);
				
				previousSelectedView = v.getId();
				
				selected = 1;
			}
		});
        
        switchBtn = findViewById(R.id.viewAutomobileSwitchConfigurator);
        tabIcon = ((ImageView)switchBtn.findViewById(R.id.tabIcon));
        tabTitle = ((TextView)switchBtn.findViewById(R.id.tabTitle));
        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.auto_configurator));
        switchBtn.findViewById(R.id.selectedIndicator).setVisibility(View.INVISIBLE);
        langSaved = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true);
        if (langSaved) {
        	tabTitle.setText("Configurator");
        }
        else
        {
        	tabTitle.setText("Конфигуратор");
        }
        
        // A tab whose data is missing is drawn at half opacity, and its click handler ignores
        // clicks; for this tab availability is judged by configurator_ru alone.
        if(carObject.configurator_ru == null)
        	switchBtn.setAlpha(0.5f);
        
        switchBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				if( carObject.configurator_ru != null )
				{
					View previousSelectedTab = findViewById(previousSelectedView);
					ImageView selectedIndicator = ((ImageView)previousSelectedTab.findViewById(R.id.selectedIndicator));
					TextView selectedText = ((TextView)previousSelectedTab.findViewById(R.id.tabTitle));
					
					selectedIndicator.setVisibility(View.INVISIBLE);
					selectedText.setTextColor(Color.LTGRAY);
					
					System.out.println("Конфигуратор");
					
					selectedIndicator = ((ImageView)v.findViewById(R.id.selectedIndicator));
					selectedIndicator.setVisibility(View.VISIBLE);
					selectedText = ((TextView)v.findViewById(R.id.tabTitle));
					selectedText.setTextColor(Color.rgb(20,63,123));
					
					// When "lang" is true this loads configurator_ro, a field the availability
					// check above does not test.
					webView.loadUrl(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? carObject.configurator_ro:carObject.configurator_ru);
					
					previousSelectedView = v.getId();
					
					selected = 2;
				}
			}
		});
        
        switchBtn = findViewById(R.id.viewAutomobileSwitchComplectation);
        tabIcon = ((ImageView)switchBtn.findViewById(R.id.tabIcon));
        tabTitle = ((TextView)switchBtn.findViewById(R.id.tabTitle));
        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.auto_manual));
        switchBtn.findViewById(R.id.selectedIndicator).setVisibility(View.INVISIBLE);
        langSaved = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true);
        if (langSaved) {
        	tabTitle.setText("Specificatii");
        }
        else
        {
        	tabTitle.setText("Комплектации");
        }
        
        // The complectation tab is enabled by exterior_color_ru and loads the exterior_color
        // pages.
        if(carObject.exterior_color_ru == null)
        	switchBtn.setAlpha(0.5f);
        
        switchBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				if( carObject.exterior_color_ru != null )
				{
					View previousSelectedTab = findViewById(previousSelectedView);
					ImageView selectedIndicator = ((ImageView)previousSelectedTab.findViewById(R.id.selectedIndicator));
					TextView selectedText = ((TextView)previousSelectedTab.findViewById(R.id.tabTitle));
					
					selectedIndicator.setVisibility(View.INVISIBLE);
					selectedText.setTextColor(Color.LTGRAY);
					
					System.out.println("Комплектации");
					
					selectedIndicator = ((ImageView)v.findViewById(R.id.selectedIndicator));
					selectedText = ((TextView)v.findViewById(R.id.tabTitle));
					
					selectedIndicator.setVisibility(View.VISIBLE);
					selectedText.setTextColor(Color.rgb(20,63,123));
					
					webView.loadUrl(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? carObject.exterior_color_ro:carObject.exterior_color_ru);
					
					previousSelectedView = v.getId();
					
					selected = 3;
				}
			}
		});
        
        switchBtn = findViewById(R.id.viewAutomobileSwitchPriceList);
        tabIcon = ((ImageView)switchBtn.findViewById(R.id.tabIcon));
        tabTitle = ((TextView)switchBtn.findViewById(R.id.tabTitle));
        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.auto_pricelist));
        switchBtn.findViewById(R.id.selectedIndicator).setVisibility(View.INVISIBLE);
        langSaved = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true);
        if (langSaved) {
        	tabTitle.setText("Price list");
        }
        else
        {
        	tabTitle.setText("Прайс лист");
        }
        
        // price_list has no language variants, so one field decides availability and the URL.
        if(carObject.price_list == null)
        	switchBtn.setAlpha(0.5f);
        
        switchBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if( carObject.price_list != null )
				{
					View previousSelectedTab = findViewById(previousSelectedView);
					ImageView selectedIndicator = ((ImageView)previousSelectedTab.findViewById(R.id.selectedIndicator));
					TextView selectedText = ((TextView)previousSelectedTab.findViewById(R.id.tabTitle));
					
					selectedIndicator.setVisibility(View.INVISIBLE);
					selectedText.setTextColor(Color.LTGRAY);
					
					System.out.println("Прайс лист");
					
					selectedIndicator = ((ImageView)v.findViewById(R.id.selectedIndicator));
					selectedText = ((TextView)v.findViewById(R.id.tabTitle));
					
					selectedIndicator.setVisibility(View.VISIBLE);
					selectedText.setTextColor(Color.rgb(20,63,123));
					
					// The document URL is appended as is, without encoding, which lets the share
					// button split it back out unchanged.
					webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+carObject.price_list);
					
					previousSelectedView = v.getId();
					
					selected = 4;
				}
			}
		});
        
        switchBtn = findViewById(R.id.viewAutomobileSwitchBrochure);
        tabIcon = ((ImageView)switchBtn.findViewById(R.id.tabIcon));
        tabTitle = ((TextView)switchBtn.findViewById(R.id.tabTitle));
        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.auto_brochure));
        switchBtn.findViewById(R.id.selectedIndicator).setVisibility(View.INVISIBLE);
        langSaved = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true);
        if (langSaved) {
        	tabTitle.setText("Brosura");
        }
        else
        {
        	tabTitle.setText("Брошюра");
        }
        
        if(carObject.brochure == null)
        	switchBtn.setAlpha(0.5f);
        
        switchBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if( carObject.brochure != null )
				{
					View previousSelectedTab = findViewById(previousSelectedView);
					ImageView selectedIndicator = ((ImageView)previousSelectedTab.findViewById(R.id.selectedIndicator));
					TextView selectedText = ((TextView)previousSelectedTab.findViewById(R.id.tabTitle));
					
					selectedIndicator.setVisibility(View.INVISIBLE);
					selectedText.setTextColor(Color.LTGRAY);
					
					System.out.println("Брошюра");
					
					selectedIndicator = ((ImageView)v.findViewById(R.id.selectedIndicator));
					selectedText = ((TextView)v.findViewById(R.id.tabTitle));
					
					selectedIndicator.setVisibility(View.VISIBLE);
					selectedText.setTextColor(Color.rgb(20,63,123));
					
					// Like the price list, the brochure opens in the embedded Docs viewer and sets
					// selected to 5 so sharing becomes available.
					webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+carObject.brochure);
					
					previousSelectedView = v.getId();
					
					selected = 5;
				}
			}
		});
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // The menu is inflated from R.layout.leasing_button through the Sherlock inflater.
       MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.layout.leasing_button, menu);
       return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Exit animation; it runs on every pause, including when the leasing calculator or the
    	// share chooser opens over this screen.
    	overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
        case R.id.leasing_button:
        	Intent myIntent = new Intent(getBaseContext(), LeasingCalculatorActivity.class);
    		// price is a String parsed with Integer.parseInt, so a null or non-numeric price
    		// throws NumberFormatException before the calculator starts.
    		myIntent.putExtra("initial_sum", Integer.parseInt(carObject.price));
    		startActivity(myIntent);
    		// falls through to the default handling
        default:
        	// Reached by other items and by the leasing case after it starts the calculator, so
        	// the superclass decides the returned value.
        	return super.onOptionsItemSelected(item);
        case android.R.id.home:
    		// Handles the home item by closing the screen, and returns true so the superclass does
    		// not handle it again.
    		finish();
    		return true; 
        }
    }
    
}
