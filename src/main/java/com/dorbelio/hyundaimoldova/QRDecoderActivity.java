/*
 * onCreate sets up the custom bar, opens the data source and, on a fresh start, launches a chooser
 * of image sources plus the camera. onActivityResult loads the bitmap, decodes it with ZXing,
 * saves and shows the text, then closes the screen after each attempt. The data source is opened
 * in onResume and closed in onPause, so the result step reopens it itself.
 */
package com.dorbelio.hyundaimoldova;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.util.Hashtable;

// Reads a QR code from a camera picture or a picked image and stores its text in the history.
public class QRDecoderActivity extends SherlockActivity {

	/**
	 * Request code matched in onActivityResult; any other result just closes the screen.
	 */
	public static final int PICK_IMAGE_REQUEST_CODE = 1888;
	private DatabaseDataSource datasource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same bar view is set on both the platform bar and the library's bar, with icon, home
		// and title hidden so only this view shows.
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_home, null);
		getActionBar().setCustomView(customNav, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");
		getSupportActionBar().setCustomView(customNav, new com.actionbarsherlock.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");
		TextView title = (TextView) customNav.findViewById(R.id.title);
		// The lang flag, true by default, picks the first title.
		title.setText(getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true) ? "QR READER" : "QR СКАНЕР");
		LinearLayout back_button = (LinearLayout) customNav.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QRDecoderActivity.this.finish();
			}
		});

		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar));
		// The bar image is repeated across the width, each copy mirrored.
		background.setTileModeX(Shader.TileMode.MIRROR);
		getActionBar().setBackgroundDrawable(background);
		// Slide-in animation; onPause sets the one used when leaving.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		datasource = new DatabaseDataSource(this);
		datasource.open();

		// Only on a fresh start: after re-creation the chooser's result is still on its way, and
		// launching again would open a second picker.
		if (savedInstanceState == null) {
			// A picked image, or a picture from the camera (which hands back its bitmap)
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
			Intent chooserIntent = Intent.createChooser(galleryIntent, "");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE) });
			startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel, another request code or no data all close the screen without a message.
		if (requestCode != PICK_IMAGE_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		// With a URI the image is read from the content resolver; without one the bitmap is taken
		// from the "data" extra.
		Uri imageUri = data.getData();
		Bitmap bitmap = null;
		if (imageUri != null) {
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
			} catch (FileNotFoundException e) {
				// A missing file leaves bitmap null, so the user sees the not-found message.
				e.printStackTrace();
			}
		} else if (data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		// No bitmap and no code found both give null, shown as not found.
		String text = bitmap == null ? null : decode(bitmap);
		boolean lang = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("lang", true);
		if (text == null) {
			Toast.makeText(getApplicationContext(), lang ? "Codul QR nu a fost găsit" : "QR код не найден", Toast.LENGTH_SHORT).show();
		} else {
			// The result arrives before onResume reopens the data source
			datasource.open();
			// The URI is stored as text, or null for a camera picture.
			datasource.insertQR(text, imageUri == null ? null : imageUri.toString());
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	private static String decode(Bitmap bitmap) {
		// Copies all pixels as ARGB ints, row after row with stride width, so a 640 by 480 picture
		// gives 307200 entries.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// HybridBinarizer turns the luminance into black and white by local thresholds before the
		// reader searches for a code.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			// MultiFormatReader tries each format it supports, not only QR, so any barcode it can
			// read is returned.
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		datasource.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closed whenever the screen leaves the front, which includes while the picker is shown.
		datasource.close();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
