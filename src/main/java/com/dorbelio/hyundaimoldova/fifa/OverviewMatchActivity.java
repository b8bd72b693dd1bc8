/*
 * Shows one match: the header comes from Intent extras, and the key events are fetched as a JSON
 * array and listed in a ListView. In onCreate the action bar, header and team buttons are set up
 * first, and then the request is sent. Its onSuccess turns each element into an OverviewRow, puts
 * it on the left or right side by its "type" and appends it to the adapter. OverviewAdapter reads
 * that same list in getView. The two team buttons open OverviewTeamActivity with the "command1" or
 * "command2" id.
 */
package com.dorbelio.hyundaimoldova.fifa;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorbelio.hyundaimoldova.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewMatchActivity extends SherlockActivity {
	ProgressDialog loadingDialog;
	OverviewAdapter adapter;
	DrawableManager drawableManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fifa_overviewmatchactivity);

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
		// The "lang" preference defaults to true, which selects the Romanian strings; false
		// selects Russian. Every label in this activity checks it the same way.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE) .getBoolean("lang", true) ? "Înapoi" : "Назад");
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
	    
	    // Plays the entry animation; onPause plays the reverse pair when the screen is left.
	    overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
	    drawableManager = new DrawableManager();
		TextView group = (TextView) findViewById(R.id.group);
		TextView date = (TextView) findViewById(R.id.date);
		TextView time = (TextView) findViewById(R.id.time);
		TextView score = (TextView) findViewById(R.id.score);
		TextView tabletitle = (TextView) findViewById(R.id.tabletitle);
		Button team1 = (Button) findViewById(R.id.teamButton1);
		Button team2 = (Button) findViewById(R.id.teamButton2);
		ImageView team1Image = (ImageView) findViewById(R.id.team1Image);
		ImageView team2Image = (ImageView) findViewById(R.id.team2Image);
		TextView team1Name = (TextView) findViewById(R.id.teamName1);
		TextView team2Name = (TextView) findViewById(R.id.teamName2);
		// The team ids are final locals so the button listeners below can capture them.
		final String leftID = getIntent().getStringExtra("command1");
		final String rightID = getIntent().getStringExtra("command2");
		
		group.setText(getIntent().getStringExtra("group"));
		date.setText(getIntent().getStringExtra("date"));
		time.setText(getIntent().getStringExtra("time"));
		// The caller must supply a "score" extra, because replace is called on it directly; for
		// example "2:1" is shown as "2 : 1".
		score.setText(getIntent().getStringExtra("score").replace(":", " : "));
		
		team1Name.setText(getIntent().getStringExtra("command1name"));
		team2Name.setText(getIntent().getStringExtra("command2name"));
		
		// This local manager loads only the two header crests; list rows use the field created
		// above through the adapter.
		DrawableManager drawableManager = new DrawableManager();
		drawableManager.fetchDrawableOnThread(getIntent().getStringExtra("command1image"), team1Image);
		drawableManager.fetchDrawableOnThread(getIntent().getStringExtra("command2image"), team2Image);
		
		tabletitle.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? 
				"Evenimente-cheie:" : "Ключевые события:");
		
		team1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), OverviewTeamActivity.class);
				myIntent.putExtra("id", leftID);
				startActivity(myIntent);
			}
		});
		
		team2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), OverviewTeamActivity.class);
				myIntent.putExtra("id", rightID);
				startActivity(myIntent);
			}
		});
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Loading..." : "Загрузка...");
		// The dialog cannot be dismissed by the user, so it stays up from the request's onStart
		// until onFinish hides it.
		loadingDialog.setCancelable(false);
		
		// This list backs the adapter: adapter.add appends to it, and getView reads it back
		// through OverviewAdapter.data.
		final ArrayList<OverviewRow> products = new ArrayList<OverviewRow>();
		ListView listView = (ListView) findViewById(R.id.listView1);
		// getView below inflates fifa_overview_row itself for each row.
		adapter = new OverviewAdapter(this, R.layout.fifa_scheduller_row, products);
		listView.setAdapter(adapter);
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The match is picked by the "id" extra, and the body is expected to be a JSON array of
		// event objects.
		client.get("http://app-backend.example/mobileapplication/fifa_overview_match.php?id=" + getIntent().getStringExtra("id"), new AsyncHttpResponseHandler() {
			@Override
		    public void onStart() {
		        loadingDialog.show();
		    }
			
			@Override
		    public void onFinish() {
		    	loadingDialog.hide();
		    }
		    
			@Override
		    public void onSuccess(String response) {
				System.out.println(response);
		    	JSONArray jArray = null;
				try {
					// If parsing fails, jArray stays null and no rows are added, but
					// notifyDataSetChanged still runs below.
					jArray = new JSONArray(response);
				} catch (JSONException e) { }
		        if (jArray != null) { 
		        	for (int i=0; i < jArray.length(); i++) {
			            // Each element has its own try, so one bad element is skipped while the
			            // rest are still added.
			            try {
			                JSONObject jObject = jArray.getJSONObject(i); 
			                OverviewRow row = new OverviewRow();
			                row.id = jObject.optString("id");
			                row.time = jObject.optString("time");
			                row.score = jObject.optString("score");
			                // A missing or zero "type" puts the event on the left side and any
			                // other value puts it on the right. For example {"type":1,"icon":"a"}
			                // sets rightImage and textRight and leaves the left fields null.
			                if (jObject.optInt("type", 0) == 0) {
				                row.leftImage = jObject.optString("icon");
				                row.textLeft = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject.optString("text_ro") : jObject.optString("text_ru");
			                } else {
				                row.rightImage = jObject.optString("icon");
				                row.textRight = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? jObject.optString("text_ro") : jObject.optString("text_ru");
			                }
			                adapter.add(row);
			            } catch (Exception e) { }
		        	}
		        }
				// Runs once after the whole array is added, so the list redraws a single time.
				adapter.notifyDataSetChanged();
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
	
	/**
	 * Builds one event row per list position and caches its child views in an OverviewHolder kept
	 * as the row's tag. This lets recycled rows skip findViewById.
	 */
	public class OverviewAdapter extends ArrayAdapter<OverviewRow> {
        Context context; 
        ArrayList<OverviewRow> data = null;
        
        public OverviewAdapter(Context context, int layoutResourceId, ArrayList<OverviewRow> products) {
            super(context, layoutResourceId, products);
            this.context = context;
            this.data = products;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            OverviewHolder holder = null;
           
            // A new row is inflated only when there is no recycled view; a recycled row brings its
            // holder through getTag.
            if(row == null) {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(R.layout.fifa_overview_row, parent, false);
                holder = new OverviewHolder();
                holder.leftImageView = (ImageView)row.findViewById(R.id.imageView1);
                holder.rightImageView = (ImageView)row.findViewById(R.id.imageView2);
                holder.score = (TextView)row.findViewById(R.id.score);
                holder.time = (TextView)row.findViewById(R.id.time);
                holder.textLeft = (TextView)row.findViewById(R.id.textView1);
                holder.textRight = (TextView)row.findViewById(R.id.textView2);
     
                row.setTag(holder);
            } else {
                holder = (OverviewHolder)row.getTag();
            }
            
            OverviewRow item = data.get(position);
            // All four texts are set on every call, so a recycled row never keeps the previous
            // event's text; the null side shows as empty.
            holder.score.setText(item.score);
            holder.time.setText(item.time);
            holder.textLeft.setText(item.textLeft);
            holder.textRight.setText(item.textRight);
            // The side whose icon field is non-null gets the image. onSuccess always fills exactly
            // one side, using optString, which returns a string even when "icon" is absent.
            if (item.leftImage != null) {
            	drawableManager.fetchDrawableOnThread(item.leftImage, holder.leftImageView);
            	// Hides the opposite image so a recycled row does not keep the other side's old
            	// icon visible.
            	holder.rightImageView.setVisibility(View.INVISIBLE);
            	holder.leftImageView.setVisibility(View.VISIBLE);
            } else if (item.rightImage != null) {
            	drawableManager.fetchDrawableOnThread(item.rightImage, holder.rightImageView);
            	holder.leftImageView.setVisibility(View.INVISIBLE);
            	holder.rightImageView.setVisibility(View.VISIBLE);
            }
            
            return row;     
        }
        
        class OverviewHolder {
            ImageView leftImageView;
            ImageView rightImageView;
            TextView score;
            TextView time;
            TextView textLeft;
            TextView textRight;
        }
    }
	
	/**
	 * Holds one key event as parsed in onSuccess; only the left pair (leftImage, textLeft) or the
	 * right pair (rightImage, textRight) is filled.
	 */
	public class OverviewRow {
		public String leftImage;
		public String rightImage;
		public String time;
		public String score;
		public String textLeft;
		public String textRight;
		public String id;
	}
}
