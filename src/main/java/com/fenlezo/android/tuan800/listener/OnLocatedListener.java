package com.fenlezo.android.tuan800.listener;

import android.location.Location;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.location.MGeocoder;
import com.fenlezo.android.framework.location.MLocationListener;

/**
 * 定位回调: onLocated gets the fix (null when locating failed); for a fix, onGeocoded then gets
 * its address, or null when the geocoder finds none.
 */
public abstract class OnLocatedListener implements MLocationListener {

	@Override
	public void onLocationChanged(Location location) {
		onLocated(location);
		if (location != null) {
			MGeocoder.createInstance(Application.getInstance()).geocode(location, new MGeocoder.OnResultListener() {
				@Override
				public void onResult(MAddress address) {
					onGeocoded(address);
				}
			});
		}
	}

	protected abstract void onLocated(Location location);

	protected abstract void onGeocoded(MAddress address);
}
