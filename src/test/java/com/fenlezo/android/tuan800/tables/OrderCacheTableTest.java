/*
 * Round-trips a MyOrder with an attached deal through the OrderCacheTable singleton. It checks
 * that the deal's nested daigou and shop parts survive, that saving under the same order number
 * replaces the row, and that remove clears it.
 */
package com.fenlezo.android.tuan800.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.parser.DealParser;
import com.fenlezo.android.tuan800.parser.DealParserTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderCacheTableTest {

	/**
	 * Builds a bare order with only its number, status and creation time set.
	 */
	private static MyOrder order(String no, int status, String time) {
		MyOrder o = new MyOrder(no);
		o.orderStatus = status;
		o.orderCreateTime = time;
		return o;
	}

	@Test
	public void orderIsKeptWithItsDealAndReplaced() {
		OrderCacheTable table = OrderCacheTable.getInstance();
		MyOrder first = order("N1", 1001, "2030-01-01T08:00:00");
		// parseDeal takes the deal wrapped under a "deal" key, built here from the shared
		// DealParserTest fixture.
		first.attachDeal(DealParser.parseDeal("{\"deal\":" + DealParserTest.DEAL + "}"));
		table.saveOrReplace(first);
		MyOrder back = table.getOrder("N1");
		assertEquals(88, back.getAttachedDeal().getDaigou().productId);
		assertEquals("010-1", back.getAttachedDeal().getShop().getTel());
		table.saveOrReplace(order("N1", 1002, "2030-01-02 08:00:00"));
		assertEquals(1002, table.getOrder("N1").orderStatus);
		// The count is still 1 after two saves under "N1", so the second save replaced the first.
		assertEquals(1, table.getCount(0));
		// first is the stale object, yet removing it clears the newer row saved under the same
		// number.
		table.remove(first);
		assertNull(table.getOrder("N1"));
	}
}
