/*
 * Parses the flash-sale tab list from the "objects" array of a JSON object into LimitBuyTab beans.
 * For each tab, the ids in its "category" array are joined into one comma-separated string. Empty
 * input and JSON errors both return null, never an empty list.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.LimitBuyTab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时抢购分类解析
 */
public class LimitBuyTabParser {
	public static List<LimitBuyTab> getLimitBuyTab(String json) {
		List<LimitBuyTab> limitBuyTabs = new ArrayList<LimitBuyTab>();
		try {
			// Returning null here means the caller cannot tell empty input from a parse error,
			// because the catch below also yields null.
			if (StringUtil.isEmpty(json)) {
				return null;
			} else {
				JSONArray jsonArray = new JSONObject(json)
						.getJSONArray("objects");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					LimitBuyTab limitBuyTab = new LimitBuyTab();
					limitBuyTab.setUrl(obj.optString("url"));
					limitBuyTab.setNewUrl(obj.optString("url_v6"));
					limitBuyTab.setName(obj.optString("name"));
					limitBuyTab.setAttribute(obj.optString("attribute"));
					JSONArray categoryJsonArray = obj.optJSONArray("category");
					// getCategoryID can throw when a category element is not an object; that
					// abandons the whole list and the method returns null.
					limitBuyTab.setCategory((getCategoryID(categoryJsonArray)));
					limitBuyTabs.add(limitBuyTab);
				}
				return limitBuyTabs;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Joins non-empty "categoryid" values, each followed by a comma, then strips the final comma.
	 * For [{"categoryid":"3"},{"categoryid":""},{"categoryid":"7"}] it builds "3,7," and returns
	 * "3,7".
	 */
	private static String getCategoryID(JSONArray jsonArray)
			throws JSONException {

		String category = "";

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				category += StringUtil.isEmpty(jsonObject
						.optString("categoryid")) ? "" : jsonObject
						.optString("categoryid") + ",";
			}
			// The emptiness check keeps substring from running on "" when no element had an id.
			category = StringUtil.isEmpty(category) ? "" : category.substring(
					0, category.length() - 1);
		}

		// Both a null array and an array with no ids give "".
		return category;
	}
}
