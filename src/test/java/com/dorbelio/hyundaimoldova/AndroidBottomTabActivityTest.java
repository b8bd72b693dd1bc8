/*
 * Robolectric tests of the launcher host and its splash, run with the shadows named in @Config.
 * The first test goes through AppStart.launch(), so the splash and all five tab activities already
 * exist when it checks them. The second test builds the splash alone to check how it reacts to
 * taps.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class, HostShadows.RealTabActivity.class, HostShadows.TabActivities.class})
@SuppressWarnings("deprecation")
public class AndroidBottomTabActivityTest {

	@Test
	public void launchShowsFiveTabsAndSplashAndTabChoiceHighlights() throws Exception {
		// launch() selects every tab once, so each tab's activity exists under its tag "tab1" to
		// "tab5".
		AndroidBottomTabActivity tabs = AppStart.launch();
		Class<?>[] screens = {MainActivity.class, NewsActivity.class, SpecialOffersActivity.class, SocialActivity.class, MoreActivity.class};
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i], tabs.getLocalActivityManager().getActivity("tab" + (i + 1)).getClass());
		}
		ImageView logo = (ImageView) AppStart.splash.findViewById(R.id.logo);
		assertEquals(R.drawable.primal_262, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// launch() has idled the main looper past the splash's delay, so it is finishing by now.
		assertTrue(AppStart.splash.isFinishing());

		TabWidget widget = tabs.getTabWidget();
		assertTabShown(widget, 0, true);
		assertTabShown(widget, 3, false);

		// Choosing tab 3 moves the indicator and the title colour from tab 0 to it.
		tabs.getTabHost().setCurrentTab(3);
		assertTabShown(widget, 3, true);
		assertTabShown(widget, 0, false);

		// The settings button in the host's custom bar opens the settings screen.
		tabs.getActionBar().getCustomView().findViewById(R.id.settings).performClick();
		assertEquals(SSettingsActivity.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondTapOnTheSplashClosesIt() {
		FirstViewActivity splash = Robolectric.buildActivity(FirstViewActivity.class).setup().get();
		View logo = splash.findViewById(R.id.logo);
		logo.performClick();
		assertFalse(splash.isFinishing());
		logo.performClick();
		assertTrue(splash.isFinishing());
	}

	private static void assertTabShown(TabWidget widget, int tab, boolean selected) {
		// A selected tab shows its indicator and a title in rgb(20, 63, 123); an unselected one
		// hides the indicator as INVISIBLE, so it keeps its space, and has a light grey title.
		View view = widget.getChildTabViewAt(tab);
		assertEquals(selected ? View.VISIBLE : View.INVISIBLE, view.findViewById(R.id.selectedIndicator).getVisibility());
		assertEquals(selected ? Color.rgb(20, 63, 123) : Color.LTGRAY, ((TextView) view.findViewById(R.id.tabTitle)).getCurrentTextColor());
	}
}
