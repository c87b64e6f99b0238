/*
 * Collects a feedback message and a contact, builds a device description, signs the fields with
 * MD5 and posts them to the feedback URL; the result then decides between closing the screen and
 * showing an error toast. The same click handler also opens a help web page and starts a phone
 * call. Text passed in the content extra prefills the message box, cut to 25 characters.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MD5;
import com.fenlezo.android.tuan800.utils.PhoneUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick dispatches the help row, the send button and the phone number by view id.
 */
public class FeedbackActivity extends BaseContainerActivity implements View.OnClickListener {

    private LinearLayout mUseHelp;
    private EditText mContact;
    private EditText mContent;
    private BaseBottomView mBottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layer_feedback);

        mContent = (EditText) findViewById(R.id.feedback_content);

        mContact = (EditText) findViewById(R.id.feedback_contact);

        mUseHelp = (LinearLayout) findViewById(R.id.llayout_use_help);
        mUseHelp.setOnClickListener(this);

        mBottomView = (BaseBottomView) findViewById(R.id.v_feed_back);
        // The right button becomes the send button, and its clicks arrive in onClick under the id
        // tv_bottom_right_btn.
        mBottomView.getRightBtn().setVisibility(View.VISIBLE);
        mBottomView.getRightBtn().setText("发送");
        mBottomView.setRightBtnClickListener(this);

        findViewById(R.id.tv_phone_num).setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String content = intent.getStringExtra("content");
            // Example: a 30-character content keeps its first 25 characters plus "...", giving 28
            // characters. A null or short content is set as is.
            if (content != null && content.length() > 25) {
                mContent.setText(content.substring(0, 25) + "...");
            } else {
                mContent.setText(content);
            }
            mContent.setSelection(mContent.length());      //set cursor end point
        }

    }


    @Override
    public void onClick(View v) {
        // The send case relies on the bottom view's right button carrying the id
        // tv_bottom_right_btn.
        switch (v.getId()) {
            case R.id.llayout_use_help:
                goWebView();
                break;
            case R.id.tv_bottom_right_btn:
                feedBack2();
                break;
            case R.id.tv_phone_num:
                PhoneUtils.phoneCall(this, "4000123456");
                break;
        }
    }

    /**
     * Opens the help page in AdvertisementWebViewActivity, with push_flag false, a URL and a title
     * as extras.
     */
    private void goWebView() {
        Intent intent = new Intent(this, AdvertisementWebViewActivity.class);
        intent.putExtra("push_flag", false);
        intent.putExtra("url", "http://help.example/faq/app/sybz.html");
        intent.putExtra("title", "使用帮助");
        startActivity(intent);
    }

    //获取手机信息
    private String getPhoneInfo() {
        // Builds a pipe-separated string: android, the release, brand and model, tuan800, the
        // version name, the network type, the device id and the screen size. A null version name
        // appends none with no separator after it, and a failed package lookup appends nothing.
        StringBuilder sb = new StringBuilder();
        // 操作系统及版本
        sb.append("android").append("|");
        sb.append(Build.VERSION.RELEASE).append("|");
        // 手机型号
        sb.append(Build.BRAND).append(" ").append(Build.MODEL).append("|");
        sb.append("tuan800").append("|");
        try {
            String name = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            if (name != null) {
                sb.append(name).append("|");
            } else {
                sb.append("none");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();
        String typeStr = "";
        // Maps the telephony network type to a label; NETWORK_TYPE_UNKNOWN and any type not listed
        // fall through to NETWORK_UNKNOW.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeStr = "NETWORK_TYPE_1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeStr = "NETWORK_TYPE_CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeStr = "NETWORK_TYPE_EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeStr = "NETWORK_TYPE_GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                typeStr = "NETWORK_TYPE_HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                typeStr = "NETWORK_TYPE_HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeStr = "NETWORK_TYPE_HSPAP";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeStr = "NETWORK_TYPE_HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeStr = "NETWORK_TYPE_LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeStr = "NETWORK_TYPE_UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                typeStr = "NETWORK_UNKNOW";
        }
        sb.append(typeStr).append("|");
        // UDID
        sb.append(mTelephonyManager.getDeviceId()).append("|");
        // The screen size from the default display ends the string as width x height, for example
        // 720x1280, with no trailing separator.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        sb.append(width).append("x").append(height);
        return sb.toString();
    }

    private void feedBack2() {
        String content = mContent.getText().toString().trim();
        String contact = mContact.getText().toString().trim();
        // Both fields must be non-empty after trimming; otherwise nothing is sent and a prompt
        // toast is shown.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(contact)) {

            final OrderLoadingDialog pd = new OrderLoadingDialog(this);
            pd.setMessage("正在发送...");
            pd.show();

            HashMap<String , Object> params = new HashMap<String , Object>();
            params.put("product", "tuan800");
            params.put("contact" , contact);
            params.put("content" , content);

            params.put("platform" , "android");
            params.put("version" , Application.getInstance().getVersionName());
            // getPhoneInfo is called again for the signature below, so the key matches this field
            // only if both calls build the same text.
            params.put("extinfo" , getPhoneInfo());


            // The signed text is the prefix followed by android, tuan800, the version name, the
            // contact, the content and the device info, all joined with no separators. Its MD5
            // becomes the key parameter, and username is not part of it.
            StringBuilder sb = new StringBuilder("FEEDBACK_SIGN_KEY_");
            sb.append("android").append("tuan800").append(Application.getInstance().getVersionName()).append(contact).append(content)
                    .append(getPhoneInfo());

            // username is added only for a logged-in session.
            if (Session2.isLogin()) {
                params.put("username", Session2.getLoginUser().getId() );
            }

            params.put("key", MD5.getMD5(sb.toString()));


            HttpRequester httpRequester = new HttpRequester();
            httpRequester.setParams(params);

            // A 200 status is parsed for a JSON status field: 0 means success and closes the
            // screen, while any other value, including the -1 left by a parse error, shows the
            // failure message. Any other HTTP status shows the network error.
            ServiceManager.getNetworkService().post(NetworkConfig.getNetConfig().FEEDBACK_URL, new NetworkService.ICallback() {
                @Override
                public void onResponse(int statusCode, String result) {
                    String url = NetworkConfig.getNetConfig().FEEDBACK_URL;
                    LogUtil.d("status " + statusCode + " result " + result);
                    if (200 == statusCode) {
                        int status = -1;
                        try {
                            status = new JSONObject(result).optInt("status");
                        } catch (JSONException e) {
                            LogUtil.e(e);
                        }
                        if (status == 0) {
                            CommonUtils.showToastMessage(FeedbackActivity.this , getString(R.string.feedback_success));
                            FeedbackActivity.this.finish();
                        } else {
                            CommonUtils.showToastMessage(FeedbackActivity.this, getString(R.string.feedback_failure));
                        }

                    } else {
                        CommonUtils.showToastMessage(FeedbackActivity.this, getString(R.string.app_net_error));
                    }
                    // Runs after every response branch, so the dialog closes whether sending
                    // succeeded or failed.
                    pd.dismiss();
                }
            }, httpRequester);
        } else {
            CommonUtils.showToastMessage(FeedbackActivity.this, "请输入问题和您的联系方式");
        }
    }
}
