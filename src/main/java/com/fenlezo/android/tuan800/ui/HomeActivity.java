/*
 * Runs the home screen: onCreate wires views and click handlers, then starts the banner carousel
 * request, a location-based city check, the sliding big-banner panel and background fetches, and
 * schedules two delayed handler messages. onResume restarts the carousel, the rotating message box
 * and the unread-message and coupon red dots, and onPause stops the carousel and message rotation.
 * Destinations that need a login go through checkUserLogin, which either opens them directly or
 * starts the login screen with the same request code so onActivityResult can finish the trip. A
 * city-change broadcast, sent from the relocation dialog, makes onCityChange reload everything
 * that depends on the saved city id.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.Advertisement;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.beans.HotAction;
import com.fenlezo.android.tuan800.beans.HotTopic;
import com.fenlezo.android.tuan800.beans.News;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beans.UserCouponNote;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.listener.OnLocatedListener;
import com.fenlezo.android.tuan800.parser.CompositeParser;
import com.fenlezo.android.tuan800.parser.CouponNoteParser;
import com.fenlezo.android.tuan800.parser.HotActionParser;
import com.fenlezo.android.tuan800.parser.NewMarkParser;
import com.fenlezo.android.tuan800.parser.SiteParser;
import com.fenlezo.android.tuan800.tables.CityTable;
import com.fenlezo.android.tuan800.tables.ImageTable;
import com.fenlezo.android.tuan800.task.CompositeTask;
import com.fenlezo.android.tuan800.task.LaunchBigBannerTask;
import com.fenlezo.android.tuan800.task.LocatedTask;
import com.fenlezo.android.tuan800.task.MessageTask;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.AdvertisementView;
import com.fenlezo.android.tuan800.ui.extendsview.SlidingPanel;
import com.fenlezo.android.tuan800.ui.model.Share;
import com.fenlezo.android.tuan800.ui.model.ShareDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.MD5;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页类
 * 
 */
public class HomeActivity extends BaseContainerActivity implements View.OnClickListener {

