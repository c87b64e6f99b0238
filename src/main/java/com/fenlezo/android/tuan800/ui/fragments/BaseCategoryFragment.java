/*
 * Base class for the category list fragments. It wraps the subclass's layout in a
 * FilterDrawerView, finds the shared views, and wires the drawer's filter callback and drawer
 * state changes; subclasses supply the layout and the two loaders. The cast in onAttach requires
 * the host to be a CategorySlideDrawerActivity, whose mCategoryMenuFragment receives category
 * selections and counts. Public methods let the host drive category changes, drawer open and
 * close, and view visibility.
 */
package com.fenlezo.android.tuan800.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.ui.CategorySlideDrawerActivity;
import com.fenlezo.android.tuan800.ui.extendsview.CategoryFilterView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterBarView;
import com.fenlezo.android.tuan800.ui.extendsview.DealFilterContentView;
import com.fenlezo.android.tuan800.ui.extendsview.FilterDrawerView;
import com.fenlezo.android.tuan800.ui.extendsview.LocationView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;
import com.fenlezo.android.tuan800.widget.menudrawer.MenuDrawer;

import java.util.Map;

public abstract class BaseCategoryFragment extends Fragment implements AdapterView.OnItemClickListener,
        ScrollOverListView.OnPullDownListener{
    /**
     * Set by casting in onAttach, so any other host activity throws ClassCastException.
     */
    protected CategorySlideDrawerActivity mActivity;
    protected LocationView mLocation;
    protected ScrollOverListView mListView;
    protected RefreshDataView mRefreshBar;
    /**
     * Root view returned from onCreateView; it holds the list, the filter view and the right
     * drawer.
     */
    protected FilterDrawerView  mFilterContentView;
    protected DealFilterBarView mFilterBar;
    protected DealFilterContentView mFilterContent;
    /**
     * 来源类型
     */
    protected int mType;
    private View mShadowDrawable;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CategorySlideDrawerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses mActivity, so onAttach must have run; the subclass chooses the inner layout through
        // setContentResId.
        mFilterContentView = new FilterDrawerView(mActivity, setContentResId());
        initView();
        return mFilterContentView;
    }

    /**
     * 各自的列表布局
     * @return 资源
     */
    protected abstract int setContentResId();

    private void initView() {
        mShadowDrawable = mFilterContentView.findViewById(R.id.shadow_view);
        mLocation = (LocationView) mFilterContentView.findViewById(R.id.loaction_bottom_view);
        mRefreshBar = (RefreshDataView) mFilterContentView.findViewById(R.id.v_refresh_data);
        initFilterBar();
        setListener();
    }

    private void initFilterBar() {
        mFilterBar = (DealFilterBarView) mFilterContentView.findViewById(R.id.v_filter_bar);
        mFilterBar.setContexts(mActivity, this);
        mFilterContent = (DealFilterContentView) mFilterContentView.findViewById(R.id.v_filter_content);
        mFilterBar.setContentViews(mFilterContent);
    }

    private void setListener() {
        mFilterContentView.mFilterView.setOnFilterListener(new CategoryFilterView.OnFilterListener() {
            @Override
            public void onFilter(boolean isOnlyBuy, boolean isAppointment, boolean isOnlyCoupon,
                                 String filterIdsStr, long minPrice, long maxPrice) {
                // Forwards the drawer's filter values unchanged to the subclass.
                loadFilterData(isOnlyBuy, isAppointment, isOnlyCoupon, filterIdsStr, minPrice, maxPrice);
            }
        });

        mFilterContentView.mRightDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }


            @Override
            public void onDrawerStateChange(int oldState, int newState) {

                //关闭右边抽屉关闭底层的筛选栏
                closeFilterBar();
                //edittext正在获取焦点，把输入法隐藏掉！
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The price field's token only identifies the window; hiding soft input
                        // for that window closes the keyboard whichever field had focus.
                        InputMethodManager imm = (InputMethodManager) mFilterContentView.mFilterView.mMinEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(mFilterContentView.mFilterView.mMinEdit.getWindowToken(), 0);
                        }
                    }
                }, 500);
            }
        });

    }



    public int getFromType(){
        return mType;
    }


    /**
     * Updates the bar first, then passes categoryId as the loader's tagId and tagId as its
     * topTagId, then refreshes the drawer options for categoryId.
     */
    public void loadCategory(String category, int tagId, int categoryId, int resId){
        setFilterBarCategoryStatus(category, resId);
        loadCategoryData(category, categoryId, tagId);
        refreshFilterOptions(categoryId);
    }

    /**
     * 设置筛选栏的分类名称和图标
     */
    public void setFilterBarCategoryStatus(String category, int resId){
        mFilterBar.setCategoryNameAndPic(category, resId);
    }

    /**
     * 根据团购的返回更新CategoryMenu当中的分类数量
     */
    public void loadCategoryNum(Map map){
        // Hands the raw response map to the activity's menu fragment, which must already exist.
        mActivity.mCategoryMenuFragment.refreshCategoryCount(map);
    }

    /**
     * 添加筛选栏选择过后的数据更新
     * @param tagId 需要选择筛选选项的TagId
     */
    protected void refreshFilterOptions(int tagId){
        // Rebuilds the drawer's filter options for the given tag.
        mFilterContentView.mFilterView.setFilterOptions(tagId);
    }

    /**
     * 选择更多大类后,底部菜单也需要选中更多对应的小标签
     * @param tagId 传入选中大类的Id
     */
    protected void setCategory(int tagId){
        // -1 is passed as the second argument to the menu's setCategory.
        mActivity.mCategoryMenuFragment.setCategory(tagId, -1);
    }

    public void setCategoryMemory(){
        mActivity.mCategoryMenuFragment.remeberLast();
    }

    public void setShadowDrawable(int visibility) {
        mShadowDrawable.setVisibility(visibility);
    }

    public void setLocationVisible(int visibility) {
        mLocation.setVisibility(visibility);
    }


    public boolean isMenuDrawerShow() {
        // True while the right filter drawer is open.
        return mFilterContentView.mRightDrawer.isMenuVisible();
    }


    public void closeFilterBar() {
        mFilterBar.closeFilterContent();
    }

    public void closeDrawer(){
        mFilterContentView.mRightDrawer.closeMenu();
    }

    public void openDrawer(){
        mFilterContentView.mRightDrawer.openMenu();
    }

    /**
     * Called with the drawer's filter values each time the user applies them.
     */
    protected abstract void loadFilterData(boolean isOnlyBuy, boolean isAppointment,
                                           boolean isOnlyCoupon, String filterIds, long minPrice, long maxPrice);

    /**
     * tagId is the selected category and topTagId its parent tag, as passed by loadCategory.
     */
    protected abstract void loadCategoryData(String tag, int tagId, int topTagId);
}
