/*
 * Fills list rows for MyIntegralExpired records, showing the score and a sentence built around the
 * expiry time. The record's type decides which sentence template and which score colour are used.
 * Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.MyIntegralExpired;

/**
 * 积分过期
 * 
 */
public class IntegralPayoutExpiredAdapter extends
		ArrayListAdapter<MyIntegralExpired> {

	public IntegralPayoutExpiredAdapter(Context context) {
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
					R.layout.list_item_integral_payout_expired, null);
			holder.mCent = (TextView) convertView
					.findViewById(R.id.tv_integral_expired_cent);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.tv_integral_expired_list_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The score is shown as a plain number with no sign added, unlike the payout list.
		holder.mCent.setText(getList().get(position).getScore() + "");

		// Type 1 uses the first sentence template with alpha_blue1. Every other type value,
		// including 0 and unknown ones, uses the second template with text_red.
		if (getList().get(position).getType() == 1) {
			holder.mTime.setText("将于"
					+ getList().get(position).getExpireTime() + "过期的积分");
			holder.mCent.setTextColor(mContext.getResources().getColor(
					R.color.alpha_blue1));
		} else {
			holder.mTime.setText("已于"
					+ getList().get(position).getExpireTime() + "过期的积分");
			holder.mCent.setTextColor(mContext.getResources().getColor(
					R.color.text_red));
		}

		return convertView;
	}

	class ViewHolder {
		private TextView mCent, mTime;
	}
}
