/*
 * Tests the favourites screen of a signed-in user: the pager's page 0 lists favourite deals and
 * page 1 the followed shops. deals() reads the deal descriptions from the first page's fragment
 * adapter. This lets a test wait for the server list, wait for a delete to take effect, and check
 * that a newly built screen agrees. A second test cuts the network before a pull to refresh and
 * checks that the refresh view stays hidden.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.ui.extendsview.AttendShopFragment;
import com.fenlezo.android.tuan800.ui.extendsview.FavoriteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class FavoriteActivityTest {

	private static FragmentPagerAdapter pages(FavoriteActivity screen) {
		// Index 0 of this adapter is used as the deals page and index 1 as the shops page.
		return (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.v_favorite_bottom_pager)).getAdapter();
	}

	private static List<String> deals(FavoriteActivity screen) {
		List<String> titles = new ArrayList<String>();
		List<?> list = ((FavoriteFragment) pages(screen).getItem(0)).getListAdapter().getList();
		// Before the data arrives the adapter's list is null; looping over the empty titles list
		// instead gives an empty result rather than a NullPointerException.
		for (Object deal : list == null ? titles : list) {
			titles.add(((Deal) deal).mDescribe);
		}
		return titles;
	}

	@Test
	public void theUsersFavouritesAndFollowedShopsShowAndADeletedFavouriteStaysGone() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		List<String> kept = Arrays.asList("陆家嘴火锅双人餐", "星光影城2D电影票", "老北京涮肉双人套餐");
		// If the three favourites in this order do not appear within 5000 ms, the failure message
		// shows what was listed.
		assertTrue(deals(favorites).toString(), Screens.until(() -> deals(favorites).equals(kept), 5000));

		favorites.findViewById(R.id.img_bottom_right_icon).performClick();
		// The top-right icon is tapped before the delete icon, and the deletion goes through a
		// confirm dialog answered with 确定.
		favorites.findViewById(R.id.img_favorite_delete).performClick();
		Screens.tapDialog("确定");
		// Only the first favourite goes; the other two keep their order.
		assertTrue(Screens.until(() -> deals(favorites).equals(kept.subList(1, 3)), 5000));
		FavoriteActivity again = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// A second, newly built screen must also lack the deleted deal, so the removal is not only
		// in the first screen's list.
		assertTrue(Screens.until(() -> deals(again).equals(kept.subList(1, 3)), 5000));

		favorites.findViewById(R.id.tv_bottom_second_btn).performClick();
		assertEquals(1, ((ViewPager) favorites.findViewById(R.id.v_favorite_bottom_pager)).getCurrentItem());
		// The shops are read at once, without waiting, and must be in the order 大光明影院 then
		// 老北京涮肉(国贸店).
		List<?> shops = ((AttendShopFragment) pages(favorites).getItem(1)).getListAdapter().getList();
		assertEquals("大光明影院", ((Shop) shops.get(0)).getName());
		assertEquals("老北京涮肉(国贸店)", ((Shop) shops.get(1)).getName());
	}

	@Test
	public void followedShopsPulledToRefreshWithoutNetworkStayShown() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		favorites.findViewById(R.id.tv_bottom_second_btn).performClick();
		AttendShopFragment shops = (AttendShopFragment) pages(favorites).getItem(1);
		// Both followed shops must be listed before the network is cut.
		assertTrue(Screens.until(() -> shops.getListAdapter().getCount() == 2, 5000));

		// A null active network stands for having no connection.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shops.onRefresh();
		Screens.settle(1000);
		// After 1000 ms of settling, the v_refresh_data view must be GONE.
		assertEquals(View.GONE, shops.getView().findViewById(R.id.v_refresh_data).getVisibility());
	}
}
