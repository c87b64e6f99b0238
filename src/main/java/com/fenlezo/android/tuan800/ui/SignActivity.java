/*
 * Shows a sign-in screen where a logged-in user checks in for points, sees today's and tomorrow's
 * point rewards and their balance, and browses tappable keyword links. Each resume either sends
 * the user to login or fires three independent GET requests: keywords, sign-in status and point
 * balance. Their callbacks fill the shared fields and views in whatever order they arrive. Tapping
 * the sign button posts a check-in only after the status has loaded and the user is not yet
 * checked in. A successful check-in updates the balance text, plays a coin animation and redraws
 * the button.
 */
package com.fenlezo.android.tuan800.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.AlmanacBean;
import com.fenlezo.android.tuan800.beans.MyIntegral;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.AlmanacParser;
import com.fenlezo.android.tuan800.parser.MyIntegralParser;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView.CurStatus;
import com.fenlezo.android.tuan800.ui.model.IntegralOperate;
import com.fenlezo.android.tuan800.ui.model.RemoteOnclick;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseContainerActivity{
	private LinearLayout mAlmanac, mAlmanacText, mBag;
	private RelativeLayout mSignLayout;
	private TextView mSingIntegral, mMyIntegral, mMyIntegralText, mIntegralText, mIntegralShop, mIntegralGain;
	private ImageView mGoldImage, mGoldImage1, mGoldImage2, mSignBtnBg;
	private IntegralOperate mIntegralOperate;
	private RefreshDataView mRefreshBar;
	private ScrollView mScrollView;
	/**
	 * Today's and tomorrow's points come from the sign-in status response, and the balance comes
	 * from the balance response; after a check-in the shown balance is their sum.
	 */
	private int mTodayIntegral, mTomorrowIntegral, mUserIntegral ;
	/**
	 * Read from the launch intent's push_flag; it is forwarded to the login screen and decides
	 * whether back() opens HomeActivity.
	 */
	private boolean isPush;
	private boolean isSign = false;
	/**
	 * Gates the sign button: true once the status response is a 200, cleared when a check-in post
	 * starts, and set again when that post answers.
	 */
	private boolean isSignInfo = false;

	/**
	 * Binds views, reads the push flag and installs listeners; loading is left to onResume so it
	 * runs again whenever the screen returns, for example after login.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_sign);
		mBag = (LinearLayout) findViewById(R.id.img_sign_bag_up);
		mAlmanac = (LinearLayout) findViewById(R.id.ly_sign_almanac);
		mAlmanacText = (LinearLayout) findViewById(R.id.ly_sign_almanac_text);
		mSignLayout = (RelativeLayout) findViewById(R.id.ly_sign_btn);
		mSingIntegral = (TextView) findViewById(R.id.tv_sign_integral);
		mMyIntegral = (TextView) findViewById(R.id.tv_sign_user_integral);
		mMyIntegralText = (TextView) findViewById(R.id.tv_sign_my_integral);
		mIntegralText = (TextView) findViewById(R.id.tv_sign_integral_text);
		mGoldImage = (ImageView) findViewById(R.id.img_sign_gold);
		mGoldImage1 = (ImageView) findViewById(R.id.img_sign_gold1);
		mGoldImage2 = (ImageView) findViewById(R.id.img_sign_gold2);
		mSignBtnBg = (ImageView) findViewById(R.id.img_sign_btn_bg);
		mIntegralShop = (TextView) findViewById(R.id.tv_sign_integral_shop);
		mIntegralGain = (TextView) findViewById(R.id.tv_sign_integral_gain);
		mScrollView = (ScrollView) findViewById(R.id.scroll_sign);
		mRefreshBar = (RefreshDataView) findViewById(R.id.v_sign_refresh_data);

		loadValue();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Without a session, login is started for result with SIGN_TO_LOGIN, and onActivityResult
	 * handles its failure; with a session the requests are sent.
	 */
	private void loadData() {
		if(!Session2.isLogin()){
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("push_flag", isPush);
			startActivityForResult(intent, AppConfig.SIGN_TO_LOGIN);
		} else {
			initView();
		}
	}

	public void setListener() {
		mRefreshBar.setPicClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reloads only when the refresh bar's getCurrentStatus returns true.
				if (mRefreshBar.getCurrentStatus()) {
					loadData();
				}
			}
		});

		mIntegralShop.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				IntegralShopActivity.invoke(SignActivity.this);
			}
		});
		
		mIntegralGain.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				IntegralGainActivity.invoke(SignActivity.this);
			}
		});

		mSignLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no network a toast is shown; before the status has loaded, a tap does
				// nothing at all.
				if(!NetStatusUtils.checkNetStatus(SignActivity.this)){
					CommonUtils.showToastMessage(SignActivity.this, "签到失败，无网络");
				} else if(isSignInfo){
					if(!isSign){
						// Cleared before posting so further taps are ignored until the post's
						// response sets it back, which prevents duplicate check-ins.
						isSignInfo = false;
						addIntegral();
					}else {
						CommonUtils.showToastMessage(SignActivity.this, "今日已签到，明天连续签到赚取更多积分");
					}
				}
			}

		});
	}
	private void loadValue() {
		if (getIntent() != null) {
			isPush = getIntent().getBooleanExtra("push_flag", false);
		}
	}
	/**
	 * Hides the balance views until getMyIntegral succeeds and shows the loading state; with no
	 * network it shows the error state and sends no requests.
	 */
	private void initView() {
		mIntegralOperate = IntegralOperate.getInstance();
		mMyIntegral.setVisibility(View.GONE);
		mMyIntegralText.setVisibility(View.GONE);
		mRefreshBar.setStatus(CurStatus.LOAD_DATA_STATUS);
		if (!NetStatusUtils.isNetAvailable()) {
			mRefreshBar.setStatus(CurStatus.NO_NET_STATUS);
			mRefreshBar.setTipContent(getString(R.string.app_net_error_msg));
		} else {
			getAlmanac();
			getSignInfo();
			getMyIntegral();
		}
	}

	private void getSignInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty user_id is sent when there is no logged-in user.
		params.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
		params.put("from", "tuan_app");
		String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_SIGN_INTEGRAL, params);

		ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String data) {
				if(status == 200){
					try {
						mRefreshBar.setStatus(CurStatus.HIDE_ALL_STATUS);
						isSignInfo = true;
						JSONObject json = new JSONObject(data);
						// optBoolean and optInt return false and 0 for missing keys, so a bare
						// object reads as not checked in with zero points.
						isSign = json.optBoolean("checked_in");
						mTodayIntegral = json.optInt("today_score");
						mTomorrowIntegral = json.optInt("tomorrow_score");
						setValue();
					} catch (JSONException e) {
						LogUtil.e(e);
						// A body that is not valid JSON brings the error state back even though
						// the HTTP status was 200.
						mRefreshBar.setStatus(CurStatus.NO_NET_STATUS);
						mRefreshBar.setTipContent(getString(R.string.app_net_error));
					}
				}else {
					mRefreshBar.setStatus(CurStatus.NO_NET_STATUS);
					mRefreshBar.setTipContent(getString(R.string.app_net_error));
				}
			}
		});
	}

	/**
	 * Redraws the button for isSign: a checked-in user sees tomorrow's points with the loading
	 * image and button background hidden, and other users see today's points.
	 */
	public void setValue(){
		mSingIntegral.setVisibility(View.VISIBLE);
		mIntegralText.setVisibility(View.VISIBLE);
		// The balance number copies its label's visibility, so it appears only once getMyIntegral
		// has made the label visible.
		mMyIntegral.setVisibility(mMyIntegralText.getVisibility());
		if(isSign){
			mIntegralText.setText("明天可");
			mSingIntegral.setText("积分 +" +mTomorrowIntegral);
			findViewById(R.id.img_sign_loading).setVisibility(View.GONE);
			mSignLayout.setBackgroundResource(R.drawable.app_sign_btn_c);
			mSignBtnBg.setVisibility(View.GONE);
		} else {
			mIntegralText.setText("签到");
			mSingIntegral.setText("积分 +" +mTodayIntegral);
			findViewById(R.id.img_sign_loading).setVisibility(View.VISIBLE);
			mSignLayout.setBackgroundResource(R.drawable.app_sign_btn_bg);
			mSignBtnBg.setVisibility(View.VISIBLE);
		}
	}

	private void getMyIntegral() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		String url = NetworkConfig
		.getUrl(NetworkConfig.getNetConfig().GET_INTEGRAL_URER_PAYOUT,
				params);
		HttpRequester httpRequest = new HttpRequester();
		// The cookie stored for this domain rides on the requester passed to get below.
		httpRequest.setCookie(CookieTable.getInstance().getCookieByDomain("fenlezo.com"));
		ServiceManager.getNetworkService().get(url, new NetworkService.ICallback(){
			public void onResponse(int status, String data) {
				// A non-200 status or an unparsable body leaves the balance hidden without any
				// error message.
				MyIntegral myIntegral = MyIntegralParser.getExchangeData(data);
				if(status == 200 && myIntegral != null){
					mUserIntegral = myIntegral.getScore();
					mMyIntegral.setVisibility(View.VISIBLE);
					mMyIntegralText.setVisibility(View.VISIBLE);
					mMyIntegral.setText(mUserIntegral + "");
				}
			}

		}, httpRequest);

	}

	private void getAlmanac() {
		String url = NetworkConfig.getNetConfig().GET_SIGN_ALMANAC;
		ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String data) {
					final List<AlmanacBean> mList = AlmanacParser.parseData(data);
					// A non-200 status or an empty list hides the whole keyword section.
					if (status == 200 && !CommonUtils.isEmpty(mList)) {
						mAlmanac.setVisibility(View.VISIBLE);
						// Cleared first so that reloading on each resume does not add duplicate
						// keywords.
						mAlmanacText.removeAllViews();
						int i = 0;
						for (final AlmanacBean almanacBean : mList) {
							i++;
							TextView myTextView = new TextView(SignActivity.this);
							myTextView.setTextSize(16);
							// A separator follows every keyword but the last, e.g. for three
							// items: "a、", "b、", "c".
							myTextView.setText(almanacBean.getKeywords() + (i == mList.size() ? "" : "、"));
							// Keywords whose advertisement type is nonzero are orange and the rest
							// are gray; a tap on any keyword follows its advertisement.
							if(almanacBean.getAdvertisement().getType() != 0){
								myTextView.setTextColor(getResources().getColor(R.color.search_orange));
							} else {
								myTextView.setTextColor(getResources().getColor(R.color.light_gray));
							}
							myTextView.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									RemoteOnclick.advertisementJump(SignActivity.this, almanacBean.getAdvertisement());
								}
							});
							myTextView.setSingleLine(true);
							mAlmanacText.addView(myTextView);
						}
					}else {
						mAlmanac.setVisibility(View.GONE);
					}
			}
		});
	}

	private void addIntegral() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", Session2.getLoginUser().getId());
		params.put("from", "tuan_app");

		String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_SIGN_ADD_INTEGRAL, params);
		ServiceManager.getNetworkService().post(url , new NetworkService.ICallback() {
			@Override
			public void onResponse(int status, String data) {
				// Set on every response, including failures, so the button can be tapped again.
				isSignInfo = true;
				if(status == 200){
					try {
						// isSign becomes true only when the body's own status is 201.
						JSONObject json = new JSONObject(data);
						int result = json.optInt("status", 0);
						if(result == 201){
							isSign = true;
							CommonUtils.showToastMessage(SignActivity.this, "签到成功");
							// Displays the old balance plus today's points, e.g. 120 + 5 shows
							// 125; mUserIntegral itself is unchanged and is refetched on the next
							// resume.
							mMyIntegral.setText((mUserIntegral + mTodayIntegral) + "");
							animation();
							setValue();
						}else {
							CommonUtils.showToastMessage(SignActivity.this, "签到失败，服务器出错，请稍后重试");
						}
					} catch (JSONException e) {
						LogUtil.e(e);
					}
				}else {
					CommonUtils.showToastMessage(SignActivity.this, "签到失败，网络不稳定");
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animation(){
		float imgY = mGoldImage.getTop();
		float imgY1 = mGoldImage1.getTop();
		float imgY2 = mGoldImage2.getTop();
		float bagY = mBag.getTop();
		int repeat = mTodayIntegral > 3 ? 2 : 1;
		int todayIntegral = mTodayIntegral > 3 ? mTodayIntegral / 2 : mTodayIntegral;
		if(todayIntegral > 0) {
			Animation mAnimation_Translate = new TranslateAnimation(0, 0, 0, bagY - imgY);
			mAnimation_Translate.setDuration(1000);
			// setRepeatCount counts extra plays, hence repeat - 1.
			mAnimation_Translate.setRepeatCount(repeat - 1);
			mAnimation_Translate.setRepeatMode(Animation.RESTART);
            mGoldImage.startAnimation(mAnimation_Translate);
		}
		if(todayIntegral > 1) {
			Animation mAnimation_Translate1 = new TranslateAnimation(0, 0, 0, bagY - imgY1);
			mAnimation_Translate1.setDuration(1200);
			mAnimation_Translate1.setRepeatCount(repeat - 1);
			mAnimation_Translate1.setRepeatMode(Animation.RESTART);
            mGoldImage1.startAnimation(mAnimation_Translate1);
		}
		if(todayIntegral > 2) {
			Animation mAnimation_Translate2 = new TranslateAnimation(0, 0, 0, bagY - imgY2);
			mAnimation_Translate2.setDuration(1400);
			mAnimation_Translate2.setRepeatCount(repeat - 1);
			mAnimation_Translate2.setRepeatMode(Animation.RESTART);
            mGoldImage2.startAnimation(mAnimation_Translate2);
		}

		// Scrolls the page as the coins fall.
		scrollToBottom(mScrollView, mBag);
	}

	/**
	 * Posted through a Handler so the scroll runs later on the caller's looper. The target is the
	 * scroll view's height minus the inner view's measured height, clamped at zero: 800 and 300
	 * give 500, while 800 and 900 give 0.
	 */
	public static void scrollToBottom(final ScrollView scroll, final View inner) {
		Handler mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				int offset = scroll.getHeight() - inner.getMeasuredHeight();

				if (offset < 0) {
					offset = 0;
				}

				scroll.smoothScrollTo(0, offset);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so only back() decides what closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		// Keys other than back are passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When opened from a push, HomeActivity is started before this screen finishes.
	 */
	private void back(){
		if(isPush){
			startActivity(new Intent(this, HomeActivity.class));
		}
		finish();
	}

	/**
	 * Starts the screen without push_flag, so isPush stays false.
	 */
	public static void invoke(Context mContext) {
		mContext.startActivity(new Intent(mContext, SignActivity.class));
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed login closes this screen through back(); other results leave it open, and
        // onResume then loads the data.
        if (requestCode == AppConfig.SIGN_TO_LOGIN
                && resultCode == AppConfig.LOGIN_ERROR) {
        	back();
        }
    }
}
