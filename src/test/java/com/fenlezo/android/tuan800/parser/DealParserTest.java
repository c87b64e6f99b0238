/*
 * Feeds DealParser hand-built JSON and checks the fields it maps onto Deal and onto the page
 * wrapper. It also checks the results for empty, malformed and partial input. DEAL is one full
 * deal object, reused both inside a list page and under a deal key for the single-deal parser.
 */
package com.fenlezo.android.tuan800.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.tuan800.beans.Daigou;
import com.fenlezo.android.tuan800.beans.Deal;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealParserTest {

	/**
	 * closeTime lies in the future so the after-now check holds; listPrice is given but not
	 * asserted.
	 */
	public static final String DEAL = "{\"id\":12,\"tagId\":17,\"title\":\"双人套餐\",\"price\":59.5,\"listPrice\":100,"
			+ "\"closeTime\":\"2030-01-02 10:00:00\",\"todayDeal\":1,\"hasSuits\":1,\"selectedType\":4,"
			+ "\"payInfo\":{\"tips\":\"t\",\"productId\":88},\"site\":{\"id\":\"2\",\"name\":\"站\",\"rating\":4},"
			+ "\"shop\":{\"id\":\"s1\",\"address\":\"朝阳路1号\",\"tels\":[\"010-1\"]},"
			+ "\"refundDesc\":[\"随时退\",\"过期退\"],\"payDesc\":{\"5\":\"网页支付\"}}";

	@Test
	public void readsAPageOfFullDeals() {
		BeanWraper<Deal> page = DealParser.getDealsWraper("{\"deals\":[" + DEAL + "],\"_metadata\":{\"totalPages\":3,"
				+ "\"links\":{\"next\":\"\"}},\"tagdata\":[{\"id\":17,\"dealsCount\":4}],\"shop\":{\"dealsCount\":\"6\"}}");
		// hasNext is true even though links.next is an empty string; count comes from totalPages
		// (3), and tagdata maps tag 17 to its dealsCount of 4.
		assertTrue(page.hasNext);
		assertEquals(3, page.count);
		assertEquals(Integer.valueOf(4), page.tempMapData.get(17));
		assertEquals("6", page.shop.getDealsCount());
		Deal d = page.currentBeans.get(0);
		assertEquals(12, d.getId());
		assertEquals(59.5, d.getPrice(), 0);
		assertTrue(d.getCloseTime().after(new java.util.Date()));
		// todayDeal 1 and hasSuits 1 read as true, and with selectedType 4 the deal counts as an
		// appointment.
		assertTrue(d.isTodayDeal() && d.getHasSuit() && d.isAppointment());
		assertEquals(88, d.getDaigou().productId);
		// payInfo gives no limit, so the Daigou limit keeps -1.
		assertEquals(-1, d.getDaigou().limit);
		assertEquals("站", d.getSite().getName());
		assertEquals("朝阳路1号", d.getShopAddress());
		assertEquals("010-1", d.getShop().getTel());
		// The refundDesc array is joined with commas and no spaces.
		assertEquals("随时退,过期退", d.mRefundDesc);
		assertEquals("网页支付", d.getPayDesc().get("5"));
	}

	@Test
	public void emptyOrBrokenPages() {
		BeanWraper<Deal> empty = DealParser.getDealsWraper("{\"deals\":[]}");
		assertTrue(empty.currentBeans.isEmpty());
		// Without _metadata there is simply no next page, but an empty _metadata object makes the
		// whole result null.
		assertFalse(empty.hasNext);
		assertNull(DealParser.getDealsWraper("{\"deals\":[],\"_metadata\":{}}"));
		// a deal whose payInfo is not an object ends the list there
		assertEquals(1, DealParser.getDealsWraper("{\"deals\":[{\"id\":1},{\"id\":2,\"payInfo\":3},{\"id\":3}]}")
				.currentBeans.size());
		// a close time in another format leaves the date unset
		assertNull(DealParser.parseDeal("{\"deal\":{\"id\":1,\"closeTime\":\"2030/01/02\"}}").getCloseTime());
	}

	@Test
	public void aDealWithANullSiteKeepsThePage() {
		BeanWraper<Deal> page = DealParser.getDealsWraper("{\"deals\":[{\"id\":1,\"site\":null,\"otherSites\":null},{\"id\":2}]}");
		assertEquals(2, page.currentBeans.size());
		// A null site and a null otherSites leave an empty site list without stopping the deals
		// after them, unlike a bad payInfo.
		assertTrue(page.currentBeans.get(0).mDealSites.isEmpty());
	}

	@Test
	public void detailSuitsAndOldLists() {
		// parseDeal reads the object under a deal key; a bare deal object gives null.
		assertNull(DealParser.parseDeal("{\"id\":1}"));
		assertEquals(12, DealParser.parseDeal("{\"deal\":" + DEAL + "}").getId());
		List<Daigou.Suit> suits = DealParser.parseSuit("[{\"name\":\"A\",\"price\":990,\"mis_suit_id\":\"s9\"},{}]");
		assertEquals("s9", suits.get(0).suitId);
		// mis_suit_id maps to suitId, and a suit without a price gets -1.
		assertEquals(-1, suits.get(1).price);
		assertEquals(2, DealParser.parserDeal("{\"total\":25,\"deals\":[{\"id\":1},{\"id\":2}]}").size());
		// parserDeal also stores total in the static dealCount, so the value read here comes from
		// the last call.
		assertEquals(25, DealParser.dealCount);
	}
}
