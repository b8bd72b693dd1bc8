/*
 * Checks the leasing calculator's sum, first-payment and months fields against a payment worked
 * out again in the test. Each case presses the ± buttons or moves the sliders, reads the fields
 * back as text, and compares the result field with the string built by payment.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.SeekBar;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class LeasingCalculatorActivityTest {

	/** From the More grid the sum starts at 10000 and the first payment at its slider's 25 %; the ± buttons and sliders give the monthly payment by its formula. */
	@Test
	public void theSumFirstPaymentAndMonthsGiveTheMonthlyPayment() {
		// Starts the calculator with the intent that the More grid's tile would send, so it begins
		// at the tile's defaults.
		LeasingCalculatorActivity calculator = Robolectric.buildActivity(LeasingCalculatorActivity.class,
				AutomobilesActivityTest.tile("Лизинговый калькулятор")).setup().get();
		assertEquals("10000", text(calculator, R.id.leasingCalculatorEditSum));
		assertEquals("2500", text(calculator, R.id.leasingCalculatorEditFirstPay));
		assertEquals(payment(10000, 2500, 48), text(calculator, R.id.leasingResult));

		// Each press moves its field by one step. Here the sum goes 10000 to 10100, the first
		// payment 2500 to 2600, and the months 48 to 36, as the next asserts expect.
		calculator.findViewById(R.id.sumButtonPlus).performClick();
		calculator.findViewById(R.id.firstPaymentButtonPlus).performClick();
		calculator.findViewById(R.id.numOfPaymentsButtonMinus).performClick();
		assertEquals("36", text(calculator, R.id.leasingCalculatorEditNumberOfPayments));
		assertEquals(payment(10100, 2600, 36), text(calculator, R.id.leasingResult));

		((SeekBar) calculator.findViewById(R.id.leasingCalculatorSliderNumberOfPayments)).setProgress(12);
		((SeekBar) calculator.findViewById(R.id.leasingCalculatorSliderFirstpay)).setProgress(2000);
		// The months slider set to 12 gives 24 in the field, so the slider's progress is not the
		// month count itself.
		assertEquals("24", text(calculator, R.id.leasingCalculatorEditNumberOfPayments));
		assertEquals(payment(10100, 2000, 24), text(calculator, R.id.leasingResult));
	}

	/** An emptied field counts as 0 for its own ± buttons; while another field is empty the result stays. */
	@Test
	public void anEmptiedFieldLeavesTheButtonsWorking() {
		// Built with no intent; the test empties the fields itself.
		LeasingCalculatorActivity calculator = Robolectric.buildActivity(LeasingCalculatorActivity.class).setup().get();
		((TextView) calculator.findViewById(R.id.leasingCalculatorEditSum)).setText("");
		calculator.findViewById(R.id.sumButtonPlus).performClick();
		assertEquals("100", text(calculator, R.id.leasingCalculatorEditSum));
		((TextView) calculator.findViewById(R.id.leasingCalculatorEditNumberOfPayments)).setText("");
		// Taken while the months field is empty, so it must survive the next press unchanged.
		String result = text(calculator, R.id.leasingResult);
		calculator.findViewById(R.id.sumButtonPlus).performClick();
		assertEquals("200", text(calculator, R.id.leasingCalculatorEditSum));
		assertEquals(result, text(calculator, R.id.leasingResult));
		calculator.findViewById(R.id.numOfPaymentsButtonMinus).performClick();
		calculator.findViewById(R.id.numOfPaymentsButtonPlus).performClick();
		assertEquals("12", text(calculator, R.id.leasingCalculatorEditNumberOfPayments));
		assertEquals(payment(200, 100, 12), text(calculator, R.id.leasingResult));
	}

	/** S = sum · 1.062 − first payment, r = 1.075 % a month: S·r(1+r)^n / ((1+r)^n − 1). */
	private static String payment(double sum, double first, int months) {
		// For 10000, 2500 and 48 months: s = 10620 − 2500 = 8120, f = 1.01075^48 ≈ 1.6707, giving
		// 87.29 · 1.6707 / 0.6707 ≈ 217.44.
		double s = sum * 1.062 - first, r = 0.01075, f = Math.pow(1 + r, months);
		// Compared as text with the screen, so the rounding to two decimals must match what the
		// activity shows.
		return String.format("%.2f", s * r * f / (f - 1));
	}

	private static String text(LeasingCalculatorActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
