/*
 * Feeds ShakeDetector four accelerometer readings with set timestamps and checks the shake count
 * after each one, through a listener that bumps mShakes.
 */
package com.fenlezo.android.tuan800.sensor;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** KeywordSearchActivity's shake: over 2 g counts, and a shake within 500 ms of the last is ignored. */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
	private int mShakes;

	@Test
	public void countsStrongReadingsAtMostOnceEveryHalfSecond() {
		ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication());
		detector.setListener(() -> mShakes++);
		float g = SensorManager.GRAVITY_EARTH;
		float[] at = { 0, 200, 800, 1400 };
		float[] force = { 3 * g, 3 * g, 3 * g, 1.5f * g };
		// Traced: 0 ms at 3 g counts (1); 200 ms falls inside the 500 ms window after 0 (still 1);
		// 800 ms comes 800 ms after the last counted shake (2); 1400 ms is only 1.5 g (still 2).
		int[] expected = { 1, 1, 2, 2 };
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < at.length; i++) {
			// The force sits on the x axis alone, and the millisecond time is multiplied by
			// 1,000,000 because sensor event timestamps are in nanoseconds.
			detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] { force[i], 0, 0 }).setTimestamp((long) at[i] * 1000000L).build());
			assertEquals("after the reading at " + at[i] + " ms", expected[i], mShakes);
		}
	}
}
