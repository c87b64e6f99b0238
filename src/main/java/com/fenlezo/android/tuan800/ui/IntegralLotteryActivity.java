/*
 * Runs a points-funded lottery screen around a GuaGuaView. invoke passes an IntegralLottery
 * holding the point cost and activity id, and onCreate binds the views, refreshes the user's
 * points through UpdateUserIntegralTask and hides the action buttons. The start button runs
 * loadData, which checks network, login and points before LoadDataTask fetches the draw, builds
 * mLottery, deducts points locally and hands the result to the view. When the view reports it was
 * opened, the award, again and share buttons appear. The screen shares mLottery across these steps
 * and keeps the point balance in the static Settings.userIntegral.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.IntegralLottery;
import com.fenlezo.android.tuan800.beans.Lottery;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.GuaGuaView;
import com.fenlezo.android.tuan800.ui.model.IntegralOperate;
import com.fenlezo.android.tuan800.ui.model.Share;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralLotteryActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Picks which button group setBtnVisibility changes; ALL_TYPE covers the left, middle and
	 * right layouts together.
	 */
	private enum BtnType {
		AWARD_TYPE, AGAIN_TYPE, SHARE_TYPE, ALL_TYPE
	}

	/**
	 * Left false, so debug() prints nothing.
	 */
	private boolean debug = false;

	public void debug(String msg) {
		if (debug)
			System.out.println("{积分抽奖} ---> " + msg);
	}

	/**
	 * The extra key "integral_lottery" must match the one onCreate reads back.
	 */
	public static void invoke(Activity context, IntegralLottery il) {
		Intent in = new Intent(context, IntegralLotteryActivity.class);
		in.putExtra("integral_lottery", il);
		context.startActivity(in);
	}

	/**
	 * Start this screen through invoke so this is set; initValue reads mIl.getPoints() right away.
	 */
	private IntegralLottery mIl;
	private BaseCustomTitleView mTitleView;
	private GuaGuaView mGuaView;
	/**
	 * Null until LoadDataTask parses a non-empty reply, and cleared again by reStartLottery;
	 * onOpen, awardLottery, goShare and decreasePoints all read it.
	 */
	private Lottery mLottery;
	private LinearLayout mTopOverlay;
	private TextView mAwardBtn, mAgainBtn, mShareBtn;
	private RelativeLayout mBottomOverlay;

	private Context mContext;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layer_integral_lottery);
		this.mContext = this;

		if (getIntent() != null)
			mIl = (IntegralLottery) getIntent().getSerializableExtra(
					"integral_lottery");

		// initValue must come before setListener, since the listeners attach to the fields it
		// fills.
		initValue();

		setListener();

		updateUserIntegral();

		// All buttons stay hidden until the GuaGuaView open callback shows them.
		setBtnVisibility(BtnType.ALL_TYPE, false);
	}

	private void initValue() {
		mTitleView = (BaseCustomTitleView) findViewById(R.id.v_integral_lottery_title);
		mGuaView = (GuaGuaView) findViewById(R.id.v_gua_gua_view);
		mTopOverlay = (LinearLayout) findViewById(R.id.llayout_top);
		mBottomOverlay = (RelativeLayout) findViewById(R.id.rlayout_bottom);

		mAwardBtn = (TextView) findViewById(R.id.tv_award_btn);
		mAgainBtn = (TextView) findViewById(R.id.tv_again_btn);
		mShareBtn = (TextView) findViewById(R.id.tv_share_btn);

		mGuaView.setCanvasColor(R.color.light_blue, R.color.deep_gray);

		mTitleView.setTitle("幸运奖池", false);

		// The "{$}" placeholder in the tip is replaced with the cost string, so a cost of "50"
		// shows as 50 in the text.
		String str = getText(R.string.app_integral_lottery_overlay_tip)
				.toString().replace("{$}", mIl.getPoints());
		((TextView) findViewById(R.id.tv_overlay_top_tip)).setText(str);
	}

	private void setListener() {
		mTitleView.setActionUpListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.tv_start_btn).setOnClickListener(this);

		// The overlay swallows touches while the top cover is still shown
		findViewById(R.id.llayout_overlay).setOnTouchListener(
				new View.OnTouchListener() {

					// Once showLotteryView sets the top cover to GONE this returns false and
					// touches are no longer consumed here.
					public boolean onTouch(View v, MotionEvent event) {
						return mTopOverlay.getVisibility() == View.VISIBLE;
					}
				});

		mAwardBtn.setOnClickListener(this);
		mAgainBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);

		mGuaView.setOnOpenListener(new GuaGuaView.GuaGuaOpenListener() {

			public void onOpen() {
				setBtnVisibility(BtnType.SHARE_TYPE, true);
				setBtnVisibility(BtnType.AGAIN_TYPE, true);
				// Share and again always appear after opening; the award button is enabled only
				// for a winning draw.
				setBtnVisibility(BtnType.AWARD_TYPE, mLottery != null
						&& mLottery.isLottery());
			}
		});
	}

	private void setBtnVisibility(BtnType type, boolean visible) {
		switch (type) {
		case AWARD_TYPE:
			// Unlike the other cases, this keeps the left layout visible and only switches
			// clickability and background, so a losing draw shows a disabled award button rather
			// than none.
			findViewById(R.id.llayout_left).setVisibility(View.VISIBLE);
			mAwardBtn.setClickable(visible);
			mAwardBtn.setBackgroundResource(visible ? R.drawable.app_lottery_award_bg
					: R.drawable.app_lottery_award_dis);
			break;
		case AGAIN_TYPE:
			findViewById(R.id.llayout_mid).setVisibility(
					visible ? View.VISIBLE : View.INVISIBLE);
			break;
		case SHARE_TYPE:
			findViewById(R.id.llayout_right).setVisibility(
					visible ? View.VISIBLE : View.INVISIBLE);
			break;
		case ALL_TYPE:
			findViewById(R.id.llayout_left).setVisibility(
					visible ? View.VISIBLE : View.INVISIBLE);
			findViewById(R.id.llayout_mid).setVisibility(
					visible ? View.VISIBLE : View.INVISIBLE);
			findViewById(R.id.llayout_right).setVisibility(
					visible ? View.VISIBLE : View.INVISIBLE);
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_btn:
			loadData();
			break;
		case R.id.tv_award_btn:
			awardLottery();
			break;
		case R.id.tv_again_btn:
			reStartLottery();
			break;
		case R.id.tv_share_btn:
			goShare();
			break;
		}
	}

	private void awardLottery() {
		if (mLottery != null && mLottery.isLottery()) {
			Intent intent = new Intent(mContext,
					IntegralOrderDetailActivity.class);
			// The record id is parsed with Integer.valueOf, so a non-numeric id throws
			// NumberFormatException here.
			intent.putExtra("integral_order_id",
					Integer.valueOf(mLottery.getId()));
			intent.putExtra("integral_order_lottery", true);
			startActivity(intent);
		} else {
			CommonUtils.showToastMessage(mContext, "很遗憾，您没有中奖...");
		}
	}

	private void reStartLottery() {
		// The cost string is parsed on each check; with 120 points and a cost of "50" the draw
		// proceeds, with 30 the shortage dialog appears.
		if (Settings.userIntegral < Integer.valueOf(mIl.getPoints())) {
			showNoIntegral();
		} else {
			// Clearing the old result keeps onOpen and awardLottery from acting on the previous
			// draw; startAnim is false because the covers are already gone.
			mLottery = null;
			setBtnVisibility(BtnType.ALL_TYPE, false);
			mGuaView.reset();
			new LoadDataTask(mContext, false).execute();
		}

	}

	private void goShare() {
		Intent intent = new Intent(mContext, ShareBuyActivity.class);
		intent.putExtra("share_type", Share.SHARE_TYPE_INTEGRAL_LOTTERY);
		// Passed as is, so it is null when the last reply was empty or did not parse.
		intent.putExtra("share_lottery", mLottery);
		startActivity(intent);
	}

	private void loadData() {
		// Checks run in order of network, login, then points; only when all pass do the covers
		// animate and the draw load.
		if (!NetStatusUtils.isNetAvailable()) {
			CommonUtils.showToastMessage(mContext, R.string.app_net_error_msg);
		} else if (!Session2.isLogin()) {
			goToLogin();
		} else if (Settings.userIntegral < Integer.valueOf(mIl.getPoints())) {
			showNoIntegral();
		} else {
			mTopOverlay.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_cur_up_cur));
			mBottomOverlay.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.slide_cur_down_cur));

			// startAnim is true so showLotteryView plays the slide-out animations after the reply.
			new LoadDataTask(mContext, true).execute();
		}
	}

	private void showNoIntegral() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("积分不足");
		builder
				.setMessage("您的积分有点少，不够抽奖,诶~~快快赚点积分吧");
		builder.setPositiveButton("赚取积分", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				IntegralGainActivity.invoke(IntegralLotteryActivity.this);
			}
		});
		builder.setNegativeButton(R.string.app_cancel, null);
		builder.show();
	}

	private void goToLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("未登录");
		builder.setMessage("请先登录哦~");
		builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, UserLoginActivity.class);
				// The outcome returns through onActivityResult.
				startActivityForResult(intent, AppConfig.LOTTERY_TO_LOGIN);
			}
		});
		builder.setNegativeButton(R.string.app_cancel, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result refreshes points, whatever the request code.
		if (resultCode == RESULT_OK)
			updateUserIntegral();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGuaView != null)
			mGuaView.recycle();
	}

	private void updateUserIntegral() {
		// Skips the fetch while IntegralOperate's isUpdateIntegral flag is set.
		if (Session2.isLogin() && !IntegralOperate.getInstance().isUpdateIntegral) {
			new UpdateUserIntegralTask(this).execute();
		}
	}

	class UpdateUserIntegralTask extends LoadingDialog<Void, String> {

		public UpdateUserIntegralTask(Context context) {
			super(context, R.string.app_ie_update_integral,
					R.string.app_ie_update_integral_fail);
		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;
			try {
				// The user_id parameter is appended straight onto GET_INTEGRAL_POINT; any
				// exception leaves result null.
				String url = NetworkConfig.getNetConfig().GET_INTEGRAL_POINT
						+ "user_id=" + Session2.getLoginUser().getId();
				result = ServiceManager.getNetworkService().getSync(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				// A false or missing status zeroes the balance; a reply that does not parse as
				// JSON leaves it unchanged.
				if (jsonObject!=null&&jsonObject.optBoolean("status", false)) {
					Settings.userIntegral =jsonObject.optInt("score");
				} else {
					Settings.userIntegral =0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private String getUrl() {
		// Each parameter is appended with a leading "&" and no value is URL-encoded.
		String url = NetworkConfig.getNetConfig().INTEGRAL_LOTTERY_RESULT_URL;
		url += "&activity_id=" + mIl.getId();
		url += "&user_id=" + Session2.getLoginUser().getId();
		url += "&cityid=" + Settings.getCityId();
		url += "&trackid=" + Config.PARTNER_ID;
		url += "&mobile=" + Session2.getLoginUser().getPhoneNumber();
		return url;
	}

	private void decreasePoints() {
		if (mLottery != null) {
			// Deducts locally for every parsed draw, win or lose; 120 points at a cost of "50"
			// leave 70.
			Settings.userIntegral -= Integer.valueOf(mIl.getPoints());
		}
	}

	private void showLotteryView(boolean startAnim) {
		mGuaView.setLottery(mLottery);
		// The covers are set to GONE first, then the slide-out animations run on them.
		mTopOverlay.setVisibility(View.GONE);
		mBottomOverlay.setVisibility(View.GONE);
		if (startAnim) {
			mTopOverlay.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_out_top));
			mBottomOverlay.startAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.slide_out_bottom));
		}
	}

	class LoadDataTask extends LoadingDialog<Void, String> {
		/**
		 * True when started from loadData, false from reStartLottery.
		 */
		private boolean startAnim = false;

		public LoadDataTask(Context context, boolean startAnim) {
			super(context, R.string.app_integral_lottery_load,
					R.string.app_integral_lottery_load_fail);
			this.startAnim = startAnim;
		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;
			try {
				// Network or other exceptions are caught and yield a null result.
				result = ServiceManager.getNetworkService().getSync(getUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void doStuffWithResult(String result) {
			debug("result --> " + result);
			// An empty reply skips parsing, so mLottery stays null while the view is still
			// revealed below.
			if (!StringUtil.isEmpty(result)) {

				try {
					// Only this constructor can throw JSONException, so a bad reply leaves
					// mLottery and the balance untouched; the opt calls fall back to defaults for
					// missing keys.
					JSONObject obj = new JSONObject(result);
					mLottery = new Lottery();
					mLottery.setId(obj.optString("record_id"));
					mLottery.setName(obj.optString("msg"));
					mLottery.setLottery(obj.optInt("status"));
					decreasePoints();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Runs whether or not parsing succeeded, so the covers always leave and the GuaGuaView
			// gets whatever mLottery holds.
			showLotteryView(startAnim);
		}

		@Override
		protected void failMsg() {
			// The failure path also reveals the view, keeping the screen from staying covered.
			showLotteryView(startAnim);
		}

	}

}
