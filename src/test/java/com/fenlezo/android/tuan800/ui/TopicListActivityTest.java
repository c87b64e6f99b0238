/*
 * Opens topic screens from home banners and checks two kinds of topic: one with sections of deals
 * (city 1) and one that lists search results for a keyword (city 2). openBanner polls the home
 * banner pager until a banner whose Advertisement tag has the given title appears, then clicks it.
 * Each helper polls in 100 ms steps for up to about 5 s, because content arrives after the screen
 * is set up.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.Advertisement;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.config.Settings;
import com.fenlezo.android.tuan800.ui.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.android.tuan800.ui.adapters.TopicAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class TopicListActivityTest {

	/** Opens the topic of the city's home banner with that title. */
	private static TopicListActivity openBanner(int city, String title) throws Exception {
		Screens.freshStart();
		// The city is saved before HomeActivity is built, so home loads that city's banners.
		Settings.saveCity(city, "");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_ad_view_pager);
		for (int waited = 0; waited < 5000; waited += 100) {
			// The adapter is read again on each pass because it can still be null, or be replaced,
			// while the banners load.
			CircleIndicatorPageAdapter pages = (CircleIndicatorPageAdapter) pager.getAdapter();
			for (int i = 0; pages != null && i < pages.getCount(); i++) {
				View banner = pages.getItem(i);
				// Every page must carry an Advertisement tag; a page without one throws a
				// NullPointerException here.
				if (title.equals(((Advertisement) banner.getTag()).getTitle())) {
					banner.performClick();
					return (TopicListActivity) Screens.openNext(500);
				}
			}
			Screens.settle(100);
		}
		// Reached after 50 passes of 100 ms with no matching banner.
		throw new AssertionError("no banner " + title);
	}

	@Test
	public void topicBannerShowsItsSectionsOfDeals() throws Exception {
		TopicListActivity topic = openBanner(1, "火锅自助专题");
		ListView list = (ListView) topic.findViewById(R.id.v_topic_list);
		// This topic uses v_topic_list. If no adapter is set within 5 s, the cast below throws a
		// NullPointerException.
		for (int waited = 0; waited < 5000 && list.getAdapter() == null; waited += 100) {
			Screens.settle(100);
		}
		List<String> sections = new ArrayList<String>();
		for (List<Object> section : ((TopicAdapter<?>) list.getAdapter()).getList()) {
			// Element 0 of each section is its heading; the others are written as their deal id,
			// or as "image" when not a Deal. An empty heading therefore gives entries such as "
			// image".
			StringBuilder s = new StringBuilder(String.valueOf(section.get(0)));
			for (Object deal : section.subList(1, section.size())) {
				s.append(deal instanceof Deal ? " " + ((Deal) deal).mId : " image");
			}
			sections.add(s.toString());
		}
		assertEquals("[ image, 涮肉火锅 101 102, 自助美食 107]", sections.toString());
	}

	/** The search topic's deal list, once it has loaded or 5 seconds have passed. */
	private static ListView searchTopicDeals() throws Exception {
		TopicListActivity topic = openBanner(2, "观影季专题");
		ListView list = (ListView) topic.findViewById(R.id.lv_topic_list);
		// Waits until the adapter holds more rows than headers plus footers, so at least one deal
		// is present.
		for (int waited = 0; waited < 5000 && list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount(); waited += 100) {
			Screens.settle(100);
		}
		return list;
	}

	@Test
	public void searchTopicListsTheCitysDealsForItsKeyword() throws Exception {
		ListView list = searchTopicDeals();
		// Item positions include the header rows, so the first deal sits at getHeaderViewsCount().
		assertEquals(202, ((Deal) list.getAdapter().getItem(list.getHeaderViewsCount())).mId);
		// Exactly one deal row lies between headers and footers.
		assertEquals(1 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
	}

	@Test
	public void searchTopicRowOpensItsDeal() throws Exception {
		ListView list = searchTopicDeals();
		// The position counts the headers, as the adapter's does, so this clicks deal 202.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = Screens.nextStarted(500);
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(202, ((Deal) detail.getSerializableExtra("deal")).mId);
	}
}
