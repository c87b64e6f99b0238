/*
 * Flattens a JSON array of keyword objects into "word@count" strings, returning an empty list on
 * empty or invalid input.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordSearchParser {
	public static ArrayList<String> getKeywordSearch(String json) {
		ArrayList<String> strings = new ArrayList<String>();
		if (!StringUtil.isEmpty(json)) {
			try {
				JSONArray jsonObject = new JSONArray(json);
				if(jsonObject.length()!=0){
					for(int i=0;i<jsonObject.length();i++){
						JSONObject object=jsonObject.getJSONObject(i);
						// A missing count defaults to 1, so {"word":"tea"} yields "tea@1" and
						// {"word":"tea","count":5} yields "tea@5".
						strings.add(object.optString("word")+"@"+object.optInt("count",1));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return strings;

	}
}
