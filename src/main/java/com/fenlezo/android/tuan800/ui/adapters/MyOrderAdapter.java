/*
 * Binds MyOrder records to list_item_my_order rows. Each row shows the product image, the product
 * name, a trimmed order date followed by "下单", and a status string chosen from the order's status
 * and process codes. The holder is stored as the row tag so recycled rows reuse their looked-up
 * views.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.ui.extendsview.RemoteImageView;

public class MyOrderAdapter extends ArrayListAdapter<MyOrder> {

	public MyOrderAdapter(Context context) {
		super(context);

	}

	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_my_order, null);
			holder.oderPic = (RemoteImageView) convertView.findViewById(R.id.img_order_icon);
			holder.orderProject = (TextView) convertView.findViewById(R.id.tv_order_project);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
			holder.orderCreateTime = (TextView) convertView.findViewById(R.id.tv_order_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyOrder c = mList.get(i);

		holder.oderPic.setImageUrl(c.orderImg, i, getListView());

		holder.orderProject.setText(mList.get(i).orderProductName);
		String orderDate = c.orderPayDate;
		// A date string of 10 or more characters keeps only its first 10; shorter or empty values
		// are shown unchanged.
		if (!StringUtil.isEmpty(orderDate) && orderDate.length() >= 10) {
			orderDate = orderDate.substring(0, 10);
		}
		holder.orderCreateTime.setText(orderDate + "下单");
		// 0 means no string matched. Status codes 5, 6, 9 and 10 are checked before process codes
		// 2 and 5, so an order with status 5 and process 5 shows app_order_draw_backed.
		int orderStatus = 0;
		if (c.orderStatus == 5) {
			orderStatus = R.string.app_order_draw_backed;
		} else if (c.orderStatus == 6) {
			orderStatus = R.string.app_order_draw_backing;
		} else if (c.orderStatus == 9) {
			orderStatus = R.string.app_order_draw_no;
		} else if (c.orderStatus == 10) {
			orderStatus = R.string.app_order_draw_submit;
		} else if (c.orderProcess == 2) {
			orderStatus = R.string.app_order_process;
		} else if (c.orderProcess == 5) {
			orderStatus = R.string.app_order_success;
		}

		// When nothing matched the text is cleared, so a recycled row does not keep the previous
		// order's status.
		holder.orderStatus.setText(orderStatus > 0 ? mContext.getText(orderStatus) : "");
		return convertView;
	}

	class ViewHolder {
		private RemoteImageView oderPic;
		private TextView orderProject;
		private TextView orderStatus;
		private TextView orderCreateTime;

	}

}
