/*
 * Shows the logged-in user's orders as a paged list, with tap and long-press-to-delete handling.
 * getInstance stores the base URL and an isConsumption flag as arguments. onCreateView builds the
 * list, footer and adapter, and wires an OrderPageRequest to the OrderPageResponse listener.
 * onActivityCreated then calls loadData, which builds the signed URL and reloads from page 1. Each
 * response updates the adapter, footer and refresh view, and stores isLastPage, which the footer
 * click and onStartRequest read before asking for more pages. A confirmed long-press sends a
 * delete request and reloads on success.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.MyOrderParser;
import com.fenlezo.android.tuan800.ui.adapters.MyOrderAdapter;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment {

    /**
     * Gates debug(); while false, the built URLs, which carry the access token, are not printed.
     */
    private static final boolean DEBUG = false;

    private Activity mActivity;
    private MyOrderAdapter mAdapter;
    private OrderPageRequest mRequest;
    private OrderPageResponse mResponse;

    private RefreshDataView mRefreshView;
    private ListView mListView;
    private ListMoreView mFooterView;
    private ListItemOnclick mListItemOnclick;
    /**
     * Written only by onPageResponse; stops footer taps and later-page requests once the server
     * reports the last page.
     */
    private boolean isLastPage;

    /**
     * The arguments set here are read back by setText and getUrl, so a fragment created without
     * this factory has no arguments for them.
     */
    public static Fragment getInstance(String url, boolean isConsumption) {
        Fragment fragment = new MyOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("isConsumption", isConsumption);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for the footer, adapter, dialogs and toasts; initView relies on it,
        // and onAttach runs before onCreateView in the fragment lifecycle.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_without_login_order, null);
        initView(view);
        setListeners();

        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_my_order);

        mRefreshView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);

        mFooterView = new ListMoreView(mActivity);

        mAdapter = new MyOrderAdapter(mActivity);

        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        mListView.addFooterView(mFooterView);

        mListView.setAdapter(mAdapter);

        mAdapter.setListView(mListView);

        mRequest = new OrderPageRequest();

        mResponse = new OrderPageResponse();

        // Routes every page result and error from the request back into this fragment's UI through
        // OrderPageResponse.
        mRequest.setPageResponseListener(mResponse);

        mRequest.setPageSizeAttr("pageSize");
        setText();
    }

    /**
     * Picks the empty-list tip shown by the refresh view, based on the isConsumption argument.
     */
    private void setText() {
        if (getArguments().getBoolean("isConsumption")) {
            mRefreshView.setTipContent("您还没有该订单");
        } else {
            mRefreshView.setTipContent("订单是否已消费支持手动标记啦，快试试吧");
        }
    }

    private void setListeners() {
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setLoading shows progress until onPageResponse or onError replaces the footer
                // state; after the last page, taps do nothing.
                if (!isLastPage) {
                    mFooterView.setLoading();
                    mRequest.nextPage();
                }

            }
        });

        // Both the no-network and the no-data retry take the same reload path.
        mRefreshView.setRefreshDataListener(new RefreshDataView.ViewOnClickListener() {

            @Override
            public void noNetCallBack(View view) {
                refreshData();
            }

            @Override
            public void noDataCallBack(View view) {
                refreshData();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is always the last row, so only positions below count - 1 are orders;
                // with 3 orders the count is 4 and positions 0 to 2 pass.
                if (position < parent.getCount() - 1 && mListItemOnclick != null) {
                    mListItemOnclick.onclick(mAdapter.getList().get(position));
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // the last row is the footer view, not an order
                if (position >= parent.getCount() - 1) {
                    return false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("删除订单？");
                builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds the delete URL from the configured endpoint, the user id, the
                        // order number at the final captured position, and the access token.
                        String url = NetworkConfig.getNetConfig().ORDER_DELETE;
                        url += "user_id=" + Session2.getLoginUser().getId();
                        url += "&order_no=" + mAdapter.getList().get(position).orderNo;
                        url += "&access_token=" + Session2.getLoginUser().getAccessToken();

                        get(url);

                    }
                });
                builder.setNegativeButton(R.string.app_cancel, null);
                builder.show();

                return true;
            }

        });
    }

    /**
     * Sends a GET request. On status 200 it reads "successful" and "error_msg" from the JSON;
     * success toasts and reloads from page 1 through loadData, and anything else toasts error_msg.
     * Non-200 statuses show a network error toast.
     */
    private void get(String url) {
        debug(url);
        ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {

            @Override
            public void onResponse(int statusCode, String resultJson) {
                if (statusCode == 200) {
                    String successful = "";
                    String error_msg = "";

                    try {
                        JSONObject obj = new JSONObject(resultJson);
                        successful = obj.optString("successful");
                        error_msg = obj.optString("error_msg");
                    } catch (JSONException e) {
                        LogUtil.e(e);
                        CommonUtils.showToastMessage(mActivity, "删除失败");
                    }

                    // Success means the value ends with "1". A missing key or a parse failure
                    // leaves the empty string, which takes the failure branch.
                    if (successful.endsWith("1")) {
                        CommonUtils.showToastMessage(mActivity, "删除成功");
                        loadData();
                    } else {
                        CommonUtils.showToastMessage(mActivity, error_msg);
                    }

                } else {
                    CommonUtils.showToastMessage(mActivity, "网络连接错误，请检测网络设置");
                }

            }
        });
    }

    /**
     * Unlike loadData, this keeps the current base URL and page setting. It re-enables the footer
     * and hides the list until a response or error makes it visible again.
     */
    private void refreshData() {
        mFooterView.setClickable(true);
        mListView.setVisibility(View.GONE);
        mRequest.reload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here, after onCreateView has created mRequest.
        loadData();
    }

    private void loadData() {
        addFooterView();
        // The URL is rebuilt on every load so that the current login user's id and token are used.
        mRequest.setBaseUrl(getUrl());
        mRequest.setCurrentPage(1);
        mRequest.reload();
    }

    /**
     * Parameters are appended with "&", so the argument URL must already contain a query string;
     * Session2 must hold a logged-in user or this fails.
     */
    public String getUrl() {
        String url = getArguments().getString("url");

        url += "&status=1";
        url += "&client_sign=1";
        url += "&userId=" + Session2.getLoginUser().getId();
        url += "&access_token=" + Session2.getLoginUser().getAccessToken();

        debug(url);

        return url;
    }

    /**
     * Removing before adding keeps exactly one copy of the footer and leaves it as the last row.
     */
    private void addFooterView() {
        if (mListView.getFooterViewsCount() >= 1) {
            mListView.removeFooterView(mFooterView);
        }
        mListView.addFooterView(mFooterView);
    }

    private class OrderPageResponse implements PageRequest.IPageResponse<MyOrder> {

        @Override
        public boolean onStartRequest(int pageNo) {
            boolean bool = true;
            if (pageNo > 1 && isLastPage) {
                bool = false;
            } else {
                addFooterView();
            }
            return bool;
        }

        @Override
        public void onPageResponse(List allData, List currentPageData, int pageNo, boolean isLastPage) {
            // The field is qualified because the parameter of the same name shadows it.
            MyOrderFragment.this.isLastPage = isLastPage;

            mFooterView.setShow();

            mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            mListView.setVisibility(View.VISIBLE);
            // When the result is empty, the footer shows a hint; on page 1 the list is replaced by
            // the empty-orders status.
            if (allData == null || allData.size() == 0) {
                mFooterView.setNoData("此处显示您登录后购买的团购");
                if (pageNo == 1) {
                    mRefreshView.setStatus(RefreshDataView.CurStatus.ORDER_DATA_NULL);
                    mListView.setVisibility(View.GONE);
                }

            } else {
                // Example: 7 orders on the last page hide the footer; 25 orders on the last page
                // show the last-page marker; if more pages remain, the footer shows the loaded
                // state ready for another tap.
                if (allData.size() <= 10 && isLastPage) {
                    mFooterView.setHide();
                } else if (allData.size() > 10 && isLastPage) {
                    mFooterView.setLoadLastPage();
                } else {
                    mFooterView.setLoadFinish();
                }
            }

            // allData is the whole accumulated list, so the adapter is replaced rather than
            // appended to.
            mAdapter.setList((ArrayList) allData);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String message, Throwable ex, int pageNo) {
            mListView.setVisibility(View.VISIBLE);
            if (mRefreshView != null) mRefreshView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            if (pageNo == 1 && mRefreshView != null) {
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mListView.setVisibility(View.GONE);
            }

            mFooterView.setNoNet();

        }

    }

    /**
     * Paging is inherited from PageRequest; this subclass only turns each response body into
     * MyOrder items with MyOrderParser.
     */
    private class OrderPageRequest extends PageRequest<MyOrder> {

        @Override
        protected List<MyOrder> parseData(String jsonData) {
            return MyOrderParser.parseMyOrder(jsonData);
        }
    }

    /**
     * Callback for taps on order rows; it never receives the footer row.
     */
    public interface ListItemOnclick {
        public void onclick(MyOrder order);
    }

    /**
     * Registers the row-tap callback; while it is null, row taps are ignored.
     */
    public void getOnclick(ListItemOnclick listItemOnclick) {
        this.mListItemOnclick = listItemOnclick;
    }

    private void debug(String obj) {
        if (DEBUG) {
            System.out.println(obj);
        }
    }
}
