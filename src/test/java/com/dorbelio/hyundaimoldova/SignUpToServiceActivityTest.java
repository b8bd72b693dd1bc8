/*
 * Exercises the service booking form. The form is pre-filled from the account and first car stored
 * in the local database, and focusing a field opens a picker dialog that writes the choice back.
 * Send checks the fields in a fixed order before posting. Results are read from Robolectric's
 * latest dialog and toast, and from what the local stub server recorded, which stubRecord fetches.
 * The test-drive tests reuse stubRecord.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;


@RunWith(RobolectricTestRunner.class)
public class SignUpToServiceActivityTest {

	/** The form is filled from the profile and first car, the pickers fill the rest, and Send books the service over https. */
	@Test
	public void booksTheServiceChosenThroughThePickers() throws Exception {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// The nanoTime suffix makes the name unique, so stubRecord can find this run's request
		// among everything the stub has recorded.
		String name = "Ion Service" + System.nanoTime();
		// The account is stored first, then two cars. The form shows the first car, and the model
		// picker lists both in insert order, so item 1 below is the second car.
		db.insertAccount(name, "ion@mail.md", "069123456", "", "md5", "Sedan", "VIN123456", 1, 0, 1, 0, null);
		db.insertUserCar(7, "Sedan", "VIN123456", "", "2012");
		db.insertUserCar(8, "Tundro", "KMH987654", "", "2016");
		db.close();
		SignUpToServiceActivity activity = Robolectric.buildActivity(SignUpToServiceActivity.class).setup().get();
		assertEquals(name, text(activity, R.id.signUpToServiceName));
		assertEquals("069123456", text(activity, R.id.signUpToServicePhone));
		assertEquals("Sedan", text(activity, R.id.signUpToServiceAutoModel));
		assertEquals("VIN123456", text(activity, R.id.signUpToServiceVIN));
		assertEquals("2012", text(activity, R.id.signUpToServiceAutoYear));

		// The pickers open on focus, not on click.
		activity.findViewById(R.id.signUpToServiceAutoModel).requestFocus();
		// Choosing item 1 fills model, VIN and year together from the second stored car.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Tundro", text(activity, R.id.signUpToServiceAutoModel));
		assertEquals("KMH987654", text(activity, R.id.signUpToServiceVIN));
		assertEquals("2016", text(activity, R.id.signUpToServiceAutoYear));

		activity.findViewById(R.id.signUpToServiceAutoYear).requestFocus();
		DatePickerDialog year = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month. Only the year is written back to the field.
		year.updateDate(2015, 0, 1);
		ok(year);
		assertEquals("2015", text(activity, R.id.signUpToServiceAutoYear));

		activity.findViewById(R.id.signUpToServiceReason).requestFocus();
		// Two clicks on the latest dialog, item 0 and then item 2, are needed before the chosen
		// reason text lands in the field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Verificare tehnică (30000km)", text(activity, R.id.signUpToServiceReason));

		activity.findViewById(R.id.signUpToServiceDate).requestFocus();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 2 is March because months are zero-based. The field shows day/month/year without
		// padding, so 5 March 2030 reads 5/3/2030.
		date.updateDate(2030, 2, 5);
		ok(date);
		assertEquals("5/3/2030", text(activity, R.id.signUpToServiceDate));

		activity.findViewById(R.id.signUpToServiceTime).requestFocus();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour and minute are zero-padded to two digits, so 9 and 5 become 09:05.
		time.updateTime(9, 5);
		ok(time);
		assertEquals("09:05", text(activity, R.id.signUpToServiceTime));

		// The latest dialog is remembered before sending. The wait then ends when a different
		// dialog, the result, becomes the latest.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.signUpToServiceSendButton).performClick();
		Await.until("the result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cererea Dvs. a fost trimisă administratorului ", shadowOf(sent).getMessage().toString());
		// OK on the result dialog finishes the activity, which the next assertion checks.
		ok(sent);
		assertTrue(activity.isFinishing());
		String record = stubRecord("service", name);
		// The request joins date and time as year-month-day hh:mm:ss and does not pad month or
		// day. So 5/3/2030 at 09:05 is sent as 2030-3-5 09:05:00.
		for (String value : new String[] {"Tundro", "KMH987654", "2015", "069123456", "Verificare tehnică (30000km)", "2030-3-5 09:05:00"}) {
			assertTrue(record, record.contains(value));
		}
	}

	/** Send checks the fields in order and names the first one missing or wrong. */
	@Test
	public void missingFieldsGiveTheirToasts() {
		SignUpToServiceActivity activity = Robolectric.buildActivity(SignUpToServiceActivity.class).setup().get();
		// Each row names a field to set (null in the first row, which sets nothing), its value,
		// and the toast expected after the next Send. All earlier fields are already filled, so
		// each toast names the next field in the check order: model, VIN, year, name, phone, date,
		// time, reason.
		String[][] steps = {
			{null, null, "Modelul automobilului este incorect"},
			{"signUpToServiceAutoModel", "i30", "Nr. VIN este incorect"},
			{"signUpToServiceVIN", "123456", "An fabricație este incorect"},
			{"signUpToServiceAutoYear", "2012", "Numele şi Prenumele sunt incorecte"},
			{"signUpToServiceName", "Ion Rusu", "Număr de contact este incorect"},
			{"signUpToServicePhone", "069123456", "Data este incorectă"},
			{"signUpToServiceDate", "5/3/2030", "Ora este incorectă"},
			{"signUpToServiceTime", "09:05", "Motivul înscrierei este incorect"}};
		for (String[] step : steps) {
			if (step[0] != null) {
				((EditText) activity.findViewById(activity.getResources().getIdentifier(step[0], "id", activity.getPackageName()))).setText(step[1]);
			}
			activity.findViewById(R.id.signUpToServiceSendButton).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/** A reply that is not a number, and a failure with no message such as a timeout, end in the error dialog, not a crash. */
	@Test
	public void aBadReplyOrATimeoutGivesTheErrorDialog() throws Exception {
		SignUpToServiceActivity activity = Robolectric.buildActivity(SignUpToServiceActivity.class).setup().get();
		// Pairs of id suffix and value. Every field gets a valid value, so Send gets past
		// validation and reaches the server.
		String[] fields = {"AutoModel", "i30", "VIN", "123456", "AutoYear", "2012", "Name", "Ion Rusu", "Phone", "069123456", "Date", "5/3/2030", "Time", "09:05", "Reason", "Diagnoza"};
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) activity.findViewById(activity.getResources().getIdentifier("signUpToService" + fields[i], "id", activity.getPackageName()))).setText(fields[i + 1]);
		}
		// The next servicereceiver.php reply is broken with "page", which is the not-a-number
		// case.
		Await.breakNext("/mobileapplication/servicereceiver.php", "page");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.signUpToServiceSendButton).performClick();
		// KeptReplies.last() gives the handler of the latest request. Passing it a
		// SocketTimeoutException with zero status and null headers and body drives the failure
		// path with an exception that has no message.
		KeptReplies.last().sendFailureMessage(0, null, null, new SocketTimeoutException());
		Await.until("the result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		// Both the broken reply and the timeout must end in this error dialog text.
		assertEquals("Eroare la trimiterea datelor la server", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The request of that kind that the stub server recorded with the marker in it. */
	static String stubRecord(String kind, String marker) throws Exception {
		// The stub returns every request recorded for that kind as one text, and the marker's
		// position picks out the one wanted.
		try (InputStream in = new URL("http://localhost/stub/" + kind).openStream()) {
			String records = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			int at = records.indexOf(marker);
			// The check fails when the marker is absent, since indexOf gives -1. It also fails
			// when the marker is at position 0, where no brace can come before it.
			assertTrue(records, at > 0);
			// Cuts from the last opening brace before the marker to the first closing brace after
			// it. The result is the innermost object around the marker, without its closing brace.
			return records.substring(records.lastIndexOf('{', at), records.indexOf('}', at));
		}
	}

	private static void ok(AlertDialog dialog) {
		// The positive button runs the dialog's listener. Idling the main looper then runs any
		// work it posted, so the field is updated before the next assertion.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(SignUpToServiceActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
