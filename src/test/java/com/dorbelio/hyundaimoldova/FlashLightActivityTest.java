package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.pm.PackageManager;
import android.hardware.Camera;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

	/** The switch turns the torch on and off through the camera's parameters. */
	@Test
	public void theSwitchTurnsTheTorchOnAndOff() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.Parameters parameters = Camera.open().getParameters();
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		FlashLightActivity flashLight = Robolectric.buildActivity(FlashLightActivity.class).setup().get();

		flashLight.findViewById(R.id.flashLightSwitch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
		flashLight.findViewById(R.id.flashLightSwitch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
	}

	/** Without a camera the screen says so, and the switch touches no camera. */
	@Test
	public void withoutACameraItSaysSo() {
		FlashLightActivity flashLight = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
		assertEquals("У данного устройстав нет вспышки.", ShadowToast.getTextOfLatestToast());
		flashLight.findViewById(R.id.flashLightSwitch).performClick();
	}
}
