/*
 * Shows shops near a point, or shops matching a search, as markers on an AMap map, with a filter
 * bar and category and filter panels that reshape the request. onCreate reads the FilterBean
 * extras, places the location marker, builds the views and listeners, and fires the first load.
 * loadData turns the activity's filter fields into a URL and reloads a paged request. MapResponse
 * clears the map, redraws markers through setMarks and moves the camera. Each marker title is an
 * index into mShopList, which getBubbleView uses to fill the one shared info-window view; tapping
 * that view opens the shop's deal list.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.beans.FilterBean;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.ui.extendsview.MapCategoryFilterView;
import com.fenlezo.android.tuan800.ui.extendsview.MapCategoryView;
import com.fenlezo.android.tuan800.ui.extendsview.MapDealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.MapFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MapDealActivity extends FragmentActivity implements	AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, View.OnClickListener {

	/**
	 * Filter passed in through invoke; fromValue copies its fields into the activity's own fields,
	 * which the filter listeners then change.
	 */
	private FilterBean mFilterBean;

	private MapRequest mRequest;
	
	private boolean isOnlyCoupon;
	
	private boolean isOnlyBuy;
	private boolean isAppointment;
	private boolean isSearch;
	private long mMaxPrice;
	private long mMinPrice;
	private String mFilterId;
	private Category mCategory;
	/**
	 * A value of -1 or 0 means no category: getUrl then sends an empty tagId and setValue skips
	 * loading filter options.
	 */
	private int mCategoryId;
	private int mTagId;
	private String mSearchKey;
	private AMap mAMap;
	private UiSettings mUiSettings;
	private double mDistance;
	private double mLat;
	private double mLon;
	
	/**
	 * Parent category ids that addMarker maps to marker icons; a category whose parent is none of
	 * these gets no marker.
	 */
	private static final int MAP_IMG_GOURMET_ID = 1;
	private static final int MAP_IMG_ENJOY_ID = 2;
	private static final int MAP_IMG_PLAY_ID = 3;
	private static final int MAP_IMG_BEAUTY_ID = 26;
	private static final int MAP_IMG_MOVIE_ID = 17;
	private static final int MAP_IMG_HOTEL_ID = 47;
	private static final int MAP_IMG_TRAVEL_ID = 46;
	
	/**
	 * The order of this list matches the marker titles "0", "1", …, so a marker's title is its
	 * index here.
	 */
	private List<Shop> mShopList;
	private ClientPayType.SupportType mPayType;
	private int mDealSrc;
	
	private ImageView mZoomIn;
	private ImageView mZoomOut;
	
	private ImageView mLocation;
	private ImageView mListBtn;
	private ImageView mRefresh;
	
	private OrderLoadingDialog mProgressDialog;
	private View mBubbleView;
	/**
	 * Set by getBubbleView when a shop bubble is filled, and read when the bubble is tapped.
	 */
	private Shop mBubbleShop;
	
	private MapDealFilterBarView mFilterBar;
	private MapCategoryView mLiftFilter;
	private MapCategoryFilterView mRightLayout;
	private MapFilterContentView mFilterContent;
	
	/**
	 * The extra keys written here are the ones fromValue reads back.
	 */
	public static void invoke(Activity mAcitity, FilterBean filterBean, boolean isSearch) {
		Intent intent = new Intent(mAcitity, MapDealActivity.class);
		intent.putExtra("filter_bean", filterBean);
		intent.putExtra("is_search", isSearch);
		mAcitity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layer_map_deal);
		// fromValue must run before initMap, because setCurrentLocation places the marker at
		// mLat/mLon. initView must run before setListener, which attaches listeners to the views
		// and request that initView creates.
		fromValue();
		initMap();
		initView();
		setListener();
	}
	
	private void fromValue() {
		if (getIntent() == null || getIntent().getExtras() == null) {
			return;
		}
		
		Bundle bundle = getIntent().getExtras();
		mFilterBean = (FilterBean) bundle.getSerializable("filter_bean");
		isSearch = bundle.getBoolean("is_search", false);
		
		if (mFilterBean != null) {
			mCategoryId = mFilterBean.tagId;
			mTagId = mFilterBean.topTagId;
			mSearchKey = mFilterBean.searchKey;
			// Double.valueOf throws on a null or non-numeric string, so the bean's distance,
			// latitude and longitude must hold numbers.
			mDistance = Double.valueOf(mFilterBean.distance);
			mLat = Double.valueOf(mFilterBean.latitude);
			mLon = Double.valueOf(mFilterBean.longitude);
		}
	}

	private void initMap() {
		
		mBubbleView = getLayoutInflater()
				.inflate(R.layout.include_map_bubble, null);
		
		mZoomOut = (ImageView) findViewById(R.id.img_map_zoom_out);
		mZoomIn = (ImageView) findViewById(R.id.img_map_zoom_in);
		mLocation = (ImageView) findViewById(R.id.img_map_location_btn);
		mListBtn = (ImageView) findViewById(R.id.img_map_list_btn);
		mRefresh = (ImageView) findViewById(R.id.img_map_refresh);
		
		// setCurrentLocation adds the location marker and centers the camera on it at zoom 15.
		if (mAMap == null) {
			mAMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.f_map_deal_map)).getMap();
			
			if (mAMap != null) {
				setCurrentLocation("");
			}
		}
		
		mUiSettings = mAMap.getUiSettings();
		// The built-in zoom controls are turned off; mZoomIn and mZoomOut animate the camera in
		// onClick instead.
		mUiSettings.setZoomControlsEnabled(false);
	}

	private void initView() {
		mFilterBar = (MapDealFilterBarView) findViewById(R.id.v_map_deal_bar);
		mLiftFilter = (MapCategoryView) findViewById(R.id.v_map_deal_category);
		mRightLayout = (MapCategoryFilterView) findViewById(R.id.v_map_deal_filter);
		mProgressDialog = new OrderLoadingDialog(this);
		
		mRequest = new MapRequest();
		// 100 shops per page; MapResponse draws every shop of the response it gets.
		mRequest.setPageSize(100);
		mRequest.setPageResponseListener(new MapResponse());
		mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
		mDealSrc = AppConfig.DealSrc.SRC_MAP;
		
		mProgressDialog.setMessage("加载中...");
		initFilterBar();
		setValue();
		// The first load starts here, before setListener registers the listeners.
		loadData(false);
	}
	
	private void initFilterBar() {
		mFilterContent = (MapFilterContentView) findViewById(R.id.v_map_filter_content);
		mFilterBar.setContentViews(mFilterContent, mLiftFilter, mRightLayout);
		// Reads mFilterBean set in fromValue, so this must run after fromValue.
		mFilterBar.setArea(mFilterBean.distance);
	}
	
	private void setValue() {
		mLiftFilter.setCategory(mTagId, mCategoryId, new MapCategoryView.SetTag() {

			@Override
			public void setTag(String categoryName, int iconId) {
				setFilterBarCategoryStatus(categoryName, iconId);
			}
		});
		
		if (mFilterBean != null) {
			mRightLayout.setDefaultValue(mFilterBean);
		}
		
		// Filter options are loaded only when a real category (not -1 or 0) is set.
		if (!(mCategoryId == -1 ||mCategoryId == 0)) {
			refreshFilterOptions(mCategoryId);
		}
	}
	
	private void refreshFilterOptions(int categoryId) {
		mRightLayout.setFilterOptions(categoryId);
	}
	
	/**
	 * 更新mFilterBar上分类的名称，和分类图标
	 * @param categoryName
	 * @param resId
	 */
	public void setFilterBarCategoryStatus(String categoryName,int resId) {
		mFilterBar.setCategoryNameAndPic(categoryName, resId);
	}
	
	private void setListener() {
		mFilterBar.setFilterContentSelectedListener(new MapDealFilterBarView.DealFilterOnClickListener() {
			
			@Override
			public void onDistanceSelectedListener(double d) {
				// A reload happens only when a different distance is picked, and the distance
				// content panel is hidden first.
				if (mDistance != d) {
					mDistance = d;
					mFilterContent.setVisibility(View.GONE);
					mDistance = d;
					loadData(false);
				}
			}
		});
		
		// 显示筛选 View
		mFilterBar.setFilterOnclick(new MapDealFilterBarView.FilterOnclick() {
			
			@Override
			public void onClick() {
				// Toggles the right filter panel on each tap of the filter button.
				if (mRightLayout.getVisibility() == View.GONE) {
					mRightLayout.setVisibility(View.VISIBLE);
				} else {
					mRightLayout.setVisibility(View.GONE);
				}
			}
		});
		
		mFilterBar.setCategoryOnclick(new MapDealFilterBarView.CategoryOnclick() {
			
			@Override
			public void onclick() {
				if (mLiftFilter.getVisibility() == View.GONE) {
					mLiftFilter.setVisibility(View.VISIBLE);
				} else {
					mLiftFilter.setVisibility(View.GONE);
				}
			}
		});
		
		// 加载数据
		mLiftFilter.setLoadCategory(new MapCategoryView.LoadCategory() {
			
			@Override
			public void loadCategory(String topTagName, int tagId, int categoryId, int iconId) {
				setFilterBarCategoryStatus(topTagName, iconId);
				loadCategoryData(topTagName, categoryId, tagId);
				refreshFilterOptions(categoryId);
				mLiftFilter.setVisibility(View.GONE);
			}
		});
		
		mRightLayout.setOnFilterListener(new MapCategoryFilterView.OnFilterListener() {

			@Override
			public void onFilter(boolean isOnlyBuy, boolean isOnlyReserve,
					boolean isOnlyCoupon, String tagAttrIds, long minPrice,
					long maxPrice) {
				// The panel's choices replace the stored filters, and the list is reloaded with
				// them.
				MapDealActivity.this.isAppointment = isOnlyReserve;
				MapDealActivity.this.isOnlyBuy = isOnlyBuy;
				MapDealActivity.this.isOnlyCoupon = isOnlyCoupon;
				mFilterId = tagAttrIds;
				mMinPrice = minPrice;
				mMaxPrice = maxPrice;
				loadData(false);
			}
		});
		
		// 隐藏筛选 View
		mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latlng) {
				// Any tap on the map closes the open panels and the bubble.
				setFilterGone();
			}
		});
		
		mZoomOut.setOnClickListener(this);
		mZoomIn.setOnClickListener(this);
		mLocation.setOnClickListener(this);
		mListBtn.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mAMap.setInfoWindowAdapter(this);
		mAMap.setOnMarkerClickListener(this);
		mBubbleView.findViewById(R.id.rl_map_bubble).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		
		// While a panel is open, any click only closes the panels and does nothing else.
		if(isFilterVisble()) {
			setFilterGone();
			return;
		}
		
		switch (v.getId()) {
		case R.id.rl_map_bubble:
			// Opens the deal list of the shop shown in the bubble, passing a snapshot of the
			// current filters.
			ShopDealListActivity.invoke(this, mBubbleShop, getFilterBean(), mDealSrc);
			break;
		case R.id.img_map_zoom_in:
			if (mAMap != null) {
				Analytics.onEvent(this, "mapzoom", "t=1"); //地图放大埋点
				mAMap.animateCamera(CameraUpdateFactory.zoomIn(), 1000, null);
			}
			break;
		case R.id.img_map_zoom_out:
			if (mAMap != null) {
				Analytics.onEvent(this, "mapzoom", "t=2"); //地图缩小埋点
				mAMap.animateCamera(CameraUpdateFactory.zoomOut(), 1000, null);
			}
			break;
		case R.id.img_map_location_btn:
			// Passing true always recenters on the filter's coordinates at zoom 15, whatever shops
			// are loaded.
			mapLoaded(true);
			break;
		case R.id.img_map_list_btn:
			this.finish();
			break;
		case R.id.img_map_refresh:
			loadData(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a fresh FilterBean from the current fields so the next screen sees the filters as
	 * they are now.
	 */
	private FilterBean getFilterBean(){
		FilterBean bean = new FilterBean();
		
		bean.tagId = mCategoryId;
		bean.topTagId = mTagId;
		bean.excludeTagIds = getExcludeTagId();
		bean.tagAttrIds = mFilterId;
		bean.isOnlyBuy = isOnlyBuy;
		bean.isAppointment = isAppointment;
		bean.isOnlyCoupon = isOnlyCoupon;
		bean.distance = String.valueOf(mDistance);
		bean.latitude = String.valueOf(mLat);
		bean.longitude = String.valueOf(mLon);
		return bean;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map run its default marker handling, which shows the info
		// window supplied by getInfoWindow.
		return false;
	}

	class MapResponse extends PageListResponse<Shop> {

		private BeanWraper<Shop> mWraper;
		
		@Override
		public boolean onStartRequest(int page) {
			// Page 1 (or lower) always loads; a later page loads only if the last response said
			// more pages exist.
			return (page <= 1 || (mWraper != null && mWraper.hasNext));
		}
		
		@Override
		public void onPageResponse(BeanWraper<Shop> wraper, int page) {

			mWraper = wraper;
			mProgressDialog.dismiss();
			// An empty result only shows a toast; markers from the previous result stay on the
			// map.
			if(CommonUtils.isEmpty(wraper.allBeans) ) {
				CommonUtils.showToastMessage(MapDealActivity.this, R.string.list_data_null_big);
			} else {
				mShopList = wraper.allBeans;
				
				// clear() also removes the location marker, so setMarks puts it back before adding
				// shop markers.
				mAMap.clear();
				setMarks(mShopList);
				mapLoaded(false);
				mLiftFilter.refreshCategoryCount(wraper.tempMapData);
			}
		}
		
		@Override
		public void onError(String errorMsg, Throwable throwable, int page) {
			CommonUtils.showToastMessage(MapDealActivity.this, R.string.app_net_error);
			mProgressDialog.dismiss();
			// Shows the refresh button after a failure; the next loadData hides it again.
			mRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	class MapRequest extends PageListRequest<Shop> {

		@Override
		protected BeanWraper<Shop> parseData(String response) {
			return ShopParser.getShopsWraper(response);
		}
	}
	
	protected void loadCategoryData(String categoryName, int categoryId, int tagId) {
		// Nothing reloads when the same category is picked again; a new category also clears the
		// attribute filter ids.
		if (mCategoryId != categoryId) {
			mCategoryId = categoryId;
			mFilterId = "";
			mTagId = tagId;
			loadData(false);
		}
	}
	
	/**
	 * Cancels a request still in flight so that its response cannot replace the result of the new
	 * one.
	 */
	private void loadData(boolean immediately) {
		mRefresh.setVisibility(View.GONE);
		if (mRequest.isLoading()) {
			mRequest.cancelRequest();
			LogUtil.d("--------cancelRequest");
		}

		if (immediately) {
			mRequest.setImmediateLoad(true);
		}
		
		// The cache time is set again on every load, with a value of 180 * 1000.
		mRequest.setCacheTime(180 * 1000);
		mProgressDialog.show();
		
		mRequest.setBaseUrl(getUrl());
		mRequest.reload();
	}
	
	private String getUrl(){
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("areaId", "");
		// Zero or unset values are sent as empty strings, for example mMinPrice 0 gives minPrice
		// "" while 500 gives "500".
		params.put("tagId",  (mCategoryId == -1 ||mCategoryId == 0)?"":mCategoryId + "");
		params.put("excludeTagIds", getExcludeTagId());
		params.put("sort", "distance");
		
		params.put("coupons", isOnlyCoupon ? "true" : "");
		params.put("appointment", isAppointment ? "false" : "");
		params.put("purchase", isOnlyBuy ? "true" : "");
		params.put("tagAttrIds", mFilterId);
		
		params.put("minPrice", mMinPrice == 0 ? "" : mMinPrice + "");
		params.put("maxPrice", mMaxPrice == 0 ? "" : mMaxPrice + "");
		params.put("metadata", "true");
		params.put("tagdata", "true");
		params.put("imgType", "all");
		params.put("imgModel", "webp");
		params.put("supportType", mPayType.toString());
		
		params.put("distance", mDistance != 0 ? String.valueOf("" + mDistance) : "");
		params.put("latitude", String.valueOf(mLat));
		params.put("longitude", String.valueOf(mLon));
		params.put("autoDistance", "false");
		
		String req;
		// A search adds the query as q and uses the search URL; otherwise the nearby URL is used
		// with the same parameters.
		if (isSearch) {
			params.put("q", mSearchKey);
			req = NetworkConfig.getUrl(NetworkConfig.getNetConfig().SEARCH_SHOP_LIST_URL, params);
		} else {
			req = NetworkConfig.getUrl(NetworkConfig.getNetConfig().NEARBY_SHOP_LIST_URL, params);
		}
		return req;
	}
	
	/**
	 * Returns "17" only when mCategoryId is 3; for any other category it returns "".
	 */
	private String getExcludeTagId() {
		int excludeTagId = -1;
		// 代表电影
		if (mCategoryId == 3) {
			excludeTagId = 17;
		}
		return excludeTagId == -1 ?"" : excludeTagId+"";
	}

	@Override
	public View getInfoWindow(Marker marker) {
		getBubbleView(marker);
		
		return mBubbleView;
	}

	@Override
	public View getInfoContents(Marker marker) {
		getBubbleView(marker);
		
		return mBubbleView;
	}
	
	private void getBubbleView(Marker marker) {
		Shop shop = null;
		// The location marker has the title "定位的位置" and maps to no shop. Every other title is
		// parsed as an index into mShopList, so titles and list order must stay in step.
		if (marker != null && !marker.getTitle().equals("定位的位置")) {
			shop = mShopList.get(Integer.valueOf(marker.getTitle()));
		}
		
		if (shop != null) {
			mBubbleShop = shop;
			mBubbleView.setVisibility(View.VISIBLE);
			((TextView)mBubbleView.findViewById(R.id.tv_map_bubble_title)).setText(shop.getName());
			((TextView)mBubbleView.findViewById(R.id.tv_map_bubble_price)).setText("￥"+CommonUtils.divided100(shop.getMinPrice()) + " ~ " +CommonUtils.divided100(shop.getMaxPrice()));
			// The span colors only the count prefix: for a count of "12", the text is "12个团购" and
			// characters 0 to 2 turn red.
			SpannableString ss = new SpannableString(shop.getDealsCount() + "个团购");
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e51638")), 0, shop.getDealsCount().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView)mBubbleView.findViewById(R.id.tv_map_bubble_shop_num)).setText(ss);
		} else {
			// With no shop (the location marker or a null marker), the bubble view is hidden.
			mBubbleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 坐标范围
	 * 
	 * @param isNew
	 */
	public void mapLoaded(boolean isNew) {
		try {
			// With fewer than two shops, the bounds would cover a single point at most, so the
			// camera centers on the user at zoom 15. Otherwise it fits every shop with 13 px of
			// padding.
			if (isNew || CommonUtils.isEmpty(mShopList) || mShopList.size() < 2) {
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLon),15));
			} else {
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

				for (Shop shop : mShopList) {
					LatLng latlng = new LatLng(shop.getLatitude(), shop.getLongitude());
					boundsBuilder.include(latlng);
				}

				LatLngBounds bounds = boundsBuilder.build();
				LogUtil.d("<--------------------------- LatLng is ---------------------------->"
								+ bounds.toString());
				mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 13));
			}
		} catch(Exception exception) {
			// If building or applying the bounds throws, the camera falls back to centering on the
			// user.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLon),15));
		}
	}

	/**
	 * Removes unusable shops from the list passed in while adding markers, so mShopList ends up
	 * holding only shops that got a title index.
	 */
	private void setMarks(List<Shop> shopList) {
		setCurrentLocation("");
		int titleIdx = 0;
		
		Iterator<Shop> iterator = shopList.iterator();
		Shop shop;

		while (iterator.hasNext()) {
			shop = iterator.next();
			// Shops for which isInValid returns false are removed: zero latitude or longitude, or
			// tag id 4.
			if (shop == null || !isInValid(shop)) {
				iterator.remove();
				continue;
			}

			LatLng latLng = new LatLng(shop.getLatitude(), shop.getLongitude());

			// titleIdx grows only for kept shops, so kept shop k gets title "k" and sits at index
			// k of the pruned list.
			MarkerOptions markerOption = new MarkerOptions().position(latLng)
					.title("" + titleIdx++)
					.snippet(shop.getName());
			// addMarker may add no marker for an unmapped category, but the shop stays in the
			// list, so indexes still line up.
			addMarker(markerOption, shop.getTagId());
		}
		mShopList = shopList;
	}

	private boolean isInValid(Shop shop) {
		return shop.getLatitude() != 0 && shop.getLongitude() != 0 && shop.getTagId() != 4;
	}

	private void setCurrentLocation(String str) {
		// The map is cleared only for a non-empty string; every caller here passes "", so earlier
		// markers are kept.
		if (!StringUtil.isEmpty(str)) {
			mAMap.clear();
		}

		MarkerOptions markerOption = new MarkerOptions()
				.position(new LatLng(mLat, mLon))
				.title("定位的位置")
				.snippet("");

		BitmapDescriptor mIcon = BitmapDescriptorFactory.fromResource(R.drawable.app_map_my);
		markerOption.icon(mIcon);
		mAMap.addMarker(markerOption);
		// Each call also moves the camera back onto the user position at zoom 15.
		mapLoaded(true);
	}

	public void addMarker(MarkerOptions markerOption, int idx) {
		if (markerOption == null) {
			return;
		}

		LogUtil.d("<-------------------idx------------------------------------>" + idx);
		// The idx parameter is the shop's tag id, which is looked up in the category table.
		Category category = CategoryTable.getInstance().getCategoryById(idx);
		BitmapDescriptor mIcon = null;
		
		if (category != null) {
			int parentId = 0;
			// A top-level category (parent id 0) uses its own id; a subcategory uses its parent's
			// id to pick the icon.
			if (category.getParentId() == 0) {
				parentId = category.getId();
			} else {
				parentId = category.getParentId();
			}
			
			int imgId = 0;
			switch (parentId) {
			case MAP_IMG_GOURMET_ID:
				imgId = R.drawable.app_map_gourmet;
				break;
			case MAP_IMG_ENJOY_ID:
				imgId = R.drawable.app_map_enjoy;
				break;
			case MAP_IMG_PLAY_ID:
				imgId = R.drawable.app_map_play;
				break;
			case MAP_IMG_MOVIE_ID:
				imgId = R.drawable.app_map_movie;
				break;
			case MAP_IMG_BEAUTY_ID:
				imgId = R.drawable.app_map_beauty;
				break;
			case MAP_IMG_HOTEL_ID:
				imgId = R.drawable.app_map_hotel;
				break;
			case MAP_IMG_TRAVEL_ID:
				imgId = R.drawable.app_map_travel;
				break;
			default:
				// An unmapped parent id returns without adding a marker; a null category also adds
				// none.
				return;
			}
			
			mIcon = BitmapDescriptorFactory.fromResource(imgId);
			markerOption.icon(mIcon);
			mAMap.addMarker(markerOption);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVal = false;
		
		// Back first closes any open panel and consumes the key; only when no panel is open does
		// it go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFilterVisble()) {
				setFilterGone();
				returnVal = true;
			} else {
				returnVal = super.onKeyDown(keyCode, event);
			}
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}
		return returnVal;
	}
	
	private void setFilterGone() {
		mFilterContent.setVisibility(View.GONE);
		mLiftFilter.setVisibility(View.GONE);
		mRightLayout.setVisibility(View.GONE);
		// The bubble view is also hidden here, but isFilterVisble does not check it.
		mBubbleView.setVisibility(View.GONE);
	}
	
	private boolean isFilterVisble() {
		return mFilterContent.getVisibility() == View.VISIBLE || 
				mLiftFilter.getVisibility() == View.VISIBLE ||
				mRightLayout.getVisibility() == View.VISIBLE;
	}
}
