/*
 * Base for payment channels: pay posts the order fields plus the subclass's mPayMethod to
 * Config.PAY_URL while a progress dialog shows. On HTTP 200 it passes the body to the subclass's
 * startPay. mPaying blocks a second request until a response arrives. Any other response code only
 * closes the dialog and reports no result.
 */
package com.fenlezo.android.framework.pay2;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Pay2 {
	/**
	 * Result codes used as Message.what in the callbacks subclasses send.
	 */
	public static final int PAY_RESULT_START = 0 ;
	public static final int PAY_RESULT_SUC = 1 ;
	public static final int PAY_RESULT_FAILURE = 2 ;
	public static final int PAY_RESULT_CANCEL = 3 ;
	
	/**
	 * Sent as pay_method; each subclass sets mPayMethod in its constructor.
	 */
	public static final int PAY_METHOD_ALI = 1 ;
	public static final int PAY_METHOD_UNION1 = 2 ;
	public static final int PAY_METHOD_UNION2 = 3 ;
	public static final int PAY_METHOD_TEN = 7 ;
	
	protected int mPayMethod ;
    private  boolean mPaying = false;
    protected Activity mActivity;
    private  ProgressDialog mProgressDialog;
    /**
     * Static, so setDebug on any instance turns logging on for all of them.
     */
    private  static boolean isDebug = false ;
	public void setDebug(boolean debug)
	{
		isDebug = debug;
	}
	protected static final void debug( String msg )
	{
		if( isDebug )
		{
			System.out.println( TAG + msg );
		}
	}
	private static final String TAG = "[Pay2]--" ;
    
    public Pay2(Activity activity) {
    	mActivity = activity;
    }
    public abstract void startPay(String params);
    
    public void pay(final Order2 order) {
    	// Repeat calls while a request is in flight are ignored silently.
    	if( mPaying )
    	{
    		return ;
    	}
    	mPaying = true ;
        HttpRequester requester = new HttpRequester();

        Map<String, Object> params = new HashMap<String, Object>();
        // Null fields become empty strings, so the map holds no null values.
        params.put("user_id", defaultString(order.userId) );
        params.put("access_token", defaultString(order.accessToken));
        params.put("order_no", defaultString(order.orderNo));
        params.put("pay_method", defaultString(String.valueOf(mPayMethod)));
        params.put("client_pay_type", defaultString(String.valueOf(order.clientPayType)));

        outputUrl(Config.PAY_URL, params);
        requester.setParams(params);

    	showProgressDialog();
    	ServiceManager.getNetworkService().post(Config.PAY_URL, new NetworkService.ICallback() {
			@Override
			public void onResponse(int respCode, String payInfo) {
				debug("pay order info = " + payInfo);
				// Cleared for any response code, so a failed request can be retried.
				mPaying = false ;
				closeProgressDialog();
				if( 200 == respCode )
				{
					startPay(payInfo);
				}
			}
    	}, requester);
    }

    

    public void showProgressDialog() {
    	try{
	    	// Any failure to create or show the dialog is only printed, and the request still goes
	    	// ahead.
	    	mProgressDialog = new ProgressDialog(mActivity);
	        mProgressDialog.setMessage("正在获取支付所需信息...");
	        mProgressDialog.show();
    	}catch( Exception ex )
    	{
    		ex.printStackTrace();
    	}
    }

    public void closeProgressDialog() {
    	try{
	        if (mProgressDialog != null) {
	        	mProgressDialog.dismiss();
	        	// Nulled so a second close does nothing.
	        	mProgressDialog = null;
	        }
    	}catch( Exception ex )
    	{
    		ex.printStackTrace();
    	}
    }
    
	private static String defaultString(String str) {
		if (str == null) {
			return "";
		}

		return str;
	}
	/**
	 * Builds a string only for debug output, e.g. "U" with a=1 gives "U&a=1"; HashMap order is
	 * unspecified.
	 */
	private static void  outputUrl( String url , Map<String, Object> map)
	{
		String result = url ;
		for(Iterator<String> iterator = map.keySet().iterator() ; iterator.hasNext()  ;)
		{
			String key = iterator.next();
			result += "&" + key +"=" + map.get(key);
		}
		debug("pay url = " + result);
	}
}
