/*
 * Shows the signed-in user's followed shops as a paged list, loaded through a PageRequest whose
 * callbacks go to the inner response object. onCreate reads the push flag, builds the views and
 * listeners, then starts loading. A push launch first makes sure a session exists, using
 * auto-login with the stored user, before loading; otherwise page 1 is requested directly. Each
 * page response updates the footer state, the empty overlay, the adapter and the followed-shop ids
 * kept in Settings. isLastPage is shared by the footer click handler and the response callbacks,
 * and it gates further page requests.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.ui.adapters.AttendShopAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户_关注商铺
 */
public class MyAttendShopActivity extends BaseActivity {
    private static final boolean DEBUG = false;
    private void debug(String msg) {
    }

    private BaseCustomTitleView mTitleView;
    private ListView mListView;
    private AttendShopAdapter mAdapter;
    private ListMoreView mFooterView;
    private RefreshDataView mRefreshView;
    private ImageView mOverLay;

    /**
     * Copied from each page response's isLast flag and reset to false by loadData; while true,
     * footer clicks only show the last-page state.
     */
    private boolean isLastPage;
    private AttendShopsRequest mRequest;
    private AttendShopResponse mResponse;
    /**
     * Read once from the "push_flag" extra, false when the intent has none; it makes back() route
     * through HomeActivity.
     */
    private boolean mPushFlag;

    /**
     * 点击跳入
     *
     * @param activity
     */
    public static void invoke(Activity activity) {
        // No push_flag extra is set here, so back from a screen opened this way simply finishes.
        Intent intent = new Intent(activity, MyAttendShopActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_attend_shops);
        // getDataFromIntent must run last because it uses mRequest, mResponse and mRefreshView,
        // which initViews creates.
        initFromIntent();
        initViews();
        setListeners();
        getDataFromIntent();
    }

