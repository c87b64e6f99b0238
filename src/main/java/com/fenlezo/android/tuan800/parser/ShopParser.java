/*
 * Converts shop-list JSON responses into Shop beans. getShopsWraper reads the paged format with
 * "_metadata", and getShopsByOldUrl reads the flat format with a root "hasNext". Both delegate the
 * "shops" array to parserShops, which fills each Shop through parser. parserShop instead uses the
 * lighter parseShopObj plus DealParser for each nested deal, and stores "total" in the static
 * totalCount. That field is shared by all callers and is overwritten on every parse of non-empty
 * input.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopParser {

	/** parserShop 读到的商户总数 */
	public static int totalCount;

	/**
	 * 根据服务端的返回结果，解析商户信息
	 * 
	 * @return BeanWraper<Shop>
	 * 
	 * */
	public static BeanWraper<Shop> getShopsWraper(String data) {
		// Never returns null; empty input or bad JSON gives a wrapper holding only its default
		// values.
		BeanWraper<Shop> bw = new BeanWraper<Shop>();
		if (!StringUtil.isEmpty(data)) {
			JSONObject rootObj;
			try {
				rootObj = new JSONObject(data);
				if (rootObj.has("_metadata")) {
					JSONObject metadata = rootObj.optJSONObject("_metadata");
					// count receives the number of pages, not the number of shops.
					bw.count = metadata.optInt("totalPages");
					JSONObject links = metadata.optJSONObject("links");
					// Only the presence of a "next" key is tested, not its value, so
					// {"links":{"next":null}} still sets hasNext.
					bw.hasNext = links != null && links.has("next");
				}
				bw.currentBeans = parserShops(rootObj
						.optJSONArray("shops"));
				if(rootObj.has("tagdata")){
					bw.tempMapData = parseTagMapData(rootObj.optJSONArray("tagdata"));
				}
				// optDouble yields NaN when "distance" is absent.
				bw.distance = rootObj.optDouble("distance");
			} catch (JSONException e) {
				LogUtil.e(e);
			}

		}
		return bw;
	}

	/**
	 * 根据旧接口的返回结果，解析商户信息
	 * @return BeanWraper<Shop>
	 * 
	 * */
	public static BeanWraper<Shop> getShopsByOldUrl(String data) {
		BeanWraper<Shop> bw = new BeanWraper<Shop>();
		if (!StringUtil.isEmpty(data)) {
			try {
				JSONObject rootObj = new JSONObject(data);
				bw.hasNext = rootObj.optBoolean("hasNext");
				bw.currentBeans = parserShops(rootObj
						.optJSONArray("shops"));
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
		return bw;
	}

	public static List<Shop> parserShops(JSONArray shopsArray) {
		// A null array gives null, which the wrapper methods store unchanged as currentBeans.
		if (shopsArray == null) {
			return null;
		} else {
			List<Shop> shopsList = new ArrayList<Shop>();
			try {
				for (int i = 0; i < shopsArray.length(); i++) {
					Shop mShop = new Shop();
					// optJSONObject returns null for a non-object element; parser then fails, and
					// the catch ends the loop while keeping the shops already added.
					JSONObject jsonobj = shopsArray.optJSONObject(i);
					parser(mShop, jsonobj);
					shopsList.add(mShop);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return shopsList;
		}
	}

	/**
	 * Fills the given Shop in place; absent keys fall back to the opt defaults, such as an empty
	 * string, 0 or NaN.
	 */
	public static void parser(Shop mShop, JSONObject jsonobj)
			throws ParseException, JSONException {
		mShop.setId(jsonobj.optString("id"));
		mShop.setName(jsonobj.optString("name"));
		mShop.setAddress(jsonobj.optString("address"));
		mShop.setBrandName(jsonobj.optString("brandName"));
		mShop.setDealsCount(jsonobj.optString("dealsCount"));
		mShop.setRating(jsonobj.optInt("rating"));
		// Prices default to 0 explicitly, whereas latitude and longitude below default to NaN.
		mShop.setMaxPrice(jsonobj.optDouble("maxPrice", 0));
		mShop.setMinPrice(jsonobj.optDouble("minPrice", 0));
		mShop.setLatitude(jsonobj.optDouble("latitude"));
		mShop.setLongitude(jsonobj.optDouble("longitude"));
		mShop.setUpdateTime(jsonobj.optString("lastDealTime"));
		if (jsonobj.has("tag")) {
			JSONObject tag = jsonobj.optJSONObject("tag");
			mShop.setTagId(tag.optInt("id"));
			mShop.setTagName(tag.optString("name"));
		}

		if (jsonobj.has("deal")) {
			JSONObject deal = jsonobj.optJSONObject("deal");
			mShop.setSmallImgUrl(deal.optString("imgSmall"));
			mShop.setNormalImgUrl(deal.optString("imgNormal"));
			mShop.setBigImgUrl(deal.optString("imgBig"));
			mShop.setDealId(deal.optInt("id"));
		}
		if (jsonobj.has("tels")) {
			List<String> tels = new ArrayList<String>();
			JSONArray tbjuan = jsonobj.optJSONArray("tels");
			// Each entry goes through optString, so a numeric phone value such as 12345 is stored
			// as "12345".
			for (int index = 0; index < tbjuan.length(); index++) {
				tels.add(tbjuan.optString(index));
			}
			mShop.setTels(tels);
		}
	}

	/**
	 * eg:"tagdata":[{id:14,dealsCount:2},{id:13,dealsCount:5}]
	 * */
	private static Map<Integer, Integer> parseTagMapData(JSONArray data) {
		// Maps each tag id to its deal count. Duplicate ids keep the last value, e.g.
		// [{id:14,dealsCount:2},{id:14,dealsCount:5}] gives {14=5}.
		if(data!=null){
			Map<Integer, Integer> map=new HashMap<Integer, Integer>();
			int len=data.length();
			for(int i=0;i<len;i++){
				try {
					JSONObject tempObj=data.optJSONObject(i);
					map.put(tempObj.optInt("id"), tempObj.optInt("dealsCount"));
				} catch (Exception e) {
					LogUtil.e(e);
					// The first element that fails stops the scan; entries already put are still
					// returned.
					break;
				}
			}
			return map;
		}
		return null;
	}

	
	/**
	 * 解析"shops"数组中的单个商户对象
	 * @return Shop
	 * */
	public static Shop parseShopObj(JSONObject jsonObject){
		// Reads only identity, location, deal count, last deal time and phones; rating, prices,
		// tag and images are left unset.
		if(jsonObject == null){
			return null;
		}
		Shop mShop = new Shop();
		mShop.setId(jsonObject.optString("id"));
		mShop.setName(jsonObject.optString("name"));
		mShop.setAddress(jsonObject.optString("address"));
		mShop.setLatitude(jsonObject.optDouble("latitude"));
		mShop.setLongitude(jsonObject.optDouble("longitude"));
		mShop.setDealsCount(jsonObject.optString("dealsCount"));
		mShop.setUpdateTime(jsonObject.optString("lastDealTime"));
		if(jsonObject.has("tels")){
			JSONArray telsObjectArray=jsonObject.optJSONArray("tels");
			List<String> tels=new ArrayList<String>();
			// The null check means a "tels" value that is not an array still sets an empty list.
			for(int i=0;telsObjectArray!=null&&i<telsObjectArray.length();i++){
				tels.add(telsObjectArray.optString(i));
			}
			mShop.setTels(tels);
		}
		return mShop;
	}
	
	/**
	 * 解析商户信息及其团购信息
	 * 
	 * @return List<Shop>
	 */
	public static ArrayList<Shop> parserShop(String str) {
		// Never returns null. Each shop's "deal" object is wrapped as {"deal": ...} so
		// DealParser.parseDeal can read it like a full response; a shop without one keeps no deal.
		// Any failure ends the loop and keeps the shops parsed so far.
		ArrayList<Shop> shopsList = new ArrayList<Shop>();
		if (!StringUtil.isEmpty(str)) {
			try {
				JSONObject rootObj = new JSONObject(str);
				// Stays 0 when "total" is absent.
				totalCount = rootObj.optInt("total");
				JSONArray jsonArray = rootObj.optJSONArray("shops");
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					Shop shopObj = parseShopObj(jsonObject);
					JSONObject dealJson = jsonObject.optJSONObject("deal");
					Deal dealObj = dealJson == null ? null : DealParser.parseDeal("{\"deal\":" + dealJson.toString() + "}");
					shopObj.setGroupDeal(dealObj);
					shopsList.add(shopObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shopsList;
	}
}
