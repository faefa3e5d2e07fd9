/*
 * Sends accelerometer readings to the emulated sensor manager's listeners and counts shots by the
 * bullet label. An accelerometer is added before each test so the shake listener has a sensor to
 * register on. Each reading puts gravity plus the given strength on the y axis, so its magnitude
 * minus gravity equals that strength.
 */
package gpr.apps.hkguns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
	private Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	// A reading of the given strength above gravity
	private void shake(final Main main, final float fuerza) {
		shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE))
				.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
						new float[] { 0, SensorManager.GRAVITY_EARTH + fuerza, 0 }).build());
	}

	@Test
	public void aHardShakeFiresOneShot() throws Exception {
		final Main main = Launch.gun(0);
		// Readings of 20 and then 22 both stay above the default sensitivity of 14, so only the
		// first one fires. Dropping to 0 ends the shake, and the next 20 fires again.
		shake(main, 20);
		shake(main, 22);
		assertEquals("Bullets 11/12", GunTest.bullets(main));
		shake(main, 0);
		shake(main, 20);
		assertEquals("Bullets 10/12", GunTest.bullets(main));
	}

	@Test
	public void aShakeWeakerThanTheSettingFiresNothing() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("sensibility", 25).commit();
		final Main main = Launch.gun(0);
		// A reading of 20 is below the stored 25, so no shot is fired.
		shake(main, 20);
		assertEquals("Bullets 12/12", GunTest.bullets(main));
	}

	@Test
	public void withTheShakeSettingOffNothingFires() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("shaketofire", false).commit();
		final Main main = Launch.gun(0);
		// With shake-to-fire off, a reading that would otherwise fire does nothing.
		shake(main, 20);
		assertEquals("Bullets 12/12", GunTest.bullets(main));
	}
}
