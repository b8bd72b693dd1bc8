/*
 * Robolectric tests of the torch screen. With the camera feature and the off and torch flash modes
 * set on the shadows, clicks on the switch flip the flash mode on the camera's parameters,
 * including after the screen is left and brought back. Without the camera feature a toast shows,
 * and a click must not throw.
 */
package com.dorbelio.hyundaimoldova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import android.content.pm.PackageManager;
import android.hardware.Camera;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {

	/** The switch turns the torch on and off through the camera's parameters. */
	@Test
	public void theSwitchTurnsTheTorchOnAndOff() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// The test reads the flash mode from this parameters object after each click, so it relies
		// on the activity's camera sharing these shadow parameters.
		Camera.Parameters parameters = Camera.open().getParameters();
		// The supported modes are set before the activity is built, because setup runs its
		// creation and resume.
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		FlashLightActivity flashLight = Robolectric.buildActivity(FlashLightActivity.class).setup().get();

		flashLight.findViewById(R.id.flashLightSwitch).performClick();
		// The first click sets torch and the second sets off, so the switch toggles between the
		// two.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
		flashLight.findViewById(R.id.flashLightSwitch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
	}

	/** Back on the screen after leaving it, the switch works a camera opened again; the surface may go after the camera was released. */
	@Test
	public void theSwitchWorksAfterTheScreenComesBack() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(Camera.open().getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
		FlashLightActivity flashLight = controller.get();
		// Pause and stop come first, and only then is the surface destroyed through mHolder: the
		// surface goes after the camera is released.
		controller.pause().stop();
		flashLight.surfaceDestroyed(flashLight.mHolder);
		// After restart and resume, the click must work a reopened camera, read by reflection from
		// the private field camera, which must be unreleased and previewing.
		controller.restart().resume();

		flashLight.findViewById(R.id.flashLightSwitch).performClick();
		Camera camera = ReflectionHelpers.getField(flashLight, "camera");
		assertFalse(shadowOf(camera).isReleased());
		assertTrue(shadowOf(camera).isPreviewing());
	}

	/** Without a camera the screen says so, and the switch touches no camera. */
	@Test
	public void withoutACameraItSaysSo() {
		// No camera feature is set here; the test passes if the toast shows and the click below
		// throws nothing.
		FlashLightActivity flashLight = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
		assertEquals("У данного устройстав нет вспышки.", ShadowToast.getTextOfLatestToast());
		flashLight.findViewById(R.id.flashLightSwitch).performClick();
	}
}
