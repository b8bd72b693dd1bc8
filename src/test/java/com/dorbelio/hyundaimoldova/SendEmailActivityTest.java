/*
 * Drives the e-mail screen under Robolectric and reads back the mail it sends. An Intent with an
 * "email" extra opens the screen, and the test fills the subject and body fields and clicks send.
 * It then unpacks the chooser the screen started and checks that the wrapped ACTION_SEND intent
 * carries each field.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class SendEmailActivityTest {

	/** To is the dealer's address handed in; To, Subject and Message go out through an e-mail chooser. */
	@Test
	public void sendsTheMessageThroughAnEmailChooser() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmailActivity.class).putExtra("email", "office@dealer.test");
		// setup() runs create, start and resume. So the views exist, and the extra is already in
		// the To field when the assertion reads it.
		SendEmailActivity activity = Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
		assertEquals("office@dealer.test", ((EditText) activity.findViewById(R.id.signUpToServiceAutoModel)).getText().toString());
		((EditText) activity.findViewById(R.id.signUpToTestDriveNam)).setText("Revizie");
		((EditText) activity.findViewById(R.id.emailBody)).setText("Bună ziua");
		activity.findViewById(R.id.signUpToTestDriveSendButton).performClick();

		// getNextStartedActivity pops the first intent the activity started. The chooser holds the
		// real send intent, which is read back from EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Selectați Email client", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The message/rfc822 type is the MIME type for mail, which limits the chooser to mail
		// apps.
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"office@dealer.test"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Revizie", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Bună ziua", email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
