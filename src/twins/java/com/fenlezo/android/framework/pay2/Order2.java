/*
 * Creates a payment order on the server and holds its result: createOrder gathers the user,
 * product, price, device and payment choices into form parameters, posts them to the pay-create
 * URL, and fills a new Order2 from the JSON reply. A static flag set through setDebug decides
 * whether the assembled request is printed.
 */
package com.fenlezo.android.framework.pay2;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.HttpRequester;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Order2 implements Serializable {
	/**
	 * Shared by every call; it is off by default, so outputUrl prints nothing until setDebug(true)
	 * is called.
	 */
	private  static boolean isDebug = false ;
	
	public static void setDebug(boolean debug)
	{
		isDebug = debug ;
	}
	private static final void debug(String msg)
	{
		if( isDebug )
		{
			System.out.println(TAG + msg );
		}
	}
	private static final String TAG = "[Order2]--" ;
	public int clientPayType;
	public int totalFee;
	public String orderNo;
	public String subject;
	public int count;
	public String userId;
	public String phone;
	public String accessToken;
	public int couponPrice;
	
	/**
	 * Null strings become empty parameters, except productPackageId, which is put as given. count,
	 * userId and accessToken come from the arguments, and orderNo, subject and totalFee from the
	 * reply.
	 */
	public static Order2 createOrder(String userId,
			String accessToken , 
			String product_id,
			int count,
			int totalPrice,
			String mobile,
			String couponCode ,String additionalInfo ,String clientInfo ,String productPackageId ,
			String selectedType , String supportType , int payMethod , int clientPayType) throws OrderException2 {
		HttpRequester requester = new HttpRequester();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", defaultString(userId));
		params.put("access_token", defaultString(accessToken));
		params.put("product_id", defaultString(product_id));
		// Numbers are sent as decimal text, so a count of 3 becomes "3".
		params.put("count", defaultString(String.valueOf(count)));
		params.put("total_price", defaultString(String.valueOf(totalPrice)));
		params.put("mobile", defaultString(mobile));
		params.put("coupon_code", defaultString(couponCode));
		
		params.put("additional_info", defaultString(additionalInfo));
		params.put("client_info", defaultString(clientInfo));
		params.put("product_package_id", productPackageId);
		
		params.put("selected_type", defaultString(selectedType));
		params.put("support_type", defaultString(supportType));
		params.put("device_id", defaultString(DeviceInfo.getDeviceId()));
		params.put("pay_method", defaultString( String.valueOf(payMethod) ));
		params.put("client_pay_type", defaultString( String.valueOf(clientPayType) ));
		params.put("mac",  defaultString(DeviceInfo.getMacAddress()) );
		requester.setParams(params);

		outputUrl(Config.PAY_CREATE_URL, params);

		String orderInfo = ServiceManager.getNetworkService().postSync(
				Config.PAY_CREATE_URL, requester);

		
		Order2 order = new Order2();
		order.count = count;
		order.userId = userId;
		order.accessToken = accessToken;
		
		// A malformed reply is rethrown as IllegalStateException with its cause kept, while a
		// refusal from the server propagates as the checked OrderException2 thrown by parseOrder.
		try {
			parseOrder(orderInfo, order);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalStateException(e.getMessage(), e);
		} 
		
		return order;
	}
	
	private static void parseOrder(String orderInfo, Order2 order)
			throws JSONException, OrderException2 {
		JSONObject jo = new JSONObject(orderInfo);

		// Success needs successful to read as "1" and an order_info object to be present. For
		// example, {"successful":"1","order_info":{"order_no":"A","total_fee":990}} gives orderNo
		// A and totalFee 990; any other reply is treated as an error.
		if ("1".equals(jo.optString("successful", ""))
				&& jo.has("order_info")) {
			JSONObject jOrder = jo.getJSONObject("order_info");
			order.orderNo = jOrder.optString("order_no");
			order.subject = jOrder.optString("subject");
			order.totalFee = jOrder.optInt("total_fee");
		} else {
			// A missing error_code gives 0, and a missing error_msg gives an empty message.
			int errorCode = jo.optInt("error_code", 0);
			String errorMessage = jo.optString("error_msg");
			throw new OrderException2(errorCode, errorMessage);
		}
	}
	
	private static String defaultString(String str) {
		if (str == null) {
			return "";
		}

		return str;
	}
	/**
	 * Joins the URL and the parameters with & only for the debug line, in HashMap iteration order;
	 * values are not encoded, so the output is meant for reading.
	 */
	private static void  outputUrl( String url , Map<String, Object> map)
	{
		String result = url ;
		for(Iterator<String> iterator = map.keySet().iterator() ; iterator.hasNext()  ;)
		{
			String key = iterator.next();
			result += "&" + key +"=" + map.get(key);
		}
		debug("create order url = " + result);
	}

}
