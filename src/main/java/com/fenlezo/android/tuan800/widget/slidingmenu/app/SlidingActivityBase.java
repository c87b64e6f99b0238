package com.fenlezo.android.tuan800.widget.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.android.tuan800.widget.slidingmenu.lib.SlidingMenu;

/**
 * Activities implementing this expose their SlidingMenu and forward menu and content switching to
 * it. The three setBehindContentView overloads take a view with or without layout params, or a
 * layout resource id.
 */
public interface SlidingActivityBase {
	/**
     * 按需求在当前功能页设置底部菜单
     * @param view
     * @param layoutParams
     */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
	
	/**
     * 按需求在当前功能页设置底部菜单
     * @param view
     */
	public void setBehindContentView(View view);
	
	/**
     * 按需求在当前功能页设置底部菜单
     * @param id
     */
	public void setBehindContentView(int id);
	
	/**
     * 放回右滑菜单链接
     * @return SlidingMenu
     */
	public SlidingMenu getSlidingMenu();
	
	/**
	 * 切换左(右侧)滑菜单的显示与否 
	 */
	public void toggle();
	
	/**
	 * 展开左侧滑菜单
	 */
	public void showMenu();
	
	/**
	 * 展开右侧菜单
	 */
	public void showSecondaryMenu();
	
	/**
	 * 默认展示为收缩右侧菜单后的Content
	 */
	public void showContent();
	
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
