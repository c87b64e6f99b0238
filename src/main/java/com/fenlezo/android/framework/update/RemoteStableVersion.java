/*
 * Reads the "soft" object of an update check response into plain public fields.
 */
package com.fenlezo.android.framework.update;

import org.json.JSONObject;

/**
 * 服务器上的稳定版本（检查更新的 JSON 里的 "soft" 对象）。
 */
public class RemoteStableVersion {

	public static class Partner {
		public int versionCode;
		public String versionName;
		public String description;
		public String downloadUrl;
		/** 是否强制更新（低于 remoteMinVersionCode 的版本） */
		public boolean mustUpdate;
		public int remoteMinVersionCode;
		/** 是否同时提供折800客户端下载 */
		public boolean isBindDownload;

		/**
		 * Uses the opt getters, so a missing or unconvertible key leaves 0, an empty string or
		 * false instead of throwing.
		 */
		public Partner(JSONObject soft) {
			versionCode = soft.optInt("version_code");
			versionName = soft.optString("version_name");
			description = soft.optString("description");
			downloadUrl = soft.optString("download_url");
			mustUpdate = soft.optBoolean("must_update");
			remoteMinVersionCode = soft.optInt("min_version_code");
			isBindDownload = soft.optBoolean("bind_download");
		}
	}
}
