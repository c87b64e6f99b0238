/*
 * Turns a list of sections into rows for a sectioned list of sites, where each section is a list
 * whose first element is its header text and whose remaining elements are Site objects. The header
 * view reads element 0 and each item view reads the element one past its position. A tap on a row
 * passes the bound Site to the listener set through setOnItemClickListener, so that listener needs
 * to be set before the list can be tapped.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Site;

import java.util.List;

/**
 * Simple adapter to use with index-capable ListViews.
 * 
 */
public class DealAllSiteAdapter extends SectionedBaseAdapter {
	/**
	 * Receives the tapped Site and is read only when a row is clicked, so it can be set or swapped
	 * after the rows are built.
	 */
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		public void onItemClickListener(Site site);
	}

	public DealAllSiteAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getItemView(int section, int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_city, null);
		}
		// Item positions skip the header at index 0: for a section ["A", siteX, siteY], position 0
		// reads index 1 (siteX) and position 1 reads index 2 (siteY).
		final Site site = (Site) ((List<?>) getList().get(section)).get(position + 1);
		TextView siteName = (TextView) convertView
				.findViewById(R.id.tv_city_name);
		siteName.setText(site.mName);
		// A new click listener is attached on every bind so a recycled row reports the site it now
		// shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClickListener(site);
			}
		});
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_city_header, null);
		}
		TextView letterHeader = (TextView) convertView
				.findViewById(R.id.tv_city_header);
		// Index 0 of the section list is cast to String, so the first element of every section has
		// to be the header text.
		String name = (String)((List<?>) getList().get(section)).get(0);
		letterHeader.setText(name);
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

}
