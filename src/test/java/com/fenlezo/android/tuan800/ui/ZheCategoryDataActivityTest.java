/*
 * Tests the discount category screen opened from home. It checks the first list shown, the
 * category panel (its default tag keeps that list, and "居家" filters it) and a row opening its web
 * page. titles collects only the ZheDeal rows, skipping headers and other items; the overload with
 * a previous list waits until the shown titles differ from it.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.ZheDeal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class ZheCategoryDataActivityTest {

	private static List<String> titles(ZheCategoryDataActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lv_my_zhe_category);
		List<String> titles = new ArrayList<String>();
		// The adapter count includes header and footer rows; the instanceof check leaves those
		// out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ZheDeal) {
				titles.add(((ZheDeal) list.getAdapter().getItem(i)).title);
			}
		}
		return titles;
	}

	/** The titles the list shows once they differ from before. */
	private static List<String> titles(ZheCategoryDataActivity screen, List<String> before) throws InterruptedException {
		// The result of until is ignored, so after 5 s the current titles are returned even if
		// unchanged, and the assertion then shows what was listed.
		Screens.until(() -> !titles(screen).equals(before), 5000);
		return titles(screen);
	}

	@Test
	public void discountItemsShowByCategoryAndOpenTheirPage() throws Exception {
		Screens.freshStart();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_index_zhe800).performClick();
		ZheCategoryDataActivity screen = (ZheCategoryDataActivity) Screens.openNext(1000);
		// at first the free-shipping items, newest first
		List<String> shown = titles(screen, new ArrayList<String>());
		assertEquals("[春款修身连衣裙, 坚果礼盒1kg, 加厚珊瑚绒毛毯]", shown.toString());

		// the category panel fetches the tags; "全部" keeps the free-shipping items
		screen.findViewById(R.id.rlayout_category).performClick();
		GridView grid = (GridView) screen.findViewById(R.id.gv_category);
		// More than two cells are needed because the cell at index 2 is used below.
		assertTrue(Screens.until(() -> grid.getAdapter().getCount() > 2, 5000));
		// After a further 500 ms the list must still be unchanged, since the default tag keeps the
		// first items.
		Screens.settle(500);
		assertEquals(shown, titles(screen));
		// getView builds a new cell for position 2 rather than reading the one on screen; its
		// button still runs the category's click handling.
		ViewGroup jujia = (ViewGroup) grid.getAdapter().getView(2, null, grid);
		assertEquals("居家", ((TextView) jujia.findViewById(R.id.tv_category_name)).getText().toString());
		jujia.findViewById(R.id.rb_category_bg).performClick();
		// Waits for the list to change from the first one before comparing.
		assertEquals("[加厚珊瑚绒毛毯, 不锈钢保温杯]", titles(screen, shown).toString());

		ListView list = (ListView) screen.findViewById(R.id.lv_my_zhe_category);
		// The first row after the headers is built and clicked, and it opens that item's page
		// (5003) in AdvertisementWebViewActivity.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent page = Screens.nextStarted(500);
		assertEquals(AdvertisementWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith("http://m.discountsite.example/deal/5003?view=wap"));
	}
}
