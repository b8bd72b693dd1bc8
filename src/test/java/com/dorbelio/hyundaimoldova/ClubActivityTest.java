/*
 * Robolectric tests of the club news screen for a guest, a logged-in member, broken replies and a
 * reply that lands after a pause. open builds the screen and waits through Await.until until its
 * list has rows. titles joins the Romanian titles, each followed by a bar, so a whole list
 * compares as one string.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class ClubActivityTest {

	/** A guest sees the public news, again the same on a second visit, with buttons to log in and register. */
	@Test
	public void guestSeesThePublicNewsWithLoginAndRegister() throws Exception {
		ClubActivity club = open();
		// A guest gets no news type switch, only the public list.
		assertEquals(View.GONE, club.findViewById(R.id.newstype).getVisibility());
		assertEquals("Ziua ușilor deschise|Un nou showroom deschis|", titles(club));
		club.findViewById(R.id.clubButtonLogin).performClick();
		assertEquals(SSettingsLoginActivity.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
		club.findViewById(R.id.clubButtonRegister).performClick();
		assertEquals(SSettingsRegisterActivity.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
		// A second visit loads the same two public items.
		assertEquals("Ziua ușilor deschise|Un nou showroom deschis|", titles(open()));
	}

	/** A logged-in club member gets the All, Club and Personal lists of their access; a tap opens the item. */
	@Test
	public void memberSeesAllClubAndPersonalNewsAndOpensOne() throws Exception {
		// logIn returns the login screen, and the login is done once that screen is finishing.
		Await.until("the login", SSettingsLoginActivityTest.logIn("club@mail.md", "club12345")::isFinishing);
		ClubActivity club = open();
		// A member's layout has no login view at all.
		assertNull(club.findViewById(R.id.clubLoginView));
		assertEquals("Reducere la revizie pentru proprietari|Ziua ușilor deschise|Un nou showroom deschis|", titles(club));
		// The All, Club and Personal tabs reuse the ids of the car list's tab buttons.
		club.findViewById(R.id.automobilesStoreButton).performClick();
		assertEquals("Raliul clubului|", titles(club));
		club.findViewById(R.id.automobilesUsedButton).performClick();
		assertEquals("Revizia Dvs. peste 25 de zile|", titles(club));

		ListView list = (ListView) club.findViewById(R.id.clubListView);
		// Idling lets the list lay out its rows, so that a first child exists to tap.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(club).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		// The item's HTML body is passed as the htmlstring extra and shown in the web view.
		assertEquals("<p>Programați-vă din timp la service.</p>", open.getStringExtra("htmlstring"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		assertTrue(shadowOf((WebView) page.findViewById(R.id.usedWebView)).getLastLoadDataWithBaseURL().data.contains("Programați-vă din timp"));
	}

	/** An error page or an HTTP error for the news closes the loading dialog; news that arrive once the screen is paused (queued before the reply) are stored. */
	@Test
	public void aBrokenReplyClosesTheDialogAndALateReplyIsStored() throws Exception {
		// Each pass breaks the next mynews.php request, first with an HTML page and then with an
		// HTTP 500, and the dialog must close both times.
		for (String with : new String[] {"page", "error"}) {
			Await.breakNext("/mobileapplication/mynews.php", with);
			Robolectric.buildActivity(ClubActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			Await.until("the " + with + " to close the dialog", () -> !loading.isShowing());
		}
		ActivityController<ClubActivity> late = Robolectric.buildActivity(ClubActivity.class);
		// The pause is posted before create, so it runs on the next idle, before the reply is
		// handled; the news are still stored, as the fresh screen shows.
		new Handler(Looper.getMainLooper()).post(() -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(late.get()));
		late.create();
		Dialog loading = ShadowDialog.getLatestDialog();
		Await.until("the news", () -> !loading.isShowing());
		assertEquals("Ziua ușilor deschise|Un nou showroom deschis|", titles(open()));
	}

	private static ClubActivity open() throws Exception {
		ClubActivity club = Robolectric.buildActivity(ClubActivity.class).setup().get();
		ListView list = (ListView) club.findViewById(R.id.clubListView);
		Await.until("the club news", () -> list.getAdapter().getCount() > 0);
		return club;
	}

	private static String titles(ClubActivity club) {
		ListView list = (ListView) club.findViewById(R.id.clubListView);
		// An empty list gives an empty string; two items a and b give "a|b|".
		String titles = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles += ((News) list.getAdapter().getItem(i)).title_ro + "|";
		}
		return titles;
	}
}
