/*
 * Turns the camera flash on and off as a torch from one switch button and slides a thumb image
 * across it. onCreate sets the action bar title from a saved language flag and opens the camera
 * only if the device reports one. It then attaches a SurfaceView holder as the preview display.
 * The button handler sets torch or off flash mode and starts or stops the preview. The
 * SurfaceHolder callbacks rebind or stop the preview as the surface comes and goes, onStop
 * releases the camera and onRestart opens it again.
 */
package com.dorbelio.hyundaimoldova;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

public class FlashLightActivity extends SherlockActivity implements
		SurfaceHolder.Callback {
	/**
	 * Opened in onCreate and again in onRestart, released and cleared in onStop. It stays null when
	 * the device has no camera, which the click handler checks.
	 */
	private Camera camera;
	/**
	 * The switch state. It starts false and is flipped before each action, so the first tap turns
	 * the torch on.
	 */
	boolean isChecked;

	@Override
	protected void onStop() {
		super.onStop();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			camera = Camera.open();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlightactivitylayout);

		View v = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom_view_home, null);

		// The same custom view is set on both the platform and the Sherlock action bars, so
		// whichever one is active shows the header with the back button.
		getActionBar().setCustomView(v,
				new android.app.ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		getActionBar().setIcon(android.R.color.transparent);

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setTitle("");

		getSupportActionBar().setCustomView(
				v,
				new com.actionbarsherlock.app.ActionBar.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		getSupportActionBar().setIcon(android.R.color.transparent);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setTitle("");

		TextView title = (TextView) v.findViewById(R.id.title);
		SharedPreferences prefs = getBaseContext().getSharedPreferences(
				"MyPreferences", MODE_PRIVATE);
		// true, which is also the default when the key is absent, selects the first title; false
		// selects the other one.
		boolean lang = prefs.getBoolean("lang", true);
		String title_text = "LANTERNĂ";
		if (lang) {
			title_text = "LANTERNĂ";
		} else {
			title_text = "ФОНАРЬ";
		}
		title.setText(title_text);

		LinearLayout back_button = (LinearLayout) v.findViewById(R.id.back);
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(
				  getResources(), R.drawable.nav_bar));
		background.setTileModeX(TileMode.MIRROR);
		  getActionBar().setBackgroundDrawable(
				  background);
		

		// Sets the entry transition; onPause sets the matching exit one.
		overridePendingTransition(R.anim.center_to_right, R.anim.anim_hold);

		final boolean enabled;
		PackageManager pm = getPackageManager();
		// Without a camera, a centered toast is shown and enabled stays false. Taps then only move
		// the thumb and never touch the camera.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Toast toast = Toast
					.makeText(getApplicationContext(),
							"У данного устройстав нет вспышки.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			enabled = false;
		} else {
			enabled = true;
			camera = Camera.open();
			// The preview display is bound here and again in surfaceCreated, because the surface
			// may not exist yet at this point. An IOException is only printed.
			mHolder = ((SurfaceView) findViewById(R.id.PREVIEW)).getHolder();
			mHolder.addCallback(this);
			try {
				camera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		final ImageView thumb = (ImageView) findViewById(R.id.thumb);
		final Button button = (Button) findViewById(R.id.flashLightSwitch);
		ViewTreeObserver observer = button.getViewTreeObserver();
		// Widths are read after the first layout pass, when measured sizes are valid, and each
		// listener removes itself so it runs only once. Until then both widths are 0 and the
		// animation has no offset.
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				bgWidth = button.getMeasuredWidth();

			}
		});

		ViewTreeObserver observer1 = thumb.getViewTreeObserver();
		observer1.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				thumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				thumbWidth = thumb.getMeasuredWidth();

			}
		});

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isChecked = !isChecked;

				if (!isChecked) {
					if (enabled && camera != null) {
						Camera.Parameters p = camera.getParameters();
						// getFlashMode returns null when the camera has no flash, and then the
						// parameters are left untouched.
						if (p.getFlashMode() != null) {

							// The parameters are applied even if the off mode is not listed, in
							// which case the current mode is sent back unchanged.
							if (p.getSupportedFlashModes().contains(
									Parameters.FLASH_MODE_OFF)) {
								p.setFlashMode(Parameters.FLASH_MODE_OFF);
							}
							camera.setParameters(p);
							camera.stopPreview();
						}
					}
					// Slides the thumb back, reversing the on animation. With bgWidth 200 and
					// thumbWidth 50 it moves from 150 to -100 pixels, measured from its laid-out
					// position.
					Animation anim = new TranslateAnimation(bgWidth - thumbWidth,
							-(bgWidth - 2 * thumbWidth), 0, 0);
					anim.setDuration(100);
					// Keeps the thumb drawn at the end position, since the animation does not move
					// the view itself.
					anim.setFillAfter(true);
					thumb.startAnimation(anim);

				} else {
					if (enabled && camera != null) {
						Camera.Parameters p = camera.getParameters();
						if (p.getFlashMode() != null) {

							if (p.getSupportedFlashModes().contains(
									Parameters.FLASH_MODE_TORCH)) {
								p.setFlashMode(Parameters.FLASH_MODE_TORCH);
							}
							camera.setParameters(p);
							// The preview is started after torch mode is set, and the off path
							// stops it again.
							camera.startPreview();
						}
					}
					Animation anim = new TranslateAnimation(
							-(bgWidth - 2 * thumbWidth), (bgWidth - thumbWidth), 0,
							0);
					anim.setDuration(100);
					anim.setFillAfter(true);
					thumb.startAnimation(anim);

				}

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.anim_hold, R.anim.left_to_center);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			break;

		default:
			break;
		}

		// Returns true for every menu item, not only home.
		return true;
	}

	float bgWidth;
	float thumbWidth;

	SurfaceHolder mHolder;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps the new holder and binds it as the preview target each time the surface is
		// recreated.
		mHolder = holder;
		try {
			camera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the preview when the surface goes away, so the camera no longer draws into it. The
		// camera itself stays open until onStop; after onStop it is already released.
		if (camera != null) {
			camera.stopPreview();
		}
		mHolder = null;

	}

}
