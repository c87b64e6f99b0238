/*
 * Exercises the shop lists reached from HomeActivity's buttons: the all-categories menu, the
 * filter and sort options, today's new deals and nearby food. home prepares a Beijing first start
 * with a simulated device position. open taps a home button and waits for a text on the screen
 * started next, and foodShops chooses food in the menu. Assertions read a shop's row from the
 * shown texts by fixed offsets from its name, so a change to the row layout moves them.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.TuanGouApplication;
import com.fenlezo.android.tuan800.beans.FilterBean;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.config.Settings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CategorySlideDrawerActivityTest {

	/** A first start in Beijing, as the splash prepares it, with the device at the position. */
	static HomeActivity home(double latitude, double longitude) {
		Screens.freshStart();
		Settings.systemInit();
		// City 1 is Beijing, the id the city table gives 北京.
		Settings.saveCity(1, "北京");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		// The position is simulated before HomeActivity is built, so it is there when home starts
		// locating.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The screen a home button opens, once the text is shown on it. */
	static Activity open(HomeActivity home, int button, String text) throws Exception {
		home.findViewById(button).performClick();
		Activity screen = Screens.openNext(1000);
		// Returning only once the text shows makes callers read a loaded list rather than an empty
		// screen.
		assertTrue(Screens.until(() -> Screens.shown(screen).contains(text), 5000));
		return screen;
	}

	/** All categories from home (the menu opens on the hot categories), food chosen in the menu. */
	static Activity foodShops(HomeActivity home) throws Exception {
		// KTV appearing means the menu, opened on the hot categories, is shown.
		Activity shops = open(home, R.id.tv_index_category, "KTV");
		Screens.tap(shops, "美食");
		Screens.tap(shops, "全部美食");
		// 悦享自助餐厅 appearing marks the food list as loaded.
		assertTrue(Screens.until(() -> Screens.shown(shops).contains("悦享自助餐厅"), 5000));
		return shops;
	}

	@Test
	public void categoryChosenInTheMenuListsTheCitysShopsOfIt() throws Exception {
		Activity shops = foodShops(home(39.91, 116.41));
		List<String> shown = Screens.shown(shops);
		int row = shown.indexOf("老北京涮肉(国贸店)");
		// Offsets from the name: +2 is the tag 火锅, +3 is 2 and +6 the price ￥268; the seven texts
		// from the name form the failure message.
		assertEquals(shown.subList(row, row + 7).toString(), "火锅", shown.get(row + 2));
		assertEquals("2", shown.get(row + 3));
		assertEquals("￥268", shown.get(row + 6));
		// The cinema belongs under movies, so it is absent from the food list.
		assertFalse(shown.contains("星光影城(中关村店)"));

		Screens.tap(shops, "悦享自助餐厅");
		Intent next = Screens.nextStarted(1000);
		assertEquals(ShopDealListActivity.class.getName(), next.getComponent().getClassName());
		// The tapped shop goes to ShopDealListActivity with its id 1004 and a filter whose tagId 1
		// is food's category id.
		assertEquals("1004", ((Shop) next.getSerializableExtra("shop_poly")).getId());
		assertEquals(1, ((FilterBean) next.getSerializableExtra("filter_bean")).tagId);
	}

	@Test
	public void filterOptionKeepsTheShopsWithDealsOfIt() throws Exception {
		Activity shops = foodShops(home(39.91, 116.41));
		Screens.tap(shops, "Filter");
		Screens.tap(shops, "4人餐");
		shops.findViewById(R.id.btn_filter_submit).performClick();
		assertTrue(Screens.until(() -> !Screens.shown(shops).contains("悦享自助餐厅")
				&& Screens.shown(shops).contains("老北京涮肉(国贸店)"), 5000));
		List<String> shown = Screens.shown(shops);
		int row = shown.indexOf("老北京涮肉(国贸店)");
		// After the 4人餐 filter, +3 drops from 2 to 1 and the price moves from +6 to +4, so the row
		// shows two fewer texts.
		assertEquals("1", shown.get(row + 3));
		assertEquals("￥268", shown.get(row + 4));
	}

	@Test
	public void aPriceSetUnderAnotherCategoryDropsTheFirstCategorysOption() throws Exception {
		Activity shops = foodShops(home(39.91, 116.41));
		Screens.tap(shops, "Filter");
		Screens.tap(shops, "4人餐");
		shops.findViewById(R.id.btn_filter_submit).performClick();
		// Waiting for 悦享自助餐厅 to vanish shows the filter took effect before the category is
		// switched.
		assertTrue(Screens.until(() -> !Screens.shown(shops).contains("悦享自助餐厅"), 5000));

		shops.findViewById(R.id.tv_all_category).performClick();
		Screens.tap(shops, "电影");
		assertTrue(Screens.until(() -> Screens.shown(shops).contains("星光影城(中关村店)"), 5000));
		Screens.tap(shops, "Filter");
		((EditText) shops.findViewById(R.id.edit_max_price)).setText("100");
		shops.findViewById(R.id.btn_filter_submit).performClick();
		// Settling first lets the new list replace the current one, which already shows the cinema
		// and would satisfy the wait at once.
		Screens.settle(500);
		// The cinema still shows under the 100 yuan cap, so the 4人餐 option set under food no
		// longer filters the movie list.
		assertTrue(Screens.until(() -> Screens.shown(shops).contains("星光影城(中关村店)"), 5000));
	}

	@Test
	public void nearestFirstSortsByDistanceFromTheUser() throws Exception {
		Activity shops = foodShops(home(39.9235, 116.4566));
		List<String> shown = Screens.shown(shops);
		// From this position the default order lists 老北京涮肉(国贸店) before 悦享自助餐厅.
		assertTrue(shown.indexOf("老北京涮肉(国贸店)") < shown.indexOf("悦享自助餐厅"));
		Screens.tap(shops, "Sort");
		Screens.tap(shops, "离我最近");
		// The 1.6km distance label marks the list as re-sorted by distance, after which 悦享自助餐厅
		// comes first.
		assertTrue(Screens.until(() -> Screens.shown(shops).contains("1.6km"), 5000));
		shown = Screens.shown(shops);
		assertTrue(shown.toString(), shown.indexOf("悦享自助餐厅") < shown.indexOf("老北京涮肉(国贸店)"));
	}

	@Test
	public void todaysNewDealsListTheShopsWithDealsBegunToday() throws Exception {
		// The new-deals button opens a list of shops with deals begun today; it is ready once the
		// cinema shows.
		Activity shops = open(home(39.91, 116.41), R.id.tv_index_new_deal, "星光影城(中关村店)");
		List<String> shown = Screens.shown(shops);
		assertEquals("1", shown.get(shown.indexOf("老北京涮肉(国贸店)") + 3));
		assertEquals("￥59", shown.get(shown.indexOf("星光影城(中关村店)") + 4));
		// 悦享自助餐厅 has no deal begun today, so it is left out.
		assertFalse(shown.contains("悦享自助餐厅"));
	}

	@Test
	public void todaysNewDealsNearestFirstUsesThePositionHomeFound() throws Exception {
		HomeActivity home = home(39.9235, 116.4566);
		// Waiting for TuanGouApplication.mLocation makes the new-deals list sort from the position
		// home found.
		assertTrue(Screens.until(() -> TuanGouApplication.mLocation != null, 5000));
		Activity shops = open(home, R.id.tv_index_new_deal, "星光影城(中关村店)");
		Screens.tap(shops, "Sort");
		Screens.tap(shops, "离我最近");
		assertTrue(Screens.until(() -> Screens.shown(shops).contains("1.6km"), 5000));
		// Under the nearest-first sort the cinema drops out of the new-deals list.
		assertFalse(Screens.shown(shops).contains("星光影城(中关村店)"));
	}

	@Test
	public void nearbyFoodListsTheShopsAroundTheUser() throws Exception {
		Activity shops = open(home(39.93, 116.45), R.id.tv_index_food, "悦享自助餐厅");
		List<String> shown = Screens.shown(shops);
		// The text right after the shop name is its distance, 510m from this position; 老北京涮肉(国贸店)
		// is not listed here.
		assertEquals("510m", shown.get(shown.indexOf("悦享自助餐厅") + 1));
		assertTrue(shown.contains("2km"));
		assertFalse(shown.contains("老北京涮肉(国贸店)"));
	}
}
