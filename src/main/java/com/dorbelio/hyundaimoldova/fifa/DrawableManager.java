package com.dorbelio.hyundaimoldova.fifa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from their URLs off the main thread, keeps them by URL, and sets each on its view
 * on the main thread, unless a later request was made for that view.
 */
public class DrawableManager {

	private final Map<String, Bitmap> bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	// Read and written on the main thread only.
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DrawableManager() {
	}
	
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		if (urlString == null || urlString.length() == 0 || imageView == null) {
			return;
		}
		requests.put(imageView, urlString);
		Bitmap cached = bitmapMap.get(urlString);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = fetchBitmap(urlString);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						if (urlString.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}
	
	private Bitmap fetchBitmap(String urlString) {
		try {
			InputStream is = new URL(urlString).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) {
					bitmapMap.put(urlString, bitmap);
				}
				return bitmap;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
