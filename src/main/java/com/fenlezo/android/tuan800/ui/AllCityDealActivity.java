/*
 * Shows a paged deal list for the current city, narrowed by category, area, sort order and the
 * popup's two filter flags. Each filter callback stores its choice, calls resSetParams to go back
 * to page 1 and calls loadData, which rebuilds the request URL from all those fields. It then
 * reloads through DealPageRequest, which parses pages with DealParser. DealPageResponse receives
 * the accumulated list, sets the footer and refresh-view states and fills the adapter; clicking
 * the footer asks for the next page until isLastPage. When onResume finds the static mSwitchCity
 * flag set, it clears the flag and reloads.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.HttpExpiresCache;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.FilterPopupWindow;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.ArrayList;
import java.util.List;

public class AllCityDealActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Checked and cleared in onResume; when true, the area name is refreshed and the list reloaded
	 * once.
	 */
	public static boolean mSwitchCity = false;

	private int mCategoryId;
	/**
	 * -1 leaves excludeTagIds out of the request URL; the category callback sets it to 17 or 47.
	 */
	private int mExcludeTagIds = -1;
	private Category mFromCategory;
	private Context mContext;

	private int mAreaId = -1;
	private String mOrder;
	private boolean isAppointment = false;
	private boolean isOnlyBuy = false;
	/**
	 * True after a filter change, so the response scrolls the list back to the top; the footer's
	 * next-page click clears it so appended pages keep the scroll position.
	 */
	private boolean isFilterSel = false;
	private ClientPayType.SupportType mType;

	private DealFilterBarView mFilterBar;
	private DealFilterContentView mFilterContent;
	private FilterPopupWindow mPopupWindow;
	private ListView mListView;
	private Button mFilterBtn;
	private BaseCustomTitleView mTitleView;
	private DealListAdapter mListAdapter;
	private HttpExpiresCache mCacheDecision;
	private ListMoreView mListFooterView;
	private RefreshDataView mRefreshView;

	private DealPageRequest mPageRequest;
	private DealPageResponse mPageResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_category_with_deal);

		mContext = this;
		mType = ClientPayType.SupportType.AUTO_DAIGOU;

		mTitleView = (BaseCustomTitleView) findViewById(R.id.v_category_deal_title);
		mFilterBar = (DealFilterBarView) findViewById(R.id.v_filter_bar);
		mFilterContent = (DealFilterContentView) findViewById(R.id.v_filter_content);
		mRefreshView = (RefreshDataView) findViewById(R.id.v_refresh_data);
		mFilterBtn = (Button) findViewById(R.id.btn_filter);
		mPopupWindow = new FilterPopupWindow(this);
		mListView = (ListView) findViewById(R.id.lv_my_order);
		mListFooterView = new ListMoreView(this);
		mListView.setOnItemClickListener(this);

		mCacheDecision = new HttpExpiresCache();
		// Expiry of 600000 ms, which is ten minutes.
		mCacheDecision.setExpire(600000L);
		mListAdapter = new DealListAdapter(this);
		mPageResponse = new DealPageResponse();
		mPageRequest = new DealPageRequest();
		mPageRequest.setCacheDecision(mCacheDecision);
		mPageRequest.setPageResponseListener(mPageResponse);
		getFromValue();

		setTitle();
		setCategoryViews();

		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSwitchCity) {
			mSwitchCity = false;
			mFilterBar.setAreaName();
			loadData();
		}
	}

	public void setTitle() {
		String name = "团购大全";
		mTitleView.setTitle(name, true);
	}

	private void setCategoryViews() {
		mFilterBar.setContentViews(mFilterContent);
		mFilterBar.setAreaViewVisible();
		mFilterBar.clearState();
		if (mFromCategory != null) {
			// Preselects on the filter bar the category passed in the intent.
			mFilterBar.setCategoryId(mFromCategory.parentId, mFromCategory.id);
		}

		mFilterBar.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {

			@Override
			public void onCategorySelectedListener(int oneId, int twoId) {
				resSetParams();
				// The second-level id wins when non-zero: oneId 3, twoId 0 gives categoryId 3 with
				// tag 17 excluded; oneId 3, twoId 5 gives categoryId 5 and no exclusion.
				mCategoryId = oneId;
				if (twoId != 0) {
					mCategoryId = twoId;
				}
				// only a top-level category chosen: exclude one of its sub-tags
				if (oneId == 3 && twoId == 0) {
					mExcludeTagIds = 17;
				} else if (oneId == 22 && twoId == 0) {
					mExcludeTagIds = 47;
				} else {
					mExcludeTagIds = -1;
				}
				loadData();
			}

			@Override
			public void onDistanceSelectedListener(double distance) {
			}

			@Override
			public void onAreaSelectedListener(int area) {
				resSetParams();
				mAreaId = area;
				loadData();
			}

			@Override
			public void onSortSelectedListener(String order) {
				resSetParams();
				mOrder = order;
				loadData();
			}
		});

		mListFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the last page the click only shows the last-page label and sends no request.
				if (mPageResponse.isLastPage) {
					mListFooterView.setLoadLastPage();
					return;
				}
				isFilterSel = false;
				mListFooterView.setLoading();
				mPageRequest.nextPage();
			}
		});

		mRefreshView.setRefreshDataListener(new RefreshDataView.ViewOnClickListener() {
			@Override
			public void noNetCallBack(View v) {
				loadData();
			}

			@Override
			public void noDataCallBack(View v) {
				loadData();
			}
		});
		mFilterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFilterBar.getContentViewVisible()) {
					mFilterBar.clearState();
				}
				mPopupWindow.showPopupWindow(mTitleView);
			}
		});

		mPopupWindow.setOnFilterListener(new FilterPopupWindow.OnFilterListener() {
			@Override
			public void onFilter(boolean onlyBuy, boolean onlyPreengage) {
				// The flags are stored before resSetParams and loadData, which reads them into the
				// URL.
				isAppointment = onlyPreengage;
				isOnlyBuy = onlyBuy;
				resSetParams();
				loadData();
			}
		});
	}

	/**
	 * Runs before every filter-driven reload: it restarts paging from page 1 and marks the next
	 * response to scroll to the top.
	 */
	private void resSetParams() {
		isFilterSel = true;
		mPageRequest.setCurrentPage(1);
	}

	private void getFromValue() {
		Intent intent = getIntent();
		if (null != intent) {
			mFromCategory = (Category) intent.getSerializableExtra("category");
			if (mFromCategory != null) {
				mCategoryId = mFromCategory.getId();
			}
		}
	}

	/**
	 * The category travels as the "category" extra that getFromValue reads back.
	 */
	public static void invoke(Context from, Category category) {
		Intent intent = new Intent(from, AllCityDealActivity.class);
		intent.putExtra("category", category);
		from.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int raw, long id) {
		// The last row is the footer, so it is skipped: with 10 deals the count is 11, and
		// position 10 opens nothing.
		if (parent.getCount() - 1 > raw) {
			Intent intent = new Intent(this, DealDetailActivity.class);
			intent.putExtra("dealId", "" + mListAdapter.getList().get(raw).getId());
			startActivity(intent);
		}

	}

	public void loadData() {
		// The filter bar buttons stay disabled until a page response or an error enables them
		// again.
		mFilterBar.setBarBtnClickable(false);
		mListFooterView.setClickable(true);
		mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		mListView.setVisibility(View.GONE);
		// The footer is removed before being added again so it never appears twice, and it is
		// added before setAdapter, as older ListView versions require.
		if (mListView.getFooterViewsCount() >= 1) {
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView);
		mListAdapter.setListView(mListView);
		mListView.setAdapter(mListAdapter);
		// Every parameter is appended with "&", so the base URL must already carry a query. After
		// choosing top-level category 3 with no area and no order, it gains cityId, shopsCount=1,
		// categoryId=3, excludeTagIds=17 and support_type.
		String url = NetworkConfig.getNetConfig().DEAL_LIST_URL;
		url = url + "&cityId=" + Settings.getCityId();
		url = url + "&shopsCount=1";
		url = url + "&categoryId=" + this.mCategoryId;
		url = url + (this.mExcludeTagIds == -1 ? "" : "&excludeTagIds=" + mExcludeTagIds);
		if (this.mAreaId != -1)
			url = url + "&areaId=" + this.mAreaId;
		if (!StringUtil.isEmpty(this.mOrder))
			url = url + "&order=" + this.mOrder;
		url = url + "&support_type=" + mType.toString();
		url = url + (isAppointment ? "&appointment=false" : "");
		url = url + (isOnlyBuy ? "&onlyDaigou=true" : "");
		mPageRequest.setBaseUrl(url);
		// Sends the rebuilt request; the results arrive in DealPageResponse.
		mPageRequest.reload();
	}

	/**
	 * Supplies DealParser as the page parser for the generic PageRequest.
	 */
	private class DealPageRequest extends PageRequest<Deal> {

		@Override
		protected List<Deal> parseData(String result) {
			return DealParser.parserDeal(result);
		}
	}

	private class DealPageResponse implements PageRequest.IPageResponse<Deal> {
		public boolean isLastPage;

		@Override
		public boolean onStartRequest(int page) {
			// Refuses a request for a page after the last one; otherwise it attaches the footer
			// again, once, before loading.
			if (page > 1 && isLastPage) {
				return false;
			} else {
				if (mListView.getFooterViewsCount() >= 1) {
					mListView.removeFooterView(mListFooterView);
				}
				mListView.addFooterView(mListFooterView);
				return true;
			}
		}

		@Override
		public void onPageResponse(List allData, List currentPageData, int page, boolean isLastPage) {
			// Kept for the footer click and onStartRequest, which both stop paging past the last
			// page.
			this.isLastPage = isLastPage;
			mFilterBar.setBarBtnClickable(true);
			mListFooterView.setShow();
			mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

			// Footer state follows the total count. Empty shows the no-data view. Fewer than 10 on
			// the last page, or a non-final total equal to DealParser.dealCount, hides it. More
			// than 10 on the last page shows the last-page label, and anything else, such as
			// exactly 10 on the last page, shows load-finish.
			if (null == allData || 0 == allData.size()) {
				mListFooterView.setNoData();
				mListFooterView.setClickable(false);
				mListFooterView.setHide();
				mRefreshView.setStatus(RefreshDataView.CurStatus.NO_DATA_STATUS);
			} else if ((allData.size() < 10 && isLastPage)
					|| ((!isLastPage) && (allData.size() == DealParser.dealCount))) {
				mListFooterView.setHide();
			} else if (allData.size() > 10 && isLastPage) {
				mListFooterView.setLoadLastPage();
			} else {
				mListFooterView.setLoadFinish();
			}

			mListView.setVisibility(View.VISIBLE);
			// The adapter gets the whole accumulated list, not just this page, and the cast needs
			// it to be an ArrayList.
			mListAdapter.setList((ArrayList<Deal>) allData);
			mListAdapter.notifyDataSetChanged();
			if (isFilterSel) {
				// Posted so the scroll runs after the list has processed the data change.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(0);
					}
				});
			}
		}

		@Override
		public void onError(String errorMessage, Throwable throwable, int code) {
			// A failure on the first page shows the full-screen no-network view whether or not the
			// network is up; later pages keep the list and report in the footer, with a timeout
			// message when the network is available.
			try {
				mFilterBar.setBarBtnClickable(true);
				Toast.makeText(mContext, R.string.app_net_error, Toast.LENGTH_SHORT).show();
				// code == 1 第一页
				if (NetStatusUtils.isNetAvailable()) {
					if (code == 1) {
						mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
					} else {
						mListFooterView.setNoData("连接超时,请稍候再试");
					}
				} else {
					if (code == 1) {
						mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
					} else {
						mListFooterView.setNoNet();
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open filter panel, else calls backTips. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFilterBar.getContentViewVisible()) {
				mFilterBar.clearState();
				return true;
			} else {
				backTips();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
