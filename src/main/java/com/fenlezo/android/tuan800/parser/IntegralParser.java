/*
 * Turns JSON text from the points service into beans for the exchange list, the lottery list, a
 * single exchange item, point-earning rules and the sign-in result. The two list methods read the
 * same envelope, a "meta" object whose "next" value sets hasNext and an "objects" array, and then
 * fill one IntegralExchange per element. They differ only in the field mapper they call:
 * parserExchangeData for exchange items, parserLotteryData for lottery items. getIntegralDetail
 * applies parserExchangeData to a whole response object. Empty input gives null from the wrapper,
 * detail and sign methods, but an empty list from getGainData.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.IntegralBean;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.beans.IntegralGain;
import com.fenlezo.android.tuan800.beans.Sign;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换数据解析
 */
public class IntegralParser {
	/**
	 * 兑换列表
	 */
	public static BeanWraper<IntegralExchange> getIntegralExchangeData(
			String data) {
		BeanWraper<IntegralExchange> wraper = null;
		// Empty input returns null rather than an empty wrapper, so callers must check for null
		// before reading currentBeans.
		if(StringUtil.isEmpty(data)){
			return null;
		}else {
			wraper = new BeanWraper<IntegralExchange>();
			ArrayList<IntegralExchange> mChangeList = new ArrayList<IntegralExchange>();
			try {
				JSONObject obj = new JSONObject(data);
				JSONObject metaObj = obj.optJSONObject("meta");
				// hasNext is only assigned when "meta" has a "next" key; it is true when the value
				// is non-empty, for example a next-page path, and false for "".
				if(null != metaObj && metaObj.has("next")){
					wraper.hasNext = !(StringUtils
							.isEmpty(metaObj.optString("next")));
				}
				// getJSONArray throws when "objects" is missing. The catch below then returns the
				// wrapper with hasNext set but currentBeans never assigned.
				JSONArray array = obj.getJSONArray("objects");
				// A null element from optJSONObject makes the mapper throw. That also skips the
				// assignment of currentBeans, so a partly built list is never exposed.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject _obj = array.optJSONObject(i);
					IntegralExchange mChange = new IntegralExchange();
					parserExchangeData(mChange, _obj);
					mChangeList.add(mChange);
				}
				wraper.currentBeans = mChangeList;
			} catch (Exception e) {
				LogUtil.e(e);
			}	
		}
		return wraper;
	}
	/**
	 * 抽奖列表
	 */
	public static BeanWraper<IntegralExchange> getIntegralLotteryData(
			String data) {
		BeanWraper<IntegralExchange> wraper = null;
		if(StringUtil.isEmpty(data)){
			return null;	
		}else {
			wraper = new BeanWraper<IntegralExchange>();
			ArrayList<IntegralExchange> mChangeList = new ArrayList<IntegralExchange>();
			try {
				JSONObject obj = new JSONObject(data);
				JSONObject metaObj = obj.optJSONObject("meta");
				if(null != metaObj && metaObj.has("next")){
					wraper.hasNext = !(StringUtils.isEmpty(metaObj
							.optString("next")));
				}
				// The envelope handling matches getIntegralExchangeData; only the per-item mapper
				// differs.
				JSONArray array = obj.getJSONArray("objects");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject _obj = array.optJSONObject(i);
					IntegralExchange mChange = new IntegralExchange();
					parserLotteryData(mChange, _obj);
					mChangeList.add(mChange);
				}
				wraper.currentBeans = mChangeList;
			} catch (Exception e) {
				LogUtil.e(e);
			}	
		}
		return wraper;
	}

	/**
	 * 积分兑换详情
	 */
	public static IntegralExchange getIntegralDetail(String data) {
		IntegralExchange ie = null;
		// ie is created before the JSON is parsed. Invalid non-empty input therefore returns a
		// blank IntegralExchange, not null.
		if (!StringUtil.isEmpty(data)) {
			try {
				ie = new IntegralExchange();
				JSONObject obj = new JSONObject(data);
				parserExchangeData(ie, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ie;
	}

	/**
	 * Copies the exchange fields by key. Missing strings become "" and missing numbers become 0
	 * through the opt getters, so a partial object never throws here.
	 */
	private static void parserExchangeData(IntegralExchange ie, JSONObject obj)
			throws JSONException {
		ie.setId(obj.optString("id"));
		ie.setName(obj.optString("name"));
		// This mapper reads "consumer_points" and "exchange_rule", while parserLotteryData reads
		// "consume_points" and "rule" for the same bean fields.
		ie.setPointCount(obj.optInt("consumer_points"));
		ie.setListBigImg(obj.optString("largelistimage"));
		ie.setListSmallImg(obj.optString("smalllistimage"));
		ie.setOnSell(obj.optString("status"));
		ie.setDescription(obj.optString("description"));
		ie.setRescouceUrl(obj.optString("resource_uri"));
		ie.setRule(obj.optString("exchange_rule"));
		ie.setExchangedCount(obj.optInt("exchanged_counts"));
		ie.setInstruction(obj.optString("instructions"));
		ie.setDetailBigImg(obj.optString("largedetailimage"));
		ie.setDetailSmallImg(obj.optString("smalldetailimage"));
		ie.setMaxExchangeCount(obj.optInt("max_exchange_count"));
		ie.setPrice(obj.optString("price"));
		ie.setType(obj.optString("send_type"));
		ie.setTotalCount(obj.optInt("total_counts"));
		ie.setExpirationTime(obj.optString("expiration_time"));
		ie.setVoucherExpirationTime(obj.optString("voucher_expiration_time"));
		ie.setVoucherEffectiveTime(obj.optString("voucher_effective_time"));
	}

	/**
	 * Takes the IntegralBean type, so getIntegralLotteryData can pass an IntegralExchange. Only
	 * the name, rule, points and image fields are set.
	 */
	public static void parserLotteryData(IntegralBean il,
			JSONObject obj) {
		il.setId(obj.optString("id"));
		il.setName(obj.optString("name"));
		il.setRule(obj.optString("rule"));
		il.setPointCount(obj.optInt("consume_points"));
		il.setListBigImg(obj.optString("largelistimage"));
		il.setListSmallImg(obj.optString("smalllistimage"));
		il.setDetailBigImg(obj.optString("largedetailimage"));
		il.setDetailSmallImg(obj.optString("smalldetailimage"));
	}

	/**
	 * 获取积分列表
	 */
	public static ArrayList<IntegralGain> getGainData(String data) {
		// There is no empty check. Null or malformed input throws inside the try, and an empty
		// list is returned.
		ArrayList<IntegralGain> mGainList = new ArrayList<IntegralGain>();
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				IntegralGain mGain = new IntegralGain();
				JSONObject _obj = jsonArray.getJSONObject(i);
				// "id" and "score" are required: getInt throws when either is missing. The list
				// then holds only the elements parsed before that entry.
				mGain.setId(_obj.getInt("id"));
				mGain.setDescription(_obj.optString("description"));
				mGain.setScore(_obj.getInt("score"));
				mGain.setTitle(_obj.optString("title"));
				mGain.setKey(_obj.optString("key"));
				mGainList.add(mGain);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return mGainList;
	}
	
	
		/**
		 * This is an instance method, unlike the static parsers around it. Sign is created only
		 * after the JSON parses, so both empty and invalid input return null.
		 */
		public Sign getSign(String data){
			Sign sign = null;
			if(StringUtil.isEmpty(data))
				return sign;
			try {
				JSONObject json = new JSONObject(data);
				sign = new Sign();
				// Every absent field defaults to -1 rather than 0, so a real zero score can be
				// told apart from a missing one.
				sign.setStatus(json.optInt("status",-1));
				sign.setScore(json.optInt("score",-1));
				sign.setDay(json.optInt("day",-1));
				sign.setCurrent_score(json.optInt("current_score",-1));
				sign.setTomorrow_score(json.optInt("tomorrow_score",-1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return sign;
		}
}
