/*
 * Shows a splash screen that plays 50 drawable frames in an ImageView and closes the activity
 * after 5.5 seconds or after a second tap on the image. onCreate collects the frame ids, hands
 * them to FramesSequenceAnimation and posts mLaunchTask on a Handler. Both the timeout and the tap
 * path stop the animation before calling finish().
 */
package com.dorbelio.hyundaimoldova;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class FirstViewActivity extends Activity {

	FramesSequenceAnimation anim;
	int tapCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ii runs 115, 118, ... 262, exactly 50 values, so the array is filled to its last slot. A
		// wider range would run past its end.
		int mSplashAnimFrames[] = new int[50];

		setContentView(R.layout.firstview);

		ImageView imageView = (ImageView) findViewById(R.id.logo);

		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		int i = 0;
		for (int ii = 115; ii < 264; ii += 3) {

			// Frames are looked up by name, so ii = 118 gives primal_118. A drawable that does not
			// exist yields id 0.
			int id = getResources().getIdentifier(
					String.format("primal_%03d", ii), "drawable",
					getPackageName());
			mSplashAnimFrames[i] = id;
			i++;

		}

		anim = new FramesSequenceAnimation(imageView, mSplashAnimFrames);
		anim.start();

		Handler mHandler = new Handler();
		mHandler.postDelayed(mLaunchTask, 5500);

		 // a double tap skips the splash screen
		 imageView.setOnClickListener(new View.OnClickListener() {

		  @Override
		  public void onClick(View v) {
		  // Taps are counted with no time window, so any two taps end the splash. The pending
		  // timeout is removed so that finish() is not reached a second time.
		  tapCount++;
		  if (tapCount == 2) {
			  mHandler.removeCallbacks(mLaunchTask);
			  anim.stop();
			  finish();
		  }
		  }

		  });

	}

	/**
	 * A field initialised when the activity is constructed, so it already exists when onCreate
	 * posts it.
	 */
	private Runnable mLaunchTask = new Runnable() {
		public void run() {
			anim.stop();
			finish();
		}
	};

	public class FramesSequenceAnimation {
		private int[] mFrames; // animation frames
		private int mIndex; // current frame
		private boolean mShouldRun; // true if the animation should continue
									// running. Used to stop the animation
		private boolean mIsRunning; // true if the animation currently running.
									// prevents starting the animation twice
		private SoftReference<ImageView> mSoftReferenceImageView; // Used to
																	// prevent
																	// holding a
																	// strong
																	// reference
																	// to the
																	// ImageView
																	// which
																	// prevents
																	// it from
																	// being
																	// garbage
																	// collected
		private Handler mHandler;
		private int mDelayMillis;

		public FramesSequenceAnimation(ImageView imageView, int[] frames) {
			mHandler = new Handler();
			mFrames = frames;
			// Starts at -1 because getNextFrame increments before reading, so the first frame shown
			// is index 0.
			mIndex = -1;
			mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
			mShouldRun = false;
			mIsRunning = false;
			mDelayMillis = 1;
		}

		/**
		 * Starts the animation
		 */
		public synchronized void start() {
			mShouldRun = true;
			// A second start while the loop is alive only re-arms mShouldRun and keeps the
			// existing runnable.
			if (mIsRunning)
				return;

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ImageView imageView = mSoftReferenceImageView.get();
					// Stopping is cooperative: stop() only clears the flag, and the next run sees
					// it here and ends the loop.
					if (!mShouldRun || imageView == null) {
						mIsRunning = false;
						return;
					}

					mIsRunning = true;
					// The index advances only while the view is shown, so a hidden view pauses the
					// sequence instead of skipping frames.
					if (imageView.isShown()) {
						int imageRes = getNextFrame();
						imageView.setImageResource(imageRes);
					}

					mHandler.postDelayed(this, mDelayMillis);
				}
			};

			mHandler.post(runnable);
		}

		/**
		 * Stops the animation
		 */
		public synchronized void stop() {
			mShouldRun = false;
		}

		// advances to the next frame and stops the animation after the last one
		private int getNextFrame() {
			mIndex++;
			// After the last frame the index is held at 49 and mShouldRun is cleared, so the final
			// image stays on screen and the loop ends on its next run.
			if (mIndex >= mFrames.length) {
				mIndex = mFrames.length - 1;
				mShouldRun = false;
			}
			return mFrames[mIndex];
		}
	}
}
