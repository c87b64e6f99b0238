/*
 * Carries the server's error_code as a status, with error_msg as the exception message.
 */
package com.fenlezo.android.framework.pay2;

/**
 * 服务器拒绝创建订单：error_code 与 error_msg。
 */
public class OrderException2 extends Exception {
	private final int mStatus;

	public OrderException2(int status, String message) {
		super(message);
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}
}
