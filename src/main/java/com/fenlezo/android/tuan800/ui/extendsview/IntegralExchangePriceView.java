/*
 * A compound view that shows one exchange item's point cost, its price crossed out, and how many
 * people have exchanged it. setValue stores the item and copies its fields into the three text
 * views inflated by init.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.IntegralExchange;

public class IntegralExchangePriceView extends RelativeLayout {

    private IntegralExchange ie;
    private TextView         mIntegralValue;
    private TextView         mPrice;
    private TextView         mExchangeCounts;

    public IntegralExchangePriceView(Context context) {
        super(context);
        init();
    }

    public IntegralExchangePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.inclue_integral_exchange_price, this);
        mIntegralValue = (TextView) findViewById(R.id.tv_integral_value);
        mPrice = (TextView) findViewById(R.id.tv_price);
        mExchangeCounts = (TextView) findViewById(R.id.tv_exchanged_counts);
        // setFlags replaces all paint flags, so the price text gets only strike-through and
        // anti-aliasing.
        mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

    }

    public void setValue(IntegralExchange ie) {
        this.ie = ie;
        updateValue();
    }

    private void updateValue() {
        // A null item leaves the texts from the previous value on screen.
        if (ie != null) {
            mIntegralValue.setText("" + ie.getPointCount());
            mPrice.setText(ie.getPrice());
            // The count is followed by a fixed suffix meaning people have already exchanged it.
            mExchangeCounts.setText(ie.getExchangedCount() + "人已兑");
        }
    }
}
