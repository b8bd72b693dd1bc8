package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The home tab's six buttons open their screens, labelled in the chosen language; on open the contacts' backgrounds replace the old ones, and Contact us shows the new. */
	@Test
	public void buttonsOpenTheirScreensAndBackgroundsAreSaved() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putBoolean("lang", false).commit();
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ContactsBG");
		folder.mkdirs();
		new File(folder, "old.png").createNewFile();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = {R.id.mainButtonAutomobiles, R.id.mainButtonContactUs, R.id.mainButtonDealers, R.id.mainButtonTradeIn, R.id.mainTestDriveButton, R.id.mainServiceButton};
		Class<?>[] screens = {AutomobilesActivity.class, ContactUsActivity.class, MapViewActivity.class, TradeInActivity.class, SignUpToTestDriveActivity.class, SignUpToServiceActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (screens[i] == MapViewActivity.class) {
				assertEquals(1, started.getIntExtra("type", 0));
			}
		}
		assertEquals("АВТОМОБИЛИ", ((Button) home.findViewById(R.id.mainButtonAutomobiles)).getText().toString());
		assertEquals("ДИЛЕРЫ", ((Button) home.findViewById(R.id.mainButtonDealers)).getText().toString());
		final File background = new File(home.getFilesDir(), "ContactsBG/bg.png");
		Await.until("the contacts' background", () -> background.length() > 0);
		assertEquals("[bg.png]", Arrays.toString(folder.list()));
		ContactUsActivity contacts = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		assertEquals(36, ((BitmapDrawable) ((ImageView) contacts.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth());
	}

	/** With radars on and no camera stored, a fix fetches the cameras; near one, a warning shows once, not again for the same camera, and again near the next. */
	@Test
	public void aFixNearACameraWarnsOnce() throws Exception {
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		locations.removeUpdates((HyundaiApplication) home.getApplication());	// the application warns on its own too
		final DatabaseDataSource db = new DatabaseDataSource(home);
		db.open();
		move(locations, 47.0, 28.0);
		Await.until("the cameras", () -> db.getCoordinatesCodes(2).size() >= 3);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		move(locations, 47.0248, 28.8322);
		move(locations, 47.0246, 28.8323);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("Dvs. sunteți la o distanță mai mică de 100 m față de radarfoto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		move(locations, 47.0011, 28.8561);
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
		db.close();
	}

	/** Error pages for the settings and the cameras keep the old backgrounds and store no camera, and the tab runs on; the settings reply may download on the main thread, which a device's default policy forbids. */
	@Test
	public void errorPagesLeaveTheTabRunning() throws Exception {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeathOnNetwork().build());	// a device's default
		File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ContactsBG/old.png");
		old.getParentFile().mkdirs();
		old.createNewFile();
		Await.breakNext("/mobileapplication/generalsettings.php", "page");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		locations.removeUpdates((HyundaiApplication) home.getApplication());
		Await.breakNext("/mobileapplication/cameras.php", "page");
		move(locations, 47.0, 28.0);
		settle();
		assertTrue(old.exists());
		DatabaseDataSource db = new DatabaseDataSource(home);
		db.open();
		assertEquals(0, db.getCoordinatesCodes(2).size());
		db.close();
	}

	/** The application, which has no window for a dialog, warns near a camera with a toast; an error page for its camera list stops nothing. */
	@Test
	public void theApplicationWarnsWithAToast() throws Exception {
		HyundaiApplication app = (HyundaiApplication) RuntimeEnvironment.getApplication();
		final DatabaseDataSource db = new DatabaseDataSource(app);
		db.open();
		Await.breakNext("/mobileapplication/cameras.php", "page");
		app.onLocationChanged(at(47.0, 28.0));
		settle();
		assertEquals(0, db.getCoordinatesCodes(2).size());
		app.onLocationChanged(at(47.0, 28.0));
		Await.until("the cameras", () -> db.getCoordinatesCodes(2).size() >= 3);
		app.onLocationChanged(at(47.0248, 28.8322));
		assertEquals("Dvs. sunteți la o distanță mai mică de 100 m față de radarfoto", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		db.close();
	}

	/** Lets the replies in flight arrive (the stub server answers at once). */
	private static void settle() throws Exception {
		final long end = System.currentTimeMillis() + 2000;
		Await.until("two seconds", () -> System.currentTimeMillis() > end);
	}

	private static Location at(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	/** Back asks before leaving; cancel keeps the app, and confirming is wired to close it. */
	@Test
	public void backAsksBeforeLeaving() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Doriți să părăsiți aplicația?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(confirmingExits() && home.isFinishing());
	}

	/** Runs what the confirm button posted, stopping at the System.exit it ends in, which would end the tests' JVM. */
	@SuppressWarnings("removal")
	static boolean confirmingExits() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			shadowOf(Looper.getMainLooper()).idle();
			return false;
		} catch (SecurityException e) {
			return e.getMessage().equals("exit 0");
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** A fix from the GPS a second after the last one, as the device would report it. */
	private static void move(LocationManager locations, double lat, double lng) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
