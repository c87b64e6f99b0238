/*
 * Binds IntegralExchange items to list_item_integral_merchandise rows. Each row shows a remote
 * picture with a default placeholder, the item name, a struck-through cash price and the points
 * the item costs. A ViewHolder kept in the row's tag lets recycled rows skip the view lookups.
 */
package com.fenlezo.android.tuan800.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.ui.extendsview.RemoteImageView;

public class IntegralShopAdapter extends ArrayListAdapter<IntegralExchange> {
    public IntegralShopAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_integral_merchandise, null);
            holder.pic = (RemoteImageView) view.findViewById(R.id.img_merchandise_big_pic);
            holder.name = (TextView) view.findViewById(R.id.tv_merchandise_name);
            holder.price = (TextView) view.findViewById(R.id.tv_origin_value);
            // Paint flags stay on the recycled view, so the strike-through is set once at
            // inflation. setFlags replaces any flags already on the paint with just these two.
            holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.integralValue = (TextView) view.findViewById(R.id.tv_integral_value);
            view.setTag(holder);
        }
        IntegralExchange ic = getList().get(position);
        holder.pic.setLoadImageWidthConfig(true);
        // The placeholder is set again on every bind, ahead of the new URL.
        holder.pic.setDefaultImage(R.drawable.app_deal_detail_default);
        holder.pic.setImageUrl(ic.getListBigImg(), position, getListView());
        holder.name.setText(ic.getName());
        holder.price.setText("￥" + ic.getPrice());
        // A point count of 200 reads "消耗：200积分".
        holder.integralValue.setText("消耗：" + ic.getPointCount() + "积分");
        return view;
    }

    class ViewHolder {
        RemoteImageView pic;
        TextView name;
        TextView price, integralValue;
    }

}
