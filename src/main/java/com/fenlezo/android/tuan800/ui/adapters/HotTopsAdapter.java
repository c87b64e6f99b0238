/*
 * Binds each HotTops item to a row showing a logo and a name, inflating the row once and keeping
 * its two views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.HotTops;
import com.fenlezo.android.tuan800.utils.ImageUtils;

public class HotTopsAdapter extends ArrayListAdapter<HotTops> {
	

	public HotTopsAdapter(Context context) {
		super(context);
		// getView inflates each new row through mContext, so the context is stored here before any
		// row is built.
		mContext = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view must be one inflated below, with its holder tag set.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_hot_tops, null);
			holder.mTopsLogo = (ImageView) convertView
					.findViewById(R.id.img_hot_tops_id);
			holder.mTopsName = (TextView) convertView
					.findViewById(R.id.tv_hot_tops_name);
			convertView.setTag(holder);
		}
		HotTops tops=getList().get(position);
		// A remote image URL takes precedence. Without one, the bundled resource id is shown.
		if (tops.getTopsImg() != null) {
			ImageUtils.loadImage(tops.getTopsImg(), holder.mTopsLogo, R.drawable.app_deal_img_default);
		} else {
			holder.mTopsLogo.setImageResource(tops.getTopsResId());
		}
		// The name is set on every bind, recycled rows included, so no text from an earlier item
		// is left behind.
		holder.mTopsName.setText(tops.getTopsName());
		return convertView;
	}
	class ViewHolder {
		ImageView mTopsLogo;
		TextView mTopsName;
	}

}
