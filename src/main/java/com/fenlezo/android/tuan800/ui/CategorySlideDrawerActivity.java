/*
 * Shows one deal-list fragment in the main frame, chosen from the launch extras, with a
 * CategoryMenuFragment in a sliding menu behind it that is six sevenths of the screen wide. The
 * invoke overloads write the extras, initExtra reads them into fields, and getCategoryFragment
 * copies the ones each fragment type needs into its arguments. The menu's open and closed
 * listeners call back into the current fragment. When the activity is launched for all categories
 * with no category id, the menu opens by itself after a short delay.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.fragments.AllCategoryFragment;
import com.fenlezo.android.tuan800.ui.fragments.BaseCategoryFragment;
import com.fenlezo.android.tuan800.ui.fragments.CategoryMenuFragment;
import com.fenlezo.android.tuan800.ui.fragments.DealSiteFragment;
import com.fenlezo.android.tuan800.ui.fragments.NearbyCategoryFragment;
import com.fenlezo.android.tuan800.ui.fragments.SearchCategoryFragment;
import com.fenlezo.android.tuan800.ui.fragments.TodayNewDealsFragment;
import com.fenlezo.android.tuan800.widget.slidingmenu.app.SlidingFragmentActivity;
import com.fenlezo.android.tuan800.widget.slidingmenu.lib.SlidingMenu;

public class CategorySlideDrawerActivity extends SlidingFragmentActivity {

    public CategoryMenuFragment mCategoryMenuFragment;
    public BaseCategoryFragment mCategoryFragment;
    public int behindWidth;
    public SlidingMenu mSlidingMenu;

    private int mFromType;
    /**
     * -1 means no category was chosen, and ifShowMenuFirst relies on that value to decide whether
     * to open the menu.
     */
    private int mCategoryId = -1;
    private String mSearchKey;
    private boolean isSiteFromBanner;
    private int mSiteDealSrc;
    private Site mSite;

    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.layer_sliding_main);
        initExtra(getIntent());
        init();
        initSlidingMenu();
        ifShowMenuFirst();

    }

    private void initExtra(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras every field keeps its default, so mCategoryId stays -1 and mFromType
        // stays 0.
        if (bundle != null && !bundle.isEmpty()) {
            mFromType = bundle.getInt("from", AppConfig.ALL_CATEGORY);
            mCategoryId = bundle.getInt("category_id", -1);
            mSearchKey = bundle.getString("search_key");
            isSiteFromBanner = bundle.getBoolean("isBanner");
            mSiteDealSrc = bundle.getInt("deal_src");
            mSite = (Site) bundle.getSerializable("site");
        }
    }

    private void init() {
        mFragmentManager = getSupportFragmentManager();
        behindWidth = getBehindWidth();
        // behindWidth must be computed here because initSlidingMenu reads it later. The category
        // fragment is built from the fields that initExtra filled, so initExtra must run first.
        mCategoryFragment = getCategoryFragment();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.main_frame, mCategoryFragment);
        transaction.commit();
        mCategoryMenuFragment = new CategoryMenuFragment();
        FragmentTransaction menuTransaction = mFragmentManager.beginTransaction();
        // The behind view must be set before the menu transaction is committed, because the menu
        // fragment is added into R.id.menu_frame, which that layout provides.
        setBehindContentView(R.layout.include_menu_frame);
        menuTransaction.add(R.id.menu_frame, mCategoryMenuFragment);
        menuTransaction.commit();
    }

    private void initSlidingMenu() {
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(0);
        mSlidingMenu.setTouchModeAbove(1);
        mSlidingMenu.setShadowWidth(5);
        mSlidingMenu.setShadowDrawable(R.drawable.slidmenu_shadow);
        mSlidingMenu.setBehindWidth(behindWidth);
        mSlidingMenu.setFadeDegree(0f);

        // Opening the menu closes the fragment's filter bar. Once the menu has fully closed, an
        // AllCategoryFragment reloads its first data, and whichever fragment is current has
        // setCategoryMemory called.
        mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                mCategoryFragment.closeFilterBar();
            }
        });
        mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {

            }
        });
        mSlidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                if (mCategoryFragment instanceof AllCategoryFragment) {
                    ((AllCategoryFragment) mCategoryFragment).loadFirstData();
                }
                mCategoryFragment.setCategoryMemory();
            }
        });
    }

    private void ifShowMenuFirst() {
        // Only the all-category entry without a preselected category opens the menu automatically.
        // It does so 500 ms later through a Handler created on the thread running onCreate.
        if (mFromType == AppConfig.ALL_CATEGORY && mCategoryId == -1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMenu();
                }
            }, 500);
        }
    }

    private BaseCategoryFragment getCategoryFragment() {
        BaseCategoryFragment tempFragment = null;
        // Every fragment gets the from type under category_fragment_flag; the search, nearby and
        // site fragments also get their own extras. A from value that matches none of the five
        // cases leaves the method returning null.
        Bundle bundle = new Bundle();
        bundle.putInt("category_fragment_flag", mFromType);

        switch (mFromType) {
            case AppConfig.ALL_CATEGORY:
                tempFragment = (AllCategoryFragment) Fragment.instantiate(this, AllCategoryFragment.class.getName(), bundle);
                break;
            case AppConfig.SEARCH_CATEGORY:
                bundle.putString("search_key", mSearchKey);
                tempFragment = (SearchCategoryFragment) Fragment.instantiate(this, SearchCategoryFragment.class.getName(), bundle);
                break;
            case AppConfig.NEAR_CATEGORY:
                bundle.putInt("category_id", mCategoryId);
                tempFragment = (NearbyCategoryFragment) Fragment.instantiate(this, NearbyCategoryFragment.class.getName(), bundle);
                break;
            case AppConfig.TODAY_CATEGORY:
                tempFragment = (TodayNewDealsFragment) Fragment.instantiate(this, TodayNewDealsFragment.class.getName(), bundle);
                break;
            case AppConfig.SITE_CATEGORY:
                bundle.putInt("deal_src", mSiteDealSrc);
                bundle.putBoolean("isBanner", isSiteFromBanner);
                bundle.putSerializable("site", mSite);
                tempFragment = (DealSiteFragment) Fragment.instantiate(this, DealSiteFragment.class.getName(), bundle);
                break;
        }
        return tempFragment;
    }

    private int getBehindWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic multiplies before dividing, so a 1080-pixel-wide screen gives 1080 *
        // 6 / 7 = 925 pixels.
        return screenWidth * 6 / 7;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // While an AllCategoryFragment is flagged isFirstIn, the release of any key clears the
        // flag and finishes the activity. Otherwise Back closes the fragment's open drawer, and
        // every other key goes to the default handling.
        if ((mCategoryFragment instanceof AllCategoryFragment) && ((AllCategoryFragment) mCategoryFragment).isFirstIn) {
            ((AllCategoryFragment) mCategoryFragment).isFirstIn = false;
            this.finish();
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mCategoryFragment.isMenuDrawerShow()) {
            mCategoryFragment.closeDrawer();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    /**
     * Starts without extras, so initExtra leaves all the defaults in place.
     */
    public static void invoke(Context mContext) {
        Intent intent = new Intent(mContext, CategorySlideDrawerActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 跳转到分类
     */
    public static void invoke(Context mContext, int fromType) {
        Intent intent = new Intent(mContext, CategorySlideDrawerActivity.class);
        intent.putExtra("from", fromType);
        mContext.startActivity(intent);
    }

    /**
     * 跳转到分类
     */
    public static void invoke(Context mContext, int fromType, int categoryId) {
        Intent intent = new Intent(mContext, CategorySlideDrawerActivity.class);
        intent.putExtra("from", fromType);
        intent.putExtra("category_id", categoryId);
        mContext.startActivity(intent);
    }

    /**
     * 跳转到分类
     */
    public static void searchInvoke(Context context, int fromType, String searchKey) {
        Intent intent = new Intent(context, CategorySlideDrawerActivity.class);
        intent.putExtra("from", fromType);
        intent.putExtra("search_key", searchKey);
        context.startActivity(intent);
    }

    /**
     * 跳转到商场
     */
    public static void invoke(Context context, int fromType, Site site, boolean isFromBanner, int dealSrc) {
        // The site travels as a Serializable extra and is read back with getSerializable in
        // initExtra.
        Intent intent = new Intent(context, CategorySlideDrawerActivity.class);
        intent.putExtra("from", fromType);
        intent.putExtra("isBanner", isFromBanner);
        intent.putExtra("site", site);
        intent.putExtra("deal_src", dealSrc);
        context.startActivity(intent);
    }
}
