/*
 * Buys deal 201 through each pay channel with the Buying helpers after signing in. It checks the
 * outcome on the order screen, in toasts, in the screens started next and in the order list. The
 * Alipay client answers unpaid, or paid with a signature that fails, and the order stays unpaid;
 * an unbindable pay service fails. Two coupons lower the price the pay server then charges over
 * WeChat. UnionPay fails, and the Alipay web page, cancelled, leaves the order unpaid.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.android.app.AlixPayService;
import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.alipy.wap.WapPayActivity;
import com.fenlezo.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CreateOrderActivityTest {

	/** My orders as the list screen shows them, once loaded. */
	private static String myOrders(String expected) throws Exception {
		// The texts are returned after up to 5 seconds whether or not the expected text appeared,
		// so callers assert on them themselves.
		Activity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		Screens.until(() -> Buying.texts(list).contains(expected), 5000);
		return Buying.texts(list);
	}

	/**
	 * True once the latest toast equals the text, within 5 seconds.
	 */
	private static boolean toast(String text) throws Exception {
		return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void alipayAnswersUnpaidAndAnUnsignedPaidAnswerFailsTheSignatureCheck() throws Exception {
		Screens.freshStart();
		Buying.login();
		Buying.installPayApps();
		CreateOrderActivity order = Buying.orderScreen("201");
		// One unit of deal 201's first package comes to ￥138.
		assertTrue(Buying.texts(order).contains("应付金额：￥138"));

		Buying.pay(order, "支付宝客户端支付");
		assertTrue(toast("用户中途取消"));
		// No screen starts within 500 ms, so no success screen follows the cancel.
		assertNull(Screens.nextStarted(500));
		assertTrue(myOrders("待付款").contains("订单状态：待付款"));

		// the stand-in holds no signing key: the app checks its paid answer against the pay server's public key
		// and the signature verification refuses it
		Application app = RuntimeEnvironment.getApplication();
		// The number of released service connections before paying is the baseline for the wait
		// below.
		int answered = shadowOf(app).getUnboundServiceConnections().size();
		// Logs are cleared so the scan below sees only this payment's entries.
		ShadowLog.clear();
		AlixPayService.setPaid(true);
		try {
			Buying.pay(order, "支付宝客户端支付");
			// the client has answered when the app lets its service go
			assertTrue(Screens.until(() -> shadowOf(app).getUnboundServiceConnections().size() > answered, 5000));
			// No screen starts within 3 seconds of the answer, so the paid answer led to no
			// success screen.
			assertNull(Screens.nextStarted(3000));
		} finally {
			AlixPayService.setPaid(false);
		}
		// no other cause: the app had the key (pub_key, RSA in X.509), and the check logged no unreadable key or answer
		String answer = null;
		// The last entry starting with "pay order info = " supplies the answer JSON; every entry
		// is also checked for a throwable whose stack trace mentions ResultChecker2.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.startsWith("pay order info = ")) {
				answer = item.msg.substring("pay order info = ".length());
			}
			assertTrue(item.msg, item.throwable == null || !Log.getStackTraceString(item.throwable).contains("ResultChecker2"));
		}
		// pub_key is Base64 text that decodes to an X.509 key spec, which KeyFactory must read as
		// RSA.
		byte[] key = Base64.decode(new JSONObject(answer).getString("pub_key"), Base64.DEFAULT);
		assertEquals("RSA", KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)).getAlgorithm());
		assertTrue(myOrders("待付款").contains("订单状态：待付款"));
	}

	@Test
	public void alipayWhosePayServiceCannotBeBoundReportsAFailure() throws Exception {
		Screens.freshStart();
		Buying.login();
		Buying.installPayApps();
		// Binding the Alipay pay action is refused from here on, so the pay attempt cannot reach
		// the client.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.alipay.android.app.IAlixPay");
		CreateOrderActivity order = Buying.orderScreen("201");

		Buying.pay(order, "支付宝客户端支付");
		assertTrue(toast("支付失败"));
		assertTrue(myOrders("待付款").contains("订单状态：待付款"));
	}

	@Test
	public void couponLowersThePriceAsTheOrderScreenComputes() throws Exception {
		Screens.freshStart();
		Buying.login();
		Buying.installPayApps();
		CreateOrderActivity order = Buying.orderScreen("201");
		// Quantity goes to 2 before any coupon is chosen.
		order.findViewById(R.id.btn_num_plus).performClick();
		for (int coupon = 0; coupon < 2; coupon++) {
			order.findViewById(R.id.rlayout_coupon).performClick();
			SelectCouponActivity coupons = Buying.open(SelectCouponActivity.class);
			ListView list = (ListView) coupons.findViewById(R.id.lv_my_order);
			// Waits for at least two coupon rows past the header views, since the first and second
			// rows are both tapped.
			assertTrue(Screens.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1, 5000));
			// Round 0 taps the first coupon row and round 1 the second.
			list.performItemClick(null, list.getHeaderViewsCount() + coupon, 0);
			// The coupon screen's result code and intent are handed to the order screen as its
			// activity result.
			shadowOf(order).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
			// 2 x 138 less a 10 yuan coupon; a type-1 coupon brings the price down to its 5 yuan
			assertTrue(Buying.texts(order).contains(coupon == 0 ? "减 ￥10\n" : "减至 ￥5\n"));
			assertTrue(Buying.texts(order).contains(coupon == 0 ? "应付金额：￥266\n" : "应付金额：￥5\n"));
		}
		// the pay server owes what the screen said: WeChat pays (the test sets it paid) the 5 yuan
		WXAPIFactory.setPaid(true);
		try {
			Buying.pay(order, "微信支付");
			Buying.open(WXPayEntryActivity.class);
			Buying.open(OrderPaySuccessActivity.class);
		} finally {
			WXAPIFactory.setPaid(false);
		}
		String mine = myOrders("订单状态：未消费\n");
		// The order list shows ￥5 on its own line and the order as unconsumed, matching the
		// discounted total.
		assertTrue(mine, mine.contains("\n￥5\n") && mine.contains("订单状态：未消费\n"));
	}

	@Test
	public void unionAndWebPaymentsLeaveTheOrderUnpaid() throws Exception {
		Screens.freshStart();
		Buying.login();
		CreateOrderActivity order = Buying.orderScreen("201");

		Buying.pay(order, "银联支付");
		// UnionPay ends in this failure toast.
		assertTrue(toast("支付失败,请重试"));

		// The toast is cleared so the later check reads the web payment's toast, not UnionPay's.
		ShadowToast.reset();
		Buying.pay(order, "支付宝网页支付");
		WapPayActivity page = Buying.open(WapPayActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The loaded address is the gateway URL carrying a 32-character token inside request_token
		// tags.
		assertTrue(url, url.matches("http://wappaygw.alipay.com/service/rest.htm\\?.*<request_token>\\w{32}</request_token>.*"));
		page.finish();
		// Closing the page reaches the order screen as a cancelled result with no data.
		shadowOf(order).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
		// Read at once, without waiting, so the toast must already be shown once the result is
		// handled.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(myOrders("待付款").contains("订单状态：待付款"));
	}
}
