/*
 * Runs a step-by-step phone registration form in which a ViewFlipper shows one page per step and
 * mCurrentStatus records which step is active. The flow goes from an optional invitation-code page
 * to the phone page, then, after the server accepts a verification-code request, to the code page
 * and finally the password page where register submits everything. Forward moves use showNext and
 * back-key moves use showPrevious, and each move is paired with setCurrentView so the step tags at
 * the top highlight the same step. Both network calls check connectivity first, show a progress
 * dialog and report the outcome through callbacks on Session2.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

@Deprecated
public class UserRegisterActivity extends BaseContainerActivity implements
        View.OnClickListener {
    /**
     * The step constants double as ViewFlipper child indexes: 0 invitation, 1 phone, 2
     * verification code, 3 password, so setDisplayedChild(status) shows that step's page.
     */
    public static final int INVITATION_STATUS = 0;
    public static final int INPUT_PHONE_STATUS = 1;
    public static final int INPUT_VERIFY_CODE_STATUS = 2;
    public static final int SET_PWD_STATUS = 3;
    private ViewFlipper mViewFlipper;
    /**
     * Registration starts on the phone page; the invitation page is reached only through its
     * button.
     */
    private int mCurrentStatus = INPUT_PHONE_STATUS;

    private TextView mInvitationTag;
    private TextView mPhoneTag;
    private TextView mVerifyCodeTag;
    private TextView mSetPwdTag;
    private ImageView mInvitationDivider;

    private EditText mUserPhone;
    private EditText mVerifyCode;
    private EditText mUserPwd;
    private EditText mUserConfirmPwd;
    private EditText mInvitationCode;

    private TextView mGetVerifyCodeBtn;
    private TextView mInvitationBtn;

    private CheckBox mProtocolBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_register_new);
        initComponent();
        setListeners();

        // Uses the status as a child index, so the first page shown is child 1, the phone page.
        mViewFlipper.setDisplayedChild(mCurrentStatus);
    }

    private void initComponent() {
        mInvitationTag = (TextView) findViewById(R.id.tv_invitation_code_tag);
        mInvitationDivider = (ImageView) findViewById(R.id.img_first_divider);

        mPhoneTag = (TextView) findViewById(R.id.tv_phone_tag);

        mVerifyCodeTag = (TextView) findViewById(R.id.tv_verify_code_tag);

        mSetPwdTag = (TextView) findViewById(R.id.tv_set_pwd_tag);

        mViewFlipper = (ViewFlipper) findViewById(R.id.vf_container);

        mUserPhone = (EditText) findViewById(R.id.et_user_phone);
        mGetVerifyCodeBtn = (TextView) findViewById(R.id.btn_get_verify_code);
        mInvitationBtn = (TextView) findViewById(R.id.tv_invitation_code_btn);

        mVerifyCode = (EditText) findViewById(R.id.et_user_verify_code);

        mUserPwd = (EditText) findViewById(R.id.et_user_password);
        mUserConfirmPwd = (EditText) findViewById(R.id.et_user_pwd_confirm);

        mInvitationCode = (EditText) findViewById(R.id.et_user_invitation_code);

        mProtocolBox = (CheckBox) findViewById(R.id.ckb_protocol);
    }

    private void setListeners() {
        findViewById(R.id.btn_invitation_code_next).setOnClickListener(this);
        findViewById(R.id.btn_verify_code_next).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        mGetVerifyCodeBtn.setOnClickListener(this);
        mInvitationBtn.setOnClickListener(this);

        mUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the get-code button only at exactly 11 characters: 10 or 12 characters
                // leave it disabled.
                mGetVerifyCodeBtn.setEnabled(s.length() == 11);
            }
        });

        mUserPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // Reacts only to the Enter key's release, so a single press triggers at most one
                // request.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    String tip = "";
                    String phoneNum = mUserPhone.getText().toString();
                    if (StringUtil.isEmpty(phoneNum)) {
                        isHandled = true;
                        tip = "请填写手机号";
                    } else if (phoneNum.length() < 11) {
                        isHandled = true;
                        tip = "您的手机号少于11位";
                    }
                    if (isHandled) {
                        CommonUtils.showToastMessage(UserRegisterActivity.this, tip);
                    } else {
                        getVerifyCode();
                    }
                }
                // Returning false after a valid number lets the Enter event keep its normal
                // handling while the code request runs.
                return isHandled;
            }
        });

        mProtocolBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // Pressing Enter on the agreement box submits only while it is checked; otherwise
                // the key is not consumed.
                if (mProtocolBox.isChecked() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    isHandled = true;
                    register();
                }
                return isHandled;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                getVerifyCode();
                break;
            case R.id.btn_verify_code_next:
                // Moves from the code page to the password page without checking the code; the
                // code is only checked as non-empty in invalidate and sent to the server when
                // registering.
                showNext();
                setCurrentView(SET_PWD_STATUS);
                break;
            case R.id.tv_invitation_code_btn:
                // Jumps straight to page 0 without a slide animation, so the back-key handler uses
                // setDisplayedChild as well to return.
                mViewFlipper.setDisplayedChild(0);
                setCurrentView(INVITATION_STATUS);
                break;
            case R.id.btn_invitation_code_next:
                showNext();
                // Hiding the invitation button records that the invitation step was passed;
                // onKeyDown reads this to decide whether Back returns to that page or leaves the
                // screen.
                mInvitationBtn.setVisibility(View.GONE);
                setCurrentView(INPUT_PHONE_STATUS);
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_agreement:
                AgreementDialog dialog = new AgreementDialog(this);
                dialog.show();
                break;
        }
    }

    private void setCurrentView(int status) {
        // Each step colours its own tag orange-red and greys its neighbours; only the invitation
        // step makes its tag and divider visible.
        mCurrentStatus = status;
        switch (status) {
            case INVITATION_STATUS:
                mInvitationTag.setVisibility(View.VISIBLE);
                mInvitationDivider.setVisibility(View.VISIBLE);
                mInvitationTag.setTextColor(getResources().getColor(R.color.orange_red));
                mPhoneTag.setTextColor(getResources().getColor(R.color.deep_gray));
                break;
            case INPUT_PHONE_STATUS:
                mInvitationTag.setTextColor(getResources().getColor(R.color.deep_gray));
                mPhoneTag.setTextColor(getResources().getColor(R.color.orange_red));
                mVerifyCodeTag.setTextColor(getResources().getColor(R.color.deep_gray));
                break;
            case INPUT_VERIFY_CODE_STATUS:
                mPhoneTag.setTextColor(getResources().getColor(R.color.deep_gray));
                mVerifyCodeTag.setTextColor(getResources().getColor(R.color.orange_red));
                mSetPwdTag.setTextColor(getResources().getColor(R.color.deep_gray));
                break;
            case SET_PWD_STATUS:
                mVerifyCodeTag.setTextColor(getResources().getColor(R.color.deep_gray));
                mSetPwdTag.setTextColor(getResources().getColor(R.color.orange_red));
                break;
        }
    }

    private void register() {

        // All four fields are trimmed, so surrounding spaces count neither toward the length
        // checks nor in the request.
        String userName = mUserPhone.getText().toString().trim();
        String verifyCode = mVerifyCode.getText().toString().trim();
        String pwd = mUserPwd.getText().toString().trim();
        String surePwd = mUserConfirmPwd.getText().toString().trim();

        // validate user info
        if (invalidate(userName, pwd, surePwd, verifyCode)) {
            // The invitation code is optional; when given, matches needs the whole string to be at
            // least five letters, digits or underscores, so "abc12" passes and "ab-12" fails.
            if (!StringUtil.isEmpty(mInvitationCode.getText().toString()) && !mInvitationCode.getText().toString().matches("\\w{5,}?")) {
                CommonUtils.showToastMessage(this, "您输入的邀请码格式不正确");
            } else {
                // Stops before showing the progress dialog when there is no connection, so no
                // dialog is left open.
                if (!NetStatusUtils.checkNetStatus(UserRegisterActivity.this)) {
                    CommonUtils.showToastMessage(this, getString(R.string.app_net_error_msg));
                    return;
                }
                final ProgressDialog mDialog = new ProgressDialog(UserRegisterActivity.this);
                mDialog.setMessage(this.getString(R.string.app_user_register_tip));
                mDialog.show();
                // The dialog can be dismissed by the user, but the request keeps running and its
                // callbacks still act on the result.
                mDialog.setCancelable(true);
                HttpRequester requester = new HttpRequester();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone_number", userName);
                params.put("phone_confirmation", verifyCode);
                params.put("password", pwd);
                params.put("password_confirmation", surePwd);
                params.put("agreement", "true");
                params.put("domain", "deals.example");
                params.put("auto_login", "true");
                params.put("cityId", Settings.getCityId() + "");
                requester.setParams(params);
                // The server checks the code together with the phone and both passwords;
                // auto_login asks it to sign the user in once registered.
                Session2.doRegister(NetworkConfig.getNetConfig().PASSPORT_REGISTER_URL, requester, new Session2.IBaseCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        // The dialog is dismissed only while the activity is not finishing, to
                        // avoid touching a window that is closing.
                        if (!isFinishing()) {
                            mDialog.dismiss();
                        }
                        // With an invitation code the bonus call replaces the success toast;
                        // without one the user just sees the success message.
                        if (!StringUtil.isEmpty(mInvitationCode.getText().toString())) {
                            IntegralOperate.getInstance().addRegisterIntegral(mInvitationCode.getText().toString());
                        } else {
                            CommonUtils.showToastMessage(UserRegisterActivity.this, "注册成功!");
                        }
                        // The REGISTER_SUCCESS result code lets the calling screen know
                        // registration finished before this screen closes.
                        UserRegisterActivity.this.setResult(AppConfig.REGISTER_SUCCESS);
                        finish();
                    }

                    @Override
                    public void onFail(String data) {
                        if (!isFinishing()) {
                            mDialog.dismiss();
                        }
                        CommonUtils.showToastMessage(UserRegisterActivity.this, data);
                    }

                    @Override
                    public void connectTimeout() {
                        if (!isFinishing()) {
                            mDialog.dismiss();
                        }
                        CommonUtils.showToastMessage(UserRegisterActivity.this, R.string.app_net_timeout);
                    }
                });
            }
        }
    }

    private void getVerifyCode() {
        final String phoneNum = mUserPhone.getText().toString();
        if (!StringUtil.isEmpty(phoneNum)) {
            // Non-empty input whose trimmed length is 1 to 10 is rejected; every other non-empty
            // input goes on to the network check and request.
            if (phoneNum.trim().length() > 0 && phoneNum.trim().length() < 11) {
                CommonUtils.showToastMessage(UserRegisterActivity.this, this.getString(R.string.app_user_illegal_phone));
            } else {
                if (!NetStatusUtils.checkNetStatus(UserRegisterActivity.this)) {
                    CommonUtils.showToastMessage(this, getString(R.string.app_net_error_msg));
                    return;
                }
                final ProgressDialog pd = new ProgressDialog(UserRegisterActivity.this);
                pd.setMessage("正在获取验证码...");
                pd.show();
                HttpRequester requester = new HttpRequester();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone_number", phoneNum);
                // registered=false asks for a code meant for a new account; a number that already
                // has an account comes back through onHadAccountWithPhone.
                params.put("registered", "false");
                requester.setParams(params);
                Session2.getVerifyCode(NetworkConfig.getNetConfig().PASSPORT_GET_VERIFY_CODE, requester, new Session2.IGetVerifyCode() {
                    @Override
                    public void onSuccess(String data) {
                        // The page advance happens only while the activity is alive, but the
                        // success toast is shown in any case.
                        if (!isFinishing()) {
                            pd.dismiss();
                            showNext();
                            setCurrentView(INPUT_VERIFY_CODE_STATUS);
                        }
                        CommonUtils.showToastMessage(UserRegisterActivity.this, UserRegisterActivity.this.getString(R.string.app_user_get_verify_code_ok));
                    }

                    @Override
                    public void onFail(String data) {
                        if (!isFinishing()) {
                            pd.dismiss();
                        }
                        CommonUtils.showToastMessage(UserRegisterActivity.this, data);
                    }

                    @Override
                    public void onHadAccountWithPhone(String data) {
                        if (!isFinishing()) {
                            pd.dismiss();
                        }
                        CommonUtils.showToastMessage(UserRegisterActivity.this, data);
                    }

                    @Override
                    public void connectTimeout() {
                        if (!isFinishing()) {
                            pd.dismiss();
                        }
                        CommonUtils.showToastMessage(UserRegisterActivity.this, R.string.app_net_timeout);
                    }
                });
            }
        } else {
            CommonUtils.showToastMessage(UserRegisterActivity.this, this.getString(R.string.app_user_phone_null));
        }
    }

    /**
     * Returns true when every field passes, despite the name, and register proceeds only on true.
     * Checks run in a fixed order and the first failure alone is toasted: a 10-digit phone with an
     * empty password reports only the short phone.
     */
    private boolean invalidate(String userName, String pwd, String surePwd,
                               String verifyCode) {
        boolean isToastShowed = false;
        String tip = "";
        if (userName.length() == 0) {
            isToastShowed = true;
            tip = "请填写手机号";
        } else if (userName.length() < 11) {
            isToastShowed = true;
            tip = "手机号小于11位";
        } else if (pwd.length() == 0) {
            isToastShowed = true;
            tip = "请填写密码";
        } else if (pwd.length() < 6) {
            isToastShowed = true;
            tip = "密码至少为6个字符!";
        } else if (surePwd.length() == 0 || !surePwd.equals(pwd)) {
            isToastShowed = true;
            tip = "您两次填写的密码不一致";
        } else {
            if (verifyCode.length() == 0) {
                isToastShowed = true;
                tip = "请输入验证码";
            } else if (!mProtocolBox.isChecked()) {
                isToastShowed = true;
                tip = "您必须先同意示例商城用户协议才能提交注册";
            }
        }

        if (isToastShowed) {
            CommonUtils.showToastMessage(UserRegisterActivity.this, tip);
        }
        return !isToastShowed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (mCurrentStatus) {
                case INPUT_PHONE_STATUS:
                    // A hidden invitation button means the user came through the invitation page,
                    // so Back returns there instead of leaving the screen.
                    if (mInvitationBtn.getVisibility() == View.GONE) {
                        showPrevious();
                        setCurrentView(INVITATION_STATUS);
                    } else {
                        // Only this branch passes the event to the superclass, which can close the
                        // screen.
                        handled = super.onKeyDown(keyCode, event);
                    }
                    break;
                case INPUT_VERIFY_CODE_STATUS:
                    // Leaving a step clears what was typed on it, so the code or passwords must be
                    // entered again on return.
                    showPrevious();
                    mVerifyCode.setText("");
                    setCurrentView(INPUT_PHONE_STATUS);
                    break;
                case SET_PWD_STATUS:
                    showPrevious();
                    mUserPwd.setText("");
                    mUserConfirmPwd.setText("");
                    setCurrentView(INPUT_VERIFY_CODE_STATUS);
                    break;
                case INVITATION_STATUS:
                    // Restores the phone page by index and shows the invitation button again,
                    // undoing the state set when the invitation page was opened.
                    mViewFlipper.setDisplayedChild(1);
                    mInvitationTag.setVisibility(View.GONE);
                    mInvitationDivider.setVisibility(View.GONE);
                    mInvitationBtn.setVisibility(View.VISIBLE);
                    setCurrentView(INPUT_PHONE_STATUS);
                    break;
            }
        }
        return handled;
    }

    private void showPrevious() {
        // Slides pages in from the left for backward moves.
        mViewFlipper.setInAnimation(UserRegisterActivity.this, R.anim.slide_from_left);
        mViewFlipper.setOutAnimation(UserRegisterActivity.this, R.anim.slide_out_right);
        mViewFlipper.showPrevious();
    }
    private void showNext() {
        // Animations are set before each flip so forward moves always slide right-to-left even
        // after a backward move.
        mViewFlipper.setInAnimation(UserRegisterActivity.this, R.anim.slide_from_right);
        mViewFlipper.setOutAnimation(UserRegisterActivity.this, R.anim.slide_out_left);
        mViewFlipper.showNext();
    }
}
