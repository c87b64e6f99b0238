/*
 * Holds the active API address set and builds request URLs. getUrl appends URL-encoded query
 * parameters to a base address, and getParams adds the common client parameters to a caller's map.
 */
package com.fenlezo.android.tuan800.config;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.base.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 当前使用的接口地址，以及请求地址的拼接。
 */
public class NetworkConfig {
	/**
	 * Created lazily inside the synchronized getter, so concurrent first calls produce one
	 * instance.
	 */
	private static BaseNetConfig mNetConfig;

	/**
	 * 仓库里只有 TestNetConfig 这一套地址。
	 */
	public static synchronized BaseNetConfig getNetConfig() {
		if (mNetConfig == null) {
			mNetConfig = new TestNetConfig();
		}
		return mNetConfig;
	}

	/**
	 * baseUrl 后接 URL 编码的参数；baseUrl 以 "?" 或 "&" 结尾时直接接上，含 "?" 时用 "&" 连接，否则先加 "?"。
	 */
	public static String getUrl(String baseUrl, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(baseUrl);
		if (params != null && !params.isEmpty()) {
			if (baseUrl.indexOf('?') < 0) {
				sb.append('?');
			} else if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
				sb.append('&');
			}
			boolean first = true;
			// Parameters follow the map's iteration order, which for a HashMap has no fixed
			// ordering.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (!first) {
					sb.append('&');
				}
				first = false;
				sb.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			}
		}
		return sb.toString();
	}

	/**
	 * 加上公共参数：产品、平台、渠道、版本、设备号和时间（秒）。
	 */
	public static HashMap<String, String> getParams(HashMap<String, String> params) {
		params.put("product", Config.CLIENT_TAG);
		params.put("platform", "android");
		params.put("trackid", Config.PARTNER_ID);
		params.put("version", Application.getInstance().getVersionName());
		params.put("deviceId", DeviceInfo.getDeviceId());
		// Divides by 1000, so the timestamp is in whole seconds rather than milliseconds.
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return params;
	}

	private static String encode(String value) {
		try {
			// A null key or value is sent as an empty string. For example, {k: null} becomes "k=".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so reaching this branch points to a broken
			// runtime rather than to bad input.
			throw new IllegalStateException(e);
		}
	}
}
