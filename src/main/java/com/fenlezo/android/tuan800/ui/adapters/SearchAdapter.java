package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;

/**
 * Keyword rows: search history (gray) or suggestions for the typed text (dark).
 */
public class SearchAdapter extends ArrayListAdapter<String> {
	private boolean mPrompt;

	public SearchAdapter(Context context) {
		super(context);
	}

	/** true: the rows are suggestions; false: they are the search history. */
	public void isPrompt(boolean prompt) {
		mPrompt = prompt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_search, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.tv_item_search_text);
		// a suggestion is "word@count" (KeywordSearchParser): the row shows the word
		text.setText(mPrompt ? mList.get(position).split("@")[0] : mList.get(position));
		text.setTextColor(mPrompt ? Color.DKGRAY : Color.GRAY);
		return convertView;
	}
}
