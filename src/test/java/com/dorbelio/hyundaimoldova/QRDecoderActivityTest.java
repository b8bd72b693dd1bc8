/*
 * Drives the QR history and decoder screens under Robolectric: the history's Scan button starts
 * the decoder, pick answers the image chooser the decoder starts with a PNG file, and the decoded
 * text shows as a toast and as a stored row that the history lists once it resumes. A code written
 * straight into DatabaseDataSource is tapped in the history to check the open dialog and the web
 * screen intent it starts. image builds the PNG with ZXing, either encoding the text or leaving a
 * blank matrix for the no-code case.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
public class QRDecoderActivityTest {

	/** The Scan button opens the decoder; the code read from the picked image is listed in the history. */
	@Test
	public void aScannedCodeIsStoredAndListed() throws Exception {
		ActivityController<QRCodesHistoryActivity> history = Robolectric.buildActivity(QRCodesHistoryActivity.class).setup();
		history.get().findViewById(R.id.qrCodesScan).performClick();
		Intent started = shadowOf(history.get()).getNextStartedActivity();
		assertEquals(QRDecoderActivity.class.getName(), started.getComponent().getClassName());
		// The history is paused while the decoder runs and resumed afterwards, so the count below
		// checks that the new row is shown once the screen comes back.
		history.pause();

		QRDecoderActivity decoder = pick(started, image("http://dealer.example/", true));
		assertTrue(decoder.isFinishing());
		assertEquals("http://dealer.example/", ShadowToast.getTextOfLatestToast());

		history.resume();
		ListView list = (ListView) history.get().findViewById(R.id.qrCodesListView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("http://dealer.example/", ((QRCode) list.getAdapter().getItem(0)).text);
	}

	/** A stored code that is an address offers to open it, and "open" shows it in the web screen. */
	@Test
	public void anAddressOpensInTheWebScreen() {
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		// Stored directly, with null as the second argument, so the history lists it on its first
		// setup without going through the decoder.
		db.insertQR("http://dealer.example/offers", null);
		db.close();
		QRCodesHistoryActivity history = Robolectric.buildActivity(QRCodesHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.qrCodesListView1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Button open = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Treceți", open.getText().toString());
		open.performClick();
		// Idling the main looper runs anything the click posted, so the started intent is present
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(history).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://dealer.example/offers", web.getStringExtra("link"));
		assertEquals("web", web.getStringExtra("title"));
	}

	/** A picture without a code gives a toast and stores nothing. */
	@Test
	public void aPictureWithoutACodeStoresNothing() throws Exception {
		// Nothing is encoded, so the empty text is unused; the blank picture must give the
		// not-found toast and leave the QR table empty.
		QRDecoderActivity decoder = pick(new Intent(RuntimeEnvironment.getApplication(), QRDecoderActivity.class), image("", false));
		assertTrue(decoder.isFinishing());
		assertEquals("Codul QR nu a fost găsit", ShadowToast.getTextOfLatestToast());
		DatabaseDataSource db = new DatabaseDataSource(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals(0, db.getQRCodes().size());
		db.close();
	}

	private static QRDecoderActivity pick(Intent start, File image) {
		QRDecoderActivity decoder = Robolectric.buildActivity(QRDecoderActivity.class, start).setup().get();
		// On setup the decoder starts an activity for a result; that intent is answered with
		// RESULT_OK and a file Uri, as a picked image would come back.
		Intent chooser = shadowOf(decoder).getNextStartedActivityForResult().intent;
		shadowOf(decoder).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		return decoder;
	}

	/** A PNG holding the text as a QR code, or a blank one. */
	private static File image(String text, boolean withCode) throws Exception {
		// Each set module of the 200x200 matrix paints a black pixel and every other one white, so
		// the blank BitMatrix(200) gives an all-white picture.
		BufferedImage png = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		BitMatrix matrix = withCode ? new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200) : new BitMatrix(200);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				png.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		// The same name is used on every call, so each picture overwrites the last one in the
		// cache directory.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.png");
		ImageIO.write(png, "png", file);
		return file;
	}
}
