/*
 * Lets a logged-in user pick a coupon for a deal order, or check one by its code, and returns the
 * chosen coupon to the calling activity. The caller passes the deal and total price and waits on
 * ORDER_TO_COUPON. On create, CouponsTask fetches the user's coupons in the background and either
 * fills the single-choice list or sets the tip text. Both a tap on a list entry and
 * CheckCouponTask for a typed code end in setBackResult only when the coupon's status is 0. That
 * puts the coupon under "coupon" with RESULT_OK and finishes. Both requests share
 * getGeneralParams, which needs a logged-in user and the deal from the intent.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Coupon;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.CouponParser;
import com.fenlezo.android.tuan800.ui.extendsview.AbstractSimpleListView;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.LightTextView;
import com.fenlezo.android.tuan800.ui.extendsview.SingleChoiceCouponView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

@Deprecated
public class CouponActivity extends BaseContainerActivity implements View.OnClickListener {
    private LightTextView mCouponNotice;
    private BaseCustomTitleView mCouponTitle;
    private EditText mCouponCode;
    private Button mCheckBtn;
    private TextView mCouponHelp;
    private SingleChoiceCouponView mCouponListView;
    /**
     * Deal from the launching intent; getGeneralParams reads its id, daigou product and selected
     * type, so both tasks depend on it being set.
     */
    private Deal mDeal;
    /**
     * Order total from the intent, 0 when the extra is absent; sent as total_price with the list
     * request.
     */
    private int mTotalPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry even though the screen holds a code field.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.layer_coupon_view);
        mCouponNotice = (LightTextView) findViewById(R.id.v_coupon_notice);
        mCouponTitle = (BaseCustomTitleView) findViewById(R.id.v_coupon_title);
        mCouponCode = (EditText) findViewById(R.id.edit_coupon_code);
        mCheckBtn = (Button) findViewById(R.id.btn_check_code);
        mCouponHelp = (TextView) findViewById(R.id.tv_coupon_help);
        mCouponListView = (SingleChoiceCouponView) findViewById(R.id.v_coupon_list_view);
        mCouponListView.setMaxLine(50);
        getFromValue();
        setContent();
        // The fetch starts after getFromValue because the request parameters are built from mDeal
        // and mTotalPrice.
        new CouponsTask().execute();
    }

    private void setContent() {
        mCouponTitle.setTitle("使用优惠券", false);
        mCouponTitle.setActionUpListener(this);
        mCheckBtn.setOnClickListener(this);
        mCouponHelp.setOnClickListener(this);

        String text = getString(R.string.app_coupon_note);
        mCouponNotice.setText(text);

        mCouponListView.setOnItemClickListener(new AbstractSimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                try {
                    Coupon coupon = (Coupon) object;
                    // Status 0 means the coupon applies and is returned; any other status only
                    // shows a toast. Any exception, such as a failed cast, is printed and the tap
                    // is ignored.
                    if (coupon.status == 0) {
                        setBackResult(coupon);
                    } else {
                        CommonUtils.showToastMessage(CouponActivity.this, "此优惠券不支持本团购");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void doCheckCode() {
        // A blank code only shows the prompt toast and sends no request.
        if (StringUtil.isEmpty(mCouponCode.getText().toString())) {
            CommonUtils.showToastMessage(this, getString(R.string.app_coupon_message));
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponCode.getWindowToken(), 0);

            new CheckCouponTask(this, mCouponCode.getText().toString()).execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_check_code) {
            doCheckCode();
        } else if (v.getId() == R.id.tv_coupon_help) {
            Intent intent = new Intent(this, AdvertisementWebViewActivity.class);
            intent.putExtra("title", "优惠券获取帮助");
            intent.putExtra("url", "http://help.example/faq/coupon.html");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_title_back) {
            finish();
        }
    }

    private void getFromValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mDeal = (Deal) intent.getSerializableExtra("deal");
            mTotalPrice = intent.getIntExtra("total_price", 0);
        }
    }

    /**
     * The context is cast to Activity, so the caller must be one; the result comes back to its
     * onActivityResult under ORDER_TO_COUPON.
     */
    public static void invoke(Context context, Deal deal, int totalPrice) {
        Intent intent = new Intent(context, CouponActivity.class);
        intent.putExtra("deal", deal);
        intent.putExtra("total_price", totalPrice);
        ((Activity) context).startActivityForResult(intent, AppConfig.ORDER_TO_COUPON);
    }

    /**
     * Finishing right after setResult hands the coupon back to the caller at once.
     */
    public void setBackResult(Coupon coupon) {
        Intent intent = new Intent();
        intent.putExtra("coupon", coupon);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class CouponsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The tip stays visible during the fetch; onPostExecute either rewrites its text or
            // hides it.
            findViewById(R.id.tv_get_coupon_tip).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> param = getGeneralParams();
            param.put("total_price", "" + mTotalPrice);
            // client_sign and page_no are sent as the fixed values "1" and "-1".
            param.put("client_sign", "1");
            param.put("page_no", "-1");

            String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().COUPON_LIST_URL, param);
            String data = null;
            try {
                data = ServiceManager.getNetworkService().getSync(url);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // Three outcomes: no data shows a failure tip, an empty parsed list shows a no-coupons
            // tip, and otherwise the tip is hidden and the list is filled.
            if (StringUtils.isEmpty(data)) {
                ((TextView) findViewById(R.id.tv_get_coupon_tip)).setText("优惠券获取失败,请稍后重试");
            } else {
                List<Coupon> coupons = CouponParser.parseCoupons(data);
                if (CommonUtils.isEmpty(coupons)) {
                    ((TextView) findViewById(R.id.tv_get_coupon_tip)).setText("您还没有优惠券");
                } else {
                    findViewById(R.id.tv_get_coupon_tip).setVisibility(View.GONE);
                    mCouponListView.setCoupons(coupons);
                }
            }
        }
    }

    /**
     * Runs the code check behind a loading dialog built from the check and error string ids;
     * doInBackground fetches the response and doStuffWithResult acts on it.
     */
    private class CheckCouponTask extends LoadingDialog<Void, String> {
        private Context mContext;
        private String mCode;

        public CheckCouponTask(Context context, String code) {
            super(context, R.string.app_coupon_check, R.string.app_coupon_error);
            mContext = context;
            mCode = code;
        }

        @Override
        public String doInBackground(Void... voids) {
            HashMap<String, String> param = getGeneralParams();
            param.put("qcode", mCode);

            String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().COUPON_CHECK_URL, param);
            String data = null;
            try {
                data = ServiceManager.getNetworkService().getSync(url);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        @Override
        public void doStuffWithResult(String data) {
            Coupon coupon = CouponParser.parseCoupon(data);

            // A null parse result gets the same prompt as an empty code; a parsed coupon with a
            // nonzero status shows the message it carries instead.
            if (coupon == null) {
                CommonUtils.showToastMessage(mContext, getString(R.string.app_coupon_message));
            } else {
                if (coupon.status == 0) {
                    setBackResult(coupon);
                } else {
                    CommonUtils.showToastMessage(mContext, coupon.msg);
                }
            }
        }
    }


    /**
     * Builds a new map on each call, dereferencing Session2.getLoginUser() and mDeal, so both must
     * be present. product_id is the daigou product id when mDeal.mDaigou exists, otherwise the
     * deal id; for example, mDaigou null and mId 42 give "42".
     */
    public HashMap<String, String> getGeneralParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", Session2.getLoginUser().getId());
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("mac", DeviceInfo.getMacAddress());
        params.put("mobile", Session2.getLoginUser().getPhoneNumber());
        params.put("product_id", (mDeal.mDaigou == null ? mDeal.mId : mDeal.mDaigou.productId) + "");
        params.put("select_type", mDeal.mSelectedType + "");
        params.put("has_zhi", "1");
        return params;
    }
}
