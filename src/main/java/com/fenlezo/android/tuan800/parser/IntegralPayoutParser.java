/*
 * Reads the points-spending history response into a paged BeanWraper of IntegralPayout records.
 * The total count and has_next flag come from the top level, and each "score_histories" element
 * becomes one record. Empty input returns null.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.IntegralPayout;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralPayoutParser {
	/**
	 * 获取积分支出数据
	 */
	public static BeanWraper<IntegralPayout> getPayoutData(String data) {
		BeanWraper<IntegralPayout> wraper = null;
		if(StringUtil.isEmpty(data)){
			return null;
		}else {
			wraper = new BeanWraper<IntegralPayout>();
			ArrayList<IntegralPayout> arrayPayout = new ArrayList<IntegralPayout>();
			try {
				JSONObject _obj = new JSONObject(data);
				// The paging fields are set before the array is read, so they survive a failure in
				// any row.
				wraper.count = _obj.optInt("total");
				wraper.hasNext = _obj.optBoolean("has_next");
				JSONArray jsonArray = _obj.optJSONArray("score_histories");
				// A missing "score_histories" array gives null from optJSONArray; the null check
				// then skips the loop and currentBeans gets an empty list.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					IntegralPayout integralPayout = new IntegralPayout();
					JSONObject payout_obj = jsonArray.getJSONObject(i);
					integralPayout.setUserId(payout_obj.optString("user_id"));
					integralPayout
							.setCreateAt(payout_obj.optString("create_time"));
					integralPayout.setDescription(payout_obj
							.optString("description"));
					integralPayout.setExpireTime(payout_obj
							.optString("expire_time"));
					// "id", "rule_id" and "score" are required through getInt. A row without one
					// throws, and currentBeans is left unassigned.
					integralPayout.setId(payout_obj.getInt("id"));
					integralPayout.setRuleId(payout_obj.getInt("rule_id"));
					integralPayout.setScore(payout_obj.getInt("score"));
					arrayPayout.add(integralPayout);
				}
				wraper.currentBeans = arrayPayout;
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return wraper;
		}	
		
	}
}
