/*
 * Reuses the merchandise list-row layout as a header for the points lottery, filling it with a
 * default image and a fixed label at construction. refresh later fills in the points cost and name
 * from an IntegralLottery stored as the view's tag.
 */
package com.fenlezo.android.tuan800.ui.extendsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.beans.IntegralLottery;

public class IntegralShopHeaderView extends RelativeLayout {
	public IntegralShopHeaderView(Context context) {
		super(context);
		init();
	}

	public IntegralShopHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_integral_merchandise, this);
		RemoteImageView imageView = (RemoteImageView) findViewById(R.id.img_merchandise_big_pic);
		imageView.setImageResource(R.drawable.app_lottery_item_default_bg);
		TextView tv = (TextView) findViewById(R.id.tv_exchange_merchandise);
		tv.setText(R.string.app_integral_lottery);
	}


	public void refresh() {
		// The tag must hold an IntegralLottery set through setTag before this call. A null tag
		// throws on getPoints, and a tag of any other type fails the cast.
		IntegralLottery il=(IntegralLottery)getTag();
		((TextView) findViewById(R.id.tv_integral_value)).setText("消耗："+il.getPoints()+"积分");
		((TextView) findViewById(R.id.tv_merchandise_name)).setText(il.getName());
	}
}
