/*
 * Shows one points-exchange item from the launching intent, then fetches its full detail from the
 * network and redraws the page with it. onCreate reads the intent item into the shared field ie,
 * binds views, wires listeners, draws ie, then starts LoadDataTask; a parsed result replaces ie,
 * is redrawn, and sets isLoadFinished, which gates the exchange button. A background thread wakes
 * each second to refresh the expiry countdown on the UI thread; it is stopped when a new one
 * starts, when time runs out, and in onDestroy. Exchanging needs a login: a dialog opens login for
 * a result, and onActivityResult retries the exchange.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.IntegralExchange;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.IntegralParser;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.ui.extendsview.ExtendsScrollView;
import com.fenlezo.android.tuan800.ui.extendsview.IntegralExchangePriceView;
import com.fenlezo.android.tuan800.ui.extendsview.LightTextView;
import com.fenlezo.android.tuan800.ui.model.ShareDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.HashMap;

public class IntegralExchangeDetailActivity extends BaseContainerActivity implements View.OnClickListener {

	/**
	 * The item travels as a Serializable extra under "integral", the same key getFromData reads
	 * back.
	 */
	public static void invoke(Activity activity, IntegralExchange ie) {

		Intent intent = new Intent(activity, IntegralExchangeDetailActivity.class);
		intent.putExtra("integral", ie);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_integral_exchange_detail);

		// initValue must run before setListener and updateValue, because both use the view fields
		// it assigns.
		getFromData();
		initValue();
		setListener();
		updateValue();
		//加载数据
		new LoadDataTask().execute();
	}

	private void getFromData() {

		if (getIntent() != null) {

			ie = (IntegralExchange) getIntent().getSerializableExtra("integral");
		}
	}

	private void initValue() {

		mPBar = (ProgressBar) findViewById(R.id.click_progressBar);
		mLoadingMsg = (TextView) findViewById(R.id.tv_empty_tip);
		mScrollView = (ExtendsScrollView) findViewById(R.id.sv_extend_scroll_view);
		mTopPriceView = (IntegralExchangePriceView) findViewById(R.id.v_top_price_info);
		mPriceView = (IntegralExchangePriceView) findViewById(R.id.v_price_info);
		mCountDownTime = (TextView) findViewById(R.id.tv_count_down_time);
		//半透明
		mCountDownTime.getBackground().setAlpha(180);
		mBottomView = (BaseBottomView) findViewById(R.id.base_bottom_view);
		mRayGoTaoBao = (RelativeLayout) findViewById(R.id.ray_go_taobao);
		mPicView = (ImageView) findViewById(R.id.v_detail_pic);
		mDescribe = (TextView) findViewById(R.id.tv_describe);
		mTip = (LightTextView) findViewById(R.id.tv_tip);
		mRule = (LightTextView) findViewById(R.id.tv_rule);
		mBottomView.getRightBtn().setText("我要兑换");
		mBottomView.getRightBtn().setVisibility(View.VISIBLE);
		//显示底部中间布局
		mBottomView.setSimpleLayoutVisible(View.VISIBLE);
	}

	private void setListener() {

		mLoadingMsg.setOnClickListener(this);
		//去淘宝
		mRayGoTaoBao.setOnClickListener(this);
		//分享
		findViewById(R.id.tv_deal_share).setOnClickListener(this);
		//去兑换
		mBottomView.setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps before a successful fetch are ignored, so the commit page always gets the
				// refreshed detail rather than only the intent's copy.
				if (isLoadFinished) {
					goToExchange();
				}
			}
		});
		//滑动事件
		mScrollView.setOnScrollListener(new ExtendsScrollView.ScrollListener() {

			@Override
			public void onScroll(View scrollView, int y) {

				// The sticky top price bar appears once the scroll offset reaches the picture's
				// height; with a 400px picture, y=399 hides it and y=400 shows it.
				if (y >= mPicView.getHeight()) {

					mTopPriceView.setVisibility(View.VISIBLE);
				} else {

					mTopPriceView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void updateValue() {

		if (ie != null) {

			mTopPriceView.setValue(ie);
			mPriceView.setValue(ie);

			mDescribe.setText(ie.getDescription());

			ImageUtils.loadImage(ie.getListBigImg(), mPicView, R.drawable.app_deal_img_default);

			String time = ie.getExpirationTime();
			if (!StringUtils.isEmpty(time)) {
				// A value shorter than 11 characters, such as a 10-character date, gets "
				// 00:00:00" appended so a full timestamp goes to DateUtils.
				if (time.length() < 11) {
					time += " 00:00:00";
				}
				LogUtil.d("-------time-----" + time);
				// A countdown starts only for a future time; for a past time the view keeps its
				// layout visibility.
				if (DateUtils.afterNow(time))
					setCountDownTime(time);
			} else {
				mCountDownTime.setVisibility(View.GONE);
			}

			mTip.setText(ie.getInstruction());
			mRule.setText(ie.getRule());

			mBottomView.getLeftView().setVisibility(View.VISIBLE);
			mBottomView.getLeftView().setTextColor(android.graphics.Color.parseColor("#E51638"));
			// Remaining slots are total minus exchanged: 100 total and 97 exchanged shows 3, while
			// 0 or less hides the left view.
			int lessCounts = ie.getTotalCount() - ie.getExchangedCount();
			if (lessCounts > 0) {

				mBottomView.getLeftView().setText("剩余兑换名额:" + lessCounts);
				mBottomView.getLeftView().setVisibility(View.VISIBLE);
			} else {
				mBottomView.getLeftView().setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Each tick recomputes the remaining time from the fixed target string, so a late or skipped
	 * tick does not add up to drift.
	 */
	private void setCountDownTime(final String time) {

		// 停止已有的倒计时线程，避免重复启动
		clearDeadLineThread();
		// mCountDownThread holds the only handle to the ticking thread, which is how
		// clearDeadLineThread can stop it later.
		mCountDownThread = new Thread() {

			public void run() {

				// The field is set before the thread starts. Interrupting it makes sleep throw,
				// which ends the loop.
				try {

					while (true) {
						// The first update comes after one second, so the view shows its layout
						// text until then.
						sleep(1000);

						runOnUiThread(new Runnable() {

							public void run() {

								// The week threshold is 7×24×60×60 = 604800, so the difference is
								// treated as seconds; anything above it shows "7 days or more" in
								// place of a breakdown.
								long countDownTime = DateUtils.getDValueTime(time);
								if (countDownTime > 0) {

									if (countDownTime > 7 * 24 * 60 * 60) {

										mCountDownTime.setText("剩余时间:7天以上");
									} else {
										mCountDownTime.setText("剩余时间:" + DateUtils.getDayRestTime(IntegralExchangeDetailActivity.this, countDownTime));
									}
									mCountDownTime.setVisibility(View.VISIBLE);
								} else {

									mCountDownTime.setVisibility(View.GONE);
									// Runs on the UI thread and interrupts the ticking thread; its
									// next sleep throws and the loop ends.
									clearDeadLineThread();
								}
							}
						});
					}
				} catch (InterruptedException e) {

					// Interruption is the normal way this thread stops, so reaching here is
					// expected.
					LogUtil.e(e);
				}
			}
		};
		mCountDownThread.start();
	}

	private void clearDeadLineThread() {

		if (mCountDownThread != null) {

			mCountDownThread.interrupt();
			mCountDownThread = null;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stopping the thread here keeps it from posting view updates after the activity is
		// destroyed.
		clearDeadLineThread();
	}

	// ////////////////////////////事件触发////////////////////////////////////////////
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_empty_tip:
			// Tapping the failure tip simply reruns the fetch.
			new LoadDataTask().execute();
			break;
		case R.id.tv_deal_share:
			// Shares the current item's name, description and large detail image, together with
			// the share link and image URL from the network config.
			ShareDialog.Builder sb = ShareDialog.Builder.invoteBuilder(this, ie.getName(), ie.getDescription(), ie.getDetailBigImg(), NetworkConfig.getNetConfig().SHARE_URL, NetworkConfig.getNetConfig().SHARE_IMG_URL);
			sb.show();
			break;
		}
	}

	private void goToExchange() {

		if (ie == null) {

			CommonUtils.showToastMessage(IntegralExchangeDetailActivity.this, "获取积分数据异常");
		} else {

			// When logged in, the current ie goes straight to the commit page.
			if (Session2.isLogin()) {
				// 如果已经登录
				IntegralExchangeCommitActivity.invoke(this, ie);
			} else {
				// 没有登录，提示登录
				showDialog();
			}
		}
	}

	private void showDialog() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("请先登录哦~");
		builder.setPositiveButton("登录", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(IntegralExchangeDetailActivity.this, UserLoginActivity.class);
				// The request code lets onActivityResult tell this login apart from other results.
				startActivityForResult(intent, AppConfig.EXCHANGE_TO_LOGIN);
			}
		});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both the login-success result and this request code must match; goToExchange then checks
		// the session again before opening the commit page.
		if (resultCode == AppConfig.LOGIN_SUCCESS && requestCode == AppConfig.EXCHANGE_TO_LOGIN) {
			//登录成功后，再兑换
			goToExchange();
		}
	}

	// ////////////////////////////加载详情数据///////////////////////////////////////////
	class LoadDataTask extends AsyncTask<Void, Void, IntegralExchange> {

		@Override
		protected void onPreExecute() {

			// While loading, the retry tip and the exchange bottom bar are hidden so neither can
			// be used mid-request.
			mPBar.setVisibility(View.VISIBLE);
			mLoadingMsg.setVisibility(View.GONE);
			findViewById(R.id.llayout_exchange_bottom).setVisibility(View.GONE);
		}

		@Override
		protected IntegralExchange doInBackground(Void... params) {

			// Query parameters for the detail request; the city id is turned into a string by
			// concatenation.
			HashMap<String, String> getParams = new HashMap<String, String>();
			getParams.put("format", "json");
			getParams.put("product", Config.CLIENT_TAG);
			getParams.put("platform", "android");
			getParams.put("cityid", Settings.getCityId() + "");
			getParams.put("trackid", Config.PARTNER_ID);
			getParams.put("imgModel", "webp");

			// The URL is the detail base plus the item id and "/?", with getParams appended by
			// NetworkConfig.getUrl.
			String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().INTEGRAL_DETAIL_URL + ie.getId() + "/?", getParams);
			try {

				String result = ServiceManager.getNetworkService().getSync(url);
				// A blank response or any thrown exception ends in null, which onPostExecute
				// treats as a failed load.
				if (!(StringUtil.isEmpty(result))) {
					return IntegralParser.getIntegralDetail(result);
				}
			} catch (Exception e) {

				LogUtil.e(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(IntegralExchange ie) {

			if (ie != null) {
				// The fetched detail replaces the intent copy, so later exchange and share actions
				// use it.
				IntegralExchangeDetailActivity.this.ie = ie;
				updateValue();
				mPBar.setVisibility(View.GONE);
				mLoadingMsg.setVisibility(View.GONE);
				findViewById(R.id.llayout_exchange_bottom).setVisibility(View.VISIBLE);
				isLoadFinished = true;
			} else {
				// On failure the exchange button stays gated and the tip shows the tap-to-retry
				// text.
				isLoadFinished = false;
				mPBar.setVisibility(View.GONE);
				mLoadingMsg.setVisibility(View.VISIBLE);
				mLoadingMsg.setText(R.string.load_click_again_label);
			}
		}
	}

	// //////////////////////////////数据保存与显示////////////////////////////////////////
	private IntegralExchange ie;
	// 是否加载成功
	private boolean isLoadFinished;
	// 进度
	private ProgressBar mPBar;
	// 提示信息
	private TextView mLoadingMsg;
	// scrollView
	private ExtendsScrollView mScrollView;
	// 价格信息
	private IntegralExchangePriceView mPriceView;
	// 顶部价格信息
	private IntegralExchangePriceView mTopPriceView;
	// 倒计时
	private TextView mCountDownTime;
	// 底部布局
	private BaseBottomView mBottomView;
	// 去购买
	private RelativeLayout mRayGoTaoBao;
	// 展示图片 ///////////
	private ImageView mPicView;
	// 描述
	private TextView mDescribe;
	// 温馨提示
	private LightTextView mTip;
	// 兑换规则
	private LightTextView mRule;
	// 设置倒计时线程
	private Thread mCountDownThread;

}
