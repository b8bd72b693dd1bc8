/*
 * Robolectric tests drive the car screens: the three-tab car list, the catalogue, stock and used
 * car detail screens, and how the list behaves when a load is broken or paused. Screens are built
 * with Robolectric.buildActivity, and replies from the stub server reach the views only through
 * Await.until, which idles the main looper every 20 ms for up to 20 s until a condition holds.
 * rows waits for a tab's cars and checks that their images exist under files/, while select and
 * callList drive the options menu and read back the Intent or dialog it produces. Started
 * activities are read from the shadow activity, so each test takes the next Intent right after the
 * tap that starts it.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutomobilesActivityTest {

	/**
	 * Prefix of the Google Docs viewer; a PDF is expected to load as this prefix followed by its
	 * plain URL, as the price list check below shows.
	 */
	static final String VIEWER = "https://docs.google.com/gview?embedded=true&url=";

	/**
	 * Each tab lists the server's cars with their images stored in files/; a tab whose cars are stored
	 * shows them, pull to refresh reloads it from the server and drops a car it no longer lists with
	 * its image; a row opens its detail screen with the car.
	 */
	@Test
	public void tabsListTheServersCarsAndARefreshDropsTheCarsItNoLongerLists() throws Exception {
		// An image stored before the screen opens; the refresh further down must delete it
		// together with the car that references it.
		File old = new File(app().getFilesDir(), "old.png");
		assertTrue(old.createNewFile());
		// Seeds one stored car named Veche whose images list holds old.png, so the used tab can
		// show it before the server's list replaces it.
		DatabaseDataSource db = new DatabaseDataSource(app());
		db.open();
		db.insertAutomobile("Старая", "Veche", null, null, "old.png", "5000", null, null, "", "", null, null, null, null, null, "€",
				null, null, null, null, new ArrayList<String>(Arrays.asList("old.png")), 0, 0, 1, 399, 3, true, null, null, 0);
		db.close();

		// setup runs create, start and resume; the first tab then loads from the server, and rows
		// waits until its three cars of category 1 are listed.
		AutomobilesActivity activity = Robolectric.buildActivity(AutomobilesActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.automobilesListView);
		assertEquals(Arrays.asList("VELORA SEDAN", "TUNDRO 4WD", "KALMI HATCHBACK"), rows(list, 1, 3));
		// Each tab button switches the category; rows waits for the first item's category to
		// change, so the previous tab's rows are never read.
		activity.findViewById(R.id.automobilesStoreButton).performClick();
		assertEquals(Arrays.asList("VELORA 1.6 MT (COMFORT)", "TUNDRO 2.0 AT (STYLE)"), rows(list, 2, 2));
		activity.findViewById(R.id.automobilesUsedButton).performClick();
		// Before any refresh the used tab shows only the car seeded in the database.
		assertEquals(Arrays.asList("VECHE"), rows(list, 3, 1));

		// A pull to refresh: down at y 10, then move and up at y 400, a drag of 390 pixels down,
		// all sharing one down time so they form a single gesture.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
		}
		// After the reload the tab lists the server's three used cars in the server's order, and
		// the seeded car is gone.
		assertEquals(Arrays.asList("VELORA 2010, 98 000 KM", "KALMI 2011, 64 000 KM", "TUNDRO 2009, 120 000 KM"), rows(list, 3, 3));
		// The dropped car's image file is deleted along with the car.
		assertFalse(old.exists());

		// Taps the second row; the Intent it starts carries the tapped car as the serializable
		// extra object.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewUsedAutomobileActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(302, ((Automobile) started.getSerializableExtra("object")).car_identifier);
	}

	/** The five tabs load the car's pages and PDFs; a tab without data is dimmed; share and leasing. */
	@Test
	public void aCatalogueCarShowsItsPagesAndPdfsAndOpensTheLeasingCalculator() throws Exception {
		// AppStart.tapCar builds the Intent that a tap on a tab 1 car with this id would send; the
		// first tab loads the detail page for that id.
		ViewAutomobileActivity car = Robolectric.buildActivity(ViewAutomobileActivity.class, AppStart.tapCar(1, 103)).setup().get();
		WebView web = (WebView) car.findViewById(R.id.viewAutomobileWebView);
		assertEquals("http://www.cardealer.example/ro/mobileapplication/detail.php?id=103", shadowOf(web).getLastLoadedUrl());
		// The configurator and complectation tabs load their own pages for the same id.
		car.findViewById(R.id.viewAutomobileSwitchConfigurator).performClick();
		assertEquals("http://www.cardealer.example/ro/configuration2/configuration.php?id=103", shadowOf(web).getLastLoadedUrl());
		car.findViewById(R.id.viewAutomobileSwitchComplectation).performClick();
		assertEquals("http://www.cardealer.example/ro/auto/mobilecomplectation.php?id=103", shadowOf(web).getLastLoadedUrl());

		View brochure = car.findViewById(R.id.viewAutomobileSwitchBrochure);
		// Alpha 0.5 marks a tab without data; a tap on it leaves the last loaded page unchanged.
		assertEquals(0.5f, brochure.getAlpha(), 0);
		brochure.performClick();
		assertEquals("http://www.cardealer.example/ro/auto/mobilecomplectation.php?id=103", shadowOf(web).getLastLoadedUrl());
		View priceList = car.findViewById(R.id.viewAutomobileSwitchPriceList);
		assertEquals(1f, priceList.getAlpha(), 0);
		priceList.performClick();
		// The price list is a PDF, so it loads through the viewer prefix.
		String pdf = "http://cardealer.example/upload/docs/kalmi-pricelist.pdf";
		assertEquals(VIEWER + pdf, shadowOf(web).getLastLoadedUrl());

		// WebView loads nothing here, so its client is told that the page loaded; then Share shows.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, VIEWER + pdf, null);
		client.onPageFinished(web, VIEWER + pdf);
		View share = car.findViewById(R.id.share_button);
		assertEquals(View.VISIBLE, share.getVisibility());
		// Share starts a chooser whose EXTRA_INTENT is the send Intent; its text ends with a blank
		// line and the plain PDF URL, not the viewer URL.
		share.performClick();
		Intent send = shadowOf(car).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + pdf));

		// select opens the options menu and picks leasing; the calculator built from that Intent
		// prefills the car's price as the sum.
		LeasingCalculatorActivity leasing = Robolectric.buildActivity(LeasingCalculatorActivity.class, select(car, R.id.leasing_button)).setup().get();
		assertEquals("12300", ((TextView) leasing.findViewById(R.id.leasingCalculatorEditSum)).getText().toString());
	}

	/** The stock car's photo, its thumbnails (a tap swaps the photo), its specifications, gallery and leasing. */
	@Test
	public void aStockCarShowsItsPhotosAndSpecificationsAndOpensTheGallery() throws Exception {
		// The stock car opens with its first photo and a strip of two thumbnails.
		ViewStoreAutomobileActivity car = Robolectric.buildActivity(ViewStoreAutomobileActivity.class, AppStart.tapCar(2, 201)).setup().get();
		ImageView photo = (ImageView) car.findViewById(R.id.storeImageView);
		ViewGroup strip = (ViewGroup) car.findViewById(R.id.horizontalScrollView10);
		assertEquals(2, strip.getChildCount());
		// Compares the top-left pixel before and after the second thumbnail is tapped, so the two
		// images must differ at that pixel.
		int first = pixel(photo);
		strip.getChildAt(1).performClick();
		assertNotEquals(first, pixel(photo));

		// Each spec row's right-hand text is read from a freshly built row view, in adapter order.
		ListView specs = (ListView) car.findViewById(R.id.storeListView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < specs.getAdapter().getCount(); i++) {
			texts.add(((TextView) specs.getAdapter().getView(i, null, specs).findViewById(R.id.storeCellRight)).getText().toString());
		}
		assertEquals(Arrays.asList("Velora 1.6 MT (Comfort)", "16500€", "1.6 benzină, 123 CP", "Sedan", "Alb", "Negru",
				"• Aer condiționat\n• ABS\n• 6 airbag-uri"), texts);

		// A tap on the photo starts the gallery; building it from that Intent shows both images,
		// the second as a file: URL of the stored image.
		photo.performClick();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(car).getNextStartedActivity()).setup().get();
		GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.galleryViewPager1);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(gallery.items.get(1), gallery.items.get(1).startsWith("file:") && gallery.items.get(1).endsWith("s201-black.png"));
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());

		// Unlike the catalogue car, the stock car passes its price to leasing as the int extra
		// initial_sum.
		assertEquals(16500, select(car, R.id.leasing_button).getIntExtra("initial_sum", 0));
	}

	/**
	 * The used car's photo, thumbnails, price and review, and its similar cars (±31 %), one of which a
	 * tap loads; the call menu lists the sales contacts as "name - phone" in both languages and calls one.
	 */
	@Test
	public void aUsedCarShowsSimilarCarsAndCallsTheSalesContacts() throws Exception {
		// Opening the sales contacts screen and waiting for its rows loads the contacts that the
		// car's call menu lists later.
		final ListView contacts = (ListView) Robolectric.buildActivity(GuysActivity.class, new Intent().putExtra("type", "sales")).setup().get()
				.findViewById(R.id.guysListView);
		Await.until("the contacts", () -> contacts.getAdapter().getCount() > 0);
		// Declares telephony on the shadow package manager before the call is placed.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

		ViewUsedAutomobileActivity car = Robolectric.buildActivity(ViewUsedAutomobileActivity.class, AppStart.tapCar(3, 301)).setup().get();
		// The main photo must be decoded into a bitmap, not left empty.
		assertTrue(((BitmapDrawable) ((ImageView) car.findViewById(R.id.usedImageView)).getDrawable()).getBitmap() != null);
		assertEquals(2, ((ViewGroup) car.findViewById(R.id.horizontalScrollView1)).getChildCount());
		assertEquals("VELORA 2010, 98 000 KM", text(car, R.id.usedCarName));
		assertEquals("9500€", text(car, R.id.usedPrice));
		assertTrue(shadowOf((WebView) car.findViewById(R.id.usedWebView)).getLastLoadDataWithBaseURL().data.contains("Un singur proprietar"));
		// The similar cars strip: tapping its first tile reloads the screen with that car, and the
		// strip then holds two tiles again.
		ViewGroup similar = (ViewGroup) car.findViewById(R.id.horizontalScrollView2);
		assertEquals(2, similar.getChildCount());
		similar.getChildAt(0).performClick();
		assertEquals("KALMI 2011, 64 000 KM", text(car, R.id.usedCarName));
		assertEquals("11200$", text(car, R.id.usedPrice));
		assertEquals(2, similar.getChildCount());

		// A contact reads as name, a dash and the phone; setting the lang preference to false
		// switches the names to Russian for the next menu.
		assertEquals("Irina Bodea - +37322000701", callList(car).getListView().getAdapter().getItem(0));
		app().getSharedPreferences("MyPreferences", 0).edit().putBoolean("lang", false).commit();
		AlertDialog list = callList(car);
		assertEquals("Ирина Бодя - +37322000701", list.getListView().getAdapter().getItem(0));
		// Picking a contact opens a confirmation; its positive button plus an idle looper lead to
		// ACTION_CALL with a tel: URI for that number.
		shadowOf(list).clickOnItem(0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(car).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+37322000701", call.getDataString());
	}

	/**
	 * A tab whose reply is an error page or an HTTP error hides its dialog and lists nothing; a tab
	 * paused while it loads still stores and lists its cars, and loads the next tab once resumed.
	 */
	@Test
	public void aBadReplyOrAPauseWhileLoadingLeavesTheTabsWorking() throws Exception {
		// The stub server answers the first tab's next request with an HTML error page, and the
		// loading dialog must still close.
		Await.breakNext("/mobileapplication/auto.php", "page");
		AutomobilesActivity broken = Robolectric.buildActivity(AutomobilesActivity.class).setup().get();
		Await.until("the dialog hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
		// Then the stock tab gets an error page and the used tab an HTTP 500, each waited out in
		// the same way.
		for (String[] tab : new String[][] {{"stock.php", "page"}, {"used.php", "error"}}) {
			Await.breakNext("/mobileapplication/" + tab[0], tab[1]);
			broken.findViewById(tab[0].equals("stock.php") ? R.id.automobilesStoreButton : R.id.automobilesUsedButton).performClick();
			Await.until("the dialog hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// None of the three failed loads lists a car.
		assertEquals(0, ((ListView) broken.findViewById(R.id.automobilesListView)).getCount());

		// the loading task waits on AsyncTask's serial executor until the screen is paused
		final CountDownLatch held = new CountDownLatch(1);
		// AsyncTask's serial executor runs one task at a time, so the screen's loading task queues
		// behind this blocked runnable until the latch is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		// setup and pause both happen while the task is held, so the load runs and finishes with
		// the screen already paused.
		ActivityController<AutomobilesActivity> paused = Robolectric.buildActivity(AutomobilesActivity.class).setup().pause();
		held.countDown();
		ListView list = (ListView) paused.get().findViewById(R.id.automobilesListView);
		// The paused screen still stores and lists all three cars of the first tab.
		assertEquals(3, rows(list, 1, 3).size());
		closesItsFiles(list);
		// After resume a tab switch still loads, and the stock tab shows its two cars.
		paused.resume().get().findViewById(R.id.automobilesStoreButton).performClick();
		assertEquals(2, rows(list, 2, 2).size());
	}

	/** Showing a row many times leaves no image file open. */
	static void closesItsFiles(ListView list) {
		// Counts this process's open descriptors under /proc/self/fd before and after building 300
		// row views; growth must stay under 100, so with 40 open at first the count must end below
		// 140. A row that kept its image open would add one descriptor per call and fail the
		// check.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 300; i++) {
			list.getAdapter().getView(0, null, list);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 100);
	}

	/** The names of the list's rows, once it shows count cars of the tab's category. */
	private static List<String> rows(final ListView list, final int category, final int count) throws Exception {
		// The list counts as ready only when the count matches and the first car belongs to the
		// requested category, so a previous tab with the same count is not taken for this one.
		Await.until("the cars of tab " + category, () -> list.getCount() == count && ((Automobile) list.getItemAtPosition(0)).category == category);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			Automobile car = (Automobile) list.getItemAtPosition(i);
			// Catalogue cars of tab 1 have a single image field; for the other tabs every entry of
			// the images list is checked.
			for (String image : category == 1 ? Arrays.asList(car.image) : car.images) {
				assertTrue(image, new File(app().getFilesDir(), image).isFile());
			}
			// Builds each row view afresh, with no recycled view, and reads its name label.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.automobilesNameLabel)).getText().toString());
		}
		return names;
	}

	/** The Intent that the menu item starts. */
	static Intent select(SherlockActivity activity, int item) {
		// A RoboMenu filled by the activity's own onCreateOptionsMenu, so the item ids match the
		// real menu.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(item));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The Intent that the tile of the More grid starts. */
	static Intent tile(String name_ru) {
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.moreGrid);
		// Clicks every tile whose Russian name matches, passing no view, and then returns the next
		// started Intent.
		for (int i = 0; i < grid.getCount(); i++) {
			if (((MoreIcon) grid.getItemAtPosition(i)).name_ru.equals(name_ru)) {
				grid.performItemClick(null, i, i);
			}
		}
		return shadowOf(more).getNextStartedActivity();
	}

	/**
	 * Picks the call item and returns the dialog it shows, which is the most recent alert dialog.
	 */
	private static AlertDialog callList(ViewUsedAutomobileActivity car) {
		select(car, R.id.call_button);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The top-left pixel of the shown bitmap, used only to tell two images apart.
	 */
	private static int pixel(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The Robolectric application, used for files, the database, preferences and the package
	 * manager.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
