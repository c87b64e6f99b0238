/*
 * Checks the feedback screen's submit. With only content typed, it must refuse with a toast asking
 * for the problem and a contact. Once a contact is added, the feedback_success string must be
 * toasted and the screen must finish.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.toast;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class FeedbackActivityTest {

	@Test
	public void feedbackNeedsAContactAndIsAcceptedByTheServer() throws Exception {
		Screens.freshStart();
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(feedback, R.id.feedback_content, "团购券无法使用");
		feedback.findViewById(R.id.tv_bottom_right_btn).performClick();
		assertTrue(toast("请输入问题和您的联系方式"));

		type(feedback, R.id.feedback_contact, "13800138000");
		feedback.findViewById(R.id.tv_bottom_right_btn).performClick();
		// The expected text comes from the string resource, so the check follows any change to
		// that wording.
		assertTrue(toast(feedback.getString(R.string.feedback_success)));
		assertTrue(feedback.isFinishing());
	}
}
