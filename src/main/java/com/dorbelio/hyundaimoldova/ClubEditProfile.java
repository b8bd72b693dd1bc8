/*
 * An activity that shows the member's profile as stored in the local database. It lets the member
 * change the phone number and photo, add or remove cars, and log out, and it sends those changes
 * to a remote server with AsyncHttpClient. onCreate loads the profile into user and phone,
 * downloads the current photo on the UI thread, wires every listener, then calls updateTable to
 * draw the profile fields and one block of rows per car. A photo pick goes through showCamera,
 * then onActivityResult, which may start a crop activity and come back a second time; the
 * resulting Bitmap waits in bitMap until the update button uploads it. The database source is
 * opened in onCreate and onResume and closed in onPause, and the server success callbacks read and
 * write it.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ClubEditProfile extends SherlockActivity {
	/**
	 * Profile row read from the database in onCreate. It is replaced by the row returned from
	 * insertAccount after a successful update, and its email identifies the member in every server
	 * request.
	 */
	Account user;
	/**
	 * Working copy of the phone number that the phone dialogs edit and the update request sends;
	 * user.phone is refreshed only when the account row is re-inserted.
	 */
	String phone;
	/**
	 * Set to true only when logout is confirmed; onDestroy reads it to pick the result code.
	 */
	boolean exit;
	private DatabaseDataSource datasource;
	String photo;
	/**
	 * Request code for the crop activity. It differs from the chooser code 1888, so
	 * onActivityResult can tell the two returns apart.
	 */
	final int PIC_CROP = 2;
	  
	public static final int CAPTURE_IMAGE_THUMBNAIL_ACTIVITY_REQUEST_CODE = 1888;
	/**
	 * File Uri given to camera apps as EXTRA_OUTPUT. It is kept in a field because a camera return
	 * may carry no data Intent, and the image must then be found at this Uri.
	 */
	private Uri outputFileUri;
	/**
	 * Latest photo: first the downloaded profile image, then any picked or cropped one. When
	 * non-null, the update request adds it as an image part.
	 */
	Bitmap bitMap;
	/**
	 * Container that updateTable empties and refills with the car rows.
	 */
	LinearLayout automobilesLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clubeditprofile);
		
		// The same inflated custom view is set on both the platform action bar and the Sherlock
		// support bar, with icon, home and title hidden on each, so the custom back view is the
		// only content shown.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
	    this.getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    this.getActionBar().setIcon(android.R.color.transparent);
	    this.getActionBar().setDisplayShowHomeEnabled(false);
		this.getActionBar().setDisplayShowTitleEnabled(false);
		this.getActionBar().setDisplayShowCustomEnabled(true);
		this.getActionBar().setTitle("");
		
		this.getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.getSupportActionBar().setIcon(android.R.color.transparent);
	    this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		this.getSupportActionBar().setTitle("");
	    
	    TextView title = (TextView)customNav.findViewById(R.id.title);
		// The "lang" preference defaults to true; true picks the first of each pair of label texts
		// and false the second, and every label in this class follows that rule.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Înapoi":"Назад");
		
		LinearLayout back_button = (LinearLayout)customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {finish();}
		});
	    
		// The bar background tiles the nav_bar bitmap, mirroring it horizontally.
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		// Permitting everything in the main thread's StrictMode policy lets the blocking URL reads
		// here and in updateTable run on the UI thread without the platform throwing
		// NetworkOnMainThreadException.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// The source must be open before getProfile and getUserAutos are called; onPause closes it
		// and onResume opens it again.
		datasource = new DatabaseDataSource(this);
		datasource.open();
		
		automobilesLayout = (LinearLayout)findViewById(R.id.automobilesLayout);
		
		// phone is copied out of user so that dialog edits stay separate from the stored profile
		// until an update succeeds.
		user = datasource.getProfile();
		phone = user.phone;
		
		TextView tv = (TextView)findViewById(R.id.textView2);
		tv.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"DATE PRINCIPALE":"ОБЩИЕ ДАННЫЕ");
		
		TextView tv1 = (TextView)findViewById(R.id.textView07);
		tv1.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"AUTOMOBILE":"АВТОМОБИЛИ");
		
		final TextView photoLeft = (TextView)findViewById(R.id.photoLeft);
		final ImageView photoRight = (ImageView)findViewById(R.id.photoRight);
		
		
		// The photo label and the photo image both open the same chooser built by showCamera.
		photoLeft.setOnClickListener(new OnClickListener() { 	
		@Override
		public void onClick(View v) {
				showCamera();
			}
		});
		photoRight.setOnClickListener(new OnClickListener() { 	
		@Override
		public void onClick(View v) {
				showCamera();
		}
		});
		
		System.out.println("http://autoclub.example/mobileapplication/files/users/profile/images/"+ user.image);
		
		// The image address is built from user.image. If the URL is malformed, newurl stays null.
		URL newurl=null;
		try {
			newurl = new URL("http://autoclub.example/mobileapplication/files/users/profile/images/"+ user.image);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}  
		try {
			// The read blocks until the download ends. decodeStream returns null for data it
			// cannot decode, and then the view keeps its layout image and bitMap stays null, so no
			// image would be uploaded.
			InputStream in = newurl.openConnection().getInputStream();
			bitMap = BitmapFactory.decodeStream(in);
			in.close();
			if(bitMap!=null)
				photoRight.setImageBitmap(bitMap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		final Button updateButton = (Button)findViewById(R.id.updateButton);
		updateButton.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Actualizează profilul":"Обновить профиль");
		updateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toast fires only when the phone is shorter than six characters and made
					// only of digits and plus signs. For example, "12345" stops here, while
					// "+373691" goes on to the request.
					if(phone.length() < 6 && phone.matches("[0-9+]+")) {
						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Telefonul incorect":"Не верный телефон.", Toast.LENGTH_SHORT); 
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						return;
					}
					// Every field except phone and image is resent from the stored profile.
					// device_token is sent empty, and a null birthday is sent as an empty string.
					RequestParams params = new RequestParams();
					params.put("mail", user.email);
					params.put("name", user.name);
					params.put("password", user.password);
					params.put("device_token", "");
					params.put("birthday", user.birthday!=null?user.birthday:"");
					params.put("phone", phone);
					params.put("vin", user.vin);
					params.put("auto", user.auto);
					
					// The bitmap is sent as JPEG bytes from convertBitmapToByteArray, in a file
					// part named image.jpg.
					if(bitMap!=null){
						byte[] myByteArray = convertBitmapToByteArray(getBaseContext(), bitMap);
						params.put("image", new ByteArrayInputStream(myByteArray), "image.jpg");
					}
					
				 	AsyncHttpClient client = new AsyncHttpClient();
					// The post returns at once, and onSuccess runs only after the server answers.
					client.post("https://autoclub.example/mobileapplication/receiveclient.php", params, new AsyncHttpResponseHandler() {
					    @Override
					    public void onSuccess(String response) {
					    	System.out.println("Response: "+response);
					        // A body of "1" or "2", in any letter case, counts as success; any
					        // other body shows the error dialog and leaves the local account
					        // untouched.
					        if(response.equalsIgnoreCase("1") || response.equalsIgnoreCase("2") ) {
					        	// The local account is replaced by deleting it and inserting it
					        	// again with the edited phone and a null last argument. The
					        	// returned row becomes user, so later requests use the new values.
					        	datasource.deleteAccount(user);
					        	user = datasource.insertAccount(user.name, user.email, phone, user.birthday!=null?user.birthday:"", user.password, user.auto, user.vin, user.active, user.banned, user.in_club, user.blocked, null);
					        	
					        	new AlertDialog.Builder(ClubEditProfile.this)
	                    		.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Resultatul":"Резльтат")
	                    		.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Profilul Dvs. a fost cu succes actualizat":"Обновление произошло успешно")
	                    		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                    		public void onClick(DialogInterface dialog, int which) {}
	                    		}).show();
					        }
					        else {					        	
					        	new AlertDialog.Builder(ClubEditProfile.this)
	                    		.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Resultatul":"Резльтат")
	                    		.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Uresolved error":"Неизвестная ошибка")
	                    		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	                    		public void onClick(DialogInterface dialog, int which) {}
	                    		}).show();
					    	}
					    }
					});
				
			}
		});
		
		// Logout asks for confirmation first; the negative button only closes the dialog.
		final Button exitButton = (Button)findViewById(R.id.exitButton);
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClubEditProfile.this);
				builder.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Confirmați ieșire din cabinet":"Подтвердите выход из кабинета")
					     .setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Confirmație":"Подтверждение")
					     .setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Confirmare":"Подтверждение", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int id) {
					        	// exit is set before finish so that onDestroy reports the logout
					        	// result. The account and every stored car are deleted locally,
					        	// and the static ClubActivity instance is finished too when one is
					        	// set.
					        	exit = true;
					        	datasource.deleteAccount(user);
					        	datasource.deleteAllUsersCar();
					 			finish();
					 			if(ClubActivity.activity != null) ClubActivity.activity.finish();
					         }
					     })
					     .setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена", new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int id) {
					         }
					     });
					builder.create().show();
			}
		});
		
		// The phone label and the phone value open identical dialogs prefilled with phone. OK
		// copies the typed text into phone and the value view, but nothing is stored until the
		// update request succeeds.
		final TextView phoneLeft = (TextView)findViewById(R.id.phoneLeft);
		final TextView phoneRight = (TextView)findViewById(R.id.phoneRight);
		
		phoneLeft.setOnClickListener(new OnClickListener() { 	
			@Override
			public void onClick(View v) {
								AlertDialog.Builder alert = new AlertDialog.Builder(ClubEditProfile.this);

								alert.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Telefon":"Телефон");

								// Set an EditText view to get user input 
								final EditText input = new EditText(ClubEditProfile.this);
								input.setText(phone);
								alert.setView(input);

								alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								 phone = input.getText().toString();
								 phoneRight.setText(phone);
								  }
								});

								alert.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
								    // Canceled.
								  }
								});

								alert.show();
			}
		});
		
		phoneRight.setOnClickListener(new OnClickListener() { 	
			@Override
			public void onClick(View v) {

								AlertDialog.Builder alert = new AlertDialog.Builder(ClubEditProfile.this);

								alert.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Telefon":"Телефон");

								// Set an EditText view to get user input 
								final EditText input = new EditText(ClubEditProfile.this);
								input.setText(phone);
								alert.setView(input);

								alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								 phone = input.getText().toString();
								 phoneRight.setText(phone);
								  }
								});

								alert.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
								    // Canceled.
								  }
								});

								alert.show();
			}
		});
		
		 // updateTable runs after all listeners exist and draws the fields from user. exit starts
		 // false, so a plain back press reports RESULT_CANCELED.
		 updateTable();
		 exit = false;
		 
		 TextView nameLeft = (TextView)findViewById(R.id.nameLeft);
			nameLeft.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Numele și Prenumele":"ФИО");
			phoneLeft.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Telefon":"Телефон");
			photoLeft.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Foto":"Фото");
			// The underline span covers the whole logout text, from 0 to its length.
			SpannableString content = new SpannableString(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"IEȘIRE":"ВЫХОД");
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			exitButton.setText(content);
	}
	
	/**
	 * The width times height capacity only sizes the buffer at the start. For example, a 100x100
	 * cropped image starts with 10000 bytes, and the stream grows if the JPEG at quality 70 needs
	 * more.
	 */
	public byte[] convertBitmapToByteArray(Context context, Bitmap bitmap) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight());
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, buffer);
		return buffer.toByteArray();
	}
	
	/**
	 * Returns null when getOutputMediaFile cannot make its directory; the camera intents then
	 * carry a null EXTRA_OUTPUT.
	 */
	private static Uri getOutputMediaFileUri() {
		File mediaFile = getOutputMediaFile();
	    return mediaFile != null ? Uri.fromFile(mediaFile) : null;
	}
	
	/**
	 * Builds a path in a subfolder of the public Pictures directory, named "IMG_" plus the time in
	 * yyyyMMdd_HHmmss form plus ".jpg". Two captures within the same second therefore get the same
	 * name.
	 */
	private static File getOutputMediaFile() {
		String imageStoragePath = "Hyundai";
	
		File mediaFile = null;
	
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageStoragePath);
	
		// mkdirs is tried only when the folder is missing. If it fails, a message is printed and
		// null is returned.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			System.out.println("failed to create directory");
		} else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}
	
	private void showCamera() {
        outputFileUri = getOutputMediaFileUri();
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Setting both component and package makes each copy of the capture intent reach
            // exactly one listed camera activity.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        // The chooser title is empty. Whichever app the user picks, the result comes back with
        // code 1888.
        this.startActivityForResult(chooserIntent, CAPTURE_IMAGE_THUMBNAIL_ACTIVITY_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any result other than RESULT_OK, such as a cancel, is ignored for both request codes.
	    if (resultCode == RESULT_OK) {
	        if (requestCode == CAPTURE_IMAGE_THUMBNAIL_ACTIVITY_REQUEST_CODE) {
	            final boolean isCamera;
	            // A null data Intent, or one whose action is ACTION_IMAGE_CAPTURE, is treated as a
	            // camera return, and the image is then read from outputFileUri. Otherwise the
	            // gallery's data Uri is used.
	            if (data == null) isCamera = true;
	            else 
	            {
	                final String action = data.getAction();
	                if (action == null) isCamera = false;
	                else isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
	            }

	            Uri selectedImageUri;
	            if (isCamera) selectedImageUri = outputFileUri;
	            else {
	                if (data == null) selectedImageUri = null;
	                else selectedImageUri = data.getData();
	            }
	            try {
	            	// If no activity handles this crop action, startActivityForResult throws
	            	// ActivityNotFoundException, and the catch below loads the chosen image
	            	// directly instead.
	            	Intent cropIntent = new Intent("com.android.camera.action.CROP");
	                // indicate image type and Uri
	                cropIntent.setDataAndType(selectedImageUri, "image/*");
	                // set crop properties
	                cropIntent.putExtra("crop", "true");
	                // indicate aspect of desired crop
	                cropIntent.putExtra("aspectX", 1);
	                // The cropper is asked for a 1:1 area scaled to 100x100 pixels. return-data
	                // asks it to send the bitmap back in the "data" extra, which the PIC_CROP
	                // branch reads.
	                cropIntent.putExtra("aspectY", 1);
	                // indicate output X and Y
	                cropIntent.putExtra("outputX", 100);
	                cropIntent.putExtra("outputY", 100);
	                // retrieve data on return
	                cropIntent.putExtra("return-data", true);
	                // start the activity - we handle returning in onActivityResult
	                startActivityForResult(cropIntent, PIC_CROP);  		
	            }
	            // respond to users whose devices do not support the crop action
	            catch(ActivityNotFoundException anfe){
	            	
	            	// Fallback: the full image is decoded from the Uri through the content
	            	// resolver. If the Uri cannot be opened, the exception is printed and bitMap
	            	// and the view keep their previous image.
	            	ContentResolver contentResolver = getContentResolver();
         		    try {
         		    	bitMap = BitmapFactory.decodeStream(contentResolver.openInputStream(selectedImageUri));
         		    	ImageView img = (ImageView)findViewById(R.id.photoRight);
         		    	img.setImageBitmap(bitMap);
         			} catch (FileNotFoundException e1) {
         				
         				e1.printStackTrace();
         			} 
         	   
	            }
	        }
	        else if(requestCode == PIC_CROP)
	        {
	    	 // The cropped bitmap comes back as the "data" parcelable extra and becomes the image
	    	 // to upload.
	    	 bitMap = data.getExtras().getParcelable("data");
	    	 ImageView img = (ImageView)findViewById(R.id.photoRight);
	    	 img.setImageBitmap(bitMap);
	        }
	    }
	}
	
	/**
	 * Queries the MediaStore DATA column for the Uri and returns the first row's value, which is
	 * the stored file path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	/**
	 * Rebuilds the screen from user and the database: it clears the car container, refills the
	 * email, name and phone texts, reloads the photo, then adds the rows for each car. It runs
	 * from onCreate and after each successful add or delete of a car.
	 */
	private void updateTable() {
		automobilesLayout.removeAllViews();
		
		TextView emailRight = (TextView)findViewById(R.id.emailRight);
		TextView nameRight = (TextView)findViewById(R.id.nameRight);
		TextView phoneRight = (TextView)findViewById(R.id.phoneRight);
		ImageView photoRight = (ImageView)findViewById(R.id.photoRight);

		emailRight.setText(user.email);
		nameRight.setText(user.name);
		phoneRight.setText(user.phone);
		
		URL newurl=null;
		try {
			newurl = new URL("http://autoclub.example/mobileapplication/files/users/profile/images/"+ user.image);
			
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		}  
		try {
			InputStream in = newurl.openConnection().getInputStream();
			// The photo set here does not change bitMap, so an update still uploads whatever image
			// bitMap held before. Read errors are swallowed and leave the view as it was.
			photoRight.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {}
		
		// Sizes are converted from dp to pixels as dp * density + 0.5, truncated. For example, at
		// density 2.0, 40dp gives 80.5 and then 80 px; at 1.5, 15dp gives 23 px.
		final float scale = getBaseContext().getResources().getDisplayMetrics().density;
		
		List<UserAutomobile> autos = datasource.getUserAutos();
		
		// Each car adds, in order: a divider, the name row, a divider, the VIN row, a divider, the
		// year row, a divider, the next_to row, a divider, and the delete-button row. Every car
		// after the first gets a 20dp top margin on its first divider.
		for(int i=0; i<autos.size(); i++) {
			View v = new View(this); 
			android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.0f * scale + 0.5f));
			if (i>0)
				lp.setMargins(0, (int) (20.0f * scale + 0.5f), 0, 0);
			v.setLayoutParams(lp);
			v.setBackgroundColor(Color.rgb(204, 204, 204));
			automobilesLayout.addView(v);
			LinearLayout l1 = new LinearLayout(this);
			l1.setBackgroundColor(Color.WHITE);
			l1.setOrientation(LinearLayout.HORIZONTAL);
			l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * scale + 0.5f)));
			TextView left = new TextView(this);
			left.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Automobil":"Автомобиль");
			LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp1.setMargins((int) (15.0f * scale + 0.5f), 0, 0, 0);
			left.setLayoutParams(lp1);
			left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			TextView right = new TextView(this);
			right.setTextColor(Color.rgb(104, 104, 104));
			right.setText(autos.get(i).name);
			LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp2.setMargins(0, 0, (int) (15.0f * scale + 0.5f), 0);
			right.setLayoutParams(lp2);
			right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			l1.addView(left);
			l1.addView(right);
			automobilesLayout.addView(l1);

			View v1 = new View(this); 
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.0f * scale + 0.5f));
			v1.setLayoutParams(lp3);
			v1.setBackgroundColor(Color.rgb(204, 204, 204));
			automobilesLayout.addView(v1);
			
			LinearLayout l11 = new LinearLayout(this);
			l11.setBackgroundColor(Color.WHITE);
			l11.setOrientation(LinearLayout.HORIZONTAL);
			l11.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * scale + 0.5f)));
			TextView left1 = new TextView(this);
			left1.setText("VIN");
			LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp4.setMargins((int) (15.0f * scale + 0.5f), 0, 0, 0);
			left1.setLayoutParams(lp4);
			left1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			TextView right1 = new TextView(this);
			right1.setTextColor(Color.rgb(104, 104, 104));
			right1.setText(autos.get(i).vin);
			LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp5.setMargins(0, 0, (int) (15.0f * scale + 0.5f), 0);
			right1.setLayoutParams(lp5);
			right1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			l11.addView(left1);
			l11.addView(right1);
			automobilesLayout.addView(l11);
			
			
			View v2 = new View(this); 
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.0f * scale + 0.5f));
			v2.setLayoutParams(lp6);
			v2.setBackgroundColor(Color.rgb(204, 204, 204));
			automobilesLayout.addView(v2);
			
			LinearLayout l12 = new LinearLayout(this);
			l12.setBackgroundColor(Color.WHITE);
			l12.setOrientation(LinearLayout.HORIZONTAL);
			l12.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * scale + 0.5f)));
			TextView left2 = new TextView(this);
			left2.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"An fabricație":"Год выпуска");
			LayoutParams lp7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp7.setMargins((int) (15.0f * scale + 0.5f), 0, 0, 0);
			left2.setLayoutParams(lp7);
			left2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			TextView right2 = new TextView(this);
			right2.setTextColor(Color.rgb(104, 104, 104));
			right2.setText(autos.get(i).year);
			LayoutParams lp8 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp8.setMargins(0, 0, (int) (15.0f * scale + 0.5f), 0);
			right2.setLayoutParams(lp8);
			right2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			l12.addView(left2);
			l12.addView(right2);
			automobilesLayout.addView(l12);
			
			
			
			View v3 = new View(this); 
			LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.0f * scale + 0.5f));
			v3.setLayoutParams(lp9);
			v3.setBackgroundColor(Color.rgb(204, 204, 204));
			automobilesLayout.addView(v3);
			LinearLayout l13 = new LinearLayout(this);
			l13.setBackgroundColor(Color.WHITE);
			l13.setOrientation(LinearLayout.HORIZONTAL);
			l13.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * scale + 0.5f)));
			TextView left3 = new TextView(this);
			left3.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Următor raport tehnic":"Следующее ТО");
			LayoutParams lp10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp10.setMargins((int) (15.0f * scale + 0.5f), 0, 0, 0);
			left3.setLayoutParams(lp10);
			left3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			TextView right3 = new TextView(this);
			right3.setTextColor(Color.rgb(104, 104, 104));
			right3.setText(autos.get(i).next_to);
			LayoutParams lp11 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp11.setMargins(0, 0, (int) (15.0f * scale + 0.5f), 0);
			right3.setLayoutParams(lp11);
			right3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			l13.addView(left3);
			l13.addView(right3);
			automobilesLayout.addView(l13);
			
			View v4 = new View(this); 
			LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.0f * scale + 0.5f));
			v4.setLayoutParams(lp12);
			v4.setBackgroundColor(Color.rgb(204, 204, 204));
			automobilesLayout.addView(v4);
			
			LinearLayout l14 = new LinearLayout(this);
			l14.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * scale + 0.5f));
			lp13.setMargins((int) (10.0f * scale + 0.5f), (int) (10.0f * scale + 0.5f), (int) (10.0f * scale + 0.5f), (int) (10.0f * scale + 0.5f));
			l14.setGravity(Gravity.CENTER);
			l14.setLayoutParams(lp13);
			Button b = new Button(this);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			b.setTextColor(Color.WHITE);
			b.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Șterge":"Удалить");
			b.setBackgroundResource(R.drawable.button_with_rounded_corners);
			LayoutParams lp14 = new LinearLayout.LayoutParams((int) (200 * scale + 0.5f), LayoutParams.MATCH_PARENT);
			b.setLayoutParams(lp14);
			// The tag carries the car's identifier, so the click handler can find that car in a
			// freshly loaded list rather than in this loop's copy.
			b.setTag(autos.get(i).identifier);
			b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The list is reloaded at click time, and deletion is allowed only when
						// more than one car is stored. With a single car, the dialog below is
						// shown instead.
						List<UserAutomobile> autos = datasource.getUserAutos();
						if(autos.size()>1){
							UserAutomobile t = null;
							for(int i=0; i<autos.size(); i++)
								if(autos.get(i).identifier == (Integer)v.getTag()) {
									t = autos.get(i); 
									break;
								}
								final UserAutomobile tmp = t;
								// If no stored car matches the tag, the click does nothing.
								if(tmp!=null) {
									 AsyncHttpClient client = new AsyncHttpClient();
					                 RequestParams params = new RequestParams();
					                 params.put("mail", user.email);
					                 params.put("vin", tmp.vin);
					                 params.put("name", tmp.name);
					                 // deletecar=1 marks the request as a removal. Any success
					                 // response, whatever its body, deletes the local row and
					                 // redraws the table.
					                 params.put("deletecar", "1");
					                 client.post("https://autoclub.example/mobileapplication/mycar.php", params, new AsyncHttpResponseHandler() {
				 		                @Override
				 		                public void onSuccess(String response) {
				 		            		datasource.deleteUsersCar(tmp);
						            		updateTable();
				 		                }
									});
								}
						}
		        	    else {
		        	    	AlertDialog.Builder alert = new AlertDialog.Builder(ClubEditProfile.this);
							alert.setMessage(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Nu puteti elemina ultimul Dvs. automobil":"Вы не можете удалить Ваш последний автомобиль")
							.setNegativeButton("OK",new DialogInterface.OnClickListener() {
		                   	public void onClick(DialogInterface dialog, int whichButton) {}}).show();
		        	    }
					}
			});
			
			l14.addView(b);
			automobilesLayout.addView(l14);
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	// The menu comes from the plus_button resource, and its plus item opens the add-car dialog.
	getSupportMenuInflater().inflate(R.layout.plus_button, menu);
	return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.plus_menu_button:
			System.out.println("plus button");
			LayoutInflater factory = LayoutInflater.from(ClubEditProfile.this);
			final View textEntryView = factory.inflate(R.layout.addautolayout, null);
			final EditText name = (EditText)textEntryView.findViewById(R.id.editTextName);
			name.setHint("Hyundai Elantra");
			final EditText vin = (EditText)textEntryView.findViewById(R.id.editTextVin);
			vin.setHint(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Ultimele 6 cifre":"Последние 6 цифр");
			final EditText year = (EditText)textEntryView.findViewById(R.id.editTextYear);
			year.setHint("2012");
			TextView tv = (TextView)textEntryView.findViewById(R.id.modelAuto);
			tv.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Modelul automobilului":"Модель автомобиля");
			TextView tv1 = (TextView)textEntryView.findViewById(R.id.yearCar);
			tv1.setText(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Anul de producție":"Год выпуска");
			// Empty listeners are given to the builder and replaced after show(), because
			// getButton returns the buttons only once the dialog is shown. The replaced positive
			// handler dismisses the dialog itself, so it stays open when validation fails.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(textEntryView)
			.setCancelable(false)
			.setTitle(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Adaugă automobil":"Добавить автомобиль")
			.setPositiveButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Adaugă":"Добавить", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.setNegativeButton(getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Anulare":"Отмена", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
			
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order, and the first failure shows a toast and returns. The
					// name needs at least 3 characters and the VIN at least 6. The year fails only
					// when it is all digits and not four long; for example, "201" fails, while
					// "2012" passes.
					if(name.getText().toString().length() < 3) {
						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Model automobilului incorect":"Не верная модель автомобиля.", Toast.LENGTH_SHORT); 
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						return;
					}
					else if(vin.getText().toString().length() < 6) {
						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"VIN codul incorect":"Не верный VIN номер.", Toast.LENGTH_SHORT); 
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						return;
					}
					else if(year.getText().toString().length() != 4 && year.getText().toString().matches("\\d+")) {
						Toast toast = Toast.makeText(getApplicationContext(), getBaseContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true)?"Incorect an de lansare":"Не верный год выпуска.", Toast.LENGTH_SHORT); 
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
						return;
					}
					 
					AsyncHttpClient client = new AsyncHttpClient();
	                RequestParams params = new RequestParams();
	                params.put("mail", user.email);
	                params.put("vin", vin.getText().toString());
	                params.put("auto", name.getText().toString());
	                params.put("year", year.getText().toString());
	                
	                // The response body is printed but not checked. On success the car is stored
	                // locally under nextInt(Integer.MAX_VALUE - 2), a random id from 0 to
	                // Integer.MAX_VALUE - 3, with an empty third text field. Then the table is
	                // redrawn and the dialog closed.
	                client.post("https://autoclub.example/mobileapplication/mycar.php", params, new AsyncHttpResponseHandler() {
		                @Override
		                public void onSuccess(String response) {
		                	System.out.println("response: "+response);
		                	Random r = new Random();
		            		datasource.insertUserCar(r.nextInt(Integer.MAX_VALUE - 2), name.getText().toString(), vin.getText().toString(), "", year.getText().toString());
		            		updateTable();
		            	    alertDialog.dismiss();
		                }
	                });
				}
			});
			// The negative button is also replaced after show(), and it closes the dialog
			// explicitly.
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			// After the dialog is set up, control falls through to the superclass handler, whose
			// return value is used.
			break;
		// The home item finishes the activity and reports the item as handled.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The logout path reports result code 20101; every other exit reports RESULT_CANCELED.
		if(exit) setResult(20101);
		else setResult(RESULT_CANCELED);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each pause closes the database source; onResume opens it again before the screen is
		// used.
		datasource.close();
		// This pause-time transition pairs with the enter animation set in onCreate.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}
}
