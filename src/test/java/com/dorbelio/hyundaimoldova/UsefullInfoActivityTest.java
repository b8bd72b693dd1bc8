package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class UsefullInfoActivityTest {

	/** The advices are listed with thumbnails and stored; pulled offline they show once each from the store; a tap opens one. */
	@Test
	public void advicesAreListedStoredAndOpened() throws Exception {
		UsefullInfoActivity advices = Robolectric.buildActivity(UsefullInfoActivity.class, new Intent().putExtra("type", 1)).setup().get();
		ListView list = (ListView) advices.findViewById(R.id.listView1);
		Await.until("the advices", () -> list.getAdapter().getCount() == 2);
		NewsActivityTest.assertRow(list, 0, "Pregătirea pentru iarnă");

		shadowOf((ConnectivityManager) advices.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewsActivityTest.pull(list);
		assertEquals(2, list.getAdapter().getCount());
		NewsActivityTest.assertRow(list, 1, "Presiunea în anvelope");

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent opened = shadowOf(advices).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("<p>Schimbați anvelopele când temperatura scade sub +7 °C și verificați acumulatorul.</p>", opened.getStringExtra("htmlstring"));
	}
}
