/*
 * Fills list rows for saved Deal objects, showing image, site-prefixed description, prices, shop
 * name or address, a reservation tag and an optional delete icon. setShowDelete switches the
 * delete icon for every row on the next bind. setDelete registers the callback that a delete tap
 * invokes. Row views are reused through a ViewHolder stored as the view's tag.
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

public class FavoriteAdapter extends ArrayListAdapter<Deal> {
	/**
	 * Read on each bind, so a change shows only after the list redraws its rows.
	 */
	private boolean isShowDelete = false;

	public interface DeleteListener {
		public void onDelete(int position);
	}

	public void setShowDelete(boolean isShow) {
		this.isShowDelete = isShow;
	}

	private DeleteListener mDeleteListener;

	public FavoriteAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view without a holder tag is inflated again, so the cast in the else branch never sees
		// a null tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_favorite_item,
					null);
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.img_favoritel_icon);
			holder.mDelete = (ImageView) convertView
					.findViewById(R.id.img_favorite_delete);
			holder.mAddress = (TextView) convertView
					.findViewById(R.id.tv_favorite_address);
			holder.mDealDate = (TextView) convertView
					.findViewById(R.id.tv_favorite_deal_date);
			holder.mPrice = (TextView) convertView
					.findViewById(R.id.tv_favorite_price);
			holder.mOriginalPrice = (TextView) convertView
					.findViewById(R.id.tv_favorite_discount);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.tv_favorite_shop_name);
			holder.mReservation = (ImageView) convertView
					.findViewById(R.id.img_favorite_reservation_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Deal deal = mList.get(position);
		ImageUtils.loadImage(deal.mNormalImgUrl,
				holder.mIcon, R.drawable.app_deal_img_default);
		// When the deal has a site, the description is prefixed with the site name in brackets.
		// For example, site "X" and description "Y" give "[X]Y".
		String summary = deal.mSite == null ? deal.mDescribe
				: ("[" + deal.mSite.mName + "]" + deal.mDescribe);
		holder.mDealDate.setText(summary);
		String price = CommonUtils.filterStr(
				"\u00a5"
						+ CommonUtils
								.divided100(mList.get(position).mPrice),
				".0");
		holder.mPrice.setText(price);
		String originalPrice = CommonUtils.filterStr(
				"\uffe5"
						+ CommonUtils
								.divided100(mList.get(position).mOrigPrice),
				".0");
		// setFlags replaces the paint's flags with the strike-through flag alone instead of adding
		// it to them.
		holder.mOriginalPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		holder.mOriginalPrice.setText(originalPrice);
		// The title uses the shop name if there is a shop. Otherwise it uses the site name, and
		// with neither it is empty.
		String shopName = deal.mShop == null ? (deal.mSite == null ? ""
				: deal.mSite.mName) : deal.mShop.getName();
		// An empty deal count is read as 0. A non-numeric count makes Integer.valueOf throw
		// NumberFormatException.
		int shopSize = deal.mShop == null ? 0 : Integer
				.valueOf(StringUtil.isEmpty(deal.mShop.getDealsCount()) ? "0"
						: deal.mShop.getDealsCount());
		// For shops with more than one deal, the title is cut before its first "(". For example,
		// "Cafe(North)" becomes "Cafe", and the address view is not set in this branch.
		if (shopSize > 1) {
			if (!StringUtil.isEmpty(shopName) && shopName.contains("(")) {
				shopName = shopName.substring(0, shopName.indexOf("("));
			}
		} else {
			holder.mAddress
					.setText(deal.mShop == null ? "" : deal.mShop.getAddress());
		}
		holder.mTitle.setText(shopName);

		// reservation
		if (deal.mAppointment) {
			holder.mReservation.setVisibility(View.GONE);
		} else {
			holder.mReservation.setVisibility(View.VISIBLE);
		}
		if (isShowDelete) {
			holder.mDelete.setVisibility(View.VISIBLE);
		} else {
			holder.mDelete.setVisibility(View.GONE);
		}

		holder.mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The callback receives the row position plus one, so tapping row 0 calls
				// onDelete(1). It calls the listener set through setDelete directly, so that
				// listener must be set before delete icons can be tapped.
				mDeleteListener.onDelete(position+1);
			}
		});
		return convertView;
	}

	public void setDelete(DeleteListener mDeleteListener) {
		this.mDeleteListener = mDeleteListener;
	}

	public class ViewHolder {
		public ImageView mIcon;
		public TextView mTitle;
		public ImageView mReservation;
		public TextView mAddress;
		public TextView mDealDate;
		public TextView mPrice;
		public TextView mOriginalPrice;
		public ImageView mDelete;

	}
}
