package com.fenlezo.android.framework.location;

import android.location.Location;

/**
 * 位置回调: a fix, or null when none was found.
 */
public interface MLocationListener {

	void onLocationChanged(Location location);
}
