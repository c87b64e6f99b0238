/*
 * Receives WeChat's payment result and passes it on to the app as a broadcast. onCreate and
 * onNewIntent both give the incoming intent to the API client, which calls back onResp; requests
 * in onReq are dropped. onResp turns the SDK error code into a result string under
 * WeiXinPay2.KEY_PAY_RESULT, sends it on WeiXinPay2.PAY_RESULT_BROADCAST and closes.
 */
package com.fenlezo.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.wxapi.pay.WeiXinPay2;

public class WXPayEntryActivity extends BaseContainerActivity implements
        IWXAPIEventHandler {
    private IWXAPI api;

    private static void debug(String msg) {
        LogUtil.d("[--WXPayEntryActivity--] " + msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is built with Constants.APP_ID, the same id WeiXinPay2 puts into each PayReq.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Storing the new intent keeps getIntent current when WeChat reuses this activity for a
        // later payment.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // ignore
    }

    @Override
    public void onResp(BaseResp baseResp) {
        debug("onResp error code : " + baseResp.errCode);
        // Responses of any other type are ignored, and the activity stays open in that case.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(WeiXinPay2.PAY_RESULT_BROADCAST);
            // Limiting the broadcast to this package keeps the payment result inside the app.
            intent.setPackage(getPackageName());
            // Maps codes to strings: ERR_OK gives "success", ERR_USER_CANCEL gives "cancel", and
            // auth denied, send failure or ERR_COMM give "fail".
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    intent.putExtra(WeiXinPay2.KEY_PAY_RESULT, "success");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    intent.putExtra(WeiXinPay2.KEY_PAY_RESULT, "cancel");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_COMM: {
                    intent.putExtra(WeiXinPay2.KEY_PAY_RESULT, "fail");
                    break;
                }
                default:
                    // An unrecognised code sends no broadcast at all; the user only sees a toast
                    // saying the WeChat version is not supported.
                    intent = null;
                    CommonUtils.showToastMessage(this,"当前微信版本不支持!");
                    break;
            }
            if (null != intent) {
                sendBroadcast(intent);
            }
            // Reached for every payment response, whether or not a broadcast was sent.
            finish();
        }
    }


}
