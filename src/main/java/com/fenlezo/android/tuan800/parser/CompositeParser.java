/*
 * Parses the home-page composite reply into a Composite: parseData keeps the raw string, reads two
 * flags, and calls one helper per optional section for search words, tips, banners, hot topics and
 * tops. The helpers are static and hold no state; parseHotTopicItem is shared with AlmanacParser.
 * Because the helpers throw JSONException instead of catching it, one bad element in any section
 * makes parseData return null for the whole reply.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Advertisement;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.beans.HotBrand;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beans.HotTops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositeParser {


    /**
     * Null for empty input or any parse error; an absent section key leaves its Composite field
     * unset rather than empty.
     */
    public static Composite parseData(String s) {

        if (StringUtil.isEmpty(s)) {
            return null;
        } else {
            Composite composite;

            try {
                JSONObject obj = new JSONObject(s);
                composite = new Composite();
                composite.compositeString = s;
                // recommend defaults to false and the order rule to an empty string.
                composite.recommend = obj.optBoolean("recommend", false);
                composite.searchOrderRule = obj.optString("search_order_rule");
                // Sections must be arrays: getJSONArray throws on any other type and voids the
                // whole result.
                if (obj.has("search")) {
                    composite.searchArray = toStringArray(obj.getJSONArray("search"));
                }
                if (obj.has("tips")) {
                    // Only tips uses optJSONArray, so a non-array value gives null here and
                    // parseTips returns an empty map instead of failing.
                    composite.tips = parseTips(obj.optJSONArray("tips"));
                }
                if (obj.has("banner")) {
                    composite.advertisementList = parseAdvertisement(obj.getJSONArray("banner"));
                }
                if (obj.has("hottopic")) {
                    composite.hotTopicList = parseHotTopic(obj.getJSONArray("hottopic"));
                }
                if (obj.has("top")) {
                    composite.hotTopsList = parseHotTops(obj.getJSONArray("top"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return composite;
        }
    }

    /**
     * Maps "categoryid" to the id (0 when missing), "normal_img" to the image, "title" to the name
     * and "order_condition" to the order string.
     */
    private static List<HotTops> parseHotTops(JSONArray jsonArray) throws JSONException {
        List<HotTops> hotTopsList;
        if (jsonArray == null) {
            return null;
        } else {
            hotTopsList = new ArrayList<HotTops>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mjson = jsonArray.getJSONObject(i);
                HotTops hotTops = new HotTops();
                hotTops.setTopsId(mjson.optInt("categoryid"));
                hotTops.setTopsImg(mjson.optString("normal_img"));
                hotTops.setTopsName(mjson.optString("title"));
                hotTops.setOrder(mjson.optString("order_condition"));
                hotTopsList.add(hotTops);
            }
        }
        return hotTopsList;
    }

    /**
     * Null array gives null; otherwise an array of the same length whose slots hold each value as
     * text, with an empty string where optString finds nothing.
     */
    public static String[] toStringArray(JSONArray jsonArray) {
        String[] arrayStr;
        if (jsonArray == null) {
            return null;
        } else {
            arrayStr = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayStr[i] = jsonArray.optString(i, "");
            }
        }
        return arrayStr;
    }

    /**
     * "small_detail_image" becomes imgUrl and "small_list_image" becomes smallImgUrl; data, title,
     * type and id default to empty strings and timeout to 0.
     */
    private static List<Advertisement> parseAdvertisement(JSONArray jsonArray) throws JSONException {
        List<Advertisement> addsList;
        if (jsonArray == null) {
            return null;
        } else {
            addsList = new ArrayList<Advertisement>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mjson = jsonArray.getJSONObject(i);
                Advertisement advertisement = new Advertisement();
                advertisement.setData(mjson.optString("data", ""));
                advertisement.setTimeOut(mjson.optInt("timeout"));
                advertisement.setImgUrl(mjson.optString("small_detail_image", ""));
                advertisement.setSmallImgUrl(mjson.optString("small_list_image", ""));
                advertisement.setTitle(mjson.optString("title"));
                advertisement.setType(mjson.optString("type", ""));
                advertisement.setId(mjson.optString("id"));
                if (mjson.has("items")) {
                    advertisement.setTopicItems(parseHotTopicItem(mjson.getJSONArray("items")));
                }
                addsList.add(advertisement);
            }
        }
        return addsList;
    }

    /**
     * Unlike banners, "small_list_image" goes to imgUrl here and "small_detail_image" to
     * itemImgUrl.
     */
    private static List<HotTopic> parseHotTopic(JSONArray jsonArray) throws JSONException {
        List<HotTopic> topicList;
        if (jsonArray == null) {
            return null;
        } else {
            topicList = new ArrayList<HotTopic>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mjson = jsonArray.getJSONObject(i);
                HotTopic hotTopic = new HotTopic();
                hotTopic.setId(mjson.optString("id"));
                hotTopic.setData(mjson.optString("data"));
                hotTopic.setImgUrl(mjson.optString("small_list_image"));
                hotTopic.setItemImgUrl(mjson.optString("small_detail_image"));
                hotTopic.setType(mjson.optString("type"));
                hotTopic.setTitle(mjson.optString("title"));
                if (mjson.has("items")) {
                    hotTopic.setItems(parseHotTopicItem(mjson.getJSONArray("items")));
                }
                topicList.add(hotTopic);
            }
        }
        return topicList;
    }

    /**
     * Each item's "title" becomes itemTitle, while "message1" and "message2" fill title and
     * content; image and deal keys map onto the numbered fields, and missing keys give empty
     * strings.
     */
    public static List<HotTopic.HotTopicItem> parseHotTopicItem(JSONArray jsonArray) throws JSONException {
        List<HotTopic.HotTopicItem> itemList;
        if (jsonArray == null) {
            return null;
        } else {
            itemList = new ArrayList<HotTopic.HotTopicItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mjson = jsonArray.getJSONObject(i);
                HotTopic.HotTopicItem hotTopicItem = new HotTopic.HotTopicItem();
                hotTopicItem.rule = mjson.optString("rule");
                hotTopicItem.type = mjson.optString("type");
                hotTopicItem.itemTitle = mjson.optString("title");
                hotTopicItem.title = mjson.optString("message1");
                hotTopicItem.content = mjson.optString("message2");
                hotTopicItem.pic1 = mjson.optString("androidimage1");
                hotTopicItem.pic2 = mjson.optString("androidimage2");
                hotTopicItem.dealId1 = mjson.optString("deal1");
                hotTopicItem.dealId2 = mjson.optString("deal2");
                itemList.add(hotTopicItem);
            }
        }
        return itemList;
    }

    private static List<HotBrand> parseHotBrand(JSONArray jsonArray) throws JSONException {
        List<HotBrand> brandList;
        if (jsonArray == null) {
            return null;
        } else {
            brandList = new ArrayList<HotBrand>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mjson = jsonArray.getJSONObject(i);
                HotBrand hotBrand = new HotBrand();
                // Missing keys give brandId -1 and an empty name and image.
                hotBrand.brandId = mjson.optInt("brandid", -1);
                hotBrand.brandName = mjson.optString("name", "");
                hotBrand.brandImg = mjson.optString("img", "");
                brandList.add(hotBrand);
            }
        }
        return brandList;
    }

    /**
     * Builds a key-to-content map; a null array gives an empty map, and a repeated key keeps the
     * content of its last occurrence.
     */
    public static Map<String, String> parseTips(JSONArray jo) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject obj = null;
        for (int i = 0; jo != null && i < jo.length(); i++) {
            obj = jo.getJSONObject(i);
            map.put(obj.optString("key"), obj.optString("content"));
        }
        return map;
    }

    /**
     * Same as parseTips, but each "key" maps to its "name".
     */
    public static Map<String, String> parsePayments(JSONArray jo) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject obj = null;
        for (int i = 0; jo != null && i < jo.length(); i++) {
            obj = jo.getJSONObject(i);
            map.put(obj.optString("key"), obj.optString("name"));
        }
        return map;
    }

}
