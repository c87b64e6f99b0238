/*
 * Connects to Renren. authenticated logs in through RennClient and stores the returned token in
 * Preferences. share posts a signed feed.publishFeed call from a new thread, using getSig, openUrl
 * and readStream. It reports the outcome to the WeiboShareListener through a Handler created on
 * the calling thread. getAuthUrl builds a token-type authorization URL for browser-based login.
 */
package com.fenlezo.android.framework.share;

import com.fenlezo.android.framework.net.ServerSetting;
import android.app.Activity;
import android.os.Handler;

import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.MD5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RenRenWeibo extends Weibo {
	public static final String PUBLISH_STATUS_URL = "https://api.renren.com/restserver.do";
	public static final int WEIBO_TYPE = 4;
	public static final String AUTH_URL = "https://graph.renren.com/oauth/authorize?";
	/**
	 * The activity this instance was constructed with.
	 */
	private Activity mActivity;
	private RennClient rennClient;
	private AccessToken mToken;

	
	public RenRenWeibo(Activity activity) {
		type = 4;
		mActivity = activity;
	}
	
	@Override
	public String getAuthUrl() {
		Map<String, String> params = new HashMap<String, String>();
    	params.put("client_id", appKey);
    	params.put("redirect_uri", callBackUrl);
    	params.put("response_type", "token");
    	params.put("display", "touch");
    	params.put("scope","publish_feed status_update");
    	return AUTH_URL + ShareBridge.encodeUrl(params);
	}
	
	/**
	 * Sorts the keys, joins "key=value" pairs with no separator, appends appSecret and returns the
	 * MD5 of the result. For example, {v=1.0, format=JSON} hashes "format=JSONv=1.0" followed by
	 * the secret. A null value is written as "null".
	 */
	public String getSig(Map<String,String> params){
		Set<String> sets=params.keySet();
		int len=sets.size();
		String[] arr_param=sets.toArray(new String[len]);
		Arrays.sort(arr_param);
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<arr_param.length;i++){
			sb.append(arr_param[i]+"="+params.get(arr_param[i]));
		}

		sb.append(appSecret);
		return MD5Util.getMD5(sb.toString());
	}
	/**
	 * Sets up RennClient with the inherited appId, appKey, appSecret and spaceScope and a bearer
	 * token type, then starts login. It returns true at once, before either login callback runs.
	 */
	@Override
	public boolean authenticated(
			String callBackUrl, 
			final WeiboAuthenticationListener listener) {
		rennClient = RennClient.getInstance(mActivity);
        //初始化
        rennClient.init(appId, appKey,appSecret);
        //设置授权范围
        rennClient.setScope(spaceScope);
        //设置授权token类型
        rennClient.setTokenType("bearer");
        rennClient.setLoginListener(new RennClient.LoginListener() {
               
		       public void onLoginSuccess() {
		    		mToken = rennClient.getAccessToken();
		    		// Stored under "weibo_token_prefix4" with an expiry in seconds: current epoch
		    		// seconds plus expiresIn.
		    		Preferences.getInstance().save("weibo_token_prefix" + WEIBO_TYPE, mToken.accessToken, System.currentTimeMillis() / 1000 + mToken.expiresIn);
		    		listener.onAuthenticationSuccess("分享成功");
		       }
		       
		       public void onLoginCanceled() {
		    	   listener.onAuthenticationFailure("分享失败");
		       }
		});
        rennClient.login(mActivity);

		return true;
	}
	@Override
	public void share(
			Message message, 
			final String token, 
			final WeiboShareListener listener) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("method", "feed.publishFeed");
		params.put("v", "1.0");
		params.put("name", "["+message.fromType+"]");
		params.put("description",message.comment );
		params.put("url",message.url );
		params.put("access_token", token);
		params.put("format", "JSON");
		params.put("image", message.imageUrl);
		params.put("message", "分享宝贝");
		// The signature is computed before "sig" is added, so it covers exactly the nine other
		// parameters.
		params.put("sig", getSig(params));
		// Created on the calling thread, so the result is delivered there.
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String resp = openUrl(params);
					final JSONObject obj = getObject(resp);
					// A null from getObject is reported as a failure through the same handler, and
					// the thread ends.
					if (obj == null){
						postFailure(handler, listener);
						return;
					}
					handler.post(new Runnable(){
						public void run(){
							try {
								// Success requires a positive post_id. A reply without post_id
								// throws JSONException and is also reported as a failure.
								if(obj.getInt("post_id")>0){
									listener.onPostSuccess("分享成功");
								}else{
								    listener.onPostFailure("分享失败");	
								}
							} catch (JSONException e) {
								listener.onPostFailure("分享失败");
							}
						}
					});						
				} catch (Exception e) {
					// openUrl wraps network errors in RuntimeException. They are logged here and
					// reported to the listener as a failure.
					LogUtil.e(e);
					postFailure(handler, listener);
				}
				
			}
		});
		thread.start();
	}
	/**
	 * POSTs the parameters form-encoded as UTF-8 to PUBLISH_STATUS_URL. The User-Agent is the
	 * system http.agent plus an SDK suffix. For a non-200 status it reads the error stream
	 * instead, so the server's error body still reaches the check in share. Every failure is
	 * rethrown as RuntimeException, and the connection is always disconnected.
	 */
	private String openUrl(Map<String,String> params) {
        HttpURLConnection conn = null;
        try {
            conn
                    = (HttpURLConnection) ServerSetting.openConnection(PUBLISH_STATUS_URL);
            conn.setRequestProperty("User-Agent", System.getProperties().
                    getProperty("http.agent")    +   " Renren_Android_SDK_v2.0");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().write(ShareBridge.encodeUrl(params).getBytes("UTF-8"));
            conn.getOutputStream().close();
            InputStream in;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
            } else {
                in = conn.getErrorStream();
            }
            return readStream(in);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Joins the lines with their line breaks dropped. It reads through a 1000-character buffer
     * using the platform default charset and closes the stream after the last line.
     */
    private String readStream(InputStream in) throws IOException {
    	StringBuilder sb=new StringBuilder();
    	BufferedReader r=new BufferedReader(new InputStreamReader(in),1000);
        for (String line=r.readLine();line != null;line =r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
        
    }
	
}
