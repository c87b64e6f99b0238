/*
 * Runs a bar of four buttons (area, category, sort, filter) that works with a
 * DealFilterContentView holding the area and sort drop-downs. Area and sort clicks flip
 * mAreaChecked or mSortChecked and mCheckId, so at most one of the two panels stays open. The
 * category button opens the host activity's menu or a category dialog, and the filter button opens
 * the fragment's drawer. Choices from the content view update the labels and
 * mContentView.mAreaType, collapse the panel and go on to DealFilterOnClickListener.
 * setContentViews, setContexts and setFilterContentSelectedListener must run before those paths
 * are used.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.ui.CategorySlideDrawerActivity;
import com.fenlezo.android.tuan800.ui.fragments.BaseCategoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 顶部分类、区域及排序标题栏
 **/
public class DealFilterBarView extends LinearLayout implements View.OnClickListener {
    /**
     * mActivity stays unset until setContexts runs; without it the category tab opens the
     * category list instead of the drawer menu.
     */
    private Context mContext;
    private CategorySlideDrawerActivity mActivity;
    private BaseCategoryFragment mBaseCategoryFragment;
    private DealFilterContentView mContentView;
    private TextView mArea;
    private TextView mCategory;
    private TextView mSort;
    private TextView mFilter;
    /**
     * Resource id of the button whose panel is open, or 0 when none is open.
     * setCheckedStateForView stores it only when opening, so every path that closes a panel resets
     * it to 0 itself.
     */
    private int mCheckId;
    /**
     * True while the area or sort panel is open. setContentViewVisibleById clears them on close,
     * so after each click they agree with mCheckId.
     */
    private boolean mAreaChecked;
    private boolean mSortChecked;
    private DealFilterOnClickListener listener;
    /** 当前分类：一级分类 id（-1 全部）及其子分类 id（0 表示没选子分类） */
    private int mCategoryOneId = -1;
    private int mCategoryTwoId = 0;
    /**
     * Area type codes that the bar stores in mContentView.mAreaType. DealFilterContentView checks
     * NEAR_CATEGORY_TYPE to choose its default area entries.
     */
    public static int ALL_CATEGORY_TYPE = 0;//全部分类

    public static int NEAR_CATEGORY_TYPE = 1;//2km

    public static int AREA_CATEGORY_TYPE = 2;   //某区域

    public static int ALL_NEAR_CATEGORY_TYPE = 3; //全部团购按离我最近排序
    public static int SITE_CATEGORY_TYPE = 4;

    private void debug(String msg) {
        LogUtil.d("{DealFilter}---->" + msg);
    }

