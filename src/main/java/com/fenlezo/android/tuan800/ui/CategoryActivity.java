/*
 * Shows the user's favorite categories as swipeable pages of at most eight cells, with a circle
 * indicator, above an expandable list of the top-level categories (parent id 0). onCreate wires
 * the views and fills the expandable list once; each onResume rebuilds the pages from
 * CategoryFavorites, collapses the list and reattaches the edit button listener. An editing flag
 * decides whether every page container is in mode 1 (normal) or mode 2 (edit), and the button text
 * follows it. In mode 2, tapping a cell removes that category, saves the favorites and rebuilds
 * the pages, while currentPage keeps the swipe position across rebuilds.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.CategoryFavorites;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.ui.adapter.CategoryExpandableAdapter;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CategoryContainerView;
import com.fenlezo.android.tuan800.ui.extendsview.CategoryView;
import com.fenlezo.android.tuan800.widget.pageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {


    Context context;
    private BaseCustomTitleView titleView;
    private Button editButton;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private ExpandableListView categoryList;
    /**
     * Raw list of favorite Category objects, replaced on each loadCategories and edited in place
     * by removeCategory before being saved.
     */
    private List categories;
    /**
     * The same array is handed to every page container as its category filter.
     */
    private int[] modes;
    Vibrator vibrator;

    /**
     * True while the pages are in mode 2. onPause resets it, so returning to the screen always
     * starts in normal mode, and the long-click listener reads it.
     */
    boolean editing = false;
    /**
     * Updated by onPageSelected so a rebuild in loadCategories can return to the page the user was
     * on.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_category);
        context = this;

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        modes = new int[]{1, 17};

        titleView = (BaseCustomTitleView) findViewById(R.id.v_category_title);
        editButton = (Button) findViewById(R.id.btn_category_edit);
        pager = (ViewPager) findViewById(R.id.vp_category_view_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.idc_category_indicator);
        categoryList = (ExpandableListView) findViewById(R.id.elv_category_list);

        // Page changes are registered on the indicator, and onPageSelected here records the
        // selected position.
        indicator.setOnPageChangeListener(this);
        initTitle();
        loadCategoryList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pages are rebuilt on every resume, so favorites changed on another screen show up
        // here.
        loadCategories();
        collapseAll();
        editButton.setOnClickListener(new CategoryEditClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        editing = false;
        editButton.setText("编辑");
    }

    private void initTitle() {
        // 标题居中，不显示返回
        titleView.setTitle("团购分类", true);
    }

    final void loadCategories() {
        categories = CategoryFavorites.getInstance().getFavoriteCategories();
        List containers = new ArrayList();
        // 每页最多显示 8 个分类
        int pageCount = (categories.size() % 8 == 0) ?
                (categories.size() / 8) : (categories.size() / 8 + 1);
        for (int i = 0; i < pageCount; i++) {
            CategoryContainerView container = new CategoryContainerView(this);
            container.setCategoryFilter(modes);
            addContainer(container);
            int fromIndex = i * 8;
            // The last page is clamped to the list end: with 17 favorites, page index 2 covers
            // indexes 16 to 17 (one cell).
            int toIndex = (i + 1) * 8 > categories.size() ? categories.size() : (i + 1) * 8;
            // subList is a view backed by categories rather than a copy, which is why the pages
            // are rebuilt after categories is changed.
            container.setCategories(categories.subList(fromIndex, toIndex));

            containers.add(container);
        }

        CircleIndicatorPageAdapter adapter = new CircleIndicatorPageAdapter(containers);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        int childCount = adapter.getCount();
        if (currentPage <= childCount) {
            pager.setCurrentItem(currentPage);

        }

        // The containers are new, so the current edit state must be applied to them again.
        if (editing)
            setContainerMode(2);
        else
            setContainerMode(1);
    }

    /**
     * Only attaches the cell click and long-click listener; the pager receives the container
     * through the adapter list.
     */
    private void addContainer(CategoryContainerView container) {
        container.setOnCategoryClickListener(new CategoryItemClickListener(this));
    }

    /**
     * Flips between mode 1 and mode 2, updates the button label and pushes the new mode to every
     * page already in the pager.
     */
    final void toggleEdit() {

        int mode;
        if (!editing) {
            mode = 2;
            editing = true;
            editButton.setText("完成");
        } else {
            mode = 1;
            editing = false;
            editButton.setText("编辑");
        }
        setContainerMode(mode);
    }

    private void setContainerMode(int mode) {
        // The cast requires the adapter set in loadCategories, so this must not run before that.
        CircleIndicatorPageAdapter adapter = (CircleIndicatorPageAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CategoryContainerView container = (CategoryContainerView) adapter.getItem(i);
            container.setCategoryViewMode(mode);
        }
    }

    /**
     * Runs once from onCreate and feeds the top-level categories (parent id 0) to the expandable
     * list.
     */
    private void loadCategoryList() {
        // The cast requires getCategoryByParentId to return an ArrayList (or null).
        ArrayList parentCategories = (ArrayList) (CategoryTable.getInstance().getCategoryByParentId(0));
        CategoryExpandableAdapter adapter = new CategoryExpandableAdapter(this);
        adapter.setCategories(parentCategories);
        categoryList.setAdapter(adapter);
        // 删除默认组指示器
        categoryList.setGroupIndicator(null);

    }

    /**
     * Collapses every expanded group so the list shows only the top level each time the screen
     * resumes. The null check skips the loop when no adapter is set.
     */
    private void collapseAll() {
        Adapter adapter = categoryList.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            categoryList.collapseGroup(i);
        }
    }

    /**
     * Removes entries whose id equals the given category's id, then saves the remaining list as
     * the favorites. The caller rebuilds the pages afterwards.
     */
    private void removeCategory(Category category) {
        for (int i = 0; categories != null && i < categories.size(); i++) {
            if (category.getId() == ((Category) categories.get(i))
                    .getId()) {
                categories.remove(i);
            }
        }
        CategoryFavorites.getInstance().saveFavoriteCategories
                (categories);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Kept so loadCategories can restore this page after the pages are rebuilt.
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Back goes through goBack. Only Back is consumed; other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backTips();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 编辑按钮：切换编辑状态 */
    static class CategoryEditClickListener implements View.OnClickListener {
        /**
         * Static listener holding the activity explicitly. It is recreated on each onResume.
         */
        private final CategoryActivity activity;

        CategoryEditClickListener(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.toggleEdit();
        }
    }

    /**
     * 常用分类的格子：删除状态下点击移出常用分类，否则打开该分类的团购；长按（振动一下）进入编辑
     */
    static class CategoryItemClickListener implements CategoryContainerView.CategoryClickListener {
        private final CategoryActivity activity;

        CategoryItemClickListener(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCategoryClick(CategoryView categoryView) {
            Category category = categoryView.getCategory();
            // Mode 2 is edit mode: the tap removes the category instead of opening it.
            if (categoryView.getMode() == 2) {
                activity.removeCategory(category);
                // Rebuilding re-splits the pages, so removing the only cell of the last page, e.g.
                // the ninth of nine favorites, drops that page.
                activity.loadCategories();
            } else {
                CategorySlideDrawerActivity.invoke(activity, AppConfig.ALL_CATEGORY, category.getId());
            }
        }

        @Override
        public void onCategoryLongClick(CategoryView categoryView) {
            // A long press only enters edit mode. While already editing it does nothing, so it
            // never leaves edit mode.
            if (!activity.editing) {
                activity.vibrator.vibrate(50);
                activity.toggleEdit();
            }
        }
    }
}
