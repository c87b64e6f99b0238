/*
 * Shows one tab of a limited-time sale as a list of deals that can be pulled to refresh and loads
 * more pages at its end. getInstance puts the tab attribute and deal source into the arguments,
 * and onCreateView reads them, wires the list, adapter and retry view, then starts the first load.
 * Requests use a PageListRequest whose URL carries the current city, the tab and the partner id.
 * Each response replaces the adapter's list with wraper.allBeans and shows either the footer or an
 * end message, depending on hasNext. An error shows the network notice only while the list is
 * empty.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.LimitBuyTab;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

/**
 * One tab of the limited-time sale: the tab's deals for the current city, page by page; a tap
 * opens the deal.
 */
public class LimitBuyFragment extends Fragment implements ScrollOverListView.OnPullDownListener {
	/**
	 * Sent as the tab query parameter.
	 */
	private String mAttribute;
	/**
	 * Passed on to the detail screen with each tapped deal.
	 */
	private int mDealSrc;
	private ScrollOverListView mListView;
	private RefreshDataView mRefreshView;
	private DealListAdapter mAdapter;
	/**
	 * Built once per view creation and reused for the first load, refreshes and paging.
	 */
	private DealPageRequest mRequest;

	/**
	 * The values go into the arguments rather than fields, so they survive the system recreating
	 * the fragment.
	 */
	public static LimitBuyFragment getInstance(LimitBuyTab tab, int dealSrc) {
		LimitBuyFragment fragment = new LimitBuyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("attribute", tab.getAttribute());
		bundle.putInt("deal_src", dealSrc);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAttribute = getArguments().getString("attribute");
		// Falls back to SRC_DEFAULT when the argument is missing.
		mDealSrc = getArguments().getInt("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
		View view = inflater.inflate(R.layout.include_without_login_order, null);
		mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
		mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
		mAdapter = new DealListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		// The adapter keeps a reference to this list view for use by its rows.
		mAdapter.setListView(mListView);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the header views, so they are shifted back; e.g. with one
				// header, position 3 is deal 2. Clicks on headers or the footer fall outside 0 to
				// count-1 and are ignored.
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0 && index < mAdapter.getCount()) {
					Deal deal = mAdapter.getList().get(index);
					// the detail loads a limit-buy deal from its path under BASE_URL
					Intent intent = new Intent(getActivity(), DealDetailActivity.class);
					intent.putExtra("deal", deal);
					intent.putExtra("deal_src", mDealSrc);
					// A relative path built from the deal's id.
					intent.putExtra(AppConfig.LIMIT_BUY_DEAL_URL, "v3/wireless_deals/" + deal.mId);
					startActivity(intent);
				}
			}
		});
		mRefreshView.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry runs only when the refresh view's current status allows it, and then
				// repeats the full first load.
				if (mRefreshView.getCurrentStatus()) {
					loadData();
				}
			}
		});
		mRequest = new DealPageRequest();
		mRequest.setPageResponseListener(new DealPageResponse());
		// Three minutes in milliseconds: 3 × 60 × 1000 = 180000.
		mRequest.setCacheTime(3 * 60 * 1000);
		// The first load is triggered while the view is still being created.
		loadData();
		return view;
	}

	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The city id is read each time the URL is built, so a load after the city changes asks
		// for the new city.
		params.put("cityid", String.valueOf(Settings.getCityId()));
		params.put("tab", mAttribute);
		params.put("trackid", Config.PARTNER_ID);
		params.put("format", "json");
		return NetworkConfig.getUrl(NetworkConfig.getNetConfig().LIMIT_BUY_DATA_URL, params);
	}

	private void loadData() {
		// Shows the loading state before the request starts; the response and error listeners
		// change it afterwards.
		mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		// The URL is rebuilt before each full load so it reflects the current city.
		mRequest.setBaseUrl(getUrl());
		mRequest.reload();
	}

	@Override
	public void onRefresh() {
		// A pull while a request is in flight is ignored. Unlike loadData, this keeps the existing
		// URL and does not show the loading view.
		if (!mRequest.isLoading()) {
			mRequest.setImmediateLoad(true);
			mRequest.reload();
		}
	}

	@Override
	public void onMore() {
		mRequest.nextPage();
	}

	/**
	 * Turns each page's response text into a wrapper through DealParser.
	 */
	private class DealPageRequest extends PageListRequest<Deal> {
		@Override
		protected BeanWraper<Deal> parseData(String data) {
			return DealParser.getDealsWraper(data);
		}
	}

	private class DealPageResponse extends PageListResponse<Deal> {
		/**
		 * Starts true so paging is allowed before any response has arrived.
		 */
		private boolean mHasNext = true;

		@Override
		public boolean onStartRequest(int page) {
			// Only pages after the first are refused once a response said there is no next page; a
			// reload of page 1 always goes ahead.
			if (page > 1 && !mHasNext) {
				mListView.loadDataFinish(getString(R.string.pull_data_finish));
				return false;
			}
			return true;
		}

		@Override
		public void onPageResponse(BeanWraper<Deal> wraper, int page) {
			// Updated first so the next onStartRequest sees the latest answer.
			mHasNext = wraper.hasNext;
			// Both loading indicators are ended whichever kind of load produced this page.
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
			// An empty result shows the empty notice; otherwise the footer appears when more pages
			// exist, or the finished message when none remain.
			if (CommonUtils.isEmpty(wraper.allBeans)) {
				mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				mRefreshView.setTipContent(getString(R.string.list_data_null_big));
			} else if (wraper.hasNext) {
				mListView.setShowFooter();
			} else {
				mListView.loadDataFinish(getString(R.string.pull_data_finish));
			}
			mAdapter.setList(wraper.allBeans);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String message, Throwable throwable, int page) {
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			// Deals already shown stay visible when a refresh or page fails; the network notice
			// covers only an empty list.
			if (mAdapter.getCount() == 0) {
				mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				mRefreshView.setTipContent(getString(R.string.app_net_error_msg));
			}
		}
	}
}
