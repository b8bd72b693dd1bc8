/*
 * Shows a leasing calculator: three sliders set the price, first payment and number of months, and
 * each has a text field and plus/minus buttons. The text fields are the shared state. Slider
 * listeners and buttons write to them, and calculateLeasing reads only them, so a field must be
 * updated before any recalculation. The buttons recalculate indirectly by moving their slider,
 * whose listener then calls calculateLeasing. onCreate also builds a custom action bar and picks
 * Romanian or Russian texts from a stored "lang" preference.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class LeasingCalculatorActivity extends SherlockActivity {

	/**
	 * Reads the three fields and writes an annuity payment to leasingResult. Example: price 10000
	 * becomes 10620 after the 6.2% markup, then 8120 after a first payment of 2500. Over 48 months
	 * the factor k is about 0.02678, so the payment shown is about 217.45.
	 */
	private void calculateLeasing() {
		EditText sEdit = (EditText) findViewById(R.id.leasingCalculatorEditSum);
		EditText fpEdit = (EditText) findViewById(R.id.leasingCalculatorEditFirstPay);
		EditText nopEdit = (EditText) findViewById(R.id.leasingCalculatorEditNumberOfPayments);
		TextView result = (TextView) findViewById(R.id.leasingResult);

		try {
			float numberOfMonths = Float.valueOf(nopEdit.getText().toString());
			// Rate per payment period in the annuity formula below, applied numberOfMonths times.
			float procentDeal = 0.01075f;

			float sum = Float.valueOf(sEdit.getText().toString());
			// Adds 2% and 4.2% of the entered price, 6.2% in all, before the first payment is
			// subtracted.
			sum += sum * 0.02f + sum * 0.042f;
			sum -= Float.valueOf(fpEdit.getText().toString());
			// k = r(1+r)^n / ((1+r)^n - 1) is the fixed payment per unit of financed amount. With
			// n = 0 the denominator is zero and the double result is not a finite number.
			double top = procentDeal * (Math.pow(1 + procentDeal, numberOfMonths));
			double bottom = Math.pow(1 + procentDeal, numberOfMonths) - 1;
			double k = top / bottom;
			double res = sum * k;

			result.setText(String.format("%.2f", res));
		} catch (NumberFormatException e) {
			// a field left empty: the last result stays until it holds a number again
		}
	}

	// an empty field counts as 0
	private static int valueOf(EditText edit) {
		// Integer.parseInt also rejects decimals and signs-only text, so "1.5" gives 0 here as
		// well.
		try {
			return Integer.parseInt(edit.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leasingcalculatoractivitylayout);

		// CUSTOM ACTION BAR
		View customNav = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom_view_home, null);
		// The same customNav view is installed on both the platform bar and the Sherlock bar
		// below, so both show one shared title and back button.
		getActionBar().setCustomView(customNav,
				new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");

		// SHERLOCK
		getSupportActionBar().setCustomView(
				customNav,
				new com.actionbarsherlock.app.ActionBar.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");

		TextView title = (TextView) customNav.findViewById(R.id.title);
		SharedPreferences preferences = getBaseContext()
				.getSharedPreferences("MyPreferences",
						Context.MODE_PRIVATE);
		// The default is true, so without a stored preference the Romanian texts are used, both
		// here and for the labels at the end of onCreate.
		if (preferences.getBoolean("lang", true) == true) {
			title.setText("CALCULATOR LEASING");
		} else {
			title.setText("ЛИЗИНГОВЫЙ КАЛЬКУЛЯТОР");

		}

		LinearLayout back_button = (LinearLayout) customNav
				.findViewById(R.id.back);
		// The custom back button only closes this screen, like the home item in
		// onOptionsItemSelected.
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		BitmapDrawable background = new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.nav_bar));
		// Mirrors the bitmap horizontally only. This background is set on the platform bar, not
		// the Sherlock one.
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		// END of CUSTOM ACTION BAR

		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);
		// GET VIEWS
		final SeekBar sSlider = (SeekBar) findViewById(R.id.leasingCalculatorSliderSum);
		final SeekBar fpSlider = (SeekBar) findViewById(R.id.leasingCalculatorSliderFirstpay);
		final SeekBar nopSlider = (SeekBar) findViewById(R.id.leasingCalculatorSliderNumberOfPayments);
		final EditText sEdit = (EditText) findViewById(R.id.leasingCalculatorEditSum);
		final EditText fpEdit = (EditText) findViewById(R.id.leasingCalculatorEditFirstPay);
		final EditText nopEdit = (EditText) findViewById(R.id.leasingCalculatorEditNumberOfPayments);

		// initialize
		sSlider.setMax(100000);
		// The start price comes from the launching intent, defaulting to 10000, and the field
		// copies the slider's value.
		sSlider.setProgress(getIntent().getIntExtra("initial_sum", 10000));
		sEdit.setText(sSlider.getProgress() + "");
		fpSlider.setMax(15000);
		// The first payment starts at 25% of the price, e.g. 10000 gives 2500. fpEdit copies the
		// slider's progress, not the computed product.
		fpSlider.setProgress((int) (sSlider.getProgress() * 0.25f));
		fpEdit.setText(fpSlider.getProgress() + "");
		nopSlider.setMax(36);
		// Slider progress 36 stands for 36 + 12 = 48 months, matching the "48" put in the field.
		nopSlider.setProgress(36);
		nopEdit.setText("48");

		// Shows a result at once, since the listeners are attached only after the initial values
		// are set.
		calculateLeasing();

		// LISTENERS FOR SLIDERS
		sSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// snap to steps of 100
				progress = Math.round(progress / 100);
				// progress / 100 is integer division and truncates before Math.round, so 1234
				// becomes 1200. setProgress(1200) fires this listener again, but 1200 maps to
				// itself, so it settles.
				progress *= 100;
				seekBar.setProgress(progress);
				sEdit.setText(String.valueOf(progress));
				// Ties the first payment's range to the current price.
				fpSlider.setMax(progress);
				calculateLeasing();
			}
		});

		fpSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				progress = Math.round(progress / 100);
				progress *= 100;
				// Same snapping to multiples of 100 as the price slider.
				seekBar.setProgress(progress);
				fpEdit.setText(String.valueOf(progress));
				calculateLeasing();
			}
		});

		nopSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// slider counts from 0, the shown number of months is 12 more
				progress = Math.round(progress / 12);
				// Snaps to whole years, e.g. progress 30 becomes 24 and the field shows 36 months.
				progress *= 12;
				seekBar.setProgress(progress);
				System.out.println("Change value Mounth: " + progress + "  res: "
						+ String.valueOf(progress + 12));
				nopEdit.setText(String.valueOf(progress + 12));
				calculateLeasing();
			}
		});
		// END LISTENERS FOR SLIDERS

		// BUTTONS
		// SUM MINUS
		Button sumMinusButton = (Button) findViewById(R.id.sumButtonMinus);
		sumMinusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sum never drops below 100 through this button. Setting the slider fires its
				// listener, which snaps the value and recalculates.
				if (valueOf(sEdit) - 100 > 0) {
					sEdit.setText(""
							+ (valueOf(sEdit) - 100));
					sSlider.setProgress(valueOf(sEdit));
				}
			}
		});

		Button sumPlusButton = (Button) findViewById(R.id.sumButtonPlus);
		sumPlusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the typed-in sum within the slider's range so slider and field can agree.
				if (valueOf(sEdit) + 100 <= sSlider
						.getMax()) {
					sEdit.setText(""
							+ (valueOf(sEdit) + 100));
					sSlider.setProgress(valueOf(sEdit));
				}
			}
		});

		Button firstPaymentMinusButton = (Button) findViewById(R.id.firstPaymentButtonMinus);
		firstPaymentMinusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (valueOf(fpEdit) - 100 > 0) {
					fpEdit.setText(""
							+ (valueOf(fpEdit) - 100));
					fpSlider.setProgress(valueOf(fpEdit));
				}
			}
		});

		Button firstPaymentPlusButton = (Button) findViewById(R.id.firstPaymentButtonPlus);
		firstPaymentPlusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bounded by fpSlider's max, which the price slider keeps equal to the price.
				if (valueOf(fpEdit) + 100 <= fpSlider
						.getMax()) {
					fpEdit.setText(""
							+ (valueOf(fpEdit) + 100));
					fpSlider.setProgress(valueOf(fpEdit));
				}
			}
		});

		Button paymentsMinusButton = (Button) findViewById(R.id.numOfPaymentsButtonMinus);
		paymentsMinusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps at least 12 months.
				if (valueOf(nopEdit) - 12 >= 12) {
					nopEdit.setText(""
							+ (valueOf(nopEdit) - 12));
					// The slider holds months minus 12, the inverse of the offset added in its
					// listener.
					nopSlider.setProgress(valueOf(nopEdit) - 12);
				}
			}
		});

		Button paymentsPlusButton = (Button) findViewById(R.id.numOfPaymentsButtonPlus);
		paymentsPlusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (valueOf(nopEdit) <= nopSlider
						.getMax()) {
					nopEdit.setText(""
							+ (valueOf(nopEdit) + 12));
					// The offset is 12, as for the minus button; recalculation happens through the
					// slider listener.
					nopSlider.setProgress(valueOf(nopEdit) - 12);
				}
			}
		});

		TextView monthPaymentLabel = (TextView) findViewById(R.id.monthPayment);
		TextView sumLabel = (TextView) findViewById(R.id.clubEditProfileRowName);
		TextView firstPaymentLabel = (TextView) findViewById(R.id.clubEditProfileRowValue);
		TextView paymentsLabel = (TextView) findViewById(R.id.textView3);
		TextView rateLabel = (TextView) findViewById(R.id.textView7);
		TextView feeLabel = (TextView) findViewById(R.id.textView2);
		TextView insuranceLabel = (TextView) findViewById(R.id.textView4);

		// Fills the static labels in the language chosen by the same preference as the title.
		if (preferences.getBoolean("lang", true) == true) {
			monthPaymentLabel.setText("Plata lunară:".toUpperCase());
			sumLabel.setText("Valoare totală:".toUpperCase());
			firstPaymentLabel.setText("Prima rată:".toUpperCase());
			paymentsLabel.setText("Rata lunară:".toUpperCase());
			rateLabel.setText("Rata de leasing:".toUpperCase());
			feeLabel.setText("Taxa de administrare:".toUpperCase());
			insuranceLabel.setText("Asigurare CASCO:".toUpperCase());
		} else {
			monthPaymentLabel.setText("Ежемесячный платеж:".toUpperCase());
			sumLabel.setText("Сумма:".toUpperCase());
			firstPaymentLabel.setText("Первый взнос:".toUpperCase());
			paymentsLabel.setText("Количество платежей:".toUpperCase());
			rateLabel.setText("Годовая процентная ставка:".toUpperCase());
			feeLabel.setText("Обслуживание:".toUpperCase());
			insuranceLabel.setText("Страховка CASCO:".toUpperCase());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the leaving animation, paired with the entering one set in onCreate.
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {

		// The home item closes the screen; any other item goes to the superclass, whose answer is
		// returned.
		case android.R.id.home:

			finish();

			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
		}

		return returnVal;
	}

}