    public DealFilterBarView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DealFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to the bar, so findViewById
        // on mView finds the four buttons directly.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.include_deal_filter_bar, this);
        mArea = (TextView) mView.findViewById(R.id.tv_all_area);
        mCategory = (TextView) mView.findViewById(R.id.tv_all_category);
        mSort = (TextView) mView.findViewById(R.id.tv_sort);
        mFilter = (TextView) mView.findViewById(R.id.tv_filter);
        // mContentView is still null during construction, so this call does nothing. The default
        // area is applied later, when setAreaDefault or setAreaName runs after setContentViews.
        setArea();
        setListeners();
    }

    /**
     * type 为 2 时默认按 2km 过滤，否则默认全城
     *
     * @param type
     */
    public void setAreaDefault(int type) {
        // Compares with AppConfig.NEAR_CATEGORY (2), not NEAR_CATEGORY_TYPE (1); callers pass 2 to
        // get the 2km default.
        if (type == AppConfig.NEAR_CATEGORY) {
            // Uses mContentView here and mBaseCategoryFragment through setLocationViewVisible, so
            // setContentViews and setContexts must have run first.
            mContentView.mAreaType = NEAR_CATEGORY_TYPE;
            mArea.setText("2km");
            setLocationViewVisible(true);
        } else {
            mContentView.mAreaType = ALL_CATEGORY_TYPE;
            mArea.setText("全" + Settings.getCityName());
            setLocationViewVisible(false);
            clearState();
        }
        // setArea passes the chosen type to setDefaultArea. That commits area ids (-1000, 2) for
        // the 2km case or (-1, -1) for the whole city, and then any open panel collapses.
        setArea();
        // Turns the 离我最近 sort entry back on; the sort list is rebuilt each time it opens, so the
        // change shows on the next open.
        setNearestViewVisible(true);
    }

    private void setArea() {
        if (mContentView != null) {
            mContentView.setDefaultArea(mContentView.mAreaType);
            clearState();
        }
    }

    public void setCategoryNameAndPic(String name, int resId) {
        mCategory.setText(name);
        mCategory.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 选中一个分类并显示其名称；parentId 为 0 时 id 本身是一级分类
     */
    public void setCategoryId(int parentId, int id) {
        // Example: (0, 5) selects top-level 5 with no subcategory, giving one=5, two=0. (5, 12)
        // gives one=5, two=12. The label changes only when CategoryTable knows id; otherwise the
        // old name stays.
        mCategoryOneId = parentId == 0 ? id : parentId;
        mCategoryTwoId = parentId == 0 ? 0 : id;
        Category category = CategoryTable.getInstance().getCategoryById(id);
        if (category != null) {
            mCategory.setText(category.getName());
        }
    }

    /**
     * 区域按钮按全城显示：默认全城，区域列表为本城的区域
     */
    public void setAreaViewVisible() {
        mArea.setVisibility(View.VISIBLE);
        setAreaName();
    }

    /**
     * 城市切换后区域回到新城市的全城
     */
    public void setAreaName() {
        // Unlike setAreaDefault, this leaves the location view and the 离我最近 sort flag as they
        // were. setArea then commits (-1, -1) and collapses any open panel.
        mArea.setText("全" + Settings.getCityName());
        if (mContentView != null) {
            mContentView.mAreaType = ALL_CATEGORY_TYPE;
        }
        setArea();
    }

    /**
     * 不在 CategorySlideDrawerActivity 里时分类按钮弹出的分类列表：全部分类，然后每个一级分类及其子分类
     */
    private void showCategoryList() {
        // categories and names are parallel lists, so one dialog row index picks both a Category
        // and its label. Row 0 is a synthetic entry whose id -1 matches the "all" value of
        // mCategoryOneId.
        final List<Category> categories = new ArrayList<Category>();
        final List<String> names = new ArrayList<String>();
        Category all = new Category();
        all.setId(-1);
        categories.add(all);
        names.add("全部分类");
        int checked = 0;
        List<Category> parents = CategoryTable.getInstance().getCategoryByParentId(0);
        // A null result from the table counts as empty, so the dialog can show only 全部分类.
        for (Category parent : parents == null ? new ArrayList<Category>() : parents) {
            List<Category> children = CategoryTable.getInstance().getCategoryByParentId(parent.getId());
            categories.add(parent);
            names.add(parent.getName());
            for (Category child : children == null ? new ArrayList<Category>() : children) {
                categories.add(child);
                // Four spaces of indent mark a subcategory; the click handler trims them before
                // setting the button label.
                names.add("    " + child.getName());
            }
        }
        // The preselected row is the current subcategory if one is set, otherwise the current
        // top-level category. The loop does not stop at a match, so with repeated ids the last one
        // wins, and with no match row 0 stays checked.
        for (int i = 0; i < categories.size(); i++) {
            Category c = categories.get(i);
            if (c.getId() == (mCategoryTwoId != 0 ? mCategoryTwoId : mCategoryOneId)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mContext).setSingleChoiceItems(names.toArray(new String[0]), checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Category c = categories.get(which);
                        mCategory.setText(names.get(which).trim());
                        // 一级分类报 (id, 0)，子分类报 (父 id, id)
                        mCategoryOneId = c.getParentId() == 0 ? c.getId() : c.getParentId();
                        mCategoryTwoId = c.getParentId() == 0 ? 0 : c.getId();
                        // Calls the listener from setFilterContentSelectedListener, which must be
                        // set before the dialog is used.
                        listener.onCategorySelectedListener(mCategoryOneId, mCategoryTwoId);
                    }
                }).show();
    }

    public void setContexts(Activity activity, BaseCategoryFragment fragment) {
        // The cast needs activity to be a CategorySlideDrawerActivity or null; any other Activity
        // throws ClassCastException.
        this.mActivity = (CategorySlideDrawerActivity) activity;
        this.mBaseCategoryFragment = fragment;
    }

    public void setContentViews(DealFilterContentView contentView) {
        this.mContentView = contentView;
        // Adds the touch and selection listeners to this content view; each later content view
        // gets its own the same way.
        setListener();
    }

    public void setNearbyArea(double distance) {
        // The distance is truncated, not rounded: 2.7 becomes "2km" and 0.5 becomes "0km". -1000
        // is the same area id that setDefaultArea uses for the distance case.
        int mDistance = (int) distance;
        mArea.setText(mDistance + "km");
        mContentView.setAreaId(-1000, mDistance);
    }

    public void setSortId(int id, String title) {
        mSort.setText(title);
        // Only the index reaches the content view, which marks that row as selected the next time
        // the sort list opens.
        mContentView.setTempSort(title, id);
    }

    public void setSiteArea(boolean isSite) {
        this.mContentView.setSiteType(isSite);
    }

    public void setNearestViewVisible(boolean flag) {
        this.mContentView.setNearestForSorts(flag);
    }

    public void setNearestDistanceViewVisible(boolean flag) {
        this.mContentView.setNearestForDistance(flag);
    }


    private void setListeners() {
        mArea.setOnClickListener(this);
        mCategory.setOnClickListener(this);
        mSort.setOnClickListener(this);
        mFilter.setOnClickListener(this);
    }

    public boolean getContentViewVisible() {
        // Lets a caller tell whether a drop-down is showing below the bar.
        return mAreaChecked || mSortChecked;
    }

    public void clearState() {
        int id = 0;
        // The area panel wins when both flags are set. The id > 0 test skips closing when neither
        // panel is open, since resource ids are positive.
        if (mAreaChecked) {
            id = R.id.tv_all_area;
        } else if (mSortChecked) {
            id = R.id.tv_sort;
        }
        if (id > 0) {
            mCheckId = 0;
            setCheckedStateForView(id, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Category and filter return early: they close any open panel but never flip a panel
            // flag.
            case R.id.tv_all_category:
                closeFilterContent();
                if (mActivity != null) {
                    mActivity.showMenu();
                } else {
                    showCategoryList();
                }
                return;
            case R.id.tv_all_area:
                // Area and sort flip their flag and fall through to the open/close logic below.
                mAreaChecked = !mAreaChecked;
                break;
            case R.id.tv_sort:
                mSortChecked = !mSortChecked;
                break;
            case R.id.tv_filter:
                closeFilterContent();
                mBaseCategoryFragment.openDrawer();
                return;
            default:
                break;
        }
        // 再次点击已选中的按钮则收起，否则切换到新按钮
        if (mCheckId == v.getId()) {
            setCheckedStateForView(mCheckId, false);
            mCheckId = 0;
        } else {
            // When switching panels the old one closes first, because both panels share the
            // content view's own visibility; closing after opening would hide the whole content
            // view again. Example: with area open, a sort click clears mAreaChecked, hides the
            // area list, then shows the sort list.
            if (mCheckId != 0) {
                setCheckedStateForView(mCheckId, false);
            }
            setCheckedStateForView(v.getId(), true);
        }
    }

    private void setCheckedStateForView(int id, boolean flag) {
        // Throws when setContentViews has not run, because the panel switch below needs the
        // content view.
        if (mContentView == null)
            throw new NullPointerException("the content view is null");
        TextView checkView = (TextView) findViewById(id);
        if (flag) {
            mCheckId = id;
            checkView.setSelected(true);
            checkView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_arrow_up, 0);
        } else {
            checkView.setSelected(false);
            checkView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_arrow_down, 0);
        }
        // The 10-pixel gap between label and arrow is set again each time the arrow drawable
        // changes.
        checkView.setCompoundDrawablePadding(10);
        setContentViewVisibleById(id, flag);
    }

    private void setContentViewVisibleById(int id, boolean flag) {
        switch (id) {
            case R.id.tv_all_area:
                // Opening relies on onClick having already set the flag. Closing clears it here,
                // so the touch listener and getContentViewVisible stop treating the panel as open.
                if (flag)
                    mContentView.setAreaViewVisibility(View.VISIBLE);
                else {
                    mAreaChecked = flag;
                    mContentView.setAreaViewVisibility(View.GONE);
                }
                break;
            case R.id.tv_sort:

                if (flag)
                    mContentView.setSortViewVisibility(View.VISIBLE);
                else {
                    mSortChecked = flag;
                    mContentView.setSortViewVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void setListener() {
        // A touch on the content view below the open list closes it: with the sort list 300 px
        // high, a touch at y = 450 collapses it, while y = 120 does not. Returning true consumes
        // every touch that reaches the content view itself.
        mContentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int viewId = -1;
                int height = 0;
                boolean flag = false;
                if (mAreaChecked) {
                    flag = true;
                    viewId = R.id.tv_all_area;
                    height = mContentView.getAreaViewHeight();
                } else if (mSortChecked) {
                    flag = true;
                    viewId = R.id.tv_sort;
                    height = mContentView.getSortViewHeight();
                }
                // While the open list's height is still 0, every touch is ignored.
                if (flag && viewId > 0 && height > 0) {
                    float x = event.getX();
                    float y = event.getY();
                    if (y > height || (viewId == R.id.tv_all_category &&
                            x > getWidth() / 2)) {
                        mCheckId = 0;
                        setCheckedStateForView(viewId, false);
                    }
                }
                return true;
            }
        });
        mContentView.setFilterOnSelectedListener(new DealFilterContentView.FilterValueOnClickListener() {
            @Override
            public void onAreaSelectedListener(int id, String name) {
                mArea.setText(name);
                // setStatus collapses the area panel before the listener is told, and throws if no
                // bar listener is set.
                setStatus(R.id.tv_all_area);
                // A "km" in the label marks a distance entry: id 500 is passed as 0.5 and any
                // other id as is, e.g. 2 becomes 2.0. For other entries, -1 sets the whole-city
                // type and any other id sets the single-area type.
                if (name.contains("km")) {
                    mContentView.mAreaType = NEAR_CATEGORY_TYPE;
                    listener.onDistanceSelectedListener(id == 500 ? ((double) id / 1000) : id);
                } else {
                    if (id == -1) {
                        mContentView.mAreaType = ALL_CATEGORY_TYPE;
                    } else {
                        mContentView.mAreaType = AREA_CATEGORY_TYPE;
                    }
                    listener.onAreaSelectedListener(id);
                }

            }

            @Override
            public void onSortWaySelectedListener(String type, String name) {
                mSort.setText(name);
                setStatus(R.id.tv_sort);
                listener.onSortSelectedListener(type);
                // The distance sort turns a whole-city type into ALL_NEAR_CATEGORY_TYPE. Any other
                // sort sets every type except NEAR_CATEGORY_TYPE, including AREA_CATEGORY_TYPE,
                // back to ALL_CATEGORY_TYPE.
                if (type.equals("distance")) {
                    if (mContentView.mAreaType == ALL_CATEGORY_TYPE) {
                        mContentView.mAreaType = ALL_NEAR_CATEGORY_TYPE;
                    }
                } else {
                    if (mContentView.mAreaType != NEAR_CATEGORY_TYPE) {
                        mContentView.mAreaType = ALL_CATEGORY_TYPE;
                    }
                }

            }
        });
    }

    public void setLocationViewVisible(boolean is) {
        // Needs the fragment supplied by setContexts.
        if (is) {
            mBaseCategoryFragment.setLocationVisible(View.VISIBLE);
        } else {
            mBaseCategoryFragment.setLocationVisible(View.GONE);
        }
    }

    public void setStatus(int id) {
        // The check runs even though collapsing does not use the listener. So
        // setFilterContentSelectedListener must come before any selection, and before
        // closeFilterContent while a panel is open.
        if (listener == null)
            throw new NullPointerException("the listener is null");
        mCheckId = 0;
        setCheckedStateForView(id, false);
    }

    public void closeFilterContent() {
        // Does nothing when no panel is open; otherwise closes the open panel through setStatus.
        if (mCheckId != 0)
            setStatus(mCheckId);
    }

    public void setBarBtnClickable(boolean clickable) {
        // The filter button stays clickable.
        mArea.setClickable(clickable);
        mCategory.setClickable(clickable);
        mSort.setClickable(clickable);
    }

    public interface DealFilterOnClickListener {
        /**
         * 分类按钮选中的分类（一级分类 id，子分类 id 或 0）；CategorySlideDrawerActivity 里的分类由其菜单选择，不经过这里
         */
        default void onCategorySelectedListener(int oneId, int twoId) {
        }

        /**
         * Called for non-distance area choices with the id the content view reported; -1 means the
         * whole city.
         */
        public void onAreaSelectedListener(int id);

        public void onDistanceSelectedListener(double distance);

        /**
         * type is the key from the content view's sort list, such as "distance", or "" for the
         * default sort.
         */
        public void onSortSelectedListener(String type);
    }

    public void setFilterContentSelectedListener(DealFilterOnClickListener lis) {
        // Used or checked by setStatus, the category dialog and every content-view selection, so
        // it must be set before those run.
        this.listener = lis;
    }
}
