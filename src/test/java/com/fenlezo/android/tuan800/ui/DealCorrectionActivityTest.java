/*
 * Drives the error report for deal 102 from a fresh start: the deal screen's error link opens the
 * report screen. Submitting with only a contact number must be refused with a toast asking for a
 * reason. Once a reason is picked from the dialog and a description is typed, the submit must
 * bring the thanks toast and the report screen must finish.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.toast;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.type;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class DealCorrectionActivityTest {

	@Test
	public void errorReportFromADealNeedsAReasonAndIsAcceptedByTheServer() throws Exception {
		Screens.freshStart();
		DealDetailActivity detail = DealDetailActivityTest.open("102");
		detail.findViewById(R.id.tv_deal_error).performClick();
		Activity report = Screens.openNext(500);
		type(report, R.id.et_contact_method, "13800138000");
		report.findViewById(R.id.tv_bottom_right_btn).performClick();
		assertTrue(toast("请选择错误原因"));

		Screens.tap(report, "请选择");
		// Picks the list item at index 4 of the most recent dialog, the one the 请选择 tap should
		// have opened. Without a chosen reason the submit is refused, as checked just above.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		type(report, R.id.et_describe, "团购价与门店价不符");
		Screens.tap(report, "提交");
		assertTrue(toast("提交成功，感谢亲的建议！"));
		assertTrue(report.isFinishing());
	}
}
