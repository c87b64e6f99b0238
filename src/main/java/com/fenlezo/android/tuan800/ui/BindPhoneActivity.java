/*
 * Lets a logged-in user bind a phone number to the account in two server steps: requesting an SMS
 * verification code, then posting the number with that code. Both steps first pass the number
 * through isIllegal and a network check. Binding also checks the code and, when the screen was
 * opened to replace an existing number, asks for confirmation before postData runs. A successful
 * bind writes the number into the stored user, returns RESULT_OK to the caller and finishes. If
 * the code request reports that the number already owns an account, the user can go to login
 * instead, and whatever login returns closes this screen too.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseContainerActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * True when the caller passed a non-empty current phone number, meaning the screen replaces an
     * existing binding. It switches the tip text, the notice and the hint in upDataValue, and it
     * adds a confirmation dialog in bindPhone.
     */
    private boolean isNewBind;
    private ProgressBar mLoadingImg;
    private TextView mBindPhone;
    private TextView mGetVerifyCode;
    private EditText mPhone, mVerifyCode;

    /**
     * Only whether phoneNum is empty is forwarded, not the number itself. Passing the user's
     * current number opens the replace-number variant; passing null or an empty string opens the
     * first-bind variant. The result reaches the caller's onActivityResult under requestCode.
     */
    public static void invoke(Activity context, String phoneNum, int requestCode) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        boolean isNewBind = !StringUtil.isEmpty(phoneNum);
        intent.putExtra("bind_phone", isNewBind);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_bind_phone);
        mContext = this;
        // initView must run before setListeners and upDataValue, which use the view fields.
        // getValue must run before upDataValue, which reads isNewBind.
        initView();
        getValue();
        setListeners();
        upDataValue();
    }

    private void initView() {
        mPhone = (EditText) findViewById(R.id.et_phone);
        mVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
        mBindPhone = (TextView) findViewById(R.id.tv_bind_phone);
        mLoadingImg = ((ProgressBar) findViewById(R.id.pb_loading));
    }

    private void getValue() {
        if (getIntent() != null) {
            isNewBind = getIntent().getBooleanExtra("bind_phone", false);
        }
    }

    private void setListeners() {
        mBindPhone.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);

        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only while the field holds exactly 11 characters, so
                // typing a 12th character or deleting back to 10 disables it again.
                mGetVerifyCode.setEnabled(s.length() == 11);
            }
        });
    }

    private void upDataValue() {
        ((TextView) findViewById(R.id.tv_bind_phone_tip)).setText(isNewBind ? R.string.app_bind_new_phone_tip : R.string.app_bind_phone_tip);
        findViewById(R.id.tv_bind_phone_notice).setVisibility(isNewBind ? View.VISIBLE : View.GONE);
        mPhone.setHint(isNewBind ? "请输入新的手机号" : "请输入手机号");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_bind_phone:
                bindPhone();
                break;
        }
    }

    private void getVerifyCode() {
        /**
         * 获取验证码需要传三个参数。
         * phone_number = 待绑定的手机号;
         * registered= false
         * for_bind_phone_number=1
         */
        mGetVerifyCode.setText("再次获取");
        // The button label is switched to its retry text above, before the number is checked, so
        // it changes even when the check below stops the request.
        final String phoneNum = mPhone.getText().toString().trim();

        if (isIllegal(phoneNum)) {
            return;
        }
        if (!NetStatusUtils.checkNetStatus(this)) {
            CommonUtils.showToastMessage(this, getString(R.string.app_net_error_msg));
        } else {
            // The dialog is final so that every callback can dismiss it. Each callback dismisses
            // it only while the activity is not finishing, then reports the outcome.
            final OrderLoadingDialog pd = new OrderLoadingDialog(this);
            pd.setMessage("正在获取验证码...");
            pd.show();
            HttpRequester requester = new HttpRequester();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phone_number", phoneNum);
            params.put("registered", "false");
            params.put("for_bind_phone_number", "1");
            requester.setParams(params);
            Session2.getVerifyCode(NetworkConfig.getNetConfig().PASSPORT_GET_VERIFY_CODE, requester, new Session2.IGetVerifyCode() {
                @Override
                public void onSuccess(String successMsg) {
                    if (pd != null && !isFinishing()) {
                        pd.dismiss();
                    }
                    CommonUtils.showToastMessage(mContext, getString(R.string.app_user_get_verify_code_ok));
                }

                @Override
                public void onFail(String failMsg) {
                    if (pd != null && !isFinishing()) {
                        pd.dismiss();
                    }
                    MAlertDialog.showDialogWithMidTip(mContext, null, failMsg, true, "知道了", null, null, null);
                }

                @Override
                public void connectTimeout() {
                    if (pd != null && !isFinishing()) {
                        pd.dismiss();
                    }
                    CommonUtils.showToastMessage(mContext, R.string.app_net_timeout);
                }

                /* 该手机号已有账号时，确认后跳转至登录界面 */
                @Override
                public void onHadAccountWithPhone(String failMessage) {
                    if (pd != null && !isFinishing()) {
                        pd.dismiss();
                    }
                    // Only the positive button has a listener. Confirming opens the login screen
                    // prefilled with the number, and that screen's result comes back through
                    // onActivityResult.
                    MAlertDialog.showDialogWithMidTip(mContext, null, failMessage, true, "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToLogin(phoneNum);
                        }
                    }, null);
                }
            });
        }
    }

    private void bindPhone() {
        final String phoneNum = mPhone.getText().toString().trim();
        final String verifyCode = mVerifyCode.getText().toString().trim();

        // The order decides which message the user sees: phone format first, then connectivity,
        // then an empty code, then a code shorter than 6 characters. For example, a valid number
        // with a 5-character code fails only at the length check.
        if (isIllegal(phoneNum)) {
            return;
        }

        if (!NetStatusUtils.checkNetStatus(this)) {
            CommonUtils.showToastMessage(this, getString(R.string.app_net_error_msg));
        } else if (StringUtil.isEmpty(verifyCode)) {
            MAlertDialog.showDialogWithMidTip(this, null, getString(R.string.app_user_verify_code_null), true, "知道了", null, null, null);
        } else if (verifyCode.length() < 6) {
            MAlertDialog.showDialogWithMidTip(this, null, "验证码不能小于6位", true, "知道了", null, null, null);
        } else {
            if (isNewBind) {
                // The tip text contains the placeholder {$}, which is replaced by the logged-in
                // user's current phone number so the dialog names the number being replaced. The
                // bind is posted only if the user confirms.
                MAlertDialog.showDialogWithMidTip(this, null, getString(R.string.app_user_bind_phone_tip).replace("{$}", Session2.getLoginUser().getPhoneNumber()), true,
                        "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postData(phoneNum, verifyCode);
                            }
                        }, null);
            } else {
                postData(phoneNum, verifyCode);
            }
        }
    }

    /**
     * 绑定需要传三个参数。
     * <p/>
     * user_id
     * phone_number = 待绑定的手机号;
     * phone_confirmation= 用户输入的验证码
     */
    private void postData(final String phoneNum, String verifyCode) {
        // The bind button is swapped for the progress bar while the request runs, so it cannot be
        // tapped again. Every callback swaps them back unless the activity is finishing.
        mLoadingImg.setVisibility(View.VISIBLE);
        mBindPhone.setVisibility(View.GONE);

        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        // The user id is read from the locally stored user, while isIllegal and bindPhone compare
        // against the Session2 login user.
        params.put("user_id", UserTable.getInstance().getUser().getId());
        params.put("phone_number", phoneNum);
        params.put("phone_confirmation", verifyCode);
        requester.setParams(params);

        Session2.bindPhoneNum(NetworkConfig.getNetConfig().PASSPORT_BIND_PHONE, requester, new Session2.IBaseCallBack() {
            @Override
            public void onSuccess(String successMsg) {

                if (!isFinishing()) {
                    mLoadingImg.setVisibility(View.GONE);
                    mBindPhone.setVisibility(View.VISIBLE);
                }


                //更新user信息
                BaseUser user = UserTable.getInstance().getUser();
                // The bound number replaces both the name and the phone number of the stored user
                // before the user is saved back to UserTable.
                user.setName(phoneNum);
                user.setPhoneNumber(phoneNum);
                UserTable.getInstance().saveUser(user);

                CommonUtils.showToastMessage(mContext, getString(R.string.app_user_bind_phone_number));
                CommonUtils.hideSoftInputMethod(BindPhoneActivity.this, mPhone);

                //绑定成功
                setResult(Activity.RESULT_OK);
                // RESULT_OK tells the caller of invoke that the binding succeeded. Other exits
                // keep the default cancelled result unless onActivityResult sets one.
                finish();
            }

            @Override
            public void onFail(String failMsg) {
                if (!isFinishing()) {
                    mLoadingImg.setVisibility(View.GONE);
                    mBindPhone.setVisibility(View.VISIBLE);
                }
                MAlertDialog.showDialogWithMidTip(mContext, null, failMsg, true, "知道了", null, null, null);
            }

            @Override
            public void connectTimeout() {
                if (!isFinishing()) {
                    mLoadingImg.setVisibility(View.GONE);
                    mBindPhone.setVisibility(View.VISIBLE);
                }
                CommonUtils.showToastMessage(mContext, R.string.app_net_timeout);
            }
        });
    }

    //跳转至登陆界面
    private void goToLogin(String phoneNum) {
        Intent intent = new Intent(this, UserLoginActivity.class);
        intent.putExtra("phone", phoneNum);
        // The request code is AppConfig.BIND_TO_LOGIN, but onActivityResult does not check it.
        startActivityForResult(intent, AppConfig.BIND_TO_LOGIN);
    }

    //判断当前输入的手机号是否非法
    private boolean isIllegal(String phoneNum) {
        // Returns true, after showing a dialog, when the number is empty, shorter than 11
        // characters, or equal (ignoring case) to the logged-in user's current number. For
        // example, a 7-digit number fails the length test, while any number of 11 or more
        // characters that differs from the current one passes.
        boolean result = false;
        if (!StringUtil.isEmpty(phoneNum)) {
            if (phoneNum.length() < 11) {
                MAlertDialog.showDialogWithMidTip(this, null, getString(R.string.app_user_illegal_phone), true, "知道了", null, null, null);
                result = true;
            } else if (phoneNum.equalsIgnoreCase(Session2.getLoginUser().getPhoneNumber())) {
                MAlertDialog.showDialogWithMidTip(this, null, "亲,别闹了,您当前账号就是绑定这个手机号", true, "知道了", null, null, null);
                result = true;
            }
        } else {
            MAlertDialog.showDialogWithMidTip(this, null, getString(R.string.app_user_phone_null), true, "知道了", null, null, null);
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a launched screen closes this one. It reports RESULT_OK to its own
        // caller only when login returned AppConfig.LOGIN_SUCCESS, so a successful login completes
        // the bind flow from the caller's view.
        if (resultCode == AppConfig.LOGIN_SUCCESS) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
