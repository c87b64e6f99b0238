/*
 * Checks MessageParser.getMsgList: its field mapping, the stripping of HTML tags from content, and
 * the placeholder for missing content. It runs as a plain JUnit test without the Robolectric
 * runner.
 */
package com.fenlezo.android.tuan800.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.tuan800.beans.Message;

import java.util.ArrayList;

import org.junit.Test;

public class MessageParserTest {

	@Test
	public void readsMessagesAndStripsTags() {
		ArrayList<Message> msgs = MessageParser.getMsgList("{\"messages\":["
				+ "{\"message_type\":2,\"title\":\"Hi\",\"send_person\":\"shop\",\"unread\":true,"
				+ "\"id\":\"7\",\"send_time\":\"2026-12-01\",\"content\":\"<b>New</b> deal\"},"
				+ "{\"id\":\"8\"}]}");
		assertEquals(2, msgs.size());
		Message first = msgs.get(0);
		assertEquals(2, first.type);
		assertEquals("Hi", first.title);
		assertEquals("shop", first.sender);
		assertTrue(first.unRead);
		// The <b> tags are removed and the text around them is kept, so the content reads New
		// deal.
		assertEquals("New deal", first.content);
		assertEquals("暂无内容", msgs.get(1).content);
	}

	@Test
	public void keepsWhatWasParsedBeforeABadEntry() {
		// The non-object entry 5 stops parsing but keeps the message read before it; text that is
		// not JSON gives an empty list, not null.
		assertEquals(1, MessageParser.getMsgList("{\"messages\":[{\"id\":\"1\"},5]}").size());
		assertTrue(MessageParser.getMsgList("not json").isEmpty());
	}
}
