/*
 * Loads a web page passed in the launch extras into the web view inherited from WebViewActivity,
 * and optionally shows a caller-labelled button that opens IntegralGiftActivity. With return_url
 * set, the page is not loaded directly. Instead, the URL is posted to PASSPORT_WEB_LOGIN with the
 * stored cookie for the fenlezo.com domain, and the returned return_to address is loaded. A
 * non-200 status or an unparsable body falls back to the original URL. Both of these loads get the
 * app parameters from addParams, while the direct load does not.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.WebViewActivity;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebView extends WebViewActivity {

    private String mLoadUrl;
    private String mBtnText;
    private boolean isReturnUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFromValue must fill the fields before initData reads them.
        getFromValue();
        initData();
        setListener();
    }

    private void initData() {
        if (StringUtils.isEmpty(mBtnText)) {
            mWhiteBtn.setVisibility(View.GONE);
        } else {
            mWhiteBtn.setText(mBtnText);
            mWhiteBtn.setVisibility(View.VISIBLE);
        }

        if (isReturnUrl) {
            requestReturnUrl();
        } else {
            mWebView.clearView();
            //加载Url
            mWebView.loadUrl(mLoadUrl);
        }
    }

    private void getFromValue() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mLoadUrl = bundle.getString("web_url");
            mBtnText = bundle.getString("btn_text");
            isReturnUrl = bundle.getBoolean("return_url", false);
        }
    }

    /**
     * 带cookie调用{@link NetworkConfig}的PASSPORT_WEB_LOGIN接口获取return_to地址并加载,
     * 失败时加载原地址。
     */
    private void requestReturnUrl() {
        HttpRequester requester = new HttpRequester();
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("return_to", mLoadUrl);
        requester.setParams(params);
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
        ServiceManager.getNetworkService().post(NetworkConfig.getNetConfig().PASSPORT_WEB_LOGIN, new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String responseMsg) {
                String loadUrl;
                try {
                    if (statusCode == 200) {
                        JSONObject jsonObject = new JSONObject(responseMsg);
                        loadUrl = jsonObject.optString("return_to");
                        mWebView.loadUrl(addParams(loadUrl));
                    } else {
                        mWebView.loadUrl(addParams(mLoadUrl));
                    }
                } catch (JSONException e) {
                    mWebView.loadUrl(addParams(mLoadUrl));
                }
            }
        }, requester);
    }

    /**
     * Appends platform, app, version, channel, device and user id parameters, starting with '?' or
     * '&' depending on whether the URL already contains '?'. For example, "page" becomes
     * "page?platform=android&app=tuan800&version=..." while "page?a=1" continues with
     * "&platform=android". An empty or null URL is returned unchanged, and userId is left empty
     * when no user is logged in.
     */
    private String addParams(String url) {
        if (!StringUtil.isEmpty(url)) {
            String resultUrl = "";
            if (url.indexOf("?") < 0) {
                resultUrl = resultUrl + url + "?";
            } else {
                resultUrl = resultUrl + url + "&";
            }
            resultUrl = resultUrl + "platform=android";
            resultUrl = resultUrl + "&app=tuan800";
            resultUrl = resultUrl + "&version=" + Application.getInstance().getVersionName();
            resultUrl = resultUrl + "&channelId=" + Config.PARTNER_ID;
            resultUrl = resultUrl + "&deviceId=" + DeviceInfo.getDeviceId();
            resultUrl = resultUrl + "&userId=" + (Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
            LogUtil.d("{CustomWirelessWebView}---> " + resultUrl);
            return resultUrl;
        } else {
            return url;
        }
    }

    private void setListener() {
        mWhiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralGiftActivity.invoke(CommonWebView.this, 1);
            }
        });
    }

    /**
     * A null or empty btnText hides the button, and isReturnUrl selects the login round trip
     * instead of a direct load.
     */
    public static void invoke(Context context, String url, String btnText, boolean isReturnUrl) {
        Intent intent = new Intent(context, CommonWebView.class);
        intent.putExtra("web_url", url);
        intent.putExtra("btn_text", btnText);
        intent.putExtra("return_url", isReturnUrl);
        context.startActivity(intent);
    }
}
