/*
 * Collects a car model, the last six VIN characters and a year, checks them locally, then posts
 * them together with the stored profile's email to a server. Only when the request succeeds is the
 * car inserted into the local database and a confirmation dialog shown. Labels, toasts and the
 * dialog pick Romanian or Russian from the "lang" preference, which defaults to Romanian. The
 * datasource is opened in onCreate and onResume and closed in onPause, and the success callback
 * reopens it because it can arrive after a pause.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Random;

public class SSettingsAddAutomobileActivity extends SherlockActivity {
	private DatabaseDataSource datasource;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ssetingsaddautomobileactivity);
		
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);  //layout which contains your button.
		 
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		//actionbarsherlock
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		
		TextView title = (TextView) customNav.findViewById(R.id.title);
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			title.setText("ADAUGĂ AUTOMOBILUL");
		else
			title.setText("ДОБАВИТЬ АВТОМОБИЛЬ");
		
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	finish();
		    }
		});
		
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		datasource = new DatabaseDataSource(this);
		datasource.open();
		
		// Declared final so the click listener and the network callback can read them.
		final EditText name = (EditText) findViewById(R.id.name);
		final EditText vin = (EditText) findViewById(R.id.vin);
		final EditText year = (EditText) findViewById(R.id.year);
		
		TextView name_label = (TextView) findViewById(R.id.nameLabel);
		TextView vin_label = (TextView) findViewById(R.id.vinLabel);
		TextView year_label = (TextView) findViewById(R.id.yearLabel);
		
		
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			name_label.setText("Model automobilului");
		else
			name_label.setText("Модель автомобиля");
		
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			vin_label.setText("Ultimele 6 cifre a VIN codului");
		else
			vin_label.setText("Последние 6 цифр VIN кода");
		
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			year_label.setText("An de lansare");
		else
			year_label.setText("Год выпуска");
		

		// Read once at creation; its email is sent with every add made from this screen.
		final Account user = datasource.getProfile();
		
		Button add = (Button) findViewById(R.id.button1);
		
		if(this.getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
			add.setText("Adaugă");
		else
			add.setText("Добавить");
		
		add.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Checks run in order, and the first failure shows a toast and stops: model at
		    	// least 3 characters, VIN at least 6, year exactly 4 digits. For example,
		    	// "Accent", "123456", "20a5" passes the first two and fails on the year.
		    	if(name.getText().toString().length() < 3) {
		    		Toast toast;
		    		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
						toast = Toast.makeText(getApplicationContext(), "Modelul automobilului incorect", Toast.LENGTH_SHORT);
					else
						toast = Toast.makeText(getApplicationContext(), "Не верная модель автомобиля.", Toast.LENGTH_SHORT);  
		    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
					toast.show();
		    	}
		    	else if(vin.getText().toString().length() < 6) {
		    		Toast toast;
		    		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
						toast = Toast.makeText(getApplicationContext(), "VIN codul este incorect", Toast.LENGTH_SHORT);
					else
						toast = Toast.makeText(getApplicationContext(), "Не верный VIN номер.", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
					toast.show();
		    	}
		    	else if((year.getText().toString().length() != 4) || (!year.getText().toString().matches("\\d+"))) {
		    		// Prints the pattern result to standard output.
		    		System.out.println(year.getText().toString().matches("\\d+"));
		    		Toast toast;
		    		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
						toast = Toast.makeText(getApplicationContext(), "Incorect an fabricație", Toast.LENGTH_SHORT);
					else
						toast = Toast.makeText(getApplicationContext(), "Не верный год выпуска.", Toast.LENGTH_SHORT);
		    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
					toast.show();
		    	}
		    	else {
		    		AsyncHttpClient client;
					RequestParams params;
					
					// The request runs asynchronously, so the handler below runs later, when the
					// response arrives.
					client = new AsyncHttpClient();
					params = new RequestParams();
					
					params.put("mail", user.email);
					params.put("auto", name.getText().toString());
					params.put("vin", vin.getText().toString());
					params.put("year", year.getText().toString());
					
					// Only the success callback is overridden; the response body is not inspected,
					// so any successful reply leads to the local insert.
					client.post("https://autodealer.example/mobileapplication/mycar.php", params, new AsyncHttpResponseHandler() {
					    @Override
					    public void onSuccess(String response) {
					    	// Reopened because onPause may have closed the datasource while the
					    	// request was in flight.
					    	datasource.open();
					    	// Random().nextInt(10000) + 1 gives an id from 1 to 10000. The fields
					    	// are read again at callback time, so text edited after the tap is
					    	// what gets stored locally.
					    	datasource.insertUserCar(new Random().nextInt(10000) + 1, name.getText().toString(), vin.getText().toString(), "", year.getText().toString());
					    	
					    	
					    	AlertDialog.Builder builder = new AlertDialog.Builder(SSettingsAddAutomobileActivity.this);
				    		if(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) == true)
								builder.setMessage("Automobilul a fost adăugat cu succes");
							else
								builder.setMessage("Автомобиль был успешно добавлен");
				    		
				    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                	// Only the dialog closes; the fields keep their text and the
				                	// activity stays open.
				                	dialog.dismiss();
				                }
				            });
				    		
				            builder.show();
					    }	
					});
		    	}
		    }
		});
	}
	
	protected void onPause() {
		super.onPause();
		// Paired with the open in onResume.
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	protected void onResume() {
		super.onResume();
		datasource.open();
	}
}
