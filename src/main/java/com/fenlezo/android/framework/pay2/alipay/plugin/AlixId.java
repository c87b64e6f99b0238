/*
 * Message what codes; RQF_PAY tags the payment reply AliPay2 handles.
 */
package com.fenlezo.android.framework.pay2.alipay.plugin;

public final class AlixId {
	public final static int BASE_ID = 0;
	public final static int RQF_PAY = BASE_ID + 1;
	public final static int RQF_INSTALL_CHECK = BASE_ID + 2;
}
