package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.android.app.AlixPayService;
import com.fenlezo.android.R;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Payment;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the buying jobs: sign-in, the order screen of a deal, the pay channels, screen texts. */
public class Buying {

	/** Signs in the server's user 13800138000 the way the login screen does. */
	public static void login() throws Exception {
		HttpRequester requester = new HttpRequester();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone_number", "13800138000");
		params.put("password", "123456");
		params.put("domain", "fenlezo.com");
		requester.setParams(params);
		Session2.doLogin(NetworkConfig.getNetConfig().PASSPORT_LOGIN_URL, requester, null);
		assertTrue(Screens.until(Session2::isLogin, 5000));
	}

	/** The device has the Alipay and WeChat apps (their stand-ins); Alipay's pay service answers the bind. */
	public static void installPayApps() {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "com.alipay.android.app", "com.tencent.mm" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		AlixPayService service = Robolectric.buildService(AlixPayService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlixPayService.class), service.onBind(null));
	}

	/** The deal's detail, its buy button, and the order screen it opens, loaded, with the purchase notes agreed to. */
	public static CreateOrderActivity orderScreen(String dealId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class);
		intent.putExtra("dealId", dealId);
		Activity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
		Screens.tap(detail, "立即购买");
		CreateOrderActivity order = (CreateOrderActivity) Screens.openNext(2000);
		assertTrue(Screens.until(() -> order.findViewById(R.id.sv_order_content).isShown(), 5000));
		((CheckBox) order.findViewById(R.id.ck_purchase_note)).setChecked(true);
		return order;
	}

	/** Taps pay and chooses the channel in the payments dialog. */
	public static void pay(Activity order, String channel) {
		order.findViewById(R.id.tv_bottom_right_btn).performClick();
		choose(channel);
	}

	/** Chooses the item (a text or a payment's name) in the list of the dialog shown last. */
	public static void choose(String item) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object shown = list.getAdapter().getItem(i);
			if (item.equals(shown instanceof Payment ? ((Payment) shown).paymentName : String.valueOf(shown))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail("not in the dialog: " + item);
	}

	/** Buys deal 201 (its first package) through WeChat, which answers paid or (as it does unless told) unpaid. */
	public static void buy(boolean paid) throws Exception {
		CreateOrderActivity order = orderScreen("201");
		WXAPIFactory.setPaid(paid);
		try {
			pay(order, "微信支付");
			open(WXPayEntryActivity.class);
			if (paid) {
				open(OrderPaySuccessActivity.class);
				// the success screen reports the payment to the pay server
				Screens.settle(1000);
			}
		} finally {
			WXAPIFactory.setPaid(false);
		}
	}

	/** The activity that was started next, created as Android would, or a failure. */
	public static <T extends Activity> T open(Class<T> type) throws Exception {
		Intent next = Screens.nextStarted(5000);
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			fail("not started: " + type.getSimpleName() + ", but " + next);
		}
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The texts the screen shows, one a line. */
	public static String texts(Activity screen) {
		return texts(screen.getWindow());
	}

	public static String texts(Window window) {
		StringBuilder sb = new StringBuilder();
		for (String text : Screens.shown(window)) {
			sb.append(text).append('\n');
		}
		return sb.toString();
	}
}
