/*
 * Renders a list of areas, one name per row, and marks the row whose id matches the id given to
 * setSelectArea. There are two ways of marking it. Once setBackgroundColor has stored a color, the
 * selected row gets that background and a visible tag view. Otherwise only the text color changes.
 * Every branch sets each view again, so a recycled row never keeps another row's marking.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Area;

public class AreaListAdapter extends ArrayListAdapter<Area> {
	/**
	 * Starts at -1, so no row is marked until an id is set, unless an area's own id is -1.
	 */
	private int areaId = -1;
	/**
	 * Holds a resolved color value, not a resource id; 0 selects the text-color mode in getView.
	 */
	private int resId = 0;

	public AreaListAdapter(Context context) {
		super(context);
	}

	public void setSelectArea(int id) {
		areaId = id;
	}

	public void setBackgroundColor(int resId) {
		this.resId = mContext.getResources().getColor(resId);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_navigation_list_view, null);
			holder.itemName = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.curItemTag = convertView.findViewById(R.id.v_current_item_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemName.setText(mList.get(position).name);
		if (resId != 0) {
			if (areaId == mList.get(position).id) {
				holder.itemName.setBackgroundColor(resId);
				holder.curItemTag.setVisibility(View.VISIBLE);
			} else {
				holder.itemName.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				holder.curItemTag.setVisibility(View.INVISIBLE);
			}
		} else {
			if (areaId == mList.get(position).id) {
				holder.itemName.setTextColor(mContext.getResources().getColor(R.color.title_bg));
			} else {
				holder.itemName.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView itemName;
		View curItemTag;
	}

}
