/*
 * Maps coupon JSON with snake_case keys onto Coupon objects: parseCoupons walks the "coupons"
 * array, and both it and parseCoupon(String) delegate field mapping to parseCoupon(Coupon,
 * JSONObject). getSelTypeByCoupon reads only the selection type, falling back to the WAP_CPS pay
 * type when the text is not JSON.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Coupon;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser {

    /**
     * 解析出所有优惠券
     */
    public static List<Coupon> parseCoupons(String json) {
        // Never null: malformed JSON or a missing "coupons" array (a null from optJSONArray, then
        // an exception caught as Exception) yields an empty list, and a bad element keeps the
        // coupons before it.
        List<Coupon> couponList = new ArrayList<Coupon>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray ar = obj.optJSONArray("coupons");
            for (int i = 0; i < ar.length(); i++) {
                Coupon oldCoupon = new Coupon();
                parseCoupon(oldCoupon, ar.getJSONObject(i));
                couponList.add(oldCoupon);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return couponList;
    }

    /**
     * Fills the given coupon in place, and a null object leaves it untouched. Defaults are status
     * and selectType -1, couponPrice, sendChannel and type 0, soonExpire false, and empty strings.
     */
    public static void parseCoupon(Coupon coupon, JSONObject obj) {
        if (obj != null) {
            coupon.couponDesc = obj.optString("scope_desc");
            coupon.startTime = obj.optString("start_time");
            coupon.expireTime = obj.optString("end_date");
            coupon.couponCode = obj.optString("coupon_no");
            coupon.couponPrice = obj.optInt("save_on", 0);
            coupon.status = obj.optInt("status", -1);
            coupon.msg = obj.optString("msg");
            coupon.sendChannel = obj.optInt("sendChannel", 0);
            coupon.sendChannelDesc = obj.optString("send_channel_desc");
            coupon.selectType = obj.optInt("select_type", -1);
            coupon.payType = obj.optString("pay_type");
            coupon.type = obj.optInt("type");
            coupon.limitDesc = obj.optString("limit_des");
            coupon.soonExpire = obj.optBoolean("soon_to_expire");
        }
    }

    /**
     * Null only when the text is not valid JSON; a valid object missing every key still yields a
     * coupon holding the defaults.
     */
    public static Coupon parseCoupon(String json) {
        JSONObject obj = null;
        Coupon coupon = null;
        try {
            obj = new JSONObject(json);
            coupon = new Coupon();
            parseCoupon(coupon, obj);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return coupon;
    }

    /**
     * Two fallbacks: valid JSON without "select_type" gives 0, while unparsable text gives
     * WAP_CPS's type.
     */
    public static int getSelTypeByCoupon(String data) {
        int selectType = 0;
        try {
            JSONObject couponObj = new JSONObject(data);
            selectType = couponObj.optInt("select_type");
        } catch (JSONException e) {
            LogUtil.e(e);
            selectType = ClientPayType.SupportType.WAP_CPS.getType();
        }
        return selectType;
    }

}
