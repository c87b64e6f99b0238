/*
 * Runs a third-party authorization flow in a WebView for the Weibo object passed in the
 * "weibo_extra" intent extra. onCreate must call loadValue before startAuthenticate, because the
 * latter reads mWeibo's auth URL. Every page start is handed to Weibo.authenticated, which reports
 * success or failure through a listener that shows a toast and closes the screen. For delegation
 * types, a page start also posts a follow request using the token stored under
 * "weibo_token_prefix" plus the type, then closes the screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.android.framework.share.WeiboAuthenticationListener;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.oauthv2.ShareWeibo;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ShareAuthenticatedActivity extends BaseContainerActivity {

    /**
     * Public key constant for a title extra; no code here reads it.
     */
    public static final String AUTHENTICATED_TITLE = "authenticated_title";
    private WebView mWeb;
    private Weibo mWeibo;
    private ProgressBar mLoadingBar;

    private void debug(String message) {
        LogUtil.d("[--- ShareAuthenticated ---]" + message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_halve_oauth);

        mWeb = (WebView) findViewById(R.id.web_oauth);
        mLoadingBar = (ProgressBar) findViewById(R.id.pro_web_loading);

        loadValue();
        startAuthenticate();
    }

    private void loadValue() {
        // mWeibo stays null when the intent is null, and startAuthenticate would then fail on
        // getAuthUrl.
        if (getIntent() != null) {
            mWeibo = (Weibo) getIntent().getSerializableExtra(
                    "weibo_extra");
        }
    }

    private void startAuthenticate() {
        debug(mWeibo.getAuthUrl());
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setHorizontalScrollBarEnabled(false);
        // JavaScript is enabled so the authorization page can run its scripts.
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setWebViewClient(new AuthWebChromeClient());
        mWeb.loadUrl(mWeibo.getAuthUrl());
        mWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress bar is hidden at 100 percent and shown with the current value for
                // anything below that.
                if (newProgress == 100) {
                    mLoadingBar.setVisibility(View.GONE);
                } else {
                    mLoadingBar.setVisibility(View.VISIBLE);
                    mLoadingBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Despite its name, this extends WebViewClient. It inspects each URL as a page starts loading.
     */
    class AuthWebChromeClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each starting URL is passed to mWeibo.authenticated, which decides from the URL
            // whether to call onAuthenticationSuccess or onAuthenticationFailure. Both callbacks
            // close the screen.
            mWeibo.authenticated(url, new WeiboAuthenticationListener() {

                @Override
                public void onAuthenticationSuccess(String message) {
                    debug("Success");
                    CommonUtils.showToastMessage(ShareAuthenticatedActivity.this, "分享成功");
                    finish();
                }

                @Override
                public void onAuthenticationFailure(String message) {
                    debug("failure");
                    CommonUtils.showToastMessage(ShareAuthenticatedActivity.this, message);
                    finish();
                }
            });
            // The token comes from Preferences under a key built from the type, for example
            // "weibo_token_prefix" followed by the type value. The follow request is sent through
            // the shared network service with the HttpRequester as its argument.
            if (ShareWeibo.isDelegation(mWeibo.type)) {
                String atten_url = "https://api.weibo.com/2/friendships/create.json";
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("access_token", Preferences.getInstance().get(
                        "weibo_token_prefix" + mWeibo.type));
                map.put("uid", "exampledeals");
                map.put("screen_name", "ExampleDeals");
                HttpRequester requester = new HttpRequester();
                requester.setParams(map);

                ServiceManager.getNetworkService().post(atten_url, new NetworkService.ICallback() {
                    @Override
                    public void onResponse(int statusCode, String response) {
                        // Only an HTTP 200 response shows the follow toast; any other status is
                        // silently ignored.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            CommonUtils.showToastMessage(ShareAuthenticatedActivity.this, "关注成功");
                        }
                    }
                }, new Object[]{requester});
                // The screen closes without waiting for the follow response; that toast shows
                // whenever a successful response arrives.
                finish();
            }
        }
    }
}
