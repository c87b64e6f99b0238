/*
 * One row per hot topic, showing only its title, taken from the inherited list at the row's
 * position.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.HotTopic;

/**
 * Topic street: the title of each topic.
 */
public class HotTopicAdapter extends ArrayListAdapter<HotTopic> {

	public HotTopicAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The topic-header layout serves as the whole row; it is created only when there is
			// nothing to recycle, and the title is reset on each bind.
			convertView = mInflater.inflate(R.layout.list_item_topic_header, null);
		}
		((TextView) convertView.findViewById(R.id.tv_topic_header)).setText(mList.get(position).getTitle());
		return convertView;
	}
}
