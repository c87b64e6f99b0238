/*
 * Picks the deal site 乐拼团 from home's site list at a Beijing position on a 360x640 dp screen. The
 * site's deal list must show 星光影城2D电影票 with its price and 老北京涮肉双人套餐, but not 涮肉4人豪华套餐. Tapping a
 * deal must start the detail screen with deal 103 and source 7.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Deal;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DealSitesActivityTest {

	@Test
	public void siteChosenListsItsDealsInTheCity() throws Exception {
		Activity sites = CategorySlideDrawerActivityTest.open(CategorySlideDrawerActivityTest.home(39.91, 116.41),
				R.id.tv_index_deal_site, "乐拼团");
		Screens.tap(sites, "乐拼团");
		Activity deals = Screens.openNext(1000);
		assertTrue(Screens.until(() -> Screens.shown(deals).contains("星光影城2D电影票"), 5000));
		List<String> shown = Screens.shown(deals);
		// The entry right after the title among the shown texts must be its price, ¥29.9.
		assertEquals("¥29.9", shown.get(shown.indexOf("星光影城2D电影票") + 1));
		assertTrue(shown.contains("老北京涮肉双人套餐"));
		assertFalse(shown.contains("涮肉4人豪华套餐"));

		Screens.tap(deals, "星光影城2D电影票");
		Intent detail = Screens.nextStarted(1000);
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(103, ((Deal) detail.getSerializableExtra("deal")).mId);
		// This path must pass source 7; a missing extra reads as the default 0 and fails.
		assertEquals(7, detail.getIntExtra("deal_src", 0));
	}
}