	private TextView mIndexCity;
	private AdvertisementView mAdView;
	private ViewGroup mMessageLayout;
	private TextView mMessageContent;
	private TextView mPersonMsgNew;
	private TextView mCouponMsgNew;
	private RelativeLayout mGuideLayout;
	private TextView mGuideCloseView;
	private SlidingPanel mSlidingPanel;
	private ImageView mAdvertisementImage;
	/**
	 * Set when the big banner image is tapped; onResume then closes the sliding panel without
	 * animation.
	 */
	private boolean mMustClose;
	/**
	 * Filled by setNewMark from server JSON: key to a "status,time" string; setNewMarkInvisible
	 * stores this value when a mark is cleared.
	 */
	private Map<String, String> mMarkStatusMap;
	/**
	 * Key to the id of the view showing that key's new mark; setNewMarkInvisible does nothing
	 * while either map is null.
	 */
	private Map<String, Integer> mMarkResIdMap;
	/**
	 * Preference key for the MD5 of the last coupon response that contained new coupons, used to
	 * skip reparsing an identical response.
	 */
	private static final String COUPON_JSON_MD5 = "coupon_md5";
	/**
	 * Preference key for the coupon response the user has already seen; hasNewCoupon compares
	 * fresh results against it.
	 */
	private static final String COUPON_JSON = "coupon_json";
	/**
	 * Response holding new coupons, kept until the user opens the coupon screen, where it becomes
	 * the seen copy.
	 */
	private String mTempCoupon;
	private static final int HANDLE_WHAT_LOAD_PIC = 10000;
	private static final int HANDLE_WHAT_CLOSE_PIC = 10001;
	/**
	 * Built while the activity is constructed on the main thread, so both delayed messages from
	 * onCreate run on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLE_WHAT_LOAD_PIC:
				new LaunchBigBannerTask().execute();
				break;
			case HANDLE_WHAT_CLOSE_PIC:
				// Only an open panel is closed, so a panel the user already closed is left alone.
				if (mSlidingPanel.isOpen()) {
					mSlidingPanel.close(true);
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// setListeners and the loaders, which use those fields.
		setContentView(R.layout.layer_home_new);
		initView();
		setListeners();
		loadBannerData();
		checkCity();
		setBigBannerStatus();
		CompositeTask.execute(this);
		// 需要此接口要获取正在使用的团购网站
		new GetSitesTask().execute();
		// Only a toast is shown; the requests above are still issued without a network.
		if (!NetStatusUtils.checkNetStatus(this)) {
			CommonUtils.showToastMessage(this, getString(R.string.app_net_error));
		}
		// 启动2秒后关闭图片
		mHandler.sendEmptyMessageDelayed(HANDLE_WHAT_CLOSE_PIC, 2000);
		// 60秒后获取图片
		mHandler.sendEmptyMessageDelayed(HANDLE_WHAT_LOAD_PIC, 60 * 1000);
		// The "o_u" flag is cleared once read, so the guide overlay appears on just one launch
		// after the flag is set.
		if (PreferencesUtils.getBoolean("o_u")) {
			mGuideLayout.setVisibility(View.VISIBLE);
			PreferencesUtils.putBoolean("o_u", false);
		} else {
			mGuideLayout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mIndexCity = (TextView) findViewById(R.id.tv_index_city);
		// Needs mIndexCity assigned on the line above, otherwise setText would hit a null field.
		changeCityName();
		mAdView = (AdvertisementView) findViewById(R.id.v_index_banner);
		mMessageLayout = (ViewGroup) findViewById(R.id.rlayout_inbox);
		mMessageContent = (TextView) findViewById(R.id.tv_inbox_content);
		mPersonMsgNew = (TextView) findViewById(R.id.tv_person_msg_new);
		mCouponMsgNew = (TextView) findViewById(R.id.tv_coupon_msg_new);
		mGuideLayout = (RelativeLayout) findViewById(R.id.rlayout_fuction_guide);
		mGuideCloseView = (TextView) findViewById(R.id.tv_close_guide);
		mSlidingPanel = (SlidingPanel) findViewById(R.id.v_sliding_panel);
		mAdvertisementImage = (ImageView) findViewById(R.id.img_big_advertisement);
		View expandHandle = findViewById(R.id.v_expand_handle);
		// Touches on the handle view are forwarded to the panel's own listener so the handle can
		// drag the panel.
		expandHandle.setOnTouchListener(mSlidingPanel.getTouchListener());
	}

	private void setListeners() {
		// The receiver registered here is unregistered in onDestroy.
		registReceiver();
		mIndexCity.setOnClickListener(this);
		mMessageContent.setOnClickListener(this);
		mGuideCloseView.setOnClickListener(this);
		// Returning true consumes every touch that reaches the guide overlay, so views behind it
		// cannot be tapped while it is visible; its close view dismisses it.
		mGuideLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// 搜索
		findViewById(R.id.rlayout_search).setOnClickListener(this);
		// 分类
		findViewById(R.id.tv_index_category).setOnClickListener(this);
		// 周边
		findViewById(R.id.tv_index_nearby).setOnClickListener(this);

		findViewById(R.id.tv_inbox_close).setOnClickListener(this);
		findViewById(R.id.tv_index_food).setOnClickListener(this);
		findViewById(R.id.tv_index_movie).setOnClickListener(this);
		findViewById(R.id.tv_index_hotel).setOnClickListener(this);
		findViewById(R.id.tv_index_more).setOnClickListener(this);

		// 首页首行图标
		findViewById(R.id.tv_index_limit_buy).setOnClickListener(this);
		findViewById(R.id.tv_index_new_deal).setOnClickListener(this);
		findViewById(R.id.tv_index_zhe800).setOnClickListener(this);
		findViewById(R.id.tv_index_sign_in).setOnClickListener(this);
		findViewById(R.id.tv_index_integral_market).setOnClickListener(this);
		findViewById(R.id.tv_index_deal_site).setOnClickListener(this);
		// 个人中心
		findViewById(R.id.rlayout_person_center).setOnClickListener(this);
		findViewById(R.id.tv_index_order).setOnClickListener(this);
		findViewById(R.id.tv_index_integral).setOnClickListener(this);
		findViewById(R.id.tv_index_voucher).setOnClickListener(this);
		findViewById(R.id.tv_index_favorite).setOnClickListener(this);
	}

	/**
	 * 注册城市广播
	 */
	private void registReceiver() {
		// Listens only for "action_change_city_load", the same action locationTip broadcasts when
		// the user accepts a new city.
		mLoadModeChangeReceiver = new CityChangeBroardReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction("action_change_city_load");
		registerReceiver(mLoadModeChangeReceiver, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending close and load messages so they cannot fire after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mLoadModeChangeReceiver != null) {
			unregisterReceiver(mLoadModeChangeReceiver);
		}
	}

