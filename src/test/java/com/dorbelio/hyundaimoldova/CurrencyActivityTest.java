/*
 * Robolectric test that builds the currency screen and reads its three list adapters: names, buy
 * rates and sell rates. The three lists must line up by index. It then checks the three header
 * texts.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class CurrencyActivityTest {

	/** The bank's page lists each currency with its buy and sell rate, and the page's date heads them. */
	@Test
	public void listsTheBanksRatesAndDate() {
		CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
		ListAdapter names = ((ListView) activity.findViewById(R.id.listViewName)).getAdapter();
		ListAdapter buy = ((ListView) activity.findViewById(R.id.listViewCump)).getAdapter();
		ListAdapter sell = ((ListView) activity.findViewById(R.id.listViewVinz)).getAdapter();
		// The list must hold exactly six currencies, with the first and last pinned, so any change
		// in the count or order of the rates fails here.
		assertEquals(6, names.getCount());
		assertEquals("EUR", names.getItem(0));
		assertEquals("GBP", names.getItem(5));
		for (int i = 0; i < names.getCount(); i++) {
			// Rates sit in the adapters as strings, so parsing throws on any non-numeric rate and
			// fails the test before the comparison.
			double bought = Double.parseDouble((String) buy.getItem(i)), sold = Double.parseDouble((String) sell.getItem(i));
			// The message names the row and both rates. A zero or negative buy rate fails, as does
			// one not strictly below its sell rate.
			assertTrue(names.getItem(i) + " " + bought + " " + sold, bought > 0 && bought < sold);
		}
		assertEquals("Cumpărare", ((TextView) activity.findViewById(R.id.currencyHeaderBuy)).getText().toString());
		assertEquals("Vânzare", ((TextView) activity.findViewById(R.id.currencyHeaderSell)).getText().toString());
		// The date must be zero-padded as two-digit day, two-digit month and four-digit year; a
		// single-digit day or month fails the pattern.
		assertTrue(((TextView) activity.findViewById(R.id.currencyHeaderDate)).getText().toString().matches("Data: \\d\\d\\.\\d\\d\\.\\d{4}"));
	}
}
