/*
 * Shows deal categories as swipeable tabs, one ZheCategoryFragment per category, under a page
 * indicator of titles. onCreate binds the views and the adapter, then loadTable fetches the
 * category list with a one-day cache time. On success an entry named 全部 is prepended, loadData
 * hands the list to TabPageIndicatorAdapter and fills the indicator, and showPage reveals the
 * pager. An empty response or a request error shows the no-network icon. A download banner appears
 * with the pager when the package in ZHE800_PACKAGE_NAME is not installed.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.ZheCategory;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.ZheCategoryParser;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView.CurStatus;
import com.fenlezo.android.tuan800.ui.extendsview.ZheCategoryFragment;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.pageindicator.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class ZheDataActivity extends BaseContainerActivity {
    private static final String ZHE800_PACKAGE_NAME = "com.fenlezo.tao800";

    /**
     * Chooses what showPage displays. SHOW_DATA and SHOW_NET both end in NO_NET_STATUS; only
     * SHOW_PAGE shows the pager.
     */
    private enum Show {
        SHOW_DATA,
        SHOW_NET,
        SHOW_PAGE
    }

    private PageIndicatorView mPageIndicator;
    private ViewPager mViewPager;
    private LinearLayout mPageLayout;
    private RelativeLayout mZhe800Layout;
    private TextView mZhe800Btn;
    private TabPageIndicatorAdapter mTabAdapter;
    /**
     * Filled by loadTable, then read by loadData for titles and handed to the tab adapter as the
     * same list object.
     */
    private List<ZheCategory> mCategoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layer_limit_buy);
        mPageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator_view);
        mViewPager = (ViewPager) findViewById(R.id.vp_limit_page_special);
        mPageLayout = (LinearLayout) findViewById(R.id.layout_limit_buy_page);
        mRefreshDataView = (RefreshDataView) findViewById(R.id.ref_limit_buy_img);
        mZhe800Layout = (RelativeLayout) findViewById(R.id.rl_limit_buy_zhe800);
        mZhe800Btn = (TextView) findViewById(R.id.tv_limit_zhe800_download);

        // The adapter starts with an empty list, so the pager has no pages until loadData runs.
        mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mTabAdapter);

        mPageIndicator.setViewPager(mViewPager);

        // false means the request is sent with submit() rather than renew().
        loadTable(false);
    }

    private void loadTable(boolean reNew) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        DataRequest request = DataRequest.create().setParams(NetworkConfig.getUrl(NetworkConfig.getNetConfig().ZHE_CATEGORY_TAB_URL, params))
                .setCacheTime(DateUtils.DAY_IN_MILLIS).setConsumer(new IConsumer() {

            @Override
            public void onDataResponse(String data) {
                if (StringUtil.isEmpty(data)) {
                    showPage(Show.SHOW_DATA);
                } else {
                    mCategoryList = ZheCategoryParser.getZheCategoryList(data);
                    if (CommonUtils.isEmpty(mCategoryList)) {
                        // 服务器返回的数据有问题
                        showPage(Show.SHOW_DATA);
                    } else {
                        // The prepended entry gets only a name. Its url name, later passed to
                        // ZheCategoryFragment.getInstance, is never set here.
                        ZheCategory category = new ZheCategory();
                        category.setName("全部");
                        mCategoryList.add(0, category);
                        // loadData runs before showPage, so the pager already has its pages when
                        // it becomes visible.
                        loadData();
                        showPage(Show.SHOW_PAGE);
                    }
                }
            }

            @Override
            public void onDataError(String errorMsg, Throwable e) {
                // 网络加载数据失败
                showPage(Show.SHOW_NET);
            }
        });

        if (reNew) {
            request.renew();
        } else {
            request.submit();
        }

    }

    /**
     * The status, the pager and the banner are all hidden first, so each case shows only its own
     * views.
     */
    private void showPage(Show show) {
        mRefreshDataView.setStatus(CurStatus.HIDE_ALL_STATUS);
        mPageLayout.setVisibility(View.GONE);
        mZhe800Layout.setVisibility(View.GONE);
        switch (show) {
            case SHOW_DATA:
                // 数据为空时显示的icon值
                mRefreshDataView.setStatus(CurStatus.NO_NET_STATUS);
                break;
            case SHOW_NET:
                // 网络不佳时显示的icon值
                mRefreshDataView.setStatus(CurStatus.NO_NET_STATUS);
                break;
            case SHOW_PAGE:
                // 有数据时显示分页，未安装折800则显示下载提示
                mPageLayout.setVisibility(View.VISIBLE);
                mZhe800Layout.setVisibility(isZhe800InSystem() ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Gives the list to the adapter, then builds one title per category in list order, so
     * indicator position i matches pager page i. Position 0, the prepended entry, starts checked.
     */
    private void loadData() {
        mTabAdapter.setCategroyList(mCategoryList);
        mTabAdapter.notifyDataSetChanged();
        String[] titles = new String[mCategoryList.size()];
        int count = mCategoryList.size();
        for (int i = 0; i < count; i++) {
            titles[i] = mCategoryList.get(i).getName();
        }
        mPageIndicator.initData(titles);
        mPageIndicator.initChecked(0);
    }

    public static void invoke(Context activity) {
        Intent intent = new Intent(activity, ZheDataActivity.class);
        activity.startActivity(intent);
    }

    private boolean isZhe800InSystem() {
        // The package counts as installed unless getApplicationInfo throws NameNotFoundException,
        // which is logged and yields false.
        boolean isExist = true;
        try {
            getPackageManager().getApplicationInfo(ZHE800_PACKAGE_NAME, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            isExist = false;
        }
        return isExist;
    }

    /**
     * Builds one fragment per position, keyed by that category's url name. setCategroyList stores
     * the given list reference rather than a copy.
     */
    public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        private List<ZheCategory> categoryList;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            categoryList = new ArrayList<ZheCategory>();
        }

        public void setCategroyList(List<ZheCategory> list) {
            categoryList = list;
        }

        @Override
        public Fragment getItem(int index) {
            return ZheCategoryFragment.getInstance(categoryList.get(index).getUrlName());
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, since setCategroyList stores whatever it is given.
            return (categoryList == null) ? 0 : categoryList.size();
        }
    }

}
