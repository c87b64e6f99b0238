/*
 * Starts a location request through MLocationService with the application context, configured with
 * the AMap and Baidu locate types, delivering results to the given listener.
 */
package com.fenlezo.android.tuan800.task;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.location.MLocateFactory;
import com.fenlezo.android.framework.location.MLocationService;
import com.fenlezo.android.tuan800.listener.OnLocatedListener;

public class LocatedTask {
	
	public static void locating(OnLocatedListener listener) {
		MLocationService.create(Application.getInstance())
				.setLocateTypes(MLocateFactory.LocateType.amap_location, MLocateFactory.LocateType.baidu_location).setMLocationListener(listener)
				.submit();
	}
	
}
