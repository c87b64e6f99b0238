/*
 * Shows one deal's detail page, then fetches the full deal and lets the user buy it, favorite it,
 * share it or open its shop. The invoke helpers put the deal or its id into the intent, and
 * onCreate reads it in getFromValue. If a Deal object was passed, it is drawn at once as a partial
 * page, then LoadDealTask loads the full deal off the main thread and setDealContent draws it
 * again with isLoadFinished set. Until that load succeeds, onClick ignores every tap. Buying runs
 * goBuyOrLook, then an optional warning dialog, then a coupon query or a login prompt, and last
 * the order screen; login and registration results come back through onActivityResult, keyed by
 * request code.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.framework.util.Utils;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.AppInfo;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beans.Site;
import com.fenlezo.android.tuan800.beans.Spot;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.CouponParser;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.parser.SiteParser;
import com.fenlezo.android.tuan800.tables.HistoryTable;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.ui.extendsview.DealPriceBar;
import com.fenlezo.android.tuan800.ui.extendsview.ExtendsScrollView;
import com.fenlezo.android.tuan800.ui.extendsview.FavoriteDialog;
import com.fenlezo.android.tuan800.ui.extendsview.LightTextView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.ui.model.ShareDialog;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.MD5;
import com.fenlezo.android.tuan800.utils.PhoneUtils;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DealDetailActivity extends BaseContainerActivity implements View.OnClickListener {

	/**
	 * Sentinel values returned by getShopDistance. -1 means the user's location is unknown, so the
	 * shop is shown without a distance. Zero or less means the whole shop block is hidden.
	 */
	private static double UNKNOWN_DISTANCE = -1;
	private static double INVALID_DISTANCE = 0;

	/** 团单图 */
	private ImageView mDealImage;
	/** 预约图 */
	private ImageView mPreengageImage;
	/** 点击加载ProgressBar */
	private ProgressBar mPBar;
	/** 点击提示 */
	private TextView mLoadingMsg;
	/** 代购布局 */
	private LinearLayout mDaigouLayout;
	/** 代购提示 */
	private LightTextView mDaigouTips;
	/** 滚动ScrollView */
	private ExtendsScrollView mScrollView;
	/** 团单报错 */
	private TextView mErrorText;
	/** 收藏 */
	private TextView mTextFavorite;
	/** 分享 */
	private TextView mTextShare;
	/** wap详情 */
	private TextView mDealWapText;
	/** 是否已收藏 */
	private boolean mDealFavorite = false;
	/** 商家布局 */
	private ViewGroup mShopLayout;
	/** 基础商家布局 */
	private ViewGroup mShopBaseLayout;
	/** 商家名称 */
	private TextView mShopName;
	/** 商家距离 */
	private TextView mShopDistance;

	/** 商家地址 */
	private TextView mShopAddress;
	/** 商家联系电话 */
	private ImageView mShopTel;
	/** 所有商家 */
	private TextView mDealAllShops;
	/** 团单描述 */
	private LightTextView mTextDescribe;
	/**
	 * Purchase notice text. It is shown only when the notice has at least two characters.
	 */
	private LightTextView mTextDealNotice;

	/* 团单套餐 */
	private WebView mDealSuitWebView;

	/**
	 * Sent to the server as the supportType query parameter. onCreate sets it to AUTO_DAIGOU
	 * before the first load reads it.
	 */
	private ClientPayType.SupportType mSupportType;
	/** 推送标识 */
	private boolean mPushFlag = false;
	/** 微信标识 */
	private boolean mWeiXinFlag = false;
	/** 团单 */
	private Deal mDeal;
	/** 团单id */
	private String mDealId;
	/** 商家id */
	private String mShopId;
	/** 团单来源 */
	private int mDealSrc = AppConfig.DealSrc.SRC_DEFAULT;
	/** 团单来源id */
	private String mDealSrcId = "";
	/**
	 * Relative path taken from the "limit_buy" extra. When it is non-empty, the load URL is
	 * BASE_URL plus this path; otherwise the URL is built from the deal id.
	 */
	private String mDealUrl;
	/** 加载团单任务 */
	private LoadDealTask mLoadDealTask;

	/**
	 * Bottom bar; setBuyBtnStatus sets the label and enabled state of its right button.
	 */
	private BaseBottomView mBottomView;

	private DealPriceBar mDealPriceBar;

	/**
	 * Copy of the price bar that appears at the top once the scroll offset passes the deal image.
	 */
	private DealPriceBar mDealPriceBarTop;
	/**
	 * Set when a favorite change has already set the DEAL_FAVORITE result, so back() does not
	 * replace it with RESULT_OK.
	 */
	private boolean isToFavorite = false;
	private Context mContext;
	/**
	 * True while a favorite task runs; the favorite click is ignored until setFavoriteSession
	 * clears it.
	 */
	private boolean isCollection = false;
	/**
	 * False until the remote load succeeds. It controls the full render in setDealContent and
	 * every click in onClick.
	 */
	private boolean isLoadFinished;

	/**
	 * Passes a Deal already in hand, so onCreate can draw a partial page before the remote load
	 * returns.
	 */
	public static void invoke(Activity activity, Deal deal, int source, String shopId) {
		Intent intent = new Intent(activity, DealDetailActivity.class);
		intent.putExtra("deal", deal);
		intent.putExtra("deal_src", source);
		intent.putExtra("shop_id", shopId);
		activity.startActivity(intent);
	}

	/**
	 * Passes only the id; nothing is drawn until LoadDealTask returns.
	 */
	public static void invoke(Activity activity, String dealId, int source, String shopId) {
		Intent intent = new Intent(activity, DealDetailActivity.class);
		intent.putExtra("dealId", dealId);
		intent.putExtra("deal_src", source);
		intent.putExtra("shop_id", shopId);
		activity.startActivity(intent);
	}

	/**
	 * Passes a source id instead of a shop id; getShopId then takes the shop id from the loaded
	 * deal's shop.
	 */
	public static void invokeWithSrcId(Activity activity, Deal deal, int source, String srcId) {
		Intent intent = new Intent(activity, DealDetailActivity.class);
		intent.putExtra("deal", deal);
		intent.putExtra("deal_src", source);
		intent.putExtra("deal_src_id", srcId);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_deal_detail);
		mContext = this;
		// Must be set before the load task runs, because getRemoteDeal reads it for the query
		// string.
		mSupportType = ClientPayType.SupportType.AUTO_DAIGOU;

		// getFromValue runs first because every later step reads the fields it fills; initView
		// creates mLoadDealTask before the listeners and execute use it.
		getFromValue();
		initView();
		setViewListeners();
		// Deep-link launches carry no Deal, so only system settings are set up here. Other
		// launches draw the passed deal with isLoadFinished still false.
		if (mWeiXinFlag) {
			Settings.systemInit();
		} else {
			if (mDeal != null) {
				setDealContent();
			}
		}
		// mDealUrl may be null; getRemoteDeal then builds the URL from the deal id.
		mLoadDealTask.execute(mDealUrl);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up a favorite added on another screen. setFavoriteDeal only ever sets the flag to
		// true.
		setFavoriteDeal();
	}

	private void initView() {
		mBottomView = (BaseBottomView) findViewById(R.id.v_bottom_view);
		mPBar = (ProgressBar) findViewById(R.id.click_progressBar);
		mLoadingMsg = (TextView) findViewById(R.id.tv_empty_tip);
		/* 团单布局 */
		mScrollView = (ExtendsScrollView) findViewById(R.id.sv_deal_detail_scroller);
		mDealImage = (ImageView) findViewById(R.id.img_deal_detail_icon);
		mPreengageImage = (ImageView) findViewById(R.id.img_preengage);

		mTextFavorite = (TextView) findViewById(R.id.tv_deal_favorite);
		mTextShare = (TextView) findViewById(R.id.tv_deal_share);
		mErrorText = (TextView) findViewById(R.id.tv_deal_error);

		mDaigouLayout = (LinearLayout) findViewById(R.id.llayout_daigou_tips);
		mDaigouTips = (LightTextView) findViewById(R.id.tv_daigou_tips);

		mDealWapText = (TextView) findViewById(R.id.tv_deal_detail_wap);
		mTextDescribe = (LightTextView) findViewById(R.id.tv_deal_detail_describe);
		mTextDealNotice = (LightTextView) findViewById(R.id.tv_deal_detail_notice);

		mShopLayout = (ViewGroup) findViewById(R.id.v_deal_shop_info);
		mShopBaseLayout = (ViewGroup) findViewById(R.id.v_shoop_info_base);
		mShopName = (TextView) findViewById(R.id.tv_shop_name);
		mShopDistance = (TextView) findViewById(R.id.tv_shop_distance);
		mShopAddress = (TextView) findViewById(R.id.tv_shop_address);
		mShopTel = (ImageView) findViewById(R.id.img_shop_tel);
		mDealAllShops = (TextView) findViewById(R.id.tv_deal_all_shops);
		mDealSuitWebView = (WebView) findViewById(R.id.webview_deal_suit);
		// JavaScript is enabled for the suit HTML that setDealContent loads into this view.
		mDealSuitWebView.getSettings().setJavaScriptEnabled(true);
		mDealSuitWebView.setVerticalScrollbarOverlay(true);
		mDealPriceBar = (DealPriceBar) findViewById(R.id.v_deal_price_bar);
		mDealPriceBarTop = (DealPriceBar) findViewById(R.id.v_deal_price_bar_top);
		// An AsyncTask instance can run only once, so the retry handler below builds a new one
		// instead of reusing this one.
		mLoadDealTask = new LoadDealTask();
	}

	private void setViewListeners() {
		mTextFavorite.setOnClickListener(this);
		mTextShare.setOnClickListener(this);
		mErrorText.setOnClickListener(this);
		mDealWapText.setOnClickListener(this);
		mDealPriceBar.setOnClickListener(this);
		mDealPriceBarTop.setOnClickListener(this);
		mShopBaseLayout.setOnClickListener(this);
		mDealAllShops.setOnClickListener(this);
		mShopTel.setOnClickListener(this);
		mBottomView.setRightBtnClickListener(this);

		mLoadingMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old task is cancelled and replaced, because execute cannot be called twice
				// on the same AsyncTask.
				mLoadDealTask.cancel(true);
				mLoadDealTask = new LoadDealTask();
				mLoadDealTask.execute(mDealUrl);
			}
		});

		mScrollView.setOnScrollListener(new ExtendsScrollView.ScrollListener() {
			@Override
			public void onScroll(View view, int scrollY) {
				// For an image 300px tall, scrollY 300 shows the top price bar and scrollY 299
				// hides it.
				if (scrollY >= mDealImage.getHeight()) {
					mDealPriceBarTop.setVisibility(View.VISIBLE);
				} else {
					mDealPriceBarTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 获取来源值 */
	public void getFromValue() {
		Intent intent = this.getIntent();
		// A launch with intent data is treated as a deep link: only the dealId query parameter is
		// read, the other fields keep their defaults, and mWeiXinFlag makes back() return to
		// HomeActivity.
		if (intent != null && intent.getData() != null) {
			mDealId = intent.getData().getQueryParameter("dealId");
			mWeiXinFlag = true;
		} else if (intent != null) {
			mPushFlag = intent.getBooleanExtra("push_flag", false);
			mDealId = intent.getStringExtra("dealId");
			mDeal = (Deal) intent.getSerializableExtra("deal");
			mShopId = intent.getStringExtra("shop_id");
			mDealSrc = intent.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
			// A missing source id becomes "" so the dealSrcId query parameter is never the text
			// "null".
			mDealSrcId = intent.getStringExtra("deal_src_id") == null ? "" : intent.getStringExtra("deal_src_id");
			mDealUrl = intent.getStringExtra("limit_buy");
		}
	}

	/** 初始化团单内容 */
	public void setDealContent() {
		// Called twice: once before the load, drawing only the image, price, description and
		// history entry, and once after a successful load, drawing everything.
		if (mDeal != null) {
			String imgUrl = "";
			// Before the load, an empty big-image URL is passed, so only the normal image URL is
			// available to loadImageMirror.
			if (isLoadFinished) {
				imgUrl = mDeal.mBigImgUrl;
			}
			ImageUtils.loadImageMirror(imgUrl, mDeal.mNormalImgUrl, mDealImage,
					R.drawable.app_deal_img_default);
			if (isLoadFinished) {
				mPreengageImage.setVisibility(mDeal.mAppointment ? View.GONE : View.VISIBLE);
			}

			mDealPriceBar.setPriceByDeal(mDeal, isLoadFinished);
			mDealPriceBarTop.setPriceByDeal(mDeal, isLoadFinished);

			mTextDescribe.setText(mDeal.mSite == null ? mDeal.mDescribe : "[" + mDeal.mSite.mName
					+ "]" + mDeal.mDescribe);
			// Saved to history, keyed by deal id, on every call, including the partial pre-load
			// draw.
			HistoryTable.getInstance().save(mDeal.mId, mDeal);
			if (isLoadFinished) {
				setBuyBtnStatus();
				// The suit section is hidden first, so a deal without suit info leaves it hidden.
				findViewById(R.id.llayout_deal_suit).setVisibility(View.GONE);
				if (StringUtils.isEmpty(mDeal.mSuitInfo) == false) {
					findViewById(R.id.llayout_deal_suit).setVisibility(View.VISIBLE);
					String html = mDeal.mSuitInfo;
					// Before Honeycomb, every percent sign is removed from the suit HTML.
					if (!Utils.hasHoneycomb()) {
						html = html.replaceAll("%", "");
					}
					// Matches a font declaration made of a pixel size and a quoted run of CJK
					// ideographs. For example, font:13px followed by a quoted CJK font name
					// becomes font:15px. Only the first match is replaced.
					Pattern findPattern = Pattern.compile("font:\\d+px\\s+\"[\u4e00-\u9fa5]+\"");
					Matcher matcher = findPattern.matcher(html);
					if (matcher.find()) {
						html = matcher.replaceFirst("font:15px");
					}
					mDealSuitWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
				mDaigouLayout.setVisibility(View.GONE);
				if ((mDeal.mDaigou != null) && (StringUtils.isEmpty(mDeal.mDaigou.tips) == false)) {
					mDaigouLayout.setVisibility(View.VISIBLE);
					mDaigouTips.setText(mDeal.mDaigou.tips);
				}

				// A null, empty or one-character notice is treated as absent and its section is
				// hidden.
				if (StringUtil.isEmpty(mDeal.mNotice) || mDeal.mNotice.length() < 2) {
					findViewById(R.id.llayout_notice).setVisibility(View.GONE);
				} else {
					findViewById(R.id.llayout_notice).setVisibility(View.VISIBLE);
					mTextDealNotice.setText(mDeal.mNotice);
				}

				// The phone button and its divider are changed only when a shop exists. For a null
				// shop, setShopInfo hides the whole block, because getShopDistance returns the
				// invalid value.
				if (mDeal.mShop != null) {
					if (CommonUtils.isEmpty(mDeal.mShop.getTels())) {
						mShopTel.setVisibility(View.GONE);
						findViewById(R.id.divider_iv).setVisibility(View.GONE);

					} else {
						mShopTel.setVisibility(View.VISIBLE);
						findViewById(R.id.divider_iv).setVisibility(View.VISIBLE);
					}
				}
				setShopInfo(mDeal.mShop);
				// Checked again because mDeal was replaced by the loaded copy.
				setFavoriteDeal();
			}
		}
	}

	private void setBuyBtnStatus() {
		mBottomView.setVisibility(View.VISIBLE);
		mBottomView.getRightBtn().setVisibility(View.VISIBLE);
		// The checks run in order: sold out, then close time already past, then buyable (mCanBuy
		// not zero and a pay type set), then the "go look" label. The first two disable the
		// button.
		if (mDeal.mIsSoldOUt) {
			mBottomView.getRightBtn().setClickable(false);
			mBottomView.getRightBtn().setBackgroundColor(Color.parseColor("#D3D3D3"));
			mBottomView.getRightBtn().setText(R.string.app_deal_sold_out);
		} else if (mDeal.mCloseTime != null && mDeal.mCloseTime.before(new Date())) {
			mBottomView.getRightBtn().setClickable(false);
			mBottomView.getRightBtn().setBackgroundColor(Color.parseColor("#D3D3D3"));
			mBottomView.getRightBtn().setText(R.string.app_deal_expire_time);
		} else if (mDeal.mCanBuy != 0 && !StringUtils.isEmpty(mDeal.mPayType)) {
			// 免费预约
			if (mDeal.mPrice <= 0) {
				mBottomView.getRightBtn().setText("立即参与");
			} else {
				mBottomView.getRightBtn().setText("立即购买");
			}
		} else {
			setGoLookText();
		}
	}

	private void setGoLookText() {
		// Parses the site list stored under this preference key. The label becomes "去" + alias +
		// "买" for the first site whose id matches the deal's site and whose alias is non-empty;
		// otherwise it stays the default.
		String sites = PreferencesUtils.getString("a_s");
		List<Site> siteList = SiteParser.parserAllSite(sites);
		String btnStr = "去看看";
		if (!CommonUtils.isEmpty(siteList) && mDeal.mSite != null) {
			final int size = siteList.size();
			for (int i = 0; i < size; i++) {
				Site site = siteList.get(i);
				if (mDeal.mSite.mId.equals(site.mId)) {
					if (!StringUtils.isEmpty(site.mAlias)) {
						btnStr = "去" + site.mAlias + "买";
						break;
					}
				}
			}
		}
		mBottomView.getRightBtn().setText(btnStr);
	}

	/** 设置商家信息 */
	private void setShopInfo(Shop shop) {
		// Unknown distance (-1) is tested first because it is also at or below zero. Zero or less
		// hides the whole block and returns before the shop is touched, which is what protects a
		// null shop.
		double dist = getShopDistance(shop);
		if (dist == UNKNOWN_DISTANCE) {
			mShopDistance.setVisibility(View.GONE);
		} else if (dist <= INVALID_DISTANCE) {
			mShopLayout.setVisibility(View.GONE);
			return;
		} else {
			// The distance is rounded half-up to one decimal, so 2.36 is shown as "2.4km".
			mShopDistance.setText(new BigDecimal(dist).setScale(1, BigDecimal.ROUND_HALF_UP)
					+ "km");
		}
		mShopLayout.setVisibility(View.VISIBLE);
		mShopName.setText(shop.getName());
		mShopAddress.setText(shop.getAddress());
		// With more than one shop, a count link is shown. Otherwise the link is made INVISIBLE,
		// which keeps its layout space.
		if (mDeal.mShopCount > 1) {
			mDealAllShops.setText("查看" + mDeal.mShopCount + "家适用商铺");
		} else {
			mDealAllShops.setVisibility(View.INVISIBLE);
		}
	}

	/** 获取商家距离 */
	public double getShopDistance(Shop shop) {
		// A null shop or a shop without a name gives INVALID_DISTANCE. Missing stored coordinates
		// give UNKNOWN_DISTANCE. A computed distance of exactly 0 also falls into setShopInfo's
		// hide branch.
		double shopDistance = INVALID_DISTANCE;
		if (shop == null || StringUtil.isEmpty(shop.getName())) {
			return shopDistance;
		}
		String sLat = PreferencesUtils.getString("latitude_current");
		String sLng = PreferencesUtils.getString("longitude_current");
		if (StringUtil.isEmpty(sLat) || StringUtil.isEmpty(sLng)) {
			shopDistance = UNKNOWN_DISTANCE;
		} else {
			shopDistance = CommonUtils.calcDistance(Double.parseDouble(sLat),
					Double.parseDouble(sLng), shop.getLatitude(), shop.getLongitude());
			// A result above 5000, in the units calcDistance returns, is treated as invalid, so
			// the shop block is hidden.
			if (shopDistance > 5000) {
				// 距离过远视做无效数据
				shopDistance = INVALID_DISTANCE;
			}
		}
		return shopDistance;
	}

	/** 设置是否收藏团单 */
	private void setFavoriteDeal() {
		if (mDeal != null) {
			// Ids are compared as strings. On a match the filled icon is set and the loop stops.
			for (String id : Settings.getFavoriteDealIds()) {
				if (id.equals(String.valueOf(mDeal.mId))) {
					mDealFavorite = true;
					mTextFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.app_favorite_icon_bg, 0, 0);
					break;
				}
			}
		}
	}

	/** 加载团单任务 */
	private class LoadDealTask extends AsyncTask<String, Void, Deal> {
		@Override
		protected void onPreExecute() {
			// While loading, the spinner is shown and both the retry message and the bottom bar
			// are hidden.
			mPBar.setVisibility(View.VISIBLE);
			mLoadingMsg.setVisibility(View.GONE);
			findViewById(R.id.llayout_detail_bottom).setVisibility(View.GONE);
		}

		@Override
		protected Deal doInBackground(String... params) {
			// Runs on the worker thread; it returns null on any failure, and onPostExecute takes
			// null as a failed load.
			Deal tmpDeal = getRemoteDeal(params);
			return tmpDeal;
		}

		@Override
		protected void onPostExecute(Deal deal) {
			if (deal != null) {
				isLoadFinished = true;
				// The loaded deal is combined with any deal that was passed in through copyTo;
				// mDeal is still null after an id-only launch.
				mDeal = deal.copyTo(mDeal);
				setDealContent();
				mPBar.setVisibility(View.GONE);
				mLoadingMsg.setVisibility(View.GONE);
				findViewById(R.id.llayout_detail_bottom).setVisibility(View.VISIBLE);
			} else {
				// A failed load keeps clicks blocked and shows a tappable retry message, which
				// restarts the load.
				isLoadFinished = false;
				mPBar.setVisibility(View.GONE);
				mLoadingMsg.setVisibility(View.VISIBLE);
				mLoadingMsg.setText(R.string.load_click_again_label);
			}
		}
	}

	private Deal getRemoteDeal(String... params) {
		Deal remoteDeal = null;
		try {
			String url = "";
			// For example, a path "x/1" gives BASE_URL + "x/1?". Without a path, the id of the
			// passed deal wins over the id from the intent.
			if (params.length > 0 && !StringUtils.isEmpty(params[0])) {
				url = NetworkConfig.getNetConfig().BASE_URL + params[0] + "?";
			} else {
				url = NetworkConfig.getNetConfig().DEAL_BUY_ID
						+ (mDeal == null ? mDealId : mDeal.mId) + "?";
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("supportType", mSupportType.toString());
			map.put("imgType", "all");
			map.put("imgModel", "webp");
			map.put("shopId", getShopId());
			map.put("dealSrc", mDealSrc + "");
			map.put("dealSrcId", mDealSrcId + "");
			// Adds the map entries as query parameters to the URL.
			url = NetworkConfig.getUrl(url, map);
			String response = ServiceManager.getNetworkService().getSync(url);
			remoteDeal = DealParser.parseDeal(response);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
		return remoteDeal;
	}

	/**
	 * A shop id from the intent wins. Otherwise the deal's shop id is used, and "" when there is
	 * no deal or no shop.
	 */
	private String getShopId() {
		String shopId = "";
		if (StringUtils.isEmpty(mShopId)) {
			shopId = mDeal == null ? "" : (mDeal.mShop == null ? "" : mDeal.mShop.getId());
		} else {
			shopId = mShopId;
		}
		return shopId;
	}

	@Override
	public void onClick(View v) {
		// No click does anything until a deal exists and the remote load has finished; this
		// includes the buy button.
		if (mDeal == null) {
			return;
		}
		if (!isLoadFinished) {
			return;
		}
		switch (v.getId()) {
		// 购买或去看看
		case R.id.tv_bottom_right_btn:
			goBuyOrLook();
			break;
		// 分享
		case R.id.tv_deal_share:
			ShareDialog.Builder builder = ShareDialog.Builder.invoteBuilder(this, "分享一个团购",
					mDeal.mDescribe, mDeal.mNormalImgUrl, mDeal.mShareUrl, mDeal.mSmallImgUrl,
					mDeal.mId);
			builder.show();
			break;
		// 收藏
		case R.id.tv_deal_favorite:
			// When the user is not logged in, the favorite action waits for the LOGIN_TO_FAVORITE
			// result and then runs again in onActivityResult.
			if (!isCollection) {
				if (Session2.isLogin()) {
					new AddFavoriteTask(DealDetailActivity.this, mDeal, mDealFavorite).execute();
				} else {
					CommonUtils.showToastMessage(DealDetailActivity.this, "您还未登录，请先登录");
					Intent intent = new Intent(mContext, UserLoginActivity.class);
					startActivityForResult(intent, AppConfig.LOGIN_TO_FAVORITE);
				}
			}
			break;
		// 商家
		case R.id.tv_deal_all_shops:
			startMoreShopActivity();
			break;
		case R.id.v_shoop_info_base:
			invokeMap(mDeal.mShop);
			break;
		case R.id.img_shop_tel:
			String callNumber = "";
			// Calls the first number in the shop's tel list, or "" when the list is empty.
			if (mDeal.mShop != null) {
				callNumber = CommonUtils.isEmpty(mDeal.mShop.getTels()) ? "" : mDeal.mShop.getTels()
						.get(0);
			}
			PhoneUtils.phoneCall(this, callNumber);
			break;
		// 团单报错
		case R.id.tv_deal_error:
			startFeedbackActivity();
			break;
		// 去看商品详情
		case R.id.tv_deal_detail_wap:
			startDealWebViewActivity();
			break;
		}
	}

	/** 提出修改反馈 */
	private void startFeedbackActivity() {
		Intent intent = new Intent(this, DealCorrectionActivity.class);
		intent.putExtra("dealId", mDeal.mId + "");
		intent.putExtra("description", mDeal.mDescribe);
		startActivity(intent);
	}

	/** 更多商家 */
	private void startMoreShopActivity() {
		if (mDeal != null) {
			Intent intent = new Intent(mContext, ShopListActivity.class);
			intent.putExtra("dealId", mDeal.mId + "");
			startActivity(intent);
		}
	}

	private void invokeMap(final Shop shop) {
		// Installed map apps are tried first. If none handles the geo intent, the in-app map
		// opens. Any exception, including one from a null shop, is logged and nothing opens.
		try {
			if (!invokeInstallMap(shop)) {
				Spot spot = new Spot();
				// Coordinates are scaled by one million and truncated to int, so 31.2304 becomes
				// 31230400.
				spot.latitude = (int) (shop.getLatitude() * 1E6);
				spot.longitude = (int) (shop.getLongitude() * 1E6);
				spot.address = (shop.getName());
				Intent intent = new Intent(this, SpotSettingMapActivity.class);
				intent.putExtra("SPOT_KEY", spot);
				intent.putExtra("shop_add", true);
				startActivity(intent);
				Analytics.onEvent(this, "dealmap", "d:" + shop.getId());
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private boolean invokeInstallMap(final Shop shop) {
		boolean flag = false;
		// For latitude 31.23, longitude 121.47 and name S, the URI is
		// "geo:31.23,121.47?q=31.23,121.47(S)".
		String u = "geo:" + shop.getLatitude() + "," + shop.getLongitude() + "?q="
				+ shop.getLatitude() + "," + shop.getLongitude() + "(" + shop.getName() + ")";
		Uri uri = Uri.parse(u);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		final List<AppInfo> list = getApps(mContext, intent);
		// Returns true as soon as the chooser is shown, whether or not the user then picks an app.
		if (list != null && list.size() > 0) {
			flag = true;
			final AppsAdapter adapter = new AppsAdapter(mContext);
			adapter.setList(list);
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("请选择");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					intent.addFlags(0);
					// Pins the intent to the chosen activity, so it opens directly instead of
					// asking the system to choose again.
					intent.setClassName(list.get(which).packageName, list.get(which).activityName);
					startActivity(intent);
					Analytics.onEvent(mContext, "dealmap", "d:" + shop.getId());
				}
			});
			builder.show();
		}
		return flag;
	}

	public List<AppInfo> getApps(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		// Entries without activityInfo are skipped. The result is an empty list, not null, when
		// nothing matches.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		for (ResolveInfo crn : list) {
			ActivityInfo ac = crn.activityInfo;
			if (ac != null) {
				AppInfo app = new AppInfo();
				app.icon = crn.loadIcon(pm);
				app.label = crn.loadLabel(pm);
				app.packageName = ac.packageName;
				app.activityName = ac.name;
				result.add(app);
			}
		}
		return result;
	}

	private void startDealWebViewActivity() {
		Intent intent = new Intent(mContext, DealWebViewActivity.class);
		intent.putExtra("deal", mDeal);
		intent.putExtra("shop_id", getShopId());
		intent.putExtra("deal_src", mDealSrc);
		intent.putExtra("deal_src_id", mDealSrcId);
		// The result comes back under DEAL_WAB so onActivityResult can apply a favorite change
		// made on the web page.
		startActivityForResult(intent, AppConfig.DEAL_WAB);
	}

	private void startOrderActivity() {
		Analytics.onEvent(this, "dealbuy");
		CreateOrderActivity.invoke(this, mDeal, mDealSrc, mDealSrcId, getShopId(), 6);
	}

	private void goBuyOrLook() {
		// Uses the same buyable test as setBuyBtnStatus; a deal that cannot be bought opens the
		// web detail page instead.
		if (mDeal.mCanBuy == 0 || StringUtils.isEmpty(mDeal.mPayType)) {
			startDealWebViewActivity();
		} else {
			if (StringUtils.isEmpty(mDeal.mWarning) == false) {
				// A non-empty warning must be confirmed in a dialog; only its button continues to
				// goToNextStep.
				MAlertDialog.showDialogWithMidTip(this, "", mDeal.mWarning,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToNextStep();
							}
						});
			} else {
				goToNextStep();
			}
		}
	}

	private void goToNextStep() {
		// The WAP_CPS type needs a coupon query first, which requires login. Dialog type 2 returns
		// through request code 6 or REQUEST_PRESTRAIN_ORDER, and both rerun the coupon task.
		if (mDeal.mSelectedType == ClientPayType.SupportType.WAP_CPS.getType()) {
			if (Session2.isLogin()) {
				new GetUserCouponTask(this).execute();
			} else {
				LoginOrRegisterDialog dialog = new LoginOrRegisterDialog(this, 2);
				dialog.show();
			}
		} else {
			goForwardToBuy();
		}
	}

	private void goForwardToBuy() {
		// Dialog type 1 returns through REQUEST_LOGIN or REQUEST_REGISTER, and both lead to
		// startOrderActivity.
		if (Session2.isLogin()) {
			startOrderActivity();
		} else {
			LoginOrRegisterDialog dialog = new LoginOrRegisterDialog(this, 1);
			dialog.show();
		}
	}

	private void goForwardToCPS() {
		// Exceptions from building the CPS URL are logged and nothing opens.
		try {
			Intent intent = new Intent(this, AdvertisementWebViewActivity.class);
			intent.putExtra("zheFlag", true);
			intent.putExtra("url", getCpsUrl());
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private String getCpsUrl() throws Exception {
		String url = mDeal.mOrderUrl;
		// An empty order URL is returned unchanged. Otherwise the user, device and channel fields
		// are appended as a query string.
		if (!StringUtils.isEmpty(url)) {
			String authorization = Session2.getLoginUser() == null ? "" : Session2.getLoginUser()
					.getId();
			String mobile = Session2.getLoginUser() == null ? "" : Session2.getLoginUser()
					.getPhoneNumber();
			String url_source = "tuan800_app";

			url += "?uid=" + (Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
			url += "&mobile="
					+ (Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getPhoneNumber());
			url += "&platform=android";
			url += "&version=" + Application.getInstance().getVersionName();
			url += "&source=" + url_source;
			url += "&deviceId=" + DeviceInfo.getDeviceId();
			url += "&orderPage=true";
			url += "&mac=" + DeviceInfo.getMacAddress();
			// The sign is the MD5 of "id&phone&tuan800_app"; for user id "42" with no phone, that
			// is MD5 of "42&&tuan800_app".
			url += "&sign="
					+ MD5.getMD5(new StringBuilder().append(authorization).append("&").append(mobile)
							.append("&").append(url_source).toString());

			url += "&orderSource=" + mDealSrc;
			url += "&channelid=" + Config.PARTNER_ID;
		}
		// Logs the order URL as stored in the deal, not the URL built above.
		LogUtil.d("{DealDetail} --> cps url = " + mDeal.mOrderUrl);
		return url;
	}

	/**
	 * Request codes for startActivityForResult. The login button of dialog type 2 uses the literal
	 * 6 instead.
	 */
	private static final int REQUEST_PRESTRAIN_ORDER = 34;
	private static final int REQUEST_LOGIN = 9;
	private static final int REQUEST_REGISTER = 11;

	private class GetUserCouponTask extends LoadingDialog<Void, String> {
		public GetUserCouponTask(Context context) {
			super(context, R.string.app_net_request, R.string.app_data_load_fail);
		}

		@Override
		public String doInBackground(Void... params) {
			String response = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", Session2.getLoginUser().getId());
				map.put("device_id", DeviceInfo.getDeviceId());
				map.put("mac", DeviceInfo.getMacAddress());
				map.put("mobile", Session2.getLoginUser().getPhoneNumber());
				map.put(
						"product_id",
						(mDeal.mDaigou == null ? mDeal.mId : mDeal.mDaigou.productId) + "");// 如果代购优惠券，需要传外部商品id，即代购商品都id
				map.put("select_type", mDeal.mSelectedType + ""); // 购买支持类型
				map.put("has_zhi", "1");
				map.put("client_sign", "1");
				map.put("page_no", "-1");
				String url = NetworkConfig.getUrl(
						NetworkConfig.getNetConfig().COUPON_LIST_URL, map);
				response = ServiceManager.getNetworkService().getSync(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		public void doStuffWithResult(String result) {
			// The parser picks the final purchase type. WAP_CPS opens the CPS web page; any other
			// type replaces mSelectedType and goes to the order path, which checks login again.
			int selectType = CouponParser.getSelTypeByCoupon(result);
			LogUtil.d("{DealDetail} --> selectType = " + selectType);
			if (selectType == ClientPayType.SupportType.WAP_CPS.getType()) {
				goForwardToCPS();
			} else {
				mDeal.mSelectedType = selectType;
				goForwardToBuy();
			}
		}
	};

	/**
	 * Static, so it takes the host activity as a parameter. The chosen request code goes to that
	 * activity's onActivityResult, which acts only on LOGIN_SUCCESS or REGISTER_SUCCESS.
	 */
	public static class LoginOrRegisterDialog extends CustomDialog.Builder {
		/** type为1时登录后直接下单，否则登录后先查询优惠券 */
		public LoginOrRegisterDialog(final Activity context, final int type) {
			super(context);
			setTitle("请登录后继续购买");
			setPositiveButton(R.string.app_buy_login, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context, UserLoginActivity.class);
					context.startActivityForResult(intent,
							type == 1 ? REQUEST_LOGIN : 6);
				}
			});
			setNegativeButton(R.string.app_buy_register, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(context, UserPhoneActivity.class);
					intent.putExtra("isFromLogin", true);
					context.startActivityForResult(intent,
							type == 1 ? REQUEST_REGISTER
									: REQUEST_PRESTRAIN_ORDER);
				}
			});
		}
	}

	/** 收藏团购 */
	private class AddFavoriteTask extends FavoriteDialog {
		/**
		 * Marks the favorite action busy and sets the icon to the opposite of the current state
		 * before the request completes. The final state arrives through setFavorite.
		 */
		public AddFavoriteTask(Context context, Deal deal, boolean favorite) {
			super(context, deal, favorite);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			isCollection = true;
			if (!mDealFavorite) {
				mTextFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.app_favorite_icon_bg, 0, 0);
			} else {
				mTextFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.app_favorite_b_icon_bg, 0, 0);
			}
		}

		@Override
		public void setFavorite(Boolean favorite) {
			setFavoriteSession(favorite);
		}
	}

	private void setFavoriteSession(Boolean favorite) {
		// Only a real change sets DEAL_FAVORITE as the result: for example, false to true sets it,
		// and true to true does not. The icon always follows the final state, and the busy flag is
		// cleared.
		if (favorite != mDealFavorite) {
			isToFavorite = true;
			setResult(AppConfig.DEAL_FAVORITE);
		}
		mDealFavorite = favorite;
		final int favoriteBg = favorite ? R.drawable.app_favorite_icon_bg
				: R.drawable.app_favorite_b_icon_bg;
		mTextFavorite.setCompoundDrawablesWithIntrinsicBounds(0, favoriteBg, 0, 0);
		isCollection = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login and registration routing runs only on success codes. Request code 6 also
		// appears in the second block, where RESULT_OK closes this page instead.
		if (resultCode == AppConfig.LOGIN_SUCCESS || resultCode == AppConfig.REGISTER_SUCCESS) {
			switch (requestCode) {
			case REQUEST_LOGIN:
			case REQUEST_REGISTER:
				startOrderActivity();
				break;
			case AppConfig.LOGIN_TO_FAVORITE:
				new AddFavoriteTask(mContext, mDeal, mDealFavorite).execute();
				break;
			case REQUEST_PRESTRAIN_ORDER:
			case 6:
				new GetUserCouponTask(this).execute();
				break;
			}
		}
		// The web detail page can add or remove the favorite; its result is applied the same way
		// as a favorite task's result.
		if (requestCode == AppConfig.DEAL_WAB) {
			if (resultCode == AppConfig.WEB_FAVORITE_DEAL_TURE) {
				setFavoriteSession(true);
			} else if (resultCode == AppConfig.WEB_FAVORITE_DEAL_FALSE) {
				setFavoriteSession(false);
			}
		} else if (requestCode == 6 && resultCode == RESULT_OK) {
			back();
		}
	}

	private void back() {
		// Cancels the load so onPostExecute does not draw into a finishing activity.
		if (mLoadDealTask != null) {
			mLoadDealTask.cancel(true);
		}
		// Push and deep-link launches go to HomeActivity with CLEAR_TOP, because this page may be
		// the only one in the back stack.
		if (mPushFlag || mWeiXinFlag) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			// RESULT_OK is set only if no favorite change has already set DEAL_FAVORITE.
			if (!isToFavorite) {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always handled by back() and consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class AppsAdapter extends ArrayListAdapter<AppInfo> {
		public AppsAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call and fills it with the app's icon and label at that
			// position.
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_maps, null);
			ImageView appIcon = (ImageView) view.findViewById(R.id.img_icon);
			appIcon.setImageDrawable(mList.get(position).icon);
			TextView appName = (TextView) view.findViewById(R.id.tv_name);
			appName.setText(mList.get(position).label);
			return view;
		}

	}
}