	public void onClick(View view) {
		Intent intent = null;
		// One dispatcher for all registered views, chosen by view id; nearby and more share a
		// branch.
		switch (view.getId()) {
		case R.id.tv_index_city:
			// 选择城市
			intent = new Intent(this, SelectCityActivity.class);
			startActivity(intent);
			break;
		case R.id.rlayout_search:
			// 搜索
			Analytics.onEvent(this, "isearch");
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_index_category:
			// 分类
			CategorySlideDrawerActivity.invoke(this, AppConfig.ALL_CATEGORY);
			break;
		case R.id.tv_index_nearby:
		case R.id.tv_index_more:
			// 周边
			CategorySlideDrawerActivity.invoke(this, AppConfig.NEAR_CATEGORY);
			break;
		case R.id.rlayout_person_center:
			// 个人中心
			intent = new Intent(this, MyActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_index_order:
			// 订单
			checkUserLogin(25);
			break;
		case R.id.tv_index_integral:
			// 积分
			checkUserLogin(7);
			break;
		case R.id.tv_index_voucher:
			// 优惠券
			checkUserLogin(19);
			break;
		case R.id.tv_index_favorite:
			// 收藏
			checkUserLogin(1);
			break;
		case R.id.tv_inbox_close:
			// 关闭消息盒子
			mMessageLayout.setVisibility(View.GONE);
			// Stops the three-second title rotation along with hiding the box.
			mMessageHandler.removeCallbacks(mMessageTask);
			break;
		case R.id.tv_inbox_content:
			// 跳转到活动页
			actionMsgForward(view);
			break;
		case R.id.tv_index_food:
			// 美食
			CategorySlideDrawerActivity.invoke(this, AppConfig.NEAR_CATEGORY, 1);
			break;
		case R.id.tv_index_movie:
			// 电影
			CategorySlideDrawerActivity.invoke(this, AppConfig.NEAR_CATEGORY, 17);
			break;
		case R.id.tv_index_hotel:
			// 酒店
			CategorySlideDrawerActivity.invoke(this, AppConfig.NEAR_CATEGORY, 47);
			break;
		case R.id.tv_index_limit_buy:
			// 限时购
			setNewMarkInvisible("p_limit");
			LimitBuyActivity.invoke(this, "", AppConfig.DealSrc.SRC_LIMIT_BUY);
			break;
		case R.id.tv_index_new_deal:
			// 今日上新
			setNewMarkInvisible("p_today");
			CategorySlideDrawerActivity.invoke(this, AppConfig.TODAY_CATEGORY);
			break;
		case R.id.tv_index_zhe800:
			// 折800
			setNewMarkInvisible("p_zhe800");
			ZheCategoryDataActivity.invoke(this);
			break;
		case R.id.tv_index_sign_in:
			// 签到
			setNewMarkInvisible("p_sign");
			checkUserLogin(AppConfig.HOME_SIGN);
			break;
		case R.id.tv_index_integral_market:
			setNewMarkInvisible("p_integral");
			// 积分商城
			IntegralShopActivity.invoke(this);
			break;
		case R.id.tv_index_deal_site:
			// 正在使用网站
			setNewMarkInvisible("p_sites");
			intent = new Intent(this, DealSitesActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_close_guide:
			// 首次使用功能页
			mGuideLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查用户登录状态
	 * 
	 * @param type
	 *            标识用户需要跳转目标
	 */
	private void checkUserLogin(int type) {
		// When logged out the type becomes the request code; for example voucher gives 19, the
		// login returns LOGIN_SUCCESS, and onActivityResult(19) calls startCouponActivity.
		if (!Session2.isLogin()) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, type);
		} else {
			switch (type) {
			case 25:
				// 订单
				Intent intent = new Intent(this, OrderListActivity.class);
				startActivity(intent);
				break;
			case 19:
				// 优惠券
				startCouponActivity();
				
				break;
			case 1:
				// 收藏
				intent = new Intent(this, FavoriteActivity.class);
				startActivity(intent);
				break;
			case 7:
				// 积分
				intent = new Intent(this, IntegralActivity.class);
				startActivity(intent);
				break;
			case AppConfig.HOME_SIGN:
				// 签到
				Analytics.onEvent(this, "icheck");
				SignActivity.invoke(this);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Opening the coupon screen marks any pending response as seen: the red dot is hidden and the
	 * response is saved as the cached copy for the next hasNewCoupon check. With no pending
	 * response nothing is stored.
	 */
	private void startCouponActivity() {
		if(!StringUtil.isNull(mTempCoupon)){
			mCouponMsgNew.setVisibility(View.GONE);
			PreferencesUtils.putString(COUPON_JSON, mTempCoupon);
		}
		UserCouponsActivity.invoke(this);
	}
	
	/**
	 * 设置首页几大块不是新跳转的功能页new图标消失
	 */
	private void setNewMarkInvisible(String newKey) {
		// Nothing can be cleared before setNewMark has parsed server data.
		if (mMarkResIdMap == null || mMarkStatusMap == null) {
			return;
		}
		View view = findViewById(mMarkResIdMap.get(newKey));
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
			// Saving the server value here means setNewMark later finds the same time string and
			// keeps the mark hidden.
			PreferencesUtils.putString(newKey, mMarkStatusMap.get(newKey));
		}
	}

	/**
	 * 功能页面新图片标识
	 * 
	 */
	public void setNewMark(String jsonData) {
		// Public entry that decides each mark from "status,time" values. Example: server "1,20"
		// and stored "1,10" differ, so the mark shows; after a tap stores "1,20", equal times hide
		// it. Status 0 or an empty value always hides it.
		try {
			if (StringUtils.isEmpty(jsonData)) {
				return;
			}
			mMarkResIdMap = NewMarkParser.getMarkResIdMap();
			mMarkStatusMap = NewMarkParser.getMarkStatusMap(jsonData);
			if (mMarkStatusMap == null || mMarkResIdMap == null) {
				return;
			}
			String key;
			String old_time;
			int now_status;
			String now_time;
			String oldData;
			for (Iterator<String> it = mMarkStatusMap.keySet().iterator(); it.hasNext();) {
				key = it.next();
				old_time = "";
				if (TextUtils.isEmpty(mMarkStatusMap.get(key))) {
					findViewById(mMarkResIdMap.get(key)).setVisibility(View.GONE);
					continue;
				}
				oldData = PreferencesUtils.getString(key);
				if (!TextUtils.isEmpty(oldData)) {
					// Only the time part of the stored "status,time" value is compared.
					old_time = PreferencesUtils.getString(key).split(",")[1];
				}
				String[] nowStatus = mMarkStatusMap.get(key).split(",");
				now_status = Integer.parseInt(nowStatus[0]);
				now_time = nowStatus[1];
				if (now_status == 0 || now_time.equals(old_time)) {
					findViewById(mMarkResIdMap.get(key)).setVisibility(View.GONE);
				} else {
					findViewById(mMarkResIdMap.get(key)).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// A value without a comma or with a non-numeric status throws, which is logged here
			// and stops processing of the remaining keys.
			LogUtil.e(e);
		}
	}

	/**
	 * If the message text has no tag yet, the null action throws inside the try, is logged, and
	 * the tap does nothing.
	 */
	private void actionMsgForward(View view) {
		try {
			HotAction action = (HotAction) view.getTag();
			Intent intent = new Intent();
			intent.setClass(this, OperationWebViewActivity.class);
			intent.putExtra("url", action.getTagValue());
			this.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Requests the carousel for the saved city; a 600000L cache time is ten minutes. Each
	 * advertisement becomes an ImageView tagged with it so RemoteImageViewClickListener can route
	 * the tap. An error or an empty list hides the banner container. onCityChange calls this again
	 * with the new city id.
	 */
	private void loadBannerData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mode", "1");
		params.put("platform", "android");
		params.put("product", Config.CLIENT_TAG);
		params.put("trackid", Config.PARTNER_ID);
		params.put("cityid", String.valueOf(Settings.getCityId()));
		// android 新版幻灯片采用webp 版本
		params.put("imgModel", "webp");
		String baseUrl = NetworkConfig.getNetConfig().BANNER_URL;
		DataRequest.create().setParams(NetworkConfig.getUrl(baseUrl, params)).setCacheTime(600000L).setConsumer(new IConsumer() {
			@Override
			public void onDataResponse(String data) {
				final Composite composite = CompositeParser.parseData(data);
				if (composite != null && !CommonUtils.isEmpty(composite.advertisementList)) {
					List<View> mViews = new ArrayList<View>();
					for (int i = 0; i < composite.advertisementList.size(); i++) {
						Advertisement adv = composite.advertisementList.get(i);
						ImageView imageView = new ImageView(HomeActivity.this);
						imageView.setTag(adv);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setOnClickListener(new RemoteImageViewClickListener());
						ImageUtils.loadImgWithOrigin(adv.getSmallImgUrl(), imageView, R.drawable.app_deal_img_default);
						mViews.add(imageView);
					}
					PagerAdapter adapter = new CircleIndicatorPageAdapter(mViews);
					mAdView.setPageAdapter(adapter);
					// The switch interval comes from the first advertisement only, in seconds: a
					// timeout of 5 gives 5000 ms.
					mAdView.setSwitchInterval(composite.advertisementList.get(0).getTimeOut() * 1000);
					findViewById(R.id.rlayout_banner).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.rlayout_banner).setVisibility(View.GONE);

				}

			}

			@Override
			public void onDataError(String msg, Throwable throwable) {
				findViewById(R.id.rlayout_banner).setVisibility(View.GONE);

			}
		}).submit();

	}

	/**
	 * 未登录时先登录，已登录时直接跳转到分享
	 */
	private void getGoShareIntent() {
		// The BANNER_TO_LOGIN request code brings a successful login back to go2ShareActivity.
		if (!Session2.isLogin()) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivityForResult(intent, AppConfig.BANNER_TO_LOGIN);
		} else {
			go2ShareActivity();
		}
	}

	/**
	 * 显示邀请分享对话框
	 */
	private void go2ShareActivity() {
		// Needs a logged-in user, because the invite code is derived from the login user's id.
		StringBuilder builder = new StringBuilder();
		builder.append("邀请码：").append(Share.getCode(Session2.getLoginUser().getId())).append("，团购大全集合了上千家团购站的团购，帮我省了不少钱呢，推荐你也试试。");
		ShareDialog.Builder shareBuilder = ShareDialog.Builder.invoteBuilder(this, "邀请你注册团800", builder.toString(), NetworkConfig.getNetConfig().SHARE_IMG_URL, NetworkConfig.getNetConfig().SHARE_URL,
				NetworkConfig.getNetConfig().SHARE_IMG_URL);
		shareBuilder.show();
	}

	/**
	 * Any result other than LOGIN_SUCCESS is ignored. The cases repeat checkUserLogin's logged-in
	 * branch, except that sign-in here skips the analytics event.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 处理登录页面返回的数据
		if (resultCode != AppConfig.LOGIN_SUCCESS) {
			return;
		}
		switch (requestCode) {
		case 1:
			// 收藏
			Intent intent = new Intent(this, FavoriteActivity.class);
			startActivity(intent);
			break;
		case 25:
			// 订单
			intent = new Intent(this, OrderListActivity.class);
			startActivity(intent);
			break;
		case 7:
			// 积分
			intent = new Intent(this, IntegralActivity.class);
			startActivity(intent);
			break;
		case AppConfig.BANNER_TO_LOGIN:
			go2ShareActivity();
			break;
		case 19:
			// 优惠券
			startCouponActivity();
			break;
		case AppConfig.HOME_SIGN:
			// 签到
			SignActivity.invoke(this);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes the panel without animation after the big banner was used to leave the screen.
		if (mMustClose) {
			mSlidingPanel.close(false);
		}
		if (mAdView.getVisibility() == View.VISIBLE) {
			mAdView.startCircleView();
		}
		// 获得未读消息数和优惠券
		// 消息盒子数据获取
		if (CommonUtils.isEmpty(mMessageList)) {
			new MessageBoxTask().execute();
		} else {
			mMessageHandler.post(mMessageTask);
		}
		getUnreadMessage();
		getUserCouponMsg();
	}

	
	/**
	 * 获取未读消息数
	 */
	private void getUnreadMessage() {
		// Hidden first so a logged-out user, or an empty result, leaves no stale dot.
		mPersonMsgNew.setVisibility(View.GONE);
		if (Session2.isLogin()) {
			MessageTask.getMessages("0", new MessageTask.MessageList() {

				@Override
				public void getMessageList(ArrayList<News> messageList) {
					if (!CommonUtils.isEmpty(messageList)) {
						// Shares the unread count through a static field on MessageTask.
						MessageTask.MESSAGE_UNREAD_NUM = messageList.size();
						if (messageList.size() > 0) {
							mPersonMsgNew.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取优惠券信息
	 */
	private void getUserCouponMsg() {
		// 展示红点
		if (Session2.isLogin()) {
			// 是否是今天
			int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			int day = PreferencesUtils.getInt("day_of_year");
			if (day != currentDay) {
				new GetCouponTask().execute();
			}
		}
	}
	
	/**
	 * Fetches the user's coupons on a worker thread and updates the red dot on the UI thread. An
	 * identical response, detected by its MD5, leaves the dot as it was.
	 */
	class GetCouponTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				Map<String, String> param = new HashMap<String, String>();
				param.put("send_channel", "3,4");
				// Needs a logged-in user; any exception, including a missing user, is logged and
				// yields null.
				param.put("user_id", Session2.getLoginUser().getId());
				param.put("has_zhi", "1");
				param.put("status_flag", "1");
				String couponJson = ServiceManager.getNetworkService().getSync(NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_EXCHANGE_COUPONS, param));
				return couponJson;
			} catch (Exception e) {
				LogUtil.e(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if(StringUtil.isNull(result)){
				return;
			}
			PreferencesUtils.putInt("day_of_year", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
			String jsonMd5 = PreferencesUtils.getString(COUPON_JSON_MD5);
			// Parses only when no hash is stored or the hash differs from the one saved with the
			// last response that had new coupons.
			if(StringUtil.isNull(jsonMd5) || !jsonMd5.equals(MD5.getMD5(result))){
				List<UserCouponNote> noteList = CouponNoteParser.parser(result);
				if(!CommonUtils.isEmpty(noteList)){
					if(hasNewCoupon(noteList)){
						// The hash is stored only when new coupons are found, and the response
						// waits in mTempCoupon until the coupon screen is opened.
						PreferencesUtils.putString(COUPON_JSON_MD5, MD5.getMD5(result));
						mTempCoupon = result;
						mCouponMsgNew.setVisibility(View.VISIBLE);
					}else{
						mCouponMsgNew.setVisibility(View.GONE);
					}
				}else{
					mCouponMsgNew.setVisibility(View.GONE);
				}
			}
		}
		
		
	};
	
	/**
	 * Returns true if any coupon id in the new list is missing from the cached seen list, or if
	 * the cache parses to nothing. Example: cached ids a and b, new ids a and c, so c is missing
	 * and the result is true.
	 */
	private static boolean hasNewCoupon(List<UserCouponNote> couponList){
		String jsonCache = PreferencesUtils.getString(COUPON_JSON);
		List<UserCouponNote> couponCacheList = CouponNoteParser.parser(jsonCache);
		boolean flag = false;
		if(!CommonUtils.isEmpty(couponCacheList)){
			for (UserCouponNote couponNote : couponList) {
				// 当前优惠券是否已在缓存中
				boolean found = false;
				for (UserCouponNote cacheNote : couponCacheList) {
					if(cacheNote.mId.equals(couponNote.mId)){
						found = true;
						break;
					}
				}
				if(!found){
					flag = true;
					break;
				}
			}
		}else{
			flag = true;
		}
		LogUtil.d("是否有新增优惠券 ？ " + flag);
		return flag;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume: stops the carousel and the message rotation while the screen is
		// hidden.
		mAdView.stopCircleView();
		mMessageHandler.removeCallbacks(mMessageTask);
	}

	/**
	 * 改变城市名字
	 */
	private void changeCityName() {
		String sName = Settings.getCityName();
		mIndexCity.setText(sName);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and calls backTips only while the guide is hidden, so Back does nothing
		// while the guide is shown. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mGuideLayout.getVisibility() != View.VISIBLE) {
				backTips();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class CityChangeBroardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Checks the action again so only the city-change action triggers a reload.
			if ("action_change_city_load".equals(action)) {
				onCityChange();
			}

		}
	}

	private void checkCity() {
		// A cached address in the application is used directly; otherwise a location request is
		// started, and both paths end in changeCityTip.
		if (TuanGouApplication.mMAddress == null) {
			LocatedTask.locating(new LocationListener());
		} else {
			changeCityTip(TuanGouApplication.mMAddress);
		}
	}

	/**
	 * 实现定位监听
	 * 
	 */
	private class LocationListener extends OnLocatedListener {

		/**
		 * Kept from onLocated so onGeocoded can pass the matching location to clearLocatedTimer.
		 */
		private Location location;

		@Override
		protected void onLocated(Location loc) {
			location = loc;
		}

		@Override
		protected void onGeocoded(MAddress address) {
			// A null address ends the flow with no city prompt.
			if (address != null) {
				changeCityTip(address);
				// 定位成功后取消其他回调
				TuanGouApplication.clearLocatedTimer(location, address);
			}
		}
	}

	private void changeCityTip(MAddress address) {
		// The address locality is looked up by name; an unknown city makes locationTip return
		// without a prompt.
		City city = CityTable.getInstance().getCityByName(address.locality);
		locationTip(city);
	}

	private void locationTip(final City city) {
		// No dialog is shown on a finishing activity.
		if (!isFinishing()) {

			if (city == null) {
				return;
			}
			int id = Integer.parseInt(city.getId());
			// No prompt when the located city is already the saved one.
			if (id == Settings.getCityId()) {
				return;
			}
			MAlertDialog.showDialogWithMidTip(this, null, "你从" + Settings.getCityName() + "来到了" + city.name + "，逛逛这里的团购吧~",
					true, "好的", "下次再说", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saving the city and broadcasting the action makes
							// CityChangeBroardReceiver call onCityChange; the second button has no
							// listener here.
							Settings.saveCity(Integer.parseInt(city.getId()), city.getName());
							CommonUtils.sendBroadreceiver("action_change_city_load");
						}
					}, null);
		}
	}

	private void setBigBannerStatus() {
		// With the "first_in" flag set the panel stays hidden; this method does not clear the
		// flag.
		if (PreferencesUtils.getBoolean("first_in")) {
			// 如果是第一次登陆不显示
			mSlidingPanel.setVisibility(View.GONE);
		} else {
			showOrHideBigBanner(true);
		}
	}

	/**
	 * 正常进入主页时显示大banner，之后不再显示
	 * 
	 * @param isOpen
	 *            是否展开
	 */
	public void showOrHideBigBanner(boolean isOpen) {
		// Banner data is cached per city, for example city id 1 reads "big_banner_data_key1", so a
		// city change shows that city's banner.
		String jsonData = PreferencesUtils.getString("big_banner_data_key" + Settings.getCityId());
		HotAction action = HotActionParser.parserObject(jsonData);
		if (isValidHotAction(action)) {
			ImageTable.getInstance().setImageView(mAdvertisementImage, action.getImageUrl());
			mAdvertisementImage.setOnClickListener(new BigBannerClickListener(action));
			mSlidingPanel.setVisibility(View.VISIBLE);
			// onCityChange passes false, so a city switch shows the panel without opening it.
			if (isOpen) {
				mSlidingPanel.open(false);
			}
		} else {
			mSlidingPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * 大图是否显示
	 */
	private boolean isValidHotAction(final HotAction action) {
		// A null action is invalid; otherwise validity is whatever DateUtils.compareTime returns
		// for the effective and expiration times.
		boolean valid = action != null && DateUtils.compareTime(action.getEffectiveTime(), action.getExpirationTime());
		LogUtil.d("is valid action --> " + valid);
		return valid;
	}

	private class BigBannerClickListener implements View.OnClickListener {
		private HotAction mAction = null;

		public BigBannerClickListener(HotAction action) {
			mAction = action;
		}

		@Override
		public void onClick(View view) {
			// Set before navigating so the panel is closed when the user comes back.
			mMustClose = true;
			if (mAction == null) {
				SignActivity.invoke(HomeActivity.this);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("deal_src_id", mAction.getId());
			// Tag 1 opens a web page, 2 a deal, 3 a topic list and 4 sign-in; any other tag just
			// closes the open panel.
			switch (mAction.getShotTag()) {
			case 1:
				intent.setClass(HomeActivity.this, OperationWebViewActivity.class);
				intent.putExtra("url", mAction.getTagValue());
				startActivity(intent);
				break;
			case 2:
				intent.setClass(HomeActivity.this, DealDetailActivity.class);
				intent.putExtra("dealId", mAction.getTagValue());
				intent.putExtra("deal_src", AppConfig.DealSrc.SRC_BANNER);
				startActivity(intent);
				break;
			case 3:
				intent.setClass(HomeActivity.this, TopicListActivity.class);
				intent.putExtra("topic", mAction.getTopic());
				intent.putExtra("deal_src", AppConfig.DealSrc.SRC_BANNER);
				startActivity(intent);
				break;
			case 4:
				SignActivity.invoke(HomeActivity.this);
				break;
			default:
				if (mSlidingPanel.isOpen()) {
					mSlidingPanel.close(true);
				}
				break;
			}
			// Logged for every non-null action; the null case returns above without logging.
			Analytics.onEvent(HomeActivity.this, "lb", "d:" + mAction.getId());
		}

	}

	private void onCityChange() {
		loadBannerData();
		changeCityName();
		// Passing false keeps the panel closed while still swapping in the new city's banner.
		showOrHideBigBanner(false);
		// 获取消息盒子信息
		new MessageBoxTask().execute();
	}

	/**
	 * Preference key for the JSON array of sites written by saveSites.
	 */
	private static final String V_SITE_KEY = "a_s";

	/**
	 * 用于获取正在使用的网站
	 */
	private void saveSites() throws Exception {
		// 取出sites 并作记录
		Map<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("imgModel", "webp");
		String result = ServiceManager.getNetworkService().getSync(NetworkConfig.getUrl(NetworkConfig.getNetConfig().GET_SITES_URL, params));
		if (!StringUtils.isEmpty(result)) {
			final BeanWraper<Site> wraper = SiteParser.parserSites(result);
			if(!CommonUtils.isEmpty(wraper.currentBeans)){
				Site site;
				final int size = wraper.currentBeans.size();
				JSONArray array = new JSONArray();
				JSONObject obj;
				for(int i = 0;i < size ;i++){
					site = wraper.currentBeans.get(i);
					obj = new JSONObject();
					obj.put("id", site.mId);
					obj.put("alias", site.mAlias);
					array.put(obj);
				}
				PreferencesUtils.putString(V_SITE_KEY, array.toString());
			}
		}
	}

	/**
	 * 用于获取正在使用的网站
	 *
	 */
	private class GetSitesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				saveSites();
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return null;
		}
	}

	private Runnable mMessageTask = new Runnable() {

		@Override
		public void run() {
			// Each run shows the next title, then reposts itself every 3000 ms until
			// removeCallbacks stops it in onPause, the close button or MessageBoxTask.
			mMessageHandler.sendEmptyMessage(0);
			mMessageHandler.postDelayed(mMessageTask, 3000);
		}
	};
	private List<HotAction> mMessageList;
	/**
	 * Kept across pauses so rotation continues where it stopped; with three titles it shows 0, 1,
	 * 2, 0 and so on.
	 */
	private int mMessageIndex = 0;
	private Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mMessageList != null && mMessageList.size() > 0) {
				// Also resets the index when a refetched list is shorter than the previous one.
				if (mMessageIndex >= mMessageList.size()) {
					mMessageIndex = 0;
				}
				HotAction hotAction = mMessageList.get(mMessageIndex);
				if (hotAction != null) {
					mMessageContent.setText(hotAction.getTitle());
					mMessageContent.setTag(hotAction);
				}
				mMessageIndex++;
			}
		}
	};
	private BroadcastReceiver mLoadModeChangeReceiver;

	/**
	 * Fetches the message-box actions for the saved city on a worker thread; network errors are
	 * logged and leave the result null.
	 */
	private class MessageBoxTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("format", "json");
			map.put("status", "1");
			map.put("cityid", Settings.getCityId() + "");
			map.put("partner", Config.PARTNER_ID);
			map.put("platform", "android");
			String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().HOT_ACTION_URL, map);
			String result = null;
			try {
				result = ServiceManager.getNetworkService().getSync(url);
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any earlier rotation is removed before posting a new one, so only one loop runs
			// after a refetch.
			mMessageHandler.removeCallbacks(mMessageTask);
			mMessageList = HotActionParser.getHotActionWraper(result).currentBeans;
			if (mMessageList != null && mMessageList.size() > 0) {
				mMessageLayout.setVisibility(View.VISIBLE);
				mMessageHandler.post(mMessageTask);
			} else {
				mMessageLayout.setVisibility(View.GONE);
			}
		}
	}

	private class RemoteImageViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = null;
			// The tag is the Advertisement attached in loadBannerData.
			Advertisement adv = (Advertisement) view.getTag();
			switch (adv.getType()) {
			case 1:
				intent = new Intent(HomeActivity.this, OperationWebViewActivity.class);
				intent.putExtra("url", adv.getData());
				break;
			case 2:
				// 专题
				intent = new Intent(HomeActivity.this, TopicListActivity.class);
				// Type 2 builds a HotTopic from the advertisement fields rather than using a
				// stored topic.
				HotTopic topic = new HotTopic();
				topic.setTitle(adv.getTitle());
				topic.setItemImgUrl(adv.getImgUrl());
				topic.setItems(adv.getTopicItems());
				intent.putExtra("topic", topic);
				break;
			case 3:
				// 团单
				intent = new Intent(HomeActivity.this, DealDetailActivity.class);
				intent.putExtra("dealId", adv.getData());
				break;
			case 5:
				// 限时购
				intent = new Intent(HomeActivity.this, LimitBuyActivity.class);
				intent.putExtra("limitBuyTab", adv.getData());
				break;
			case 6:
				// 签到
			case 7:
				intent = new Intent(HomeActivity.this, SignActivity.class);
				break;
			case 8:
				// 分享
				getGoShareIntent();
				break;
			}
			// Unknown types also leave intent null; every tap is still logged to analytics.
			if (intent != null) {
				intent.putExtra("deal_src", AppConfig.DealSrc.SRC_BANNER);
				intent.putExtra("deal_src_id", adv.getId());
				startActivity(intent);
			}
			Analytics.onEvent(HomeActivity.this, "b", "d:" + adv.getId());
		}
	}

}
