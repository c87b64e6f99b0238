/*
 * Fills list rows for Deal objects, showing image, description, current and struck-through
 * original price, sold count, shop name, distance and a reservation tag. Row views are reused
 * through a ViewHolder stored as the view's tag. Before a list is shown, setLatAndLon sets the
 * user's position, which each bound row compares with the deal's own coordinates to decide whether
 * to show a distance.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;

public class DealListAdapter extends ArrayListAdapter<Deal> {
	/**
	 * When true, the sold-count view is hidden on every row whatever the deal's count.
	 */
	private boolean isHidden;
	private double mLatitude;
	private double mLongitude;

	public DealListAdapter(Context context) {
		super(context);
	}

	/** The user's position; rows show their distance from it unless a value is 0. */
	public void setLatAndLon(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	private void hideSoldCount(boolean isHidden) {
		this.isHidden = isHidden;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only if it carries a holder. A view without a tag is inflated
		// again, so the cast below never sees a null tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_deal_item_new, null);

			holder.mDealImg = (ImageView) convertView
					.findViewById(R.id.img_deal_icon);
			holder.mDealSummary = (TextView) convertView
					.findViewById(R.id.tv_deal_summary);
			holder.mDealListPrice = (TextView) convertView
					.findViewById(R.id.tv_deal_origin_price);
			holder.mDealPrice = (TextView) convertView
					.findViewById(R.id.tv_deal_price);
			holder.mShopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);			
			holder.mDealSoldCount = (TextView) convertView
					.findViewById(R.id.tv_deal_buy_count);
			holder.mReservationTag = (ImageView) convertView
					.findViewById(R.id.img_reservation_tag);
			holder.mDistance = (TextView) convertView.findViewById(R.id.tv_shop_distance);
			
			// The strike-through flag is added once at inflation. Because it stays on the view,
			// recycled rows keep it without setting it on every bind.
			holder.mDealListPrice.setPaintFlags(holder.mDealListPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
		}

		// 赋值
		Deal deal = mList.get(position);
 
		ImageUtils.loadImage(deal.mNormalImgUrl,
				holder.mDealImg,R.drawable.app_deal_img_default);
		holder.mDealSummary.setText(deal.mDescribe);
		String price = CommonUtils.filterStr(
				"\u00a5"
						+ CommonUtils.divided100(deal.mPrice), ".0");
		holder.mDealPrice.setText(price);
		String originPrice = CommonUtils.filterStr(
				"\u00a5"
						+ CommonUtils.divided100(deal.mOrigPrice), ".0");
		holder.mDealListPrice.setText(originPrice);
		// The sold count is shown only when it is not hidden and the count is above zero. A deal
		// with 0 sold hides the view rather than showing "0".
		if (isHidden) {
			holder.mDealSoldCount.setVisibility(View.GONE);
		} else {
			if (deal.mSoldCount > 0) {
				holder.mDealSoldCount.setVisibility(View.VISIBLE);
				holder.mDealSoldCount.setText(deal.mSoldCount + "人已买");
			} else {
				holder.mDealSoldCount.setVisibility(View.GONE);
			}
		}

		// A non-empty mShopName takes priority. Otherwise the name comes from the attached shop
		// object, if there is one.
		if (!StringUtil.isNull(deal.mShopName)) {
			holder.mShopName.setText(deal.mShopName);
		} else if (deal.mShop != null) {
			holder.mShopName.setText(deal.mShop.getName());
		}
 
		// Zero in any of the four coordinates is treated as "no location" and hides the distance,
		// so a real position exactly on the equator or prime meridian also hides it.
		if (mLatitude == 0 || mLongitude == 0 || deal.mLatitude == 0 || deal.mLongitude == 0) {
			holder.mDistance.setVisibility(View.GONE);
		} else {
			double km = CommonUtils.calcDistance(mLatitude, mLongitude, deal.mLatitude, deal.mLongitude);
			// The result is treated as kilometres. Under 1 it is shown in whole metres, cut toward
			// zero, so 0.4567 gives "456m". From 1 up it is shown with one decimal, so 2.345 gives
			// "2.3km".
			holder.mDistance.setText(km < 1 ? (int) (km * 1000) + "m" : String.format("%.1fkm", km));
			holder.mDistance.setVisibility(View.VISIBLE);
		}

		// reservation
		if (deal.mAppointment) {
			holder.mReservationTag.setVisibility(View.GONE);
		} else {
			holder.mReservationTag.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class ViewHolder {
		private ImageView mDealImg;
		private ImageView mIntegralTag;
		private ImageView mReservationTag;
		private ImageView mPhonePay;
		private TextView mDealSummary;
		private TextView mDealListPrice;
		private TextView mDealPrice;
		private TextView mDealDiscount;
		private TextView mShopName;
		private TextView mDealSoldCount;
		private TextView mDistance;
	}
}
