/*
 * Runs the about screen under Robolectric after planting a last-update time in the shadow package
 * manager. It reads the rows straight from the list's adapter and clicks one through the list to
 * catch the intent it starts.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

	/** The rows give the app's name, version and last update; the developer row opens the developer's site. */
	@Test
	public void showsTheAppAndOpensTheDevelopersSite() {
		Application app = RuntimeEnvironment.getApplication();
		// The calendar counts months from zero, so month 4 is the 05 shown in the third row.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = new GregorianCalendar(2014, 4, 20, 12, 0).getTimeInMillis();
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		ListView list = (ListView) about.findViewById(R.id.aboutListView);
		ListAdapter rows = list.getAdapter();
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()), ((AboutApp) rows.getItem(0)).right);
		assertEquals("1.0 (1)", ((AboutApp) rows.getItem(1)).right);
		assertEquals("20/05/2014", ((AboutApp) rows.getItem(2)).right);

		// The click goes through the list so its item-click listener runs; getNextStartedActivity
		// then returns the intent that listener started.
		list.performItemClick(rows.getView(3, null, list), 3, 3);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://acme-apps.example/", site.getStringExtra("link"));
	}
}
