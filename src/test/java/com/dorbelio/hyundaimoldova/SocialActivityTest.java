/*
 * Checks the social screen's actions by reading the intents it starts. Share puts an ACTION_SEND
 * with the store link inside a chooser. Review starts a market: URI, or shows a toast when no
 * activity can handle it. Each grid cell starts WebViewActivity with its page in the "link" extra.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.GridView;

@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {

	/** Share sends the store link through a chooser, Review opens the market page or says it can't, and each network icon opens its page. */
	@Test
	public void sharesReviewsAndOpensTheNetworks() {
		SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
		social.findViewById(R.id.socialShare).performClick();
		Intent chooser = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dorbelio.hyundaimoldova", send.getStringExtra(Intent.EXTRA_TEXT));

		social.findViewById(R.id.socialReview).performClick();
		assertEquals("market://details?id=com.dorbelio.hyundaimoldova", shadowOf(social).getNextStartedActivity().getDataString());
		// checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
		// that nothing resolves. So the second Review click takes the toast path.
		shadowOf(social.getApplication()).checkActivities(true);	// no market app installed
		social.findViewById(R.id.socialReview).performClick();
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());

		String[] pages = {"http://m.facebook.com/pages/Example-Dealer/000000000000000", "http://m.vk.com/club00000000",
				"https://plus.google.com/app/basic/000000000000000000000/", "http://m.youtube.com/channel/UCExampleDealerChannel00",
				"https://foursquare.com/exampledealer", "http://mobile.twitter.com/ExampleDealer"};
		GridView grid = (GridView) social.findViewById(R.id.socialGrid);
		// Grid position i must open pages[i]; the loop covers all six cells in order.
		for (int i = 0; i < pages.length; i++) {
			// A null view is enough here; the item click listener receives position i and id i.
			grid.performItemClick(null, i, i);
			Intent page = shadowOf(social).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getStringExtra("link"));
		}
	}
}
