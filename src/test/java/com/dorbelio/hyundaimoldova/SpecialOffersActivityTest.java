package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class SpecialOffersActivityTest {

	/** Opened from More, the offers list shows the offers newest first with thumbnails, reloads on a pull, and a tap opens the offer. */
	@Test
	public void listsTheOffersAndOpensOne() throws Exception {
		SpecialOffersActivity offers = Robolectric.buildActivity(SpecialOffersActivity.class, new Intent().putExtra("displayNavigations", true)).setup().get();
		final ListView list = (ListView) offers.findViewById(R.id.specialOffersListView);
		Await.until("the offers", () -> list.getAdapter().getCount() == 2);
		NewsActivityTest.pull(list);
		assertEquals(0, list.getAdapter().getCount());
		Await.until("the offers again", () -> list.getAdapter().getCount() == 2);
		NewsActivityTest.assertRow(list, 0, "Ziua ușilor deschise");
		NewsActivityTest.assertRow(list, 1, "Velora cu reducere de 7%");

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent opened = shadowOf(offers).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("htmlstring").contains("reducere de 7%. <a href=\"http://www."));
		assertEquals("Velora cu reducere de 7%", opened.getStringExtra("title"));
		assertEquals(1, opened.getIntExtra("identifier", 0));
		assertEquals("2014-05-02 09:00:00", opened.getStringExtra("date"));
	}

	/** Shown before its task runs, and paused while it loads, the tab still stores and lists the offers. */
	@Test
	public void shownAndPausedBeforeTheLoadStillListsTheOffers() throws Exception {
		CountDownLatch hold = NewsActivityTest.holdTasks();
		ActivityController<SpecialOffersActivity> offers = Robolectric.buildActivity(SpecialOffersActivity.class).setup();
		final ListView list = (ListView) offers.get().findViewById(R.id.specialOffersListView);
		shadowOf(Looper.getMainLooper()).idle();
		offers.pause();
		hold.countDown();
		Await.until("the offers", () -> list.getAdapter().getCount() == 2);
	}

	/** An item that is both news and an offer, stored by the Offers tab first, still shows in the News tab. */
	@Test
	public void anOfferThatIsAlsoNewsShowsInTheNewsTab() throws Exception {
		final ListView offers = (ListView) Robolectric.buildActivity(SpecialOffersActivity.class).setup().get().findViewById(R.id.specialOffersListView);
		Await.until("the offers", () -> offers.getAdapter().getCount() == 2);
		final ListView news = (ListView) Robolectric.buildActivity(NewsActivity.class).setup().get().findViewById(R.id.newsListView);
		Await.until("the news", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, news.getAdapter().getCount());
		NewsActivityTest.assertRow(news, 0, "Ziua ușilor deschise");
	}
}
