/*
 * Loads the city, category, area and delivery-address tables and the coupon font from the packaged
 * assets under Robolectric. The tests check sizes, ordering, lookups by id and name, and
 * parent-child links against the shipped data.
 */
package com.fenlezo.android.tuan800.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.tuan800.beans.Area;
import com.fenlezo.android.tuan800.beans.Category;
import com.fenlezo.android.tuan800.beans.City;
import com.fenlezo.android.tuan800.beans.ReceiveAddress;
import com.fenlezo.android.tuan800.parser.AreasParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tables and readers that load the shipped assets (each singleton is used by one test only). */
@RunWith(RobolectricTestRunner.class)
public class AssetTablesTest {

	@Test
	public void citiesAreSeededSortedByPinyin() {
		CityTable table = CityTable.getInstance();
		table.initData();
		List<City> cities = table.getAllCities();
		// The twelve shipped cities come back ordered by pinyin, so the first one is beijing.
		assertEquals(12, cities.size());
		assertEquals("beijing", cities.get(0).getPinyin());
		assertEquals("北京", table.getCityById("1").getName());
		assertEquals("8", table.getCityByName("武汉市").getId());
		// Each popular city must resolve to a non-null City; an empty popular list also passes
		// this loop.
		for (City c : table.getPopularCity()) {
			assertNotNull(c);
		}
	}

	@Test
	public void categoriesFormATree() {
		CategoryTable table = CategoryTable.getInstance();
		table.init();
		// After two init calls the top level (parent id 0) still holds eight categories, so
		// repeating init adds no duplicates.
		table.init();
		assertEquals(8, table.getCategoryByParentId(0).size());
		Category movie = table.getCategoryById(17);
		assertEquals("电影", movie.getName());
		assertEquals(0, movie.getParentId());
		assertEquals("酒店", table.getCategoryById(47).getName());
	}

	@Test
	public void areasOfACityFollowTheFixedGroups() {
		List<Area> areas = AreasParser.parserArea(1);
		// Two fixed groups, ids -1000 and -1, come ahead of the city's districts, which start at
		// index 2.
		assertEquals(-1000, areas.get(0).getId());
		assertEquals(-1, areas.get(1).getId());
		Area district = areas.get(2);
		assertEquals("朝阳区", district.getName());
		// the "all" placeholder heads the real sub-areas
		assertEquals(3, district.getSubArea().size());
		// Index 1 is the first real sub-area, with the placeholder at index 0.
		assertEquals("三里屯", district.getSubArea().get(1).getName());
		// City 99 yields only the two fixed groups and no districts.
		assertEquals(2, AreasParser.parserArea(99).size());
	}

	@Test
	public void addressesGoProvinceCityArea() {
		ReceiveAddressTable table = ReceiveAddressTable.getInstance();
		table.init();
		List<ReceiveAddress> provinces = table.getAllProvinces();
		assertEquals(3, provinces.size());
		// Addresses nest by parent id: province "3" has two cities.
		List<ReceiveAddress> cities = table.getReceiveAddressByParentId("3");
		assertEquals(2, cities.size());
		// The first city's own id, used as a parent id, leads to at least one entry on the third
		// level.
		assertTrue(table.getReceiveAddressByParentId(cities.get(0).id).size() > 0);
	}

	@Test
	public void couponFontLoads() {
		// createFromAsset throws when the asset cannot be found, so a non-null result shows
		// fonts/impact.ttf ships.
		assertNotNull(Typeface.createFromAsset(Application.getInstance().getAssets(), "fonts/impact.ttf"));
	}
}
