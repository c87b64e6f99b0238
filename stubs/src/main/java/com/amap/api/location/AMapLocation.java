package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Stand-in for the AMap location SDK's fix: the position the device reported, with its extras.
 * The stand-in knows no city of its own; getCity() gives the "city" extra when the fix carries one.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
		if (getExtras() == null) {
			setExtras(new Bundle());
		}
	}

	public String getCity() {
		return getExtras().getString("city");
	}
}
