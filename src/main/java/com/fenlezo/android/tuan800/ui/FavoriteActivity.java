/*
 * Shows two pages in a ViewPager, the FavoriteFragment at index 0 and the AttendShopFragment at
 * index 1, switched either by the two bottom buttons or by swiping. The bottom right icon toggles
 * a shared delete mode on both fragments, and each fragment reports back when its list is empty so
 * the icon can be hidden for the visible page. A launch with the push_flag extra first checks the
 * Session2 login, auto-logging in from the saved user if needed, before moving to page 1. Results
 * returned from other screens reload the matching fragment.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.AttendShopFragment;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.FavoriteFragment;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends BaseContainerActivity{

    /**
     * Holds the two tab buttons, the pager indicator and the right icon that toggles edit mode.
     */
    private BaseBottomView mBottomView;
    private ViewPager mViewPager;
    private FavoriteFragment mFavoriteFragment;
    private AttendShopFragment mAttendShopFragment;
    /**
     * Order matters: index 0 must be the favorite fragment and index 1 the shop fragment, because
     * the page listener, the empty-list callbacks and the two show methods all refer to these
     * fixed positions.
     */
    private List<Fragment> mFragmentList;
    /**
     * Read from the intent in getDataFromIntent; it decides both the startup page and what the
     * back key does.
     */
    private boolean isFromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_my_favorite);

        mBottomView = (BaseBottomView) findViewById(R.id.v_my_favorite_bottom_btn);
        mViewPager = (ViewPager) findViewById(R.id.v_favorite_bottom_pager);
        mBottomView.getFirstBtn().setText("团购");
        mBottomView.getSecondBtn().setText("商户");
        mBottomView.setPagerIndicatorVisible(View.VISIBLE);
        mBottomView.getRightIcon().setBackgroundResource(R.drawable.app_favorite_delete_btn_bg);

        mFavoriteFragment = new FavoriteFragment();
        mAttendShopFragment = new AttendShopFragment();

        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mFavoriteFragment);
        mFragmentList.add(mAttendShopFragment);

        // The adapter reads mFragmentList, so the list has to be filled before this call.
        mViewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
        // The pager starts on page 0, so the first button is marked selected to match.
        setBtnStatus(true);
        setListener();
        // Runs last because it may switch pages or start an auto-login, and both rely on the
        // views, fragments and listeners set up above.
        getDataFromIntent();
    }

    /**
     * With push_flag false or absent, it opens page 0; with push_flag true, it goes through login.
     * A null intent leaves the pager on page 0.
     */
    private void getDataFromIntent() {
        if(getIntent() != null){
            isFromPush = getIntent().getBooleanExtra("push_flag",false);
            if(isFromPush){
                login();
            }else {
                showFavorite();
            }

        }
    }

    /**
     * Logged in goes straight to page 1. Not logged in with a saved user starts autoLogin. Not
     * logged in with no saved user only shows a toast, and the pager stays on page 0.
     */
    private void login() {
        //没有登陆并且有保存用户，自动登陆
        if (!Session2.isLogin()) {
            if (Session2.getLoginUser() != null) {
                autoLogin();
            } else {
                CommonUtils.showToastMessage(FavoriteActivity.this, "未找到你保存的用户信息,请选择手动登录");
            }
        }else {
            showAttend();
        }
    }
    /**
     * Shows a progress dialog, then posts the saved user's name as phone_number, its password and
     * a fixed domain to the passport login URL through Session2.doLogin. Success moves to page 1,
     * while failure and timeout both reset the refresh view and ask for a manual login.
     */
    private void autoLogin() {
        final ProgressDialog pd = new ProgressDialog(FavoriteActivity.this);
        pd.setMessage("正在自动登录....");
        pd.show();
        BaseUser user = Session2.getLoginUser();
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone_number", user.getName());
        params.put("password", user.getPassword());
        params.put("domain", "deals.example");
        requester.setParams(params);
        Session2.doLogin(NetworkConfig.getNetConfig().PASSPORT_LOGIN_URL,requester,new Session2.IBaseCallBack() {
            @Override
            public void onSuccess(String user) {
                // The dismiss is skipped once the activity is finishing, because the user may have
                // left while the request was pending.
                if(!FavoriteActivity.this.isFinishing()){
                    pd.dismiss();
                }
                // The string handed to onSuccess is passed on to saveInviteCode before the shop
                // page is shown.
                CommonUtils.saveInviteCode(user);
                showAttend();
            }

            @Override
            public void onFail(String msg) {
                if(!FavoriteActivity.this.isFinishing()){
                    pd.dismiss();
                }
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                CommonUtils.showToastMessage(FavoriteActivity.this, "自动登陆失败,请手动登陆");
            }

            @Override
            public void connectTimeout() {
                if(!FavoriteActivity.this.isFinishing()){
                    pd.dismiss();
                }
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                CommonUtils.showToastMessage(FavoriteActivity.this, "自动登陆失败,请手动登陆");
            }
        });
    }

    /**
     * Edit-mode flag shared by both fragments: true means delete controls are shown and the icon
     * shows the confirm drawable.
     */
    private boolean isRedact = false;
    private void setListener() {
        // Each tap flips isRedact. The first tap turns delete mode on in both fragments and swaps
        // to the confirm drawable, and the next tap turns it off and restores the delete drawable.
        mBottomView.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑
                if(!isRedact){
                    isRedact = true;
                    mFavoriteFragment.setShowDelete(true);
                    mAttendShopFragment.setShowDelete(true);
                    mBottomView.getRightIcon().setBackgroundResource(R.drawable.app_favorite_sure_bg);
                    //确定
                }else {
                    isRedact = false;
                    mFavoriteFragment.setShowDelete(false);
                    mAttendShopFragment.setShowDelete(false);
                    mBottomView.getRightIcon().setBackgroundResource(R.drawable.app_favorite_delete_btn_bg);
                }
            }
        });

        //点击团购，左游
        mBottomView.setFirstBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavorite();
            }
        });

        mBottomView.setSecondBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttend();
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The icon is hidden only when the selected page's adapter exists and its list is
                // empty. For example, selecting position 1 with an empty shop list gives GONE,
                // while a null adapter leaves the icon visible.
                if((position == 0 && mFavoriteFragment.getListAdapter()!= null &&
                        CommonUtils.isEmpty(mFavoriteFragment.getListAdapter().getList())) ||
                        (position == 1 && mAttendShopFragment.getListAdapter() != null &&
                                CommonUtils.isEmpty(mAttendShopFragment.getListAdapter().getList()))){
                   mBottomView.getRightIcon().setVisibility(View.GONE);
                }else {
                    mBottomView.getRightIcon().setVisibility(View.VISIBLE);
                }
                // Keeps the button highlight in step with swipes, not only with button taps.
                setBtnStatus(position == 0 ? true : false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The fragment passes a visibility value, which is applied only while page 0 is current,
        // so a report from the hidden page cannot change the icon for the visible one.
        mFavoriteFragment.setFavoriteIsNull(new FavoriteFragment.FavoriteIsNull() {
            @Override
            public void onFavoriteIsNull(int showType) {
                if(mViewPager.getCurrentItem() == 0){
                    mBottomView.getRightIcon().setVisibility(showType);
                }
            }
        });

        // Same rule for the shop fragment: the value is applied only while page 1 is current.
        mAttendShopFragment.setAttendIsNull(new AttendShopFragment.AttendIsNull() {
            @Override
            public void onAttendIsNull(int showType) {
                if(mViewPager.getCurrentItem() == 1){
                    mBottomView.getRightIcon().setVisibility(showType);
                }
            }
        });
    }

    /**
     * Exactly one of the two buttons is selected at a time.
     */
    private void setBtnStatus(boolean isFirstBtn){
        mBottomView.getFirstBtn().setSelected(isFirstBtn);
        mBottomView.getSecondBtn().setSelected(!isFirstBtn);
    }


    /**
     * Updates the buttons directly as well as the page, because setCurrentItem may not fire
     * onPageSelected when the page is already current.
     */
    private void showFavorite() {
        setBtnStatus(true);
        mViewPager.setCurrentItem(0);
    }

    private void showAttend() {
        setBtnStatus(false);
        mViewPager.setCurrentItem(1);
    }

    /**
     * The two checks are independent: a fragment reloads only when both its request code and its
     * matching result code arrive.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConfig.FAVORITE_DEAL && resultCode == AppConfig.DEAL_FAVORITE) {
            mFavoriteFragment.loadData();
        }
        if(requestCode == AppConfig.ATTEND_SHOP && resultCode == AppConfig.SHOP_ATTEND){
            mAttendShopFragment.loadData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a push launch, back opens HomeActivity with CLEAR_TOP instead of leaving the app.
        // Other keys reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromPush) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // finish runs on every back press, with or without push, and returning true keeps the
            // default back handling from also running.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Serves the fragments held in mFragmentList by position, and reports a count of 0 if the list
     * is null.
     */
    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes mFragmentList directly, so it must be 0 or 1 here.
            Fragment fragment = mFragmentList.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }
    }
}
