/*
 * Robolectric tests of UsefullInfoActivity opened with the type extra 1, using NewsActivityTest's
 * row and pull helpers and Await's polling. The first test loads the list, reloads it with no
 * network and taps a row to check the intent it starts. The second test pauses the activity before
 * the list is shown, then checks what was stored, what happens to the loading dialog after broken
 * replies, and how UsefullInfoAdapter reuses a row view. Each test builds its own activity, so
 * neither depends on the other's screen.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UsefullInfoActivityTest {

	/** The advices are listed with thumbnails and stored; pulled offline they show once each from the store; a tap opens one. */
	@Test
	public void advicesAreListedStoredAndOpened() throws Exception {
		UsefullInfoActivity advices = Robolectric.buildActivity(UsefullInfoActivity.class, new Intent().putExtra("type", 1)).setup().get();
		ListView list = (ListView) advices.findViewById(R.id.listView1);
		// The rows arrive after setup returns, so the test waits until the adapter holds exactly
		// two.
		Await.until("the advices", () -> list.getAdapter().getCount() == 2);
		NewsActivityTest.assertRow(list, 0, "Pregătirea pentru iarnă");

		// With no active network reported, the pull below cannot reach the server.
		shadowOf((ConnectivityManager) advices.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewsActivityTest.pull(list);
		// Two rows, not four, checks that the offline reload does not add the stored rows to those
		// already shown.
		assertEquals(2, list.getAdapter().getCount());
		NewsActivityTest.assertRow(list, 1, "Presiunea în anvelope");

		// performItemClick needs a view, so a row freshly built for position 0 is passed; the id
		// argument 0 is not checked.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent opened = shadowOf(advices).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("<p>Schimbați anvelopele când temperatura scade sub +7 °C și verificați acumulatorul.</p>", opened.getStringExtra("htmlstring"));
	}

	/** A list that comes after onPause is stored; a failed or broken list takes the loading dialog away; rows close their images and a row without one shows none. */
	@Test
	public void aLateOrFailedListAndRowImages() throws Exception {
		// Pausing right after resume leaves the fetch to finish while the activity is paused, so
		// the store is polled instead of the screen.
		ActivityController<UsefullInfoActivity> controller = Robolectric.buildActivity(UsefullInfoActivity.class, new Intent().putExtra("type", 1)).create().start().resume().pause();
		// open() must come before getUsefullInfos is queried.
		DatabaseDataSource stored = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		stored.open();
		Await.until("the stored list", () -> stored.getUsefullInfos(1).size() == 2);
		controller.resume();
		ListView list = (ListView) controller.get().findViewById(R.id.listView1);
		// Each pass breaks only the next request to advices.php. "error" and "page" are the two
		// kinds the stub server's breaks map names: an HTTP 500 and an HTML error page in place of
		// the list.
		for (String with : new String[] {"error", "page"}) {
			Await.breakNext("/mobileapplication/advices.php", with);
			NewsActivityTest.pull(list);
			Await.until("the dialog to go", () -> !ShadowDialog.getLatestDialog().isShowing());
		}

		// Adds a blank UsefullInfo at index 2, which is the row with no image.
		ArrayList<UsefullInfo> rows = new ArrayList<UsefullInfo>(stored.getUsefullInfos(1));
		rows.add(new UsefullInfo());
		UsefullInfoAdapter adapter = new UsefullInfoAdapter(controller.get(), R.layout.newsrowlayout, rows);
		// Counts this process's open file descriptors through /proc/self/fd, a Linux path. If each
		// of the 20 rebinds left a stream open, the count would grow by about 20, so the limit of
		// open + 10 leaves slack for other descriptors.
		int open = new File("/proc/self/fd").list().length;
		View row = null;
		for (int i = 0; i < 20; i++) {
			// The row is passed back as convertView, so the adapter rebinds one view each time, as
			// a ListView would.
			row = adapter.getView(0, row, list);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
		// Rebinding the same view to the blank row must clear the image that row 0 left there,
		// giving a BitmapDrawable whose bitmap is null.
		adapter.getView(2, row, list);
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.newsRowImageView)).getDrawable()).getBitmap());
	}
}
