/*
 * Maps order-list JSON into MyOrder beans. getMyOrdersWraper adds the paging fields "total" and
 * "hasNext" to a BeanWraper; parseMyOrder returns a plain list. Both read the "data" array and
 * send each element through the shared parse method. Any exception is printed and the partial
 * result is returned.
 */
package com.fenlezo.android.tuan800.parser;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单解析
 */
public class MyOrderParser {

	/**
	 * Empty input returns null; otherwise a wrapper is returned even when parsing fails.
	 */
	public static BeanWraper<MyOrder> getMyOrdersWraper(String json){
		BeanWraper<MyOrder> wraper = null;
		if (StringUtil.isEmpty(json))
			return null;
		try {
			 wraper = new BeanWraper<MyOrder>();
			 JSONObject obj = new JSONObject(json);
			 wraper.count = obj.optInt("total");
			 wraper.hasNext = obj.optBoolean("hasNext");
			 // Without a "data" key, currentBeans is not assigned, though count and hasNext are
			 // already set.
			 if(obj.has("data")){
				 List<MyOrder> list = new ArrayList<MyOrder>();
				 JSONArray array = obj.getJSONArray("data");
				 MyOrder myOrder = null;
				 for (int i = 0; i < array.length(); i++) {
					myOrder = new MyOrder();
					parse(myOrder,array.getJSONObject(i));
					list.add(myOrder);
				 } 
				 wraper.currentBeans = list;
			 }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return wraper;
	}
	
	/**
	 * No empty check: null or invalid input throws inside the try and gives an empty list. An
	 * error in one element keeps the orders added before it.
	 */
	public static List<MyOrder> parseMyOrder(String json) {
		List<MyOrder> list = new ArrayList<MyOrder>();
		try {
			 JSONObject obj = new JSONObject(json);
			 JSONArray array = obj.getJSONArray("data");
			 MyOrder myOrder = null;
			 for (int i = 0; i < array.length(); i++) {
				myOrder = new MyOrder();
				parse(myOrder,array.getJSONObject(i));
				list.add(myOrder);
			 } 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
	
	/**
	 * A null object leaves the order untouched. A JSONException from the refund array goes up to
	 * the caller's catch.
	 */
	private static void parse(MyOrder order,JSONObject obj)throws JSONException{
		if(obj!=null){
			order.orderContent = obj.optString("content");
			// A missing "total" or "productPrice" becomes NaN through optDouble, not 0.
			order.orderTotalPrice = obj.optDouble("total");
			order.orderConsumerCode = obj.optString("code");
			order.orderType = obj.optInt("orderType"); 
			order.orderPhone = obj.optString("mobile");
			order.orderNo = obj.optString("orderNo");
			order.orderProductCount = obj.optInt("productNum");
			order.orderPayMethod = obj.optInt("payMethod");
			order.orderDaiGouType = obj.optInt("daiGouType");
			order.orderSuitId = obj.optString("productPackageId");
			order.orderPrice = obj.optDouble("productPrice");
			order.orderCreateTime = obj.optString("createTime");
			order.orderStatus = obj.optInt("clientOrderStatus");
			order.orderStatusDesc = obj.optString("clientOrderStatusDesc");
			order.orderPayDate = obj.optString("payTime");
			order.orderTel = obj.optString("tel");
			order.orderWapUrl = obj.optString("url");
			order.orderCue = obj.optString("cue");
			order.orderProcessDesc = obj.optString("orderProcessDesc");
			order.orderProcess = obj.optInt("orderProcess");
			order.dealId = obj.optString("dealId");
			order.isRefund = obj.optInt("refund");
			order.orderExpireDate = obj.optString("expireTime");
			order.orderPayment = obj.optInt("payment");
			order.orderProductName = obj.optString("productName");
			order.orderImg = obj.optString("img");
			order.refundUrl = obj.optString("refundUrl");
			order.orderSiteOrderNo = obj.optString("siteOrderNO");
			order.orderSupplier = obj.optString("supplier");
			order.orderReadFlag = obj.optInt("readFlag");
			order.orderWpURL = obj.optString("wpUrl");
			order.orderCouponType = obj.optInt("voucherType");
			// couponPrice and productPackagePrice are read as ints, so a value of 12.5 is stored
			// as 12.
			order.orderCouponPrice = obj.optInt("couponPrice");
			order.orderCouponCode = obj.optString("couponNo");
			order.orderSuitName = obj.optString("productPackageName");
			order.orderSuitPrice = obj.optInt("productPackagePrice");
			String strs="";
			// refundDescription is only assigned when the key exists; otherwise it keeps whatever
			// the new MyOrder held.
			if(obj.has("refundDescription")){
				JSONArray a=obj.getJSONArray("refundDescription");
				for(int i=0;a!=null&&i<a.length();i++){
					// The separator goes before every element except the first, so ["a","b"] joins
					// to "a,b" and [] gives "".
					if(i!=0){
						strs+=",";
					}
					strs+=a.get(i);
				}
				order.refundDescription=strs;
				}
			// 是否被clientMark过
			order.clientMarkUsed = obj.optInt("clientMarkUsed", 0);
			// 状态更新时间
			order.orderStatusTime = obj.optString("orderStatusTime");
			order.shopId = obj.optString("shopId");
			order.cpsPayUrl = obj.optString("wapCpsPayUrl");
			order.cpsViewUrl = obj.optString("wapCpsViewUrl");
			order.lotteryUr = obj.optString("lotteriesUrl");
		}
	}

}
