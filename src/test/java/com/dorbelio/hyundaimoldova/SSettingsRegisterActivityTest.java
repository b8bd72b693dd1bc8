/*
 * Covers the registration form and shares helpers with the other settings tests. form and fill
 * type into EditTexts by id and text pairs, signIn answers the sign-in service screen that a
 * caller started for a result, and register clicks submit and waits for the club invitation
 * dialog. records, profile and cars read what the stub server and the local database kept. A
 * registration runs through validation toasts, the server reply, the stored account and car, then
 * the invitation, whose positive button sends the club request; registerThroughSignIn declines it
 * with the negative button.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ulogin.sdk.UloginAuthActivity;

@RunWith(RobolectricTestRunner.class)
public class SSettingsRegisterActivityTest {

	/** The Cyrillic name is transliterated, Latin letters, diacritics, hyphens and apostrophes kept, and a wrong phone refused; a good form registers the user and the car; the club request is sent once. */
	@Test
	public void registersTheUserAndTheCarAndAsksToJoinTheClub() throws Exception {
		String mail = "r" + System.nanoTime() + "@mail.md";
		// The click that refuses the phone "069-12345" still rewrites the name field: Cyrillic
		// "Ион Русу" reads back as "Ion Rusu".
		SSettingsRegisterActivity activity = form("Ион Русу", mail, "069-12345");
		activity.findViewById(R.id.button1).performClick();
		assertEquals("Numărul de contact este incorect", ShadowToast.getTextOfLatestToast());
		assertEquals("Ion Rusu", ((EditText) activity.findViewById(R.id.clubRegisterNameEditText)).getText().toString());
		fill(activity, R.id.clubRegisterNameEditText, "Ștefan Mîndru-O'Neil");
		activity.findViewById(R.id.button1).performClick();
		// Compared ignoring case, so the letters, diacritics, hyphen and apostrophe must survive
		// but capitalisation is not checked.
		assertTrue(((EditText) activity.findViewById(R.id.clubRegisterNameEditText)).getText().toString().equalsIgnoreCase("Ștefan Mîndru-O'Neil"));
		fill(activity, R.id.clubRegisterNameEditText, "Ion Rusu");

		fill(activity, R.id.clubRegisterPhoneEditText, "069123456");
		AlertDialog invitation = register(activity);
		// The stored password is the md5 of the typed "parola1", the same value
		// SSettingsRegisterActivity.md5 computes here.
		assertEquals(mail + " Ion Rusu 069123456 " + SSettingsRegisterActivity.md5("parola1"), profile().email + " " + profile().name + " " + profile().phone + " " + profile().password);
		assertEquals("Sedan VN1234 2012", cars().get(0).name + " " + cars().get(0).vin + " " + cars().get(0).year);

		joinClub(invitation);
		assertTrue(activity.isFinishing());
		assertEquals(1, clubRequests(mail));
		// A second registration with the same mail accepts the invitation again; the count of
		// recorded requests must stay at 1.
		joinClub(register(form("Ion Rusu", mail, "069123456")));
		assertEquals("a repeated request is answered 'already sent' and not recorded", 1, clubRequests(mail));
	}

	/** The sign-in service fills and locks the name and e-mail, and the birthday it was asked for lets the form register without a password. */
	@Test
	public void signInServiceFillsAndLocksNameAndEmail() throws Exception {
		String mail = "s" + System.nanoTime() + "@mail.md";
		SSettingsRegisterActivity activity = registerThroughSignIn(mail);
		EditText name = (EditText) activity.findViewById(R.id.clubRegisterNameEditText), email = (EditText) activity.findViewById(R.id.clubRegisterEmailEditText);
		assertEquals("Ion Rusu " + mail, name.getText() + " " + email.getText());
		assertFalse(name.isEnabled() || email.isEnabled() || activity.findViewById(R.id.clubRegisterPasswordEditText).isEnabled());
		// The sign-in path types no password, so the stored password is the md5 of the empty
		// string.
		assertEquals("1990-02-03 " + SSettingsRegisterActivity.md5(""), profile().birthday + " " + profile().password);
	}

	/** An HTTP error gives a toast and stores nothing; a reply that comes after Back stores the account and car and shows no dialog. */
	@Test
	public void aFailedOrLateReplyIsHandled() throws Exception {
		Await.breakNext("/mobileapplication/receiveclient.php", "error");
		form("Ion Rusu", "f" + System.nanoTime() + "@mail.md", "069123456").findViewById(R.id.button1).performClick();
		Await.until("the error toast", () -> "Eroare necunoscută".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, profile());

		ActivityController<SSettingsRegisterActivity> late = Robolectric.buildActivity(SSettingsRegisterActivity.class).setup();
		fill(late.get(), R.id.clubRegisterNameEditText, "Ion Rusu", R.id.clubRegisterEmailEditText, "g" + System.nanoTime() + "@mail.md", R.id.clubRegisterPasswordEditText, "parola1",
				R.id.clubRegisterPhoneEditText, "069123456", R.id.clubRegisterVINEditText, "VN1234", R.id.clubRegisterAutoEditText, "Sedan", R.id.clubRegisterYearEditText, "2012");
		// Cleared so that the final check can only see a dialog shown after this click; it expects
		// none.
		ShadowAlertDialog.reset();
		late.get().findViewById(R.id.button1).performClick();
		// The screen is finished and destroyed right after the click, so the reply arrives with no
		// live screen, and the account and car must still be stored.
		late.get().finish();
		late.pause().stop().destroy();
		Await.until("the account stored", () -> profile() != null && cars().size() == 1);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static SSettingsRegisterActivity form(String name, String mail, String phone) {
		SSettingsRegisterActivity activity = Robolectric.buildActivity(SSettingsRegisterActivity.class).setup().get();
		fill(activity, R.id.clubRegisterNameEditText, name, R.id.clubRegisterEmailEditText, mail, R.id.clubRegisterPasswordEditText, "parola1",
				R.id.clubRegisterPhoneEditText, phone, R.id.clubRegisterVINEditText, "VN1234", R.id.clubRegisterAutoEditText, "Sedan", R.id.clubRegisterYearEditText, "2012");
		return activity;
	}

	/** Registers through the sign-in service (first name Ion, last name Rusu, birthday 1990-02-03) and leaves the club invitation. */
	static SSettingsRegisterActivity registerThroughSignIn(String mail) throws Exception {
		SSettingsRegisterActivity activity = Robolectric.buildActivity(SSettingsRegisterActivity.class).setup().get();
		activity.findViewById(R.id.clubRegisterThroughFacebook).performClick();
		signIn(activity, "first_name", "Ion", "last_name", "Rusu", "email", mail, "bdate", "1990-02-03");
		fill(activity, R.id.clubRegisterPhoneEditText, "069123456", R.id.clubRegisterVINEditText, "VN4321", R.id.clubRegisterAutoEditText, "Sedan",
				R.id.clubRegisterYearEditText, "2013");
		register(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return activity;
	}

	/** Answers the sign-in screen the caller started: types the given fields and presses OK. */
	static void signIn(Activity caller, String... fields) {
		// The intent the caller started for a result is read back and used to build the sign-in
		// activity it asked for.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		UloginAuthActivity ulogin = Robolectric.buildActivity(UloginAuthActivity.class, request.intent).setup().get();
		View view = null;
		for (int i = 0; i < fields.length; i += 2) {
			// Fields are found by tag in the sign-in window; fields must hold at least one name
			// and value pair, because the last field found gives the form whose last child is
			// clicked as OK.
			view = ulogin.getWindow().getDecorView().findViewWithTag(fields[i]);
			((EditText) view).setText(fields[i + 1]);
		}
		ViewGroup form = (ViewGroup) view.getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
		// The sign-in screen's result code and intent are handed back to the caller, as the system
		// would deliver the result.
		shadowOf(caller).receiveResult(request.intent, shadowOf(ulogin).getResultCode(), shadowOf(ulogin).getResultIntent());
	}

	/**
	 * Reads the arguments as id, text pairs; an odd count fails on the missing text.
	 */
	static void fill(Activity activity, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	private static AlertDialog register(SSettingsRegisterActivity activity) throws Exception {
		// Clears the latest dialog so that the wait below only ends on a dialog shown after this
		// click.
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.button1).performClick();
		Await.until("the club invitation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog invitation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Doriți să întrați în club Hyundai?", shadowOf(invitation).getMessage().toString());
		return invitation;
	}

	private static void joinClub(AlertDialog invitation) throws Exception {
		invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until("the club's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != invitation);
		AlertDialog answer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cererea dvs. a fost trimisă la administrator", shadowOf(answer).getMessage().toString());
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that anything the OK click posted has run before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int clubRequests(String mail) throws Exception {
		// The limit of -1 keeps trailing empty pieces, so n matches always give n+1 pieces: one
		// request for the mail splits into 2 pieces and counts as 1.
		return records("club").split("\"mail\":\"" + mail + "\"", -1).length - 1;
	}

	/** The requests of a kind that the stub server recorded. */
	static String records(String kind) throws Exception {
		// Each kind is fetched from its own path on the stub server and read whole as UTF-8; the
		// stream closes when the block ends.
		try (InputStream in = new URL("http://localhost/stub/" + kind).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Each call opens and closes its own data source, so every read sees the table as it is now;
	 * the tests compare the result with null when nothing was stored.
	 */
	static Account profile() {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		Account account = db.getProfile();
		db.close();
		return account;
	}

	static List<UserAutomobile> cars() {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		List<UserAutomobile> cars = db.getUserAutos();
		db.close();
		return cars;
	}
}
