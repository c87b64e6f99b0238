/*
 * Second registration step: collects a phone number, asks the passport service to send a
 * verification code to it, and on success opens UserVerifyCodeActivity with the invite code and
 * the phone number. onCreate reads the launch extras before initView, because setStepTag shapes
 * the progress header from isFromLogin. The request goes through Session2.getVerifyCode. Each of
 * its callbacks swaps the progress bar back to the button, then either moves on to the next screen
 * or shows a toast. Results from the later screens come back through onActivityResult, which
 * closes this screen and passes success up to its own caller.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写手机号
 */
public class UserPhoneActivity extends BaseContainerActivity implements
		View.OnClickListener {

	/**
	 * Set from the launch extra. It switches the header images and which invitation control is
	 * shown, and decides which result code onActivityResult reports upward.
	 */
	private boolean isFromLogin;
	private Context mContext;
	private EditText mUserPhone;
	private Button mCodeBtn;
	/**
	 * Invite code from the user_data extra; it may be null and is forwarded as the first element
	 * of the array sent to the code screen.
	 */
	private String mInviteCode;
	private ProgressBar mLoadingImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_phone);
		mContext = this;
		// Must run before initView, because setStepTag reads isFromLogin.
		getFromValue();
		initView();
	}
	
	/**
	 * 获取上部页面传递过来的值
	 */
	private void getFromValue(){
		if(getIntent()!=null){
			isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
			mInviteCode = getIntent().getStringExtra("user_data");
		}
	}

	/**
	 * 页面组件初始化
	 */
	private void initView(){
		mUserPhone = (EditText) findViewById(R.id.et_user_phone);
		mCodeBtn = (Button) findViewById(R.id.btn_get_verify_code);
		mLoadingImg =  (ProgressBar) findViewById(R.id.pb_loading);
		
		mCodeBtn.setOnClickListener(this);
		findViewById(R.id.tv_invitation_code_btn).setOnClickListener(this);
		
		setStepTag();
	}
	
	/**
	 * 同步步骤标签
	 */
	private void setStepTag(){
		ImageView firstStepTag = (ImageView) findViewById(R.id.img_step_first_tag);
		ImageView secondStepTag = (ImageView) findViewById(R.id.img_step_second_tag);
		ImageView thirdStepTag = (ImageView) findViewById(R.id.img_step_third_tag);
		ImageView fourStepTag = (ImageView) findViewById(R.id.img_step_four_tag);
		if(isFromLogin){
			secondStepTag.setImageResource(R.drawable.app_login_first_step_sel);
			thirdStepTag.setImageResource(R.drawable.app_login_second_step_nor);
			fourStepTag.setImageResource(R.drawable.app_login_third_step_nor);
		}else{
			secondStepTag.setImageResource(R.drawable.app_login_second_step_sel);
		}
		TextView phoneTag = (TextView) findViewById(R.id.tv_phone_tag);
		phoneTag.setTextColor(getResources().getColor(R.color.orange_red));
		findViewById(R.id.img_second_divider).setBackgroundResource(R.drawable.app_register_divider_sel);
		
		// The invitation button shows only in the login flow and the invitation-code step tag only
		// in the plain flow, so exactly one of the two is visible.
		findViewById(R.id.tv_invitation_code_btn).setVisibility(isFromLogin?View.VISIBLE:View.GONE);
		findViewById(R.id.llayout_invitation_code_tag).setVisibility(isFromLogin?View.GONE:View.VISIBLE);
		
		findViewById(R.id.img_first_divider).setVisibility(isFromLogin?View.GONE:View.VISIBLE);
	}

	/**
	 * 按钮响应监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verify_code:
			getVerifyCode();
			break;
		case R.id.tv_invitation_code_btn:
			// The invitation screen is launched for a result. In the login flow, a RESULT_OK from
			// it makes onActivityResult close this screen as a successful registration.
			startActivityForResult(new Intent(this,UserInvitationActivity.class),AppConfig.PHONE_TO_INVITATION);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success travels back up the chain: UserVerifyCodeActivity turns REGISTER_SUCCESS into
		// RESULT_OK for this screen. In the login flow any RESULT_OK, including one from the
		// invitation screen, is reported upward as REGISTER_SUCCESS. Otherwise only a result from
		// the code screen is passed on as RESULT_OK. Every other result code leaves this screen
		// open.
		if(resultCode==Activity.RESULT_OK){
			if(isFromLogin){
				setResult(AppConfig.REGISTER_SUCCESS);
				finish();
			}else if(requestCode==AppConfig.PHONE_TO_CODE){
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void getVerifyCode(){
		final String phoneNum = mUserPhone.getText().toString();
		if(!StringUtil.isEmpty(phoneNum)){
			// Rejects only trimmed lengths from 1 to 10. For example, "1380013" (7 characters)
			// gets the illegal-phone toast, while an 11-digit number goes on to the network check.
			// The untrimmed text is what gets sent.
			if(!(phoneNum.trim().length()>0&&phoneNum.trim().length()<11)){
				if(!NetStatusUtils.checkNetStatus(this)){
					CommonUtils.showToastMessage(this, getString(R.string.app_net_error_msg));
				}else{
					// The button is hidden while the request runs so it cannot be tapped again;
					// every callback below restores it.
					mCodeBtn.setVisibility(View.GONE);
					mLoadingImg.setVisibility(View.VISIBLE);
					
					final HttpRequester requester = new HttpRequester();
					Map<String,Object> param = new HashMap<String, Object>();
					param.put("phone_number", phoneNum);
					param.put("registered", "false");
					requester.setParams(param);
					Session2.getVerifyCode(NetworkConfig.getNetConfig().PASSPORT_GET_VERIFY_CODE, requester, new Session2.IGetVerifyCode() {
						
						@Override
						public void onSuccess(String result) {
							// Views are restored only while the activity is still alive; the next
							// screen is started either way.
							if(!isFinishing()){
								mCodeBtn.setVisibility(View.VISIBLE);
								mLoadingImg.setVisibility(View.GONE);
							}
							Intent intent = new Intent(mContext,UserVerifyCodeActivity.class);
							// Two-element array {invite, phone}. UserVerifyCodeActivity reads the
							// invite from index 0 whenever the array has more than one element, so
							// the slot is kept even when the invite code is null.
							intent.putExtra("user_data",new String[]{mInviteCode,phoneNum});
							intent.putExtra("isFromLogin", isFromLogin);
							// PHONE_TO_CODE is the request code onActivityResult checks in the
							// plain registration flow.
							startActivityForResult(intent,AppConfig.PHONE_TO_CODE);
						}
						
						@Override
						public void onHadAccountWithPhone(String warning) {
							if(!isFinishing()){
								mCodeBtn.setVisibility(View.VISIBLE);
								mLoadingImg.setVisibility(View.GONE);
							}
							// Shows the warning text supplied by the callback and keeps the user
							// on this screen to enter another number.
							CommonUtils.showToastMessage(mContext, warning);
						}
						
						@Override
						public void onFail(String msg) {
							if(!isFinishing()){
								mCodeBtn.setVisibility(View.VISIBLE);
								mLoadingImg.setVisibility(View.GONE);
							}
							CommonUtils.showToastMessage(mContext, msg);
						}

						@Override
						public void connectTimeout() {
							if(!isFinishing()){
								mCodeBtn.setVisibility(View.VISIBLE);
								mLoadingImg.setVisibility(View.GONE);
							}
							// The timeout case uses a fixed string resource rather than a message
							// from the callback.
							CommonUtils.showToastMessage(mContext, R.string.app_net_timeout);
						}
					});
					
				}
			}else{
				CommonUtils.showToastMessage(this, getString(R.string.app_user_illegal_phone));
			}
			
		}else{
			CommonUtils.showToastMessage(this, getString(R.string.app_user_phone_null));
		}
	}
}
