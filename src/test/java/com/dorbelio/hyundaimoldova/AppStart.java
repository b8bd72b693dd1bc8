package com.dorbelio.hyundaimoldova;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Starts the app in its host, the way a phone would, against the stub server: the launcher (or the
 * activity named by -Dstart="Class name=value name:int=1 name:bool=true"), then prints the text of
 * the visible views and saves a PNG of the window under target/. An extra "name:car=<tab>:<id>" is the
 * car that AutomobilesActivity hands on when the row of car id on tab 1 (catalogue), 2 (stock) or 3 (used)
 * is tapped. Run by the README's start command;
 * it is not a test and the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class, HostShadows.RealTabActivity.class, HostShadows.TabActivities.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static Activity splash;

	@Test
	public void start() throws Exception {
		String[] args = System.getProperty("start", "").trim().split("\\s+");
		Activity activity;
		if (args[0].length() == 0) {
			activity = launch();
		} else {
			String name = args[0].contains(".") && !args[0].startsWith("fifa.") ? args[0] : "com.dorbelio.hyundaimoldova." + args[0];
			Intent intent = new Intent();
			for (int i = 1; i < args.length; i++) {
				if (args[i].startsWith("--login=")) {
					logIn(args[i].substring(8).split(":", 2));
					continue;
				}
				String[] pair = args[i].split("=", 2);
				String[] key = pair[0].split(":");
				String type = key.length > 1 ? key[1] : "string";
				if (type.equals("int")) {
					intent.putExtra(key[0], Integer.parseInt(pair[1]));
				} else if (type.equals("car")) {
					String[] car = pair[1].split(":");
					intent.putExtra(key[0], tapCar(Integer.parseInt(car[0]), Integer.parseInt(car[1])).getSerializableExtra("object"));
				} else if (type.equals("bool")) {
					intent.putExtra(key[0], Boolean.parseBoolean(pair[1]));
				} else {
					intent.putExtra(key[0], pair[1]);
				}
			}
			intent.setClassName("com.dorbelio.hyundaimoldova", name);
			activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			settle(3000);
		}
		View window = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
		print(window);
		File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== PNG: " + png.getAbsolutePath());
	}

	/** The launcher with its five tabs, each tab's activity started, and its splash played until it closes. */
	static AndroidBottomTabActivity launch() throws Exception {
		AndroidBottomTabActivity tabs = Robolectric.buildActivity(AndroidBottomTabActivity.class).setup().get();
		Intent splash = shadowOf((Activity) tabs).getNextStartedActivity();
		AppStart.splash = Robolectric.buildActivity(FirstViewActivity.class, splash).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5600));
		System.out.println("== splash " + (AppStart.splash.isFinishing() ? "played and closed" : "still open"));
		TabHost host = tabs.getTabHost();
		for (int tab = host.getTabWidget().getTabCount() - 1; tab >= 0; tab--) {
			host.setCurrentTab(tab);
		}
		settle(3000);
		return tabs;
	}

	/** Logs in through the app's login screen (--login=mail:password), for the screens that need an account. */
	static void logIn(String[] account) throws Exception {
		Await.until("the login of " + account[0], SSettingsLoginActivityTest.logIn(account[0], account[1])::isFinishing);
		System.out.println("== logged in as " + account[0]);
	}

	/** The Intent that AutomobilesActivity starts when the row of car id on the given tab is tapped, once its list has loaded. */
	static Intent tapCar(int tab, int id) throws Exception {
		AutomobilesActivity list = Robolectric.buildActivity(AutomobilesActivity.class).setup().get();
		list.findViewById(new int[] {R.id.automobilesCatalogButton, R.id.automobilesStoreButton, R.id.automobilesUsedButton}[tab - 1]).performClick();
		ListView rows = (ListView) list.findViewById(R.id.automobilesListView);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; settle(100)) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				Automobile car = (Automobile) rows.getItemAtPosition(i);
				if (car.category == tab && car.car_identifier == id) {
					rows.performItemClick(rows.getChildAt(i), i, i);
					return shadowOf(list).getNextStartedActivity();
				}
			}
		}
		throw new IllegalArgumentException("no car " + id + " on tab " + tab);
	}

	/** Lets replies from the stub server arrive and be shown. */
	static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
