/*
 * Holds one discount deal parsed from JSON: ids, title, recommendation text, links, start and end
 * times, prices, flags and image URLs in five sizes. The constructor copies each key into the
 * field of the same or a mapped name. The no-argument constructor leaves everything at defaults
 * for filling by hand.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ZheDeal implements Serializable {

    public String id;
    public String recommender_id;
    public String title;
    public String recommend_reason;
    public String tao_tag_id;
    public String deal_url;
    public String wap_url;
    public String expire_time;
    public String begin_time;
    public int vip;
    public int list_price;
    public int price;
    public int oos;
    public boolean isBaoYou;
    public boolean isBackIntegration;
    public boolean isMemberBuy;
    public boolean isZhuanXiang;
    public String image_url_small;
    public String image_url_big;
    public String image_url_normal;
    public String image_url_hd1;
    public String image_url_hd2;
    public String isHot;
    
    public int today;
    
    @Deprecated
    public int expire_status;

    public ZheDeal() {
    }

    /**
     * Missing numeric keys give 0, missing boolean keys give false and missing string keys give
     * "".
     */
    public ZheDeal(JSONObject dealObj) throws JSONException {
        expire_status = dealObj.optInt("expire_status");
        price = dealObj.optInt("price");
        today = dealObj.optInt("today");
        wap_url = dealObj.optString("wap_url");
        title = dealObj.optString("title");
        expire_time = dealObj.optString("expire_time");
        begin_time = dealObj.optString("begin_time");
        id = dealObj.optString("id");
        tao_tag_id = dealObj.optString("tao_tag_id");
        deal_url = dealObj.optString("deal_url");
        oos = dealObj.optInt("oos");
        recommender_id = dealObj.optString("recommender_id");
        recommend_reason = dealObj.optString("recommend_reason");
        list_price = dealObj.optInt("list_price");
        // Key names differ from field names from here on: "hot_label" fills isHot, and "baoyou",
        // "fanjifen", "huiyuangou" and "zhuanxiang" fill the four boolean flags in that order.
        isHot = dealObj.optString("hot_label");
        vip = dealObj.optInt("vip");
        isBaoYou = dealObj.optBoolean("baoyou");
        isBackIntegration = dealObj.optBoolean("fanjifen");
        isMemberBuy = dealObj.optBoolean("huiyuangou");
        isZhuanXiang = dealObj.optBoolean("zhuanxiang");

        // Without an "image_url" object all five image fields stay null; with one, each missing
        // size becomes "".
        JSONObject imgUrlObj = dealObj.optJSONObject("image_url");
        if(imgUrlObj != null){
            image_url_small = imgUrlObj.optString("small");
            image_url_big = imgUrlObj.optString("big");
            image_url_normal = imgUrlObj.optString("normal");
            image_url_hd1 = imgUrlObj.optString("hd1");
            image_url_hd2 = imgUrlObj.optString("hd2");
        }
    }

}
