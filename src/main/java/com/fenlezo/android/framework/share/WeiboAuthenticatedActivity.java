/*
 * Base activity that shows a Weibo authorization page in a WebView and closes once authentication
 * succeeds. onCreate reads the Weibo from the "weibo_extra" serializable extra, then
 * startAuthenticate has the subclass create mWebView in initView and loads getAuthUrl.
 * onAuthenticationSuccess sets isAuthed and finishes, and finish turns that flag into RESULT_OK or
 * RESULT_CANCELED for the caller's onActivityResult.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * <p>Title: WeiboAuthenticatedActivity</p>
 * <p>Description: 认证的载体,将要实现这个类的子类需要重写 {@link #initView()}方法。</p>
 */
@SuppressWarnings("javadoc")
@Deprecated
public abstract class WeiboAuthenticatedActivity extends Activity implements WeiboAuthenticationListener {

    protected WebView mWebView;

    protected Weibo mWeibo;

    /**
     * Set only by onAuthenticationSuccess; finish and handleAuthResult both read it.
     */
    private boolean isAuthed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentExtra();
        startAuthenticate();
    }

    @Override
    public void onAuthenticationSuccess(String result) {
        // Skips the work when the activity is already closing, so finish is not called twice.
        if (!isFinishing()) {
            isAuthed = true;
            finish();
        }
    }
    
    @Override
    public void finish() {
        // Any close before success, such as the back key, reports RESULT_CANCELED.
        setResult(isAuthed ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    /**
     * <p>Title: initView</p>
     * <p>Description: 初始化界面，需要为 mWebView 赋值</p>
     */
    public abstract void initView();

    /**
     * <p> Description: 初始化Intent携带的数据</p>
     * <p> Method: initIntentExtra</p>
     */
    private void initIntentExtra() {
        // A missing extra throws, so the activity cannot start without a Weibo.
        mWeibo = (Weibo) getIntent().getSerializableExtra("weibo_extra");
        if (mWeibo == null) {
            throw new IllegalArgumentException("the weibo extra must be exist");
        }
    }

    /**
     * <p> Description: 开始认证</p>
     * <p> Method: startAuthenticate</p>
     */
    public final void startAuthenticate() {
        // initView must assign mWebView before the check below, or startAuthenticate throws.
        initView();
        if (mWebView == null) {
            throw new IllegalArgumentException("the webview not initialize for auth");
        }
        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.loadUrl(mWeibo.getAuthUrl());
    }


    class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page start closes the activity if success was already reported.
            handleAuthResult();
        }
    }

    /**
     * <p>
     * Description: 认证成功后关闭页面
     * </p>
     * <p>
     * Method: handleAuthResult
     * </p>
     */
    private void handleAuthResult() {
        if (isAuthed) {
            finish();
        }
    }


}
