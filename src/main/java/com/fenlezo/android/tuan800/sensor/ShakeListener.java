/*
 * The single callback ShakeDetector calls for each accepted shake, from inside its sensor-change
 * handler.
 */
package com.fenlezo.android.tuan800.sensor;

/**
 * 摇一摇回调
 */
public interface ShakeListener {
	void onShake();
}
