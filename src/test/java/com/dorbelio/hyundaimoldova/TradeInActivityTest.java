/*
 * Tests the trade-in form. The form is pre-filled from the account and car stored before each
 * test. Its model spinner is filled from a catalogue already in the database or, when none is
 * stored, from the dealer stub. A malformed e-mail is caught on Send with a toast. A valid form is
 * posted, confirmed in a dialog and closed on OK, and then checked against what the stub recorded.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

@RunWith(RobolectricTestRunner.class)
public class TradeInActivityTest {

	/**
	 * Runs before every test, so both tests see the same account and car. No catalogue is stored
	 * here, so each test decides where the models come from.
	 */
	@Before
	public void storeProfileAndCar() {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.insertAccount("Ion Rusu", "ion@mail.md", "069123456", "", "md5", "Sedan", "VIN1", 1, 0, 1, 0, null);
		db.insertUserCar(7, "Sedan", "VIN1", "", "2012");
		db.close();
	}

	/** The form is filled from the stored profile, car and catalogue; a bad e-mail is refused before sending. */
	@Test
	public void prefillsFromTheStoredProfileAndRefusesABadEmail() {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// Stores one type-1 catalogue row with a Cyrillic name and a Latin name; the spinner is
		// expected to show the Latin one.
		db.insertAutomobile("Модель А", "Model A", null, null, null, "20000", null, null, null, null, null, null, null, null, null,
				"$", null, null, null, null, new ArrayList<String>(), 1, 0, 1, 10, 1, true, null, null, 1);
		db.close();
		TradeInActivity activity = Robolectric.buildActivity(TradeInActivity.class).setup().get();
		assertEquals("Ion Rusu", text(activity, R.id.tradeInName));
		assertEquals("069123456", text(activity, R.id.tradeInPhone));
		assertEquals("ion@mail.md", text(activity, R.id.tradeInEmail));
		assertEquals("Sedan", text(activity, R.id.tradeInAuto));
		assertEquals("2012", text(activity, R.id.tradeInYear));
		assertEquals("Model A", ((Spinner) activity.findViewById(R.id.tradeInModel)).getSelectedItem());

		((EditText) activity.findViewById(R.id.tradeInEmail)).setText("ion@mail");
		activity.findViewById(R.id.tradeInSendButton).performClick();
		assertEquals("Email incorect", ShadowToast.getTextOfLatestToast());
	}

	/** With no catalogue stored, the models come from the dealer; Send posts the request, which the dealer records; OK on the "sent" dialog closes the screen. */
	@Test
	public void sendsTheRequestToTheDealer() throws Exception {
		final TradeInActivity activity = Robolectric.buildActivity(TradeInActivity.class).setup().get();
		final Spinner models = (Spinner) activity.findViewById(R.id.tradeInModel);
		// No catalogue row is stored in this test, so the spinner fills from the dealer's reply.
		// The wait ends when all three models are in.
		Await.until("the catalogue's models", () -> models.getCount() == 3);
		// Position 2 is the model whose name the stub record must contain later.
		models.setSelection(2);
		// The nanoTime suffix marks this run's request among the stub's records.
		String name = "Ion Trade" + System.nanoTime();
		((EditText) activity.findViewById(R.id.tradeInName)).setText(name);
		activity.findViewById(R.id.tradeInSendButton).performClick();
		// The wait ends as soon as any alert dialog exists, and that dialog is then treated as the
		// sent dialog.
		Await.until("the sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cererea Dvs. a fost trimisă administratorului ", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until("the screen to close", activity::isFinishing);
		// Reads every recorded trade-in request. This run's name, the selected model's text and
		// the stored car year must all appear in it.
		try (InputStream in = new URL("http://localhost/stub/tradein").openStream()) {
			String records = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(records, records.contains(name) && records.contains("Kalmi hatchback") && records.contains("2012"));
		}
	}

	private static String text(TradeInActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
