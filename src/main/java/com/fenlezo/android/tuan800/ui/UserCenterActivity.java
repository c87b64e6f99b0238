/*
 * Account hub screen with a username line, entries for orders, history, points, favourites and
 * followed-shop deals, and a title-bar button that logs in or out. Orders and history open
 * directly. The other entries go through navigate, which sends a logged-out user to the login
 * screen with the entry's GoType code as request code. onActivityResult maps that code back to its
 * target when login succeeds. When already logged in, the title-bar button asks to confirm logout,
 * which clears the stored account, shows a progress dialog and hands a LogoutCallback to Session2.
 * The username is refreshed on each resume and after every returned result.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.util.AccountUtil;
import com.fenlezo.android.tuan800.utils.CommonUtils;

/**
 * 我的活动
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private BaseCustomTitleView titleCodeLayout;
    private TextView usernameTv;
    private TextView myorder;
    private TextView integralTv;
    private TextView favoriteTv;
    private TextView historyTv;
    private TextView dealTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layer_user_center);

        titleCodeLayout = (BaseCustomTitleView)findViewById(R.id.action_bar);
        usernameTv = (TextView)findViewById(R.id.tv_username);
        myorder = (TextView)findViewById(R.id.tv_my_order);
        integralTv = (TextView)findViewById(R.id.tv_my_integral);
        favoriteTv = (TextView)findViewById(R.id.tv_my_favorite);
        historyTv = (TextView)findViewById(R.id.tv_history);
        dealTv = (TextView)findViewById(R.id.tv_favorite_shop_deal);

        // 添加监听
        bindClickListeners();

        // 修改actionbar
        setupTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The session is rechecked on every resume, so a login or logout done on another screen
        // shows up when the user comes back.
        refreshUsername(Session2.isLogin());
    }

    private void bindClickListeners() {
        // 浏览记录
        historyTv.setOnClickListener(this);
        // 我的订单
        myorder.setOnClickListener(this);
        // 收藏夹
        favoriteTv.setOnClickListener(this);
        // 我的积分
        integralTv.setOnClickListener(this);
        // 收藏店铺团购
        dealTv.setOnClickListener(this);


        // The title-bar button shares this onClick. It arrives as R.id.tv_title_navigation1 and
        // maps to GoType.LOGIN.
        titleCodeLayout.setNavigation1ClickListener(this);
    }

    private void setupTitleBar() {
        titleCodeLayout.setTitle(getString(R.string.app_user_center_title), false);
        TextView tvReturn = titleCodeLayout.getNavigation1Object();
        tvReturn.setBackgroundResource(R.drawable.app_register_btn);
        String leftStr = "";
        tvReturn.setText(leftStr);
        tvReturn.setTextSize(18);
        tvReturn.setTextColor(getResources().getColor(R.color.white));
        tvReturn.setPadding(5, 5, 5, 5);
        tvReturn.setGravity(Gravity.CENTER);
        titleCodeLayout.setActionUpListener(new UserCenterBackListener(this));
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_navigation1:
                navigate(GoType.LOGIN);
                break;
            case R.id.tv_my_order:
                startActivity(new Intent(this, MyPhoneOrderActivity.class));
                break;
            case R.id.tv_my_integral:
                navigate(GoType.MY_INTEGRAL);
                break;
            case R.id.tv_my_favorite:
                navigate(GoType.MY_FAVORITE);
                break;
            case R.id.tv_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.tv_favorite_shop_deal:
                navigate(GoType.MY_SHOP_DEAL);
                break;
        }

    }

    /**
     * 跳转
     */
    public void navigate(GoType type) {
        // 是否登录
        if (!Session2.isLogin()) {
            Intent intent = new Intent(this, UserLoginActivity.class);
            // The GoType code travels as the request code. E.g. MY_INTEGRAL sends 11, which
            // onActivityResult turns back into opening IntegralActivity.
            startActivityForResult(intent, type.getCode());
        } else {
            switch (type) {
                // This branch is reached only when logged in, so the LOGIN entry here means
                // offering to log out.
                case LOGIN:
                    confirmLogout();
                    break;
                case MY_FAVORITE:
                    startActivity(new Intent(this, FavoriteActivity.class));
                    break;
                case MY_INTEGRAL:
                    startActivity(new Intent(this, IntegralActivity.class));
                    break;
                case MY_SHOP_DEAL:
                    MyAttendShopActivity.invoke(this);
                    break;
            }
        }
    }

    private void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("确认退出登录吗?");
        builder.setPositiveButton(R.string.app_dlg_positive, new LogoutConfirmListener(this));
        builder.setNegativeButton(R.string.app_dlg_negative, null);
        builder.show();
    }

    final void logout() {
        // Stored account details are cleared before the server call, so they are gone even when
        // logoutFail is reported.
        AccountUtil.clearAccount(this);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("");
        dialog.show();

        Session2.doLogout("http://passport.deals.example/m/sessions", "", new LogoutCallback(this, dialog));
    }

    private void refreshUsername(boolean logined) {
        String username = "";
        // The name is read only when a user object is present; without one it stays empty.
        if (Session2.getLoginUser() != null) {
            username = Session2.getLoginUser().getName();
        }
        usernameTv.setText(logined ? username : "");
        titleCodeLayout.getNavigation1Object().setText(logined ? "" : "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a LOGIN_SUCCESS result opens a target. Codes 1, 6 and 11 match MY_FAVORITE,
        // MY_SHOP_DEAL and MY_INTEGRAL. Code 2, from the login button, has nothing to open and
        // only refreshes the name below.
        if (AppConfig.LOGIN_SUCCESS == resultCode) {
            switch (requestCode) {
                case 1:
                    startActivity(new Intent(this, FavoriteActivity.class));
                    break;
                case 6:
                    MyAttendShopActivity.invoke(this);
                    break;
                case 11:
                    startActivity(new Intent(this, IntegralActivity.class));
                default:
                    break;
            }
        }
        // This runs for every result, whatever the code, so the name always reflects the session
        // after any return.
        refreshUsername(Session2.isLogin());
    }

    /** 标题栏返回 */
    static class UserCenterBackListener implements View.OnClickListener {
        private final UserCenterActivity activity;

        UserCenterBackListener(UserCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** 确认退出登录 */
    static class LogoutConfirmListener implements DialogInterface.OnClickListener {
        private final UserCenterActivity activity;

        LogoutConfirmListener(UserCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.logout();
        }
    }

    /** 退出登录的结果：关掉进度框，刷新用户名 */
    static class LogoutCallback implements Session2.ILogoutCallback {
        private final UserCenterActivity activity;
        private final ProgressDialog dialog;

        LogoutCallback(UserCenterActivity activity, ProgressDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void logoutSuccess(String result) {
            // The progress dialog is dismissed on both outcomes. Success refreshes the name and
            // failure shows a toast.
            dialog.dismiss();
            activity.refreshUsername(Session2.isLogin());
        }

        @Override
        public void logoutFail() {
            dialog.dismiss();
            CommonUtils.showToastMessage(activity, "退出失败");
        }
    }

    /**
     * Each entry's code is used as its login request code, so codes must stay distinct and match
     * the cases in onActivityResult.
     */
    enum GoType {
        LOGIN(2),
        MY_FAVORITE(1),
        MY_INTEGRAL(11),
        MY_KUDO(4),
        MY_LOTTERY(12),
        MY_SHOP_DEAL(6);
        private int code;

        GoType(int c) {
            code = c;
        }

        /**
         * 返回 code.
         *
         * @return code
         */
        public int getCode() {
            return code;
        }
    }
}
