/*
 * Shows nearby shops, building each row from the shop and the first deal in its group-deal list.
 * It uses the same row layout as the deal lists, with the distance field made visible.
 * setLatAndLon supplies the user's position, and getDistance compares it with the shop's
 * coordinates to give a short label such as "456m", "2.3km" or ">10km". Output from debug prints
 * only while DEBUG is true.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.ui.extendsview.RemoteImageView;
import com.fenlezo.android.tuan800.utils.CommonUtils;

/**
 * 附近团购Adapter
 */

public class NearbyDealListAdapter extends ArrayListAdapter<Shop> {
	private boolean DEBUG = false;

	public NearbyDealListAdapter(Context context) {
		super(context);
	}

	/**
	 * The user's position. Set it through setLatAndLon before any row with known shop coordinates
	 * is bound, since getDistance passes these values to calcDistance.
	 */
	private Double mLatitude;
	private Double mLongitude;

	public void setLatAndLon(Double latitude, Double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	private void debug(String str) {
		if (DEBUG) {
			System.out.println("{Nearby deal} -------> " + str);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_deal_item_new, null);
			holder = new ViewHolder();
			holder.mNewDealTag = (ImageView) convertView.findViewById(R.id.img_new_deal_tag);
			holder.mDealImage = (RemoteImageView) convertView.findViewById(R.id.img_deal_icon);
			holder.mShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.mDealCount = (TextView) convertView.findViewById(R.id.tv_deal_count);
			holder.mPrice = (TextView) convertView.findViewById(R.id.tv_deal_price);
			holder.mDiscount = (TextView) convertView.findViewById(R.id.tv_deal_discount);
			holder.mShopAddress = (TextView) convertView.findViewById(R.id.tv_deal_shangquan);
			holder.mDistance = (TextView) convertView.findViewById(R.id.tv_shop_distance);
			// The distance field is made visible once, when the row is inflated; later binds only
			// change its text.
			holder.mDistance.setVisibility(View.VISIBLE);
			holder.mDealDescribe = (TextView) convertView.findViewById(R.id.tv_deal_summary);
			holder.mPaymentTag = (ImageView) convertView.findViewById(R.id.img_phone_pay);
			holder.mScoreTag = (ImageView) convertView.findViewById(R.id.img_integral_tag);
			holder.mAppointmentTag = (ImageView) convertView.findViewById(R.id.img_reservation_tag);
			convertView.setTag(holder);
		}

		Shop shop = getList().get(position);
		// Each shop needs at least one group deal, since the row always reads the first one.
		Deal deal = shop.getGroupDeals().get(0);
		// 团购图片
		holder.mDealImage.setLoadImageWidthConfig(true);
		holder.mDealImage.setImageUrl(deal.getSmallImgUrl(), position, getListView());
		// 店家名字
		holder.mShopName.setText(shop.getName());
		// The deal count appears only when the shop has more than one deal.
		// dealsCount is text; an empty count reads as 0
		if (Integer.parseInt(StringUtil.getValueOrDefault(shop.getDealsCount(), "0")) > 1) {
			// 团购数量
			holder.mDealCount.setVisibility(View.VISIBLE);
			holder.mDealCount.setText(shop.getDealsCount() + "个团购");
		} else {
			holder.mDealCount.setVisibility(View.GONE);
		}
		// 价格
		String mDealPriceStr = "￥" + deal.getPrice();
		// The price gets the "￥" sign and goes through filterStr with ".0"; unlike the hot-tops
		// list, no size span is applied.
		mDealPriceStr = CommonUtils.filterStr(mDealPriceStr, ".0");

		holder.mPrice.setText(mDealPriceStr);

		// 打折
		holder.mDiscount.setText(deal.getDiscount() + "折");
		holder.mShopAddress.setText(shop.getAddress());
		// 距离
		holder.mDistance.setText(getDistance(shop));
		// 团购详情
		holder.mDealDescribe.setText(deal.getDescribe());
		// 是否是手机支付的团购
		if (deal != null && deal.getDaigou() != null) {
			holder.mPaymentTag.setVisibility(View.VISIBLE);
			if (deal.isSoldOut()) {
				holder.mPaymentTag.setImageResource(R.drawable.app_deal_sold_out);
			} else {
				holder.mPaymentTag.setImageResource(R.drawable.app_item_phone_pay_new);
			}
		} else {
			holder.mPaymentTag.setVisibility(View.GONE);
		}
		// 预约标识
		if (deal.isAppointment()) {
			holder.mAppointmentTag.setVisibility(View.GONE);
		} else {
			holder.mAppointmentTag.setVisibility(View.VISIBLE);
		}
		// 积分兑换标识
		if (deal.getScoreRating() > 0) {
			holder.mScoreTag.setVisibility(View.VISIBLE);
		} else {
			holder.mScoreTag.setVisibility(View.GONE);
		}
		if (deal.isTodayDeal()) {
			holder.mNewDealTag.setVisibility(View.VISIBLE);
		} else {
			holder.mNewDealTag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Turns the shop's coordinates into a distance label. A value below 1 for either coordinate
	 * counts as missing and gives "距离未知".
	 */
	private String getDistance(Shop shop) {
		String dis;
		if (shop.getLatitude() < 1 || shop.getLongitude() < 1) {
			dis = "距离未知";
		} else {
			double lat = shop.getLatitude();
			double lon = shop.getLongitude();
			double distance = CommonUtils.calcDistance(mLatitude, mLongitude, lat, lon);
			// Above 10 the label is fixed at ">10km".
			if (distance > 10) {
				dis = ">10km";
			} else {
				// Below 1 the value is scaled by 1000 and truncated, so 0.456 gives "456" and then
				// "456m". From 1 to 10 the text keeps its first three characters plus "k", so
				// 2.345 gives "2.3k" and then "2.3km".
				dis = (distance < 1) ? ((int) (distance * 1000) + "") : (("" + distance).substring(0, 3) + "k");
				dis += "m";
			}
			// Logs both the label and the raw value, only when DEBUG is true.
			debug("distance = " + dis + ",origin = " + distance + "");
		}

		return dis;
	}

	private class ViewHolder {
		ImageView mNewDealTag;
		RemoteImageView mDealImage;
		TextView mShopName, mDealCount, mPrice, mDiscount, mShopAddress,
				mDistance, mDealDescribe;
		ImageView mPaymentTag,mScoreTag,mAppointmentTag;
	}
}
