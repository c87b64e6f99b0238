/*
 * Shows one order's detail screen from an order passed in the launching intent, merged with a
 * locally cached copy, then refreshed from the network. reLoadData draws at once from cached or
 * intent data and starts GetOrderDetailTask. That task replaces mOrder, redraws, and chains
 * GetDealTask, which merges the deal and redraws the shop section. saveCache writes the order,
 * with its deal attached, back to OrderCacheTable only after both tasks have finished. The
 * more-button menu and the refund, phone and map actions read the shared mOrder and mDeal fields,
 * and marking or deleting an order reloads the screen or closes it.
 */
package com.fenlezo.android.tuan800.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.framework.util.Utils;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.beans.AppInfo;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beans.Spot;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.parser.MyOrderParser;
import com.fenlezo.android.tuan800.tables.OrderCacheTable;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.ui.extendsview.LightTextView;
import com.fenlezo.android.tuan800.ui.extendsview.OrderLoadingDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.DateUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.NetStatusUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for most views, so onClick dispatches on view id instead
 * of using separate listeners.
 */
public class OrderDetailActivity extends BaseContainerActivity implements View.OnClickListener {

	/**
	 * Passed as the position argument of operateOrder. Delete success removes the order from the
	 * cache and finishes the screen.
	 */
	private static final int ORDER_DELETE = 1;
	/**
	 * Equals the literal 0 that markOrderConsumer passes to operateOrder. It selects the
	 * ORDER_CONSUME endpoint and the reload-on-success path.
	 */
	private static final int ORDER_MARK_CONSUME = 0;
	private Context mContext;
	private BaseBottomView mBottomView;
	private TextView mOrderStatus;
	/**
	 * Replaced by the cached copy in reLoadData and by the parsed server order in
	 * GetOrderDetailTask, so readers always see the latest source.
	 */
	private MyOrder mOrder;
	private Deal mDeal;
	/**
	 * Kept separately so the request URLs still carry an order number when mOrder is null.
	 */
	private String mOrderNo;
	private TextView mOrderCode, mExpiredTime, mOrderRefund, mOrderNoTv, mDealDes, mDealPrice, mDealCount, mOrderCoupon, mCreateTime, mOrderPaymentPrice, mRefundBtn, mSiteNameTag, mServicePhone;
	private ImageView mMoreBtn;
	private ImageView mOrderPic;
	/**
	 * Labels for the more-button dialog, rebuilt by setOrderStatus. The dialog's which index is
	 * looked up in this array, so order and contents must stay in step with the shown list.
	 */
	private String[] mOrderTags;
	private ProgressBar mProBar;
	private TextView mLoadingMsg;
	/**
	 * isOrderLoadFinish and isDealLoadFinish gate saveCache. isFromPaySuc switches the loading UI
	 * to RefreshDataView and changes where back navigation goes.
	 */
	private boolean isFromPaySuc, isOrderLoadFinish, isDealLoadFinish;
	private RelativeLayout mOrderCodeLayout;
	private LinearLayout mShopInfo;
	private TextView mShopCount, mShopName, mShopAddress, mShopDistance;
	private LinearLayout mShopPhone;
	private LinearLayout mSuitInfo;
	private WebView mSuitWebView;
	private LightTextView mDealTip;
	private WebView mLotteryWeb;
	/**
	 * Sent as the supportType query value when fetching the deal in getRemoteDeal.
	 */
	private ClientPayType.SupportType mSupportType;

	/**
	 * Writes to LogUtil with a fixed class prefix so messages from this screen can be filtered.
	 */
	public static void debug(String msg) {
		LogUtil.d("[OrderDetailActivity]--> " + msg);
	}


	/**
	 * Order matters: getValue fills mOrder before init and setListener bind the views, and
	 * reLoadData needs both the data and the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_order_detail);
		// Fixed before any task runs, because getRemoteDeal reads it on a background thread.
		mSupportType = ClientPayType.SupportType.AUTO_DAIGOU;
		getValue();
		init();
		setListener();
		reLoadData();
	}

	/**
	 * Reads the order, optional deal and pay-success flag from the intent. A missing intent or
	 * extra leaves the fields null or false.
	 */
	private void getValue() {
		Intent intent = getIntent();
		if (intent != null) {
			// Extras are deserialized copies, so the caller's objects are not shared with this
			// screen.
			mOrder = (MyOrder) intent.getSerializableExtra("my_order");
			mDeal = (Deal) intent.getSerializableExtra("deal");
			isFromPaySuc = intent.getBooleanExtra("pay_suc_to_order", false);
			if (mOrder != null) {
				mOrderNo = mOrder.orderNo;
			}
		}
	}

