/*
 * Parses discount-deal responses whose root is a JSON array. getZheDealList builds one ZheDeal per
 * element by passing the element object to the ZheDeal constructor. getDealsWraper puts that list
 * into a BeanWraper and sets no other wrapper fields.
 */
package com.fenlezo.android.tuan800.parser;

import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.ZheDeal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZheDealParser {
	/**
	 * 根据服务端的返回结果，解析折扣商品信息
	 * 
	 * @return BeanWraper<ZheDeal>
	 * 
	 **/
	public static BeanWraper<ZheDeal> getDealsWraper(String data) {
		if (StringUtil.isEmpty(data)) {
			return null;
		} else {
			BeanWraper<ZheDeal> bw = new BeanWraper<ZheDeal>();
			try {
				// getZheDealList catches only JSONException itself; any other exception from it
				// reaches the catch here and leaves currentBeans unset.
				List<ZheDeal> mZheDeal = getZheDealList(data);
				bw.currentBeans = mZheDeal;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bw;
		}
	}
	
	public static List<ZheDeal> getZheDealList(String data) {
		List<ZheDeal> mDealList = null;
		if (TextUtils.isEmpty(data)) {
			return null;
		} else {
			mDealList = new ArrayList<ZheDeal>();
			try {
				ZheDeal mZheDeal = null;
				// The root must be an array; an object root throws, is caught, and gives an empty
				// list.
				JSONArray jsonArray = new JSONArray(data);
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					mZheDeal = new ZheDeal(jsonObject);
					mDealList.add(mZheDeal);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e(e);
			}
		}
		return mDealList;
	}

}
