/*
 * Fetches one composite payload for the current city and, when the response is non-empty, hands
 * the same string to the update check, the new-deal title notice and the home screen's new-item
 * marker, then stores it in preferences under "composite_tag". The request runs asynchronously, so
 * all follow-up work happens in the consumer callback. Errors are ignored, which leaves the
 * previously stored payload untouched.
 */
package com.fenlezo.android.tuan800.task;

import android.app.Activity;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.HomeActivity;
import com.fenlezo.android.tuan800.ui.model.NewDealNotice;
import com.fenlezo.android.tuan800.ui.model.UpdateOperate;

import java.util.HashMap;

public class CompositeTask {

    /**
     * 抓取元数据
     */
    public static void execute(final Activity mContext) {
        // The query fixes mode, platform and image format, and adds the client tag, partner id and
        // currently selected city id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mode", "1");
        params.put("platform", "android");
        params.put("product", Config.CLIENT_TAG);
        params.put("trackid", Config.PARTNER_ID);
        params.put("cityid", String.valueOf(Settings.getCityId()));
        params.put("imgModel", "webp");
        String baseUrl = NetworkConfig.getUrl(NetworkConfig.getNetConfig().COMPOSITE_URL + "?", params);

        DataRequest.create().setParams(baseUrl).setConsumer(new IConsumer() {

            @Override
            public void onDataResponse(String data) {
                if (!StringUtil.isEmpty(data)) {
                    checkUpdate(mContext, data);
                    new NewDealNotice(mContext).showTitleNew(data);
                    ((HomeActivity) mContext).setNewMark(data);
                    Preferences.getInstance().save("composite_tag", data);
                }
            }

            @Override
            public void onDataError(String errorString, Throwable e) {
            }
        }).submit();
    }

    /**
     * Builds an update prompt from the composite response; declining it finishes this activity and
     * then destroys the activities tracked by Settings.
     */
    private static void checkUpdate(final Activity mContext, String updateStr) {
        UpdateOperate updateOperate = new UpdateOperate(mContext, updateStr);
        updateOperate.setGetNegative(new UpdateOperate.GetNegativeOnClick() {
            @Override
            public void onclick() {
                mContext.finish();
                Settings.destroyActivities();
            }
        });
        updateOperate.checkUpdate();
    }

}
