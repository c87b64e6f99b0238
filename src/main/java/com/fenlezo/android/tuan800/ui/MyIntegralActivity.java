/*
 * Shows the user's points screen. onCreate binds the views, sets up the title bar and listeners,
 * then calls loadDate. loadDate hides the main layout, shows a loading state, starts an
 * asynchronous score request and builds a two-page pager of exchange-record and lottery-record
 * fragments. The network callback fills in the balance and the expiring-points marquee, and
 * updates the shared Settings.userIntegral. Only on a parsed response does it reveal the main
 * layout; otherwise the refresh view is left in its no-network state. onActivityResult reruns the
 * whole load for the INTEGRAL_ORDER_SHOP request code.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.MyIntegral;
import com.fenlezo.android.tuan800.beans.MyIntegralExpired;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.MyIntegralParser;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.IntegralExchangeNoteFragment;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.MarqueeText;
import com.fenlezo.android.tuan800.widget.pageindicator.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated 
public class MyIntegralActivity extends BaseContainerActivity{
	private BaseCustomTitleView mTitle;
	private LinearLayout mALL;
	private TextView mIntegralNum;
	private TextView mIntegralLottery;
	private PageIndicatorView mPageIndicator;
	private List<Fragment> mPageList;
	private MyIntegral mMyIntegral;
	private List<MyIntegralExpired> mMyIntegralExpiredList;
	/**
	 * Tab labels map by index to the pages added in loadDate: index 0 is the exchange list
	 * (getUrl(false)) and index 1 is the lottery list (getUrl(true)), so both orders must change
	 * together.
	 */
	private String[] titles = new String[] { "兑换记录", "中奖记录" };
	private ViewPager mViewPager;
	private MarqueeText mScoreExpired;

	private void debug(String msg) {
		LogUtil.d("[---myIntegral---]" + msg);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.layer_my_integral);
		mTitle = (BaseCustomTitleView) this.findViewById(R.id.v_my_integral_title);
		mViewPager = (ViewPager) this.findViewById(R.id.v_my_integral_pager);
		mPageIndicator = (PageIndicatorView) this.findViewById(R.id.page_indicator_view);
		// The indicator is linked to the pager here, before any adapter exists; the adapter and
		// the initial checked tab are set later in loadDate.
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.initData(titles);
		mALL = (LinearLayout) this.findViewById(R.id.ly_my_integral_all);
		// Must be bound before loadDate runs, because loadDate and the network callback both set
		// its status.
		mRefreshDataView = (RefreshDataView) this.findViewById(R.id.v_my_integral_refresh);
		mIntegralNum = (TextView) this.findViewById(R.id.tv_my_integral_num);
		mIntegralLottery = (TextView) this.findViewById(R.id.tv_my_integral_payments);
		mScoreExpired= (MarqueeText) this.findViewById(R.id.tv_my_integral_score);
		setTitle();
		setListener();
		// Runs last, since it touches every view bound above.
		loadDate();
	}

	private void setTitle() {
		mTitle.setTitle("我的积分", false);
		TextView register = mTitle.getNavigation1Object();
		register.setBackgroundResource(R.drawable.app_register_btn);
		register.setText("积分攻略");
		register.setTextSize(14);
		register.setTextColor(this.getResources().getColor(R.color.white));
		register.setPadding(5, 2, 5, 2);
		register.setGravity(Gravity.CENTER);
		// The title button opens the points-guide page in a web view, passing the title and URL as
		// extras.
		mTitle.getNavigation1Object().setVisibility(View.VISIBLE);
		mTitle.getNavigation1Object().setOnClickListener(new View.OnClickListener() {
			// 积分攻略
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyIntegralActivity.this, AdvertisementWebViewActivity.class);
				intent.putExtra("title", "积分攻略");
				intent.putExtra("url", "http://w.deals.example/faq/deals/jfgl/");
				startActivity(intent);
			}
		});
		mTitle.setActionUpListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyIntegralActivity.this.finish();
			}
		});
	}

	private void setListener() {
		mIntegralLottery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyIntegralActivity.this.startActivity(new Intent(MyIntegralActivity.this, IntegralPayoutActivity.class));
			}
		});
	}

	private void loadDate() {
		// The main layout stays hidden until the score callback parses a response; a failed
		// request keeps it hidden behind the refresh view.
		mALL.setVisibility(View.GONE);
		mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		getIntegral();
		// Shows the last cached score right away; the callback overwrites it once the server
		// answers.
		mIntegralNum.setText("我的积分：" + String.valueOf(Settings.userIntegral));
		// A new page list and a new adapter are built on every call, so a reload from
		// onActivityResult replaces both fragment pages.
		mPageList = new ArrayList<Fragment>();
		mPageList.add(IntegralExchangeNoteFragment.getInstance(this.getUrl(false), false));
		mPageList.add(IntegralExchangeNoteFragment.getInstance(this.getUrl(true),true));
		mViewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
		mPageIndicator.initChecked(mPageIndicator.getCurrentPosition());
	}

	// Fetches the current score and the amount about to expire
	private void getIntegral() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The cookie for the deals domain goes on the HttpRequester, which is handed to the
		// network service as the extra argument of get.
		params.put("type", "0");
		String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_URER_PAYOUT, params);
		HttpRequester httpRequest = new HttpRequester();
		httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("deals.example"));
		ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {

					@Override
					public void onResponse(int statusCode, String response) {
							// Any status other than 200 shows the no-network state and leaves the
							// cached score untouched.
							if (statusCode == 200) {
								mRefreshDataView.setVisibility(View.VISIBLE);
								// An empty body is handled the same way as a network failure.
								if (StringUtil.isEmpty(response)) {
									mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
								} else {
									debug(response);
									mMyIntegral = MyIntegralParser.getExchangeData(response);
									if (mMyIntegral != null) {
										// Stores the fresh score in the shared Settings field, so
										// other screens reading it see the updated value.
										Settings.userIntegral = mMyIntegral.getScore();
										mIntegralNum.setText("我的积分：" + mMyIntegral.getScore());
										// A zero expiring amount hides the marquee. Otherwise both
										// values go into the message; for example, 50 points
										// expiring produce "其中50积分将于…过期" with the expiry time
										// filled in.
										if(mMyIntegral.getExpiringScore()==0){
											mScoreExpired.setVisibility(View.GONE);
										}else{
											mScoreExpired.setVisibility(View.VISIBLE);
											mScoreExpired.setText("其中"+mMyIntegral.getExpiringScore()+"积分将于"+mMyIntegral.getExpiringTime()+"过期");
										}
										mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
										mALL.setVisibility(View.VISIBLE);
									} else {
										// If parsing yields null, the shared cached score is reset
										// to 0 as well as showing the no-network state.
										mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
										Settings.userIntegral = 0;
									}
								}
							} else {
								mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
							}
					}
				}, new Object[] { httpRequest });

	}

	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mPageList.get(position);
			return fragment;
		}

		@Override
		public int getCount() {
			// The null check covers the case where getCount is asked for before loadDate has built
			// the list.
			return (mPageList == null) ? 0 : mPageList.size();
		}

	}

	private String getUrl(boolean isLottery) {
		HashMap<String, String> params = new HashMap<String, String>();
		// When no user is logged in, user_id is sent as an empty string rather than left out.
		params.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
		params.put("format", "json");
		// The flag chooses the endpoint: true for lottery records, false for exchange records;
		// both use the same user_id and format parameters.
		String url = isLottery ? NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_LOTTERY,params):NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_EXCHANGE,params);
		return url;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only INTEGRAL_ORDER_SHOP triggers a reload of the score and both record pages; every
		// other request code is ignored.
		switch (requestCode) {
		case AppConfig.INTEGRAL_ORDER_SHOP:
			loadDate();
			break;
		}

	}
}
