/*
 * Lists coupons under a fixed header. Each row shows the coupon's description, expiry time and an
 * icon chosen by the coupon's type and availability status. setCoupons passes the list to
 * setEntities, and getItemView builds the row for a given coupon.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Coupon;

import java.util.List;

@Deprecated
public class SingleChoiceCouponView extends AbstractSimpleListView<Coupon> {


    public SingleChoiceCouponView(Context context, AttributeSet attrs) {
        // The header text is 18sp with 20 pixels of bottom padding.
        super(context, attrs);
        TextView tvHeader = new TextView(getContext());
        tvHeader.setText("我已有的优惠券");
        tvHeader.setTextColor(getContext().getResources().getColor(R.color.deep_gray));
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvHeader.setPadding(0, 0, 0, 20);
        addHeader(tvHeader);
    }

    @Override
    public View getItemView(int position, Coupon data) {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_conpon_choice_item, null);
        TextView tv_coupon_desc = (TextView) convertView.findViewById(R.id.tv_coupon_desc);
        TextView tv_coupon_expire_time = (TextView) convertView.findViewById(R.id.tv_coupon_expire_time);
        ImageView img_coupon_icon = (ImageView) convertView.findViewById(R.id.img_coupon_icon);
        int res; //优惠券标签
        int res_dis; //优惠券不可用标签
        tv_coupon_expire_time.setText("有效期到：" + data.expireTime);
        if (data.type == 1) {
            res = R.drawable.app_coupon_zhi_usable;
            res_dis = R.drawable.app_coupon_zhi_disable;
        } else {
            res = R.drawable.app_coupon_usable;
            res_dis = R.drawable.app_coupon_disable;
        }
        // Both drawables are passed so that setCouponContent picks one according to status.
        setCouponContent(data, tv_coupon_desc, img_coupon_icon, res, res_dis);

        return convertView;
    }

    //设置优惠券标题
    private void setCouponContent(Coupon data, TextView tv_coupon_desc, ImageView img_coupon_icon, int res, int res_dis) {
        if (data != null) {
            // Only status 0 counts as usable. Any other value appends the not-supported note and
            // shows the disabled icon.
            if (data.status == 0) {  //coupon.status是否可用，0==可用
                tv_coupon_desc.setText(data.couponDesc);
                img_coupon_icon.setImageResource(res);
            } else {
                tv_coupon_desc.setText(data.couponDesc + "(本团购不支持)");
                img_coupon_icon.setImageResource(res_dis);
            }
        }
    }

    public void setCoupons(List<Coupon> coupons) {
        setEntities(coupons);
    }


}
