package com.fenlezo.android.framework.location;

import android.content.Context;

/**
 * Creates the location source of a type.
 */
public class MLocateFactory {

	public enum LocateType {
		amap_location, baidu_location
	}

	/**
	 * @return the source, or null for a type the program has no source for (baidu_location)
	 */
	public static MLocate create(Context context, LocateType type) {
		if (type == LocateType.amap_location) {
			return new AMapLocate(context);
		}
		return null;
	}
}
