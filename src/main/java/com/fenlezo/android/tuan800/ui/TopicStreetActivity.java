/*
 * Shows a pull-to-refresh list of hot topics that are fetched through a paged request and cached
 * for up to a day, and opens a different screen depending on which topic is tapped. onCreate wires
 * the title, builds the adapter and request, starts the first load and then attaches listeners.
 * The request turns the downloaded JSON into a bean wrapper in HotTopicPageRequest.parseData, and
 * HotTopicPageResponse pushes cached, fresh or failed results into the adapter and the status
 * overlay. The single mPageRequest field is shared by the first load and every pull-to-refresh.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.CompositeParser;
import com.fenlezo.android.tuan800.ui.adapters.HotTopicAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;

import java.util.HashMap;

/**
 * 专题街Activity .
 */
@Deprecated
public class TopicStreetActivity extends BaseContainerActivity implements ScrollOverListView.OnPullDownListener {

    private ScrollOverListView mListView;
    private BaseCustomTitleView mTitle;
    private HotTopicAdapter mHotTopicAdapter;
    /**
     * Created once in initComponents and reused for every load; its URL is rebuilt each time
     * loadData runs.
     */
    private PageListRequest<HotTopic> mPageRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_hot_topic_list_view);
        mTitle = (BaseCustomTitleView) findViewById(R.id.v_hot_topic_title);
        mListView = (ScrollOverListView) findViewById(R.id.lv_my_order);
        // The status overlay must be assigned before loadData, which sets its status right away.
        mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh_data);

        // initComponents must run before loadData because loadData dereferences mPageRequest; the
        // response listener is attached there, so it is in place before the first reload starts.
        setTitle();
        initComponents();
        loadData(false);

        setListener();
    }

    private void setTitle() {
        mTitle.setTitle("精品专题", false);
        mTitle.setActionUpListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar's up action simply closes this screen.
                TopicStreetActivity.this.finish();
            }
        });
    }

    private void initComponents() {
        mHotTopicAdapter = new HotTopicAdapter(this);
        mHotTopicAdapter.setListView(mListView);
        mListView.setAdapter(mHotTopicAdapter);

        mPageRequest = new HotTopicPageRequest();
        mPageRequest.setPageResponseListener(new HotTopicPageResponse());
    }

    private String getUrl() {
        // The city id is read from Settings on every call, so a refresh after the user changes
        // city requests that city's topics.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mode", "1");
        params.put("platform", "android");
        params.put("product", Config.CLIENT_TAG);
        params.put("trackid", Config.PARTNER_ID);
        params.put("cityid", "" + Settings.getCityId());
        params.put("imgModel", "webp");

        return NetworkConfig.getUrl(NetworkConfig.getNetConfig().HOTTOPIC_URL, params);
    }

    private void loadData(boolean isRenew) {
        // Shows the loading indicator until a cached, fresh or error response replaces it.
        mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
        mPageRequest.setBaseUrl(getUrl());
        mPageRequest.setPreDisPlay(true);
        // cache for 24 hours
        mPageRequest.setCacheTime(86400000L);

        if (isRenew) {
            // The immediate-load flag is only ever set here and never cleared, so after the first
            // pull-to-refresh it stays on for later reloads of this request.
            mPageRequest.setImmediateLoad(true);
        }

        mPageRequest.reload();
    }

    private void setListener() {
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // List positions include header rows, so the header count is subtracted: with
                    // one header, position 3 maps to list index 2.
                    HotTopic hotTopic = mHotTopicAdapter
                            .getList()
                            .get(position - mListView.getHeaderViewsCount());
                    Intent intent = null;
                    // Type 0 opens a web page whose URL is the topic's data, types 1 and 2 pass
                    // the whole topic to a detail screen, and type 3 treats the data as a deal id;
                    // any other type opens nothing.
                    switch (hotTopic.getType()) {
                        case 0:
                            intent = new Intent(TopicStreetActivity.this,
                                    OperationWebViewActivity.class);
                            intent.putExtra("title", hotTopic.getTitle());
                            intent.putExtra("url", hotTopic.getData());
                            break;
                        case 1:
                            intent = new Intent(TopicStreetActivity.this,
                                    TopicDetailActivity.class);
                            intent.putExtra("topic", hotTopic);
                            break;
                        case 2:
                            intent = new Intent(TopicStreetActivity.this,
                                    CustomHotTopicDetailActivity.class);
                            intent.putExtra("topic", hotTopic);
                            break;
                        case 3:
                            intent = new Intent(TopicStreetActivity.this,
                                    DealDetailActivity.class);
                            intent.putExtra("dealId", hotTopic.getData());
                            break;
                        default:
                            break;
                    }
                    // Only a recognised type starts a screen, but the analytics event below is
                    // logged for every tapped topic.
                    if (intent != null) {
                        intent.putExtra("deal_src", AppConfig.DealSrc.SRC_TOPIC);
                        TopicStreetActivity.this.startActivity(intent);
                    }

                    Analytics.onEvent(TopicStreetActivity.this, "topic",
                            "d:" + hotTopic.getId());
                } catch (Exception e) {
                    // Any failure, such as an index outside the list, is printed and ignored, so
                    // neither navigation nor analytics happen for that tap.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Left empty, so pulling past the end never loads another page; only the first page is shown.
     */
    @Override
    public void onMore() {
    }

    @Override
    public void onRefresh() {
        // Ignores a pull while a request is running so two reloads never overlap.
        if (mPageRequest.isLoading()) {
            return;
        }
        loadData(true);
    }

    private void finishLoading() {
        // Ends both the footer and header indicators, since a response may answer either a refresh
        // or a load-more gesture.
        mListView.loadMoreComplete();
        mListView.refreshComplete();
    }

    class HotTopicPageRequest extends PageListRequest<HotTopic> {

        @Override
        protected BeanWraper<HotTopic> parseData(String json) {
            Composite comp = CompositeParser.parseData(json);
            BeanWraper<HotTopic> beanWraper;
            // A failed parse returns null instead of an empty wrapper; the topics go into
            // currentBeans only.
            if (comp == null) {
                beanWraper = null;
            } else {
                beanWraper = new BeanWraper<HotTopic>();
                beanWraper.currentBeans = comp.hotTopicList;
            }
            return beanWraper;
        }
    }

    class HotTopicPageResponse extends PageListResponse<HotTopic> {

        @Override
        public boolean onStartRequest(int requetCode) {
            return true;
        }

        @Override
        public void onPageResponse(BeanWraper<HotTopic> beanWrapper, int page) {
            finishLoading();
            mRefreshDataView.setStatus(
                    RefreshDataView.CurStatus.HIDE_ALL_STATUS);

            // Fresh results are read from allBeans; an empty result hides the list header and
            // shows the empty-list tip instead of the list.
            if (CommonUtils.isEmpty(beanWrapper.allBeans)) {
                mListView.setHideHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
                mRefreshDataView.setTipContent(getString(R.string.list_data_null_big));
            } else {
                mListView.setShowHeader();
                mHotTopicAdapter.setList(beanWrapper.allBeans);
                mHotTopicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String msg, Throwable e, int pageIndex) {
            finishLoading();

            mRefreshDataView.setStatus(
                    RefreshDataView.CurStatus.HIDE_ALL_STATUS);
            // The no-network state is shown only when nothing is listed yet, so items already
            // shown from cache or an earlier load stay visible after a failed refresh.
            if (mHotTopicAdapter.getCount() == 0) {
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
            }
        }

        @Override
        public void onCachedDataResponse(BeanWraper<HotTopic> beanWraper) {
            // Cached data is shown only when it holds at least one topic; otherwise the loading
            // state stays until the network response arrives.
            if (beanWraper != null && !CommonUtils.isEmpty(beanWraper.currentBeans)) {
                mListView.setShowHeader();
                mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
                mHotTopicAdapter.setList(beanWraper.currentBeans);
                mHotTopicAdapter.notifyDataSetChanged();
            }
        }
    }
}
