/*
 * Shows a deal's package page in the inherited web view, with its own title that has a back
 * action. When the deal has a daigou value and a close time later than now, a buy bar is inserted
 * into mFlipper at index 1 and displayed. Pressing buy first shows the deal's warning if it has
 * one, then opens OrderActivity for a logged-in user or a login dialog otherwise; a successful
 * login result for request 9 or 11 goes on to the order.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.WebViewActivity;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.utils.MAlertDialog;

import java.util.Date;

public class DealSuitWapActivity extends WebViewActivity{
	private Deal mDeal;
	private int 		mDealSrc;
	private BaseCustomTitleView mTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before loadUrl and the buy check, which both read mDeal; the activity requires
		// a "deal" extra.
		getFromValue();
		setTitle();
		mWebView.loadUrl(mDeal.getSuitUrl());
		// A missing daigou value or close time, or a close time not after now, leaves the flipper
		// without a buy bar.
		if(mDeal.getDaigou() == null || mDeal.getCloseTime() == null || mDeal.getCloseTime().getTime() <= new Date().getTime()){
			;
		}else{
			View v = daigouView();
			mFlipper.addView(v, 1);
			mFlipper.setDisplayedChild(1);
		}
	}
	/**
	 * 标题栏
	 */
	private void setTitle() {
		// 网页布局的标题栏：换成可返回的标题视图
		mTitleView = (BaseCustomTitleView) findViewById(R.id.v_web_view_title);
		mTitleView.setVisibility(View.VISIBLE);
		// Hides the web layout's plain title in favour of the title view with a back action.
		findViewById(R.id.tv_web_view_title).setVisibility(View.GONE);
		mTitleView.setTitle("套餐内容", false);
		mTitleView.setActionUpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	 
	private void getFromValue(){
		Intent intent = getIntent();
		if(intent != null){
			mDeal = (Deal)intent.getSerializableExtra("deal");
			// Without a "deal_src" extra the source falls back to SRC_DEFAULT; it is passed on to
			// OrderActivity.
			mDealSrc = intent.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
		}
	}
	
	private Button 		mBtnDaigou;
	private TextView 	mDealPrice;
	private View daigouView(){
		View view = LayoutInflater.from(this).inflate(R.layout.include_buy_immediately, null);
		mBtnDaigou = (Button) view.findViewById(R.id.btn_daigou);
		mDealPrice = (TextView) view.findViewById(R.id.tv_deal_price);
		if(mDeal!=null){
			mDealPrice.setText("￥"+mDeal.getPrice());
			// Sold out takes precedence over expired; both states restyle the button and make it
			// unclickable.
			if(mDeal.isSoldOut()){
				mBtnDaigou.setBackgroundResource(R.drawable.app_deal_detail_sold_out);
				mBtnDaigou.setText("已卖光");
				mBtnDaigou.setClickable(false);
			}else if( mDeal != null && mDeal.getCloseTime()!=null && mDeal.getCloseTime().getTime() < new Date().getTime()){
				mBtnDaigou.setBackgroundResource(R.drawable.app_deal_detail_sold_out);
				mBtnDaigou.setText("已过期");
				mBtnDaigou.setClickable(false);
			}
		}
		mBtnDaigou.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A non-empty warning is shown as an alert, and the order flow continues only from
				// that alert's button callback.
				if(mDeal!=null && !StringUtil.isEmpty(mDeal.getWaring())){
					MAlertDialog.showAlert(DealSuitWapActivity.this, "", mDeal.getWaring(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goAhead();
						}
					});
				}else{
					goAhead();
				}
			}
		});
		return view;
	}
	
	private void goAhead(){
		if(Session2.isLogin()){//用户已经登录的快速购
			startOrderActivity();//进入下单界面
		} else {//没有登录
			new DealDetailActivity.LoginOrRegisterDialog(this, 1).show();
		} 
	}

    private void startOrderActivity(){
    	Analytics.onEvent(this, "gbuy", "d:"+mDeal.getId());//快速购
		OrderActivity.invoke(this, mDeal, mDealSrc);
    }
	

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a LOGIN_SUCCESS result with request code 9 or 11 starts the order; any other result
		// is ignored.
		if(resultCode == AppConfig.LOGIN_SUCCESS){
			switch (requestCode) {
			case 9:
			case 11:
				startOrderActivity();
				break;
			}
		}
	}
}
