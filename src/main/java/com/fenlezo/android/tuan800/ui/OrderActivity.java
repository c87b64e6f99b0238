/*
 * Lets a user place and pay for an order on a deal. The deal arrives in the launching Intent. When
 * the deal has suits, SuitTask first downloads the suit list, and setAttributes then fills in the
 * payment choices, prices and notices. Prices are kept in hundredths as BigDecimal. The quantity
 * is clamped between 1 and the purchase limit, and a coupon chosen in CouponActivity is subtracted
 * from the total. On submit, createOrder checks the input, CreateOrderTask builds the Order2 off
 * the UI thread, and doPay hands it to one payment channel. Results come back through mPayHandler
 * or PayResultReceiver and open the success or failure screen.
 */
package com.fenlezo.android.tuan800.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.alipy.wap.WapPay;
import com.fenlezo.android.tuan800.base.BaseActivity;
import com.fenlezo.android.tuan800.base.LoadingDialog;
import com.fenlezo.android.tuan800.beans.Composite;
import com.fenlezo.android.tuan800.beans.Daigou;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Payment;
import com.fenlezo.android.tuan800.config.AppConfig;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.parser.CompositeParser;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.tenpay.TenWapPay;
import com.fenlezo.android.tuan800.ui.extendsview.BaseCustomTitleView;
import com.fenlezo.android.tuan800.ui.extendsview.CommonProgressBar;
import com.fenlezo.android.tuan800.ui.extendsview.PurchaseNoteView;
import com.fenlezo.android.tuan800.ui.extendsview.RemoteImageView;
import com.fenlezo.android.tuan800.ui.extendsview.SingleChoicePaymentView;
import com.fenlezo.android.tuan800.ui.model.ClientPayType;
import com.fenlezo.android.tuan800.utils.CommonUtils;
import com.fenlezo.android.tuan800.utils.MD5;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单提交页面
 *
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

	//支付宝
	private static final String TYPE_PAY_ALIPAY = "alipay";
	//银联
	private static final String TYPE_PAY_UNIPAY = "unionpay";
	//财付通
	private static final String TYPE_PAY_TENPAY = "tenpay";
	//支付类型 手机wap包
	private static final String TYPE_PAY_ALI_WAP_PAY = "ali_wap_pay";
	//上次使用的支付方式
    private static final String PAY_TYPE_KEY = "pay_type_now";

	/**
	 * Holds the paymentId of the chosen Payment, one of the TYPE_PAY_* values. doPay picks its
	 * branch from it, and createOrder checks it for the client install test and for the category.
	 */
	private String currentPayType =TYPE_PAY_ALIPAY;

	/**
	 * 支付插件
	 */
    public int currentPayCategory = CATEGORY_PAY_PLUGIN;
	private static final int CATEGORY_PAY_PLUGIN = 1;

	/**
	 * 网页支付
	 */
    private static final int CATEGORY_PAY_WEB = 2;
	/**
	 * Copied from the selected Payment together with mPayType. mPayType is also the key used to
	 * look up the deal's pay description in setNotice.
	 */
	private int mPayMethod = Pay2.PAY_METHOD_ALI;//支付方式
	private String mPayType = "1";//pay_type

	/**
	 * Sent with the order. It is set from the first suit or the picked suit, and cleared when a
	 * coupon result moves mSelectType away from 2.
	 */
	private String mSuitId = "";//suit_ids
	private int mSelectSuit = 0;//用于对话框选中状态存储

    private Deal mDeal;
    private Context mContext;
	/**
	 * Appended to clientInfo only when it differs from SRC_DEFAULT.
	 */
	private int mDealSrc = AppConfig.DealSrc.SRC_DEFAULT; //deal 来源

	private Button mBtnPlus;
	private Button mBtnSubtract;
	private Button mBtnOrderSubmit;
	private TextView mCouponDesc;
	private ViewGroup mCouponLayout;
	private ViewGroup mMobileLayout;
	private RemoteImageView mDealIcon;
	private TextView mTotalPrice;
	private TextView mTvOrderPrice;
	private TextView mTvCoupons;
	private TextView mTvDealDesc;
	private TextView mOrderScore;
	private BaseCustomTitleView mTitleView;
	private TextView mTvMobilePhone;
	private TextView mTvMobilePhoneBindTip;
	private TextView mProductCount;
	private String mMobilePhone;
	/**
	 * Code and amount returned by CouponActivity. The amount is in hundredths, like
	 * mCalculatePrice, and is 0 until a coupon is chosen.
	 */
	private String mCouponCode;
	private int mCouponPrice;
	/**
	 * Starts as the deal's selected type and may be replaced by the coupon result. Once
	 * mSelectTypeChange is set in onActivityResult it is never reset, and setNotice then shows the
	 * site-based text.
	 */
	private int mSelectType;
	private boolean mSelectTypeChange = false;
	/**
	 * Unit price in hundredths. It must be set before any total is computed, which is why
	 * setContent runs before setListeners.
	 */
	private BigDecimal mCalculatePrice;
	private TextView mSuitName;
	private CommonProgressBar mLoadingPro;
	private List<Daigou.Suit> mSuits;
	private List<Payment> mPayments;
	private SingleChoicePaymentView mPaymentView;
	/**
	 * Fixed to MANUAL_DAIGOU in onCreate and sent as a string when the order is created.
	 */
	private ClientPayType.SupportType mSupportType;
	private TextView mOrderNotice;

	/**
	 * Written by CreateOrderTask in the background. It is read only after success, by doPay and by
	 * the payment result handlers.
	 */
	private Order2 mOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_order);
		mContext = this;
		mSupportType = ClientPayType.SupportType.MANUAL_DAIGOU;
		initViews();
		getFromValue();
		// With suits, the views are filled only after SuitTask has loaded them. Otherwise the
		// suits come straight from the deal's daigou, which may leave mSuits null.
		if(mDeal != null && mDeal.getHasSuit()) {
			new SuitTask().execute();
		} else {
			mLoadingPro.setVisibility(View.GONE);
            if(mDeal != null && mDeal.getDaigou() != null) {
                mSuits = mDeal.getDaigou().suits;
            }
			setAttributes();
		}
	}

	/**
	 * setPayments runs before setContent, so its first notice uses the deal's pay description;
	 * mSelectTypeChange is still false at that point. Listeners are attached last, so clicks can
	 * reach the price code only after setContent has had a chance to set the unit price.
	 */
	private void setAttributes() {
		setTitle();
		setPayments();
		setContent();
		setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a phone number bound in BindPhoneActivity shows up on return.
		// mMobilePhone takes the user's number even when it is empty, which createOrder then
		// rejects.
		if(Session2.isLogin() && Session2.getLoginUser() != null) {
			mMobilePhone = Session2.getLoginUser().getPhoneNumber();
			if(!StringUtil.isEmpty(mMobilePhone)) {
				mTvMobilePhone.setText(mMobilePhone);
			}
		}
	}

	private void initViews() {
		mTitleView = (BaseCustomTitleView) findViewById(R.id.v_order_title);

		mSuitName = (TextView)findViewById(R.id.tv_suit_name);//款式
		mDealIcon = (RemoteImageView)findViewById(R.id.img_deal_icon);
		mTvDealDesc = (TextView)findViewById(R.id.tv_deal_desc);
		mTvOrderPrice = (TextView)findViewById(R.id.tv_order_price);
		mTvCoupons = (TextView)findViewById(R.id.tv_coupons);
		mTotalPrice = (TextView)findViewById(R.id.tv_order_total_price);
		mOrderScore = (TextView)findViewById(R.id.tv_order_score);
		mCouponDesc = (TextView)findViewById(R.id.tv_coupon_desc);//代金券
		mCouponLayout = (ViewGroup) findViewById(R.id.rlayout_coupon);
		mMobileLayout = (ViewGroup) findViewById(R.id.rlayout_mobile_phone);//手机号码
		mTvMobilePhone = (TextView)findViewById(R.id.tv_mobile_phone);
		mTvMobilePhoneBindTip = (TextView)findViewById(R.id.tv_mobile_phone_bind_tip);
		mProductCount = (TextView)findViewById(R.id.edit_product_count);
		mBtnPlus = (Button) findViewById(R.id.btn_num_plus);
		mBtnSubtract = (Button) findViewById(R.id.btn_num_subtract);
		mBtnOrderSubmit = (Button)findViewById(R.id.btn_order_submit);
		mLoadingPro = (CommonProgressBar) findViewById(R.id.v_loading_pro);
		mPaymentView = (SingleChoicePaymentView) findViewById(R.id.v_payment_view);
		mOrderNotice = (TextView)findViewById(R.id.tv_notice);
	}


	/**
	 * 设置标题
	 */
	private void setTitle() {
		mTitleView.setTitle("下单",false);
		mTitleView.setActionUpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}

	private void getFromValue() {
		// The "deal" and "deal_src" keys match the extras that invoke puts in.
		Intent i = getIntent();
		if (i != null) {
			mDeal = (Deal) i.getSerializableExtra("deal");
			mDealSrc = i.getIntExtra("deal_src", AppConfig.DealSrc.SRC_DEFAULT);
		}
	}

	private void setListeners() {
		mBtnPlus.setOnClickListener(this);
		mBtnSubtract.setOnClickListener(this);
		mBtnOrderSubmit.setOnClickListener(this);
		mMobileLayout.setOnClickListener(this);
		mSuitName.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
		mPaymentView.setOnPaymentSelectedListener(new SingleChoicePaymentView.OnPaymentSelectedListener() {
			@Override
			public void paymentSelected(Payment payment) {
				currentPayType = payment.paymentId;
				mPayMethod = payment.payMethod;
				mPayType = payment.payType;
				setNotice(payment.payType);
			}
		});
	}

	private void setPayments() {
		mPayments = new ArrayList<Payment>();
		// Alipay client payment is always offered first. The others are added when the deal's pay
		// type string contains their digit anywhere, so "1,3,5" adds UnionPay and Alipay web
		// payment but not Tenpay.
		Payment defaultPayment = defaultPayment();
		mPayments.add(defaultPayment);

		if(mDeal != null) {
			String payTypes = mDeal.getPayType();
			if(payTypes.indexOf("3") >= 0) {
				Payment unionPay = new Payment();
				unionPay.paymentId = TYPE_PAY_UNIPAY;
				unionPay.paymentName = "银联支付";
				unionPay.paymentDesc = "";
				unionPay.paymentIcon = R.drawable.app_unipay_plugin;
				unionPay.payMethod = Pay2.PAY_METHOD_UNION2;
				unionPay.payType = "3";
				mPayments.add(unionPay);
			}
			if(payTypes.indexOf("7") >= 0) {
				Payment tenPay = new Payment();
				tenPay.paymentId = TYPE_PAY_TENPAY;
				tenPay.paymentName = "财付通支付";
				tenPay.paymentDesc = "支持银行卡和财付通账号支付";
				tenPay.paymentIcon = R.drawable.app_tenpay_plugin;
				tenPay.payMethod = Pay2.PAY_METHOD_TEN;
				tenPay.payType = "7";
				mPayments.add(tenPay);
			}

			if(payTypes.indexOf("5") >= 0) {
				Payment aliPay = new Payment();
				aliPay.paymentId = TYPE_PAY_ALI_WAP_PAY;
				aliPay.paymentName = "支付宝网页支付";
				aliPay.paymentDesc = "支持银行卡和支付宝账号支付";
				aliPay.paymentIcon = R.drawable.app_alipay_wap;
				aliPay.payMethod = Pay2.PAY_METHOD_ALI;
				aliPay.payType = "5";
				mPayments.add(aliPay);
			}
		}

		// Restores the payment used last time. If this deal does not offer it, a new default
		// Payment is returned, and its alipay id still selects the first entry in the view.
		Payment payment = getCurrentPayType(mPayments);
		currentPayType = payment.paymentId;
		mPayMethod = payment.payMethod;
		mPaymentView.setPayments(mPayments,currentPayType);
		mPayType = payment.payType;
		setNotice(payment.payType);
	}


	/**
	 * 按保存的payid取上次使用的支付方式，找不到时返回默认支付方式
	 */
	private Payment getCurrentPayType(List<Payment> paymentList) {
		if(paymentList == null || paymentList.size() == 0) {
			return defaultPayment();
		}
		String paymentId =  "";
		if(!StringUtil.isEmpty(PreferencesUtils.getString(PAY_TYPE_KEY))) {
			paymentId = PreferencesUtils.getString(PAY_TYPE_KEY);
		}

		for(Payment payment : paymentList) {
			if(paymentId.equals(payment.paymentId)) {
				return payment;
			}
		}
		return defaultPayment();
	}

	/**
	 * Builds a new instance on each call, with payType "1" and the Alipay plugin method.
	 */
	private Payment defaultPayment() {
		Payment payment = new Payment();
		payment.paymentId = TYPE_PAY_ALIPAY;
		payment.paymentName = "支付宝客户端支付";
		payment.paymentDesc =  "推荐已安装支付宝的用户使用";
		payment.paymentIcon = R.drawable.app_alipay_plugin;
		payment.payMethod = Pay2.PAY_METHOD_ALI;
		payment.payType = "1";
		return payment;
	}


	/**
	 * 款式选择菜单
	 */
	private void showSuits() {
		// Does nothing when mSuits is null. The checked row is mSelectSuit, so the dialog reopens
		// on the last pick.
		if(mSuits != null) {
			String[] suitNames = new String[mSuits.size()];
			for(int j = 0;j < mSuits.size();j++) {
				suitNames[j] = mSuits.get(j).name;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(suitNames, mSelectSuit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					mSelectSuit = i;
					if(mSuits != null) {
						Daigou.Suit updateSuit = mSuits.get(i);
						if(updateSuit != null) {
							mSuitName.setText(updateSuit.name);
							mSuitId = updateSuit.suitId;
							// Suit prices are used as they are, already in hundredths, unlike the
							// deal price, which setContent multiplies by 100. The buttons are not
							// re-evaluated here because the quantity does not change.
							mCalculatePrice = new BigDecimal(updateSuit.price);
							calculateTotalPrice();
							dialogInterface.dismiss();
						}
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * 设置内容
	 */
	private void setContent() {
		if(mDeal != null) {
			mSelectType = mDeal.getSelectedType();
			// The unit price comes from the first suit if there is one, then from the daigou price
			// unless it is the -1 marker, then from the deal price in yuan. For example, 12.5
			// becomes "12.5" and then 1250; going through String.valueOf avoids the binary
			// expansion that new BigDecimal(float) would give.
			if(mSuits != null && mSuits.size() > 0) {
				mCalculatePrice = new BigDecimal(mSuits.get(0).price);
				mSuitId = mSuits.get(0).suitId;
				mSuitName.setText(mSuits.get(0).name);
			} else {
				if(mDeal.getDaigou() != null && mDeal.getDaigou().price != -1) {
					mCalculatePrice = new BigDecimal(mDeal.getDaigou().price);
				} else {
					mCalculatePrice = new BigDecimal(String.valueOf(mDeal.getPrice()));
					mCalculatePrice = mCalculatePrice.multiply(new BigDecimal(100));
				}
			}
			// The suit picker is shown only when there is an actual choice, that is, more than one
			// suit.
			if(mSuits != null && mSuits.size() > 1) {
				mSuitName.setVisibility(View.VISIBLE);
			} else {
				mSuitName.setVisibility(View.GONE);
			}
			if(!mDeal.isSupportCoupons()) {
				mCouponLayout.setEnabled(false);
				mCouponDesc.setText("代金券不可用");
			} else {
				mCouponLayout.setEnabled(true);
				mCouponDesc.setText("使用代金券");
			}
			mDealIcon.setImageUrl(mDeal.getBigImgUrl());
			mTvDealDesc.setText(mDeal.getDescribe());
			calculateTotalPrice();
			setNumBtnStatus();
		}
	}

	private void setNotice(String paytype) {
		// After a coupon has changed the select type, the notice names the site, using the "团800"
		// text when the deal has no site; type 2 says payment goes straight to the site. Otherwise
		// it shows the deal's pay description for the pay type key, such as "3".
		if(mSelectTypeChange) {
			String siteName = "";
			if(mDeal.getSite() == null) {
				siteName = "团800";
			} else {
				siteName = mDeal.getSite().getName();
			}
			if(mSelectType == 2) {
				mOrderNotice.setText("本商品款项将直接支付给"+siteName+"，由"+siteName+"发货");
			} else {
				mOrderNotice.setText("本团购由" + siteName + "提供，团800快捷代购");
			}
		} else {
			if(mDeal.getPayDesc() != null) {
				mOrderNotice.setText(mDeal.getPayDesc().get(paytype));
			}
		}
	}

	private void calculateOrderScore(float totalPrice) {
		// The total in hundredths is divided by 100, multiplied by the rating and truncated. For
		// example, 2590 with rating 2 gives 25.9 × 2 = 51.8, shown as 51 points. Dividing by 100
		// always terminates, so divide() without a scale does not throw.
		if(mDeal.getScoreRating() != 0.0) {
			BigDecimal orderPrice = new BigDecimal(totalPrice);
			orderPrice = orderPrice.divide(new BigDecimal(100));
			orderPrice = orderPrice.multiply(new BigDecimal(mDeal.getScoreRating()));
			mOrderScore.setVisibility(View.VISIBLE);
			mOrderScore.setText("下单成功即可获赠" + orderPrice.intValue()+"积分");
		} else {
			mOrderScore.setVisibility(View.GONE);
		}
	}

	/**
	 * Quantity times unit price, in hundredths, before any coupon. onClick and CreateOrderTask
	 * also use this pre-coupon value.
	 */
	private BigDecimal getTotalPrice() {
		int count = getProductNumber();
		//单价乘以100
		BigDecimal unitPrice = mCalculatePrice;
		return unitPrice.multiply(new BigDecimal(count));
	}

	private void calculateTotalPrice() {
		BigDecimal totalPrice = getTotalPrice();
		// For example, unit 1250, count 2 and coupon 500 give 2000, shown as "￥20" with "￥12.5"
		// each. A negative result is shown as "0". The coupon line is updated only when the amount
		// is nonzero, so earlier text is left as it was.
		totalPrice = totalPrice.subtract(new BigDecimal(mCouponPrice));
		String singlePrice = mCalculatePrice.divide(new BigDecimal(100)).toString();
		mTvOrderPrice.setText("￥"+singlePrice);
		String totalPriceStr =totalPrice.floatValue() < 0 ? "0":totalPrice.divide(new BigDecimal(100)).toString();
		mTotalPrice.setText("￥"+totalPriceStr);
		if(mCouponPrice != 0) {
			BigDecimal couponPrice = new BigDecimal(mCouponPrice).divide(new BigDecimal(100));
			mTvCoupons.setText("代金券：减"+couponPrice.floatValue()+"元");
		}
		calculateOrderScore(totalPrice.floatValue());
	}

	private void plusNum() {
		int originalNum = getProductNumber();
		// Increments only below the daigou limit when a positive limit is set. A limit of 5 with a
		// count of 5 stays at 5, and any result of 100 or more is capped at 99.
		if(mDeal.getDaigou() != null && mDeal.getDaigou().limit > 0) {
			if(originalNum < mDeal.getDaigou().limit) {
				originalNum ++;
			}
		} else {
			originalNum ++;
		}
		if(originalNum >= 100) {
			originalNum = 99;
		}
		mProductCount.setText(""+originalNum);
		calculateTotalPrice();
	}

	private void subtractNum() {
		// Never goes below 1: a count of 1 stays 1.
		int originalNum = getProductNumber() - 1;
		if(originalNum <= 0) {
			originalNum = 1;
		}
		mProductCount.setText(""+originalNum);
		calculateTotalPrice();
	}

	private void setNumBtnStatus() {
		// Called after every plus or minus and from setContent. The buttons are disabled at a
		// count of 1 and at the limit, which is the positive daigou limit or otherwise 99.
		int num = getProductNumber();

		if(num <= 1) {
			mBtnSubtract.setEnabled(false);
		} else {
			mBtnSubtract.setEnabled(true);
		}
		int limit = 99;
		if(mDeal.getDaigou() != null && mDeal.getDaigou().limit > 0) {
			limit = mDeal.getDaigou().limit;
		}
		if(num >= limit) {
			mBtnPlus.setEnabled(false);
		} else {
			mBtnPlus.setEnabled(true);
		}
	}

	private int getProductNumber() {
		// Empty or non-numeric text counts as 1. Values above a positive daigou limit are reported
		// as the limit, so a typed 50 with limit 10 prices 10 items.
		String numStr = mProductCount.getText().toString();
		int originalNum = 1;
		if(!StringUtil.isEmpty(numStr) && CommonUtils.isNumeric(numStr)) {
			originalNum = Integer.parseInt(numStr);
		}
		if(mDeal.getDaigou() != null && mDeal.getDaigou().limit > 0) {
			if(originalNum > mDeal.getDaigou().limit) {
				return mDeal.getDaigou().limit;
			}
		}
		return originalNum;
	}

	/**
	 * Puts in the extras that getFromValue reads back.
	 */
	public static void invoke(Context context,Deal deal,int src) {
		Intent invoke = new Intent(context, OrderActivity.class);
		invoke.putExtra("deal",deal);
		invoke.putExtra("deal_src",src);
		context.startActivity(invoke);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch(id) {
			case R.id.tv_suit_name:
				showSuits();
				break;
			case R.id.btn_num_subtract:
				subtractNum();
				setNumBtnStatus();
				break;
			case R.id.btn_num_plus:
				plusNum();
				setNumBtnStatus();
				break;
			case R.id.rlayout_coupon:
				// Passes the pre-coupon total in hundredths. The coupon reply is handled in
				// onActivityResult under AppConfig.ORDER_TO_COUPON.
				CouponActivity.invoke(this,mDeal,getTotalPrice().intValue());
				break;
			case R.id.rlayout_mobile_phone:
				BindPhoneActivity.invoke(this,mMobilePhone, AppConfig.ORDER_TO_BIND);
				break;
			case R.id.btn_order_submit:
				createOrder();
				// The event is logged on every tap, even when createOrder stopped at validation.
				Analytics.onEvent(mContext,"gord","d:"+mDeal.getId());
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Replies without data are ignored, so a cancelled coupon pick keeps the previous coupon.
		if (requestCode == AppConfig.ORDER_TO_COUPON && intent != null) {
			mCouponCode = intent.getStringExtra("key_code");
			mCouponPrice = intent.getIntExtra("total_price",0);
			int selectType = intent.getIntExtra("param_type",0);
			// Leaving type 2 for another type drops the suit id and switches setNotice to the
			// site-based text for the rest of this screen's life.
			if(mSelectType == 2 && mSelectType != selectType) {
				mSuitId = "";
				mSelectTypeChange = true;
			}
			mSelectType = selectType;
			setNotice(mPayType);
			calculateTotalPrice();
		}
	}

	/**
	 * Uses the string resource by default. A non-empty "purchase-note" tip in the composite data
	 * cached in preferences overrides it.
	 */
	private String getPurchaseNote() {
		String purchaseNote = getString(R.string.app_purchase_note);
		Composite c = CompositeParser.parseData(Preferences.getInstance().get("composite_tag"));
		if (c != null && c.tips != null && !StringUtil.isEmpty(c.tips.get("purchase-note"))) {
			purchaseNote = c.tips.get("purchase-note");
		}
		return purchaseNote;
	}

	/**
	 * Returns true and stores the new MD5 whenever the stored hash is missing or differs. A given
	 * note text therefore counts as changed only once.
	 */
	private boolean isPurchaseNoteChange() {
		String historyMD5 = PreferencesUtils.getString("purchase_note_content");
		String newPurchaseNote = getPurchaseNote();
		if (!StringUtil.isEmpty(historyMD5) && historyMD5.equals(MD5.getMD5(newPurchaseNote))) {
			return false;
		} else {
			PreferencesUtils.putString("purchase_note_content", MD5.getMD5(newPurchaseNote));
			return true;
		}
	}

	private void showPurchaseNote() {
		boolean status = false;
		// The note dialog appears when the note has changed or when the "purchase_note" preference
		// differs from AppConfig.PURCHASE_NOTE_VALUE. Confirming creates the order and cancelling
		// does nothing; with no dialog the order is created at once.
		if (isPurchaseNoteChange()) {
			status = true;
		} else {
			if (PreferencesUtils.getInt("purchase_note") != AppConfig.PURCHASE_NOTE_VALUE) {
				status = true;
			}
		}
		if (status) {
			PurchaseNoteView mNoteView = new PurchaseNoteView(this);
			mNoteView.setPurchaseNote(getPurchaseNote());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(mNoteView);
			builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new CreateOrderTask(mContext).execute();
				}
			});
			builder.setNegativeButton(R.string.app_cancel, null);
			builder.show();
		} else {
			new CreateOrderTask(mContext).execute();
		}
	}

	private void createOrder() {
		// Only the literal texts "0" and "00" are rejected here. Other odd input falls back to 1
		// through getProductNumber.
		String buyCount = mProductCount.getText().toString().trim();
		if (StringUtil.isEmpty(buyCount)) {
			showToast("请填写购买数量");
			return;
		} else if(buyCount.equals("0") || buyCount.equals("00")) {
			showToast("购买数量不能为0");
			return;
		}
		if (StringUtil.isEmpty(mMobilePhone)) {
			showToast("请先绑定您的手机号");
		} else if (!CommonUtils.isMobilePhone(mMobilePhone)){
			showToast("手机号非法");
        //判断支付宝支付客户端 安装
        } else if(currentPayType.equals(TYPE_PAY_ALIPAY) && !MobileSecurePayHelper2.isMobile_spExist(this)) {
                MobileSecurePayHelper2.alipayInstall(OrderActivity.this);
        } else {
			if(currentPayType.equals(TYPE_PAY_ALI_WAP_PAY)) {
				currentPayCategory = CATEGORY_PAY_WEB;
			} else {
				currentPayCategory = CATEGORY_PAY_PLUGIN;
			}
			// The choice is saved only once validation has passed, and getCurrentPayType reads it
			// on the next order.
			PreferencesUtils.putString(PAY_TYPE_KEY, currentPayType);
			showPurchaseNote();
		}
	}


	/**
	 * Joins the fields with "|_|": partner id, "1", version name, "1", city id, then three more
	 * separators leaving empty fields. A non-default deal source adds one more separator and the
	 * source value.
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

		if(mDealSrc != AppConfig.DealSrc.SRC_DEFAULT) {
			sb.append("|_|");
			sb.append(mDealSrc);
		}

		return sb.toString();
	}

	private void doPay() {
		// Only UnionPay registers a receiver, and it does so before paying so its result broadcast
		// is caught. Tenpay and Alipay web get the deal and order through setEntity, and the
		// Alipay client reports back through mPayHandler. An exception is only printed, and the
		// screen stays open.
		if(currentPayType.equals(TYPE_PAY_UNIPAY)) {
			try {
				UniPay2 pay = new UniPay2(this);
				pay.setTest(false);
				registerPayReceiver();
				pay.pay(mOrder);
			}catch(Exception e) {
				e.printStackTrace();
			}
		} else if(currentPayType.equals(TYPE_PAY_TENPAY)) {
            try {
                TenWapPay pay = new TenWapPay(this);
                pay.setEntity(mDeal,mOrder);
                pay.pay(mOrder);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(currentPayType.equals(TYPE_PAY_ALI_WAP_PAY)) {
			try {
				WapPay pay = new WapPay(this);
				pay.setEntity(mDeal,mOrder);
				pay.pay(mOrder);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				AliPay2 pay = new AliPay2(this);
				pay.setCallback(mPayHandler);
				pay.pay(mOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler mPayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Pay2.PAY_RESULT_SUC:
				OrderPaySuccessActivity.invoke(OrderActivity.this, mOrder, mDeal, 9);
				finish();
				break;
			case Pay2.PAY_RESULT_FAILURE:
			case Pay2.PAY_RESULT_CANCEL:
				String respMsg =(String)msg.obj;
				if (!StringUtil.isEmpty(respMsg)) {
					showToast(respMsg);
				}
				OrderPayFailureActivity.invoke(mContext,mDeal);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created by registerPayReceiver. mRegisterReceiver guards against registering twice and
	 * against unregistering a receiver that was never registered.
	 */
	private BroadcastReceiver mResultReceiver;


	public void registerPayReceiver() {
		if(!mRegisterReceiver) {
			mResultReceiver = new PayResultReceiver();
			registerReceiver(mResultReceiver, new IntentFilter("com.unionpay.uppay.payResult"));
			mRegisterReceiver = true;
		}
	}

	private boolean mRegisterReceiver = false;

	/**
	 * Handles UnionPay's result broadcast. "fail" and "cancel" both lead to the failure screen,
	 * and the activity finishes whatever the value is.
	 */
	public class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			String result = data.getStringExtra("PayResult");
			if(result.equals("success")) {
				OrderPaySuccessActivity.invoke(OrderActivity.this, mOrder, mDeal, 9);
			} else if(result.equals("fail")) {
				OrderPayFailureActivity.invoke(mContext,mDeal);
			} else if(result.equals("cancel")) {
				OrderPayFailureActivity.invoke(mContext,mDeal);
			}
			finish();
		}
	}

	public void unregisterPayReceiver() {
		if(mRegisterReceiver) {
			unregisterReceiver(mResultReceiver);
			mResultReceiver = null;
			mRegisterReceiver = false;
		}
	}

	/**
	 * Used by the title's up action and by the back key. It unregisters the receiver before
	 * finishing.
	 */
	public void closeActivity(){
		unregisterPayReceiver();
		finish();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches the suit list for the deal id on a background thread and returns null when there is
	 * no deal or the request throws. The result is parsed on completion, and only then are the
	 * views filled in.
	 */
	private class SuitTask extends AsyncTask<Void,Void,String> {
		@Override
		protected void onPostExecute(String result) {
			mLoadingPro.setVisibility(View.GONE);
			mSuits = DealParser.parseSuit(result);
			setAttributes();

		}

		@Override
		protected String doInBackground(Void... voids) {
			if (mDeal != null) {
				String url = NetworkConfig.getNetConfig().DEAL_SUIT_URL+"deal_id="+mDeal.getId();
				try {
					String netResult = ServiceManager.getNetworkService().getSync(url);
					return netResult;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also passes through to super, so the default back handling runs as well as
		// closeActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Because of the flag, this does nothing when closeActivity has already unregistered.
		unregisterPayReceiver();
	}


	/**
	 * Shows a loading dialog built from the creating and error string resources. The order is
	 * built in doInBackground, and doStuffWithResult either calls doPay or shows a toast. Each
	 * exception type maps to its own result code, and OrderException2 also carries the message to
	 * display.
	 */
	private class CreateOrderTask extends LoadingDialog<Void,Integer> {
        private final int SUCCESS = 1;
        private final int ERROR1 = 2;
        private final int ERROR2 = 3;
        private final int ERROR3 = 4;
		private int mErrorCode;
		private String mErrorMsg;

        public CreateOrderTask(Context context) {
            super(context,R.string.app_order_creating,R.string.app_order_error2);
        }

		@Override
		public Integer doInBackground(Void... params) {
            int result;
			try {
				int count = getProductNumber();
				BigDecimal totalPrice = getTotalPrice();
				// Both stay empty strings when there is no logged-in user.
				String userId = "";
				String accessToken = "";
				if (Session2.getLoginUser() != null) {
					userId += Session2.getLoginUser().getId();
					accessToken += Session2.getLoginUser().getAccessToken();
				}
				// "-1" is sent when the deal has no daigou.
				String productId = (mDeal.getDaigou() == null ? "-1" : mDeal.getDaigou().productId + "");
				Order2.setDebug(true);
				// The amount is the pre-coupon total in hundredths. The coupon is sent only as its
				// code, and the amount is copied onto the order afterwards for the result screens.
				mOrder = Order2.createOrder(userId, accessToken,
						productId, count, totalPrice.intValue(),
						mMobilePhone, mCouponCode, "", clientInfo(), mSuitId, mSelectType + "", mSupportType.toString(), mPayMethod, currentPayCategory);
				mOrder.couponPrice = mCouponPrice;
				mOrder.phone = mMobilePhone;
				mOrder.clientPayType = currentPayCategory;
                result = SUCCESS;
			}catch (OrderException2 e) {
				mErrorCode = e.getStatus();
				mErrorMsg = e.getMessage();
                result = ERROR1;
			} catch (IllegalArgumentException e) {
                result = ERROR2;
			} catch (Exception e) {
                result = ERROR3;
			}
            return result;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			switch (result) {
				case SUCCESS:
					doPay();
					break;
				case ERROR1:
					showToast(mErrorMsg);
					break;
				case ERROR2:
					showToast(getString(R.string.app_order_error1));
					break;
				case ERROR3:
					showToast(getString(R.string.app_order_error2));
					break;
			}
		}
	}

}
