/*
 * Fills list rows for IntegralPayout records, showing time, description and a signed score
 * coloured by direction. Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.IntegralPayout;

/**
 * 积分收支
 * 
 */
public class IntegralPayoutAdapter extends ArrayListAdapter<IntegralPayout> {

	public IntegralPayoutAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view without a holder tag is inflated again, so the cast in the else branch never sees
		// a null tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.list_item_integral_payout, null);
			holder.mCent = (TextView) convertView
					.findViewById(R.id.tv_integral_cent);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_integral_list_content);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.tv_integral_list_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTime.setText(mList.get(position).getCreateAt());
		holder.mContent.setText(mList.get(position).getDescription());
		String mScore = "";

		// A positive score gets a "+" and the integral_add colour, so 5 shows "+5". Zero and
		// negative scores keep their own sign and get orange_red, so -3 shows "-3" and 0 shows
		// "0".
		if (mList.get(position).getScore() > 0) {
			mScore = "+" + mList.get(position).getScore() + "";
			holder.mCent.setText(mScore);
			// The colour is set in both branches so a recycled row never keeps the colour of the
			// record it showed before.
			holder.mCent.setTextColor(mContext.getResources().getColor(
					R.color.integral_add));
		} else {
			mScore = mList.get(position).getScore() + "";
			holder.mCent.setText(mScore);
			holder.mCent.setTextColor(mContext.getResources().getColor(
					R.color.orange_red));
		}

		return convertView;
	}

	class ViewHolder {
		private TextView mCent, mTime, mContent;
	}
}
