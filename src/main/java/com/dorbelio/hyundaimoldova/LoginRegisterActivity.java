/*
 * Lets a user sign in to or register for the car club account, and keeps a local copy of the
 * profile and the user's cars through DatabaseDataSource. On start, if a profile is already
 * stored, its e-mail and stored password are sent to the server and the reply is checked; a good
 * reply refreshes the local profile and car list and closes the activity, and a failed one deletes
 * the stored profile. Otherwise the login and register buttons open dialogs that check their
 * fields first, then call the server with AsyncHttpClient and handle the reply in callbacks. Those
 * callbacks share the datasource, the two buttons and the register input fields with onCreate.
 * Every visible label picks one of two texts from the boolean "lang" preference, which defaults to
 * true.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for signing in and registering. The database connection follows the lifecycle: it is
 * opened in onCreate and onResume and closed in onPause.
 */
public class LoginRegisterActivity extends SherlockActivity{

	/**
	 * Register dialog inputs, reassigned each time the register dialog is built; the validation
	 * handler and the upload callback read them after the dialog opens, so they must stay fields
	 * rather than locals.
	 */
	public EditText autoInput, emailInput, passwordInput, vinInput, nameInput, phoneInput, yearInput;
	/**
	 * Set to empty in onCreate and sent unchanged in both the registration request and the local
	 * account row; the short-password check only rejects input while this is empty.
	 */
	public String birthday;
	/**
	 * Local store for the single profile and its cars; it must be open before any getProfile,
	 * insert or delete call.
	 */
	private DatabaseDataSource datasource;
	int previousSelectedView;
	

	
	/**
	 * Returns the MD5 digest of the string's bytes as lowercase hex, two characters per byte, so
	 * the result is always 32 characters long; it returns an empty string only if the MD5
	 * algorithm is unavailable.
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        // getBytes without an argument encodes with the platform default charset.
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            // Masking with 0xFF turns a negative byte into 0..255, so byte -1 gives "ff"
	            // instead of the sign-extended "ffffffff".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            // Pads single-digit values, so byte 0x0A gives "a" and becomes "0a", which keeps
	            // every byte at two characters.
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	 
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // Reached only when MessageDigest.getInstance throws.
	    return "";
	}
	
	/**
	 * Sets up the custom action bar and localized labels, opens the database, revalidates a stored
	 * profile if one exists, and attaches the login and register dialog handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginregisteractivitylayout);
		// One inflated view is given to both the native and the Sherlock action bar below, so its
		// back control and title serve both.
		View actionBarLayout = LayoutInflater.from(LoginRegisterActivity.this).inflate(R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(
				actionBarLayout,
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		
		getSupportActionBar().setCustomView(actionBarLayout,new com.actionbarsherlock.app.ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		
		
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");

		TextView nav_text = (TextView) actionBarLayout.findViewById(R.id.title);
		// Label for the back control; the first text is chosen when "lang" is true or unset.
		nav_text.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Înapoi" : "Назад");
		LinearLayout back_button = (LinearLayout) actionBarLayout.findViewById(R.id.back);
		
		// The back control just closes this screen; onPause then plays the exit animation.
		back_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		    // Tiles the nav bar bitmap horizontally with mirroring so it fills the bar's width.
		    BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.nav_bar));
		    bg.setTileModeX(Shader.TileMode.MIRROR);
		    getActionBar().setBackgroundDrawable(bg);

		    // Entry animation; onPause sets the matching exit pair.
		    this.overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		    
			// Opened here, before getProfile is called further down in this method.
			datasource = new DatabaseDataSource(this);
			datasource.open();
			
			birthday = "";
			
			
			// Replaces the thread policy with one that permits every operation on this thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			// Declared final because the asynchronous callbacks below enable and disable them.
			final Button logInbutton = (Button) findViewById(R.id.clubButtonLogin);
			final Button registerButton = (Button) findViewById(R.id.clubButtonRegister);
			
			logInbutton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare" : "Вход");
			registerButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Registrare" : "Регистрация");
					
			//User already signed in
			if (datasource.getProfile() != null){
		
				/*
				 * Assign appropriate status to buttons
				 */
				
