/*
 * Builds the JSON header that goes with analytics uploads. It takes app fields from Config and
 * Application, device fields from Build and DeviceInfo, and five values a subclass supplies.
 * getLogHeader calls the abstract getters on every call, so the header holds their values at the
 * time of the upload.
 */
package com.fenlezo.android.framework.analytics;

import android.content.Context;
import android.os.Build;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.base.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上传的头信息：应用与设备信息，加上子类提供的位置、用户、城市和手机号。
 */
public abstract class AbstractAnalyticsInfo {
	protected Context mContext;

	protected AbstractAnalyticsInfo(Context context) {
		mContext = context;
	}

	/**
	 * Needs Application.onCreate to have run, or getInstance() is null here. If a subclass getter
	 * returns null, put removes that key, so the field is missing from the header rather than sent
	 * as null.
	 */
	public String getLogHeader() {
		JSONObject header = new JSONObject();
		try {
			header.put("product", Config.PRODUCT_TAG);
			header.put("channel", Config.PARTNER_ID);
			header.put("version", Application.getInstance().getVersionName());
			header.put("platform", "android");
			header.put("os", Build.VERSION.RELEASE);
			header.put("model", Build.MODEL);
			header.put("device_id", DeviceInfo.getDeviceId());
			header.put("longitude", getLongitude());
			header.put("latitude", getLatitude());
			header.put("user_id", getUserId());
			header.put("city_id", getCityId());
			header.put("phone", getPhoneNum());
		} catch (JSONException e) {
			// put 只对非法数字抛出，这里都是字符串
		}
		return header.toString();
	}

	protected abstract String getLongitude();

	protected abstract String getLatitude();

	protected abstract String getUserId();

	protected abstract String getCityId();

	protected abstract String getPhoneNum();
}
