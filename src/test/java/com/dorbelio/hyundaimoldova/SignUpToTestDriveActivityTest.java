/*
 * Covers the test-drive request screen. On opening, the screen loads the model catalogue from the
 * stub's auto.php into a spinner and into the local database, and fills the contact fields from
 * the stored account. It checks the e-mail before sending and then posts the request. Broken
 * catalogue replies, a reply that arrives after pause, and failed sends are driven through
 * Await.breakNext and KeptReplies. Outcomes are read from dialogs, toasts, the database and the
 * stub's record.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

@RunWith(RobolectricTestRunner.class)
public class SignUpToTestDriveActivityTest {

	/** The models come from the catalogue and are stored, the contact from the profile; a bad e-mail is refused, then the request is sent. */
	@Test
	public void sendsTheTestDriveRequestForTheChosenModel() throws Exception {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// A unique e-mail per run serves two purposes: it is the expected prefill and the marker
		// that stubRecord searches for.
		String email = "t" + System.nanoTime() + "@mail.md";
		db.insertAccount("Ion Rusu", email, "069123456", "", "md5", "Sedan", "VIN1", 1, 0, 1, 0, null);
		db.close();
		SignUpToTestDriveActivity activity = Robolectric.buildActivity(SignUpToTestDriveActivity.class).setup().get();
		Spinner models = (Spinner) activity.findViewById(R.id.signUpToServiceAutoModel);
		// The catalogue arrives asynchronously, so the spinner count is polled until all three
		// models are in.
		Await.until("the catalogue", () -> models.getCount() == 3);
		assertEquals("Tundro 4WD", models.getItemAtPosition(1));
		db.open();
		// Three type-1 rows in the database show the catalogue was stored, not only shown.
		assertEquals(3, db.getAutomobilesForType(1).size());
		db.close();
		assertEquals("Ion Rusu", text(activity, R.id.signUpToTestDriveName));
		assertEquals("069123456", text(activity, R.id.signUpToTestDrivePhone));
		assertEquals(email, text(activity, R.id.signUpToTestDriveEmail));

		models.setSelection(1);
		// Idling runs the selection callback posted to the main looper before the form is used.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.signUpToTestDriveDate)).setText("5/3/2030");
		((EditText) activity.findViewById(R.id.signUpToTestDriveEmail)).setText("ion@mail");
		activity.findViewById(R.id.signUpToTestDriveSendButton).performClick();
		assertEquals("Email incorect", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.signUpToTestDriveEmail)).setText(email);
		// The current dialog is remembered so the wait below ends when a different dialog, the
		// sent one, becomes the latest.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.signUpToTestDriveSendButton).performClick();
		Await.until("the sent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cererea Dvs. a fost trimisă administratorului ", shadowOf(sent).getMessage().toString());
		sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until("the screen to close", activity::isFinishing);
		String record = SignUpToServiceActivityTest.stubRecord("testdrive", email);
		// The second spinner entry is sent with model 2 and bodystyle 102. The stored full name
		// arrives split at the space into firstName and lastName, and the phone and date appear as
		// typed.
		for (String value : new String[] {"\"model\":\"2\"", "\"bodystyle\":\"102\"", "\"firstName\":\"Ion\"", "\"lastName\":\"Rusu\"", "069123456", "5/3/2030"}) {
			assertTrue(record, record.contains(value));
		}
	}

	/** A catalogue reply that is not JSON or a failed request closes the loading dialog; a reply after the screen is left is still stored. */
	@Test
	public void badCatalogueRepliesCloseTheDialogAndALateOneIsStored() throws Exception {
		// Two kinds of broken reply: an unparsable page and a request error. In both cases the
		// loading dialog must close rather than stay up.
		for (String with : new String[] {"page", "error"}) {
			Await.breakNext("/mobileapplication/auto.php", with);
			Robolectric.buildActivity(SignUpToTestDriveActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			Await.until("the dialog to close after " + with, () -> !loading.isShowing());
		}
		// The screen stops at pause without being destroyed, so the catalogue reply lands on a
		// paused screen. The three models must still be stored.
		Robolectric.buildActivity(SignUpToTestDriveActivity.class).create().start().resume().pause();
		Dialog loading = ShadowDialog.getLatestDialog();
		Await.until("the late reply", () -> !loading.isShowing());
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals(3, db.getAutomobilesForType(1).size());
		db.close();
	}

	/** A failed send, also one with no message such as a timeout, is told to the user and the form stays open. */
	@Test
	public void aFailedSendIsReported() throws Exception {
		SignUpToTestDriveActivity activity = Robolectric.buildActivity(SignUpToTestDriveActivity.class).setup().get();
		// Only the typed fields are set; the model stays at the spinner default.
		int[] ids = {R.id.signUpToTestDriveName, R.id.signUpToTestDrivePhone, R.id.signUpToTestDriveEmail, R.id.signUpToTestDriveDate};
		String[] values = {"Ion Rusu", "069123456", "ion@mail.md", "5/3/2030"};
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
		// The next test_drive/index.php reply fails with "error". The timeout fed through
		// KeptReplies adds a second failure with a null message, so two toasts must appear.
		Await.breakNext("/test_drive/index.php", "error");
		activity.findViewById(R.id.signUpToTestDriveSendButton).performClick();
		KeptReplies.last().sendFailureMessage(0, null, null, new SocketTimeoutException());
		Await.until("both failures", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("Eroare la trimiterea datelor la server", ShadowToast.getTextOfLatestToast());
		// After both failures the activity is not finishing.
		assertFalse(activity.isFinishing());
	}

	private static String text(SignUpToTestDriveActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
