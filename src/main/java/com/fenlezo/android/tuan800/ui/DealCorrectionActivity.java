/*
 * Lets the user report an error in a deal. onCreate hides the keyboard, binds the views and shows
 * the deal id and description passed in the intent. Tapping the reason row or label opens a list
 * of fixed reasons. Submit checks that a reason and a contact are present, then RequestSubmitTask
 * posts a JSON report off the main thread and closes the screen only when the server answers "0".
 */
package com.fenlezo.android.tuan800.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.HttpRequestUtils;
import com.fenlezo.android.tuan800.utils.PhoneUtils;

import org.json.JSONObject;

/**
 * 团购纠错
 * 
 */
public class DealCorrectionActivity extends BaseContainerActivity implements
		View.OnClickListener {
	private Context mContext;
	private String mDealId;
	private String mDescription;

	private BaseBottomView mBottomView;
	private RelativeLayout mErrorReasonLayout;
	private TextView mErrorReason;
	private TextView mReasonSelTv;
	private TextView mDealDescription;
	private EditText mEditDescription;
	private EditText mEditContact;
	private OrderLoadingDialog mProgressDialog;
	/**
	 * Choices for selectReason; the picked entry is written into mReasonSelTv, and getReason later
	 * sends it as the "reason" field.
	 */
	private String[] mReasons = { "链接错误", "团购信息不存在", "有效期错误", "过期时间错误",
			"价格错误", "地址错误", "商铺错误", "城市错误", "严重的分类错误", "不良信息" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.layer_deal_correction_new);
		mContext = this;
		init();
		getFromValue();
	}

	private void init() {
		mBottomView = (BaseBottomView) findViewById(R.id.v_deal_correction_bottom);
		mDealDescription = (TextView) findViewById(R.id.tv_deal_describe);
		mErrorReasonLayout = (RelativeLayout) findViewById(R.id.ralyout_select_reason);
		mErrorReason = (TextView) findViewById(R.id.tv_error_reason);
		mReasonSelTv = (TextView) findViewById(R.id.tv_reason_sel);
		mEditDescription = (EditText) findViewById(R.id.et_describe);
		mEditContact = (EditText) findViewById(R.id.et_contact_method);

		mBottomView.getRightBtn().setVisibility(View.VISIBLE);
		mBottomView.getRightBtn().setText("提交");
		mBottomView.getRightBtn().setOnClickListener(this);
		mErrorReasonLayout.setOnClickListener(this);
		mReasonSelTv.setOnClickListener(this);
	}

	private void getFromValue() {
		Intent intent = getIntent();
		if (null != intent) {
			mDealId = intent.getStringExtra("dealId");
			mDescription = intent.getStringExtra("description");
			// The label is "[id] description", cut to 40 characters plus "..." when longer. A
			// missing extra appears as the text "null" through string concatenation.
			String content = "[" + mDealId + "] " + mDescription;
			if (null != content && content.length() > 40) {
				mDealDescription.setText(content.substring(0, 40) + "...");
			} else {
				mDealDescription.setText(content);
			}
		}
	}

	private String getReason() {
		return mReasonSelTv.getText().toString().trim();
	}

	private String getDescription() {
		return mEditDescription.getText().toString().trim();
	}

	private String getContact() {
		return mEditContact.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bottom_right_btn:
			submit();
			break;
		case R.id.ralyout_select_reason:
			selectReason();
			break;
		case R.id.tv_reason_sel:
			selectReason();
			break;
		}
	}

	// 选择错误原因
	private void selectReason() {
		new AlertDialog.Builder(mContext).setItems(mReasons,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mReasonSelTv.setText(mReasons[which]);
					}
				}).show();
	}

	// 提交纠错
	private void submit() {
		// The reason label still showing the placeholder "请选择" means no reason was picked. The
		// description is optional; only the contact is required.
		if (getReason().equals("请选择")) {
			CommonUtils.showToastMessage(this, "请选择错误原因");
		} else if (StringUtil.isEmpty(getContact())) {
			CommonUtils.showToastMessage(this, "请输入联系方式");
		} else {
			RequestSubmitTask task = new RequestSubmitTask();
			task.execute();
		}
	}

	/** 提交纠错请求 */
	private class RequestSubmitTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// A new dialog is created for each submission and dismissed in onPostExecute, which
			// runs on the main thread after postData returns.
			mProgressDialog = new OrderLoadingDialog(mContext);
			mProgressDialog.setMessage("提交中...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return postData();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Only a response of exactly "0" counts as success. A null result or any other body
			// shows the retry message and leaves the form filled.
			if (!StringUtil.isEmpty(result) && result.equals("0")) {
				CommonUtils.showToastMessage(mContext, "提交成功，感谢亲的建议！");
				DealCorrectionActivity.this.finish();
			} else {
				CommonUtils.showToastMessage(mContext, "提交失败，请重新提交");
			}
		}

	}

	/**
	 * Runs on the background thread: logged-in users are identified by name, others by the device
	 * MAC address. Any exception while building or posting leaves result null, which onPostExecute
	 * treats as a failure.
	 */
	private String postData() {
		String result = null;
		String userName = null;
		if (Session2.isLogin()) {
			userName = Session2.getLoginUser().getName();
		} else {
			userName = DeviceInfo.getMacAddress();
		}
		try {
			JSONObject oJsonObject = new JSONObject();
			oJsonObject.put("username", userName);
			oJsonObject.put("product", "tuan800");
			oJsonObject.put("deal_id", mDealId);
			oJsonObject.put("deal_title", mDescription);
			oJsonObject.put("pversion", Application.getInstance()
					.getVersionName());
			oJsonObject.put("content", getDescription());
			oJsonObject.put("platform", "android");
			oJsonObject.put("reason", getReason());
			oJsonObject.put("contact", getContact());
			oJsonObject.put("extinfo", PhoneUtils.getPhoneInfo(mContext));
			result = HttpRequestUtils.postSync(
					NetworkConfig.getNetConfig().DEAL_FEEDBACK_URL,
					oJsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
