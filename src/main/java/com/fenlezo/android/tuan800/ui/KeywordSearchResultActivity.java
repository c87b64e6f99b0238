/*
 * Shows paged deal search results for a keyword, taken at first from the launching intent's
 * "keyword" extra and later from the search box, a tapped suggestion or the filter bar. Every
 * search change goes through loadData, which builds the deal search URL in getUrl from the current
 * keyword, area, sort and pay type, then reloads mPageRequest; pages come back to
 * DealPageResponse, which fills the list and sets the header and footer. While the user types,
 * suggestion requests go out with this activity as consumer and are answered in onDataResponse. A
 * distance sort with no known location first runs LocatedTask, and LocationListener reloads once
 * the location is geocoded.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.listener.OnLocatedListener;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.parser.KeywordSearchParser;
import com.fenlezo.android.tuan800.task.LocatedTask;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.adapters.SearchAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.extendsview.SearchBoxView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class KeywordSearchResultActivity extends BaseContainerActivity
		implements ScrollOverListView.OnPullDownListener, IConsumer {

	private SearchBoxView mSearchBox;
	private PageListRequest<Deal> mPageRequest;
	private ScrollOverListView mListView;
	private DealListAdapter mListAdapter;
	private DealFilterBarView mFilterBar;
	private DealFilterContentView mFilterContent;
	private ListView mSearchKeyList;
	private SearchAdapter mSearchAdapter;
	private List<String> mSearchStrList;
	private int mCategoryId;
	private String mFromKeyword;
	/**
	 * Like mAreaId, -1 means no filter, and getUrl then sends an empty string for the parameter.
	 */
	private int mExcludeTagIds = -1;
	private int mAreaId = -1;
	private String mSort = "";
	/**
	 * Set to AUTO_DAIGOU in onCreate and sent by getUrl as "supportType".
	 */
	private ClientPayType.SupportType mType;
	private boolean isAppointment = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the keyboard from opening on entry, even though the search box holds an editable
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.layer_search_result);

		getFromValue();
		mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
		mSearchBox = (SearchBoxView) findViewById(R.id.v_search_result_box);
		mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
		mFilterBar = (DealFilterBarView) findViewById(R.id.v_search_filter_bar);
		mSearchKeyList = (ListView) findViewById(R.id.lv_search_result_list);
		mFilterContent = (DealFilterContentView) findViewById(R.id.v_search_filter_content);
		mListAdapter = new DealListAdapter(this);
		mListAdapter.setListView(mListView);
		mListView.setAdapter(mListAdapter);
		mSearchStrList = new ArrayList<String>();
		mSearchAdapter = new SearchAdapter(this);
		mSearchKeyList.setAdapter(mSearchAdapter);
		mSearchKeyList.setSelection(0);
		// Pages are parsed by DealPageRequest and delivered to DealPageResponse; responses are
		// cached for 180000 ms (3 minutes).
		mPageRequest = new DealPageRequest();
		mPageRequest.setPageResponseListener(new DealPageResponse());
		mPageRequest.setCacheTime(180000L);
		mType = ClientPayType.SupportType.AUTO_DAIGOU;
		setCategoryViews();
		setListeners();
		loadData(false);

	}

	/**
	 * Leaves mFromKeyword untouched when there is no intent or no extras.
	 */
	private void getFromValue() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle == null)
				return;
			mFromKeyword = bundle.getString("keyword");

		}
	}

	private void setListeners() {
		mSearchKeyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the text before the first "@" is used as the keyword, so a suggestion
				// "abc@x" searches for "abc".
				mFromKeyword = mSearchStrList.get(position).split("@")[0]
						.trim();

				mSearchKeyList.setVisibility(View.GONE);
				loadData(false);
			}

		});
		mSearchBox.setOnSearchListener(new SearchBoxView.OnSearchListener() {

			@Override
			public void onSearchBtnClick() {
				mFromKeyword = mSearchBox.getSearchDate().split("@")[0].trim();
				loadData(false);
			}

			@Override
			public boolean onEditorAction(TextView v, int actionId) {
				boolean handled = false;
				String key = mSearchBox.getSearchDate();
				// Only the Done action with non-empty text runs a search, and unlike the button
				// path the text is not split on "@". Returning false lets the system handle any
				// other action.
				if (!StringUtil.isEmpty(key) && actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mFromKeyword = key;
					loadData(false);
					handled = true;
				}
				return handled;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty box hides the suggestion list and sends no request.
				if (StringUtil.isEmpty(mSearchBox.getSearchDate())) {
					mSearchKeyList.setVisibility(View.GONE);
				} else {
					mSearchKeyList.setVisibility(View.VISIBLE);
					// Every non-empty edit fires a suggestion request for the typed text, cached for
					// 600000 ms (10 minutes). The result arrives in onDataResponse.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("prefix", mSearchBox.getSearchDate().trim());
					params.put("cityId", Settings.getCityId() + "");
					params.put("rows", "10");
					DataRequest.create().setConsumer(KeywordSearchResultActivity.this)
							.setCacheTime(600000L)
							.setParams(NetworkConfig.getUrl(NetworkConfig.getNetConfig().KEY_WORD_SEARCH_URL, params)).submit();
				}

			}
		});

		// Pull-to-refresh and load-more gestures call onRefresh and onMore on this activity.
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				try {
					// The click position counts header rows, so the header count is subtracted to
					// index the adapter's list. Any exception, such as an index outside the list,
					// is caught and printed rather than crashing.
					Deal deal = mListAdapter.getList().get(position - mListView.getHeaderViewsCount());
					Intent intent = new Intent(KeywordSearchResultActivity.this, DealDetailActivity.class);
					intent.putExtra("deal", deal);
					intent.putExtra("deal_src", AppConfig.DealSrc.SRC_SEARCH);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onDataResponse(String data) {
		if (mSearchStrList != null) {
			mSearchStrList.clear();
			mSearchStrList = KeywordSearchParser.getKeywordSearch(data);
			if (mSearchStrList != null && mSearchStrList.size() > 0) {

				mSearchAdapter.setListView(mSearchKeyList);
				mSearchAdapter.setList(mSearchStrList);
				mSearchAdapter.isPrompt(true);
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDataError(String message, Throwable exception) {

	}

	/**
	 * Ends both the load-more and the pull-refresh indicators, because either gesture may have
	 * started the request.
	 */
	private void finishLoading() {
		mListView.loadMoreComplete();
		mListView.refreshComplete();
	}

	@Override
	public void onRefresh() {
		// Skips the refresh while a page is loading; otherwise the reload is marked as an
		// immediate load.
		if (!mPageRequest.isLoading()) {
			loadData(true);
		}
	}

	@Override
	public void onMore() {
		// DealPageResponse.onStartRequest decides whether the next page is actually requested.
		mPageRequest.nextPage();
	}

	/**
	 * The filter bar stays disabled until a page response, a page error or a failed location fix
	 * enables it again. For a distance sort with no stored location, the URL is built only after
	 * LocationListener gets a location, because getUrl needs its coordinates.
	 */
	private void loadData(boolean isRenew) {
		mFilterBar.setBarBtnClickable(false);
		showLoading();
		if (isRenew) {
			mPageRequest.setImmediateLoad(true);
		}
		mPageRequest.setCacheTime(180000L);
		if (mSort.equals("distance") && TuanGouApplication.mLocation == null) {
			LocatedTask.locating(new LocationListener());
		} else {
			mPageRequest.setBaseUrl(getUrl());
			mPageRequest.reload();
		}
	}

	/**
	 * An empty list shows the full-screen loading state; otherwise the list's own refresh header
	 * is used.
	 */
	private void showLoading() {
		if (mListAdapter.getCount() == 0) {
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		} else {
			mListView.update2RefreshStatus();
		}
	}

	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityId", Settings.getCityId() + "");
		params.put("q", mFromKeyword.trim());
		// A category of 0 or -1 sends an empty tagId; for example, 5 sends "5".
		params.put("tagId",
				mCategoryId == -1 || mCategoryId == 0 ? "" : mCategoryId + "");
		params.put("excludeTagIds",
				mExcludeTagIds == -1 ? "" : mExcludeTagIds + "");
		params.put("areaId", mAreaId == -1 ? "" : mAreaId + "");
		params.put("sort", mSort);
		params.put("imgType", "normal");
		params.put("supportType", mType.toString()); // 区分团购、自动代购、代购
		params.put("appointment", (isAppointment) ? "false" : "");

		params.put("imgModel", "webp");

		checkLatAndLonParams(params);
		return NetworkConfig.getUrl(NetworkConfig.getNetConfig().DEAL_SEARCH_URL, params);
	}

	/**
	 * For the "distance" sort this reads TuanGouApplication.mLocation and needs it to be non-null,
	 * which loadData arranges before it calls getUrl. It also gives the same coordinates to the
	 * adapter; any other sort resets the adapter to 0.0, 0.0.
	 */
	private void checkLatAndLonParams(HashMap<String, String> params) {
		if (mSort.equals("distance")) {
			params.put("distance", "5");
			params.put("latitude",
					String.valueOf(TuanGouApplication.mLocation
							.getLatitude()));
			params.put("longitude",
					String.valueOf(TuanGouApplication.mLocation
							.getLongitude()));

			mListAdapter.setLatAndLon(
					TuanGouApplication.mLocation.getLatitude(),
					TuanGouApplication.mLocation.getLongitude());
		} else {
			mListAdapter.setLatAndLon(0.0, 0.0);
		}
	}

	class DealPageRequest extends PageListRequest<Deal> {
		@Override
		protected BeanWraper<Deal> parseData(String dataString) {
			return DealParser.getDealsWraper(dataString);
		}
	}

	/**
	 * mWraper holds the most recent page's wrapper, and onStartRequest uses its hasNext flag to
	 * decide whether another page exists.
	 */
	class DealPageResponse extends PageListResponse<Deal> {

		private BeanWraper<Deal> mWraper;

		@Override
		public boolean onStartRequest(int pageIndex) {
			// Any page after the first relies on mWraper having been set by an earlier response.
			// Returning false cancels the request and shows the finished footer instead.
			if (pageIndex > 1 && !mWraper.hasNext) {
				mListView.loadDataFinish(getString(R.string.pull_data_finish));
				return false;
			}
			return true;
		}

		@Override
		public void onPageResponse(BeanWraper<Deal> wraper, int pageIndex) {
			mWraper = wraper;
			finishLoading();
			mFilterBar.setBarBtnClickable(true);
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
			// An empty page hides the header and footer, and only the first page shows the
			// not-found tip with the keyword.
			if (CommonUtils.isEmpty(wraper.allBeans)) {
				mListView.setHideHeader();
				mListView.setHideFooter();
				if (pageIndex == 1) {
					mRefreshDataView.setVisibility(View.VISIBLE);
					mRefreshDataView.setTipContent("找不到与“" + mFromKeyword
							+ "”相关的团购");
					mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				}
			} else {
				mListView.setShowHeader();
				if (wraper.hasNext) {
					mListView.setShowFooter();
				} else {
					mListView.loadDataFinish(getString(R.string.pull_data_finish));
				}
			}
			// The adapter's list is replaced with wraper.allBeans on every page, including empty
			// ones.
			mListAdapter.setList(wraper.allBeans);
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String data, Throwable exception, int pageIndex) {
			finishLoading();
			mFilterBar.setBarBtnClickable(true);
			// With nothing on screen, the full-screen no-network state is shown. Otherwise the
			// loaded deals stay, and the footer shows a retry label with a failed-refresh message.
			if (mListAdapter.getCount() == 0) {
				mListView.setHideFooter();
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			} else {
				mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mListView.onRefreshMsg("刷新失败");
			}
		}

	}

	private void setCategoryViews() {
		mFilterBar.setContentViews(mFilterContent);
		mFilterBar.setNearestViewVisible(true);
		mFilterBar.clearState();
		mFilterBar.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {

			@Override
			public void onDistanceSelectedListener(double distance) {

			}

			@Override
			public void onSortSelectedListener(String sort) {
				// Choosing any sort clears isAppointment before reloading.
				isAppointment = false;
				mSort = sort;
				loadData(false);
			}

			@Override
			public void onAreaSelectedListener(int areaId) {
				mAreaId = areaId;
				mFilterContent.updateSortIdByArea(areaId);
				// The nearest option is shown only when no area is chosen (-1). Picking a specific
				// area while sorting by distance drops the sort back to the default "".
				mFilterBar.setNearestViewVisible(areaId == -1);
				if (mSort.equals("distance")) {
					if (areaId != -1)
						mSort = "";
				}

				loadData(false);
			}

		});
	}

	/**
	 * onLocated stores the fix, and onGeocoded reloads only if that fix is non-null. getUrl still
	 * reads TuanGouApplication.mLocation, not this field.
	 */
	class LocationListener extends OnLocatedListener {
		private Location location;

		@Override
		protected void onLocated(Location location) {
			this.location = location;
			// With no fix, no reload happens: the error state or retry label is shown and the
			// filter bar is enabled again.
			if (this.location == null) {
				if (mListAdapter.getCount() == 0) {
					mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				} else {
					mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
				}
				mFilterBar.setBarBtnClickable(true);
			}
		}

		@Override
		protected void onGeocoded(MAddress address) {
			TuanGouApplication.clearLocatedTimer(location, address);

			if (location != null) {
				mPageRequest.setBaseUrl(getUrl());
				mPageRequest.reload();
			}
		}
	}
}
