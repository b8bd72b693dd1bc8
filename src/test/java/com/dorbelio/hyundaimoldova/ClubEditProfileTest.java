/*
 * Robolectric tests of a club member's personal data screen, opened from the settings list. The
 * main test registers a fresh account, edits the phone and the photo through dialogs and activity
 * results, adds and deletes cars, logs out, then logs in again and checks what came back. cars()
 * and profile() from the registration test read the stored cars and account. update presses Update
 * and waits for the success dialog, and click presses a dialog button and idles the looper so its
 * work runs.
 */
package com.dorbelio.hyundaimoldova;

import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.cars;
import static com.dorbelio.hyundaimoldova.SSettingsRegisterActivityTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ClubEditProfileTest {

	/**
	 * Personal data opened from the settings: a new phone and then a new photo are sent by Update, a car is added and one deleted,
	 * the last refused; Log out (without the club screen) deletes the account and cars; logging in again shows what the server kept.
	 */
	@Test
	public void updatesThePhoneAndPhotoAddsAndDeletesCarsAndLogsOut() throws Exception {
		// A mail address built from nanoTime registers a new account on each run.
		String mail = "e" + System.nanoTime() + "@mail.md";
		SSettingsRegisterActivityTest.registerThroughSignIn(mail);
		// Clears the static club screen so that Log out runs with no club screen open.
		ClubActivity.activity = null;
		ClubEditProfile profile = open();
		assertEquals(mail + " Ion Rusu 069123456", text(profile, R.id.emailRight) + " " + text(profile, R.id.nameRight) + " " + text(profile, R.id.phoneRight));

		profile.findViewById(R.id.phoneRight).performClick();
		AlertDialog phone = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(phone).getView()).setText("069777888");
		click(phone, DialogInterface.BUTTON_POSITIVE);
		assertEquals("069777888", text(profile, R.id.phoneRight));
		update(profile);

		profile.findViewById(R.id.photoRight).performClick();
		// A photo tap asks for a chooser result; the chosen image URI then starts a crop, and the
		// crop's bitmap in the data extra becomes the shown photo.
		ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(photo, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.photoRight)).getDrawable()).getBitmap());
		update(profile);

		shadowOf(profile).clickMenuItem(R.id.plus_menu_button);
		AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.editTextName)).setText("Coupe");
		((EditText) add.findViewById(R.id.editTextVin)).setText("VN9999");
		((EditText) add.findViewById(R.id.editTextYear)).setText("2014");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits both for a second stored car and for the add dialog to close.
		Await.until("the car added", () -> cars().size() == 2 && !add.isShowing());
		assertEquals("the list is redrawn from the stored row", "069777888", text(profile, R.id.phoneRight));
		// Deletes the car named Sedan, whichever position it holds.
		deleteButton(profile, cars().get(cars().get(0).name.equals("Sedan") ? 0 : 1)).performClick();
		Await.until("the car deleted", () -> cars().size() == 1);
		// The last car cannot be deleted, and a dialog says so instead.
		deleteButton(profile, cars().get(0)).performClick();
		assertEquals("Nu puteti elemina ultimul Dvs. automobil", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Confirming log out finishes the screen and removes the stored account and cars.
		profile.findViewById(R.id.exitButton).performClick();
		click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(profile.isFinishing());
		assertNull(profile());
		assertEquals(0, cars().size());

		// After a new login, the server's phone, its single remaining car and the photo all come
		// back.
		SSettingsLoginActivityTest.logInThroughSignIn(mail);
		assertEquals("069777888", profile().phone);
		assertEquals(1, cars().size());
		assertEquals("Coupe VN9999 2014", cars().get(0).name + " " + cars().get(0).vin + " " + cars().get(0).year);
		int shown = ((BitmapDrawable) ((ImageView) open().findViewById(R.id.photoRight)).getDrawable()).getBitmap().getPixel(50, 50);
		// The hex pixel is the failure message; the check accepts a pixel that is close to pure
		// red, not only an exact match.
		assertTrue(Integer.toHexString(shown), Color.red(shown) > 200 && Color.green(shown) < 50);
	}

	/** With no folder to be had for a camera picture, a tap on the photo still offers the chooser. */
	@Test
	public void photoTapWithoutAPicturesFolderOffersTheChooser() throws Exception {
		Await.until("the login", SSettingsLoginActivityTest.logIn("owner@mail.md", "owner12345")::isFinishing);
		// A link to a missing target, so the app's folder under Pictures neither exists nor can be
		// created.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hyundai");
		Files.createSymbolicLink(folder.toPath(), new File("gone").toPath());
		assertTrue(!folder.exists() && !folder.mkdirs());
		ClubEditProfile profile = open();
		profile.findViewById(R.id.photoRight).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
	}

	/**
	 * Opens the settings and follows row 1, Date personale, to the profile screen.
	 */
	private static ClubEditProfile open() {
		SSettingsActivity settings = Robolectric.buildActivity(SSettingsActivity.class).setup().get();
		return Robolectric.buildActivity(ClubEditProfile.class, SSettingsActivityTest.openRow(settings, 1, "Date personale")).setup().get();
	}

	private static void update(ClubEditProfile profile) throws Exception {
		// Resetting first makes sure the dialog waited for is the one this Update shows.
		ShadowAlertDialog.reset();
		profile.findViewById(R.id.updateButton).performClick();
		Await.until("the update", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Profilul Dvs. a fost cu succes actualizat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each car's delete button sits in the cars layout, tagged with the car's identifier.
	 */
	private static View deleteButton(ClubEditProfile profile, UserAutomobile car) {
		return profile.findViewById(R.id.automobilesLayout).findViewWithTag(car.identifier);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
