/*
 * Robolectric test of WebViewActivity's two modes. An item passed as HTML with a title, identifier
 * and date gets a date line and a Share button. A plain link is loaded as a URL and has no Share
 * button.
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

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** A news item shows its HTML under its date line, and Share sends its title and address; a link is loaded with no share row. */
	@Test
	public void showsANewsItemWithItsShareRowOrALink() {
		Intent item = new Intent().putExtra("htmlstring", "<p>Sâmbătă test-drive</p>").putExtra("title", "Ziua ușilor deschise")
				.putExtra("identifier", 3).putExtra("date", "2014-05-08 10:30:00");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, item).setup().get();
		// The expected text is the first 11 characters of the date extra, trailing space included:
		// "2014-05-08 10:30:00" gives "2014-05-08 ".
		assertEquals("2014-05-08 ", ((TextView) page.findViewById(R.id.date_textview)).getText().toString());
		// Only containment is checked: the item's HTML must sit in a body element of the document
		// loaded with a base URL.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.usedWebView)).getLastLoadDataWithBaseURL().data.contains("<body><p>Sâmbătă test-drive</p></body>"));
		page.findViewById(R.id.share_button).performClick();
		// The started activity is a chooser, so the send intent itself is read from its
		// EXTRA_INTENT.
		Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a newline, then a news address built from identifier 3.
		assertEquals("Ziua ușilor deschise\nhttp://www.dealer.example/ro/news/detail.php?id=3", send.getStringExtra(Intent.EXTRA_TEXT));

		Intent link = new Intent().putExtra("link", "http://m.youtube.com/channel/UCExampleDealerChannel00").putExtra("title", "web");
		page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
		assertEquals("http://m.youtube.com/channel/UCExampleDealerChannel00", shadowOf((WebView) page.findViewById(R.id.usedWebView)).getLastLoadedUrl());
		// A null here means the share button is not in this layout at all, not just hidden.
		assertNull(page.findViewById(R.id.share_button));
	}
}
