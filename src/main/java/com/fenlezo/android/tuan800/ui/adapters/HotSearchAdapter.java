/*
 * Grid of keyword cells, each showing one string from the inherited list exactly as stored.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;

/**
 * Grid of hot search keywords.
 */
public class HotSearchAdapter extends ArrayListAdapter<String> {

	public HotSearchAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled cell is offered; the text is set on every bind, so
			// reused cells show their new keyword.
			convertView = mInflater.inflate(R.layout.list_item_search_grid, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_search_text)).setText(mList.get(position));
		return convertView;
	}
}
