/*
 * Checks search from a home screen built at a Beijing location. It covers the order of the hot
 * words, typed suggestions, picking a shop suggestion, the results list, and the history that a
 * later search screen shows. Home is built and the search screen opened through helpers from
 * CategorySlideDrawerActivityTest.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchActivityTest {

	@Test
	public void suggestionChosenShowsItsShopsAndStaysInTheHistory() throws Exception {
		HomeActivity home = CategorySlideDrawerActivityTest.home(39.91, 116.41);
		Screens.settle(1000);
		Activity search = CategorySlideDrawerActivityTest.open(home, R.id.rlayout_search, "电影");
		List<String> hot = Screens.shown(search);
		// The hot words must list 电影 before 火锅; the whole list is printed if this fails.
		assertTrue(hot.toString(), hot.indexOf("电影") < hot.indexOf("火锅"));

		((EditText) search.findViewById(R.id.et_search_box_date)).setText("影");
		// Typing one character is enough to bring suggestions, which appear only after
		// Screens.until sees them.
		assertTrue(Screens.until(() -> Screens.shown(search).contains("星光影城IMAX电影票"), 5000));
		Screens.tap(search, "星光影城(中关村店)");
		// Choosing a shop suggestion finishes the search screen and starts the results screen.
		assertTrue(search.isFinishing());
		Activity results = Screens.openNext(1000);
		assertTrue(Screens.until(() -> Screens.shown(results).contains("北京市海淀区中关村大街15号"), 5000));
		List<String> shown = Screens.shown(results);
		assertEquals("2", shown.get(shown.indexOf("北京市海淀区中关村大街15号") + 2));
		// The results keep to the chosen shop, so a shop from another area is not listed.
		assertFalse(shown.contains("老北京涮肉(国贸店)"));

		// A separate, newly built search screen must show the chosen suggestion in its history.
		Activity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		again.findViewById(R.id.tv_search_history_btn).performClick();
		assertTrue(Screens.until(() -> Screens.shown(again).contains("星光影城(中关村店)"), 2000));
	}
}
