package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelio.hyundaimoldova.fifa.FirstStageFragment;
import com.dorbelio.hyundaimoldova.fifa.GroupsActivity;
import com.dorbelio.hyundaimoldova.fifa.MainActivity;
import com.dorbelio.hyundaimoldova.fifa.OverviewMatchActivity;
import com.dorbelio.hyundaimoldova.fifa.OverviewTeamActivity;
import com.dorbelio.hyundaimoldova.fifa.SchedullerActivity;
import com.dorbelio.hyundaimoldova.fifa.SecondStageFragment;
import com.dorbelio.hyundaimoldova.fifa.TablesActivity;

/** The championship section against the stub server's 8 groups of 4 teams and its 8/4/2/1/1 knock-out matches. */
@RunWith(RobolectricTestRunner.class)
public class FifaSectionTest {

	/** The More grid's tile opens the menu: its rows open Groups, Schedule and Tables, the phone row asks and calls, Close finishes. */
	@Test
	public void menuOpensItsScreensCallsAndCloses() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.moreGrid);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((MoreIcon) grid.getItemAtPosition(i)).name_ru.equals("UEFA 2016")) {
				grid.performItemClick(null, i, i);
			}
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(more).getNextStartedActivity()).setup();
		MainActivity menu = controller.get();
		ListView list = (ListView) menu.findViewById(R.id.listViewName);
		Class<?>[] screens = {GroupsActivity.class, SchedullerActivity.class, TablesActivity.class};
		for (int row = 3; row <= 5; row++) {
			shadowOf(list).performItemClick(row);
			assertEquals(screens[row - 3].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(list).performItemClick(1);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A apela la numărul +37322555010", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+37322555010", call.getDataString());

		menu.getWindow().getDecorView().findViewById(R.id.close_fifa).performClick();
		assertTrue(menu.isFinishing());
		controller.pause().stop().destroy();
	}

	/** Groups lists each group with its four teams and their flags; a team opens its overview, a header nothing. */
	@Test
	public void groupsListTheTeamsAndOpenATeam() throws Exception {
		final GroupsActivity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
		final ListView list = (ListView) groups.findViewById(R.id.listViewName);
		Await.until("the groups", () -> list.getCount() == 40);
		assertEquals("Grupa A", text(list, 0, R.id.textView1));
		assertEquals("Brazilia", text(list, 1, R.id.textView1));
		assertEquals("Grupa B", text(list, 5, R.id.textView1));
		Await.until("the flags", () -> image(list, 1, R.id.imageView1) != null);

		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(groups).getNextStartedActivity());
		shadowOf(list).performItemClick(2);
		Intent team = shadowOf(groups).getNextStartedActivity();
		assertEquals(OverviewTeamActivity.class.getName(), team.getComponent().getClassName());
		assertEquals("2", team.getStringExtra("id"));
	}

	/** Schedule: the arrows and a swipe switch the two pages; each lists its matches under their headers, and a match opens its overview. */
	@Test
	public void scheduleSwitchesPagesAndOpensAMatch() throws Exception {
		final SchedullerActivity schedule = Robolectric.buildActivity(SchedullerActivity.class).setup().get();
		final ViewPager pager = (ViewPager) schedule.findViewById(R.id.pager);
		ListView[] pages = pages(schedule);
		ListView first = pages[0], second = pages[1];
		assertEquals("Grupa A", text(first, 0, R.id.textView1));
		assertEquals("Brazilia", text(first, 1, R.id.leftCommand));
		assertEquals("3:1", text(first, 1, R.id.score));
		assertEquals("Croația", text(first, 1, R.id.rightCommand));
		assertEquals("12.06.2014 16:00", text(first, 1, R.id.date));

		schedule.findViewById(R.id.rightTextView).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.right).getVisibility());
		assertEquals(View.INVISIBLE, schedule.findViewById(R.id.left).getVisibility());
		schedule.findViewById(R.id.leftTextView).performClick();
		assertEquals(0, pager.getCurrentItem());
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		Await.until("the swipe to the knock-out page", () -> pager.getCurrentItem() == 1);
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.right).getVisibility());

		assertEquals("Optimi de finală", text(second, 0, R.id.textView1));
		second.performItemClick(null, 10, 10);
		Intent match = shadowOf(schedule).getNextStartedActivity();
		assertEquals(OverviewMatchActivity.class.getName(), match.getComponent().getClassName());
		assertEquals("Sferturi de finală", match.getStringExtra("group"));
		assertEquals("57", match.getStringExtra("id"));
		assertEquals("Brazilia", match.getStringExtra("command1name"));
		assertEquals("9", match.getStringExtra("command2"));
	}

	/** Each knock-out match sends its own stage as its group, the header above it on the page, and a group match its group. */
	@Test
	public void everyMatchSendsTheHeaderAboveIt() throws Exception {
		final SchedullerActivity schedule = Robolectric.buildActivity(SchedullerActivity.class).setup().get();
		for (ListView list : pages(schedule)) {
			String header = null;
			for (int i = 0; i < list.getCount(); i++) {
				list.performItemClick(null, i, i);
				Intent match = shadowOf(schedule).getNextStartedActivity();
				if (match == null) {
					header = text(list, i, R.id.textView1);
				} else {
					assertEquals("row " + i, header, match.getStringExtra("group"));
				}
			}
		}
	}

	/** Tables: per group its header, the column labels and each team's rank, flag, name, matches, goal difference and points. */
	@Test
	public void tablesShowEachGroupsStandings() throws Exception {
		final TablesActivity tables = Robolectric.buildActivity(TablesActivity.class).setup().get();
		final ListView list = (ListView) tables.findViewById(R.id.listViewName);
		Await.until("the tables", () -> list.getCount() == 48);
		assertEquals("Grupa A", text(list, 0, R.id.textView1));
		assertEquals("Loc", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getText().toString());
		String[] brazil = {"1", "Brazilia", "3", "+5", "7"}, cameroon = {"4", "Camerun", "3", "-8", "0"};
		int[] ids = {R.id.rank, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};
		for (int k = 0; k < ids.length; k++) {
			assertEquals(brazil[k], text(list, 2, ids[k]));
			assertEquals(cameroon[k], text(list, 5, ids[k]));
		}
		assertEquals("Grupa B", text(list, 6, R.id.textView1));
		Await.until("the flags", () -> image(list, 2, R.id.imageView1) != null);
	}

	/** A group match tapped in the schedule shows its header and key events, home left and away right; the team buttons open the teams, whose overview shows the image and page. */
	@Test
	public void matchOverviewShowsItsEventsAndOpensTheTeams() throws Exception {
		final SchedullerActivity schedule = Robolectric.buildActivity(SchedullerActivity.class).setup().get();
		pages(schedule)[0].performItemClick(null, 1, 1);
		final OverviewMatchActivity match = Robolectric.buildActivity(OverviewMatchActivity.class, shadowOf(schedule).getNextStartedActivity()).setup().get();
		assertEquals("Grupa A", ((TextView) match.findViewById(R.id.group)).getText().toString());
		assertEquals("3 : 1", ((TextView) match.findViewById(R.id.score)).getText().toString());
		assertEquals("Croația", ((TextView) match.findViewById(R.id.teamName2)).getText().toString());
		final ListView events = (ListView) match.findViewById(R.id.listView1);
		Await.until("the key events", () -> events.getCount() == 4);
		int home = 0;
		for (int i = 0; i < 4; i++) {
			boolean left = text(events, i, R.id.textView1).length() > 0;
			assertEquals(left ? "" : "Gol! Croația", text(events, i, R.id.textView2));
			assertEquals(left ? "Gol! Brazilia" : "", text(events, i, R.id.textView1));
			assertEquals(left ? View.VISIBLE : View.INVISIBLE, row(events, i).findViewById(R.id.imageView1).getVisibility());
			home += left ? 1 : 0;
		}
		assertEquals(3, home);
		assertEquals("3:1", text(events, 3, R.id.score));

		match.findViewById(R.id.teamButton2).performClick();
		assertEquals("2", shadowOf(match).getNextStartedActivity().getStringExtra("id"));
		match.findViewById(R.id.teamButton1).performClick();
		final OverviewTeamActivity team = Robolectric.buildActivity(OverviewTeamActivity.class, shadowOf(match).getNextStartedActivity()).setup().get();
		final WebView page = (WebView) team.findViewById(R.id.webView1);
		Await.until("the team page and image", () -> shadowOf(page).getLastLoadedUrl() != null && ((ImageView) team.findViewById(R.id.imageView1)).getDrawable() != null);
		assertEquals("http://app-backend.example/mobileapplication/fifa_team.php?id=1&lang=ro", shadowOf(page).getLastLoadedUrl());
	}

	/** The menu's timer ends with the menu: recreated, then closed, it leaves no timer thread behind. */
	@Test
	public void menuTimerEndsWithTheMenu() throws Exception {
		final int before = timers();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		controller.pause().stop().destroy();
		Await.until("the menu's timers to end", () -> timers() == before);
	}

	/** The schedule, restored from its saved state, is left before the main looper has run its pages' replies: the replies reach detached pages without a crash. */
	@Test
	public void scheduleLeftBeforeItsRepliesArrive() throws Exception {
		Bundle state = new Bundle();
		Robolectric.buildActivity(SchedullerActivity.class).setup().pause().stop().saveInstanceState(state).destroy();
		ActivityController<SchedullerActivity> controller = Robolectric.buildActivity(SchedullerActivity.class).create(state).start();
		assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
		controller.stop().destroy();
		pages(Robolectric.buildActivity(SchedullerActivity.class).setup().get());
	}

	/** A row's view rebound to another row before its first icon arrives does not take that first icon: tables and both schedule pages. */
	@Test
	public void aReboundRowKeepsItsOwnIcon() throws Exception {
		final ListView tables = (ListView) Robolectric.buildActivity(TablesActivity.class).setup().get().findViewById(R.id.listViewName);
		Await.until("the tables", () -> tables.getCount() == 48);
		keepsItsOwnIcon(tables, 2, 3, R.id.imageView1, url -> ((TablesActivity.TablesRow) tables.getItemAtPosition(3)).imageURL = url);
		final ListView[] pages = pages(Robolectric.buildActivity(SchedullerActivity.class).setup().get());
		keepsItsOwnIcon(pages[0], 1, 2, R.id.leftCommandImage, url -> ((FirstStageFragment.SchedullerRow) pages[0].getItemAtPosition(2)).commandLeftImage = url);
		keepsItsOwnIcon(pages[1], 1, 2, R.id.leftCommandImage, url -> ((SecondStageFragment.SchedullerRow) pages[1].getItemAtPosition(2)).commandLeftImage = url);
		final ListView groups = (ListView) Robolectric.buildActivity(GroupsActivity.class).setup().get().findViewById(R.id.listViewName);
		Await.until("the groups", () -> groups.getCount() == 40);
		keepsItsOwnIcon(groups, 1, 2, R.id.imageView1, url -> ((GroupsActivity.GroupsRow) groups.getItemAtPosition(2)).imageURL = url);
	}

	/** Binds a view to row p and lets its icons download, then, before the main looper sets them, binds it to row q, whose icon a socket that never answers holds back: the view must not take row p's icon. */
	private static void keepsItsOwnIcon(ListView list, int p, int q, int id, Consumer<String> holdIconOfQ) throws Exception {
		ExecutorService inOrder = Executors.newSingleThreadExecutor();
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			holdIconOfQ.accept("http://127.0.0.1:" + held.getLocalPort() + "/held.png");
			ShadowPausedAsyncTask.overrideExecutor(inOrder);
			View rebound = list.getAdapter().getView(p, null, list);
			inOrder.submit(() -> {}).get(20, TimeUnit.SECONDS);
			list.getAdapter().getView(q, rebound, list);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(((ImageView) rebound.findViewById(id)).getDrawable());
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			inOrder.shutdown();
		}
	}

	private static int timers() {
		int n = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			n += thread.getName().startsWith("Timer-") ? 1 : 0;
		}
		return n;
	}

	/** The schedule's two pages, group stage and knock-out, once their matches are listed. */
	private static ListView[] pages(final SchedullerActivity schedule) throws Exception {
		final ListView[] pages = new ListView[2];
		Await.until("both pages", () -> {
			ViewGroup pager = (ViewGroup) schedule.findViewById(R.id.pager);
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listViewName);
				pages[list.getAdapter() instanceof FirstStageFragment.SchedullerAdapter ? 0 : 1] = list;
			}
			return pages[0] != null && pages[1] != null && pages[0].getCount() == 56 && pages[1].getCount() == 21;
		});
		return pages;
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The shown row's image, for the flag its own download sets. */
	private static Object image(ListView list, int position, int id) {
		return ((ImageView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getDrawable();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
