/*
 * Shows one team's details: a request keyed by the "id" extra returns a JSON object, whose "image"
 * goes into an ImageView and whose language-specific page URL goes into a WebView. Setup order in
 * onCreate is the action bar, then the dialog and WebView, and then the request, so both views
 * exist before onSuccess uses them. The loading dialog covers the request from start to finish.
 */
package com.dorbelio.hyundaimoldova.fifa;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorbelio.hyundaimoldova.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OverviewTeamActivity extends SherlockActivity {
	ProgressDialog loadingDialog;
	DrawableManager drawableManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fifa_overviewteamactivity);

		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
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
		// The "lang" preference (true by default) picks the Romanian label, and false picks the
		// Russian one.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Înapoi" : "Назад");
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
		
		// Entry animation; onPause plays the reverse pair on exit.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
	    
	    drawableManager = new DrawableManager();
	    
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Loading..." : "Загрузка...");
		// The dialog cannot be cancelled by the user; only the request's onFinish removes it.
		loadingDialog.setCancelable(false);
	    
		final ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		final WebView webView = (WebView) findViewById(R.id.webView1);
		// A transparent background and software layer draw the page over whatever the layout
		// places behind the WebView.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	
		// JavaScript, DOM storage and script-opened windows are enabled for the loaded team page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Fit the page to the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport together with overview mode lays the page out at full width and then
		// scales it down to the screen; built-in zoom lets the user enlarge it again.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Loading every link in the same WebView and returning true keeps navigation inside this
		// screen instead of handing the URL to another app.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	System.out.println(url);
		        view.loadUrl(url);
		        return true;
		    }
		});

		AsyncHttpClient client = new AsyncHttpClient();
		// The response is expected to be a single JSON object with "image", "page_ro" and
		// "page_ru".
		client.get("http://app-backend.example/mobileapplication/fifa_overview_team.php?id=" + getIntent().getStringExtra("id"), new AsyncHttpResponseHandler() {
			@Override
		    public void onStart() {
		        loadingDialog.show();
		    }
			
			@Override
		    public void onFinish() {
		    	// Runs after success or failure, so the dialog is dismissed even when nothing is
		    	// loaded.
		    	loadingDialog.dismiss();
		    }
		    
			@Override
		    public void onSuccess(String response) {
		    	JSONObject jObject = null;
				try {
					// A body that fails to parse leaves jObject null, so neither the image nor the
					// page is loaded.
					jObject = new JSONObject(response);
				} catch (JSONException e) { }
		        if (jObject != null) { 
	                drawableManager.fetchDrawableOnThread(jObject.optString("image"), imageView);
	                // The same "lang" preference chooses "page_ro" when true and "page_ru" when
	                // false.
	                webView.loadUrl(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject.optString("page_ro") : jObject.optString("page_ru"));
		        }
			}
			
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
