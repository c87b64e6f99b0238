/*
 * Lets the user ask for a refund of one order: it shows the order's product, image and paid
 * amount, fits the form to the payment method, checks the input and posts it. The order and deal
 * arrive as serializable extras in getFromValue and must be read before setContent runs. Confirm
 * runs submit, which stores the checked fields in members that RequestRefundTask's background call
 * refundRequest reads to build the POST, along with device identifiers and a signature. A success
 * reply sets RESULT_OK and closes the screen; any other reply shows a toast and keeps the form
 * open.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.pay2.Pay2;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.MD5;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class MyOrderRefundActivity extends BaseContainerActivity implements View.OnClickListener {

    private BaseBottomView mBottomView;
    private ImageView dealIv;
    private TextView dealTitleTv;
    private TextView mTvRefundHelp;
    private TextView mTvPrice;
    private EditText mEditBankBranch;
    private EditText mEditBankCard;
    private EditText mEditReason;

    private LinearLayout mLayoutBank;
    private LinearLayout mLayoutProductName;

    private TextView mTvOrderNumber;

    /**
     * Filled by submit just before the task starts and read by refundRequest on the background
     * thread.
     */
    private String mBranch;
    private String mBankCard;
    private String mReason;

    private Context mContext;

    private MyOrder mOrder;
    private Deal deal;

    /**
     * Created in onPreExecute and dismissed in onPostExecute for each submission.
     */
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.layer_my_order_refund);
        mContext = this;
        mTvRefundHelp = (TextView) findViewById(R.id.tv_tuan800_refund);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvOrderNumber = (TextView) findViewById(R.id.tv_deal_number);
        mBottomView = (BaseBottomView) findViewById(R.id.v_refund);
        mBottomView.getRightBtn().setVisibility(View.VISIBLE);
        mBottomView.getRightBtn().setText("确定");
        mBottomView.setRightBtnClickListener(this);
        dealIv = (ImageView) findViewById(R.id.iv_deal);
        dealTitleTv = (TextView) findViewById(R.id.tv_deal_title);
        mEditBankBranch = (EditText) findViewById(R.id.edit_bank_branch);
        mEditBankCard = (EditText) findViewById(R.id.edit_bank_card);
        mEditReason = (EditText) findViewById(R.id.edit_refund_reason);
        mLayoutBank = (LinearLayout) findViewById(R.id.llayout_bank);
        mLayoutProductName = (LinearLayout) findViewById(R.id.llayout_product);
        mLayoutProductName.setOnClickListener(this);
        mTvRefundHelp.setOnClickListener(this);
        // Order details must be loaded before setContent reads them.
        getFromValue();
        setContent();

    }

    private void getFromValue() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Either extra may be missing; setContent checks both for null.
                mOrder = (MyOrder) bundle.getSerializable("my_order");
                deal = (Deal) bundle.getSerializable("deal");
            }
        }
    }

    private void setContent() {
        if (deal != null) {
            ImageUtils.loadImage(deal.mNormalImgUrl, dealIv, Integer
                    .valueOf(R.drawable.app_deal_img_default));
            dealTitleTv.setText(deal.mDescribe);
        }
        if (mOrder != null) {
            // Set after the deal's description, so the order's product name wins when both are
            // present.
            dealTitleTv.setText(mOrder.orderProductName);
            // orderPayment is divided by 100, so 1990 shows as ￥19.9 and 2000 as ￥20, since the
            // exact quotient keeps only the digits it needs.
            mTvPrice.setText("￥"
                    + new BigDecimal(mOrder.orderPayment).divide(new BigDecimal(100)).toString());
            setRefundMethod();
        }
    }

    /**
     * 设置退款方式
     * 
     * */
    private void setRefundMethod() {
        // Only the UNION2 method needs the bank branch and card fields; the two other listed
        // methods hide them, and any other method leaves the layout's defaults.
        if (mOrder.orderPayMethod == Pay2.PAY_METHOD_UNION2) {
            mTvOrderNumber.setText("银联账号");
            mLayoutBank.setVisibility(View.VISIBLE);
        } else if (mOrder.orderPayMethod == Pay2.PAY_METHOD_ALI) {
            mTvOrderNumber.setText("支付宝账号");
            mLayoutBank.setVisibility(View.GONE);
        } else if (mOrder.orderPayMethod == Pay2.PAY_METHOD_TEN) {
            mTvOrderNumber.setText("财付通 账号");
            mLayoutBank.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_bottom_right_btn:// 确定
            submit();
            break;
        case R.id.llayout_product:
            goDealWebActivity();
            break;
        case R.id.tv_tuan800_refund:
            goWebActivity();
            break;
        default:
            break;
        }
    }

    /**
     * 跳转到团购详情
     * */
    private void goDealWebActivity() {
        // Opens the order's page URL in the in-app web view; nothing happens without an order.
        if (mOrder != null) {
            Intent intent = new Intent(this, AdvertisementWebViewActivity.class);
            intent.putExtra("url", mOrder.orderWapUrl);
            intent.putExtra("title", "团购详情");
            startActivity(intent);
        }
    }

    /**
     * 联网提交申请并检测参数
     * 
     * */
    private void submit() {
        mBranch = mEditBankBranch.getText().toString().trim();
        mBankCard = mEditBankCard.getText().toString().trim();
        mReason = mEditReason.getText().toString().trim();

        // Checks run in order and stop at the first failure: bank details for UNION2 only, then an
        // empty reason, then its length. A 999-character reason passes and 1000 is rejected.
        // Assumes an order was passed in.
        if (mOrder.orderPayMethod == Pay2.PAY_METHOD_UNION2
                && (StringUtil.isEmpty(mBranch) || StringUtil.isEmpty(mBankCard))) {
            CommonUtils.showToastMessage(this, "请填写您的银联账户相关信息！");
        } else if (StringUtil.isEmpty(mReason)) {
            CommonUtils.showToastMessage(this, "请填写您的退款原因！");
        } else if (mReason.length() >= 1000) {
            CommonUtils.showToastMessage(this, "退款原因太长，请尽量在1000字以下");
        } else {
            // A new task is created each time, since an AsyncTask instance can run only once.
            new RequestRefundTask().execute();
        }

    }

    /**
     * 跳转到退款说明
     * 
     * */
    private void goWebActivity() {
        // A fixed help page, opened in the web view with push_flag set to false.
        String refundUrl = "http://w.example/faq/refund.html";

        Intent webIntent = new Intent(this, AdvertisementWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("push_flag", false);
        bundle.putString("url", refundUrl);
        webIntent.putExtras(bundle);
        startActivity(webIntent);
    }

    private class RequestRefundTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the blocking request starts, and dismissed in
            // onPostExecute whatever the outcome.
            pd = new ProgressDialog(mContext);
            pd.setMessage("正在提交中...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // postSync blocks, so the request runs here, off the main thread.
            return refundRequest();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // An empty reply and a JSON parse error both show the same retry message.
            if (StringUtil.isEmpty(result)) {
                CommonUtils.showToastMessage(mContext, "提交失败，请重新提交！");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only error_code "0" counts as success; otherwise the server's error_msg is
                    // shown and the form stays open for another try.
                    if (obj.optString("error_code").equals("0")) {
                        CommonUtils.showToastMessage(mContext, "提交成功！");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String error_msg = obj.optString("error_msg");
                        CommonUtils.showToastMessage(mContext, error_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToastMessage(mContext, "提交失败，请重新提交！");
                }
            }
        }

    }

    /**
     * 退款请求
     * 
     * */
    private String refundRequest() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Credentials are added only when logged in; the device fields are always sent.
        if (Session2.isLogin()) {
            map.put("user_id", Session2.getLoginUser().getId());
            map.put("access_token", Session2.getLoginUser().getAccessToken());
        }
        map.put("device_id", DeviceInfo.getDeviceId());
        map.put("mac", DeviceInfo.getMacAddress() == null ? "" : DeviceInfo.getMacAddress());
        // The signature is the MD5 of a fixed prefix followed by the base64 of the device id and
        // then of the MAC, and base64 encodes a null id as an empty string.
        map.put("device_id_sign", MD5.getMD5("YOUR_SIGN_KEY_" + base64(DeviceInfo.getDeviceId())
                + base64(DeviceInfo.getMacAddress())));
        map.put("order_no", mOrder.orderNo);
        map.put("reason", mReason);
        // Bank fields are sent only for the UNION2 method, matching the checks in submit.
        if (mOrder.orderPayMethod == Pay2.PAY_METHOD_UNION2) {
            map.put("bank_card_number", mBankCard);
            map.put("bank_name", mBranch);
        }

        HttpRequester requester = new HttpRequester();
        requester.setParams(map);
        return ServiceManager.getNetworkService().postSync(
                NetworkConfig.getNetConfig().POST_ORDER_REFUND, requester);
    }

    /**
     * Flag 0 is Base64.DEFAULT, which wraps long output with line breaks, so removing \n and \r
     * leaves one line. Null input is encoded as an empty string, and getBytes uses the platform
     * default charset.
     */
    private String base64(String s) {
        String base64 = Base64.encodeToString(((s == null ? "" : s).getBytes()), 0)
                .replaceAll("\n", "").replaceAll("\r", "");
        return base64;
    }
}
