/*
 * Parses one page of comments into a BeanWraper holding the total count, a has-next flag and the
 * comment list.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Comment;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {
    /**
     * Null only for empty input. count and hasNext are set before the array is read, so when the
     * array or any comment fails, the wrapper keeps them but currentBeans is never assigned here;
     * a comment without a "user" object is such a failure because getJSONObject throws.
     */
    public static BeanWraper<Comment> getCommentList(String json) {
        BeanWraper<Comment> wraper = null;
        ArrayList<Comment> beans = null;
        if (!StringUtil.isEmpty(json)) {
            wraper = new BeanWraper<Comment>();
            beans = new ArrayList<Comment>();
            try {
                JSONObject obj = new JSONObject(json);
                wraper.count = obj.optInt("total");
                wraper.hasNext = obj.optBoolean("hasNext");
                JSONArray commentsArray = obj.getJSONArray("comments");
                for (int i = 0; i < commentsArray.length(); i++) {
                    JSONObject _obj = commentsArray.getJSONObject(i);
                    Comment c = new Comment();
                    c.content = _obj.optString("content");
                    c.pubTime = _obj.optString("time");
                    c.id = _obj.optInt("id");
                    c.username = _obj.getJSONObject("user").optString("name");
                    beans.add(c);
                }
                wraper.currentBeans = beans;
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return wraper;
    }
}
