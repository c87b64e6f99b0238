/*
 * Robolectric tests of the deal detail screen, plus helpers that other screen tests reuse. open
 * waits until the bottom bar is visible, which is taken as the sign the deal has loaded, and text
 * reads a TextView under a view or an activity's window. The tests cover favouriting through a
 * forced login, buying, the shops map and the list of shops, a deep link, and the viewing history
 * with its picture cache.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

@RunWith(AppRunner.class)
public class DealDetailActivityTest {

	/** The deal screen the intent starts, once the server's deal has come. */
	static DealDetailActivity open(Intent intent) throws InterruptedException {
		DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
		// The bottom bar turning VISIBLE marks the deal as arrived. If that does not happen within
		// 5000 ms, the assertion fails here rather than in the caller's later lookups.
		assertTrue(Screens.until(() -> detail.findViewById(R.id.llayout_detail_bottom).getVisibility() == View.VISIBLE, 5000));
		return detail;
	}

	/** The deal as a home banner opens it. */
	static DealDetailActivity open(String dealId) throws InterruptedException {
		// deal_src 4 is passed through as it is; the purchase test checks that the order intent
		// carries the same 4 onward.
		return open(new Intent().putExtra("dealId", dealId).putExtra("deal_src", 4));
	}

	/** Whether the deal screen shows the deal's picture from the server (320 wide), waiting up to 5 s. */
	static boolean showsPicture(Activity detail) throws InterruptedException {
		ImageView picture = (ImageView) detail.findViewById(R.id.img_deal_detail_icon);
		// A drawable that is not a BitmapDrawable, or whose bitmap is not 320 pixels wide, does
		// not count, so the wait goes on until the served picture is set.
		return Screens.until(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320, 5000);
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// Both overloads share one lookup through the decor view. A wrong id yields null and a
		// NullPointerException; a view that is not a TextView yields a ClassCastException.
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void dealShowsIsFavouredAfterLoginAndUnfavouredAndIsBought() throws Exception {
		Screens.freshStart();
		DealDetailActivity detail = open("102");
		assertEquals("老北京涮肉(国贸店)", text(detail, R.id.tv_shop_name));
		// The price is looked up inside the price bar view, so a tv_deal_price elsewhere on the
		// screen cannot match.
		assertEquals("￥268", text(detail.findViewById(R.id.v_deal_price_bar), R.id.tv_deal_price));
		assertEquals("立即购买", text(detail, R.id.tv_bottom_right_btn));

		// a favourite needs a login first; the login screen's answer carries it on
		detail.findViewById(R.id.tv_deal_favorite).performClick();
		// Tapping favourite while signed out must open the login screen and must not yet store 102
		// as a favourite.
		Activity login = UserLoginActivityTest.opened(detail);
		assertEquals(UserLoginActivity.class, login.getClass());
		assertFalse(Settings.getFavoriteDealIds().contains("102"));
		UserLoginActivityTest.signIn(login, "13800138000", "123456");
		UserLoginActivityTest.giveResult(detail, login);
		// The favourite is stored only after the login result reaches the detail screen, so the
		// check polls for up to 5000 ms. A second tap then removes it and is polled the same way.
		assertTrue(Screens.until(() -> Settings.getFavoriteDealIds().contains("102"), 5000));
		detail.findViewById(R.id.tv_deal_favorite).performClick();
		assertTrue(Screens.until(() -> !Settings.getFavoriteDealIds().contains("102"), 5000));

		detail.findViewById(R.id.tv_bottom_right_btn).performClick();
		// Buy must start the order screen with the deal object, shop 1001, and the same deal_src
		// the deal screen was opened with.
		Intent order = Screens.nextStarted(500);
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(102, ((Deal) order.getSerializableExtra("deal")).mId);
		assertEquals("1001", order.getStringExtra("shop_id"));
		assertEquals(4, order.getIntExtra("deal_src", -1));
	}

	@Test
	public void backFromTheShopsMapReturnsToTheDeal() throws Exception {
		Screens.freshStart();
		DealDetailActivity detail = open("101");
		detail.findViewById(R.id.v_shoop_info_base).performClick();
		Activity map = Screens.openNext(500);
		assertEquals(SpotSettingMapActivity.class, map.getClass());
		map.onBackPressed();
		assertTrue(map.isFinishing());
		// Back on the map must finish only that screen; the process check guards against the whole
		// app quitting.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void allShopsOfADealAreListed() throws Exception {
		Screens.freshStart();
		DealDetailActivity detail = open("101");
		assertEquals("查看3家适用商铺", text(detail, R.id.tv_deal_all_shops));
		detail.findViewById(R.id.tv_deal_all_shops).performClick();
		Activity shops = Screens.openNext(500);
		ListView list = (ListView) shops.findViewById(R.id.lv_my_order);
		// The adapter count includes header and footer views, so the wait is for three shops plus
		// those. Item positions are shifted by the header count as well.
		assertTrue(Screens.until(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000));
		// Position header count + 2 is the third shop, so the order of the list is checked and not
		// only its size.
		assertEquals("老北京涮肉(中关村店)", ((Shop) list.getAdapter().getItem(list.getHeaderViewsCount() + 2)).getName());
	}

	@Test
	public void linkWithDealIdOpensThatDeal() throws Exception {
		Screens.freshStart();
		Intent link = Screens.link("fenlezo://deal?dealId=202");
		assertEquals(DealDetailActivity.class.getName(), link.getComponent().getClassName());
		DealDetailActivity detail = open(link);
		assertEquals("大光明影院", text(detail, R.id.tv_shop_name));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void historyShowsTheLatestViewedDealFirst() throws Exception {
		Screens.freshStart();
		// Native graphics give real decoded bitmaps, so the width check in showsPicture can pass.
		// Deal 101 is viewed, then 202, then 101 again.
		assertTrue(showsPicture(open("101")));
		open("202");
		// with memory short, the picture of the deal viewed again is read back from the disk cache
		RuntimeEnvironment.getApplication().onLowMemory();
		assertTrue(showsPicture(open("101")));
		// MyActivity is built directly, and its history entry opens the list of viewed deals.
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.tv_my_history).performClick();
		Activity history = Screens.openNext(500);
		ListView list = (ListView) history.findViewById(R.id.list_history);
		// Newest first: 101, viewed again last, must come before 202.
		assertEquals(101, ((Deal) list.getAdapter().getItem(0)).mId);
		assertEquals(202, ((Deal) list.getAdapter().getItem(1)).mId);
	}
}
