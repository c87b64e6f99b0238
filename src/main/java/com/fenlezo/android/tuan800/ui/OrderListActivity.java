/*
 * Shows the logged-in user's orders as a pull-to-refresh, paged list. A dialog opened from the
 * bottom bar filters the list by order status. `loadData` builds the list URL from the session and
 * `mOrderStatus`, resets `OrderPageRequest` to the first page and reloads it. The
 * `OrderPageResponse` callbacks then fill the adapter, set the list header and footer, and switch
 * the `RefreshDataView` placeholder. Tapping an order opens a different screen depending on its
 * type and status. Deleting asks for confirmation, calls the delete URL, and reloads on success. A
 * child screen that returns `ORDER_STATUS_ALTER` also triggers a reload.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.MyOrderParser;
import com.fenlezo.android.tuan800.ui.adapters.OrderAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseContainerActivity implements ScrollOverListView.OnPullDownListener {

    /**
     * Sent as `client_sign` in every order-list request built by `getUrl`.
     */
    public static final String TUAN_CLIENT = "1";

    /**
     * `loadData` always restarts from this page, and `onStartRequest` only applies its last-page
     * check to pages after it.
     */
    public static final int DEFAULT_PAGE = 1;
    private BaseBottomView mBottomView;

    private OrderAdapter mAdapter;
    private ScrollOverListView mListView;
    private OrderPageRequest mRequest;

    private Context mContext;
    /**
     * Starts at 0 until a filter is picked. It is sent as `clientOrderStatus`, and when it is 0 an
     * empty list shows the "never bought" tip instead of the "no matching orders" tip.
     */
    private int mOrderStatus;
    /**
     * 订单状态文案
     */
    private String[] mOrderStatusTagArray;
    /**
     * 订单状态对应的值
     */
    private int[] mOrderStatusValueArray;
    private CustomDialog.Builder builder;
    /**
     * Starts false and is set true by each response, error or cached-data callback; until then the
     * bottom button will not open the filter dialog.
     */
    private boolean isLoadFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.layer_order_list);
        initView();
        setListeners();
        loadData();
    }

    private void initView() {
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mBottomView = (BaseBottomView) findViewById(R.id.v_orders_bottom_view);
        mBottomView.setMiddleViewVisible(0);
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
        mAdapter = new OrderAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);
        mRequest = new OrderPageRequest();
        mRequest.setPageResponseListener(new OrderPageResponse());
        mRequest.setPageSizeAttr("pageSize");
        mOrderStatusTagArray = getResources().getStringArray(R.array.order_status_tag);
        // Parallel to `mOrderStatusTagArray`: the dialog index `which` is used in both, so the two
        // resources must have the same length and order.
        mOrderStatusValueArray = getResources().getIntArray(R.array.order_status_value);
        builder = new CustomDialog.Builder(mContext);
        builder.setItemCheckedByDefBG(true);
        // The items come from the same `order_status_tag` resource as `mOrderStatusTagArray`,
        // which keeps dialog positions aligned with both arrays.
        builder.setItems(getResources().getStringArray(R.array.order_status_tag),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String status_tag = mOrderStatusTagArray[which];
                        mOrderStatus = mOrderStatusValueArray[which];
                        mBottomView.getMiddleBtn().setText(status_tag);
                        // `getUrl` reads `mOrderStatus`, so the new filter takes effect on this
                        // reload, starting from the first page.
                        loadData();
                    }
                });
    }

    private void setListeners() {
        mListView.setOnPullDownListener(this);
        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshDataView.getCurrentStatus()) {
                    loadData();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyOrder order;
                try {
                    // `position` counts header rows, so the header count is subtracted. A tap on a
                    // header or footer gives an index outside the list, and the resulting
                    // exception is caught and printed below.
                    order = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
                    goForward(position, order);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mAdapter.setOrderDelListener(new OrderAdapter.OrderDelListener() {
            @Override
            public void onOrderDel(View btn, MyOrder order) {
                delOrder(order);
            }
        });
        mBottomView.setMiddleBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // state 2: the list is refreshing
                boolean isLoading = isFinishing() || !isLoadFinish || mListView.getCurrentState() == 2;
                if (!isLoading) {
                    builder.show();
                }
            }
        });
    }

    /**
     * WAP_CPS orders open `AdvertisementWebViewActivity` with the pay URL when status is 1001, and
     * the view URL otherwise. Other orders go to `CreateOrderActivity` (with `shop_id`) for status
     * 1001, or to `OrderDetailActivity`. Every target is started with `ORDERS_TO_DETAIL` so that
     * `onActivityResult` can reload the list.
     */
    private void goForward(int position, MyOrder order) throws Exception {
        Intent intent;
        if (order.orderDaiGouType == ClientPayType.SupportType.WAP_CPS.getType()) {
            String url = order.orderStatus == 1001 ? order.cpsPayUrl : order.cpsViewUrl;
            intent = new Intent(mContext, AdvertisementWebViewActivity.class);
            intent.putExtra("zheFlag", true);
            intent.putExtra("url", url);
        } else {
            if (order.orderStatus == 1001) {
                intent = new Intent(mContext, CreateOrderActivity.class);
                intent.putExtra("shop_id", order.shopId);
            } else {
                intent = new Intent(mContext, OrderDetailActivity.class);
            }
            intent.putExtra("my_order", order);
        }
        startActivityForResult(intent, AppConfig.ORDERS_TO_DETAIL);
    }

    /**
     * On confirmation it shows a loading dialog, sends a GET to the URL from `getGeneralUrl`, and
     * reports the outcome with a toast.
     */
    private void delOrder(final MyOrder order) {
        MAlertDialog.showDialogWithMidTip(this, null, "确定删除该订单吗？", true, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isFinishing()) {
                            final OrderLoadingDialog pd = new OrderLoadingDialog(mContext);
                            // Cancelling only shows the failure toast; the request is not stopped,
                            // so its callback can still run later and show another message.
                            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    CommonUtils.showToastMessage(mContext, "订单删除失败");
                                }
                            });
                            pd.setMessage("正在删除订单");
                            pd.show();
                            String url = getGeneralUrl(order);
                            ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
                                @Override
                                public void onResponse(int respCode, String response) {
                                    // The dismiss is skipped once the activity is finishing, but
                                    // the result handling below still runs.
                                    if (!isFinishing()) {
                                        pd.dismiss();
                                    }
                                    if (respCode == 200) {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // `optInt` gives 0 when the field is missing, so a
                                            // response without `successful` is treated as a
                                            // failure and shows `error_msg`.
                                            int successful = obj.optInt("successful");
                                            String error_msg = obj.optString("error_msg");
                                            if (successful == 1) {
                                                // Reloads the whole list from the first page rather
                                                // than removing the row locally.
                                                loadData();
                                                CommonUtils.showToastMessage(mContext, "订单删除成功");
                                            } else {
                                                CommonUtils.showToastMessage(mContext, error_msg);
                                            }
                                        } catch (JSONException e) {
                                            LogUtil.e(e);
                                            CommonUtils.showToastMessage(mContext, "订单删除失败");
                                        }
                                    } else {
                                        CommonUtils.showToastMessage(mContext, "订单删除失败");
                                    }
                                }
                            });
                        }
                    }
                }, null);
    }

    /**
     * 删除订单URL生成
     */
    public String getGeneralUrl(MyOrder order) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
        params.put("order_no", order.orderNo);
        params.put("access_token", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getAccessToken());
        String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().ORDER_DELETE, params);
        return url;
    }

    /**
     * Supplies only the parsing step; paging, reload and the page-size parameter are handled by
     * `PageListRequest`.
     */
    private class OrderPageRequest extends PageListRequest<MyOrder> {
        @Override
        protected BeanWraper<MyOrder> parseData(String data) {
            return MyOrderParser.getMyOrdersWraper(data);
        }
    }

    /**
     * Without a network connection it stops the loading indicators and shows the no-network
     * placeholder without sending a request. Any exception, such as one from `getUrl`, is only
     * logged.
     */
    public void loadData() {
        try {
            showLoading();
            if (!NetStatusUtils.isNetAvailable()) {
                finishLoading();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(getString(R.string.app_net_error_msg));
            } else {
                mRequest.setBaseUrl(getUrl());
                mRequest.setPreDisPlay(true);
                mRequest.setCurrentPage(DEFAULT_PAGE);
                mRequest.reload();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * An empty list gets the full-screen loading state; otherwise the list shows its refresh
     * header so the existing rows stay visible.
     */
    private void showLoading() {
        if (mAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    @Override
    public void onRefresh() {
        // A pull gesture made while a request is in flight is ignored.
        if (!mRequest.isLoading()) {
            loadData();
        }
    }

    private class OrderPageResponse extends PageListResponse<MyOrder> {
        /**
         * Set by the latest page response and checked by `onStartRequest` before any later page is
         * requested.
         */
        private boolean isLastPage;

        @Override
        public boolean onStartRequest(int page) {
            // The first page is always allowed, so a reload still works after the last page was
            // reached.
            if (page > DEFAULT_PAGE) {
                if (isLastPage) {
                    mListView.loadDataFinish(getString(R.string.pull_data_finish));
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<MyOrder> wraper, int currentPage) {
            // Example with a page size of 10: if the current page returns 10 beans and 20 are held
            // in total, more pages may follow. If it returns 7, or `currentBeans` is null, or only
            // 4 beans exist in total, this is the last page.
            isLastPage = wraper.allBeans.size() < mRequest.getPageSize() || wraper.currentBeans == null
                    || wraper.currentBeans.size() < mRequest.getPageSize();
            isLoadFinish = true;
            finishLoading();
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            if (CommonUtils.isEmpty(wraper.allBeans)) {
                mListView.setHideHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                // An empty result with no filter selected shows the "never bought" tip; an empty
                // result under any other filter shows "no matching orders".
                if (mOrderStatus == 0) {
                    mRefreshDataView.setTipContent("你在团800还没有买过团购");
                } else {
                    mRefreshDataView.setTipContent("没有符合条件的订单");
                }
            } else {
                mListView.setShowHeader();
                if (!isLastPage) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(getString(R.string.pull_data_finish));
                }
            }
            // Always replaces the adapter contents with all accumulated beans, even when that list
            // is empty, so rows from a previous filter are cleared.
            mAdapter.setList(wraper.allBeans);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String errorMsg, Throwable e, int page) {
            isLoadFinish = true;
            finishLoading();
            // With no rows shown, the error takes the whole screen; otherwise the rows stay and
            // the list shows a retry message.
            if (mAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(getString(R.string.app_net_error));
            } else {
                mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }

        @Override
        public void onCachedDataResponse(BeanWraper<MyOrder> wraper) {
            if (!NetStatusUtils.checkNetStatus(OrderListActivity.this)) {
                mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
            isLoadFinish = true;
            // Cached data fills the list from `currentBeans`, not `allBeans`.
            if (wraper != null && !CommonUtils.isEmpty(wraper.currentBeans)) {
                mAdapter.setList(wraper.currentBeans);
                mAdapter.notifyDataSetChanged();
                mListView.setShowHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            } else {
                mListView.setHideHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent("没有符合条件的订单");
            }
            // Runs after the status above is set, so an empty cache ends in the loading state
            // rather than the empty-list tip, and non-empty cached rows show the list's refresh
            // header.
            showLoading();
        }
    }

    @Override
    public void onMore() {
        // `nextPage` goes through `onStartRequest`, which stops the request once the last page was
        // reached.
        mRequest.nextPage();
    }

    /**
     * Expects a logged-in user, because `getLoginUser()` is dereferenced here without a null
     * check, unlike in `getGeneralUrl`.
     */
    public String getUrl() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("client_sign", TUAN_CLIENT);
        map.put("userId", Session2.getLoginUser().getId());
        map.put("access_token", Session2.getLoginUser().getAccessToken());
        map.put("clientOrderStatus", mOrderStatus + "");
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().MY_ORDER_URL, map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a child started with `ORDERS_TO_DETAIL` that returns `ORDER_STATUS_ALTER` causes a
        // reload; other results leave the list unchanged.
        if (requestCode == AppConfig.ORDERS_TO_DETAIL && resultCode == AppConfig.ORDER_STATUS_ALTER) {
            loadData();
        }
    }

    /**
     * Clears both the load-more footer and the pull-refresh header, since callers do not know
     * which one was active.
     */
    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

}
