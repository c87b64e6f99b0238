/*
 * Binds Deal items to large-picture rows whose title, original-price label and limit line depend
 * on the code passed to setAttribute. Each getView call reuses or inflates a row and loads the big
 * image, passing the normal image URL as well. It then fills in the prices and picks one
 * code-specific branch for the limit text and its left icon.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

public class TodayDealBigPicAdapter extends ArrayListAdapter<Deal> {
	/**
	 * Display mode code, compared as a string. "1", "2", "3" and "4" select special cases, and any
	 * other value, including null, uses the default branch.
	 */
	private String mAttribute;

	public TodayDealBigPicAdapter(Context context) {
		super(context);
	}

	public void setAttribute(String attribute) {
		this.mAttribute = attribute;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_today_deal_big_pic, null);
			viewHolder.mDealPicIv = (ImageView) convertView.findViewById(R.id.img_deal_pic);
			viewHolder.mDealTitleTv = (TextView) convertView.findViewById(R.id.tv_deal_title);
			viewHolder.mPriceTv = (TextView) convertView.findViewById(R.id.tv_deal_curprice);
			viewHolder.mOriginPriceTv = (TextView) convertView.findViewById(R.id.tv_deal_origin_price);
			viewHolder.mDescriptionTv = (TextView) convertView.findViewById(R.id.tv_deal_description);
			viewHolder.mDealLimitTv = (TextView) convertView.findViewById(R.id.tv_deal_limit);
			viewHolder.mDealOriginPriceDesTv = (TextView) convertView
					.findViewById(R.id.tv_deal_origin_price_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Deal deal = mList.get(position);

		ImageUtils.loadImage(deal.mBigImgUrl, deal.mNormalImgUrl, viewHolder.mDealPicIv,
				R.drawable.app_deal_img_default);
		// Mode "4" titles the row with the deal's own shop name field. The other modes prefer the
		// shop bean's name, then the site name, and fall back to the description.
		if ("4".equals(mAttribute)) {
			if (StringUtils.isEmpty(deal.mShopName)) {
				viewHolder.mDealTitleTv.setText(deal.mDescribe);
			} else {
				viewHolder.mDealTitleTv.setText(deal.mShopName);
			}
		} else {
			if (deal.mShop != null && !StringUtils.isEmpty(deal.mShop.getName())) {
				viewHolder.mDealTitleTv.setText(deal.mShop.getName());
			} else if (deal.mSite != null && !StringUtils.isEmpty(deal.mSite.mName)) {
				viewHolder.mDealTitleTv.setText(deal.mSite.mName);
			} else {
				viewHolder.mDealTitleTv.setText(deal.mDescribe);
			}
		}
		viewHolder.mPriceTv.setText(CommonUtils.filterStr("￥" + CommonUtils.divided100(deal.mPrice), ".0"));
		CommonUtils.setPaintFlags(viewHolder.mOriginPriceTv);
		viewHolder.mOriginPriceTv.setText(CommonUtils.filterStr("￥" + CommonUtils.divided100(deal.mOrigPrice), ".0"));
		viewHolder.mDescriptionTv.setText(deal.mDescribe);
		// Mode "2" labels the original price as the original group-buy price. Every other mode
		// uses the plain original-price label.
		if ("2".equals(mAttribute)) {
			viewHolder.mDealOriginPriceDesTv.setText("原团购价");
		} else {
			viewHolder.mDealOriginPriceDesTv.setText("原价");
		}

		// Mode "1" always shows the free-shipping label with its icon.
		if ("1".equals(mAttribute)) {
			viewHolder.mDealLimitTv.setText("包邮");
			viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baoyou, 0, 0, 0);
		} else if ("3".equals(mAttribute)) {
			// Mode "3" shows sold out with no icon. Otherwise it shows the close time in the MM/dd
			// HH:mm pattern with the time icon.
			if (deal.mIsSoldOUt) {
				viewHolder.mDealLimitTv.setText("已卖光");
				viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_limit_time, 0, 0, 0);
				viewHolder.mDealLimitTv.setText(DateUtils.formatDate(deal.mCloseTime, "MM/dd HH:mm"));
			}
		} else if ("4".equals(mAttribute)) {
			// Mode "4" shows the quota count when it is positive. Otherwise it makes the view
			// invisible while keeping its space.
			if (deal.mLimitHuiCount > 0) {
				viewHolder.mDealLimitTv.setText("名额" + deal.mLimitHuiCount + "个");
				viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_limit_count, 0, 0, 0);
				viewHolder.mDealLimitTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mDealLimitTv.setVisibility(View.INVISIBLE);
			}
		} else {
			// Default mode: a sale end time that is not after now shows expired, before any stock
			// check.
			if (!DateUtils.afterNow(deal.mSaleEndTime)) {
				viewHolder.mDealLimitTv.setText("已过期");
				viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				// A limit count of -1 marks an unlimited deal, so zero remaining means sold out
				// only when the limit is not -1. For example, limit 5 with 0 remaining is sold
				// out, while limit -1 with 0 remaining falls through.
				if (deal.mRemainCount <= 0 && deal.mLimitCount != -1) {
					viewHolder.mDealLimitTv.setText("已卖光");
					viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					// With a positive limit the remaining count is shown, e.g. "剩余3个". A limit of
					// -1 shows the close time plus an ending suffix. A limit of 0 or any other
					// negative value clears both text and icon.
					if (deal.mLimitCount > 0) {
						viewHolder.mDealLimitTv.setText("剩余" + deal.mRemainCount + "个");
						viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_limit_count, 0, 0,
								0);
					} else if (deal.mLimitCount == -1) {
						viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_limit_time, 0, 0,
								0);
						viewHolder.mDealLimitTv.setText(DateUtils.formatDate(deal.mCloseTime, "MM/dd HH:mm") + "结束");
					} else {
						viewHolder.mDealLimitTv.setText("");
						viewHolder.mDealLimitTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView mDealPicIv;
		private TextView mDealTitleTv;
		private TextView mPriceTv;
		private TextView mOriginPriceTv;
		private TextView mDescriptionTv;
		private TextView mDealLimitTv;
		private TextView mDealOriginPriceDesTv;
	}
}
