/*
 * Lists the user's feedback entries, each with its creation time, its text and an optional reply
 * block. getView inflates list_item_my_feedback once per recycled row and caches its views in a
 * private ViewHolder stored as the tag. On each call it rebinds the time and content, then shows
 * or hides the reply section depending on whether that entry has a reply.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.FeedBack;

public class MyFeedBackAdapter extends ArrayListAdapter<FeedBack> {

	public MyFeedBackAdapter(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_my_feedback, null);
			viewHolder.mTime = (TextView) convertView
					.findViewById(R.id.tv_my_feedback_time);
			viewHolder.mData = (TextView) convertView
					.findViewById(R.id.tv_my_feedback_data);
			viewHolder.mReply = (TextView) convertView
					.findViewById(R.id.tv_my_feedback_reply);
			viewHolder.mReplyLayout = (RelativeLayout) convertView
					.findViewById(R.id.relative_my_feedback_reply);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first "T" is replaced with a space, turning a date-T-time timestamp into a
		// space-separated one; any later "T" stays.
		viewHolder.mTime.setText(mList.get(position).getCreateTime().replaceFirst("T", " "));
		viewHolder.mData.setText(mList.get(position).getContent());
		// A reply counts as absent when StringUtil.isEmpty reports it empty or when it is the
		// literal text "null". Both branches set the visibility, because a reused row may still
		// have the reply block open from an earlier entry.
		if (StringUtil.isEmpty(mList.get(position).getMsg()) || mList.get(position).getMsg().equals("null")) {
			viewHolder.mReplyLayout.setVisibility(View.GONE);
		} else {
			viewHolder.mReply.setText(mList.get(position).getMsg());
			viewHolder.mReplyLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView mTime;
		private TextView mData;
		private TextView mReply;
		private RelativeLayout mReplyLayout;
	}

}
