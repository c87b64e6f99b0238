/*
 * Detects shakes from the accelerometer. start registers this object as the sensor listener and
 * stop unregisters it. Each reading is turned into a multiple of gravity and checked against a
 * force limit and a minimum gap, and only accepted shakes reach the listener.
 */
package com.fenlezo.android.tuan800.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度计读数超过两倍重力算一次摇动，两次摇动至少相隔 500 毫秒（按读数的时间戳）。
 * start() 注册传感器，stop() 注销。
 */
public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_G_FORCE = 2.0f;
	private static final long MIN_INTERVAL_MS = 500;

	private SensorManager mSensorManager;
	private ShakeListener mListener;
	/**
	 * Starting at half of Long.MIN_VALUE makes the first gap check pass without overflow. With
	 * Long.MIN_VALUE itself, now minus that value would wrap to a negative number.
	 */
	private long mLastShake = Long.MIN_VALUE / 2;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setListener(ShakeListener listener) {
		mListener = listener;
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer, start does nothing and no shake is ever reported.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Divides the vector length by Earth's gravity. A device at rest reads about 1. A reading
		// of (20, 0, 0) gives 20 / 9.80665, about 2.04, which exceeds 2.
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// Sensor timestamps are in nanoseconds, so dividing by 1,000,000 gives milliseconds for
		// the 500 ms gap.
		long now = event.timestamp / 1000000;
		if (gForce > SHAKE_G_FORCE && now - mLastShake >= MIN_INTERVAL_MS) {
			// The time is recorded even when no listener is set, so shakes during that window
			// still block the next 500 ms.
			mLastShake = now;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
