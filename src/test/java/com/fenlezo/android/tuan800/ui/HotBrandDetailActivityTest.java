/*
 * Builds a HotBrandDetailActivity from a brand whose dealIds are 103,101,104. Once the three deals
 * have come, they must be listed in that same order, checked by where each title falls among the
 * screen's shown texts.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.HotBrand;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class HotBrandDetailActivityTest {

	@Test
	public void brandDealsShowInTheBrandsOrder() throws Exception {
		HotBrand brand = new HotBrand();
		brand.brandName = "星光影城";
		// The ids are comma-separated. Because 101 sits between 103 and 104, a list sorted by
		// number would fail the order checks.
		brand.dealIds = "103,101,104";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotBrandDetailActivity.class).putExtra("hotbrand", brand);
		HotBrandDetailActivity activity = Robolectric.buildActivity(HotBrandDetailActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_base_id);
		assertTrue(Screens.until(() -> list.getAdapter().getCount() == 3, 5000));
		List<String> shown = Screens.shown(activity);
		assertTrue(shown.toString(), shown.indexOf("星光影城2D电影票") < shown.indexOf("老北京涮肉双人套餐"));
		assertTrue(shown.toString(), shown.indexOf("老北京涮肉双人套餐") < shown.indexOf("星光影城IMAX电影票"));
	}
}
