/*
 * Checks the More grid's tiles, the Fines tile's fetch and its offline fallback, and Back on the
 * tab screens. Tiles are clicked by position through performItemClick, and each started intent is
 * reduced by describe to a short string. That string is the class name without the app's package
 * plus each extra as key=value, so one array can list every expected screen. Await.breakNext
 * breaks the fines reply to check that the loading dialog closes.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/**
	 * A marker for the Fines position. The loop at 544 skips it by reference, since that tile
	 * fetches before it opens anything.
	 */
	private static final String FINES = "fines";

	/** Each of the 25 tiles opens its screen with its extras. */
	@Test
	public void eachTileOpensItsScreen() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Listed in grid order, so the index is also the tile's position. Each entry has at most
		// one extra, so the order of extras in describe never matters.
		String[] screens = {"AutomobilesActivity", "QRCodesHistoryActivity", "ContactUsActivity", "LeasingCalculatorActivity",
				"SignUpToTestDriveActivity", "ClubActivity", "CurrencyActivity", "GalleryActivity",
				"SpecialOffersActivity displayNavigations=true", "NewsActivity displayNavigations=true", "MapViewActivity type=1",
				"FlashLightActivity", "PDFsActivity type=1", "PDFsActivity type=2", "PDFsActivity type=3", "TradeInActivity",
				"SocialActivity displayNavigations=true", "MapViewActivity type=2", "SignUpToServiceActivity", "IndicatorsActivity",
				"UsefullInfoActivity type=1", FINES, "UsefullInfoActivity type=3", "fifa.MainActivity", "AboutAppActivity"};
		GridView grid = (GridView) more.findViewById(R.id.moreGrid);
		// The grid must have exactly as many tiles as this list, 25.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != FINES) {
				// No row view is passed. The position and the id are both the index.
				grid.performItemClick(null, i, i);
				assertEquals(screens[i], describe(shadowOf(more).getNextStartedActivity()));
			}
		}
	}

	/** The Fines tile syncs the fines and opens the first one; offline it opens the stored one. */
	@Test
	public void finesOpenTheFirstFineOnlineAndOffline() throws Exception {
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.moreGrid);
		final Intent[] opened = new Intent[1];
		// Position 21 is Fines, matching the FINES entry.
		grid.performItemClick(null, 21, 21);
		// The started intent is kept in an array because the lambda can only capture an
		// effectively final variable. The wait ends once the fetch has finished and a screen has
		// opened.
		Await.until("the fine", () -> (opened[0] = shadowOf(more).getNextStartedActivity()) != null);
		String first = "<h3>Depășirea vitezei</h3><p>Cu 20 km/h: 9 unități convenționale; cu 40 km/h: până la 36 u.c. și puncte de penalizare.</p>";
		// Only the class is compared; the extras are checked one at a time below.
		assertEquals("WebViewActivity", describe(opened[0]).split(" ")[0]);
		assertEquals(first, opened[0].getStringExtra("htmlstring"));

		// Offline the tile opens at once from the stored fines, so no wait is needed.
		shadowOf((ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid.performItemClick(null, 21, 21);
		// It must be the same first fine that the online fetch stored.
		assertEquals(first, shadowOf(more).getNextStartedActivity().getStringExtra("htmlstring"));
	}

	/** An error page or a failed request for the fines closes the loading dialog and opens nothing. */
	@Test
	public void aBadOrFailedFinesReplyClosesTheDialog() throws Exception {
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.moreGrid);
		// "page" returns an unreadable reply, and "error" fails the request.
		for (String with : new String[] {"page", "error"}) {
			Await.breakNext("/mobileapplication/fines.php", with);
			grid.performItemClick(null, 21, 21);
			// The loading dialog is the latest one shown, and it must close on both failures.
			Await.until("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
			// The message names the failing case.
			assertNull(with, shadowOf(more).getNextStartedActivity());
		}
	}

	/** Back on the More, News, Offers and Social tabs asks before leaving, and the tab stays open under it and after Cancel; opened from More, those screens just close. */
	@Test
	public void backOnATabAsksAndOnANavigationScreenCloses() {
		// The tabs are started without extras. Here only MoreActivity has no navigation variant.
		for (Class<? extends Activity> tab : Arrays.asList(MoreActivity.class, NewsActivity.class, SpecialOffersActivity.class, SocialActivity.class)) {
			Activity activity = Robolectric.buildActivity(tab).setup().get();
			pressBack(activity);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Asking must not start finishing the tab before the user answers.
			assertFalse(tab.getName(), activity.isFinishing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Runs the work posted by the Cancel press before the dialog is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing() || activity.isFinishing());
			if (tab != MoreActivity.class) {
				// With displayNavigations true, the same screen counts as opened from More, so
				// Back closes it without asking.
				Activity screen = Robolectric.buildActivity(tab, new Intent().putExtra("displayNavigations", true)).setup().get();
				pressBack(screen);
				assertTrue(tab.getName(), screen.isFinishing());
			}
		}
	}

	/**
	 * Sends a down then an up event, as a key press would.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Subpackage classes keep their subpackage, as in fifa.MainActivity.
	 */
	private static String describe(Intent intent) {
		String text = intent.getComponent().getClassName().replace("com.dorbelio.hyundaimoldova.", "");
		// An intent with no extras loops over an empty set and adds nothing.
		for (String key : intent.getExtras() == null ? new TreeSet<String>() : intent.getExtras().keySet()) {
			text += " " + key + "=" + intent.getExtras().get(key);
		}
		// For example, "MapViewActivity type=1" is the dealers' map.
		return text;
	}
}
