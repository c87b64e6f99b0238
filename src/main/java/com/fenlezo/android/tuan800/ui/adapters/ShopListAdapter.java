package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.utils.CommonUtils;

/**
 * Shops of a deal: name, address and the distance from the user's position.
 */
public class ShopListAdapter extends ArrayListAdapter<Shop> {
	private double mLatitude;
	private double mLongitude;

	public ShopListAdapter(Context context) {
		super(context);
	}

	/** The user's position as stored in the preferences; an empty or bad value hides distances. */
	public void setLatAndLon(String latitude, String longitude) {
		try {
			mLatitude = Double.parseDouble(latitude);
			mLongitude = Double.parseDouble(longitude);
		} catch (Exception e) {
			mLatitude = 0;
			mLongitude = 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_shop, null);
		}
		Shop shop = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_shop_name)).setText(shop.getName());
		((TextView) convertView.findViewById(R.id.tv_shop_address)).setText(shop.getAddress());
		TextView distance = (TextView) convertView.findViewById(R.id.tv_shop_distance);
		String text = getDistance(shop);
		distance.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		distance.setText(text);
		return convertView;
	}

	/** "" when either position is unknown; metres under 1 km, else km with one decimal. */
	private String getDistance(Shop shop) {
		if (mLatitude == 0 || mLongitude == 0 || shop.getLatitude() == null || shop.getLongitude() == null
				|| shop.getLatitude() < 1 || shop.getLongitude() < 1) {
			return "";
		}
		double km = CommonUtils.calcDistance(mLatitude, mLongitude, shop.getLatitude(), shop.getLongitude());
		return km < 1 ? (int) (km * 1000) + "m" : String.format("%.1fkm", km);
	}
}
