/*
 * Binds MyOrder objects to order rows showing status, product image, name, unit price, quantity, a
 * time line and total payment, reusing rows through a ViewHolder stored in each view's tag. A
 * delete button appears only for orders whose orderStatus is 1001. A click on it is passed, with
 * that row's order, to the OrderDelListener registered through setOrderDelListener. The label
 * before orderStatusTime is picked from the status: one for 1001, one for 1002 and a third for any
 * other value.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;

public class OrderAdapter extends ArrayListAdapter<MyOrder> {
    private OrderDelListener mListener;

    /**
     * Callback through which the adapter hands a delete click and the clicked order to its owner;
     * the adapter itself does not remove the order from its list.
     */
    public interface OrderDelListener {
        public void onOrderDel(View v, MyOrder order);
    }

    class ViewHolder {
        private TextView  mOrderStatus;
        private ImageView mOrderDelete;
        private ImageView mOderPic;
        private TextView  mOrderDescribe;
        private TextView  mOrderPrice;
        private TextView  mOrderDealCount;
        private TextView  mOrderCreateTime;
        private TextView  mOrderTotalPrice;
    }

    public OrderAdapter(Context context) {
        super(context);
    }

    public void setOrderDelListener(OrderDelListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_my_order, null);
            vh.mOrderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
            vh.mOrderDelete = (ImageView) convertView.findViewById(R.id.tv_order_delete_btn);
            vh.mOderPic = (ImageView) convertView.findViewById(R.id.img_order_icon);
            vh.mOrderDescribe = (TextView) convertView.findViewById(R.id.tv_order_describe);
            vh.mOrderPrice = (TextView) convertView.findViewById(R.id.tv_order_price);
            vh.mOrderDealCount = (TextView) convertView.findViewById(R.id.tv_order_deal_count);
            vh.mOrderCreateTime = (TextView) convertView.findViewById(R.id.tv_order_create_time);
            vh.mOrderTotalPrice = (TextView) convertView.findViewById(R.id.tv_order_total_price);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Final so that the click listener below captures the order bound to this row.
        final MyOrder order = mList.get(position);
        vh.mOrderStatus.setText("订单状态：" + order.orderStatusDesc);
        // Visibility is set in both branches so that a recycled row never keeps a delete button
        // from an earlier order.
        if (order.orderStatus == 1001) {
            vh.mOrderDelete.setVisibility(View.VISIBLE);
        } else {
            vh.mOrderDelete.setVisibility(View.GONE);
        }
        // A new listener replaces the previous one on every bind, so a recycled row reports its
        // current order; mListener is read at click time and must be set by then.
        vh.mOrderDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onOrderDel(v, order);
            }
        });
        ImageUtils.loadImage(order.orderImg, vh.mOderPic,
                Integer.valueOf(R.drawable.app_deal_img_default));
        vh.mOrderDescribe.setText(order.orderProductName);
        // Both amounts go through CommonUtils.divided100 and then filterStr with ".0"; the unit
        // price has spaces after the currency sign, while the total does not.
        vh.mOrderPrice.setText(CommonUtils.filterStr(
                "￥    " + CommonUtils.divided100(order.orderPrice), ".0"));
        vh.mOrderDealCount.setText("X     " + order.orderProductCount);
        String createTimeStatus = "";
        // Covers every status: 1001 and 1002 get their own labels, and any other value falls
        // through to the third label.
        if (order.orderStatus == 1001) {
            createTimeStatus = "创建时间:";
        } else if (order.orderStatus == 1002) {
            createTimeStatus = "过期时间:";
        } else {
            createTimeStatus = "下单时间:";
        }
        vh.mOrderCreateTime.setText(createTimeStatus + order.orderStatusTime);
        vh.mOrderTotalPrice.setText(CommonUtils.filterStr(
                "￥" + CommonUtils.divided100(order.orderPayment), ".0"));
        return convertView;
    }
}
