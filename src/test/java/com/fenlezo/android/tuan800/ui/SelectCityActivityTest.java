/*
 * Tests the city picker under Robolectric's plain runner after the city table is loaded. The
 * letter strip jumps the list to a letter's section and shows an overlay, the recent section lists
 * the last three distinct choices newest first, and the search box filters by pinyin start or part
 * of the name. It also covers the separate city search screen, which returns the tapped city in
 * its result intent. Touches go straight to views, and the main looper is idled so that pending
 * work runs before the checks.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.tables.CityTable;
import com.fenlezo.android.tuan800.ui.extendsview.MyLetterListView;
import com.fenlezo.android.tuan800.ui.extendsview.SearchBoxView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	/**
	 * Builds one MotionEvent at the view's horizontal centre and the given y, with its down time
	 * and event time both set to now.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
	}

	@Test
	public void letterIndexJumpsListToThatLettersCities() {
		CityTable.getInstance().initData();
		SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		MyLetterListView letters = (MyLetterListView) activity.findViewById(R.id.view_city_all_letter);
		ListView list = (ListView) activity.findViewById(R.id.v_city_list);
		// default index: *, $, #, then A..Z; "S" is slot 21 of 29
		float slot = letters.getHeight() / 29f;
		// S is the 19th letter, so its slot is 3 + 18 = 21, and 21.5 slots down aims at that
		// slot's middle.
		touch(letters, MotionEvent.ACTION_DOWN, slot * 21.5f);
		// Idling runs the main-thread work that the touch queued before the list position is read.
		shadowOf(Looper.getMainLooper()).idle();

		int first = list.getFirstVisiblePosition();
		assertEquals("S", list.getAdapter().getItem(first));
		// The first visible child is the S header row, and the child after it is that section's
		// first city.
		TextView header = (TextView) list.getChildAt(0).findViewById(R.id.tv_city_header);
		assertEquals("S", header.getText().toString());
		TextView city = (TextView) list.getChildAt(1).findViewById(R.id.tv_city_name);
		assertEquals("上海", city.getText().toString());
		TextView overlay = (TextView) activity.findViewById(R.id.tv_city_all_overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("S", overlay.getText().toString());

		// moving within the same letter does not jump again; lifting the finger ends the drag
		list.setSelection(0);
		touch(letters, MotionEvent.ACTION_MOVE, slot * 21.8f);
		touch(letters, MotionEvent.ACTION_UP, slot * 21.8f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getFirstVisiblePosition());
	}

	private static List<String> rows(ListView list) {
		// Idles first so that any pending layout has created the child views read below.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_city_name);
			// Header rows have no tv_city_name, so their header text is taken instead. Only rows
			// laid out on screen are read, so tests that need rows further down use a taller
			// screen.
			names.add(name == null ? ((TextView) list.getChildAt(i).findViewById(R.id.tv_city_header)).getText().toString()
					: name.getText().toString());
		}
		return names;
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void recentCitiesAreTheLastThreeChosenNewestFirst() {
		Screens.freshStart();
		CityTable.getInstance().initData();
		// Five saves with 广州 twice. The repeat moves it to the front instead of adding a copy, and
		// only three are kept, so the list reads 杭州, 上海, 广州 and 北京 drops out.
		Settings.saveCity(1, "北京");
		Settings.saveCity(3, "广州");
		Settings.saveCity(2, "上海");
		Settings.saveCity(3, "广州");
		Settings.saveCity(7, "杭州");
		SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		List<String> rows = rows((ListView) activity.findViewById(R.id.v_city_list));
		int recent = rows.indexOf("最近访问");
		// The four rows after the recent header are the three cities, then the hot cities header.
		assertEquals(Arrays.asList("杭州", "上海", "广州", "热门城市"), rows.subList(recent + 1, recent + 5));
	}

	@Test
	public void searchMatchesPinyinStartOrNamePart() {
		Screens.freshStart();
		CityTable.getInstance().initData();
		SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		SearchBoxView box = (SearchBoxView) activity.findViewById(R.id.edit_city_search);
		ListView found = (ListView) activity.findViewById(R.id.lv_city_list);

		// "H" matches by pinyin start and "州" by part of the name. While a search is active the
		// selection layer is hidden, and clearing the box brings it back.
		box.getSearchEdit().setText("H");
		assertEquals(Arrays.asList("杭州"), rows(found));
		assertEquals(View.GONE, activity.findViewById(R.id.rly_layer_select_city).getVisibility());
		box.getSearchEdit().setText("州");
		assertEquals(Arrays.asList("广州", "杭州", "苏州"), rows(found));
		box.getSearchEdit().setText("xyz");
		// A query with no match leaves the list empty and shows the empty notice.
		assertEquals(0, rows(found).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_search_empty).getVisibility());
		box.getSearchEdit().setText("");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rly_layer_select_city).getVisibility());
	}

	@Test
	public void citySearchScreenNarrowsToTheTypedCity() {
		Screens.freshStart();
		CityTable.getInstance().initData();
		SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
		ListView found = (ListView) activity.findViewById(R.id.lv_city_list);

		((EditText) activity.findViewById(R.id.edit_city_search)).setText("州");
		assertEquals(Arrays.asList("广州", "杭州", "苏州"), rows(found));
		// Position 1 is the second match, 杭州, and the screen puts its City object in the result
		// intent under the "city" extra.
		found.performItemClick(found.getChildAt(1), 1, 1);
		assertEquals("杭州", ((City) shadowOf(activity).getResultIntent().getSerializableExtra("city")).getName());
		((EditText) activity.findViewById(R.id.edit_city_search)).setText("xyz");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_search_empty).getVisibility());
	}
}
