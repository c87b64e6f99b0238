/*
 * Drives one Alipay payment: startPay reports a start, turns the server's JSON reply into a quoted
 * key=value order string, and hands it to MobileSecurePayer2, whose reply later reaches mHandler
 * tagged RQF_PAY. mHandler cuts out the memo text, checks the reply with ResultChecker2 using the
 * public key that payOrderInfo stored, and maps the check code to success, cancel or failure.
 * Every outcome goes to the Handler given to setCallback. payOrderInfo must run before the reply
 * arrives, since it is what sets mPubKey.
 */
package com.fenlezo.android.framework.pay2.alipay.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenlezo.android.framework.pay2.Pay2;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AliPay2 extends Pay2 {
	protected Handler mCallback = null;
	protected String mPubKey = null; 
	public AliPay2(Activity activity) {
		super(activity);
		mPayMethod = PAY_METHOD_ALI ;
	}
	
	public void setCallback(Handler callback) {
		mCallback = callback;
	}
	
	@Override
	public void startPay( String resultInfo ) {
		Message msg = new Message();
		// Sent before parsing, so the listener sees a start even when parsing fails at once.
		msg.what = PAY_RESULT_START;
		callback(msg);
		
		try {
			String strOrderInfo = payOrderInfo(resultInfo);

	        // start the pay.
	        MobileSecurePayer2 msp = new MobileSecurePayer2();
	        // pay returns false when a payment is already running or the service cannot be bound;
	        // throwing sends that through the same failure path.
	        if (!msp.pay(strOrderInfo, mHandler, AlixId.RQF_PAY, mActivity)) {
	        	throw new Exception("支付失败");
	        }
	        
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.obj = e.getMessage();
			message.what = PAY_RESULT_FAILURE;
			callback(message);
		}
	}

	/**
	 * Built with no Looper argument, so it is tied to the thread that creates this object; the
	 * payer's worker thread posts its reply here.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case AlixId.RQF_PAY: {
					String strRet = (String) msg.obj;
					String memo = "memo=";
					// Example: "memo={ok};result={x}" gives start 5+5=10 and end at ";result=", so
					// memo is "{ok}" and becomes "ok" once braces are stripped; if ";result=" is
					// missing, substring throws and the catch reports failure.
					int imemoStart = strRet.indexOf("memo=");
					imemoStart += memo.length();
					int imemoEnd = strRet.indexOf(";result=");
					memo = strRet.substring(imemoStart, imemoEnd);

					Message message = new Message();
					message.obj = memo.replaceAll("\\{|\\}", "");
					
					// Without a server-supplied key the reply cannot be checked, so it is always
					// reported as failure.
					if( null != mPubKey )
					{
						ResultChecker2 resultChecker = new ResultChecker2(strRet , mPubKey );
						// Code 2 means success and 3 means cancel; 1 and any other value mean
						// failure.
						int retVal = resultChecker.checkSign();
						if (retVal == 1) {
							message.what = PAY_RESULT_FAILURE;
						}else if( retVal == 2 )
						{
							message.what = PAY_RESULT_SUC;
						}else if( retVal == 3 )
						{
							message.what = PAY_RESULT_CANCEL ;
						}
						else
						{
							message.what = PAY_RESULT_FAILURE;
						}
						callback(message);
					}
					else
					{
						message.what = PAY_RESULT_FAILURE;
						callback(message);
					}
				}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Message message = new Message();
				message.what = PAY_RESULT_FAILURE ;
				message.obj = ex.getMessage();
				callback(message);
			}
		}
	};

	/**
	 * With no callback set, messages are dropped silently.
	 */
	protected void callback(Message message) {
		if (mCallback != null) {
			mCallback.sendMessage(message);
		}
	}



	protected String payOrderInfo(String result) throws Exception {
		String strOrderInfo ="";
		
		JSONObject root = new JSONObject( result  );
		// Stays null when "pub_key" is absent, which mHandler treats as failure; it is set even
		// when the request was unsuccessful.
		mPubKey = root.optString("pub_key", null);
		
		if( "1".equals( root.optString("successful")) )
		{
			// Throws if "payment_info" is absent, so startPay reports failure.
			JSONObject joPay = root.getJSONObject("payment_info");
			
			String partner = joPay.optString("partner");
			String seller = joPay.optString("seller");
			String out_trade_no = joPay.optString("out_trade_no");
			String subject = joPay.optString("subject");
			String body = joPay.optString("body");
			String total_fee = joPay.optString("total_fee");
			String notify_url = joPay.optString("notify_url");
			String sign = joPay.optString("sign");
			// Removes the literal backslash-r-backslash-n text, not real line breaks.
			sign = sign.replace("\\r\\n", "");
			String sign_type = joPay.optString("sign_type");

			// Each value is wrapped in double quotes and joined with "&", e.g.
			// partner="p1"&seller="s1"; only sign is URL-encoded.
			strOrderInfo = "partner=" + "\"" + partner + "\"";

			strOrderInfo += "&";
			strOrderInfo += "seller=" + "\"" + seller + "\"";

			strOrderInfo += "&";
			strOrderInfo += "out_trade_no=" + "\"" + out_trade_no + "\"";

			strOrderInfo += "&";
			strOrderInfo += "subject=" + "\"" + subject + "\"";

			strOrderInfo += "&";
			strOrderInfo += "body=" + "\"" + body + "\"";

			strOrderInfo += "&";
			strOrderInfo += "total_fee=" + "\"" + total_fee + "\"";

			strOrderInfo += "&";
			strOrderInfo += "notify_url=" + "\"" + notify_url + "\"";

			// URL-encodes the sign, so characters such as + / = become percent escapes.
			sign = URLEncoder.encode( sign, "utf-8" );
			strOrderInfo += "&sign=" + "\"" + sign + "\"";

			strOrderInfo += "&sign_type=" + '"' + sign_type + "\"";
			debug("pay params = "  + strOrderInfo);
			return strOrderInfo;
		}
		else
		{
			// When "error_msg" is missing, the failure message is empty.
			String errorMessage = root.optString("error_msg");
			throw new Exception(errorMessage);
		}
	}
}
