package com.dorbelio.hyundaimoldova;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

/**
 * The host's part of a TabActivity, which Robolectric does not play: under these shadows the real
 * TabHost, TabSpec and TabActivity run, and each tab's activity is built by Robolectric.
 */
@SuppressWarnings("deprecation")
public class HostShadows {

	public static final Class<?>[] ALL = {RealTabHost.class, RealTabSpec.class, RealTabActivity.class, TabActivities.class};

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** Starts a tab's activity as the platform would (created, started and resumed) and hands its window to the TabHost. */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = activities.get(id);
			if (activity == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().postResume().get();
				activities.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
