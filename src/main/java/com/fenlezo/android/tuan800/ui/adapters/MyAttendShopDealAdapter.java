/*
 * Renders a list of Deal items as rows with an image, summary, price, discount and three status
 * markers. It uses the same holder pattern as the other adapters: it inflates once, caches the
 * views in the tag, and rebinds them on each getView. Because rows are recycled, every call sets
 * the visibility of every marker again, so no marker is left over from the deal that last used the
 * row.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;

import java.util.Date;

/**
 * 查看商家的团购适配器
 * 
 */
public class MyAttendShopDealAdapter extends ArrayListAdapter<Deal> {
	public MyAttendShopDealAdapter(Context context) {
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_attend_shop_deal,
					null);
			viewHolder.mDealPic = (ImageView) convertView
					.findViewById(R.id.img_deal_icon);
			viewHolder.mDescribe = (TextView) convertView
					.findViewById(R.id.tv_deal_summary);
			viewHolder.mPrice = (TextView) convertView
					.findViewById(R.id.tv_deal_price);
			viewHolder.mDiscount = (TextView) convertView
					.findViewById(R.id.tv_deal_discount);
			viewHolder.mIntegralTag = (ImageView) convertView
					.findViewById(R.id.img_integral_tag);
			viewHolder.mReservationTag = (ImageView) convertView
					.findViewById(R.id.img_reservation_tag);
			viewHolder.mPhonePayTag = (ImageView) convertView
					.findViewById(R.id.img_phone_pay);
			convertView.setTag(viewHolder);
		}
		// Every field below is written on every call, so a reused row never shows data from its
		// previous deal.
		Deal deal = mList.get(position);
		ImageUtils.loadImage(deal.mNormalImgUrl, viewHolder.mDealPic,
				R.drawable.app_deal_img_default);
		viewHolder.mDescribe.setText(deal.mDescribe);
		// The raw mPrice goes through CommonUtils.divided100 before being shown.
		// CommonUtils.filterStr then gets the ￥-prefixed text along with ".0".
		viewHolder.mPrice.setText(CommonUtils.filterStr("￥"
				+ CommonUtils.divided100(deal.mPrice), ".0"));
		viewHolder.mDiscount.setText(deal.mDiscount + "折");
		// Any nonzero mScoreRating shows the integral marker, and exactly 0.0 hides it.
		if (deal.mScoreRating != 0.0) {
			viewHolder.mIntegralTag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mIntegralTag.setVisibility(View.GONE);
		}
		// The reservation marker is inverted relative to the flag: it is hidden when mAppointment
		// is true and shown when it is false.
		if (deal.mAppointment) {
			viewHolder.mReservationTag.setVisibility(View.GONE);
		} else {
			viewHolder.mReservationTag.setVisibility(View.VISIBLE);
		}
		// The slot is made visible first because the last branch sets it INVISIBLE, and a reused
		// row would otherwise keep that state. The order of the branches sets precedence: mCanBuy
		// == 1 beats sold out, and sold out beats an expired close time. For example, a deal with
		// mCanBuy 1 and mIsSoldOUt true still shows the phone-pay image.
		viewHolder.mPhonePayTag.setVisibility(View.VISIBLE);
		if (deal.mCanBuy == 1) {
			viewHolder.mPhonePayTag
					.setImageResource(R.drawable.app_item_phone_pay_new);
		} else if (deal.mIsSoldOUt) {
			viewHolder.mPhonePayTag
					.setImageResource(R.drawable.app_deal_sold_out);
		} else if (deal.mCloseTime != null
				&& deal.mCloseTime.before(new Date())) {
			viewHolder.mPhonePayTag
					.setImageResource(R.drawable.app_deal_expire_date);
		} else {
			// INVISIBLE rather than GONE keeps the slot's space, so the row layout does not shift
			// between deals.
			viewHolder.mPhonePayTag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mDealPic;
		TextView mDescribe;
		TextView mPrice;
		TextView mDiscount;
		ImageView mIntegralTag;
		ImageView mReservationTag;
		ImageView mPhonePayTag;
	}

}
