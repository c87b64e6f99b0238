/*
 * Shows the deals of one shop in a paged, pull-to-refresh list, with a header of shop details,
 * three sort tabs and a footer button that toggles the shop's attend state. onCreate reads the
 * shop, deal source and optional filter from intent extras, fills the header, wires listeners and
 * starts the first load. Each load builds a URL from the filter, the current sort and fixed query
 * flags. DealPageRequest and DealPageResponse then parse and render the pages, tracking isLastPage
 * for paging and the footer. Sort taps change mSort and reload, while the attend footer runs a
 * ShopAttendTask directly or after login, with isCollection blocking repeat taps.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.FilterBean;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.ShopPolyDetailListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.extendsview.ShopAttendDialog;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.ui.model.ShopAttend;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

public class ShopDealListActivity extends BaseContainerActivity implements
		View.OnClickListener, ScrollOverListView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	private ShopPolyDetailListAdapter mListAdapter;
	private ScrollOverListView mListView;
	private RefreshDataView mRefreshView;
	private Shop mShopPoly;
	/**
	 * Id of the selected sort tab, paired with the id of its underline view below;
	 * setTvCheckStatus uses the pair to un-highlight the previous tab and hide its underline
	 * before recording the new pair.
	 */
	int mCheckId = R.id.tv_default_btn;
	int mCheckBottomId = R.id.v_default_bottom;
	private LinearLayout mSortLayout;
	private FilterBean mFilterBean;
	/**
	 * Value of the sort query parameter: empty for default, salesVolume, or the current price
	 * state copied from mTempPriceSort.
	 */
	private String mSort = "";
	/**
	 * Price sort cycle state: default means the price tab is not selected; the first price tap
	 * gives priced, and further taps alternate between price and priced.
	 */
	private String mTempPriceSort = "default";
	private RelativeLayout mAttendShopLayout;
	/**
	 * Set from each page response; onMore and onStartRequest stop paging once it is true.
	 */
	private boolean isLastPage = false;
	private PageListRequest<Deal> mPageRequest;
	private TextView mMaxPriceTv;
	private TextView mMinPriceTv;
	private ImageView mAttendShopImg;
	private ShopAttendTask mCancelAttendTask;
	/**
	 * Guard against starting a second attend task while one is pending; see the footer click
	 * listener.
	 */
	private boolean isCollection = false;
	private int mDealSrc;
	private ClientPayType.SupportType mPayType;
	private TextView mRangeTv;
	/**
	 * True when the shop arrived with min and max price both zero, in which case the page response
	 * supplies the price range and deal count.
	 */
	private boolean isFromAttendShop = false;

	/**
	 * Order matters: initView creates the adapter, request and footer that setShopAttendStatus and
	 * setListener use, and loadData runs last once the request and URL inputs are ready.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_shop_deal);
		initExtra(getIntent());
		initView();
		setShopData();
		setShopAttendStatus();
		setListener();
		setDefaultStatus();
		loadData(false);
	}

	private void initExtra(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null && !bundle.isEmpty()) {
			mShopPoly = (Shop) bundle.getSerializable("shop_poly");
			// The shop returned by ShopAttend.getAttend replaces the passed one, and
			// setShopAttendStatus reads its attend flag.
			mShopPoly = ShopAttend.getAttend(mShopPoly);
			mDealSrc = bundle.getInt("deal_src");
			mFilterBean = (FilterBean) bundle.getSerializable("filter_bean");
			if (mShopPoly.getMinPrice() == 0 && mShopPoly.getMaxPrice() == 0) {
				isFromAttendShop = true;
			} else {
				isFromAttendShop = false;
			}
		}
	}

	private void initView() {
		mRangeTv = (TextView) findViewById(R.id.img_range);
		mMaxPriceTv = (TextView) findViewById(R.id.tv_shop_max_price);
		mMinPriceTv = (TextView) findViewById(R.id.tv_shop_min_price);
		// The pay type is fixed here and sent as supportType in every URL.
		mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
		mSortLayout = (LinearLayout) findViewById(R.id.ray_sort);
		mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
		mRefreshView = (RefreshDataView) findViewById(R.id.v_refresh_data);
		mListAdapter = new ShopPolyDetailListAdapter(ShopDealListActivity.this);
		mListAdapter.setListView(mListView);
		mListView.setAdapter(mListAdapter);
		// The request handles paging and caching, and DealPageResponse receives its callbacks.
		mPageRequest = new DealPageRequest();
		mPageRequest.setPageResponseListener(new DealPageResponse());
		// The footer is inflated without a parent and attached to the list only once the last page
		// is shown.
		mAttendShopLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.include_attend_footer_view, null);
		mAttendShopImg = (ImageView) mAttendShopLayout
				.findViewById(R.id.tv_attend_shop);
	}

	private void setListener() {
		findViewById(R.id.tv_default_btn).setOnClickListener(this);
		findViewById(R.id.tv_volume_btn).setOnClickListener(this);
		findViewById(R.id.ray_sort_price).setOnClickListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
		mRefreshView.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when the refresh view reports a status that allows it, and then
				// forces an immediate load.
				if (mRefreshView.getCurrentStatus()) {
					loadData(true);
				}
			}
		});
		mListAdapter
				.setOnSiteItemClick(new ShopPolyDetailListAdapter.OnSiteItemClickListener() {
					@Override
					public void onSiteItemClick(View v) {
						// Each site item view carries its Site as its tag; the deal id opens the
						// detail screen and is logged with the chgsite event.
						String dealId = ((Site) v.getTag()).mDealId;
						DealDetailActivity.invoke(ShopDealListActivity.this,
								dealId, mDealSrc, mShopPoly.getId());
						Analytics.onEvent(ShopDealListActivity.this, "chgsite",
								"d:" + dealId);
					}
				});
		mAttendShopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCollection is set by the ShopAttendTask constructor and cleared when a result
				// arrives or the login screen returns without a login. Taps are therefore ignored
				// from task creation, including while the login screen is open, until then.
				if (!isCollection) {
					mCancelAttendTask = new ShopAttendTask(
							ShopDealListActivity.this, mShopPoly);
					if (Session2.isLogin()) {
						mCancelAttendTask.execute();
					} else {
						startActivityForResult(new Intent(
								ShopDealListActivity.this,
								UserLoginActivity.class), 1);
					}
				}
			}
		});
	}

	/**
	 * Cancels any in-flight load first so a response for an old sort or filter cannot overwrite
	 * the new one. Immediate load is set only for user-driven renewals (pull refresh, retry tap).
	 * The cache time is 3 * 60 * 1000 = 180000 ms, and reload then runs with the freshly built
	 * base URL.
	 */
	private void loadData(boolean isRenew) {
		if (mPageRequest.isLoading()) {
			mPageRequest.cancelRequest();
			LogUtil.d("--------cancelRequest");
		}
		showLoading();
		if (isRenew) {
			mPageRequest.setImmediateLoad(true);
		}
		mPageRequest.setCacheTime(3 * 60 * 1000);
		mPageRequest.setBaseUrl(getUrl());
		mPageRequest.reload();
	}

	/**
	 * Unset filter values become empty strings: areaId -1, tagId -1 or 0, and a min or max price
	 * of 0 all give "", while tagId 7 gives "7". The city id is added only when both coordinates
	 * are empty. Sort, pay type, deal source and fixed image and metadata flags are always sent,
	 * and the shop id forms the path, as SHOP_POLY_DEALS + id + "/deals?".
	 */
	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (mFilterBean != null) {
			params.put("areaId", mFilterBean.areaId == -1 ? "" : ""
					+ mFilterBean.areaId);
			params.put(
					"tagId",
					mFilterBean.tagId == -1 || mFilterBean.tagId == 0 ? ""
							: "" + mFilterBean.tagId);
			params.put("excludeTagIds", mFilterBean.excludeTagIds);
			params.put("coupons", mFilterBean.isOnlyCoupon ? "true" : "");
			params.put("appointment", mFilterBean.isAppointment ? "false" : "");
			params.put("purchase", mFilterBean.isOnlyBuy ? "true" : "");
			params.put("tagAttrIds", mFilterBean.tagAttrIds);
			params.put("distance", mFilterBean.distance);
			params.put("latitude", mFilterBean.latitude);
			params.put("longitude", mFilterBean.longitude);
			params.put("minPrice", mFilterBean.minPrice == 0 ? "" : ""
					+ mFilterBean.minPrice);
			params.put("maxPrice", mFilterBean.maxPrice == 0 ? "" : ""
					+ mFilterBean.maxPrice);
			params.put("q", mFilterBean.searchKey);
			params.put("today", mFilterBean.isToday ? "true" : "");
			if (TextUtils.isEmpty(mFilterBean.latitude)
					&& TextUtils.isEmpty(mFilterBean.longitude)) {
				params.put("cityId", "" + Settings.getCityId());
			}
		}
		params.put("sort", mSort);
		params.put("supportType", mPayType.toString());
		params.put("metadata", "true");
		params.put("imgType", "all");
		params.put("imgModel", "webp");
		params.put("dealSrc", "" + mDealSrc);
		String url = NetworkConfig.getNetConfig().SHOP_POLY_DEALS
				+ mShopPoly.getId() + "/deals?";
		return NetworkConfig.getUrl(url, params);
	}

	/**
	 * Fills the header from mShopPoly; onPageResponse calls it again once the price range is
	 * filled in.
	 */
	private void setShopData() {
		if (mShopPoly != null) {
			((TextView) findViewById(R.id.tv_shop_name)).setText(mShopPoly
					.getName());
			((TextView) findViewById(R.id.tv_shop_type)).setText(mShopPoly
					.getTagName());
			((TextView) findViewById(R.id.tv_shop_address)).setText(mShopPoly
					.getAddress());
			// A distance of too_away is hidden the same way as an empty one.
			if (!TextUtils.isEmpty(mShopPoly.getDistance())
					&& !mShopPoly.getDistance().equals("too_away")) {
				((TextView) findViewById(R.id.tv_shop_distance))
						.setText(mShopPoly.getDistance());
				findViewById(R.id.tv_shop_distance).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tv_shop_distance).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mShopPoly.getDealsCount())) {
				((TextView) findViewById(R.id.tv_deal_counts))
						.setText(mShopPoly.getDealsCount());
				findViewById(R.id.tv_count_text).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tv_count_text).setVisibility(View.GONE);
			}
			// Both prices zero shows a single zero price unless isFromAttendShop is set, equal
			// non-zero prices show one price, and differing prices show min, range mark and max.
			// For example, min 1500 and max 1500 take the second branch. When both are zero and
			// isFromAttendShop is true, no branch matches and the price views stay unchanged.
			if (mShopPoly.getMinPrice() == 0 && mShopPoly.getMaxPrice() == 0
					&& !isFromAttendShop) {
				String price = "¥" + 0;
				mMinPriceTv.setText(price);
				mMinPriceTv.setVisibility(View.VISIBLE);
				mMaxPriceTv.setVisibility(View.GONE);
				mRangeTv.setVisibility(View.INVISIBLE);
			} else if (mShopPoly.getMinPrice() == mShopPoly.getMaxPrice()
					&& mShopPoly.getMinPrice() != 0) {
				// The text is built from divided100 of the stored value and then passed through
				// filterStr with ".0".
				String price = "¥"
						+ CommonUtils.divided100(mShopPoly.getMinPrice());
				price = CommonUtils.filterStr(price, ".0");
				mMinPriceTv.setText(price);
				mMinPriceTv.setVisibility(View.VISIBLE);
				mMaxPriceTv.setVisibility(View.GONE);
				mRangeTv.setVisibility(View.INVISIBLE);
			} else if (mShopPoly.getMinPrice() != mShopPoly.getMaxPrice()) {
				String minPrice = "¥"
						+ CommonUtils.divided100(mShopPoly.getMinPrice());
				minPrice = CommonUtils.filterStr(minPrice, ".0");
				mMinPriceTv.setText(minPrice);
				String maxPrice = "¥"
						+ CommonUtils.divided100(mShopPoly.getMaxPrice());
				maxPrice = CommonUtils.filterStr(maxPrice, ".0");
				mMaxPriceTv.setText(maxPrice);
				mMinPriceTv.setVisibility(View.VISIBLE);
				mMaxPriceTv.setVisibility(View.VISIBLE);
				mRangeTv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setShopAttendStatus() {
		if (mShopPoly.getAttend()) {
			mAttendShopImg.setImageResource(R.drawable.app_attend_sel);
		} else {
			mAttendShopImg.setImageResource(R.drawable.app_attend_nor);
		}
	}

	@Override
	public void onClick(View v) {
		setTvCheckStatus(v.getId());
	}

	/**
	 * Highlights the initial default tab and shows its underline, since setTvCheckStatus returns
	 * early when the selected tab is tapped again.
	 */
	private void setDefaultStatus() {
		((TextView) findViewById(mCheckId)).setTextColor(Color
				.parseColor("#FD6000"));
		findViewById(mCheckBottomId).setVisibility(View.VISIBLE);
	}

	/**
	 * The default and volume tabs ignore a tap on the already selected tab, reset the price cycle
	 * and reload. Every price tap reloads, even when the price tab is already selected.
	 */
	private void setTvCheckStatus(int id) {
		int bottomCheckId;
		if (id == R.id.tv_default_btn) {
			if (id == mCheckId) {
				return;
			}
			mSort = "";
			mTempPriceSort = "default";
			bottomCheckId = R.id.v_default_bottom;
			findViewById(bottomCheckId).setVisibility(View.VISIBLE);
			findViewById(mCheckBottomId).setVisibility(View.GONE);
			setPriceImg(false);
			setTvStatus(id, mCheckId);
			loadData(false);
		} else if (id == R.id.tv_volume_btn) {
			if (id == mCheckId) {
				return;
			}
			mSort = "salesVolume";
			mTempPriceSort = "default";
			bottomCheckId = R.id.v_volume_bottom;
			findViewById(bottomCheckId).setVisibility(View.VISIBLE);
			findViewById(mCheckBottomId).setVisibility(View.GONE);
			setPriceImg(false);
			setTvStatus(id, mCheckId);
			loadData(false);
		} else {
			// The click comes from the ray_sort_price container, so the id is replaced with the
			// price TextView id for setTvStatus and mCheckId.
			id = R.id.tv_price_btn;
			bottomCheckId = R.id.v_price_bottom;
			if (mTempPriceSort.equals("default")) {
				mTempPriceSort = "priced";
				findViewById(bottomCheckId).setVisibility(View.VISIBLE);
				findViewById(mCheckBottomId).setVisibility(View.GONE);
				setPriceImg(false);
				// Only the first price tap moves the highlight and underline; later taps just flip
				// the arrow, e.g. priced shows it down and price shows it up.
				setTvStatus(id, mCheckId);
			} else if (mTempPriceSort.equals("priced")) {
				mTempPriceSort = "price";
				setPriceImg(true);
			} else if (mTempPriceSort.equals("price")) {
				mTempPriceSort = "priced";
				setPriceImg(false);
			}
			mSort = mTempPriceSort;
			loadData(false);
		}
		mCheckId = id;
		mCheckBottomId = bottomCheckId;
	}

	private void setTvStatus(int nowId, int lastId) {
		((TextView) findViewById(nowId)).setTextColor(Color
				.parseColor("#FD6000"));
		((TextView) findViewById(lastId)).setTextColor(Color
				.parseColor("#4F4F4F"));
	}

	private void setPriceImg(boolean isUp) {
		if (isUp) {
			((ImageView) findViewById(R.id.img_sort_price))
					.setImageResource(R.drawable.app_sort_price_up);
		} else {
			((ImageView) findViewById(R.id.img_sort_price))
					.setImageResource(R.drawable.app_sort_price_down);
		}
	}

	/**
	 * Callbacks from mPageRequest that update isLastPage, the status views, the sort bar and the
	 * adapter.
	 */
	private class DealPageResponse extends PageListResponse<Deal> {

		@Override
		public boolean onStartRequest(int page) {
			// Declines any page after the first once the last page is known and shows the attend
			// footer instead; page 1 always proceeds.
			if (page > 1 && isLastPage) {
				mListView.setAttendShopFooterView(mAttendShopLayout);
				return false;
			}
			return true;
		}

		@Override
		public void onPageResponse(BeanWraper<Deal> wraper, int page) {
			// hasNext false marks the last page, after which onMore stops asking for more.
			isLastPage = !wraper.hasNext;
			finishLoading();
			mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

			// An empty result hides the list header and footer and shows the no-data tip in the
			// refresh view.
			if (CommonUtils.isEmpty(wraper.allBeans)) {
				mListView.setHideHeader();
				mListView.setHideFooter();
				mRefreshView
						.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				mRefreshView.setTipContent(getString(R.string.list_data_null_small));
			} else {
				mListView.setShowHeader();
				if (!isLastPage) {
					mListView.setShowFooter();
				} else {
					// On the last page, the attend footer takes the place of the load-more footer.
					mListView.setAttendShopFooterView(mAttendShopLayout);
				}
			}
			// The sort bar shows only when the list holds at least 10 deals; 9 deals hide it and
			// its divider.
			if (wraper.allBeans.size() >= 10) {
				mSortLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.sory_line).setVisibility(View.VISIBLE);
			} else {
				mSortLayout.setVisibility(View.GONE);
				findViewById(R.id.sory_line).setVisibility(View.GONE);
			}
			//进入时若店铺的最低价和最高价均为0，则用请求返回的店铺数据更新。
			if (wraper.shop != null && isFromAttendShop) {
				mShopPoly.setMinPrice(wraper.shop.getMinPrice());
				mShopPoly.setMaxPrice(wraper.shop.getMaxPrice());
				mShopPoly.setDealsCount(wraper.shop.getDealsCount());
				setShopData();
			}
			// The adapter takes the wrapper's allBeans list as its whole content.
			mListAdapter.setList(wraper.allBeans);
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String message, Throwable throwable, int page) {
			finishLoading();
			// With nothing shown yet, the error fills the screen; otherwise the list keeps its
			// items and shows a retry label and a refresh-failed message.
			if (mListAdapter.getCount() == 0) {
				mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				mRefreshView.setTipContent(getString(R.string.app_net_error));
				mListView.setHideFooter();
			} else {
				mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mListView.onRefreshMsg("刷新失败");
			}
		}
	}

	/**
	 * Runs on a successful result: it clears the pending guard, records the shop through
	 * ShopAttend.setShopID and flips the local attend flag. It then shows a toast for the new
	 * state, sets SHOP_ATTEND as the activity result for the caller and redraws the footer icon.
	 */
	private void attend() {
		isCollection = false;
		ShopAttend.setShopID(mShopPoly);
		mShopPoly.setAttend(!mShopPoly.getAttend());
		if (mShopPoly.getAttend()) {
			CommonUtils.showToastMessage(ShopDealListActivity.this, "收藏成功!");
		} else {
			CommonUtils.showToastMessage(ShopDealListActivity.this, "取消收藏成功!");
		}
		setResult(AppConfig.SHOP_ATTEND);
		setShopAttendStatus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// List positions include header views, so subtracting their count gives the adapter
			// index: position 3 with one header is deal 2. A tap on a header or footer gives an
			// index out of range, which the catch logs.
			int dealPosition = position - mListView.getHeaderViewsCount();
			DealDetailActivity.invoke(this,
					mListAdapter.getList().get(dealPosition), mDealSrc,
					mShopPoly.getId());
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the login launch in the attend click listener, and result code 2
		// is taken as a successful login. A new task is then executed, since a screen recreated
		// meanwhile holds none.
		if (requestCode == 1 && resultCode == AppConfig.LOGIN_SUCCESS) {
			mCancelAttendTask = new ShopAttendTask(ShopDealListActivity.this, mShopPoly);
			mCancelAttendTask.execute();
		} else if (requestCode == 1) {
			isCollection = false;
		}
	}

	@Override
	public void onRefresh() {
		// A pull refresh during a running load is ignored rather than cancelling it.
		if (!mPageRequest.isLoading()) {
			loadData(true);
		}
	}

	@Override
	public void onMore() {
		if (!isLastPage) {
			mPageRequest.nextPage();
		}
	}

	/**
	 * An empty list shows the full-screen loading status; otherwise the list's own refresh header
	 * shows progress.
	 */
	private void showLoading() {
		if (mListAdapter.getCount() == 0) {
			mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		} else {
			mListView.update2RefreshStatus();
		}
	}

	/**
	 * Ends both the load-more and the pull-refresh indicators, since either may have started the
	 * load.
	 */
	private void finishLoading() {
		mListView.loadMoreComplete();
		mListView.refreshComplete();
	}

	public static void invoke(Context mContext) {
		mContext.startActivity(new Intent(mContext, ShopDealListActivity.class));
	}

	public static void invoke(Context mContext, int top) {
		Intent intent = new Intent(mContext, ShopDealListActivity.class);
		intent.putExtra("item_top", top);
		mContext.startActivity(intent);
	}

	/**
	 * The extra keys must match the ones initExtra reads.
	 */
	public static void invoke(Context mContext, Shop shopPoly, int dealSrc) {
		Intent intent = new Intent(mContext, ShopDealListActivity.class);
		intent.putExtra("shop_poly", shopPoly);
		intent.putExtra("deal_src", dealSrc);
		mContext.startActivity(intent);
	}

	public static void invoke(Context mContext, Shop shopPoly,
			FilterBean filterBean, int dealSrc) {
		Intent intent = new Intent(mContext, ShopDealListActivity.class);
		intent.putExtra("shop_poly", shopPoly);
		intent.putExtra("filter_bean", filterBean);
		intent.putExtra("deal_src", dealSrc);
		mContext.startActivity(intent);
	}

	/**
	 * Turns each fetched page body into a BeanWraper through DealParser.
	 */
	private class DealPageRequest extends PageListRequest<Deal> {

		@Override
		protected BeanWraper<Deal> parseData(String data) {
			return DealParser.getDealsWraper(data);
		}
	}

	/**
	 * Creating the task sets isCollection, so a task should be created only when an attend request
	 * is about to run or wait for login.
	 */
	class ShopAttendTask extends ShopAttendDialog {
		public ShopAttendTask(Context context, Shop shop) {
			super(context, shop);
			isCollection = true;
		}

		public void doStuffWithResult(String result) {
			LogUtil.d("-----" + result);
			// Both session and repeat results count as success and toggle the attend state; any
			// other result string is shown as a toast and clears the guard.
			if (result.equals("session")) {
				attend();
				return;
			}
			if (result.equals("repeat")) {
				attend();
			} else {
				isCollection = false;
				CommonUtils.showToastMessage(ShopDealListActivity.this, result);
			}
		}

		@Override
		protected void failMsg() {
			// Clears the guard before the dialog's own failure handling, so the footer can be
			// tapped again.
			isCollection = false;
			super.failMsg();
		}
	}
}
