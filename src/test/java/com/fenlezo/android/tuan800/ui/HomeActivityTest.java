/*
 * Robolectric tests of the home screen at 360x640 dp, with a known device position set before each
 * test. banners() waits for the banner area and reads each page's Advertisement title, so a test
 * can tell which city's data home loaded: Shanghai's includes 大光明影院电影票 and Beijing's 涮肉4人豪华套餐.
 * Other tests check that a city picked from home reloads it, that the limit-buy new mark stays
 * hidden once opened, and that coupons are fetched again when their stored day lies after today.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Advertisement;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.tables.CityTable;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.android.tuan800.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeActivityTest {

	/**
	 * The device knows where it is (Shanghai, as at the start), so home's locating ends at once. Without a position
	 * each home screen's locating holds a worker of the app's five for its ten seconds, and a few quick tests in a
	 * row leave none for the banners.
	 */
	@Before
	public void deviceKnowsItsPosition() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** The titles of the banners home shows, once they have come. */
	private static List<String> banners(Activity home) throws InterruptedException {
		// Polls in 100 ms steps for up to 5000 ms. If the banner area never shows, the loop ends
		// anyway and the adapter is read as it is.
		for (int waited = 0; waited < 5000 && home.findViewById(R.id.rlayout_banner).getVisibility() != View.VISIBLE; waited += 100) {
			Screens.settle(100);
		}
		CircleIndicatorPageAdapter pages = (CircleIndicatorPageAdapter) ((ViewPager) home.findViewById(R.id.vp_ad_view_pager))
				.getAdapter();
		List<String> titles = new ArrayList<String>();
		// A null adapter gives an empty list, so the callers' contains checks fail rather than
		// throw.
		for (int i = 0; pages != null && i < pages.getCount(); i++) {
			// Each page view carries its Advertisement as its tag, and the title is read from
			// there.
			titles.add(((Advertisement) pages.getItem(i).getTag()).getTitle());
		}
		return titles;
	}

	@Test
	public void homeShowsTheCitysServerDataAndItsButtonsStartScreens() throws Exception {
		Screens.freshStart();
		// City 2, 上海, is saved before home is built, so home's first load is for Shanghai.
		Settings.saveCity(2, "上海");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		List<String> titles = banners(home);
		assertTrue(titles.toString(), titles.contains("大光明影院电影票"));
		assertFalse(titles.toString(), titles.contains("涮肉4人豪华套餐"));
		// the message box starts with the city's own message
		TextView message = (TextView) home.findViewById(R.id.tv_inbox_content);
		// A tag set on the message view is taken as the sign the message has come; only then is
		// its text compared.
		for (int waited = 0; waited < 5000 && message.getTag() == null; waited += 100) {
			Screens.settle(100);
		}
		assertEquals("上海外滩火锅节开幕", message.getText().toString());

		home.findViewById(R.id.tv_index_deal_site).performClick();
		// Only the started intent is checked: the site button must start DealSitesActivity.
		assertEquals(DealSitesActivity.class.getName(), Screens.nextStarted(500).getComponent().getClassName());
	}

	@Test
	public void cityChosenFromHomeReloadsHomeForThatCity() throws Exception {
		Screens.freshStart();
		// The city table's data is set up before home opens the city screen.
		CityTable.getInstance().initData();
		Settings.saveCity(1, "北京");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(banners(home).contains("涮肉4人豪华套餐"));

		home.findViewById(R.id.tv_index_city).performClick();
		Activity cities = Screens.openNext(1000);
		Screens.tap(cities, "上海");
		// Picking a city must close the city screen. Home then gets 2000 ms to reload before its
		// city label and banners are read.
		assertTrue(cities.isFinishing());
		Screens.settle(2000);
		assertEquals("上海", ((TextView) home.findViewById(R.id.tv_index_city)).getText().toString());
		List<String> titles = banners(home);
		assertTrue(titles.toString(), titles.contains("大光明影院电影票"));
		assertFalse(titles.toString(), titles.contains("涮肉4人豪华套餐"));
	}

	private static void waitShown(Activity home, int id) throws InterruptedException {
		// Polls in 100 ms steps like banners(), but the assertion fails if the view is still not
		// visible after 5000 ms.
		for (int waited = 0; waited < 5000 && home.findViewById(id).getVisibility() != View.VISIBLE; waited += 100) {
			Screens.settle(100);
		}
		assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
	}

	@Test
	public void newMarkOnceOpenedStaysHidden() throws Exception {
		Screens.freshStart();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitShown(home, R.id.img_limit_new);
		home.findViewById(R.id.tv_index_limit_buy).performClick();
		// Opening limit buy must hide its new mark on this screen at once.
		assertEquals(View.GONE, home.findViewById(R.id.img_limit_new).getVisibility());

		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waiting for the sign-in new mark gives the fresh home time to load; the limit mark must
		// still be GONE, so the hidden state outlives the first screen.
		waitShown(again, R.id.img_sign_new);
		assertEquals(View.GONE, again.findViewById(R.id.img_limit_new).getVisibility());
	}

	@Test
	public void couponsLastFetchedLateLastYearAreFetchedAgain() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		// a day of the year past today's is one of last year
		PreferencesUtils.putInt("day_of_year", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + 1);
		// For example, on day 100 the stored day is 101, later than any day so far this year, so
		// home must treat the last fetch as stale.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The coupon new mark must appear; waitShown asserts this within 5000 ms.
		waitShown(home, R.id.tv_coupon_msg_new);
	}
}
