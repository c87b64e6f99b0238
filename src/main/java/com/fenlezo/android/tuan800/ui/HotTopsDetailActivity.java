/*
 * Shows a paged list of deals for one topic, which arrives in the intent as a serialized HotTops.
 * onCreate reads the topic, builds the views, sets the title and listeners, then loads; that order
 * matters because each step uses fields set by the one before. A deal-list URL is built from the
 * city, the topic's id and order, and the support type, and a PageRequest fetches it page by page.
 * TopsPageResponse keeps the last-page flag and updates the footer, the refresh view and the
 * adapter after each page or error. Clicking a row opens DealDetailActivity, clicking the footer
 * asks for the next page, and the refresh view's callbacks reload from scratch.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.HotTops;
import com.fenlezo.android.tuan800.beans.Message;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.HotTopsDealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;

import java.util.ArrayList;
import java.util.List;

/**
 * //专题二级
 */
public class HotTopsDetailActivity extends BaseActivity {
	private BaseCustomTitleView mTitleView;
	private Context mContext;
	private int mCategoryId;//分类id
	private String mTopsName;
	private String mOrder;
	private HotTops mHotTops;
	private RefreshDataView mRefresh;//刷新
	private ListMoreView mListFooterView;//列表底部加载更多
	private ListView mListView;
	private PageRequest<Deal> mPageRequest;
	private TopsPageResponse mPageResponse;
	private HotTopsDealListAdapter mAdapter;
	
