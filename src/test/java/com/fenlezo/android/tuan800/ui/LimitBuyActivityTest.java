/*
 * Tests the limit-buy screen, whose tabs are pager pages holding fragments. shownTab finds the
 * current page's fragment by the tag FragmentPagerAdapter gives it, and waits up to 8000 ms for
 * its list to hold deals. ids reads the deal ids of that list in order. One test opens the screen
 * from home and a deal from the first tab; the other opens it with a tab named in the intent.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Deal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class LimitBuyActivityTest {

	/** The list of the tab the screen shows, once its deals have come. */
	private static ListView shownTab(LimitBuyActivity screen) throws InterruptedException {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_limit_page_special);
		// A one-element array lets the lambda hand the found list out.
		ListView[] list = new ListView[1];
		assertTrue(Screens.until(() -> {
			Fragment tab = screen.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.vp_limit_page_special + ":" + pager.getCurrentItem());
			// Until both the fragment and its view exist the result is null, and the wait goes on.
			list[0] = tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(R.id.lv_my_order);
			return list[0] != null && !ids(list[0]).isEmpty();
		}, 8000));
		return list[0];
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Rows that are not a Deal are skipped, so positions in ids need not match adapter
			// positions.
			if (list.getAdapter().getItem(i) instanceof Deal) {
				ids.add(((Deal) list.getAdapter().getItem(i)).mId);
			}
		}
		return ids;
	}

	@Test
	public void limitBuyFromHomeShowsTheFirstTabsDealsAndOpensOne() throws Exception {
		Screens.freshStart();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_index_limit_buy).performClick();
		LimitBuyActivity screen = (LimitBuyActivity) Screens.openNext(1000);
		ListView list = shownTab(screen);
		assertEquals("[101, 102, 107]", ids(list).toString());

		// The first deal sits after any headers, so its position is the header count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		DealDetailActivity detail = DealDetailActivityTest.open(Screens.nextStarted(500));
		assertEquals("老北京涮肉(国贸店)", DealDetailActivityTest.text(detail, R.id.tv_shop_name));
	}

	@Test
	public void theTabABannerNamesIsShownWithItsDeals() throws Exception {
		Screens.freshStart();
		LimitBuyActivity screen = Robolectric.buildActivity(LimitBuyActivity.class,
				new Intent().putExtra("limitBuyTab", "2")).setup().get();
		assertEquals("[103, 104]", ids(shownTab(screen)).toString());
	}
}
