/*
 * Turns a push-notification JSON response into PushMessage beans. parserPushMessage walks the
 * "topics" array and copies each entry's string fields. For entries of type "topic" or "six", it
 * hands the entry's "data" array to parserPushTopicItem, which builds HotTopic items. Both methods
 * catch their own exceptions, so callers receive whatever was parsed before a failure rather than
 * an exception.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beans.PushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushParser {
	
	public static List<PushMessage> parserPushMessage(String data){
		// Only null or empty input yields null; malformed JSON or a missing "topics" key is caught
		// below and yields an empty list.
		if (StringUtil.isEmpty(data)) {
			return null;
		} else {
			List<PushMessage> al = new ArrayList<PushMessage>();
			try {
				JSONObject rootObj = new JSONObject(data);
				JSONArray jsonArray = rootObj.getJSONArray("topics");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					PushMessage pm = new PushMessage();
					pm.setData(jsonObj.optString("data",""));
					pm.setId(jsonObj.optString("id"));
					pm.setType(jsonObj.optString("type",""));
					pm.setTitle(jsonObj.optString("title",""));
					pm.setMessage(jsonObj.optString("message",""));
					pm.setImgUrl(jsonObj.optString("imgurl"));
					pm.setDateTime(jsonObj.optString("datetime"));
					String type = jsonObj.optString("type");
					// "topic" must match exactly, while "six" matches in any letter case.
					if("topic".equals(type)||"six".equalsIgnoreCase(type)){
						if (jsonObj.has("data")) {
							// getJSONArray throws if "data" is present but not an array, which
							// ends the outer loop; messages added before that entry are still
							// returned.
							JSONArray array = jsonObj.getJSONArray("data");
							pm.setTopicItems(parserPushTopicItem(array));
						}
					}
					al.add(pm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return al;
		}
		
	}
	
	/**
	 * Never returns null: a null array gives an empty list, and a non-object element stops the
	 * loop, keeping the items before it.
	 */
	public static List<HotTopic.HotTopicItem> parserPushTopicItem(JSONArray jsonArray){
		List<HotTopic.HotTopicItem> td = new ArrayList<HotTopic.HotTopicItem>();
		if(jsonArray !=null){
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					HotTopic.HotTopicItem topic = new HotTopic.HotTopicItem();
					topic.rule = jsonObj.optString("rule");
					topic.type = jsonObj.optString("type");
					// The fields are renamed on the way in: "message1" becomes title, "message2"
					// becomes content and "title" becomes itemTitle.
					topic.title = jsonObj.optString("message1");
					topic.content = jsonObj.optString("message2");
					topic.dealId1 = jsonObj.optString("deal1");
					topic.dealId2 = jsonObj.optString("deal2");
					topic.pic1 = jsonObj.optString("androidimage1");
					topic.pic2 = jsonObj.optString("androidimage2");
					topic.itemTitle = jsonObj.optString("title");
					td.add(topic);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return td;
	}

}
