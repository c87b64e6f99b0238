/*
 * Shows the signed-in user's point balance and a paged, pull-to-refresh list of point payouts.
 * onCreate connects an IntegralPayoutAdapter to the ScrollOverListView and pairs a PayoutRequest
 * with a PayoutResponse. loadData then starts two loads: a one-off score fetch, whose callback
 * fills the header texts and the static Settings.userIntegral, and a paged list load, whose pages
 * arrive in PayoutResponse. The activity itself is the pull listener, so onRefresh reloads the
 * list and onMore asks for the next page. showLoading and finishLoading switch between the
 * RefreshDataView placeholder, used while the adapter is empty, and the list's own refresh
 * indicators.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService.ICallback;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.IntegralPayout;
import com.fenlezo.android.tuan800.beans.MyIntegral;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.components.PageListRequest;
import com.fenlezo.android.tuan800.components.PageListResponse;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.IntegralPayoutParser;
import com.fenlezo.android.tuan800.parser.MyIntegralParser;
import com.fenlezo.android.tuan800.ui.adapters.IntegralPayoutAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView.CurStatus;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.widget.ScrollOverListView;
import com.fenlezo.android.tuan800.widget.ScrollOverListView.OnPullDownListener;

import java.util.HashMap;

public class IntegralActivity extends BaseContainerActivity implements
		OnPullDownListener {
	private TextView mIntegralNum;//可用积分
	private TextView mIntegralPastDue;
	private TextView mIntegralStrategy;
	private TextView mIntegralShop;
	private RelativeLayout mFragmentLayout;
	// 对应积分
	private ScrollOverListView mPayoutList;
	private IntegralPayoutAdapter mAdapter;
	private RefreshDataView mRefreshBar;

	/**
	 * Created once in onCreate and reused for every reload and next-page call, so its isLoading
	 * state is shared by all of them.
	 */
	private PayoutRequest mRequest;
	private PayoutResponse mResponse;
	 
	/**
	 * Replaced by each successful score response; it becomes null when the last parse failed.
	 */
	private  MyIntegral mMyIntegral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_integral);
		mIntegralNum = (TextView) findViewById(R.id.tv_integral_num);
		mIntegralPastDue = (TextView) findViewById(R.id.tv_integral_past_due);
		mIntegralStrategy = (TextView) findViewById(R.id.tv_integral_strategy);
		mIntegralShop = (TextView) findViewById(R.id.tv_integral_shop);

		mFragmentLayout = (RelativeLayout) findViewById(R.id.ly_integral_payout);

		mPayoutList = (ScrollOverListView) findViewById(R.id.lv_my_order);
		mRefreshBar = (RefreshDataView) findViewById(R.id.v_refresh_data);

		mAdapter = new IntegralPayoutAdapter(this);
		mAdapter.setListView(mPayoutList);
		mPayoutList.setAdapter(mAdapter);

		mRequest = new PayoutRequest();
		mResponse = new PayoutResponse();
		mRequest.setPageResponseListener(mResponse);
		// The request reports pages to mResponse and sends cookies with each call.
		mRequest.setCookieEnable(true);

		loadData();

		setListener();
	}

	@Override
	public void onRefresh() {
		// Ignores a pull while a page is still loading, so two loads never run at once on the same
		// request.
		if (!mRequest.isLoading()) {
			loadData();
		}
	}

	private void setListener() {
		mPayoutList.setOnPullDownListener(this);
		mIntegralStrategy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralActivity.this,
						AdvertisementWebViewActivity.class);
				intent.putExtra("title", "积分攻略");
				intent.putExtra("url",
						"http://w.deals.example//faq/app/jfgl/iphone.html");
				startActivity(intent);

			}
		});
		mRefreshBar.setPicClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the placeholder picture retries only when getCurrentStatus returns true.
				if (mRefreshBar.getCurrentStatus())
					loadData();
			}
		});
		mIntegralShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntegralShopActivity.invoke(IntegralActivity.this);

			}
		});
	}

	private void loadData() {
		showLoading();
		// The score fetch is sent before the network check, so it goes out even when offline; only
		// the list load is skipped.
		getIntegral();
		if (!NetStatusUtils.isNetAvailable()) {// 没有网络
			finishLoading();
			mRefreshBar.setStatus(CurStatus.NO_NET_STATUS);
			mRefreshBar.setTipContent(getString(R.string.app_net_error_msg));
		} else {
			// Each reload sets the base URL again, along with the names of the page and page-size
			// query parameters, before reloading.
			mRequest.setImmediateLoad(true);
			mRequest.setBaseUrl(getUrl());
			mRequest.setPageResponseListener(mResponse);
			mRequest.setPageAttr("page");
			mRequest.setPageSizeAttr("per_page");
			mRequest.reload();
		}

	}

	/**
	 * 获取积分，并在此页面显示出来
	 */
	private void getIntegral() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		// The score URL gets type=0 appended through NetworkConfig.getUrl.
		String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_URER_PAYOUT, params);
		HttpRequester httpRequest = new HttpRequester();
		// Attaches the stored cookie for the service domain to this single GET.
		httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("deals.example"));
		ServiceManager.getNetworkService().get(url, new ICallback() {
			@Override
			public void onResponse(int statusCode, String response) {
				// Any non-200 status only shows a failure toast and leaves the old texts and
				// Settings.userIntegral unchanged.
				if (statusCode == 200) {
					if (StringUtil.isEmpty(response)) {
						CommonUtils.showToastMessage(IntegralActivity.this, "获取我的积分失败");
					} else {
						mMyIntegral = MyIntegralParser.getExchangeData(response);
						if(mMyIntegral != null){
							//可用积分判断
							Settings.userIntegral = mMyIntegral.getScore();
							SpannableString integral = new SpannableString("可用积分：" + mMyIntegral.getScore());
							// Offset 5 is the length of the fixed label before the score, so only
							// the number is colored; a score of 120 gives a text length of 8 and a
							// span from 5 to 8.
							integral.setSpan(new ForegroundColorSpan(Color.parseColor("#FD6000")), 5,
									integral.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							mIntegralNum.setText(integral);
							//过期积分判断
							if(mMyIntegral.getExpiringScore() == 0){
								// With no expiring points, the expiry line is hidden entirely.
								mIntegralPastDue.setVisibility(View.GONE);
							}else{
								mIntegralPastDue.setVisibility(View.VISIBLE);
								SpannableString integralTime = new SpannableString("（其中" + mMyIntegral.getExpiringScore() + "积分将于" + mMyIntegral.getExpiringTime() + "过期）");
								// The span starts after the 3-character opening prefix and covers
								// just the digits of the expiring amount; 45 points gives a span
								// from 3 to 5.
								integralTime.setSpan(new ForegroundColorSpan(Color.parseColor("#FD6000")),3,(""+ mMyIntegral.getExpiringScore()).length() + 3,SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE); 
								mIntegralPastDue.setText(integralTime);
							}
						}else{
							CommonUtils.showToastMessage(IntegralActivity.this, "获取我的积分失败");
							//若果失败，将可用积分全局变量置为0
							Settings.userIntegral = 0;
						}
					}
				} else {
					CommonUtils.showToastMessage(IntegralActivity.this, "获取我的积分失败");
				}
			}
		}, httpRequest);

	}

	private String getUrl() {
		HashMap<String, String> pamas = new HashMap<String, String>();
		// Uses the same type=0 parameter as the score request, but on the payout list endpoint;
		// the page and per_page names are set separately in loadData.
		String url = NetworkConfig.getNetConfig().GET_INTEGRAL_PAYOUT;
		pamas.put("type", "0");
		String url_payout = NetworkConfig.getUrl(url, pamas);
		return url_payout;
	}

	@Override
	public void onMore() {
		// Asks for the following page; onStartRequest below can refuse it once the last page
		// reported no more data.
		mRequest.nextPage();
	}

	private class PayoutRequest extends PageListRequest<IntegralPayout>{

		@Override
		protected BeanWraper<IntegralPayout> parseData(String json) {
			// Turns each page's JSON into a BeanWraper, whose allBeans and hasNext drive
			// PayoutResponse.
			BeanWraper<IntegralPayout> wraper = IntegralPayoutParser.getPayoutData(json);
			return wraper;
		}
		
	}
	
	private class PayoutResponse extends PageListResponse<IntegralPayout>{

		/**
		 * Holds the latest page wrapper; its hasNext decides whether a further page may be
		 * requested.
		 */
		private BeanWraper<IntegralPayout> mWraper;
		
		@Override
		public boolean onStartRequest(int page) {
			boolean result = true;
			if (page > 1) {
				if(!mWraper.hasNext){
					mPayoutList.loadDataFinish(getString(R.string.pull_data_finish));
					result = false;
				}
			}
			return result;
		}

		@Override
		public void onPageResponse(BeanWraper<IntegralPayout> wraper, int currentPage) {
			mWraper = wraper;
			finishLoading();
			mRefreshBar.setStatus(CurStatus.HIDE_ALL_STATUS);
			// An empty result hides the list header and shows the empty-data placeholder instead
			// of rows.
			if (CommonUtils.isEmpty(mWraper.allBeans)) {
				mPayoutList.setHideHeader();
				mRefreshBar.setStatus(CurStatus.LIST_DATA_NULL);
				mRefreshBar.setTipContent(getString(R.string.integral_payout_data_null_big));
			} else {
				mPayoutList.setShowHeader();
				// The footer stays only while more pages exist; otherwise the list shows the
				// end-of-data text.
				if (wraper.hasNext) {
					mPayoutList.setShowFooter();
				}else{
					mPayoutList.loadDataFinish(getString(R.string.pull_data_finish));
				}
			}
			mPayoutList.setVisibility(View.VISIBLE);
			// The adapter's whole list is replaced by allBeans on every page response.
			mAdapter.setList(mWraper.allBeans);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String errorMsg, Throwable o, int requestPage) {
			finishLoading();
			// With no rows yet, the full-screen placeholder shows the error; once rows exist they
			// stay visible, and only the list's footer and header messages report the failure.
			if (mAdapter.getCount() == 0) {// 占位图设置
				mRefreshBar.setStatus(CurStatus.NO_NET_STATUS);
				mRefreshBar.setTipContent(getString(R.string.app_net_error));
			} else {// 列表
				mPayoutList.loadCompleteMsg(getString(R.string.pull_click_again_label));
				mPayoutList.onRefreshMsg("刷新失败");
			}		
		}
	
	}
	
	private void finishLoading() {
		// Ends both the load-more and the pull-refresh indicators, whichever one was active.
		mPayoutList.loadMoreComplete();
		mPayoutList.refreshComplete();
	}

	private void showLoading() {
		// An empty adapter means nothing is shown yet, so the placeholder shows a loading state;
		// otherwise the list enters its own refresh state above the existing rows.
		if (mAdapter.getCount() == 0) {
			mRefreshBar.setStatus(CurStatus.LOAD_DATA_STATUS);
		} else {
			mPayoutList.update2RefreshStatus();
		}
	}

}
