/*
 * Binds each Shop in the list to a row showing its image, name, address, deal count, tag, a price
 * or price range, and an optional distance from a point set through setLatAndLon. getView reuses
 * the ViewHolder of a tagged row or inflates a new one. It then sets every view on each bind, so a
 * recycled row never keeps the previous shop's state. The distance text comes from getDistance,
 * which compares the stored point with the shop's own coordinates, and getView writes the result
 * back onto the Shop.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;

public class ShopPolyListAdapter extends ArrayListAdapter<Shop> {
	/**
	 * Reference point for distances. While either coordinate is 0, which is the default before
	 * setLatAndLon is called, no distance is shown.
	 */
	private double mLatitude;
	private double mLongitude;

	public void setLatAndLon(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public ShopPolyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row without a tag is treated like a missing one and inflated again.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_shop_poly_item, null);
			viewHolder.mShopImg = (ImageView) convertView.findViewById(R.id.img_shop_icon);
			viewHolder.mShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.mShopAddress = (TextView) convertView.findViewById(R.id.tv_shop_address);
			viewHolder.mDistance = (TextView) convertView.findViewById(R.id.tv_shop_distance);
			viewHolder.mDealDiscount = (TextView) convertView.findViewById(R.id.tv_deal_counts);
			viewHolder.mDealType = (TextView) convertView.findViewById(R.id.tv_shop_type);
			viewHolder.mTvRange =(TextView)convertView.findViewById(
					R.id.img_range);
			viewHolder.mMinPrice = (TextView) convertView.findViewById(R.id.tv_shop_min_price);
			viewHolder.mMaxPrice = (TextView) convertView.findViewById(R.id.tv_shop_max_price);
			convertView.setTag(viewHolder);
		}

		Shop shopPoly = mList.get(position);
		ImageUtils.loadImage(shopPoly.getNormalImgUrl(), viewHolder.mShopImg, R.drawable.app_deal_img_default);
		viewHolder.mShopName.setText(shopPoly.getName());
		viewHolder.mShopAddress.setText(shopPoly.getAddress());
		viewHolder.mDealDiscount.setText(shopPoly.getDealsCount());
		viewHolder.mDealType.setText(shopPoly.getTagName());
		// Equal prices show one value and hide the max price and range views. Otherwise both views
		// are made visible again, which a row recycled from a single-price shop needs.
		if (shopPoly.getMinPrice() == shopPoly.getMaxPrice()) {
			String minPrice = CommonUtils.filterStr("￥" + CommonUtils.divided100(shopPoly.getMinPrice()), ".0");
			viewHolder.mMinPrice.setText(minPrice);
			viewHolder.mMaxPrice.setVisibility(View.GONE);
			viewHolder.mTvRange.setVisibility(View.GONE);
		} else {
			String minPrice = CommonUtils.filterStr("￥" + CommonUtils.divided100(shopPoly.getMinPrice()), ".0");
			viewHolder.mMinPrice.setText(minPrice);
			String maxPrice = CommonUtils.filterStr("￥" + CommonUtils.divided100(shopPoly.getMaxPrice()), ".0");
			viewHolder.mMaxPrice.setText(maxPrice);
			viewHolder.mMaxPrice.setVisibility(View.VISIBLE);
			viewHolder.mTvRange.setVisibility(View.VISIBLE);
		}
		if (mLatitude == 0 || mLongitude == 0) {
			viewHolder.mDistance.setVisibility(View.GONE);
		} else {
			viewHolder.mDistance.setVisibility(View.VISIBLE);
			String distance = getDistance(shopPoly);
			// The computed text is stored on the Shop, so its distance field follows the most
			// recent bind of that shop.
			shopPoly.setDistance(distance);
			if (distance.equals("too_away")) {
				viewHolder.mDistance.setVisibility(View.GONE);
			} else {
				viewHolder.mDistance.setText(distance);
			}

		}
		return convertView;
	}

	private String getDistance(Shop shopPoly) {
		String distanceStr = "";
		// Coordinates below 1, including 0, count as unknown. NaN fails the < 1 test, so it is
		// caught by the separate NaN check that follows.
		if (shopPoly.getLatitude() < 1 || shopPoly.getLongitude() < 1) {
			distanceStr = "距离未知";
		} else if (Double.isNaN(shopPoly.getLatitude()) || Double.isNaN(shopPoly.getLongitude())) {
			distanceStr = "距离未知";
		} else {
			double distance = CommonUtils
					.calcDistance(mLatitude, mLongitude, shopPoly.getLatitude(), shopPoly.getLongitude());
			// The result is read as kilometres. Above 5000 gives the "too_away" marker, which
			// getView hides. Above 10 gives ">10km". Anything else is formatted below.
			if (distance > 5000) {
				distanceStr = "too_away";
			} else if (distance > 10) {
				distanceStr = ">10km";
			} else {
				// Under 1 the value is shown in whole metres, e.g. 0.256 gives "256m". Otherwise
				// the first three characters plus "km" are shown, e.g. 3.456 gives "3.4km".
				distanceStr = (distance < 1) ? "" + (int) (distance * 1000) : ("" + distance).substring(0, 3) + "k";
				distanceStr += "m";
			}

		}
		return distanceStr;
	}

	class ViewHolder {
		private ImageView mShopImg;
		private TextView mShopName;
		private TextView mShopAddress;
		private TextView mDistance;
		private TextView mDealDiscount;
		private TextView mDealType;
		private TextView mTvRange;
		private TextView mMinPrice;
		private TextView mMaxPrice;
	}
}
