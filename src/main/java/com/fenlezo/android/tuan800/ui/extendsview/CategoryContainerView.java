/*
 * Vertical grid of category tiles, two rows of four, built from a category list, with an icon
 * chosen per category id and an optional id filter. setCategories rebuilds the rows, creates a
 * CategoryView for each slot and keeps the filled ones in categoryViews. setCategoryViewMode then
 * switches every kept tile except filtered ones to a given mode. Taps and long presses on a tile
 * go through small listener classes to the single CategoryClickListener set on the container. That
 * listener is read at click time, so it may be set before or after the tiles are built.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分类视图
 */
public class CategoryContainerView extends LinearLayout {

    CategoryClickListener clickListener;
    /**
     * Only tiles holding a real category are kept here, so padding tiles never change mode.
     */
    private List categoryViews;
    private Map iconMap;
    private int[] categoryIds;

    public CategoryContainerView(Context context) {
        super(context);
        init();
    }

    public CategoryContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        setOrientation(VERTICAL);
        categoryViews = new ArrayList();

        // Maps a category id to its tile icon, and ids missing from the map get no icon. Some ids
        // share a drawable, e.g. 3 and 21.
        iconMap = new HashMap();
        iconMap.put(1, R.drawable.app_food);
        iconMap.put(34, R.drawable.app_food_difang);
        iconMap.put(35, R.drawable.app_food_haixian);
        iconMap.put(36, R.drawable.app_food_dangao);
        iconMap.put(37, R.drawable.app_food_rihan);
        iconMap.put(38, R.drawable.app_food_xican);
        iconMap.put(39, R.drawable.app_food_huoguo);
        iconMap.put(40, R.drawable.app_food_kuaican);
        iconMap.put(51, R.drawable.app_food_zizu);

        iconMap.put(2, R.drawable.app_life);
        iconMap.put(16, R.drawable.app_life_xiezhen);
        iconMap.put(20, R.drawable.app_life_huli);
        iconMap.put(26, R.drawable.app_life_meirong);
        iconMap.put(31, R.drawable.app_life_peixun);
        iconMap.put(32, R.drawable.app_life_baokan);
        iconMap.put(49, R.drawable.app_life_chefang);
        iconMap.put(50, R.drawable.app_life_qita);

        iconMap.put(3, R.drawable.app_entertainment_yanchu);
        iconMap.put(14, R.drawable.app_entertainment_youle);
        iconMap.put(15, R.drawable.app_entertainment_jianshen);
        iconMap.put(17, R.drawable.app_entertainment_dianying);
        iconMap.put(18, R.drawable.app_entertainment_xiyu);
        iconMap.put(19, R.drawable.app_entertainment_anmo);
        iconMap.put(21, R.drawable.app_entertainment_yanchu);
        iconMap.put(24, R.drawable.app_entertainment_juhui);
        iconMap.put(27, R.drawable.app_entertainment);
        iconMap.put(52, R.drawable.app_entertainment_jiaoyou);

        iconMap.put(4, R.drawable.app_buy_site);
        iconMap.put(7, R.drawable.app_buy_site_shipin);
        iconMap.put(8, R.drawable.app_buy_site_huazhuangpin);
        iconMap.put(9, R.drawable.app_buy_site_jiaju);
        iconMap.put(10, R.drawable.app_buy_site_fuzhuang);
        iconMap.put(11, R.drawable.app_buy_site_peijian);
        iconMap.put(12, R.drawable.app_buy_site_yunyin);
        iconMap.put(13, R.drawable.app_buy_site);
        iconMap.put(25, R.drawable.app_buy_site_shuma);
        iconMap.put(53, R.drawable.app_buy_site_wenti);

