/*
 * Binds each Comment in the adapter's list to a row showing its content, publish time and
 * username. getView inflates the row layout only when no recycled view is offered. It caches the
 * three TextViews in a ViewHolder stored as the row's tag, so later calls on a reused row only
 * rebind text.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Comment;

public class CommentAdapter extends ArrayListAdapter<Comment> {

	public CommentAdapter(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A recycled convertView already carries the ViewHolder set below, so it is read back from
		// the tag instead of repeating the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_comment, null);

			viewHolder = new ViewHolder();
			viewHolder.cmtContent = (TextView) convertView
					.findViewById(R.id.tv_cmt_content);
			viewHolder.cmtTime = (TextView) convertView
					.findViewById(R.id.tv_cmt_time);
			viewHolder.cmtUser = (TextView) convertView
					.findViewById(R.id.tv_cmt_user);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.cmtContent.setText(mList.get(position).content);
		viewHolder.cmtTime.setText(mList.get(position).pubTime);
		viewHolder.cmtUser.setText(mList.get(position).username);

		return convertView;
	}

	/**
	 * Holds one row's three TextViews; each inflated row owns exactly one holder through its tag.
	 */
	class ViewHolder {
		TextView cmtContent;
		TextView cmtTime;
		TextView cmtUser;
	}
}
