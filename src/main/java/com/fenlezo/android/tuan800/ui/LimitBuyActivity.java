/*
 * Shows the limited-time-buy screen as a swipeable pager of tabs. On create it reads the starting
 * tab, push flag and deal source from the launching intent. It then requests the tab list from the
 * network, parses it, and fills the pager adapter and the title indicator, showing the page layout
 * or an error state in the refresh view. Each page is a LimitBuyFragment built from its tab and
 * the deal source. Back from a push launch also reopens HomeActivity.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.LimitBuyTab;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.LimitBuyTabParser;
import com.fenlezo.android.tuan800.ui.extendsview.LimitBuyFragment;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.pageindicator.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 限时购
 * 
 */
public class LimitBuyActivity extends BaseContainerActivity {
	/**
	 * tab层
	 */
	private LinearLayout mPageLayout;
	/**
	 * 当前层
	 */
	private String mTab;
	/**
	 * Replaced by the parsed list on each response, so the adapter must be handed the new list
	 * rather than relying on the one passed to its constructor.
	 */
	private List<LimitBuyTab> mTabList;
	private TabPageIndicatorAdapter mTabAdapter;
	/**
	 * 是否来自push
	 */
	private boolean isPush;
	private PageIndicatorView mPageIndicator;
	/**
	 * Index of the tab whose attribute equals mTab; stays 0 when no tab matches.
	 */
	private int mViewPageId;
	private int mDealSrc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_limit_buy);
		mTabList = new ArrayList<LimitBuyTab>();
		mPageLayout = (LinearLayout) findViewById(R.id.layout_limit_buy_page);
		mRefreshDataView = (RefreshDataView) findViewById(R.id.ref_limit_buy_img);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_limit_page_special);
		mPageIndicator = (PageIndicatorView) findViewById(R.id.page_indicator_view);
		// The adapter starts with the empty list, so the pager shows no pages until loadData fills
		// it.
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(),
				mTabList);
		mPageIndicator.setViewPager(pager);
		pager.setAdapter(mTabAdapter);
		// Must run before loadTable, because the response handler matches tabs against mTab.
		getFromValue();
		setListener();
		if (NetStatusUtils.isNetAvailable()) {
			loadTable(false);
		} else {
			mRefreshDataView
					.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			mRefreshDataView.setTipContent(getString(R.string.app_net_error_msg));
		}
	}

	private void setListener() {
		mRefreshDataView.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only when getCurrentStatus returns true, and passes true so the request
				// calls renew instead of submit.
				if (mRefreshDataView.getCurrentStatus())
					loadTable(true);
			}
		});
	}

	private void getFromValue() {
		Intent data = getIntent();
		if (data != null) {
			mTab = data.getStringExtra("limitBuyTab");
			isPush = data.getBooleanExtra("push_flag", false);
			mDealSrc = data.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
		}
	}

	private void loadTable(boolean reNew) {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("cityid", String.valueOf(Settings.getCityId()));
		urlParams.put("trackid", Config.PARTNER_ID);
		urlParams.put("format", "json");

		// tab list is cached for one day
		DataRequest req = DataRequest.create()
				.setParams(NetworkConfig.getUrl(NetworkConfig.getNetConfig().LIMIT_BUY_TAB_URL, urlParams))
				.setCacheTime(86400000L).setConsumer(new IConsumer() {
					@Override
					public void onDataResponse(String data) {
						if (StringUtil.isEmpty(data)) {
							showPage(Show.SHOW_DATA);
						} else {
							mTabList = LimitBuyTabParser.getLimitBuyTab(data);
							if (!CommonUtils.isEmpty(mTabList)) {
								// For example, tabs with attributes a, b, c and mTab equal to b
								// give mViewPageId 1.
								for (int i = 0; i < mTabList.size(); i++) {
									if (mTab.equals(mTabList.get(i).getAttribute())) {
										mViewPageId = i;
										break;
									}
								}
								// The adapter and indicator are filled before the page layout is
								// made visible.
								loadData();
								showPage(Show.SHOW_PAGE);
							} else {
								showPage(Show.SHOW_DATA);
							}
						}
					}

					@Override
					public void onDataError(String error, Throwable e) {
						showPage(Show.SHOW_NET);
					}
				});
		if (reNew) {
			req.renew();
		} else {
			req.submit();
		}
	}

	private enum Show {
		SHOW_DATA, SHOW_NET, SHOW_PAGE,
	};

	private void showPage(Show type) {
		// Both views are reset first, so only the state chosen below stays shown.
		mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
		mPageLayout.setVisibility(View.GONE);
		switch (type) {
		case SHOW_DATA:
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			mRefreshDataView.setTipContent(getString(R.string.app_net_error));
			break;
		case SHOW_NET:
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			mRefreshDataView.setTipContent(getString(R.string.app_net_error));
			break;
		case SHOW_PAGE:
			mPageLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void loadData() {
		// Needed because mTabList now points to a new list object from the parser.
		mTabAdapter.setLimitList(mTabList);
		mTabAdapter.notifyDataSetChanged();
		String[] titles = new String[mTabList.size()];
		int len = mTabList.size();
		for (int i = 0; i < len; i++) {
			titles[i] = mTabList.get(i).getName();
		}
		mPageIndicator.initData(titles);
		// Runs after initData, since the checked index refers to the titles just set.
		mPageIndicator.initChecked(mViewPageId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		// Only back is consumed here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// On a push launch, HomeActivity is started with CLEAR_TOP, so leaving this screen returns
		// to home rather than to whatever was below.
		if (isPush) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
		finish();
	}

	public static void invoke(Context activity, String limitBuyTab, int dealSrc) {
		// A null or empty tab becomes an empty string, so the extra is never null. No push_flag is
		// set here, so isPush reads false.
		String tab = StringUtil.isEmpty(limitBuyTab) ? "" : limitBuyTab;
		Intent intent = new Intent(activity, LimitBuyActivity.class);
		intent.putExtra("limitBuyTab", tab);
		intent.putExtra("deal_src", dealSrc);
		activity.startActivity(intent);
	}

	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		private List<LimitBuyTab> limitBuyTabs = new ArrayList<LimitBuyTab>();

		public TabPageIndicatorAdapter(FragmentManager fm,
				List<LimitBuyTab> limitBuyTabs) {
			super(fm);
			this.limitBuyTabs = limitBuyTabs;
		}

		public void setLimitList(List<LimitBuyTab> limitBuyTabs) {
			this.limitBuyTabs = limitBuyTabs;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
			// Each fragment gets the activity's mDealSrc.
			return LimitBuyFragment.getInstance(limitBuyTabs.get(position),
					mDealSrc);

		}

		@Override
		public int getCount() {
			// A null list is treated as zero pages.
			return limitBuyTabs == null ? 0 : limitBuyTabs.size();
		}
	}

}
