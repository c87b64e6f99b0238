/*
 * Loads the deals of one category page by page and lets the user narrow them with filters, mark
 * the category as a favorite, and open a deal. onCreate gives a DealDataLoader its ten-minute
 * cache and a DealLoadListener, reads the category from the intent, and then calls loadDeals.
 * loadDeals builds the base URL from the filter fields and starts the load. Each filter callback
 * changes categoryId, areaId or order and calls loadDeals again. The footer's more button asks for
 * the next page, and DealLoadListener merges each page into the adapter and sets the footer state.
 * The listener's lastPage flag is what the more button checks before paging.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.data.HttpExpiresCache;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseFragmentActivity;
import com.fenlezo.android.tuan800.base.DealDataLoader;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.CategoryFavorites;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.ui.adapters.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;

import java.util.ArrayList;
import java.util.List;

/**
 * Deal list for one category, narrowed by area, order, pay type and the no-appointment switch. The
 * category arrives as the "category" extra; see start.
 */
public class CategoryWithDealActivity extends
        BaseFragmentActivity implements
        AdapterView.OnItemClickListener {

    Context context;
    private BaseCustomTitleView titleView;
    ListView listView;
    CommonProgressBar progressBar;
    ListMoreView moreView;
    DealFilterBarView filterBar;
    private DealFilterContentView filterContent;
    DealListAdapter adapter;
    DealDataLoader loader;
    /**
     * Kept as a field because DealMoreClickListener reads its lastPage flag to decide whether
     * another page may be requested.
     */
    DealLoadListener listener;
    private HttpExpiresCache cache;
    private Category category;

    /**
     * Stays 0 until readIntent finds a category, and filter choices replace it later. It feeds
     * both the categoryId query parameter and the favorite-button check.
     */
    int categoryId;
    /**
     * -1 means no area filter, and loadDeals then leaves areaId out of the query.
     */
    int areaId = -1;
    /**
     * Set by onSortSelectedListener. loadDeals adds it only when StringUtil.isEmpty reports it as
     * not empty.
     */
    String order;
    // 是否开启免预约过滤
    boolean noAppointment = false;

    /**
     * Set by startRefresh and cleared by every onLoad, including failed ones.
     */
    boolean refreshing = false;
    private ClientPayType.SupportType payType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layer_category_with_deal);
        context = this;
        // Every request sends this value as support_type.
        payType = ClientPayType.SupportType.AUTO_DAIGOU;

        titleView = (BaseCustomTitleView) findViewById(R.id.v_category_deal_title);
        filterBar = (DealFilterBarView) findViewById(R.id.v_filter_bar);
        filterContent = (DealFilterContentView) findViewById(R.id.v_filter_content);
        listView = (ListView) findViewById(R.id.lv_deal_list_view);
        progressBar = (CommonProgressBar) findViewById(R.id.pro_loading_bar);
        moreView = new ListMoreView(this);

        listView.setOnItemClickListener(this);

        cache = new HttpExpiresCache();
        // Cached responses expire after 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
        cache.setExpiresMillis(10 * 60 * 1000);
        adapter = new DealListAdapter(this);
        listener = new DealLoadListener(this);

        // The loader gets its cache and listener here, before loadDeals gives it a base URL and
        // starts it.
        loader = new DealDataLoader();
        loader.setCache(cache);
        loader.setOnLoadListener(listener);

        // readIntent must run first because the title, the favorite button and the filter all read
        // category or categoryId.
        readIntent();
        setupTitle();
        updateFavoriteButton();
        setupFilter();
        loadDeals();
    }

    /**
     * 初始化头部
     */
    public void setupTitle() {
        titleView.setTitle("团购大全", false);
        TextView defaultButton = titleView.getNavigation2Object();
        defaultButton
                .setBackgroundResource(R.drawable.app_register_btn);
        defaultButton.setText("设为常用");
        defaultButton.setTextSize(14);
        defaultButton.setTextColor(getResources().getColor(R.color.white));
        defaultButton.setPadding(5, 5, 5, 5);
        // Whether this button is shown is decided by updateFavoriteButton, both at start and after
        // each click.
        defaultButton.setOnClickListener(new DealFavoriteClickListener(this));

        titleView.setActionUpListener(new DealBackClickListener(this));
    }

    final void addToFavorites() {
        // Duplicates are not checked here. updateFavoriteButton hides the button once the category
        // is a favorite. An id unknown to the repository saves nothing.
        List categories = CategoryFavorites.getInstance().getFavoriteCategories();
        Category category = CategoryTable.getInstance()
                .getCategoryById(categoryId);
        if (category != null) {
            // The list from getFavoriteCategories is appended to and then saved back as a whole.
            categories.add(category);
            CategoryFavorites.getInstance().saveFavoriteCategories(categories);
        }
    }

    final void updateFavoriteButton() {
        Category category = CategoryTable.getInstance().getCategoryById(
                categoryId);
        // The "set as favorite" button is shown only while this category is not yet a favorite.
        boolean isFavorite = CategoryFavorites.getInstance().isFavorite(category);
        if (isFavorite) {
            titleView.getNavigation2Object().setVisibility(View.GONE);
        } else {
            titleView.getNavigation2Object().setVisibility(View.VISIBLE);
        }
    }

    private void setupFilter() {
        // The content panel is attached before clearState. clearState is the same call handleBack
        // uses to close an open panel, so the bar starts closed.
        filterBar.setContentViews(filterContent);
        filterBar.setAreaViewVisible();
        filterBar.clearState();

        if (category != null) {
            // Preselects the intent's category under its parent. With no category, the bar keeps
            // its cleared state.
            filterBar.setCategoryId(category.parentId, category.id);
        }

        filterBar.setFilterContentSelectedListener(new DealFilterChangeListener(this));
        moreView.setOnClickListener(new DealMoreClickListener(this));
    }

    /**
     * Marks a refresh and reloads from page 1 using the base URL last built by loadDeals.
     */
    final void startRefresh() {
        refreshing = true;
        loader.loadPage(1);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Without this extra, category stays null and categoryId stays 0.
                category = (Category) bundle.get("category");
                if (category != null) {
                    categoryId = category.getId();
                }
            }
        }
    }

    /**
     * 外部启动
     */
    public static void start(Context context, Category category) {
        Intent intent = new Intent(context, CategoryWithDealActivity.class);
        intent.putExtra("category", category);
        context.startActivity(intent);
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // 过滤加载更多
        if (parent.getCount() - 1 <= position) {
            // The parent count includes the footer. With 10 deals it is 11, so position 10 (the
            // footer) stops here.
            return;
        }

        Intent intent = new Intent(this, DealDetailActivity.class);
        // The id is sent as a String. Because the footer row was filtered out above, position
        // indexes the adapter list.
        intent.putExtra("dealId", adapter.getList().get(position).getId()
                + "");
        startActivity(intent);
    }

    /**
     * 刷新数据
     */
    public void loadDeals() {
        // Filter buttons are disabled here and re-enabled in onLoad, whether the load succeeds or
        // fails.
        filterBar.setBarBtnClickable(false);
        // The footer is made clickable again for each fresh query.
        moreView.setClickable(true);
        // The list stays hidden behind the progress bar until onLoad shows it again.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The old footer is removed before it is added again, so repeated loads never stack
        // footers. It is also added before setAdapter, which older Android versions require.
        if (listView.getFooterViewsCount() >= 1) {
            listView.removeFooterView(moreView);
        }
        listView.addFooterView(moreView);
        adapter.setListView(listView);
        listView.setAdapter(adapter);

        // Each filter adds one parameter. areaId is sent only when set, order only when non-empty,
        // and appointment=false only while noAppointment is on.
        String url = "http://m.api.shop.example/mobile_api/android/v2/deals?&cityId=" + Settings.getCityId();
        // For example, categoryId 3 with areaId -1 and no order gives the city, shopsCount=1,
        // categoryId=3 and support_type, with no areaId or order part.
        url += "&shopsCount=1";
        url += "&categoryId=" + categoryId;
        if (areaId != -1) {
            url += "&areaId=" + areaId;
        }

        url = !StringUtil.isEmpty(order).booleanValue() ? url + "&order="
                + order : url;

        url += "&support_type=" + payType.toString();
        url += noAppointment?"&appointment=false":"";

        // The loader keeps this URL as the base for later loadPage calls from the more button and
        // startRefresh.
        loader.setBaseUrl(url);

        loader.startLoad();
    }

    /**
     * Back first closes an open filter panel; only a second press finishes the screen.
     */
    final void handleBack() {
        if (filterBar.getContentViewVisible()) {
            filterBar.clearState();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        // Only Back is consumed; other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /** 一页团购到达：第 1 页替换列表，之后的页追加；deals 为 null 表示加载失败 */
    static class DealLoadListener implements DealDataLoader.OnLoadListener {
        private final CategoryWithDealActivity activity;
        /**
         * Written on each successful page and read by DealMoreClickListener. A failed load leaves
         * it unchanged.
         */
        boolean lastPage;

        DealLoadListener(CategoryWithDealActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoad(int page, List<Deal> deals) {
            // These steps run for success and failure alike, so every callback ends the loading
            // state.
            activity.progressBar.setVisibility(View.GONE);
            activity.filterBar.setBarBtnClickable(true);
            activity.listView.setVisibility(View.VISIBLE);
            activity.refreshing = false;
            if (deals == null) {
                // On failure the list keeps what it already showed, and only the footer changes.
                activity.moreView.setNoNet();
                return;
            }
            List<Deal> all = new ArrayList<Deal>();
            // Page 1 starts a fresh list, which is how a filter change or a refresh drops old
            // deals. Later pages copy the current list first.
            if (page > 1) {
                all.addAll(activity.adapter.getList());
            }
            all.addAll(deals);
            activity.adapter.setList(all);
            activity.adapter.notifyDataSetChanged();
            // A short page marks the end. With a PAGE_SIZE of 20, a page of 7 deals sets lastPage,
            // while a full page of 20 does not.
            lastPage = deals.size() < DealDataLoader.PAGE_SIZE;
            // The empty check comes first, so a first page of zero deals shows no-data rather than
            // the last-page footer.
            if (all.isEmpty()) {
                activity.moreView.setNoData();
            } else if (lastPage) {
                activity.moreView.setLoadLastPage();
            } else {
                activity.moreView.setLoadFinish();
            }
        }
    }

    /** 底部“更多”：没到最后一页时加载下一页 */
    static class DealMoreClickListener implements View.OnClickListener {
        private final CategoryWithDealActivity activity;

        DealMoreClickListener(CategoryWithDealActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Once lastPage is set, clicks do nothing until a later load returns a full page.
            if (!activity.listener.lastPage) {
                activity.moreView.setLoading();
                // The next page is derived from the adapter count: with a count of 40 and a
                // PAGE_SIZE of 20, 40 / 20 + 1 = 3.
                activity.loader.loadPage(activity.adapter.getCount() / DealDataLoader.PAGE_SIZE + 1);
            }
        }
    }

    /** 设为常用：加入常用分类后按钮隐藏 */
    static class DealFavoriteClickListener implements View.OnClickListener {
        private final CategoryWithDealActivity activity;

        DealFavoriteClickListener(CategoryWithDealActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Adds first, then re-checks, so the button hides as soon as the category is saved as
            // a favorite.
            activity.addToFavorites();
            activity.updateFavoriteButton();
        }
    }

    static class DealBackClickListener implements View.OnClickListener {
        private final CategoryWithDealActivity activity;

        DealBackClickListener(CategoryWithDealActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The title's up button follows the same two-step rule as the Back key.
            activity.handleBack();
        }
    }

    /** 筛选栏选了分类、区域或排序：记下后从第 1 页重新加载 */
    static class DealFilterChangeListener implements DealFilterBarView.DealFilterOnClickListener {
        private final CategoryWithDealActivity activity;

        DealFilterChangeListener(CategoryWithDealActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCategorySelectedListener(int oneId, int twoId) {
            // A zero sub-category falls back to its parent: (5, 0) loads 5, and (5, 12) loads 12.
            activity.categoryId = twoId != 0 ? twoId : oneId;
            // The favorite button now tracks the newly chosen category, not the one from the
            // intent.
            activity.updateFavoriteButton();
            activity.loadDeals();
        }

        @Override
        public void onAreaSelectedListener(int id) {
            // Stored as given; the value -1 would drop the area parameter on the next load.
            activity.areaId = id;
            activity.loadDeals();
        }

        @Override
        public void onDistanceSelectedListener(double distance) {
        }

        @Override
        public void onSortSelectedListener(String type) {
            // Stored as given; a value StringUtil.isEmpty reports as empty leaves order out of the
            // next query.
            activity.order = type;
            activity.loadDeals();
        }
    }
}
