/*
 * Backs a two-level expandable list of categories, with each category passed to setCategories
 * becoming a group. Each group's children are read from the category table when setCategories runs
 * and are stored in mChildren at the same index as the group. Group and child rows are plain text
 * views from the platform's stock layouts. Tapping a child starts CategorySlideDrawerActivity with
 * AppConfig.ALL_CATEGORY and that child's id.
 */
package com.fenlezo.android.tuan800.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.tables.CategoryTable;
import com.fenlezo.android.tuan800.ui.CategorySlideDrawerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表：一级分类为组，其子分类（分类表里 parentId 为它的分类）为子项；点子分类打开该分类的团购。
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<Category> mGroups = new ArrayList<Category>();
	/**
	 * mChildren.get(i) holds the children of mGroups.get(i); an empty list, never null, stands for
	 * a group without children, so both lists must always have the same length.
	 */
	private List<List<Category>> mChildren = new ArrayList<List<Category>>();

	public CategoryExpandableAdapter(Context context) {
		mContext = context;
	}

	/** categories 为 null 时列表为空 */
	public void setCategories(ArrayList<Category> categories) {
		// The caller's list is kept as is. mChildren is rebuilt only here, so the two lists stay
		// aligned only while the caller leaves that list unchanged.
		mGroups = categories == null ? new ArrayList<Category>() : categories;
		// Cleared before refilling so that child list i again lines up with group i.
		mChildren.clear();
		for (Category group : mGroups) {
			// One table query per group, made synchronously each time the categories are set.
			List<Category> children = CategoryTable.getInstance().getCategoryByParentId(group.getId());
			// A null result becomes an empty list, so getChildrenCount returns 0 for that group
			// instead of throwing.
			mChildren.add(children == null ? new ArrayList<Category>() : children);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from the categories themselves, which is what hasStableIds returning true
		// relies on across refreshes.
		return mGroups.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled convertView is cast straight to TextView, which holds because both stock
		// layouts used here have a TextView as their root.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				android.R.layout.simple_expandable_list_item_1, parent, false));
		view.setText(mGroups.get(groupPosition).getName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(
				android.R.layout.simple_list_item_1, parent, false));
		final Category category = mChildren.get(groupPosition).get(childPosition);
		view.setText(category.getName());
		// A new listener is set on every bind, so a recycled row opens the category it shows now
		// rather than the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategorySlideDrawerActivity.invoke(mContext, AppConfig.ALL_CATEGORY, category.getId());
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