	/**
	 * Binds all views once. The lottery WebView is set up with JavaScript and DOM storage because
	 * status 1007 shows a loaded page there instead of the detail layout.
	 */
	private void init() {
		mContext = this;
		mRefreshDataView = (RefreshDataView) findViewById(R.id.v_refresh);
		mBottomView = (BaseBottomView) findViewById(R.id.v_order_detail_bottom);
		mOrderStatus = (TextView) findViewById(R.id.tv_order_detail_status);
		mOrderCodeLayout = (RelativeLayout) findViewById(R.id.rlayout_order_code);
		mOrderCode = (TextView) findViewById(R.id.tv_order_detail_code);
		mExpiredTime = (TextView) findViewById(R.id.tv_order_detail_expired);
		mOrderRefund = (TextView) findViewById(R.id.tv_order_detail_refund);
		mMoreBtn = (ImageView) findViewById(R.id.img_more_btn);
		mProBar = (ProgressBar) findViewById(R.id.click_progressBar);
		mLoadingMsg = (TextView) findViewById(R.id.tv_empty_tip);
		mShopInfo = (LinearLayout) findViewById(R.id.llayout_shop_info);
		mShopCount = (TextView) findViewById(R.id.tv_deal_shops);
		mShopName = (TextView) findViewById(R.id.tv_shop_name);
		mShopAddress = (TextView) findViewById(R.id.tv_shop_address);
		mShopDistance = (TextView) findViewById(R.id.tv_shop_distance);
		mShopPhone = (LinearLayout) findViewById(R.id.llayout_shop_tel);
		mSuitInfo = (LinearLayout) findViewById(R.id.llayout_deal_suit);
		mSuitWebView = (WebView) findViewById(R.id.web_deal_suit);
		mDealTip = (LightTextView) findViewById(R.id.v_deal_tip);
		mOrderNoTv = (TextView) findViewById(R.id.tv_order_detail_no);
		mOrderPic = (ImageView) findViewById(R.id.img_deal_icon);
		mDealDes = (TextView) findViewById(R.id.tv_deal_describe);
		mDealPrice = (TextView) findViewById(R.id.tv_deal_price);
		mDealCount = (TextView) findViewById(R.id.tv_deal_count);
		mOrderCoupon = (TextView) findViewById(R.id.tv_order_coupon);
		mCreateTime = (TextView) findViewById(R.id.tv_order_detail_create_time);
		mOrderPaymentPrice = (TextView) findViewById(R.id.tv_order_detail_payment_price);
		mRefundBtn = (TextView) findViewById(R.id.tv_order_detail_refund_btn);
		mSiteNameTag = (TextView) findViewById(R.id.tv_site_tag);
		mServicePhone = (TextView) findViewById(R.id.tv_order_detail_phone);
		// Caching follows the LOAD_DEFAULT mode of WebSettings, and image loading is left
		// unblocked so the lottery page renders fully.
		mLotteryWeb = (WebView) findViewById(R.id.web_order_zero);
		WebSettings webSettings = mLotteryWeb.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mBottomView.getRightBtn().setVisibility(View.VISIBLE);
		mBottomView.getRightBtn().setText("再次购买");
		// Stops the bottom bar's parent from stealing touch events from the bottom view.
		mBottomView.getParent().requestDisallowInterceptTouchEvent(true);
	}

