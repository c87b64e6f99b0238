/*
 * Stacks payment-method rows vertically, with one row marked selected at a time. Each row is
 * tagged with its Payment. Tapping a row selects it by paymentId through setCheckedItem and then
 * notifies the registered listener. Selection is shown only through View.setSelected on the rows.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.Payment;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.List;

public class SingleChoicePaymentView extends LinearLayout {
    private OnPaymentSelectedListener mLs;
    /**
     * One LayoutParams object is shared by every row after the first. Its top margin of -1 pulls
     * each of those rows up one pixel onto the row above.
     */
    private LinearLayout.LayoutParams mLp;

    public SingleChoicePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLp.topMargin = -1;
    }

    public View getItemView() {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.include_payment_choice_item, null);
        return convertView;
    }

    public void setPayments(List<Payment> payments, String paymentId) {
        // A null or empty list adds nothing and leaves the selection unchanged. Otherwise rows are
        // added after any children already present.
        if (payments != null && payments.size() != 0) {
            for (int i = 0; i < payments.size(); i++) {
                Payment payment = payments.get(i);
                View convertView = getItemView();
                convertView.setTag(payment);
                ImageView img_payment_icon = (ImageView) convertView.findViewById(R.id.img_payment_icon);
                img_payment_icon.setImageResource(payment.paymentIcon);      //支付方式图标
                TextView tv_payment_name = (TextView) convertView.findViewById(R.id.tv_payment_name);
                tv_payment_name.setText(payment.paymentName);                //支付方式名称
                TextView tv_payment_desc = (TextView) convertView.findViewById(R.id.tv_payment_desc);
                tv_payment_desc.setText(StringUtils.defaultString(payment.paymentDesc));  //支付方式描述
                if (i > 0) {
                    convertView.setLayoutParams(mLp);
                }
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row is marked first and the listener is called after. With no
                        // listener set, a tap only changes the selection.
                        setCheckedItem(payment.paymentId);
                        if (mLs != null) {
                            mLs.paymentSelected(payment);
                        }
                    }
                });
                addView(convertView);
            }
            // Applies the initial selection. A paymentId that matches no row leaves every row
            // unselected.
            setCheckedItem(paymentId);
        }
    }

    public void setCheckedItem(String paymentId) {
        // Every child must carry a Payment tag for the cast to work. Because equals is used, a
        // null paymentId selects nothing, and a row whose own id is null is never selected.
        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            Payment obj = (Payment) child.getTag();
            child.setSelected(obj.paymentId != null && obj.paymentId.equals(paymentId));
        }
    }

    public void setOnPaymentSelectedListener(OnPaymentSelectedListener ls) {
        mLs = ls;
    }

    public interface OnPaymentSelectedListener {
        void paymentSelected(Payment payment);
    }

}