				logInbutton.setEnabled(false);
				// Both buttons stay disabled while the stored credentials are rechecked; only the
				// rejection branches turn them back on.
				registerButton.setEnabled(false);

				// The stored password is sent exactly as it was saved, without hashing it again.
				final Account user = datasource.getProfile();
				
				
				/*
				 * Verify credentials on server
				 */
				
				
													AsyncHttpClient client = new AsyncHttpClient();
													// The server's reply body is classified by
													// case-insensitive substring searches rather than by
													// status code.
													client.get("https://carclub.example/mobileapplication/client.php?mail="+Uri.encode(user.email)+"&password="+user.password, null, new AsyncHttpResponseHandler() {
													    @Override
													    public void onSuccess(String html) {
													    	// The account counts as found unless the body
													    	// contains either "User not found" or "Invalid
													    	// e-mail"; Pattern.quote makes the text match
													    	// literally.
													    	if ((!Pattern.compile(Pattern.quote("User not found"), Pattern.CASE_INSENSITIVE).matcher(html).find()) &&
													    		(!Pattern.compile(Pattern.quote("Invalid e-mail"), Pattern.CASE_INSENSITIVE).matcher(html).find())
													    			)
													    	{
													    		//User has been found
													    		
													    		//Check if the password is right
													    		
													    		if (Pattern.compile(Pattern.quote("Invalid password"), Pattern.CASE_INSENSITIVE).matcher(html).find()){
													    			// A rejected password removes the stored profile and
													    			// re-enables both buttons so the user can sign in
													    			// again.
													    			Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorecta" : "Не верный пароль" , Toast.LENGTH_SHORT);
													    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
													    			result.show();
													    			datasource.deleteAccount(user);
													    			
													    			logInbutton.setEnabled(true);
													    			registerButton.setEnabled(true);
													    		}
													    		else{
													    			// If the body is not valid JSON, the handler returns
													    			// here without touching the database or closing the
													    			// screen.
													    			JSONObject jObject = null;
	
																	try {
																		jObject = new JSONObject(html);
																	} catch (JSONException e) {
																		e.printStackTrace();
																		return;
																	}
																	
																	// Any existing profile is deleted before the insert,
																	// so at most one profile row is kept by this flow.
																	Account account = datasource.getProfile();
																	
																	if(account!=null) datasource.deleteAccount(account);
		
																	// optString gives "" and optInt gives 0 for any key
																	// missing from the reply.
																	datasource.insertAccount(jObject.optString("name"), 
																								jObject.optString("mail"), 
																								jObject.optString("phone"), 
																								jObject.optString("birthday"), 
																								jObject.optString("password"), 
																								jObject.optString("auto"), 
																								jObject.optString("vin"), 
																								jObject.optInt("active"),
																								jObject.optInt("banned"),
																								jObject.optInt("in_club"),
																								jObject.optInt("blocked"),
																									jObject.optString("image"));
																	// The local car list is replaced only when the reply
																	// has a "cars" object inside "hundays"; otherwise
																	// the stored cars are left alone.
																	if ((jObject.optJSONObject("hundays")!=null)&&(jObject.optJSONObject("hundays").optJSONObject("cars")!=null)){
																		JSONObject cars = jObject.optJSONObject("hundays").optJSONObject("cars");
			
			
																		// Clearing first makes the table match the server's
																		// list exactly after the loop.
																		datasource.deleteAllUsersCar();
	
																		// Each car entry is keyed by its id; keys that are
																		// not whole numbers, optionally negative, are
																		// skipped.
																		for(Iterator iter = cars.keys(); iter.hasNext();) {
																				String key = (String)iter.next();
																				if (key.matches("-?\\d+")){ //is the key an integer?
																					try {
																						JSONObject value = cars.getJSONObject(key);
		
																							// Missing car fields come back as empty strings.
																							String name = value.optString("hundai");
																							String vin = value.optString("vin");
																							String year = value.optString("year");
			
			
																							// Gap in milliseconds between the chosen service
																							// date and now; starting at the maximum lets the
																							// first future candidate win the comparison.
																							float smallestDistance = Float.MAX_VALUE;
																							Date date = null;
																							// "to" is an array of records with a "date" field in
																							// yyyy-MM-dd format; without it the car is stored
																							// with no next date.
																							if (value.optJSONArray("to")!=null){
																								JSONArray array = value.optJSONArray("to");
																								Date curDate = new Date();								
																								
		
																								// Picks the date to show as next: the first parsed
																								// entry is taken unconditionally, and a later entry
																								// replaces it only if it is strictly after now and
																								// closer to now than the current choice. With now at
																								// day 10 and entries at days 5, 20, 12: day 5 is
																								// taken first (gap 5), day 20 is skipped because its
																								// gap of 10 is not smaller, and day 12 replaces it
																								// (gap 2).
																								for (int i =0; i< array.length(); i++){
																									JSONObject ob = array.getJSONObject(i);
		
																									String tmpDate = ob.optString("date");
																									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd" ,Locale.US);
																									try {
																										Date t = format.parse(tmpDate);
		
		
																										// Date.compareTo returns 1 only when t is after
																										// curDate.
																										if ((date==null)||((t.compareTo(curDate)==1)&&(Math.abs(t.getTime()-curDate.getTime())<smallestDistance))){
																											
																											smallestDistance = Math.abs(t.getTime()-curDate.getTime()); 
																											date = t;
																										}
		
																									} catch (ParseException e) {
																										// An unparsable entry is logged and skipped.
																										e.printStackTrace();
																									}
																								}
		
																							}
																							
		
																							// Stays empty when no entry parsed; otherwise it
																							// holds the chosen date as dd/MM/yyyy.
																							String next_to = "";
		
																								
																								
																							if (date!=null)
																							{
																								SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		
																								next_to+=sdf.format(date);
																							}
		
		
																							// Debug output to standard out.
																							System.out.println(key+" | "+name+" | "+vin+" | "+next_to);
		
		
		
																							// The JSON key becomes the car's id in the local
																							// table.
																							datasource.insertUserCar(Integer.valueOf(key), name, vin, next_to, year);
																					} catch (JSONException e) {}
																				}
																			}
																	}
													    			
													    			// A successful revalidation closes the screen.
													    			finish();
													    		}
													    	}
													    	else{
													    		//User was not found
													    		
													    		Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nu exista asa user" : "Такой пользователь не найден." , Toast.LENGTH_SHORT);
												    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
												    			result.show();
												    			datasource.deleteAccount(user);
												    			logInbutton.setEnabled(true);
												    			registerButton.setEnabled(true);
													    	}
													    }
													});
				
				

			
			}
			
			// Builds a login dialog each time it is clicked, holding e-mail and password fields
			// plus password-recovery and external sign-in buttons.
			logInbutton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					LayoutInflater factory = LayoutInflater.from(LoginRegisterActivity.this);
					final EditText loginEmailInput, loginPasswordInput;
					
					/*
					 * login_dialog has two fields, one for email, one for password
					 */
					
					final View textEntryView = factory.inflate(R.layout.login_dialog, null);
					
					// Final locals so the positive-button handler below can read them.
					loginEmailInput = (EditText) textEntryView.findViewById(R.id.loginEmailEditText);
					loginPasswordInput = (EditText) textEntryView.findViewById(R.id.loginPasswordEditText);
					
					// The listener passed to setPositiveButton is replaced once the dialog is
					// shown. The replacement View listener does not dismiss the dialog, so invalid
					// input keeps it open.
					AlertDialog.Builder alert = new AlertDialog.Builder(LoginRegisterActivity.this);
					alert.setCancelable(false)
						.setView(textEntryView)
						.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare" : "Войти", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							    // Only logs; this handler is overridden below.
							    System.out.println("email: "+loginEmailInput.getText().toString());
							    
							}
						})
						.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							    // Anything no needed.
							}
						});
					
					// The dialog must be shown before getButton, because its buttons are only
					// created when it is shown.
					final AlertDialog alertDialog = alert.create();
					alertDialog.show();
					
					
					 
					
					// Checks the e-mail format, then a minimum password length of 5, and sends the
					// request only when both pass; each failure shows a toast and leaves the
					// dialog open.
					alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//Here we check if any value is wrong
							
							//Check email validity
							
							if (!isEmailValid(loginEmailInput.getText().toString())){
								// The e-mail fails the isEmailValid pattern.
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Incorect email" : "Не верный Email адрес." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else if(loginPasswordInput.getText().toString().length()<5){
								// Passwords shorter than 5 characters are rejected before any
								// request is made.
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorecta" : "Не верный пароль." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}else{
									
								// The typed password is sent as its MD5 hex, the same form that is
								// stored locally after registration.
								AsyncHttpClient client = new AsyncHttpClient();
								client.get("https://carclub.example/mobileapplication/client.php?mail="+Uri.encode(loginEmailInput.getText().toString())+"&password="+md5(loginPasswordInput.getText().toString()), null, new AsyncHttpResponseHandler() {
								    @Override
								    public void onSuccess(String html) {
								    	
								    	if ((!Pattern.compile(Pattern.quote("User not found"), Pattern.CASE_INSENSITIVE).matcher(html).find()) &&
								    		(!Pattern.compile(Pattern.quote("Invalid e-mail"), Pattern.CASE_INSENSITIVE).matcher(html).find())
								    			)
								    	{
								    		//User has been found
								    		
								    		//Check if the password is right
								    		
								    		if (Pattern.compile(Pattern.quote("Invalid password"), Pattern.CASE_INSENSITIVE).matcher(html).find()){
								    			// Wrong password: toast only; the dialog stays open
								    			// for another try.
								    			Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorecta" : "Не верный пароль" , Toast.LENGTH_SHORT);
								    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
								    			result.show();
								    		}
								    		else{
												
												// Accepted: the dialog is closed and both buttons
												// are disabled before parsing, so a second sign-in
												// cannot start.
												alertDialog.dismiss();
												
												logInbutton.setEnabled(false);
												registerButton.setEnabled(false);
												
								    			JSONObject jObject = null;

												// On unparsable JSON both buttons are re-enabled,
												// because the dialog is already gone.
												try {
													jObject = new JSONObject(html);
												} catch (JSONException e) {
													logInbutton.setEnabled(true);
													registerButton.setEnabled(true);
													return;
												}
												
												/*
												 * Now we add the information in the database
												 */
												
												Account account = datasource.getProfile();
												// Keeps a single profile: the old row is deleted
												// before the new one is inserted.
												if(account!=null) datasource.deleteAccount(account);
												
												
												/*
												 * Add new information
												 */
												
												datasource.insertAccount(jObject.optString("name"), 
														jObject.optString("mail"), 
														jObject.optString("phone"), 
														jObject.optString("birthday"), 
														jObject.optString("password"), 
														jObject.optString("auto"), 
														jObject.optString("vin"), 
															jObject.optInt("active"),
															jObject.optInt("banned"),
															jObject.optInt("in_club"),
															jObject.optInt("blocked"),
																jObject.optString("image"));
												
												
												// Same car-list replacement as the startup check,
												// with two differences: year is read with getString,
												// and a date that fails to parse leaves t null and
												// is skipped by the null test.
												if ((jObject.optJSONObject("hundays")!=null)&&(jObject.optJSONObject("hundays").optJSONObject("cars")!=null)){
													JSONObject cars = jObject.optJSONObject("hundays").optJSONObject("cars");
													
													datasource.deleteAllUsersCar();

													for(Iterator iter = cars.keys(); iter.hasNext();) {
															String key = (String)iter.next();
															if (key.matches("-?\\d+")){ //is the key an integer?
																try {
																	JSONObject value = cars.getJSONObject(key);

																		String name = value.optString("hundai");
																		String vin = value.optString("vin");
																		// getString throws when "year" is missing, so the
																		// catch below skips that car entirely.
																		String year = value.getString("year");

																		float smallestDistance = Float.MAX_VALUE;
																		Date date = null;
																		if (value.optJSONArray("to")!=null){
																			JSONArray array = value.optJSONArray("to");
																			Date curDate = new Date();								
																
																			for (int i =0; i< array.length(); i++){
																				JSONObject ob = array.getJSONObject(i);

																				String tmpDate = ob.optString("date");
																				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd" ,Locale.US);
																				// Stays null when parsing fails, which the condition
																				// below relies on.
																				Date t = null;
																				try {
																					t = format.parse(tmpDate);
																				} catch (ParseException e) {
																					e.printStackTrace();
																				}


																				// The same next-date choice as in the startup check:
																				// the first parsed entry is taken, and a later entry
																				// replaces it only if it is after now and closer to
																				// now.
																				if ((t!=null)&&((date==null)||((t.compareTo(curDate)==1)&&(Math.abs(t.getTime()-curDate.getTime())<smallestDistance)))){
																					smallestDistance = Math.abs(t.getTime()-curDate.getTime());
																					date = t;
																				}

																			}

																		}


																		// Empty when no usable date was found; otherwise
																		// dd/MM/yyyy.
																		String next_to = "";


																		if (date!=null)
																		{
																			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
																			next_to+=sdf.format(date);
																		}


																		// Debug output to standard out.
																		System.out.println(key+" | "+name+" | "+vin+" | "+next_to);



																		// Car id comes from the JSON key, which was checked
																		// to be an integer string.
																		datasource.insertUserCar(Integer.valueOf(key), name, vin, next_to, year);
																} catch (JSONException e) {}
															}
														}
												}
								    			
												// Closes the screen after the profile and cars are
												// stored.
												finish();
								    		}
								    		
								    	}
								    	else{
								    		//User was not found
								    		
								    		Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nu exista asa user" : "Такой пользователь не найден." , Toast.LENGTH_SHORT);
							    			// Shown when the reply contains "User not found" or
							    			// "Invalid e-mail"; the dialog stays open.
							    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							    			result.show();
								    	}
								    }
								});
								
								
							}
						}
					    
					});
					// The recovery button only prints a line to standard out.
					Button recover_password = (Button) textEntryView.findViewById(R.id.remindPassword);
					
					recover_password.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Recupera parola" : "Восстановить пароль");
					
					recover_password.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							System.out.println("Восстановить пароль");
							
						}
					});
					
					
					/*
					 * Facebook login button
					 */
					
					Button facebooklogin = (Button) textEntryView.findViewById(R.id.loginThroughFacebook);
					// The external sign-in button gets a label and a listener that does nothing.
					facebooklogin.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare prin Facebook" : "Войти через Facebook");
					facebooklogin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							
						}
					});
					
					
				}
			});
			
			
			// Builds the register dialog, binds its fields to the activity fields, and sends the
			// registration once all checks pass.
			registerButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					LayoutInflater factory = LayoutInflater.from(LoginRegisterActivity.this);
					
					final View textEntryView = factory.inflate(R.layout.register_dialog, null);
					
					// Overwrites the fields from any earlier dialog, so the callbacks always read
					// the fields of the most recently opened dialog.
					emailInput = (EditText) textEntryView.findViewById(R.id.clubRegisterEmailEditText);
					passwordInput = (EditText) textEntryView.findViewById(R.id.clubRegisterPasswordEditText);
					passwordInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola" : "Пароль");
					vinInput = (EditText) textEntryView.findViewById(R.id.clubRegisterVINEditText);
					vinInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Ultemele 6 cifre a VIN codului" : "Последние 6 цифр VIN кода");
					nameInput = (EditText) textEntryView.findViewById(R.id.clubRegisterNameEditText);
					nameInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nume si prenume" : "ФИО");
					phoneInput = (EditText) textEntryView.findViewById(R.id.clubRegisterPhoneEditText);
					phoneInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Telefon" : "Телефон");		
					autoInput = (EditText) textEntryView.findViewById(R.id.clubRegisterAutoEditText);
					autoInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Automobilul dvs." : "Ваш автомобиль");					
					yearInput = (EditText) textEntryView.findViewById(R.id.clubRegisterYearEditText);
					yearInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "An de lansare" : "Год выпуска");					

					// Final so the dialog can be created after the button setup below.
					final AlertDialog.Builder alert = new AlertDialog.Builder(LoginRegisterActivity.this);

					
					
					// The external registration button has a listener that does nothing.
					Button facebookRegisterButton = (Button) textEntryView.findViewById(R.id.clubRegisterThroughFacebook);
					facebookRegisterButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Registratie prin Facebook" : "Регистрация через Facebook");
					
					facebookRegisterButton.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							
						}
						
					});
					

					// As with login, the positive listener set here is replaced after show, so
					// validation failures do not close the dialog.
					alert.setCancelable(false)
						.setView(textEntryView)
						.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Registrare" : "Зарегистрироваться", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							} 
						})
						.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							    // Anything no needed.
							}
						});
					
					
					// Shown before getButton, which only returns the button after the dialog has
					// been shown.
					final AlertDialog registerDialog = alert.create();
					registerDialog.show();

					// Runs the checks in order and reports only the first failure: e-mail,
					// password, VIN, name, phone, car model, year.
					registerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//Here we check if any value is wrong
							
							//Check email validity
							
							if (!isEmailValid(emailInput.getText().toString())){
								// The e-mail fails the isEmailValid pattern.
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Email incorect" : "Не верный Email адрес." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else if((passwordInput.getText().toString().length()<5)&&(birthday.equalsIgnoreCase(""))){
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorecta" : "Не верный пароль." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else if(vinInput.getText().toString().length()<6){
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "VIN codul incorect" : "Не верный VIN номер." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else if(nameInput.getText().toString().split(" ").length<2){
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nume si prenume incorecte" : "Не верные ФИО." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else if((phoneInput.getText().toString().length()<6)&&(phoneInput.getText().toString().matches("[0-9+]+") ) ){
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Telefonul incorect" : "Не верный телефон." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else if(autoInput.getText().toString().length()<3){
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Model automobilului incorect" : "Не верная модель автомобиля." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else if((yearInput.getText().toString().length()!=4)&&(yearInput.getText().toString().matches("[0-9+]"))){
								Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Incorect an de lansare" : "Не верный год выпуска." , Toast.LENGTH_SHORT);
				    			result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				    			result.show();
							}
							else{
								//All values are ok
								//Send data to register

								RequestParams params = new RequestParams();
								
								/*
								 * Each value will be added to the post
								 */
								
								
								params.put("mail", emailInput.getText().toString());
								params.put("name", nameInput.getText().toString());
								params.put("birthday", birthday);
								params.put("phone", phoneInput.getText().toString());
								params.put("vin", vinInput.getText().toString());
								// The password is sent as its MD5 hex; the local account row
								// stores the same value.
								params.put("password", md5(passwordInput.getText().toString()));
								params.put("auto", autoInput.getText().toString());
								params.put("year", yearInput.getText().toString());
								
								
								
								
								AsyncHttpClient client = new AsyncHttpClient();
								// The server signals success with a body of exactly "1", compared
								// ignoring case.
								client.post("https://carclub.example/mobileapplication/receiveclient.php", params, new AsyncHttpResponseHandler() {
									
									
								    @Override
								    public void onSuccess(String html) {
								    	// Any other reply shows a generic error and leaves the
								    	// register dialog open with its input.
								    	if (!html.equalsIgnoreCase("1")){
								    		Toast result = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Eroare necunoscuta" : "Неизвестная ошибка" , Toast.LENGTH_SHORT);
								    		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
								    		result.show();
								    		return;
								    	}
										// Both buttons are disabled once the server accepts, so
										// the flow cannot run twice.
										logInbutton.setEnabled(false);
										registerButton.setEnabled(false);

										// Stores the new account with active set to 1, the other
										// three flags set to 0, and no image.
										datasource.insertAccount(nameInput.getText().toString(), emailInput.getText().toString(), phoneInput.getText().toString(), birthday, md5(passwordInput.getText().toString()), autoInput.getText().toString(), vinInput.getText().toString(),1,0,0,0,null);
										// No car id comes back from the server, so a random
										// non-negative int is used as the local id.
										datasource.insertUserCar(new Random().nextInt(Integer.MAX_VALUE),autoInput.getText().toString(), vinInput.getText().toString(), "", yearInput.getText().toString());
										
										// The register dialog is dismissed only after the local
										// rows are written.
										registerDialog.dismiss();
										
										//Invite the user to join a club
										new AlertDialog.Builder(LoginRegisterActivity.this)
										    .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Invitatie" : "Приглашение")
										    .setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare" : "Хотите стать клубовцем Hyundai")
										    .setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Da" : "Да", new DialogInterface.OnClickListener() {
										
										
										    // Agreeing sends a club join request for the
										    // registered e-mail. A reply of "1" or "2" shows a
										    // result dialog whose OK closes the screen; any other
										    // reply shows nothing and the screen stays open.
										    public void onClick(DialogInterface dialog, int which) { 
										    	dialog.dismiss();
										    	
										    	AsyncHttpClient client = new AsyncHttpClient();
												client.get("https://www.carclub.example/mobileapplication/clubreceiver.php?mail="+Uri.encode(emailInput.getText().toString()), new AsyncHttpResponseHandler() {
												    @Override
												    public void onSuccess(String html) {
												    	
												    	//Response values:
												    	//1 - s-a cerut apartenenta
												    	//2 - a cerut, dar era in process
												    	
												    		if (html.equalsIgnoreCase("1")){
												    			
												    			// Reply "1": the request was sent.
												    			new AlertDialog.Builder(LoginRegisterActivity.this)
																    .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Resultatul" : "Резльтат")
																    .setMessage("Ваш запрос был отправлен администратору Hyundai")
																    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
																
																
																    public void onClick(DialogInterface dialog, int which) { 
																    	finish();
																    	
																    }
																    })
																    .show();
												    			
												    		}
												    		else if (html.equalsIgnoreCase("2")){
												    			
												    			// Reply "2": a request was already pending.
												    			new AlertDialog.Builder(LoginRegisterActivity.this)
															    .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Resultatul" : "Резльтат")
															    .setMessage("Вы уже отправляли запрос на вступление в клуб. Пожалуйста, дождитесь решения администратора Hyundai")
															    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
															
															
															    public void onClick(DialogInterface dialog, int which) { 
															    	finish();
															    	
															    }
															    })
															    .show();
												    			
												    		}
												    	
												    }
												});
										        
										        
										    }
										     })
										    .setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
												
												
										    // Declining closes the screen; the account and car are
										    // already stored.
										    public void onClick(DialogInterface dialog, int which) { 
										    	finish();
										    	
										    }
										     })
										     .show();

										
								    }
								});

							}
						}
					});
					
				}
			});
			

	}
	
	/**
	 * Closes whatever activity is passed in; it must not be null.
	 */
	public static void closeActivity(SherlockActivity activity) {
		activity.finish();
	}
	
	
	
    public static boolean isEmailValid ( String email ) {
        boolean isValid = false;
     
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
     
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
     
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
	
	
	/**
	 * Closes the database while the screen is paused and plays the exit animation; onResume
	 * reopens it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
		this.overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	/**
	 * Reopens the database closed in onPause so callbacks that arrive after returning can use it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}
	

	/**
	 * A home item press closes the screen; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			finish();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
