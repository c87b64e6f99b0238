/*
 * Parses promotional actions from "objects". Each action may carry a nested "bannertopic" with its
 * own list of sub-items. getHotActionWraper does the work, and parserObject takes the first action
 * from its result. Topic parsing catches its own JSON errors, so a bad topic does not stop the
 * list of actions.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.HotAction;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActionParser {

    /**
     * Never returns null, and empty text gives a fresh wrapper. A JSONException, such as a missing
     * "objects" array or a non-object item, is logged and leaves currentBeans unassigned.
     */
    public static BeanWraper<HotAction> getHotActionWraper(String json) {
        BeanWraper<HotAction> wraper = new BeanWraper<HotAction>();
        if (StringUtil.isEmpty(json)) {
            return wraper;
        }
        try {
            List<HotAction> haList = new ArrayList<HotAction>();
            JSONObject obj = new JSONObject(json);
            if (obj.has("meta")) {
                // getJSONObject throws if "meta" is present but not an object, and that drops all
                // the actions.
                JSONObject metta = obj.getJSONObject("meta");
                wraper.hasNext = !StringUtils.isEmpty(metta.optString("next"));
            }
            JSONArray jsonArray = obj.getJSONArray("objects");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                // From here obj is reused for the current item, since the outer object is no
                // longer read.
                obj = jsonArray.getJSONObject(i);
                HotAction ha = new HotAction();
                // The numeric id is stored as a string, so a missing id becomes "0".
                ha.setId(obj.optInt("id") + "");
                ha.setStatus(obj.optInt("status"));
                ha.setTitle(obj.optString("title"));
                ha.setShotTag(obj.optString("shottag"));
                ha.setTagValue(obj.optString("tag_value"));
                ha.setCreateTime(obj.optString("createtime"));
                ha.setUpdatedTime(obj.optString("updatedtime"));
                ha.setImageUrl(obj.optString("bigandroidimage"));
                ha.setEffectiveTime(obj.optString("effectivetime"));
                ha.setExpirationTime(obj.optString("expirationtime"));
                if (obj.has("bannertopic")) {
                    // parseHotTopic receives the whole item and reads "bannertopic" from it
                    // itself.
                    ha.setTopic(parseHotTopic(obj));
                }
                haList.add(ha);
            }
            wraper.currentBeans = haList;

        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return wraper;
    }

    /**
     * Returns the first action, or null when the list was not assigned or is empty.
     */
    public static HotAction parserObject(String json) {
        BeanWraper<HotAction> wraper = getHotActionWraper(json);
        return wraper.currentBeans == null
            || CommonUtils.isEmpty(wraper.currentBeans) ? null
            : wraper.currentBeans.get(0);
    }

    /**
     * Returns null if "bannertopic" is not an object. If "topicsubitem" is not an array, or holds
     * a non-object, the exception is caught here. The topic is then returned with its basic fields
     * set and no items.
     */
    private static HotTopic parseHotTopic(JSONObject obj) {
        HotTopic topic = null;
        try {
            JSONObject t = obj.getJSONObject("bannertopic");
            if (t != null) {
                topic = new HotTopic();
                topic.setId(t.optString("id"));
                topic.setData(t.optString("data"));
                topic.setImgUrl(t.optString("smalllistimage"));
                topic.setItemImgUrl(t.optString("smalldetailimage"));
                topic.setType(t.optString("itype"));
                topic.setTitle(t.optString("title"));

                if (t.has("topicsubitem")) {
                    JSONArray array = t.getJSONArray("topicsubitem");
                    topic.setItems(parseHotTopicItem(array));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return topic;
    }

    /**
     * A null array gives null. message1 and message2 are mapped to title and content, and the two
     * deal ids are kept as strings.
     */
    private static List<HotTopic.HotTopicItem> parseHotTopicItem(JSONArray array)
        throws JSONException {
        if (array == null) {
            return null;
        }

        List<HotTopic.HotTopicItem> items = new ArrayList<HotTopic.HotTopicItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            HotTopic.HotTopicItem item = new HotTopic.HotTopicItem();
            item.rule = obj.optString("rule");
            item.type = obj.optString("stype");
            item.title = obj.optString("message1");
            item.content = obj.optString("message2");
            item.pic1 = obj.optString("androidimage1");
            item.pic2 = obj.optString("androidimage2");
            item.dealId1 = obj.optString("deal1");
            item.dealId2 = obj.optString("deal2");
            items.add(item);
        }
        return items;
    }
}
