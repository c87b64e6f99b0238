/*
 * Checks ShopParser on three kinds of answer: a list page, the old list URL answer and the
 * nearby-shops answer. SHOP is one full shop object with its tag, deal and phone numbers.
 */
package com.fenlezo.android.tuan800.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.tuan800.beans.Shop;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopParserTest {

	static final String SHOP = "{\"id\":\"7\",\"name\":\"老北京涮肉\",\"address\":\"东四\",\"dealsCount\":\"2\",\"rating\":4,"
			+ "\"latitude\":39.92,\"longitude\":116.41,\"tag\":{\"id\":10,\"name\":\"火锅\"},"
			+ "\"deal\":{\"id\":12,\"imgSmall\":\"s.jpg\"},\"tels\":[\"010-2\",\"010-3\"]}";

	@Test
	public void readsShopLists() {
		BeanWraper<Shop> page = ShopParser.getShopsWraper("{\"shops\":[" + SHOP + "],\"_metadata\":{\"totalPages\":1,"
				+ "\"links\":{}},\"distance\":2.0}");
		// totalPages 1 with an empty links object means there is no next page; distance is copied
		// from the top level.
		assertFalse(page.hasNext);
		assertEquals(2.0, page.distance, 0);
		Shop s = page.currentBeans.get(0);
		assertEquals("老北京涮肉", s.getName());
		// tag.id gives the tag id, deal.id gives the deal id, and getPhone returns the first entry
		// of tels.
		assertEquals(10, s.getTagId());
		assertEquals(12, s.getDealId());
		assertEquals(39.92, s.getLatitude(), 0);
		assertEquals("010-2", s.getPhone());
		assertTrue(ShopParser.getShopsByOldUrl("{\"hasNext\":true,\"shops\":[]}").hasNext);
		// Without a shops key currentBeans stays null.
		assertTrue(ShopParser.getShopsWraper("{}").currentBeans == null);
	}

	@Test
	public void aSinglePageWithoutLinksHasNoNextPage() {
		BeanWraper<Shop> page = ShopParser.getShopsWraper("{\"shops\":[" + SHOP + "],\"_metadata\":{\"totalPages\":1}}");
		assertFalse(page.hasNext);
		assertEquals("老北京涮肉", page.currentBeans.get(0).getName());
	}

	@Test
	public void nearbyShopsCarryTheirDeal() {
		List<Shop> shops = ShopParser.parserShop("{\"total\":31,\"shops\":[{\"id\":\"1\",\"deal\":{\"id\":5}},"
				+ "{\"id\":\"2\"},{\"id\":\"3\",\"deal\":{\"id\":6}}]}");
		// total goes into the static totalCount, which each parserShop call overwrites.
		assertEquals(31, ShopParser.totalCount);
		// a shop without a deal stays, with none, and the shops after it follow
		assertEquals(3, shops.size());
		assertEquals(5, shops.get(0).getGroupDeals().get(0).getId());
		assertTrue(shops.get(1).getGroupDeals().isEmpty());
		assertEquals(6, shops.get(2).getGroupDeals().get(0).getId());
		// A new Shop's group deal list is empty rather than null.
		assertTrue(new Shop().getGroupDeals().isEmpty());
	}
}
