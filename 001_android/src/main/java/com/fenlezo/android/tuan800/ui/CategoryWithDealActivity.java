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
import com.fenlezo.android.tuan800.config.CitySelector;
import com.fenlezo.android.tuan800.dao.CategoryRepository;
import com.fenlezo.android.tuan800.ui.adapter.DealListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.ListMoreView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;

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
    DealLoadListener listener;
    private HttpExpiresCache cache;
    private Category category;

    int categoryId;
    /**
     * -1 means no area filter, and loadDeals then leaves areaId out of the query.
     */
    int areaId = -1;
    String order;
    // 是否开启免预约过滤
    boolean noAppointment = false;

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

        loader = new ListDealLoader(this);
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
        titleView.setTitle("团购大全");
        TextView defaultButton = titleView.getRightButton();
        defaultButton
                .setBackgroundResource(R.drawable.app_register_btn);
        defaultButton.setText("设为常用");
        defaultButton.setTextSize(14);
        defaultButton.setTextColor(getResources().getColor(R.color.white));
        defaultButton.setPadding(5, 5, 5, 5);
        defaultButton.setOnClickListener(new DealFavoriteClickListener(this));

        titleView.setOnBackClickListener(new DealBackClickListener(this));
    }

    final void addToFavorites() {
        // Duplicates are not checked here. updateFavoriteButton hides the button once the category
        // is a favorite. An id unknown to the repository saves nothing.
        List categories = CategoryFavorites.getInstance().getFavoriteCategories();
        Category category = CategoryRepository.getInstance()
                .getCategory(categoryId);
        if (category != null) {
            categories.add(category);
            CategoryFavorites.getInstance().saveFavoriteCategories(categories);
        }
    }

    final void updateFavoriteButton() {
        Category category = CategoryRepository.getInstance().getCategory(
                categoryId);
        // The "set as favorite" button is shown only while this category is not yet a favorite.
        boolean isFavorite = CategoryFavorites.getInstance().isFavorite(category);
        if (isFavorite) {
            titleView.getRightButton().setVisibility(View.GONE);
        } else {
            titleView.getRightButton().setVisibility(View.VISIBLE);
        }
    }

    private void setupFilter() {
        filterBar.setFilterContentView(filterContent);
        filterBar.initFilters();
        filterBar.hideContent();

        if (category != null) {
            filterBar.setCategory(category.name, category.id);
        }

        filterBar.setOnFilterChangeListener(new DealFilterChangeListener(this));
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
            return;
        }

        Intent intent = new Intent(this, DealDetailActivity.class);
        intent.putExtra("dealId", ((Deal) adapter.getDeals().get(position)).getId()
                + "");
        startActivity(intent);
    }

    /**
     * 刷新数据
     */
    public void loadDeals() {
        filterBar.setFilterEnabled(false);
        moreView.setClickable(true);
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
        String url = "http://m.api.shop.example/mobile_api/android/v2/deals?&cityId=" + CitySelector.getCityId();
        url += "&shopsCount=1";
        url += "&categoryId=" + categoryId;
        if (areaId != -1) {
            url += "&areaId=" + areaId;
        }

        url = !StringUtil.isEmpty(order).booleanValue() ? url + "&order="
                + order : url;

        url += "&support_type=" + payType.toString();
        url += noAppointment?"&appointment=false":"";

        loader.setBaseUrl(url);

        loader.startLoad();
    }

    /**
     * Back first closes an open filter panel; only a second press finishes the screen.
     */
    final void handleBack() {
        if (filterBar.isContentShowing()) {
            filterBar.hideContent();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        // Consumes every key, not only Back.
        return true;
    }
}
