/*
 * Runs inside a loading dialog and toggles whether a shop is followed. If getAttend is false, it
 * POSTs the shop id to the follow URL; otherwise it sends a DELETE to the cancel URL with the shop
 * id appended. Both requests carry shipKey=concern and the cookie stored for fenlezo.com. The JSON
 * "status" of the reply is mapped to a result string, which is also kept in backdate. The result
 * handler here does nothing.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.task.FavoriteAttendTask;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopAttendDialog extends LoadingDialog<String, String> {

    /**
     * Holds the last result. It starts null, and that null is what doInBackground returns for an
     * empty reply.
     */
    protected String backdate = null;
    protected Shop mShop;
    protected Context mContext;
    protected String json;

    public ShopAttendDialog(Context context, Shop shop) {
        super(context, R.string.app_data_loading, R.string.app_net_timeout, true);
        this.mShop = shop;
        this.mContext = context;
    }


    @Override
    public String doInBackground(String... params) {
        HashMap<String, Object> filedMap = new HashMap<String, Object>();
        HttpRequester httpRequest = new HttpRequester();
        httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
        filedMap.put("shipKey", "concern");
        // The request chosen depends on the shop's current follow state. Only the follow request
        // puts shopId in the parameters, because the cancel request puts it in the URL.
        if (!mShop.getAttend()) {
            filedMap.put("shopId", mShop.getId());
            httpRequest.setParams(filedMap);
            json = ServiceManager.getNetworkService().postSync(NetworkConfig.getNetConfig().SHOP_ATTEND_URL, httpRequest);
        } else {
            httpRequest.setParams(filedMap);
            json = HttpRequestUtils.deleteHttp(NetworkConfig.getNetConfig().SHOP_CANCEL_ATTEND_URL + mShop.getId(), httpRequest);
        }

        if (StringUtil.isEmpty(json)) {
            return backdate;
        }
        try {

            JSONObject jsObj = new JSONObject(json);

            String status = jsObj.optString("status");
            if (!StringUtil.isEmpty(status)) {
                // Status 200 or 201 returns "session" at once.
                if(status.equals("201") || status.equals("200")) {
                    backdate = "session";
                    return backdate;
                }else if(status.equals("409") || status.equals("404")){
                    //商户已收藏
                    FavoriteAttendTask.getAttentionShopIds();

                    backdate = "repeat";

                } else {
                    // Any other status returns the server's "message", or an empty string if it is
                    // absent.
                    backdate = jsObj.optString("message");
                }
            } else {
                // A missing status and unparsable JSON both return the same fixed retry message.
                return backdate = "服务器处理失败，请稍后重试";

            }

        } catch (JSONException e) {

            return backdate = "服务器处理失败，请稍后重试";

        }

        return backdate;

    }


    @Override
    protected void failMsg() {
        if (NetStatusUtils.isNetAvailable()) {
            CommonUtils.showToastMessage(mContext, "服务器处理失败，请稍后重试");
        } else {
            CommonUtils.showToastMessage(mContext, R.string.app_net_error_msg);
        }

    }


    @Override
    public void doStuffWithResult(String result) {


    }

}
