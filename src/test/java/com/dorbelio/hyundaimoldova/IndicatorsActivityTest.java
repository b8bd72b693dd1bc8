/*
 * Robolectric tests of the indicators grid, run with native graphics so bitmap pixels can be read.
 * Icons fetched once are stored and shown offline. Tapping an icon swaps in the pressed bitmap,
 * fills the description and pushes the next row down by 80 dp; a second tap undoes all three. A
 * late, failed or broken icon list must still leave a grid and dismiss the loading dialog.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorsActivityTest {

	/**
	 * These are opaque ARGB values expected at the sampled pixel for a normal and a pressed icon.
	 */
	private static final int NORMAL = 0xff808080, PRESSED = 0xfff07800;

	/** The icons are stored for offline use; a tap shows the pressed icon and opens its row's description, a second tap closes it. */
	@Test
	public void aTapOpensTheDescriptionAndASecondTapClosesIt() throws Exception {
		ActivityController<IndicatorsActivity> online = Robolectric.buildActivity(IndicatorsActivity.class).setup();
		// This online run only fills the store, and it is destroyed once the grid has children.
		Await.until("the grid", () -> online.get().top.getChildCount() > 0);
		online.pause().stop().destroy();

		shadowOf((ConnectivityManager) online.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		IndicatorsActivity offline = Robolectric.buildActivity(IndicatorsActivity.class).setup().get();
		// The child indexes fix the layout: the first button of the first row, the description
		// inside bottom's second child, and the second row, whose top margin makes room for the
		// description.
		ImageButton oil = (ImageButton) ((ViewGroup) ((ViewGroup) offline.top.getChildAt(0)).getChildAt(0)).getChildAt(0);
		TextView description = (TextView) ((ViewGroup) offline.bottom.getChildAt(1)).getChildAt(1);
		LinearLayout.LayoutParams next = (LinearLayout.LayoutParams) offline.top.getChildAt(1).getLayoutParams();
		assertEquals(NORMAL, color(oil));

		oil.performClick();
		// Advancing the main looper 500 ms lets delayed work from the click run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(PRESSED, color(oil));
		assertTrue(description.getText().toString(), description.getText().toString().startsWith("Presiunea uleiului. Opriți și verificați"));
		// 80 dp is rounded to pixels. At density 1.0 that is (int)(80 + 0.5) = 80; at density 1.5
		// it is (int)(120 + 0.5) = 120.
		assertEquals((int) (80 * offline.getResources().getDisplayMetrics().density + 0.5f), next.topMargin);

		oil.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(NORMAL, color(oil));
		assertEquals(0, next.topMargin);
	}

	/** A list that comes after onPause is stored; a failed or broken list leaves the stored grid, and the loading dialog goes. */
	@Test
	public void aLateOrFailedListLeavesAGrid() throws Exception {
		// Pausing right after resume sends the list in after onPause; the wait below looks for it
		// in the store.
		Robolectric.buildActivity(IndicatorsActivity.class).create().start().resume().pause();
		DatabaseDataSource stored = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		stored.open();
		Await.until("the stored list", () -> stored.getIndicators().size() > 0);

		// A grid is already stored here, so each broken reply, error and then page, must still
		// leave children in top.
		for (String with : new String[] {"error", "page"}) {
			Await.breakNext("/mobileapplication/icons.php", with);
			IndicatorsActivity indicators = Robolectric.buildActivity(IndicatorsActivity.class).setup().get();
			Await.until("the dialog to go", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(with, indicators.top.getChildCount() == 0);
		}
	}

	private static int color(ImageButton button) {
		// Samples pixel (12, 12) of the icon; the drawable must be a BitmapDrawable or the cast
		// throws.
		return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(12, 12);
	}
}
