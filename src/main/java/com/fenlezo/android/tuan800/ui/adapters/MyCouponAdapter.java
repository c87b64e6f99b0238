/*
 * Binds MyCouponNote items to list_item_my_coupon rows, showing the coupon name, its expiry text
 * and a title made from its value in the form "N元代金券".
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.MyCouponNote;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.math.BigDecimal;

public class MyCouponAdapter extends ArrayListAdapter<MyCouponNote> {

	public MyCouponAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_my_coupon, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_coupon_title);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_coupon_desc);
			holder.expireTime = (TextView) convertView.findViewById(R.id.tv_coupon_expire_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.desc.setText(mList.get(i).getName());
		holder.expireTime.setText("有效期：" + mList.get(i).getExpireTime());
		// The stored value is divided by 100 with BigDecimal, so 500 becomes 5.0 and 1250 becomes
		// 12.5. Dividing by 100 always gives a finite decimal, so the exact divide needs no
		// rounding mode.
		float price = new BigDecimal(mList.get(i).getValue()).divide(new BigDecimal(100)).floatValue();
		// String.valueOf of the float gives text such as "5.0", which goes through filterStr with
		// ".0" before "元代金券" is appended.
		String _price = CommonUtils.filterStr(String.valueOf(price), ".0");
		holder.title.setText(_price + "元代金券");

		return convertView;
	}

	class ViewHolder {
		private TextView title;
		private TextView desc;
		private TextView expireTime;
	}
}
