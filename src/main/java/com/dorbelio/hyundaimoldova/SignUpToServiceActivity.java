/*
 * Builds a bilingual form for booking a car service and posts the booking to a remote server. The
 * "lang" flag in the "MyPreferences" shared preferences picks every label; true, which is the
 * default, gives the first string of each pair and false gives the second. Focus listeners on the
 * model, reason, date, time and year fields open picker dialogs. The pickers write their choices
 * into the fields and into the date and time members. The send button checks the fields in a fixed
 * order and then posts them asynchronously. A DatabaseDataSource fills the form from the stored
 * profile and cars, is opened in onCreate and onResume, and is closed in onPause.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * The form state lives in widgets captured by the listeners in onCreate, plus the int members that
 * hold the picked appointment date and time.
 */
public class SignUpToServiceActivity extends SherlockActivity {
	/**
	 * This source supplies the stored profile and the user's cars. It must be open whenever the
	 * car-model focus listener queries it, which is why it is reopened in onResume after being
	 * closed in onPause.
	 */
	private DatabaseDataSource datasource;

	/**
	 * myYear is the appointment year and carYear is the manufacture year chosen through the
	 * year-only picker. Both start at the current year.
	 */
	int myYear, carYear;
	/**
	 * The month is zero-based, as Calendar and DatePicker return it. One is added wherever it is
	 * shown or sent.
	 */
	int myMonth;
	int myDay;

