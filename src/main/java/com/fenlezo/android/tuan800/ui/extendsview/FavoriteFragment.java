/*
 * Shows the logged-in user's favourited deals in a paged, pull-to-refresh list with a
 * confirm-then-delete action on each row. onCreateView builds the adapter and a paged request
 * whose MessagePageResponse callbacks fill the list, the footer and the empty or error view.
 * loadData is the single reload path; refresh, retry, deleting the last row and returning from a
 * deal all go through it. The host must supply a FavoriteIsNull through setFavoriteIsNull before
 * any response arrives, because the callbacks call it without a null check.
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
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.FavoriteParser;
import com.fenlezo.android.tuan800.task.FavoriteAttendTask;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.adapters.FavoriteAdapter;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;
import java.util.List;

public class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener, ScrollOverListView.OnPullDownListener {
	/**
	 * Set in onAttach, which runs before onCreateView, so every view and adapter built later can
	 * use it.
	 */
	private Activity mActivity;
	private ScrollOverListView mListView;
	private PageListRequest<Deal> mPageRequest;
	private FavoriteAdapter mListAdapter;
	private RefreshDataView mRefreshDataView;
	private FavoriteIsNull mFavoriteIsNull;
	/**
	 * Always AUTO_DAIGOU once the view is created; getUrl sends it as the supportType parameter.
	 */
	private ClientPayType.SupportType mType;
	/**
	 * The latest list from a page response, kept so setShowDelete can hand it back to the adapter.
	 */
	private List<Deal> mFavoriteList;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup  container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layer_favorite, null);

		mListView = (ScrollOverListView) layout.findViewById(R.id.lv_my_order);
		mRefreshDataView = (RefreshDataView) layout.findViewById(R.id.v_refresh_data);

		mListAdapter = new FavoriteAdapter(mActivity);
		// The response listener is attached before loadData so that the first reload already
		// reports to it.
		mPageRequest = new MessagePageRequest();
		mPageRequest.setPageResponseListener(new MessagePageResponse());
		mType = ClientPayType.SupportType.AUTO_DAIGOU;
		loadData();
		setListener();
		return layout;
	}

	private void setListener() {
		mListView.setOnItemClickListener(this);
		mListView.setOnPullDownListener(this);
		mRefreshDataView.setPicClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mRefreshDataView.getCurrentStatus()) {
					loadData();
				}
			}
		});
		mListAdapter.setDelete(new FavoriteAdapter.DeleteListener() {
			@Override
			public void onDelete(int id) {
				try {
					if (!mListAdapter.getList().isEmpty() && 0 != mListAdapter.getList().size()) {
						// List positions count header rows, so the header count is subtracted to
						// get the adapter index; with one header, tapping position 3 deletes item
						// 2.
						final int idx = id - mListView.getHeaderViewsCount();
						CustomDialog  dialog = MAlertDialog.showDialogWithMidTip(mActivity, "",
							"确定删除该团购吗？",
							true, "确定",
							"取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										// The deal is looked up by idx only when the user
										// confirms, not when the dialog opens.
										new DeleteDialogTask(mActivity, mListAdapter.getList().get(idx),idx).execute();
									} catch (Exception e) {
										LogUtil.e(e);
									}
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (null != dialog) {
										dialog.dismiss();
									}
								}
							});
						dialog.show();
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});

	}
	public void loadData() {
		mListAdapter.setListView(mListView);
		mListView.setAdapter(mListAdapter);
		showLoading();
		FavoriteAttendTask.getFavoriteDealIds();
		// With no network the request is never started; the refresh view shows the network error,
		// and tapping its picture calls loadData again.
		if (!NetStatusUtils.isNetAvailable()) {
			finishLoading();
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			mRefreshDataView.setTipContent(mActivity.getString(R.string.app_net_error_msg));
		}else {
			// A stored phone that differs from the logged-in user's means the saved list is
			// another user's, so the request loads immediately and the new phone is stored. For
			// the same user the request is flagged for pre-display instead.
			String phone = PreferencesUtils.getString("favorite_user_phone");
			if (!phone.equals(Session2. getLoginUser().getPhoneNumber())) {
				mPageRequest.setImmediateLoad(true);
				PreferencesUtils.putString("favorite_user_phone",
					Session2. getLoginUser().getPhoneNumber());
			} else {
				mPageRequest.setPreDisPlay(true);
			}
			mPageRequest.setBaseUrl(getUrl());
			mPageRequest.setCookieEnable(true);
			mPageRequest.reload();
		}

	}

	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Query parameters: type 0, the current support type, webp images and metadata on.
		params.put("type", "0");
		params.put("supportType", mType.toString());
		params.put("imgModel","webp");
		params.put("metadata","true");
		return NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_MY_DEAL, params);
	}


	public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
		try {
			Deal bean = mListAdapter.getList().get(i - mListView.getHeaderViewsCount());
			Intent intent = new Intent(mActivity, DealDetailActivity.class);
			intent.putExtra("deal", bean);
			intent.putExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
			// The detail screen is started by the activity, not the fragment, so this fragment's
			// onActivityResult only sees the result if the host activity passes it on.
			mActivity.startActivityForResult(intent, AppConfig.FAVORITE_DEAL);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void onRefresh() {
		// A pull-down during a request in flight is ignored, so two reloads never overlap.
		if (!mPageRequest.isLoading()) {
			loadData();
		}
	}

	public void onMore() {
		// onStartRequest can veto the next page when the last response reported no more pages.
		mPageRequest.nextPage();
	}

	class MessagePageRequest extends PageListRequest<Deal> {

		protected BeanWraper<Deal> parseData(String param) {

			return FavoriteParser.getFavorites(param);
		}
	}

	class MessagePageResponse extends PageListResponse<Deal> {
		private BeanWraper<Deal> mWraper = new BeanWraper<Deal>();

		@Override
		public boolean onStartRequest(int page) {
			// Page 1 is always allowed. Later pages go ahead only if the previous response set
			// hasNext; otherwise the footer shows the "finished" text and false cancels the
			// request.
			if (page > 1 && !mWraper.hasNext) {
				mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
				return false;
			}
			return true;
		}


		public void onPageResponse(BeanWraper<Deal> wraper, int page) {
			// Stored so that onStartRequest can check hasNext before the next page.
			mWraper = wraper;
			finishLoading();
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
			// With no deals the header is hidden, the host is told GONE and the empty tip replaces
			// the list.
			if (CommonUtils.isEmpty(wraper.allBeans)) {
				mListView.setHideHeader();
				mFavoriteIsNull.onFavoriteIsNull(View.GONE);
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				mRefreshDataView.setTipContent(mActivity.getString(R.string.favorite_data_null_big));

			} else {
				mFavoriteIsNull.onFavoriteIsNull(View.VISIBLE);
				mListView.setShowHeader();
				// Shows the load-more footer only when the server reports another page; otherwise
				// it shows the finished label.
				if (wraper.hasNext) {
					mListView.setShowFooter();
				} else
					mListView.loadDataFinish(mActivity.getString(R.string.pull_data_finish));
			}
			mFavoriteList = mWraper.allBeans;
			mListView.setVisibility(View.VISIBLE);
			mListAdapter.setList(wraper.allBeans);
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String msg, Throwable e, int page) {
			finishLoading();
			// With nothing on screen, a failure becomes the full no-network view. With rows
			// already shown, they stay, and the footer and header show retry and failure text.
			if (mListAdapter.getCount() == 0) {
				mFavoriteIsNull.onFavoriteIsNull(View.GONE);
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
				mRefreshDataView.setTipContent(mActivity.getString(R.string.app_net_error));
			}  else {
				mListView.loadCompleteMsg(mActivity.getString(R.string.pull_click_again_label));
				mListView.onRefreshMsg("刷新失败");
			}
		}

		@Override
		public void onCachedDataResponse(BeanWraper<Deal> data) {
			if (!NetStatusUtils.checkNetStatus(mActivity)) {
				mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mListView.onRefreshMsg("刷新失败");
			}
			if (data != null && !CommonUtils.isEmpty(data.currentBeans)) {
				mListAdapter.setList(data.currentBeans);
				mListAdapter.notifyDataSetChanged();
				mListView.setShowHeader();
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
			} else {
				mListView.setHideHeader();
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				mRefreshDataView.setTipContent("没有符合条件的订单");
			}
			showLoading();
		}
	}

	private void finishLoading() {
		mListView.loadMoreComplete();
		mListView.refreshComplete();
	}

	private void showLoading() {
		// An empty adapter gets the full-screen loading status; an adapter that has rows gets the
		// pull-down refresh indicator, so the rows stay visible.
		if (mListAdapter.getCount() == 0) {
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		} else { // 显示加载进度
			mListView.update2RefreshStatus();
		}
	}

	public ArrayListAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * Switching delete mode rebinds the adapter to mFavoriteList so that every row redraws with or
	 * without its delete control.
	 */
	public void setShowDelete(boolean isShow){
		mListAdapter.setShowDelete(isShow);
		mListAdapter.setList(mFavoriteList);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Confirm-delete task for one deal; position is the adapter index to drop once the base class
	 * reports the deal is no longer a favourite.
	 */
	class DeleteDialogTask extends FavoriteDialog {
		private int position=0;

		public DeleteDialogTask(Context context, Deal bean, int i) {
			super(context, bean, true);
			position=i;
		}

		@Override
		public void setFavorite(Boolean isFavorite) {

			// Only an unfavourite result changes the list.
			if (!isFavorite) {
				// Rows before the last are removed locally; removing the last row reloads
				// everything. With four rows, positions 0 to 2 are removed in place and position 3
				// calls loadData.
				if (position < mListAdapter.getList().size() - 1) {
					mListAdapter.getList().remove(position);
					mListAdapter.notifyDataSetChanged();
					if(mListAdapter.getList().size()==0){
						mFavoriteIsNull.onFavoriteIsNull(View.GONE);
						mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
						mRefreshDataView.setTipContent(mActivity.getString(R.string.favorite_data_null_big));
					}

				} else {
					loadData();    //删除最后
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the detail screen started for FAVORITE_DEAL comes back with
		// DEAL_FAVORITE.
		if (requestCode == AppConfig.FAVORITE_DEAL
			&& resultCode == AppConfig.DEAL_FAVORITE) {
			loadData();
		}
	}
/**
 * The host's hook: GONE when the list is empty or failed with nothing shown, VISIBLE when deals
 * are listed.
 */
public interface  FavoriteIsNull{
	public void  onFavoriteIsNull(int visibility);
}
	public void  setFavoriteIsNull(FavoriteIsNull favoriteIsNull){
		mFavoriteIsNull=favoriteIsNull;
	}
}
