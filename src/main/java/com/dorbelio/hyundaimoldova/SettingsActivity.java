/*
 * Shows the settings screen: two interface-language buttons, a radar-warning switch, and a member
 * area that shows either a login/register panel or the stored profile with its cars. Account and
 * car data live in DatabaseDataSource. The login, startup-refresh and registration callbacks write
 * the account and cars there, and prepareTable and updateTable then read them back to build the
 * profile view. The lang preference is read at each label: it defaults to true, which gives
 * Romanian text, and false gives Russian. changeLang relabels the screen and rebuilds the profile
 * view. Server car data also posts reminder notifications for the next technical service date, and
 * the photo flow runs through showCamera, onActivityResult and the Update button.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State that several listeners and network callbacks share is kept in fields, because those
 * anonymous handlers run long after the method that created them has returned.
 */
public class SettingsActivity extends SherlockActivity  {
	/**
	 * Opened in onCreate and again in onResume, and closed in onPause; every account and car read
	 * or write on this screen goes through it, including those made inside network callbacks.
	 */
	private DatabaseDataSource datasource;
	
	/**
	 * Current profile picture. It is filled by the download in prepareTable or by the pick/crop
	 * result in onActivityResult, and the Update button uploads it as a JPEG whenever it is
	 * non-null.
	 */
	Bitmap bitMap;
	/**
	 * The profile view (this scroll view) and the login/register panel are switched together by
	 * the login, registration and logout success paths.
	 */
	ScrollView infoFullView;
	LinearLayout automobilesLayout;
	LinearLayout loginFullView;
	/**
	 * Profile last loaded by prepareTable; the update, logout and car-delete handlers read it, so
	 * prepareTable must have run with a stored account before they fire.
	 */
	Account user;
	int previousSelectedView;
	
	/**
	 * Phone number being edited: copied from the profile in prepareTable, changed only by the
	 * phone dialogs, and saved to the server and database only by the Update button.
	 */
	String phone;
	
	/**
	 * Reset to an empty string in onCreate and sent as-is with a registration; while it is empty,
	 * the registration password must be at least five characters long.
	 */
	public String birthday;
	
	/**
	 * File the camera should write into: set by showCamera and read back in onActivityResult when
	 * the result is treated as a camera capture.
	 */
	private Uri outputFileUri;
	
	/**
	 * Request code of the picker chooser; onActivityResult compares against it to tell a pick or
	 * capture apart from a crop result.
	 */
	public static final int CAPTURE_IMAGE_THUMBNAIL_ACTIVITY_REQUEST_CODE = 1888;
	
	/**
	 * Request code of the crop step that onActivityResult starts after a pick or capture.
	 */
	final int PIC_CROP = 2;
	
	String photo;
	
	/**
	 * Registration dialog fields, reassigned each time that dialog opens; the validation and
	 * server callbacks read them later, so they always refer to the most recently opened
	 * registration dialog.
	 */
	public EditText emailInput;
	public EditText passwordInput;
	public EditText vinInput;
	public EditText nameInput;
	public EditText phoneInput;
	public EditText autoInput;
	public EditText yearInput;
	
	/**
	 * Returns the lowercase hexadecimal MD5 of the string's bytes in the platform default charset:
	 * the 16 digest bytes become 32 hex characters. Login and registration both hash the typed
	 * password with it before sending.
	 */
	public static final String md5(final String s) {
        try {
            //Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            
            //Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF gives the unsigned byte value, and the padding loop keeps
                // exactly two digits per byte: 0x0A gives "a", padded to "0a", and -1 gives "ff"
                // instead of a sign-extended value.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
            
       } catch(NoSuchAlgorithmException e) {
    	   e.printStackTrace();
       }
        // Reached only when no MD5 provider is available; callers then send an empty string as the
        // password.
        return "";
   }
	
	/**
	 * True only when the whole string matches the pattern; the login and registration dialogs call
	 * it before making any request.
	 */
	public static boolean isEmailValid(String email) {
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
	 * Builds both action bars, picks the login panel or the profile view, wires the language,
	 * radar, login and register controls, and, when an account is stored, sends the refresh
	 * request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingsactivitylayout);
		
		// One inflated bar view holds the title and the back area, and it is applied both to the
		// platform action bar and to the library's action bar below.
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
		// The title, like every label on this screen, follows the lang preference: true, the
		// default when unset, gives Romanian text, and false gives Russian.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "SETĂRI" : "НАСТРОЙКИ");
		
		// The custom back area closes the activity, as the home item does in
		// onOptionsItemSelected.
		LinearLayout back_button  = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		// Repeats the bar image across the width, with each copy mirrored so neighbouring edges
		// match.
		background.setTileModeX(Shader.TileMode.MIRROR);
		
		getActionBar().setBackgroundDrawable(background);
		
		// Enter animation; onPause sets the matching exit animation.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		loginFullView = (LinearLayout) findViewById(R.id.loginFullView);
		infoFullView = (ScrollView) findViewById(R.id.scrollView1);
		
		datasource = new DatabaseDataSource(this);
		// Must be open before the profile checks below, which read the stored account.
		datasource.open();
		
		// Network calls below run on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// A stored account means the user counts as logged in: the login panel is hidden and the
		// profile view is filled. Otherwise the profile view is hidden, and the login panel is
		// shown and brought to the front of its parent.
		if (datasource.getProfile() != null)
		{
			loginFullView.setVisibility(View.GONE);
			
			prepareTable();
		}
		else
		{
			infoFullView.setVisibility(View.GONE);
			loginFullView.setVisibility(View.VISIBLE);
			loginFullView.getParent().bringChildToFront(loginFullView);
		}
		
		// Labels the screen for the current language; it ends by calling prepareTable, so the
		// profile view is built there as well.
		changeLang();
		
