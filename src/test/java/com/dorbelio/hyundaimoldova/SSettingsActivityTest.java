/*
 * Checks the settings list under Robolectric: its rows depend on whether an account is stored, a
 * switch row writes the "radars" preference, and the language screen it opens writes "lang" and
 * relabels the tab launcher and the screens already open. row idles the main looper before it
 * reads a list child, so that anything the list posted has run first. openRow asserts a row's
 * label, clicks it and returns the intent it started; the other settings tests reuse it to reach
 * their screens through this list.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SSettingsActivityTest {

	/** Logged out the rows lead to log in and register, logged in to personal data and the cars; the switch stores radars. */
	@Test
	public void rowsFollowTheLoginStateAndTheSwitchStoresRadars() {
		ActivityController<SSettingsActivity> controller = Robolectric.buildActivity(SSettingsActivity.class).setup();
		SSettingsActivity settings = controller.get();
		assertEquals(SSettingsLoginActivity.class.getName(), openRow(settings, 1, "Intrare").getComponent().getClassName());
		assertEquals(SSettingsRegisterActivity.class.getName(), openRow(settings, 2, "Înregistrare").getComponent().getClassName());
		row(settings, 3).findViewById(R.id.switch1).performClick();
		// The read defaults to true, so false can only come from a stored value: the switch tap
		// turned radars off.
		assertFalse(settings.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("radars", true));

		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// An account stored directly, then a pause and resume, make the screen rebuild its rows
		// for the logged-in state; positions 1 and 2 now lead to the profile and car screens.
		db.insertAccount("Ion Rusu", "ion@mail.md", "069123456", "", "md5", "Sedan", "VIN123", 1, 0, 0, 0, "");
		db.close();
		controller.pause().resume();
		assertEquals(ClubEditProfile.class.getName(), openRow(settings, 1, "Date personale").getComponent().getClassName());
		assertEquals(SSettingsAutomobilesActivity.class.getName(), openRow(settings, 2, "Automobile").getComponent().getClassName());
	}

	/** Russian chosen from the settings is stored, relabels the launcher's tabs and this and the other screens; Romanian returns. */
	@Test
	@Config(shadows = {HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class, HostShadows.RealTabActivity.class, HostShadows.TabActivities.class})
	public void languageIsStoredAndTheTabsAndScreensFollowIt() throws Exception {
		// The launcher stays alive through the test so that its tab titles can be checked after
		// the language changes on another screen.
		AndroidBottomTabActivity tabs = AppStart.launch();
		tabs.getActionBar().getCustomView().findViewById(R.id.settings).performClick();
		ActivityController<SSettingsActivity> controller = Robolectric.buildActivity(SSettingsActivity.class, shadowOf((Activity) tabs).getNextStartedActivity()).setup();
		SSettingsActivity settings = controller.get();
		Intent open = openRow(settings, 0, "Limba interfeței");
		// Settings is paused while the language screen runs and resumed later, to check that it
		// relabels itself on return.
		controller.pause();
		SSettingsLanguageActivity language = Robolectric.buildActivity(SSettingsLanguageActivity.class, open).setup().get();
		language.findViewById(R.id.buttonRu).performClick();

		// Russian is stored as lang=false; the default of true means only a stored value can pass.
		// The Romanian check below reads with a default of false for the same reason.
		assertFalse(language.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", true));
		assertEquals("Новости", tabTitle(tabs, 1));
		assertEquals("Еще", tabTitle(tabs, 4));
		assertEquals("ВЫБЕРИТЕ ЯЗЫК ИНТЕРФЕЙСА:", ((TextView) language.findViewById(R.id.textView1)).getText().toString());
		assertEquals("ЯЗЫК ИНТЕРФЕЙСА", title(language));
		controller.resume();
		assertEquals("НАСТРОЙКИ", title(settings));
		assertEquals("Вход", ((TextView) row(settings, 1).findViewById(R.id.textView1)).getText().toString());
		// A login screen built after the change shows the Russian title from its first setup.
		assertEquals("ВХОД", title(Robolectric.buildActivity(SSettingsLoginActivity.class).setup().get()));

		language.findViewById(R.id.buttonRo).performClick();
		assertTrue(language.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("lang", false));
		assertEquals("Noutăţi", tabTitle(tabs, 1));
		assertEquals("LIMBA INTERFEȚEI", title(language));
	}

	/**
	 * Package-visible because other tests read settings rows through it; position counts from the
	 * first visible child.
	 */
	static View row(SSettingsActivity settings, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) settings.findViewById(R.id.listView1)).getChildAt(position);
	}

	/**
	 * The label is asserted before the click, so a row at an unexpected position fails here and
	 * not later on a wrong intent.
	 */
	static Intent openRow(SSettingsActivity settings, int position, String text) {
		View row = row(settings, position);
		assertEquals(text, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		((ListView) settings.findViewById(R.id.listView1)).performItemClick(row, position, position);
		return shadowOf(settings).getNextStartedActivity();
	}

	private static String tabTitle(AndroidBottomTabActivity tabs, int tab) {
		return ((TextView) tabs.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tabTitle)).getText().toString();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}
}
