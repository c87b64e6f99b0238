package com.fenlezo.android.framework.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 逆地理编码: turns a position into an MAddress through the geocoding service, the same one
 * SpotSettingMapActivity asks for a city's centre, in its reverse form:
 * GET GEOCODE_URL + "latlng=<lat>,<lng>&sensor=true", answered with
 * {"status":"OK","results":[{"formatted_address":..,"address_components":[{"long_name":..,
 * "types":["locality",..]},..]},..]}. The first result gives formattedAddress, its "locality"
 * component the city.
 */
public class MGeocoder {

	public static final String GEOCODE_URL = "http://maps.google.com/maps/api/geocode/json?";

	private Context mContext;

	public interface OnResultListener {
		void onResult(MAddress address);
	}

	private MGeocoder(Context context) {
		mContext = context;
	}

	public static MGeocoder createInstance(Context context) {
		return new MGeocoder(context);
	}

	/**
	 * Geocodes through the "location.address" producer; the listener gets the address, or null
	 * when none was found, on the main thread.
	 */
	public void geocode(Location location, final OnResultListener listener) {
		DataRequest.create("location.address").setParams(location.getLatitude(), location.getLongitude())
				.setContext(mContext).setHandler(new Handler(Looper.getMainLooper()))
				.setConsumer(new IConsumer<String>() {
					@Override
					public void onDataResponse(String json) {
						listener.onResult(parse(json));
					}

					@Override
					public void onDataError(String message, Throwable t) {
						listener.onResult(null);
					}
				}).submit();
	}

	/**
	 * Blocks for the answer; call it off the main thread.
	 * 
	 * @return the address, or null when the service fails or knows none
	 */
	public MAddress geocodeSyn(Location location) {
		try {
			return parse(ServiceManager.getNetworkService().getSync(
					getUrl(location.getLatitude(), location.getLongitude())));
		} catch (Exception e) {
			LogUtil.d("geocode failed: " + e);
			return null;
		}
	}

	public static String getUrl(double latitude, double longitude) {
		return GEOCODE_URL + "latlng=" + latitude + "," + longitude + "&sensor=true";
	}

	/**
	 * @return the address in the service's answer, or null when it holds none
	 */
	private static MAddress parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (!"OK".equalsIgnoreCase(obj.optString("status"))) {
				return null;
			}
			JSONObject result = obj.getJSONArray("results").getJSONObject(0);
			MAddress address = new MAddress();
			address.formattedAddress = result.optString("formatted_address");
			JSONArray components = result.optJSONArray("address_components");
			for (int i = 0; components != null && i < components.length(); i++) {
				JSONObject component = components.getJSONObject(i);
				if (String.valueOf(component.optJSONArray("types")).contains("\"locality\"")) {
					address.locality = component.optString("long_name");
				}
			}
			return address;
		} catch (Exception e) {
			LogUtil.d("geocode answer unread: " + e);
			return null;
		}
	}
}
