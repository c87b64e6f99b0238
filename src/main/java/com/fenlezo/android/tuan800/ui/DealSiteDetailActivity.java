/*
 * Shows a paged, filterable list of deals for one site, passed in as a Site extra. onCreate reads
 * the site, builds the views and a DealPageRequest with a cached response, wires the filter bar,
 * popup, footer and retry listeners, then calls loadData. Every filter change resets paging to
 * page 1, updates one of the shared filter fields and calls loadData, which rebuilds the URL from
 * all current fields and reloads. DealPageResponse then fills the adapter, sets the footer from
 * the page state and re-enables the filter bar, while the back key first closes an open filter
 * panel before finishing.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.HttpExpiresCache;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.PageRequest;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.FilterPopupWindow;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.ArrayList;
import java.util.List;

public class DealSiteDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private BaseCustomTitleView mTitleView;
    private DealFilterBarView mFilterBarView;
    private DealFilterContentView mContentView;
    private Button mFilterBtn;
    private FilterPopupWindow mPopupWindow;//过滤窗口
    private ListView mSiteListView;
    private DealListAdapter mListAdapter;
    private ListMoreView mFooterView;
    private RefreshDataView mRefreshView;
    /**
     * Pager shared by loadData, the footer and the filter resets; getUrl rebuilds its base URL
     * before each reload.
     */
    private PageRequest<Deal> mPageRequest;
    private Context mContext;
    /**
     * -1 in this field, mExcludeTagIds and mAreaId means no filter, and getUrl then leaves out the
     * matching parameter.
     */
    private int mCategoryId = -1;//分类的id
    private int mExcludeTagIds = -1;//排除其他分类id
    private int mAreaId = -1;// 区域的id
    /**
     * Set from each page response; it gates footer paging and onStartRequest.
     */
    private boolean isLastPage;
    /**
     * True after a filter change so that the next response scrolls back to the first row; cleared
     * when the footer loads a further page.
     */
    private boolean isFilterSel = false;
    private String mOrderId = "";
    private Site mSite;
    private ClientPayType.SupportType mType;
    private boolean isOnlyDaiGou;
    private boolean isAppointment;
	
	/**
	 * Puts the site under the "site" key, which getDataFromIntent reads back with
	 * getSerializableExtra.
	 */
	public static void invoke(Context context,Site site){
		Intent intent = new Intent(context, DealSiteDetailActivity.class);
		intent.putExtra("site", site);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Must run before setContentView, because Android rejects window features requested after
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layer_deal_site_detail);
		// Must come before initComponent, which reads mSite for the title; the activity requires a
		// "site" extra, since initComponent and getUrl both dereference mSite.
		getDataFromIntent();
		initComponent();
		setFilterView();
		setListeners();
        loadData();
	}
	
	/**
	 * 描述：接收上一个界面传递过来的数据.
	 */
	private void getDataFromIntent() {
	    if(getIntent() != null){
	        mSite = (Site)getIntent().getSerializableExtra("site");
	    }
    }

    private void initComponent(){
        mTitleView = (BaseCustomTitleView) findViewById(R.id.deal_site_detail_title_id);
        mFilterBarView = (DealFilterBarView) findViewById(R.id.v_deal_filter);
        mContentView = (DealFilterContentView) findViewById(R.id.v_deal_filter_content);
        mRefreshView = (RefreshDataView) findViewById(R.id.v_refresh_data);
        mFilterBtn = (Button)findViewById(R.id.btn_filter);
        mPopupWindow = new FilterPopupWindow(mContext);
        mSiteListView = (ListView) findViewById(R.id.lv_my_order);
        mFooterView = new ListMoreView(mContext);
        mListAdapter = new DealListAdapter(mContext);
        mPageRequest = new DealPageRequest();
        //设置缓存
        HttpExpiresCache cache = new HttpExpiresCache();
        // Responses are cached by HttpExpiresCache with an expiry of 180000 in that class's units.
        cache.setExpire(180000L);
        mPageRequest.setCacheDecision(cache);
        mPageRequest.setPageResponseListener(new DealPageResponse());
        
        mTitleView.setTitle(mSite.getName(), false);
        // Fixed support type, sent as support_type in every request.
        mType = ClientPayType.SupportType.AUTO_DAIGOU;
    }
	
	private void setFilterView(){
		mFilterBarView.setContentViews(mContentView);
		mFilterBarView.setAreaViewVisible();
		// Each callback below calls resSetParams first and then changes only its own field, so
		// earlier sort, category and area choices stay in the new query.
		mFilterBarView.setFilterContentSelectedListener(new DealFilterBarView.DealFilterOnClickListener() {
            
            @Override
            public void onSortSelectedListener(String sortType) {
                resSetParams();
                mOrderId = sortType;
                loadData();
            }
            
            @Override
            public void onDistanceSelectedListener(double meter) {
            }
            
            @Override
            public void onCategorySelectedListener(int tagId, int subTagId) {
                resSetParams();
                mCategoryId = tagId;
                // A non-zero sub-tag replaces the top tag: tagId 3 with subTagId 8 gives
                // categoryId 8 and excludeTagIds -1, while tagId 3 with subTagId 0 gives
                // categoryId 3 and excludeTagIds 17.
                if (subTagId != 0){
                    mCategoryId= subTagId;
                }
                if (tagId == 3 && subTagId == 0) {
                    mExcludeTagIds = 17;
                } else if(tagId == 22 && subTagId == 0){
                    mExcludeTagIds = 47;
                } else {
					// Clears any exclusion left over from an earlier category choice.
					mExcludeTagIds = -1;
				}
                loadData();
            }
            
            @Override
            public void onAreaSelectedListener(int areaId) {
                resSetParams();
                mAreaId = areaId;
                loadData();
            }
        });
	}
	 
	/**
	 * Restarts paging at page 1 and marks the change so the response scrolls the list to the top.
	 */
	private void resSetParams(){
        isFilterSel = true;
        mPageRequest.setCurrentPage(1);
    }
	
	private void setListeners(){
		mTitleView.setActionUpListener(this);
		mSiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The footer takes the last row, so that row is skipped: with 10 deals the count
                // is 11 and only positions 0 to 9 open DealDetailActivity.
                if ((parent.getCount() - 1) > position) {
                    Intent intent = new Intent(mContext, DealDetailActivity.class);
                    // The deal id is passed as a String extra under "dealId".
                    intent.putExtra("dealId", "" + mListAdapter.getList().get(position).getId());
                    startActivity(intent);
                }
            }
        });
		mFooterView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // On the last page the footer only shows its last-page state instead of requesting
                // more.
                if (isLastPage) {
                    mFooterView.setLoadLastPage();
                } else {
                    // Appending a page must not jump the list back to the top.
                    isFilterSel = false;
                    mFooterView.setLoading();
                    mPageRequest.nextPage();
                }
            }
        });
		mRefreshView.setRefreshDataListener(new RefreshDataView.ViewOnClickListener() {
            
            @Override
            public void noNetCallBack(View view) {
                loadData();
            }
            
            @Override
            public void noDataCallBack(View view) {
                loadData();
            }
        });
		mFilterBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closes an open filter panel before the popup is shown, anchored at the title.
                if (mFilterBarView.getContentViewVisible()) { // 如果区域列表显示中
                    mFilterBarView.clearState(); // 清空状态
                }
                mPopupWindow.showPopupWindow(mTitleView);
            }
        });
		
		mPopupWindow.setOnFilterListener(new FilterPopupWindow.OnFilterListener() {
			@Override
			public void onFilter(boolean onlyBuy, boolean preengage) {
				// Reloads only when either flag changed, so confirming the popup unchanged keeps
				// the current list and scroll position.
				if (onlyBuy != isOnlyDaiGou || preengage != isAppointment) { // 当有不同的时候在刷新
					isOnlyDaiGou = onlyBuy;
					isAppointment = preengage;
					resSetParams();
					loadData();
				}
			}
		});
	}
	
	private void loadData(){
        // Shows the loading panel and hides the list; the filter bar stays disabled until
        // onPageResponse or onError turns it back on, which blocks a second filter change during a
        // request.
        mRefreshView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        mFooterView.setClickable(true);
        mFilterBarView.setBarBtnClickable(false);// 设置菜单不可点击
        mSiteListView.setVisibility(View.GONE);// 隐藏列表
        addFooterView();
        mListAdapter.setListView(mSiteListView);
        mSiteListView.setAdapter(mListAdapter);
        // The URL is rebuilt from the current filter fields before every reload, so the reload
        // always uses the latest choices.
        mPageRequest.setBaseUrl(getUrl());
        mPageRequest.reload();
    }

    /**
     * 描述：获取网络请求地址
     */
    private String getUrl() {
        // Parameters are appended straight onto DEAL_LIST_URL with no separator of their own; for
        // example, site 5, city 1, category 3 with excludeTagIds 17, no area, no sort and both
        // flags off gives ...siteId=5&cityId=1&categoryId=3&support_type=<type>&excludeTagIds=17.
        String url = NetworkConfig.getNetConfig().DEAL_LIST_URL;
        url += "siteId=" + mSite.getId();
        url += "&cityId=" + Settings.getCityId();
        url += mCategoryId == -1 ? "" : "&categoryId=" + mCategoryId;
        url += mAreaId == -1 ? "" : "&areaId=" + mAreaId;
        url += StringUtil.isEmpty(mOrderId) ? "" : "&order=" + mOrderId;
        url += "&support_type=" + mType.toString();
        url += isAppointment ? "&appointment=false" : "";
        url += isOnlyDaiGou ? "&onlyDaigou=true" : "";
        url += mExcludeTagIds == -1 ? "" : "&excludeTagIds=" + mExcludeTagIds;
        return url;
    }
    
    private void addFooterView() {
        // Removes the existing footer before adding it again, so repeated loads keep a single
        // footer row.
        if (mSiteListView.getFooterViewsCount() >= 1) {
            mSiteListView.removeFooterView(mFooterView);
        }
        mSiteListView.addFooterView(mFooterView);
    }
    
    /**
     * Turns each raw page response into deals with DealParser.
     */
    class DealPageRequest extends PageRequest<Deal> {
        
        @Override
        protected List<Deal> parseData(String data) {
            return DealParser.parserDeal(data);
        }
    }
    
    
    class DealPageResponse implements PageRequest.IPageResponse<Deal> {
        
        @Override
        public boolean onStartRequest(int page) {
            // Returning false stops the request for any page after the first once the last page
            // has been reached; otherwise the footer is re-added before the request goes out.
            if ((page > 1) && isLastPage) { // 不是第一页并且最后一页就停止自动加载
                return false;
            } else {
                addFooterView();
            }
            return true;
        }
        
        @Override
        public void onPageResponse(List allData, List currentPageData, int page,
                boolean sLastPage) {
            isLastPage = sLastPage;//是否为最后一页
            mFooterView.setShow();
            mRefreshView.hideAllView(); // 隐藏提示面板
            // The footer state comes from the total size and the last-page flag: 5 items on the
            // last page hide it, 25 on the last page show the last-page state, a list that isn't
            // finished and whose size equals DealParser.dealCount hides it, and anything else,
            // such as exactly 10 on the last page, shows load-finished.
            if ((allData == null) || (allData.size() == 0)) {
                mFooterView.setHide();
                mRefreshView.setStatus(RefreshDataView.CurStatus.NO_DATA_STATUS);
            } else if (((allData.size() < 10) && isLastPage)
                    || (!isLastPage && (allData.size() == DealParser.dealCount))) {
                mFooterView.setHide();//隐藏列表底部栏
            } else if ((allData.size() > 10) && isLastPage) {
                mFooterView.setLoadLastPage();
            } else {
                mFooterView.setLoadFinish();
            }
            mSiteListView.setVisibility(View.VISIBLE);
            // The adapter gets allData rather than currentPageData and replaces its whole list on
            // each response.
            mListAdapter.setList((ArrayList)allData);
            mListAdapter.notifyDataSetChanged();
            mFilterBarView.setBarBtnClickable(true);
            // Posted so that the selection runs after the list has been laid out with the new
            // data.
            if (isFilterSel) { // 如果刷新回滚到第一条数据
                mSiteListView.post(new Runnable() {
                    public void run() {
                        mSiteListView.setSelection(0);
                    }
                });
            }
        }
        
        @Override
        public void onError(String error, Throwable e, int page) {
            try {
                mFilterBarView.setBarBtnClickable(true);
                // A failure on page 1 replaces the screen with the retry panel, whose callbacks
                // call loadData; on later pages the footer shows it instead, as a timeout message
                // when the network is up and as a no-network state when it is down.
                if (NetStatusUtils.isNetAvailable()) {
                    if (page == 1) {
                        mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    } else {
                        mFooterView.setNoData("连接超时,请稍候再试");
                    }
                } else {
                    if (page == 1){
                        mRefreshView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
                    } else {
                        mFooterView.setNoNet();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.tv_title_back:
            back();
            break;
        }
    }
    
    /**
     * A back action closes an open filter panel first; only when no panel is open does it finish
     * the activity.
     */
    private void back(){
        if (mFilterBarView.getContentViewVisible()) { // 如果区域列表显示中
            mFilterBarView.clearState(); // 清空状态
        } else {
            finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so it goes through back() rather than the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
