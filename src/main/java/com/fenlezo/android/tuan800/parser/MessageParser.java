/*
 * Builds Message beans from the "messages" array of a JSON object. Each message body is stripped
 * of HTML-like tags before it is stored. Invalid or null input is caught, and whatever was parsed
 * so far is returned.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.tuan800.beans.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
	public static ArrayList<Message> getMsgList(String s) {
		ArrayList<Message> msgs = new ArrayList<Message>();
		try {
			JSONObject jobj = new JSONObject(s);
			JSONArray arr = jobj.getJSONArray("messages");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject msgObj = arr.getJSONObject(i);
				Message msg = new Message();
				msg.type = msgObj.optInt("message_type");
				msg.title = msgObj.optString("title");
				msg.sender = msgObj.optString("send_person");
				msg.unRead = msgObj.optBoolean("unread");
				msg.id = msgObj.optString("id");
				msg.sendTime=msgObj.optString("send_time");
				// The placeholder text is used only when "content" is absent.
				String str = msgObj.optString("content", "暂无内容");
				// The non-greedy pattern removes each tag separately, so "<b>Hi</b> all" becomes
				// "Hi all". A lone "<" with no closing ">" is kept.
				str = str.replaceAll("<.*?>", "");
				msg.content = str;
				msgs.add(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msgs;
	}

}
