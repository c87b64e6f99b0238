/*
 * One-line text rows for picking part of a delivery address, each row showing the name field of
 * the ReceiveAddress at that position.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.ReceiveAddress;

/**
 * Names of provinces, cities or areas to pick a delivery address from.
 */
public class AddressListAdapter extends ArrayListAdapter<ReceiveAddress> {

	public AddressListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when nothing can be recycled; every bind resets the text, so a reused
			// row never keeps an old name.
			convertView = mInflater.inflate(R.layout.layer_item_address, null);
		}
		((TextView) convertView.findViewById(R.id.tv_address)).setText(mList.get(position).name);
		return convertView;
	}
}
