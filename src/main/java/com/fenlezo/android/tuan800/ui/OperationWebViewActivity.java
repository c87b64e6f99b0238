/*
 * Runs an automatic login when the page opens, then shows the result in the web view. On creation
 * it posts to the passport login endpoint, sending the current page URL as `return_to` along with
 * the stored cookies for the site domain. A 200 response with parseable JSON loads the `return_to`
 * URL that the server sends back. Any other status, or a JSON parse failure, loads the original
 * `mUrl` instead. Both paths pass the URL through `addParams` before loading. `openDealDetail`
 * shows a toast and can call back into the page.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.annotations.InvokeLocal;
import com.fenlezo.android.tuan800.config.NetworkConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@InvokeLocal(method = "openDealDetail")
public class OperationWebViewActivity extends CustomWirelessWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after `super.onCreate`, because the request reads `mUrl` and the callback
        // writes into `mWebView`, and both are inherited fields.
        requestServer();
    }

    /**
     * Called from the page's JavaScript; answers through the given callback if one is set.
     */
    public void openDealDetail(String id, String callback) {
        Toast.makeText(this, "openDealDetail " + id, Toast.LENGTH_SHORT).show();
        if (!StringUtil.isEmpty(callback)) {
            // The page's callback always receives the literal argument "json format", whatever the
            // id was.
            callJsMethod(callback, "json format");
        }
    }

    /**
     * 自动登录
     */
    private void requestServer() {
        HttpRequester requester = new HttpRequester();
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("return_to", mUrl);
        requester.setParams(params);
        requester.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
        ServiceManager.getNetworkService().post(NetworkConfig.getNetConfig().PASSPORT_WEB_LOGIN, new NetworkService.ICallback() {
            @Override
            public void onResponse(int respCode, String response) {
                try {
                    if (respCode == 200) {
                        JSONObject jsonObject = new JSONObject(response);
                        String redirectUrl = jsonObject.optString("return_to");
                        mWebView.loadUrl(addParams(redirectUrl));
                    } else {
                        mWebView.loadUrl(addParams(mUrl));
                    }
                } catch (JSONException e) {
                    // Malformed JSON takes the same fallback, so a login failure never leaves the
                    // web view empty.
                    mWebView.loadUrl(addParams(mUrl));
                }
            }
        }, requester);
    }
}
