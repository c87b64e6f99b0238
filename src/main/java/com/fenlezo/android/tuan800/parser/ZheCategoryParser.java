/*
 * Parses the "objects" array of a category response into ZheCategory beans, copying name, tag id,
 * URL name and description for each entry.
 */
package com.fenlezo.android.tuan800.parser;

import android.text.TextUtils;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.ZheCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZheCategoryParser {
	/**
	 * Empty input returns null; a missing "objects" key or a non-object element is caught,
	 * returning the categories built before the failure.
	 */
	public static List<ZheCategory> getZheCategoryList(String data) {
		List<ZheCategory> mList = null;
		if (TextUtils.isEmpty(data)) {
			return null;
		} else {
			mList = new ArrayList<ZheCategory>();
			try {
				ZheCategory mZheCategory = null;
				if (StringUtil.isEmpty(data)) {
					mList = null;
				} else {
					JSONObject rootObj = new JSONObject(data);
					JSONArray jDataArray = rootObj.getJSONArray("objects");
					for (int i = 0; i < jDataArray.length(); i++) {
						JSONObject jGroupDeal = jDataArray.getJSONObject(i);
						mZheCategory = new ZheCategory();
						mZheCategory.setName(jGroupDeal.optString("name"));
						// The tag id is read as a string, so a numeric value such as 7 is stored
						// as "7".
						mZheCategory.setTagId(jGroupDeal.optString("tagid"));
						mZheCategory.setUrlName(jGroupDeal.optString("urlname"));
						mZheCategory.setDescription(jGroupDeal.optString("description"));
						mList.add(mZheCategory);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mList;
	}
}
