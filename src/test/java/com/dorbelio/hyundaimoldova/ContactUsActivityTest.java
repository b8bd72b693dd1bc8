/*
 * Robolectric tests of the contact screen: its saved background, the screens its buttons open, and
 * the e-mail button, which first fetches contacts.php and opens its screen only once a valid reply
 * arrives.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

	/** The saved background shows; each department opens its contacts, work hours its screen, and e-mail the dealer's address from contacts.php. */
	@Test
	public void showsTheSavedBackgroundAndOpensEachContactScreen() throws Exception {
		// Writes a 48 by 32 PNG into files/ContactsBG; the sizes checked below prove the screen
		// shows that file.
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ContactsBG");
		saved.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(saved, "bg.png"))) {
			Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		Bitmap background = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		assertEquals(48, background.getWidth());
		assertEquals(32, background.getHeight());

		// Buttons and their expected type extras pair up by index.
		int[] buttons = {R.id.contactusButtonService, R.id.contactusButtonParts, R.id.contactusButtonSales, R.id.contactusButtonTechAssist};
		String[] types = {"service", "parts", "sales", "assist"};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			Intent guys = shadowOf(activity).getNextStartedActivity();
			assertEquals(GuysActivity.class.getName(), guys.getComponent().getClassName());
			assertEquals(types[i], guys.getStringExtra("type"));
		}
		activity.findViewById(R.id.contactusButtonEvacuator).performClick();
		assertEquals(WorkTimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The e-mail screen starts only after contacts.php replies, hence the wait; its address
		// comes from that reply.
		activity.findViewById(R.id.contactusButtonEmail).performClick();
		Await.until("the e-mail screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendEmailActivity.class.getName(), email.getComponent().getClassName());
		assertEquals("office@dealer.test", email.getStringExtra("email"));
	}

	/** A contacts.php reply that is not JSON opens nothing, and the next tap still opens the e-mail screen. */
	@Test
	public void aBadContactsReplyOpensNothing() throws Exception {
		ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		// The next contacts.php reply is an HTML page instead of JSON.
		Await.breakNext("/mobileapplication/contacts.php", "page");
		activity.findViewById(R.id.contactusButtonEmail).performClick();
		// Idles the looper for 1.5 s so the bad reply is handled before the test checks that
		// nothing started.
		long end = System.currentTimeMillis() + 1500;
		Await.until("the bad reply", () -> System.currentTimeMillis() > end);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		// breakNext affects one request only, so this tap gets a proper reply.
		activity.findViewById(R.id.contactusButtonEmail).performClick();
		Await.until("the e-mail screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
	}
}