	/**
	 * Must run after init because every listener target is a field that init assigns.
	 */
	private void setListener() {
		findViewById(R.id.rlayout_shop_info).setOnClickListener(this);
		findViewById(R.id.img_shop_tel).setOnClickListener(this);
		findViewById(R.id.llayout_order_deal).setOnClickListener(this);
		mShopCount.setOnClickListener(this);
		mRefundBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
		mServicePhone.setOnClickListener(this);
		mBottomView.getRightBtn().setOnClickListener(this);
		mLoadingMsg.setOnClickListener(this);
		// A tap on the refresh image retries the order request only when getCurrentStatus reports
		// true.
		mRefreshDataView.setPicClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mRefreshDataView.getCurrentStatus()) {
					new GetOrderDetailTask().execute();
				}
			}
		});
		// Routes lottery page link clicks through MyWebViewClient.
		mLotteryWeb.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Shows the best data available right away, then refreshes. A cached order replaces the
	 * current one. Offline, the deal comes from the deal attached to the cached order, so the shop
	 * section can still draw.
	 */
	private void reLoadData() {
		MyOrder order = OrderCacheTable.getInstance().getOrder(mOrder.orderNo);
		if (order != null) {
			mOrder = order;
			// Online, the intent's deal is kept and GetDealTask later replaces it with fresh data.
			if (!NetStatusUtils.isNetAvailable()) {
				mDeal = mOrder.getAttachedDeal();
			}
		}
		// The task runs asynchronously, so the synchronous drawing below always uses the cached or
		// intent data first, and onPostExecute redraws over it.
		new GetOrderDetailTask().execute();
		try {
			// One exception is caught for both calls, so a failure in loadOrderContent also skips
			// loadShopInfo.
			loadOrderContent();
			loadShopInfo();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Draws the order section. setOrderStatus runs first because it sets up the status-dependent
	 * views that the lines below partly override.
	 */
	private void loadOrderContent() throws Exception {
		if (mOrder != null) {
			setOrderStatus();
			String orderNo;
			// For CHANNEL_ZHIGOU orders the shown number is the site's order number, otherwise it
			// is this app's order number.
			if (mOrder.orderDaiGouType == ClientPayType.SupportType.CHANNEL_ZHIGOU.getType()) {
				orderNo = mOrder.orderSiteOrderNo;
			} else {
				orderNo = mOrder.orderNo;
			}
			String orderNoStr = "订单号：" + orderNo;
			SpannableStringBuilder ssb = new SpannableStringBuilder(orderNoStr);
			// The label before the number is four characters, so a span starting at 4 colours only
			// the number. 0x21 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_red)), 4, orderNoStr.length(), 0x21);
			mOrderNoTv.setText(ssb);
			ImageUtils.loadImage(mOrder.orderImg, mOrderPic, R.drawable.app_deal_img_default);
			mDealDes.setText(mOrder.orderProductName);
			mDealPrice.setText(CommonUtils.filterStr("￥  " + CommonUtils.divided100(mOrder.orderPrice), ".0"));
			mDealCount.setText("X  " + mOrder.orderProductCount);
			mOrderCoupon.setVisibility(View.INVISIBLE);
			// The coupon line stays invisible but keeps its layout space unless a positive coupon
			// amount exists.
			if (mOrder.orderCouponPrice > 0) {
				mOrderCoupon.setVisibility(View.VISIBLE);
				String couponPrice = CommonUtils.filterStr("使用优惠券:" + CommonUtils.divided100(mOrder.orderCouponPrice), ".0") + "元";
				// orderCouponType 1 gets one coupon label, and every other value gets the other
				// label.
				mOrderCoupon.setText(couponPrice + (mOrder.orderCouponType == 1 ? "直减券" : "代金券"));
			}
			mCreateTime.setText("创建时间:" + mOrder.orderStatusTime);
			String price = CommonUtils.filterStr("实付款：￥" + CommonUtils.divided100(mOrder.orderPayment), ".0");
			SpannableString spannableString = new SpannableString(price);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price_color)), 4, price.length(), 0x21);
			mOrderPaymentPrice.setText(spannableString);
			// Overrides the visibility that setOrderConsume set: the refund button shows only when
			// isRefund is 1 and the status is 1006 or 1002.
			mRefundBtn.setVisibility(View.GONE);
			if (mOrder.isRefund == 1 && (mOrder.orderStatus == 1006 || mOrder.orderStatus == 1002)) {
				mRefundBtn.setVisibility(View.VISIBLE);
			}
			// Non-CHANNEL_ZHIGOU orders get the fixed service label and the phone string resource.
			// CHANNEL_ZHIGOU orders get their label later in loadShopInfo, once the deal's site is
			// known.
			if (mOrder.orderDaiGouType != ClientPayType.SupportType.CHANNEL_ZHIGOU.getType()) {
				mSiteNameTag.setText("示例商城客服电话:");
				mServicePhone.setText(R.string.feedback_phone_num);
			}
		}
	}

	/**
	 * Draws the deal and shop section, and does nothing while mDeal is null. It runs both from
	 * reLoadData and after GetDealTask succeeds.
	 */
	private void loadShopInfo() throws Exception {
		if (mDeal != null) {
			findViewById(R.id.llayout_deal_info).setVisibility(View.VISIBLE);
			mShopInfo.setVisibility(View.GONE);
			// The shop block appears only for a shop with a non-empty id. The call button inside
			// it appears only when the shop has phone numbers.
			if (mDeal.mShop != null && !StringUtils.isEmpty(mDeal.mShop.getId())) {
				mShopInfo.setVisibility(View.VISIBLE);
				mShopName.setText(mDeal.mShop.getName());
				mShopAddress.setText(mDeal.mShop.getAddress());
				mShopPhone.setVisibility(View.GONE);
				if (!CommonUtils.isEmpty(mDeal.mShop.getTels())) {
					mShopPhone.setVisibility(View.VISIBLE);
				}
			}
			mShopCount.setVisibility(View.GONE);
			// The "other shops" link appears only when more than one shop applies, for example 3
			// gives "3家店铺适用".
			if (mDeal.mShopCount > 1) {
				mShopCount.setVisibility(View.VISIBLE);
				mShopCount.setText(mDeal.mShopCount + "家店铺适用");
			}
			// The stored current location comes back as strings. Both must be non-empty, and the
			// shop must exist, before a distance is computed.
			String sLat = PreferencesUtils.getString("latitude_current");
			String sLng = PreferencesUtils.getString("longitude_current");
			Shop shop = mDeal.mShop;
			if (!StringUtil.isEmpty(sLat) && !StringUtil.isEmpty(sLng) && shop != null) {
				double distance = CommonUtils.calcDistance(Double.parseDouble(sLat), Double.parseDouble(sLng), shop.getLatitude(), shop.getLongitude());
				// Above 5000 the distance is hidden. Otherwise it is rounded half-up to one
				// decimal, so 2.345 becomes "2.3km".
				if (distance > 5000.0) {
					mShopDistance.setVisibility(View.GONE);
				} else {
					// Scale mode 4 is BigDecimal.ROUND_HALF_UP.
					mShopDistance.setText(new BigDecimal(distance).setScale(1, 4) + "km");
				}
			} else {
				mShopDistance.setVisibility(View.GONE);
			}
			mSuitInfo.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(mDeal.mSuitInfo)) {
				mSuitInfo.setVisibility(View.VISIBLE);
				String html = mDeal.mSuitInfo;
				// Before Honeycomb, every '%' is removed from the HTML before loading.
				if (!Utils.hasHoneycomb()) {
					html = html.replaceAll("%", "");
				}
				// Replaces only the first CSS font rule of the form font:<digits>px "<CJK name>"
				// with font:15px, so font:12px "宋体" becomes font:15px.
				Pattern pattern = Pattern.compile("font:\\d+px\\s+\"[\u4E00-\u9FA5]+\"");
				Matcher matcher = pattern.matcher(html);
				if (matcher.find()) {
					html = matcher.replaceFirst("font:15px");
				}
				mSuitWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
			// The notice block shows only for text at least two characters long. Shorter or empty
			// text hides the whole block.
			if (!StringUtil.isEmpty(mDeal.mNotice) && mDeal.mNotice.length() >= 2) {
				findViewById(R.id.llayout_deal_notice).setVisibility(View.VISIBLE);
				mDealTip.setText(mDeal.mNotice);
			} else {
				findViewById(R.id.llayout_deal_notice).setVisibility(View.GONE);
			}
			// Prefixes the product name with the site name in brackets when the site has a name,
			// giving "[Site]Product".
			if (mDeal.mSite != null) {
				mDealDes.setText(StringUtil.isNull(mDeal.mSite.mName) ? mOrder.orderProductName : "[" + mDeal.mSite.mName + "]" + mOrder.orderProductName);
			}
			// Completes the CHANNEL_ZHIGOU case skipped in loadOrderContent: the label uses the
			// site name and the number is the order's own phone.
			if (mDeal.mSite != null && mOrder.orderDaiGouType == ClientPayType.SupportType.CHANNEL_ZHIGOU.getType()) {
				mSiteNameTag.setText(mDeal.mSite.mName + "客服电话:");
				mServicePhone.setText(mOrder.orderTel);
			}
		}
	}

	/**
	 * Resets the layout to the normal detail view, then adjusts it by orderStatus and builds the
	 * more-menu labels. Each status code gets its own set of visible parts and menu entries.
	 */
	private void setOrderStatus() throws Exception {
		mBottomView.setVisibility(View.VISIBLE);
		mLotteryWeb.setVisibility(View.GONE);
		findViewById(R.id.llayout_order_detail).setVisibility(View.VISIBLE);
		List<String> tagList = new ArrayList<String>();
		// Codes 1003, 1004, 1005 and 1006 each show consume details through setOrderConsume. 1001
		// hides the code row. 1007 swaps the detail view for the lottery WebView.
		switch (mOrder.orderStatus) {
		case 1001:
			mRefundBtn.setVisibility(View.GONE);
			mOrderCodeLayout.setVisibility(View.GONE);
			break;
		case 1003:
			tagList.add("删除订单");
			setOrderConsume();
			break;
		case 1004:
			mRefundBtn.setVisibility(View.GONE);
			mMoreBtn.setVisibility(View.GONE);
			setOrderConsume();
			break;
		case 1005:
			tagList.add("删除订单");
			mRefundBtn.setVisibility(View.GONE);
			setOrderConsume();
			break;
		case 1006:
			tagList.add("标记为已消费");
			tagList.add("删除订单");
			setOrderConsume();
			break;
		case 1007:
			tagList.add("删除订单");
			findViewById(R.id.llayout_order_detail).setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mLotteryWeb.setVisibility(View.VISIBLE);
			mLotteryWeb.loadUrl(mOrder.lotteryUr);
			((TextView) findViewById(R.id.tv_order_detail_code_tag)).setText("抽奖码");
			mOrderCode.setText(mOrder.orderConsumerCode);
			break;
		default:
			// In the default branch, orderProcess 2 hides the code row and leaves the menu empty.
			if (mOrder.orderProcess == 2) {
				mOrderCodeLayout.setVisibility(View.GONE);
			} else {
				// Without a consumer code there is no "send to phone" entry. The short "删除" label
				// still reaches delOrder, because alertDialog treats every unmatched label as
				// delete.
				if (StringUtils.isEmpty(mOrder.orderConsumerCode)) {
					tagList.add("标记为已消费");
					tagList.add("删除");
				} else {
					tagList.add("标记为已消费");
					tagList.add("发送到手机");
					tagList.add("删除订单");
				}
				setOrderConsume();
			}
			break;
		}
		// The array is sized first and then filled by toArray. An empty list gives an empty menu.
		mOrderTags = new String[tagList.size()];
		mOrderTags = tagList.toArray(mOrderTags);

		// The label "订单状态：" is five characters, so start is 5 and only the status text after it
		// turns green.
		if (!StringUtils.isEmpty(mOrder.orderStatusDesc)) {
			String refund = "订单状态：";
			int start = refund.length();
			// Right after payment, an order with orderProcess 2 shows a fixed in-progress text
			// instead of the server's description.
			if (isFromPaySuc && mOrder.orderProcess == 2) {
				refund += "订单处理中";
			} else {
				refund += mOrder.orderStatusDesc;
			}
			SpannableStringBuilder style = new SpannableStringBuilder(refund);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.deep_green)), start, refund.length(), 0x21);
			mOrderStatus.setText(style);
		}
		// The refund line is left untouched for status 1007 and status 0. For other statuses, an
		// empty refundDescription shows the no-refund text and icon.
		if (!(mOrder.orderStatus == 1007 || mOrder.orderStatus == 0)) {
			if (StringUtils.isEmpty(mOrder.refundDescription)) {
				LogUtil.d("不支持退款");
				mOrderRefund.setText("不支持退款");
				mOrderRefund.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_refund_disable, 0, 0, 0);
			} else {
				mOrderRefund.setText(mOrder.refundDescription);
				mOrderRefund.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_time_out, 0, 0, 0);
			}
		}
	}

	/**
	 * Fills the expiry, the consumer code and the refund button for statuses that can be consumed.
	 * loadOrderContent later resets the refund button's visibility.
	 */
	private void setOrderConsume() {
		Date expireDate = DateUtils.parseDate(mOrder.orderExpireDate, "yyyy-MM-dd HH:mm:ss");
		mExpiredTime.setText("有效期：" + DateUtils.formatDate(expireDate, "yyyy-MM-dd"));
		String code = "详见短信";
		// Removes every "卡号:" label from the code. With no code, the fallback text tells the user
		// to see the SMS.
		if (!StringUtil.isNull(mOrder.orderConsumerCode)) {
			code = mOrder.orderConsumerCode.replaceAll("卡号:", "");
		}
		mOrderCode.setText(code);
		// Only provisional: loadOrderContent hides the button again unless its own refund
		// conditions hold.
		mRefundBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches every registered view by id. The bottom right button's id is tv_bottom_right_btn,
	 * which BaseBottomView provides.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bottom_right_btn:
			Intent intent = new Intent(mContext, DealDetailActivity.class);
			if (mDeal != null) {
				intent.putExtra("deal", mDeal);
			} else {
				intent.putExtra("dealId", mOrder.dealId);
			}
			startActivity(intent);
			break;
		// Retries whichever request has not completed. Because saveCache clears isOrderLoadFinish
		// after both loads, a later tap retries the order request again.
		case R.id.tv_empty_tip:
			if (!isOrderLoadFinish) {
				new GetOrderDetailTask().execute();
			} else {
				new GetDealTask().execute();
			}

			break;
		case R.id.img_shop_tel:
			// Calls the first listed number. The button is visible only when the shop's phone list
			// is non-empty.
			String phone = mDeal.mShop.getTels().get(0);
			PhoneUtils.phoneCall(this, phone);
			break;
		case R.id.img_more_btn:
			alertDialog();
			break;
		case R.id.tv_deal_shops:
			goOtherShops();
			break;
		case R.id.rlayout_shop_info:
			invokeMap();
			break;
		// The shop id passed on is empty when there is no deal or no shop. Without a deal, the
		// screen is opened by deal id.
		case R.id.llayout_order_deal:
			String shopId;
			if (mDeal == null) {
				shopId = "";
			} else if (mDeal.mShop == null) {
				shopId = "";
			} else {
				shopId = mDeal.mShop.getId();
			}
			if (mDeal == null) {
				DealDetailActivity.invoke(this, mOrder.dealId, AppConfig.DealSrc.SRC_DEFAULT, shopId);
			} else {
				DealDetailActivity.invoke(this, mDeal, AppConfig.DealSrc.SRC_DEFAULT, shopId);
			}
			break;
		case R.id.tv_order_detail_refund_btn:
			// A refund URL opens a web page. Otherwise the refund screen opens. Both start for a
			// result so onActivityResult can reload.
			if (mOrder != null) {
				if (StringUtil.isEmpty(mOrder.refundUrl)) {
					goRefundActivity();
				} else {
					goRefundWebActivity();
				}
			}
			break;
		case R.id.tv_order_detail_phone:
			// Falls back to a fixed number when the order has no phone.
			PhoneUtils.phoneCall(this, mOrder != null && !StringUtil.isEmpty(mOrder.orderTel) ? mOrder.orderTel : "4000000000");
			break;
		default:
			break;
		}
	}

	private void goOtherShops() {
		Intent intent = new Intent(this, ShopListActivity.class);
		intent.putExtra("dealId", "" + mDeal.mId);
		startActivity(intent);
	}

	/**
	 * The dialog's which index selects from mOrderTags. Any label other than the consume and SMS
	 * labels leads to delete.
	 */
	private void alertDialog() {
		MAlertDialog.showDialog(this, mOrderTags, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				// The SMS text is the raw orderConsumerCode, without the "卡号:" removal done for
				// display.
				String tag = mOrderTags[which];
				if ("标记为已消费".equals(tag)) {
					markOrderConsumer();
				} else if ("发送到手机".equals(tag)) {
					if (mOrder != null) {
						PhoneUtils.sendSms(mContext, mOrder.orderConsumerCode);
					}
				} else {
					delOrder();
				}
			}
		});

	}

	/**
	 * Asks for confirmation, then calls operateOrder with the mark-consumed action. Cancel does
	 * nothing.
	 */
	private void markOrderConsumer() {
		MAlertDialog.showDialogWithMidTip(this, "", "确定要将该订单标记为已消费吗?", true, "确定", "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				operateOrder(0);
			}
		}, null);
	}

	private void delOrder() {
		MAlertDialog.showDialogWithMidTip(this, "", "确定删除该订单?", true, "确定", "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				operateOrder(1);
			}
		}, null);
	}

	/**
	 * Sends the mark or delete request asynchronously behind a loading dialog. Nothing is sent
	 * once the activity is finishing.
	 */
	private void operateOrder(final int position) {
		String url;
		if (position == ORDER_MARK_CONSUME) {
			url = generalUrl(NetworkConfig.getNetConfig().ORDER_CONSUME);
		} else {
			url = generalUrl(NetworkConfig.getNetConfig().ORDER_DELETE);
		}
		// The dialog needs a live window, so it is shown only when the activity is not finishing.
		if (!this.isFinishing()) {
			final OrderLoadingDialog loadingDialog = new OrderLoadingDialog(this);
			loadingDialog.setMessage("正在" + (position == ORDER_MARK_CONSUME ? "标记订单" : "删除订单"));
			loadingDialog.show();
			// The callback compares status to 200, so it treats status as an HTTP-style code. 602
			// and all other codes show network error toasts without parsing.
			ServiceManager.getNetworkService().get(url, new NetworkService.ICallback() {
				public void onResponse(final int status, final String result) {
					// Dismisses only while the activity is alive, because the response may arrive
					// after the screen has closed.
					if (!isFinishing()) {
						loadingDialog.dismiss();
					}
					// A 200 response must be JSON with "successful" equal to 1. Any other value
					// shows the server's "error_msg", and malformed JSON shows a failure toast.
					if (status == 200) {
						try {
							JSONObject obj = new JSONObject(result);
							int success = obj.optInt("successful");
							String msg = obj.optString("error_msg");
							// setResult tells the caller that the order list changed, before the
							// screen closes or reloads.
							if (success == 1) {
								CommonUtils.showToastMessage(mContext, position == ORDER_MARK_CONSUME ? "标记成功" : "删除成功");
								setResult(AppConfig.ORDER_STATUS_ALTER);
								if (position == ORDER_DELETE) {
									OrderCacheTable.getInstance().remove(mOrder);
									finish();
								} else {
									reLoadData();
								}
							} else {
								CommonUtils.showToastMessage(mContext, msg);
							}
						} catch (JSONException e) {
							CommonUtils.showToastMessage(mContext, position == ORDER_MARK_CONSUME ? "标记失败" : "删除失败");
							LogUtil.e(e);
						}
					} else if (status == 602) {
						// Status 602 is the one code treated as a timeout.
						CommonUtils.showToastMessage(mContext, R.string.app_net_timeout);
					} else {
						CommonUtils.showToastMessage(mContext, R.string.app_net_error_msg);
					}
				}
			});
		}

	}

	/**
	 * Builds the mark and delete URL with user id, order number and access token. A logged-out
	 * user gets empty id and token values rather than a missing key.
	 */
	public String generalUrl(String baseUrl) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
		// Falls back to the number from the intent when no order object is loaded.
		params.put("order_no", mOrder == null ? mOrderNo : mOrder.orderNo);
		params.put("access_token", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getAccessToken());
		return NetworkConfig.getUrl(baseUrl, params);
	}

	/**
	 * Prefers an installed map app. Only when none can handle a geo URI does it open the in-app
	 * map with the shop's position.
	 */
	private void invokeMap() {
		Shop mShop = mDeal.mShop;
		if (!invokeInstallMap(mShop)) {
			Spot spot = new Spot();
			// Coordinates are stored as integer micro-degrees, for example 39.9123456 becomes
			// 39912345 after truncation.
			spot.latitude = (int) (mShop.getLatitude() * 1 * 1000000);
			spot.longitude = ((int) (mShop.getLongitude() * 1 * 1000000));
			spot.address = mShop.getName();
			Intent intent = new Intent(this, SpotSettingMapActivity.class);
			intent.putExtra("SPOT_KEY", spot);
			intent.putExtra("shop_add", true);
			startActivity(intent);
			Analytics.onEvent(this, "dealmap", "d:" + mShop.getId());
		}
	}

	/**
	 * Builds a geo URI such as geo:39.9,116.4?q=39.9,116.4(Name) and lists the apps that can open
	 * it. It returns true as soon as the chooser is shown, whether or not the user picks an app.
	 */
	private boolean invokeInstallMap(final Shop shop) {
		boolean result = false;

		String geoUri = "geo:" + shop.getLatitude() + "," + shop.getLongitude() + "?q=" + shop.getLatitude() + "," + shop.getLongitude() + "(" + shop.getName() + ")";
		Uri uri = Uri.parse(geoUri);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		final List<AppInfo> list = getApps(mContext, intent);
		if (list != null && list.size() > 0) {
			AppsAdapter adapter = new AppsAdapter(mContext);
			adapter.setList(list);
			final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("请选择");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					// Setting the class name makes the intent explicit, so the app the user chose
					// opens directly without the system chooser.
					intent.addFlags(0);
					intent.setClassName(list.get(which).packageName, list.get(which).activityName);
					startActivity(intent);
					Analytics.onEvent(mContext, "dealmap", "d:" + shop.getId());
				}
			});
			builder.show();
			result = true;
		}
		return result;
	}

	/**
	 * Converts the activities able to handle the intent into AppInfo rows with icon, label,
	 * package and activity names. Entries without activityInfo are skipped, and no matches gives
	 * an empty list.
	 */
	public List<AppInfo> getApps(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		List<AppInfo> result = new ArrayList<AppInfo>();
		for (ResolveInfo info : list) {
			ActivityInfo activityInfo = info.activityInfo;
			// ResolveInfo may describe a service or provider, in which case activityInfo is null
			// and the entry cannot be launched as an activity.
			if (activityInfo != null) {
				AppInfo app = new AppInfo();
				app.icon = info.loadIcon(pm);
				app.label = info.loadLabel(pm);
				app.packageName = activityInfo.packageName;
				app.activityName = activityInfo.name;
				result.add(app);
			}
		}
		return result;
	}

	/**
	 * Feeds the map chooser dialog. Row i shows the icon and label of the i-th AppInfo, matching
	 * the which index used when launching.
	 */
	class AppsAdapter extends ArrayListAdapter<AppInfo> {

		public AppsAdapter(Context context) {
			super(context);
		}

		/**
		 * Inflates a new row on every call and fills it from mList.
		 */
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_maps, null);
			((ImageView) view.findViewById(R.id.img_icon)).setImageDrawable(mList.get(i).icon);
			((TextView) view.findViewById(R.id.tv_name)).setText(mList.get(i).label);
			return view;
		}
	}

	private void goRefundWebActivity() {
		Intent intent = new Intent(this, AdvertisementWebViewActivity.class);
		intent.putExtra("url", mOrder.refundUrl);
		startActivityForResult(intent, AppConfig.ORDER_INTENT_OUT);
	}

	private void goRefundActivity() {
		Intent intent = new Intent(this, MyOrderRefundActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("my_order", mOrder);
		bundle.putSerializable("deal", mDeal);
		intent.putExtras(bundle);
		startActivityForResult(intent, AppConfig.ORDER_INTENT_OUT);
	}

	/**
	 * Only a RESULT_OK return from the refund screens counts. The change is passed up with
	 * setResult, and the screen reloads to show the new status.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AppConfig.ORDER_INTENT_OUT && resultCode == RESULT_OK) {
			setResult(AppConfig.ORDER_STATUS_ALTER);
			reLoadData();
		}
	}

	/**
	 * Builds the order detail URL. Its parameter names (orderNo, userId) differ from the ones
	 * generalUrl uses and must match what the detail endpoint expects.
	 */
	private String getUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_sign", "1");
		params.put("orderNo", mOrder == null ? mOrderNo : mOrder.orderNo);
		params.put("userId", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getId());
		params.put("access_token", Session2.getLoginUser() == null ? "" : Session2.getLoginUser().getAccessToken());
		return NetworkConfig.getUrl(NetworkConfig.getNetConfig().MY_ORDER_DETAIL_URL, params);
	}

	/**
	 * Runs on a background thread, because getSync blocks. The deal id is appended to the path and
	 * the rest goes in the query. Any failure is logged and returns null.
	 */
	private Deal getRemoteDeal() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("supportType", mSupportType.toString());
			params.put("imgType", "all");
			params.put("imgModel", "webp");
			params.put("shopId", mOrder.shopId);
			// The existing deal's id wins over the order's dealId when a deal is already present.
			String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().DEAL_BUY_ID + (mDeal == null ? mOrder.dealId : mDeal.mId) + "?", params);
			String result = ServiceManager.getNetworkService().getSync(url);
			Deal deal = DealParser.parseDeal(result);
			return deal;
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * Runs after each task. It writes only once both the order and the deal have loaded, then
	 * clears both flags so the next pair of loads can trigger another write.
	 */
	private void saveCache() {
		if (isOrderLoadFinish && isDealLoadFinish) {
			// Clearing the flags before the write means a task that finishes again does not save a
			// stale pair.
			isOrderLoadFinish = false;
			isDealLoadFinish = false;
			mOrder.attachDeal(mDeal);
			// The database write runs on its own thread to keep it off the UI thread. It captures
			// the current mOrder, with the deal attached just before.
			new Thread(new Runnable() {
				public void run() {
					OrderCacheTable.getInstance().saveOrReplace(mOrder);
				}
			}).start();
		}
	}

	/**
	 * Fetches the order in the background and redraws on the UI thread. The loading and failure UI
	 * follows the same isFromPaySuc split as in onPreExecute.
	 */
	public class GetOrderDetailTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {
			// The pay-success path uses the full RefreshDataView states. Other entries use the
			// small progress bar and the retry text.
			if (isFromPaySuc) {
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
			} else {
				mProBar.setVisibility(View.VISIBLE);
				mLoadingMsg.setVisibility(View.GONE);
			}
		}

		@Override
		public String doInBackground(Void... voids) {
			String s = null;
			try {
				s = ServiceManager.getNetworkService().getSync(getUrl());
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			// Only the first parsed order is used. A null or empty result, including a failed
			// request, shows the timeout or retry state.
			List<MyOrder> orders = MyOrderParser.parseMyOrder(s);
			if (!CommonUtils.isEmpty(orders)) {
				mOrder = orders.get(0);
				try {
					loadOrderContent();
				} catch (Exception e) {
					LogUtil.e(e);
				}
				// Marks the order half of the cache write as done, then chains the deal fetch,
				// which needs the freshly loaded shopId and dealId.
				isOrderLoadFinish = true;
				saveCache();
				// The deal request starts only after a successful order load, so an order failure
				// never triggers it.
				new GetDealTask().execute();
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
			} else {
				if (isFromPaySuc) {
					mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
					mRefreshDataView.setTipContent(getString(R.string.app_net_timeout));
				} else {
					mProBar.setVisibility(View.GONE);
					mLoadingMsg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Fetches the deal for the current order. It starts after GetOrderDetailTask or from the retry
	 * text.
	 */
	public class GetDealTask extends AsyncTask<Void, Void, Deal> {
		@Override
		public void onPreExecute() {
			mProBar.setVisibility(View.VISIBLE);
			mLoadingMsg.setVisibility(View.GONE);
		}

		@Override
		public Deal doInBackground(Void... voids) {
			return getRemoteDeal();
		}

		@Override
		protected void onPostExecute(Deal deal) {
			try {
				if (deal != null) {
					// copyTo merges the fresh deal with the existing one, and its return value
					// becomes mDeal.
					mDeal = deal.copyTo(mDeal);
					isDealLoadFinish = true;
					mProBar.setVisibility(View.GONE);
					mLoadingMsg.setVisibility(View.GONE);
					findViewById(R.id.llayout_deal_info).setVisibility(View.VISIBLE);
					loadShopInfo();
				} else {
					mProBar.setVisibility(View.GONE);
					mLoadingMsg.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
			// Runs on failure too. It saves only when both flags are set, and a failed deal leaves
			// isDealLoadFinish false.
			saveCache();
		}
	}

	/**
	 * Keeps the lottery page inside its WebView and opens every other link in
	 * OperationWebViewActivity. Returning true cancels the in-place load.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only an exact string match with the lottery URL loads in place. Redirects or added
			// query strings count as other links.
			if (!mOrder.lotteryUr.equals(url)) {
				Intent intent = new Intent(mContext, OperationWebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	/**
	 * Back goes through backActivity and is consumed. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After a payment, back goes to the user centre with a flag instead of the previous screen.
	 * Either way this screen finishes.
	 */
	public void backActivity() {
		if (isFromPaySuc) {
			Intent intent = new Intent(this, MyActivity.class);
			intent.putExtra("order_to_user_center", true);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

}
