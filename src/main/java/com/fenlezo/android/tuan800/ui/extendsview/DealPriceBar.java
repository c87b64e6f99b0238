/*
 * Shows a deal's price block by inflating include_deal_price into this layout and filling its six
 * text views from a Deal. Each setPriceByDeal call rewrites the sold count, both prices and the
 * remaining time. The refund and coupon rows are written only when isFinishLoad is true, and
 * otherwise keep their earlier content.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.util.Date;

public class DealPriceBar extends LinearLayout {
	private TextView mPrice;
	private TextView mPrimaryPrice;
	private TextView mSupportCoupon;
	private TextView mCloseTime;
	private TextView mRefund;
	private TextView mDealCount;

	public DealPriceBar(Context context) {
		super(context);
		init();
	}

	public DealPriceBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_deal_price, this);
		mPrice = (TextView) findViewById(R.id.tv_deal_price);
		mPrimaryPrice = (TextView) findViewById(R.id.tv_primary_price);
		mPrimaryPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		mSupportCoupon = (TextView) findViewById(R.id.tv_support_coupon);
		mCloseTime = (TextView) findViewById(R.id.tv_close_time);
		mRefund = (TextView) findViewById(R.id.tv_deal_refund);
		mDealCount = (TextView) findViewById(R.id.tv_deal_count);
	}

	public void setPrice(double price) {
		String t8Price = "￥" + price;
		t8Price = CommonUtils.filterStr(t8Price, ".0");
		SpannableString priceString = new SpannableString(t8Price);
		// Only the first character gets a 22dip size, which is the ￥ prefix as long as filterStr
		// keeps it. The true flag makes the size dip rather than pixels.
		priceString.setSpan(new AbsoluteSizeSpan(22, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mPrice.setText(priceString);
	}

	public void setPrimaryPrice(double primaryPrice) {
		String t8PrimaryPrice = "￥" + primaryPrice;
		t8PrimaryPrice = CommonUtils.filterStr(t8PrimaryPrice, ".0");
		mPrimaryPrice.setText(t8PrimaryPrice);
	}

	public void setPriceByDeal(Deal deal, boolean isFinishLoad) {
		mDealCount.setText(deal.mSoldCount + "人已买");
		setPrice(CommonUtils.divided100(deal.mPrice));
		setPrimaryPrice(CommonUtils.divided100(deal.mOrigPrice));

		// 处理截止时间
		if(null != deal.mCloseTime) {
			// Milliseconds until closing; zero or less counts as expired.
			long closeTime = deal.mCloseTime.getTime() - new Date().getTime();
			if(closeTime > 0) {
				// Integer division gives whole days, so 2 days 23 hours left yields 2 and the
				// two-day label. closeTime is positive here, so days == 0 catches every case under
				// a day.
				long days = closeTime / (1000 * 60 * 60 * 24);
				if(days >= 3) {
					mCloseTime.setText("剩余3天以上");
				} else if(days >= 2) {
					mCloseTime.setText("剩余2天");
				} else if(days >= 1) {
					mCloseTime.setText("剩余1天");
				} else if(days == 0) {
					// Whole hours left: 30 minutes gives 0 and the under-one-hour label, and 5.5
					// hours gives 5.
					long hours = closeTime / (1000 * 60 * 60);
					if(hours == 0) {
						mCloseTime.setText("不足1小时");
					} else {
						mCloseTime.setText("剩余" + hours + "小时");
					}
				}
			} else {
				mCloseTime.setText("已过期");
			}
		} else {
			// A deal with no close time is shown like one more than three days from closing.
			mCloseTime.setText("剩余3天以上");
		}

		// 处理退款
		if(isFinishLoad) {
			if(!StringUtil.isEmpty(deal.mRefundDesc)) {
				mRefund.setText(deal.mRefundDesc);
				mRefund.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_time_out, 0, 0, 0);
			} else {
				mRefund.setText("不支持退款");
				mRefund.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_refund_disable, 0, 0, 0);
			}
		}

		// 处理优惠券
		if(isFinishLoad) {
			if(!deal.mSupportCoupons) {
				mSupportCoupon.setText("不支持优惠券");
				Drawable drawable = getResources().getDrawable(R.drawable.ic_no_coupon);
				// setCompoundDrawables draws at the drawable's current bounds, which start empty,
				// so the bounds are set from its minimum size first. The refund row avoids this by
				// using the intrinsic-bounds variant.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mSupportCoupon.setCompoundDrawables(drawable, null, null, null);
			} else {
				mSupportCoupon.setText("支持优惠券");
				Drawable drawable = getResources().getDrawable(R.drawable.ic_coupon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mSupportCoupon.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}
}
