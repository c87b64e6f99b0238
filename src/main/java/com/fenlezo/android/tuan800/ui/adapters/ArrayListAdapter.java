package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the list adapters: holds the shown items in mList. Subclasses only build the rows.
 * setList keeps the caller's list (no copy), so a caller that appends to it and notifies sees
 * the new rows.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList = new ArrayList<T>();
	private AbsListView mListView;

	public ArrayListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		mList = list;
	}

	public void setList(T[] array) {
		mList = new ArrayList<T>(Arrays.asList(array));
	}

	/** The list view showing this adapter; rows use it to match late image loads to positions. */
	public void setListView(AbsListView listView) {
		mListView = listView;
	}

	public AbsListView getListView() {
		return mListView;
	}

	/** Drops every row; the caller's former list is left untouched. */
	public void clean() {
		mList = new ArrayList<T>();
		notifyDataSetChanged();
	}
}
