/*
 * Checks the settings screen's account flows against the local stub server. Logging in stores a
 * profile and posts service-reminder notifications for each stored car, and reopening the screen
 * posts them again. A broken or refused reply leaves the stored data as it was. Login and
 * registration go through helpers of LoginRegisterActivityTest, and the stored profile and cars
 * are read through SSettingsRegisterActivityTest. Await polls until background replies have
 * landed.
 */
package com.dorbelio.hyundaimoldova;

import static com.dorbelio.hyundaimoldova.LoginRegisterActivityTest.logIn;
import static com.dorbelio.hyundaimoldova.LoginRegisterActivityTest.register;
import static com.dorbelio.hyundaimoldova.LoginRegisterActivityTest.untilPrinted;
import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.cars;
import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Login and the re-check on reopening post every car's reminders, 5 and 2 days before its service and on the day; an unreadable re-check changes nothing. */
	@Test
	public void everyCarGetsItsServiceRemindersOnTheirDays() throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		AlertDialog login = logIn(activity, "club@mail.md", "club12345");
		Await.until("the login", () -> !login.isShowing());
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		// Each car's next_to date, in dd/MM/yyyy form, gives three dates: 5 days before, 2 days
		// before and the day itself. For example, 10/06/2030 gives 2030-06-05, 2030-06-08 and
		// 2030-06-10. Sorting these ISO strings puts them in date order.
		List<String> reminders = cars().stream().map(car -> LocalDate.parse(car.next_to, day))
				.flatMap(service -> Stream.of(service.minusDays(5), service.minusDays(2), service)).map(String::valueOf).sorted().toList();
		// Three reminders per car, so six means the login stored two cars.
		assertEquals(6, reminders.size());
		assertEquals(reminders, posted(manager));

		// Clearing the notifications first means the next comparison can only pass if the reopened
		// screen posted them again.
		manager.cancelAll();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		Await.until("the re-check", () -> !posted(manager).isEmpty());
		assertEquals(reminders, posted(manager));

		// breakNext arms the stub so the next client.php reply is broken. untilPrinted waits until
		// the re-check logs a JSONException. After that, the stored profile must still hold the
		// logged-in e-mail.
		Await.breakNext("/mobileapplication/client.php", "page");
		untilPrinted("JSONException", () -> Robolectric.buildActivity(SettingsActivity.class).setup().get());
		assertEquals("club@mail.md", profile().email);
	}

	/** An unreadable login reply stores nothing; a name in Romanian is kept as typed; a register reply that refuses a taken e-mail stores no account. */
	@Test
	public void unreadableLoginAndRefusedRegistrationStoreNothing() throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Await.breakNext("/mobileapplication/client.php", "page");
		AlertDialog login = logIn(activity, "club@mail.md", "club12345");
		Await.until("the login reply", () -> !login.isShowing());
		// The login view is still visible, so the unreadable reply did not log the user in.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFullView).getVisibility());

		AlertDialog form = register(activity, "ioana Ștefănescu", "club@mail.md");
		// The name field capitalises the first letter and keeps the Romanian diacritics as typed.
		assertEquals("Ioana Ștefănescu", ((EditText) form.findViewById(R.id.clubRegisterNameEditText)).getText().toString());
		Await.until("the refusal", () -> "Eroare necunoscută".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(profile());
	}

	/**
	 * Turns each posted notification's when timestamp into a local date in the system zone and
	 * sorts the results. The list can then be compared directly with the expected reminder dates.
	 */
	private static List<String> posted(NotificationManager manager) {
		return shadowOf(manager).getAllNotifications().stream()
				.map(n -> String.valueOf(Instant.ofEpochMilli(n.when).atZone(ZoneId.systemDefault()).toLocalDate())).sorted().toList();
	}
}
