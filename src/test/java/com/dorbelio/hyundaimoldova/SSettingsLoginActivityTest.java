/*
 * Tests the login screen against the stub server: logIn types the e-mail and password and clicks
 * Login, while logInThroughSignIn answers the sign-in service screen with an e-mail. Both return
 * before any reply, so callers wait on isFinishing or on a toast. After a login the tests read the
 * stored account and cars through SSettingsRegisterActivityTest's profile and cars helpers, and
 * match the posted service notifications against the cars' next dates. Error pages set up with
 * Await.breakNext check that nothing is stored and that the screen takes another try.
 */
package com.dorbelio.hyundaimoldova;

import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.cars;
import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class SSettingsLoginActivityTest {

	/** A club member logs in: the account, the cars with their next service date are stored, the service notifications posted. */
	@Test
	public void logsInAndStoresTheAccountCarsAndServiceDates() throws Exception {
		SSettingsLoginActivity activity = logIn("club@mail.md", "club12345");
		Await.until("the login", activity::isFinishing);
		assertEquals("Ion Popescu club@mail.md 1", profile().name + " " + profile().email + " " + profile().in_club);
		List<UserAutomobile> cars = cars();
		assertEquals(2, cars.size());
		DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		assertEquals("Velora VL0001 2012 " + LocalDate.now().plusDays(25).format(day), cars.get(0).name + " " + cars.get(0).vin + " " + cars.get(0).year + " " + cars.get(0).next_to);
		// The two cars are due 25 and 60 days from today, rendered in the same dd/MM/yyyy form as
		// the stored next_to values.
		assertEquals("Tundro " + LocalDate.now().plusDays(60).format(day), cars.get(1).name + " " + cars.get(1).next_to);

		List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertFalse(posted.isEmpty());
		for (Notification notification : posted) {
			// Each notification text is a fixed Russian prefix followed by a date; removing the
			// prefix leaves the date, which must be one of the two cars' next service dates and is
			// also the assertion message.
			String date = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().replace("Запрланированное ТО на ", "");
			assertTrue(date, date.equals(cars.get(0).next_to) || date.equals(cars.get(1).next_to));
		}
	}

	/** A wrong password and an unknown e-mail give their toasts and store nothing. */
	@Test
	public void wrongPasswordAndUnknownEmailGiveTheirToasts() throws Exception {
		logIn("owner@mail.md", "wrong12345");
		// The toast is the only visible sign of the reply; the profile check afterwards shows
		// neither failed login stored an account.
		Await.until("the wrong password toast", () -> "Parola incorecta".equals(ShadowToast.getTextOfLatestToast()));
		// The nanoTime mail cannot match any account on the server, which gives the unknown-user
		// reply.
		logIn("nobody" + System.nanoTime() + "@mail.md", "owner12345");
		Await.until("the unknown user toast", () -> "Nu există așa user. Incercati sa recuperayi parola".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, profile());
	}

	/** A user registered through the sign-in service logs in through it. */
	@Test
	public void logsInThroughTheSignInService() throws Exception {
		String mail = "l" + System.nanoTime() + "@mail.md";
		SSettingsRegisterActivityTest.registerThroughSignIn(mail);
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// The registration stored the account and the car locally; deleting both means the checks
		// below only pass if the sign-in login stored them again.
		db.deleteAccount(db.getProfile());
		db.deleteAllUsersCar();
		db.close();

		logInThroughSignIn(mail);
		assertEquals("Ion Rusu " + mail + " 1990-02-03", profile().name + " " + profile().email + " " + profile().birthday);
		assertEquals("Sedan VN4321 2013", cars().get(0).name + " " + cars().get(0).vin + " " + cars().get(0).year);
	}

	/** The e-mail typed in the recover dialog is sent to refreshpass.php, and a dialog confirms it. */
	@Test
	public void recoverPasswordSendsTheEmail() throws Exception {
		String mail = "p" + System.nanoTime() + "@mail.md";
		SSettingsLoginActivity activity = Robolectric.buildActivity(SSettingsLoginActivity.class).setup().get();
		activity.findViewById(R.id.remindPassword).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(mail);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends when a different dialog becomes the latest, which is the confirmation.
		Await.until("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		assertEquals("Într-un timp scurt la email Dvs. o să fie trimisă o scrisoare cu parolă nouă.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The stub server's record for refreshpass must hold the typed e-mail as a JSON "mail"
		// field.
		assertTrue(SSettingsRegisterActivityTest.records("refreshpass").contains("\"mail\":\"" + mail + "\""));
	}

	/** An error page for the login reply, typed or through the sign-in service, stores nothing and leaves the screen for the next try. */
	@Test
	public void anErrorPageStoresNothingAndTheNextTryGoesOn() throws Exception {
		// Only the next client.php reply is replaced by an error page; after the settle pause
		// nothing is stored, and the second click gets a normal reply and finishes the screen.
		Await.breakNext("/mobileapplication/client.php", "page");
		SSettingsLoginActivity typed = logIn("owner@mail.md", "owner12345");
		settle();
		assertEquals(null, profile());
		typed.findViewById(R.id.login).performClick();
		Await.until("the login", typed::isFinishing);

		Await.breakNext("/mobileapplication/client.php", "page");
		SSettingsLoginActivity social = Robolectric.buildActivity(SSettingsLoginActivity.class).setup().get();
		// The first sign-in meets the broken reply and the second gets a real one; for this
		// account through the sign-in service that reply is the wrong-password toast, and the
		// screen stays open.
		for (int i = 0; i < 2; i++) {
			social.findViewById(R.id.loginThroughFacebook).performClick();
			SSettingsRegisterActivityTest.signIn(social, "email", "owner@mail.md");
			settle();
		}
		Await.until("the second reply", () -> "Parola incorecta".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(social.isFinishing());
	}

	/**
	 * Waits 1500 ms of wall-clock time, giving a reply time to arrive where there is no visible
	 * sign to wait for.
	 */
	private static void settle() throws Exception {
		long end = System.currentTimeMillis() + 1500;
		Await.until("a reply's time", () -> System.currentTimeMillis() > end);
	}

	static void logInThroughSignIn(String mail) throws Exception {
		SSettingsLoginActivity activity = Robolectric.buildActivity(SSettingsLoginActivity.class).setup().get();
		activity.findViewById(R.id.loginThroughFacebook).performClick();
		SSettingsRegisterActivityTest.signIn(activity, "email", mail);
		Await.until("the login", activity::isFinishing);
	}

	/**
	 * Returns right after the click, before the reply, so callers wait for the outcome themselves.
	 */
	static SSettingsLoginActivity logIn(String mail, String password) {
		SSettingsLoginActivity activity = Robolectric.buildActivity(SSettingsLoginActivity.class).setup().get();
		SSettingsRegisterActivityTest.fill(activity, R.id.loginEmailEditText, mail, R.id.loginPasswordEditText, password);
		activity.findViewById(R.id.login).performClick();
		return activity;
	}
}
