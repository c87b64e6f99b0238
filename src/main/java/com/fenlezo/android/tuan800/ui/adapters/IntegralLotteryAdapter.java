/*
 * Fills list rows for IntegralExchange items in the lottery list, using the same row layout as the
 * exchange adapter. It shows image, name, point cost and a struck-through price. Unlike the
 * exchange adapter, the price text is shown whole after the currency prefix, with no unit
 * trimming. Row views are reused through a ViewHolder stored as the view's tag.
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
 * 抽奖
 * 
 */
public class IntegralLotteryAdapter extends ArrayListAdapter<IntegralExchange> {

	public IntegralLotteryAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Any non-null convertView is assumed to carry the ViewHolder tag set at inflation.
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

		holder.orginal_price.setPaintFlags(holder.orginal_price.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		// A null or empty price hides the price view. Any other value is shown unchanged after the
		// prefix, so a price that already holds a unit keeps it.
		if (TextUtils.isEmpty(ic.getPrice())) {
			holder.orginal_price.setVisibility(View.GONE);
		} else {
			holder.orginal_price.setText("￥" + ic.getPrice());
			holder.orginal_price.setVisibility(View.VISIBLE);
		}
		// Appending an empty string turns the numeric point count into text, so setText is not
		// handed an int as a resource id.
		holder.integral_score.setText(ic.getPointCount() + "");
		ImageUtils
				.loadImage(ic.getListBigImg(),
						holder.pic, R.drawable.app_deal_img_default);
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
