/*
 * Shows a form where the user enters a recipient, a subject and a message, then hands them to an
 * external email app through a send intent. onCreate puts one custom action bar view on both the
 * platform bar and the Sherlock bar. It sets every label from the "lang" preference, where true
 * gives Romanian and false gives Russian. It also prefills the recipient from the launching intent
 * and wires the send button. The back control and the home item both finish the screen, and
 * onPause sets the exit animation.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class SendEmailActivity extends SherlockActivity{
	/**
	 * These three fields are bound in onCreate and read only inside the send button's click
	 * handler, so they are non-null by the time a click can happen.
	 */
	private EditText toEmail = null;
	private EditText emailSubject = null;
	private EditText emailBody = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sendemailactivitylayout);
	    
	    View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
	    // The same inflated view is handed to the platform bar here and to the Sherlock bar below,
	    // with icon, home and title hidden on both.
	    getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
	    getActionBar().setDisplayShowCustomEnabled(true);
	    getActionBar().setTitle("");
		
	    getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    getSupportActionBar().setIcon(android.R.color.transparent);
	    getSupportActionBar().setDisplayShowHomeEnabled(false);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setTitle("");
		
		TextView titleView = (TextView) customNav.findViewById(R.id.title);
		// "lang" defaults to true when it was never saved, so Romanian text appears until the
		// preference is stored as false.
		String title = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "Înapoi" : "Назад";
		
		titleView.setText(title);

		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing here leads to onPause, which sets the exit animation.
				finish();
			}
		});
        
        
     // Define background drawable  
        BitmapDrawable backgroundDrawable =new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));  
        // Add new background drawable to action bar  
        backgroundDrawable.setTileModeX(Shader.TileMode.MIRROR);
		// The mirrored tiling of nav_bar is applied only to the platform bar, not to the Sherlock
		// bar.
		getActionBar().setBackgroundDrawable(backgroundDrawable);
		
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		TextView tv = (TextView) findViewById(R.id.destination);
		tv.setText(SendEmailActivity.this.getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "Către:" : "Кому:");
		
		TextView tv1 = (TextView) findViewById(R.id.subject);
		tv1.setText(SendEmailActivity.this.getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "Subiect:" : "Тема:");
		
		TextView tv2 = (TextView) findViewById(R.id.message);
		tv2.setText(SendEmailActivity.this.getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "Mesaj:" : "Сообщение:");
		
		toEmail = (EditText) findViewById(R.id.signUpToServiceAutoModel);
		emailSubject = (EditText) findViewById(R.id.signUpToTestDriveNam);
		emailBody = (EditText) findViewById(R.id.emailBody);
		
		// If the launching intent carries no "email" extra, getStringExtra returns null and the
		// field shows empty.
		toEmail.setText(getIntent().getStringExtra("email"));
		
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		
		Button button = (Button)findViewById(R.id.signUpToTestDriveSendButton);
		button.setText(SendEmailActivity.this.getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "Trimite" : "Отправить");
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String to = toEmail.getText().toString();
				String subject = emailSubject.getText().toString();
				String message = emailBody.getText().toString();

				Intent email = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL takes a String array, so the whole typed text, even if empty or
				// holding several addresses, becomes a single entry.
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				email.putExtra(Intent.EXTRA_TEXT, message);

				//need this to prompts email client only
				email.setType("message/rfc822");

				// The chooser shows the app list every time, with a localized title, instead of
				// going to a default app.
				startActivity(Intent.createChooser(email, SendEmailActivity.this.getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "Selectați Email client" : "Выберите Email клиент"));
			}
			
		});
    }
	
	@Override
    protected void onPause() {
      super.onPause();
      // This runs whenever the screen leaves the foreground, including when the send chooser
      // opens, so that transition gets these animations as well.
      overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);   
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
         switch(itemId){
         case android.R.id.home:
            finish();
            break;
        }
        // Every item is reported as handled, though only the home item acts by finishing the
        // screen.
        return true;
    }
}
