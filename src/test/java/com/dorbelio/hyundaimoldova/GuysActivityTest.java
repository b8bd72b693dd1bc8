/*
 * Robolectric tests of the contacts screen for type service. Contacts and photos load from the
 * server and are stored, so they show offline when no network is active. A tap asks for
 * confirmation before placing a call. Failed or non-JSON replies must still dismiss the loading
 * dialog, and a reply that arrives after the screen is paused must still reach the database.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class GuysActivityTest {

	/** The department's contacts come with photos and are stored for offline use; a tap asks, then calls. */
	@Test
	public void listsTheServiceContactsAndCallsOnConfirm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, GuysActivity.class).putExtra("type", "service");
		GuysActivity activity = Robolectric.buildActivity(GuysActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.guysListView);
		// Contacts load asynchronously, so the test waits for rows before asserting exactly one.
		Await.until("the contacts", () -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		assertRow(list, "Victor Ceban", "+37322000201");
		// The photo field is a file name under the app's files directory; a non-empty file there
		// shows the photo was saved for offline use.
		assertTrue(new File(app.getFilesDir(), ((Guy) list.getAdapter().getItem(0)).photo).length() > 0);
		AutomobilesActivityTest.closesItsFiles(list);

		// With no active network, the second screen's row, photo included, can come only from what
		// the first run stored.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GuysActivity offline = Robolectric.buildActivity(GuysActivity.class, intent).setup().get();
		assertRow((ListView) offline.findViewById(R.id.guysListView), "Victor Ceban", "+37322000201");

		// The call path is exercised only with the telephony feature reported present.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(list).performItemClick(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A apela managerul Victor Ceban la numărul +37322000201", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work queued by the click before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+37322000201", call.getDataString());
	}

	/** A reply that is not JSON or a failed request closes the loading dialog; a reply after the screen is left is still stored. */
	@Test
	public void badRepliesCloseTheDialogAndALateReplyIsStored() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuysActivity.class).putExtra("type", "service");
		// Each pass arms one broken reply for contacts.php, first page and then error, and expects
		// the dialog to close and the list to stay empty.
		for (String with : new String[] {"page", "error"}) {
			Await.breakNext("/mobileapplication/contacts.php", with);
			GuysActivity activity = Robolectric.buildActivity(GuysActivity.class, intent).setup().get();
			Dialog loading = ShadowDialog.getLatestDialog();
			Await.until("the dialog to close after " + with, () -> !loading.isShowing());
			assertEquals(0, ((ListView) activity.findViewById(R.id.guysListView)).getAdapter().getCount());
		}
		// Pausing straight after resume, with no wait, means the reply lands after the screen is
		// left.
		Robolectric.buildActivity(GuysActivity.class, intent).create().start().resume().pause();
		Dialog loading = ShadowDialog.getLatestDialog();
		Await.until("the late reply", () -> !loading.isShowing());
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// The late reply's contact is read back under type 2, which this test ties to service.
		assertEquals("+37322000201", db.getGuysForType(2).get(0).phone);
		db.close();
	}

	/**
	 * Builds row 0 fresh with a null convertView, then checks the name, the phone and that a photo
	 * drawable is set.
	 */
	private static void assertRow(ListView list, String name, String phone) {
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.GuyNameLabel)).getText().toString());
		assertEquals(phone, ((TextView) row.findViewById(R.id.GuyPhoneLabel)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.GuyImageView)).getDrawable());
	}
}
