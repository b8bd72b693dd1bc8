/*
 * Robolectric test that WorkTimeActivity's three day labels follow the "lang" flag in the
 * "MyPreferences" shared preferences: Romanian while the flag is unset, Russian once it is false.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class WorkTimeActivityTest {

	/** The day labels in Romanian, then in Russian; both say Monday to Friday. */
	@Test
	public void labelsTheDaysInBothLanguages() {
		assertDays("LUNI-VINERI", "SÂMBĂTĂ", "DUMINICĂ");
		// commit() writes at once, so the activity built next reads lang=false.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putBoolean("lang", false).commit();
		assertDays("ПОНЕДЕЛЬНИК-ПЯТНИЦА", "СУББОТА", "ВОСКРЕСЕНЬЕ");
	}

	/**
	 * Builds a new activity on each call, so it reads the preferences as they are now; days[i] is
	 * matched to TextView1, TextView2 and TextView3 in order.
	 */
	private static void assertDays(String... days) {
		WorkTimeActivity activity = Robolectric.buildActivity(WorkTimeActivity.class).setup().get();
		int[] ids = {R.id.TextView1, R.id.TextView2, R.id.TextView3};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(days[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
		}
	}
}
