/*
 * One of the user's vouchers: name, value, expiry text, status, send channel and code. The channel
 * and code can be set but have no getters.
 */
package com.fenlezo.android.tuan800.beans;

/**
 * 我的代金券
 */
public class MyCouponNote {

	private String name;
	/** 面值（分） */
	private int value;
	private String expireTime;
	/**
	 * The raw status int is passed through unchanged and is not interpreted here.
	 */
	private int status;
	private int sendChannel;
	private String voucherCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSendChannel(int sendChannel) {
		this.sendChannel = sendChannel;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}
}