		Switch sw = (Switch) findViewById(R.id.switch1);
		// The radar switch starts from the radars preference, true when unset, and each change is
		// written straight back with commit.
		sw.setChecked(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("radars", true));
		
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences mPrefs = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("radars", isChecked);
				editor.commit();
			}
	    });
		
		// Each language button stores its choice (true for Romanian, false for Russian), passes
		// the base context to AndroidBottomTabActivity.translate, and then relabels this screen at
		// once through changeLang.
		Button ro = (Button) findViewById(R.id.buttonRo);
		ro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences mPrefs = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("lang", true);
				editor.commit();

				AndroidBottomTabActivity.translate(getBaseContext());
				
				changeLang();
			}
		});
		
		Button ru = (Button) findViewById(R.id.buttonRu);
		ru.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences mPrefs = getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("lang", false);
				editor.commit();
				
				AndroidBottomTabActivity.translate(getBaseContext());
				
				changeLang();
			}
		});
		
		// Registration validation and its request parameters read this value, so it is reset
		// before any dialog can open.
		birthday = "";
		
		final Button logInbutton = (Button) findViewById(R.id.clubButtonLogin);
		final Button registerButton = (Button) findViewById(R.id.clubButtonRegister);
		
		// Set here and again in changeLang, both times from the same preference.
		logInbutton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare" : "Вход");
		registerButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Înregistrare" : "Регистрация");
		
		// With a stored account, the screen logs in again on open, using the stored email and
		// password, to refresh the account and cars from the server. The stored password is sent
		// as stored, with no further hashing.
		if (datasource.getProfile() != null)
		{
			final Account user = datasource.getProfile();
			
			AsyncHttpClient client = new AsyncHttpClient();
	    	client.get("https://carclub.example/mobileapplication/client.php?mail=" + Uri.encode(user.email) + "&password=" + user.password, null, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(String response) {
					// The reply is classified by case-insensitive substring search: first an
					// unknown-user or bad-email text, then a bad-password text, and anything else
					// is treated as the JSON account. Either error removes the stored account but
					// leaves the visible panels unchanged.
					if (Pattern.compile(Pattern.quote("User not found"), Pattern.CASE_INSENSITIVE).matcher(response).find() || Pattern.compile(Pattern.quote("Invalid e-mail"), Pattern.CASE_INSENSITIVE).matcher(response).find()) {
						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nu există așa user" : "Такой пользователь не найден.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						
						datasource.deleteAccount(user);
					}
					else if (Pattern.compile(Pattern.quote("Invalid password"), Pattern.CASE_INSENSITIVE).matcher(response).find()) {
						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorectâ" : "Не верный пароль", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						
						datasource.deleteAccount(user);
					}
					else {
						JSONObject jObject = null;
						
						try {
							jObject = new JSONObject(response);
						} catch (JSONException e1) {
							e1.printStackTrace();
							// A reply that is neither an error text nor valid JSON is logged and
							// ignored, and the database is left untouched.
							return;
						}
						
						// The stored profile row is removed before the fresh one is inserted, so
						// the server copy replaces the old profile instead of being added beside
						// it.
						Account account = datasource.getProfile();
						
						if (account != null)
							datasource.deleteAccount(account);
						
						// Missing string fields become empty strings and missing numbers become 0,
						// as optString and optInt return.
						datasource.insertAccount(jObject.optString("name"), jObject.optString("mail"), jObject.optString("phone"), jObject.optString("birthday"), jObject.optString("password"), jObject.optString("auto"), jObject.optString("vin"), jObject.optInt("active"), jObject.optInt("banned"), jObject.optInt("in_club"), jObject.optInt("blocked"), jObject.optString("image"));
						
						// Cars are replaced only when the reply has a hundays object holding a
						// cars object; otherwise the stored cars stay as they were.
						if (jObject.optJSONObject("hundays") != null)
						{
							if (jObject.optJSONObject("hundays").optJSONObject("cars") != null)
							{
								JSONObject cars = jObject.optJSONObject("hundays").optJSONObject("cars");
								
								// Cleared first so that cars dropped on the server also disappear
								// locally; each numeric key is then inserted again below.
								datasource.deleteAllUsersCar();
								
								@SuppressWarnings("unchecked")
								final Iterator<String> iter = cars.keys();
								// Counts the notifications posted for this reply across all cars.
								// Each car with a date adds three, so the first such car gets ids
								// 1, 2 and 3 and the second gets 4, 5 and 6, and cancelAll runs
								// only before the very first one.
								int mId = 0;
								while (iter.hasNext()) {
									final String key = iter.next();
									// Only integer keys such as "12" or "-3" are treated as cars;
									// other keys in the cars object are skipped. The key becomes
									// the car's identifier in insertUserCar.
									if (key.matches("-?\\d+")) {
										try {
											JSONObject value = cars.getJSONObject(key);
											
											String name = value.optString("hundai");
											String vin = value.optString("vin");
											String year = value.optString("year");
											
											// Distance in milliseconds from now to the chosen
											// date. It starts at the float maximum but is
											// overwritten by the first date that parses.
											float smallestDistance = Float.MAX_VALUE;
											
											Date date = null;
											
											if(value.optJSONArray("to") != null)
											{
												JSONArray array = value.optJSONArray("to");
												
												Date curDate = new Date();
													
												for(int i = 0; i < array.length(); i++) {
													JSONObject ob = array.getJSONObject(i);
													
													String tmpDate = ob.optString("date");
													
													Date t;
													
													SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
													try {
														t = format.parse(tmpDate);
														
														// The first parsed date is taken whatever its value;
														// a later one replaces it only if it is after now
														// (compareTo returns 1) and closer to now. Example:
														// now is mid-month, and the dates are 40 days back,
														// 10 days ahead and 21 days ahead. The first is
														// taken with a distance of 40 days, the second
														// replaces it because 10 < 40, and the third is
														// farther, so the date 10 days ahead wins.
														if (date == null || (t.compareTo(curDate) == 1 && Math.abs(t.getTime() - curDate.getTime()) < smallestDistance))
														{
															smallestDistance = Math.abs(t.getTime() - curDate.getTime());
															date = t;
														}
														
													} catch (ParseException e) {
														// A date that fails to parse is logged and skipped,
														// and the loop moves on to the next entry.
														e.printStackTrace();
													}
												}
											}
											
											// Stays empty when no date parsed; the car is still
											// stored, with an empty next service text.
											String next_to = "";
											
											if (date != null)
											{
												SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
												
												// Stored and shown in day/month/year form; a parsed
												// "yyyy-MM-dd" value is reformatted as "dd/MM/yyyy".
												next_to = sdf.format(date);
												
												NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
												// Clears this app's earlier notifications before the
												// first reminder of this reply, so reminders from an
												// older reply do not pile up.
												if (mId == 0) notificationManager.cancelAll();
												
												// The first reminder is stamped five days before the
												// service date, with hour, minute and second set
												// below. Calendar is lenient by default, so day 3
												// minus 5 (day -2) rolls back to the end of the
												// previous month.
												Calendar calendar = Calendar.getInstance();
												calendar.set(Calendar.MONTH, date.getMonth());
												calendar.set(Calendar.YEAR, date.getYear() + 1900);
												calendar.set(Calendar.DAY_OF_MONTH, date.getDate() - 5);
												calendar.set(Calendar.HOUR_OF_DAY, 8);
												calendar.set(Calendar.MINUTE, 0);
												calendar.set(Calendar.SECOND, 0);
												calendar.set(Calendar.AM_PM, Calendar.PM);
												
												NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
												if (mId == 0) mNotificationManager.cancelAll();
												// setWhen only sets the time displayed on the
												// notification; the notify call below posts it right
												// away.
												NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SettingsActivity.this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Запланированное ТО").setContentText("Запрланированное ТО на " + next_to).setWhen(calendar.getTimeInMillis());
												
											    // Creates an explicit intent for an Activity in your app
												Intent resultIntent = new Intent(SettingsActivity.this, MainActivity.class);
	
											    // One immutable pending intent that opens
											    // MainActivity is shared by all three reminders of
											    // this car.
											    PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
											    mBuilder.setContentIntent(resultPendingIntent);
											    mId++;
											    // Each notify uses a new id, so the three reminders
											    // appear side by side instead of replacing one
											    // another.
											    mNotificationManager.notify(mId, mBuilder.build());
											    
												// Second reminder, stamped two days before the
												// service date.
												calendar = Calendar.getInstance();
												calendar.set(Calendar.MONTH, date.getMonth());
												calendar.set(Calendar.YEAR, date.getYear() + 1900);
												calendar.set(Calendar.DAY_OF_MONTH, date.getDate() - 2);
												calendar.set(Calendar.HOUR_OF_DAY, 8);
												calendar.set(Calendar.MINUTE, 0);
												calendar.set(Calendar.SECOND, 0);
												calendar.set(Calendar.AM_PM, Calendar.PM);
												
												mBuilder = new NotificationCompat.Builder(SettingsActivity.this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Запланированное ТО").setContentText("Запрланированное ТО на " + next_to).setWhen(calendar.getTimeInMillis());
												
												mBuilder.setContentIntent(resultPendingIntent);
												mId++;
												mNotificationManager.notify(mId, mBuilder.build());
											    
												// Third reminder, stamped on the service date
												// itself.
												calendar = Calendar.getInstance();
												calendar.set(Calendar.MONTH, date.getMonth());
												calendar.set(Calendar.YEAR, date.getYear() + 1900);
												calendar.set(Calendar.DAY_OF_MONTH, date.getDate());
												calendar.set(Calendar.HOUR_OF_DAY, 8);
												calendar.set(Calendar.MINUTE, 0);
												calendar.set(Calendar.SECOND, 0);
												calendar.set(Calendar.AM_PM, Calendar.PM);
												
												mBuilder = new NotificationCompat.Builder(SettingsActivity.this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Запланированное ТО").setContentText("Запрланированное ТО на " + next_to).setWhen(calendar.getTimeInMillis());
												
												mBuilder.setContentIntent(resultPendingIntent);
												mId++;
												mNotificationManager.notify(mId, mBuilder.build());
											}
											
											System.out.println(key + " | " + name + " | " + vin + " | " + next_to);
											
											// Integer.valueOf parses the numeric key matched
											// above. A JSONException for this car, such as a value
											// that is not an object, drops only this car, because
											// the empty catch lets the loop continue.
											datasource.insertUserCar(Integer.valueOf(key), name, vin, next_to, year);
										} catch (JSONException e) {
										}
									}
								}
							}
						}
						
						// Only a reply that parsed as JSON switches to the profile view, which is
						// rebuilt from the database just written.
						infoFullView.setVisibility(View.VISIBLE);
						loginFullView.setVisibility(View.GONE);
						
						prepareTable();
					}
	            }    
	        });
		}
		
		// Opens a non-cancelable login dialog with email and password fields, plus a
		// password-recovery button.
		logInbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(SettingsActivity.this);
				final View textEntryView = factory.inflate(R.layout.login_dialog, null);
				final EditText loginEmailInput = (EditText) textEntryView.findViewById(R.id.loginEmailEditText);
				final EditText loginPasswordInput = (EditText) textEntryView.findViewById(R.id.loginPasswordEditText);
				
				final AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
				
				// The listener given here only logs the email; the real click handling is attached
				// to the button after the dialog is shown.
				alert.setCancelable(false).setView(textEntryView).setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare" : "Войти", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						System.out.println("email: " + loginEmailInput.getText().toString());
					}
				}).setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				
				final AlertDialog alertDialog = alert.create();
				// getButton returns the dialog's button only after the dialog has been created,
				// which show does here.
				alertDialog.show();
				
				// Replaces the default handler so the dialog stays open on invalid input
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in order and stop at the first failure: a malformed email,
						// then a password shorter than five characters. Each failure shows a toast
						// and keeps the dialog open.
						if (!isEmailValid(loginEmailInput.getText().toString())) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Email incorect" : "Не верный Email адрес.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (loginPasswordInput.getText().toString().length() < 5) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorectă" : "Не верный пароль.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else {
							AsyncHttpClient client = new AsyncHttpClient();
					    	// The typed password is sent as its MD5 hex string rather than as
					    	// typed.
					    	client.get("https://carclub.example/mobileapplication/client.php?mail=" + Uri.encode(loginEmailInput.getText().toString()) + "&password=" + md5(loginPasswordInput.getText().toString()), null, new AsyncHttpResponseHandler() {
					            @Override
					            public void onSuccess(String response) {
					            	System.out.println("Log in response: " + response);
					            	
									// Same classification as the startup refresh, but an error
									// here only shows a toast: nothing stored is removed, and the
									// dialog stays open for another try.
									if (Pattern.compile(Pattern.quote("User not found"), Pattern.CASE_INSENSITIVE).matcher(response).find() || Pattern.compile(Pattern.quote("Invalid e-mail"), Pattern.CASE_INSENSITIVE).matcher(response).find()) {
										Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nu există așa user" : "Такой пользователь не найден.", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										toast.show();
									}
									else if (Pattern.compile(Pattern.quote("Invalid password"), Pattern.CASE_INSENSITIVE).matcher(response).find()) {
										Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorectă" : "Не верный пароль", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										toast.show();
									}
									else {
										// Closed as soon as the reply is not an error text, before
										// the JSON is parsed.
										alertDialog.dismiss();
										
										JSONObject jObject = null;
										
										try {
											jObject = new JSONObject(response);
										} catch (JSONException e1) {
											// Invalid JSON ends the handler silently, with the
											// dialog already closed and nothing stored.
											return;
										}
										
										// From here the handling follows the startup refresh:
										// replace the profile, replace the cars, post reminders,
										// then show the profile view.
										Account account = datasource.getProfile();
										
										if (account != null)
											datasource.deleteAccount(account);
										
										datasource.insertAccount(jObject.optString("name"), jObject.optString("mail"), jObject.optString("phone"), jObject.optString("birthday"), jObject.optString("password"), jObject.optString("auto"), jObject.optString("vin"), jObject.optInt("active"), jObject.optInt("banned"), jObject.optInt("in_club"), jObject.optInt("blocked"), jObject.optString("image"));
										
										if (jObject.optJSONObject("hundays") != null)
										{
											if (jObject.optJSONObject("hundays").optJSONObject("cars") != null)
											{
												JSONObject cars = jObject.optJSONObject("hundays").optJSONObject("cars");
												
												datasource.deleteAllUsersCar();
												
												@SuppressWarnings("unchecked")
												final Iterator<String> iter = cars.keys();
												int mId = 0;
												while (iter.hasNext()) {
													final String key = iter.next();
													if (key.matches("-?\\d+")) {
														try {
															JSONObject value = cars.getJSONObject(key);
															
															String name = value.optString("hundai");
															String vin = value.optString("vin");
															// Unlike the startup refresh, the year is required
															// here: getString throws when it is missing, and the
															// empty catch further down then skips that car.
															String year = value.getString("year");
															
															float smallestDistance = Float.MAX_VALUE;
															
															Date date = null;
															
															if(value.optJSONArray("to") != null)
															{
																JSONArray array = value.optJSONArray("to");
																
																Date curDate = new Date();
																	
																for(int i = 0; i < array.length(); i++) {
																	JSONObject ob = array.getJSONObject(i);
																	
																	String tmpDate = ob.optString("date");
																	
																	Date t = null;
																	
																	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
																	try {
																		t = format.parse(tmpDate);
																	} catch (ParseException e) {
																		e.printStackTrace();
																	}
																	
																	// An unparsable date leaves t null and is skipped by
																	// this check, which gives the same choice as the
																	// startup refresh.
																	if (t != null && (date == null || (t.compareTo(curDate) == 1 && Math.abs(t.getTime() - curDate.getTime()) < smallestDistance)))
																	{
																		smallestDistance = Math.abs(t.getTime() - curDate.getTime());
																		date = t;
																	}
																}
															}
															
															String next_to = "";
															
															if (date != null)
															{
																SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
																
																next_to = sdf.format(date);
																
																NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
																if (mId == 0) notificationManager.cancelAll();
																
																Calendar calendar = Calendar.getInstance();
																calendar.set(Calendar.MONTH, date.getMonth());
																calendar.set(Calendar.YEAR, date.getYear() + 1900);
																calendar.set(Calendar.DAY_OF_MONTH, date.getDate() - 5);
																calendar.set(Calendar.HOUR_OF_DAY, 8);
																calendar.set(Calendar.MINUTE, 0);
																calendar.set(Calendar.SECOND, 0);
																calendar.set(Calendar.AM_PM, Calendar.PM);
																
																NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
																if (mId == 0) mNotificationManager.cancelAll();
																NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SettingsActivity.this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Запланированное ТО").setContentText("Запрланированное ТО на " + next_to).setWhen(calendar.getTimeInMillis());
																
															    // Creates an explicit intent for an Activity in your app
																Intent resultIntent = new Intent(SettingsActivity.this, MainActivity.class);
																
															    PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
															    mBuilder.setContentIntent(resultPendingIntent);
															    mId++;
															    mNotificationManager.notify(mId, mBuilder.build());
															    
																calendar = Calendar.getInstance();
																calendar.set(Calendar.MONTH, date.getMonth());
																calendar.set(Calendar.YEAR, date.getYear() + 1900);
																calendar.set(Calendar.DAY_OF_MONTH, date.getDate() - 2);
																calendar.set(Calendar.HOUR_OF_DAY, 8);
																calendar.set(Calendar.MINUTE, 0);
																calendar.set(Calendar.SECOND, 0);
																calendar.set(Calendar.AM_PM, Calendar.PM);
																
																mBuilder = new NotificationCompat.Builder(SettingsActivity.this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Запланированное ТО").setContentText("Запрланированное ТО на " + next_to).setWhen(calendar.getTimeInMillis());
																
																mBuilder.setContentIntent(resultPendingIntent);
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
																
																mBuilder = new NotificationCompat.Builder(SettingsActivity.this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Запланированное ТО").setContentText("Запрланированное ТО на " + next_to).setWhen(calendar.getTimeInMillis());
																
																mBuilder.setContentIntent(resultPendingIntent);
																mId++;
																mNotificationManager.notify(mId, mBuilder.build());
															}
															
															System.out.println(key + " | " + name + " | " + vin + " | " + next_to);
															
															datasource.insertUserCar(Integer.valueOf(key), name, vin, next_to, year);
														} catch (JSONException e) {
														}
													}
												}
											}
										}
										
										infoFullView.setVisibility(View.VISIBLE);
										loginFullView.setVisibility(View.GONE);
										
										prepareTable();
									}
					            }    
					        });
						}
					}
				});
				
				// Password recovery asks for an email in its own dialog and posts it unvalidated
				// as mail. Any successful reply, whatever its text, brings up the same
				// confirmation message.
				Button remindPasswordButton = (Button) textEntryView.findViewById(R.id.remindPassword);
				remindPasswordButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Recuperă parola" : "Восстановить пароль");
				remindPasswordButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	System.out.println("Восстановить пароль");
	                	
	                	AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
	                	builder.setTitle("Email");
	                	final EditText input = new EditText(SettingsActivity.this);
	                	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	                	input.setHint("user@mail.example");
	                	builder.setView(input);
	                	
	                	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	    				    @Override
						    public void onClick(DialogInterface dialog, int which) {
	    				    	AsyncHttpClient client = new AsyncHttpClient();
							    RequestParams params = new RequestParams();
							    params.put("mail", input.getText().toString());
	    		    	        client.post("https://carclub.example/mobileapplication/refreshpass.php", params, new AsyncHttpResponseHandler() {
	    		    	            @Override
	    		    	            public void onSuccess(String response) {
	    		    	            	AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
	    		    	            	builder.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Cererea Dvs. a fost trimisă la administrator" : "Ваш запрос был отправлен администратору").setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		    	            		public void onClick(DialogInterface dialog, int id) {
	    		    	            			dialog.dismiss();
	    		    	            		}
	    		    	            	}).show();
	    		    	            }    
	    		    	        });
						    }
	    				});
	                	
	                	builder.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
                            @Override
						    public void onClick(DialogInterface dialog, int which) { 
                                dialog.dismiss();
						    }
                        });
	                	
	                	builder.show();
	                }
	            });
				
				Button facebookLoginButton = (Button) textEntryView.findViewById(R.id.loginThroughFacebook);
				facebookLoginButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare prin Facebook" : "Войти через Facebook");
				facebookLoginButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                }
	            });
			}
		});

		// Opens the non-cancelable registration dialog, localising each field hint before it is
		// shown.
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(SettingsActivity.this);
				final View textEntryView = factory.inflate(R.layout.register_dialog, null);
				// The dialog's fields are stored in the public fields, so the nested callbacks
				// below can still read them after the click.
				emailInput = (EditText) textEntryView.findViewById(R.id.clubRegisterEmailEditText);
				passwordInput = (EditText) textEntryView.findViewById(R.id.clubRegisterPasswordEditText);
				passwordInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola" : "Пароль");
				vinInput = (EditText) textEntryView.findViewById(R.id.clubRegisterVINEditText);
				vinInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Ultimele 6 cifre ale VIN codului" : "Последние 6 цифр VIN кода");
				nameInput = (EditText) textEntryView.findViewById(R.id.clubRegisterNameEditText);
				nameInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Numele și Prenumele" : "ФИО");
				phoneInput = (EditText) textEntryView.findViewById(R.id.clubRegisterPhoneEditText);
				phoneInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Număr de contact" : "Телефон");
				autoInput = (EditText) textEntryView.findViewById(R.id.clubRegisterAutoEditText);
				autoInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Automobilul Dvs." : "Ваш автомобиль");
				yearInput = (EditText) textEntryView.findViewById(R.id.clubRegisterYearEditText);
				yearInput.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "An fabricație" : "Год выпуска");
				
				AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
				
				Button facebookRegisterButton = (Button) textEntryView.findViewById(R.id.clubRegisterThroughFacebook);
				facebookRegisterButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Înregistrare prin Facebook" : "Регистрация через Facebook");
				facebookRegisterButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	
	                }
	            });
				
				// As with login, the positive listener given here does nothing; the button's own
				// click handler is set after show, so failed validation keeps the dialog open.
				alert.setCancelable(false).setView(textEntryView).setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Înregistrare" : "Зарегистрироваться", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});
				
				final AlertDialog registerDialog = alert.create();
				registerDialog.show();
				
				registerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Transliterate the name and capitalize the first letter of each word
						String transliterated = "";
						// Rebuilds the name one character at a time: spaces are kept, each
						// character goes through rus2translit, and the first character and any
						// character after a space are upper-cased. "иван петров" becomes "Ivan
						// Petrov", and "жуков" becomes "ZHukov" because the whole two-letter
						// result is upper-cased.
						String name = nameInput.getText().toString();
						
						for (int i = 0; i < name.length(); i++)
						{
							if (name.substring(i, i + 1).equalsIgnoreCase(" "))
								transliterated += " ";
							else if (i == 0 || name.substring(i - 1, i).equalsIgnoreCase(" "))
								transliterated += rus2translit(name.substring(i, i + 1)).toUpperCase();
							else
								transliterated += rus2translit(name.substring(i, i + 1));
						}
						
						// The field is overwritten with the result before validation, so the
						// server and the database receive the transliterated name. An empty name
						// takes the other branch, which writes the same text back after a UTF-8
						// round trip.
						if (transliterated.length() > 0) {
							nameInput.setText(transliterated);
						} else {
							String s = nameInput.getText().toString();
					        byte[] bytes;
							try {
								bytes = s.getBytes("UTF-8");
								String value = new String(bytes, "UTF-8");
								
								nameInput.setText(value);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						
						// Validation order: email, password, VIN, name, phone, year, car model.
						// The first failure shows its toast and nothing is sent.
						if (!isEmailValid(emailInput.getText().toString())) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Email incorect" : "Не верный Email адрес.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (passwordInput.getText().toString().length() < 5 && birthday.equalsIgnoreCase("")) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Parola incorectă" : "Не верный пароль.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (vinInput.getText().toString().length() < 6) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "VIN codul este incorect" : "Не верный VIN номер.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (nameInput.getText().toString().split(" ").length < 2) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Numele și Prenumele incorecte" : "Не верные ФИО.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (phoneInput.getText().toString().length() < 6 || !phoneInput.getText().toString().matches("[0-9+]+")) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Numărul de contact este incorect" : "Не верный телефон.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (yearInput.getText().toString().length() != 4 || !yearInput.getText().toString().matches("\\d+")) {
							System.out.println(yearInput.getText().toString().matches("\\d+"));
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Incorect an fabricație" : "Не верный год выпуска.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else if (autoInput.getText().toString().length() < 3) {
							Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Modelul automobilului incorect" : "Не верная модель автомобиля.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						} else {
							// Only the password is hashed; the other fields are sent as typed,
							// with the name already transliterated above.
							RequestParams params = new RequestParams();
							params.put("mail", emailInput.getText().toString());
							params.put("name", nameInput.getText().toString());
							params.put("birthday", birthday);
							params.put("phone", phoneInput.getText().toString());
							params.put("vin", vinInput.getText().toString());
							params.put("password", md5(passwordInput.getText().toString()));
							params.put("auto", autoInput.getText().toString());
							params.put("year", yearInput.getText().toString());

				            final AsyncHttpClient client = new AsyncHttpClient();
				            client.post("https://carclub.example/mobileapplication/receiveclient.php", params , new AsyncHttpResponseHandler() {
				                @Override
				                public void onSuccess(String response) {
									// Only a reply of exactly "1", with case ignored, counts as
									// success. Anything else shows an unknown-error toast and
									// leaves the dialog open.
									if (!response.equalsIgnoreCase("1")) {
										Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Eroare necunoscută" : "Неизвестная ошибка", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
										toast.show();
										return;
									}
									// The local profile is built from the dialog fields rather
									// than from the server: active is set to 1, the other three
									// flags to 0, and the image to none.
									datasource.insertAccount(nameInput.getText().toString(), emailInput.getText().toString(), phoneInput.getText().toString(), birthday, md5(passwordInput.getText().toString()), autoInput.getText().toString(), vinInput.getText().toString(), 1, 0, 0, 0, null);
									
									// The first car gets a random non-negative identifier below
									// Integer.MAX_VALUE, since no server id is known here, and an
									// empty next service date.
									datasource.insertUserCar(new Random().nextInt(Integer.MAX_VALUE), autoInput.getText().toString(), vinInput.getText().toString(), "", yearInput.getText().toString());
									
									infoFullView.setVisibility(View.VISIBLE);
									loginFullView.setVisibility(View.GONE);
									
									prepareTable();
									
									registerDialog.dismiss();
									
									// After a successful registration the user is offered club
									// membership; agreeing sends the email to a separate endpoint.
									new AlertDialog.Builder(SettingsActivity.this)
							        .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Invitație" : "Приглашение")
							        .setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Doriți să întrați în club Hyundai?" : "Хотите вступить в клуб Hyundai?")

							        .setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Da" : "Да", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) { 
							            	dialog.dismiss();
							            	
							            	AsyncHttpClient client = new AsyncHttpClient();
							    	    	client.get("https://www.carclub.example/mobileapplication/clubreceiver.php?mail=" + Uri.encode(emailInput.getText().toString()), new AsyncHttpResponseHandler() {
							    	            @Override
							    	            public void onSuccess(String response) {
							    	            	// Only the replies "1" or "2" show the request-sent
							    	            	// message; any other reply shows nothing.
							    	            	if (response.equalsIgnoreCase("1") || response.equalsIgnoreCase("2"))
							    	            	{
							    	            		new AlertDialog.Builder(SettingsActivity.this)
												        .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Resultatul" : "Результат")
												        .setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Cererea dvs. a fost trimisă la administrator" : "Ваш запрос был отправлен администратору")
												        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
												            public void onClick(DialogInterface dialog, int which) { 
												            }
												         })
												         .show();
							    	            	}
							    	            }
							    	        });
							            }
							         })
							         .setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) { 
							                // do nothing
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
	 * Maps one character to Latin. Cyrillic letters get a Latin spelling, Latin letters map to
	 * themselves in lowercase, and anything else is returned lowercased. For example, "Щ" gives
	 * "sch", "Q" gives "q" and "7" gives "7".
	 */
	String rus2translit(String string) {
        // The branches are tried from top to bottom and the first match wins, with case ignored,
        // so uppercase Cyrillic maps like lowercase. Multi-letter results such as "ch" come only
        // from Cyrillic input.
        return string.equalsIgnoreCase("а") || string.equalsIgnoreCase("a") ? "a" : 
            string.equalsIgnoreCase("б") || string.equalsIgnoreCase("b") ? "b" :
            string.equalsIgnoreCase("в") || string.equalsIgnoreCase("v") ? "v" :
            string.equalsIgnoreCase("г") || string.equalsIgnoreCase("g") ? "g" :
            string.equalsIgnoreCase("д") || string.equalsIgnoreCase("d") ? "d" :
            string.equalsIgnoreCase("е") || string.equalsIgnoreCase("e") ? "e" :
            string.equalsIgnoreCase("ё") || string.equalsIgnoreCase("e") ? "e" :
            string.equalsIgnoreCase("ж") ? "zh" :
            string.equalsIgnoreCase("з") || string.equalsIgnoreCase("z") ? "z" :
            string.equalsIgnoreCase("и") || string.equalsIgnoreCase("i") ? "i" :
            string.equalsIgnoreCase("й") || string.equalsIgnoreCase("y") ? "y" :
            string.equalsIgnoreCase("к") || string.equalsIgnoreCase("k") ? "k" :
            string.equalsIgnoreCase("л") || string.equalsIgnoreCase("l") ? "l" :
            string.equalsIgnoreCase("м") || string.equalsIgnoreCase("m") ? "m" :
            string.equalsIgnoreCase("н") || string.equalsIgnoreCase("n") ? "n" :
            string.equalsIgnoreCase("о") || string.equalsIgnoreCase("o") ? "o" :
            string.equalsIgnoreCase("п") || string.equalsIgnoreCase("p") ? "p" :
            string.equalsIgnoreCase("р") || string.equalsIgnoreCase("r") ? "r" :
            string.equalsIgnoreCase("с") || string.equalsIgnoreCase("s") ? "s" :
            string.equalsIgnoreCase("т") || string.equalsIgnoreCase("t") ? "t" :
            string.equalsIgnoreCase("у") || string.equalsIgnoreCase("u") ? "u" :
            string.equalsIgnoreCase("ф") || string.equalsIgnoreCase("f") ? "f" :
            string.equalsIgnoreCase("х") || string.equalsIgnoreCase("h") ? "h" :
            string.equalsIgnoreCase("ц") || string.equalsIgnoreCase("c") ? "c" :
            string.equalsIgnoreCase("ч") ? "ch" :
            string.equalsIgnoreCase("ш") ? "sh" :
            string.equalsIgnoreCase("щ") ? "sch" :
            string.equalsIgnoreCase("ы") || string.equalsIgnoreCase("y") ? "y" :
            string.equalsIgnoreCase("э") || string.equalsIgnoreCase("e") ? "e" :
            string.equalsIgnoreCase("ю") ? "yu" :
            string.equalsIgnoreCase("я") ? "ya" :
            string.equalsIgnoreCase("q") ? "q" :
            string.equalsIgnoreCase("w") ? "w" :
            string.equalsIgnoreCase("j") ? "j" :
            string.equalsIgnoreCase("x") ? "x" :
            string.toLowerCase();
	}
	
	/**
	 * Relabels the fixed parts of the screen and swaps the active and inactive images of the two
	 * language buttons. It then rebuilds the profile view so that its labels follow the new
	 * language too.
	 */
	protected void changeLang() {
		TextView tv = (TextView) findViewById(R.id.textView1);
		ImageView iv1 = (ImageView) findViewById(R.id.imageView1);
		ImageView iv2 = (ImageView) findViewById(R.id.imageView2);
		
		Switch sw1 = (Switch) findViewById(R.id.switch1);
		
		// The login and register buttons are found inside loginFullView.
		Button loginButton = (Button) loginFullView.findViewById(R.id.clubButtonLogin);
		loginButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Intrare" : "Вход");
		
		Button registerButton = (Button) loginFullView.findViewById(R.id.clubButtonRegister);
		registerButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Înregistrare" : "Регистрация");
		
		if (getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true))
		{
			iv1.setImageResource(R.drawable.lang_active_bg);
			iv2.setImageResource(R.drawable.lang_inactive_bg);
			tv.setText("SELECTAȚI LIMBA INTERFEȚEI:");
			
			// Sets the platform action bar title, although onCreate turned title display off in
			// favour of the custom view.
			getActionBar().setTitle("Înapoi");
			
			sw1.setText("Avertizează despre radarfoto cu 100 metri");
		}
		else
		{
			iv2.setImageResource(R.drawable.lang_active_bg);
			iv1.setImageResource(R.drawable.lang_inactive_bg);
			tv.setText("ВЫБЕРИТЕ ЯЗЫК ИНТЕРФЕЙСА:");
			
			getActionBar().setTitle("Назад");
			
			sw1.setText("Предупредить о фоторадаре за 100 м");
		}
		
		prepareTable();
	}
	
	/**
	 * Loads the stored profile and, when there is one, fills the profile view: labels, photo,
	 * phone editing, update, logout, and the car list through updateTable. With no stored profile
	 * it does nothing, so the view keeps whatever it showed before.
	 */
	void prepareTable()
	{
		user = datasource.getProfile();

		if (user != null)
		{
			automobilesLayout = (LinearLayout) findViewById(R.id.automobilesLayout);
			
			// Starts the editable phone from the stored value, which drops any unsaved edit made
			// in the phone dialogs.
			phone = user.phone;
			
			TextView tv = (TextView) findViewById(R.id.textView2);
			tv.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "DATE PRINCIPALE" : "ОБЩИЕ ДАННЫЕ");
			
			TextView tv1 = (TextView) findViewById(R.id.textView07);
			tv1.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "AUTOMOBILE" : "АВТОМОБИЛИ");
			
			final TextView photoLeft = (TextView) findViewById(R.id.photoLeft);
			final ImageView photoRight = (ImageView) findViewById(R.id.photoRight);
			
			// Both the photo label and the photo itself open the camera/gallery chooser.
			photoLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCamera();
				}
			});
			
			photoRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCamera();
				}
			});
			
			System.out.println("http://carclub.example/mobileapplication/files/users/profile/images/" + user.image);
			URL newurl = null;
			try {
				// The image name from the profile is appended to a fixed server folder path, and
				// the picture is downloaded and decoded on the calling thread, which the
				// StrictMode policy set in onCreate allows.
				newurl = new URL("http://carclub.example/mobileapplication/files/users/profile/images/" + user.image);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	        try {
				// The decoded picture is kept in bitMap, which the Update button uploads whenever
				// it is non-null; a failed decode also resets bitMap to null.
				bitMap = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
		        if (bitMap != null)
		        	photoRight.setImageBitmap(bitMap);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
			Button updateButton = (Button) findViewById(R.id.updateButton);
			updateButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Actualizează profilul" : "Обновить профиль");
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the phone is checked, using the registration rule: at least six
					// characters, all digits or '+'.
					if (phone.length() < 6 || !phone.matches("[0-9+]+")) {
						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Telefonul incorect" : "Не верный телефон.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					} else {
						RequestParams params = new RequestParams();
						// The other profile values go back as stored: the password is sent without
						// hashing again, and the device token is always empty.
						params.put("mail", user.email);
						params.put("name", user.name);
						params.put("password", user.password);
						params.put("device_token", "");
						params.put("birthday", user.birthday != null ? user.birthday : "");
						params.put("phone", phone);
						params.put("vin", user.vin);
						params.put("auto", user.auto);
						
						// The picture is attached as "image.jpg" from its compressed JPEG bytes.
						if (bitMap != null)
						{
							byte[] myByteArray = convertBitmapToByteArray(getBaseContext(), bitMap);
					        InputStream is = new ByteArrayInputStream(myByteArray);
					        params.put("image", is, "image.jpg");
						}
						
						AsyncHttpClient client = new AsyncHttpClient();
				    	client.post("https://carclub.example/mobileapplication/receiveclient.php", params, new AsyncHttpResponseHandler() {
				            @Override
				            public void onSuccess(String response) {
				            	System.out.println("Response: " + response);
				            	
				            	// A reply of "1" or "2" counts as success; anything else shows an
				            	// error dialog and leaves the local profile unchanged.
				            	if (!response.equalsIgnoreCase("1") && !response.equalsIgnoreCase("2"))
				            	{
				            		new AlertDialog.Builder(SettingsActivity.this)
							        .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Resultatul" : "Результат")
							        .setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Uresolved error" : "Неизвестная ошибка")
							        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) {
							            }
							         })
							         .show();
				            	}
				            	else
				            	{
				            		// The local profile is replaced with one that carries the new
				            		// phone; its image name is stored as null.
				            		datasource.deleteAccount(user);
				            		datasource.insertAccount(user.name, user.email, phone, (user.birthday != null ? user.birthday : ""), user.password, user.auto, user.vin, user.active, user.banned, user.in_club, user.blocked, null);
				            		
				            		new AlertDialog.Builder(SettingsActivity.this)
							        .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Resultatul" : "Результат")
							        .setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Profilul Dvs. a fost cu succes actualizat" : "Обновление произошло успешно")
							        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int which) {
							            }
							         })
							         .show();
				            	}
				            }    
				        });
					}
				}
			});
			
			// Logout, after confirmation, removes the profile and all cars from the database and
			// switches back to the login panel; nothing is sent to the server.
			Button exitButton = (Button) findViewById(R.id.exitButton);
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 1. Instantiate an AlertDialog.Builder with its constructor

					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					
					// 2. Chain together various setter methods to set the dialog characteristics
					builder.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Confirmați ieșire din cabinet" : "Подтвердите выход из кабинета").setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Confirmație" : "Подтверждение")
					.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Confirmare" : "Подтверждение", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							datasource.deleteAccount(user);
		            		datasource.deleteAllUsersCar();
		            		
		            		infoFullView.setVisibility(View.GONE);
							loginFullView.setVisibility(View.VISIBLE);
						}
					}).setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

					 // 3. Get the AlertDialog from create()
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});

			final TextView phoneLeft = (TextView)findViewById(R.id.phoneLeft);
			final TextView phoneRight = (TextView)findViewById(R.id.phoneRight);
			
			// Either phone cell opens the same editor, prefilled with the pending phone. OK
			// updates only the field and the value cell; the change is saved only when the Update
			// button is pressed.
			phoneLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
		        	alert.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Telefon" : "Телефон");
		        	final EditText input = new EditText(SettingsActivity.this);
		        	input.setText(phone);
		        	alert.setView(input);
		        	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int whichButton) {
						    phone = input.getText().toString();
						    
						    phoneRight.setText(phone);
					    }
					});
		        	alert.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() { 
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            });
		        	
					alert.show();
				}
			});
			
			// Same editor as the label cell, opened from the value cell.
			phoneRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
		        	alert.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Telefon" : "Телефон");
		        	final EditText input = new EditText(SettingsActivity.this);
		        	input.setText(phone);
		        	alert.setView(input);
		        	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int whichButton) {
						    phone = input.getText().toString();
						    
						    phoneRight.setText(phone);
					    }
					});
		        	alert.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Anulare" : "Отмена", new DialogInterface.OnClickListener() { 
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            });
		        	
					alert.show();
				}
			});
			
			// Fills in the values and the car list before the labels below are localised.
			updateTable();

			TextView nameLeft = (TextView) findViewById(R.id.nameLeft);
			nameLeft.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Numele și Prenumele" : "ФИО");

			phoneLeft.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Telefon" : "Телефон");
			
			photoLeft.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Foto" : "Фото");
			
			// The exit label is underlined along its whole length.
			SpannableString content = new SpannableString(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "IEȘIRE" : "ВЫХОД");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			exitButton.setText(content);
		}
	}
	
    /**
     * Compresses to JPEG at quality 70. The buffer starts at width × height bytes (10,000 for a
     * 100 × 100 cropped photo) and grows if needed.
     */
    public byte[] convertBitmapToByteArray(Context context,Bitmap bitmap){
        ByteArrayOutputStream buffer = new ByteArrayOutputStream( bitmap.getWidth() *  bitmap.getHeight());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, buffer);
        return buffer.toByteArray();
    }
	
	/**
	 * Wraps the file from getOutputMediaFile as a file URI for the camera's output extra.
	 */
	private static Uri getOutputMediaFileUri() {
		return Uri.fromFile(getOutputMediaFile());
	}

	// returns the file where to store the image
	private static File getOutputMediaFile() {
		File mediaFile = null;
		
		// Images go into a subfolder of the shared public Pictures directory, which is created on
		// first use; if it cannot be created, null is returned.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hyundai");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				System.out.println("failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// The name is IMG_ plus the current local time as yyyyMMdd_HHmmss plus .jpg, so captures
		// made in different seconds get different files.
		mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

		return mediaFile;
	}
	
	/**
	 * Offers a single chooser: the gallery picker as the main choice, plus an explicit capture
	 * intent for each installed camera activity, with every camera intent writing to the same new
	 * file.
	 */
	private void showCamera(){
		// Set before launching so that onActivityResult can find the file the camera wrote.
		outputFileUri = getOutputMediaFileUri();
		
	    final List<Intent> cameraIntents = new ArrayList<Intent>();
	    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    final PackageManager packageManager = getPackageManager();
	    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
	    for (ResolveInfo res : listCam) {
	        final String packageName = res.activityInfo.packageName;
	        final Intent intent = new Intent(captureIntent);
	        // Targeting each camera activity by component lets it appear as its own entry in the
	        // chooser.
	        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        intent.setPackage(packageName);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	        cameraIntents.add(intent);
	    }
	    
	    final Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

	    final Intent chooserIntent = Intent.createChooser(galleryIntent, "");
	    // The camera intents are added as extra initial entries next to the gallery target.
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
	    startActivityForResult(chooserIntent, CAPTURE_IMAGE_THUMBNAIL_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Looks up the file path behind a content URI from the media store's DATA column, reading the
	 * first row of the query.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	/**
	 * Rebuilds the profile values and the whole car list from the database. It is called from
	 * prepareTable and after each car deletion, and clears the list first so every rebuild starts
	 * empty.
	 */
	private void updateTable()
	{
		automobilesLayout.removeAllViews();
		
		TextView emailRight = (TextView) findViewById(R.id.emailRight);
		TextView nameRight = (TextView) findViewById(R.id.nameRight);
		TextView phoneRight = (TextView) findViewById(R.id.phoneRight);
		ImageView photoRight = (ImageView) findViewById(R.id.photoRight);

		emailRight.setText(user.email);
		nameRight.setText(user.name);
		phoneRight.setText(user.phone);
        
		URL newurl = null;
		try {
			newurl = new URL("http://carclub.example/mobileapplication/files/users/profile/images/" + user.image);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        try {
        	// Downloads the profile image again; an IO failure is ignored and leaves the current
        	// image in place.
        	Bitmap profileImage = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
			photoRight.setImageBitmap(profileImage);
		} catch (IOException e) {
		}

        // Screen density, used to turn dp into pixels as (int)(dp × density + 0.5), which rounds
        // to the nearest pixel: at density 1.5, 40 dp gives 60 px and 15 dp gives 23 px.
        float scale = getBaseContext().getResources().getDisplayMetrics().density;

        List<UserAutomobile> autos = datasource.getUserAutos();
        
        // Each car adds ten views in this order: separator, car row, separator, VIN row,
        // separator, year row, separator, next service row, separator, and a centred delete
        // button.
        for (int i = 0; i < autos.size(); i++)
        {
			View v = new View(SettingsActivity.this);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * scale + 0.5f));
			
			// Each car after the first starts 20 dp below the previous car's delete button.
			if(i > 0)
				lp.setMargins(0, (int) (20 * scale + 0.5f), 0, 0);
			
			v.setLayoutParams(lp);
			v.setBackgroundColor(Color.rgb(204, 204, 204));
			
			automobilesLayout.addView(v);
	        
	        //----------------------------------------------------------
	        
	        LinearLayout l1 = new LinearLayout(SettingsActivity.this);
	        l1.setBackgroundColor(Color.WHITE);
	        l1.setOrientation(LinearLayout.HORIZONTAL);
	        
	        // Each row is 40 dp high, with the label left-aligned after a 15 dp left margin and
	        // the value right-aligned before a 15 dp right margin.
	        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale + 0.5f));
	        l1.setLayoutParams(lp1);
	        
	        TextView left = new TextView(SettingsActivity.this);
			left.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Automobil" : "Автомобиль");
			
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp2.setMargins((int) (15 * scale + 0.5f), 0, 0, 0);
			
			left.setLayoutParams(lp2);
			left.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL); 
			
	        TextView right = new TextView(SettingsActivity.this);
	        right.setTextColor(Color.rgb(104, 104, 104));
			right.setText(autos.get(i).name);
			
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp4.setMargins(0, 0, (int) (15 * scale + 0.5f), 0);
			right.setLayoutParams(lp4);
			right.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); 
			
			l1.addView(left);
			l1.addView(right);
			
			automobilesLayout.addView(l1);
			
	        //----------------------------------------------------------

			View v1 = new View(SettingsActivity.this);
			v1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * scale + 0.5f)));
			v1.setBackgroundColor(Color.rgb(204, 204, 204));
			
			automobilesLayout.addView(v1);

	        //----------------------------------------------------------
	        
	        LinearLayout l11 = new LinearLayout(SettingsActivity.this);
	        l11.setBackgroundColor(Color.WHITE);
	        l11.setOrientation(LinearLayout.HORIZONTAL);
	        
	        LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale + 0.5f));
	        l11.setLayoutParams(lp11);
	        
	        TextView left1 = new TextView(SettingsActivity.this);
			left1.setText("VIN");
			
			LinearLayout.LayoutParams lp21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp21.setMargins((int) (15 * scale + 0.5f), 0, 0, 0);
			
			left1.setLayoutParams(lp21);
			left1.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL); 
			
	        TextView right1 = new TextView(SettingsActivity.this);
	        right1.setTextColor(Color.rgb(104, 104, 104));
			right1.setText(autos.get(i).vin);
			
			LinearLayout.LayoutParams lp41 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp41.setMargins(0, 0, (int) (15 * scale + 0.5f), 0);
			right1.setLayoutParams(lp41);
			right1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); 
			
			l11.addView(left1);
			l11.addView(right1);
			
			automobilesLayout.addView(l11);
			
	        //----------------------------------------------------------
			
			View v2 = new View(SettingsActivity.this);
			v2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * scale + 0.5f)));
			v2.setBackgroundColor(Color.rgb(204, 204, 204));
			
			automobilesLayout.addView(v2);
			
	        //----------------------------------------------------------
	        
	        LinearLayout l12 = new LinearLayout(SettingsActivity.this);
	        l12.setBackgroundColor(Color.WHITE);
	        l12.setOrientation(LinearLayout.HORIZONTAL);
	        
	        LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale + 0.5f));
	        l12.setLayoutParams(lp12);
	        
	        TextView left2 = new TextView(SettingsActivity.this);
			left2.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "An fabricație" : "Год выпуска");
			
			LinearLayout.LayoutParams lp22 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp22.setMargins((int) (15 * scale + 0.5f), 0, 0, 0);
			
			left2.setLayoutParams(lp22);
			left2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL); 
			
	        TextView right2 = new TextView(SettingsActivity.this);
	        right2.setTextColor(Color.rgb(104, 104, 104));
			right2.setText(autos.get(i).year);
			
			LinearLayout.LayoutParams lp42 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp42.setMargins(0, 0, (int) (15 * scale + 0.5f), 0);
			right2.setLayoutParams(lp42);
			right2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); 
			
			l12.addView(left2);
			l12.addView(right2);
			
			automobilesLayout.addView(l12);
				
	        //----------------------------------------------------------
			
			View v3 = new View(SettingsActivity.this);
			v3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * scale + 0.5f)));
			v3.setBackgroundColor(Color.rgb(204, 204, 204));
			
			automobilesLayout.addView(v3);
			
	        //----------------------------------------------------------
	        
	        LinearLayout l13 = new LinearLayout(SettingsActivity.this);
	        l13.setBackgroundColor(Color.WHITE);
	        l13.setOrientation(LinearLayout.HORIZONTAL);
	        
	        LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale + 0.5f));
	        l13.setLayoutParams(lp13);
	        
	        TextView left3 = new TextView(SettingsActivity.this);
			left3.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Următor raport tehnic" : "Следующее ТО");
			
			LinearLayout.LayoutParams lp23 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp23.setMargins((int) (15 * scale + 0.5f), 0, 0, 0);
			
			left3.setLayoutParams(lp23);
			left3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL); 
			
	        TextView right3 = new TextView(SettingsActivity.this);
	        right3.setTextColor(Color.rgb(104, 104, 104));
			// Shows the stored next service date, which is empty when the server gave none.
			right3.setText(autos.get(i).next_to);
			
			LinearLayout.LayoutParams lp43 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp43.setMargins(0, 0, (int) (15 * scale + 0.5f), 0);
			right3.setLayoutParams(lp43);
			right3.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL); 
			
			l13.addView(left3);
			l13.addView(right3);
			
			automobilesLayout.addView(l13);
				
			//----------------------------------------------------------
			
			View v4 = new View(SettingsActivity.this);
			v4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1 * scale + 0.5f)));
			v4.setBackgroundColor(Color.rgb(204, 204, 204));
			
			automobilesLayout.addView(v4);
			
			//----------------------------------------------------------
			
			LinearLayout l14 = new LinearLayout(SettingsActivity.this);
			l14.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * scale + 0.5f));
			lp6.setMargins((int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f), (int) (10 * scale + 0.5f));
			
			l14.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			
			Button deleteButton = new Button(SettingsActivity.this);
			deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			deleteButton.setTextColor(Color.WHITE);
			deleteButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Șterge" : "Удалить");
			deleteButton.setBackgroundResource(R.drawable.button_with_rounded_corners);
			
			// The delete button is 200 dp wide and centred in its row.
			LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams((int) (200 * scale + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
			
			deleteButton.setLayoutParams(lp10);
			
			// The car's identifier is kept as the button's tag so the click handler can find the
			// car in a fresh read of the database.
			deleteButton.setTag(autos.get(i).identifier);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Reads the cars again instead of reusing the list from when the view was
					// built, so the count reflects deletions made since then.
					List<UserAutomobile> autos = datasource.getUserAutos();
					
					// The last remaining car cannot be deleted: with one car or none, only a
					// message is shown.
					if (autos.size() > 1)
					{
						UserAutomobile found = null;
						
						for (int i = 0; i < autos.size(); i++)
						{
							// Matches by identifier; if no stored car has it, nothing happens.
							if (autos.get(i).identifier == (int) v.getTag())
							{
								found = autos.get(i);
								break;
							}
						}
						
						final UserAutomobile car = found;
						
						if (car != null)
						{
							AsyncHttpClient client = new AsyncHttpClient();
							
							RequestParams params = new RequestParams();
							params.put("mail", user.email);
							params.put("vin", car.vin);
							params.put("name", car.name);
							// The server identifies the car by the user's email, the car's VIN and
							// its name, together with the deletecar flag.
							params.put("deletecar", "1");

				            client.post("https://carclub.example/mobileapplication/mycar.php", params, new AsyncHttpResponseHandler() {
				                @Override
				                public void onSuccess(String response) {
				                	// Only the success callback removes the car locally and
				                	// rebuilds the list.
				                	datasource.deleteUsersCar(car);
				                	
				                	updateTable();
				                }
				            });
						}
					}
					else
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
						alert.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true) ? "Nu puteți elemina ultimul Dvs. automobil" : "Вы не можете удалить Ваш последний автомобиль").setNegativeButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	
					    }
						}).show();
					}
				}
			});
			
			l14.addView(deleteButton);
				
			automobilesLayout.addView(l14);
        }
	}
	
	
	/**
	 * The home item closes the screen, and every item, handled or not, is reported as consumed by
	 * returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	finish();
	        	break;
	        default:
	            break;
	    }
	    
	    return true;
	}
	
	@Override
	protected void onPause () {
		super.onPause();
		
		// Closed on pause and reopened in onResume; the exit animation is set here as well.
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Reopens the data source closed in onPause before any handler reads it.
	    datasource.open();
	}
	
	/**
	 * Handles the two-step photo flow: a pick or capture result starts a square crop, and the crop
	 * result becomes the profile picture. Cancelled results and unknown request codes go to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      if (resultCode == RESULT_OK) {
	    	  if (requestCode == CAPTURE_IMAGE_THUMBNAIL_ACTIVITY_REQUEST_CODE) {
	    		  final boolean isCamera;
	    		  // A camera that wrote to EXTRA_OUTPUT may return no data intent, so a null
	    		  // intent counts as a capture. An intent without an action counts as a gallery
	    		  // pick; otherwise the action decides.
	    		  if (data == null) {
	    			  isCamera = true;
	    		  } else {
		  		      final String action = data.getAction();
		  		      if (action == null) {
		  		            isCamera = false;
		  		      } else {
		  		            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
		  		      }
	    		  }
	    		  
	    		  Uri selectedImageUri;
	    		  // A capture uses the file prepared by showCamera; a pick uses the returned
	    		  // content URI.
	    		  if(isCamera) {
	    			  selectedImageUri = outputFileUri;
	    		  }
	    		  else {
	    			  if (data == null) {
	    				  selectedImageUri = null;
	    			  }
	    			  else {
	    				  selectedImageUri = data.getData();
	    			  }
	    		  }
	    		  
	    		  // The crop is asked for a 1:1 area scaled to 100 × 100 pixels and returned
	    		  // inline in the result extras.
	    		  try {
	                  //call the standard crop action intent (the user device may not support it)
		                Intent cropIntent = new Intent("com.android.camera.action.CROP");   
		                //indicate image type and Uri
		                cropIntent.setDataAndType(selectedImageUri, "image/*");
		                //set crop properties
		                cropIntent.putExtra("crop", "true");
		                //indicate aspect of desired crop
		                cropIntent.putExtra("aspectX", 1);
		                cropIntent.putExtra("aspectY", 1);
		                //indicate output X and Y
		                cropIntent.putExtra("outputX", 100);
		                cropIntent.putExtra("outputY", 100);
		                //retrieve data on return
		                cropIntent.putExtra("return-data", true);
		                //start the activity - we handle returning in onActivityResult
		                startActivityForResult(cropIntent, PIC_CROP);  
	                }
	                catch(ActivityNotFoundException anfe){
	                    // No crop activity available: load the picked image directly
	            	    ContentResolver cr = this.getContentResolver();
	    	            
	    	            // Without a crop activity, the chosen image is decoded at full size and
	    	            // shown right away; a missing file is logged, and control falls through to
	    	            // the superclass.
	    	            try {
							bitMap = BitmapFactory.decodeStream(cr.openInputStream(selectedImageUri));
							ImageView img = (ImageView)findViewById(R.id.photoRight);
							img.setImageBitmap(bitMap);
							return;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
	                }
	    	  } else if (requestCode == PIC_CROP) {
	    		  //get the returned data
                  Bundle extras = data.getExtras();
                  //get the cropped bitmap
                  bitMap = extras.getParcelable("data");
                  
                //display the returned cropped image
                ImageView picView = (ImageView)findViewById(R.id.photoRight);
                // The cropped bitmap from the "data" extra becomes bitMap, so the next Update
                // uploads it.
                picView.setImageBitmap(bitMap);
                
                return;
	    	  }
	      }
	      
	      // Reached for non-OK results, for other request codes, and after the crop activity has
	      // been started.
	      super.onActivityResult(requestCode, resultCode, data);
	}
}
