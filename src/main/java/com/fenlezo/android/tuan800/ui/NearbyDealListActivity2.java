/*
 * Shows a paged list of shops with group deals near the device, filtered by category, distance,
 * sort order, search text and two popup flags. onCreate reads an optional Category, wires views
 * and listeners, then locate() asks MLocationService for a fix. LocationListener stores the
 * coordinates through getData, which rebuilds the query URL with getUrl and reloads
 * LoadDataRequest, while calculateDistance reuses the saved spot's address or geocodes a new one.
 * NearbyDealPageResponse drops shops without deals, fills the adapter and sets footer and status
 * views; filter changes reset the page to 1 and call refreshData.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.data.HttpExpiresCache;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.location.MGeocoder;
import com.fenlezo.android.framework.location.MLocationListener;
import com.fenlezo.android.framework.location.MLocationService;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseMapActivity;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beans.Spot;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.tables.CityTable;
import com.fenlezo.android.tuan800.tables.SpotTable;
import com.fenlezo.android.tuan800.ui.adapters.NearbyDealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.FilterPopupWindow;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.extendsview.NearbyActivityTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.NearbyAddressView;
import com.fenlezo.android.tuan800.ui.extendsview.NearbySettingView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NearbyDealListActivity2 extends BaseMapActivity implements View.OnClickListener {
    private NearbyActivityTitleView mTitleView;
    private DealFilterBarView mBarView;//下面的区域，距离，类别，智能排序的条
    private DealFilterContentView mContentView;//下面的区域，距离，类别，智能排序点击后出现下拉框。
    private ListView mListView;
    private NearbyAddressView mAddressView;
    private NearbyDealListAdapter mAdapter;
    private ListMoreView mFooterView;
    private RefreshDataView mRefreshView;
    private Context mContext;
    private LoadDataRequest mDataRequest;
    private NearbySettingView mSettingView;
    private RelativeLayout mMoreCoverView;
    /**
     * Shared with mDataRequest in init, where its expiry is set to 3 * 60 * 1000 = 180000 ms, so
     * cached responses count as fresh for three minutes.
     */
    private HttpExpiresCache mCacheDecision;
    private City mCity;
    /**
     * Fixed to AUTO_DAIGOU in init; its toString() value is sent as the support_type parameter.
     */
    private ClientPayType.SupportType mPayType;

    private Category mCategory;
    /**
     * True while the setting panel and its cover are shown; showSettingView toggles it and an
     * ACTION_UP on the cover clears it.
     */
    private boolean isSettingShow = false;
    /**
     * Set by resSetParams on every filter change and cleared by the footer's load-more click; when
     * true, a page response scrolls the list back to the top.
     */
    private boolean isFilterSel = false;
    private boolean debug = false;

    /**
     * -1 leaves categoryId out of the URL; otherwise it comes from the intent category or the
     * filter bar.
     */
    private int mCategoryId = -1;
    /**
     * -1 leaves excludeTagIds out of the URL; only a parent-only category selection sets another
     * value.
     */
    private int mExcludeTagIds = -1;
    private boolean isAppointment = false;
    private boolean isOnlyBuy = false;
    /**
     * Default radius sent as the distance parameter and handed to the map screen.
     */
    private double mDistance = 2.0;
    private String mSortType = "hot_rank";

    private Button mFilterBtn;//筛选按钮
    private FilterPopupWindow mPopupWindow;
    /**
     * Starts empty and is always sent, URI-encoded, as queryStr; an empty key sends an empty
     * value.
     */
    private String mQueryKey = "";
    /**
     * Latitude and longitude in degrees; 0 stands for no fix, and refreshData treats any value at
     * or below 0 as needing a new location.
     */
    private double mLatitude;
    private double mLongitude;

    /**
     * Replaced by filterInvalidData with each response list and by the map screen's result, and
     * passed to the map screen by go2MapModel.
     */
    public ArrayList<Shop> mShopList = new ArrayList<Shop>();
    /**
     * Copied from each page response; onStartRequest uses it to refuse requests beyond the first
     * page.
     */
    private boolean isLastPage = false; // 是否最后一页

    /**
     * Preference key holding the id of the geocoded city, or an empty string when the city is
     * unknown; read back when the fix is close to the saved spot.
     */
    private static final String CURRENT_CITY_ID = "cur_city_id";

    /**
     * Prints only when the debug flag is true, and the flag starts false.
     */
    private void debug(String content) {
        if (debug)
            System.out.println("Nearby deal ----> " + content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: mCategory must be read before setCategoryViews, init creates the views
        // and mDataRequest that setListeners attaches to, and locate runs last so a location
        // callback finds every listener and request in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_nearby_deal);
        getDataFromIntent();
        init();
        setTitle();
        setListeners();
        setCategoryViews();
        locate();
    }

    private void getDataFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            // The extra may be absent, leaving mCategory null and the filter bar unselected.
            mCategory = (Category) i.getSerializableExtra("category");
        }
    }

    private void init() {
        // Must be assigned first because the popup and adapter below are built with mContext.
        mContext = this;

        mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
        mTitleView = (NearbyActivityTitleView) findViewById(R.id.v_nearby_deal_title);
        mBarView = (DealFilterBarView) findViewById(R.id.v_deal_filter_bar);
        mContentView = (DealFilterContentView) findViewById(R.id.v_deal_filter_content);
        mAddressView = (NearbyAddressView) findViewById(R.id.v_nearby_address);
        mSettingView = (NearbySettingView) findViewById(R.id.v_nearby_setting);
        mMoreCoverView = (RelativeLayout) findViewById(R.id.rlayout_setting_cover_view);
        mRefreshView = (RefreshDataView) findViewById(R.id.v_refresh_data_view);
        mFilterBtn = (Button) findViewById(R.id.btn_filter);
        mPopupWindow = new FilterPopupWindow(this.mContext);
        mListView = (ListView) findViewById(R.id.lv_nearby_list);
        mAdapter = new NearbyDealListAdapter(mContext);
        mFooterView = new ListMoreView(this);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);
        // Gives the bar its dropdown so bar buttons can open and close it.
        mBarView.setContentViews(mContentView);
        mCacheDecision = new HttpExpiresCache();
        mCacheDecision.setExpire(3 * 60 * 1000);
        mDataRequest = new LoadDataRequest();
        mDataRequest.setCacheDecision(mCacheDecision);
    }

    private void setTitle() {
        mTitleView.setTitle("附近团购");
    }

    private void setListeners() {
        mTitleView.setActionUpListener(this);
        mTitleView.setNavigation1ClickListener(this);
        mTitleView.setNavigation2ClickListener(this);
        mTitleView.setSearchListener(this);
        mAddressView.setMoreViewClickListener(this);
        mSettingView.setBtnOnClickListener(this);
        mListView.setOnItemClickListener(new NearbyListOnItemClickListener());
        mDataRequest.setPageResponseListener(new NearbyDealPageResponse());
        mBarView.setFilterContentSelectedListener(new DealFilterOnSelectedListener());
        // Returns true for every event so touches never reach the list under the cover; the panel
        // closes only on ACTION_UP.
        mMoreCoverView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isSettingShow = false;
                    mMoreCoverView.setVisibility(View.GONE);
                    mSettingView.hide();
                }
                return true;
            }
        });
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the last page the footer just shows its last-page state; otherwise
                // isFilterSel is cleared so appending a page doesn't jump the list to the top.
                if (isLastPage) {
                    mFooterView.setLoadLastPage();
                } else {
                    isFilterSel = false;
                    mFooterView.setLoading();
                    mDataRequest.nextPage();
                }
            }
        });
        // Both the no-network and no-data states retry through refreshData, which relocates first
        // when there is no fix.
        mRefreshView.setRefreshDataListener(new RefreshDataView.ViewOnClickListener() {

            @Override
            public void noNetCallBack(View v) {
                refreshData();
            }

            @Override
            public void noDataCallBack(View v) {
                refreshData();
            }
        });
        mFilterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An open dropdown is collapsed before the popup is shown under the title.
                if (mBarView.getContentViewVisible()) {
                    mBarView.clearState();
                }
                mPopupWindow.showPopupWindow(mTitleView);
            }
        });
        mPopupWindow.setOnFilterListener(new FilterPopupWindow.OnFilterListener() {
            @Override
            public void onFilter(boolean isOnlyMerchant, boolean isAppoint) {
                // Reloads only when at least one flag changed; resSetParams resets the page to 1
                // before the request.
                if (isOnlyMerchant != isOnlyBuy || isAppoint != isAppointment) {
                    isOnlyBuy = isOnlyMerchant;
                    isAppointment = isAppoint;
                    resSetParams();
                    refreshData();
                }
            }
        });
    }

    /**
     * With no usable coordinates the location request runs again and its callback loads data;
     * otherwise the current filters are reloaded at once.
     */
    private void refreshData() {
        if (mLatitude <= 0 || mLongitude <= 0) {
            locate();
        } else {
            loadData();
        }
    }

    private void setCategoryViews() {
        // The bar is reset first, so without an intent category it stays unselected; a category
        // sets both the bar and the categoryId used by getUrl.
        mBarView.clearState();
        if (mCategory != null) {
            mBarView.setCategoryId(mCategory.getParentId(), mCategory.id);
            mCategoryId = mCategory.getId();
        }
    }

    /**
     * The coordinates must be stored before loadData because getUrl and the adapter read them.
     */
    private void getData(Location location) {
        Analytics.onEvent(mContext, "in");
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        loadData();
        Analytics.onEvent(mContext, "location", "nlat:" + mLatitude + ",nlng:" + mLongitude);
    }

    /**
     * Disables the bar buttons until onPageResponse or onError re-enables them, empties the shop
     * list, hides the list behind the loading status, re-adds the footer and rebuilds the URL from
     * the current fields before reloading.
     */
    public void loadData() {
        mBarView.setBarBtnClickable(false);
        if (mShopList != null) {
            mShopList.clear();
        }
        mFooterView.setClickable(true);
        mListView.setVisibility(View.GONE);
        mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        addFootView();
        mAdapter.setLatAndLon(mLatitude, mLongitude);
        mDataRequest.setBaseUrl(getUrl());
        mDataRequest.reload();
    }

    /**
     * Removes the footer before adding it back so it is never attached twice.
     */
    private void addFootView() {
        if (mListView.getFooterViewsCount() >= 1) {
            mListView.removeFooterView(mFooterView);
        }
        mListView.addFooterView(mFooterView);
    }

    /**
     * Each parameter is appended with a leading "&"; e.g. with no category or tag filter, a fix of
     * 31.2, 121.4, default distance, sort and empty search, the tail reads
     * "&latitude=31.2&longitude=121.4&distance=2.0&sort=hot_rank&shopsCount=0&support_type=...&queryStr=".
     */
    private String getUrl() {
        String baseUrl = NetworkConfig.getNetConfig().NEARBY_DEAL_LIST_URL;
        baseUrl += (mCategoryId == -1) ? "" : ("&categoryId=" + mCategoryId);
        baseUrl += (mExcludeTagIds == -1) ? "" : ("&excludeTagIds=" + mExcludeTagIds);
        baseUrl += ("&latitude=" + mLatitude);
        baseUrl += ("&longitude=" + mLongitude);
        baseUrl += ("&distance=" + mDistance);
        baseUrl += ("&sort=" + mSortType);
        baseUrl += ("&shopsCount=0");
        baseUrl += ("&support_type=" + mPayType.toString());
        // The two popup flags add their parameters only when they are true.
        baseUrl += (isAppointment ? "&appointment=false" : "");
        baseUrl += (isOnlyBuy ? "&onlyDaigou=true" : "");
        // Only the search text is encoded; the numbers and fixed values are appended as they are.
        baseUrl += ("&queryStr=" + Uri.encode(mQueryKey));

        return baseUrl;
    }

    /**
     * Used when a spot from a setting screen has no address; the checked spot is captured now and
     * updated later in the asynchronous geocoder callback.
     */
    private void parserAddress() {
        final Spot spot = SpotTable.getInstance().queryChecked();
        // Without coordinates the failure text itself is saved as the spot's address and no
        // geocoding runs.
        if (mLatitude == 0 || mLongitude == 0) {
            mAddressView.setAddress("获取地址失败");
            spot.address = mAddressView.getAddress();
            SpotTable.getInstance().update(spot);
            return;
        }
        mAddressView.setAddress("正在定位...");
        Location location = new Location("");
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        MGeocoder.createInstance(mContext).geocode(location, new MGeocoder.OnResultListener() {

            @Override
            public void onResult(MAddress address) {
                if (address != null) {
                    if (!StringUtil.isEmpty(address.formattedAddress)) {
                        mAddressView.setAddress(CommonUtils.filterAddress(address.formattedAddress));
                        spot.address = CommonUtils.filterAddress(address.formattedAddress);
                    } else {
                        // With no formatted address the view shows the raw coordinates while the
                        // stored address is left empty.
                        mAddressView.setAddress(mLatitude + "," + mLongitude);
                        spot.address = "";
                    }
                } else {
                    mAddressView.setAddress("地址解析失败");
                    spot.address = "";
                }
                SpotTable.getInstance().update(spot);
            }
        });
    }

    /**
     * Geocodes a fresh fix, saves it as spot id 1 named for the current position, and stores the
     * matched city id; when the geocoder returns null nothing is shown or saved.
     */
    private void parserAddress(final Location location) {
        MGeocoder.createInstance(mContext).geocode(location, new MGeocoder.OnResultListener() {
            @Override
            public void onResult(MAddress address) {
                if (address != null) {
                    Spot spot = new Spot();
                    spot.id = 1;
                    spot.spotName = "当前位置";
                    // Coordinates are stored as microdegrees, e.g. 31.234567 * 1E6 = 31234567; the
                    // int cast drops any further fraction.
                    spot.latitude = (int) (location.getLatitude() * 1E6);
                    spot.longitude = (int) (location.getLongitude() * 1E6);
                    if (!StringUtil.isEmpty(address.formattedAddress)) {
                        mAddressView.setAddress(CommonUtils.filterAddress(address.formattedAddress));
                        spot.address = CommonUtils.filterAddress(address.formattedAddress);
                    } else {
                        mAddressView.setAddress(location.getLatitude() + "," + location.getLongitude());
                        spot.address = location.getLatitude() + "," + location.getLongitude();
                    }

                    // The city is matched by the geocoder's locality name; no match stores an
                    // empty city id and logs the unmatched locality.
                    mCity = CityTable.getInstance().getCityByName(address.locality);
                    PreferencesUtils.putString(CURRENT_CITY_ID, mCity == null ? "" : mCity.getId());
                    SpotTable.getInstance().update(spot);

                    Analytics.onEvent(mContext, "location", "nlat:" + location.getLatitude() + ",nlng:" + location.getLongitude() + ",ncname:"
                            + (mCity == null ? "无该城市-->" + address.locality : mCity.getName()) + ",naddress:" + spot.address);
                }
            }

        });
    }

    /**
     * Bar buttons stay disabled until a page response, an error or a failed fix re-enables them;
     * the result arrives in LocationListener.onLocationChanged.
     */
    public void locate() {
        mBarView.setBarBtnClickable(false);
        mAddressView.setAddress(getString(R.string.app_get_address));
        MLocationService.create(this).setMLocationListener(new LocationListener()).submit();
    }

    /**
     * A checked spot with zero coordinates has never been located, so the fix is geocoded.
     */
    private void calculateDistance(Location location) {
        Spot spot = SpotTable.getInstance().queryChecked();
        if (spot.latitude == 0 || spot.longitude == 0) {
            parserAddress(location);
        } else {
            // The stored spot is converted from microdegrees back to degrees before comparing it
            // with the fix.
            double distance = CommonUtils.calcDistance(spot.latitude / 1e6, spot.longitude / 1e6, location.getLatitude(), location.getLongitude());
            // 与已保存的位置相近时，沿用已保存的地址和城市
            if (distance <= 0.2) {
                // At most 0.2 away, the saved city id and spot address are reused without
                // geocoding.
                mCity = CityTable.getInstance().getCityById(PreferencesUtils.getString(CURRENT_CITY_ID));
                mAddressView.setAddress(spot.address);
            } else {
                parserAddress(location);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each setting-panel button first calls showSettingView, which closes the open panel,
        // before running its action.
        switch (v.getId()) {
            case R.id.tv_title_content:
                back();
                break;
            case R.id.img_more_view:
                showSettingView();
                break;
            case R.id.btn_setting_location:
                showSettingView();
                locate();
                break;
            case R.id.btn_setting_overlay:
                showSettingView();
                manualSetSpot();
                break;
            case R.id.btn_setting_address:
                showSettingView();
                go2CommonAddress();
                break;
            case R.id.img_title_navigation1:
                // An open dropdown is collapsed before switching to the map screen.
                if (mBarView.getContentViewVisible()) {
                    mBarView.clearState();
                }
                go2MapModel();
                break;
            case R.id.img_title_navigation2:
                mTitleView.setSearchViewVisible(true, "");
                break;
            case R.id.tv_title_search:
                goSearch();
                break;
            default:
                break;
        }
    }

    /**
     * The entered text becomes the query, the search box closes showing that text, and data
     * reloads with it.
     */
    private void goSearch() {
        mQueryKey = mTitleView.getSearchContent();
        mTitleView.setSearchViewVisible(false, getSearchContent());
        refreshData();
    }

    /**
     * An empty query shows the default title instead.
     */
    private String getSearchContent() {
        return StringUtil.isEmpty(mQueryKey) ? "附近团购" : mQueryKey;
    }

    /**
     * Request code 1 is shared with manualSetSpot, so both results go through the same branch of
     * onActivityResult.
     */
    private void go2CommonAddress() {
        Intent intent = new Intent(this, LocationSettingActivity.class);
        intent.putExtra("city", mCity);
        startActivityForResult(intent, 1);
    }

    /**
     * Passes the checked spot and current city so the map screen can start from them.
     */
    private void manualSetSpot() {
        Intent intent = new Intent(this, SpotSettingMapActivity.class);
        Bundle bundle = new Bundle();
        Spot spot = SpotTable.getInstance().queryChecked();
        bundle.putParcelable("SPOT_KEY", spot);
        bundle.putSerializable("city", mCity);
        bundle.putBoolean("punctuation", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    private void showSettingView() {
        if (isSettingShow) {
            isSettingShow = false;
            mMoreCoverView.setVisibility(View.GONE);
            mSettingView.hide();
        } else {
            isSettingShow = true;
            mMoreCoverView.setVisibility(View.VISIBLE);
            mSettingView.show();
        }
        // The panel buttons are clickable only while the panel is shown.
        mSettingView.setBtnOnClickable(isSettingShow);
    }

    /**
     * Hands over the current list, filters, position and address; request code 10 brings back a
     * list, position and page to continue from.
     */
    private void go2MapModel() {
        Intent intent = new Intent(this, NearbyMapDealActivity.class);
        intent.putExtra("shop_list", mShopList);
        intent.putExtra("city", mCity);
        intent.putExtra("CATEGORY_ID_KEY", mCategoryId);
        intent.putExtra("distance_range", mDistance);
        intent.putExtra("sort_type", mSortType);
        intent.putExtra("latitude", mLatitude);
        intent.putExtra("longitude", mLongitude);
        intent.putExtra("address", mAddressView.getAddress());
        startActivityForResult(intent, 10);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through back(). Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes one layer per press in the order dropdown, setting panel, search box, then finishes;
     * e.g. with the dropdown and search box open, the first press closes only the dropdown.
     */
    private void back() {
        if (mBarView.getContentViewVisible()) {
            mBarView.clearState();
        } else if (mMoreCoverView.getVisibility() == View.VISIBLE) {
            showSettingView();
        } else if (mTitleView.isSearchVisible()) {
            mTitleView.setSearchViewVisible(false, getSearchContent());
        } else {
            finish();
        }
    }

    /**
     * Both steps are needed together: the next request starts at page 1, and the response scrolls
     * to the top.
     */
    private void resSetParams() {
        isFilterSel = true;
        mDataRequest.setCurrentPage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK takes the spot chosen on the setting screen; any other result falls back to
        // the checked spot so a reload still happens.
        if (requestCode == 1) {
            Spot spot;
            if (resultCode == RESULT_OK) {
                spot = (Spot) data.getParcelableExtra("SET_SPOT_OK_KEY");
            } else {
                spot = SpotTable.getInstance().queryChecked();
            }
            // Microdegrees back to degrees, e.g. 31234567 / 1e6 = 31.234567.
            mLatitude = spot.latitude / 1e6;
            mLongitude = spot.longitude / 1e6;
            // A spot without address text is geocoded; otherwise its saved address is shown
            // directly.
            if (StringUtil.isEmpty(spot.address)) {
                parserAddress();
            } else {
                mAddressView.setAddress(spot.address);
            }
            loadData();
        }
        // Restores the list and position chosen on the map screen without a new request.
        if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
            mShopList = (ArrayList<Shop>) data.getSerializableExtra("shop_list");
            mLatitude = data.getDoubleExtra("latitude", 0);
            mLongitude = data.getDoubleExtra("longitude", 0);
            mAddressView.setAddress(data.getStringExtra("address"));
            updateList(data.getIntExtra("page_num", 1));
        }
    }

    /**
     * A null or empty list leaves the adapter unchanged.
     */
    private void updateList(int pageNum) {
        if (mShopList != null && mShopList.size() > 0) {
            addFootView();
            mAdapter.setList(mShopList);
            mAdapter.notifyDataSetChanged();
            // A list as long as ShopParser.totalCount holds every result, so the footer switches
            // to its last-page state; otherwise the page and URL are set so a later load-more
            // continues from the returned page with the current filters.
            if (mShopList.size() == ShopParser.totalCount) {
                isLastPage = true;
                mFooterView.setLoadLastPage();
            } else {
                mDataRequest.setCurrentPage(pageNum);
                mDataRequest.setBaseUrl(getUrl());
            }
        }
    }

    /**
     * Receives PageRequest's callbacks for every page loaded by mDataRequest.
     */
    class NearbyDealPageResponse implements PageRequest.IPageResponse<Shop> {

        @Override
        public boolean onStartRequest(int pageIndex) {
            // Page 1 is always allowed so reloads work after the last page was reached; later
            // pages are refused once isLastPage is set.
            if (pageIndex > 1 && isLastPage) {
                return false;
            }
            addFootView();
            return true;
        }

        @Override
        public void onPageResponse(List<Shop> result, List<Shop> currentPageData,
                                   int pageIndex, boolean isLastPage) {
            // The parameter shadows the field, so the outer instance is named explicitly.
            NearbyDealListActivity2.this.isLastPage = isLastPage;
            mBarView.setBarBtnClickable(true);
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // An empty result shows the no-data status; the list stays hidden from loadData.
            if (result == null || result.size() == 0) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_DATA_STATUS);
            } else {
                mFooterView.setShow();

                // Footer rules: e.g. 7 shops on the last page or exactly 10 equal to totalCount
                // hide it, 25 shops on the last page show the last-page state, and 20 shops with
                // more to come show the finished state.
                if (((result.size() < 10) && isLastPage)
                        || ((result.size() == 10) && (result.size() == ShopParser.totalCount))) {
                    mFooterView.setHide();
                } else if (result.size() > 10 && isLastPage) {
                    mFooterView.setLoadLastPage();
                } else {
                    mFooterView.setLoadFinish();
                }

                mListView.setVisibility(View.VISIBLE);
                // Shops without deals are removed before the adapter sees the list, so item clicks
                // can always take the first deal.
                mAdapter.setList(filterInvalidData(result));
                mAdapter.notifyDataSetChanged();
            }

            // Posted so the selection applies after the list lays out its new data.
            if (isFilterSel) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(0);
                    }
                });
            }
        }

        /**
         * Removes shops whose group-deal list is empty from the given list in place, then keeps
         * that same list in mShopList; the casts require the list to be an ArrayList.
         */
        private ArrayList<Shop> filterInvalidData(List<Shop> result) {
            for (Iterator<Shop> i = result.iterator(); i.hasNext(); ) {
                Shop shop = i.next();
                if (shop.getGroupDeals().size() < 1) {
                    i.remove();
                }
            }
            mShopList = (ArrayList<Shop>) result;
            return (ArrayList<Shop>) result;
        }

        @Override
        public void onError(String msg, Throwable t, int pageIndex) {
            mBarView.setBarBtnClickable(true);
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            if (NetStatusUtils.isNetAvailable()) {
                if (pageIndex == 1) {
                    mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                } else {
                    mFooterView.setNoData("连接超时,请稍候再试");
                }
            } else {
                if (pageIndex == 1) {
                    mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                } else {
                    mFooterView.setNoNet();
                }
            }
        }

    }

    class NearbyListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 最后一项是加载更多的底部视图
            if (parent.getCount() - 1 > position) {
                Intent intent = new Intent(mContext, DealDetailActivity.class);
                Shop shop = mAdapter.getList().get(position);
                // Opens the shop's first group deal, which filterInvalidData guarantees exists.
                Deal deal = shop.getGroupDeals().get(0);
                // An unknown city is sent as an empty id.
                String cid = (mCity == null ? "" : mCity.id);
                intent.putExtra("dealId", deal.getId() + "");
                intent.putExtra("shop", shop);
                intent.putExtra("dealsCount", shop.getDealsCount());
                intent.putExtra("city_id", cid);
                startActivity(intent);
            }
        }
    }

    /**
     * Turns each page's response text into shops through ShopParser.
     */
    class LoadDataRequest extends PageRequest<Shop> {

        @Override
        protected List<Shop> parseData(String html) {
            List<Shop> list = ShopParser.parserShop(html);
            return list;
        }

    }

    class LocationListener implements MLocationListener {

        @Override
        public void onLocationChanged(Location l) {
            // A fix loads data first through getData, then resolves the address and city through
            // calculateDistance.
            if (l != null) {
                getData(l);
                calculateDistance(l);
            } else {
                // Zeroed coordinates make the next refreshData request a new fix.
                mLatitude = 0;
                mLongitude = 0;
                mListView.setVisibility(View.GONE);
                mBarView.setBarBtnClickable(true);
                mAddressView.setAddress(getString(R.string.app_get_address_fail));
                CommonUtils.showToastMessage(mContext, "定位失败");
                if (mRefreshView != null)
                    mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            }
            // The filter button is shown only when a fix exists.
            mFilterBtn.setVisibility(l != null ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Each selection resets to page 1 before changing its field, then reloads through refreshData.
     */
    class DealFilterOnSelectedListener implements DealFilterBarView.DealFilterOnClickListener {

        @Override
        public void onCategorySelectedListener(int categoryId, int childCategoryId) {
            resSetParams();
            mCategoryId = categoryId;
            // A non-zero child id overrides the parent, e.g. (5, 12) gives categoryId 12.
            if (childCategoryId != 0) mCategoryId = childCategoryId;
            // A parent-only selection of 3 or 22 also sets excludeTagIds to 17 or 47; any other
            // selection sets -1, which drops the parameter.
            if (categoryId == 3 && childCategoryId == 0) {
                mExcludeTagIds = 17;
            } else if (categoryId == 22 && childCategoryId == 0) {
                mExcludeTagIds = 47;
            } else {
                mExcludeTagIds = -1;
            }
            refreshData();
        }

        @Override
        public void onSortSelectedListener(String type) {
            resSetParams();
            mSortType = type;
            refreshData();
        }

        @Override
        public void onDistanceSelectedListener(double distance) {
            resSetParams();
            mDistance = distance;
            refreshData();
        }

        /**
         * Area selections change nothing here.
         */
        @Override
        public void onAreaSelectedListener(int type) {
        }

    }


}
