package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class PDFsActivityTest {

	/** Brochures (fetched) and manuals (from the stored catalogue) list the cars that have one; a tap opens it in the viewer. */
	@Test
	public void listsTheCarsWithTheFileAndOpensItInTheViewer() throws Exception {
		assertEquals("http://car-dealer.example/upload/docs/velora-brochure.pdf", open("Брошюры", 2));
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals("Velora sedan", db.getAutomobileByID(101, 1).name_ro);
		db.close();
		assertEquals("http://car-dealer.example/upload/docs/tundro-manual.pdf", open("Книги по экс-ции", 1));
	}

	/** An error page or an HTTP error closes the loading dialog; paused while it loads, the list still fills, with the Romanian names. */
	@Test
	public void aBadReplyOrAPauseWhileLoadingLeavesTheListWorking() throws Exception {
		Intent brochures = new Intent(RuntimeEnvironment.getApplication(), PDFsActivity.class).putExtra("type", 1);
		for (String with : new String[] {"page", "error"}) {
			Await.breakNext("/mobileapplication/auto.php", with);
			Robolectric.buildActivity(PDFsActivity.class, brochures).setup();
			Await.until("the dialog dismissed", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
		final ListView list = (ListView) Robolectric.buildActivity(PDFsActivity.class, brochures).create().start().resume().pause().get().findViewById(R.id.pdfsListView);
		Await.until("the cars", () -> list.getCount() == 2);
		assertEquals("Velora sedan", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pdfsNameLabel)).getText().toString());
		AutomobilesActivityTest.closesItsFiles(list);
	}

	/** Opens the More tile, waits for its count rows and taps the first; the file address WebViewActivity loads. */
	private static String open(String tile, final int count) throws Exception {
		PDFsActivity pdfs = Robolectric.buildActivity(PDFsActivity.class, AutomobilesActivityTest.tile(tile)).setup().get();
		final ListView list = (ListView) pdfs.findViewById(R.id.pdfsListView);
		Await.until("the cars", () -> list.getCount() == count && list.getChildCount() == count);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(pdfs).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.usedWebView)).getLastLoadedUrl();
		assertEquals(AutomobilesActivityTest.VIEWER, url.substring(0, AutomobilesActivityTest.VIEWER.length()));
		return url.substring(AutomobilesActivityTest.VIEWER.length());
	}
}
