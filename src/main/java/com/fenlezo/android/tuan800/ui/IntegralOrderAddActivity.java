/*
 * Collects a receiver's name, phone, address and postcode for the points order named by the
 * integral_order_id extra. On submit, the fields are checked in that order, and the first empty
 * one produces a toast. When all four are filled, a worker thread posts them as JSON to the URL
 * from getUrl. A 2xx status sets result AppConfig.INTEGRAL_ADD_SUMMIT and finishes the screen; any
 * other status shows a network-failure toast on the UI thread.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;

import org.json.JSONObject;

import java.util.HashMap;

public class IntegralOrderAddActivity extends BaseContainerActivity {
    private BaseCustomTitleView mTitle;
    private EditText mName;
    private EditText mPhone;
    private EditText mAddress;
    private EditText mZipCode;
    private TextView mSummit;
    /**
     * Taken from the integral_order_id extra, defaulting to 0, and used as a path segment by
     * getUrl.
     */
    private int mIntegralId;

    private void debug(String msg) {
        LogUtil.d("[---IntegralOrderAdd---]" + msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_integral_order_add);
        mTitle = (BaseCustomTitleView) findViewById(R.id.v_integral_order_add_title);
        mName = (EditText) findViewById(R.id.et_integral_order_name);
        mPhone = (EditText) findViewById(R.id.et_integral_order_phone);
        mAddress = (EditText) findViewById(R.id.et_integral_order_add);
        mZipCode = (EditText) findViewById(R.id.et_integral_order_zip_code);
        mSummit = (TextView) findViewById(R.id.tv_integral_order_submit);

        setTitle();
        fromValue();
        setListener();
    }

    private void fromValue() {
        if (getIntent() != null) {
            mIntegralId = getIntent().getIntExtra("integral_order_id", 0);
        }
    }

    private void setTitle() {
        mTitle.setTitle("积分订单", false);
        mTitle.setActionUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setListener() {
        mSummit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // msg stays empty when every field is filled, so the toast check at the end shows
                // nothing on the submit path.
                String msg = "";
                if (TextUtils.isEmpty(mName.getText())) {
                    msg = "请输入姓名";
                } else if (TextUtils.isEmpty(mPhone.getText())) {
                    msg = "请输入手机号码";
                } else if (TextUtils.isEmpty(mAddress.getText())) {
                    msg = "请输入地址";
                } else if (TextUtils.isEmpty(mZipCode.getText())) {
                    msg = "请输入邮编";
                } else {
                    // JSONObject.quote wraps the text in quotes and escapes characters such as
                    // quotes and backslashes, so input like a"b becomes "a\"b" and keeps the JSON
                    // valid.
                    String value = "{\"receiver_name\":" + JSONObject.quote(mName.getText().toString());
                    value += ",\"receiver_address\":"
                            + JSONObject.quote(mAddress.getText().toString());
                    value += ",\"mobile\":" + JSONObject.quote(mPhone.getText().toString());
                    value += ",\"receiver_postcode\":"
                            + JSONObject.quote(mZipCode.getText().toString()) + "}";
                    // The posted body has the shape
                    // {"receiver_info":{"receiver_name":…,"receiver_address":…,"mobile":…,"receiver_postcode":…}}.
                    final String json = "{\"receiver_info\":" + value + "}";
                    debug(json);
                    debug(value);
                    // The request runs off the main thread because Android does not allow network
                    // calls on the UI thread.
                    new Thread((new Runnable() {

                        @Override
                        public void run() {
                            int code = HttpRequestUtils.postSummit(getUrl(),
                                    json);
                            // Any status outside 200–299, for example 404 or 500, counts as a
                            // failure; the toast has to be posted back with runOnUiThread.
                            if (code < 200 || code >= 300) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToastMessage(
                                                IntegralOrderAddActivity.this,
                                                "网络连接失败，请稍后再试");
                                    }
                                });
                            } else {
                                // The caller receives INTEGRAL_ADD_SUMMIT as the result code in
                                // its onActivityResult.
                                setResult(AppConfig.INTEGRAL_ADD_SUMMIT);
                                finish();
                            }
                        }
                    })).start();
                }
                if (!StringUtil.isEmpty(msg)) {
                    CommonUtils.showToastMessage(IntegralOrderAddActivity.this,
                            msg);
                }
            }
        });
    }

    /**
     * Builds the base path plus the order id plus "/?", then has NetworkConfig.getUrl add
     * format=json and the id of Session2.getLoginUser(); for example, id 42 gives a base ending in
     * "42/?". getUrl is evaluated on the worker thread, each time submit succeeds validation.
     */
    public String getUrl() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("format", "json");
        parmas.put("user_id", Session2.getLoginUser().getId());
        String url = NetworkConfig.getNetConfig().GET_INTEGRAL_LOTTERY_DETAIL
                + mIntegralId + "/?";
        return NetworkConfig.getUrl(url, parmas);
    }

}
