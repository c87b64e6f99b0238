/*
 * Creates a payment order on the server and turns the reply into an Order2. createOrder flattens
 * its arguments into a parameter map, logs them as a URL with the access token masked, and posts
 * them synchronously to Config.PAY_CREATE_URL. parseOrder then reads the reply. The result holds
 * count, userId and accessToken from the arguments, and orderNo, subject and totalFee from the
 * reply. Pay2.pay takes such an object and reads its orderNo, userId, accessToken and
 * clientPayType. The static debug flag applies to every call in the process.
 */
package com.fenlezo.android.framework.pay2;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.util.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Order2 implements Serializable {

    public String userId;
    public String accessToken;
    public String orderNo;
    public String subject;
    public int totalFee;
    public String phone;
    public int count;
    public int clientPayType;
    public int couponPrice;

    /**
     * Static, so setDebug affects every order created after it is called.
     */
    private static boolean isDebug = false;

    /** With debug on, the create-order url is also printed to standard output. */
    public static void setDebug(boolean debug){
        isDebug = debug;
    }

    /**
     * The older form without order id, zero-price remark, shop and deal source: those go as "".
     */
    public static Order2 createOrder(String userId, String accessToken, String productId, int count,
            int totalPrice, String mobile, String couponCode, String additionalInfo, String clientInfo,
            String productPackageId, String selectedType, String supportType, int payMethod,
            int payType) throws OrderException2{
        return createOrder(userId, accessToken, productId, count, totalPrice, mobile, couponCode,
                additionalInfo, clientInfo, productPackageId, selectedType, supportType, payMethod,
                payType, null, null, null, null);
    }

    /**
     * Turns null into "" for the parameters passed through it. Numeric values come from
     * String.valueOf, which never returns null, so they pass unchanged.
     */
    private static String defaultString(String value){
        return value == null ? "" : value;
    }

    /**
     * Posts the order through the synchronous network call. Throws OrderException2 when the server
     * reports failure. A JSON parse error is printed and thrown on as IllegalStateException, so
     * callers report it as a failed order rather than show the parser's message.
     */
    public static Order2 createOrder(String userId, String accessToken, String productId, int count, int
            totalPrice, String mobile, String couponCode, String
            additionalInfo, String clientInfo, String productPackageId, String selectedType,
                                     String supportType, int payMethod, int payType, String
            orderId, String zeroRemark, String shopId, String
            dealSrcId)
            throws
            OrderException2{
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", defaultString(userId));
        params.put("access_token", defaultString(accessToken));
        params.put("product_id", defaultString(productId));
        // Numbers are sent as decimal strings; for example, count 2 and totalPrice 1500 become "2"
        // and "1500".
        params.put("count", defaultString(String.valueOf(count)));
        params.put("total_price", defaultString(String.valueOf(totalPrice)));
        params.put("mobile", defaultString(mobile));
        params.put("coupon_code", defaultString(couponCode));
        params.put("additional_info", defaultString(additionalInfo));
        params.put("client_info", defaultString(clientInfo));
        params.put("product_package_id", productPackageId);
        params.put("selected_type", defaultString(selectedType));
        params.put("support_type", defaultString(supportType));
        // The device id and MAC address come from DeviceInfo at call time, not from the arguments.
        params.put("device_id", defaultString(DeviceInfo.getDeviceId()));
        params.put("pay_method", defaultString(String.valueOf(payMethod)));
        params.put("client_pay_type", defaultString(String.valueOf(payType)));
        params.put("mac", defaultString(DeviceInfo.getMacAddress()));
        params.put("orderNo", defaultString(orderId));
        params.put("zero_price_remark", defaultString(zeroRemark));
        params.put("shopId", defaultString(shopId));
        params.put("dealSrcId", defaultString(dealSrcId));
        requester.setParams(params);
        outputUrl(Config.PAY_CREATE_URL, params);
        String orderInfo = ServiceManager.getNetworkService().postSync(Config.PAY_CREATE_URL,
                requester);
        // count, userId and accessToken are copied from the arguments because the reply supplies
        // only the order number, subject and total fee.
        Order2 order = new Order2();
        order.count=count;
        order.userId=userId;
        order.accessToken=accessToken;
        try {
            parseOrder(orderInfo, order);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getMessage(), e);
        }
        return order;
    }

    /**
     * A reply counts as success only when "successful" is "1" and an "order_info" object is
     * present. Anything else throws OrderException2 with error_code (0 when absent) and error_msg
     * ("" when absent). For example, {"successful":"1"} alone gives OrderException2(0, "").
     * Missing order fields default to "" or 0. Text that is not JSON throws JSONException.
     */
    private static void parseOrder(String orderInfo, Order2 order) throws JSONException, OrderException2 {
        JSONObject jo = new JSONObject(orderInfo);
        if(!"1".equals(jo.optString("successful", "")) || !jo.has("order_info")){
            int status = jo.optInt("error_code", 0);
            String message = jo.optString("error_msg");
            throw new OrderException2(status, message);
        }

        JSONObject jOrder = jo.getJSONObject("order_info");
        order.orderNo = jOrder.optString("order_no");
        order.subject = jOrder.optString("subject");
        order.totalFee = jOrder.optInt("total_fee");
    }

    /**
     * Each entry is appended as "&key=value" directly after the base URL, with no "?", in HashMap
     * iteration order. For example, base U with count 2 gives "U&count=2&…".
     */
    private static void outputUrl(String baseUrl, Map<String, Object> params) {
        String url = baseUrl;
        for (String key : params.keySet()){
            // 令牌不写入日志
            Object value = "access_token".equals(key) ? "***" : params.get(key);
            url += "&" + key + "=" + value;
        }
        LogUtil.d("create order url = " + url);
        if (isDebug) {
            System.out.println("[Order2]--create order url = " + url);
        }
    }
}
