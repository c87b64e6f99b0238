/*
 * Lists sort options as text rows and highlights the row at the selected index through the view's
 * selected state. Taps are reported to an OnSortItemSelectListener with the row position.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;

public class SortWayAdapter extends ArrayListAdapter<String> {
	/**
	 * Index of the highlighted row. It starts at the first row, and a change made through
	 * setSelectedId shows only as rows are bound again.
	 */
	private int mSelected = 0;
	private OnSortItemSelectListener listener;

	public void setSelectedId(int id) {
		mSelected = id;
	}

	public SortWayAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sort_way, null);
			vh.sortName = (TextView) convertView.findViewById(R.id.tv_item_name);
			vh.line = convertView.findViewById(R.id.line);
			convertView.setTag(vh);
		}
		vh.sortName.setText(mList.get(position));
		// A new listener is set on each bind so it captures this row's position. The listener must
		// be registered before any tap, since onClick calls it without a null check.
		vh.sortName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemSelect(position);
			}
		});
		if (mSelected == position) {
			vh.sortName.setSelected(true);
		} else {
			vh.sortName.setSelected(false);
		}
		return convertView;
	}

	public void setOnSortItemSelect(OnSortItemSelectListener listener) {
		this.listener = listener;
	}

	class ViewHolder {
		TextView sortName;
		View line;
	}

	public interface OnSortItemSelectListener {
		void onItemSelect(final int position);
	}
}
