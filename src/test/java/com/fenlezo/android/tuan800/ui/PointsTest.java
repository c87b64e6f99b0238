/*
 * Exercises the points features against the server whose host:port is in the fenlezo.server system
 * property. It covers the balance and history, the tasks screen, daily sign-in, the shop exchange
 * for virtual and physical items, the lottery web page, prize records and the delivery address
 * form. Helpers find visible views by exact text, tap list rows through their AdapterView, and
 * read the balance straight from the server through the app's network service. WebView pages are
 * fetched with a plain URL connection that uses the same server as an HTTP proxy. Two tests point
 * the property at port 9 so that requests fail.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.giveResult;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.logIn;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.toast;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.config.NetworkConfig;
import com.fenlezo.android.tuan800.ui.extendsview.IntegralExchangeNoteFragment;
import com.fenlezo.android.tuan800.utils.CommonUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

/** Points, tasks, sign-in, points shop, lottery, prizes and the delivery address. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PointsTest {

	/**
	 * Depth-first search for a visible TextView whose text equals the string exactly; the first
	 * match in child order wins. A view that is not VISIBLE hides its whole subtree, and
	 * contentEquals lets styled text match a plain string.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean shows(Activity screen, String text) throws InterruptedException {
		return Screens.until(() -> find(screen.getWindow().getDecorView(), text) != null, 5000);
	}

	/**
	 * Fails with ClassCastException if the id is not a TextView, and with NullPointerException if
	 * the screen lacks it.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the list row that shows the text, as a finger on the list does. */
	private static void tapRow(Activity screen, String text) throws InterruptedException {
		assertTrue(text, shows(screen, text));
		View row = find(screen.getWindow().getDecorView(), text);
		// Climbs from the matched text to the list's direct child, the only view
		// getPositionForView maps to a position. The text must therefore sit inside an AdapterView
		// row.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// performItemClick calls the list's item click listener with this position and id, the
		// same path a tap reaches.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The user's balance as the server tells the app (GET_INTEGRAL_POINT, as IntegralOperate asks). */
	private static int balance() throws Exception {
		// Needs a logged-in session for the user id; the server answers JSON whose score field is
		// the balance.
		return new JSONObject(ServiceManager.getNetworkService().getSync(NetworkConfig.getNetConfig().GET_INTEGRAL_POINT + "user_id="
				+ com.fenlezo.android.framework.auth.Session2.getLoginUser().getId())).getInt("score");
	}

	/** What a browser gets for the URL (the WebView's part, which Robolectric doesn't play). */
	private static String browse(String url) throws Exception {
		// The property holds host:port, so splitting on ':' gives the address of the HTTP proxy
		// through which the page's URL is requested.
		String[] server = System.getProperty("fenlezo.server").split(":");
		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server[0], Integer.parseInt(server[1])));
		try (Scanner in = new Scanner(new URL(url).openConnection(proxy).getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// makes next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void myPointsAfterLoginShowTheBalanceWhatExpiresAndTheHistory() throws Exception {
		Screens.freshStart();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_index_integral).performClick();
		// Tapping points while logged out opens the login screen first; after its result is handed
		// to home, the points screen opens.
		Activity login = Screens.openNext(1000);
		signIn(login, "13800138000", "123456");
		giveResult(home, login);
		Activity points = Screens.openNext(1000);

		assertTrue(Screens.until(() -> "可用积分：425".equals(text(points, R.id.tv_integral_num)), 5000));
		assertTrue(text(points, R.id.tv_integral_past_due).startsWith("（其中400积分将于"));
		assertTrue(shows(points, "兑换 10元话费充值卡"));
		assertTrue(shows(points, "-100"));
	}

	@Test
	public void pointsTasksListTheRulesAndOpenTheRecommendedApps() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		Activity tasks = Robolectric.buildActivity(IntegralGainActivity.class).setup().get();
		assertTrue(shows(tasks, "邀请好友注册"));
		assertTrue(Screens.until(() -> "425".equals(text(tasks, R.id.tv_my_gain_integral)), 5000));

		Screens.tap(tasks, "下载推荐应用");
		Activity apps = Screens.openNext(1000);
		assertTrue(shows(apps, "折扣精选"));
	}

	@Test
	public void signInGivesTheStreaksPointsOnceADay() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_index_sign_in).performClick();
		Activity sign = Screens.openNext(1000);
		// A second sign screen is built before any sign-in, so it still shows the earlier state
		// when its button is pressed later.
		Activity other = Robolectric.buildActivity(SignActivity.class).setup().get();
		// the third day running: 2 points the first day, one more each day
		assertTrue(Screens.until(() -> "积分 +4".equals(text(sign, R.id.tv_sign_integral)), 5000));
		assertTrue(Screens.until(() -> "积分 +4".equals(text(other, R.id.tv_sign_integral)), 5000));
		sign.findViewById(R.id.ly_sign_btn).performClick();
		assertTrue(toast("签到成功"));
		assertTrue(Screens.until(() -> "积分 +5".equals(text(sign, R.id.tv_sign_integral)), 5000));
		// Signing adds the 4 shown points, 425 + 4 = 429, and the reward for the next day then
		// shows +5.
		assertEquals("429", text(sign, R.id.tv_sign_user_integral));

		// a second screen opened before signing: the server refuses the same day's second sign-in
		other.findViewById(R.id.ly_sign_btn).performClick();
		assertTrue(toast("签到失败，服务器出错，请稍后重试"));
		// The refused second sign-in leaves the server balance at 429.
		assertEquals(429, balance());
		// the tasks screen counts the sign-in among today's points
		Activity tasks = Robolectric.buildActivity(IntegralGainActivity.class).setup().get();
		assertTrue(Screens.until(() -> "4".equals(text(tasks, R.id.tv_my_gain_today_integral)), 5000));
	}

	@Test
	public void signInThatFailedOnTheNetworkCanBeTriedAgain() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		Activity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		assertTrue(Screens.until(() -> "积分 +4".equals(text(sign, R.id.tv_sign_integral)), 5000));
		// Port 9 on the loopback address makes the sign-in request fail. The saved value is put
		// back before the retry so that the second tap reaches the server.
		String server = System.getProperty("fenlezo.server");
		System.setProperty("fenlezo.server", "127.0.0.1:9");
		sign.findViewById(R.id.ly_sign_btn).performClick();
		assertTrue(toast("签到失败，网络不稳定"));
		System.setProperty("fenlezo.server", server);
		sign.findViewById(R.id.ly_sign_btn).performClick();
		assertTrue(toast("签到成功"));
	}

	/** From the home's points shop to the item's exchange screen, logged in. */
	private static Activity exchangeScreen(String item) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_index_integral_market).performClick();
		Activity shop = Screens.openNext(1000);
		tapRow(shop, item);
		Activity detail = Screens.openNext(1000);
		// The exchange button's bar becomes visible only once the item detail has loaded, so the
		// tap waits for it. The caller must already be logged in.
		assertTrue(Screens.until(() -> detail.findViewById(R.id.llayout_exchange_bottom).getVisibility() == View.VISIBLE, 5000));
		Screens.tap(detail, "我要兑换");
		return Screens.openNext(1000);
	}

	@Test
	public void exchangeTakesThePointsAndKeepsTheRecordWithItsVoucher() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		Activity exchange = exchangeScreen("10元话费充值卡");
		// it shares its layout with the older exchange screen and shows none of the views it leaves unfilled
		for (int id : new int[] { R.id.v_integral_exchange_title, R.id.tv_total_integral_value, R.id.tv_user_phone, R.id.tv_exchange_btn }) {
			assertFalse(exchange.findViewById(id).isShown());
		}
		Screens.tap(exchange, "立即兑换");
		Activity success = Screens.openNext(5000);
		assertEquals("恭喜!10元话费充值卡兑换成功，消耗100积分", text(success, R.id.tv_content));
		// The card costs 100 points: 425 - 100 = 325.
		assertEquals(325, balance());

		Screens.tap(success, "Order details");
		Activity order = Screens.openNext(1000);
		assertTrue(shows(order, "来源：积分兑换"));
		// The voucher code must be exactly twelve digits after its label.
		assertTrue(text(order, R.id.tv_note_detail_ticket_num).matches("消费券码：\\d{12}"));
	}

	@Test
	public void exchangeWithTooFewPointsIsRefusedAndTheBalanceStays() throws Exception {
		Screens.freshStart();
		// This account holds 30 points, fewer than the card's 100, so the exchange is refused, no
		// screen starts and the balance stays at 30.
		logIn("13900139000", "abcdef");
		Activity exchange = exchangeScreen("10元话费充值卡");
		Screens.tap(exchange, "立即兑换");
		assertTrue(toast(exchange.getString(R.string.app_no_enough_integral)));
		assertNull(Screens.nextStarted(1000));
		assertEquals(30, balance());
	}

	@Test
	public void lotteryDrawnOnItsWebPageShowsAmongThePrizes() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		// The viewpostion extra opens the shop on its page 1, where the lottery item is listed.
		Intent lotteryTab = new Intent().putExtra("viewpostion", 1);
		Activity shop = Robolectric.buildActivity(IntegralShopActivity.class, lotteryTab).setup().get();
		tapRow(shop, "新人必中礼包");
		Activity web = Screens.openNext(1000);
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertTrue(Screens.until(() -> shadowOf(view).getLastLoadedUrl() != null, 5000));
		// Robolectric's WebView only records the loaded URL, so the page is fetched through
		// browse, and its first href is followed as the draw link.
		String page = browse(shadowOf(view).getLastLoadedUrl());
		assertTrue(page, page.contains("我的积分：425"));
		Matcher draw = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(draw.find());
		assertEquals(1, new JSONObject(browse(draw.group(1))).getInt("status"));
		// The draw answers status 1 and costs 10 points: 425 - 10 = 415.
		assertEquals(415, balance());

		Screens.tap(web, "中奖记录");
		Activity prizes = Screens.openNext(1000);
		// nothing exchanged yet: the exchange records tab says so; the prize's time is written as the app reads times
		assertTrue(shows(prizes, "No exchange or prize records yet"));
		View row = (View) find(prizes.getWindow().getDecorView(), "积分小礼包").getParent();
		// The result is discarded, so this passes only if formatDate accepts the time shown in the
		// prize row without throwing.
		CommonUtils.formatDate(((TextView) row.findViewById(R.id.tv_exchange_note_time)).getText().toString());
		tapRow(prizes, "积分小礼包");
		Activity prize = Screens.openNext(1000);
		assertTrue(shows(prize, "来源：积分抽奖"));
	}

	@Test
	public void exchangeRecordsStayShownWhenTheirRefreshFails() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		Activity exchange = exchangeScreen("10元话费充值卡");
		Screens.tap(exchange, "立即兑换");
		Screens.openNext(5000);
		IntegralGiftActivity records = Robolectric.buildActivity(IntegralGiftActivity.class).setup().get();
		assertTrue(shows(records, "10元话费充值卡"));
		// The property now points at port 9 and is not restored, so the refresh started below
		// fails, and the records already shown must stay.
		System.setProperty("fenlezo.server", "127.0.0.1:9");
		((IntegralExchangeNoteFragment) records.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.v_integral_gift_pager + ":0")).onRefresh();
		Screens.settle(1000);
		assertTrue(shows(records, "10元话费充值卡"));
	}

	/** Fills an address field of the delivery address screen. */
	private static void fill(Activity address, int id, String text) {
		((EditText) address.findViewById(id).findViewById(R.id.et_edit)).setText(text);
	}

	/** Picks 北京 北京市 朝阳区 in the area picker the address screen opens. */
	private static void pickArea(Activity address) throws Exception {
		address.findViewById(R.id.llayout_area).performClick();
		Activity area = Screens.openNext(1000);
		tapRow(area, "北京");
		tapRow(area, "北京市");
		tapRow(area, "朝阳区");
		// giveResult passes the picker's result to the address screen, which then shows the three
		// names joined without spaces.
		giveResult(address, area);
	}

	@Test
	public void physicalItemIsSentToTheAddressSetOnTheWay() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		Activity exchange = exchangeScreen("不锈钢保温杯");
		Screens.tap(exchange, "Set delivery address");
		Activity address = Screens.openNext(1000);
		assertTrue(shows(address, "请选择您的地区"));
		fill(address, R.id.aet_name, "张三");
		fill(address, R.id.aet_address, "建国路1号");
		fill(address, R.id.aet_phone_num, "13800138000");
		fill(address, R.id.aet_post_code, "100020");
		pickArea(address);
		assertEquals("北京北京市朝阳区", text(address, R.id.tv_area));
		Screens.tap(address, "确定");
		assertTrue(Screens.until(address::isFinishing, 5000));
		giveResult(exchange, address);
		// Passing the address screen's result to the exchange screen fills in the consignee line
		// there.
		assertEquals("收货人:张三", text(exchange, R.id.tv_consigneen_name));

		Screens.tap(exchange, "立即兑换");
		Screens.tap(Screens.openNext(5000), "Order details");
		Activity order = Screens.openNext(1000);
		assertTrue(shows(order, "建国路1号"));
		// The cup takes 300 points: 425 - 300 = 125.
		assertEquals(125, balance());
	}

	@Test
	public void physicalItemOnTheOlderScreenIsSentWithThePhoneEnteredInItsForm() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		// The item is taken from the newer screen's intent and passed under the same "integral"
		// extra to the older IntegralExchangeActivity.
		Intent item = new Intent().putExtra("integral", exchangeScreen("不锈钢保温杯").getIntent().getSerializableExtra("integral"));
		Activity exchange = Robolectric.buildActivity(IntegralExchangeActivity.class, item).setup().get();
		((EditText) exchange.findViewById(R.id.tv_user_name)).setText("张三");
		((EditText) exchange.findViewById(R.id.tv_user_phone)).setText("13912345678");
		((EditText) exchange.findViewById(R.id.et_user_address)).setText("建国路1号");
		((EditText) exchange.findViewById(R.id.tv_user_postal)).setText("100020");
		exchange.findViewById(R.id.tv_exchange_btn).performClick();
		// The success dialog is known by its order button, which opens an order that must show the
		// phone typed in this form.
		assertTrue(Screens.until(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.shown(ShadowDialog.getLatestDialog().getWindow()).contains("查看订单"), 5000));
		Screens.tapDialog("查看订单");
		Activity order = Screens.openNext(1000);
		assertTrue(shows(order, "13912345678"));
	}

	@Test
	public void addressWithoutItsRequiredFieldsIsNotSaved() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		Activity address = Robolectric.buildActivity(ReceiveAddressActivity.class).setup().get();
		assertTrue(shows(address, "请选择您的地区"));
		fill(address, R.id.aet_address, "建国路1号");
		fill(address, R.id.aet_phone_num, "13800138000");
		fill(address, R.id.aet_post_code, "100020");
		pickArea(address);
		Screens.tap(address, "保存");
		Screens.settle(1000);
		// The name field was left empty, so its notice is shown and the screen stays open.
		assertEquals(View.VISIBLE, address.findViewById(R.id.aet_name).findViewById(R.id.tv_notice).getVisibility());
		assertFalse(address.isFinishing());
	}
}
