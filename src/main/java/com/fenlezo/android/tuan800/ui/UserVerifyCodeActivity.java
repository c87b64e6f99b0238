/*
 * Third registration step: checks the SMS verification code with the passport service. On an HTTP
 * 200 it forwards the invite code, phone number and entered code to UserSetPwdActivity. The invite
 * code and phone arrive in the user_data array from UserPhoneActivity and are unpacked in
 * getValue. initValue must run before the click listener is attached, because it looks up the
 * button. The check is a direct post through ServiceManager's network service, not a Session2
 * call. When the password screen reports REGISTER_SUCCESS, this screen finishes with RESULT_OK so
 * the phone screen can finish too.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.HashMap;

/**
 * 验证码填写页
 */
public class UserVerifyCodeActivity extends BaseContainerActivity {

	private boolean isFromLogin;
	private String mInviteCode;
	private String mPhoneNum;
	private EditText mCodeText;
	private Button mNextBtn;
	private ProgressBar mLoadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_verify_code);
		// getValue runs first because initValue uses isFromLogin to pick the header images.
		getValue();
		initValue();
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCode();
			}
		});
	}

	private void getValue() {
		if (getIntent() != null) {
			isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
			String[] mArray = getIntent().getStringArrayExtra(
					"user_data");
			if (mArray != null) {
				// The array is {invite, phone} when longer than one element, else {phone}.
				// UserPhoneActivity always sends two, so index 0 is the invite (possibly null) and
				// index 1 is the phone.
				int index = -1;
				if (mArray.length > 1)
					mInviteCode = mArray[++index];
				mPhoneNum = mArray[++index];
			}
		}
	}

	private void initValue() {
		mCodeText = (EditText) this.findViewById(R.id.et_user_verify_code);
		mNextBtn = (Button) this.findViewById(R.id.btn_verify_code_next);
		mLoadImg =  (ProgressBar) this.findViewById(R.id.pb_loading);
		
		//页面状态初始化
		ImageView firstStepTag = (ImageView) findViewById(R.id.img_step_first_tag);
		ImageView secondStepTag = (ImageView) findViewById(R.id.img_step_second_tag);
		ImageView thirdStepTag = (ImageView) findViewById(R.id.img_step_third_tag);
		ImageView fourStepTag = (ImageView) findViewById(R.id.img_step_four_tag);
		if(isFromLogin){
			secondStepTag.setImageResource(R.drawable.app_login_first_step_nor);
			thirdStepTag.setImageResource(R.drawable.app_login_second_step_sel);
			fourStepTag.setImageResource(R.drawable.app_login_third_step_nor);
		}else{
			thirdStepTag.setImageResource(R.drawable.app_login_third_step_sel);
		}
		
		TextView verifyCodeTag = (TextView) findViewById(R.id.tv_verify_code_tag);
		verifyCodeTag.setTextColor(getResources().getColor(R.color.orange_red));
		findViewById(R.id.img_third_divider).setBackgroundResource(R.drawable.app_register_divider_sel);
		
		findViewById(R.id.llayout_invitation_code_tag).setVisibility(isFromLogin?View.GONE:View.VISIBLE);
		
		findViewById(R.id.img_first_divider).setVisibility(isFromLogin?View.GONE:View.VISIBLE);
	}

	private void verifyCode() {
		// A tap that arrives while the screen is closing starts no request.
		if(isFinishing())
			return;
		// The code is sent exactly as typed, without trimming.
		final String code = mCodeText.getText().toString();
		if (StringUtils.isEmpty(code))
			CommonUtils.showToastMessage(this, "验证码不能为空");
		else {
			// The button stays hidden until the response arrives, so the code cannot be posted
			// twice in parallel.
			mNextBtn.setVisibility(View.GONE);
			mLoadImg.setVisibility(View.VISIBLE);
			HttpRequester requester = new HttpRequester();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("phone_number", mPhoneNum);
			params.put("captcha", code);
			requester.setParams(params);
			ServiceManager.getNetworkService().post(NetworkConfig.getNetConfig().PASSPORT_VALIDATE_CODE,
					new NetworkService.ICallback() {
						@Override
						public void onResponse(int status, String result) {
							if(!isFinishing()){
								mNextBtn.setVisibility(View.VISIBLE);
								mLoadImg.setVisibility(View.GONE);
							}
							// Only HTTP 200 counts as a valid code; every other status gets the
							// same incorrect-code toast, whatever the body says.
							if (status == 200) {
								Intent intent = new Intent(
										UserVerifyCodeActivity.this,
										UserSetPwdActivity.class);
								intent.putExtra("user_data",
										new String[] { mInviteCode, mPhoneNum,code });
								intent.putExtra("isFromLogin", isFromLogin);
								// onActivityResult ignores the CODE_TO_PWD request code and looks
								// only at the result code.
								startActivityForResult(intent, AppConfig.CODE_TO_PWD);
							} else {
								CommonUtils.showToastMessage(
										UserVerifyCodeActivity.this, "验证码不正确");
							}
						}
					}, requester);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only REGISTER_SUCCESS closes this screen; any other result leaves it open for a new
		// code.
		if (resultCode == AppConfig.REGISTER_SUCCESS) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
