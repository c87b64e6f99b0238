/*
 * Two-page screen for point gifts: page 0 is an IntegralExchangeNoteFragment loading the exchange
 * URL and page 1 one loading the lottery URL. The bottom bar's two buttons and the ViewPager are
 * kept in step: button taps call showExchange or showLottery, which set the selection and the
 * page, and swipes update the selection through onPageSelected. The starting page comes from the
 * "integral_gift_type" extra set by invoke.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.IntegralExchangeNoteFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegralGiftActivity extends BaseContainerActivity {

    /**
     * These values double as pager indices, since exchange is page 0 and lottery is page 1.
     */
    public static final int GIFT_EXCHANGE = 0;
    public static final int GIFT_LOTTERY = 1;
    private BaseBottomView mBottomView;
    private List<Fragment> mFragmentList;
    private ViewPager mViewPager;

    /**
     * Any selectType other than GIFT_EXCHANGE opens the lottery page.
     */
    public static void invoke(Activity activity, int selectType) {
        Intent intent = new Intent(activity, IntegralGiftActivity.class);
        intent.putExtra("integral_gift_type", selectType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_integral_gift);
        mBottomView = (BaseBottomView) findViewById(R.id.v_integral_gift_bottom);
        mViewPager = (ViewPager) findViewById(R.id.v_integral_gift_pager);

        mBottomView.getFirstBtn().setText("0元兑换");
        mBottomView.getSecondBtn().setText("积分抽奖");
        mBottomView.setPagerIndicatorVisible(0);

        mFragmentList = new ArrayList<Fragment>();
        // The list order fixes the page indices that showExchange and showLottery use: exchange
        // (false) at 0, lottery (true) at 1.
        mFragmentList.add(IntegralExchangeNoteFragment.getInstance(getUrl(false), false));
        mFragmentList.add(IntegralExchangeNoteFragment.getInstance(getUrl(true), true));
        // The adapter is set before loadValues because setCurrentItem needs the pages in place.
        mViewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
        
        loadValues();
        setListener();
    }
    
    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instances built in onCreate instead of making new ones.
            Fragment fragment = mFragmentList.get(i);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }
    }

    private void loadValues() {
        if (getIntent() != null) {
            // A missing extra defaults to 0, which opens the exchange page.
            int gift_type = getIntent().getIntExtra("integral_gift_type", 0);
            if (gift_type == GIFT_EXCHANGE) {
                showExchange();
            } else {
                showLottery();
            }
        }
    }

    private void setListener() {
        mBottomView.setFirstBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExchange();
            }
        });
        mBottomView.setSecondBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLottery();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 selects the left button and any other page selects the right one.
                setBtnStatus(i == 0);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Both URLs carry the same user_id (empty when logged out) and format=json; only the base
     * endpoint differs.
     */
    private String getUrl(boolean isLottery) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
        params.put("format", "json");
        return isLottery ? NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_LOTTERY, params) : NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_EXCHANGE,
                params);
    }

    private void showLottery() {
        setBtnStatus(false);
        mViewPager.setCurrentItem(1);
    }

    private void showExchange() {
        setBtnStatus(true);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Exactly one of the two buttons is selected at a time.
     */
    private void setBtnStatus(boolean leftTrue) {
        mBottomView.getFirstBtn().setSelected(leftTrue);
        mBottomView.getSecondBtn().setSelected(!leftTrue);
    }
}
