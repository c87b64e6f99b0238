/*
 * Turns a JSON reply whose "words" array lists keyword entries into AlmanacBean objects. Each bean
 * carries an Advertisement built with the same field mapping that CompositeParser uses for
 * banners, and any "items" array is handed to CompositeParser.parseHotTopicItem. parseData owns
 * all error handling, so a failure inside parseAlmanacBean propagates up and makes the whole
 * result null rather than a partial list.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Advertisement;
import com.fenlezo.android.tuan800.beans.AlmanacBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlmanacParser {

    /**
     * Returns null for empty input, for a reply without a "words" array, or when any entry fails
     * to parse; otherwise one bean per array element, in array order.
     */
    public static List<AlmanacBean> parseData(String s) {
        List beans = null;
        if (!StringUtil.isEmpty(s)) {

            try {
                JSONObject obj = new JSONObject(s);
                JSONArray ar = obj.getJSONArray("words");
                beans = parseAlmanacBean(ar);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return beans;
    }

    private static List<AlmanacBean> parseAlmanacBean(JSONArray jsonArray) throws JSONException {
        List<AlmanacBean> adlist;
        if (jsonArray == null) {
            return null;
        } else {
            adlist = new ArrayList<AlmanacBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mjson = jsonArray.getJSONObject(i);
                AlmanacBean almanacBean = new AlmanacBean();
                // "keywords" is read with getString, so an entry lacking it throws and discards
                // the whole list, while the advertisement fields below fall back to empty strings
                // or 0.
                almanacBean.setKeywords(mjson.getString("keywords"));
                Advertisement advertisement = new Advertisement();
                advertisement.setData(mjson.optString("data", ""));
                advertisement.setTimeOut(mjson.optInt("timeout"));
                advertisement.setImgUrl(mjson.optString("small_detail_image", ""));
                advertisement.setSmallImgUrl(mjson.optString("small_list_image", ""));
                advertisement.setTitle(mjson.optString("title"));
                advertisement.setType(mjson.optString("type", ""));
                advertisement.setId(mjson.optString("id"));
                // Without "items" the advertisement's topic items are left unset.
                if (mjson.has("items")) {
                    advertisement.setTopicItems(CompositeParser.parseHotTopicItem(mjson.getJSONArray("items")));
                }
                almanacBean.setAdvertisement(advertisement);
                adlist.add(almanacBean);
            }
        }
        return adlist;
    }
}
