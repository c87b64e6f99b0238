/*
 * Runs an Alipay WAP payment in two signed steps. startPay parses the order JSON into a PayInfo. A
 * background task then fills the trade-create XML, builds the parameter string, signs it with MD5
 * over that string plus the merchant key, and posts it to the gateway. On the main thread, the
 * reply's request token goes into the second template. That request is signed the same way and
 * handed to WapPayActivity, which is started for a result together with the deal and order set by
 * setEntity.
 */
package com.fenlezo.android.tuan800.alipy.wap;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.pay2.Order2;
import com.fenlezo.android.framework.pay2.Pay2;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.utils.MD5;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WapPay extends Pay2{
	
	/**
	 * Each ${name} placeholder is filled by directXml; cashier_cade is always sent empty.
	 */
	private String direct_req_data_xml =
			"<direct_trade_create_req>"
			+"<subject>${subject}</subject>"
			+"<out_trade_no>${out_trade_no}</out_trade_no>"
			+"<total_fee>${total_fee}</total_fee>"
			+"<seller_account_name>${seller_account_name}</seller_account_name>"
			+"<cashier_cade></cashier_cade>"
			+"<call_back_url>${call_back_url}</call_back_url>"
			+"<notify_url>${notify_url}</notify_url>"
			+"</direct_trade_create_req>";
	private String pay_req_data_xml = 
			"<auth_and_execute_req>"
			+"<request_token>${request_token}</request_token>"
    		+"</auth_and_execute_req>";
	public WapPay(Activity activity) {
		super(activity);
		mPayMethod=PAY_METHOD_ALI;
	}

	private Deal mDeal;
	private Order2 mOrder;
	/**
	 * Call before startPay, or the intent carries null deal and order.
	 */
	public void setEntity(Deal deal,Order2 order){
		mDeal=deal;
		mOrder=order;
	}
	@Override
	public void startPay(String orderInfo) {
		new DirectTask(parsePayInfo(orderInfo)).execute();
	}

	private class DirectTask extends AsyncTask<Void, Void, String>{
		
		private PayInfo mInfo;
		public DirectTask(PayInfo info){
			mInfo=info;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply without res_data is treated as a failed order.
			if(result.indexOf("res_data")<0){
				Toast.makeText(mActivity, "下单时出错", Toast.LENGTH_SHORT).show();
			}else{
				try {
					result=URLDecoder.decode(result, "UTF-8");
					int sTag="<request_token>".length();
					int eTag=result.indexOf("</request_token>");
					// Takes the text between the first <request_token> and the first
					// </request_token> in the decoded reply.
					String request_token=result.substring(result.indexOf("<request_token>")+sTag, eTag);
					String paramsStr=paramsStr(mInfo.partner,pay_req_data_xml.replace("${request_token}", request_token), "alipay.wap.auth.authAndExecute");
					// The signature covers the exact string built so far, so the parameter order
					// in paramsStr must not change.
					paramsStr+="&sign="+MD5.getMD5(paramsStr+mInfo.md5Key);
					Intent intent=new Intent(mActivity,WapPayActivity.class);
					intent.putExtra("order_params", paramsStr);
					intent.putExtra("deal", mDeal);
					intent.putExtra("order", mOrder);
					// The caller handles the outcome through AppConfig.WAP_PAY_REQUEST.
					mActivity.startActivityForResult(intent,AppConfig.WAP_PAY_REQUEST);
				
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "下单时出错", Toast.LENGTH_SHORT).show();
				}
				
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String url="http://wappaygw.alipay.com/service/rest.htm";
			String strParam=paramsStr(mInfo.partner,directXml(mInfo),"alipay.wap.trade.create.direct");
			String[] paramArray=strParam.split("&");
			Map<String, Object> params=new HashMap<String, Object>();
			for(String str:paramArray){
				// Splits at the first '=', so '=' inside a value stays in the value.
				int index=str.indexOf("=");
				params.put(str.substring(0, index),str.substring(index+1, str.length()));
			}
			// Signed over the unsplit string plus the key, matching the order paramsStr produced.
			params.put("sign", MD5.getMD5(strParam+mInfo.md5Key));
			HttpRequester request=new HttpRequester();
			request.setParams(params);
			String result=ServiceManager.getNetworkService().postSync(url, request);
			return result;
		}
		
	}

	private PayInfo parsePayInfo(String orderInfo) {
		PayInfo payInfo=new PayInfo();
		try{
			// Every '&' is removed before parsing, including any inside values.
			orderInfo=orderInfo.replaceAll("&", "");
			JSONObject json=new JSONObject(orderInfo);
			payInfo.seller_account_name=json.optString("seller_account_name");
			payInfo.call_back_url=json.optString("call_back_url");
			payInfo.md5Key=json.optString("md5_key");
			// If payment_info is missing, the next line throws and is caught, so the fields from
			// total_fee on stay null.
			JSONObject payInfoJson=json.optJSONObject("payment_info");
			payInfo.total_fee=payInfoJson.optString("total_fee","");
			payInfo.subject=payInfoJson.optString("subject");
			payInfo.notify_url=payInfoJson.optString("notify_url");
			payInfo.partner=payInfoJson.optString("partner");
			payInfo.out_trade_no=payInfoJson.optString("out_trade_no");
			payInfo.seller=payInfoJson.optString("seller");
		}catch(Exception e){
			e.printStackTrace();
		}
		return payInfo;
	}

	/**
	 * Fixed order of format, partner, req_data, req_id, sec_id, service, v; req_id is the current
	 * time in milliseconds, so each call differs.
	 */
	private String paramsStr(String partner,String req_data,String service){
		String paramsStr="format=xml";
		paramsStr+="&partner="+partner;
		paramsStr+="&req_data="+req_data;
		paramsStr+="&req_id="+System.currentTimeMillis();
		paramsStr+="&sec_id=MD5";
		paramsStr+="&service="+service;
		paramsStr+="&v=2.0";
		return paramsStr;
	}
	
	private class PayInfo{
		String seller_account_name;
		String out_trade_no;
		String total_fee;
		String partner;
		String subject;
		String call_back_url;
		String notify_url;
		String md5Key;
		String seller;
	}

	private String directXml(PayInfo info) {
		if(info==null){
			return "";
		}
		String xml=direct_req_data_xml;
		// Null fields become empty text rather than "null".
		xml=xml.replace("${subject}", info.subject==null?"":info.subject);
		xml=xml.replace("${out_trade_no}", info.out_trade_no==null?"":info.out_trade_no);
		xml=xml.replace("${total_fee}", info.total_fee==null?"":info.total_fee);
		xml=xml.replace("${seller_account_name}", info.seller_account_name==null?"":info.seller_account_name);
		xml=xml.replace("${call_back_url}",info.call_back_url==null?"":info.call_back_url);
		xml=xml.replace("${notify_url}", info.notify_url==null?"":info.notify_url);
		return xml;
	}
}
