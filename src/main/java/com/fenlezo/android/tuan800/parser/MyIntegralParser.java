/*
 * Parses the user's points summary and its "score_accounts" history. getExchangeData returns the
 * totals together with the entries as one MyIntegral; getExchangeWraper returns only the entries,
 * inside a BeanWraper. Both map each entry to MyIntegralExpired with the same keys.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.MyIntegral;
import com.fenlezo.android.tuan800.beans.MyIntegralExpired;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取积分历史详情
 */
public class MyIntegralParser {
	
	public static MyIntegral getExchangeData(String data){
		// integral is built before the empty check, but empty input still returns null.
		MyIntegral integral = null;
		try {
			ArrayList<MyIntegralExpired> integralList = new ArrayList<MyIntegralExpired>();
			integral = new MyIntegral();
			if(StringUtil.isEmpty(data)){
				return null;
			}else {
				JSONObject object = new JSONObject(data);
				integral.setType(object.optInt("type"));
				integral.setCount(object.optInt("count"));
				integral.setScore(object.optInt("score"));
				integral.setExpiringTime(object.optString("expiring_time"));
				integral.setExpiringScore(object.optInt("expiring_score"));
				// If "score_accounts" is absent, optJSONArray returns null and length() throws.
				// The catch then discards the whole result.
				JSONArray jsonArray = object.optJSONArray("score_accounts");
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject _obj = jsonArray.getJSONObject(i);
					MyIntegralExpired myIntegralExpired = new MyIntegralExpired();
					myIntegralExpired.setDescription(_obj.optString("description"));
					myIntegralExpired.setBeginTime(_obj.optString("begin_time"));
					myIntegralExpired.setEndTime(_obj.optString("end_time"));
					myIntegralExpired.setExpireTime(_obj.optString("expire_time"));
					myIntegralExpired.setScore(_obj.optInt("score"));
					myIntegralExpired.setIncome(_obj.optInt("income"));
					myIntegralExpired.setType(_obj.optInt("type"));
					integralList.add(myIntegralExpired);
				}
				integral.setMyIntegralExpireds(integralList);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// Setting integral to null on any error means callers never get a summary whose entry
			// list was not filled.
			integral = null;
		}
		return integral;
	}
	
	/**
	 * Uses only the "score_accounts" part of the same response. Empty input returns null.
	 */
	public static BeanWraper<MyIntegralExpired> getExchangeWraper(String data){
		BeanWraper<MyIntegralExpired> wraper = null;
		if(StringUtil.isEmpty(data)){
			return null;
		}else {
			wraper = new BeanWraper<MyIntegralExpired>();
			ArrayList<MyIntegralExpired> integralList = new ArrayList<MyIntegralExpired>();
			try {
				JSONObject object = new JSONObject(data);
				JSONArray jsonArray = object.optJSONArray("score_accounts");
				// A missing array throws here, and the catch returns the wrapper with currentBeans
				// unassigned.
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject _obj = jsonArray.getJSONObject(i);
					MyIntegralExpired myIntegralExpired = new MyIntegralExpired();
					myIntegralExpired.setDescription(_obj.optString("description"));
					myIntegralExpired.setBeginTime(_obj.optString("begin_time"));
					myIntegralExpired.setEndTime(_obj.optString("end_time"));
					myIntegralExpired.setExpireTime(_obj.optString("expire_time"));
					myIntegralExpired.setScore(_obj.optInt("score"));
					myIntegralExpired.setIncome(_obj.optInt("income"));
					myIntegralExpired.setType(_obj.optInt("type"));
					integralList.add(myIntegralExpired);
				}
				wraper.currentBeans = integralList;
			} catch (Exception e) {
				LogUtil.e(e);
			}
			
		} 
		return wraper;
	}

}