    private void initFromIntent() {
        mPushFlag = getIntent() != null ? getIntent().getBooleanExtra("push_flag", false) : false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the shop-screen request code paired with the SHOP_ATTEND result reloads the list,
        // since following or unfollowing there changes its contents; any other result leaves the
        // list as it is.
        if (requestCode == AppConfig.ATTEND_SHOP && resultCode == AppConfig.SHOP_ATTEND) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
            getDataFromIntent();
        }
    }

    private void initViews() {
        mTitleView = (BaseCustomTitleView) findViewById(R.id.v_attend_shops_title);
        mListView = (ListView) findViewById(R.id.lv_my_order);
        mAdapter = new AttendShopAdapter(this);
        mFooterView = new ListMoreView(this);
        mRefreshView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mOverLay = (ImageView) findViewById(R.id.img_attend_shop_null_overlay);
        // The footer is the list's last row; loadData re-attaches it before each load.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);
        mRequest = new AttendShopsRequest();
        mResponse = new AttendShopResponse();
        mTitleView.setTitle("我关注的商铺", false);
    }

    private void setListeners() {
        mTitleView.setActionUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 点击关注商铺到附近团购

                if (position < adapterView.getCount() - 1) {
                    Shop shop = mAdapter.getList().get(position);
                    Intent intent = new Intent(MyAttendShopActivity.this, NearbyOtherDealListActivity.class);
                    intent.putExtra("shop", shop);
                    intent.putExtra("cityId", Settings.getCityId() + "");
                    intent.putExtra("detail_2other_deal", false);
                    // Started for result so that onActivityResult can reload the list when the
                    // follow state changed on that screen.
                    startActivityForResult(intent, AppConfig.ATTEND_SHOP);
                }
            }
        });

        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLastPage) {
                    mFooterView.setLoadLastPage();
                } else {
                    mFooterView.setLoading();
                    // nextPage reuses the URL, listener and cookie setting that loadData put on
                    // mRequest.
                    mRequest.nextPage();
                }
            }
        });

        mRefreshView.setRefreshDataListener(new RefreshDataView.ViewOnClickListener() {

            @Override
            public void noNetCallBack(View noNetView) {
                // Both retry views rerun loadData, which resets isLastPage and reloads through the
                // same request.
                loadData();
            }

            @Override
            public void noDataCallBack(View noDataView) {
                loadData();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and always goes through back(). Other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // After a push launch, back opens HomeActivity with CLEAR_TOP rather than just finishing
        // this screen.
        if (mPushFlag) {
            Intent intent = new Intent(MyAttendShopActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Hides the list until the first response makes it visible, and re-attaches the footer so
     * there is exactly one. It then points the request at the followed-shops URL, routes callbacks
     * to mResponse, enables cookies on the request and reloads.
     */
    private void loadData() {
        isLastPage = false;
        mFooterView.setClickable(true);
        mListView.setVisibility(View.GONE);
        addFooterView();

        mRequest.setBaseUrl(getUrl());
        mRequest.setPageResponseListener(mResponse);
        mRequest.setCookieEnable(true);
        mRequest.reload();
    }

    private String getUrl() {
        return NetworkConfig.getNetConfig().ATTEND_SHOP_URL;
    }

    private void addFooterView() {
        // Removing first keeps a single copy of mFooterView when loadData or onStartRequest runs
        // more than once.
        if (mListView.getFooterViewsCount() >= 1) {
            mListView.removeFooterView(mFooterView);
        }
        mListView.addFooterView(mFooterView);
    }

    private void getDataFromIntent() {
        if (getIntent() != null) {
            mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
            // The same extra as mPushFlag is read again; only a non-push launch resets the request
            // to page 1 here.
            boolean isFromPush = getIntent().getBooleanExtra("push_flag", false);
            if (isFromPush) {
                login();
            } else {
                mRequest.setCurrentPage(1);
                loadData();
            }
        }
    }

    private void login() {
        // A logged-in session loads at once, and a stored user triggers autoLogin. Otherwise
        // nothing is requested.
        if (!Session2.isLogin()) {
            if (Session2.getLoginUser() != null) {
                autoLogin();
            } else {
                // With no stored user, a toast is shown and the loading status set before the
                // call is hidden.
                mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                CommonUtils.showToastMessage(MyAttendShopActivity.this, "未找到你保存的用户信息,请选择手动登录");
            }
        } else {
            loadData();
        }
    }

    /**
     * Posts the stored user's name as phone_number together with its password. Each of the three
     * callbacks dismisses the dialog unless the activity is finishing, and only onSuccess goes on
     * to load the list.
     */
    private void autoLogin() {
        final ProgressDialog pd = new ProgressDialog(MyAttendShopActivity.this);
        pd.setMessage("正在自动登录....");
        pd.show();
        BaseUser user = Session2.getLoginUser();
        HttpRequester requester = new HttpRequester();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone_number", user.getName());
        params.put("password", user.getPassword());
        params.put("domain", "deals.example");
        requester.setParams(params);
        Session2.doLogin(NetworkConfig.getNetConfig().PASSPORT_LOGIN_URL, requester, new Session2.IBaseCallBack() {
            @Override
            public void onSuccess(String response) {
                if (!MyAttendShopActivity.this.isFinishing()) {
                    pd.dismiss();
                }
                loadData();
            }

            @Override
            public void onFail(String code) {
                if (!MyAttendShopActivity.this.isFinishing()) {
                    pd.dismiss();
                }
                mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                CommonUtils.showToastMessage(MyAttendShopActivity.this, "自动登陆失败,请手动登陆");
            }

            @Override
            public void connectTimeout() {
                if (!MyAttendShopActivity.this.isFinishing()) {
                    pd.dismiss();
                }
                mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                CommonUtils.showToastMessage(MyAttendShopActivity.this, "自动登陆失败,请手动登陆");
            }
        });
    }

    /**
     * Supplies only JSON parsing; paging, URL and callbacks come from PageRequest as configured in
     * loadData.
     */
    private class AttendShopsRequest extends PageRequest<Shop> {

        @Override
        protected List<Shop> parseData(String json) {
            debug("json = " + json);
            return ShopParser.parserShop(json);
        }
    }

    private class AttendShopResponse implements PageRequest.IPageResponse<Shop> {

        @Override
        public boolean onStartRequest(int page) {
            // Returning false tells PageRequest not to send the page; after the last page any
            // positive page is refused, otherwise the footer is re-attached and the request goes
            // ahead.
            if (isLastPage && page > 0) {
                return false;
            } else {
                addFooterView();
                return true;
            }
        }

        @Override
        public void onPageResponse(List<Shop> shopList, List<Shop> currentPageList, int page, boolean isLast) {
            // shopList goes to the adapter, while currentPageList only feeds setShopIds. In the
            // footer cases, an empty result hides the footer and shows the overlay. A last page
            // with 7 shops hides the footer, and a last page with 23 shows the last-page footer. A
            // page that is not last shows the load-finished footer for the next click.
            isLastPage = isLast;
            mFooterView.setShow();
            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            if ((shopList == null) || (shopList.size() == 0)) {
                mFooterView.setHide();
                mOverLay.setVisibility(View.VISIBLE);
            } else if ((shopList.size() <= 10) && isLast) {
                mFooterView.setHide();
            } else if ((shopList.size() > 10) && isLast) {
                mFooterView.setLoadLastPage();
            } else {
                mFooterView.setLoadFinish();
            }

            //根据返回的商铺网设置关注商铺
            setShopIds(currentPageList);

            mListView.setVisibility(View.VISIBLE);
            // The cast needs PageRequest to pass an ArrayList as shopList.
            mAdapter.setList((ArrayList<Shop>) shopList);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorCode, Throwable cause, int currentPage) {
            // A first-page error fills the screen with the refresh view, whose retry calls
            // loadData. Later pages report on the footer instead, and clicking it calls nextPage
            // again. The message depends on whether the network is available.
            if (NetStatusUtils.isNetAvailable()) {
                if (currentPage == 1) {
                    mRefreshView.setStatus(RefreshDataView.CurStatus.NO_DATA_STATUS);
                } else {
                    mFooterView.setNoData("连接超时,请稍候再试");
                }
            } else {
                if (currentPage == 1) {
                    mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                } else {
                    mFooterView.setNoNet();
                }
            }

        }

    }

    /**
     * 将返回的商铺id加入到Settings的关注商铺列表中
     * @param shopList
     */
    private void setShopIds(List<Shop> shopList) {
        // A null list is ignored, and the contains check keeps each shop id in the shared list
        // only once.
        if (shopList != null) {
            for (Shop shop : shopList) {
                if (!Settings.getAttentionShopIds().contains(shop.getId())) {
                    Settings.getAttentionShopIds().add(shop.getId());
                }
            }
        }
    }
}
