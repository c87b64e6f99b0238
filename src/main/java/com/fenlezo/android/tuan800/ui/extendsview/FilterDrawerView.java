/*
 * Wraps an inflated content layout in a right-side menu drawer whose menu is a CategoryFilterView.
 * Both the menu and the filter view take their width from the host activity's behindWidth, so the
 * context must be a CategorySlideDrawerActivity.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.ui.CategorySlideDrawerActivity;
import com.fenlezo.android.tuan800.widget.menudrawer.MenuDrawer;

public class FilterDrawerView extends RelativeLayout {
	private Context mContext;
	public MenuDrawer mRightDrawer;
	public CategoryFilterView mFilterView;

	public FilterDrawerView(Context context, int layoutID) {
		super(context);
		mContext = context;
		initView(layoutID);
	}

	/**
	 * 初始化主界面view
	 */
	private void initView(int layoutID) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The drawer is attached to this layout first, because every setter below configures that
		// drawer.
		mRightDrawer = MenuDrawer.attach(mContext, FilterDrawerView.this);
		mFilterView = new CategoryFilterView(mContext, this,
			((CategorySlideDrawerActivity) mContext).behindWidth);
		mRightDrawer.setTouchMode(2);
		// Uses the same behindWidth given to the filter view, so the menu and its content have
		// equal widths.
		mRightDrawer.setMenuSize(((CategorySlideDrawerActivity) mContext).behindWidth);
		mRightDrawer.setMenuView(mFilterView);//设置菜单
		mRightDrawer.setDropShadow(R.drawable.slidmenu_shadow);
		mRightDrawer.setDropShadowSize(5);
		// Inflated without a parent, so the drawer, not this layout, becomes its parent.
		View mContent = inflater.inflate(layoutID, null);
		mRightDrawer.setContentView(mContent);
	}
}
