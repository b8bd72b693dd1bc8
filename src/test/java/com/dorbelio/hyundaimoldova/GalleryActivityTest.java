package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/** From the More grid: the wallpapers of wall.php that the server has for this screen's size; Save downloads the current one for the media store and tells the result. */
	@Test
	public void showsTheWallpapersForTheScreenAndSavesTheCurrentOne() throws Exception {
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, AutomobilesActivityTest.tile("Галерея")).setup().get();
		final GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.galleryViewPager1);
		Await.until("the wallpapers", () -> pager.getAdapter() != null);
		// the default screen's shorter side is under 720 px: folder 6, which lacks w3.png
		assertEquals(Arrays.asList("http://www.dealer.example/images/walls/6/w1.png", "http://www.dealer.example/images/walls/6/w2.png"), gallery.items);
		pager.setCurrentItem(1);

		AutomobilesActivityTest.select(gallery, R.id.share_button);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Descarcă poza", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's MediaStore.Images.Media.insertImage returns null (a host limit), so the error dialog shows.
		assertEquals("Произошла ошибка", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A failing wall.php closes the loading dialog. */
	@Test
	public void aFailedIndexClosesTheLoadingDialog() throws Exception {
		Await.breakNext("/mobileapplication/wall.php", "error");
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, AutomobilesActivityTest.tile("Галерея")).setup().get();
		Await.until("the dialog dismissed", () -> !gallery.loadingDialog.isShowing());
	}
}
