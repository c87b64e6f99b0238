/*
 * Login screen that validates a user name and password, posts them through Session2.doLogin, and
 * closes with AppConfig.LOGIN_SUCCESS when the server accepts them. It also launches registration
 * (UserPhoneActivity) and password reset (UserFindPwdActivity) for a result: a successful
 * registration is reported upward as a login, and a finished reset refills the user-name field and
 * clears the password. When opened with the "push_flag" extra set, Back returns
 * AppConfig.LOGIN_ERROR instead of the default behaviour.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;

public class UserLoginActivity extends BaseContainerActivity implements View.OnClickListener {
    private EditText mUserName;
    private EditText mUserPwd;
    private TextView mLoginBtn;
    private TextView mFindPwdBtn;
    private ProgressBar mLoadingImg;
    /**
     * Read from the "push_flag" extra in loadValue; false when the extra is absent.
     */
    private boolean isPush;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layer_user_login);
        initComponent();
        setListener();
        // setUserName and loadValue both read the launching intent independently, so their order
        // does not matter.
        setUserName();
        loadValue();
    }

    private void loadValue() {
        if (getIntent() != null) {
            isPush = getIntent().getBooleanExtra("push_flag", false);
        }
    }

    private void initComponent() {
        mUserName = ((EditText) findViewById(R.id.et_user_name));
        mUserPwd = ((EditText) findViewById(R.id.et_user_password));
        mLoginBtn = ((TextView) findViewById(R.id.tv_login_in));
        mFindPwdBtn = ((TextView) findViewById(R.id.tv_find_pwd_btn));
        mLoadingImg = ((ProgressBar) findViewById(R.id.pb_loading));
    }

    private void setListener() {
        mLoginBtn.setOnClickListener(this);
        mFindPwdBtn.setOnClickListener(this);
        findViewById(R.id.tv_user_register_btn).setOnClickListener(this);

        mUserPwd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the password field submits, firing once on key-up.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    login();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * A "phone" extra wins over the stored login user's name; either way focus moves to the
     * password field. With neither, the field keeps whatever the layout gives it.
     */
    private void setUserName() {
        String phne="";
        if(getIntent()!=null){
         phne = getIntent().getStringExtra("phone");
        }
        if (!StringUtil.isEmpty(phne)) {
            mUserName.setText(phne);
            mUserPwd.requestFocus();
        } else if (Session2.getLoginUser() != null) {
            mUserName.setText(Session2.getLoginUser().getName());
            mUserPwd.requestFocus();
        }
    }

    private void login() {
        String username = this.mUserName.getText().toString().trim();
        String password = mUserPwd.getText().toString().trim();
        if(invalidate(username, password)){
            // Validation runs before the network check, so bad input is reported even when
            // offline.
            if (!NetStatusUtils.checkNetStatus(UserLoginActivity.this)) {
                CommonUtils.showToastMessage(UserLoginActivity.this, getString(R.string.app_net_error_msg));
                return;
            }
            // Swaps the login view for the spinner to block repeat submits; each callback swaps
            // them back while the activity is still alive.
            mLoginBtn.setVisibility(View.GONE);
            mLoadingImg.setVisibility(View.VISIBLE);
            HttpRequester requester = new HttpRequester();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone_number", username);
            map.put("password", password);
            map.put("domain", "fenlezo.com");
            // The city id is sent as a string alongside the fixed domain value with every login.
            map.put("cityId", "" + Settings.getCityId());
            requester.setParams(map);

            Session2.doLogin(NetworkConfig.getNetConfig().PASSPORT_LOGIN_URL, requester, new Session2.IBaseCallBack() {
                @Override
                public void onSuccess(String result) {
                    if (!UserLoginActivity.this.isFinishing()) {
                        mLoginBtn.setVisibility(View.VISIBLE);
                        mLoadingImg.setVisibility(View.GONE);
                    }
                    hideSoft();
                    // The raw success response is handed to CommonUtils.saveInviteCode before the
                    // screen closes.
                    CommonUtils.saveInviteCode(result);
                    // The result code is AppConfig.LOGIN_SUCCESS rather than RESULT_OK, so callers
                    // must compare against that value.
                    setResult(AppConfig.LOGIN_SUCCESS);
                    finish();

                }

                @Override
                public void onFail(String msg) {
                    if (!UserLoginActivity.this.isFinishing()) {
                        mLoginBtn.setVisibility(View.VISIBLE);
                        mLoadingImg.setVisibility(View.GONE);
                    }
                    CommonUtils.showToastMessage(UserLoginActivity.this, msg);
                }

                @Override
                public void connectTimeout() {
                    if (!UserLoginActivity.this.isFinishing()) {
                        mLoginBtn.setVisibility(View.VISIBLE);
                        mLoadingImg.setVisibility(View.GONE);
                    }
                    CommonUtils.showToastMessage(UserLoginActivity.this, getString(R.string.app_net_timeout));
                }
            });
        }
    }

    private void hideSoft() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(mUserPwd.getWindowToken(), 0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_register_btn:
                goUserRegisterActivity();
                break;
            case R.id.tv_login_in:
                login();
                break;
            case R.id.tv_find_pwd_btn:
                goFindPwDActivity();
        }
    }

    private void goUserRegisterActivity() {
        Intent intent = new Intent(UserLoginActivity.this, UserPhoneActivity.class);
        intent.putExtra("isFromLogin", true);
        startActivityForResult(intent, AppConfig.LOGIN_TO_REGISTER);
    }

    private void goFindPwDActivity() {
        Intent intent = new Intent(UserLoginActivity.this, UserFindPwdActivity.class);
        startActivityForResult(intent, AppConfig.LOGIN_TO_FIND_PWD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConfig.LOGIN_TO_REGISTER) {
            // Only REGISTER_SUCCESS counts; any other result from registration leaves this screen
            // open.
            if (resultCode == AppConfig.REGISTER_SUCCESS) {
                setResult(AppConfig.LOGIN_SUCCESS);
                finish();
            }
        } else if ((requestCode == AppConfig.LOGIN_TO_FIND_PWD) && (resultCode == RESULT_OK) && (data != null)) {
            // Replaces the user name with the phone number from the reset and clears the old
            // password, which the reset made stale.
            mUserName.setText("");
            mUserName.append(data.getStringExtra("user_name"));
            mUserPwd.setText("");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when opened from a push does Back report LOGIN_ERROR and close; otherwise the base
        // class handles the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (isPush)) {
            this.setResult(AppConfig.LOGIN_ERROR);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns true when valid, otherwise toasts the first failing rule: name empty, name under 3
     * characters, password empty, password under 6. Example: "ab" with "secret1" fails on name
     * length, "alice" with "12345" fails on password length. Unlike the reset screen, the name
     * need not be 11 characters, so user names as well as phone numbers pass.
     */
    private boolean invalidate(String userName, String pwd) {
        boolean flag = false;
        String tip = "";
        if (userName.length() == 0) {
            tip = "请输入手机号或用户名";
        } else if (userName.length() < 3) {
            tip = "用户名至少为3个字!";
        } else if (pwd.length() == 0) {
            tip = "请填写密码";
        } else if (pwd.length() < 6) {
            tip = "密码至少为6个字符!";
        } else {
            flag = true;
        }
        if (!flag) {
            CommonUtils.showToastMessage(UserLoginActivity.this, tip);
        }
        return flag;
    }
}
