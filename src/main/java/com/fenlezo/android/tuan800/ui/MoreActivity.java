/*
 * Builds the "More" menu: a title-bar settings button and rows that open events, about, feedback,
 * help, business cooperation and an invite-share dialog. The "tab_tag" intent extra goes to the
 * title bar and decides whether Back calls backTips or finish. setTitle must run before
 * setListener, because setListener attaches a click handler to mSetting, which setTitle fetches.
 * Inviting needs a login: a logged-out user is sent to login for a result, and onActivityResult
 * resumes the invite on LOGIN_SUCCESS. onPause saves the scroll offset and pauses the icon
 * fetcher; onResume restores both.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.image.ImageFetcher;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.AppRecommendationView;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.model.Share;
import com.fenlezo.android.tuan800.ui.model.ShareDialog;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

@Deprecated
public class MoreActivity extends BaseContainerActivity implements View.OnClickListener {
    private TextView mInvite;
    private TextView mEvent;
    private TextView mAbout;
    private TextView mFeedback;
    private TextView mHelp;
    private TextView mCooperation;
    private BaseCustomTitleView mTitle;
    private TextView mSetting;
    private AppRecommendationView mApp;
    /**
     * Set up in initAppIconImageFetcher. onPause tells it to exit tasks early and flushes it;
     * onResume lets tasks run again.
     */
    public ImageFetcher mAppIconFetcher;
    private LinearLayout mAppLayout;
    private ScrollView mSViewContext;
    /**
     * False unless the launching intent carries "tab_tag" true. It is passed to the title bar and
     * makes back() call backTips instead of finish.
     */
    private boolean mTabTag = false;
    /**
     * Scroll offset saved in onPause. It is 0 before the first pause, so the first onResume
     * scrolls to the top.
     */
    private int mOnPauseTopY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_more);
        mTitle = (BaseCustomTitleView) findViewById(R.id.v_more_title);
        mSViewContext = (ScrollView) findViewById(R.id.sview_context);
        mEvent = (TextView) findViewById(R.id.tv_more_event_notifications);
        mAbout = (TextView) findViewById(R.id.tv_more_about_us);
        mFeedback = (TextView) findViewById(R.id.tv_more_feedback);
        mHelp = (TextView) findViewById(R.id.tv_more_help);
        mInvite = (TextView) findViewById(R.id.tv_more_invite);
        mCooperation = (TextView) findViewById(R.id.tv_business_cooperation);
        mApp = (AppRecommendationView) findViewById(R.id.v_more_app);
        mAppLayout = (LinearLayout) findViewById(R.id.layout_more_app);
        Intent it = getIntent();
        // A missing intent or extra leaves mTabTag false.
        if (it != null)
            mTabTag = it.getBooleanExtra("tab_tag", false);
        // The fetcher must exist before onResume uses it. setTitle assigns mSetting, which
        // setListener then needs, so that order matters.
        initAppIconImageFetcher();
        setTitle();
        setListener();
    }

    /**
     * 加载app icon的ImageFetcher
     */
    private void initAppIconImageFetcher() {
        mAppIconFetcher = new ImageFetcher(this);
        mAppIconFetcher.setMemCacheSizePercent(this, 0.1f);
        // PNG is lossless and keeps alpha, so icon transparency survives caching.
        mAppIconFetcher.setCompressFormat(Bitmap.CompressFormat.PNG);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAppIconFetcher.setExitTasksEarly(false);
        // Scrolls back to the offset captured in the last onPause.
        mSViewContext.smoothScrollTo(0, mOnPauseTopY);
        // "more_new" is set by invite() the first time it runs. From then on, the invite row's
        // drawables are removed each time the screen resumes.
        if (PreferencesUtils.getBoolean("more_new", false)) {
            mInvite.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The offset is read before leaving, so onResume can restore it.
        mOnPauseTopY = mSViewContext.getScrollY();
        mAppIconFetcher.setExitTasksEarly(true);
        mAppIconFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mAppIconFetcher.flushCache();
    }

    /**
     * A no-argument overload that turns the title bar's first navigation view into a "设置" button.
     * Its id, tv_title_navigation1, is the one onClick matches to open SettingsActivity.
     * setPadding values are in pixels.
     */
    public void setTitle() {
        mTitle.setTitle("更多", mTabTag);
        mSetting = mTitle.getNavigation1Object();
        mSetting.setBackgroundResource(R.drawable.app_register_btn);
        mSetting.setText("设置");
        mSetting.setTextSize(14f);
        mSetting.setTextColor(getResources().getColor(R.color.white));
        mSetting.setGravity(Gravity.CENTER);
        mSetting.setPadding(5, 2, 5, 2);
        mTitle.setActionUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();

            }
        });

    }

    private void back() {
        if (mTabTag)
            backTips();
        else
            finish();
    }

    public void setListener() {
        mEvent.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mCooperation.setOnClickListener(this);
        // The invite row registers its container layout, so clicks arrive with id
        // rlayout_more_invite; mInvite itself only has its drawables cleared.
        findViewById(R.id.rlayout_more_invite).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_navigation1:
                startActivity(new Intent(MoreActivity.this, SettingsActivity.class));
                break;
            case R.id.tv_more_event_notifications:
                Intent intent = new Intent(this, HotActionActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more_about_us:
                intent = new Intent(this,
                        AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more_feedback:
                intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more_help:
                goWebView();
                break;
            case R.id.rlayout_more_invite: {
                // When logged out, login is started with request code MORE_LOGIN_INVITE, and
                // onActivityResult continues the invite on success.
                if (Session2.isLogin()) {
                    invite();
                } else {
                    intent = new Intent(this, UserLoginActivity.class);
                    startActivityForResult(intent, AppConfig.MORE_LOGIN_INVITE);
                }
            }
            break;
            case R.id.tv_business_cooperation: {
                intent = new Intent(this, AdvertisementWebViewActivity.class);
                intent.putExtra("title", "商务合作");
                intent.putExtra("url", "http://faq.example/help/swhz.html");
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Requires a logged-in user, since the invite code comes from Share.getCode on the login
     * user's id. It is reached only after Session2.isLogin() or a LOGIN_SUCCESS result. The dialog
     * gets SHARE_IMG_URL in two argument positions and SHARE_URL in between.
     */
    private void invite() {
        if (!PreferencesUtils.getBoolean("more_new", false))
            PreferencesUtils.putBoolean("more_new", true);
        String shareStr = "邀请码：" + Share.getCode(Session2.getLoginUser().getId())
                + "，团购大全集合了上千家团购站的团购，帮我省了不少钱呢，推荐你也试试。";
        ShareDialog.Builder builder = ShareDialog.Builder.invoteBuilder(this,
                "邀请你注册示例团购", shareStr, NetworkConfig.getNetConfig().SHARE_IMG_URL,
                NetworkConfig.getNetConfig().SHARE_URL, NetworkConfig
                .getNetConfig().SHARE_IMG_URL);
        builder.show();
    }

    private void goWebView() {
        Intent intent = new Intent(this, AdvertisementWebViewActivity.class);
        // The help page opens with push_flag false, title "使用帮助" and a fixed help URL.
        intent.putExtra("push_flag", false);
        intent.putExtra("url", "http://faq.example/help/sybz.html");
        intent.putExtra("title", "使用帮助");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        // Back goes through back() instead of the default finish; other keys get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only MORE_LOGIN_INVITE is handled; a login that returns any code other than
        // LOGIN_SUCCESS does nothing.
        switch (requestCode) {
            case AppConfig.MORE_LOGIN_INVITE:
                if (resultCode == AppConfig.LOGIN_SUCCESS) {// 登录成功
                    invite();
                }
                break;
        }
    }


}
