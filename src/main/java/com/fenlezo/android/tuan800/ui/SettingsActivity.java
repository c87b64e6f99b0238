/*
 * Builds the settings screen: rows that open other screens, two switches backed by integer
 * preferences, a cache-clearing task and login/logout handling through Session2. onCreate binds
 * the views, seeds the switches from PreferencesUtils and sets the labels for the current login
 * state. onResume and onActivityResult refresh the phone and logout labels after the user comes
 * back from the login or binding screens. Turning the notification switch off asks for
 * confirmation before anything is written, and declining puts the switch back on. Logout swaps the
 * logout label for a progress bar until Session2's callback reports the result.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.store.beans.UserTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.CompositeParser;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.widget.SwitchButton;

public class SettingsActivity extends BaseContainerActivity implements
        View.OnClickListener {

    private SwitchButton mNoPhotoBtn;
    /**
     * Mirrors the "notification" preference. Its listener writes only when the switch is turned
     * on; turning it off goes through showAlertDialog first.
     */
    private SwitchButton mTuangouNotifyBtn;

    private TextView mBindPhoneTv;

    private TextView mPhoneTv;
    private TextView mLogOut;

    /**
     * Shown in place of mLogOut while a logout request is pending, and hidden again by either
     * logout callback.
     */
    private ProgressBar mLoadingImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_settings);
        mNoPhotoBtn = (SwitchButton) findViewById(R.id.sbtn_no_photo);
        mTuangouNotifyBtn = (SwitchButton) findViewById(R.id.sbtn_bunt);

        mBindPhoneTv = (TextView) findViewById(R.id.tv_bind_phone);
        mPhoneTv = (TextView) findViewById(R.id.tv_phone);
        mLogOut = (TextView) findViewById(R.id.tv_logout);
        mLoadingImg = (ProgressBar) findViewById(R.id.pb_loading);
        findViewById(R.id.rlayout_modify_password)
                .setOnClickListener(this);
        findViewById(R.id.rlayout_bind_phone).setOnClickListener(
                this);
        findViewById(R.id.rlayout_receive_address).setOnClickListener(this);
        findViewById(R.id.rlayout_clear_cash).setOnClickListener(this);
        findViewById(R.id.rlayout_app_download).setOnClickListener(this);
        findViewById(R.id.rlayout_business).setOnClickListener(this);
        findViewById(R.id.rlayout_help).setOnClickListener(this);
        findViewById(R.id.rlayout_opinion).setOnClickListener(this);
        findViewById(R.id.rlayout_about).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        // This is the same tv_logout view as mLogOut. Label text is set through logOutTv and
        // visibility through mLogOut. The field is declared further down in the class.
        logOutTv = (TextView) findViewById(R.id.tv_logout);
        if (!Session2.isLogin()) {
            logOutTv.setText("请登录");
        }

        // The switches are seeded and their listeners attached here, before initView, so the
        // initial setChecked calls happen before any listener exists.
        setSlipButtonStatus();
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to this screen. When logged in with no
        // phone number, the phone labels keep whatever they showed before.
        if (Session2.isLogin()) {
            logOutTv.setText("退出登录");
                if (!TextUtils.isEmpty(Session2.getLoginUser().getPhoneNumber())) {
                    mPhoneTv.setText(Session2.getLoginUser().getPhoneNumber());
                    mBindPhoneTv.setVisibility(View.VISIBLE);
                    mBindPhoneTv.setText("更换");
                }
        } else {
            logOutTv.setText("请登录");
            mPhoneTv.setText("绑定手机");
            mBindPhoneTv.setText("未绑定");
        }
    }

    private void debug(String text) {
        LogUtil.d("{Settings Activity}--->" + text);
    }

    /**
     * Repeats the logged-in phone label setup from onResume, then decides whether the app-download
     * row is shown.
     */
    private void initView() {
        if (Session2.isLogin()
                && !TextUtils.isEmpty(Session2.getLoginUser().getPhoneNumber())) {
            mPhoneTv.setText(Session2.getLoginUser().getPhoneNumber());
            mBindPhoneTv.setVisibility(View.VISIBLE);
            mBindPhoneTv.setText("更换");
        }
        checkRecomApp();
    }

    private void checkRecomApp() {
        // Parses the string stored under "composite_tag". If nothing parses or recommend is false,
        // it hides the download row and its divider. The business row then gets the top-item
        // background so it visually starts the group.
        Composite composite = CompositeParser.parseData(Preferences
                .getInstance().get("composite_tag"));
        if (composite == null || !composite.recommend) {
            findViewById(R.id.rlayout_app_download).setVisibility(View.GONE);
            findViewById(R.id.line_app_download).setVisibility(View.GONE);
            findViewById(R.id.rlayout_business).setBackgroundResource(
                    R.drawable.bg_settings_item_top);
        }
    }

    private void setSlipButtonStatus() {

        debug("无图模式 photo status = " + PreferencesUtils.getInt("no_image"));
        debug("提醒开关 notify status = " + PreferencesUtils.getInt("notification"));

        // A value of -1 is treated as never set. With nothing stored, the no-image switch starts
        // off and the notification switch starts on. For example, no_image equal to -1 or
        // NO_IMAGE_CLOSE gives unchecked; any other value gives checked.
        if (PreferencesUtils.getInt("no_image") == -1
                || PreferencesUtils.getInt("no_image") == AppConfig.NO_IMAGE_CLOSE) {
            mNoPhotoBtn.setChecked(false);
        } else {
            mNoPhotoBtn.setChecked(true);
        }
        if (PreferencesUtils.getInt("notification") == -1
                || PreferencesUtils.getInt("notification") == AppConfig.NOTIFICATION_OPEN) {
            mTuangouNotifyBtn.setChecked(true);
        } else {
            mTuangouNotifyBtn.setChecked(false);
        }
        // Attached only after the initial setChecked calls, so seeding the switches never writes
        // back to the preferences.
        mNoPhotoBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean checkState) {
                        debug("无图模式 check state = " + checkState);
                        if (checkState) {
                            PreferencesUtils.putInt("no_image", AppConfig.NO_IMAGE_OPEN);
                        } else {
                            PreferencesUtils.putInt("no_image", AppConfig.NO_IMAGE_CLOSE);
                        }
                    }
                });

        mTuangouNotifyBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean checkState) {
                        debug("提醒开关 check state = " + checkState);
                        if (checkState) {
                            PreferencesUtils.putInt("notification", AppConfig.NOTIFICATION_OPEN);
                        } else {
                            // The preference is not changed here. The dialog's outcome decides,
                            // through saveStatus, whether NOTIFICATION_CLOSE is stored or the
                            // switch is rechecked.
                            showAlertDialog();
                        }
                    }
                });
    }

    private void showAlertDialog() {
        CustomDialog dialog = MAlertDialog.showDialogWithMidTip(this,
                "重要提示：", "您确定要关闭吗？可能错过精彩推荐哦!", true, "确定", "取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveStatus(true);
                    }
                }, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveStatus(false);
                    }
                });
        // Dismissing with back or a tap outside is handled the same as the negative button: the
        // switch returns to on.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                saveStatus(false);
            }
        });
    }

    /**
     * Passing true stores NOTIFICATION_CLOSE. Passing false rechecks the switch, which fires the
     * listener with true, so it stores NOTIFICATION_OPEN again. The preference therefore stays
     * open unless the user confirms.
     */
    private void saveStatus(boolean isSave) {
        if (isSave) {
            PreferencesUtils.putInt("notification", AppConfig.NOTIFICATION_CLOSE);
        } else {
            mTuangouNotifyBtn.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Every row registered in onCreate is routed here by view id. Any other id falls through
        // without action.
        switch (v.getId()) {
            case R.id.rlayout_modify_password:
                handleModifyPwd();
                break;
            case R.id.rlayout_bind_phone:
                handleBindPhone();
                break;
            case R.id.rlayout_receive_address:
                // 收货地址处理
                handleReceiveAddr();
                break;
            case R.id.rlayout_clear_cash:
                handleClearCash();
                break;
            case R.id.rlayout_app_download:
                intent = new Intent(this, DownloadAppActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayout_business:
                // 商务合作
                intent = new Intent(this, AdvertisementWebViewActivity.class);
                intent.putExtra("title", "商务合作");
                intent.putExtra("url", "http://w.deals.example/faq/app/swhz.html");
                startActivity(intent);
                break;
            case R.id.rlayout_opinion:
                handleFeedBack();
                break;
            case R.id.rlayout_help:
                // 使用帮助
                Intent in = new Intent(this,AdvertisementWebViewActivity.class);
                in.putExtra("title", "使用帮助");
                in.putExtra("url", "http://w.deals.example/faq/app/sybz.html");
                startActivity(in);
                break;
            case R.id.rlayout_about:
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_logout:
                if (Session2.isLogin()) {
                    // Asks for confirmation first. Only the positive button triggers doLogout; no
                    // listener is passed for the negative button.
                    MAlertDialog.showDialogWithMidTip(this, null,
                            "你确定要退出登录吗？", true, "确定", "取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    doLogout();
                                }

                            }, null);
                } else {
                    // When logged out, the label reads "请登录", so tapping it opens login. The
                    // result comes back to onActivityResult under SETTINGS_TO_LOGIN.
                    startActivityForResult(
                            new Intent(SettingsActivity.this,
                                    UserLoginActivity.class),
                            AppConfig.SETTINGS_TO_LOGIN);
                }
                break;
        }
    }

    /**
     * 修改密码处理
     */
    private void handleModifyPwd() {
        startActivity(new Intent(this, UserFindPwdActivity.class));
    }

    /**
     * 绑定手机处理
     */
    private void handleBindPhone() {
        // Passes the current phone number to the binding screen, or an empty string when none is
        // bound. The screen is started with SETTINGS_TO_BIND so its result reaches
        // onActivityResult.
        if (Session2.isLogin()) {
            if (!TextUtils.isEmpty(Session2.getLoginUser().getPhoneNumber())) {
                BindPhoneActivity.invoke(this,
                        Session2.getLoginUser().getPhoneNumber(), AppConfig.SETTINGS_TO_BIND);
            } else {
                BindPhoneActivity.invoke(this, "", AppConfig.SETTINGS_TO_BIND);
            }
        } else {
            // The user must log in before binding. On LOGIN_SUCCESS, onActivityResult opens the
            // binding screen.
            startActivityForResult(new Intent(this, UserLoginActivity.class), AppConfig.SETTINGS_TO_LOGIN_FOR_BIND);
        }
    }

    /**
     * 收货地址处理
     */
    private void handleReceiveAddr() {
        if (Session2.isLogin()) {
            startActivity(new Intent(this, ReceiveAddressActivity.class));
        } else {
            // After login, onActivityResult opens the address screen if the session is logged in.
            startActivityForResult(
                    new Intent(this, UserLoginActivity.class),
                    AppConfig.ADDRESS_TO_LOGIN);
        }
    }

    /**
     * 意见反馈处理
     */
    private void handleFeedBack() {
        startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
    }

    /**
     * 清理缓存处理
     */
    private void handleClearCash() {
        new ClearCashTask(this).execute();
    }

    private TextView logOutTv;

    /**
     * Runs CommonUtils.cleanCache off the UI thread, inside LoadingDialog, with the clearing and
     * error string resources. A toast is shown when it finishes.
     */
    private class ClearCashTask extends LoadingDialog<Void, String> {

        public ClearCashTask(Context context) {
            super(context, R.string.app_clearing, R.string.app_clear_error);
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // The fixed 300 ms pause keeps the loading dialog visible even when cleaning is
                // instant. An interrupt only logs the exception and cleaning still runs.
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            CommonUtils.cleanCache();
            // The result string is ignored by doStuffWithResult, which always shows the same
            // success toast.
            return "";
        }

        @Override
        public void doStuffWithResult(String res) {
                CommonUtils.showToastMessage(SettingsActivity.this, "清除成功");
        }
    }

    /**
     * 退出登录
     */
    private void doLogout() {
        // Without a network connection it only shows a toast and leaves the session and labels
        // untouched.
        if (!NetStatusUtils.checkNetStatus(this)) {
            CommonUtils.showToastMessage(this,
                    getString(R.string.app_net_error_msg));
        } else {
            mLogOut.setVisibility(View.GONE);
            mLoadingImg.setVisibility(View.VISIBLE);
            Session2.doLogout(NetworkConfig.getNetConfig().PASSPORT_LOGIN_URL,
                    "deals.example", new Session2.ILogoutCallback() {

                        @Override
                        public void logoutSuccess(String msg) {
                            CommonUtils.showToastMessage(SettingsActivity.this,
                                    "账号退出成功");
                            // On success, auto-login is turned off and the labels are reset to the
                            // logged-out text that onResume also uses. WebView cookies are then
                            // cleared.
                            UserTable.getInstance().updateAutoLogin(false);
                            logOutTv.setText("请登录");
                            mPhoneTv.setText("绑定手机");
                            mBindPhoneTv.setText("未绑定");
                            clearCookies(SettingsActivity.this);
                            mLogOut.setVisibility(View.VISIBLE);
                            mLoadingImg.setVisibility(View.GONE);

                        }

                        @Override
                        public void logoutFail() {
                            CommonUtils.showToastMessage(SettingsActivity.this,
                                    "退出失败");
                            // On failure, only the label and progress bar are restored; the labels
                            // keep their logged-in text.
                            mLogOut.setVisibility(View.VISIBLE);
                            mLoadingImg.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        // Creates the CookieSyncManager instance before using CookieManager, as older Android
        // versions require, then removes all cookies.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The four request checks are independent ifs. Each matches its own request code, and some
        // also require a result code.
        if(requestCode == AppConfig.SETTINGS_TO_BIND && resultCode == RESULT_OK){
            if(!TextUtils.isEmpty(Session2.getLoginUser().getPhoneNumber()))mPhoneTv.setText(Session2.getLoginUser().getPhoneNumber());
            // Reports RESULT_OK to whatever started this screen whenever a binding completes.
            setResult(RESULT_OK);
        }

        // Login was started for binding. After LOGIN_SUCCESS it goes straight on to the binding
        // screen, passing the phone number if one exists.
        if (requestCode == AppConfig.SETTINGS_TO_LOGIN_FOR_BIND
                && resultCode == AppConfig.LOGIN_SUCCESS) {
            if (!TextUtils.isEmpty(Session2.getLoginUser().getPhoneNumber())){
                mPhoneTv.setText(Session2.getLoginUser().getPhoneNumber());
                mBindPhoneTv.setText("更换");
                BindPhoneActivity.invoke(this,
                        Session2.getLoginUser().getPhoneNumber(), AppConfig.SETTINGS_TO_BIND);
            }else{
                BindPhoneActivity.invoke(this, "", AppConfig.SETTINGS_TO_BIND);
            }
        }
        if (requestCode == AppConfig.SETTINGS_TO_LOGIN && resultCode == AppConfig.LOGIN_SUCCESS) {
            if (!TextUtils.isEmpty(Session2.getLoginUser().getPhoneNumber())){
                mPhoneTv.setText(Session2.getLoginUser().getPhoneNumber());
                mBindPhoneTv.setText("更换");
            }
        }
        // Checks the live session rather than the result code, so the address screen opens
        // whenever the user ends up logged in.
        if (requestCode == AppConfig.ADDRESS_TO_LOGIN
                && Session2.isLogin()) {
            startActivity(new Intent(this, ReceiveAddressActivity.class));
        }
    }
}
