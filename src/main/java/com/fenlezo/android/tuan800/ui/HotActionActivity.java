/*
 * Shows a ViewPager with one ActionFragment page per string in the hot_action array, and a
 * PageIndicatorView that shows those strings as tab titles. The titles are loaded first because
 * they set the page count and the indicator labels.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.ui.extendsview.ActionFragment;
import com.fenlezo.android.tuan800.widget.pageindicator.PageIndicatorView;
import com.fenlezo.android.tuan800.widget.pageindicator.TitleProvider;

public class HotActionActivity extends BaseContainerActivity {

    /**
     * Loaded in initView before the adapter is set; getCount and getTitle both read it.
     */
    private String[] titles;

    private PageIndicatorView mPageIndicator;

    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layer_hot_action);
        initView();
    }

    private class MyViewPagerAdapter extends FragmentPagerAdapter implements TitleProvider {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its position through ActionFragment.getInstance;
            // FragmentPagerAdapter asks for it only when that page's fragment is not already
            // added.
            Fragment fm = ActionFragment.getInstance(position);
            return fm;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public String getTitle(int position) {
            return titles[position];
        }

    }

    private void initView() {

        titles = getResources().getStringArray(R.array.hot_action);

        mPageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator_view);
        mViewPager = (ViewPager)findViewById(R.id.v_view_pager);

        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.initData(titles);
        mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

        mPageIndicator.initChecked(1);

    }
}
