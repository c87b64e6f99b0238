package com.fenlezo.android.framework.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.location.MLocateFactory.LocateType;

/**
 * 定位: one request for a fix through the "location" producer. The listener gets the first fix (its
 * position), or null when none came, on the main thread.
 */
public class MLocationService {

	private Context mContext;
	private LocateType[] mLocateTypes = { LocateType.amap_location };
	private MLocationListener mListener;

	private MLocationService(Context context) {
		mContext = context;
	}

	public static MLocationService create(Context context) {
		return new MLocationService(context);
	}

	/** The sources to try, in that order (amap_location alone unless set). */
	public MLocationService setLocateTypes(LocateType... types) {
		mLocateTypes = types;
		return this;
	}

	public MLocationService setMLocationListener(MLocationListener listener) {
		mListener = listener;
		return this;
	}

	public void submit() {
		// Kept for 0 ms, so that every request locates anew instead of reusing an earlier fix.
		DataRequest.create("location").setParams((Object[]) mLocateTypes).setContext(mContext)
				.setHandler(new Handler(Looper.getMainLooper())).setKeepInMemoryTime(0)
				.setConsumer(new IConsumer<String>() {
					@Override
					public void onDataResponse(String latLng) {
						Location location = null;
						if (latLng != null) {
							String[] parts = latLng.split(",");
							location = new Location("lbs");
							location.setLatitude(Double.parseDouble(parts[0]));
							location.setLongitude(Double.parseDouble(parts[1]));
						}
						mListener.onLocationChanged(location);
					}

					@Override
					public void onDataError(String message, Throwable t) {
						mListener.onLocationChanged(null);
					}
				}).submit();
	}
}
