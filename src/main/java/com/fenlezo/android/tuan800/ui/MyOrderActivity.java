/*
 * Shows the user's orders as two swipeable pages, each a MyOrderFragment loaded from the same
 * order URL with client_mark_used set to 0 or 1. onCreate binds the views, builds both fragments,
 * wires the title, tab and list listeners, and positions the cursor before attaching the pager
 * adapter. Tab taps and swipes both go through the ViewPager, whose page listener slides the
 * cursor image and records mCurrIndex. Tapping an order opens MyOrderDetailActivity for a result,
 * and an ORDER_STATUS_ALTER result rebuilds the pages through loadDate.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.base.BaseFragmentActivity;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.MyOrderFragment;
import com.fenlezo.android.tuan800.ui.model.IntegralOperate;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseFragmentActivity {

	private BaseCustomTitleView mTitle; 
	private TextView mNotConsumeBtn; 		// 未消费
	private TextView mConsumedBtn; 			// 已消费
 	private ImageView mCursor;// 弹动条
	private int mOffset;// 动画图片偏移量
	private int mCursorWidth;// 长度
	/**
	 * Starts at 0 and changes only when onPageSelected runs an animation; loadDate uses it to
	 * restore the selected page.
	 */
	public int mCurrIndex;// 当前页卡编号
 	private ViewPager mPager; 
    
    private MyOrderFragment mConsumption_Y;
    private MyOrderFragment mConsumption_N;

	/**
	 * Filled by loadDate and read by the adapter, so page 0 is mConsumption_Y and page 1 is
	 * mConsumption_N.
	 */
	private List<Fragment> mPageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_my_phone_order);
		
		mTitle = (BaseCustomTitleView) findViewById(R.id.v_phone_order_title); 
		mNotConsumeBtn = (TextView) findViewById(R.id.tv_my_order_consume);
		mConsumedBtn = (TextView) findViewById(R.id.tv_my_order_had_consume);
		mCursor = (ImageView) findViewById(R.id.img_my_order_cursor);
		mPager = (ViewPager) findViewById(R.id.v_my_order_pager);  
		
		// Both fragments must exist before setListener registers their item callbacks on them.
		mConsumption_Y = (MyOrderFragment) MyOrderFragment.getInstance(getUrl(true),true);
		mConsumption_N = (MyOrderFragment) MyOrderFragment.getInstance(getUrl(false),false);
		
		setTitle();
		
		setListener();
		
		// Runs before loadDate so mOffset and mCursorWidth are set before any page change animates the
		// cursor.
		initImageView();
		
		loadDate();
	} 
	
 
	
	
	/**
	 * 界面设置
	 */
	private void setTitle() {
		mTitle.setTitle("我的订单", false);
		TextView tv = mTitle.getNavigation1Object();
		tv.setBackgroundResource(R.drawable.app_register_btn);
		tv.setText("历史订单");
		tv.setTextSize(14);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setPadding(5, 2, 5, 2);
		tv.setGravity(Gravity.CENTER);
		mTitle.getNavigation1Object().setVisibility(View.VISIBLE);
		mTitle.setActionUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	/**
	 * 注册监听器
	 */
	private void setListener() { 
		// Indices 0 and 1 match the positions in mPageList; a click only moves the pager, and the
		// cursor follows through the page listener.
		mNotConsumeBtn.setOnClickListener(new MyOnClickListener(0));
		mConsumedBtn.setOnClickListener(new MyOnClickListener(1));  
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mTitle.getNavigation1Object().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goHistoryOrderView();
			}
		});
		
		mConsumption_Y.getOnclick(new MyOrderFragment.ListItemOnclick() {
			
			@Override 
			public void onclick(MyOrder obj) {  
				toOrderDetail(obj);
			}
		});
		
		mConsumption_N.getOnclick(new MyOrderFragment.ListItemOnclick() {
			
			@Override
			public void onclick(MyOrder obj) {  
				toOrderDetail(obj);
			}
		});
	}
	  
	
	/**
	 * 跳转订单详情
	 */
	private void toOrderDetail(MyOrder obj) {
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		intent.putExtra("my_order", obj);
		// The request code lets onActivityResult recognise a return from the detail screen.
		startActivityForResult(intent, AppConfig.ORDER_INTENT_RE);
	}
	
	
    /**
	 * 跳转历史订单界面
	 */
	private void goHistoryOrderView(){
		Intent intent = new Intent(this, MyHistoryOrderActivity.class);
		startActivity(intent); 
	}
	
	
	/**
	 * 加载数据
	 */
	private void loadDate() {
		IntegralOperate.getInstance().getIntegral();
		// A fresh list and adapter are made on every call, so a reload replaces both pages, and
		// setCurrentItem returns to the page last recorded in mCurrIndex.
		mPageList = new ArrayList<Fragment>();
		mPageList.add(mConsumption_Y); 
		mPageList.add(mConsumption_N); 
		
		mPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
		
		mPager.setCurrentItem(mCurrIndex);
	}
 
	/**
	 * 初始化动画,设置图片偏移量(可选)
	 */
	private void initImageView() {
		//cursor
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(120,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The cursor's layout width is fixed at 120 pixels and centred in the left half: on a
		// 720-pixel-wide display each side margin is (360-120)/2 = 120.
		int width = TuanGouApplication.mDisplayMetrics.widthPixels; 
		lp.setMargins((width/2-120)/2,0,(width/2-120)/2,0);
		mCursor.setLayoutParams(lp);
		
		
		mCursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.app_view_page_btn_bg)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度 
		// Centres the drawable's own width in half the screen: 720 wide with a 120-pixel bitmap
		// gives (360-120)/2 = 120, and the matrix applies that shift to the image.
		mOffset = (screenW /2 - mCursorWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mCursor.setImageMatrix(matrix);// 设置动画初始位置
	}
 
	/** 
	 * 
	 * 标题菜单点击监听器
	 */
	public class MyOnClickListener implements View.OnClickListener { 

		private int index = 0;
  

		public MyOnClickListener(int i) { 
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}; 
 
	/**
	 * TabPageIndicatorAdapter数据适配器
	 */
	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm); 
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = mPageList.get(position);
			return f;
		}

		@Override
		public int getCount() {
			// Returns 0 while mPageList is still null, before loadDate has run.
			return mPageList == null ? 0 :mPageList.size();
		}
	}

	/**
	 * 页卡滑动
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			Animation animation = null;
			// Distance from the left tab position to the right one: with mOffset 120 and
			// mCursorWidth 120 this is 120*2+120 = 360, half a 720-pixel screen.
			int twoLineOffset = mOffset*2+mCursorWidth;
			switch (position) {
			case 0: 
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(twoLineOffset, 0, 0, 0);
				}  
				break;
			case 1: 
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(0, twoLineOffset, 0, 0);
				}  
					
				break;
			}
			// No animation is built when the selected page already equals mCurrIndex, so the index
			// stays unchanged then. fillAfter keeps the cursor at the end position, because the
			// animation does not move the view itself.
			if (animation!=null) {
				mCurrIndex = position;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				mCursor.startAnimation(animation);
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}
	
	
	/**
	 * 获取URL
	 */
	private String getUrl(boolean bl){
		// true yields client_mark_used=0 and false yields 1, appended directly after MY_ORDER_URL.
		return NetworkConfig.getNetConfig().MY_ORDER_URL+"client_mark_used="+(bl?0:1);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only a return from the order detail request with the ORDER_STATUS_ALTER result reloads
		// the pages; any other result leaves them as they are.
		if(requestCode == AppConfig.ORDER_INTENT_RE && resultCode == AppConfig.ORDER_STATUS_ALTER){//订单详情界面返回
			loadDate();
		}
	}
	
}
