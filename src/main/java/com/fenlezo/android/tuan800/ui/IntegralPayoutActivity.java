/*
 * Shows the points history in four pager tabs, labelled all, income, expenditure and expired, with
 * a PageIndicatorView bound to the ViewPager. Each tab's fragment is built with its own URL from
 * getUrl. The first three are IntegralPayoutFragment on GET_INTEGRAL_PAYOUT with type 0, 1 or 2.
 * The fourth is IntegralPayoutExpiredFragment on GET_INTEGRAL_URER_PAYOUT with type 0. loadData
 * then lists the four fragments in tab order and attaches the adapter.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.IntegralPayoutExpiredFragment;
import com.fenlezo.android.tuan800.ui.extendsview.IntegralPayoutFragment;
import com.fenlezo.android.tuan800.widget.pageindicator.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ClassName: IntegralPayoutActivity
 * Fuction: 积分明细界面
 */

@Deprecated
public class IntegralPayoutActivity extends BaseContainerActivity {

    private BaseCustomTitleView mTitle;

    private PageIndicatorView mPageIndicator;
    private ViewPager mViewPage;
    private List<Fragment> mFragmentList;
    private Fragment mPayoutAll, mPayoutIncome, mPayoutExpenditure, mPayoutExpired;
    /**
     * Labels are matched by position, so this order has to match the order in which loadData adds
     * the fragments.
     */
    private String[] titles = new String[]{"全部", "收入", "支出", "过期"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_integral_payout);
        mTitle = (BaseCustomTitleView) findViewById(R.id.v_integral_payout_title);
        mViewPage = (ViewPager) findViewById(R.id.pg_integral_payout_page);
        mPageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator_view);
        // The indicator is bound to the pager here, but the pager only gets its adapter later, in
        // loadData.
        mPageIndicator.setViewPager(mViewPage);
        mPageIndicator.initData(titles);

        mPayoutAll = IntegralPayoutFragment.getInstance(getUrl(0), 0);
        mPayoutIncome = IntegralPayoutFragment.getInstance(getUrl(1), 1);
        mPayoutExpenditure = IntegralPayoutFragment.getInstance(getUrl(2), 2);
        mPayoutExpired = IntegralPayoutExpiredFragment.getInstance(getUrl(3));
        setTitle();
        loadData();
    }

    /**
     * Maps a tab index to its request: indices 0–2 send type equal to the index. Any index outside
     * 0–3 falls through the switch and gets the base URL with no type parameter.
     */
    private String getUrl(int index) {
        HashMap<String, String> parmas = new HashMap<String, String>();
        String url = NetworkConfig.getNetConfig().GET_INTEGRAL_PAYOUT;
        switch (index) {
            case 0:
                // 全部
                parmas.put("type", "0");
                break;
            case 1:
                // 收入
                parmas.put("type", "1");
                break;
            case 2:
                // 支出
                parmas.put("type", "2");
                break;
            case 3:
                // 过期
                url = NetworkConfig.getNetConfig().GET_INTEGRAL_URER_PAYOUT;
                parmas.put("type", "0");
                break;
        }
        return NetworkConfig.getUrl(url, parmas);
    }

    private void setTitle() {
        mTitle.setTitle("积分明细", false);
        mTitle.setActionUpListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The order of the adds decides which fragment each pager position shows and has to match
     * titles.
     */
    public void loadData() {
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mPayoutAll);
        mFragmentList.add(mPayoutIncome);
        mFragmentList.add(mPayoutExpenditure);
        mFragmentList.add(mPayoutExpired);
        mViewPage.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
        // Marks the first label as checked, matching the pager's starting page 0.
        mPageIndicator.initChecked(0);
    }

    /**
     * Serves fragments straight from mFragmentList by position; getCount reports zero pages while
     * the list is null.
     */
    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mFragmentList == null ? 0 : mFragmentList.size();
        }
    }
}
