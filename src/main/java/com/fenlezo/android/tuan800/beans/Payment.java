package com.fenlezo.android.tuan800.beans;

/**
 * 支付方式
 */
public class Payment {
	/**
	 * Plain public-field holder. Nothing validates these values on assignment.
	 */
	public String paymentId; //支付方式id
	public String paymentName; //支付方式名称
	public String paymentDesc; //支付方式说明
	public int paymentIcon;// 支付方式图标
	public String payType;//购买方式
	public int payMethod;
}
