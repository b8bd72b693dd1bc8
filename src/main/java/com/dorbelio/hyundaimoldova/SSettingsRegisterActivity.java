/*
 * Registers a new user account. The screen collects email, password, the last VIN digits, full
 * name, phone, car model and year, and a social login can prefill the name, email and birth date.
 * When the register button is pressed, the name is first converted to capitalised Latin letters,
 * then the fields are checked in a fixed order, and the first failed check shows a toast and
 * stops. When all checks pass, the fields are posted to a remote endpoint with the password sent
 * as an MD5 hex string. On success, the account and a car row are written through the local data
 * source, and a dialog offers to send a club join request. Screen texts are chosen by the boolean
 * "lang" preference: true selects the first string of each pair, false the second.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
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

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the form state shared by the register click handler, the HTTP callbacks and
 * onActivityResult, so all of them see the same field values.
 */
public class SSettingsRegisterActivity extends SherlockActivity {
	/**
	 * Bound in onCreate; every later handler reads these views, so none of them may run before
	 * onCreate has finished.
	 */
	EditText email, password, vin, name, phone, auto, year;
	/**
	 * Stays empty unless a social login returns a birth date. A non-empty value skips the password
	 * length check and is sent and stored as the birthday.
	 */
	String birthday;
	/**
	 * Opened in onCreate and onResume and closed in onPause, so code that runs after a pause, such
	 * as the upload callback, reopens it before writing.
	 */
	private DatabaseDataSource datasource;
	
