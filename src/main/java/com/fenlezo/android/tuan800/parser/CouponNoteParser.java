/*
 * Parses the user's coupon list: parser maps each entry of the "coupons" array onto a
 * UserCouponNote, and getCouponWraper wraps that list, returning null instead of an empty wrapper.
 * Keys here are camelCase, unlike the snake_case keys CouponParser reads.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.UserCouponNote;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponNoteParser {

    /**
     * Returns null when CommonUtils.isEmpty reports the parsed list empty; otherwise a wrapper
     * with only currentBeans filled.
     */
    public static BeanWraper<UserCouponNote> getCouponWraper(String json) {
        BeanWraper<UserCouponNote> wraper;
        List<UserCouponNote> beans = parser(json);
        if (CommonUtils.isEmpty(beans)) {
            wraper = null;
        } else {
            wraper = new BeanWraper<UserCouponNote>();
            wraper.currentBeans = beans;
        }
        return wraper;
    }

    /**
     * Null for empty input; otherwise a list that is empty when the JSON is malformed or lacks
     * "coupons", and partial when a later entry is not an object, so a failure at index 3 keeps
     * entries 0 to 2. Every field is optional: strings default to empty and ints to 0.
     */
    public static List<UserCouponNote> parser(String json) {
        List<UserCouponNote> couponNotes = null;
        if (!StringUtil.isEmpty(json)) {
            JSONObject obj = null;
            couponNotes = new ArrayList<UserCouponNote>();
            try {
                obj = new JSONObject(json);
                JSONArray ar = obj.getJSONArray("coupons");
                UserCouponNote couponNote = null;
                int len = ar.length();
                for (int i = 0; i < len; i++) {
                    couponNote = new UserCouponNote();
                    // obj is reused for each element once the outer object is no longer needed.
                    obj = ar.getJSONObject(i);
                    couponNote.mId = obj.optString("id");
                    couponNote.scopeDesc = obj.optString("scopeDesc");
                    couponNote.startTime = obj.optString("startTime");
                    couponNote.expireTime = obj.optString("expireTime");
                    couponNote.status = obj.optInt("status");
                    couponNote.voucherValue = obj.optInt("voucherValue");
                    couponNote.sendChannel = obj.optInt("sendChannel");
                    couponNote.sendChannelDesc = obj.optString("sendChannelDesc");
                    couponNote.voucherCode = obj.optString("voucherCode");
                    couponNote.type = obj.optInt("type");
                    couponNote.limitDes = obj.optString("limitDes");
                    couponNote.activityDesc = obj.optString("activityDesc");
                    couponNote.showStatus = obj.optString("showStatus");
                    couponNotes.add(couponNote);
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return couponNotes;
    }

}
