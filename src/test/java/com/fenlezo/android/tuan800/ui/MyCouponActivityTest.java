/*
 * Runs the older coupons screen against a local HTTP server that answers with a fixed list of four
 * coupons. Before each test the server starts and the ServerSetting system property is pointed at
 * it; after each test the server stops. The tab helper finds a pager page by the tag that
 * FragmentPagerAdapter gives it, then reads the coupon names from that page's list. The tests
 * check that the expired tab still fills after the activity is recreated, and that it lists only
 * the coupon that is unused and past its expiry.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.framework.net.ServerSetting;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.MyCouponNote;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The older my-coupons screen: its tabs of unused, used and expired coupons. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MyCouponActivityTest {
	/** The user's coupons: one unused, one used after its expiry, one unused past its expiry, one that never expires. */
	private static final String COUPONS = "[{\"scopeDesc\":\"unused\",\"expireTime\":\"2099-01-01 00:00:00\",\"status\":0,\"voucherValue\":1000},"
			+ "{\"scopeDesc\":\"used\",\"expireTime\":\"2000-01-01 00:00:00\",\"status\":1,\"voucherValue\":500},"
			+ "{\"scopeDesc\":\"expired\",\"expireTime\":\"2000-01-01 00:00:00\",\"status\":0,\"voucherValue\":800},"
			+ "{\"scopeDesc\":\"lasting\",\"expireTime\":\"\",\"status\":0,\"voucherValue\":300}]";

	private HttpServer mServer;

	/** The coupons server, which the replacement server doesn't hold, answers the screen's request with the coupons. */
	@Before
	public void serveCoupons() throws IOException {
		// Port 0 lets the system pick a free port, which is read back from getAddress().getPort()
		// to build the host:port property value.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/coupons-api/get-coupons-by-user.json", exchange -> {
			byte[] body = COUPONS.getBytes("UTF-8");
			// The length sent is the byte count of the UTF-8 body, not the string's char count;
			// close() ends the exchange so the client gets the whole response.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
		System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + mServer.getAddress().getPort());
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	/** The names of the coupons that the tab's list shows. */
	private static List<String> tab(FragmentActivity screen, int tab) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and
		// position 2 is the expired tab that the tests tap. The page exists only once the pager
		// has created it; otherwise page is null.
		Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_coupon_view_pager + ":" + tab);
		ListView list = (ListView) page.getView().findViewById(R.id.lv_my_coupon_list);
		List<String> names = new ArrayList<String>();
		// A hidden list or one without an adapter adds nothing, so callers that poll get an empty
		// list instead of an exception until the page is shown with its data.
		for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((MyCouponNote) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void tabsKeepTheirCouponsWhenTheScreenIsRecreated() throws Exception {
		ActivityController<MyCouponActivity> screen = Robolectric.buildActivity(MyCouponActivity.class).setup();
		// Recreate destroys and rebuilds the activity, so the lookups after it go through the
		// rebuilt fragment manager.
		screen.recreate();
		Screens.tap(screen.get(), "已过期");
		assertTrue(Screens.until(() -> tab(screen.get(), 2).contains("expired"), 5000));
		// Only unused coupons that are still valid go to the first tab, so "unused" must not
		// appear in the expired tab after recreation.
		assertFalse(tab(screen.get(), 2).contains("unused"));
	}

	@Test
	public void expiredTabListsOnlyTheUnusedCouponsPastTheirExpiry() throws Exception {
		MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		Screens.tap(screen, "已过期");
		assertTrue(Screens.until(() -> !tab(screen, 2).isEmpty(), 5000));
		// Of the four coupons, only "expired" is both unused (status 0) and dated in the past.
		// "used" has status 1 and "lasting" has an empty expiry, so neither of them is listed.
		assertEquals(Arrays.asList("expired"), tab(screen, 2));
	}
}
