/*
 * Final registration step: takes a password and its confirmation, checks them locally, and submits
 * the whole registration through Session2.doRegister. The submission carries the phone,
 * verification code, password, invite code and city. The phone, the code and the optional invite
 * code arrive in the user_data array from UserVerifyCodeActivity. getValue unpacks them before
 * init builds the step header from isFromLogin. On success the screen reports REGISTER_SUCCESS to
 * its caller, which passes the result back up the screen chain. A server-side failure also closes
 * the screen, but with a different result code.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.AgreementDialog;
import com.fenlezo.android.tuan800.ui.model.IntegralOperate;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码页
 */
public class UserSetPwdActivity extends BaseContainerActivity implements
		View.OnClickListener {

	private boolean isFromLogin;
	private String mInviteCode;
	private String mPhoneNum;
	private String mVerifyCode;
	private Context mContext;
	private EditText mUserPwd;
	private EditText mConfirmPwd;
	private CheckBox mProtocol;
	private Button mSubmitBtn;
	private ProgressBar mLoadImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_set_pwd);
		getValue();
		init();
	}

	private void getValue() {
		if (getIntent() != null) {
			isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
			String[] mArray = getIntent().getStringArrayExtra(
					"user_data");
			if (mArray != null) {
				// The array is {invite, phone, code} when it has more than two elements and
				// {phone, code} otherwise; the pre-incremented index skips the invite slot for the
				// short form. With three elements the index goes 0, 1, 2; with two it goes 0, 1.
				int index = -1;
				if (mArray.length > 2)
					mInviteCode = mArray[++index];
				mPhoneNum = mArray[++index];
				mVerifyCode = mArray[++index];
			}
		}
	}

	private void init() {
		mContext = this;
		mUserPwd = (EditText) findViewById(R.id.et_user_password);
		mConfirmPwd = (EditText) findViewById(R.id.et_user_pwd_confirm);
		mProtocol = (CheckBox) findViewById(R.id.ckb_protocol);
		mSubmitBtn = (Button) findViewById(R.id.btn_register);
		mLoadImg = (ProgressBar) findViewById(R.id.pb_loading);
		
		//组件状态初始化
		ImageView firstStepTag = (ImageView) findViewById(R.id.img_step_first_tag);
		ImageView secondStepTag = (ImageView) findViewById(R.id.img_step_second_tag);
		ImageView thirdStepTag = (ImageView) findViewById(R.id.img_step_third_tag);
		ImageView fourStepTag = (ImageView) findViewById(R.id.img_step_four_tag);
		if(isFromLogin){
			secondStepTag.setImageResource(R.drawable.app_login_first_step_nor);
			thirdStepTag.setImageResource(R.drawable.app_login_second_step_nor);
			fourStepTag.setImageResource(R.drawable.app_login_third_step_sel);
		}else{
			fourStepTag.setImageResource(R.drawable.app_login_four_step_sel);
		}
		
		TextView pwdTag = (TextView) findViewById(R.id.tv_set_pwd_tag);
		pwdTag.setTextColor(getResources().getColor(R.color.orange_red));
		
		findViewById(R.id.llayout_invitation_code_tag).setVisibility(isFromLogin?View.GONE:View.VISIBLE);
		
		findViewById(R.id.img_first_divider).setVisibility(isFromLogin?View.GONE:View.VISIBLE);
		
		//点击事件绑定
		findViewById(R.id.tv_agreement).setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	/**
	 * 按钮响应监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			register();
			break;
		case R.id.tv_agreement:
			new AgreementDialog(this).show();
			break;

		default:
			break;
		}
	}

	private void register() {

		String pwd = mUserPwd.getText().toString().trim();
		String surePwd = mConfirmPwd.getText().toString().trim();
		// invalidate returns true when the input passes, and has already shown the error toast
		// when it does not.
		if (invalidate(pwd, surePwd)) {
			if (!NetStatusUtils.checkNetStatus(this))
				CommonUtils.showToastMessage(this,
						getString(R.string.app_net_error_msg));
			else {
				// Hides the submit button during the request so it cannot be sent twice; each
				// callback brings it back if the activity is still alive.
				mSubmitBtn.setVisibility(View.GONE);
				mLoadImg.setVisibility(View.VISIBLE);
				HttpRequester requester = new HttpRequester();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone_number", mPhoneNum);
				params.put("phone_confirmation", mVerifyCode);
				params.put("password", pwd);
				params.put("password_confirmation", surePwd);
				// Agreement is always sent as true, because invalidate refuses to proceed unless
				// the protocol checkbox is ticked.
				params.put("agreement", "true");
				params.put("domain", "fenlezo.com");
				params.put("auto_login", "true");
				params.put("cityId", Settings.getCityId() + "");
				// The invite code may be null here when the incoming array had only the phone and
				// the code.
				params.put("wireless_invite_code", mInviteCode);
				requester.setParams(params);
				Session2.doRegister(NetworkConfig.getNetConfig().PASSPORT_REGISTER_URL, requester, new Session2.IBaseCallBack() {
					
					@Override
					public void onSuccess(String result) {
						if(!isFinishing()){
							mSubmitBtn.setVisibility(View.VISIBLE);
							mLoadImg.setVisibility(View.GONE);
						}
						 // With an invite code, the registration points are handed to
						 // IntegralOperate and the plain success toast is skipped; without one,
						 // the toast confirms the registration.
						 if (!StringUtil.isEmpty(mInviteCode))
							 IntegralOperate.getInstance().addRegisterIntegral(mInviteCode);
						 else
							 CommonUtils.showToastMessage(mContext, "注册成功!");
						 // REGISTER_SUCCESS is the result UserVerifyCodeActivity waits for; that
						 // screen turns it into RESULT_OK for the phone screen.
						 setResult(AppConfig.REGISTER_SUCCESS);
						 finish();
					}
					
					@Override
					public void onFail(String msg) {
						if(!isFinishing()){
							mSubmitBtn.setVisibility(View.VISIBLE);
							mLoadImg.setVisibility(View.GONE);
						}
						CommonUtils.showToastMessage(mContext,msg);
						 // A rejected registration also closes this screen, reporting result code
						 // 1 instead of REGISTER_SUCCESS. The code screen acts only on
						 // REGISTER_SUCCESS.
						 setResult(1);
						 finish();
					}

					@Override
					public void connectTimeout() {
						if(!isFinishing()){
							mSubmitBtn.setVisibility(View.VISIBLE);
							mLoadImg.setVisibility(View.GONE);
						}
						// On timeout the screen stays open with the entered passwords, so the user
						// can submit again.
						CommonUtils.showToastMessage(mContext, R.string.app_net_timeout);
					}
				});
			}
		}
	}

	/**
	 * Checks in order and stops at the first failure: empty password, fewer than 6 characters,
	 * missing or mismatched confirmation, unticked agreement. For example, "abc12" fails on
	 * length, and "abc123" with confirmation "abc124" fails on mismatch. Returns true only when
	 * every check passes.
	 */
	private boolean invalidate(String pwd, String surePwd) {
		String error = "";
		boolean back = false;
		if (pwd.length() == 0)
			error = "请填写密码";
		else if (pwd.length() < 6)
			error = "密码至少为6个字符!";
		else {
			if (surePwd.length() == 0 || !surePwd.equals(pwd))
				error = "您两次填写的密码不一致";
			else {
				if (!mProtocol.isChecked())
					error = "您必须先同意团800用户协议才能提交注册";
				else
					back = true;
			}
		}
		// Every failing branch sets error, so the toast shown here always carries a message.
		if (!back)
			CommonUtils.showToastMessage(this, error);
		return back;
	}
}
