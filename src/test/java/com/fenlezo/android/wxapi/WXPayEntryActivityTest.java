/*
 * Runs the app's payment-result and entry activities under its own runner on a fixed screen size:
 * one test pays an order with the wallet option and then opens the pay-result activity, the other
 * starts the entry activity with a get-message command.
 */
package com.fenlezo.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.ui.Buying;
import com.fenlezo.android.tuan800.ui.CreateOrderActivity;
import com.fenlezo.android.tuan800.ui.LaunchActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WXPayEntryActivityTest {

	@Test
	public void weChatsUnpaidAnswerComesBackAsAFailedPayment() throws Exception {
		Screens.freshStart();
		Buying.login();
		Buying.installPayApps();
		CreateOrderActivity order = Buying.orderScreen("201");
		Buying.pay(order, "微信支付");
		WXPayEntryActivity callback = Buying.open(WXPayEntryActivity.class);
		// The pay-result activity finishes at once and reports the outcome only as a toast.
		assertTrue(callback.isFinishing());
		assertTrue(Screens.until(() -> "支付失败,请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// No further screen starts within half a second of a failed payment.
		assertNull(Screens.nextStarted(500));
	}

	@Test
	public void weChatAskingForContentOpensTheApp() throws Exception {
		Screens.freshStart();
		Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		// Marks the intent as a request for content coming from the other app; the test then
		// expects the entry activity to finish and start LaunchActivity.
		fromWeChat.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
		assertTrue(entry.isFinishing());
		assertEquals(LaunchActivity.class.getName(), Screens.nextStarted(500).getComponent().getClassName());
	}
}
