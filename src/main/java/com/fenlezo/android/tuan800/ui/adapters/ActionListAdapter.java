/*
 * Shows hot actions as list rows built from the inherited list. Each row has a banner image loaded
 * by URL through ImageUtils and the action's title.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.HotAction;
import com.fenlezo.android.tuan800.utils.ImageUtils;

/**
 * Hot actions: banner image and title of each.
 */
public class ActionListAdapter extends ArrayListAdapter<HotAction> {

	public ActionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when the list view offers no row to recycle; with a null parent, the
			// root's layout params from the XML are not applied.
			convertView = mInflater.inflate(R.layout.list_item_hot_action, null);
		}
		HotAction action = mList.get(position);
		// Called on every bind so a recycled row is pointed at the current action's image, with
		// app_deal_img_default as the fallback.
		ImageUtils.loadImage(action.getImageUrl(), (ImageView) convertView.findViewById(R.id.img_hot_action),
				R.drawable.app_deal_img_default);
		((TextView) convertView.findViewById(R.id.tv_action_title)).setText(action.getTitle());
		return convertView;
	}
}
