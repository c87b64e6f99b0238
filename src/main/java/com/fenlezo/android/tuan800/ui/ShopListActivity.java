/*
 * Shows the shops of one deal in a paged pull-to-refresh list, and opens a map for the shop the
 * user taps. onCreate reads the deal id, builds the adapter and wires one ShopPageRequest to a
 * ShopPageResponse listener, then starts the first load. The request fetches and parses the pages,
 * and the response updates the list, its header and footer and the status overlay. A tap goes
 * through invokeMap, which first offers the installed apps that can handle a geo: intent and
 * otherwise opens the in-app map activity.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.AppInfo;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beans.Spot;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.adapters.ShopListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopListActivity extends BaseContainerActivity implements
        AdapterView.OnItemClickListener, ScrollOverListView.OnPullDownListener {
    private ScrollOverListView mListView;
    private ShopListAdapter mAdapter;
    /**
     * Null when the intent has no "dealId" extra; it is sent as the dealId query parameter by
     * getUrl.
     */
    private String mDealId;
    private Context mContext;
    /**
     * A single request object serves the first load, every refresh and each next page, so its
     * loading state and its response listener are shared by all of them.
     */
    private PageListRequest<Shop> mShopsPageRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getFromValue and initComponent must run before loadData, because getUrl needs mDealId
        // and loadData uses the adapter, the overlay and the request that initComponent creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_shop_list);
        getFromValue();
        initComponent();
        loadData(false);
        setListener();
    }

    private void getFromValue() {
        if (getIntent() != null) {
            mDealId = getIntent().getStringExtra("dealId");
        }
    }

    private void initComponent() {
        mContext = this;
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
        mAdapter = new ShopListAdapter(this);
        // The saved current coordinates are passed to the adapter as strings, as they were stored.
        String sLat = PreferencesUtils
                .getString("latitude_current");
        String sLng = PreferencesUtils
                .getString("longitude_current");
        mAdapter.setLatAndLon(sLat, sLng);
        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);
        mShopsPageRequest = new ShopPageRequest();
        mShopsPageRequest.setPageResponseListener(new ShopPageResponse());
    }

    /**
     * isRenew is true only for user-triggered reloads (pull-down or tapping the overlay), which
     * ask the request to load immediately; the first load passes false.
     */
    private void loadData(boolean isRenew) {
        showLoading();
        // When offline, no request is made: the pull indicators are stopped and the overlay shows
        // the no-network message.
        if (!NetStatusUtils.isNetAvailable()) {
            finishLoading();
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            mRefreshDataView.setTipContent(getString((R.string.app_net_error_msg)));
        } else {
            mShopsPageRequest.setBaseUrl(getUrl());
            // 180000 ms is a three-minute cache time for the shop list.
            mShopsPageRequest.setCacheTime(180000L);
            if (isRenew) {
                mShopsPageRequest.setImmediateLoad(true);
            }
            mShopsPageRequest.reload();
        }
    }

    private String getUrl() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dealId", mDealId);
        paramsMap.put("imgModel", "webp");
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().SHOPS_COUNT_LIST_URL, paramsMap);
    }
    
    private void showLoading() {
        // With no rows yet, the full-screen loading status is shown; otherwise the list header
        // switches to its refreshing state so the existing rows stay visible.
        if (mAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }
    
    private void finishLoading() {
        // Both the load-more footer and the pull-down header are reset, because this runs after
        // any load, whichever one started it.
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the overlay picture retries only when getCurrentStatus returns true.
                if (mRefreshDataView.getCurrentStatus()) {
                    loadData(true);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // The position counts header rows, so the header count is subtracted; with one header,
            // position 1 maps to list index 0. Tapping the header gives index -1, and the
            // resulting exception is caught and printed.
            invokeMap(mAdapter.getList()
                    .get(position - mListView.getHeaderViewsCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeMap(Shop mShop) {
        // Fall back to the in-app map when no installed map app can handle the location
        if (!invokeInstallMap(mShop)) {
            Spot spot = new Spot();
            // Coordinates are scaled to integer millionths of a degree, so 39.915 becomes
            // 39915000, with any further digits truncated by the cast.
            spot.latitude = (int) (mShop.getLatitude() * 1E6);
            spot.longitude = (int) (mShop.getLongitude() * 1E6);
            spot.address = mShop.getName();
            Intent intent = new Intent(this, SpotSettingMapActivity.class);
            intent.putExtra("SPOT_KEY", spot);
            intent.putExtra("shop_add", true);
            startActivity(intent);
            Analytics.onEvent(this, "dealmap", "d:" + mShop.getId());
        }
    }

    private boolean invokeInstallMap(final Shop mShop) {
        // For latitude 31.2, longitude 121.5 and name X, this builds
        // "geo:31.2,121.5?q=31.2,121.5(X)", which both centres the map and labels the pin.
        String uriStr = "geo:" + mShop.getLatitude() + ","
                + mShop.getLongitude() + "?q=" + mShop.getLatitude() + ","
                + mShop.getLongitude() + "(" + mShop.getName() + ")";
        Uri uri = Uri.parse(uriStr);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        final List<AppInfo> list = getApps(mContext, intent);
        // Returns true as soon as the chooser dialog is shown, so the in-app map is skipped even
        // if the user closes the dialog without picking an app.
        if (list != null && list.size() > 0) {
            AppsAdapter mAdapter = new AppsAdapter(mContext);
            mAdapter.setList(list);
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle("请选择");
            builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intent.addFlags(0);
                    // Naming the chosen package and activity sends the intent straight to that app
                    // rather than through the system chooser.
                    intent.setClassName(list.get(which).packageName,
                            list.get(which).activityName);
                    startActivity(intent);
                    Analytics.onEvent(mContext, "dealmap", "d:" + mShop.getId());
                }
            });
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * Lists the activities that can handle the intent, skipping entries without activityInfo; when
     * nothing matches, the result is an empty list.
     */
    public List<AppInfo> getApps(Context context, Intent mIntent) {
        final PackageManager mPackageManager = context.getPackageManager();
        List<ResolveInfo> mApps = mPackageManager.queryIntentActivities(
                mIntent, 0);
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (ResolveInfo resolveInfo : mApps) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.icon = resolveInfo.loadIcon(mPackageManager);
            appInfo.label = resolveInfo.loadLabel(mPackageManager);
            appInfo.packageName = activityInfo.packageName;
            appInfo.activityName = activityInfo.name;
            appInfos.add(appInfo);
        }
        return appInfos;
    }

    @Override
    public void onRefresh() {
        // Pull-down is ignored while a request is still running, so two reloads never overlap.
        if (!mShopsPageRequest.isLoading()) {
            loadData(true);
        }
    }

    @Override
    public void onMore() {
        // onStartRequest below decides whether this next page is actually fetched.
        mShopsPageRequest.nextPage();
    }

    class ShopPageRequest extends PageListRequest<Shop> {
        @Override
        protected BeanWraper<Shop> parseData(String result) {
            // Turns the raw response text into the wrapper of shops and paging flags that
            // onPageResponse receives.
            return ShopParser.getShopsByOldUrl(result);
        }
    }

    class ShopPageResponse extends PageListResponse<Shop> {
        /**
         * The last wrapper received; it stays null until the first page arrives.
         */
        private BeanWraper<Shop> mWraper;

        @Override
        public boolean onStartRequest(int page) {
            // Page 1 is always allowed, and the && stops before mWraper is read. A later page is
            // refused when the previous response reported no more data, and the list shows the
            // finished label instead.
            if (page > 1 && !mWraper.hasNext) {
                mListView.loadDataFinish(getString(R.string.pull_data_finish));
                return false;
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<Shop> wraper, int page) {
            mWraper = wraper;
            finishLoading();
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // An empty result hides the header and shows the empty-list tip. Otherwise the footer
            // is shown when more pages exist, or the finished label when they do not.
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mListView.setHideHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent(getString(R.string.app_near_shop_null_big));
            } else {
                mListView.setShowHeader();
                if (wraper.hasNext) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(getString(R.string.pull_data_finish));
                }
            }
            // The adapter's list is replaced by allBeans on every page and then redrawn.
            mAdapter.setList(wraper.allBeans);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String msg, Throwable e, int page) {
            finishLoading();
            // With no rows shown, the full network-error overlay appears. Otherwise the rows are
            // kept, the footer offers a retry label and the header reports "刷新失败".
            if (mAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(getString(R.string.app_net_error));
            } else {
                mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }
    }

    class AppsAdapter extends ArrayListAdapter<AppInfo> {

        public AppsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView; the row shows the app's icon
            // and label.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_maps, null);
            ((ImageView) view.findViewById(R.id.img_icon))
                    .setImageDrawable(mList.get(position).icon);
            ((TextView) view.findViewById(R.id.tv_name))
                    .setText(mList.get(position).label);
            return view;
        }

    }
}
