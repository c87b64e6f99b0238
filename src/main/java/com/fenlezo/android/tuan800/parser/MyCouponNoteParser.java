/*
 * Turns a JSON array string into MyCouponNote beans, one per element, copying scope description,
 * expiry, status, value, send channel and voucher code; the opt getters give "" or 0 for missing
 * keys.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.MyCouponNote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponNoteParser {

	public static List<MyCouponNote> parser(String advices) {
		if (StringUtil.isEmpty(advices)) {
			// Empty input yields null rather than an empty list, so callers must handle both.
			return null;
		}
		List<MyCouponNote> lmcn = new ArrayList<MyCouponNote>();
		try {
			JSONArray vouchers = new JSONArray(advices);
			for (int i = 0; i < vouchers.length(); i++) {
				MyCouponNote myCouponRest = new MyCouponNote();
				JSONObject obj = vouchers.getJSONObject(i);
				myCouponRest.setName(obj.optString("scopeDesc"));
				myCouponRest.setExpireTime(obj.optString("expireTime"));
				myCouponRest.setStatus(obj.optInt("status"));
				myCouponRest.setValue(obj.optInt("voucherValue"));
				myCouponRest.setSendChannel(obj.optInt("sendChannel"));
				myCouponRest.setVoucherCode(obj.optString("voucherCode"));
				lmcn.add(myCouponRest);
			}
		} catch (JSONException e) {
			// Malformed JSON is logged, and the entries parsed before the failure are still
			// returned.
			e.printStackTrace();
		}
		return lmcn;
	}
}
