package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	/** A guest's News tab lists the public news, newest first, with thumbnails; a tap opens the item's text, title, id and date. */
	@Test
	public void listsTheNewsNewestFirstAndOpensOne() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.newsListView);
		Await.until("the news", () -> list.getAdapter().getCount() == 2);
		assertRow(list, 0, "Ziua ușilor deschise");
		assertRow(list, 1, "Un nou showroom deschis");
		AutomobilesActivityTest.closesItsFiles(list);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(news).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getStringExtra("htmlstring").contains("Sâmbătă test-drive la toate modelele"));
		assertEquals("Ziua ușilor deschise", opened.getStringExtra("title"));
		assertEquals(3, opened.getIntExtra("identifier", 0));
		assertEquals("2014-05-08 10:30:00", opened.getStringExtra("date"));
	}

	/** Offline, the tab fetches nothing on open; pulling the list down reloads it from the server, which also sends a member's own news. */
	@Test
	public void pullToRefreshReloadsForTheLoggedInMember() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final DatabaseDataSource db = new DatabaseDataSource(app);
		db.open();
		db.insertAccount("Club Member", "club@mail.md", "069000000", "", "md5", "", "", 1, 0, 1, 0, null);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("displayNavigations", true)).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.newsListView);
		Await.until("the first try", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getAdapter().getCount());

		pull(list);
		Await.until("the news", () -> list.getAdapter().getCount() == 2);
		assertNotNull(db.getNews(6));	// the member's personal item, kept for the club screen
		db.close();
	}

	/** Paused while its task still loads, the tab still stores and lists the news. */
	@Test
	public void pausedWhileLoadingStillListsTheNews() throws Exception {
		CountDownLatch hold = holdTasks();
		ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
		final ListView list = (ListView) news.get().findViewById(R.id.newsListView);
		news.pause();
		hold.countDown();
		Await.until("the news", () -> list.getAdapter().getCount() == 2);
	}

	/** A row reused for an item with no picture shows none, not the previous item's. */
	@Test
	public void aReusedRowDropsTheOldPicture() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(activity.getFilesDir(), "a.png")));
		ArrayList<News> items = new ArrayList<News>();
		for (String image : new String[] {"a.png", null}) {
			News item = new News();
			item.title_ro = item.preview_ro = "Știre";
			item.image = image;
			items.add(item);
		}
		NewsAdapter adapter = new NewsAdapter(activity, R.layout.newsrowlayout, items);
		View row = adapter.getView(0, null, null);
		assertNotNull(((ImageView) row.findViewById(R.id.newsRowImageView)).getDrawable());
		assertNull(((ImageView) adapter.getView(1, row, null).findViewById(R.id.newsRowImageView)).getDrawable());
	}

	/** Holds the AsyncTasks started next behind one that waits until the latch is counted down. */
	static CountDownLatch holdTasks() {
		final CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		return hold;
	}

	static void assertRow(ListView list, int position, String title) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.newsRowTitle)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.newsRowImageView)).getDrawable());
	}

	/** Drags the list down by a finger's length from its top and lets go. */
	static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 50, 300, 0));
	}
}
