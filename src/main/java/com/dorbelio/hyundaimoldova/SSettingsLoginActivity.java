/*
 * Signs a user in and saves their profile and cars on the device, with two ways in. The login
 * button checks the email and password, then sends the email and the password's MD5 hex in a GET
 * query. The social button starts the uLogin activity, and its result sends the returned email
 * with the digest of an empty password. Both replies go through the same steps: error phrases show
 * a toast, and a JSON body replaces the saved account and car list, posts service reminders and
 * closes the screen. The datasource is opened in onCreate and again in onResume, closed in
 * onPause, and used by the HTTP callbacks once a reply arrives. A third button opens a dialog that
 * posts an email address for a password reset.
 */
package com.dorbelio.hyundaimoldova;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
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
import com.ulogin.sdk.UloginAuthActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SSettingsLoginActivity extends SherlockActivity {

	/**
	 * Shared by both login reply handlers, which run after the request returns, so it must be open
	 * at that point for the account and car writes to work.
	 */
	private DatabaseDataSource datasource;
	/**
	 * Passed to startActivityForResult in showLogin and checked in onActivityResult; any other
	 * request code is ignored there.
	 */
	public final int REQUEST_ULOGIN = 1075;
	
	/**
	 * Hashes the string's bytes in the platform default charset and writes each digest byte as two
	 * lowercase hex digits, so the result is 32 characters long. Returns "" if the MD5 algorithm
	 * is not available. Both login paths send this value instead of the plain password.
	 */
	public static final String md5(final String s) {
	    try {
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking with 0xFF turns the signed byte into 0..255; without it a byte of -1
	            // would give "ffffffff" instead of "ff".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            // Pads one-digit values, so byte 0x0A gives "a" and is stored as "0a"; this keeps
	            // every byte at two characters.
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	public static boolean isEmailValid(String email)
	{
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches())
	    {
	        isValid = true;
	    }
	    return isValid;
	}
	
	/**
	 * Builds the custom action bar, sets the texts for the chosen language, opens the datasource
	 * and wires the back, login, password-reset and social buttons.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssetingsloginactivity);
        
        // The same inflated view is set as the custom view on both the platform action bar and the
        // Sherlock one, and the title and back button below are found inside it.
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customNav = inflator.inflate(R.layout.actionbar_custom_view_home, null);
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
        
        
    	TextView title = (TextView)customNav.findViewById(R.id.title);
    	// The "lang" preference defaults to true; true picks the first (Romanian) text and false
    	// the Russian one. Every label, toast and dialog text in this class uses the same switch.
    	title.setText(
    			getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
    					"INTRARE":
    						"ВХОД"
    					);
        
        LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
             }
        });
        
        
        // The nav_bar image is mirrored horizontally as it tiles, and is set only on the platform
        // action bar.
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.nav_bar);
		BitmapDrawable background = new BitmapDrawable(backgroundBitmap);
		background.setTileModeX(android.graphics.Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		
		 overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		 
		// Lifts all StrictMode thread-policy checks for this thread, so disk or network work done
		// on it is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

        // Opened here so the handlers set up below can read and write profile and car rows.
        datasource = new DatabaseDataSource(this);
        datasource.open();
		
        Button loginButton = (Button)findViewById(R.id.login);
        final EditText email = (EditText)findViewById(R.id.loginEmailEditText);
        final EditText password = (EditText)findViewById(R.id.loginPasswordEditText);
        TextView passwordLabel = (TextView)findViewById(R.id.passwordTextView);
        
        passwordLabel.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
				"Parola" :
					"Пароль"
					);
        
        loginButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
				"Intră" :
					"Войти"
					);
        
        // Checks run in order, email first and then password; each failure shows a centred toast
        // and returns before any request is sent.
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(!isEmailValid(email.getText().toString()))
            	{
            		Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
    					"Email incorect" : 
    						"Не верный Email адрес.", Toast.LENGTH_SHORT);
            		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            		toast.show();
            		return;
            	}
            	
            	// Needs at least 5 characters: "1234" is rejected, "12345" passes. Only the length
            	// is checked here; the server decides whether the password is correct.
            	if(password.getText().toString().length() < 5)
            	{
            		Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
        					"Parola incorectă" :
        						"Не верный пароль.", Toast.LENGTH_SHORT);
            		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            		toast.show();
            		return;
            	}
            	
            	// A new client is made on each tap. The email is URL-encoded and the password is
            	// sent as its MD5 hex in the query string, with no separate request params (null).
            	AsyncHttpClient client = new AsyncHttpClient();
				
            	client.get("https://dealer.example/mobileapplication/client.php?mail="+Uri.encode(email.getText().toString())+"&password="+md5(password.getText().toString()), null, new AsyncHttpResponseHandler() {
	
					@Override
				    public void onSuccess(String response) 
					{
						System.out.println("Log in response: " + response);
						// The first character of the reply is dropped before any check. Each
						// phrase is listed both whole and without its first letter, so a bare
						// reply "user not found" (s = "ser not found") and one with a single
						// leading character before it (s = "user not found") are both caught.
						String s = response.substring(1);
						if(s.trim().equalsIgnoreCase("user not found") ||
								s.trim().equalsIgnoreCase("invalid e-mail") ||
								s.trim().equalsIgnoreCase("ser not found") ||
								s.trim().equalsIgnoreCase("nvalid e-mail"))
						{
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
		    						"Nu există așa user. Incercati sa recuperayi parola" :
		    							"Такой пользователь не найден. Попоробуйте восстановить пароль", Toast.LENGTH_SHORT);
		            		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		            		toast.show();
							return;
						}
						else if(s.trim().equalsIgnoreCase("invalid password") ||
								s.trim().equalsIgnoreCase("nvalid password"))
						{
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? 
	    							"Parola incorecta" : 
	    								"Не верный пароль", Toast.LENGTH_SHORT);
		            		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		            		toast.show();
							return;
						}
						
						// A reply that is neither a known error phrase nor JSON returns with no
						// message; nothing is stored and the screen stays open.
						JSONObject jObject = null;
						try {
							jObject = new JSONObject(s);
						} catch (JSONException e) {
							return;
						}
						
						// The profile that getProfile returns is deleted before the insert, so the
						// new reply replaces it.
						Account account = datasource.getProfile();
						if(account != null)
						{
							datasource.deleteAccount(account);
						}
						
						// optString gives "" and optInt gives 0 for a missing key, so absent
						// fields are stored as empty or zero instead of stopping the login.
						datasource.insertAccount(jObject.optString("name"), jObject.optString("mail"),
								jObject.optString("phone"), jObject.optString("birthday"), jObject.optString("password"),
								jObject.optString("auto"), jObject.optString("vin"), jObject.optInt("active"), 
								jObject.optInt("banned"), jObject.optInt("in_club"), jObject.optInt("blocked"), jObject.optString("image"));
						
						// When there is no hundays.cars object, the screen closes after the
						// account is saved. deleteAllUsersCar has not run yet, so the cars stored
						// earlier stay.
						if(jObject.optJSONObject("hundays") == null || jObject.optJSONObject("hundays").optJSONObject("cars") == null)
						{
            				SSettingsLoginActivity.this.finish();
            				return;
						}
						
						JSONObject cars = jObject.optJSONObject("hundays").optJSONObject("cars");
						
						// All stored cars are removed before the loop inserts them again, so the
						// table holds only cars from this reply.
						datasource.deleteAllUsersCar();
						Iterator<String> iter = cars.keys();
	            		while (iter.hasNext()) 
	            		{
	            			 String key = iter.next();
	            			 // Only keys made of digits, with an optional leading minus, are
	            			 // treated as cars: "12" and "-3" go on, "count" is skipped. The key
	            			 // becomes the car id in insertUserCar.
	            			 if(!key.matches("-?\\d+"))
	            				 continue;
	            			 
	            			 // A JSONException anywhere in this block skips only the current car:
	            			 // a value that is not an object, a missing "year", or a "to" entry
	            			 // that is not an object. The loop then goes on to the next key.
	            			 try 
	            			 {
	            				 JSONObject value = cars.getJSONObject(key);
	            				 
	            				 String name = value.optString("hundai");
	            				 String vin = value.optString("vin");
	            				 // getString throws when "year" is missing, so such a car is
	            				 // skipped. The social-login path uses optString instead and
	            				 // stores "".
	            				 String year = value.getString("year");
	            				 
	            				 // The loop keeps the date later than now that is nearest to now.
	            				 // smallestDistance holds the gap in milliseconds, and date stays
	            				 // null until a future entry is found.
	            				 float smallestDistance = Float.MAX_VALUE;
	            				 Date date = null;
	            				 
	            				 if(value.optJSONArray("to") != null)
	            				 {
	            					 JSONArray array = value.optJSONArray("to");
	            					 Date curDate = new Date();
	            					 for(int i=0; i<array.length(); i++)
	            					 {
	            						 JSONObject ob = array.getJSONObject(i);
	            						 String tmpDate = ob.optString("date");
	            						 // Entries are read as yyyy-MM-dd; one that fails to parse
	            						 // is logged and skipped. A missing "date" gives "" and is
	            						 // skipped the same way.
	            						 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	            						 Date t = null;
	            						 try {
	            							 t = format.parse(tmpDate);
	            						 } catch (ParseException e) {
	            							 e.printStackTrace();
	            							 continue;
	            						 }
	            						 
	            						 // Date.compareTo returns 1 only when t is later than now.
	            						 // A date with no time parses to midnight, so an entry for
	            						 // today is already past and is left out. With entries 10
	            						 // days ahead, 3 days ahead and 2 days back, the one 3
	            						 // days ahead wins.
	            						 if(t.compareTo(curDate) == 1 && (date == null || Math.abs(t.getTime() - curDate.getTime()) < smallestDistance))
	            						 {
	            							 smallestDistance = Math.abs(t.getTime() - curDate.getTime());
	            							 date = t;
	            						 }
	            					 }
	            				 }
	            				 // Stays "" when the car has no future entry; that empty value is
	            				 // what gets stored, and no notification is posted.
	            				 String next_to = "";
	            				 if(date != null)
	            				 {
	            					 // The chosen date is stored, and shown in the notification
	            					 // text, as dd/MM/yyyy.
	            					 SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	            					 next_to = sdf.format(date);
	            					 
	            					 // Clears this app's notifications that are showing, including
	            					 // those just posted for an earlier car in this loop. So after
	            					 // the loop only the reminders of the last car handled that
	            					 // had a future date remain.
	            					 NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	            					 notificationManager.cancelAll();
	            		        	
	            		        	// Date.getMonth is 0-based like Calendar.MONTH, and getYear
	            		        	// counts from 1900, hence the +1900. The day is set 5 days
	            		        	// early. The Calendar is lenient by default, so day 3 minus 5
	            		        	// = -2 rolls back into the previous month instead of failing.
	            		        	Calendar calendar = Calendar.getInstance();
	            		    		calendar.set(Calendar.MONTH, date.getMonth());
	            		    		calendar.set(Calendar.YEAR, date.getYear() + 1900);
	            		    		calendar.set(Calendar.DAY_OF_MONTH, date.getDate()-5);
	            		    		calendar.set(Calendar.HOUR_OF_DAY, 8);
	            		    		calendar.set(Calendar.MINUTE, 0);
	            		    		calendar.set(Calendar.SECOND, 0);
	            				    calendar.set(Calendar.AM_PM, Calendar.PM);
	            					
	            					NotificationCompat.Builder mBuilder = null;
	            					// Ids start at 0 and rise to 1, 2 and 3 for the three
	            					// reminders. They reset for each car, so a later car would
	            					// reuse ids 1 to 3 and replace earlier ones.
	            					int mId = 0;
	            			        NotificationManager mNotificationManager =
	            			                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	            			        
	            			        mNotificationManager.cancelAll();
	            			        
	            			        // notify posts this at once. The calendar time is passed only
	            			        // to setWhen, which sets the time shown with the notification.
	            			        mBuilder = new NotificationCompat.Builder(SSettingsLoginActivity.this.getBaseContext())
	            			        .setSmallIcon(R.drawable.ic_launcher)
	            			        .setContentTitle("Запланированное ТО")
	            			        .setContentText(
	            			        "Запрланированное ТО на "+next_to)
	            			        .setWhen(calendar.getTimeInMillis());
	            			        Intent resultIntent = new Intent(SSettingsLoginActivity.this.getBaseContext(), MainActivity.class);
	            					
	            					// Tapping opens MainActivity. The same immutable
	            					// PendingIntent, with request code 0, is reused for all three
	            					// reminders.
	            					PendingIntent intent = PendingIntent.getActivity(SSettingsLoginActivity.this.getBaseContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
	            					mBuilder.setContentIntent(intent);
	            					
	            			        mId++;
	            			        mNotificationManager.notify(mId, mBuilder.build());
	            			        
	            			        // The second reminder is shown with a time 2 days before the
	            			        // date, built the same way as the first.
	            			        calendar = Calendar.getInstance();
	            		    		calendar.set(Calendar.MONTH, date.getMonth());
	            		    		calendar.set(Calendar.YEAR, date.getYear() + 1900);
	            		    		calendar.set(Calendar.DAY_OF_MONTH, date.getDate()-2);
	            		    		calendar.set(Calendar.HOUR_OF_DAY, 8);
	            		    		calendar.set(Calendar.MINUTE, 0);
	            		    		calendar.set(Calendar.SECOND, 0);
	            				    calendar.set(Calendar.AM_PM, Calendar.PM);
	            				    
	            				    mBuilder = new NotificationCompat.Builder(SSettingsLoginActivity.this.getBaseContext())
	            			        .setSmallIcon(R.drawable.ic_launcher)
	            			        .setContentTitle("Запланированное ТО")
	            			        .setContentText(
	            			        "Запрланированное ТО на "+next_to)
	            			        .setWhen(calendar.getTimeInMillis());
	            					
	            					mBuilder.setContentIntent(intent);
	            					
	            			        mId++;
	            			        mNotificationManager.notify(mId, mBuilder.build());
	            			        
	            			        // The third reminder uses the service day itself, with the
	            			        // same hour, minute and second fields.
	            			        calendar = Calendar.getInstance();
	            		    		calendar.set(Calendar.MONTH, date.getMonth());
	            		    		calendar.set(Calendar.YEAR, date.getYear() + 1900);
	            		    		calendar.set(Calendar.DAY_OF_MONTH, date.getDate());
	            		    		calendar.set(Calendar.HOUR_OF_DAY, 8);
	            		    		calendar.set(Calendar.MINUTE, 0);
	            		    		calendar.set(Calendar.SECOND, 0);
	            				    calendar.set(Calendar.AM_PM, Calendar.PM);
	            				    
	            				    mBuilder = new NotificationCompat.Builder(SSettingsLoginActivity.this.getBaseContext())
	            			        .setSmallIcon(R.drawable.ic_launcher)
	            			        .setContentTitle("Запланированное ТО")
	            			        .setContentText(
	            			        "Запрланированное ТО на "+next_to)
	            			        .setWhen(calendar.getTimeInMillis());
	            					
	            					mBuilder.setContentIntent(intent);
	            					
	            			        mId++;
	            			        mNotificationManager.notify(mId, mBuilder.build());
	            				 }
	            				 
	            				 System.out.println(key+" | "+name+" | "+vin+" | " + next_to);
	            				 
	            				 // Integer.valueOf parses the numeric key checked above as the car
	            				 // id; next_to is "" when no future date was found.
	            				 datasource.insertUserCar(Integer.valueOf(key), name, vin, next_to, year);
	            			 } catch (JSONException e) {
	            				 // Something went wrong!
	            			 }
	            		}
						
						// Reached after every key has been handled, whether or not a car failed;
						// the screen closes only on this path or the no-cars path above.
						SSettingsLoginActivity.this.finish();
						
		            }
	               
                 });
				
             }
        });
        
        Button remindPasswordButton = (Button)findViewById(R.id.remindPassword);
        
        remindPasswordButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
				"Recuperă parola" :
					"Восстановить пароль"
					);
        
        // Shows a dialog with an email field. OK posts the text as "mail" to the reset endpoint
        // without the local format check the login uses, and the cancel button only closes the
        // dialog.
        remindPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	System.out.println("Восстановить пароль");
            	AlertDialog.Builder builder = new AlertDialog.Builder(SSettingsLoginActivity.this);

				builder.setTitle("Email");

				// The field is built on the base context and its text is set to black so it can be
				// read in the dialog.
				final EditText input = new EditText(SSettingsLoginActivity.this
						.getBaseContext());
				
				input.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				input.setHint("user@gmail.com");
				input.setTextColor(Color.BLACK);
				builder.setView(input);

				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								 
								AsyncHttpClient client = new AsyncHttpClient();
								RequestParams params = new RequestParams();
								params.put("mail", input.getText().toString());
							
				                // Unlike the login GET, the address goes in a form-encoded POST
				                // body.
				                client.post("https://dealer.example/mobileapplication/refreshpass.php", params, new AsyncHttpResponseHandler() {
	
					            	// Runs for any successful response and shows the "new password
					            	// sent" message without reading the body; the body is only
					            	// printed.
					            	@Override
				                    public void onSuccess(int statusCode, Header[] headers, String responseString)
				                    {
				                        System.out.println("response: "+responseString);
				                        
				                        AlertDialog.Builder builder = new AlertDialog.Builder(SSettingsLoginActivity.this);
										 
										builder.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
												"Într-un timp scurt la email Dvs. o să fie trimisă o scrisoare cu parolă nouă." : 
													"В скором времени на Вашу почту будет выслано письмо с новым паролем.");
										 
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										           public void onClick(DialogInterface dialog, int id) {
										               dialog.dismiss();
										           }
										       });
										 
										 
										// Create the AlertDialog
										builder.show();
				                    }
				                    
				                    // On failure the status code (when the error is an
				                    // HttpResponseException) and the body are only printed; the
				                    // user sees nothing.
				                    @Override
				                    public void onFailure(Throwable error, String response) 
				                    {
				                        if (error instanceof HttpResponseException) 
				                        {
				                            HttpResponseException response_error = (HttpResponseException) error;
				                            int statusCode = response_error.getStatusCode();
				                            System.out.println("status code: "+statusCode);
				                        }
				                        
				                        System.out.println("response error: "+response);
				                    }
				                });
							}
				                    
				         });
				
				// The cancel label follows the same language switch; the OK label and the dialog
				// title are the same in both languages.
				builder.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
						"Anulare" : 
							"Отмена",
						
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

				builder.show();
            }
        });
        
        // Starts social login with the "facebook" provider; the result comes back in
        // onActivityResult.
        Button loginThroughFacebook = (Button)findViewById(R.id.loginThroughFacebook);
        
        loginThroughFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showFBLogin();
            }
        });
        
    }
    
    /**
     * Closes the datasource whenever the screen leaves the foreground, so onResume must open it
     * again before the reply handlers write to it.
     */
    @Override
    protected void onPause() 
	{
		super.onPause();
	    datasource.close();
	    overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
    
    @Override
    protected void onResume() 
    {
      super.onResume();
      datasource.open();
    }
    
    public void showFBLogin() {
        showLogin("facebook");
    }
    
    /**
     * Asks the uLogin activity for one provider, with "email" as a required field and a list
     * holding one empty string as optional fields. Each array is wrapped in an ArrayList so it can
     * travel as an intent extra. The result returns under REQUEST_ULOGIN.
     */
    public void showLogin(String ulogin_socname) {
        Intent social = new Intent(getApplicationContext(), UloginAuthActivity.class);
        String[] providers = new String[] {ulogin_socname};
        String[] mandatory_fields = new String[] {"email"};
        String[] optional_fields = new String[] {""};
        social.putExtra("com.ulogin.sdk.providers", new ArrayList<String>(Arrays.asList(providers)));
        social.putExtra("com.ulogin.sdk.fields", new ArrayList<String>(Arrays.asList(mandatory_fields)));
        social.putExtra("com.ulogin.sdk.optional", new ArrayList<String>(Arrays.asList(optional_fields)));
        startActivityForResult(social, REQUEST_ULOGIN);
    }
    
    
    
    /**
     * Handles only REQUEST_ULOGIN. On RESULT_OK it sends the returned email to the same endpoint
     * as the login button, with the MD5 of an empty string in place of a password. The reply is
     * handled like the button login, apart from the "year" difference noted below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_ULOGIN) {
            // uLogin
            HashMap<String, String> userdata = (HashMap<String, String>) intent.getSerializableExtra("com.ulogin.sdk.userdata");

            switch (resultCode)
            {
                case RESULT_OK:
              	  	AsyncHttpClient client = new AsyncHttpClient();
            		
                	// Unlike the button path this is a POST, but the email and digest still travel
                	// in the query string, with no body params (null).
                	client.post("https://dealer.example/mobileapplication/client.php?mail="+Uri.encode(userdata.get("email"))+"&password="+md5(""), null, new AsyncHttpResponseHandler() {

        				@Override
        			    public void onSuccess(String response) 
        				{
        					// Same first-character trim and phrase checks as the button login, so
        					// both paths react the same way to the same reply.
        					String s = response.substring(1);
        					if(s.trim().equalsIgnoreCase("user not found") ||
        							s.trim().equalsIgnoreCase("invalid e-mail") ||
        							s.trim().equalsIgnoreCase("ser not found") ||
        							s.trim().equalsIgnoreCase("nvalid e-mail"))
        					{
        						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ?
        		    						"Nu există așa user. Incercati sa recuperayi parola" :
        		    							"Такой пользователь не найден. Попоробуйте восстановить пароль", Toast.LENGTH_SHORT);
        		            		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        		            		toast.show();
        						return;
        					}
        					else if(s.trim().equalsIgnoreCase("invalid password") ||
        							s.trim().equalsIgnoreCase("nvalid password"))
        					{
        						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? 
            							"Parola incorecta" : 
            								"Не верный пароль", Toast.LENGTH_SHORT);
        		            		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        		            		toast.show();
        						return;
        					}
        					
        					JSONObject jObject = null;
        					try {
        						jObject = new JSONObject(s);
        					} catch (JSONException e) {
        						return;
        					}
        					
        					Account account = datasource.getProfile();
        					if(account != null)
        					{
        						datasource.deleteAccount(account);
        					}
        					
        					datasource.insertAccount(jObject.optString("name"), jObject.optString("mail"),
        							jObject.optString("phone"), jObject.optString("birthday"), jObject.optString("password"),
        							jObject.optString("auto"), jObject.optString("vin"), jObject.optInt("active"), 
        							jObject.optInt("banned"), jObject.optInt("in_club"), jObject.optInt("blocked"), jObject.optString("image"));
        					
        					// As in the button path, a reply with no hundays.cars object saves the
        					// account and closes the screen without touching the stored cars.
        					if(jObject.optJSONObject("hundays") == null || jObject.optJSONObject("hundays").optJSONObject("cars") == null)
        					{
                				SSettingsLoginActivity.this.finish();
                				return;
        					}
        					
        					JSONObject cars = jObject.optJSONObject("hundays").optJSONObject("cars");
        					
        					datasource.deleteAllUsersCar();
        					Iterator<String> iter = cars.keys();
        	            		while (iter.hasNext()) 
        	            		{
        	            			 String key = iter.next();
        	            			 // Only numeric keys are cars here too; the rest of the loop
        	            			 // repeats the button login's nearest-future-date search and
        	            			 // three reminders.
        	            			 if(!key.matches("-?\\d+"))
        	            				 continue;
        	            			 
        	            			 try 
        	            			 {
        	            				 JSONObject value = cars.getJSONObject(key);
        	            				 
        	            				 String name = value.optString("hundai");
        	            				 String vin = value.optString("vin");
        	            				 // optString here stores "" for a missing "year" instead
        	            				 // of skipping the car as the button path does.
        	            				 String year = value.optString("year");
        	            				 
        	            				 float smallestDistance = Float.MAX_VALUE;
        	            				 Date date = null;
        	            				 
        	            				 if(value.optJSONArray("to") != null)
        	            				 {
        	            					 JSONArray array = value.optJSONArray("to");
        	            					 Date curDate = new Date();
        	            					 for(int i=0; i<array.length(); i++)
        	            					 {
        	            						 JSONObject ob = array.getJSONObject(i);
        	            						 String tmpDate = ob.optString("date");
        	            						 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        	            						 Date t = null;
        	            						 try {
        	            							 t = format.parse(tmpDate);
        	            						 } catch (ParseException e) {
        	            							 e.printStackTrace();
        	            							 continue;
        	            						 }
        	            						 
        	            						 // Keeps the future date closest to now, as in the
        	            						 // button path; past entries and today's midnight
        	            						 // never qualify.
        	            						 if(t.compareTo(curDate) == 1 && (date == null || Math.abs(t.getTime() - curDate.getTime()) < smallestDistance))
        	            						 {
        	            							 smallestDistance = Math.abs(t.getTime() - curDate.getTime());
        	            							 date = t;
        	            						 }
        	            					 }
        	            				 }
        	            				 String next_to = "";
        	            				 if(date != null)
        	            				 {
        	            					 SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        	            					 next_to = sdf.format(date);
        	            					 
        	            					 // Clears any reminders already showing, so only the
        	            					 // last car handled with a future date keeps its three
        	            					 // notifications.
        	            					 NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        	            					 notificationManager.cancelAll();
        	            		        	
        	            		        	Calendar calendar = Calendar.getInstance();
        	            		    		calendar.set(Calendar.MONTH, date.getMonth());
        	            		    		calendar.set(Calendar.YEAR, date.getYear() + 1900);
        	            		    		calendar.set(Calendar.DAY_OF_MONTH, date.getDate()-5);
        	            		    		calendar.set(Calendar.HOUR_OF_DAY, 8);
        	            		    		calendar.set(Calendar.MINUTE, 0);
        	            		    		calendar.set(Calendar.SECOND, 0);
        	            				    calendar.set(Calendar.AM_PM, Calendar.PM);
        	            					
        	            					NotificationCompat.Builder mBuilder = null;
        	            					int mId = 0;
        	            			        NotificationManager mNotificationManager =
        	            			                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        	            			        
        	            			        mNotificationManager.cancelAll();
        	            			        
        	            			        mBuilder = new NotificationCompat.Builder(SSettingsLoginActivity.this.getBaseContext())
        	            			        .setSmallIcon(R.drawable.ic_launcher)
        	            			        .setContentTitle("Запланированное ТО")
        	            			        .setContentText(
        	            			        "Запрланированное ТО на "+next_to)
        	            			        .setWhen(calendar.getTimeInMillis());
        	            			        Intent resultIntent = new Intent(SSettingsLoginActivity.this.getBaseContext(), MainActivity.class);
        	            					
        	            					PendingIntent intent = PendingIntent.getActivity(SSettingsLoginActivity.this.getBaseContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        	            					mBuilder.setContentIntent(intent);
        	            					
        	            			        mId++;
        	            			        mNotificationManager.notify(mId, mBuilder.build());
        	            			        
        	            			        calendar = Calendar.getInstance();
        	            		    		calendar.set(Calendar.MONTH, date.getMonth());
        	            		    		calendar.set(Calendar.YEAR, date.getYear() + 1900);
        	            		    		calendar.set(Calendar.DAY_OF_MONTH, date.getDate()-2);
        	            		    		calendar.set(Calendar.HOUR_OF_DAY, 8);
        	            		    		calendar.set(Calendar.MINUTE, 0);
        	            		    		calendar.set(Calendar.SECOND, 0);
        	            				    calendar.set(Calendar.AM_PM, Calendar.PM);
        	            				    
        	            				    mBuilder = new NotificationCompat.Builder(SSettingsLoginActivity.this.getBaseContext())
        	            			        .setSmallIcon(R.drawable.ic_launcher)
        	            			        .setContentTitle("Запланированное ТО")
        	            			        .setContentText(
        	            			        "Запрланированное ТО на "+next_to)
        	            			        .setWhen(calendar.getTimeInMillis());
        	            					
        	            					mBuilder.setContentIntent(intent);
        	            					
        	            			        mId++;
        	            			        mNotificationManager.notify(mId, mBuilder.build());
        	            			        
        	            			        calendar = Calendar.getInstance();
        	            		    		calendar.set(Calendar.MONTH, date.getMonth());
        	            		    		calendar.set(Calendar.YEAR, date.getYear() + 1900);
        	            		    		calendar.set(Calendar.DAY_OF_MONTH, date.getDate());
        	            		    		calendar.set(Calendar.HOUR_OF_DAY, 8);
        	            		    		calendar.set(Calendar.MINUTE, 0);
        	            		    		calendar.set(Calendar.SECOND, 0);
        	            				    calendar.set(Calendar.AM_PM, Calendar.PM);
        	            				    
        	            				    mBuilder = new NotificationCompat.Builder(SSettingsLoginActivity.this.getBaseContext())
        	            			        .setSmallIcon(R.drawable.ic_launcher)
        	            			        .setContentTitle("Запланированное ТО")
        	            			        .setContentText(
        	            			        "Запрланированное ТО на "+next_to)
        	            			        .setWhen(calendar.getTimeInMillis());
        	            					
        	            					mBuilder.setContentIntent(intent);
        	            					
        	            			        mId++;
        	            			        mNotificationManager.notify(mId, mBuilder.build());
        	            				 }
        	            				 
        	            				 System.out.println(key+" | "+name+" | "+vin+" | " + next_to);
        	            				 
        	            				 datasource.insertUserCar(Integer.valueOf(key), name, vin, next_to, year);
        	            			 } catch (JSONException e) {
        	            				 // Something went wrong!
        	            			 }
        	            		}
        					
        					SSettingsLoginActivity.this.finish();
        					
        	            }
	           
                    }); 
                    
                    
                    // Returns right after queueing the request; the response is handled later by
                    // the callback above.
                    return;
                    
                // A cancelled login with error "canceled" returns, and any other error reaches the
                // break. Both end the method with no message, and result codes other than OK and
                // CANCELED do nothing.
                case RESULT_CANCELED:
                    if (userdata.get("error").equals("canceled")) {
                        
                        return;
                    }
                        
                    break;
            }
           
        }
    }
   
}
