/*
 * Builds the account screen, where the name and avatar switch between logged-in and guest looks, a
 * badge shows the unread message count, and each entry opens a feature screen. Most entries go
 * through goForward. It opens the target at once when logged in; otherwise it opens the login
 * screen with the GoType's request code, and onActivityResult maps that code back to the target
 * after a successful login. onResume refreshes the login look and fetches unread messages each
 * time, writing the count into the static MessageTask.MESSAGE_UNREAD_NUM that
 * MessageCenterActivity reads.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.News;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.task.MessageTask;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;

public class MyActivity extends BaseContainerActivity implements View.OnClickListener {
    private BaseBottomView mBottomView;

    private TextView mUsername;
    private TextView mOrders;
    private TextView mFavorites;
    private TextView mIntegral;
    private TextView mVouchers;
    private TextView mTask;
    private TextView mNewText;
    private TextView mHistory;
    private TextView mGift;
    private TextView mNewsNum;
    private ImageView mHostIcon;
    private ImageView mUnLogin;

    /**
     * Read from the "order_to_user_center" extra; when true, Back reopens HomeActivity instead of
     * only closing this screen.
     */
    private boolean isFromOrders;

    /**
     * Each constant carries the request code given to the login screen, so onActivityResult can
     * tell which screen to open after login. goForward's logged-in switch has no case for LOGIN,
     * MY_KUDO or MY_LOTTERY, so for a logged-in user they do nothing.
     */
    private enum GoType {
        /** 登陆或者注册 （未登录状态） orderFlag = 2 */
        LOGIN(AppConfig.LOGIN_TO_LOGIN),
        /** 收藏 orderFlag = 1 */
        MY_FAVORITE(AppConfig.FAVORITE_TO_LOGIN),
        /** 享券 orderFlag = 19 */
        MY_VOUCHERS(AppConfig.MY_COUPON_LOGIN),
        /** 积分 orderFlag = 7 */
        MY_INTEGRAL(AppConfig.INTEGRAL_TO_LOGIN),
        /** 积分任务 orderFlag = 15 */
        MY_TASK(AppConfig.MY_TASK_LOGIN),
        /** 消息中心 orderFlag = 24 */
        MY_MESSAGE(AppConfig.MESSAGE_CENTER),
        /** 积分领奖 orderFlag = 38 */
        MY_GIFT(AppConfig.MY_INTEGRAL_GIFT),
        /** 代表欣赏 （未登录状态） orderFlag = 4 */
        MY_KUDO(AppConfig.KUDO_TO_LOGIN),
        /** 我的抽奖 （未登录状态） orderFlag = 14 */
        MY_LOTTERY(AppConfig.LOTTERY_LOGIN),
        /** 订单 orderFlag = 25 */
        MY_ORDER(AppConfig.MY_TO_ORDER);

        private int forwardType;

        private GoType(int type) {
            forwardType = type;
        }

        public int getType() {
            return forwardType;
        }
    };

    private void debug(String msg) {
        LogUtil.d("[---my---]" + msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_my);
        mBottomView = (BaseBottomView) findViewById(R.id.v_my_setting);
        mUsername = (TextView) findViewById(R.id.tv_my_user_name);
        mOrders = (TextView) findViewById(R.id.tv_my_orders);
        mFavorites = (TextView) findViewById(R.id.tv_my_favorites);
        mIntegral = (TextView) findViewById(R.id.tv_my_integral);
        mVouchers = (TextView) findViewById(R.id.tv_my_vouchers);
        mTask = (TextView) findViewById(R.id.tv_my_task);
        mNewText = (TextView) findViewById(R.id.tv_my_news);
        mHistory = (TextView) findViewById(R.id.tv_my_history);
        mGift = (TextView) findViewById(R.id.tv_my_integral_gift);
        mNewsNum = (TextView) findViewById(R.id.tv_my_message_num);
        mHostIcon = (ImageView) findViewById(R.id.img_my_head_portrait);
        mUnLogin = (ImageView) findViewById(R.id.img_my_no_login);

        // The bottom bar's right icon is the settings entry; its click reaches onClick as
        // img_bottom_right_icon.
        mBottomView.getRightIcon().setVisibility(View.VISIBLE);
        mBottomView.getRightIcon().setBackgroundResource(R.drawable.app_my_setting_bg);

        setListener();

        // The extra defaults to false, so only callers that set it get the return-to-home Back
        // behaviour.
        if (getIntent() != null) {
            isFromOrders = getIntent().getBooleanExtra("order_to_user_center", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from login, logout or settings updates the header.
        setViewStatus(Session2.isLogin());
        getUnreadMessage();
    }
    
    private void getUnreadMessage() {
        // The badge is hidden first and shown again only when the fetch returns messages, so an
        // old count is not left showing while logged out or when nothing comes back.
        mNewsNum.setVisibility(View.GONE);
        if(Session2.isLogin()){
            // The size of the returned list is taken as the unread count.
            MessageTask.getMessages("0", new MessageTask.MessageList() {
                @Override
                public void getMessageList(ArrayList<News> messageList) {
                    if (!CommonUtils.isEmpty(messageList)) {
                        // MessageCenterActivity marks messages read only while this is above zero.
                        // An empty result leaves the previous value as it was.
                        MessageTask.MESSAGE_UNREAD_NUM = messageList.size();
                        if (messageList.size() > 0) {
                            mNewsNum.setVisibility(View.VISIBLE);
                            // Counts above 99 are capped, so 5 messages show "5" and 120 show
                            // "99+".
                            mNewsNum.setText(messageList.size() > 99 ? 
                                    "99+" : messageList.size() + "");
                        }
                    }
                }
            });
        }
    }

    /**
     * The name view and the guest image get no listener, and the head image acts only while logged
     * out.
     */
    private void setListener() {
        mOrders.setOnClickListener(this);
        mFavorites.setOnClickListener(this);
        mIntegral.setOnClickListener(this);
        mVouchers.setOnClickListener(this);
        mNewText.setOnClickListener(this);
        mTask.setOnClickListener(this);
        mHistory.setOnClickListener(this);
        mGift.setOnClickListener(this);
        mBottomView.setRightIconClickListener(this);
        mHostIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case is keyed on the clicked view's id; history and settings open without any login
        // check.
        switch (v.getId()) {
            // 订单
            case R.id.tv_my_orders:
                goForward(GoType.MY_ORDER);
                break;
            // 收藏
            case R.id.tv_my_favorites:
                goForward(GoType.MY_FAVORITE);
                break;
            // 我的享券
            case R.id.tv_my_vouchers:
                goForward(GoType.MY_VOUCHERS);
                break;
            // 我的积分
            case R.id.tv_my_integral:
                goForward(GoType.MY_INTEGRAL);
                break;
            // 积分领奖
            case R.id.tv_my_integral_gift:
                goForward(GoType.MY_GIFT);
                break;
            // 积分任务
            case R.id.tv_my_task:
                goForward(GoType.MY_TASK);
                break;
            // 消费历史
            case R.id.tv_my_history:
                Analytics.onEvent(this, "shist");
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            // 消息中心
            case R.id.tv_my_news:
                goForward(GoType.MY_MESSAGE);
                break;
            // Settings is started for a result so that a name change there, reported as RESULT_OK,
            // shows up in onActivityResult.
            case R.id.img_bottom_right_icon:
                Analytics.onEvent(this, "sset");
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, AppConfig.MY_TO_SETTINGS);
                break;
            case R.id.img_my_head_portrait:
                // Tapping the avatar while logged in does nothing.
                if(!Session2.isLogin())
                    goForward(GoType.LOGIN);
                break;
            default:
                break;
        }
    }

    /**
     * When logged out, every type opens UserLoginActivity with its code. For example, MY_ORDER
     * sends AppConfig.MY_TO_ORDER, and after login onActivityResult opens OrderListActivity. When
     * logged in, the matching screen opens at once.
     */
    public void goForward(GoType go_type) {
        if (!Session2.isLogin()) {
            startActivityForResult(new Intent(MyActivity.this, UserLoginActivity.class), go_type.getType());
        } else {
            switch (go_type) {
            case MY_FAVORITE:
                startActivity(new Intent(MyActivity.this, FavoriteActivity.class));
                break;
            case MY_TASK:
            	IntegralGainActivity.invoke(this);
                break;
            case MY_INTEGRAL:
                startActivity(new Intent(MyActivity.this, IntegralActivity.class));
                break;
            case MY_MESSAGE:
                // Started for a result with AppConfig.MY_TO_MESSAGE; on return, onResume fetches
                // the unread badge again.
                startActivityForResult(new Intent(MyActivity.this, MessageCenterActivity.class), AppConfig.MY_TO_MESSAGE);
                break;
            case MY_ORDER:
                startActivity(new Intent(MyActivity.this, OrderListActivity.class));
                break;
            case MY_VOUCHERS:
                UserCouponsActivity.invoke(this);
                break;
            case MY_GIFT:
                startActivity(new Intent(MyActivity.this, IntegralGiftActivity.class));
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录成功后继续跳转到原本要打开的页面
        if (AppConfig.LOGIN_SUCCESS == resultCode) {
            // The request code is the one goForward sent with the GoType, so this switch mirrors
            // its logged-in branch and has no case for LOGIN. After login the message center opens
            // with plain startActivity, not for a result as in goForward.
            switch (requestCode) {
            case AppConfig.MY_COUPON_LOGIN:
            	UserCouponsActivity.invoke(this);
                break;
            case AppConfig.FAVORITE_TO_LOGIN:
                startActivity(new Intent(MyActivity.this, FavoriteActivity.class));
                break;
            case AppConfig.MY_TASK_LOGIN:
            	IntegralGainActivity.invoke(this);
                break;
            case AppConfig.INTEGRAL_TO_LOGIN:
                startActivity(new Intent(MyActivity.this, IntegralActivity.class));
                break;
            case AppConfig.MESSAGE_CENTER:
                startActivity(new Intent(MyActivity.this, MessageCenterActivity.class));
                break;
            case AppConfig.MY_TO_ORDER:
                startActivity(new Intent(MyActivity.this, OrderListActivity.class));
                break;
            case AppConfig.MY_INTEGRAL_GIFT:
                startActivity(new Intent(MyActivity.this, IntegralGiftActivity.class));
                break;
            default:
                break;
            }
        }
        // A settings result with RESULT_OK refreshes the shown name; this check runs apart from
        // the login branch above.
        if (AppConfig.MY_TO_SETTINGS == requestCode && RESULT_OK == resultCode) {
            mUsername.setText(Session2.getLoginUser().getName());
        }
        // Applied last on every result, so any child screen that logs in or out updates the header
        // on return.
        setViewStatus(Session2.isLogin());
    }

    private void setViewStatus(boolean loginFlag) {
        if (loginFlag) {
            BaseUser user = Session2.getLoginUser();
            // A missing user object shows an empty name.
            String nickname = (user == null) ? "" : user.getName();
            mUsername.setText(nickname);
            mUnLogin.setVisibility(View.GONE);
            mHostIcon.setImageResource(R.drawable.app_message_hear);
        } else {
            mUsername.setText("欢迎来到团800！");
            mUnLogin.setVisibility(View.VISIBLE);
            mHostIcon.setImageResource(R.drawable.app_my_login_btn_bg);
            // Guests get no unread badge; getUnreadMessage also hides it before fetching.
            mNewsNum.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromOrders) {
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP brings back an existing HomeActivity and closes the screens above it
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // finish runs in both cases, and returning true skips the default Back handling.
            finish();
            return true;
        }
        // Only Back is handled here; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
