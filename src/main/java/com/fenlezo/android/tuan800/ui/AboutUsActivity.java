/*
 * Shows the about screen: a version label and three tappable areas. onClick routes each tap. One
 * area starts an update check, and declining it closes the app's tracked activities. Another
 * follows a fixed Weibo account with a stored access token, or starts authentication when the
 * account type is not yet delegated. The third dials the feedback number. Follow and
 * authentication results reach the user only as toast messages.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.android.framework.share.WeiboAuthenticationListener;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.oauthv2.ShareWeibo;
import com.fenlezo.android.tuan800.ui.model.UpdateOperate;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PhoneUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends BaseContainerActivity implements View.OnClickListener {
    private TextView mCurrentVersionTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_about_us);
        initView();
        setListener();
        setValue();
    }

    private void initView() {
        mCurrentVersionTv = (TextView)findViewById(R.id.tv_current_version);
    }

    private void setListener() {
        findViewById(R.id.llayout_weibo).setOnClickListener(this);
        findViewById(R.id.rlayout_daigou_protocol).setOnClickListener(this);
        findViewById(R.id.tv_feedback_phone).setOnClickListener(this);
    }

    private void setValue() {
        // The label is the letter V followed by the version name reported by TuanGouApplication.
        mCurrentVersionTv.setText("V" + TuanGouApplication.getInstance().getVersionName());
    }

    @Override
    public void onClick(View v) {
        String title = "";
        String url = "";
        boolean intentFlag = false;
        Intent intent = null;
        switch (v.getId()) {
            // This area runs the update check rather than opening a page.
            case R.id.rlayout_daigou_protocol:
                checkUpdate();
                break;
            case R.id.llayout_weibo:
                // 新浪微博
                Weibo mWeibo = ShareWeibo.getSinaWeibo(this);
                // If the account type is already delegated, the follow request is posted directly
                // to the friendships/create endpoint. Otherwise the user is asked to authenticate,
                // and that branch sends no follow request, so a second tap is needed after
                // authenticating.
                if (ShareWeibo.isDelegation(mWeibo.type)) {
                    String createUrl = "https://api.weibo.com/2/friendships/create.json";
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The token is read from Preferences under 'weibo_token_prefix' plus the
                    // account type, so each Weibo type keeps its own token.
                    map.put("access_token",
                            Preferences.getInstance().get("weibo_token_prefix" + mWeibo.type));
                    map.put("uid", "1000000001");
                    map.put("screen_name", "example_shop");
                    HttpRequester httpRequest = new HttpRequester();
                    httpRequest.setParams(map);
                    ServiceManager.getNetworkService().post(createUrl,
                            new NetworkService.ICallback() {

                                @Override
                                public void onResponse(int status, String result) {

                                    LogUtil.d("<--------------------sina create---------->" + status
                                            + "  result = "
                                            + result);
                                    if (status == HttpURLConnection.HTTP_OK) {
                                        CommonUtils.showToastMessage(AboutUsActivity.this, "关注成功");
                                    } else {
                                        CommonUtils.showToastMessage(AboutUsActivity.this, "关注失败");
                                    }
                                }
                            }, httpRequest);
                } else {
                    mWeibo.authenticated("", new WeiboAuthenticationListener() {

                        @Override
                        public void onAuthenticationSuccess(String message) {
                            CommonUtils.showToastMessage(AboutUsActivity.this, message);
                        }

                        @Override
                        public void onAuthenticationFailure(String message) {
                            CommonUtils.showToastMessage(AboutUsActivity.this, message);
                        }
                    });
                }
                break;
            case R.id.tv_feedback_phone:
                // Dials through PhoneUtils.phoneCall with the fixed feedback number.
                PhoneUtils.phoneCall(this, "4001234567");
                break;
        }
        // 是否需要跳转
        if (intentFlag) {
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("push_flag", false);
            startActivity(intent);
        }
    }
    
    /**
     * Creates an UpdateOperate with true as its second argument, starts the check, then registers
     * the decline handler. Declining calls Settings.destroyActivities() and also finishes this
     * screen.
     */
    private void checkUpdate() {
        UpdateOperate updateOperate = new UpdateOperate(this, true);
        updateOperate.checkUpdate();
        updateOperate.setGetNegative(new UpdateOperate.GetNegativeOnClick() {

            @Override
            public void onclick() {
                Settings.destroyActivities();
                finish();
            }
        });

    }

}
