/*
 * A serializable order with public fields for its items, prices, codes, dates, status, refund and
 * payment details. A Deal can be attached through attachDeal and read back later through
 * getAttachedDeal.
 */
package com.fenlezo.android.tuan800.beans;

import java.io.Serializable;

/**
 * 我的订单，字段由 MyOrderParser 填写
 */
public class MyOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	public String orderContent;
	/**
	 * The totals are held as doubles, while the coupon and suit prices below are ints. Mixing them
	 * needs an explicit conversion.
	 */
	public double orderTotalPrice;
	public String orderConsumerCode;
	public int orderType;
	public String orderPhone;
	public String orderNo;
	public int orderProductCount;
	public int orderPayMethod;
	public int orderDaiGouType;
	public String orderSuitId;
	public double orderPrice;
	public String orderCreateTime;
	public int orderStatus;
	public String orderStatusDesc;
	public String orderPayDate;
	public String orderTel;
	public String orderWapUrl;
	public String orderCue;
	public String orderProcessDesc;
	public int orderProcess;
	public String dealId;
	public int isRefund;
	public String orderExpireDate;
	public int orderPayment;
	public String orderProductName;
	public String orderImg;
	public String refundUrl;
	public String orderSiteOrderNo;
	public String orderSupplier;
	public int orderReadFlag;
	public String orderWpURL;
	public int orderCouponType;
	public int orderCouponPrice;
	public String orderCouponCode;
	public String orderSuitName;
	public int orderSuitPrice;
	public String refundDescription;
	public int clientMarkUsed;
	public String orderStatusTime;
	public String shopId;
	public String cpsPayUrl;
	public String cpsViewUrl;
	public String lotteryUr;

	/**
	 * If a Deal is attached, Java serialization of the order writes it as well, so the Deal must
	 * be serializable at that point.
	 */
	private Deal mAttachedDeal;

	public MyOrder() {
	}

	/**
	 * Builds an order that knows only its number, with every other field left at its default.
	 */
	public MyOrder(String orderNo) {
		this.orderNo = orderNo;
	}

	public void attachDeal(Deal deal) {
		mAttachedDeal = deal;
	}

	public Deal getAttachedDeal() {
		return mAttachedDeal;
	}
}
