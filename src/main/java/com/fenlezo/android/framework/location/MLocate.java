package com.fenlezo.android.framework.location;

/**
 * A location source: reports fixes to the listener between startLocate and stopLocate.
 */
public interface MLocate {

	void startLocate(MLocationListener listener);

	void stopLocate();
}
