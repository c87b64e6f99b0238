package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over sections: each section list holds its header at index 0 and its items after it.
 * Flat positions count every header and item in order, so a section of size n takes n rows and
 * an empty section none (e.g. sections [H,a,b] and [K,c] give rows H a b K c).
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;
	private Context mContext;
	private List<List<Object>> mList = new ArrayList<List<Object>>();

	public SectionedBaseAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public List<List<Object>> getList() {
		return mList;
	}

	public void setList(List<List<Object>> list) {
		mList = list == null ? new ArrayList<List<Object>>() : list;
	}

	public abstract View getItemView(int section, int position, View convertView);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (List<Object> section : mList) {
			count += section.size();
		}
		return count;
	}

	/** {section, index in section}, index 0 being the header. */
	private int[] locate(int position) {
		for (int section = 0; section < mList.size(); section++) {
			int size = mList.get(section).size();
			if (position < size) {
				return new int[] { section, position };
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("position " + position);
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return mList.get(at[0]).get(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] == 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] == 0) {
			return getSectionHeaderView(at[0], convertView, parent);
		}
		return getItemView(at[0], at[1] - 1, convertView);
	}
}