        iconMap.put(22, R.drawable.app_travel);
        iconMap.put(46, R.drawable.app_travel_lvyou);
        iconMap.put(47, R.drawable.app_travle_jiudian);
    }

    /**
     * 设置分类
     *
     * @param categories categories
     */
    public void setCategories(List categories) {
        // A null or empty list returns before removeAllViews, so the previously shown tiles stay.
        if (categories == null || categories.size() == 0) {
            return;
        }

        // 清理当前缓存
        removeAllViews();

        // 一行4个,共用2行
        final int COLUMN_COUNT = 4;
        final int               ROW_COUNT = 2;
        int index = 0;
        // index runs across both rows, so at most eight categories are shown and any after the
        // eighth are ignored. E.g. with 5 categories, row one holds indexes 0 to 3 and row two
        // holds 4 plus three empty tiles.
        for (int i = 0; i < ROW_COUNT; i++) {
            LinearLayout line = new LinearLayout(getContext());
            // Each tile has a 5dp left margin and the row a 5dp right padding, giving equal gaps
            // at both edges.
            line.setPadding(0, 0, CommonUtils.dip2px(getContext(), 5), 0);
            // Only the second row gets explicit params, which add a 5dp gap above it.
            if (i > 0) {
                LayoutParams linelayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
                linelayoutParams.setMargins(0, CommonUtils.dip2px(getContext(), 5), 0, 0);
                line.setLayoutParams(linelayoutParams);
            }
            for (int j = 0; j < COLUMN_COUNT; j++) {

                if (index < categories.size()) {
                    Category category = (Category)categories.get(index);
                    CategoryView categoryView = createCategoryView(category);
                    // Empty padding tiles in the else branch are not added to categoryViews.
                    categoryViews.add(categoryView);
                    line.addView(categoryView);
                } else {
                    CategoryView categoryView = createCategoryView(null);
                    line.addView(categoryView);
                }
                index++;
            }
            addView(line);
        }
    }

    /**
     * 创建
     *
     * @param category category
     * @return
     */
    private CategoryView createCategoryView(Category category) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(CommonUtils.dip2px(getContext(), 5), 0, 0, 0);
        // Weight 1 in a horizontal row splits the row width equally among the four tiles.
        layoutParams.weight = 1;

        CategoryView categoryView = new CategoryView(getContext());
        categoryView.setLayoutParams(layoutParams);
        if (category != null) {
            // 图标，图标表里没有的分类不设图标
            if (iconMap.containsKey(category.getId())) {
                categoryView.setIconResource((Integer)iconMap.get(category.getId()));
            }
            // 标题
            categoryView.setName(category.getName());
            // 分类
            categoryView.setCategory(category);
            // 点击
            categoryView.getItemView().setOnClickListener(new CategoryItemClickListener(this, categoryView));
            // 长按
            categoryView.getItemView().setOnLongClickListener(new CategoryItemLongClickListener(this, categoryView));
        } else {
            // 空状态
            categoryView.setMode(3);
        }
        return categoryView;
    }

    /**
     * 设置过滤器.过滤器内的分类永远显示正常模式
     *
     * @param categoryIds categoryIds
     */
    public void setCategoryFilter(int[] categoryIds) {
        // The array is kept as given and read on each setCategoryViewMode call; null turns
        // filtering off.
        this.categoryIds = categoryIds;
    }

    /**
     * 是否被过滤了
     *
     * @param category category
     * @return
     */
    private Boolean isFiltered(Category category) {
        if (category == null || categoryIds == null) {
            return false;
        }

        // This is a linear scan. E.g. with filter {1, 2}, a tile for category 2 returns true and
        // keeps its current mode.
        for (int i = 0; i < categoryIds.length; i++) {
            if (category.getId() == categoryIds[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * 设置CategoryView视图状态
     *
     * @param mode mode
     */
    public void setCategoryViewMode(int mode) {
        Iterator iterator = categoryViews.iterator();
        while (iterator.hasNext()) {
            CategoryView categoryView = (CategoryView) ((iterator.next()));
            // Tiles whose category is in the filter skip the mode change.
            if (!isFiltered(categoryView.getCategory())) {
                categoryView.setMode(mode);
            }
        }
    }

    /**
     * 设置点击监听器
     *
     * @param clickListener clickListener
     */
    public void setOnCategoryClickListener(CategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 分类格子的点击回调
     */
    public interface CategoryClickListener {
        void onCategoryClick(CategoryView categoryView);

        void onCategoryLongClick(CategoryView categoryView);
    }

    /**
     * 点击分类格子，转给 clickListener
     */
    static class CategoryItemClickListener implements OnClickListener {
        private final CategoryContainerView container;
        private final CategoryView categoryView;

        CategoryItemClickListener(CategoryContainerView container, CategoryView categoryView) {
            this.container = container;
            this.categoryView = categoryView;
        }

        @Override
        public void onClick(View v) {
            // The container's listener is looked up at click time; with none set, the tap is
            // dropped.
            if (container.clickListener != null) {
                container.clickListener.onCategoryClick(categoryView);
            }
        }
    }

    /**
     * 长按分类格子，转给 clickListener
     */
    static class CategoryItemLongClickListener implements OnLongClickListener {
        private final CategoryContainerView container;
        private final CategoryView categoryView;

        CategoryItemLongClickListener(CategoryContainerView container, CategoryView categoryView) {
            this.container = container;
            this.categoryView = categoryView;
        }

        @Override
        public boolean onLongClick(View v) {
            if (container.clickListener != null) {
                container.clickListener.onCategoryLongClick(categoryView);
            }
            // Returns true even when no listener is set, so the long press is always consumed.
            return true;
        }
    }
}
