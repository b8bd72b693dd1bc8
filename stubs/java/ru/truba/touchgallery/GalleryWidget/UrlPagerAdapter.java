/*
 * Stand-in for TouchGallery's UrlPagerAdapter: one page for each address in the list, in list
 * order; each page loads its image (http: or file:) off the main thread and shows it in an
 * ImageView.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class UrlPagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> urls;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A plain ImageView, so pages neither zoom nor show a progress bar while loading, unlike
		// TouchGallery's UrlTouchImageView pages.
		final ImageView image = new ImageView(context);
		final String url = urls.get(position);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					public void run() {
						image.setImageBitmap(loaded);
					}
				});
			}
		}.start();
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
