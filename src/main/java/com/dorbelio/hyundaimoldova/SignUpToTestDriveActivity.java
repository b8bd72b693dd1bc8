/*
 * Shows a form for booking a test drive, with a car model list, name, phone, email and date, and
 * sends it to a server as an HTTP POST. Every label and message is picked from two built-in texts
 * by the shared "lang" preference, with the first text used when the preference is true or unset.
 * The model spinner is filled from the local database when there is no network. Otherwise the
 * database is first synced from a JSON list on the server, which replaces changed records and
 * downloads their images, and then read back. Choosing a model stores its identifiers in fields
 * that the send handler posts. The database is reopened in onResume and closed in onPause.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpToTestDriveActivity extends SherlockActivity {

	// Form fields
	EditText dateInput;			// date
	EditText nameInput;			// first and last name
	EditText emailInput;		// email
	EditText phoneInput;		// phone
	
	// Date picker
	int myYear;
	/**
	 * The last picked date, seeded with today in onCreate; the month is zero-based as Calendar and
	 * DatePicker use it.
	 */
	int myMonth;
	int myDay;
	
	// additional fields needed
	int model;
	/**
	 * Set only by the spinner's selection listener from the chosen Automobile, and posted as-is,
	 * so they stay 0 until a selection event fires.
	 */
	int bodystyle;
	
	// DB:
	DatabaseDataSource datasource;
	/**
	 * Shown while the model list loads and dismissed on every exit path of that load.
	 */
	private ProgressDialog loadingDialog;
	
	// Checking if user is on a network
	private boolean isNetworkAvailable() {
	    // True only when an active network exists and reports itself connected; with no active
	    // network the info is null and the result is false.
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	// Checks that a file lies within the app's internal files folder
	private boolean isInsideFilesDir(File file) {
		try {
			// The trailing separator keeps a sibling folder whose name merely begins with the same
			// text from passing the prefix test, and canonical paths resolve ".." segments first;
			// an IOException yields false, so nothing gets deleted.
			String base = getFilesDir().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	// Function to save bitmaps from URL to internal storage, without needing an external storage.
	private static String saveFromURLToInternal(String strurl, Context c) throws IOException {
	    // Downloads the URL into an app-private file named after the last path segment and returns
	    // that bare name, not a full path; the caller stores it and later joins it to
	    // getFilesDir(). Any IOException from the network or file goes to the caller once both
	    // streams are closed.
	    URL url = new URL(strurl);
	    InputStream input = null;
	    FileOutputStream output = null;
	    String outputName;
	    try {
	        outputName = strurl.substring(strurl.lastIndexOf('/') + 1);
	        
	        File file = c.getFileStreamPath(outputName);
	        
	        // Check if file already exists
	        int j = 0; 
	        while(file.exists()){
	        	// On a name clash the URL is split on dots, everything before the last dot is
	        	// glued back without the dots, and "-j" is added before the extension; e.g.
	        	// ".../img/car.png" gives "car-1.png", then "car-2.png" while taken, and
	        	// ".../car.v2.png" gives "carv2-1.png".
	        	String[] filenameArray = strurl.split("\\.");
	        	String extension = filenameArray[filenameArray.length-1];
	        	// Joining array to string
	        	StringBuilder sb = new StringBuilder();
	        	for (int i=0; i<filenameArray.length-1; i++) {
	        		sb.append(filenameArray[i]);
	        	}
	        	String joined = sb.toString() + "-" + ++j + "." + extension;
	        	outputName = joined.substring(joined.lastIndexOf('/') + 1);
	        	file = c.getFileStreamPath(outputName);
	        }
	        
	        // The connection is opened only after a free name is found, so an existing file is
	        // never overwritten.
	        input = url.openConnection().getInputStream();
	        output = c.openFileOutput(outputName, Context.MODE_PRIVATE);

	        byte[] buffer = new byte[1024];
	        int read;

	        // Copies in 1 KB chunks until read returns -1 at end of stream.
	        while ((read = input.read(buffer)) != -1) {
	            output.write(buffer, 0, read);
	        }
	    } finally {
	        if (output != null)
	            output.close();
	        if (input != null)
	            input.close();
	    }
	    
	    // Returns the name that was written, which may carry the "-j" suffix.
	    return outputName;
	}
	
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.signuptestdriveactivitylayout);
    
    
    System.out.print("Step 0");
    
    // Custom ActionBar Layout
    LayoutInflater inflater = (LayoutInflater) this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View customNav = inflater.inflate(R.layout.actionbar_custom_view_home, null); 
    // The same custom view is set on both the platform and the Sherlock action bar, each hiding
    // the home icon and title so only the custom layout shows.
    getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    getActionBar().setIcon(android.R.color.transparent);
    getActionBar().setDisplayShowHomeEnabled(false);
    getActionBar().setDisplayShowTitleEnabled(false);
    getActionBar().setDisplayShowCustomEnabled(true);
    getActionBar().setTitle("");
    
    getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    getSupportActionBar().setIcon(android.R.color.transparent);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setTitle("");
    
    System.out.print("Step 0.1");
    
    // Title text depends on the selected language
    TextView title = (TextView) customNav.findViewById(R.id.title);
    // Same language test as every other text here: a true or missing "lang" selects the first
    // string.
    title.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "PROGRAMĂRI TEST-DRIVE" : "ЗАПИСЬ НА ТЕСТ ДРАЙВ");
  	
    LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
    back_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SignUpToTestDriveActivity.this.finish();
		}
	});
    
    System.out.print("Step 1");
    
    BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), 
    		R.drawable.nav_bar));
    // Mirrors the background bitmap horizontally so it tiles across the full bar width.
    bg.setTileModeX(Shader.TileMode.MIRROR);
    getActionBar().setBackgroundDrawable(bg);//action bar background
    
    // Overriding transition
	overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
	
	// The model list's images are downloaded on this thread
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	// Lifts StrictMode for this thread, because the server response handler below downloads images
	// with blocking calls on it.
	StrictMode.setThreadPolicy(policy);
	
	// Created here so the field is non-null, then hidden until the model list starts loading
	// further down.
	loadingDialog = ProgressDialog.show(this, null, getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Loading" : "Загрузка");
	loadingDialog.dismiss();
	
		
	TextView tv = (TextView) findViewById(R.id.textView1);
	tv.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Modelul automobilului" : "Модель автомобиля");
	
	TextView tv1 = (TextView) findViewById(R.id.textView2);
	tv1.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Numele şi Prenumele" : "ФИО");
	
	TextView tv2 = (TextView) findViewById(R.id.textView3);
	tv2.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Număr de contact" : "Номер телефона");
	
	TextView tv3 = (TextView) findViewById(R.id.textView5);
	tv3.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Fixați data" : "Дата");
	
	// Date picker initialize time
	final Calendar cal = Calendar.getInstance();
    myYear = cal.get(Calendar.YEAR);
    myMonth = cal.get(Calendar.MONTH);
    myDay = cal.get(Calendar.DAY_OF_MONTH);
	
    
	// Date input EditText
	dateInput = (EditText) findViewById(R.id.signUpToTestDriveDate);
	// The hint shows the day/month/year order that the picker callback writes.
	dateInput.setHint("03/10/2014");
	dateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
	    @Override  
	    public void onFocusChange(View v, boolean hasFocus){  
	        // The picker opens whenever the field gains focus and starts at the last chosen date,
	        // or today.
	        if(hasFocus){
	            // Date picker
	            DatePickerDialog dpd = new DatePickerDialog(SignUpToTestDriveActivity.this, new DatePickerDialog.OnDateSetListener() {
				    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
						myYear = selectedYear;
						myMonth = selectedMonth;
						myDay = selectedDay;
						
						// DatePicker months run 0-11, hence +1; picking 3 October 2014 gives
						// selectedMonth 9 and the text "3/10/2014".
						dateInput.setText(myDay+"/"+ (myMonth+1) +"/" +myYear);
						// To avoid buggy picker.
	                    v.clearFocus();
	                }
	            }, myYear, myMonth, myDay);
	            dpd.show();
	        }  
	    }  
	});
	
    // Name input EditText
    nameInput = (EditText) findViewById(R.id.signUpToTestDriveName);
    
    
    
    // Phone input EditText
    phoneInput = (EditText) findViewById(R.id.signUpToTestDrivePhone);
    // Hint only; the phone check on send allows just digits and '+'.
    phoneInput.setHint("060000000");
    
    // Email input EditText
    emailInput = (EditText) findViewById(R.id.signUpToTestDriveEmail);
    emailInput.setHint("user@gmail.com");
    
    // send Button
    Button sendButton = (Button) findViewById(R.id.signUpToTestDriveSendButton);
    sendButton.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Expediază" : "Отправить");
    // Checks run in order: name, phone, email, date; the first failure shows a centred toast and
    // stops, and only when all pass is the request sent.
    sendButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Name check
			if(nameInput.getText().toString().split(" ").length < 2){
				Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Numele şi Prenumele sunt incorecte" : "Не верные ФИО.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				return;
			}
			// Phone
			else if(phoneInput.getText().toString().length() < 6 || !phoneInput.getText().toString().matches("[0-9+]+")){
				Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Număr de contact este incorect" : "Не верный телефон.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				return;
			}
			
			else if(!isEmailValid(emailInput.getText().toString())){
				Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Email incorect" : "Не верный Email адрес.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				return;
			}
			
			else if(dateInput.getText().toString().length() < 6){
				Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Data este incorectă" : "Не верная дата", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				return;
			}
			// Send test drive request to server
			else{
					
				    // HTTP POST
				    RequestParams post_params = new RequestParams();
				    // Values come from the spinner selection and are 0 if no item was ever
				    // selected.
				    post_params.put("model",String.valueOf(model));			// model
				    post_params.put("bodystyle",String.valueOf(bodystyle));	// bodystyle
				    post_params.put("title_fos","MR");						// tip
				    // First token is sent as the first name and the last token as the last name,
				    // so middle tokens are dropped: "Ion Vasile Popescu" sends Ion and Popescu.
				    post_params.put("firstName",nameInput.getText().toString().split(" ")[0]);	//Name
				    post_params.put("lastName",nameInput.getText().toString().split(" ")[nameInput.getText().toString().split(" ").length-1]);	//Prenume
				    post_params.put("emailAddress", emailInput.getText().toString());	//Email
				    // The same email is sent in both the address and confirmation fields.
				    post_params.put("emailAddressConfirmation", emailInput.getText().toString());	//Confirma Email
				    post_params.put("number",phoneInput.getText().toString());
				    // Fixed flags sent as "1" with every request.
				    post_params.put("check_rules","1");
				    post_params.put("check_Email","1");
				    post_params.put("check_Phone","1");
				    post_params.put("check_SMS","1");
				    post_params.put("datefor",dateInput.getText().toString());
				    post_params.put("execute","Отправить запрос");
				    AsyncHttpClient client = new AsyncHttpClient();
			    	
				    // The callbacks below run after the POST completes; the form stays open and
				    // editable until one of them finishes the activity.
				    client.post("http://dealer.example/test_drive/index.php", post_params, new AsyncHttpResponseHandler() {
			        @Override
			        public void onStart() {
			            // called before request is started
			        	System.out.println("onStart");
			        }
			 
			        @Override
			        public void onSuccess(String response) {
			        	// Any successful HTTP response shows the confirmation, whatever its body
			        	// contains.
			        	System.out.println(response);
			        	
			        	AlertDialog.Builder alert = new AlertDialog.Builder(SignUpToTestDriveActivity.this);
						
						// Not cancelable, so only OK closes the dialog, and OK also closes the
						// form.
						alert.setCancelable(false)
						 .setTitle(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Rezultat" : "Результат")
						 .setMessage(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Cererea Dvs. a fost trimisă administratorului " : "Ваш запрос был отправлен администратору")
						 .setPositiveButton("OK", new DialogInterface.OnClickListener() {  
							    public void onClick(DialogInterface dialog, int whichButton) {
							       SignUpToTestDriveActivity.this.finish();
							    }  
							}); 
						 
				    	AlertDialog alertDialog = alert.create();
						alertDialog.show(); 
				        
			        }
			        
			        @Override
					public void onProgress(int bytesWritten, int totalSize) {
					}

			        @Override
					public void onFinish() {
					}
			        
			        @Override
			        public void onRetry() {
			            // called when request is retried
			        	System.out.println("onStart");
			        }
			        
			        @Override
			        public void onFailure(Throwable error) {
			            // called when the request fails
			            System.out.println(error.getMessage());
			            // On failure the form stays open with its input intact so the user can
			            // send again.
			            Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) == true ? "Eroare la trimiterea datelor la server" : "Ошибка отправки данных на сервер", Toast.LENGTH_SHORT);
			            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			            toast.show();
			        }
			    });
			}
		}
	});
    
    
    // Spinner handler
 	Spinner spinner = (Spinner) findViewById(R.id.signUpToServiceAutoModel);
 	// Opened here for the model list; the field is replaced by a new instance near the end of
 	// onCreate, and later calls go through whichever instance the field then holds.
 	datasource = new DatabaseDataSource(SignUpToTestDriveActivity.this);
    datasource.open();
 	// Final automobile model array
 	final ArrayList<Automobile> automobilesArray = new ArrayList<Automobile>();
 	// Application of dynamic content holder (Spinner) adapter to array list
 	final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>());
	 
	// Drop down layout style - list view with radio button
	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
	// attaching data adapter to spinner
	spinner.setAdapter(dataAdapter);
		 
		
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Relies on the two lists being filled in step, so pos points at the same car in
			// automobilesArray.
			model = automobilesArray.get(pos).section_id;
			bodystyle = automobilesArray.get(pos).car_identifier;
		 }

		 @Override
		 public void onNothingSelected(AdapterView<?> arg0) {
		 }
	});
 		
	System.out.print("Step 2");

	// Stays visible until the offline load below or one of the server callbacks dismisses it.
	loadingDialog.show();
	if(!isNetworkAvailable()) {
    	// Offline the spinner shows whatever cars are cached with type 1; the early return also
    	// skips the profile prefill at the end of onCreate.
    	List<Automobile> automobiles = datasource.getAutomobilesForType(0x1);//All automobiles are set with a type of 1
    	for(int i=0; i<automobiles.size(); i++){
    		automobilesArray.add(automobiles.get(i));
			dataAdapter.add(automobiles.get(i).name_ru);
    	}
    		
		dataAdapter.notifyDataSetChanged();
    	loadingDialog.dismiss();
    	return;
	}
	    
    
    System.out.print("Step 3");
	    
	// Get after having success on network 
	AsyncHttpClient client = new AsyncHttpClient();
	// Online the database is synced from the server list first, and the spinner is then filled
	// from the database, not from the JSON directly.
	client.get("http://dealer.example/mobileapplication/auto.php", new AsyncHttpResponseHandler() {
		 
        @Override
        public void onSuccess(String response) {
        	// Reopened because the activity may have been paused, which closes the database,
        	// before the response arrived.
        	datasource.open();
        	JSONObject jObject = null;
        	try {
        		// An unparseable body dismisses the loader and leaves the spinner empty.
        		jObject = new JSONObject(response);
			} catch (JSONException e2) {
				loadingDialog.dismiss();
				return;
			}
        	Iterator<String> iter = jObject.keys();  
        	while (iter.hasNext()) {  
        		String key = iter.next();  
        		// If the key is an integer do actions:
        		if(key.matches("-?\\d+")) {
        			try {
						JSONObject value = jObject.getJSONObject(key);
						
						// Check if automobile is already in DB and is not modified.
						// Update if it is modified
		     			Automobile currentAutomobile = (datasource.getAutomobileByID(value.getInt("id"), 1));
		     			// Not modified but exists
		     			if(!(currentAutomobile == null) && currentAutomobile.modified == value.getInt("totalTime")) { continue; }	// If not continue, we gather data from server
		     			// Modified and exists
		     			else if(!(currentAutomobile == null)) {
		     				// Eliminate last automobile
		     				datasource.deleteAutomobile(currentAutomobile);
		     				// The stored image value is a bare file name, so the path is rebuilt
		     				// under the files folder and deleted only if it still resolves inside
		     				// it.
		     				File oldImage = new File(getFilesDir() + "/" + currentAutomobile.image);
		     				if(isInsideFilesDir(oldImage)) {
		     					oldImage.delete();
		     				}
		     			}
		     				// Case for not modified and not exists, or modified and not exists..is the same
			     			int id = value.getInt("id");
			     			// Let's assume if we can access RUS, we can access OTHER
			     			String name_ru = value.getString("title_ru");
			     			String name_ro = value.getString("title_ro");
			     			String name_price = value.getString("price");
			     			String name_curency = "$";
			     			
			     			// Get images
			     			String name_image = null;	//Main image
			     			String name_manual = null;
			     			String name_pricelist = null;
			     			String name_brochure = null;
			     			ArrayList<String> name_images = new ArrayList<String>();
			     			
			     			
			     			
			         		// Page links are built from the car id for each language, not read
			         		// from the JSON.
			         		String name_description_ru = "http://www.dealer.example/mobileapplication/detail.php?" + "id=" + id;
			         		String name_description_ro = "http://www.dealer.example/ro/mobileapplication/detail.php?" + "id=" + id;
			         		String name_configurator_ru = "http://www.dealer.example/configuration2/configuration.php?id=" + id;
			         		String name_configurator_ro = "http://www.dealer.example/ro/configuration2/configuration.php?id=" + id;
			         		String name_exterior_color_ru = "http://www.dealer.example/auto/mobilecomplectation.php?id=" + id;
			         		String name_exterior_color_ro = "http://www.dealer.example/ro/auto/mobilecomplectation.php?id=" + id;
			     			int type = 0x1;
			     			int modified = value.getInt("totalTime");
			     			int section_id = value.getInt("section_id");
			     			int sort = value.getInt("sort");
			     			boolean active;
			     			// Any non-zero "active" counts as active.
			     			if(value.getInt("active") == 0) { active = false; } else { active = true; }
		     				
		     				try {
		     					// A failed image download leaves name_image null, and the record
		     					// is still inserted without an image.
		     					name_image = saveFromURLToInternal("http://dealer.example/" + value.getString("mediumimage"), 
		     							SignUpToTestDriveActivity.this.getBaseContext());
		     				} catch (IOException e) {
		     					e.printStackTrace();
		     				}
		     				
		     				// optJSONObject gives null when the key is missing or not an object,
		     				// so those documents stay null.
		     				JSONObject manual = value.optJSONObject("manual");
		     				JSONObject pricelist = value.optJSONObject("pricelist");
		     				JSONObject brochure = value.optJSONObject("brochure");
		     				
		     				if(manual != null) {
		     					name_manual = "http://dealer.example/" + manual.getString("file");
		     				}
		     				
		     				if(pricelist != null) {
		     					name_pricelist = "http://dealer.example/" + pricelist.getString("file");
		     				}
		     				
		     				if(brochure != null) {
		     					name_brochure = "http://dealer.example/" + brochure.getString("file");
		     				}
		     				
			     			// Stored with type 1, the same type that both spinner loads query.
			     			datasource.insertAutomobile(name_ru, 
			     											name_ro, 
			     											name_configurator_ru, 
			     											name_configurator_ro, 
			     											name_image, 
			     											name_price, 
			     											null, 
			     											null, 
			     											name_description_ru, 
			     											name_description_ro, 
			     											null, 
			     											null, 
			     											name_manual, 
			     											name_pricelist, 
			     											name_brochure, 
			     											name_curency, 
			     											name_exterior_color_ru, 
			     											name_exterior_color_ro, 
			     											null, 
			     											null, 
			     											name_images, 
			     											section_id, 
			     											0, 
			     											modified, 
			     											id, 
			     											type,
			     											active,
			     											null,
			     											null,
			     											sort);
						} catch (JSONException e1) {
						}
						
        				
        		} 
    		}
        	// Read back after the sync, so the list holds unchanged cached cars together with new
        	// and updated ones.
        	List<Automobile> automobiles = datasource.getAutomobilesForType(0x1);//All automobiles are set with a type of 1
        	for(int i=0; i<automobiles.size(); i++){
        		automobilesArray.add(automobiles.get(i));
        		dataAdapter.add(automobiles.get(i).name_ru);
        	}
        	
        	dataAdapter.notifyDataSetChanged();
	        loadingDialog.dismiss();
	        
        }
        
        @Override
        public void onFailure(Throwable error, String content) {
        	// On failure the loader is dismissed and the spinner stays empty; there is no fallback
        	// to cached cars on this path.
        	loadingDialog.dismiss();
        }
	});
	   
	// This new instance replaces the field, so the response handler and the onResume/onPause pair
	// use it.
	datasource = new DatabaseDataSource(SignUpToTestDriveActivity.this);
    datasource.open();
    
    // When a saved profile exists its name, phone and email prefill the form, and the user can
    // still edit them before sending.
    Account ac = datasource.getProfile();
    if(ac != null){
    	nameInput.setText(ac.name);
    	phoneInput.setText(ac.phone);
    	emailInput.setText(ac.email);
    }
  }
	
  public static boolean isEmailValid(String email) {
		boolean isValid = false;

                 /*
                 Email format: A valid email address will have following format:
                 [\\w\\.-]+: Begins with word characters, (may include periods and hypens).
                 @: It must have a '@' symbol after initial characters.
                ([\\w\\-]+\\.)+: '@' must follow by more alphanumeric characters (may include hypens.).
                 This part must also have a "." to separate domain and subdomain name.
                 [A-Z]{2,4}$ : Must end with two to four alaphabets.
                 (This will allow domain names with 2, 3 and 4 charcters e.g pa, com, net, mobi)
                 Examples: Following email address will pass validation
                 abc@xyz.net; ab.c@tx.gov
                 */

             //Initialize reg ex for email.
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

		//Make the comparison case-insensitive.
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if(matcher.matches()){
			isValid = true;
		}
		return isValid;
  }
    
  
  @Override
  protected void onResume() {
    super.onResume();
    // Pairs with close in onPause; on first start the database is opened in onCreate and then
    // again here.
    datasource.open();
  }

  @Override
  protected void onPause() {
    super.onPause();
    datasource.close();
    //Overriding transition
  	overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Every item is reported as handled by returning true; only the home item closes the screen.
      switch (item.getItemId()) {
          case android.R.id.home:
              // app icon in action bar clicked; close this screen
              this.finish();
              break;
          default:
              break;
      }

      return true;
  }
  
 
}
