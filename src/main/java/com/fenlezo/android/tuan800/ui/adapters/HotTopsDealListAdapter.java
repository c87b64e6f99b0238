/*
 * Binds Deal objects to rows of list_item_deal_item_new, reusing a ViewHolder stored as the row's
 * tag. For each row it loads the small image and builds a "[site]description" summary. It also
 * sets a price whose first character is enlarged, a ranked shop name, the area or multi-shop text,
 * a discount and four status icons. Each text or visibility is set on both sides of every check,
 * so recycled rows carry nothing over from the deal they showed before.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.ui.extendsview.RemoteImageView;
import com.fenlezo.android.tuan800.utils.CommonUtils;

public class HotTopsDealListAdapter extends ArrayListAdapter<Deal> {

	public HotTopsDealListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;

		// A recycled view that has no tag is inflated again instead of being cast, so a null
		// holder is never used.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_deal_item_new, null);
			holder.mNewDealTag = (ImageView) convertView.findViewById(R.id.img_new_deal_tag);
			holder.mDealImg = (RemoteImageView) convertView.findViewById(R.id.img_deal_icon);
			holder.mDealSummary = (TextView) convertView.findViewById(R.id.tv_deal_summary);
			holder.mDealDiscount = (TextView) convertView.findViewById(R.id.tv_deal_discount);
			holder.mDealPrice = (TextView) convertView.findViewById(R.id.tv_deal_price);
			holder.mShangquanName = (TextView) convertView.findViewById(R.id.tv_deal_shangquan);
			holder.mPhonePay = (ImageView) convertView.findViewById(R.id.img_phone_pay);
			holder.mShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.mAppointmentTag = (ImageView) convertView.findViewById(R.id.img_reservation_tag);
			holder.mScoreRateTag = (ImageView) convertView.findViewById(R.id.img_integral_tag);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mDealImg.setLoadImageWidthConfig(true);
		holder.mDealImg.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.mDealImg.setImageUrl(mList.get(i).getSmallImgUrl(), i, getListView());

		// 是否是手机支付的团购
		Deal d = mList.get(i);
		// With no daigou value the pay icon is hidden; otherwise it shows either the sold-out or
		// the phone-pay drawable.
		if (d.getDaigou() == null) {
			holder.mPhonePay.setVisibility(View.GONE);
		} else {
			holder.mPhonePay.setVisibility(View.VISIBLE);
			if (d.isSoldOut()) {
				holder.mPhonePay.setImageResource(R.drawable.app_deal_sold_out);
			} else {
				holder.mPhonePay.setImageResource(R.drawable.app_item_phone_pay_new);
			}
		}

		// The site name, when present, is bracketed ahead of the description, as in "[Site]Text";
		// with no site only the description shows.
		String summary = "";
		if (d.getSite() != null) {
			summary = summary + "[" + mList.get(i).getSite().getName() + "]";
		}
		summary = summary + mList.get(i).getDescribe();
		holder.mDealSummary.setText(summary);

		String mDealPriceStr = "￥" + mList.get(i).getPrice();
		mDealPriceStr = CommonUtils.filterStr(mDealPriceStr, ".0");
		final SpannableString mspannable = new SpannableString(mDealPriceStr);
		// The span covers index 0 to 1, only the "￥" sign, drawn at 16 density-independent pixels.
		mspannable.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.mDealPrice.setText(mspannable);

		int shopSize = d.getShopCount();

		// Fallback order for the name: the deal's own shop name, then the Shop object's name, then
		// an empty string when there is no site, else the site name.
		String shopName = d.getShopName();
		if (StringUtil.isEmpty(shopName)) {
			if (d.getShop() != null && !StringUtil.isEmpty(d.getShop().getName())) {
				shopName = d.getShop().getName();
			} else if (d.getSite() == null) {
				shopName = "";
			} else {
				shopName = d.getSite().getName();
			}
		}
		// A deal valid at several shops shows text such as "3店通用", and its name is cut before the
		// first "(", so "Name(Branch)" becomes "Name". A single-shop deal shows the shop address
		// instead.
		if (shopSize > 1) {
			holder.mShangquanName.setText(shopSize + "店通用");
			if (!StringUtil.isEmpty(shopName) && shopName.contains("(")) {
				shopName = shopName.substring(0, shopName.indexOf("("));
			}

		} else {
			holder.mShangquanName.setText(d.getShopAddress());
		}
		// Prefixes the 1-based position as a rank, so the first row reads "1.Name".
		holder.mShopName.setText((i + 1) + "." + shopName);
		holder.mDealDiscount.setText(mList.get(i).getDiscount() + "折");
		if (d.isTodayDeal()) {
			holder.mNewDealTag.setVisibility(View.VISIBLE);
		} else {
			holder.mNewDealTag.setVisibility(View.GONE);
		}

		// The reservation icon is hidden when isAppointment() is true and shown when it is false.
		if (d.isAppointment()) {
			holder.mAppointmentTag.setVisibility(View.GONE);
		} else {
			holder.mAppointmentTag.setVisibility(View.VISIBLE);
		}

		if (d.getScoreRating() > 0) {
			holder.mScoreRateTag.setVisibility(View.VISIBLE);
		} else {
			holder.mScoreRateTag.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView mNewDealTag;
		private RemoteImageView mDealImg;
		private TextView mDealSummary;
		private TextView mDealDiscount;
		private TextView mDealPrice;
		private TextView mShangquanName;
		private TextView mShopName;
		private ImageView mPhonePay;
		private ImageView mAppointmentTag;
		private ImageView mScoreRateTag;

	}

}
