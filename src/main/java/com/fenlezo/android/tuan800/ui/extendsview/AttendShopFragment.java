/*
 * Shows the user's followed shops as a paged list with pull-down refresh and load-more, and lets
 * rows be removed. loadData sends an AttendShopsRequest that parses pages of Shop objects;
 * AttendShopResponse decides whether a page may load and fills the adapter with the results. It
 * also switches RefreshDataView between its loading, no-network and empty states. Deleting asks
 * for confirmation, then runs CancelAttendTask, which either drops the row locally or reloads
 * everything. The AttendIsNull callback gets View.GONE when the list is empty and View.VISIBLE
 * when it has rows, and it is called without a null check, so setAttendIsNull must be called
 * before any response arrives.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.ShopParser;
import com.fenlezo.android.tuan800.ui.ShopDealListActivity;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.adapters.AttendShopAdapter;
import com.fenlezo.android.tuan800.ui.model.ShopAttend;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;
import java.util.List;

public class AttendShopFragment extends Fragment implements ScrollOverListView.OnPullDownListener {

    private Activity mActivity;

    private ScrollOverListView mListView;
    private AttendShopResponse mResponse;
    private AttendShopsRequest mRequest;

    private RefreshDataView mRefreshDataView;

    private AttendShopAdapter mAdapter;

    private View view;

    /**
     * Set from the last response's hasNext and cleared by loadData; onStartRequest reads it to
     * stop further pages.
     */
    private boolean isLastPage;

    /**
     * The full list from the latest response, kept so setShowDelete can bind it again.
     */
    private List<Shop> mAttendList;

    private AttendIsNull mAttendIsNull;

    //收藏为空回调
    public  interface AttendIsNull{
        public void onAttendIsNull(int visibility);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layer_attend_shops, null);

        initViews(view);

        setListeners();

        loadData();

        return view;
    }

    private void initViews(View view) {
        mListView = (ScrollOverListView) view.findViewById(R.id.lv_my_order);
        mAdapter = new AttendShopAdapter(mActivity);
        mRefreshDataView = (RefreshDataView) view.findViewById(R.id.v_refresh_data);
        mListView.setAdapter(mAdapter);
        mAdapter.setListView(mListView);

        // One request and one response object are reused for every load, refresh and next page.
        mRequest = new AttendShopsRequest();
        mResponse = new AttendShopResponse();
    }

    private void setListeners() {

        mListView.setOnPullDownListener(this);

        mRefreshDataView.setPicClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the status picture retry the load only when RefreshDataView reports a
                // reloadable state.
                boolean isLoadData = mRefreshDataView.getCurrentStatus();
                if (isLoadData) {
                    loadData();
                }
            }
        });
        mAdapter.setDelete(new AttendShopAdapter.DeleteListener() {
            @Override
            public void onDelete(final int id) {
                try {
                    if (!mAdapter.getList().isEmpty() && mAdapter.getList().size() != 0) {
                        // The adapter reports list positions that count header rows, so the header
                        // count is subtracted to get the index into the adapter's list.
                        final int idx = id - mListView.getHeaderViewsCount();
                        CustomDialog dlg = MAlertDialog.showDialogWithMidTip(mActivity, "",
                                "确定删除该商户吗？",
                                true, "确定", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The shop is taken from the list when the user
                                            // confirms, not when the dialog opens.
                                            new CancelAttendTask(mActivity, mAdapter.getList().get(idx),
                                                    idx).execute();
                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        dlg.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // 减去HeaderView占的位置
                    Shop shopInfo = mAdapter.getList().get(
                            position - mListView.getHeaderViewsCount());
                    Intent intent = new Intent(mActivity, ShopDealListActivity.class);
                    intent.putExtra("shop_poly", shopInfo);
                    intent.putExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
                    // The request code lets onActivityResult tell this screen's result apart and
                    // reload after a follow change.
                    mActivity.startActivityForResult(intent, AppConfig.ATTEND_SHOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loadData() {
        // showLoading runs before the network check, so with no network finishLoading closes the
        // refresh and load-more states it may have opened.
        showLoading();
        // Cleared so the page-0 request and later pages pass onStartRequest.
        isLastPage = false;
        // With no network the request is never sent. The no-network tip is shown only when the
        // list is empty.
        if (!NetStatusUtils.isNetAvailable()) {
            finishLoading();
            if (mAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(mActivity.getString(R.string.app_net_error_msg));
            }
        } else {
            mRequest.setBaseUrl(this.getUrl());
            mRequest.setPageResponseListener(mResponse);
            mRequest.setImmediateLoad(true);
            mRequest.setCookieEnable(true);
            mRequest.reload();
        }
    }

    private String getUrl() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("shipKey", "concern");
        param.put("metadata", "true");
        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().ATTEND_SHOP_URL, param);
    }

    public ArrayListAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    public void onRefresh() {

        // Returns while a request is running, so pulls do not start overlapping requests.
        if (mRequest.isLoading()) {
            return;
        }

        loadData();
    }

    @Override
    public void onMore() {
        // Whether the page really loads is decided in onStartRequest.
        mRequest.nextPage();
    }

    private void finishLoading() {
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    private void showLoading() {
        // An empty list shows the full-view loading state; a list with rows keeps them and shows
        // the pull-to-refresh header instead.
        if (mAdapter.getCount() == 0) {
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    /**
     * Adds only the ids not already in the shared set, so repeated pages and reloads add no
     * duplicates.
     */
    private void setShopIds(List<Shop> datas) {
        if (datas != null) {
            for (Shop shop : datas) {
                if (!Settings.getAttentionShopIds().contains(shop.getId())) {
                    Settings.getAttentionShopIds().add(shop.getId());
                }
            }
        }
    }
    public void setShowDelete(boolean isShow){
        mAdapter.setShowDelete(isShow);
        mAdapter.setList(mAttendList);
        mAdapter.notifyDataSetChanged();
    }
    private class AttendShopResponse extends PageListResponse<Shop> {

        @Override
        public boolean onStartRequest(int page) {
            boolean isReload = true;
            // Page 0 always loads. After a response with hasNext false, a load-more asking for any
            // page above 0 returns false and shows the end-of-data footer.
            if (isLastPage && page > 0) {
                mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                isReload = false;
            }
            return isReload;
        }

        @Override
        public void onPageResponse(BeanWraper<Shop> beans, int page) {

            // Read before anything else, so the next onMore is blocked even if later steps throw.
            isLastPage = !beans.hasNext;
            finishLoading();
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            if (CommonUtils.isEmpty(beans.allBeans)) {
                mListView.setHideHeader();
                mListView.setHideFooter();
                mAttendIsNull.onAttendIsNull(View.GONE);
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent("你没有商户收藏记录");
            } else {
                mAttendIsNull.onAttendIsNull(View.VISIBLE);
                mListView.setShowHeader();
                if (beans.hasNext) {
                    mListView.setShowFooter();
                } else {
                    mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
                }
            }
            mAttendList = beans.allBeans;
            // Only the shops of the page just received are added to the followed-id set; earlier
            // pages were added when they arrived.
            setShopIds(beans.currentBeans);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.setList(beans.allBeans);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(String message, Throwable t, int page) {
            finishLoading();
            // With no rows, the error fills the view as a no-network state; with rows, they stay
            // and the footer offers a retry.
            if (mAdapter.getCount() == 0) {
                mAttendIsNull.onAttendIsNull(View.GONE);
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                mRefreshDataView.setTipContent(mActivity.getString(R.string.app_net_error));
            } else {
                mListView.loadCompleteMsg(
                        mActivity.getString(R.string.pull_click_again_label));
                mListView.onRefreshMsg("刷新失败");
            }
        }

    }

    private class AttendShopsRequest extends PageListRequest<Shop> {

        @Override
        protected BeanWraper<Shop> parseData(String data) {
            return ShopParser.getShopsWraper(data);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for this screen's request code with the SHOP_ATTEND result; any other
        // result leaves the list as it is.
        if(requestCode == AppConfig.ATTEND_SHOP){
            if (resultCode == AppConfig.SHOP_ATTEND) {
                loadData();
                return;
            }
        }

    }

    class CancelAttendTask extends ShopAttendDialog {

        int idx;

        public CancelAttendTask(Context context, Shop shop, int idx) {
            super(context, shop);
            this.idx = idx;
        }

        @Override
        public void doStuffWithResult(String result) {
            // "session" and "repeat" both mean the shop is no longer followed; only the toast text
            // differs. Any other result is shown as a toast.
            if (result.equals("session")) {
                // The last row is not removed locally; the list is reloaded from the server. With
                // 5 rows, idx 4 reloads and idx 2 removes row 2.
                if (idx >= mAdapter.getList().size() - 1) {
                    loadData();
                } else {
                    deleteAttend(idx);
                    String s = attend();
                    CommonUtils.showToastMessage(mContext, s + "成功");

                }
            } else if (result.equals("repeat")) {
                if (idx >= mAdapter.getList().size() - 1) {
                    loadData();
                } else {
                    deleteAttend(idx);
                    String s = attend();
                    CommonUtils.showToastMessage(mContext, "商铺已" + s);
                }
            } else {
                CommonUtils.showToastMessage(mContext, result);
            }
        }

        /**
         * Records the shop in ShopAttend and flips its attend flag, then returns the unfollow
         * label used in the toast.
         */
        private String attend() {
            String s = "取消关注";
            ShopAttend.setShopID(mShop);
            mShop.setAttend(!mShop.getAttend());
            return s;
        }
    }

    private void deleteAttend(int id) {
        // Removes from the adapter's own list, then refreshes it. An emptied list switches to the
        // empty tip and reports GONE.
        mAdapter.getList().remove(id);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getList().size() == 0) {
            mAttendIsNull.onAttendIsNull(View.GONE);
            mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
            mRefreshDataView.setTipContent("你没有商户收藏记录");
        }
    }

    public void setAttendIsNull(AttendIsNull AttendIsNull) {
        this.mAttendIsNull = AttendIsNull;
    }


}