	/**
	 * mHour is in 0–23 and mMinute in 0–59. Both default to the current time and are sent to the
	 * server even if the time picker was never used.
	 */
	int mHour;
	int mMinute;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signupserviceactivitylayout);

		// Inflate your custom layout
		final View customNav = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom_view_home, null);
		// The same inflated custom view is installed on both the platform action bar and the
		// Sherlock support action bar. Each bar has its home icon and title hidden, so only the
		// custom view shows.
		getActionBar().setCustomView(customNav,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		getSupportActionBar().setCustomView(customNav,
				new com.actionbarsherlock.app.ActionBar.LayoutParams(
						com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT,
						com.actionbarsherlock.app.ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");

		// The title in the custom view is chosen by the "lang" preference. A missing key counts as
		// true.
		TextView title = (TextView) customNav.findViewById(R.id.title);
		title.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "PROGRAMĂRI SERVICE"
				: "ЗАПИСЬ НА СЕРВИС");

		LinearLayout back_button = (LinearLayout) customNav
				.findViewById(R.id.back);
		// The custom back area closes the activity, standing in for the hidden home button.
		back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Set up your ActionBar
		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		// Mirroring the bitmap horizontally lets a narrow navigation image fill the whole bar
		// width.
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);

		// This plays the enter animation. onPause plays the matching exit pair.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		// The picker members are seeded from one Calendar snapshot, so the date and time dialogs
		// open on the current date and time.
		final Calendar c = Calendar.getInstance();
		myYear = c.get(Calendar.YEAR);
		carYear = c.get(Calendar.YEAR);
		myMonth = c.get(Calendar.MONTH);
		myDay = c.get(Calendar.DAY_OF_MONTH);

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Modelul automobilului"
				: "Модель автомобиля");
		tv = (TextView) findViewById(R.id.textView2);
		tv.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "An fabricație" : "Год выпуска");
		tv = (TextView) findViewById(R.id.textView4);
		tv.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Numele şi Prenumele" : "ФИО");
		tv = (TextView) findViewById(R.id.textView5);
		tv.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Număr de contact" : "Номер телефона");
		tv = (TextView) findViewById(R.id.textView6);
		tv.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Fixa\u021bi data" : "Дата");
		tv = (TextView) findViewById(R.id.textView7);
		tv.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Fixa\u0163i ora" : "Время");
		tv = (TextView) findViewById(R.id.textView8);
		tv.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Motivul înscrierii" : "Причина обращения");

		// Hints show example values only; validation reads the typed text, not the hints.
		final EditText autoModelEdit = (EditText) findViewById(R.id.signUpToServiceAutoModel);
		autoModelEdit.setHint("i30");
		final EditText nameEdit = (EditText) findViewById(R.id.signUpToServiceName);
		nameEdit.setHint("");
		final EditText phoneEdit = (EditText) findViewById(R.id.signUpToServicePhone);
		phoneEdit.setHint("060000000");
		// The VIN field is checked only for a length of at least 6 when sending.
		final EditText vinEdit = (EditText) findViewById(R.id.signUpToServiceVIN);
		vinEdit.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Ultimele 6 cifre" : "Последние 6 цифр");
		final EditText reasonEdit = (EditText) findViewById(R.id.signUpToServiceReason);
		reasonEdit.setHint(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "motivul înscrierii..." : "причина обращения...");

		// The reason field cannot be typed into directly. Gaining focus opens a list of preset
		// reasons, and a free-text dialog opens when the last entry is chosen.
		reasonEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focus is dropped at once so that a later tap gains focus again and reopens
					// the dialog. The listener reacts only to focus being gained.
					reasonEdit.clearFocus();
					AlertDialog.Builder builderSingle = new AlertDialog.Builder(
							SignUpToServiceActivity.this);
					builderSingle
							.setTitle(getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Selecta\u0163i scopul"
									: "Выберите причину");
					// The five items are added in a fixed order. The last one is the "own variant"
					// entry that the click handler compares against.
					final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							SignUpToServiceActivity.this,
							android.R.layout.select_dialog_item);
					arrayAdapter
							.add(getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Verificare tehnică"
									: "Техническое обслуживание");
					arrayAdapter
							.add(getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Repara\u0163ie auto"
									: "Ремонт автомобиля");
					arrayAdapter
							.add(getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Repara\u0163ie auto \u00een termen de garan\u0163ie"
									: "Ремонт по гарантии");
					arrayAdapter
							.add(getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Repara\u0163ie prin asigurare"
									: "Ремонт по страховке");
					arrayAdapter
							.add(getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Varianta dvs."
									: "Свой вариант");
					builderSingle.setNegativeButton(getBaseContext()
							.getSharedPreferences("MyPreferences", MODE_PRIVATE)
							.getBoolean("lang", true) ? "Anulare" : "Отмена",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					// Tapping an item both dismisses the dialog and calls this handler with the
					// item's position in the adapter.
					builderSingle.setAdapter(arrayAdapter,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String strName = arrayAdapter
											.getItem(which);
									// The comparison ignores case, so the list's last item matches
									// the "Varianta Dvs." spelling here. Any other item is copied
									// into the reason field; the last item opens the free-text
									// dialog instead.
									if (!strName
											.equalsIgnoreCase(getBaseContext()
													.getSharedPreferences(
															"MyPreferences",
															MODE_PRIVATE)
													.getBoolean("lang", true) ? "Varianta Dvs."
													: "Свой вариант")) {
										reasonEdit.setText(strName);
										// Only the first preset, the technical check, asks a
										// follow-up question for mileage. The other presets stop
										// after setting the text.
										if (strName
												.equalsIgnoreCase(getBaseContext()
														.getSharedPreferences(
																"MyPreferences",
																MODE_PRIVATE)
														.getBoolean("lang",
																true) ? "Verificare tehnică"
														: "Техническое обслуживание")) {
											AlertDialog.Builder builderSingle = new AlertDialog.Builder(
													SignUpToServiceActivity.this);
											builderSingle
													.setTitle(getBaseContext()
															.getSharedPreferences(
																	"MyPreferences",
																	MODE_PRIVATE)
															.getBoolean(
																	"lang",
																	true) ? "Kilometraj"
															: "Пробег");
											// This inner adapter shadows the outer one inside this
											// branch, so getItem below reads mileage values, not
											// reasons.
											final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
													SignUpToServiceActivity.this,
													android.R.layout.select_dialog_item);
											arrayAdapter.add("7500");
											// The loop yields 15000, 30000 and so on up to 120000,
											// eight values in all. Together with "7500" before it
											// and "> 120000" after it, the list has ten entries.
											for (int i = 15000; i <= 120000; i += 15000) {
												arrayAdapter.add("" + i);
											}
											arrayAdapter.add("> 120000");
											builderSingle
													.setNegativeButton(
															getBaseContext()
																	.getSharedPreferences(
																			"MyPreferences",
																			MODE_PRIVATE)
																	.getBoolean(
																			"lang",
																			true) ? "Anulare"
																	: "Отмена",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();

																}
															});
											builderSingle
													.setAdapter(
															arrayAdapter,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// The mileage is appended to the reason already set.
																	// For example, choosing 30000 after the technical
																	// check gives the reason text followed by "
																	// (30000km)".
																	String strName = arrayAdapter
																			.getItem(which);
																	reasonEdit
																			.setText(reasonEdit
																					.getText()
																					.toString()
																					+ " ("
																					+ strName
																					+ "km)");
																}
															});
											builderSingle.show();
										}
									} else {
										// The "own variant" path asks for free text in a four-line
										// dialog. The current reason is shown as its hint.
										AlertDialog.Builder builderSingle = new AlertDialog.Builder(
												SignUpToServiceActivity.this);
										builderSingle
												.setTitle(getBaseContext()
														.getSharedPreferences(
																"MyPreferences",
																MODE_PRIVATE)
														.getBoolean("lang",
																true) ? "Scopul înscrierii"
														: "Причина записи");
										final EditText input = new EditText(
												SignUpToServiceActivity.this);
										input.setHint(reasonEdit.getText()
												.toString());
										input.setSingleLine(false);
										// This flag keeps the keyboard from offering an action key
										// in place of Enter, so the four-line box can take line
										// breaks.
										input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
										input.setLines(4);
										input.setMaxLines(4);
										input.setMinLines(4);
										input.setGravity(Gravity.TOP
												| Gravity.LEFT);

										builderSingle.setView(input);
										builderSingle
												.setNegativeButton(
														getBaseContext()
																.getSharedPreferences(
																		"MyPreferences",
																		MODE_PRIVATE)
																.getBoolean(
																		"lang",
																		true) ? "Anulare"
																: "Отмена",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

															}
														});
										builderSingle
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// An empty entry leaves the previous reason
																// unchanged. Any non-empty text replaces it.
																if (input
																		.getText()
																		.toString()
																		.length() > 0) {
																	reasonEdit
																			.setText(input
																					.getText()
																					.toString());
																}
																dialog.dismiss();

															}
														});
										builderSingle.show();
									}
								}
							});
					// The list dialog is shown last, after its buttons and adapter are fully
					// configured.
					builderSingle.show();
				}
			}
		});
		// The appointment date is picked, not typed. The picker starts from the last chosen date,
		// or from today.
		final EditText dateEdit = (EditText) findViewById(R.id.signUpToServiceDate);
		dateEdit.setHint("20/02/2014");
		dateEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					DatePickerDialog dpd = new DatePickerDialog(
							SignUpToServiceActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									// The picked values go into the members because the send
									// handler builds the server date from these members, not from
									// the field text.
									myYear = year;
									myMonth = monthOfYear;
									myDay = dayOfMonth;
									// The field shows day/month/year without zero padding. For
									// example, 5 March 2014 becomes "5/3/2014", with the month
									// raised from 2 to 3.
									dateEdit.setText(myDay + "/" + (myMonth + 1) + "/"
											+ myYear);
									// Clearing focus lets the next tap reopen the picker.
									v.clearFocus();
								}

							}, myYear, myMonth, myDay);
					dpd.show();
				}
			}
		});
		final EditText timeEdit = (EditText) findViewById(R.id.signUpToServiceTime);
		timeEdit.setHint("09:30");
		timeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					// The last argument false makes the dialog use a 12-hour display. The callback
					// still delivers hourOfDay in 0–23.
					TimePickerDialog tpd = new TimePickerDialog(
							SignUpToServiceActivity.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									mHour = hourOfDay;
									mMinute = minute;
									// Hours and minutes below 10 get a leading zero, so 9 and 5
									// display as "09:05". The send check asks only for at least 4
									// characters.
									timeEdit.setText((mHour < 10 ? ("0" + mHour)
											: mHour)
											+ ":"
											+ (mMinute < 10 ? ("0" + mMinute)
													: mMinute));
									v.clearFocus();
								}

							}, mHour, mMinute, false);
					tpd.show();
				}
			}
		});
		// The manufacture year reuses a DatePickerDialog that starts on 1 January of carYear. Only
		// the year part of its result is kept.
		final EditText carYearEdit = (EditText) findViewById(R.id.signUpToServiceAutoYear);
		carYearEdit.setHint("2012");
		carYearEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					DatePickerDialog dpd = new DatePickerDialog(
							SignUpToServiceActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									// Only the year is stored, and the field gets exactly four
									// digits from it, which satisfies the year check on send.
									carYear = year;
									carYearEdit.setText(String.valueOf(carYear));
									v.clearFocus();
								}

							}, carYear, 0, 1);
					// Hide the day and month pickers so that only the year can be chosen
					try {
						// Reflection looks for the dialog's private mDatePicker field and then the
						// picker's day and month child fields. Both the "Picker" and "Spinner"
						// field names are tried. The matching views are set to GONE.
						Field[] datePickerDialogFields = dpd.getClass()
								.getDeclaredFields();
						for (Field datePickerDialogField : datePickerDialogFields) {
							if (datePickerDialogField.getName().equals(
									"mDatePicker")) {
								datePickerDialogField.setAccessible(true);
								DatePicker datePicker = (DatePicker) datePickerDialogField
										.get(dpd);
								Field datePickerFields[] = datePickerDialogField
										.getType().getDeclaredFields();
								for (Field datePickerField : datePickerFields) {
									// Each name pair is matched on its own, so hiding works with
									// whichever naming the running platform's DatePicker uses.
									if ("mDayPicker".equals(datePickerField
											.getName())
											|| "mDaySpinner"
													.equals(datePickerField
															.getName())) {
										datePickerField.setAccessible(true);
										Object dayPicker = datePickerField
												.get(datePicker);
										((View) dayPicker)
												.setVisibility(View.GONE);
									}

									if ("mMonthPicker".equals(datePickerField
											.getName())
											|| "mMonthSpinner"
													.equals(datePickerField
															.getName())) {
										datePickerField.setAccessible(true);
										Object monthPicker = datePickerField
												.get(datePicker);
										((View) monthPicker)
												.setVisibility(View.GONE);
									}
								}
							}

						}
					} catch (Exception e) {
					}
					// Any reflection failure is swallowed before this point, so the dialog still
					// opens; it then shows the day and month pickers as well.
					dpd.show();
				}
			}
		});

		Button sendButton = (Button) findViewById(R.id.signUpToServiceSendButton);
		sendButton.setText(getBaseContext()
				.getSharedPreferences("MyPreferences", MODE_PRIVATE)
				.getBoolean("lang", true) ? "Expediază" : "Отправить");
		// Tapping send runs the checks below in order. Only the first failing check shows its
		// centered toast, and nothing is sent until all checks pass.
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks are: model at least 3 characters; VIN at least 6; year exactly 4
				// digits; name splitting on spaces into at least 2 parts; phone at least 6
				// characters of digits or '+'; date text at least 6; time text at least 4; reason
				// at least 3. For example, "Ion" fails the name check and "Ion Popescu" passes.
				if (autoModelEdit.getText().toString().length() < 3) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Modelul automobilului este incorect"
									: "Не добавлена модель автомобиля",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (vinEdit.getText().toString().length() < 6) {
					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									getBaseContext()
											.getSharedPreferences(
													"MyPreferences",
													MODE_PRIVATE)
											.getBoolean("lang", true) ? "Nr. VIN este incorect"
											: "Не верный VIN",
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (carYearEdit.getText().toString().length() != 4
						|| !carYearEdit.getText().toString().matches("[0-9]+")) {
					Toast toast = Toast
							.makeText(
									getApplicationContext(),
									getBaseContext()
											.getSharedPreferences(
													"MyPreferences",
													MODE_PRIVATE)
											.getBoolean("lang", true) ? "An fabricație este incorect"
											: "Не верный год",
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (nameEdit.getText().toString().split(" ").length < 2) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Numele şi Prenumele sunt incorecte"
									: "Не верные ФИО.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (phoneEdit.getText().toString().length() < 6
						|| !phoneEdit.getText().toString().matches("[0-9+]+")) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Număr de contact este incorect"
									: "Не верный телефон.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (dateEdit.getText().toString().length() < 6) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Data este incorectă"
									: "Не верная дата", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (timeEdit.getText().toString().length() < 4) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Ora este incorectă"
									: "Не верное время", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else if (reasonEdit.getText().toString().length() < 3) {
					Toast toast = Toast.makeText(
							getApplicationContext(),
							getBaseContext()
									.getSharedPreferences("MyPreferences",
											MODE_PRIVATE).getBoolean("lang",
											true) ? "Motivul înscrierei este incorect"
									: "Не верная причина обращения",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				} else {
					// Field text is sent as typed, except the date. The date is rebuilt from the
					// picker members.
					RequestParams post_params = new RequestParams();
					post_params.put("auto_model", autoModelEdit.getText()
							.toString());
					post_params.put("year", carYearEdit.getText().toString());
					post_params.put("vin", vinEdit.getText().toString());
					post_params.put("name", nameEdit.getText().toString());
					post_params.put("phone", phoneEdit.getText().toString());
					post_params.put("reason", reasonEdit.getText().toString());
					// The value has the form year-month-day hour:minute:00. Only the hour and
					// minute are zero-padded, so 5 March 2014 at 9:05 becomes "2014-3-5 09:05:00".
					post_params.put("date", myYear + "-" + (myMonth + 1) + "-"
							+ myDay + " " + (mHour < 10 ? ("0" + mHour) : mHour)
							+ ":" + (mMinute < 10 ? ("0" + mMinute) : mMinute)
							+ ":00");
					// The post runs asynchronously. The handler callbacks below report the
					// outcome, and onFinish is the only one that updates the UI.
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(
							"https://dealer-portal.example/mobileapplication/servicereceiver.php",
							post_params, new AsyncHttpResponseHandler() {
								// bytesSent and bytesTotal track upload progress. resp holds the server's
								// numeric reply and stays 0 until onSuccess parses one.
								int bytesSent = 0;
								int bytesTotal = 0;
								int resp = 0;

								@Override
								public void onStart() {
									System.out.println("onStart");
								}

								@Override
								public void onSuccess(String response) {
									System.out.println("Response: " + response);
									// Newlines, carriage returns and tabs are stripped before
									// parsing. A reply such as "1\r\n" therefore becomes 1; one
									// that is not a number leaves resp at 0.
									try {
										resp = Integer.parseInt(response.replaceAll(
												"\n", "").replaceAll("\r", "")
												.replaceAll("\t", ""));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(Throwable error) {
									System.out.println("Failure: "
											+ error.getMessage());
								}

								@Override
								public void onRetry() {
									System.out.println("onStart");
								}

								@Override
								public void onProgress(int bytesWritten,
										int totalSize) {
									bytesSent = bytesWritten;
									bytesTotal = totalSize;
								}

								@Override
								public void onFinish() {
									System.out.println("onFinish");
									// Only a parsed reply of 1 counts as success. Any other value,
									// or the initial 0 left after a failure, shows the error
									// message.
									if (resp == 1) {
										AlertDialog.Builder alert = new AlertDialog.Builder(
												SignUpToServiceActivity.this);
										// Both result dialogs cannot be cancelled. Their only OK
										// button closes the activity, so the form is left whether
										// the booking succeeded or not.
										alert.setCancelable(false)
												.setTitle(getBaseContext()
														.getSharedPreferences(
																"MyPreferences",
																MODE_PRIVATE)
														.getBoolean("lang",
																true) ? "Rezultat"
														: "Результат")
												.setMessage(
														getBaseContext()
																.getSharedPreferences(
																		"MyPreferences",
																		MODE_PRIVATE)
																.getBoolean(
																		"lang",
																		true) ? "Cererea Dvs. a fost trimisă administratorului "
																: "Ваш запрос был отправлен администратору")
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																finish();
															}
														});
										AlertDialog alertDialog = alert
												.create();
										alertDialog.show();
									} else {
										AlertDialog.Builder alert = new AlertDialog.Builder(
												SignUpToServiceActivity.this);
										alert.setCancelable(false)
												.setTitle(getBaseContext()
														.getSharedPreferences(
																"MyPreferences",
																MODE_PRIVATE)
														.getBoolean("lang",
																true) ? "Rezultat"
														: "Результат")
												.setMessage(
														getBaseContext()
																.getSharedPreferences(
																		"MyPreferences",
																		MODE_PRIVATE)
																.getBoolean(
																		"lang",
																		true) ? "Eroare la trimiterea datelor la server"
																: "Ошибка отправки данных на сервер")
												.setPositiveButton(
														"OK",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																finish();
															}
														});
										AlertDialog alertDialog = alert
												.create();
										alertDialog.show();
									}
								}
							});
				}
			}
		});

		// The data source is opened here because the focus listener and the profile prefill below
		// read from it during onCreate.
		datasource = new DatabaseDataSource(this);
		datasource.open();

		// When stored cars exist, focusing the model field offers them in a list with an "own
		// variant" entry at the end. With no stored cars, the field stays a normal text field.
		autoModelEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The cars are read again on each focus, so the list reflects the stored data
					// at that moment.
					final List<UserAutomobile> autos = datasource
							.getUserAutos();

					if (autos.size() > 0) {
						autoModelEdit.clearFocus();
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(
								SignUpToServiceActivity.this);
						builderSingle
								.setTitle(getBaseContext()
										.getSharedPreferences("MyPreferences",
												MODE_PRIVATE).getBoolean(
												"lang", true) ? "Selecta\u0163i automobil"
										: "Выберите автомобиль");
						final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
								SignUpToServiceActivity.this,
								android.R.layout.select_dialog_item);
						// Cars are added in list order, so an adapter position equals the index
						// into autos. The click handler depends on that to fetch the year and VIN.
						for (int i = 0; i < autos.size(); i++) {
							arrayAdapter.add(autos.get(i).name);
						}
						arrayAdapter
								.add(getBaseContext()
										.getSharedPreferences("MyPreferences",
												MODE_PRIVATE).getBoolean(
												"lang", true) ? "Varianta Dvs."
										: "Свой вариант");
						builderSingle.setNegativeButton(
								getBaseContext()
										.getSharedPreferences("MyPreferences",
												MODE_PRIVATE).getBoolean(
												"lang", true) ? "Anulare"
										: "Отмена",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								});
						builderSingle.setAdapter(arrayAdapter,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String strName = arrayAdapter
												.getItem(which);
										// Picking a stored car fills the model, year and VIN
										// together. Picking the last entry opens free-text entry
										// for the model alone.
										if (!strName.equalsIgnoreCase(getBaseContext()
												.getSharedPreferences(
														"MyPreferences",
														MODE_PRIVATE)
												.getBoolean("lang", true) ? "Varianta Dvs."
												: "Свой вариант")) {
											autoModelEdit.setText(strName);
											carYearEdit.setText(autos
													.get(which).year);
											vinEdit.setText(autos.get(which).vin);
										} else {
											AlertDialog.Builder builderSingle = new AlertDialog.Builder(
													SignUpToServiceActivity.this);
											builderSingle
													.setTitle(getBaseContext()
															.getSharedPreferences(
																	"MyPreferences",
																	MODE_PRIVATE)
															.getBoolean(
																	"lang",
																	true) ? "Modelul automobilului"
															: "Модель автомобиля");
											// This free-text dialog mirrors the one used for the
											// reason: four lines, with the current model text as
											// its hint.
											final EditText input = new EditText(
													SignUpToServiceActivity.this);
											input.setHint(autoModelEdit
													.getText().toString());
											input.setSingleLine(false);
											input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
											input.setLines(4);
											input.setMaxLines(4);
											input.setMinLines(4);
											input.setGravity(Gravity.TOP
													| Gravity.LEFT);

											builderSingle.setView(input);
											builderSingle
													.setNegativeButton(
															getBaseContext()
																	.getSharedPreferences(
																			"MyPreferences",
																			MODE_PRIVATE)
																	.getBoolean(
																			"lang",
																			true) ? "Anulare"
																	: "Отмена",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();

																}
															});
											builderSingle
													.setPositiveButton(
															"OK",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Blank input keeps the current model text.
																	if (input
																			.getText()
																			.toString()
																			.length() > 0) {
																		autoModelEdit
																				.setText(input
																						.getText()
																						.toString());
																	}
																	dialog.dismiss();

																}
															});
											builderSingle.show();
										}
									}
								});
						builderSingle.show();
					}
				}
			}
		});

		// After the listeners are set up, the name and phone come from the stored profile, and the
		// first stored car fills the model, VIN and year. Calling setText here does not trigger
		// the focus listeners.
		Account ac = datasource.getProfile();
		if (ac != null) {
			nameEdit.setText(ac.name);
			phoneEdit.setText(ac.phone);
			List<UserAutomobile> autos = datasource.getUserAutos();
			if (autos.size() > 0) {
				autoModelEdit.setText(autos.get(0).name);
				vinEdit.setText(autos.get(0).vin);
				carYearEdit.setText(autos.get(0).year);
			}
		}
	}

	/**
	 * This reopens the data source that onPause closed. On first launch it runs right after
	 * onCreate has already opened it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}

	/**
	 * The data source is closed whenever the activity leaves the foreground. The exit animation
	 * pair is applied here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	/**
	 * Only the home item finishes the activity, but true is returned for every item, so no item is
	 * passed on for further handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
