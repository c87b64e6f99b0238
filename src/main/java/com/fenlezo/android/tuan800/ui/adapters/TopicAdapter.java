/*
 * Renders a sectioned topic list whose data is a list of sections, each itself a List: element 0
 * is the section title string and later elements hold the row data. getItemView maps row position
 * p to element p + 1 and binds it as a Deal. The exception is a first section with an empty title,
 * which is shown as a ListHeaderView banner whose image URL is element 1. getSectionHeaderView
 * shows the title text when present, and tapping a deal row opens its detail screen with the
 * source values set through setDealSrc.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.DealDetailActivity;
import com.fenlezo.android.tuan800.ui.extendsview.ListHeaderView;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;

import java.util.List;

public class TopicAdapter<T> extends SectionedBaseAdapter {
	private Activity mContext;
	/**
	 * Source code and id passed to DealDetailActivity on each tap. The defaults apply until
	 * setDealSrc is called.
	 */
	private int mDealSrc = AppConfig.DealSrc.SRC_DEFAULT;
	private String mDealSrcId = "";

	public TopicAdapter(Activity context) {
		super(context);
		this.mContext = context;
	}

	public void setDealSrc(int dealSrc, String dealSrcId) {
		this.mDealSrc = dealSrc;
		this.mDealSrcId = dealSrcId;
	}

	@Override
	public View getItemView(int section, int position, View convertView) {
		ViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_topic, null);
			viewHolder.mListHeaderView = (ListHeaderView) convertView.findViewById(R.id.v_topic_header);
			viewHolder.mTopicDealRlayout = (RelativeLayout) convertView.findViewById(R.id.topic_deal_rlayout);
			viewHolder.mDealImg = (ImageView) convertView.findViewById(R.id.img_deal_icon);
			viewHolder.mDealSummary = (TextView) convertView.findViewById(R.id.tv_deal_summary);
			viewHolder.mDealOriginPrice = (TextView) convertView.findViewById(R.id.tv_deal_origin_price);
			viewHolder.mDealPrice = (TextView) convertView.findViewById(R.id.tv_deal_price);
			viewHolder.mShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.mReservationTag = (ImageView) convertView.findViewById(R.id.img_reservation_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty title on section 0 marks the banner case. Its row shows only the header view,
		// and the click listener is removed so a row recycled from a deal does not keep opening
		// that deal.
		if (section == 0 && TextUtils.isEmpty((String) ((List) getList().get(section)).get(0))) {
			viewHolder.mListHeaderView.setVisibility(View.VISIBLE);
			viewHolder.mTopicDealRlayout.setVisibility(View.GONE);
			viewHolder.mListHeaderView.setLoadBackImage((String) ((List) getList().get(section)).get(1));
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			viewHolder.mListHeaderView.setVisibility(View.GONE);
			viewHolder.mTopicDealRlayout.setVisibility(View.VISIBLE);
			// The +1 skips the title at element 0, so row 0 reads element 1.
			final Deal deal = (Deal) ((List) getList().get(section)).get(position + 1);
			ImageUtils.loadImage(deal.mNormalImgUrl, viewHolder.mDealImg, R.drawable.app_deal_img_default);
			viewHolder.mDealSummary.setText(deal.mDescribe);
			String price = CommonUtils.filterStr("¥"
					+ CommonUtils.divided100(deal.mPrice), ".0");
			viewHolder.mDealPrice.setText(price);
			String name = "";
			// The shop name is used when present, otherwise the site name, otherwise an empty
			// string.
			if (deal.mShop == null) {
				name = (deal.mSite == null ? "" : deal.mSite.mName);
			} else {
				if (StringUtil.isEmpty(deal.mShop.getName())) {
					name = (deal.mSite == null ? "" : deal.mSite.mName);
				} else {
					name = deal.mShop.getName();
				}
			}
			int count = deal.mShopCount;
			// For deals with more than one shop, the text from the first "(" onward is dropped,
			// e.g. "Store(Branch)" becomes "Store". A name without "(" stays whole.
			if (count > 1) {
				if (!StringUtil.isEmpty(name) && name.contains("(")) {
					name = name.substring(0, name.indexOf("("));
				}
			}
			viewHolder.mShopName.setText(name);
			// setPaintFlags replaces the view's paint flags rather than adding to them.
			viewHolder.mDealOriginPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			price = CommonUtils.filterStr("￥"
				+ CommonUtils.divided100(deal.mOrigPrice), ".0");
			viewHolder.mDealOriginPrice.setText(price);
			// The reservation tag is shown only when mAppointment is false.
			if (deal.mAppointment) {
				viewHolder.mReservationTag.setVisibility(View.GONE);
			} else {
				viewHolder.mReservationTag.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception raised while opening the detail screen is printed and
					// otherwise ignored.
					try {
						DealDetailActivity.invokeWithSrcId(mContext, deal, mDealSrc, mDealSrcId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_topic_header, null);
		}
		// With an empty list the header view is returned as it was. Otherwise its title view is
		// hidden for an empty title and shown with the text for a non-empty one.
		if (!CommonUtils.isEmpty(getList())) {
			if (TextUtils.isEmpty((String) ((List) getList().get(section)).get(0))) {
				convertView.findViewById(R.id.tv_topic_header).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.tv_topic_header).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tv_topic_header)).setText((String) ((List) getList().get(
						section)).get(0));
			}
		}
		return convertView;
	}

	class ViewHolder {
		private ListHeaderView mListHeaderView;
		private RelativeLayout mTopicDealRlayout;
		private ImageView mDealImg;
		private TextView mDealOriginPrice;
		private TextView mDealPrice;
		private TextView mDealSummary;
		private TextView mShopName;
		private ImageView mReservationTag;
	}
}
