/*
 * Drives a password-reset screen: the user types a phone number, requests a verification code,
 * then enters the code and a new password twice and submits. getVerifyCode and modifyUserPwd each
 * validate the fields, check connectivity, and post a parameter map through Session2, showing
 * progress until one of the callbacks restores the UI and toasts the outcome. The isSuccess flag,
 * set once a code has been sent, stops the Enter key on the phone field from requesting another
 * one. A successful reset finishes with RESULT_OK and the phone number in the "user_name" extra,
 * which UserLoginActivity reads back to prefill its form.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;

public class UserFindPwdActivity extends BaseContainerActivity implements View.OnClickListener {
    private EditText mUserPhone;
    private EditText mVerifyCode;
    private EditText mUserNewPwd;
    private EditText mUserSurePwd;
    private TextView mGetVerifyCode;
    private TextView mSumite;

    private ProgressBar mLoadingImg;
    /**
     * Set to true in the verification-code success callback and never reset, so after the first
     * code arrives the Enter key on the phone field no longer sends a request; tapping the
     * get-code view still calls getVerifyCode directly.
     */
    private boolean isSuccess = false;


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layer_user_find_pwd);
        // Views must be looked up before setListeners attaches handlers to them, otherwise the
        // listener calls would run on null fields.
        initComponent();
        setListeners();
    }

    private void initComponent() {
        mUserPhone = (EditText) findViewById(R.id.et_user_phone_num);
        mGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mUserNewPwd = (EditText) findViewById(R.id.et_first_password);
        mUserSurePwd = (EditText) findViewById(R.id.et_second_password);
        mSumite = (TextView) findViewById(R.id.tv_verify_code);
        mLoadingImg = (ProgressBar) findViewById(R.id.pb_loading);

    }

    private void setListeners() {
        mGetVerifyCode.setOnClickListener(this);
        mSumite.setOnClickListener(this);

        mUserPhone.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The get-code view is enabled only at exactly 11 characters, so both 10 and 12
                // characters disable it.
                mGetVerifyCode.setEnabled(s.length() == 11);
            }
        });
        mUserPhone.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter counts, so one press fires once rather than on both
                // down and up.
                if (!isSuccess && (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String tip = "";
                    boolean invalid = true;
                    String phone = mUserPhone.getText().toString();
                    if (StringUtil.isEmpty(phone)) {
                        tip = "请填写手机号";
                    } else if (phone.length() < 11) {
                        tip = "您的手机号少于11位";
                    } else {
                        invalid = false;
                    }
                    if (invalid) {
                        CommonUtils.showToastMessage(UserFindPwdActivity.this, tip);
                    } else {
                        getVerifyCode();
                    }
                    // Returns true, consuming the key, only when the input was rejected; a valid
                    // number starts the request and returns false so default key handling
                    // continues.
                    return invalid;
                } else {
                    return false;
                }
            }
        });
        this.mUserSurePwd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the confirm-password field submits the form, the same as tapping the
                // submit view.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    modifyUserPwd();
                    return true;
                }
                return false;
            }
        });

    }


    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            // The tv_verify_code view is bound to mSumite and acts as the submit control, so it
            // starts the reset, while tv_get_verify_code requests the code.
            case R.id.tv_verify_code:
                modifyUserPwd();
                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
        }
    }

    private void getVerifyCode() {
        final String phone = mUserPhone.getText().toString();
        // Checks run on the raw text: empty shows the phone-missing message, and a number whose
        // trimmed length is 1 to 10 shows the illegal-phone message; 11 or more characters go on
        // to the request.
        if (StringUtil.isEmpty(phone)) {
            CommonUtils.showToastMessage(UserFindPwdActivity.this, getString(R.string.app_user_phone_null));
            return;
        } else if ((phone.trim().length() > 0) && (phone.trim().length() < 11)) {
            CommonUtils.showToastMessage(UserFindPwdActivity.this, getString(R.string.app_user_illegal_phone));
            return;
        }
        if (NetStatusUtils.checkNetStatus(UserFindPwdActivity.this)) {
            // A new dialog is created for each request and dismissed in the success, fail and
            // timeout callbacks, but only while the activity is not finishing.
            final ProgressDialog pd = new ProgressDialog(UserFindPwdActivity.this);
            pd.setMessage("正在获取验证码...");
            pd.show();
            HttpRequester mRequester = new HttpRequester();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone_number", phone);
            map.put("registered", "true");
            mRequester.setParams(map);
            Session2.getVerifyCode(NetworkConfig.getNetConfig().PASSPORT_GET_VERIFY_CODE, mRequester, new Session2.IGetVerifyCode() {
                public void onSuccess(String result) {
                    // Records that a code was sent; see isSuccess.
                    isSuccess = true;
                    if ((null != pd) && (!UserFindPwdActivity.this.isFinishing())) {
                        pd.dismiss();
                    }
                    CommonUtils.showToastMessage(UserFindPwdActivity.this, getString(R.string.app_user_get_verify_code_ok));
                }

                @Override
                public void onFail(String msg) {
                    if ((null != pd) && (!UserFindPwdActivity.this.isFinishing())) {
                        pd.dismiss();
                    }
                    CommonUtils.showToastMessage(UserFindPwdActivity.this, msg);
                }

                @Override
                public void onHadAccountWithPhone(String msg) {
                }

                public void connectTimeout() {
                    if ((null != pd) && (!UserFindPwdActivity.this.isFinishing())) {
                        pd.dismiss();
                    }
                    CommonUtils.showToastMessage(UserFindPwdActivity.this, getString(R.string.app_net_timeout));
                }
            });
        } else {
            CommonUtils.showToastMessage(UserFindPwdActivity.this, UserFindPwdActivity.this.getString(R.string.app_net_error_msg));
        }
    }


    private void modifyUserPwd() {
        // All four fields are trimmed before validation and sending, so surrounding spaces never
        // count toward length limits or the password match.
        final String phone = mUserPhone.getText().toString().trim();
        final String verifyCode = mVerifyCode.getText().toString().trim();
        final String pwd = mUserNewPwd.getText().toString().trim();
        String confirm_pwd = mUserSurePwd.getText().toString().trim();
        // invalidate returns true when every check passes; on false it has already shown the
        // reason as a toast, so nothing else is reported here.
        if (invalidate(phone, pwd, confirm_pwd, verifyCode)) {
            if (NetStatusUtils.checkNetStatus(UserFindPwdActivity.this)) {
                // Hides the submit view while the request is pending so it cannot be tapped again;
                // each callback restores it along with hiding the spinner.
                mSumite.setVisibility(View.GONE);
                mLoadingImg.setVisibility(View.VISIBLE);
                HttpRequester requester = new HttpRequester();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("phone_number", phone);
                map.put("phone_confirmation", verifyCode);
                map.put("password", pwd);
                map.put("password_confirmation", confirm_pwd);
                requester.setParams(map);
                Session2.modifyPassword(NetworkConfig.getNetConfig().PASSPORT_RESET_PASSWORD, requester, new Session2.IModifyPassword() {
                    @Override
                    public void modifySuccess(String msg) {
                        if (!UserFindPwdActivity.this.isFinishing()) {
                            mSumite.setVisibility(View.VISIBLE);
                            mLoadingImg.setVisibility(View.GONE);
                        }
                        CommonUtils.showToastMessage(UserFindPwdActivity.this, msg);
                        // -1 is RESULT_OK; the phone goes back under "user_name" so the login
                        // screen can refill its user-name field.
                        setResult(-1, new Intent().putExtra("user_name", phone));
                        finish();

                    }


                    @Override
                    public void modifyFail(String msg) {
                        if (!UserFindPwdActivity.this.isFinishing()) {
                            mSumite.setVisibility(View.VISIBLE);
                            mLoadingImg.setVisibility(View.GONE);
                        }
                        CommonUtils.showToastMessage(UserFindPwdActivity.this, msg);
                    }

                    @Override
                    public void connectTimeout() {
                        if (!UserFindPwdActivity.this.isFinishing()) {
                            mSumite.setVisibility(View.VISIBLE);
                            mLoadingImg.setVisibility(View.GONE);
                        }
                        CommonUtils.showToastMessage(UserFindPwdActivity.this, getString(R.string.app_net_timeout));
                    }
                });
            } else {
                CommonUtils.showToastMessage(UserFindPwdActivity.this, UserFindPwdActivity.this.getString(R.string.app_net_error_msg));
            }
        }
    }


    /**
     * Checks run in a fixed order and only the first failure is toasted: phone empty, phone under
     * 11 characters, password empty, password under 6, confirmation empty or different, code
     * empty. Example: an 11-character phone with password "abc12" stops at the 6-character rule
     * even if the confirmation differs and the code is blank.
     */
    private boolean invalidate(String userName, String pwd, String surePwd, String verifyCode) {
        boolean flag = false;
        String tip = "";
        if (userName.length() == 0) {
            tip = "请填写手机号";
        } else if (userName.length() < 11) {
            tip = "您的手机号少于11位";
        } else if (pwd.length() == 0) {
            tip = "请填写密码";
        } else if (pwd.length() < 6) {
            tip = "密码至少为6个字符!";
        } else if ((surePwd.length() == 0) || (!surePwd.equals(pwd))) {
            tip = "您两次填写的密码不一致";
        } else if (verifyCode.length() == 0) {
            tip = "请输入验证码";
        } else {
            flag = true;
        }
        if (!flag) {
            CommonUtils.showToastMessage(UserFindPwdActivity.this, tip);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


}
