/*
 * Fills list rows for IntegralExchange items in the points-exchange list, showing image, name,
 * point cost and a struck-through original price. Row views are reused through a ViewHolder stored
 * as the view's tag. It shares its row layout and bean type with IntegralLotteryAdapter but trims
 * the unit from the price text.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.utils.ImageUtils;

/**
 * 积分兑换
 * 
 */
public class IntegralExchangeAdapter extends ArrayListAdapter<IntegralExchange> {

	public IntegralExchangeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Any non-null convertView is assumed to have come from this adapter and to carry a
		// ViewHolder tag.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_integral_exchange, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.integral_score = (TextView) convertView
					.findViewById(R.id.tv_integral_score);
			holder.orginal_price = (TextView) convertView
					.findViewById(R.id.tv_orginal_price);

			convertView.setTag(holder);
		}
		IntegralExchange ic = getList().get(position);

		holder.title.setText(ic.getName());

		// The flag is OR-ed into the existing paint flags on every bind, so repeating it leaves
		// the flags unchanged.
		holder.orginal_price.setPaintFlags(holder.orginal_price.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		// A null or empty price hides the original-price view instead of showing only the currency
		// prefix.
		if (TextUtils.isEmpty(ic.getPrice())) {
			holder.orginal_price.setVisibility(View.GONE);
		} else {
			// price text ends with the currency unit, which is cut off
			int unitIndex = ic.getPrice().indexOf("元");
			// The price is cut at the first unit character, so "128元" gives "128". Text without
			// that character is used whole.
			String price = unitIndex < 0 ? ic.getPrice() : ic.getPrice()
					.substring(0, unitIndex);
			holder.orginal_price.setText("￥" + price);
			holder.orginal_price.setVisibility(View.VISIBLE);
		}
		// Appending an empty string turns the numeric point count into text, so setText is not
		// handed an int as a resource id.
		holder.integral_score.setText(ic.getPointCount() + "");
		ImageUtils.loadImage(ic.getListBigImg(), holder.pic,
				R.drawable.app_deal_img_default);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView title;
		TextView orginal_price;
		TextView integral_score;
		TextView integral_status;
	}
}
