/*
 * Exercises the member's car screen reached through the settings list: a login or a sign-in
 * registration against the stub server fills the stored account, open reaches the screen through
 * the settings row, and row joins the name, VIN, year and next-service labels of a list child into
 * one string. The second test refuses to delete the last car, adds a car, deletes the other one,
 * and then logs in again through the sign-in service to check that the server's copy holds the
 * same car.
 */
package com.dorbelio.hyundaimoldova;

import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.cars;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SSettingsAutomobilesActivityTest {

	/** A logged-in member's cars are listed with their VIN, year and next service. */
	@Test
	public void listsTheCarsWithVinYearAndNextService() throws Exception {
		Await.until("the login", SSettingsLoginActivityTest.logIn("club@mail.md", "club12345")::isFinishing);
		SSettingsAutomobilesActivity cars = open().get();
		assertEquals(2, list(cars).getCount());
		// The next service is expected 25 days from today in dd/MM/yyyy, so the expected string
		// depends on the day the test runs; the login test checks the same offset for this car.
		assertEquals("Velora VL0001 2012 " + LocalDate.now().plusDays(25).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), row(cars, 0));
	}

	/** The last car can't be deleted; a car added on the add screen (its reply arriving after that screen is paused) is listed on return, and deleting a car reaches the server. */
	@Test
	public void addsAndDeletesCarsOnTheServer() throws Exception {
		// A mail built from nanoTime keeps this registration apart from any earlier one on the
		// server.
		String mail = "a" + System.nanoTime() + "@mail.md";
		SSettingsRegisterActivityTest.registerThroughSignIn(mail);
		ActivityController<SSettingsAutomobilesActivity> controller = open();
		SSettingsAutomobilesActivity cars = controller.get();
		// A car registered through sign-in has no next service, so the last label is empty and the
		// string ends with a space.
		assertEquals("Sedan VN4321 2013 ", row(cars, 0));
		list(cars).getChildAt(0).findViewById(R.id.button1).performClick();
		assertEquals("Nu puteți elemina ultimul Dvs. automobil", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(cars).clickMenuItem(R.id.add_automobile_button);
		Intent start = shadowOf(cars).getNextStartedActivity();
		controller.pause();
		ActivityController<SSettingsAddAutomobileActivity> adding = Robolectric.buildActivity(SSettingsAddAutomobileActivity.class, start).setup();
		SSettingsAddAutomobileActivity add = adding.get();
		// The year "20l4" holds a letter l and is refused on the screen with a toast; the
		// corrected year is typed before the second click.
		SSettingsRegisterActivityTest.fill(add, R.id.name, "Coupe", R.id.vin, "VN9999", R.id.year, "20l4");
		add.findViewById(R.id.button1).performClick();
		assertEquals("Incorect an fabricație", ShadowToast.getTextOfLatestToast());
		SSettingsRegisterActivityTest.fill(add, R.id.year, "2014");
		add.findViewById(R.id.button1).performClick();
		// The add screen is paused before the reply is awaited, checking that the success dialog
		// still comes while it is paused.
		adding.pause();
		Await.until("the car added", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Automobilul a fost adăugat cu succes".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		add.finish();
		controller.resume();
		assertEquals(2, list(cars).getCount());
		// The order of the two rows is not fixed, so the sedan's position is found first and the
		// coupe is taken as the other row.
		int sedan = row(cars, 0).startsWith("Sedan") ? 0 : 1;
		assertEquals("Coupe VN9999 2014 ", row(cars, 1 - sedan));

		list(cars).getChildAt(sedan).findViewById(R.id.button1).performClick();
		Await.until("the car deleted", () -> "Automobilul era eliminat".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals("Coupe VN9999 2014 ", row(cars, 0));
		controller.pause();
		SSettingsLoginActivityTest.logInThroughSignIn(mail);
		// A fresh login refills the local car table from the server, so this count reflects the
		// server's list after the delete.
		assertEquals(1, cars().size());
		assertEquals("the server kept the same cars", "Coupe VN9999 2014", cars().get(0).name + " " + cars().get(0).vin + " " + cars().get(0).year);
	}

	private static ActivityController<SSettingsAutomobilesActivity> open() {
		SSettingsActivity settings = Robolectric.buildActivity(SSettingsActivity.class).setup().get();
		Intent start = SSettingsActivityTest.openRow(settings, 2, "Automobile");
		return Robolectric.buildActivity(SSettingsAutomobilesActivity.class, start).setup();
	}

	private static ListView list(SSettingsAutomobilesActivity cars) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) cars.findViewById(R.id.listView1);
	}

	/**
	 * Name, VIN and year each get a trailing space and the next-service label none, e.g. "Sedan
	 * VN4321 2013 " when no service date is set.
	 */
	private static String row(SSettingsAutomobilesActivity cars, int position) {
		View row = list(cars).getChildAt(position);
		String text = "";
		for (int id : new int[] {R.id.textView1, R.id.textView3, R.id.textView5}) {
			text += ((TextView) row.findViewById(id)).getText() + " ";
		}
		return text + ((TextView) row.findViewById(R.id.textView7)).getText();
	}
}
