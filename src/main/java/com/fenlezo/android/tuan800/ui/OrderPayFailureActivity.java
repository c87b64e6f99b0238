/*
 * Shows a screen after a failed payment, where the user picks a preset reason, types a description
 * and submits both as feedback, with a link to a payment help page. onCreate wires the views,
 * reads the Deal that invoke passed under the extra "deal", and starts RequestNoticeTask, which
 * fetches notice text from the pay server and falls back to a string resource. Submitting needs
 * both the picked reason and the description to be non-empty; they are stored in mContent and
 * mDescription, which postData reads on the background thread of RequestSubmitTask to build a JSON
 * body. Only a server reply of exactly "0" counts as success and closes the screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;
import com.fenlezo.android.tuan800.utils.PhoneUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class OrderPayFailureActivity extends BaseContainerActivity implements View.OnClickListener {

    private TextView mFailureNotice,mTvPayHelp;
    private Button mSubmitBtn;
    private TextView mFailureReason;
    private EditText mEditDescription;
    private Context mContext;
    private ScrollView mScrollView;
    private String mContent = null;
    private String mDescription = null;
    /**
     * Items shown by selectReason; the picked entry's text is copied into mFailureReason, so the
     * submitted reason is the string at the chosen index of this array.
     */
    private String[] mReasons = new String[] { "\u4e0d\u60f3\u4e70\u4e86", "\u518d\u8003\u8651\u8003\u8651", "\u4e0d\u77e5\u9053\u600e\u4e48\u652f\u4ed8", "\u6ca1\u6709\u652f\u4ed8\u5e10\u53f7", "\u652f\u4ed8\u51fa\u95ee\u9898\u4e86", "\u5176\u4ed6\u539f\u56e0" };
    private BaseCustomTitleView mTitleView;
    /**
     * Created anew in each RequestSubmitTask's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog pd;
    private Deal mDeal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry even though the screen contains an EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.layer_order_pay_failure);
        mContext = this;

        mTitleView = (BaseCustomTitleView) findViewById(R.id.v_order_pay_failure_title);

        mFailureNotice = (TextView) findViewById(R.id.tv_order_failure_notice);
        mFailureReason = (TextView) findViewById(R.id.tv_error_reason);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
        mEditDescription = (EditText) findViewById(R.id.edit_order_description);
        mTvPayHelp = (TextView) findViewById(R.id.tv_pay_help);
        mScrollView = (ScrollView) findViewById(R.id.sc_order_failure);

        mFailureReason.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mTvPayHelp.setOnClickListener(this);

        setTitle();

        // Must run before the mDeal check below; mDeal stays null when the intent carries no
        // extras.
        getFromValue();
        // Only for selected type 2 are phone numbers in the notice linkified; the mask is set
        // before RequestNoticeTask calls setText, so the fetched text is linked too.
        if (mDeal != null && mDeal.mSelectedType == 2) {
            mFailureNotice.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        }

        // 让scrollView滚回顶部
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });

        // The notice is fetched off the main thread; its text is applied in onPostExecute on the
        // UI thread.
        new RequestNoticeTask().execute();
    }

    private void setTitle() {
        mTitleView.setTitle("\u8d2d\u4e70\u5931\u8d25", false);
        mTitleView.setActionUpListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_error_reason:
            selectReason();
            break;

        case R.id.tv_pay_help:
            goWebActivity();
            break;

        case R.id.btn_submit:
            feedBackSubmit();
            break;

        default:
            break;
        }
    }

    /**
     * The extra key "deal" must match the one read back in getFromValue.
     */
    public static void invoke(Context context, Deal deal) {
        Intent intent = new Intent(context, OrderPayFailureActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("deal", deal);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }

    //从Intent中读取传入的deal
    public void getFromValue() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                mDeal = (Deal) mBundle.getSerializable("deal");
            }
        }
    }

    /**
     * Opens the payment help page in AdvertisementWebViewActivity, passing the url, a title and
     * push_flag false.
     */
    private void goWebActivity() {
        String url = "http://w.shop.example/faq/help/zfbz.html";
        String title = "\u652f\u4ed8\u5e2e\u52a9";
        Intent i = new Intent(this, AdvertisementWebViewActivity.class);
        i.putExtra("push_flag", false);
        i.putExtra("url", url);
        i.putExtra("title", title);
        startActivity(i);
    }

    private void feedBackSubmit() {
        // The reason is read back from the TextView's text rather than tracked separately;
        // trimming makes whitespace-only values count as empty.
        mContent = mFailureReason.getText().toString().trim();
        mDescription = mEditDescription.getText().toString().trim();
        // For example, a picked reason with description "  " trims to "" and only shows a toast,
        // sending no request.
        if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mDescription)) {
            CommonUtils.showToastMessage(this, "\u8bf7\u9009\u62e9\u539f\u56e0\u548c\u60a8\u7684\u95ee\u9898\u63cf\u8ff0\uff01");
        } else {
            new RequestSubmitTask().execute();
        }
    }

    private String postData() {
        // Logged-in users are identified by their name, anonymous ones by the device MAC address.
        String name = null;
        if (Session2.isLogin()) {
            name = Session2.getLoginUser().getName();
        } else {
            name = DeviceInfo.getMacAddress();
        }
        String phone = null;
        // phone stays null when not logged in; org.json's put with a null value removes the key,
        // so "contact" is then left out of the body.
        if (Session2.isLogin()) {
            phone = Session2.getLoginUser().getPhoneNumber();
        }
        JSONObject json;
        String rs = null;
        try {
            json = new JSONObject();
            json.put("username", name);
            json.put("product", "tuan800");
            json.put("pversion", Application.getInstance().getVersionName());
            json.put("content", mContent);
            json.put("platform", "android");
            json.put("reason", mDescription);
            json.put("contact", phone);
            json.put("extinfo", PhoneUtils.getPhoneInfo(mContext));
            // Synchronous post, so this method is only called from doInBackground; on a JSON or IO
            // exception the trace is printed and null is returned.
            rs = HttpRequestUtils.postSync(NetworkConfig.getNetConfig().PAYMENT_FEEDBACK_URL, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rs;
    }

    private void selectReason() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(mReasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the list, then shows the chosen reason, which feedBackSubmit later
                // reads back as mContent.
                dialog.dismiss();
                mFailureReason.setText(mReasons[which]);
            }
        });
        builder.show();
    }

    private class RequestSubmitTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shown before the request starts so the user cannot act on the screen while the
            // feedback is being sent.
            pd = new ProgressDialog(mContext);
            pd.setMessage("\u6b63\u5728\u63d0\u4ea4\u4e2d...");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return postData();
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Only a reply exactly equal to "0" is success; any other text or an empty reply shows
            // the failure toast and keeps the screen open.
            if (!StringUtil.isEmpty(result) && result.equals("0")) {
                CommonUtils.showToastMessage(mContext, "\u63d0\u4ea4\u6210\u529f\uff01");
                OrderPayFailureActivity.this.finish();
            } else {
                CommonUtils.showToastMessage(mContext, "\u63d0\u4ea4\u5931\u8d25\uff01");
            }
        }
    }

    private class RequestNoticeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String url = null;
            String json=null;
            try {
                HashMap<String, String> maps=new HashMap<String, String>();
                // value=1 is the only query parameter; NetworkConfig.getUrl appends it to the pay
                // base URL plus the orders path.
                maps.put("value", "1");
                url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().BASE_URL_PAY + "orders/get_client_pay_result_desc?", maps);
                json=ServiceManager.getNetworkService().getSync(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON result throws here, and the catch below shows the default
                // tips instead.
                JSONObject json = new JSONObject(result);
                String record = json.optString("result");
                if (!StringUtil.isEmpty(record)) {
                    // Removes every '#' before display, e.g. "a#b#" becomes "ab".
                    record = record.replaceAll("#", "");
                    mFailureNotice.setText(record);
                } else {
                    // An empty or missing "result" field falls back to the same default tips as a
                    // failed request.
                    mFailureNotice.setText(R.string.app_order_failure_tips);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mFailureNotice.setText(R.string.app_order_failure_tips);
            }
        }
    }
}
