package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.City;

/**
 * Cities found by a search, one name a row, in the rows of the city list.
 */
public class CityAdapter extends ArrayListAdapter<City> {

	public CityAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_city, null);
			convertView.findViewById(R.id.img_city_renovation).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_city_name)).setText(mList.get(position).getName());
		return convertView;
	}
}
