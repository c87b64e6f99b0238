/*
 * Checks the user's messages. After login, the My screen shows 3 unread; opening messages lists
 * three with the newest first, and viewing them must mark them read. This is confirmed in two
 * ways: MessageTask's unread query must answer with an empty list, and after My is paused and
 * resumed its unread count must be hidden.
 */
package com.fenlezo.android.tuan800.ui;

import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.logIn;
import static com.fenlezo.android.tuan800.ui.UserLoginActivityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.R;
import com.fenlezo.android.tuan800.AppRunner;
import com.fenlezo.android.tuan800.Screens;
import com.fenlezo.android.tuan800.beans.News;
import com.fenlezo.android.tuan800.task.MessageTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class MessageCenterActivityTest {

	@Test
	public void openedMessagesShowTheUsersNewestFirstAndAreMarkedRead() throws Exception {
		Screens.freshStart();
		logIn("13800138000", "123456");
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity my = controller.get();
		TextView unread = (TextView) my.findViewById(R.id.tv_my_message_num);
		assertTrue(Screens.until(() -> unread.getVisibility() == View.VISIBLE, 5000));
		assertEquals("3", unread.getText().toString());

		my.findViewById(R.id.tv_my_news).performClick();
		Activity messages = opened(my);
		ListView list = (ListView) messages.findViewById(R.id.lv_my_order);
		assertTrue(Screens.until(() -> list.getAdapter().getCount() == 3, 5000));
		// Item 0 is the newest message and item 2 the oldest of the three.
		assertEquals("签到获得的10积分已到账。", ((News) list.getAdapter().getItem(0)).getText());
		assertEquals("每天都有新团购，记得常来看看。", ((News) list.getAdapter().getItem(2)).getText());

		// Gives the list screen time to mark its messages read before the unread query is made.
		Screens.settle(1000);
		List<List<News>> answers = new ArrayList<List<News>>();
		// The callback adds each answer to the list, and exactly one answer is awaited.
		MessageTask.getMessages(MessageTask.UNREAD, answers::add);
		assertTrue(Screens.until(() -> answers.size() == 1, 5000));
		assertEquals(0, answers.get(0).size());
		// The unread count is checked only after a pause and resume of My, giving My a chance to
		// refresh it.
		controller.pause().resume();
		Screens.settle(1000);
		assertEquals(View.GONE, unread.getVisibility());
	}
}