	/**
	 * Returns the digest as lowercase hex, two characters per byte, so the result is 32 characters
	 * long. The input bytes use the platform default charset.
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking with 0xFF turns a negative byte into 0..255; a byte such as 0x0a gives
	            // "a", which the loop below pads to "0a".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // Reached only when no MD5 provider exists, in which case the caller receives an empty
	    // string as the hash.
	    return "";
	}
	
	/**
	 * Maps one character to lowercase Latin text. Cyrillic letters are case-insensitive and may
	 * become two or three letters (for example the letter for "sh"). Latin letters map to their
	 * lowercase form.
	 */
	String rus2translit(String string){
		// Branches are tried top to bottom and the first match wins, so a Latin letter that
		// appears in several branches is always caught by its earliest one.
		if (string.equalsIgnoreCase("а") || string.equalsIgnoreCase("a")){
			return "a";
		} else if (string.equalsIgnoreCase("б") || string.equalsIgnoreCase("b")){
			return "b";
		} else if (string.equalsIgnoreCase("в") || string.equalsIgnoreCase("v")){
			return "v";
		} else if (string.equalsIgnoreCase("г") || string.equalsIgnoreCase("g")){
			return "g";
		} else if (string.equalsIgnoreCase("д") || string.equalsIgnoreCase("d")){
			return "d";
		} else if (string.equalsIgnoreCase("е") || string.equalsIgnoreCase("e")){
			return "e";
		} else if (string.equalsIgnoreCase("ё") || string.equalsIgnoreCase("e")){
			return "e";
		} else if (string.equalsIgnoreCase("ж")){
			return "zh";
		} else if (string.equalsIgnoreCase("з") || string.equalsIgnoreCase("z")){
			return "z";
		} else if (string.equalsIgnoreCase("и") || string.equalsIgnoreCase("i")){
			return "i";
		} else if (string.equalsIgnoreCase("й") || string.equalsIgnoreCase("y")){
			return "y";
		} else if (string.equalsIgnoreCase("к") || string.equalsIgnoreCase("k")){
			return "k";
		} else if (string.equalsIgnoreCase("л") || string.equalsIgnoreCase("l")){
			return "l";
		} else if (string.equalsIgnoreCase("м") || string.equalsIgnoreCase("m")){
			return "m";
		} else if (string.equalsIgnoreCase("н") || string.equalsIgnoreCase("n")){
			return "n";
		} else if (string.equalsIgnoreCase("о") || string.equalsIgnoreCase("o")){
			return "o";
		} else if (string.equalsIgnoreCase("п") || string.equalsIgnoreCase("p")){
			return "p";
		} else if (string.equalsIgnoreCase("р") || string.equalsIgnoreCase("r")){
			return "r";
		} else if (string.equalsIgnoreCase("с") || string.equalsIgnoreCase("s")){
			return "s";
		} else if (string.equalsIgnoreCase("т") || string.equalsIgnoreCase("t")){
			return "t";
		} else if (string.equalsIgnoreCase("у") || string.equalsIgnoreCase("u")){
			return "u";
		} else if (string.equalsIgnoreCase("ф") || string.equalsIgnoreCase("f")){
			return "f";
		} else if (string.equalsIgnoreCase("х") || string.equalsIgnoreCase("h")){
			return "h";
		} else if (string.equalsIgnoreCase("ц") || string.equalsIgnoreCase("c")){
			return "c";
		} else if (string.equalsIgnoreCase("ч")){
			return "ch";
		} else if (string.equalsIgnoreCase("ш")){
			return "sh";
		} else if (string.equalsIgnoreCase("щ")){
			return "sch";
		} else if (string.equalsIgnoreCase("ы") || string.equalsIgnoreCase("y")){
			return "y";
		} else if (string.equalsIgnoreCase("э") || string.equalsIgnoreCase("e")){
			return "e";
		} else if (string.equalsIgnoreCase("ю")){
			return "yu";
		} else if (string.equalsIgnoreCase("я")){
			return "ya";
		} else if (string.equalsIgnoreCase("q")){
			return "q"; 
		} else if (string.equalsIgnoreCase("w")){
			return "w"; 
		} else if (string.equalsIgnoreCase("j")){
			return "j"; 
		} else if (string.equalsIgnoreCase("x")){
			return "x"; 
		}
		// Anything unmatched falls through here. A space or an unlisted Cyrillic character yields
		// an empty string, and any other character, such as a digit or a hyphen, is returned
		// unchanged. The caller always passes exactly one character, so charAt(0) has a character
		// to read.
		return string.equals(" ") || Character.UnicodeBlock.of(string.charAt(0)) == Character.UnicodeBlock.CYRILLIC ? "" : string;
	}
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	    CharSequence inputStr = email;

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the custom action bar, localises the hints and the button, opens the data source
		// and wires both buttons; all validation and upload work happens later, in the register
		// click handler.
		super.onCreate(savedInstanceState);
		// code for custom ActionBar
		setContentView(R.layout.ssetingsregisteractivity);
		View customNav = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom_view_home, null);
		// The same custom view is set on both the framework action bar and the Sherlock one, with
		// icon and title hidden, so the header looks the same whichever bar is shown.
		getActionBar().setCustomView(customNav,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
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
		title.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "ÎNREGISTRARE" : "РЕГИСТРАЦИЯ");

		LinearLayout back_button = (LinearLayout) customNav
				.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// end of code for ActionBar
		// code for background of nav_bar
		BitmapDrawable background = new BitmapDrawable(BitmapFactory
				.decodeResource(getResources(), R.drawable.nav_bar));
		// Mirror tiling repeats the bar bitmap horizontally so it fills any screen width without a
		// visible seam.
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);

		// END OF ACTION_BAR DESIGN
		
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		// These label views only receive localised hints; the values themselves are read from the
		// EditText fields bound below.
		TextView clubRegisterPassword = (TextView)findViewById(R.id.clubRegisterPassword);
		TextView clubRegisterName = (TextView)findViewById(R.id.clubRegisterName);
		TextView clubRegisterVIN = (TextView)findViewById(R.id.clubRegisterVIN);
		TextView clubRegisterYear = (TextView)findViewById(R.id.clubRegisterYear);
		TextView clubRegisterPhone = (TextView)findViewById(R.id.clubRegisterPhone);
		TextView clubRegisterAuto = (TextView)findViewById(R.id.clubRegisterAuto);
		
		email = (EditText) findViewById(R.id.clubRegisterEmailEditText);
		password = (EditText) findViewById(R.id.clubRegisterPasswordEditText);
		clubRegisterPassword.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "Parola" : "Пароль");
		vin = (EditText) findViewById(R.id.clubRegisterVINEditText);
		clubRegisterVIN.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "Ultimele 6 cifre ale VIN codului" : "Последние 6 цифр VIN кода");

		name = (EditText) findViewById(R.id.clubRegisterNameEditText);
		clubRegisterName.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "Numele și Prenumele" : "Фимилия и Имя");
		phone = (EditText) findViewById(R.id.clubRegisterPhoneEditText);
		clubRegisterPhone.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "Număr de contact" : "Телефон");
		auto = (EditText) findViewById(R.id.clubRegisterAutoEditText);
		clubRegisterAuto.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "Automobilul Dvs." : "Ваш автомобиль");
		year = (EditText) findViewById(R.id.clubRegisterYearEditText);
		clubRegisterYear.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "An fabricație" : "Год выпуска");
		// Relaxes this thread's StrictMode policy so that disk or network work done on the main
		// thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		datasource = new DatabaseDataSource(SSettingsRegisterActivity.this);
		datasource.open();
		// Reset for every new screen, so the password check applies until a social login supplies
		// a birth date.
		birthday =  "";
		Button clubRegisterThroughFacebook = (Button) findViewById(R.id.clubRegisterThroughFacebook);
		clubRegisterThroughFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFBLogin();
			}
		});
		Button registerButton = (Button) findViewById(R.id.button1);
		registerButton.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
				.getBoolean("lang", true) ? "A îregistra" : "Зарегистрироваться");
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String transliterated = "";
				
				String new_name = name.getText().toString();
				// Each character is transliterated on its own. A space is copied once by the first
				// branch, because transliterating the space itself gives nothing. The first
				// character and any character after a space are upper-cased, so "иван петров"
				// becomes "Ivan Petrov".
				for (int i = 0; i < new_name.length(); i++){
					if (new_name.substring(i, i+1).equalsIgnoreCase(" ")){
						transliterated = transliterated + " ";
					}
					if (i == 0 || new_name.substring(i-1, i).equalsIgnoreCase(" ")){
						transliterated = transliterated + rus2translit(new_name.substring(i, i+1)).toUpperCase();
					} else {
						transliterated = transliterated + rus2translit(new_name.substring(i, i+1));
					}
				}
				// If nothing survived, for example because the name was empty or contained only
				// dropped characters, the original text is kept rather than cleared.
				if (transliterated.length()>0){
					name.setText(transliterated);
				} else {
					// Encodes the text as UTF-8 and decodes it back, which yields the same string,
					// and writes it back into the field.
					String utf8 = name.getText().toString();
					byte[] utf8Bytes = null;
					try {
						utf8Bytes = utf8.getBytes("UTF-8");

						String old = new String(utf8Bytes,"UTF-8");
						name.setText(old);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Checks run in this order and only the first failure is reported. The name check
				// below reads the already transliterated text set above.
				if (!isEmailValid(email.getText().toString())) {
					Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
							.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
							.getBoolean("lang", true) ? "Email incorect" : "Не верный Email адрес.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (password.getText().toString().length() < 5 && birthday.equalsIgnoreCase("")) {
					Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
							.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
							.getBoolean("lang", true) ? "Parola incorectă" : "Не верный пароль.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (vin.getText().toString().length() < 6) {
					Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
							.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
							.getBoolean("lang", true) ? "VIN codul este incorect" : "Не верный VIN номер.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (name.getText().toString().split(" ").length < 2){
					Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
							.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
							.getBoolean("lang", true) ? "Numele și Prenumele incorecte" : "Не верные ФИО.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (phone.getText().toString().length() < 6 || !phone.getText().toString().matches("[0-9+]+")) {
					Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
							.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
							.getBoolean("lang", true) ? "Numărul de contact este incorect" : "Не верный телефон.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (year.getText().toString().length() != 4 || !year.getText().toString().matches("\\d+") ) {
					System.out.println(year.getText().toString().matches("\\d+"));
					Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
							.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
							.getBoolean("lang", true) ? "Incorect an fabricație" : "Не верный год выпуска.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (auto.getText().toString().length() < 3) {
					Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
							.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
							.getBoolean("lang", true) ? "Modelul automobilului incorect" : "Не верная модель автомобиля.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else {
					// Parameter names are what the receiving endpoint reads. The password is sent
					// only as its MD5 hex and never as plain text.
					RequestParams params = new RequestParams();
					params.put("mail", email.getText().toString());
					params.put("name", name.getText().toString());
					params.put("birthday", birthday);
					params.put("phone", phone.getText().toString());
					params.put("vin", vin.getText().toString());
					params.put("password", md5(password.getText().toString()));
					params.put("auto", auto.getText().toString());
					params.put("year", year.getText().toString());
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(
							"https://autoclub.example/mobileapplication/receiveclient.php",
							params, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String response) {
									// The activity may have paused while the request was running,
									// which closed the data source, so it is reopened before the
									// inserts.
									datasource.open();
									// The stored account repeats the posted values, including the
									// same MD5 password hash, so the local record matches what the
									// server received.
									datasource.insertAccount(name.getText().toString(),
											email.getText().toString(),
											phone.getText().toString(), birthday, md5(password.getText().toString()),
											auto.getText().toString(),
											vin.getText().toString(), 1, 0, 0, 0, null);
									Random rand = new Random();
									// The car row id is a random value from 0 up to
									// Integer.MAX_VALUE minus one; nothing here checks it against
									// ids already stored.
									int n = rand.nextInt(Integer.MAX_VALUE);
									datasource.insertUserCar(n, auto.getText().toString(), vin.getText().toString(), "", year.getText().toString());
									// The local inserts above still happen, but no dialog is built
									// if the activity is already finishing, since its window may
									// be gone.
									if (isFinishing()) return;
									new AlertDialog.Builder(
											SSettingsRegisterActivity.this)
											.setTitle(getBaseContext()
													.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
													.getBoolean("lang", true) ? "Invitație" : "Приглашение")
											.setMessage(getBaseContext()
													.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
													.getBoolean("lang", true) ? "Doriți să întrați în club Hyundai?" : "Хотите вступить в клуб Hyundai?")
											.setPositiveButton(getBaseContext()
													.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
													.getBoolean("lang", true) ? "Da" : "Да",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// The join request sends only the email, URI-encoded
															// so that characters such as '+' or '@' survive in
															// the query string.
															dialog.dismiss();
															AsyncHttpClient client = new AsyncHttpClient();
															client.get(
																	"https://www.autoclub.example/mobileapplication/clubreceiver.php?mail="
																			+ Uri.encode(email.getText().toString()),
																	new AsyncHttpResponseHandler() {
																		@Override
																		public void onSuccess(
																				String response) {
																			// Only the replies "1" or "2" show the confirmation,
																			// whose OK button closes the screen. Any other reply
																			// shows nothing and leaves the screen open.
																			if (response.equalsIgnoreCase("1")
																					|| response.equalsIgnoreCase("2")) {
																				new AlertDialog.Builder(
																						SSettingsRegisterActivity.this)
																						.setTitle(getBaseContext()
																								.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
																								.getBoolean("lang", true) ? "Resultatul" : "Резльтат").setMessage(
																								getBaseContext()
																										.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
																										.getBoolean("lang", true) ? "Cererea dvs. a fost trimisă la administrator" : "Ваш запрос был отправлен администратору")
																						.setPositiveButton(
																								"OK",
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface dialog,
																											int which) {
																										finish();
																									}
																								}).show();
																			}
																		}
																	});
														}
													})
											.setNegativeButton(getBaseContext()
													.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
													.getBoolean("lang", true) ? "Anulare" : "Отмена",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Declining the invitation closes the screen, since
															// the account is already saved.
															finish();
														}
													}).show();
								}
								@Override
								public void onFailure(Throwable error, String content) {
									// Any network or server failure shows one generic message;
									// nothing is stored and the form stays filled so the user can
									// retry.
									Toast toast = Toast.makeText(getApplicationContext(), getBaseContext()
											.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
											.getBoolean("lang", true) ? "Eroare necunoscută" : "Неизвестная ошибка", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
									toast.show();
								}
							});
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the data source whenever the screen leaves the foreground and plays the exit
		// animation that pairs with the entry animation in onCreate.
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the data source that onPause closed, so the click handler can use it after the
		// user returns.
		datasource.open();
	}
	public void showFBLogin() {
		showLogin("facebook");
	}


	/**
	 * Asks the login activity for one provider, with first name, last name and email as required
	 * fields and birth date as optional. The result comes back to onActivityResult under
	 * REQUEST_ULOGIN.
	 */
	public void showLogin(String provider) {
		Intent intent = new Intent(getApplicationContext(), UloginAuthActivity.class);
		final String[] providers = {provider};
		final String[] mandatory_fields = {"first_name", "last_name", "email"};
		final String[] optional_fields = {"bdate"};
		intent.putExtra("com.ulogin.sdk.providers", new ArrayList<String>(Arrays.asList(providers)));
		intent.putExtra("com.ulogin.sdk.fields", new ArrayList<String>(Arrays.asList(mandatory_fields)));
		intent.putExtra("com.ulogin.sdk.optional", new ArrayList<String>(Arrays.asList(optional_fields)));
		startActivityForResult(intent, REQUEST_ULOGIN);
	}

	/**
	 * Request code that onActivityResult matches to recognise the social login result; other
	 * request codes are ignored.
	 */
	public final int REQUEST_ULOGIN = 1075;
	/**
	 * Вызывается когда UloginAuthActivity завершает работу
	 *
	 * @param requestCode код запроса
	 * @param responseCode код результата
	 * @param intent Intent. com.ulogin.sdk.userdata - данные с сервера
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode == REQUEST_ULOGIN) {
			// The user data is read before the result code is checked, so it is fetched for both
			// the success and the cancel branch.
			HashMap<String, String> userdata = (HashMap<String, String>) intent.getSerializableExtra("com.ulogin.sdk.userdata");
			switch (responseCode) {
				case RESULT_OK:

					// Name and email are filled only when the provider returned them, and each
					// filled field is disabled and loses its key listener so the user cannot edit
					// it.
					if (name != null && userdata.get("first_name") != null && userdata.get("last_name") != null) {
						name.setText(userdata.get("first_name") + " " + userdata.get("last_name"));
						name.setEnabled(false);
						name.setKeyListener(null);
					}
					if (email != null && userdata.get("email") != null) {
						email.setEnabled(false);
						email.setText(userdata.get("email"));
						email.setKeyListener(null);
						// After an email-based login the password is cleared and locked. The
						// register check then depends on birthday being set, because an empty
						// password fails the length test otherwise.
						password.setEnabled(false);
						password.setText("");
						password.setKeyListener(null);
						password.setHint("****");
					}
					// A returned birth date is stored for the upload and the account record. Its
					// presence also turns off the password length check.
					if (userdata.get("bdate") != null) {
						birthday = userdata.get("bdate");
					}
					break;
				case RESULT_CANCELED:
					// авторизация отменена или завершилась ошибкой; результат не используется
					userdata.get("error").equals("canceled");
					break;
			}
		}
	}
}