	private ClientPayType.SupportType mType;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_base_listview);
        mContext = this;
        getDateFromIntent();
        initComponent();
        setTitle();
        setListener();
        loadData();
    }
	private void getDateFromIntent(){
		// The intent must carry a HotTops under "hotTops"; its id, name and order are copied out
		// once here and are not read again.
		mHotTops= (HotTops)getIntent().getSerializableExtra("hotTops");
		mCategoryId=mHotTops.getTopsId();
	    mTopsName=mHotTops.getTopsName();
		mOrder=mHotTops.getOrder();
	}
	//控件初始化
	private void initComponent(){
		mTitleView = (BaseCustomTitleView) findViewById(R.id.title_base_id);
		mListView = (ListView) findViewById(R.id.lv_base_id);
		mRefresh=(RefreshDataView)(this.findViewById(R.id.v_base_Detail_img));
		mRefresh.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		mListFooterView = new ListMoreView(this);
		mAdapter = new HotTopsDealListAdapter(this);
		mPageRequest = new TopsPageRequest();
		// The response object is also kept in a field so the footer click listener can read its
		// isLastPage flag.
		mPageRequest.setPageResponseListener(mPageResponse = new TopsPageResponse());
		mType=ClientPayType.SupportType.AUTO_DAIGOU;
	}
	//标题设置
	private void setTitle(){
		// Names of 9 or more characters are cut to their first 8, so a 12-character name shows 8
		// characters; a null name leaves the title unchanged.
		if(mTopsName!=null)
		  mTitleView.setTitle(mTopsName.length()<9?mTopsName:mTopsName.substring(0, 8), false);
		
		mTitleView.setActionUpListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	private void setListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一项是底部加载更多视图
				if (parent.getCount()-1>position)
				{
					Intent intent= new Intent(mContext,DealDetailActivity.class);
					// The position indexes the adapter's list directly, and the deal id is passed
					// as a string.
					intent.putExtra("dealId", ""+mAdapter.getList().get(position).getId());
					startActivity(intent);
					
				}
			}
		});


		mListFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Once the last page has arrived, footer clicks do nothing.
				if (!mPageResponse.isLastPage) {
					mListFooterView.setLoading();
					mPageRequest.nextPage();
				}
			}
		});
		/**
		 * 刷新接口
		 */
		mRefresh.setRefreshDataListener(new RefreshDataView.ViewOnClickListener() {
			
			@Override
			public void noNetCallBack(View view) {
				mRefresh.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
				loadData();
			}
			@Override
			public void noDataCallBack(View view) {
				mRefresh.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
				loadData();
			}
		});
	}
	

	private void loadData() {
		// Removing the footer before adding it again keeps a single footer on repeated loads.
		if(mListView.getFooterViewsCount()>=1)
			mListView.removeFooterView(mListFooterView);
		mListView.addFooterView(mListFooterView);
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
	
		// The URL is rebuilt on every load, so a reload from the refresh view uses the current
		// city setting.
		mPageRequest.setBaseUrl(getUrl());
		mPageRequest.reload();
	}

	private String getUrl() {
		String url = NetworkConfig.getNetConfig().DEAL_LIST_URL;
		url += "&cityId=" + Settings.getCityId();
		// When the topic id equals 100000, no categoryId parameter is added.
		if (mCategoryId != 100000)
			url += "&categoryId=" + mCategoryId;	
		if (!StringUtil.isEmpty(mOrder)) {
			url += "&order=" + mOrder;
		}
		url += "&support_type=" + mType.toString();
		return url;
	}

	class TopsPageResponse implements PageRequest.IPageResponse<Message> {
		public boolean isLastPage;

		@SuppressWarnings("unchecked")
		@Override
		public void onPageResponse(List<Message> allData, List<Message> currentPageData, int curRetrunPage, boolean isLastPage) {
			// The flag is stored for the footer click listener and for onStartRequest.
			this.isLastPage = isLastPage;
			mListFooterView.setShow();
			mRefresh.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
			mListView.setVisibility(View.VISIBLE);
			// On an empty result the footer shows no-data and stops taking clicks; on page 1 the
			// list is also hidden and the refresh view shows its no-data state, whose callback
			// reloads.
			if (allData == null || allData.size() == 0) {
				mListFooterView.setNoData();
				mListFooterView.setClickable(false);
				if (curRetrunPage == 1) {
					mListFooterView.setHide();
					mRefresh.setStatus(RefreshDataView.CurStatus.NO_DATA_STATUS);
					mListView.setVisibility(View.GONE);
				}
				
			} else {
				// The footer is hidden when the last page holds under 10 items, or when more pages
				// remain and the count equals DealParser.dealCount. It says last page when the
				// last page holds over 10. Otherwise it shows load-finish; for example, exactly 10
				// items on the last page falls to that branch.
				if ((allData.size() < 10 && isLastPage) || (!isLastPage && allData.size() == DealParser.dealCount)) {
					mListFooterView.setHide();
				} else if (allData.size() > 10 && isLastPage) {
					mListFooterView.setLoadLastPage();
				} else {
					mListFooterView.setLoadFinish();
				}
	
			}
			// The adapter's list is replaced with all data so far, and the raw cast needs allData
			// to be an ArrayList.
			mAdapter.setList((ArrayList) allData);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public boolean onStartRequest(int curPageNum) {
			// Returning false cancels requests for pages after the last one; otherwise the footer
			// is re-attached once.
			if (curPageNum > 1 && isLastPage) {
				return false;
			} else {
				if (mListView.getFooterViewsCount() >= 1)
					mListView.removeFooterView(mListFooterView);
				mListView.addFooterView(mListFooterView);
			}
			return true;
		}

		@Override
		public void onError(String msg, Throwable t, int curRetrunPage) {
			try {
				mListFooterView.setNoNet();
				mListFooterView.setVisibility(View.VISIBLE);
				if (mRefresh != null) {
					mRefresh.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
					// A failure on page 1 swaps the list for the no-network view, whose callback
					// reloads. A later page keeps the list visible, and the footer shows the
					// no-network state.
					if(curRetrunPage==1){
					mRefresh.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
					mListView.setVisibility(View.GONE);
					}else{
						mListView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			
				e.printStackTrace();
			}
		}
	}

	
	class TopsPageRequest extends PageRequest<Deal> {
		@Override
		protected List<Deal> parseData(String data) {
			// Each page's raw response is turned into deals by DealParser.
			return DealParser.parserDeal(data);
		}
	}
}
