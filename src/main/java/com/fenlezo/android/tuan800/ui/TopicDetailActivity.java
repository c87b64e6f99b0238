/*
 * Shows the deals of one hot topic, passed in as a serialized HotTopic extra, in a single
 * pull-to-refresh list with a picture header. onCreate reads the intent, builds views, sets the
 * title and listeners, then loads. The query URL comes from the topic's first item only, whose
 * type picks which filter parameter is sent. HotTopicPageResponse switches the list between
 * content, empty and error states and allows further pages only while the last page reported more.
 * When opened from a push, leaving goes back to the home screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.ListHeaderView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

/**
 * 热门专题：显示
 */
@Deprecated
public class TopicDetailActivity extends BaseContainerActivity implements View.OnClickListener {
	private BaseCustomTitleView mTitle;
	private ScrollOverListView mListView;
	private ListHeaderView mHeaderView;
	private DealListAdapter mListAdapter;

	private HotTopicDataPageRequest mRequest;
	private HotTopic mTopic;
	private ClientPayType.SupportType mPayType;
	/**
	 * True when opened from a push; back() then opens HomeActivity before finishing.
	 */
	private boolean mPushFlag;
	private int mDealSrc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_hot_topic_detail);

		getDataFromIntent();
		init();
		setTitle();
		setListener();
		loadData(false);
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		// With no intent, the topic stays null, the push flag false and the deal source unset.
		if (intent != null) {
			mTopic = (HotTopic) intent.getSerializableExtra("topic");
			mPushFlag = intent.getBooleanExtra("push_flag", false);
			mDealSrc = intent.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
		}
	}

	private void init() {
		mTitle = (BaseCustomTitleView) findViewById(R.id.hot_topic_detail_title_id);
		mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);
		mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);

		mHeaderView = new ListHeaderView(this);

		mListAdapter = new DealListAdapter(this);
		mListAdapter.setListView(mListView);

		// The header stays hidden until a non-empty page arrives.
		mHeaderView.setVisibility(View.GONE);
		// The header is added before setAdapter, the order Android's ListView expects for header
		// views.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mListAdapter);

		mRequest = new HotTopicDataPageRequest();
		mRequest.setPageResponseListener(new HotTopicPageResponse());

		mPayType = ClientPayType.SupportType.AUTO_DAIGOU;
	}

	private void setTitle() {
		// With no topic, neither the title text nor the back listener is set.
		if (null != mTopic) {
			mTitle.setTitle(mTopic.getTitle(), false);
			mTitle.setActionUpListener(this);
		}
	}

	private void setListener() {
		mListView.setOnPullDownListener(new ScrollOverListView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				// A pull during a running request is ignored, so reloads do not overlap.
				if (!mRequest.isLoading()) {
					loadData(true);
				}
			}

			@Override
			public void onMore() {
				mRequest.nextPage();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Row positions count the header row, so the header count is subtracted to get
					// the adapter index; a tap on the header gives -1 and is caught below.
					Deal deal = mListAdapter.getList().get(
							position - mListView.getHeaderViewsCount());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void showLoading() {
		if (mListAdapter.getCount() == 0) {
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		} else {
			mListView.update2RefreshStatus();
		}
	}

	private void loadData(boolean isRenew) {
		showLoading();
		mHeaderView.setLoadBackImage(mTopic.getItemImgUrl());
		// 180 * 1000 = 180000 ms, a three-minute cache for this URL.
		mRequest.setCacheTime(180 * 1000);
		mRequest.setBaseUrl(getUrl());
		if (isRenew) {
			mRequest.setImmediateLoad(isRenew);
		}
		mRequest.reload();
	}

	private String getUrl() {
		String url = "";
		// A topic without items yields an empty URL, and no parameters are built.
		if (CommonUtils.isEmpty(mTopic.getItems()))
			return url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityId", Settings.getCityId() + "");
		params.put("supportType", mPayType.toString());
		params.put("imgModel", "webp");//有用该图片模式
		// Only the first topic item decides the filter; matching its type ignores case.
		HotTopic.HotTopicItem item = mTopic.getItems().get(0);
		String type = item.type;
		// For example, type "searchbuy" with rule "tea" sends q=tea and purchase=true; an unknown
		// type adds no filter at all.
		if ("deals".equalsIgnoreCase(type)) {
			params.put("ids", item.rule);
		} else if ("class".equalsIgnoreCase(type)) {
			params.put("tagId", item.rule);
		} else if ("search".equalsIgnoreCase(type)) {
			params.put("q", item.rule);
		} else if ("searchbuy".equalsIgnoreCase(type)) {
			params.put("q", item.rule);
			params.put("purchase", "true");
		}
		url = NetworkConfig.getUrl(
				NetworkConfig.getNetConfig().DEAL_LIST_URL, params);
		return url;
	}

	class HotTopicDataPageRequest extends PageListRequest<Deal> {

		@Override
		protected BeanWraper<Deal> parseData(String json) {
			return DealParser.getDealsWraper(json);
		}
	}

	class HotTopicPageResponse extends PageListResponse<Deal> {
		private BeanWraper<Deal> mWraper;

		@Override
		public boolean onStartRequest(int pageNum) {
			// Page 1 is always requested; later pages only when the previous response had hasNext.
			return pageNum > 1 ? mWraper.hasNext : true;
		}

		@Override
		public void onPageResponse(BeanWraper<Deal> dataWraper, int pageNum) {
			mWraper = dataWraper;
			loadFinish();
			// loadFinish hid the status overlay, so for an empty result it is shown again here
			// with the topic no-data message.
			if (CommonUtils.isEmpty(mWraper.allBeans)) {
				mListView.setHideHeader();
				mListView.setHideFooter();
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
				mRefreshDataView
						.setTipContent(getString(R.string.app_topic_data_null_big));
			} else {
				mHeaderView.setVisibility(View.VISIBLE);
				mListView.setShowHeader();
				if (mWraper.hasNext) {
					mListView.setShowFooter();
				} else {
					mListView.loadCompleteMsg(getString(R.string.pull_data_finish));
				}
			}
			mListAdapter.setList(mWraper.allBeans);
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String error, Throwable e, int pageNum) {
			loadFinish();

			// With nothing loaded the no-network view takes the screen; otherwise the loaded rows
			// stay and only retry and failure text appear.
			if (mListAdapter.getCount() == 0) {
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			} else {
				mListView.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mListView.onRefreshMsg("刷新失败");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title's back view is handled; clicks from other views are ignored.
		case R.id.tv_title_back:
			back();
			break;
		}

	}

	private void back() {
		if (mPushFlag) {
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP reuses a HomeActivity already in the back stack and closes the activities
			// above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	private void loadFinish() {
		// Ends both the load-more and the refresh indicators, since either one may have started
		// the request.
		mListView.loadMoreComplete();
		mListView.refreshComplete();
		mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
	}
}
