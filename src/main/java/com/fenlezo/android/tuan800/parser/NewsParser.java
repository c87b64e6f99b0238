/*
 * Converts the "objects" array of a news JSON response into News beans, returning whatever was
 * parsed before any JSON error.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.News;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParser {
	public static ArrayList<News> getNewList(String json) {
		ArrayList<News> list = new ArrayList<News>();
		try {
			JSONObject object = new JSONObject(json);
			JSONArray jsonArray = object.getJSONArray("objects");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				News news = new News();
				news.setId(obj.optString("id"));
				news.setType(obj.optInt("mtype"));
				news.setStatus(obj.optInt("status"));
				news.setText(obj.optString("text"));
				news.setTitle(obj.optString("title"));
				// The user id is read as a long; a missing one becomes 0.
				news.setUser_id(obj.optLong("userid"));
				news.setCreate_time(obj.optString("createtime"));
				list.add(news);
			}

		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return list;
	}
}
