/*
 * Shows the confirmation page after a successful points exchange, built from extras that invoke
 * puts into the intent: a message, a record id and the exchanged item. onCreate reads those
 * extras, then fills the icon, title and text, then wires the close, share and order-detail
 * buttons. The order-detail button chooses where to go from the record id.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.model.ShareDialog;
import com.fenlezo.android.tuan800.utils.ImageUtils;

/**
 * 积分兑换成功页面
 */
public class IntegralExchangeSuccessActivity extends BaseContainerActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_exchange_success);
		getFromValue(getIntent());
		initView();
		setListener();
	}

	/**
	 * Keys "msg", "recordId" and "integralExchange" must match the ones invoke writes; getInt
	 * gives 0 when the record id is absent.
	 */
	private void getFromValue(Intent intent) {

		if (intent != null) {

			Bundle extra = intent.getExtras();
			message = extra.getString("msg");
			recordId = extra.getInt("recordId");
			mIntegralExchage = (IntegralExchange) extra.getSerializable("integralExchange");
		}
	}

	private void initView() {

		// Uses mIntegralExchage, so getFromValue must run first; the content line reads "恭喜!"
		// followed by the item name and then the passed message.
		ImageUtils.loadImage(mIntegralExchage.getListSmallImg(), (ImageView) findViewById(R.id.img_icon), R.drawable.app_deal_img_default);
		((TextView) findViewById(R.id.tv_title)).setText("兑换成功");
		((TextView) findViewById(R.id.tv_content)).setText("恭喜!" + mIntegralExchage.getName() + message);
	}

	private void setListener() {

		findViewById(R.id.tv_close_btn).setOnClickListener(this);
		findViewById(R.id.btn_deal_share).setOnClickListener(this);
		findViewById(R.id.btn_order_detail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_close_btn:
			//关闭
			finish();
			break;
		case R.id.btn_deal_share:
			//分享
			ShareDialog.Builder sb = ShareDialog.Builder.invoteBuilder(this, mIntegralExchage.getName(), mIntegralExchage.getDescription(), mIntegralExchage.getDetailBigImg(), NetworkConfig.getNetConfig().SHARE_URL, NetworkConfig.getNetConfig().SHARE_IMG_URL);
			sb.show();
			break;
		case R.id.btn_order_detail:
			//查看兑换详情
			goOrderDetail();
			break;
		}
	}

	private void goOrderDetail() {

		Intent intent = new Intent();
		// A positive record id opens that order's detail with the lottery flag false; 0 or less,
		// including a missing extra, opens the gift page.
		if (recordId > 0) {
			intent.setClass(this, IntegralOrderDetailActivity.class);
			intent.putExtra("integral_order_id", recordId);
			intent.putExtra("integral_order_lottery", false);
		} else {
			intent.setClass(this, IntegralGiftActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Entry point that bundles the three extras getFromValue reads back.
	 */
	public static void invoke(Context ctx, String msg, int recordId, IntegralExchange extra) {

		Intent intent = new Intent(ctx, IntegralExchangeSuccessActivity.class);
		intent.putExtra("msg", msg);
		intent.putExtra("recordId", recordId);
		intent.putExtra("integralExchange", extra);
		ctx.startActivity(intent);
	}

	private String message;
	private int recordId;
	private IntegralExchange mIntegralExchage;
}
