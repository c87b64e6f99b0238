/*
 * Shows the price breakdown of one order passed in as the "my_order" extra. onCreate must call
 * getFromValue before init, since init both binds the views and fills them from mOrder. Prices are
 * held in hundredths and divided by 100 for display, which always terminates, so the divide needs
 * no rounding mode.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;

import java.math.BigDecimal;

/**
 * 订单价格详情
 *
 */
@Deprecated
public class MyOrderPriceInfoActivity extends BaseContainerActivity {

    private MyOrder mOrder;
    private TextView mOrderSinglePrice;
    private TextView mOrderTotalPrice;
    private TextView mOrderCount;
    private TextView mOrderCoupon;
    private TextView mOrderPay;
    private BaseCustomTitleView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_my_order_price_info);
        getFromValue();
        init();
    }

    private void init(){
        this.mOrderSinglePrice = (TextView)findViewById(R.id.tv_order_single_price);
        this.mOrderTotalPrice = (TextView)findViewById(R.id.tv_order_total_price);
        this.mOrderCount = (TextView)findViewById(R.id.tv_order_count);
        this.mOrderCoupon = (TextView)findViewById(R.id.tv_order_coupon);
        this.mOrderPay = (TextView)findViewById(R.id.tv_order_pay);
        this.mTitleView = (BaseCustomTitleView)findViewById(R.id.v_my_order_price_title);
        // Names longer than 10 characters are cut to their first 10 plus "...", e.g. a
        // 12-character name shows 10 characters and the dots; a missing name leaves the layout's
        // title.
        if(this.mOrder != null && this.mOrder.orderProductName != null){
            if(this.mOrder.orderProductName.length() > 10){
                this.mTitleView.setTitle(this.mOrder.orderProductName.substring(0, 10)+"...", false);
            }else{
                this.mTitleView.setTitle(this.mOrder.orderProductName, false);
            }
        }

        this.mTitleView.setActionUpListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOrderPriceInfoActivity.this.finish();

            }
        });
        if(this.mOrder != null){
            // e.g. orderPrice 2590 shows as "团购单价:￥25.9".
            this.mOrderSinglePrice.setText("团购单价:￥"+new BigDecimal(this.mOrder.orderPrice).divide(new BigDecimal(100)).toString());
            this.mOrderCount.setText("购买数量:"+this.mOrder.orderProductCount);
            this.mOrderTotalPrice.setText("团购总价:￥"+new BigDecimal(this.mOrder.orderTotalPrice).divide(new BigDecimal(100)).toString());
            this.mOrderCoupon.setText("使用优惠券:￥"+new BigDecimal(this.mOrder.orderCouponPrice).divide(new BigDecimal(100)).toString());
            this.mOrderPay.setText("￥"+new BigDecimal(this.mOrder.orderPayment).divide(new BigDecimal(100)).toString());
        }else{
            // Without an order the labels show with no amounts, and the pay field keeps its layout
            // text.
            this.mOrderSinglePrice.setText("团购单价:￥");
            this.mOrderCount.setText("购买数量:");
            this.mOrderTotalPrice.setText("团购总价:￥");
            this.mOrderCoupon.setText("使用优惠券:￥");

        }
    }

    private void getFromValue() {
        Intent intents = getIntent();
        if(intents != null){
            Bundle data = intents.getExtras();
            if(data != null){
                // mOrder stays null when the intent or its extras are missing, which init handles
                // with the label-only branch.
                this.mOrder = (MyOrder)data.getSerializable("my_order");
            }
        }
    }
}
