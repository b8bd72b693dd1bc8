/*
 * onCreate builds the form in Romanian or Russian by the lang flag, fills the model list from the
 * stored catalogue or else from the server, prefills contact and car fields from the stored
 * profile, and wires the send button. The button checks the fields in order and shows the first
 * failure as a toast. Only when all pass does send() post them, and showResult() reports the
 * reply, closing the screen only after a successful send. The data source is open between onResume
 * and onPause.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

// Trade-in request: the user's current car for a model of the catalogue, sent to the dealer.
public class TradeInActivity extends SherlockActivity {

	EditText nameInput;
	EditText phoneInput;
	EditText emailInput;
	EditText autoInput;		// current car model
	EditText yearInput;		// current car year
	Spinner modelSpinner;	// wanted catalogue model

	DatabaseDataSource datasource;
	/**
	 * Read once in onCreate: true, the default, selects the Romanian texts; a later change is not
	 * seen until the screen is created again.
	 */
	boolean lang;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradeinactivitylayout);
		lang = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true);

		// Custom ActionBar Layout
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
		// The same bar view goes to both the platform bar and the library's bar, with icon, home
		// and title hidden so only this view shows.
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

		TextView title = (TextView) customNav.findViewById(R.id.title);
		title.setText("TRADE-IN");
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeInActivity.this.finish();
			}
		});

		// Bar image repeated across the width, each copy mirrored.
		BitmapDrawable bg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		bg.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(bg);
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		((TextView) findViewById(R.id.textView1)).setText(lang ? "Numele şi Prenumele" : "ФИО");
		((TextView) findViewById(R.id.textView2)).setText(lang ? "Număr de contact" : "Номер телефона");
		((TextView) findViewById(R.id.textView3)).setText(lang ? "Automobilul Dvs." : "Ваш автомобиль");
		((TextView) findViewById(R.id.textView4)).setText(lang ? "Anul fabricației" : "Год выпуска");
		((TextView) findViewById(R.id.textView5)).setText(lang ? "Modelul dorit" : "Желаемая модель");

		nameInput = (EditText) findViewById(R.id.tradeInName);
		phoneInput = (EditText) findViewById(R.id.tradeInPhone);
		// Hints only show the expected form; an empty field still posts an empty value.
		phoneInput.setHint("060000000");
		emailInput = (EditText) findViewById(R.id.tradeInEmail);
		emailInput.setHint("user@gmail.com");
		autoInput = (EditText) findViewById(R.id.tradeInAuto);
		yearInput = (EditText) findViewById(R.id.tradeInYear);

		datasource = new DatabaseDataSource(this);
		datasource.open();

		// The wanted model: the catalogue stored by the automobiles and test-drive screens
		modelSpinner = (Spinner) findViewById(R.id.tradeInModel);
		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Type 1 rows from the database, each added by its name in the chosen language.
		for (Automobile automobile : datasource.getAutomobilesForType(1)) {
			dataAdapter.add(lang ? automobile.name_ro : automobile.name_ru);
		}
		modelSpinner.setAdapter(dataAdapter);
		// None stored yet: the active models of the dealer's catalogue, as the test-drive screen gets them
		if (dataAdapter.isEmpty()) {
			// Runs only when the database gave no model. The handler reports on the thread that
			// started the request, the main one here, and each add refreshes the spinner.
			new AsyncHttpClient().get("http://dealer.example/mobileapplication/auto.php", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject catalogue = new JSONObject(response);
						Iterator<String> keys = catalogue.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// Only numeric keys whose entry has a non-zero active are taken: key
							// "12" with active 1 is added, while key "count" or an entry with
							// active 0 is not.
							if (key.matches("-?\\d+") && catalogue.getJSONObject(key).getInt("active") != 0) {
								dataAdapter.add(catalogue.getJSONObject(key).getString(lang ? "title_ro" : "title_ru"));
							}
						}
					} catch (JSONException e) {
					}
				}
			});
		}

		// Name, phone and e-mail from the profile, the current car from the first stored car
		Account ac = datasource.getProfile();
		// With no profile the fields stay empty for the user to fill.
		if (ac != null) {
			nameInput.setText(ac.name);
			phoneInput.setText(ac.phone);
			emailInput.setText(ac.email);
			List<UserAutomobile> autos = datasource.getUserAutos();
			if (autos.size() > 0) {
				autoInput.setText(autos.get(0).name);
				yearInput.setText(autos.get(0).year);
			}
		}

		Button sendButton = (Button) findViewById(R.id.tradeInSendButton);
		sendButton.setText(lang ? "Expediază" : "Отправить");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Split on single spaces: "First Last" gives 2 parts and passes, "First" gives 1.
				// Trailing empty parts are dropped, so "First " still fails.
				if (nameInput.getText().toString().split(" ").length < 2) {
					showToast("Numele şi Prenumele sunt incorecte", "Не верные ФИО.");
				} else if (phoneInput.getText().toString().length() < 6 || !phoneInput.getText().toString().matches("[0-9+]+")) {
					showToast("Număr de contact este incorect", "Не верный телефон.");
				} else if (!SignUpToTestDriveActivity.isEmailValid(emailInput.getText().toString())) {
					showToast("Email incorect", "Не верный Email адрес.");
				} else if (autoInput.getText().toString().length() < 3) {
					showToast("Modelul automobilului este incorect", "Не добавлена модель автомобиля");
				} else if (!yearInput.getText().toString().matches("[0-9]{4}")) {
					showToast("An fabricație este incorect", "Не верный год");
				} else {
					// Reached only when every check passes; otherwise just the first failing
					// check's toast is shown.
					send();
				}
			}
		});
	}

	private void showToast(String ro, String ru) {
		// Text chosen by lang and centred vertically on the screen.
		Toast toast = Toast.makeText(getApplicationContext(), lang ? ro : ru, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	private void send() {
		RequestParams post_params = new RequestParams();
		post_params.put("name", nameInput.getText().toString());
		post_params.put("phone", phoneInput.getText().toString());
		post_params.put("email", emailInput.getText().toString());
		post_params.put("auto", autoInput.getText().toString());
		post_params.put("year", yearInput.getText().toString());
		// Empty when no model is listed, as when both the database and the server gave none.
		post_params.put("model", modelSpinner.getSelectedItem() == null ? "" : modelSpinner.getSelectedItem().toString());
		AsyncHttpClient client = new AsyncHttpClient();
		// The reply body is not read: any success status counts as sent.
		client.post("http://dealer.example/mobileapplication/tradein.php", post_params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				showResult(lang ? "Cererea Dvs. a fost trimisă administratorului " : "Ваш запрос был отправлен администратору", true);
			}

			@Override
			public void onFailure(Throwable error) {
				showResult(lang ? "Eroare la trimiterea datelor la server" : "Ошибка отправки данных на сервер", false);
			}
		});
	}

	/**
	 * The dialog can't be dismissed by back or an outside touch, so OK is the only way out. After
	 * a failure OK just closes it, leaving the form filled for another try.
	 */
	private void showResult(String message, final boolean sent) {
		new AlertDialog.Builder(TradeInActivity.this)
			.setCancelable(false)
			.setTitle(lang ? "Rezultat" : "Результат")
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (sent) {
						TradeInActivity.this.finish();
					}
				}
			})
			.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens what onPause closed; onCreate has opened its own copy for the first reads.
		datasource.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			default:
				break;
		}
		// True for every item, so none reach the superclass.
		return true;
	}
}
