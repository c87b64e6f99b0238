/*
 * Drives the orders list end to end. Each test starts fresh, logs in through Buying, buys one or
 * two orders, and then opens an order from the home screen's orders entry. openOrder waits until
 * the list holds enough data rows, clicks the wanted row past any header views, and returns the
 * screen that opens. The tests check which screen an unpaid or a paid order opens, marking a paid
 * order used and then deleting it, and asking for a refund, which needs a reason.
 */
package com.fenlezo.android.tuan800.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrderListActivityTest {

	/**
	 * True once the texts that Buying.texts gathers from the screen contain text, within
	 * Screens.until's 5000 limit.
	 */
	private static boolean shows(Activity screen, String text) throws Exception {
		return Screens.until(() -> Buying.texts(screen).contains(text), 5000);
	}

	/** My orders opened from home, loaded, and its row (newest first) tapped. */
	private static Activity openOrder(int row) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tv_index_order).performClick();
		OrderListActivity list = Buying.open(OrderListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_my_order);
		// The adapter count includes header and footer views, so data row 'row' exists only when
		// the count is above both plus row. For example, one header, no footer and row 1 need a
		// count of at least 3.
		assertTrue(Screens.until(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount() + row, 5000));
		// List positions count the headers first, so the data row is offset by
		// getHeaderViewsCount().
		rows.performItemClick(null, rows.getHeaderViewsCount() + row, 0);
		return Screens.openNext(5000);
	}

	@Test
	public void anUnpaidOrderOpensToBePaidAndAPaidOneInDetail() throws Exception {
		Screens.freshStart();
		Buying.login();
		Buying.installPayApps();
		// Per the newest-first order, row 0 is the order from buy(false), which opens to be paid,
		// and row 1 is the order from buy(true), which opens in detail.
		Buying.buy(true);
		Buying.buy(false);

		Activity unpaid = openOrder(0);
		assertEquals(CreateOrderActivity.class, unpaid.getClass());
		assertTrue(shows(unpaid, "陆家嘴火锅双人餐"));
		Activity paid = openOrder(1);
		assertEquals(OrderDetailActivity.class, paid.getClass());
		assertTrue(shows(paid, "订单状态：未消费"));
		assertTrue(Buying.texts(paid).contains("陆家嘴火锅双人餐"));
	}

	@Test
	public void aPaidOrderIsMarkedUsedThenDeleted() throws Exception {
		Screens.freshStart();
		Buying.login();
		Buying.installPayApps();
		Buying.buy(true);
		Activity detail = openOrder(0);
		assertTrue(shows(detail, "订单状态：未消费"));

		detail.findViewById(R.id.img_more_btn).performClick();
		Buying.choose("标记为已消费");
		Screens.tapDialog("确定");
		assertTrue(shows(detail, "订单状态：已消费"));
		assertEquals("标记成功", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.img_more_btn).performClick();
		Buying.choose("删除订单");
		Screens.tapDialog("确定");
		assertTrue(Screens.until(detail::isFinishing, 5000));
		// A new list activity is built so that the empty-state text comes from a fresh load after
		// the delete.
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		assertTrue(shows(list, "你在团800还没有买过团购"));
	}

	@Test
	public void aPaidOrderIsRefundedWithAReason() throws Exception {
		Screens.freshStart();
		Buying.login();
		Buying.installPayApps();
		Buying.buy(true);
		Activity detail = openOrder(0);
		assertTrue(shows(detail, "订单状态：未消费"));

		detail.findViewById(R.id.tv_order_detail_refund_btn).performClick();
		MyOrderRefundActivity refund = Buying.open(MyOrderRefundActivity.class);
		// Submitting with the reason still empty must be refused with a toast before anything is
		// sent.
		refund.findViewById(R.id.tv_bottom_right_btn).performClick();
		assertEquals("请填写您的退款原因！", ShadowToast.getTextOfLatestToast());
		((EditText) refund.findViewById(R.id.edit_refund_reason)).setText("行程有变");
		refund.findViewById(R.id.tv_bottom_right_btn).performClick();
		assertTrue(Screens.until(refund::isFinishing, 5000));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The refund screen's result is delivered to the detail screen here by hand, after which
		// the detail must show the refunding status.
		shadowOf(detail).receiveResult(refund.getIntent(), shadowOf(refund).getResultCode(), null);
		assertTrue(shows(detail, "订单状态：退款中"));
	}
}
