/*
 * Shows nearby group-buying shops as pins on a map and pages through them ten at a time with the
 * address view's previous and next buttons. The launching intent supplies a shop list, position
 * and filters; without a position the device is located and geocoded first, then data is
 * requested. Each request builds a URL from the current position, category, range, sort and
 * mPageNum, and DataConsumer parses the reply, redraws the pins, updates the page label and caches
 * that page's shops. Dragging the map far enough moves the search center and restarts at page one,
 * and leaving hands all cached shops, position and page back to the caller.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.location.MGeocoder;
import com.fenlezo.android.framework.location.MGeocoder.OnResultListener;
import com.fenlezo.android.framework.location.MLocationListener;
import com.fenlezo.android.framework.location.MLocationService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseMapActivity;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.tables.CityTable;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.NearbyMapAddressView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NearbyMapDealActivity extends BaseMapActivity implements OnClickListener {

	private Context mContext;

	private DataRequest mDataRequest;

	private DataConsumer mDataConsumer;

	private ProgressDialog mDialog;

	// controls
	private BaseCustomTitleView mTitleView;

	private NearbyMapAddressView mAddressView;

	private LinearLayout mTipLayout;

	private TextView mShopName;

	private TextView mShopContent;

	// map Service
	private MapView mMapView;

	private MapController mMapController;

	/**
	 * Overlay holding the current-location pin at index 0 followed by one pin per shop, in the
	 * order of mShops.
	 */
	private ItemOverT mOverlayItems;

	private CategoryTable mCategoryTable;

	/**
	 * Shops per page number, filled by initData and saveCache and cleared when the map center
	 * moves; back() merges every value into the result list.
	 */
	private Map<Integer, List<Shop>> mShopsCache;

	// DATA
	private ArrayList<Shop> mShops;

	private boolean debug = false;

	/**
	 * True while a shop tip is open; onTap toggles it, and a finger lift on the map or the back
	 * key clears it.
	 */
	private boolean isTap = false;

	/**
	 * A value of -1 leaves categoryId out of the request URL; when an intent is present its value,
	 * defaulting to 0, replaces this.
	 */
	private int mCategoryId = -1;

	/**
	 * Page being requested; paging clicks change it before the request is sent.
	 */
	private int mPageNum = 1;

	/**
	 * Page whose shops are currently drawn; set only when a response is accepted and used by the
	 * dialog's cancel handler to roll mPageNum back.
	 */
	private int mShownPageNum = 1;

	/**
	 * Set when the progress dialog is cancelled and cleared just before each new request, so only
	 * a response arriving after a cancel is dropped.
	 */
	private boolean mCancelled = false;

	private String mSortType;

	/**
	 * A value of 0 in either coordinate is treated as having no position.
	 */
	private Double mLatitude;

	private Double mLongitude;

	/**
	 * Times DISTANCE_FACTOR this gives the drag distance that triggers a reload at a new center.
	 */
	private double mDistance = 1;

	/**
	 * Sent as the distance query parameter.
	 */
	private Double mDistanceRange = 2d;

	private City mCity;

	private static final float DISTANCE_FACTOR = 0.6f;

	private void debug(String msg) {
		if (debug) {
			System.out.println("{Nearby Map} --->" + msg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initComponent must run before getDataFromIntent, which writes into mAddressView, and
		// setListener needs mDialog; initValue runs last because it depends on the intent values.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layer_nearby_map_layout);
		mContext = this;
		initComponent();
		getDataFromIntent();
		setTitle();
		setListener();
		initValue();
	}

	private void initComponent() {
		mTipLayout = (LinearLayout) findViewById(R.id.nearby_deal_map_tip_id);
		mShopName = (TextView) findViewById(R.id.nearby_deal_map_shop_name_id);
		mShopContent = (TextView) findViewById(R.id.nearby_deal_map_shop_describe_id);
		mTitleView = (BaseCustomTitleView) findViewById(R.id.nearby_map_model_title_id);
		mAddressView = (NearbyMapAddressView) findViewById(R.id.v_nearby_map_address);
		mMapView = (MapView) findViewById(R.id.map_view);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(10);
		// The green pin is only the default marker; addOverlay gives every item its own category
		// icon.
		mOverlayItems = new ItemOverT(getResources().getDrawable(R.drawable.app_pin_green));
		mMapView.getOverlays().add(mOverlayItems);
		mCategoryTable = CategoryTable.getInstance();
		mShopsCache = new HashMap<Integer, List<Shop>>();
		// One request object is reused for every page; the consumer and URL are set again on each
		// submit.
		mDataRequest = DataRequest.create("http.get");
		mDataConsumer = new DataConsumer();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.app_nearby_data_loading));
		mDialog.setIndeterminate(true);
	}

	/**
	 * Gets the data from intent.
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// These keys are shared with the caller; back() writes shop_list, latitude, longitude
			// and address under the same names.
			mShops = (ArrayList<Shop>) intent.getSerializableExtra("shop_list");
			mCity = (City) intent.getSerializableExtra("city");
			mCategoryId = intent.getIntExtra("CATEGORY_ID_KEY", 0);
			mDistanceRange = intent.getDoubleExtra("distance_range", 2);
			mSortType = intent.getStringExtra("sort_type");
			mLatitude = intent.getDoubleExtra("latitude", 0);
			mLongitude = intent.getDoubleExtra("longitude", 0);
			mAddressView.setAddress(intent.getStringExtra("address"));
		}
	}

	private void initValue() {
		// With a known position the intent's shops are the first page: previous is disabled, and
		// next is disabled when the list already holds totalCount shops or totalCount is at most
		// 10. ShopParser.totalCount is the static total from the most recent parse.
		if (mLatitude != 0 && mLongitude != 0) {
			mMapController.setCenter(new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6)));
			mAddressView.setPageNum("第1家-" + mShops.size() + "家");
			mAddressView.setPreViewClickable(false);
			if (mShops.size() == ShopParser.totalCount || ShopParser.totalCount <= 10) {
				mAddressView.setNextViewClickable(false);
			}
			parserAddress();
			initData();
		} else {
			mAddressView.setAddress("正在定位...");
			// Without a position, the fix goes to LocationListener, then parserAddress(Location),
			// which stores the coordinates and loads page data.
			MLocationService.create(this).setMLocationListener(new LocationListener()).submit();
		}
	}

	/**
	 * Sets the title.
	 */
	private void setTitle() {
		mTitleView.setTitle("附近精品团购", false);
		mTitleView.setActionUpListener(new OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Sets the listener.
	 */
	private void setListener() {
		mAddressView.setListeners(this);
		mDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The paging click has already changed mPageNum before the request, so
				// cancelling steps it back to the page still shown and drops the late response.
				mCancelled = true;
				if (mPageNum != mShownPageNum) {
					mPageNum = mShownPageNum;
					mAddressView.setPreViewClickable(mPageNum > 1);
					setPageNum();
				}
				Toast.makeText(mContext, "操作已经取消", 2000).show();
			}
		});
	}

	private void initData() {
		mOverlayItems.clearItems();
		// A non-empty intent list is drawn and cached as the current page without any network
		// call; an empty list triggers a request.
		if (mShops.size() > 0) {
			setMarks(mShops);
			mShopsCache.put(mPageNum, mShops);
		} else {
			loadData();
		}
	}

	private void loadData() {
		// Skipped entirely while the activity is finishing, so no dialog is shown on a closing
		// window.
		if (mDialog != null && !isFinishing()) {
			if (NetStatusUtils.isNetAvailable()) {
				mDialog.show();
				mCancelled = false;
				mDataRequest.setParams(getUrl()).setConsumer(mDataConsumer).submit();
			} else {
				mDialog.dismiss();
				Toast.makeText(mContext, R.string.app_net_crabs, 2000).show();
			}
		}
	}

	private String getUrl() {
		// Appends parameters in fixed order; for example category 5 on page 2 adds
		// "&categoryId=5", the coordinates, "&distance=2.0", the sort, "&page=2", "&pageset=10"
		// and "&shopsCount=0".
		String url = NetworkConfig.getNetConfig().NEARBY_DEAL_LIST_URL;
		url = url + (mCategoryId == -1 ? "" : ("&categoryId=" + mCategoryId));
		url = url + ("&latitude=" + mLatitude);
		url = url + ("&longitude=" + mLongitude);
		url = url + ("&distance=" + mDistanceRange);
		url = url + ("&sort=" + mSortType);
		url = url + ("&page=" + mPageNum);
		// Page size 10 matches the ten-per-page arithmetic in setPageNum and onTap's labels.
		url = url + ("&pageset=" + 10);
		url = url + "&shopsCount=0";
		debug(url);
		return url;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.img_pre_page:
			if (mPageNum == 1) {
				mAddressView.setPreViewClickable(false);
			} else {
				mPageNum--;
				if (mPageNum == 1) {
					mAddressView.setPreViewClickable(false);
				}
				mAddressView.setNextViewClickable(true);
			}
			loadData();
			break;
		case R.id.img_next_page:
			mPageNum++;
			if (mPageNum > 1) {
				mAddressView.setPreViewClickable(true);
			}
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTap) {
				isTap = false;
				mTipLayout.setVisibility(View.GONE);
			} else {
				back();
			}
			return true;
		}
		// Back first closes an open tip and only leaves the screen when none is shown; other keys
		// go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handler back.
	 */
	private void back() {
		Intent intent = new Intent();
		// getCache merges the cached pages in the HashMap's iteration order, which need not be
		// page order.
		intent.putExtra("shop_list", getCache());
		intent.putExtra("latitude", mLatitude);
		intent.putExtra("longitude", mLongitude);
		intent.putExtra("page_num", mPageNum);
		intent.putExtra("address", mAddressView.getAddress());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Parser address.
	 */
	private void parserAddress() {
		// Looks up the address of the current position asynchronously; a non-empty result is
		// filtered into the label, an empty one shows "lat,lng", and a null result leaves the
		// label unchanged. Unlike the overload below, it does not request data.
		if (mLatitude != 0 && mLongitude != 0) {
			Location location = new Location("");
			location.setLatitude(mLatitude);
			location.setLongitude(mLongitude);
			MGeocoder.createInstance(mContext).geocode(location, new OnResultListener() {
				@Override
				public void onResult(MAddress address) {
					if (address != null) {
						if (!StringUtil.isEmpty(address.formattedAddress)) {
							mAddressView.setAddress(CommonUtils.filterAddress(address.formattedAddress));
						} else {
							mAddressView.setAddress(String.valueOf(mLatitude) + "," + String.valueOf(mLongitude));
						}
					}
				}
			});
		} else {
			mAddressView.setAddress("获取地址失败");
		}
	}

	/**
	 * Parser address.
	 * 
	 * @param location
	 */
	private void parserAddress(final Location location) {
		// Called after a location fix: sets the label with a coordinate fallback, picks mCity from
		// the geocoded locality when an address came back, then stores the coordinates and loads,
		// so the first request waits for the geocoder.
		MGeocoder.createInstance(mContext).geocode(location, new OnResultListener() {
			@Override
			public void onResult(MAddress address) {
				if (address != null && !StringUtil.isEmpty(address.formattedAddress)) {
					mAddressView.setAddress(CommonUtils.filterAddress(address.formattedAddress));
				} else {
					mAddressView.setAddress(location.getLatitude() + "," + location.getLongitude());
				}
				if (address != null) {
					mCity = CityTable.getInstance().getCityByName(address.locality);
				}
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				loadData();
			}
		});
	}

	/**
	 * Save cache.
	 */
	private void saveCache() {
		// Keeps the first list stored for a page; the cache is cleared when the search center
		// moves, so new pages are stored again.
		if (!mShopsCache.containsKey(mPageNum)) {
			mShopsCache.put(mPageNum, mShops);
		}
	}

	/**
	 * Gets the cache.
	 * 
	 * @return the cache
	 */
	private ArrayList<Shop> getCache() {
		// Returns a new list, empty when nothing has been cached.
		ArrayList<Shop> shopList = new ArrayList<Shop>();
		if (mShopsCache != null) {
			Collection<List<Shop>> list = mShopsCache.values();
			for (List<Shop> shops : list) {
				shopList.addAll(shops);
			}
		}
		return shopList;
	}

	/**
	 * Sets the page index.
	 */
	private void setPageNum() {
		// Example: total 25 on page 2 gives 25-20=5>0, so next stays enabled and the label reads
		// 11-20; on page 3, 25-30 is not above 0, so next is disabled and the label reads 21-25.
		// Page 1 shows 1-10.
		if (ShopParser.totalCount <= 10) {
			mAddressView.setPageNum("共" + ShopParser.totalCount + "家");
			mAddressView.setPreViewClickable(false);
			mAddressView.setNextViewClickable(false);
		} else {
			if (ShopParser.totalCount - mPageNum * 10 > 0) {
				mAddressView.setNextViewClickable(true);
				mAddressView.setPageNum("第"
						+ (mPageNum == 1 ? mPageNum : ((mPageNum - 1) * 10 + 1)) + "-" + mPageNum * 10 + "家");
			} else {
				mAddressView.setNextViewClickable(false);
				mAddressView.setPageNum("第" + ((mPageNum - 1) * 10 + 1) + "-" + ShopParser.totalCount + "家");
			}
		}
	}

	/**
	 * itemList backs createItem and size; populate must follow every change so the overlay
	 * re-reads its items.
	 */
	class ItemOverT extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> itemList = new ArrayList<OverlayItem>();

		private boolean isMoved = false;

		public ItemOverT(Drawable marker) {
			super(boundCenterBottom(marker));
			populate();
		}

		/**
		 * Unknown categories get the green pin; a top-level category (parentId 0) uses the
		 * app_cat_ drawable for its own id, and a child uses the one for its parent's id.
		 */
		public void addOverlay(OverlayItem overlay, int categoryId) {
			if (overlay != null) {
				Category category = mCategoryTable.getCategoryById(categoryId);
				int iconIdx;
				if (category == null) {
					iconIdx = R.drawable.app_pin_green;
				} else {
					int parentId = category.parentId;
					if (parentId == 0) {
						iconIdx = getResources().getIdentifier("drawable/app_cat_" + categoryId, null, getPackageName());
					} else {
						iconIdx = getResources().getIdentifier("drawable/app_cat_" + parentId, null, getPackageName());
					}
				}
				Drawable mIcon = getResources().getDrawable(iconIdx);
				overlay.setMarker(mIcon);
				// Sets the icon's bounds so its bottom center sits on the item's point.
				boundCenterBottom(mIcon);
				itemList.add(overlay);
				populate();
			}
		}

		public void clearItems() {
			itemList.clear();
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return itemList.get(i);
		}

		@Override
		public int size() {
			return itemList.size();
		}

		@Override
		protected boolean onTap(int i) {
			setFocus(itemList.get(i));
			if (!isTap) {
				isTap = true;
				if (i > 0) {
					mTipLayout.setVisibility(View.VISIBLE);
					setTipValue(itemList.get(i), mShops.get(i - 1));
				} else {
					CommonUtils.showToastMessage(NearbyMapDealActivity.this, getString(R.string.app_current_location));
				}
			} else {
				isTap = false;
				mTipLayout.setVisibility(View.INVISIBLE);
			}
			mMapController.animateTo(itemList.get(i).getPoint());
			return true;
		}

		/**
		 * Sets the tip value.
		 * 
		 * @param item
		 *            the tapped overlay item
		 * @param shop
		 *            the shop shown in the tip
		 */
		private void setTipValue(OverlayItem item, final Shop shop) {
			// Clicking the tip opens the detail screen for the shop's first deal, with the city
			// from mCity or Settings when mCity is null, and finishes this screen.
			mShopName.setText(item.getTitle());
			mShopContent.setText(item.getSnippet());
			mTipLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = mCity == null ? Settings.getCityId() + "" : mCity.id;
					Intent intent = new Intent(NearbyMapDealActivity.this, DealDetailActivity.class);
					intent.putExtra("dealId", shop.getGroupDeals().get(0).getId() + "");
					intent.putExtra("dealsCount", shop.getDealsCount());
					intent.putExtra("shop", shop);
					intent.putExtra("city_id", s);
					startActivity(intent);
					finish();
				}
			});
		}

		public boolean onTouchEvent(MotionEvent event, MapView mapview) {
			// Returns false so the map still handles every gesture. On lift the tip closes; if a
			// move happened and the truncated distance from the search center reaches 0.6 times
			// mDistance, paging, cache and center reset and data reloads. Example: with mDistance
			// 1, a distance of 0.9 truncates to 0 and nothing reloads, while 1.3 truncates to 1
			// and reloads. isMoved stays true until such a reload.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				isMoved = true;
				break;
			case MotionEvent.ACTION_UP:
				isTap = false;
				mTipLayout.setVisibility(View.GONE);
				try {
					GeoPoint p = mapview.getMapCenter();
					if (p != null) {
						double lat = p.getLatitudeE6() / 1E6;
						double lng = p.getLongitudeE6() / 1E6;
						double distance = CommonUtils.calcDistance(mLatitude, mLongitude, lat, lng);
						if (isMoved && (int) distance >= (mDistance * DISTANCE_FACTOR)) {
							mPageNum = 1;
							mShownPageNum = 1;
							mShopsCache.clear();
							isMoved = false;
							mLatitude = lat;
							mLongitude = lng;
							loadData();
							parserAddress();
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				break;
			}
			return false;
		}

	}

	class DataConsumer implements IConsumer<String> {
		@Override
		public void onDataResponse(String result) {
			// After a cancel the late response is dropped, leaving the map, page label and cache
			// untouched.
			if (mCancelled) {
				return;
			}
			if (mDialog != null && !isFinishing()) {
				mDialog.dismiss();
			}
			mShownPageNum = mPageNum;
			mOverlayItems.clearItems();
			// setMarks then removes filtered shops from this list, so saveCache stores only the
			// pinned shops.
			mShops = ShopParser.parserShop(result);
			debug("total count = " + ShopParser.totalCount + "shop size = " + mShops.size());
			setMarks(mShops);
			setPageNum();
			saveCache();
		}

		@Override
		public void onDataError(String message, Throwable throwable) {
			if (mDialog != null && !isFinishing()) {
				mDialog.dismiss();
			}
			Toast.makeText(mContext, R.string.app_nearby_data_load_fail, 2000).show();
		}
	}

	class LocationListener implements MLocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// A null fix shows the failure text; no data is requested.
			if (location != null) {
				parserAddress(location);
			} else {
				mAddressView.setAddress(getString(R.string.app_get_address_fail));
				CommonUtils.showToastMessage(mContext, "定位失败");
				mAddressView.setAddress("定位失败");
			}
		}
	}

	/**
	 * Sets the marks.
	 * 
	 * @param shops
	 *            the shops to mark on the map
	 */
	private void setMarks(ArrayList<Shop> shops) {
		// Adds the location pin first, then removes any shop without deals or with an excluded
		// first deal, so list order matches pin order after index 0.
		setCurrentLocation();
		for (Iterator<Shop> iterator = shops.iterator(); iterator.hasNext();) {
			Shop shop = iterator.next();
			if (shop.getGroupDeals().size() > 0) {
				GeoPoint point = new GeoPoint((int) (shop.getLatitude() * 1E6), (int) (shop.getLongitude() * 1E6));
				Deal deal = shop.getGroupDeals().get(0);
				if (isInValid(deal)) {
					iterator.remove();
				} else {
					OverlayItem overItem = new OverlayItem(point, shop.getName(), deal.getDescribe());
					mOverlayItems.addOverlay(overItem, deal.getCategoryId());
				}
			} else {
				iterator.remove();
			}
		}
	}

	/**
	 * 过滤非法团单
	 * @param deal
	 * @return
	 */
	private boolean isInValid(Deal deal) {
		// Excludes deals in category 4 or in any category whose parent is 4.
		Category category = mCategoryTable.getCategoryById(deal.getCategoryId());
		return deal.getCategoryId() == 4 || (category != null && category.getParentId() == 4);
	}

	private void setCurrentLocation() {
		// Recenters on the search position; category 0 selects the pin's icon through the same
		// lookup as shop pins.
		GeoPoint p = new GeoPoint((int) (mLatitude * 1E6), (int) (mLongitude * 1E6));
		mMapController.animateTo(p);
		mOverlayItems.addOverlay(new OverlayItem(p, "", ""), 0);
	}
}
