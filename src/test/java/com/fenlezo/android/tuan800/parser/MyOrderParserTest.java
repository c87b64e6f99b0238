/*
 * Checks MyOrderParser's mapping of one order page, the defaults for an empty order object, and
 * the result when the data array is missing.
 */
package com.fenlezo.android.tuan800.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.tuan800.beans.MyOrder;
import com.fenlezo.android.tuan800.beanwrap.BeanWraper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyOrderParserTest {

	@Test
	public void readsOrders() {
		BeanWraper<MyOrder> page = MyOrderParser.getMyOrdersWraper("{\"total\":3,\"hasNext\":true,\"data\":[{"
				+ "\"orderNo\":\"N1\",\"clientOrderStatus\":1001,\"daiGouType\":2,\"productPrice\":59.5,\"payment\":5950,"
				+ "\"dealId\":\"12\",\"refundDescription\":[\"随时退\",\"过期退\"],\"lotteriesUrl\":\"http://l\"},{}]}");
		assertTrue(page.hasNext);
		// total and hasNext are read from the top level, beside data.
		assertEquals(3, page.count);
		MyOrder o = page.currentBeans.get(0);
		assertEquals("N1", o.orderNo);
		assertEquals(1001, o.orderStatus);
		assertEquals(2, o.orderDaiGouType);
		// payment is kept as the integer given, with no link to productPrice.
		assertEquals(5950, o.orderPayment);
		assertEquals("随时退,过期退", o.refundDescription);
		assertEquals("http://l", o.lotteryUr);
		MyOrder empty = page.currentBeans.get(1);
		// An order without productPrice gets NaN, and one without refundDescription keeps it null
		// rather than empty.
		assertTrue(Double.isNaN(empty.orderPrice));
		assertNull(empty.refundDescription);
	}

	@Test
	public void withoutDataThereAreNoOrders() {
		BeanWraper<MyOrder> page = MyOrderParser.getMyOrdersWraper("{\"total\":0}");
		// With no data array currentBeans stays null, yet parseMyOrder on an empty object returns
		// an empty list.
		assertNull(page.currentBeans);
		assertFalse(page.hasNext);
		assertTrue(MyOrderParser.parseMyOrder("{}").isEmpty());
	}
}
