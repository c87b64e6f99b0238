/*
 * Lists recommended apps. onCreate wires the title, list, adapter and retry view, then loadData
 * builds the recommendation URL and reloads a PageListRequest. AppPageRequest parses the reply
 * with AppVouchParser, and AppPageResponse shows the list or an empty or network-error state.
 * Tapping a row opens that app's link, and pausing or resuming throttles the icon fetcher.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.image.ImageFetcher;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.AppVouch;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.AppVouchParser;
import com.fenlezo.android.tuan800.ui.adapters.DownloadAppAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.HashMap;

/**
 * Recommended apps: the list from the recommendation service; a tap opens the app's download
 * link.
 */
public class DownloadAppActivity extends BaseContainerActivity {
	/**
	 * This is public, so other code holding the activity, such as the adapter, can reach the icon
	 * loader.
	 */
	public ImageFetcher mAppIconFetcher;
	private DownloadAppAdapter mAdapter;
	private ListView mListView;
	private PageListRequest<AppVouch> mRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_base_listview);
		mAppIconFetcher = new ImageFetcher(this);
		// Caps the icon memory cache at 10 percent of the available budget and stores cached icons
		// as PNG.
		mAppIconFetcher.setMemCacheSizePercent(this, 0.1f);
		mAppIconFetcher.setCompressFormat(Bitmap.CompressFormat.PNG);
		BaseCustomTitleView title = (BaseCustomTitleView) findViewById(R.id.title_base_id);
		title.setTitle("精品应用", true);
		title.setActionUpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hides the separate loading bar, because RefreshDataView shows the loading state instead.
		findViewById(R.id.pro_loading_bar).setVisibility(View.GONE);
		mRefreshDataView = (RefreshDataView) findViewById(R.id.v_base_Detail_img);
		mListView = (ListView) findViewById(R.id.lv_base_id);
		mAdapter = new DownloadAppAdapter(this);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the adapter's current list at the tapped position and opens its link with
				// ACTION_VIEW, using whatever list the last response set.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAdapter.getList().get(position).getLink())));
			}
		});
		mRefreshDataView.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when RefreshDataView reports a status that permits it.
				if (mRefreshDataView.getCurrentStatus()) {
					loadData();
				}
			}
		});
		// The listener must be set before loadData runs its first reload so the response is
		// delivered.
		mRequest = new AppPageRequest();
		mRequest.setPageResponseListener(new AppPageResponse());
		loadData();
	}

	private void loadData() {
		// Shows the loading state before the request starts, so each retry also resets the view.
		mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("platform", "android");
		params.put("trackid", Config.PARTNER_ID);
		params.put("format", "json");
		// Appends platform, partner track id and format=json to the recommendation address. It
		// does not use getParams, so no version, device id or timestamp is sent.
		mRequest.setBaseUrl(NetworkConfig.getUrl(NetworkConfig.getNetConfig().RECOMMENDATION_URL, params));
		mRequest.reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets icon loading run again after a pause turned it off.
		mAppIconFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending icon work early and flushes the cache while the screen is not visible.
		mAppIconFetcher.setExitTasksEarly(true);
		mAppIconFetcher.flushCache();
	}

	private class AppPageRequest extends PageListRequest<AppVouch> {
		@Override
		protected BeanWraper<AppVouch> parseData(String data) {
			// Turns the raw response text into a BeanWraper of AppVouch through AppVouchParser.
			return AppVouchParser.getAppVouch(data);
		}
	}

	private class AppPageResponse extends PageListResponse<AppVouch> {
		@Override
		public boolean onStartRequest(int page) {
			// Returning true lets every page request go ahead.
			return true;
		}

		@Override
		public void onPageResponse(BeanWraper<AppVouch> wraper, int page) {
			// An empty or missing list shows the "no apps" state; otherwise the status view is
			// hidden and the list is shown.
			if (CommonUtils.isEmpty(wraper.allBeans)) {
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.APP_DOWNLOAD_NULL);
				mRefreshDataView.setTipContent("暂无推荐应用");
			} else {
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
				mListView.setVisibility(View.VISIBLE);
			}
			// The adapter receives the list even when it is empty, so stale rows from an earlier
			// load are replaced.
			mAdapter.setList(wraper.allBeans);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String message, Throwable throwable, int page) {
			// Any failure shows the no-network state with the app's network error text, and the
			// pic-click retry then calls loadData.
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			mRefreshDataView.setTipContent(getString(R.string.app_net_error_msg));
		}
	}
}
