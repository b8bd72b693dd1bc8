/*
 * Shows either a remote page (the "link" extra) or an HTML fragment (the "htmlstring" extra) under
 * the same custom action bar. A progress overlay is shown while each page loads and hidden when
 * the load finishes or fails. When both "title" and "identifier" extras are present, a date line
 * and a share action are set up. Otherwise the share button's whole row is removed from the
 * layout.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class WebViewActivity extends SherlockActivity {
	
	/**
	 * Created on the first page start and reused afterwards; shown on each page start and hidden
	 * on finish or error.
	 */
	ProgressHUD mProgressHUD;
	
	/**
	 * Encodes the HTML bytes as base64 before loadData, so characters such as '#' and '%' in the
	 * markup are not read as URL syntax.
	 */
	public static void loadHtmlToWebView(WebView view, String html) {
		view.loadData(Base64.encodeToString(html.getBytes(), Base64.DEFAULT), "text/html", "base64");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewactivitylayout);
		
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false); 
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT, com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		
		TextView title = (TextView) customNav.findViewById(R.id.title);
		// The bar title is a back label in the language chosen by "lang".
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"Înapoi":"Назад");
		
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
		
		// Wide viewport together with overview mode makes pages open zoomed out to fit the screen
		// width, and zoom controls let the user enlarge them.
		WebView webView = (WebView) findViewById(R.id.usedWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled (true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		// A "link" extra takes priority over "htmlstring".
		if (getIntent().hasExtra("link")) {
			webView.loadUrl(getIntent().getStringExtra("link"));
		} else if (getIntent().hasExtra("htmlstring")) {
			// The fragment is wrapped in a full document whose CSS sets an inline data image as
			// the background of html, body and p.
			webView.loadDataWithBaseURL("", "<html><head><style type=\"text/css\">html, body, p { background-image:url(data:image/gif;base64,R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==); }</style></head><body>" + getIntent().getStringExtra("htmlstring") + "</body></html>", null, "UTF-8","");
		}
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	view.loadUrl(url);
		        return true;
		    }
	    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mProgressHUD.hide();
		    }
		
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	// Created lazily on the first page start and reused after that.
		    	if (mProgressHUD == null) {
		    		mProgressHUD = ProgressHUD.show(WebViewActivity.this, "", true, false, null);
		    	} else {
		    		mProgressHUD.show();
		    	}
		    	System.out.print("Start WebView in script WebViewActivity.java");
		    }
		
		    @Override
		    public void onPageFinished(WebView view, String url){
				mProgressHUD.hide();
		    }
		});
		
		Button share_button = (Button) findViewById(R.id.share_button);
		// Both extras are required, and then a "date" extra must also be present.
		if (getIntent().hasExtra("title") && getIntent().hasExtra("identifier")) {
			
			TextView dtv = (TextView) findViewById(R.id.date_textview);
			// The last 8 characters are dropped, so a 19-character value keeps its first 11.
			dtv.setText(getIntent().getStringExtra("date").substring(0, getIntent().getStringExtra("date").length() - 8));
			
			share_button.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			        sharingIntent.setType("text/plain");
			        // The text is the title, a newline, and a detail URL with a "ro/" segment when
			        // lang is true, plus the "identifier" int (0 if absent).
			        String shareBody = getIntent().getStringExtra("title") + "\nhttp://www.dealer.example/" + (getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true)?"ro/":"") + "news/detail.php?id=" + getIntent().getIntExtra("identifier", 0);
			        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Motors");
			        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			        startActivity(Intent.createChooser(sharingIntent, "Share via"));
			    }
			});
		} else {
			// Removes the button's parent layout from its own parent, so the whole share row
			// disappears, not just the button.
			LinearLayout l = (LinearLayout) share_button.getParent();
			((ViewGroup) l.getParent()).removeView(l);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen. Every selection returns true without calling the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
}
