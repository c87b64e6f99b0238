/*
 * Shows the order form for one deal and takes the user from quantity, suit, coupon and phone
 * choice through server-side order creation to one of several payment clients. onCreate reads the
 * intent extras and binds the views. loadData then either fetches suits (SuitTask) or, for a
 * reopened MyOrder, the deal itself (GetDealTask), and both end in setContent, which renders the
 * form and computes the price. Submitting runs getPayment → invalidate → payment dialog →
 * checkPluginInstalled → createOrder → CreateOrderTask → doPay; a zero price skips the dialog.
 * Payment results come back through mPayHandler or the broadcast receivers, which open
 * OrderPaySuccessActivity with request code 9. Prices are kept as BigDecimal in hundredths of the
 * shown amount and divided by 100 for display.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.pay2.Order2;
import com.fenlezo.android.framework.pay2.OrderException2;
import com.fenlezo.android.framework.pay2.Pay2;
import com.fenlezo.android.framework.pay2.alipay.plugin.AliPay2;
import com.fenlezo.android.framework.pay2.alipay.plugin.MobileSecurePayHelper2;
import com.fenlezo.android.framework.pay2.unipay.UniPay2;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.alipy.wap.WapPay;
import com.fenlezo.android.tuan800.base.BaseContainerActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Coupon;
import com.fenlezo.android.tuan800.beans.Daigou;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.beans.Payment;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.tenpay.TenWapPay;
import com.fenlezo.android.tuan800.ui.adapters.ArrayListAdapter;
import com.fenlezo.android.tuan800.ui.extendsview.BaseBottomView;
import com.fenlezo.android.tuan800.ui.extendsview.CustomDialog;
import com.fenlezo.android.tuan800.ui.extendsview.RefreshDataView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.ImageUtils;
import com.fenlezo.android.tuan800.utils.MAlertDialog;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;
import com.fenlezo.android.tuan800.utils.StringUtils;
import com.fenlezo.android.wxapi.pay.WeiXinPay2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreateOrderActivity extends BaseContainerActivity implements
		View.OnClickListener {
	/**
	 * Preference key holding the paymentId of the last chosen payment. createOrder writes it and
	 * getCurrentPayType reads it to preselect that entry in the dialog.
	 */
	private final static String PAY_TYPE_KEY = "pay_type_now";
	/**
	 * Numeric payment codes. generatePayments matches them as digit strings against
	 * mDeal.mPayType, and getPayment copies them into Payment.payMethod and Payment.payType.
	 */
	private static final int PAY_ALIPAY = 1;
	private static final int PAY_UNPAY = 3;
	private static final int PAY_ALI_WAP_PAY = 5;
	private static final int PAY_TENPAY = 7;
	private static final int PAY_WEIXIN = 10;
	/**
	 * Payment.paymentId values. currentPayType is compared with these in checkPluginInstalled,
	 * createOrder and doPay to pick the flow.
	 */
	private static final String TYPE_PAY_ALIPAY = "alipay";
	private static final String TYPE_PAY_UNIPAY = "unionpay";
	private static final String TYPE_PAY_TENPAY = "tenpay";
	private static final String TYPE_PAY_ALI_WAP_PAY = "ali_wap_pay";
	private static final String TYPE_PAY_WEIXIN = "weixin";
	/**
	 * Sent as the order's client pay category. createOrder gives CATEGORY_PAY_WEB only to
	 * TYPE_PAY_ALI_WAP_PAY and CATEGORY_PAY_PLUGIN to everything else.
	 */
	private static final int CATEGORY_PAY_PLUGIN = 1;   //插件支付
	private static final int CATEGORY_PAY_WEB = 2;   //网页支付

	private String currentPayType = TYPE_PAY_ALIPAY;
	public int currentPayCategory=CATEGORY_PAY_PLUGIN;   //当前支付方式类型
	/**
	 * Passed to Order2.createOrder. It is overwritten with Payment.payMethod when the user picks
	 * an entry, so the web variant sends PAY_ALIPAY here.
	 */
	private int mPayMethod = Pay2.PAY_METHOD_ALI;
	private Deal mDeal;
	private ScrollView mOrderContent;
	private ImageView mDealIcon;
	private TextView mTvDealDesc;
	private TextView mTvOrderPrice;
	private TextView mRefund;
	private LinearLayout mSuiteCatiner;
	private LinearLayout mSuiteLayout;
	private TextView mCouponDesc;
	private TextView mOrderQuestion;
	private EditText mOrderAnswer;
	private CheckBox mProtocolBox;
	private TextView mProductCount;
	private Button mBtnPlus;
	private Button mBtnSubtract;
	private TextView mBtnOrderSubmit;
	private BaseBottomView mBottomView;
	private TextView mTotalPrice;
	private ViewGroup mCouponLayout;
	private ViewGroup mMobileLayout;
	private TextView mTvMobilePhone;
	private TextView mTvMobilePhoneTip;
	private String mMobilePhone;
	private CustomDialog.Builder builder;
	private List<Payment> mPayments;
	private PaymentAdapter adapter;
	private Coupon mCoupon;
	/**
	 * Empty when the deal has no suits. setContent sets it to the first suit, a suit tap changes
	 * it, and onActivityResult clears it when a coupon moves the select type away from 2.
	 */
	private String mSuitId = "";
	/**
	 * clientInfo appends this only when it differs from SRC_DEFAULT.
	 */
	private int mDealSrc = AppConfig.DealSrc.SRC_DEFAULT;
	private String mDealSrcId = "";
	private MyOrder mMyOrder;
	/**
	 * Created by CreateOrderTask and kept across instance-state saves. Its orderNo is reused when
	 * createOrder runs again on this screen.
	 */
	private Order2 mOrder;
	private ClientPayType.SupportType mSupportType;
	/**
	 * Unit price in hundredths, chosen in setContent or by a suit tap. getTotalPrice multiplies it
	 * by the quantity.
	 */
	private BigDecimal mCalculatePrice;
	/**
	 * Sent to the server as the select type. It starts from the deal and can be replaced by the
	 * existing order or by a chosen coupon.
	 */
	private int mSelectType;
	private List<Daigou.Suit> mSuits;
	private String mShopId;
	private Activity mContext;
	private BroadcastReceiver mResultReceiver;
	/**
	 * These flags make registration happen at most once and let unregister calls be skipped
	 * safely. Unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	private boolean mRegisterReceiver = false;
	private WXPayResultReceiver mWXResultReceiver;
	public boolean mWXRegisterReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: setBottomView must assign mBtnOrderSubmit before setListeners
		// attaches to it, and loadData runs last because its callbacks write into the bound views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_create_order);
		mContext = this;
		getFromValue();
		init();
		setBottomView();
		setListeners();
		loadData();
	}

	/**
	 * Two entry modes exist: a Deal passed by invoke, or an existing MyOrder under "my_order".
	 * loadData branches on which one is non-null.
	 */
	private void getFromValue() {
		Intent intent = getIntent();
		if (intent != null) {
			mDeal = (Deal) intent.getSerializableExtra("deal");
			mDealSrc = intent.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
			mDealSrcId = intent.getStringExtra("deal_src_id");
			mMyOrder = (MyOrder) intent.getSerializableExtra("my_order");
			mShopId = intent.getStringExtra("shop_id");
		}
	}

	private void init() {
		// Fixed support type. It is sent both when fetching the deal and when creating the order.
		mSupportType = ClientPayType.SupportType.MANUAL_DAIGOU;
		mBottomView = (BaseBottomView) findViewById(R.id.v_order_bottom);
		mOrderContent = (ScrollView) findViewById(R.id.sv_order_content);
		mDealIcon = (ImageView) findViewById(R.id.img_deal_order_pic);
		mTvDealDesc = (TextView) findViewById(R.id.tv_deal_describe);
		mTvOrderPrice = (TextView) findViewById(R.id.tv_deal_price);
		mRefund = (TextView) findViewById(R.id.tv_deal_refundDesc);
		mSuiteCatiner = (LinearLayout) findViewById(R.id.llayout_suite_container);
		mSuiteLayout = (LinearLayout) findViewById(R.id.llayout_suit);
		mCouponDesc = (TextView) findViewById(R.id.tv_coupon_desc);
		mCouponLayout = (ViewGroup) findViewById(R.id.rlayout_coupon);
		mMobileLayout = (ViewGroup) findViewById(R.id.rlayout_mobile_phone);
		mTvMobilePhone = (TextView) findViewById(R.id.tv_mobile_phone);
		mTvMobilePhoneTip = (TextView) findViewById(R.id.tv_bind_new_phone_tip);
		mOrderQuestion = (TextView) findViewById(R.id.tv_order_question);
		mOrderAnswer = (EditText) findViewById(R.id.et_question_answer);
		mProtocolBox = (CheckBox) findViewById(R.id.ck_purchase_note);
		mProductCount = (TextView) findViewById(R.id.edit_product_count);
		mBtnPlus = (Button) findViewById(R.id.btn_num_plus);
		mBtnSubtract = (Button) findViewById(R.id.btn_num_subtract);
		mRefreshDataView = (RefreshDataView) findViewById(R.id.v_loading_pro);
		builder = new CustomDialog.Builder(mContext);
		builder.setTitle("请选择支付方式");
		adapter = new PaymentAdapter(mContext);
		// `which` indexes mPayments, so it must be the same list that showPayments handed to the
		// adapter. The choice then goes through the install check before any order is created.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Payment payment = mPayments.get(which);
				adapter.setCheckId(payment.paymentId);
				currentPayType = payment.paymentId;
				mPayMethod = payment.payMethod;
				checkPluginInstalled();
			}
		});
	}

	private void setBottomView() {
		// The left text shows the payable total. The right button is the submit button, whose id
		// tv_bottom_right_btn is handled in onClick.
		mTotalPrice = mBottomView.getLeftView();
		mTotalPrice.setVisibility(View.VISIBLE);
		mBtnOrderSubmit = mBottomView.getRightBtn();
	}

	private void setListeners() {
		findViewById(R.id.tv_purchase_pact).setOnClickListener(this);
		mBtnPlus.setOnClickListener(this);
		mBtnSubtract.setOnClickListener(this);
		mBtnOrderSubmit.setOnClickListener(this);
		mMobileLayout.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
		// The checkbox state is persisted so that setContent can restore it by comparing the
		// stored int with PURCHASE_NOTE_VALUE.
		mProtocolBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					PreferencesUtils.putInt("purchase_note", AppConfig.PURCHASE_NOTE_VALUE);
				} else {
					PreferencesUtils.remove("purchase_note");
				}
			}
		});

		mRefreshDataView.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reloads only when the refresh view reports, through getCurrentStatus, that a
				// retry is possible.
				if (mRefreshDataView.getCurrentStatus()) {
					loadData();
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Runs on every resume so that a number bound in BindPhoneActivity appears on return. When
		// nobody is logged in, mMobilePhone keeps its earlier value (null at first), and
		// invalidate then rejects the submit.
		super.onResume();
		if (Session2.isLogin() && Session2.getLoginUser() != null) {
			mMobilePhone = Session2.getLoginUser().getPhoneNumber();
			if (!StringUtil.isEmpty(mMobilePhone)) {
				mTvMobilePhone.setText(mMobilePhone);
				mTvMobilePhoneTip.setVisibility(View.VISIBLE);
			} else {
				mTvMobilePhone.setText("请绑定手机号");
				mTvMobilePhoneTip.setVisibility(View.GONE);
			}
		}
	}

	// 保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the order, the deal and the deal source are saved. mMyOrder, mCoupon, mSuits and
		// the quantity are not.
		super.onSaveInstanceState(outState);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", mOrder);
		bundle.putSerializable("deal", mDeal);
		bundle.putInt("deal_src", mDealSrc);
		outState.putBundle("saveData", bundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Bundle bundle = savedInstanceState.getBundle("saveData");
		if (bundle != null) {
			mOrder = (Order2) bundle.getSerializable("order");
			mDeal = (Deal) bundle.getSerializable("deal");
			mDealSrc = bundle.getInt("deal_src");
		}
	}

	/**
	 * A deal with suits loads them first. A deal without suits renders at once. An existing order
	 * fetches its deal through GetDealTask. With neither, nothing loads.
	 */
	private void loadData() {
		if (mDeal != null) {
			if (mDeal.mHasSuit) {
				new SuitTask(mDeal.mSelectedType).execute();
			} else {
				setContent();
			}
		} else if (mMyOrder != null) {
			new GetDealTask().execute();
		}
	}

	/**
	 * Gate before order creation. For the client-plugin type with its package missing, it starts
	 * the install and creates no order. The weixin type needs the client installed and supported,
	 * and only toasts otherwise. All other types go straight to createOrder.
	 */
	public void checkPluginInstalled() {
		/*
		 * 如果是支付宝并且安装包不存在，则去下载支付宝安装包
		 */
		if (currentPayType.equals(TYPE_PAY_ALIPAY)
				&& !MobileSecurePayHelper2.isMobile_spExist(this)) {
			MobileSecurePayHelper2.alipayInstall(CreateOrderActivity.this);
		} else if (currentPayType.equals(TYPE_PAY_WEIXIN)) {
			if (WeiXinPay2.isInstalled(CreateOrderActivity.this)) {
				if (!WeiXinPay2.isSupport()) {
					CommonUtils.showToastMessage(CreateOrderActivity.this, "请升级微信客户端");
				} else {
					createOrder();
				}
			} else {
				CommonUtils.showToastMessage(CreateOrderActivity.this, "请安装最新版微信客户端");
			}
		} else {
			createOrder();
		}

	}

	/**
	 * The category is chosen again on every call, so switching from the web type back to a plugin
	 * type resets it.
	 */
	private void createOrder() {
		// 如果是支付宝网页支付
		if (currentPayType.equals(TYPE_PAY_ALI_WAP_PAY)) {
			   currentPayCategory=CATEGORY_PAY_WEB;  //支付宝手机网页支付为网页支付
		}else{
			currentPayCategory=CATEGORY_PAY_PLUGIN; //默认插件支付
		}
		// Stored before the task runs, so the next dialog preselects this type even if creation
		// fails.
		PreferencesUtils.putString(PAY_TYPE_KEY, currentPayType);
		// The number comes from an order made earlier on this screen, otherwise from the reopened
		// MyOrder, and is empty when neither exists. It reaches CreateOrderTask as params[0].
		String orderNo = "";
		if (mOrder != null) {
			orderNo = mOrder.orderNo;
		} else if (mMyOrder != null) {
			orderNo = mMyOrder.orderNo;
		}
		new CreateOrderTask(mContext).execute(orderNo);
		// 统计支付
		Analytics.onEvent(this, "dealpay");
	}

	private void alertDealDialog() {
		// Retry runs GetDealTask again; cancel closes the screen.
		MAlertDialog.showDialogWithMidTip(mContext, "", "数据获取失败", false,
				"重试", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new GetDealTask().execute();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	/**
	 * Runs on GetDealTask's background thread and needs mMyOrder to be non-null. The URL is
	 * DEAL_BUY_ID + dealId + "?" plus the query params. Any exception is logged and yields null,
	 * which GetDealTask treats as failure.
	 */
	private Deal getRemoteDeal() {
		Deal deal = null;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("supportType", mSupportType.toString());
			params.put("imgType", "all");
			params.put("imgModel", "webp");
			params.put("shopId", getShopId());
			String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().DEAL_BUY_ID + mMyOrder.dealId + "?", params);

			String result = ServiceManager.getNetworkService().getSync(url);
			deal = DealParser.parseDeal(result);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return deal;
	}

	private void setContent() {
		mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
		mOrderContent.setVisibility(View.VISIBLE);
		// Price precedence is the first suit, then the daigou price unless it is -1, then
		// mDeal.mPrice. For example, with no suits and a daigou price of -1, the deal's own mPrice
		// is used.
		mSelectType = mDeal.mSelectedType;
		if (mSuits != null && mSuits.size() > 0) {
			mCalculatePrice = new BigDecimal(mSuits.get(0).price);
			mSuitId = mSuits.get(0).suitId;
		} else if (mDeal.mDaigou != null && mDeal.mDaigou.price != -1) {
			mCalculatePrice = new BigDecimal(mDeal.mDaigou.price);
		} else {
			mCalculatePrice = new BigDecimal(mDeal.mPrice);
		}

		if (!StringUtil.isEmpty(mDeal.mRefundDesc)) {
			mRefund.setText(mDeal.mRefundDesc);
			mRefund.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_time_out, 0, 0, 0);
		} else {
			mRefund.setText("不支持退款");
			mRefund.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_refund_disable, 0, 0, 0);
		}
		setSuites();
		if (mDeal.mSupportCoupons) {
			mCouponLayout.setEnabled(true);
			mCouponDesc.setText("使用优惠券");
			// A coupon from the existing order is rebuilt only when its price is positive, and the
			// order's daigou type replaces the select type.
			if (mMyOrder != null && mMyOrder.orderCouponPrice > 0) {
				mCoupon = new Coupon();
				mCoupon.type = mMyOrder.orderCouponType;
				mCoupon.couponPrice = mMyOrder.orderCouponPrice;
				mCoupon.couponCode = mMyOrder.orderCouponCode;
				mSelectType = mMyOrder.orderDaiGouType;
			}
		} else {
			mCouponLayout.setEnabled(false);
			mCouponDesc.setText("优惠券不可用");
		}
		if (mMyOrder != null) {
			// For a reopened order the saved quantity is shown; otherwise the layout's initial
			// text stays.
			mProductCount.setText("" + mMyOrder.orderProductCount);
		}

		ImageUtils.loadImage(mDeal.mNormalImgUrl, mDealIcon, Integer.valueOf(R.drawable.app_deal_img_default));
		mTvDealDesc.setText(mDeal.mDescribe);
		calculateTotalPrice();
		setNumBtnStatus();
		mProtocolBox.setChecked(PreferencesUtils.getInt("purchase_note") == AppConfig.PURCHASE_NOTE_VALUE);
		mBtnOrderSubmit.setVisibility(View.VISIBLE);
		// A price of zero or less is treated as a free participation. The pay label, protocol row
		// and divider are hidden, the daigou tips are shown as a question, and the button reads
		// "参与". getPayment then skips the payment dialog.
		if (mCalculatePrice.floatValue() <= 0) {
			findViewById(R.id.tv_pay_lable).setVisibility(View.GONE);
			findViewById(R.id.llayout_purchase_protocol).setVisibility(View.GONE);
			findViewById(R.id.img_create_order_bottom_divider).setVisibility(View.GONE);
			if (mDeal.mDaigou != null && !StringUtil.isNull(mDeal.mDaigou.tips)) {
				findViewById(R.id.llayout_question).setVisibility(View.VISIBLE);
				mOrderQuestion.setText(mDeal.mDaigou.tips);
			} else {
				findViewById(R.id.llayout_question).setVisibility(View.GONE);
			}
			mBtnOrderSubmit.setText("参与");
		} else {
			mBtnOrderSubmit.setText("付款");
		}
	}

	/**
	 * The suit at index 0 is drawn as selected, which matches the mSuitId chosen in setContent.
	 */
	private void setSuites() {
		if (CommonUtils.isEmpty(mSuits)) {
			mSuiteCatiner.setVisibility(View.GONE);
		} else {
			mSuiteCatiner.setVisibility(View.VISIBLE);
			for (int i = 0; i < mSuits.size(); i++) {
				mSuiteLayout.addView(createSuitView(i, mSuits.get(i)));
			}
		}
	}

	/**
	 * The tag carries the Suit so setSuiteBackground can read its price and name. A tap redraws
	 * every suit, then updates mSuitId and the unit price before recalculating.
	 */
	private View createSuitView(int i, final Daigou.Suit suit) {
		TextView suitView = new TextView(this);
		suitView.setTag(suit);
		setSuiteBackground(i == 0, suitView);
		suitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSuitBackground(v);
				mSuitId = suit.suitId;
				mCalculatePrice = new BigDecimal(suit.price);
				calculateTotalPrice();
			}
		});
		return suitView;
	}

	/**
	 * Assumes every child of mSuiteLayout is a TextView tagged with a Suit, as setSuites creates
	 * them.
	 */
	private void setSuitBackground(View view) {
		int count = mSuiteLayout.getChildCount();
		for (int j = 0; j < count; j++) {
			TextView textView = (TextView) mSuiteLayout.getChildAt(j);
			setSuiteBackground(view == textView, textView);
		}
	}

	private void setSuiteBackground(boolean checked, TextView suitView) {
		Daigou.Suit suit = (Daigou.Suit) suitView.getTag();
		// Text is "<price/100>元 <name>". For example, a price of 1990 gives "19.9元 ". A selected
		// suit is coloured whole; an unselected one colours the price and the name separately.
		String price = new BigDecimal(suit.price).divide(new BigDecimal(100)).toString() + "元 ";
		SpannableString ss = new SpannableString(price + suit.name);

		if (checked) {
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FD6000")), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			suitView.setBackgroundResource(R.drawable.app_options_sel);
		} else {
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#E51638")), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4F4F4F")), price.length(), price.length() + suit.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			suitView.setBackgroundResource(R.drawable.app_options_view_bg);
		}
		suitView.setText(ss);
		setSuiteViewLayout(suitView);
	}

	private void setSuiteViewLayout(TextView suitView) {
		// Margins and padding are raw pixels, not dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 15, 20, 15);
		suitView.setLayoutParams(lp);
		suitView.setGravity(Gravity.CENTER);
		suitView.setPadding(20, 20, 20, 20);
		suitView.setSingleLine();
	}

	/**
	 * Shows the unit price, then the total as unit × quantity. A type-1 coupon replaces the total
	 * with its own price ("减至"); any other type subtracts it ("减"). Example: unit 1000, quantity 3
	 * gives 3000; a 500 coupon of type 0 gives 2500, shown as ￥25, and of type 1 gives 500, shown
	 * as ￥5. Any exception is only printed, leaving the old text.
	 */
	private void calculateTotalPrice() {
		try {
			String price = mCalculatePrice.divide(new BigDecimal(100)).toString();
			mTvOrderPrice.setText("￥" + price);
			BigDecimal totalPrice = getTotalPrice();
			if (mCoupon != null) {
				if (mCoupon.type == 1) {
					totalPrice = new BigDecimal(mCoupon.couponPrice);
				} else {
					totalPrice = totalPrice.subtract(new BigDecimal(mCoupon.couponPrice));
				}
				BigDecimal cp = new BigDecimal(mCoupon.couponPrice).divide(new BigDecimal(100));
				String couponPrice = CommonUtils.filterStr("" + cp.floatValue(),".0");
				mCouponDesc.setTextColor(getResources().getColor(R.color.light_red));
				mCouponDesc.setText((mCoupon.type == 1 ? "减至 ￥" : "减 ￥") + couponPrice);
			}

			// A total of zero or less shows "0". The span starts at 5, the length of "应付金额：", so
			// only the amount is coloured.
			String str = "应付金额：￥" + ((totalPrice.floatValue() <= 0) ? "0" : totalPrice.divide(new BigDecimal(100)).toString());
			SpannableStringBuilder ssb = new SpannableStringBuilder(str);
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_red)), 5, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTotalPrice.setText(ssb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This total excludes the coupon. It is what the coupon screen receives and what
	 * CreateOrderTask sends.
	 */
	private BigDecimal getTotalPrice() throws Exception {
		int num = getProductNumber();
		BigDecimal totalPrice = mCalculatePrice.multiply(new BigDecimal(num));
		return totalPrice;
	}

	/**
	 * Empty or non-numeric text counts as 1. A positive daigou limit caps the result; for example,
	 * "7" with a limit of 5 gives 5. "0" parses to 0 and is only rejected by invalidate at submit.
	 */
	private int getProductNumber() {
		String _num = mProductCount.getText().toString();
		int num = (!StringUtil.isEmpty(_num) && CommonUtils.isNumeric(_num)) ? Integer
				.parseInt(_num) : 1;
		if (mDeal.mDaigou != null && (mDeal.mDaigou.limit > 0) && (num > mDeal.mDaigou.limit)) {
			num = mDeal.mDaigou.limit;
		}
		return num;
	}

	/**
	 * 打开下单页面
	 * 
	 * @param activity
	 * @param mDeal
	 * @param shopId
	 * @param requestCode
	 */
	public static void invoke(Activity activity, Deal mDeal, int dealSrc,
			String dealSrcId, String shopId, int requestCode) {
		Intent intent = new Intent(activity, CreateOrderActivity.class);
		intent.putExtra("deal", mDeal);
		intent.putExtra("deal_src", dealSrc);
		intent.putExtra("shop_id", shopId);
		intent.putExtra("deal_src_id", dealSrcId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_bottom_right_btn:
			getPayment();
			break;
		case R.id.btn_num_subtract: {
			subtractNum();
			setNumBtnStatus();
			break;
		}
		case R.id.btn_num_plus: {
			plusNum();
			setNumBtnStatus();
			break;
		}
		case R.id.rlayout_coupon: {
			try {
				// Passes the pre-coupon total as an int. The chosen coupon comes back through
				// onActivityResult.
				SelectCouponActivity.invoke(this, mDeal, getTotalPrice().intValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.rlayout_mobile_phone: {
			BindPhoneActivity.invoke(this, mMobilePhone, AppConfig.ORDER_TO_BIND);
			break;
		}
		case R.id.tv_purchase_pact: {
			showPurchaseProtocol();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AppConfig.ORDER_TO_COUPON && data != null) {
			mCoupon = (Coupon) data.getSerializableExtra("coupon");
			if (mCoupon != null) {
				// Leaving select type 2 for a different coupon type drops the chosen suit.
				if (mSelectType == 2 && mSelectType != mCoupon.selectType) {
					mSuitId = "";
				}
				mSelectType = mCoupon.selectType;
				String payType = mCoupon.payType;
				// A coupon may restrict the payment types, so the list is rebuilt from the new
				// mDeal.mPayType.
				if (!StringUtils.isEmpty(payType)) {
					mDeal.mPayType = payType;
					generatePayments();
				}
				calculateTotalPrice();
			}
		}else if(requestCode ==AppConfig.WAP_PAY_REQUEST){
			CommonUtils.showToastMessage(mContext, "支付失败");
		} else if (requestCode == 9) {
			// Success on the result screen passes RESULT_OK up to the caller and closes this
			// screen along with its receivers.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				closeActivity();
			}
		}
	}

	/**
	 * Increments only below a positive daigou limit and never passes 99. With no limit, 99 becomes
	 * 100 and is cut back to 99.
	 */
	private void plusNum() {
		int num = getProductNumber();
		if (mDeal.mDaigou != null && (mDeal.mDaigou.limit > 0)) {
			if (num < mDeal.mDaigou.limit) {
				num++;
			}
		} else {
			num++;
		}
		if (num >= 100) {
			num = 99;
		}
		mProductCount.setText("" + num);
		calculateTotalPrice();
	}

	/**
	 * Never goes below 1.
	 */
	private void subtractNum() {
		int num = getProductNumber();
		num--;
		if (num <= 0) {
			num = 1;
		}
		mProductCount.setText("" + num);
		calculateTotalPrice();
	}

	/**
	 * Minus is disabled at 1 or less. Plus is disabled at the limit, which is the positive daigou
	 * limit or 99 otherwise.
	 */
	private void setNumBtnStatus() {
		int num = getProductNumber();
		if (num <= 1) {
			mBtnSubtract.setEnabled(false);
		} else {
			mBtnSubtract.setEnabled(true);
		}
		int limit = 99;
		if (mDeal.mDaigou != null && (mDeal.mDaigou.limit > 0)) {
			limit = mDeal.mDaigou.limit;
		}
		if (num >= limit) {
			mBtnPlus.setEnabled(false);
		} else {
			mBtnPlus.setEnabled(true);
		}
	}

	/**
	 * 检测信息是否存在错误
	 */
	private void getPayment() {
		// The free path skips createOrder. It sends no order number and keeps the current
		// mPayMethod and currentPayCategory.
		boolean isZero = mCalculatePrice.floatValue() == 0;
		if (!invalidate(isZero)) {
			if (isZero) {
				new CreateOrderTask(mContext).execute();
			} else {
				showPayments();
			}
		}
	}

	/**
	 * Returns true when a problem was found and toasted; the first failing check wins. For a zero
	 * price, empty or "00" quantities and an unchecked protocol are allowed, but "0" and a missing
	 * or invalid phone are always rejected.
	 */
	public boolean invalidate(boolean isZero) {
		String _num = mProductCount.getText().toString().trim();
		if (StringUtil.isEmpty(_num) && !isZero) {
			CommonUtils.showToastMessage(this, "请填写购买数量");
		} else if (_num.equals("0") || (_num.equals("00") && !isZero)) {
			CommonUtils.showToastMessage(this, "购买数量不能为0");
		} else if (StringUtil.isEmpty(mMobilePhone)) {
			CommonUtils.showToastMessage(this, "请先绑定您的手机号");
		} else if (!CommonUtils.isMobilePhone(mMobilePhone)) {
			CommonUtils.showToastMessage(this, "手机号非法");
		} else if (!(mProtocolBox.isChecked()) && !isZero) {
			CommonUtils.showToastMessage(mContext, "请确认您已阅读购买协议");
		} else {
			return false;
		}
		return true;
	}

	// 显示支付方式
	private void showPayments() {
		// The list is rebuilt on every show. Any exception, for example from a null mPayType or an
		// empty list, goes to alertDialog, which closes the screen.
		try {
			generatePayments();
			Payment pay = getCurrentPayType(mPayments);
			adapter.setList(mPayments);
			adapter.setCheckId(pay.paymentId);
			builder.show();
		} catch (Exception e) {
			alertDialog();
		}
	}

	private void alertDialog() {
		// Skipped while the activity is finishing, so no dialog opens on a closing window.
		if (!isFinishing()) {
			MAlertDialog.showDialogWithMidTip(this, "",
					"很抱歉,支付方式获取失败,请返回重试",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeActivity();
						}
					});
		}
	}

	private void generatePayments() {
		// Codes "5", "7", "3" and "10" map to their payments; any other entry, including an empty
		// string, gives the client-plugin payment. For example, "1,5,10" yields three entries, and
		// an empty mPayType yields one. Repeated codes give repeated entries.
		mPayments = new ArrayList<Payment>();
		String[] types = mDeal.mPayType.split(",");
		int length = types.length;
		for (int i = 0; i < length; i++) {
			String type = types[i];
			if ("5".equals(type)) {
				mPayments.add(getPayment(PAY_ALI_WAP_PAY));
			} else if ("7".equals(type)) {
				mPayments.add(getPayment(PAY_TENPAY));
			} else if ("3".equals(type)) {
				mPayments.add(getPayment(PAY_UNPAY));
			} else if ("10".equals(type)) {
				mPayments.add(getPayment(PAY_WEIXIN));
			} else {
				mPayments.add(getPayment(PAY_ALIPAY));
			}
		}
	}

	// 获取支付方式
	private Payment getCurrentPayType(List<Payment> list) throws Exception {
		// Matches case-insensitively. With nothing stored, "" matches no entry and the first
		// payment is used. An empty list throws.
		String payType = "";
		if (!StringUtil.isEmpty(PreferencesUtils.getString(PAY_TYPE_KEY))) {
			payType = PreferencesUtils.getString(PAY_TYPE_KEY);
		}
		for (Payment payment : list) {
			if ((payType).equalsIgnoreCase(payment.paymentId)) {
				return payment;
			}
		}
		return list.get(0);
	}

	/**
	 * Unknown codes return null. generatePayments passes only known codes. The web variant uses
	 * payMethod PAY_ALIPAY with payType 5.
	 */
	private Payment getPayment(int payType) {
		Payment payment = null;

		switch (payType) {
		case PAY_ALIPAY:
			payment = new Payment();
			payment.paymentId = TYPE_PAY_ALIPAY;
			payment.paymentName = "支付宝客户端支付";
			payment.paymentDesc = "推荐已安装支付宝的用户使用";
			payment.paymentIcon = R.drawable.app_alipay_plugin;
			payment.payMethod = PAY_ALIPAY;
			payment.payType = String.valueOf(PAY_ALIPAY);
			break;
		case PAY_ALI_WAP_PAY:
			payment = new Payment();
			payment.paymentId = TYPE_PAY_ALI_WAP_PAY;
			payment.paymentName = "支付宝网页支付";
			payment.paymentDesc = "支持银行卡和支付宝账号支付";
			payment.paymentIcon = R.drawable.app_alipay_wap;
			payment.payMethod = PAY_ALIPAY;
			payment.payType = String.valueOf(PAY_ALI_WAP_PAY);
			break;
		case PAY_TENPAY:
			payment = new Payment();
			payment.paymentId = TYPE_PAY_TENPAY;
			payment.paymentName = "财付通支付";
			payment.paymentDesc = "支持银行卡和财付通账号支付";
			payment.paymentIcon = R.drawable.app_tenpay_plugin;
			payment.payMethod = PAY_TENPAY;
			payment.payType = String.valueOf(PAY_TENPAY);
			break;
		case PAY_UNPAY:
			payment = new Payment();
			payment.paymentId = TYPE_PAY_UNIPAY;
			payment.paymentName = "银联支付";
			payment.paymentDesc = "支持银行卡支付";
			payment.paymentIcon = R.drawable.app_unipay_plugin;
			payment.payMethod = PAY_UNPAY;
			payment.payType = String.valueOf(PAY_UNPAY);
			break;
		case PAY_WEIXIN:
			payment = new Payment();
			payment.paymentId = TYPE_PAY_WEIXIN;
			payment.paymentName = "微信支付";
			payment.paymentDesc = "推荐已安装微信的用户使用";
			payment.paymentIcon = R.drawable.app_weixin_plugin;
			payment.payMethod = PAY_WEIXIN;
			payment.payType = String.valueOf(PAY_WEIXIN);
			break;
		default:
			break;
		}

		return payment;
	}

	private void showPurchaseProtocol() {
		Intent intent = new Intent(mContext, AdvertisementWebViewActivity.class);
		intent.putExtra("url", "http://w.deals.example/faq/app/dgxy.html");
		startActivity(intent);
	}

	/**
	 * The loading dialog stays up while the order is created. doInBackground's result codes are
	 * mapped to actions in doStuffWithResult.
	 */
	private class CreateOrderTask extends LoadingDialog<String, Integer> {
		private String mErrorMsg;
		private final int SUCCESS = 1;
		private final int SUCCESS_ZERO = 2;
		private final int ERROR1 = 3;
		private final int ERROR2 = 4;
		private final int ERROR3 = 5;

		public CreateOrderTask(Context context) {
			super(context, R.string.app_order_creating, R.string.app_order_error3);
		}

		@Override
		public void onPreExecute() {
			setCanceledOutSide(false);
			super.onPreExecute();
		}

		@Override
		public Integer doInBackground(String... params) {
			try {
				String orderNo = "";
				if (params.length > 0) {
					orderNo = params[0];
				}
				int count = getProductNumber();
				BigDecimal totalPrice = getTotalPrice();
				String userId = "";
				String accessToken = "";
				if (Session2.getLoginUser() != null) {
					userId += Session2.getLoginUser().getId();
					accessToken += Session2.getLoginUser().getAccessToken();
				}
				String couponCode = mCoupon == null ? "" : mCoupon.couponCode;
				String productId = mDeal.mDaigou == null ? "-1" : mDeal.mDaigou.productId + "";
				String dealSrcId = StringUtil.isNull(mDealSrcId) ? ""
						: mDealSrcId;
				String zeroReMark = "";
				if (mOrderAnswer.getText() == null) {
					zeroReMark = "";
				} else {
					zeroReMark = mOrderAnswer.getText().toString().trim();
				}

				mOrder = Order2.createOrder(userId, accessToken, productId,
						count, totalPrice.intValue(), mMobilePhone, couponCode,
						"", clientInfo(), mSuitId, mSelectType + "",
						mSupportType.toString(), mPayMethod, currentPayCategory,
						orderNo, zeroReMark, getShopId(), dealSrcId);
				// Set after creation so that the order handed to the pay clients and
				// OrderPaySuccessActivity carries them.
				mOrder.couponPrice = mCoupon == null ? 0 : mCoupon.couponPrice;
				mOrder.phone = mMobilePhone;
				mOrder.clientPayType=currentPayCategory;
				// A zero total skips payment; doStuffWithResult posts a success message directly.
				return totalPrice.floatValue() == 0 ? SUCCESS_ZERO : SUCCESS;
			} catch (OrderException2 ex) {
				// The server's message is toasted as is. IllegalArgumentException and any other
				// exception map to fixed string resources.
				mErrorMsg = ex.getMessage();
				return ERROR1;
			} catch (IllegalArgumentException e) {
				return ERROR2;
			} catch (Exception e) {
				return ERROR3;
			}
		}

		@Override
		public void doStuffWithResult(Integer result) {
			switch (result) {
			case SUCCESS: {
				doPay();
				break;
			}
			case SUCCESS_ZERO:
				mPayHandler.sendMessage(Message.obtain(mPayHandler, Pay2.PAY_RESULT_SUC));
				break;
			case ERROR1:
				CommonUtils.showToastMessage(CreateOrderActivity.this, mErrorMsg);
				break;
			case ERROR2:
				CommonUtils.showToastMessage(CreateOrderActivity.this, getString(R.string.app_order_error1));
				break;
			case ERROR3:
				CommonUtils.showToastMessage(CreateOrderActivity.this, getString(R.string.app_order_error2));
				break;
			}
		}
	}

	/**
	 * Created on the main thread, so its messages run there. It is shared by the client-plugin
	 * payment, the weixin payment and the zero-price path. Success opens the result screen with
	 * code 9; failure or cancel toasts msg.obj when it is non-empty.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Pay2.PAY_RESULT_SUC: {
				OrderPaySuccessActivity.invoke(mContext, mOrder, mDeal, 9);
				break;
			}
			case Pay2.PAY_RESULT_FAILURE:
			case Pay2.PAY_RESULT_CANCEL:
				String error = (String) msg.obj;
				if (!StringUtil.isEmpty(error)) {
					CommonUtils.showToastMessage(CreateOrderActivity.this, error);
				}
			default:
				break;
			}
		}
	};

	/**
	 * Builds ten fields joined by "|_|": partner id, "1", version name, "1", city id, three empty
	 * fields, the deal source (empty when default) and "1". With the default source the tail reads
	 * "|_||_||_||_||_|1".
	 */
	private String clientInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append(Config.PARTNER_ID);
		sb.append("|_|");
		sb.append("1");
		sb.append("|_|");
		sb.append(Application.getInstance().getVersionName());
		sb.append("|_|");
		sb.append("1");
		sb.append("|_|");
		sb.append(Settings.getCityId());
		sb.append("|_|");
		sb.append("|_|");
		sb.append("|_|");
		sb.append("|_|");
		if (mDealSrc != AppConfig.DealSrc.SRC_DEFAULT) {
			sb.append(mDealSrc);
		}
		sb.append("|_|");
		sb.append("1");
		return sb.toString();
	}

	/**
	 * An explicit shop_id extra wins. Otherwise the deal's shop is used (empty without a shop),
	 * then the MyOrder's shopId. The result is empty when none apply.
	 */
	private String getShopId() {
		String shopId = "";
		if (StringUtils.isEmpty(mShopId)) {
			if (mDeal != null) {
				shopId = (mDeal.mShop == null) ? "" : mDeal.mShop.getId();
			} else if (mMyOrder != null) {
				shopId = mMyOrder.shopId;
			}
		} else {
			shopId = mShopId;
		}
		return shopId;
	}

	/**
	 * Dispatches on currentPayType. The unionpay and weixin flows register broadcast receivers
	 * first because their results arrive as broadcasts. The client-plugin and weixin flows also
	 * report through mPayHandler, while tenpay and the web variant receive the deal through
	 * setEntity. Exceptions are only printed, and the last branch handles TYPE_PAY_ALIPAY.
	 */
	private void doPay() {
		if (currentPayType.equals(TYPE_PAY_UNIPAY)) {
			try {
				UniPay2 pay = new UniPay2(this);
				pay.setTest(false);
				this.registerPayReceiver();
				pay.pay(mOrder);	
			} catch (Exception ex) {
				ex.printStackTrace();	
			}
		} else if(currentPayType.equals(TYPE_PAY_TENPAY)){
			try {
				TenWapPay pay = new TenWapPay(this);
				pay.setEntity(mDeal, mOrder);
				pay.pay(mOrder);
		        
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if(currentPayType.equals(TYPE_PAY_ALI_WAP_PAY)) {
			try {
				WapPay pay = new WapPay(this);
				pay.setEntity(mDeal, mOrder);
				pay.pay(mOrder);
		        
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		 else if (currentPayType.equals(TYPE_PAY_WEIXIN)) {
			try {
				
				WeiXinPay2 pay = new WeiXinPay2(this);
				this.registerWXPayReceiver();
				pay.setHandler(mPayHandler);
				pay.pay(mOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} else {
			try {
				AliPay2 pay = new AliPay2(this);
				pay.setCallback(mPayHandler);
				pay.pay(mOrder);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Listens for the "com.unionpay.uppay.payResult" action; registering a second time is a no-op.
	 */
	public void registerPayReceiver() {
		if (!mRegisterReceiver) {
			mResultReceiver = new PayResultReceiver();
			registerReceiver(mResultReceiver, new IntentFilter("com.unionpay.uppay.payResult"));
			mRegisterReceiver = true;
		}
	}

	/**
	 * Called from both closeActivity and onDestroy; the flag makes the second call do nothing.
	 */
	public void unregisterPayReceiver() {
		if (mRegisterReceiver) {
			unregisterReceiver(mResultReceiver);
			mResultReceiver = null;
			mRegisterReceiver = false;
		}
	}
	/**
	 * Listens for the "com.tencent.mm.payResult.action" action; registering a second time is a
	 * no-op.
	 */
	public void registerWXPayReceiver() {
		if (!mWXRegisterReceiver) {
			mWXResultReceiver = new WXPayResultReceiver();
			registerReceiver(mWXResultReceiver, new IntentFilter("com.tencent.mm.payResult.action"));
			mWXRegisterReceiver = true;
		}
	}

	public void unRegisterWXPayReceiver() {
		if (mWXRegisterReceiver) {
			unregisterReceiver(mWXResultReceiver);
			mWXResultReceiver = null;
			mWXRegisterReceiver = false;
		}
	}
	/**
	 * Only "success" in the "WXPayResult" extra, in any case, opens the result screen. Anything
	 * else, including a missing extra, toasts a failure.
	 */
	public class WXPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String payResult = intent.getStringExtra("WXPayResult");
			if ("success".equalsIgnoreCase(payResult)) {
				OrderPaySuccessActivity.invoke(mContext, mOrder, mDeal, 9);
			} else {
				CommonUtils.showToastMessage(mContext, "支付失败,请重试");
			}
		}
	}
	/**
	 * Same handling as the weixin receiver, reading the "PayResult" extra instead.
	 */
	public class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String payResult = intent.getStringExtra("PayResult");
			if ("success".equalsIgnoreCase(payResult)) {
				OrderPaySuccessActivity.invoke(mContext, mOrder, mDeal, 9);
			} else {
				CommonUtils.showToastMessage(mContext, "支付失败,请重试");
			}
		}
	}
	/**
	 * Fetches the deal's suits. A null or empty response shows the no-network state, whose picture
	 * click retries. A response with no suits shows the empty state; otherwise the form renders.
	 */
	private class SuitTask extends AsyncTask<Void, Void, String> {
		private String selectedType;

		private SuitTask(int selectedType) {
			// A non-positive type leaves selectedType null, and null is put into the query params.
			if (selectedType > 0) {
				this.selectedType = "" + selectedType;
			}
		}

		@Override
		protected void onPreExecute() {
			mOrderContent.setVisibility(View.GONE);
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		}

		@Override
		protected String doInBackground(Void... voids) {
			if (mDeal != null) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("deal_id", "" + mDeal.mId);
					// Needs mDeal.mDaigou; without it the exception is caught, null is returned
					// and the no-network state appears.
					params.put("product_id", "" + mDeal.mDaigou.productId);
					params.put("select_type", selectedType);
					String url = NetworkConfig.getUrl(NetworkConfig.getNetConfig().DEAL_SUIT_URL, params);
					return ServiceManager.getNetworkService().getSync(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			if (!StringUtils.isEmpty(s)) {
				mSuits = DealParser.parseSuit(s);
				if (!CommonUtils.isEmpty(mSuits)) {
					setContent();
				} else {
					mRefreshDataView.setStatus(RefreshDataView.CurStatus.LIST_DATA_NULL);
					mRefreshDataView.setTipContent("没有获取到套餐信息");
				}
			} else {
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.NO_NET_STATUS);
			}
		}
	}

	private class PaymentAdapter extends ArrayListAdapter<Payment> {
		private String checkId = TYPE_PAY_ALIPAY;

		public PaymentAdapter(Context context) {
			super(context);
		}

		public void setCheckId(String checkId) {
			this.checkId = checkId;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = mInflater.inflate(R.layout.include_payment_choice_item,
						null);
			}
			Payment payment = getList().get(i);
			((ImageView) view.findViewById(R.id.img_payment_icon))
					.setImageResource(payment.paymentIcon);
			((TextView) view.findViewById(R.id.tv_payment_name)).setText(payment.paymentName);
			((TextView) view.findViewById(R.id.tv_payment_desc)).setText(StringUtils.defaultString(payment.paymentDesc));

			return view;
		}
	}

	/**
	 * Loads the deal behind a reopened order. A failure hides the loading state and offers retry
	 * or close.
	 */
	private class GetDealTask extends AsyncTask<Void, Void, Deal> {
		@Override
		protected void onPreExecute() {
			mOrderContent.setVisibility(View.GONE);
			mRefreshDataView.setStatus(RefreshDataView.CurStatus.LOAD_DATA_STATUS);
		}

		@Override
		protected Deal doInBackground(Void... params) {
			Deal deal = null;
			try {
				deal = getRemoteDeal();
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return deal;
		}

		@Override
		protected void onPostExecute(Deal deal) {
			if (deal != null) {
				// copyTo merges the fetched deal into the current mDeal. Suits are loaded only
				// when the deal has them and the order's daigou type is CHANNEL_ZHIGOU; every
				// other case renders directly.
				mDeal = deal.copyTo(mDeal);
				if(mDeal.mHasSuit && mMyOrder.orderDaiGouType == ClientPayType.SupportType.CHANNEL_ZHIGOU.getType()){
					new SuitTask(ClientPayType.SupportType.CHANNEL_ZHIGOU.getType()).execute();
				}else{
					setContent();
				}
			} else {
				mRefreshDataView.setStatus(RefreshDataView.CurStatus.HIDE_ALL_STATUS);
				alertDealDialog();
			}
		}
	}

	/**
	 * Receivers are unregistered before finish. The back key comes here too, so leaving always
	 * releases them.
	 */
	public void closeActivity() {
		unregisterPayReceiver();
		unRegisterWXPayReceiver();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Repeats the unregister calls; the flags prevent a second unregister after closeActivity.
		super.onDestroy();
		this.unregisterPayReceiver();
		unRegisterWXPayReceiver();
	}

}
