/*
 * Lists deal sites in a grid and opens a site's category screen on tap. loadData checks the
 * network, then points a SitePageRequest at the sites URL and reloads it. SitePageResponse fills
 * the adapter from cached beans and from network results, and switches the RefreshDataView between
 * loading, error and hidden states. Tapping the refresh view's picture retries loadData.
 */
package com.fenlezo.android.tuan800.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.SiteParser;
import com.fenlezo.android.tuan800.ui.adapters.DealSitesAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;

/**
 * 分站
 * 
 */
public class DealSitesActivity extends BaseContainerActivity {
	private GridView mGridView;
	private DealSitesAdapter mAdapter;
	private PageListRequest<Site> mPageRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_deal_sites);
		initComponent();
		setListener();
		loadData();
	}

	private void initComponent() {
		// mRefreshDataView is not declared in this class; it must be bound here before setListener
		// and loadData use it.
		mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
		mGridView = (GridView) findViewById(R.id.gv_deal_sites);

		mAdapter = new DealSitesAdapter(this);
		mAdapter.setListView(mGridView);
		mGridView.setAdapter(mAdapter);

		mPageRequest = new SitePageRequest();
		mPageRequest.setPageResponseListener(new SitePageResponse());
	}

	private void setListener() {
		mRefreshDataView.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only while getCurrentStatus returns true, so taps in other states do
				// nothing.
				if (mRefreshDataView.getCurrentStatus()) {
					loadData();
				}
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position outside the adapter list throws inside get; the catch only logs it,
				// so the tap opens nothing.
				try {
					CategorySlideDrawerActivity.invoke(
							DealSitesActivity.this,
							AppConfig.SITE_CATEGORY,
							mAdapter.getList().get(position), false, 0);
				} catch (Exception e) {
					LogUtil.d(e.getMessage());
				}
			}
		});
	}

	private String getUrl() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("format", "json");
		map.put("imgModel", "webp");
		return NetworkConfig.getUrl(
				NetworkConfig.getNetConfig().GET_SITES_URL, map);
	}

	protected void loadData() {
		mRefreshDataView
				.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		if (!NetStatusUtils.isNetAvailable()) {
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			mRefreshDataView.setTipContent(getString(R.string.app_net_error_msg));
		} else {
			mPageRequest.setBaseUrl(getUrl());
			// 缓存4小时
			mPageRequest
					.setCacheTime(14400000L);
			mPageRequest.setPreDisPlay(true);
			mPageRequest.reload();
		}
	}

	class SitePageRequest extends PageListRequest<Site> {
		@Override
		protected BeanWraper<Site> parseData(String url) {
			return SiteParser.parserSites(url);
		}
	}

	class SitePageResponse extends PageListResponse<Site> {
		@Override
		public boolean onStartRequest(int page) {
			return true;
		}

		@Override
		public void onPageResponse(BeanWraper<Site> wrap, int page) {
			// An empty network result shows the error tip, even over sites already in the grid,
			// and leaves the adapter's list unchanged.
			if (CommonUtils.isEmpty(wrap.allBeans)) {
				mRefreshDataView
						.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				mRefreshDataView.setTipContent(getString(R.string.app_net_error));
			} else {
				mRefreshDataView
						.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
				mAdapter.setList(wrap.allBeans);
				mAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onError(String msg, Throwable error, int page) {
			// The tip appears only when the grid is empty, so sites already shown stay visible
			// after a failed refresh.
			if (mAdapter.getCount() == 0) {
				mRefreshDataView
						.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				mRefreshDataView.setTipContent(getString(R.string.app_net_error));
			}
		}

		@Override
		public void onCachedDataResponse(BeanWraper<Site> wrap) {
			// The cached path uses currentBeans while the network path uses allBeans. A null or
			// empty cache leaves the loading state unchanged.
			if (wrap != null && !CommonUtils.isEmpty(wrap.currentBeans)) {
				mRefreshDataView
						.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
				mAdapter.setList(wrap.currentBeans);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
