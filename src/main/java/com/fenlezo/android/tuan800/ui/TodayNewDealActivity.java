/*
 * Shows today's new deals as one paged result set in two interchangeable lists, a big-picture list
 * and a compact list, with only one visible at a time. Setup runs views, title, listeners, saved
 * mode and first load in that order. loadData builds the query URL from the sort, area and
 * pay-type fields and reloads the shared paged request. TodayDealListResponse then feeds the same
 * deal list to both adapters, so the title button can swap modes with a slide animation without a
 * new request. On leaving, back() stores the visible mode, and showView restores it on the next
 * start.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.adapters.TodayDealBigPicAdapter;
import com.fenlezo.android.tuan800.ui.animation.AnimationUtils;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

@Deprecated
public class TodayNewDealActivity extends BaseContainerActivity implements ScrollOverListView.OnPullDownListener {
	private BaseCustomTitleView mTitleView;
	private DealFilterBarView mFilterBarView;
	private DealFilterContentView mFilterContent;

	private ScrollOverListView mBigPicModeList;
	private ScrollOverListView mListModeList;
	private DealListAdapter mListModeAdapter;
	private TodayDealBigPicAdapter mBigPicModeAdapter;
	private TodayDealListRequest mRequest;

	private ClientPayType.SupportType mType;
	/**
	 * -1 leaves the excludeTagIds query parameter empty; nothing in this class changes it.
	 */
	private int mExcludeTagIds = -1;
	/**
	 * An mAreaId of -1 sends an empty areaId, so results are not limited to one area; mCategoryId
	 * stays at its default 0, which also sends an empty tagId.
	 */
	private int mAreaId = -1, mCategoryId;
	/**
	 * Set to "publishTime" in initViews before the first request, and replaced by the sort filter
	 * callback.
	 */
	private String mSortType = "";
	
	/**
	 * First visible row of the visible list, kept by the scroll listener so a mode switch can
	 * scroll the other list to the same row.
	 */
	private int mListCurrentItem;
	/**
	 * Set only by the "appointment" sort choice, which is sent as the "popular" sort plus the
	 * appointment parameter.
	 */
	private boolean isAppointment = false;
	// 大图和列表模式切换的动画
	private TranslateAnimation mToLeftAni, mToRightAni, mFromLeftAni,
			mFromRightAni;

	private RefreshDataView mRefreshView;

	/**
	 * Values stored under NEW_DEAL_TAG to remember which list was visible when the screen was
	 * left.
	 */
	private static final int STATUS_LIST_MODE = 0, STATUS_BIG_MOD = 1;
	private static final String NEW_DEAL_TAG = "new_deal_tag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_today_new_deal);

		initViews();
		// setTitle always sets the big-mode icon, so it must run before showView, which replaces
		// the icon with the one for the saved mode.
		setTitle();
		setListeners();
		showView();
		loadData(false);
	}

	/**
	 * 初始化当前显示的内容
	 */
	private void showView() {
		// Only a stored 0 selects the compact list; any other stored value shows the big-picture
		// list.
		boolean listMode = PreferencesUtils.getInt(NEW_DEAL_TAG) == STATUS_LIST_MODE;
		mListModeList.setVisibility(listMode ? View.VISIBLE : View.GONE);
		mBigPicModeList.setVisibility(listMode ? View.GONE : View.VISIBLE);
		// The right button shows the icon of the mode it will switch to, not the current one.
		mTitleView.setTitleRightResource(listMode ? R.drawable.app_btn_mode_big
				: R.drawable.app_btn_mode_list);
	}

	private void initViews() {
		mTitleView = (BaseCustomTitleView) findViewById(R.id.v_today_new_deal_title);
		mFilterBarView = (DealFilterBarView) findViewById(R.id.v_deal_filter_bar);
		mFilterContent = (DealFilterContentView) findViewById(R.id.v_deal_filter_content);

		mBigPicModeList = (ScrollOverListView) findViewById(R.id.v_big_pic_mode);
		mListModeList = (ScrollOverListView) findViewById(R.id.v_list_mode);
		mRefreshView = (RefreshDataView) findViewById(R.id.v_today_refresh_data);

		// 列表
		mListModeAdapter = new DealListAdapter(this);
		// 大图
		mBigPicModeAdapter = new TodayDealBigPicAdapter(this);

		mListModeList.setAdapter(mListModeAdapter);
		mBigPicModeList.setAdapter(mBigPicModeAdapter);
		// Each adapter is tied to its own list, so both lists keep the same data at all times.
		mListModeAdapter.setListView(mListModeList);
		mBigPicModeAdapter.setListView(mBigPicModeList);

		mBigPicModeList.setDividerHeight(0);
		mListModeList.setDividerHeight(0);

		// 获取数据
		mRequest = new TodayDealListRequest();
		// One request object serves both lists; every later reload and page fetch goes through it
		// and reports to this response listener.
		mRequest.setPageResponseListener(new TodayDealListResponse());

		// The bar drives this content panel; back() asks the bar whether the panel is open.
		mFilterBarView.setContentViews(mFilterContent);

		mType = ClientPayType.SupportType.AUTO_DAIGOU;
		// 大图和列表之间的动画
		mToLeftAni = AnimationUtils.createCurrent2LeftAnimation();
		mToRightAni = AnimationUtils.createCurrent2RightAnimation();
		mFromLeftAni = AnimationUtils.createFromLeftAnimation();
		mFromRightAni = AnimationUtils.createFromRightAnimation();
		// All four slides last 500 ms, so the outgoing and incoming lists move in step.
		mToLeftAni.setDuration(500);
		mToRightAni.setDuration(500);
		mFromLeftAni.setDuration(500);
		mFromRightAni.setDuration(500);
		
		mSortType = "publishTime";
	}

	private void setTitle() {
		mTitleView.setTitle("今日新单", false);
		mTitleView.setTitleRightResource(R.drawable.app_btn_mode_big);
	}

	private void setListeners() {
		mBigPicModeList.setOnPullDownListener(this);
		mListModeList.setOnPullDownListener(this);

		mBigPicModeList.setOnScrollChanged(new onTodayScrollChanged());
		mListModeList.setOnScrollChanged(new onTodayScrollChanged());

		mBigPicModeList.setOnItemClickListener(new onItemClick());
		mListModeList.setOnItemClickListener(new onItemClick());

		mTitleView.setActionUpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		mTitleView.setTitleRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAnimation();
			}
		});

		mFilterBarView
				.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {
					@Override
					public void onSortSelectedListener(String sortType) {
						// 预约排序按热门排序请求，并带上预约参数
						if ("appointment".equals(sortType)) {
							isAppointment = true;
							mSortType = "popular";
						} else {
							isAppointment = false;
							mSortType = sortType;
						}
						// Any filter change rebuilds the URL from the updated fields and reloads
						// from the first page.
						loadData(false);
					}

					@Override
					public void onDistanceSelectedListener(double meter) {
						// 此页没有距离筛选
					}

					@Override
					public void onAreaSelectedListener(int areaId) {
						mAreaId = areaId;
						loadData(false);
					}
				});
	}

	@Override
	public void onRefresh() {
		// A pull while a request is running is ignored, so two reloads never overlap.
		if (!mRequest.isLoading()) {
			loadData(true);
		}
	}

	@Override
	public void onMore() {
		// Whether the next page is actually fetched is decided by
		// TodayDealListResponse.onStartRequest.
		mRequest.nextPage();
	}

	private ScrollOverListView getCurrentList() {
		// Chooses by visibility alone: the big-picture list when it is visible, otherwise the
		// compact list.
		return mBigPicModeList.getVisibility() == View.VISIBLE ? mBigPicModeList
				: mListModeList;
	}

	/**
	 * Both lists are reset because both show the same data, whichever one is visible.
	 */
	private void finishLoading() {
		mBigPicModeList.loadMoreComplete();
		mListModeList.loadMoreComplete();
		mBigPicModeList.refreshComplete();
		mListModeList.refreshComplete();
	}

	private void loadData(boolean isRenew) {
		if (mFilterBarView != null) {
			// Filter buttons stay disabled until onPageResponse or onError enables them again,
			// which blocks filter changes in mid-load.
			mFilterBarView.setBarBtnClickable(false);
		}
		// A reload starts a new result set, so the remembered scroll row goes back to the top.
		mListCurrentItem = 0;
		showLoading();
		mRequest.setBaseUrl(getUrl());
		// 10 * 60 * 1000 = 600000 ms, a ten-minute cache for this URL.
		mRequest.setCacheTime(10 * 60 * 1000);
		if (isRenew) {
			// Only the pull-to-refresh path sets immediate load; filter changes and the first load
			// leave it as it was.
			mRequest.setImmediateLoad(true);
		}
		mRequest.reload();
	}

	private void showLoading() {
		// With an empty adapter the full-screen loading view is shown; otherwise each list only
		// shows its own refresh header above the old rows.
		if (mListModeAdapter.getCount() == 0
				|| mBigPicModeAdapter.getCount() == 0) {
			mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		} else {
			mBigPicModeList.update2RefreshStatus();
			mListModeList.update2RefreshStatus();
		}
	}

	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityId", "" + Settings.getCityId());
		params.put("supportType", mType.toString());
		// For example, mCategoryId 0 or -1 gives tagId="", while 12 would give tagId="12".
		params.put("tagId", (mCategoryId == -1 || mCategoryId == 0) ? ""
				: mCategoryId + "");
		params.put("areaId", mAreaId == -1 ? "" : mAreaId + "");
		params.put("sort", mSortType);
		params.put("appointment", isAppointment ? "false" : "");
		params.put("today", "true");
		params.put("excludeTagIds", mExcludeTagIds == -1 ? "" : mExcludeTagIds
				+ "");
		params.put("imgModel", "webp");//有用该图片模式

		// Every parameter is always put, including empty ones, before NetworkConfig joins them
		// onto the deal-list URL.
		return NetworkConfig.getUrl(NetworkConfig.getNetConfig().DEAL_LIST_URL,
				params);
	}

	private class onTodayScrollChanged implements ScrollOverListView.OnScrollChangedListener {

		@Override
		public void onChanged() {
			// Scroll events from either list read the visible one, which is the list being
			// scrolled.
			mListCurrentItem = getCurrentList().getFirstVisiblePosition();
			LogUtil.d("pic mode position = " + mListCurrentItem);
		}

	}

	private class TodayDealListResponse extends PageListResponse<Deal> {
		/**
		 * Last page received, read by onStartRequest to decide whether more pages exist.
		 */
		private BeanWraper<Deal> mWraper;

		@Override
		public boolean onStartRequest(int pageNum) {
			// The first page is always allowed; a later page is refused, and both footers show the
			// end message, once the last response reported no next page.
			if (pageNum > 1 && mWraper != null && !mWraper.hasNext) {
				mBigPicModeList
						.loadCompleteMsg(getString(R.string.pull_data_finish));
				mListModeList
						.loadCompleteMsg(getString(R.string.pull_data_finish));
				return false;
			}
			return true;
		}

		@Override
		public void onPageResponse(BeanWraper<Deal> dataWraper, int arg1) {
			mWraper = dataWraper;
			finishLoading();
			if (mFilterBarView != null) {
				mFilterBarView.setBarBtnClickable(true);
			}

			// The status overlay is hidden first; the empty branch below may show it again with
			// the no-data message.
			mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

			if (CommonUtils.isEmpty(dataWraper.allBeans)) {
				mBigPicModeList.setHideHeader();
				mBigPicModeList.setHideFooter();
				mListModeList.setHideHeader();
				mListModeList.setHideFooter();
				mRefreshView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				mRefreshView
						.setTipContent(getString(R.string.list_data_null_big));
			} else {
				mBigPicModeList.setShowHeader();
				mListModeList.setShowHeader();
				if (dataWraper.hasNext) {
					mBigPicModeList.setShowFooter();
					mListModeList.setShowFooter();
				} else {
					mBigPicModeList.loadCompleteMsg(getString(R.string.pull_data_finish));
					mListModeList.loadCompleteMsg(getString(R.string.pull_data_finish));
				}
			}
			// Makes sure the current list is shown after a load.
			getCurrentList().setVisibility(View.VISIBLE);
			// Both adapters get the same allBeans list, so switching modes shows the same deals
			// without loading again.
			mBigPicModeAdapter.setList(dataWraper.allBeans);
			mBigPicModeAdapter.notifyDataSetChanged();
			mListModeAdapter.setList(dataWraper.allBeans);
			mListModeAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String arg0, Throwable arg1, int pageNum) {
			finishLoading();
			if (mFilterBarView != null) {
				mFilterBarView.setBarBtnClickable(true);
			}

			// With no rows loaded, the error replaces the lists with the no-network view; with
			// rows loaded they stay and only the footer and header show retry and failure text.
			if (mBigPicModeAdapter.getCount() == 0) {
				mBigPicModeList.setHideFooter();
				mListModeList.setHideFooter();
				mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			} else {
				mBigPicModeList.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mListModeList.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mBigPicModeList.onRefreshMsg("刷新失败");
				mListModeList.onRefreshMsg("刷新失败");
			}
		}

	}

	private class TodayDealListRequest extends PageListRequest<Deal> {
		@Override
		protected BeanWraper<Deal> parseData(String json) {
			return DealParser.getDealsWraper(json);
		}
	}

	private class onItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

	private void startAnimation() {
		// True when the big-picture list is currently visible, that is, when the switch goes to
		// the compact list.
		boolean listMode = mBigPicModeList.getVisibility() == View.VISIBLE;
		mBigPicModeList.setVisibility(listMode ? View.GONE : View.VISIBLE);
		mListModeList.setVisibility(listMode ? View.VISIBLE : View.GONE);

		// Going to the compact list, it slides in from the left while the big-picture list slides
		// out to the right; the other direction uses the mirrored pair.
		mListModeList.startAnimation(listMode ? mFromLeftAni : mToLeftAni);
		mBigPicModeList.startAnimation(listMode ? mToRightAni : mFromRightAni);

		mTitleView.setTitleRightResource(listMode ? R.drawable.app_btn_mode_big
				: R.drawable.app_btn_mode_list);

		// set position
		if (!listMode) {
			mBigPicModeList.setSelection(mListCurrentItem);
		} else {
			mListModeList.setSelection(mListCurrentItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		// Back goes only through back(). Other keys get default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// With the filter panel open, back only closes it and the screen stays.
		if (mFilterBarView.getContentViewVisible()) {
			mFilterBarView.clearState();
			return;
		} else {
			// Saves the visible mode so showView opens the same mode next time.
			PreferencesUtils.putInt(NEW_DEAL_TAG, getCurrentList() == mListModeList ? STATUS_LIST_MODE
					: STATUS_BIG_MOD);
			finish();
		}
	}

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, TodayNewDealActivity.class);
		activity.startActivity(intent);
	}
}
