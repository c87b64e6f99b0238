/*
 * Receives callbacks from WeChat after a share or a content request and closes itself once each
 * one is handled. The API client is made in onCreate and reused in onNewIntent; both hand the
 * incoming intent to the client, which calls back onReq or onResp on this activity.
 */
package com.fenlezo.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.ui.LaunchActivity;
import com.fenlezo.android.tuan800.utils.CommonUtils;

public class WXEntryActivity extends BaseContainerActivity implements
        IWXAPIEventHandler {

    private IWXAPI api;

    private static void debug(String msg) {
        LogUtil.d("[--WXEntryActivity--] " + msg);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        api = WXAgent.createWXAPI();
        // The launching intent carries WeChat's callback data, so it must be handed to the client
        // before the activity is of any use.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the intent just
        // delivered to the reused activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        debug("onReq type : " + req.getType());
        switch (req.getType()) {
            // Only this request type is acted on: it forwards to LaunchActivity and closes; any
            // other request type leaves this activity open.
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                // 微信请求App提供内容
                Intent intent = new Intent(this, LaunchActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        debug("onResp error code : " + resp.errCode);
        // Every result code ends in finish; only ERR_OK also shows a success toast, so a cancel or
        // an error closes silently.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                CommonUtils.showToastMessage(this, "成功分享到微信");
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
