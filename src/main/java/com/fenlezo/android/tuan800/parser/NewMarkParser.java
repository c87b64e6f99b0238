/*
 * Supplies the data that decides which "new" badges show on screen. getMarkResIdMap maps each
 * badge key to a view id. getMarkStatusMap finds the "new-mark" entry in the "tips" array, parses
 * its content string as a second JSON object and maps each key to a "status,time" string. Callers
 * can join the two maps on the same keys.
 */
package com.fenlezo.android.tuan800.parser;

import android.text.TextUtils;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMarkParser {

	/**
	 * A new map is built on every call, so callers may change it freely.
	 */
	public static HashMap<String,Integer> getMarkResIdMap(){
		HashMap<String, Integer> markResMap = new HashMap<String, Integer>();
		markResMap.put("p_limit",R.id.img_limit_new);
		markResMap.put("p_today",R.id.img_today_new);
		markResMap.put("p_zhe800",R.id.img_zhe800_new);
		markResMap.put("p_sign",R.id.img_sign_new);
		markResMap.put("p_integral",R.id.img_integral_new);
		markResMap.put("p_sites",R.id.img_deal_site_new);
		return markResMap;
	}
	public static HashMap<String, String> getMarkStatusMap(String jsonData) {
		try {
			LogUtil.d("----------new mark ---jsonData--" + jsonData);
			JSONObject jsonObj = new JSONObject(jsonData);
			// Without "tips" the array is null and length() throws; the catch makes the method
			// return null.
			JSONArray jsonArray = jsonObj.optJSONArray("tips");
			int count = jsonArray.length();
			String iWmarkStr = "";
			for (int i = 0; i < count; i++) {
				JSONObject obj = jsonArray.optJSONObject(i);
				// Only the first "new-mark" entry is used.
				if (obj.optString("key").equals("new-mark")) {
					iWmarkStr = obj.optString("content");
					break;
				}
			}
			if (!TextUtils.isEmpty(iWmarkStr)) {
				HashMap<String, String> markStatusMap = new HashMap<String, String>();
				// "content" holds JSON encoded as a string, so it is parsed a second time here.
				JSONObject markObj = new JSONObject(iWmarkStr);
				Iterator<String> iterator = markObj.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					JSONObject obj = markObj.optJSONObject(key);
					int status = obj.optInt("status");
					String time = obj.optString("time");
					// {"p_sign":{"status":1,"time":"t"}} produces the entry "p_sign" → "1,t"; a
					// missing status gives "0,".
					markStatusMap.put(key, status + "," + time);
				}
				return markStatusMap;
			}

		} catch (Exception e) {
			LogUtil.e(e);
		}

		// Reached when there is no "new-mark" entry, its content is empty, or parsing fails.
		return null;
	}
}
