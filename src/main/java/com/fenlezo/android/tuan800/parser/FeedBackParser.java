/*
 * Turns a top-level JSON array of feedback items into FeedBack beans.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.FeedBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackParser {

    /**
     * Returns null for empty text, for text that is not an array and for any failing element. A
     * single bad item therefore discards the whole list.
     */
    public static List<FeedBack> parserFeedBack(String json) {
        List<FeedBack> value = null;
        if (!StringUtil.isEmpty(json)) {
            JSONArray obj = null;
            try {
                obj = new JSONArray(json);
                value = parserDeal(obj);
            } catch (Exception e) {
                LogUtil.e(e);
            }

        }

        return value;
    }
    
    /**
     * The array must not be null. An element that is not an object throws JSONException to the
     * caller. Missing fields become an empty string, or 0 for id.
     */
    public static List<FeedBack> parserDeal(JSONArray feeArray) throws JSONException {
        int i;
        List<FeedBack> values = new ArrayList<FeedBack>();
        
        for(i = 0; i< feeArray.length(); i++) {
            JSONObject item = feeArray.getJSONObject(i);
            FeedBack fb = new FeedBack();
            
            fb.setMsg(item.optString("msg"));
            fb.setContent(item.optString("content"));
            fb.setId(item.optInt("id"));
            fb.setCreateTime(item.optString("createtime"));
            values.add(fb);
        }
        return values;
    }
}
