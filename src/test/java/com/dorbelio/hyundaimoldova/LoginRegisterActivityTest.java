/*
 * Drives the club login and register dialogs against the stub server and checks which replies
 * store an account. Await.breakNext makes the next reply to a path come back broken. Helpers here
 * open a button's dialog, fill in its fields and confirm it. Other tests use them as well.
 * untilPrinted waits for a dropped reply by watching standard error, because such a reply leaves
 * nothing on screen.
 */
package com.dorbelio.hyundaimoldova;

import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {

	/** An unreadable login reply and a register reply that refuses a taken e-mail store no account; an unreadable re-check keeps the stored one. */
	@Test
	public void unreadableRepliesAndRefusedRegistrationStoreNothing() throws Exception {
		LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
		Await.breakNext("/mobileapplication/client.php", "page");
		// The client path's next reply is broken, so this login must leave no account stored.
		AlertDialog login = logIn(activity, "club@mail.md", "club12345");
		Await.until("the login reply", () -> !login.isShowing());
		// Both buttons must be enabled again after the failed login, or the user could not retry.
		assertTrue(activity.findViewById(R.id.clubButtonLogin).isEnabled() && activity.findViewById(R.id.clubButtonRegister).isEnabled());
		assertNull(profile());

		register(activity, "Ioana Rusu", "club@mail.md");
		// The stub server refuses this e-mail, and the refusal shows only as this toast.
		Await.until("the refusal", () -> "Eroare necunoscuta".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(profile());

		// Unbroken this time, so the login succeeds and the screen finishes.
		logIn(activity, "club@mail.md", "club12345");
		Await.until("the login", activity::isFinishing);
		Await.breakNext("/mobileapplication/client.php", "page");
		// A new screen re-checks the stored account. Its broken reply shows only as a printed
		// JSONException.
		LoginRegisterActivity again = untilPrinted("JSONException", () -> Robolectric.buildActivity(LoginRegisterActivity.class).setup().get());
		// The screen stays open, and the account stored by the earlier login is still there.
		assertFalse(again.isFinishing());
		assertEquals("club@mail.md", profile().email);
	}

	/**
	 * Also used by other tests. It returns the dialog so callers can wait for it to close.
	 */
	static AlertDialog logIn(Activity activity, String mail, String password) {
		return form(activity, R.id.clubButtonLogin, R.id.loginEmailEditText, mail, R.id.loginPasswordEditText, password);
	}

	static AlertDialog register(Activity activity, String name, String mail) {
		return form(activity, R.id.clubButtonRegister, R.id.clubRegisterNameEditText, name, R.id.clubRegisterEmailEditText, mail,
				R.id.clubRegisterPasswordEditText, "parola1", R.id.clubRegisterVINEditText, "VN1234", R.id.clubRegisterPhoneEditText, "069123456",
				R.id.clubRegisterAutoEditText, "Sedan", R.id.clubRegisterYearEditText, "2012");
	}

	/** Opens the dialog of the screen's button, types into its fields and presses its positive button. */
	static AlertDialog form(Activity activity, int button, Object... idsAndTexts) {
		// The button must open an AlertDialog, since the latest one shown is taken as this
		// button's form.
		activity.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// idsAndTexts alternates an int view id with its text. An odd count fails on the missing
		// text, and any other types fail their casts.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
		// Confirming sends the request; the reply arrives later, on the looper.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	/** Starts a screen and lets replies arrive until it prints text (a reply it drops leaves no other sign). */
	static <T> T untilPrinted(String text, Callable<T> start) throws Exception {
		// Standard error is swapped for a buffer and always put back in finally, even when the
		// wait fails.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			T screen = start.call();
			// The same string serves as the wait's description and as the text searched for.
			Await.until(text, () -> printed.toString().contains(text));
			return screen;
		} finally {
			System.setErr(err);
		}
	}
}
